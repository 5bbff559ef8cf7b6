/*
 * Answers whether an id is in the address book, giving the answer as the runner's boolean result.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;

public class IsInAddressBooksRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		AddressBooks adb = GCIMSystem.mAdb;
		// With no address book loaded, the answer is false.
		if(adb == null)
			return false;
		String id = (String)event.getParamAtIndex(0);
		boolean isIn = false;
		// Once the address book has changed, ids in mMapCacheAddAdbId count as present and skip
		// the lookup below.
		if(GCIMSystem.mAddressBooksChanged){
			isIn = GCIMSystem.mMapCacheAddAdbId.containsKey(id);
		}
		if(!isIn){
			// Param 1 picks the lookup by class name. Discussion ids are checked with
			// containGroup, and an unknown class name falls through to false.
			String className = (String)event.getParamAtIndex(1);
			if(className.equals(Departmember.class.getName())){
				return GCIMSystem.mAdb.containDepartmember(id);
			}else if(className.equals(User.class.getName())){
				return GCIMSystem.mAdb.containUser(id);
			}else if(className.equals(Group.class.getName())){
				return GCIMSystem.mAdb.containGroup(id);
			}else if(className.equals(Discussion.class.getName())){
				return GCIMSystem.mAdb.containGroup(id);
			}
		}
		return isIn;
	}

}
