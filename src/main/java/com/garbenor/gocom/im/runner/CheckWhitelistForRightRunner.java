package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

/**
 * Checks the whitelist right for the user in parameter 0 and returns the pair [inlist, isError].
 */
public class CheckWhitelistForRightRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String user = (String)event.getParamAtIndex(0);
		boolean[] result = GCIMSystem.mConnection.checkWhitelistForRight(user);
		event.addReturnParam(result);
		return true;
	}

}
