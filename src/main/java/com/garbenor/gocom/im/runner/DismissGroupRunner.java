/*
 * Dismisses a group on the server, drops its id from both shared group maps and sets the
 * group-changed flag; a null group id does nothing, yet the runner still returns true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class DismissGroupRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String groupid = (String) event.getParamAtIndex(0);
		if(groupid != null){
			GCIMSystem.mConnection.dismissGroup(groupid);
			GCIMSystem.mMapCacheGroupId.remove(groupid);
			GCIMSystem.mMapIdToOrgGroup.remove(groupid);
			GCIMSystem.mOrgGroupChanged = true;
		}
		return true;
	}

}
