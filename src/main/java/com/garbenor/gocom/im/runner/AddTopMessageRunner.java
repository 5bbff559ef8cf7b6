/*
 * Sends a top-message request built from parameters 0 to 3 (message id, action id, url and
 * domain). It returns true only when the connection answers exactly "ok", while the event itself
 * always succeeds.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class AddTopMessageRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String m_id = (String) event.getParamAtIndex(0);
		String action_id = (String) event.getParamAtIndex(1);
		String url = (String) event.getParamAtIndex(2);
		String domain = (String) event.getParamAtIndex(3);
		boolean result = "ok".equals(GCIMSystem.mConnection.addTopMessage(m_id,action_id,url,domain));
		event.addReturnParam(result);
		return true;
	}

}
