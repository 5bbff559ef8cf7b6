/*
 * Holds process-wide settings for message notifications and picture-transfer compression as one
 * shared instance, caching each flag in a field and writing every change through to the private
 * "config" SharedPreferences file. The constructor loads the notification and compression flags
 * with a default of true, and the getters return the cached values. The per-id notify checks
 * instead re-read the stored do-not-notify string on each call. That string packs a global flag,
 * muted users and two lists of muted groups, and the checks compare lowercase whole entries.
 */
package com.garbenor.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbenor.core.XApplication;

import java.util.Arrays;
import java.util.List;

public class ConfigManager {
	
    /**
     * The constructor does not load this flag or mIsGroupCheck, so both read false until their
     * setters run in the current process.
     */
    private boolean mIsAllCompanyCheck;
    public boolean isAllCompanyChecked(){
    	return mIsAllCompanyCheck;
    }
    
    private boolean mIsGroupCheck;
    public boolean isGroupChecked(){
    	return mIsGroupCheck;
    }
    
    public void setGroupCheck(boolean bCheck){
        mIsGroupCheck = bCheck;
        // commit() writes synchronously, so the value is on disk when the setter returns.
        getConfigSharedPreferences().edit().putBoolean("isgroupcheck", bCheck).commit();
    }
    
    public void setAllCompanyCheck(boolean bCheck){
         mIsAllCompanyCheck = bCheck;
         getConfigSharedPreferences().edit().putBoolean("isallcompanycheck", bCheck).commit();
     }
    
    private boolean mIsReceiveNewMessageNotify;
    public boolean isReceiveNewMessageNotify(){
    	return mIsReceiveNewMessageNotify;
    }
    
    private boolean mIsReceiveNewMessageSoundNotify;
    public boolean isReceiveNewMessageSoundNotify(){
    	return mIsReceiveNewMessageSoundNotify;
    }
    
    private boolean mIsReceiveNewMessageVibrateNotify;
    public boolean isReceiveNewMessageVibrateNotify(){
    	return mIsReceiveNewMessageVibrateNotify;
    }
    
    /**
     * Cached copy of the packed do-not-notify string; the checks below read the preference instead
     * of this field.
     */
    private String mIsDontReceiveNewMessageNotify;
    private boolean mIsTransferImgCompressed;
    public boolean isPictureTransferCompressed(){
    	return mIsTransferImgCompressed;
    }
    
    /**
     * users is stored as given and must follow the '#', '$', '%' layout that the parsing code
     * below expects.
     */
    public void setDontReceiveNewMessageNotify(String users){
    	mIsDontReceiveNewMessageNotify = users;
    	getConfigSharedPreferences().edit().putString("dontreceivenotify", users).commit();
    }
    public void setReceiveNewMessageNotify(boolean notify){
        mIsReceiveNewMessageNotify = notify;
        getConfigSharedPreferences().edit().putBoolean("receivenotify", notify).commit();
    }
    public void setReceiveNewMessageSoundNotify(boolean notify){
    	mIsReceiveNewMessageSoundNotify = notify;
        getConfigSharedPreferences().edit().putBoolean("receivesoundnotify", notify).commit();
    }
    public void setReceiveNewMessageVibrateNotify(boolean notify){
    	mIsReceiveNewMessageVibrateNotify = notify;
        getConfigSharedPreferences().edit().putBoolean("receivevibratenotify", notify).commit();
    }
    public void setPictureTransferCompressed(boolean transfer){
    	mIsTransferImgCompressed = transfer;
        getConfigSharedPreferences().edit().putBoolean("pictransfertype", transfer).commit();
    }
    
    /**
     * type picks a section: "global", "user", "group" or "group2"; any other type, or an empty
     * stored string, yields true.
     */
    public Boolean isReceiveNewMessageNotify(String type, String id){
    	id = id.toLowerCase();
    	
    	String existNotify = getConfigSharedPreferences().getString("dontreceivenotify", "");
    	if(TextUtils.isEmpty(existNotify))
    		return true;
    	existNotify = existNotify.toLowerCase();
    	//存储格式: 全局开关#用户1,用户2$群1,群2%群3,群4
    	String global = existNotify.substring(0, existNotify.indexOf('#'));
    	String users = existNotify.substring(existNotify.indexOf('#')+1, existNotify.indexOf('$'));
    	String group = existNotify.substring(existNotify.indexOf('$')+1, existNotify.indexOf('%'));
    	String group2 = existNotify.substring(existNotify.indexOf('%')+1);
    	
    	if(type.equals("global")){
    		// A blank global part counts as "true"; Boolean.valueOf is true only for "true",
    		// ignoring case, and the result also refreshes the cached field.
    		mIsReceiveNewMessageNotify = Boolean.valueOf(!TextUtils.isEmpty(global.trim())?global:"true");
    		return mIsReceiveNewMessageNotify;
    	}else if(type.equals("user")){
    		if(TextUtils.isEmpty(users.trim())){
    			return true;
    		}else{
    			List<String> list = Arrays.asList(users.split(","));
    			// Entries are matched whole and untrimmed: with "alice,bob", id "bob" gives false
    			// and "bo" gives true, while a stored " bob" would not match "bob".
    			return list.contains(id)?false:true;
    		}
    	}else if(type.equals("group")){
    		if(TextUtils.isEmpty(group.trim())){
    			return true;
    		}else{
    			List<String> list = Arrays.asList(group.split(","));
    			return list.contains(id)?false:true;
    		}
    	}else if(type.equals("group2")){
    		if(TextUtils.isEmpty(group2.trim())){
    			return true;
    		}else{
    			List<String> list = Arrays.asList(group2.split(","));
    			return list.contains(id)?false:true;
    		}
    	}
		return true;
    }
    
    /**
     * 消息提示是否过滤
     * @param id 
     * @return true 显示消息提示 false 不显示消息提示
     */
    public boolean isMessageNotify(String id){
    	// Lowercasing both id and the stored string makes the match case-insensitive.
    	id = id.toLowerCase();
    	
    	String existNotify = getConfigSharedPreferences().getString("dontreceivenotify", "");
    	if(TextUtils.isEmpty(existNotify))
    		return true;
    	existNotify = existNotify.toLowerCase();
    	
    	// A whitespace-only stored string also means nothing is muted.
    	if(TextUtils.isEmpty(existNotify.trim())){
			return true;
		}
		// Matching is on whole entries of the user and group parts; the global part is not matched.
		List<String> list = Arrays.asList(existNotify.substring(existNotify.indexOf('#')+1).split("[,$%]"));
		return list.contains(id)?false:true;
    }
    
	private static ConfigManager sInstance;
	/**
	 * The first call builds the instance, which loads the stored settings once.
	 */
	public static ConfigManager getInstance(){
		if(sInstance == null){
			sInstance = new ConfigManager();
		}
		return sInstance;
	}
	
	/**
	 * Absent keys default to true for notifications and compression.
	 */
	private ConfigManager(){
		SharedPreferences sp = getConfigSharedPreferences();
		mIsDontReceiveNewMessageNotify = sp.getString("dontreceivenotify", "");
		mIsReceiveNewMessageNotify = sp.getBoolean("receivenotify", true);
		mIsReceiveNewMessageSoundNotify = sp.getBoolean("receivesoundnotify", true);
		mIsReceiveNewMessageVibrateNotify = sp.getBoolean("receivevibratenotify", true);
		mIsTransferImgCompressed = sp.getBoolean("pictransfertype", true);
	}
	
    private SharedPreferences getConfigSharedPreferences(){
    	// The same private "config" file backs every read and write in this class.
    	return XApplication.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }
	
}
