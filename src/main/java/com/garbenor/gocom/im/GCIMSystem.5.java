package com.garbenor.gocom.im;

import android.app.ActivityManager;
import android.app.Service;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.BaseMsg;
import com.garbenor.gocom.improtocol.EnhanceServiceNumber;
import com.garbenor.gocom.improtocol.GoComPacket;
import com.garbenor.gocom.improtocol.Grp;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;
import java.util.ArrayList;
import java.util.List;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;

public class GCIMSystem extends Service implements ConnectionListener,
		EventManager.OnEventListener, PacketListener {

	private boolean isBackground = false;

	private XMessage buildBizCompositeMessage(BaseMsg msg, boolean isgrp,
			boolean needNotify) {

		GCMessage xMessage;
		// More than one composite item gives a type 11 message that stores the whole item list as
		// a string; exactly one item gives a type 8 message built from that item. An empty item
		// list fails at get(0).
		if (msg.compositeMsgItem.getCompositeMsgItems().size() > 1) {
			xMessage = new GCMessage(XMessage.buildMessageId(), 11);
			for (int i = 0; i < msg.compositeMsgItem.getCompositeMsgItems()
					.size(); i++) {
				// Each sub-item gets its own fresh message id plus the app name and id, so the
				// items can be handled apart later.
				msg.compositeMsgItem
						.getCompositeMsgItems()
						.get(i)
						.addMsgInfo(XMessage.buildMessageId(),
								msg.mAttris.getAttributeValue("appname"),
								msg.mAttris.getAttributeValue("appid"));
			}
			xMessage.setExtString(StringUitls
					.getStringFromObject(msg.compositeMsgItem));
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("appid"));
			if (isgrp) {
				xMessage.setFromType(2);
				xMessage.setSceneType(msg.mAttris.getAttributeValue("appname"));
				xMessage.setGroupAppId(msg.mAttris.getAttributeValue("appid"));
				xMessage.setUserId(msg.mAttris.getAttributeValue("receiver"));
				xMessage.setUserName(msg.mAttris.getAttributeValue("recvname"));
			} else {
				xMessage.setFromType(5);
				xMessage.setUserId(msg.mAttris.getAttributeValue("appid"));
				xMessage.setUserName(msg.mAttris.getAttributeValue("appname"));
			}

		} else {
			xMessage = new GCMessage(XMessage.buildMessageId(), 8);
			xMessage.setExtString(msg.compositeMsgItem.getCompositeMsgItems()
					.get(0).getTitle());
			// The body is appended to the ext string chain, then the app id, so the order of these
			// calls sets the order of the stored fields.
			xMessage.setExtStringNext(msg.compositeMsgItem
					.getCompositeMsgItems().get(0).getBody());
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("appid"));
			String myAndroidUrl = msg.compositeMsgItem.getCompositeMsgItems()
					.get(0).getAndroidUrl();
			String myurl = msg.compositeMsgItem.getCompositeMsgItems().get(0)
					.getUrl();
			String myIosUrl = msg.compositeMsgItem.getCompositeMsgItems()
					.get(0).getIosUrl();

			// An empty Android URL is stored as an empty string; otherwise the ".myurl=android"
			// suffix is appended.
			xMessage.setExtString2(TextUtils.isEmpty(myAndroidUrl) ? ""
					: (myAndroidUrl + ".myurl=android"));
			xMessage.setExtString2Next(msg.compositeMsgItem
					.getCompositeMsgItems().get(0).getImageurl());

			xMessage.setWebUrl(myurl);
			xMessage.setAndroidUrl(myAndroidUrl);
			xMessage.setIosUrl(myIosUrl);

			if (isgrp) {
				xMessage.setSceneType(msg.mAttris.getAttributeValue("appname"));
				xMessage.setGroupAppId(msg.mAttris.getAttributeValue("appid"));
				xMessage.setUserId(msg.mAttris.getAttributeValue("receiver"));
				xMessage.setUserName(msg.mAttris.getAttributeValue("recvname"));
			} else {
				xMessage.setUserId(msg.mAttris.getAttributeValue("appid"));
				xMessage.setUserName(msg.mAttris.getAttributeValue("appname"));
			}
			xMessage.setFromType(4);

		}
		xMessage.setMsgIdOfServer(msg.mAttris.getAttributeValue("msgId"));

		xMessage.setContent(msg.compositeMsgItem.getCompositeMsgItems().get(0)
				.getTitle());
		try {
			// Server time is in seconds, so it is scaled to milliseconds; for example 1700000000
			// becomes 1700000000000. A missing or bad value leaves the send time unset instead of
			// failing.
			xMessage.setSendTime(Long.parseLong(msg.mAttris
					.getAttributeValue("datetime")) * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		xMessage.setFromSelf(false);
		// isBackground here reads the field, not the method of the same name, so it stays false
		// unless set elsewhere and notification is then switched off.
		if (needNotify) {
			if (!isBackground) {
				xMessage.setIfNeedNotify("0");
			}
		}
		if (isgrp) {
			if (!TextUtils.isEmpty(msg.mAttris.getAttributeValue("isoffline"))) {
			}
		} else {
			if (!TextUtils.isEmpty(msg.mAttris.getAttributeValue("isoffline"))) {
			}
		}
		return xMessage;
	}

	/**
	 * 解析频道消息的类型字符串，返回对应的消息类型值
	 */
	protected int parseChannelMessageType(String msgType) {
		if ("text".equals(msgType))
			return 1;
		else if ("pic".equals(msgType))
			return 3;
		else if ("voice".equals(msgType))
			return 2;
		else if ("video".equals(msgType))
			return 4;
		else if ("file".equals(msgType))
			return 5;
		else
			return 15;
	}

	protected int parseChannelNewsType(String msgType) {
		if ("text".equals(msgType)) {
			return 7;
		} else if ("html".equals(msgType)) {
			return 9;
		} else {
			return 8;
		}
	}

	private XMessage buildEnhanceMessage(BaseMsg msg, boolean isgrp,
			boolean needNoti) {
		EnhanceServiceNumber esn = msg.getEsn();
		GCMessage gmsg = new GCMessage(XMessage.buildMessageId(), 12);
		if (isgrp) {
			String sender = msg.mAttris.getAttributeValue("sender");
			gmsg.setFromSelf(false);
			gmsg.setFromType(2);
			gmsg.setGroupAppId(msg.mAttris.getAttributeValue("appid"));
			gmsg.setmGroupAppName(msg.mAttris.getAttributeValue("appname"));
			gmsg.setSceneType(msg.mAttris.getAttributeValue("appname"));
			gmsg.setUserId(sender);
			gmsg.setGroupId(msg.mAttris.getAttributeValue("receiver"));
			gmsg.setGroupName(msg.mAttris.getAttributeValue("recvname"));

		} else {
			gmsg.setUserName(msg.mAttris.getAttributeValue("appname"));
			gmsg.setUserId(msg.mAttris.getAttributeValue("appid"));
			gmsg.setFromSelf(false);
			gmsg.setFromType(5);
			// For a type 61 process sent to a single user, the title is the visible content.
			if (esn.getProcess() == 61) {
				gmsg.setContent("" + esn.getTitle());
			}
		}
		gmsg.setMsgIdOfServer(msg.mAttris.getAttributeValue("msgId"));
		// Unlike the composite builder, a missing or non-numeric datetime throws here.
		gmsg.setSendTime(Long.parseLong(msg.mAttris
				.getAttributeValue("datetime")) * 1000);
		gmsg.setmProcess(esn.getProcess());
		if (esn.getProcess() == 61) {
			gmsg.setPhotoDownloadUrl(esn.getImage());
			gmsg.setIfNeedNotify("1");
			gmsg.setmStatus(esn.getStatus());
			gmsg.setWebUrl(esn.getUrl());
			gmsg.setAndroidUrl(esn.getAndroidUrl());
			gmsg.setIosUrl(esn.getIosUrl());
			// The head, title, detail, form list, button list and direction are chained into ext
			// string 2 in this order; readers depend on that order.
			gmsg.setExtString2("" + esn.getHead());
			gmsg.setExtString2Next("" + esn.getTitle());
			gmsg.setExtString2Next("" + esn.getDetail());
			gmsg.setExtString2Next("" + new Gson().toJson(esn.getFormList()));
			gmsg.setExtString2Next("" + new Gson().toJson(esn.getBtnList()));
			gmsg.setExtString2Next(esn.getDirection());

		} else if (esn.getProcess() == 62) {
			// For process 62 the first four slots hold placeholder markers so the button list and
			// direction stay in the same positions as for process 61.
			gmsg.setExtString2("spliteString" + "");
			gmsg.setExtString2Next("spliteString" + "");
			gmsg.setExtString2Next("spliteString" + "");
			gmsg.setExtString2Next("spliteString" + "");
			gmsg.setExtString2Next("" + new Gson().toJson(esn.getBtnList()));
			gmsg.setExtString2Next(esn.getDirection());
		}
		// Any process other than 61 replaces the server id with the enhance item's own id.
		if (esn.getProcess() != 61) {
			gmsg.setMsgIdOfServer(esn.getId());
			gmsg.setmStatus(esn.getStatus());
			gmsg.setIfNeedNotify("1");
			gmsg.setWebUrl(esn.getUrl());
			gmsg.setAndroidUrl(esn.getAndroidUrl());
			gmsg.setIosUrl(esn.getIosUrl());
			gmsg.setTipText(esn.getNotifyText());
		}
		if (needNoti) {
			if (!isBackground) {
				gmsg.setIfNeedNotify("0");
			}
		}
		return gmsg;
	}

	public boolean isBackground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(getApplicationContext().ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// Only this app's own process entry counts; if it is not listed the method returns false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(getPackageName())) {
				// 本进程处于服务、可感知、后台或可见状态时都视为后台运行
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
					return true;
				else
					return false;
			}
		}
		return false;
	}

	protected List<XMessage> buildMessage(BaseMsg msg) {
		return buildMsg(msg, false);
	}

	private List<XMessage> buildMsg(BaseMsg msg, boolean ifOfflineMessage) {
		List<XMessage> xMessages = new ArrayList<XMessage>();
		String msgTypeStr = msg.mAttris.getAttributeValue("msgtype");
		String noti = msg.mAttris.getAttributeValue("neednotify");
		String msgIdOfServer = msg.mAttris.getAttributeValue("id");

		// Some packets carry the type under "type" instead of "msgtype".
		if (TextUtils.isEmpty(msgTypeStr)) {
			msgTypeStr = msg.mAttris.getAttributeValue("type");
		}

		List<BaseMsg.BaseMsgContent> msgContents = msg.getMsgContents();
		int msgType = parseMessageType(msgTypeStr, msgContents);
		String fromUserId = msg.mAttris.getAttributeValue("from");
		GCMessage xMessage = null;
		// 如果from是自己，说明是自己电脑发送的消息，则to才是消息的目标。
		// 接收消息不会是自己
		if (GCApplication.isLocalUser(fromUserId)) {
			// Both branches build the same message; direction is decided later from the from
			// attribute.
			xMessage = new GCMessage(parseMessageId(msgType, msg), msgType);
		} else {
			xMessage = new GCMessage(parseMessageId(msgType, msg), msgType);
		}
		// Type 3 messages are not added here; only the image parts found in the loop below are
		// returned, so the text gathered into xMessage for type 3 is dropped.
		if (msgType != 3) {
			xMessages.add(xMessage);
		}
		String toUserId = msg.mAttris.getAttributeValue("to");
		xMessage.setMsgIdOfServer(msgIdOfServer);
		xMessage.setConfirmMessage(msg.mAttris.getAttributeValue("confirm"));
		if (GCApplication.isLocalUser(fromUserId)) // 处理本地发送者的消息
		{
			xMessage.setUserId(toUserId);
			xMessage.setFromSelf(true);
			xMessage.setReaded(true);
			xMessage.setUploadSuccess(true);
			xMessage.setSended();
			xMessage.setSendSuccess(true);
			/**
			 * 自己电脑上的发送的消息，需要进行过滤，如语音，视频，地理位置只显示发送了语音，视频，地理位置。
			 */
			if (msgType == 2) {
				xMessage.setContent(getString(R.string.msg_you_send_voice_from_pc));
			} else if (msgType == 4) {
				xMessage.setContent(getString(R.string.msg_you_send_video_from_pc));
			} else if (msgType == 17) {
				xMessage.setContent(getString(R.string.msg_you_send_location_from_pc));
			} else if (msgType == 5) {
				String fileType = "";
				// parseDisplayName is called again on each use; the check uses the first result.
				// Only image file names are appended, with "@" turned into "-".
				if (parseDisplayName(msg) != null) {
					String pathName = parseDisplayName(msg);
					if (pathName.endsWith("jpg") || pathName.endsWith("png")
							|| pathName.endsWith("jpeg")
							|| pathName.endsWith("bmp"))// 图片类型
					{
						fileType = parseDisplayName(msg).replace("@", "-");
					}
				}
				xMessage.setContent(getString(R.string.msg_you_send_offline_from_pc)
						+ fileType);

			} else if (msgType == 15) {
				BaseMsg.BaseInfoContent content = msg.getInfoContent();
				String myTitle = content.title;
				String myContent = content.description;
				String myUrl = content.href;
				String myImageurl = content.thumb;
				String myAndroidUrl = content.androidUrl;
				String myIosUrl = content.iosUrl;
				xMessage.setContent(myTitle);
				xMessage.setExtString(myTitle);
				xMessage.setExtStringNext(myContent);
				xMessage.setExtStringNext(msg.mAttris
						.getAttributeValue("sourceid"));
				xMessage.setExtStringNext(msg.mAttris
						.getAttributeValue("source"));
				xMessage.setExtStringNext(msg.mAttris.getAttributeValue("memo"));
				// An Android URL is preferred as the link, with the web URL as a fallback.
				if (!TextUtils.isEmpty(myAndroidUrl)) {
					xMessage.setExtString2(myAndroidUrl);
				} else {
					xMessage.setExtString2(myUrl);
				}
				xMessage.setExtString2Next(myImageurl);
				xMessage.setWebUrl(myUrl);
				xMessage.setAndroidUrl(myAndroidUrl);
				xMessage.setIosUrl(myIosUrl);

			}
		} else {
			xMessage.setReaded(false);
			// A "0" from the server, or an offline message arriving while the app is not in the
			// background, turns the notification off. An absent or other neednotify value leaves
			// the message's default unchanged.
			if ("0".equals(noti) || (ifOfflineMessage && !isBackground())) {
				xMessage.setIfNeedNotify("0");
			} else if ("1".equals(noti)) {
				xMessage.setIfNeedNotify("1");
			}
			xMessage.setFromSelf(false);
			xMessage.setUserId(fromUserId);
		}// 处理对方发送的消息
		// For own messages sent from the PC, the display name is looked up for the receiver; for
		// others the fromname attribute wins and the local lookup is only a fallback when it is
		// empty.
		if (GCApplication.isLocalUser(fromUserId)) {
			xMessage.setUserName(GCUserBaseInfoProvider.getInstance()
					.loadUserName(msg.mAttris.getAttributeValue("to")));

		} else {
			String fromName = msg.mAttris.getAttributeValue("fromname");
			if (!TextUtils.isEmpty(fromName)) {
				xMessage.setUserName(fromName);
			} else {
				xMessage.setUserName(GCIMSystem.getUserName(xMessage
						.getUserId()));
			}
		}
		xMessage.setSendTime(parseSendTime(msg));
		// Text messages are rebuilt from the content list: the first text part reuses xMessage,
		// and each later text part or image becomes its own message that copies sender, name, time
		// and confirm flag. If no text part exists, xMessage is removed and never re-added.
		if (msgType == 1) {
			xMessages.remove(xMessage);
			StringBuilder sb = new StringBuilder();
			for (BaseMsg.BaseMsgContent content : msgContents) {
				if (content.Type.equals("text")) {
					if (sb.length() == 0) {
						sb.append(content.content);
						xMessage.setContent(sb.toString());
						xMessages.add(xMessage);
					} else {

						GCMessage currentXMessage = new GCMessage(
								XMessage.buildMessageId(), xMessage.getType());
						currentXMessage.setUserId(xMessage.getUserId());
						currentXMessage.setUserName(xMessage.getUserName());
						currentXMessage.setSendTime(xMessage.getSendTime());
						currentXMessage.setFromSelf(xMessage.isFromSelf());
						currentXMessage.setConfirmMessage(xMessage.isConfirmMessage());
						currentXMessage.setContent(content.content);
						if (currentXMessage.isFromSelf()) {
							currentXMessage.setReaded(true);
							currentXMessage.setSended();
							currentXMessage.setSendSuccess(true);
							currentXMessage.setUploadSuccess(true);
						}
						xMessages.add(currentXMessage);
					}
				} else if (content.Type.equals("image")) {

					GCMessage currentXMessage = new GCMessage(
							XMessage.buildMessageId(), 3);
					currentXMessage.setUserId(xMessage.getUserId());
					currentXMessage.setUserName(xMessage.getUserName());
					currentXMessage.setSendTime(xMessage.getSendTime());
					currentXMessage.setFromSelf(xMessage.isFromSelf());
					currentXMessage.setConfirmMessage(xMessage.isConfirmMessage());
					if (currentXMessage.isFromSelf()) {
						currentXMessage.setReaded(true);
						currentXMessage.setSended();
						currentXMessage.setSendSuccess(true);
						currentXMessage.setUploadSuccess(true);
					}
					currentXMessage.setPhotoDownloadUrl(parseFileSeverUrl(msg,
							"custompics/" + content.url));
					currentXMessage.setThumbPhotoDownloadUrl(parseFileSeverUrl(
							msg, "thumb/" + content.url));
					currentXMessage.setDisplayName(parseDisplayName(msg));
					String fileTagNameString = msg.mAttris
							.getAttributeValue("filetag");
					if (!TextUtils.isEmpty(fileTagNameString)) {
						currentXMessage.setFileTagName(fileTagNameString);
					}
					xMessages.add(currentXMessage);
				}
			}

		} else if (msgType == 3) {
			StringBuilder sb = new StringBuilder();

			for (BaseMsg.BaseMsgContent content : msgContents) {
				if (content.Type.equals("text")) {
					sb.append(content.content);
					xMessage.setContent(sb.toString());
				} else if (content.Type.equals("image")) {
					GCMessage currentXMessage = new GCMessage(
							XMessage.buildMessageId(), 3);

					currentXMessage.setMsgIdOfServer(msgIdOfServer);
					currentXMessage.setUserId(xMessage.getUserId());
					currentXMessage.setUserName(xMessage.getUserName());
					currentXMessage.setSendTime(xMessage.getSendTime());
					currentXMessage.setFromSelf(xMessage.isFromSelf());
					if (currentXMessage.isFromSelf()) {
						currentXMessage.setReaded(true);
						currentXMessage.setSended();
						currentXMessage.setSendSuccess(true);
						currentXMessage.setUploadSuccess(true);
					}
					currentXMessage.setPhotoDownloadUrl(parseFileSeverUrl(msg,
							"custompics/" + content.url));
					currentXMessage.setThumbPhotoDownloadUrl(parseFileSeverUrl(
							msg, "thumb/" + content.url));
					currentXMessage.setDisplayName(parseDisplayName(msg));
					String fileTagNameString = msg.mAttris
							.getAttributeValue("filetag");
					if (!TextUtils.isEmpty(fileTagNameString)) {
						currentXMessage.setFileTagName(fileTagNameString);
					}
					currentXMessage.setIfNeedNotify(xMessage.getIfNeedNotify());
					xMessages.add(currentXMessage);
				}
			}
		} else if (xMessage.getType() == 15) {
			BaseMsg.BaseInfoContent content = msg.getInfoContent();
			String transformAttribute = msg.mAttris
					.getAttributeValue("forward");
			String myTitle = content.title;
			String myContent = content.description;
			String myUrl = content.href;
			String myImageurl = content.thumb;
			String myAndroidUrl = content.androidUrl;
			String myIosUrl = content.iosUrl;
			xMessage.setExtString(myTitle);
			xMessage.setExtStringNext(myContent);
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("sourceid"));
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("source"));
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("memo"));

			// For a forwarded link the platform URLs are kept; otherwise the web URL is used for
			// every platform.
			if ("true".equals(transformAttribute)) {
				xMessage.setExtString2(myAndroidUrl);
				xMessage.setWebUrl(myUrl);
				xMessage.setAndroidUrl(myAndroidUrl);
				xMessage.setIosUrl(myIosUrl);
			} else {
				xMessage.setExtString2(myUrl);
				xMessage.setWebUrl(myUrl);
				xMessage.setAndroidUrl(myUrl);
				xMessage.setIosUrl(myUrl);
			}
			xMessage.setExtString2Next(myImageurl);
			// A sourceid of "notification" gets the notify label as prefix; everything else is
			// marked as a link.
			if (msg.mAttris.getAttributeValue("sourceid") != null
					&& msg.mAttris.getAttributeValue("sourceid").equals(
							"notification")) {
				xMessage.setContent("[" + getResources().getString(R.string.notify) + "]" + myTitle);
			} else {
				xMessage.setContent("[链接]" + myTitle);
			}

		} else if (xMessage.getType() == 17) {
			// x, y and scale must be present and numeric, or the parse throws.
			xMessage.setLatitude_x(Double.parseDouble(msg.mAttris
					.getAttributeValue("x")));
			xMessage.setLongitude_y(Double.parseDouble(msg.mAttris
					.getAttributeValue("y")));
			xMessage.setMap_scale(Float.parseFloat(msg.mAttris
					.getAttributeValue("scale")));
			xMessage.setLocationAdress(msg.mAttris.getAttributeValue("label"));

			xMessage.setContent("[位置]");
			String imageName = msg.mAttris.getAttributeValue("image");
			xMessage.setDisplayName(imageName);
			xMessage.setPhotoDownloadUrl(parseFileSeverUrl(msg,
					"custompics/" + imageName));

		}else if(xMessage.getType()==20)
		{
			String emotionName=msg.mAttris.getAttributeValue("emotionname");
			// With no emotion name, a generic animated emotion label is shown.
			if(TextUtils.isEmpty(emotionName))
			{
				xMessage.setContent("[动态表情]");	
			}else
			{
				xMessage.setContent("["+emotionName+"]");	
			}
			
			xMessage.setEmotionId(msg.mAttris.getAttributeValue("emotionid"));
		    xMessage.setEmotionIcon(msg.mAttris.getAttributeValue("icon"));
		    xMessage.setExtString2(msg.mAttris.getAttributeValue("emotionname"));
		}else if (xMessage.getType() != 1) {
			parseMsgExtendAttribute(xMessage, msg);
		}

		return xMessages;
	}

	protected List<BaseMsg.BaseMsgContent> getMsgContents(GoComPacket packet) {
		// Any packet that is not a Grp is cast to Msg, so another packet type throws
		// ClassCastException.
		if (packet instanceof Grp) {
			return ((Grp) packet).getMsgContents();
		} else {
			return ((Msg) packet).getMsgContents();
		}
	}

	/**
	 * 解析消息扩展属性
	 */
	protected void parseMsgExtendAttribute(final XMessage xMessage,
			GoComPacket packet) {
		// Image, voice and video all read the first content entry; an empty content list throws.
		if (xMessage.getType() == 3) {
			String filePath = ((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).url;
			xMessage.setPhotoDownloadUrl(parseFileSeverUrl(packet,
					"custompics/" + filePath));
			xMessage.setThumbPhotoDownloadUrl(parseFileSeverUrl(packet,
					"thumb/" + filePath));
			xMessage.setDisplayName(parseDisplayName(packet));
			String fileTagNameString = packet.mAttris
					.getAttributeValue("filetag");
			if (!TextUtils.isEmpty(fileTagNameString)) {
				xMessage.setFileTagName(fileTagNameString);
			}

		} else if (xMessage.getType() == 2) {
			String filePath = ((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).url;
			xMessage.setVoiceDownloadUrl(parseFileSeverUrl(packet,
					"audios/" + filePath));
			xMessage.setDisplayName(parseDisplayName(packet));
			String fileTagNameString = packet.mAttris
					.getAttributeValue("filetag");
			if (!TextUtils.isEmpty(fileTagNameString)) {
				xMessage.setFileTagName(fileTagNameString);
			}
			// The length is multiplied by 50 to give the frame count, so a length of 3 gives 150
			// frames. A non-numeric length throws.
			xMessage.setVoiceFrameCount(Integer
					.parseInt(((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).length) * 50);
		} else if (xMessage.getType() == 4) {
			String mVideoPath = ((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).url;
			// The video path marks this video as not coming from a channel.
			SharedPreferenceManager.putSPValue("iffromchannel", false);
			xMessage.setVideoDownloadUrl(parseFileSeverUrl(packet,
					"videos/" + mVideoPath));
			xMessage.setVedioThumb(parseFileSeverUrl(packet,
					"thumb/"
							+ ((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0))
									.thumburl));
			xMessage.setDisplayName(parseDisplayName(packet));
			String fileTagNameString = packet.mAttris
					.getAttributeValue("filetag");
			if (!TextUtils.isEmpty(fileTagNameString)) {
				xMessage.setFileTagName(fileTagNameString);
			}

			xMessage.setVideoSeconds(Integer
					.parseInt(((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).length));

		} else if (xMessage.getType() == 5) {

			// Group files and one-to-one files are fetched from different server folders, keyed by
			// the file tag.
			if (packet instanceof Grp) {
				xMessage.setFileDownloadUrl(parseFileSeverUrl(packet,
						"groupfile/"
								+ packet.mAttris
										.getAttributeValue("filetag")));
			} else {
				xMessage.setFileDownloadUrl(parseFileSeverUrl(packet,
						"offlinefile/"
								+ packet.mAttris
										.getAttributeValue("filetag")));
			}
			xMessage.setDisplayName(parseDisplayName(packet));
			String fileTagNameString = packet.mAttris
					.getAttributeValue("filetag");
			if (!TextUtils.isEmpty(fileTagNameString)) {
				xMessage.setFileTagName(fileTagNameString);
			}
			// A missing or bad filesize is stored as 0.
			long fileSize = 0;
			try {
				fileSize = Long.parseLong(packet.mAttris
						.getAttributeValue("filesize"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			xMessage.setFileSize(fileSize);
		}

	}

}
