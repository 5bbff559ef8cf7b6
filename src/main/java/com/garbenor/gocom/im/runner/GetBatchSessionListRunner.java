/*
 * Fetches batch sessions for the receiver id in parameter 0 and returns only the first one; a null
 * or empty list, or any exception, marks the event failed and returns null.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Session;

import java.util.List;

public class GetBatchSessionListRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		Session session = null;
		try {
			String receiverid = (String) event.getParamAtIndex(0);
			List<Session> sl = GCIMSystem.mConnection.getBatchSession(receiverid);
			if(sl != null && sl.size() >0)
				session = sl.get(0);
			if(session != null){
				event.setSuccess(true);
				event.addReturnParam(session);
			}else{
				event.setSuccess(false);
				event.addReturnParam(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			event.setSuccess(false);
			event.addReturnParam(null);
		}
		// Each path adds exactly one return parameter before this point, and exceptions are
		// absorbed, so the runner returns true.
		return true;
	}

}
