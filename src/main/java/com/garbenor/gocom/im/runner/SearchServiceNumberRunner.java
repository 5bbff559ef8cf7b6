/*
 * Searches service numbers: the String from the first event parameter goes to searchServiceNumber,
 * whose result is added as a return parameter before returning true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class SearchServiceNumberRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String text=(String) event.getParamAtIndex(0);
		event.addReturnParam(GCIMSystem.mConnection.searchServiceNumber(text));
		return true;
	}

}
