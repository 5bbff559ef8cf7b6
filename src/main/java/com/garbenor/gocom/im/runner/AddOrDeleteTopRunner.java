/*
 * Pins or unpins a recent chat on the server, with the action fixed by the type given at
 * construction. On an "ok" result it pushes ADD_TOP_SUCCESS when the reply's type is "addtop" and
 * DELETE_TOP_SUCCESS otherwise. It also stores any returned timestamp under a key built for the
 * local user.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.improtocol.Sessions;

/**
 * 添加或取消会话置顶
 */
public class AddOrDeleteTopRunner extends IMEventRunner {
	
	/**
	 * This is the request type that addOrDeleteTop receives for every event this runner handles.
	 */
	String type;
	
	public AddOrDeleteTopRunner(String type){
		this.type = type;
	}

	@Override
	protected boolean onExecute(Event event) throws Exception {
		RecentChat chat = (RecentChat) event.getParamAtIndex(0);
		
		Sessions sessions =  GCIMSystem.mConnection.addOrDeleteTop(type, chat);
			// Any result other than "ok" fires no event and stores nothing, and the event still
			// succeeds.
			if ("ok".equals(sessions.getResult())) {
				if (sessions.getType().equals("addtop")) {
					AndroidEventManager.getInstance().pushEvent(EventCode.ADD_TOP_SUCCESS, chat);
				}else{
					AndroidEventManager.getInstance().pushEvent(EventCode.DELETE_TOP_SUCCESS, chat);
				}

				if(!TextUtils.isEmpty(sessions.getTimestamp())){
					SharedPreferenceManager.putSPValue("top_timestamp"+ GCApplication.getLocalUser(), sessions.getTimestamp());
				}
				
			}
		return true;
	}

}
