/*
 * Turns a GCMessage into the Message stanza that sends it, or into null when its type is not sent
 * this way. sendMessage picks the addressing attributes from the from type and adds the attributes
 * every stanza shares. addContent then appends the one child of the message type. MSGTYPES maps
 * the app's numeric types to msgtype strings, and getMessageType reads that map backwards. An
 * instance keeps the sending user and file server it was built with; addWhiteList is a separate
 * static helper.
 */
package com.garbenor.gocom.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.gocom.improtocol.PlainDomStruct;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.google.gson.Gson;

/**
 * Builds the message stanza a chat message is sent as: "p2p" to a user, "grp" to a group (from
 * type 2), "p2b" to a service number (from type 5), the message type as msgtype, and the child of
 * its content. The file server of the stanza's children is the one the login named.
 */
public class MessageUtils {

	/**
	 * Adds one user to the whitelist (the MODIFYWHITELIST runner, nothing deleted).
	 */
	public static void addWhiteList(String userId) {
		// The runner takes a list of ids to add, so one user goes in as a one-element list and the
		// third event argument stays null.
		java.util.ArrayList<String> add = new java.util.ArrayList<String>();
		add.add(userId);
		com.garbenor.core.AndroidEventManager.getInstance().pushEvent(com.garbenor.gocom.EventCode.MODIFYWHITELIST, add, null);
	}

	private static final int TYPE_TEXT = 1;
	private static final int TYPE_SOUND = 2;
	private static final int TYPE_IMAGE = 3;
	private static final int TYPE_MOVIE = 4;
	private static final int TYPE_FILE = 5;
	private static final int TYPE_EVENT = 14;
	private static final int TYPE_INFORMATION = 15;
	private static final int TYPE_REVOKE = 16;
	private static final int TYPE_LOCATION = 17;
	private static final int TYPE_EMOTION = 20;
	private static final int TYPE_CONFIRM = 23;

	/** message type -> msgtype of the stanza */
	private static final SparseArray<String> MSGTYPES = new SparseArray<String>();

	static {
		// Each key appears once, so sendMessage and getMessageType read one table in both
		// directions; a type added here also needs a case in addContent to get a child.
		MSGTYPES.put(TYPE_TEXT, MessageConfig.MessageType_text);
		MSGTYPES.put(TYPE_SOUND, MessageConfig.MessageType_sound);
		MSGTYPES.put(TYPE_IMAGE, MessageConfig.MessageType_image);
		MSGTYPES.put(TYPE_MOVIE, MessageConfig.MessageType_movie);
		MSGTYPES.put(TYPE_FILE, MessageConfig.MessageType_file);
		MSGTYPES.put(TYPE_EVENT, MessageConfig.MessageType_event);
		MSGTYPES.put(TYPE_INFORMATION, MessageConfig.MessageType_information);
		MSGTYPES.put(TYPE_REVOKE, MessageConfig.MessageType_revoke);
		MSGTYPES.put(TYPE_LOCATION, MessageConfig.MessageType_location);
		MSGTYPES.put(TYPE_EMOTION, MessageConfig.MessageType_emotion);
		MSGTYPES.put(TYPE_CONFIRM, MessageConfig.MessageType_confirm);
	}

	/**
	 * Written into the from attribute of every stanza.
	 */
	private final String mUser;
	/**
	 * Handed to every child that points at a stored file.
	 */
	private final String mFileServer;

	public MessageUtils(String user, String fileServer) {
		mUser = user;
		mFileServer = fileServer;
	}

	/** the message type of a stanza's msgtype, -1 when it is none the app sends */
	public static int getMessageType(String msgtype) {
		// Linear scan of the eleven entries: the string of MessageConfig.MessageType_image gives
		// 3, and any string not in the table gives -1.
		for (int i = 0; i < MSGTYPES.size(); i++) {
			if (MSGTYPES.valueAt(i).equals(msgtype)) {
				return MSGTYPES.keyAt(i);
			}
		}
		return -1;
	}

	/**
	 * The stanza of the message, or null for a type that is not sent as a chat message (an event
	 * goes with GoComConnection.sendEvent). A picture
	 * is stored on the file server under fileName (the message's file name when empty). A revoke
	 * (16) and a confirmation (23) name the message they act on by its server id.
	 */
	public Message sendMessage(GCMessage message, String fileName) {
		String msgtype = MSGTYPES.get(message.getType());
		// Type 14 has a msgtype in the table and still returns null here; a type missing from the
		// table, such as 99, returns null too.
		if (msgtype == null || message.getType() == TYPE_EVENT) {
			return null;
		}
		Message packet = new Message();
		// Only 2 and 5 are special; every other from type, 0 and 1 included, is addressed user to
		// user to message.getUserId().
		if (message.getFromType() == 2) {
			packet.mAttris.addAttribute("type", "grp");
			packet.mAttris.addAttribute("guid", message.getGroupId());
			packet.mAttris.addAttribute("groupname", message.getGroupName());
		} else if (message.getFromType() == 5) {
			packet.mAttris.addAttribute("type", "p2b");
			// The service number's id and name come from the message's user id and user name
			// fields.
			packet.mAttris.addAttribute("appid", message.getUserId());
			packet.mAttris.addAttribute("appname", message.getUserName());
		} else {
			packet.mAttris.addAttribute("type", "p2p");
			packet.mAttris.addAttribute("to", message.getUserId());
			packet.mAttris.addAttribute("toname", message.getUserName());
		}
		// A confirmation tags the stanza with its local id, every other type with the message id;
		// tag and localid always get the same value.
		String localId = message.getType() == TYPE_CONFIRM ? message.getLocalId() : message.getId();
		packet.mAttris.addAttribute("sid", message.getSid());
		packet.mAttris.addAttribute("msgtype", msgtype);
		// resend, receipt and autoreply are fixed strings for every stanza built here.
		packet.mAttris.addAttribute("resend", "0");
		packet.mAttris.addAttribute("from", mUser);
		packet.mAttris.addAttribute("fromname", GCApplication.getLocalUserName());
		packet.mAttris.addAttribute("receipt", "false");
		packet.mAttris.addAttribute("autoreply", "false");
		packet.mAttris.addAttribute("sendtime", String.valueOf(message.getSendTime()));
		packet.mAttris.addAttribute("tag", localId);
		packet.mAttris.addAttribute("localid", localId);
		// The string from isConfirmMessage goes in unchanged.
		packet.mAttris.addAttribute("confirm", message.isConfirmMessage());
		addContent(packet, message, fileName);
		return packet;
	}

	private void addContent(Message packet, GCMessage message, String fileName) {
		switch (message.getType()) {
			case TYPE_TEXT:
				String content = message.getContent();
				// Text that parses as the reply JSON gets two children, the typed text and the
				// answered message; any other text gets one text child with the content as it is.
				if (TextViewLeftProvider.isGoodJson(content)) {
					// a reply: the text typed and the message it answers
					ReplyModel reply = new Gson().fromJson(content, ReplyModel.class);
					packet.mAttris.addAttribute("isreply", "true");
					packet.addSubElement(PlainDomStruct.buildNewTextSubElement(reply.getContent()));
					packet.addSubElement(PlainDomStruct.buildReturnSubElement(reply));
				} else {
					packet.addSubElement(PlainDomStruct.buildNewTextSubElement(content));
				}
				break;
			case TYPE_IMAGE:
				// A null or empty fileName falls back to message.getFileName(); a non-empty
				// fileName always wins.
				packet.addSubElement(PlainDomStruct.buildPhotoSubElement(
						TextUtils.isEmpty(fileName) ? message.getFileName() : fileName, mFileServer));
				break;
			case TYPE_SOUND:
				// The duration is the whole seconds from getVoiceSeconds, with the format amr.
				packet.addSubElement(PlainDomStruct.buildSoundSubElement(message.getFileName(),
						String.valueOf(message.getVoiceSeconds()), "amr", mFileServer));
				break;
			case TYPE_MOVIE:
				// The file name fills both of the first two arguments, followed by the duration
				// from getVideoSeconds.
				packet.addSubElement(PlainDomStruct.buildMovieSubElement(message.getFileName(), message.getFileName(),
						String.valueOf(message.getVideoSeconds()), "mp4", mFileServer));
				break;
			case TYPE_FILE:
				packet.addSubElement(PlainDomStruct.buildFileSubElement(message, mFileServer));
				break;
			case TYPE_LOCATION:
				packet.addSubElement(PlainDomStruct.buildLocationSubElement(message, mFileServer));
				break;
			case TYPE_EMOTION:
				packet.addSubElement(PlainDomStruct.buildEmotionSubElement(message.getEmotionId(),
						message.getEmotionIcon(), message.getExtString2(0)));
				break;
			case TYPE_INFORMATION:
				packet.addSubElement(PlainDomStruct.buildInfoSubElement(message));
				break;
			case TYPE_REVOKE:
				// Revoke and confirmation children carry only the target's server id, whatever
				// getMsgIdOfServer holds, null included.
				packet.addSubElement(PlainDomStruct.buildRevokeSubElement(message.getMsgIdOfServer()));
				break;
			case TYPE_CONFIRM:
				packet.addSubElement(PlainDomStruct.buildComfirmTextSubElement(message.getMsgIdOfServer()));
				break;
		}
	}
}
