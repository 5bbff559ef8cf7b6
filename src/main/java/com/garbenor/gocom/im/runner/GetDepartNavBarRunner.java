/*
 * Forwards a members id and a department name from parameters 0 and 1 to getDepartNavBar on the
 * shared connection, returning the result through the event.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetDepartNavBarRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String membersId = (String) event.getParamAtIndex(0);
		String depart_name = (String) event.getParamAtIndex(1);
	    event.addReturnParam(GCIMSystem.mConnection.getDepartNavBar(membersId,depart_name));
		return true;
	}

}
