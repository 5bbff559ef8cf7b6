/*
 * Looks up service-number info for the account id at param 0 over the IM connection and adds the
 * reply as the only return param.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetServiceNumberInfoRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String accountId= (String) event.getParamAtIndex(0);
		event.addReturnParam(GCIMSystem.mConnection.getServiceNumberInfo(accountId));
		return true;
	}

}
