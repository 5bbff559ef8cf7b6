/*
 * Reports whether the message id in param 0 is still in the shared GCIMSystem.mMapSendingMessageId
 * map.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.im.XMessage;

public class MessageIsSendingRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		String messageId = (String) event.getParamAtIndex(0);
		
		// tag与该消息id一致时，将该消息移出发送队列并标记为发送失败
		if(GCIMSystem.tag != null && GCIMSystem.tag.equals(messageId.toString())){
			GCIMSystem.tag = null;
			XMessage message = GCIMSystem.mMapSendingMessageId.remove(messageId);
			if(message != null){
				message.setSendSuccess(false);
				message.setUploadSuccess(false);
			}
		}
		
		// After a tag match the id has just been removed, so the result is false in that case.
		return GCIMSystem.mMapSendingMessageId.containsKey(messageId);
	}
}
