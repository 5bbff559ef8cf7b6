/*
 * Answers whether the local user belongs to the group whose id is param 0. It runs the IM_GetGroup
 * event first and then looks the id up in GCIMSystem.mMapCacheGroupId, so the answer reflects
 * whatever that event leaves in the shared cache.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class IsSelfInGroupRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String groupId = (String) event.getParamAtIndex(0);
		
		GCIMSystem.mMapCacheGroupId.containsKey(groupId);
		
		// 调用服务器获取自己加入的群组信息
		AndroidEventManager.getInstance().runEvent(EventCode.IM_GetGroup);
		
		// The lookup comes after the refresh, so a group the cache did not hold before can still
		// produce true.
		if(!GCIMSystem.mMapCacheGroupId.containsKey(groupId)){
			return false;
		}
			
		return true;
	}

}
