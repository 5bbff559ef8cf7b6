/*
 * Turns each incoming XMessage into an update of one recent-chat list entry. handleRecentChat
 * chooses the title, copies session and flag fields, builds the preview through getContent, then
 * adjusts it for recalls, group-app scenes, confirm prompts, mentions and calls, and finally maps
 * fromType to an activity type. The RecentChat carries state between calls: its previous preview,
 * confirmId and atId keep the confirm and mention prefixes on later messages until a recall clears
 * them. The marker "!*~*!" separates a message's visible text from the mention list that follows
 * it.
 */
package com.garbenor.recentchatprovider;

import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.im.RecentChatProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;

/**
 * 将XMessage转换为会话列表项
 */
public class XMessageRecentChatProvider implements RecentChatProvider {

	@Override
	public void handleRecentChat(RecentChat recentChat, Object item) {
		// The item must be an XMessage; any other object fails this cast.
		XMessage msg = (XMessage) item;
		String content = msg.getContent();
		String name;
		// Group entries are titled with the group name. One-to-one entries use the user name, or
		// the user id when the name is empty.
		if (msg.isFromGroup()) {
			name = msg.getGroupName();
		} else {
			name = msg.getUserName();

			if (TextUtils.isEmpty(name)) {
				name = msg.getUserId();
			}
		}

		//recentchat 每次刷新都用最新的会话信息来覆盖 sessionid
		recentChat.setSessionId(msg.getSid());

		// These flags are only ever set to "1" here, never reset, so once an entry is marked it
		// stays marked across later messages.
		if (!TextUtils.isEmpty(msg.isBig()) && msg.isBig().equals("1")){
			recentChat.setIsBig("1");
		}
		if (!TextUtils.isEmpty(msg.IsSupplier()) && msg.IsSupplier().equals("1")){
			recentChat.setUserType("1");
		}
		// fromType 18 gets a fixed title meaning "system message", shares the id "systemnotify" in
		// getId, and takes its content verbatim below.
		if (msg.getFromType() == 18) {
			name = "系统消息";
		}
		// An empty name keeps whatever title the entry already had.
		if (!TextUtils.isEmpty(name)) {
			recentChat.setName(name);
		}

		setShowNotification(recentChat, msg);

		/** 从收到的数据中读取群状态并设置*/
		recentChat.setValid(msg.getIsGroupDisabled());

		if (msg.getFromType() == 18) {
			recentChat.setContent(msg.getContent());
		} else {
			/* string是复合后消息列表显示内容*/
			String oldString = recentChat.getContent();
			String string = getContent(recentChat, msg);

			// The content text means "recalled a message". If the recalled id equals confirmId,
			// the confirm prefix is stripped and confirmId is reset to "0", and the mention prefix
			// is put back while atId is still set. If the recalled id equals atId, the mention
			// prefix is removed instead and atId is reset.
			if (!TextUtils.isEmpty(msg.getContent()) && msg.getContent().contains("撤回了一条消息")) {
				if (!TextUtils.isEmpty(msg.getmExtString())) {
					Message.MRevoke mRevoke = new Gson().fromJson(msg.getmExtString(), Message.MRevoke.class);
					if (mRevoke != null) {
						if (mRevoke.getMsgid().equals(recentChat.getConfirmId())) {
							oldString = oldString.replace(GCApplication.getApp().getResources().getString(R.string.confirm_message_notify), "");
							string = string.replace(GCApplication.getApp().getResources().getString(R.string.confirm_message_notify), "");
							recentChat.setConfirmId("0");
							if (TextUtils.isEmpty(recentChat.getAtId()) || recentChat.getAtId().equals("0")) {
							} else {
								string = GCApplication.getApp().getResources().getString(R.string.somebody_at_me) + string;
							}
						} else if (mRevoke.getMsgid().equals(recentChat.getAtId())) {
							oldString = oldString.replace(GCApplication.getApp().getResources().getString(R.string.somebody_at_me), "");
							string = string.replace(GCApplication.getApp().getResources().getString(R.string.somebody_at_me), "");
							recentChat.setAtId("0");
						}
					}
				}
			}
			// For type 1 sent from a group-app scene (any non-empty scene other than "msg"), the
			// preview becomes the "[群应用]:" label plus the raw content.
			if (msg.getType() == 1){
				if (!TextUtils.isEmpty(msg.getSceneType()) && !"msg".equals(msg.getSceneType())){
					string = "[群应用]:"+msg.getContent();
				}
			}
			// notifyMsg is true only when the text after the first marker names the local user or
			// "all". Example: "hi!*~*!u1,all" splits into ["hi", "u1,all"], and the second part
			// contains "all", so the result is true. Content without a marker gives false.
			if (("true".equals(msg.isConfirmMessage()) && !"true".equals(msg.isMessageConfirmed()) && !msg.isFromSelf())
					|| (!TextUtils.isEmpty(content) && content.contains("!*~*!"))) {
				String [] strs = content.split("!\\*~\\*!");
				if(strs.length>1){
					String s = strs[1];
					if(s.contains(GCApplication.getLocalUser()) || s.contains("all")){
						recentChat.setNotifyMsg(true);
					}else{
						recentChat.setNotifyMsg(false);
					}
				}else{
					recentChat.setNotifyMsg(false);
				}
			}else{
				recentChat.setNotifyMsg(false);
			}

			// A confirm prompt persists: if the old preview began with it, the new preview gets it
			// again with any mention prefix removed, so the confirm prompt outranks the mention.
			// Otherwise an unconfirmed confirm message from someone else adds the prompt and
			// records its server id.
			if (!TextUtils.isEmpty(oldString) && oldString.startsWith(GCApplication.getApp().getResources().getString(R.string.confirm_message_notify))) {

				String s = string.replace(GCApplication.getApp().getResources().getString(R.string.somebody_at_me), "");
				string = GCApplication.getApp().getResources().getString(R.string.confirm_message_notify) +s;

			} else if ("true".equals(msg.isConfirmMessage()) && !"true".equals(msg.isMessageConfirmed()) && !msg.isFromSelf()) {

				String s = string.replace(GCApplication.getApp().getResources().getString(R.string.somebody_at_me), "");
				string = GCApplication.getApp().getResources().getString(R.string.confirm_message_notify) +s;
				//将消息id更新到recentChat中
				recentChat.setConfirmId(msg.getMsgIdOfServer());
			}

			// The stored server id lets a later recall of this mention be matched against atId.
			if (isAtMessage(msg)) {
				recentChat.setAtId(msg.getMsgIdOfServer());
			}
			//视频或语音通话
			if (msg.getVideoOrAudioMessage() == MessageConfig.videoMessage){
				string = GCApplication.getApp().getResources().getString(R.string.video_call);
			}else if (msg.getVideoOrAudioMessage() == MessageConfig.audioMessage){
				string = GCApplication.getApp().getResources().getString(R.string.audio_call);
			}

			recentChat.setContent(msg.isShowSysMessage() ? "[系统消息]" : string);


		}
		// fromType 5 becomes BIZ for message types 7, 8 and 9 and Channel otherwise. fromType 4
		// becomes GroupChat in a group-app scene and Channel otherwise. Unlisted fromType values
		// keep the entry's previous activity type.
		if (msg.getFromType() == 1) {
			recentChat.setActivityType(ActivityType.SingleChat);
		} else if (msg.getFromType() == 2) {
			recentChat.setActivityType(ActivityType.GroupChat);
		} else if (msg.getFromType() == 10) {
			recentChat.setActivityType(ActivityType.Channel);
		} else if (msg.getFromType() == 8) {
			recentChat.setActivityType(ActivityType.BIZ);
		} else if (msg.getFromType() == 18) {
			recentChat.setActivityType(ActivityType.SystemNotifyFold);
		} else if (msg.getFromType() == 7) {
			recentChat.setActivityType(ActivityType.Validate);
		} else if (msg.getFromType() == 5){
			if (msg.getType() == 9
					|| msg.getType() == 8
					|| msg.getType() == 7){
				recentChat.setActivityType(ActivityType.BIZ);
			}else {
				recentChat.setActivityType(ActivityType.Channel);
			}

		}
		else if (msg.getFromType() == 4){
			if (!TextUtils.isEmpty(msg.getSceneType()) && !"msg".equals(msg.getSceneType())){
				recentChat.setActivityType(ActivityType.GroupChat);
			}else {
				recentChat.setActivityType(ActivityType.Channel);
			}

		}
		// For type 6 the unread count grows by fileSize minus one. Example: a count of 3 and a
		// fileSize of 5 give 7.
		if (msg.getType() == 6) {
			recentChat.setUnreadMessageCount(recentChat.getUnreadMessageCount() + (int) (msg.getFileSize()) - 1);

		}
	}

	/**
	 * Applies only to type 10 messages from others. It sets the flag when the content contains the
	 * revoke tip or when the message is a call, and it never sets it false, so an earlier true
	 * stays.
	 */
	public void setShowNotification(RecentChat recentChat, XMessage msg){
		if (!msg.isFromSelf() && msg.getType() == 10) {
			if (!TextUtils.isEmpty((msg.getContent())) && msg.getContent().contains(GCApplication.getApplication().getApplicationContext().getResources().getString(R.string.revoke_message_tip))) {
				recentChat.setShowNotification(true);
			}
			/*视频或语音通话也显示通知*/
			if (msg.getVideoOrAudioMessage() == MessageConfig.videoMessage){
				recentChat.setShowNotification(true);
			}else if (msg.getVideoOrAudioMessage() == MessageConfig.audioMessage){
				recentChat.setShowNotification(true);
			}
		}
	}

	@Override
	public String getId(Object item) {
		XMessage msg = (XMessage) item;
		// All fromType 18 messages return the same id and so map to one entry; every other message
		// is keyed by the other side's id.
		if (msg.getFromType() == 18) {
			return "systemnotify";
		}
		return msg.getOtherSideId();
	}


	@Override
	public boolean isUnread(Object item) {
		XMessage message = (XMessage) item;
		// Your own type 12 messages count as unread until read. Your other messages never do, and
		// neither do incoming type 10 messages.
		if (message.isFromSelf() && message.getType() == 12){
			return !message.isReaded();
		}
		if (!message.isFromSelf() && message.getType() != 10) {
			return !message.isReaded();
		} else {
			return false;
		}
	}

	/**
	 * 生成会话列表显示的内容
	 */
	public String getContent(RecentChat recentChat, XMessage msg) {
		// The sender prefix "name:" is used only for fromType 2 or 4 when the scene is empty or
		// "msg". The fromname fallback applies only in the "msg" scene. atPrefix reuses the
		// mention text when the entry's current preview already has it, so a mention stays visible
		// on following messages.
		int type = msg.getType();
		String c = "";
		String atPrefix = "";
		String content = msg.getContent();
		String chatString = recentChat.getContent()==null?"":recentChat.getContent();
		String atMeText = GCApplication.getApp().getResources().getString(R.string.somebody_at_me);
		boolean isContain = chatString.contains(atMeText);

		if (msg.getFromType() == 2 || msg.getFromType() == 4){

			if (TextUtils.isEmpty(msg.getSceneType())){
				if (!TextUtils.isEmpty(msg.getUserName())) {
					c = msg.getUserName() + ":";
				}
			}else {
				if ("msg".equals(msg.getSceneType())){
					if (!TextUtils.isEmpty(msg.getUserName())) {
						c = msg.getUserName() + ":";
					}else {
						c = msg.getFromname() + ":";
					}
				}
			}
		}
		if (isContain){
			atPrefix = atMeText;
		}
		// Media types become localized placeholders. In a group-app scene they use the "[群应用]:"
		// label with no sender or mention prefix, and types 11 and 8 also get the "[链接]" link
		// label.
		if (type == 2) {
			if (TextUtils.isEmpty(msg.getSceneType()) || "msg".equals(msg.getSceneType())){
				content = atPrefix+ c + XApplication.getApplication().getString(R.string.msg_voice);
			}else {
				content = "[群应用]:" + XApplication.getApplication().getString(R.string.msg_voice);
			}
		} else if (type == 3) {
			if (TextUtils.isEmpty(msg.getSceneType())){
				content = atPrefix+ c + XApplication.getApplication().getString(R.string.msg_photo);
			}else {
				if ("msg".equals(msg.getSceneType())){
					content = atPrefix+ c + XApplication.getApplication().getString(R.string.msg_photo);
				}else {
					content = "[群应用]:" + XApplication.getApplication().getString(R.string.msg_photo);
				}
			}
		} else if (type == 4) {
			if (TextUtils.isEmpty(msg.getSceneType()) || "msg".equals(msg.getSceneType())){
				content = atPrefix+c+ XApplication.getApplication().getString(R.string.msg_video);
			}else {
				content = "[群应用]:" + XApplication.getApplication().getString(R.string.msg_video);
			}
		} else if (type == 5) {
			if (TextUtils.isEmpty(msg.getSceneType())){
				content = atPrefix+ c + XApplication.getApplication().getString(R.string.msg_file);
			}else {
				if ("msg".equals(msg.getSceneType())){
					content = atPrefix+ c + XApplication.getApplication().getString(R.string.msg_file);
				}else {
					content = "[群应用]:" + XApplication.getApplication().getString(R.string.msg_file);
				}
			}
		} else if (type == 17) {
			if (TextUtils.isEmpty(msg.getSceneType())){
				content = atPrefix+ c + XApplication.getApplication().getString(R.string.msg_location);
			}else {
				if ("msg".equals(msg.getSceneType())){
					content = atPrefix+ c + XApplication.getApplication().getString(R.string.msg_location);
				}else {
					content =  "[群应用]:" + XApplication.getApplication().getString(R.string.msg_location);
				}
			}
		} else if (type == 12) {
			if (TextUtils.isEmpty(msg.getSceneType())){
				content = atPrefix+ c + content;
			}else {
				if ("msg".equals(msg.getSceneType())){
					content = atPrefix+ c + content;
				}else {
					content =  "[群应用]:"+ content;
				}
			}
		} else if (type == 11) {
			if (TextUtils.isEmpty(msg.getSceneType())){
				content = atPrefix+ c + content;
			}else {
				if ("msg".equals(msg.getSceneType())){
					content = atPrefix+ c + content;
				}else {
					content =  "[群应用]:"+ "[链接]"+ content;
				}
			}
		} else if (type == 8) {
			if (TextUtils.isEmpty(msg.getSceneType())){
				content = atPrefix+ c + content;
			}else {
				if ("msg".equals(msg.getSceneType())){
					content = atPrefix+ c + content;
				}else {
					content =  "[群应用]:"+ "[链接]"+ content;
				}
			}
		} else if (type == 15) {
			if (TextUtils.isEmpty(msg.getSceneType())){
				content = atPrefix+ c + content;
			}else {
				if ("msg".equals(msg.getSceneType())){
					content = atPrefix+ c + content;
				}else {
					content =  "[群应用]:"  + content;
				}
			}
		} else if (recentChat.getActivityType() != ActivityType.SingleChat) {
			// JSON replies are trimmed at the marker by parserJsonString and stay serialized as
			// JSON. The mention prefix is added when the whole JSON mentions the local user or
			// "all", or when the old preview already had it.
			if (TextViewLeftProvider.isGoodJson(content)){
				if (isContentContaisAt(content)){
					if (msg.isFromSelf()){
						content = parserJsonString(content,c,false,atMeText);
					}else {
						if (content.contains(GCApplication.getLocalUser()) || content.contains("all")){
							content = parserJsonString(content,c,true,atMeText);
						}else {
							if (isContain){
								content = parserJsonString(content,c,true,atMeText);
							}else {
								content = parserJsonString(content,c,false,atMeText);
							}
						}
					}
				}else {
					Gson gson = new Gson();
					ReplyModel replyModel = gson.fromJson(content,ReplyModel.class);
					if (replyModel != null){
						if (!TextUtils.isEmpty(replyModel.getContent())){
							content = replyModel.getContent();
						}
						if (isContain){
							content =atMeText+c+content;
						}else {
							content =c+content;
						}
						replyModel.setContent(content);
						content = new Gson().toJson(replyModel);
					}
				}

			}else {
				// Plain text keeps only the part before the marker. Example: c "Ann:", content
				// "hi!*~*!u1", and local user "u1" give the mention text followed by "Ann:hi".
				if (!TextUtils.isEmpty(content) && content.contains("!*~*!")){
					if (msg.isFromSelf()){
						content = c + content.substring(0, content.indexOf("!*~*!"));
					}else {
						if (content.contains(GCApplication.getLocalUser()) || content.contains("all")){
							content = atMeText + c + content.substring(0, content.indexOf("!*~*!"));
						}else {
							if (isContain) {
								content = atMeText + c + content.substring(0, content.indexOf("!*~*!"));
							}else {
								content = c + content.substring(0, content.indexOf("!*~*!"));
							}
						}
					}
				}else {
					if (isContain){
						content = atMeText + c + content;
					}else {
						content = c + content;
					}
				}
			}
		}
		return content;
	}


	/**
	 * Unlike the notifyMsg check, this matches the local user or "all" anywhere in the content,
	 * not just after the marker. Confirm messages are excluded so they are tracked through
	 * confirmId instead.
	 */
	public boolean isAtMessage(XMessage msg) {
		return !("true".equals(msg.isConfirmMessage())) && (!msg.isFromSelf()) && !TextUtils.isEmpty(msg.getContent()) &&
				(msg.getContent().contains("!*~*!")) && (msg.getContent().contains(GCApplication.getLocalUser()) || msg.getContent().contains("all"));
	}

	/**
	 * 处理文本回复消息,截掉@标记之后的部分,并按需加上发送者和@提示前缀
	 */
	private String parserJsonString(String content,String senderName,boolean isAt,String atString){
		// If the reply text has no marker, indexOf returns -1, substring throws, the trace is
		// printed, and the reply's own text is serialized back unchanged.
		Gson gson = new Gson();
		ReplyModel replyModel = gson.fromJson(content,ReplyModel.class);
		if (replyModel != null){
			String string = replyModel.getContent();
			try {
				if (isAt){
					string = atString + senderName + string.substring(0,string.indexOf("!*~*!"));
				}else {
					string = senderName + string.substring(0,string.indexOf("!*~*!"));
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			replyModel.setContent(string);
			content = new Gson().toJson(replyModel);
		}
		return content;
	}

	/**
	 * 判断这条消息是不是有@的回复消息
	 */
	private boolean isContentContaisAt(String content){
		// Returns true only when the parsed reply's text contains the marker. A null parse result,
		// as Gson gives for empty input, yields false.
		ReplyModel replyModel = new Gson().fromJson(content,ReplyModel.class);
		if (replyModel != null){
			String string = replyModel.getContent();
			if (!TextUtils.isEmpty(string) && string.contains("!*~*!")){
				return true;
			}else {
				return false;
			}

		}else {
			return false;
		}
	}
}
