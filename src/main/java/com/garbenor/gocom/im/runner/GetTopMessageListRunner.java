/*
 * Fetches one page of pinned messages for a session; params are session id, page number and page
 * size, and a missing int param throws when unboxed.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.TopMessage;

import java.util.List;

public class GetTopMessageListRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String sid = (String) event.getParamAtIndex(0);
		int currentPage = (Integer) event.getParamAtIndex(1);
		int pageSize = (Integer) event.getParamAtIndex(2);
		
		List<TopMessage> list = GCIMSystem.mConnection.getTopMessageList(sid,currentPage,pageSize);
		// A null list returns false with no return params; any list, even an empty one, becomes
		// the only return param.
		if(list != null){
			event.addReturnParam(list);
			return true;
		}
		return false;
	}

}
