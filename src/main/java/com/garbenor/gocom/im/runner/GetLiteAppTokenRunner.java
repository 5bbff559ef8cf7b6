/*
 * Gets a token for the app item in parameter 0 by its id. A non-null token is returned with
 * success, and a null one fails the event.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.AppItem;

public class GetLiteAppTokenRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		AppItem app=(AppItem)event.getParamAtIndex(0);
		String token = GCIMSystem.mConnection.getLiteAppToken(app.getId());
		if (token != null) {
			event.addReturnParam(token);
			return true;
		}else {
			return false;
		}
		
	}
}
