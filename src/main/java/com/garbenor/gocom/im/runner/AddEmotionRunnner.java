/*
 * Passes the Emotion in parameter 0 to the connection's addEmotion and hands back its result,
 * unchanged, as the event's return parameter.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Emotion;

public class AddEmotionRunnner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		Emotion emo = (Emotion) event.getParamAtIndex(0);
		Object result = GCIMSystem.mConnection.addEmotion(emo);
		event.addReturnParam(result);
		return true;
	}

}
