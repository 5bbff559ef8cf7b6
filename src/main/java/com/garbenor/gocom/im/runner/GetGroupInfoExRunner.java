/*
 * Fetches a group's info by the id in parameter 0 and returns it, possibly null. An empty id fails
 * the event without a server call, and no cache is touched.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Group;

public class GetGroupInfoExRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		if (TextUtils.isEmpty(id)) {
			return false;
		} 
		Group group = GCIMSystem.mConnection.getGroupInfo(id);
		event.addReturnParam(group);
		return true;
	}

}
