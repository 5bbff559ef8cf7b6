/*
 * Sends the sign text in event parameter 0 to the shared connection and reports success without
 * checking the result.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class SetSignRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String msg = event.getParamAtIndex(0);
		GCIMSystem.mConnection.setSign(msg);
		return true;
	}

}
