/*
 * Sends the current location for a menu action through the IM connection. It takes key,
 * description and company id, the coordinates as Doubles, and street and province from params 0–6.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class MenuEventLocationCurrentRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String key = (String) event.getParamAtIndex(0);
		String desc = (String) event.getParamAtIndex(1);
		String companyId = (String) event.getParamAtIndex(2);
		
		Double dLatitude = (Double) event.getParamAtIndex(3);
		Double dLongitude = (Double) event.getParamAtIndex(4);
		String street = (String) event.getParamAtIndex(5);
		String province = (String) event.getParamAtIndex(6);
		
		// Coordinates are passed on as text. String.valueOf on a null Double gives "null", so a
		// missing coordinate is sent as that word.
		String latitude = String.valueOf(dLatitude);
		String longitude = String.valueOf(dLongitude);
		
		GCIMSystem.mConnection.MenuEventSendLocation(companyId, key, desc, latitude, longitude, street, province);
		return true;
	}

}
