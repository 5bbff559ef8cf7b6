/*
 * Fetches the emotion list from the server connection and, only when it has entries, replaces the
 * local copy by raising a delete event and then a save event; success is always reported.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Emotion;

import java.util.List;

/**
 * 处理从服务端获取表情列表的类
 *
 */
public class GetEmotionListRunnner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		List<Emotion> listEmotion = GCIMSystem.mConnection.getEmotionList();
		if (listEmotion != null && listEmotion.size() > 0) {
			String parameter = "deleteTable";
			// The delete event is issued before the save event, so the old rows go first; a null
			// or empty server list leaves them alone.
			AndroidEventManager.getInstance().runEvent(EventCode.DELETE_DB_EMOTION, null, parameter);
			AndroidEventManager.getInstance().runEvent(EventCode.SAVE_DB_EMOTION, listEmotion);
		}
		return true;
	}

}
