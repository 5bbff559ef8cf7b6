/*
 * Forwards a menu URL action to the IM connection. Params 0–2 are key, description and company id,
 * and they are passed on as company id, key, description. Always returns true.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class MenuEventUrlRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String key = (String) event.getParamAtIndex(0);
		String desc = (String) event.getParamAtIndex(1);
		String companyId = (String) event.getParamAtIndex(2);
		
		GCIMSystem.mConnection.MenuEventUrl(companyId, key, desc);

		return true;
	}

}
