/*
 * Sends a "changepass" system request that carries the new password from parameter 0 and the old
 * one from parameter 1. The connection's reply is ignored, so the event succeeds unless changPWD
 * throws.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Sys;

public class ChangPWDRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String pwd = (String)event.getParamAtIndex(0);
		String oldpwd = (String)event.getParamAtIndex(1);
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "changepass");
		sys.mAttris.addAttribute("pass", pwd);
		sys.mAttris.addAttribute("old", oldpwd);
		GCIMSystem.mConnection.changPWD(sys);
		return true;
	}

}
