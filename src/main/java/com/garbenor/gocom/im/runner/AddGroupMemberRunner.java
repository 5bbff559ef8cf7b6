/*
 * Adds users to a group and posts a local system message about it. It first fetches up to
 * AppConfig.maxGroupMemberSize current members and keeps only the ids not among them. Those ids go
 * to reviseGroup, and a GCMessage naming the added users is then pushed through the receive, save
 * and recent-chat events. The parameters are the group id, the ids to add, an optional id-to-name
 * map and the Group.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.utils.StringUitls;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AddGroupMemberRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String gid = (String)event.getParamAtIndex(0);
		Collection<String> ids = (Collection<String>) event.getParamAtIndex(1);
		HashMap<String, String> map = (HashMap<String, String>) event.getParamAtIndex(2);
		Group g = (Group) event.getParamAtIndex(3);
    	if(map == null)
    		map = new HashMap<String, String>();
    	
    	List<String> reallyAdd = new ArrayList<String>();
    	
    	//获取群的所有成员
    	List<User> who = GCIMSystem.mConnection.getGroupMembersByIndex(gid, 0, AppConfig.maxGroupMemberSize, false).getUsers();
    	// This is the set of current member ids used for the membership test, with each id stored
    	// as both key and value.
    	HashMap<String, String> ho = new HashMap<String, String>();
    	for(User u:who){
    		ho.put(u.getId(), u.getId());
    	}
    	//剔除重复的id
    	for (String s : ids) {
			if(!ho.containsKey(s)){
				reallyAdd.add(s);
			}
		}
    	
    	// When every id is already a member, nothing is sent and no return parameter is added, yet
    	// the event still succeeds.
    	if(reallyAdd.size() > 0){
			String rtnStr = GCIMSystem.mConnection.reviseGroup(gid, reallyAdd, null,g);
			GCIMSystem.mOrgGroupChanged = true;
        	event.addReturnParam(rtnStr);
        	
        	GCMessage rtnMsg = new GCMessage(XMessage.buildMessageId(), 10);
    		rtnMsg.setFromType(2);
    		rtnMsg.setGroupId(gid);
    		String s = getGroupName(gid);
    		rtnMsg.setGroupName(s);
    		rtnMsg.setSendTime(System.currentTimeMillis());
    		// The sid is an MD5 string built from the group id. The sequence id continues from the
    		// last one stored for that group and sid.
    		rtnMsg.setSid(StringUitls.getMd5String(2, rtnMsg.getGroupId()));
    		long seqid = GCApplication.getMessageLastSeqId(rtnMsg.getGroupId(), rtnMsg.getSid(), 2, null);
    		rtnMsg.setSeqId(""+seqid);
    		
    		StringBuffer sb = new StringBuffer();
    		sb.append(GCApplication.getMainActivity().getString(R.string.group_you_invite));
    		boolean first = true;
    		// The name list is capped at 20. With 25 added ids, the first 20 names are followed by
    		// the wait text, the count 25 and the added text. With 5 ids, all 5 names are followed
    		// by the ingroup text.
    		int max = 20;
    		int nowcount = 0;
    		for (String id : reallyAdd) {
    			if(first){
    				first = false;
    			}
    			else{
    				sb.append(",");
    			}
    			
    			// A name comes from the passed map first and falls back to GCIMSystem.getUserName
    			// when the map has none or an empty one.
    			String ss = map.get(id);
    			if(TextUtils.isEmpty(ss))
    				ss = GCIMSystem.getUserName(id);
    			sb.append(ss);
    			nowcount ++;
    			if(nowcount >= max){
    				break;
    			}
    		}
    		// With exactly 20 ids, nowcount reaches max as well, so the count suffix is used there
    		// too.
    		if(nowcount >= max){
    			sb.append(GCApplication.getMainActivity().getString(R.string.wait) + reallyAdd.size()+GCApplication.getMainActivity().getString(R.string.group_added));
    		}
    		else{
    			sb.append(GCApplication.getMainActivity().getString(R.string.ingroup));
    		}
    		rtnMsg.setContent(sb.toString());
    		rtnMsg.setShowSysMessage(true);
    		onReceiveMessage(rtnMsg);
    	}
		
		return true;
	}
	
	/**
	 * Returns the cached group name, or fetches the group through IM_GetGroupInfo and caches it.
	 * If the fetch fails, it returns an empty string.
	 */
	protected String getGroupName(String id){
		Group groupInfo = GCIMSystem.mMapIdToOrgGroup.get(id);
		if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getName())){
			return groupInfo.getName();
		} else{
			Event event = AndroidEventManager.getInstance().runEvent(
					EventCode.IM_GetGroupInfo, id);
			if (event.isSuccess()) {
				Group g = (Group) event.getReturnParamAtIndex(0);
				GCIMSystem.mMapIdToOrgGroup.put(id, g);
				return g.getName();
			}
		}
		return "";
	}
	
	/**
	 * For type 17 messages whose photo file is missing, a download is requested first. The message
	 * is then run through the receive, save and recent-chat events in that order.
	 */
	protected void onReceiveMessage(XMessage xmsg) {
		if(xmsg.getType() == 17){
			File file = new File(xmsg.getPhotoFilePath());
			if (!file.exists()) {
				PhotoMessageDownloadProcessor.getInstance().requestDownload(xmsg,false);
			}
		}
		AndroidEventManager.getInstance().runEvent(EventCode.IM_ReceiveMessage,xmsg);
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, xmsg);
		AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, xmsg);
	}
}
