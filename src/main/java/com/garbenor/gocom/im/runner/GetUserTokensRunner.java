/*
 * Sends the token keys at param 0 over the IM connection and returns the matching app items.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.AppItem;

import java.util.List;

public class GetUserTokensRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		//获取现在所有登录的tokens
		List<String> tokenKeys = (List<String>) event.getParamAtIndex(0);
		List<AppItem> userTokens = GCIMSystem.mConnection.getUserTokens(tokenKeys);
		// Null from the connection marks the event failed and returns false with no return param;
		// any list, even an empty one, succeeds.
		if(userTokens != null){
			event.addReturnParam(userTokens);
			event.setSuccess(true);
			return true;
		}else {
			event.setSuccess(false);
			return false;
		}
	}
}
