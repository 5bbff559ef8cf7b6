/*
 * Adds one entry to the address book on the server and then announces the change. Parameter 0 is
 * either an IDObject, whose runtime type picks the argument slot of modifyAddressBooks, or a plain
 * id string whose slot is picked by the class name in parameter 1. After the request the id is
 * recorded in GCIMSystem.mMapCacheAddAdbId and onAddressBooksChanged raises the change notice.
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
import com.garbenor.gocom.improtocol.IDObject;
import com.garbenor.gocom.improtocol.Org;
import com.garbenor.gocom.improtocol.User;

import java.util.ArrayList;
import java.util.List;

public class AddAddressBooksRunner extends IMEventRunner{
	
	
	@Override
	protected boolean onExecute(Event event) throws Exception {
		Object item = event.getParamAtIndex(0);
		
		// The one-element list goes in the slot for the entry's kind, and every other slot is
		// null.
		List<String> list = new ArrayList<String>();
		if(item instanceof IDObject){
			String id = ((IDObject)item).getId();
			list.add(id);
			
			// Departmember is tested before the other types. A member that is a user goes in the
			// second slot, and any other member goes in the first slot with its domain in the
			// tenth.
			if(item instanceof Departmember){
				Departmember dep = (Departmember)item;
				
				if(dep.isUser()){
					GCIMSystem.mConnection.modifyAddressBooks(null, list, null, null, null, null, null, null, null, null, null);
				}
				else{
					GCIMSystem.mConnection.modifyAddressBooks(list, null, null, null, null, null, null, null, null, dep.getDomain(), null);
				}
			}
			else if(item instanceof User){
				GCIMSystem.mConnection.modifyAddressBooks(null, list, null, null, null, null, null, null, null, null, null);
			}
			else if(item instanceof Discussion){
				GCIMSystem.mConnection.modifyAddressBooks(null, null, null, list, null, null, null, null, null, null, null);
			}
			else if(item instanceof Group){
				GCIMSystem.mConnection.modifyAddressBooks(null, null, list, null, null, null, null, null, null, null, null);
			}else if(item instanceof Org){
				GCIMSystem.mConnection.modifyAddressBooks(null, null, null, null, list, null, null, null, null, null, null);
			}
			
			GCIMSystem.mMapCacheAddAdbId.put(id, id);
			
			onAddressBooksChanged();
		}else{
			if(item instanceof String){
				String id = (String)item;
				list.add(id);
				String classname = (String)event.getParamAtIndex(1);
				
				// A missing class name fails the event before anything is sent. An unknown class
				// name sends nothing, yet the id is still cached and the notice still fires.
				if(classname == null) return false;
				
				if(classname.equals(Group.class.getName())){
					GCIMSystem.mConnection.modifyAddressBooks(null, null, list, null, null, null, null, null, null, null, null);
				}
				else if(classname.equals(Discussion.class.getName())){
					GCIMSystem.mConnection.modifyAddressBooks(null, null, null, list, null, null, null, null, null, null, null);
				}
				else if(classname.equals(User.class.getName())){
					GCIMSystem.mConnection.modifyAddressBooks(null, list, null, null, null, null, null, null, null, null, null);
				}
				else if(classname.equals(Departmember.class.getName())){
					GCIMSystem.mConnection.modifyAddressBooks(list, null, null, null, null, null, null, null, null, null, null);
				}else if(classname.equals(Org.class.getName())){
					GCIMSystem.mConnection.modifyAddressBooks(null, null, null, null, list, null, null, null, null, null, null);
				}
				
				GCIMSystem.mMapCacheAddAdbId.put(id, id);
				
				onAddressBooksChanged();
			}
		}
		
		return true;
	}
	
	/**
	 * The shared changed flag is set before GC_AddressBooksChanged is run, so it is already true
	 * when that event is dispatched.
	 */
	public void onAddressBooksChanged(){
		GCIMSystem.mAddressBooksChanged = true;
		AndroidEventManager.getInstance().runEvent(EventCode.GC_AddressBooksChanged);
	}

}
