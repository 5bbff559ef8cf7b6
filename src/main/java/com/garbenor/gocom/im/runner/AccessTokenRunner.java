/*
 * Requests a new access token by sending a system request of type "refreshtoken" that carries the
 * refresh token read from shared preferences. Whatever the connection returns is added, unchanged,
 * as the event's return parameter.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Sys;

public class AccessTokenRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "refreshtoken");
		String refreshtoken = (String)SharedPreferenceManager.getSPValue("refreshtoken", "", "");
		sys.mAttris.addAttribute("refreshtoken", refreshtoken);
		Object accessToken = GCIMSystem.mConnection.getAccessToken(sys);
		event.addReturnParam(accessToken);
		return true;
	}

}
