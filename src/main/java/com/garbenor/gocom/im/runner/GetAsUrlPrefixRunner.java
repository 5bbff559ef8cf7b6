/*
 * Adds GCIMSystem's URL prefix as the event's return parameter, leaving the success flag
 * untouched.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.im.GCIMSystem;

public class GetAsUrlPrefixRunner implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		event.addReturnParam(GCIMSystem.getAsUrlPrefix());
	}

}
