/*
 * Leaves a group through the connection, then removes the group id from both shared group maps and
 * sets the group-changed flag.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class ExitGroupRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String groupid = (String) event.getParamAtIndex(0);
		GCIMSystem.mConnection.exitGroup(groupid);
		GCIMSystem.mMapCacheGroupId.remove(groupid);
		GCIMSystem.mMapIdToOrgGroup.remove(groupid);
		GCIMSystem.mOrgGroupChanged = true;
		return true;
	}

}
