/*
 * Forwards the AppExt in event parameter 0 to the shared IM connection. Success is reported only
 * when the connection returns a result, which is then added to the event.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.AppExt;
import com.garbenor.gocom.improtocol.AppExtResult;

public class SendChannelAppExtRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		AppExt appExt = event.getParamAtIndex(0);
		AppExtResult result = GCIMSystem.mConnection.sendChannelAppExt(appExt);
		// A null result counts as failure, so nothing is added to the event's return parameters.
		if(result != null){
			event.addReturnParam(result);
			return true;
		}
		return false;
	}

}
