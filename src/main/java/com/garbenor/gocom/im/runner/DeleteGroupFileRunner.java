/*
 * Reads four strings from the event in the order gid, fid, groupid, fname, forwards them unchanged
 * to the connection's deleteGrpFile, and returns that call's result through the event.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class DeleteGroupFileRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String gid = (String) event.getParamAtIndex(0);
		String fid = (String) event.getParamAtIndex(1);
		String groupid = (String) event.getParamAtIndex(2);
		String fname = (String) event.getParamAtIndex(3);
		event.addReturnParam(GCIMSystem.mConnection.deleteGrpFile(gid, fid, groupid, fname));
		return true;
	}

}
