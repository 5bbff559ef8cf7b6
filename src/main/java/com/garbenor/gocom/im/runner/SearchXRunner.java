/*
 * Passes the first event parameter, cast to String, to the connection's searchX and adds the
 * result as a return parameter, returning true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class SearchXRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String text=(String) event.getParamAtIndex(0);
		event.addReturnParam(GCIMSystem.mConnection.searchX(text));
		return true;
	}
}
