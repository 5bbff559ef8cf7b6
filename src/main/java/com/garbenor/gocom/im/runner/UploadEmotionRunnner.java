package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

/**
 * The returned id is added to the event even when it is null, and success is always reported.
 */
public class UploadEmotionRunnner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String path = (String)event.getParamAtIndex(0);
		String emotionId = GCIMSystem.mConnection.uploadEmotion(path);
		event.addReturnParam(emotionId);
		return true;
	}

}
