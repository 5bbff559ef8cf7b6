/*
 * Forwards the title, tag and icon version from parameters 0 to 2 to getEmotionLibList and returns
 * its result through the event, returning true whatever that result is.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetEmotionLibListRunnner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String title = (String) event.getParamAtIndex(0);
		String tag = (String) event.getParamAtIndex(1);
		String iconversion = (String) event.getParamAtIndex(2);
		event.addReturnParam(GCIMSystem.mConnection.getEmotionLibList(title,tag,iconversion));
		return true;
	}

}
