package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

import java.util.List;

/**
 * Param 0 is the list of managers, param 1 the group id. Whatever setGrpManager returns is ignored,
 * and the runner always returns true.
 */
public class IM_SetGrpManagerRunner extends IMEventRunner{

	@SuppressWarnings("unchecked")
	@Override
	protected boolean onExecute(Event event) throws Exception {
		List<User> members = (List<User>) event.getParamAtIndex(0);
		String groupId = (String) event.getParamAtIndex(1);
		GCIMSystem.mConnection.setGrpManager(members, groupId);
		return true;
	}

}
