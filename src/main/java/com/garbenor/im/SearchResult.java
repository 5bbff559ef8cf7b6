/*
 * Plain holder for one search hit, filled field by field through setters and read back through
 * getters, with no checks or derived values. Unset strings stay null and the numeric fields start
 * at 0, so a reader cannot tell an unset count or time from a real zero. Besides the chat, sender
 * and message fields, it carries a position and three counts (count, allMsgCount, totalCount),
 * which are stored and returned as given.
 */
package com.garbenor.im;

/**
 * One chat history search hit: the chat, the sender and the matching message.
 */
public class SearchResult {

	private int type;
	private String sid;
	private String chatId;
	private String chatName;
	private String userId;
	private String userName;
	private String msgId;
	private String content;
	private long time;
	private int position;
	private int count;
	private int allMsgCount;
	private int totalCount;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getChatName() {
		return chatName;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAllMsgCount() {
		return allMsgCount;
	}

	public void setAllMsgCount(int allMsgCount) {
		this.allMsgCount = allMsgCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
