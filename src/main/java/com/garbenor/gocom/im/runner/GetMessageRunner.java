/*
 * Pulls messages from the server after a sequence id and routes each one. In push type 0 a message
 * is saved and, while a chat screen is in front, announced; in push type 1 it goes to the receive
 * queue. The GetMessageQueue running flag stays set for the whole pull and is cleared at the end
 * even if the pull throws, because exceptions are caught and logged. Revoke notices also mark the
 * revoked message as deleted.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.message_center.ChannelChatActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.gocom.utils.GetMessageQueue;
import com.garbenor.gocom.utils.ReceiveMessageQueue;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;

import java.util.List;

public class GetMessageRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		GetMessageQueue.getInstance().setIsRunning(true);
		try {
			// Without parameters, the sequence id "0" and push type 0 are used.
			String newseqid = "0";
			int isPushType = 0;
			if (event.getParamAtIndex(0) != null) {
				isPushType = (Integer) event.getParamAtIndex(0);
			}
			if (event.getParamAtIndex(1) != null) {
				newseqid = (String) event.getParamAtIndex(1);
			}
			List<XMessage> receiveMessage = GCIMSystem.mConnection.getMessageList(newseqid, isPushType);
			if (receiveMessage != null && receiveMessage.size() > 0) {
				for (int i = 0; i < receiveMessage.size(); i++) {
					XMessage message = receiveMessage.get(i);
					// Every pulled message is marked sent, uploaded and send-successful before it
					// is routed.
					message.setSended();
					message.setUploadSuccess(true);
					message.setSendSuccess(true);
					// Checked for each message, so a logout stops the loop partway and the later
					// messages are not routed.
					if (GCApplication.isLogout) {
						break;
					}
					// The position code is 0 for a lone message, 2 for the last of several and 1
					// for the others; three messages get 1, 1, 2.
					if (receiveMessage.size() == 1) {
						onReceiveLargeMessage(message, 0, isPushType);
					} else if (i == receiveMessage.size() - 1) {
						onReceiveLargeMessage(message, 2, isPushType);
					} else {
						onReceiveLargeMessage(message, 1, isPushType);
					}
					LogUtil.e("zck_notify", "GetMessage=======333==========" + message.getMsgIdOfServer());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("zck_error", e.getMessage());
		}
		GetMessageQueue.getInstance().setIsRunning(false);
		return true;
	}

	/**
	 * Push types other than 0 and 1 get only the revoke handling.
	 */
	protected void onReceiveLargeMessage(XMessage msg,int position,int isPushType){
		if(TextUtils.isEmpty(msg.getSeqId())){
		}
		// 撤回通知：被撤回的消息在本地标记删除
		if (!TextUtils.isEmpty(msg.getContent()) && msg.getContent().contains(GCApplication.getApp().getString(R.string.revoke_message_tip))
				&& !TextUtils.isEmpty(msg.getmExtString())) {
			// The ext string is parsed as a revoke record, and its message id, together with the
			// session id, goes into the delete-update event.
			Message.MRevoke revoke = new Gson().fromJson(msg.getmExtString(), Message.MRevoke.class);
			AndroidEventManager.getInstance().runEvent(EventCode.updateDeleteMessage, msg.getSid(), revoke.getMsgid());
		}
		if(isPushType==0){
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage,msg);	
			// Class names are compared, so only the single, group and channel chat activities
			// trigger the receive event; saving happens regardless.
			if (GCApplication.current_activity != null
					&& (GCApplication.current_activity.getClass().getName()
							.equals(SingleChatActivity.class.getName())
							|| GCApplication.current_activity.getClass()
							.getName()
							.equals(GroupChatActivity.class.getName()) || GCApplication.current_activity.getClass()
									.getName().equals(ChannelChatActivity.class.getName()))) {
				AndroidEventManager.getInstance().runEvent(EventCode.IM_ReceiveMessage, msg);
			}
		}else if (isPushType == 1) {
			ReceiveMessageQueue.getInstance().enQueue(msg);
		}
	}
}
