/*
 * Fetches the lite-app groups. A non-null list, even an empty one, is returned with success, while
 * null fails the event and adds no return value.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.LiteAppGroup;

import java.util.List;

public class GetLiteAppListRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		List<LiteAppGroup> liteapps = GCIMSystem.mConnection.getLiteAppList();
		if (liteapps != null) {
			event.addReturnParam(liteapps);
			return true;
		} else {
			return false;
		}
	}
}
