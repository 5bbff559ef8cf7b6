/*
 * Fetches a group's info by the id in parameter 0 and returns it, possibly null. A fetched group's
 * id is also recorded in the shared group-id cache unless the tag in parameter 2 is "grpsettings".
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Group;

public class GetGroupInfoRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);
		// The tag is read from index 2, and index 1 is not read here.
		String type_tag = (String)event.getParamAtIndex(2);
		if (TextUtils.isEmpty(id)) {
			return false;
		} 
		Group group = GCIMSystem.mConnection.getGroupInfo(id);
		if(group != null)
		{
			boolean result = GCIMSystem.mMapCacheGroupId.containsKey(group.getId());
			// Only ids not already cached are put.
			if(!result && !"grpsettings".equals(type_tag)){
				GCIMSystem.mMapCacheGroupId.put(group.getId(), group.getId());
			}
		}
		event.addReturnParam(group);
		return true;
	}

}
