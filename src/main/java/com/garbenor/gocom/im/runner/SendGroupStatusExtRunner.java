/*
 * Hands three event parameters to the connection's group status call, in order: the Btns, the
 * XMessage and an int type. Success is always reported, whatever the call does.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Btns;
import com.garbenor.im.XMessage;

public class SendGroupStatusExtRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		Btns btns = event.getParamAtIndex(0);
		XMessage xmsg = event.getParamAtIndex(1);
		int type = event.getParamAtIndex(2);
		GCIMSystem.mConnection.sendGroupStatusExt(btns, xmsg, type);
		return true;
	}

	
}
