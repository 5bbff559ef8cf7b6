package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

/**
 * The returned emotion is added to the event even when it is null, and success is always reported.
 */
public class UploadEmotionRunnner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String path = (String)event.getParamAtIndex(0);
		Emotion emotionId = GCIMSystem.mConnection.uploadEmotion(path);
		event.addReturnParam(emotionId);
		return true;
	}

}
