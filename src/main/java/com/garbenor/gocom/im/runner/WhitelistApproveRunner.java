/*
 * Approves a whitelist request: parameter 0 must be a WhitelistValidate, and only its user id is
 * passed to the connection's WhitelistApprove call.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.im.WhitelistValidate;

public class WhitelistApproveRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		WhitelistValidate whiteListValidate = (WhitelistValidate) event.getParamAtIndex(0);
		GCIMSystem.mConnection.WhitelistApprove(whiteListValidate.getUserId());
		return true;
	}

}
