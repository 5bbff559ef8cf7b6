/*
 * A mutable bean that carries one stored message's fields for display in the message location
 * list: session id, content, send time, group, message id and type, and the extra strings, video
 * thumbnail, map address and emotion icon. Every value arrives through a setter from whatever
 * reads the row. Nothing is validated, converted or derived here, so null or empty columns pass
 * through unchanged to the list that shows them.
 */
package com.garbenor.gocom.improtocol;

/**
 * One message of a user's history as the message location list reads it from the message tables (the raw message_* columns).
 */
public class MessageLocationItem {

	private String sid;
	private String content;
	/**
	 * Kept as the string the reader supplies; no parsing or formatting happens here.
	 */
	private String sendTime;
	private String groupId;
	private String groupName;
	private String messageId;
	/**
	 * A primitive int, so an item whose type was never set reports 0.
	 */
	private int messageType;
	/**
	 * The two extension strings are carried as is; this class gives them no meaning of its own.
	 */
	private String extString;
	private String extString2;
	private String vedioThumbUrl;
	private String mapAddress;
	private String emotionIcon;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getExtString() {
		return extString;
	}

	public void setExtString(String extString) {
		this.extString = extString;
	}

	public String getExtString2() {
		return extString2;
	}

	public void setExtString2(String extString2) {
		this.extString2 = extString2;
	}

	public String getVedioThumbUrl() {
		return vedioThumbUrl;
	}

	public void setVedioThumbUrl(String vedioThumbUrl) {
		this.vedioThumbUrl = vedioThumbUrl;
	}

	public String getMapAddress() {
		return mapAddress;
	}

	public void setMapAddress(String mapAddress) {
		this.mapAddress = mapAddress;
	}

	public String getEmotionIcon() {
		return emotionIcon;
	}

	public void setEmotionIcon(String emotionIcon) {
		this.emotionIcon = emotionIcon;
	}
}
