package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.ServiceMenuMsg;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

/**
 * Return params are the menu, then the account id, so the receiver can match the reply to
 * its request.
 */
public class GetServiceMeunMSGRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String accountId = (String) event.getParams()[0];
		ServiceMenuMsg msg=GCIMSystem.mConnection.getAppMenu(accountId);
		event.addReturnParam(msg);
		event.addReturnParam(accountId);
		event.setSuccess(true);
		return true;
	}

}
