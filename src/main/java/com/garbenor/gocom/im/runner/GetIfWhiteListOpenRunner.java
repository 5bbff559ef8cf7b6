package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetIfWhiteListOpenRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		// The result, possibly null, is returned and kept where the chat and privacy screens read
		// it; success is always reported.
		String finish = GCIMSystem.mConnection.ifWhiteListOpen();
		SharedPreferenceManager.putSPValue("ifwhiteisopen_encrypt", finish);
		event.addReturnParam(finish);
		return true;
	}
}
