/*
 * Returns the connection's new message notification for the client data string in the event's
 * first parameter.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

/**
 * 获取最新的消息
 * */
public class GetReciveMessageRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String clientData=(String)event.getParamAtIndex(0);
		event.addReturnParam(GCIMSystem.mConnection.getReceiveNewMessageNotify(clientData));

		return true;
	}
	
	/**
	 * A timeout takes no action here.
	 */
	@Override
	protected void onTimeout() {
	}
}
