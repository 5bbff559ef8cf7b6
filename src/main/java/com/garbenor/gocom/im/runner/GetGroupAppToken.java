/*
 * Looks up a token for the group app passed as parameter 0 by its id and returns it in the event;
 * a null token fails the event.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.GroupApp;

public class GetGroupAppToken extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		GroupApp app=(GroupApp)event.getParamAtIndex(0);
		String token = GCIMSystem.mConnection.getGroupAppToken(app.getId());
		if (token == null) {
			return false;
		}
		event.addReturnParam(token);
		return true;
	}
}
