/*
 * Asks the IM connection to update the timestamp for one user key: parameter 0 when it is
 * non-empty, otherwise the local user from GCApplication.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class updateTimestampRunner extends IMEventRunner
{


	@Override
	protected boolean onExecute(Event event) throws Exception
	{
		
		String imei = (String) event.getParamAtIndex(0);
		
		String user = "";
		if(TextUtils.isEmpty(imei))
		{
			user = GCApplication.getLocalUser();
		}
		else
			user = imei;
		
		// No return value or success flag is set on the event.
		GCIMSystem.mConnection.updateTimestamp(user);
		
		return true;
	}
}
