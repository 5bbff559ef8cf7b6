/*
 * Returns the label list fetched from the server connection as the event's result, always
 * reporting success.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetLabelsRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		event.addReturnParam(GCIMSystem.mConnection.getLabels());
		return true;  
	}

}
