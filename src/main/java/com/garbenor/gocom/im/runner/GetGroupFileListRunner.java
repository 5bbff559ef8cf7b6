/*
 * Fetches one page of a group's file list, with parameters 0 to 3 being group id, page index, page
 * size and keyword; the connection's result is returned and success is always reported.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetGroupFileListRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String groupId = (String) event.getParamAtIndex(0);
		// Unboxing throws if parameter 1 or 2 is null.
		int pageIndex = (Integer) event.getParamAtIndex(1);
		int pageSize = (Integer) event.getParamAtIndex(2);
		String keyWord = (String) event.getParamAtIndex(3);
		event.addReturnParam(GCIMSystem.mConnection.getGrpFileList(groupId, pageIndex, pageSize, keyWord));
		return true;
	}
}
