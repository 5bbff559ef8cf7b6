/*
 * Sends the string at param 0 to the connection's getSign call and adds its reply as the only
 * return param.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetSignRunner extends IMEventRunner{

	/**
	 * Empty override: this runner does nothing of its own on timeout.
	 */
	@Override
	protected void onTimeout() {
	}

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String signParam = (String) event.getParamAtIndex(0);
		String oRes=GCIMSystem.mConnection.getSign(signParam);
		event.addReturnParam(oRes);
		return true;
	}

}
