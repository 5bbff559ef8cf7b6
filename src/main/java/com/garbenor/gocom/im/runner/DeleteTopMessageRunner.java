/*
 * Deletes pinned messages by passing the user id, the top-message ids, the receiver and the
 * session type converted to a string to the connection's deleteTopMessage.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class DeleteTopMessageRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String uid = (String) event.getParamAtIndex(0);
		String topIds = (String) event.getParamAtIndex(1);
		String receiver = (String) event.getParamAtIndex(2);
		int sessionType = (Integer) event.getParamAtIndex(3);
		String resultStr = GCIMSystem.mConnection.deleteTopMessage(uid, topIds, receiver, String.valueOf(sessionType));
		// A null result makes the runner return false with no return parameter; otherwise the
		// string is returned through the event.
		if(resultStr !=null){
		event.addReturnParam(resultStr);
		return true;
		}
		else{
			return false;
		}
	}

}
