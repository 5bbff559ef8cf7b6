/*
 * Searches the user's groups: the first event parameter, cast to String, goes to searchMyGroups
 * and the result is added as a return parameter.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class SearchMyGroupsRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
	    String text=(String) event.getParamAtIndex(0);
	    event.addReturnParam(GCIMSystem.mConnection.searchMyGroups(text));
		return true;
	}
}
