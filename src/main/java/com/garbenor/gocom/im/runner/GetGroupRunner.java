/*
 * Serves organisation groups from a shared in-memory map and reloads from the server only when the
 * changed flag is set or the map is empty. Afterwards the map's values are returned.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Group;

import java.util.List;

public class GetGroupRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		if (GCIMSystem.mOrgGroupChanged || GCIMSystem.mMapIdToOrgGroup.size() == 0) {
			List<Group> groups = GCIMSystem.mConnection.getGroups();
			// Both maps are cleared and refilled together, so the id cache holds exactly the
			// reloaded ids; the changed flag is reset only after the refill.
			GCIMSystem.mMapIdToOrgGroup.clear();
			GCIMSystem.mMapCacheGroupId.clear();
			for (Group group : groups) {
				GCIMSystem.mMapIdToOrgGroup.put(group.getId(), group);
				GCIMSystem.mMapCacheGroupId.put(group.getId(), group.getId());
			}
			GCIMSystem.mOrgGroupChanged = false;
		}
		event.addReturnParam(GCIMSystem.mMapIdToOrgGroup.values());
		return true;
	}
}
