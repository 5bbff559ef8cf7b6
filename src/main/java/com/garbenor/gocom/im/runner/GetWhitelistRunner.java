/*
 * Fetches the local user's whitelist over the IM connection.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.User;

import java.util.List;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

/**
 * 获取通信名单的
 * */
public class GetWhitelistRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		// Returns the local user's whitelist as the only return param.
		String currentUser = GCApplication.getLocalUser();
		// No null check is made here: whatever getWhitelist gives is added, and the runner returns
		// true.
		List<User> isWhiteList = GCIMSystem.mConnection.getWhitelist(currentUser);
		event.addReturnParam(isWhiteList);
		return true;
	}

}
