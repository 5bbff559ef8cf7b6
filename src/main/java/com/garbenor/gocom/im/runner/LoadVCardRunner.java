/*
 * Fetches the vCard for the user id in param 0 through the shared IM connection and adds it as the
 * event's return parameter. A null or empty id returns false without calling the connection.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class LoadVCardRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String userId = (String) event.getParamAtIndex(0);
		
		if(TextUtils.isEmpty(userId))
			return false;
		
		event.addReturnParam(GCIMSystem.mConnection.getVCard(userId));
		
		return true;
	}

	@Override
	protected void onTimeout() {
		
	}
	
}
