/*
 * Creates a group from a name, a list of member ids and an optional id-to-name map, and returns
 * the connection's string result. It then flags the org groups as changed and records the result
 * in the group id cache.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

import java.util.HashMap;
import java.util.List;

public class CreateGroupRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String name = (String)event.getParamAtIndex(0);
		List<String> ids = (List<String>)event.getParamAtIndex(1);
    	HashMap<String, String> map = (HashMap<String, String>)event.getParamAtIndex(2);
    	// A null map is replaced by an empty one before the call.
    	if(map == null)
    		map = new HashMap<String, String>();
    	String rtnStr = GCIMSystem.mConnection.createGroup(name, ids, map);
    	event.addReturnParam(rtnStr);
    	
    	GCIMSystem.mOrgGroupChanged = true;
    	// The result string serves as both key and value of the cache entry, so it is treated as
    	// the new group's id.
    	GCIMSystem.mMapCacheGroupId.put(rtnStr, rtnStr);
		return true;
	}

}
