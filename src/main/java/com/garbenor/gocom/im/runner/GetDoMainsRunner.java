/*
 * Returns the connection's getDoMains result through the event without checking it; the runner
 * returns true regardless.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetDoMainsRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		event.addReturnParam(GCIMSystem.mConnection.getDoMains());
		return true;
	}

}
