/*
 * Fetches moment departments under the id in parameter 0, which defaults to "0". The act is fixed
 * to "depart", and the scope comes from the domain of the optional member in parameter 1.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Departmember;

public class GetMomentDepartRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String departId = (String) event.getParamAtIndex(0) == null ? "0" : (String) event.getParamAtIndex(0);
		Departmember member = (Departmember) event.getParamAtIndex(1);
		String act = "depart";
		String scopeId = null;
		// Without a member, the scope stays null.
		if(member != null)
			scopeId = member.getDomain();
		event.addReturnParam(GCIMSystem.mConnection.getMomentDeparts(departId, scopeId, act));
		return true;
	}

}
