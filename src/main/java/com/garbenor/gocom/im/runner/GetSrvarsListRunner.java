package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.SrvarsItem;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

import java.util.List;

/**
 * Sends the list of variable names at param 0 and returns the server's variables (name and
 * value) as success.
 */
public class GetSrvarsListRunner extends IMEventRunner{

	@SuppressWarnings("unchecked")
	@Override
	protected boolean onExecute(Event event) throws Exception {
		List<String> varLists=(List<String>) event.getParamAtIndex(0);
		List<SrvarsItem> url=GCIMSystem.mConnection.getSrvars(varLists);
		event.addReturnParam(url);
		event.setSuccess(true);
		return true;
	}

}
