/*
 * Removes one member from a group: the user id from parameter 1 is wrapped in a one-element
 * collection and sent to the connection's reviseGroup, then the shared group-changed flag is set.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

import java.util.ArrayList;
import java.util.Collection;

public class DeleteGroupMemberRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String groupid = (String) event.getParamAtIndex(0);
		String userid = (String) event.getParamAtIndex(1);
		String username = (String) event.getParamAtIndex(2);
		Collection<String> listRemovedMembers = new ArrayList<String>();
		listRemovedMembers.add(userid);
		// Only the removed-members argument is filled; the other two collection arguments are
		// passed as null.
		GCIMSystem.mConnection.reviseGroup(groupid, null, listRemovedMembers, null);
		GCIMSystem.mOrgGroupChanged = true;
		return true;
	}

}
