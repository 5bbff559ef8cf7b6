/*
 * Decides whether the emotion list must be fetched again by comparing the server's "emotion"
 * timestamp with the one saved for the local user. When the two differ, it pushes GET_EMOTION_LIST
 * and saves the server's value.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class CheckTimestampRunner extends IMEventRunner{
	@Override
	protected boolean onExecute(Event event) throws Exception {
		String timestamp = GCIMSystem.mConnection.getServerTimestamp("emotion");
		String stemp = (String)SharedPreferenceManager.getSPValue("emotion_timestamp" + GCApplication.getLocalUser(), "", "0");
		// "0" marks that nothing has been saved yet. In that case the list is fetched whatever the
		// server returned, and the server value is stored even if it is null.
		if("0".equals(stemp)){
			AndroidEventManager.getInstance().pushEvent(EventCode.GET_EMOTION_LIST);
			SharedPreferenceManager.putSPValue("emotion_timestamp" + GCApplication.getLocalUser(), timestamp);
			return true;
		}else{
			// If a timestamp is saved but the server returns null, nothing is fetched or changed.
			if(timestamp != null){
				if(!stemp.equals(timestamp)){
						AndroidEventManager.getInstance().pushEvent(EventCode.GET_EMOTION_LIST);
						SharedPreferenceManager.putSPValue("emotion_timestamp" + GCApplication.getLocalUser(), timestamp);
				}
			}
		}
		return true;
	}

}
