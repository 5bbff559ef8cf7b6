/*
 * Wraps an SDK chat session and registers itself as its callback sink when constructed. Outgoing
 * text goes through SendMessage. Each incoming message is copied field by field into a
 * CbChatMessage with a fresh unique id, then broadcast to conference listeners. Property changes
 * are only printed, and session errors are forwarded unchanged.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.util.Util;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangChatMessage;
import com.tang.gnettangsdk.IGNetTangChatSession;
import com.tang.gnettangsdk.IGNetTangChatSessionSink;
import com.tang.gnettangsdk.TANG_VARENUM;
import com.tang.gnettangsdk.gnettangsdkConstants;

public class ChatSession extends IGNetTangChatSessionSink{
	public static final String tag = "ChatSession";
	private IGNetTangChatSession m_chatService=null;
	
	public ChatSession(IGNetTangChatSession chatService) {
		m_chatService = chatService;

		// Without this registration no message, property or error callbacks would reach this
		// object.
		m_chatService.setSessionCallback(this);
	}
	
	public int SendMessage(String toUserName, String msg) {
		LogUtil.d(tag, "SendMessage() toUserName="+toUserName+",msg="+msg);
		return m_chatService.SendMessage(toUserName, msg);
	}
	
	@Override
	public void onChatPropertyChanged(String name, CGNetTangVariant oldValue,
			CGNetTangVariant newValue) {
		// The getter is chosen by the new value's type tag, and the old value is read with that
		// same getter. Tags other than unsigned, 32-bit, 64-bit and string print nothing.
		if(TANG_VARENUM.TANG_VT_UINT == TANG_VARENUM.swigToEnum(newValue.getVt())) {
    		System.out.println("ChatService::onChatPropertyChanged, name: "+name+" old: "+oldValue.getUintVal()+" new: "+newValue.getUintVal());
    	}
    	else if(TANG_VARENUM.TANG_VT_I4 == TANG_VARENUM.swigToEnum(newValue.getVt())) {
    		System.out.println("ChatService::onChatPropertyChanged, name: "+name+" old: "+oldValue.getIntVal()+" new: "+newValue.getIntVal());
    	}
    	else if(TANG_VARENUM.TANG_VT_I8 == TANG_VARENUM.swigToEnum(newValue.getVt())) {
    		System.out.println("ChatService::onChatPropertyChanged, name: "+name+" old: "+oldValue.getLVal()+" new: "+newValue.getLVal());
    	}
    	else if(TANG_VARENUM.TANG_VT_BSTR == TANG_VARENUM.swigToEnum(newValue.getVt())) {
    		System.out.println("ChatService::onChatPropertyChanged, name: "+name+" old: "+oldValue.getPUtf8Val()+" new: "+newValue.getPUtf8Val());
    	}
	}

	@Override
	public void onChatMessageReceived(IGNetTangChatMessage message) {
		System.out.println("ChatService::onChatMessageReceived, got new chat message.");
		if(null!=message){
			// Each message gets its own generated id, independent of anything the SDK supplies.
			CbChatMessage msg=new CbChatMessage(Util.getUniqueId());
			msg.setMsgContent(message.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_CONTENT).getPUtf8Val());
			msg.setSenderName(message.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_SENDER_NAME).getPUtf8Val());
			msg.setReceiverName(message.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_RECEIVER_NAME).getPUtf8Val());
			msg.setMsgTime(message.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_TIMESTAMP).getPUtf8Val());
			// Sender and receiver ids arrive as unsigned values and are stored as longs.
			msg.setSenderId((long)(message.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_SENDER_ID).getUintVal()));
			msg.setReceiverId((long)(message.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_RECEIVER_ID).getUintVal()));
			msg.setChatType(message.getProperty(gnettangsdkConstants.PROP_CHAT_MESSAGE_TYPE).getUintVal());
			LogUtil.d(tag, "onChatMessageReceived() content="+msg.getMsgContent()+",senderName="+msg.getSenderName()+",recvName="+msg.getReceiverName()+",time="+msg.getMsgTime());
			// Listeners receive the finished bean under "onCbChatMessageReceived". A null message
			// is only logged as an error and never broadcast.
			MainBusiness.getInstance().broadcastConf("onCbChatMessageReceived", msg);
		}else{
			LogUtil.e(tag, "onChatMessageReceived() null==pMessage");
		}

	}

	@Override
	public void onSessionErrorHandle(CGNetTangSessionErrorInfo errInfo) {
        MainBusiness.getInstance().broadcastConf("onCbSessionErrorHandle", errInfo);
	}

	@Override
	public void delete() {
		// This override replaces the sink's own delete and releases the wrapped chat service
		// instead, when one is set.
		if (m_chatService != null) {
			m_chatService.delete();
		}
	}

}
