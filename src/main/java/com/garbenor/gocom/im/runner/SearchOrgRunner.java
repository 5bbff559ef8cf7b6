/*
 * Casts the first event parameter to String, passes it to searchDepartmembers and adds the result
 * as a return parameter, returning true unless a call throws.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class SearchOrgRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
	    String text=(String) event.getParamAtIndex(0);
	    event.addReturnParam(GCIMSystem.mConnection.searchDepartmembers(text));
		return true;
	}
}
