/*
 * Asks the shared IM connection for the panel list and returns true without adding any return
 * value.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetMyPanelListRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		GCIMSystem.mConnection.getMyPanelList();
		return true;
	}

}
