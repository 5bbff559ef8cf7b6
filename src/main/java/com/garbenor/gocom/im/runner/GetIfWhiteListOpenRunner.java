package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetIfWhiteListOpenRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		// The result, possibly null, is returned and success is always reported.
		String finish = GCIMSystem.mConnection.ifWhiteListOpen();
		event.addReturnParam(finish);
		return true;
	}
}
