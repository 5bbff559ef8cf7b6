/*
 * Returns the department members under a parent id from the IM connection, with the member's
 * domain when given.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Departmember;

public class GetOrgRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		// A null parent id means "0", and a null member passes a null domain.
		String parentId = event.getParamAtIndex(0) == null ? "0" : (String) event.getParamAtIndex(0);
		Departmember m = (Departmember)event.getParamAtIndex(1);
		event.addReturnParam(GCIMSystem.mConnection.getDepartmembers(parentId, m == null ? null : m.getDomain()));
		return true;
	}

}
