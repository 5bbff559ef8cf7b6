/*
 * Requests a token for the menu URL in param 0 using the session id in param 4.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class MenuEventGetTokenRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String url = (String) event.getParamAtIndex(0);
		String sessionId = (String) event.getParamAtIndex(4);
		
		// On a non-empty token the return parameters are, in order, the token, desc, companyId,
		// companyName and the URL, and the event is marked successful. Otherwise success is false
		// and nothing is returned.
		String token = GCIMSystem.mConnection.MenuEventGetToken(url, sessionId);
		if(!TextUtils.isEmpty(token)){
			
			event.addReturnParam(token);
			
			event.addReturnParam((String) event.getParamAtIndex(1));// desc
			event.addReturnParam((String) event.getParamAtIndex(2));// companyId
			event.addReturnParam((String) event.getParamAtIndex(3));// companyName
			// 直接打开的url
			event.addReturnParam(url);
			
			event.setSuccess(true);
			
			return true;
		} else {

			event.setSuccess(false);
			
			return false;
		}
	}

}
