/*
 * Loads the members of the group in parameter 0 from index 0 up to AppConfig.maxGroupMemberSize,
 * with the active flag false, and returns the member list with success.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Grp;

public class GetGroupMemberRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String groupId=(String)event.getParamAtIndex(0);
		Grp grp = GCIMSystem.mConnection.getGroupMembersByIndex(groupId, 0,
				AppConfig.maxGroupMemberSize, false);
		event.addReturnParam(grp.getGroupMembers());
		return true;
	}

}
