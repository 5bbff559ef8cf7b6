/*
 * Caches user base info in a memory map in front of a database and asks for a vCard reload when a
 * user is unknown, nameless or stored over a day ago. Reads go to memory first, then
 * loadUserBaseInfoFromDB. Saves reach the database and the map only when name or avatar changed.
 * Subclasses supply the database access and the reload and download requests.
 */
package com.garbenor.im;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class UserBaseInfoProvider {

	protected HashMap<String, UserBaseInfo> mMapIMUserToUserBaseInfo = new HashMap<String, UserBaseInfo>();
	
	protected Bitmap mBmpDefault;
	protected Bitmap mBmpAppAvatarDefault;
	protected Bitmap mGroupBmpDefault;
	protected Bitmap mBmpServiceDefault;
	protected Bitmap mBmpGroupAppDefault;
	protected Bitmap mLiteAppBmpDefault;
	
	public List<String> cacheNoExistUserBaseInfoList = new ArrayList<String>();
	
	protected UserBaseInfoProvider(){}
	
	
	public String loadUserName(String imUserId){
		if(TextUtils.isEmpty(imUserId)){
			return "";
		}
		UserBaseInfo userBaseInfo = loadUserBaseInfo( imUserId);
		if(userBaseInfo != null){ 
			// A cached entry with no name still requests a reload, yet the empty name is returned
			// at once.
			if(TextUtils.isEmpty(userBaseInfo.getName())){
				requestLoadVCard(imUserId);
			}
			return userBaseInfo.getName();
		}
		return "";
	}
	
	
	protected UserBaseInfo loadUserBaseInfo(String imUserId){
		
		String userid = imUserId;
		
		UserBaseInfo userBaseInfo = mMapIMUserToUserBaseInfo.get(userid);
		if(userBaseInfo == null){
			userBaseInfo = loadUserBaseInfoFromDB(imUserId);
			if(userBaseInfo == null){
				requestLoadVCard(imUserId);
			}else{
				//超过一天更新一次
				if(System.currentTimeMillis() - userBaseInfo.getLastUpdateTime() > 24*60*60*1000){
					// 24*60*60*1000 is 86,400,000 ms; the stale entry is still cached and
					// returned, and the reload is only requested.
					requestLoadVCard(imUserId);
				}
			
				// Only entries found in the database are cached, so an unknown id reaches the
				// database and requests a vCard again on each call.
				mMapIMUserToUserBaseInfo.put(userid, userBaseInfo);
			}
		}
		return userBaseInfo;
	}
	
	public void saveUserBaseInfo(UserBaseInfo userBaseInfo){
		UserBaseInfo oldUserBaseInfo = mMapIMUserToUserBaseInfo.get(userBaseInfo.getIMUserId());
		if(oldUserBaseInfo == null){
			oldUserBaseInfo = loadUserBaseInfoFromDB(userBaseInfo.getIMUserId());
		}
		// For example, a changed name with an equal avatar gives true, while identical name and
		// avatar skip both the database write and the map update; userBaseInfo itself must not be
		// null.
		boolean updateToDb = oldUserBaseInfo==null || !oldUserBaseInfo.getAvatarUrl().equals(userBaseInfo.getAvatarUrl())
				|| !oldUserBaseInfo.getName().equals(userBaseInfo.getName());
		if(updateToDb){
			onSaveUserBaseInfoToDB(userBaseInfo);
			mMapIMUserToUserBaseInfo.put(userBaseInfo.getIMUserId(), userBaseInfo);
		}
		
	}
	
	protected abstract void requestLoadVCard(String id);
	protected abstract void requestDownloadAvatar(String id,String avatarUrl);
	protected abstract UserBaseInfo loadUserBaseInfoFromDB(String imUserid);
	protected abstract void onSaveUserBaseInfoToDB(UserBaseInfo userBaseInfo);
	
	
}
