/*
 * Sends a menu photo action through the IM connection. Key, company name, company id, count and
 * list come from params 0–4 as strings, and company id is passed first. Always returns true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class MenuEventSendPhoto extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String key = (String) event.getParamAtIndex(0);
		String companyName = (String) event.getParamAtIndex(1);
		String companyId = (String) event.getParamAtIndex(2);
		String count = (String) event.getParamAtIndex(3);
		String list = (String) event.getParamAtIndex(4);
		
		GCIMSystem.mConnection.MenuEventSendPhoto(companyId, key, companyName, count, list);
		
		return true;
	}

}
