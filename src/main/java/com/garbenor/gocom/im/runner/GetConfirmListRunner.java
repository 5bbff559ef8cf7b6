/*
 * Passes the company id and date string from parameters 0 and 1 to the connection's getConfirmList
 * and returns its result through the event.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetConfirmListRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String companyid = (String) event.getParamAtIndex(0);
		String date = (String) event.getParamAtIndex(1);
	    event.addReturnParam(GCIMSystem.mConnection.getConfirmList(companyid,date));
		return true;
	}

}
