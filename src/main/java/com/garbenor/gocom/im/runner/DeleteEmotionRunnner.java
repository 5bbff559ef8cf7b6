/*
 * Deletes emotion items by reading a list from the event's first parameter, passing it to the
 * shared connection's deleteEmotion, and adding that call's result as the event's return
 * parameter.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

import java.util.List;

/**
 * 删除表情
 */
public class DeleteEmotionRunnner extends IMEventRunner{

	@SuppressWarnings("unchecked")
	@Override
	protected boolean onExecute(Event event) throws Exception {
		List items = (List) event.getParamAtIndex(0);
		event.addReturnParam(GCIMSystem.mConnection.deleteEmotion(items));
		return true;
	}

}
