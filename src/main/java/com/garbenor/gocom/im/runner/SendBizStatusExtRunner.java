/*
 * Reads a Btns, an XMessage and an Integer request id from parameters 0 to 2 and passes them to
 * the connection's sendGroupStatusExt. A null third parameter fails when it is unboxed to int.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Btns;
import com.garbenor.im.XMessage;

public class SendBizStatusExtRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		Btns btns=(Btns) event.getParamAtIndex(0);
		XMessage message= (XMessage) event.getParamAtIndex(1);
		int  reqid=(Integer) event.getParamAtIndex(2);
		GCIMSystem.mConnection.sendGroupStatusExt(btns, message, reqid);
		return true;
	}

}
