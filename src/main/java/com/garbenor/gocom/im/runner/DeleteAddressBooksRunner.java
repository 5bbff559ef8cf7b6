/*
 * Removes one entry from the address book on the server. The modifyAddressBooks slot is chosen
 * from the class name in parameter 1, and each kind uses a removal slot separate from the slots
 * used for adding. After a request it sets the changed flag and runs GC_AddressBooksChanged.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.Org;
import com.garbenor.gocom.improtocol.User;

import java.util.ArrayList;
import java.util.Collection;

public class DeleteAddressBooksRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String id = (String)event.getParamAtIndex(0);
		String classname = (String)event.getParamAtIndex(1);
		Collection<String> ids = new ArrayList<String>();
		ids.add(id);
		// Only the Departmember case reads parameter 2, and that member's domain goes in the tenth
		// argument. Parameter 1 must not be null, since equals is called on it.
		if(classname.equals(Departmember.class.getName())){
			Departmember member = (Departmember)event.getParamAtIndex(2);
			GCIMSystem.mConnection.modifyAddressBooks(null, null, null, null, null, ids, null, null, null, member.getDomain(), null);
		}
		else if(classname.equals(Group.class.getName())){
			GCIMSystem.mConnection.modifyAddressBooks(null, null, null, null, null, null, null, ids, null, null, null);
		}
		else if(classname.equals(Discussion.class.getName())){
			GCIMSystem.mConnection.modifyAddressBooks(null, null, null, null, null, null, null, null, ids, null, null);
		}
		else if(classname.equals(User.class.getName())){
			GCIMSystem.mConnection.modifyAddressBooks(null, null, null, null, null, null, ids, null, null, null, null);
		}
		else if(classname.equals(Org.class.getName())){
			GCIMSystem.mConnection.modifyAddressBooks(null, null, null, null, null, null, null, null, null, null, ids);
		}
		else {
			return false;
		}
		
		onAddressBooksChanged();
		
		return true;
	}
	
	/**
	 * The flag is set before the event is run, so it is already true when GC_AddressBooksChanged
	 * is dispatched.
	 */
	public void onAddressBooksChanged(){
		GCIMSystem.mAddressBooksChanged = true;
		AndroidEventManager.getInstance().runEvent(EventCode.GC_AddressBooksChanged);
	}

}
