/*
 * Extends BaseMsg with the containers that the same package's parsers fill while reading a msg
 * packet. The package-private add methods are the only way in, and the public getters return the
 * live lists. The toXML method writes the attributes, body, file list and sub elements in that
 * order, then runs the whole string through two StringUitls passes.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.List;

/**
 * A msg packet, and the base of the grp, liteapp, whitelist and talks packets: the attributes, the
 * body, the messages it bundles (offline messages), the search results of searchx and the reply
 * list of replylist.
 */
public class Msg extends BaseMsg {

	/**
	 * Final and created empty, so every getter returns a non-null list even when the packet
	 * carried none of that kind.
	 */
	private final List<Msg> mUnreadMsgs = new ArrayList<Msg>();
	private final List<Msg> mUnreadBuddyMsgs = new ArrayList<Msg>();
	private final List<Msg> mUnreadBizMsgs = new ArrayList<Msg>();
	private final List<SearchUser> mSearchUsers = new ArrayList<SearchUser>();
	private final List<SearchGroup> mSearchGroups = new ArrayList<SearchGroup>();
	private final List<User> mGroupMembers = new ArrayList<User>();
	private final List<Depart> mDeparts = new ArrayList<Depart>();
	private final List<ReplyModel> mReplyMsgs = new ArrayList<ReplyModel>();
	private boolean mIsReplyList;
	private MsgRevoke mMsgRevoke;

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<msg");
		sb.append(mAttris.toAttributeXml());
		sb.append(">");
		sb.append(getBodyXML());
		sb.append(getFileListXML());
		sb.append(getSubElementXMLString());
		sb.append("</msg>");
		// The assembled string is passed to reverseEscapeStr first and its result to replaceStr;
		// the passes apply to the full XML, including the attribute text.
		return StringUitls.replaceStr(StringUitls.reverseEscapeStr(sb.toString()));
	}

	/**
	 * Package-private so that only the parsers in this package can add entries; outside code sees
	 * the lists through the getters alone.
	 */
	void addUnreadMsg(Msg msg) {
		mUnreadMsgs.add(msg);
	}

	public List<Msg> getmUnreadMsgs() {
		return mUnreadMsgs;
	}

	void addUnreadBuddyMsg(Msg msg) {
		mUnreadBuddyMsgs.add(msg);
	}

	void addUnreadBizMsg(Msg msg) {
		mUnreadBizMsgs.add(msg);
	}

	void addSearchUser(SearchUser user) {
		mSearchUsers.add(user);
	}

	public List<SearchUser> getSearchUserList() {
		return mSearchUsers;
	}

	void addSearchGroup(SearchGroup group) {
		mSearchGroups.add(group);
	}

	public List<SearchGroup> getSearchGroupList() {
		return mSearchGroups;
	}

	void addGroupMember(User user) {
		mGroupMembers.add(user);
	}

	public List<User> getGroupMember() {
		return mGroupMembers;
	}

	void addDepart(Depart depart) {
		mDeparts.add(depart);
	}

	public List<Depart> getDepartList() {
		return mDeparts;
	}

	void addReplyMsg(ReplyModel reply) {
		mReplyMsgs.add(reply);
	}

	public List<ReplyModel> getReplyMsgList() {
		return mReplyMsgs;
	}

	public boolean isReplyList() {
		return mIsReplyList;
	}

	/**
	 * Set by the parser when the packet is a reply list; it stays false otherwise.
	 */
	void setIsReplyList(boolean isReplyList) {
		mIsReplyList = isReplyList;
	}

	public MsgRevoke getMsgRevoke() {
		return mMsgRevoke;
	}

	public void setMsgRevoke(MsgRevoke msgRevoke) {
		mMsgRevoke = msgRevoke;
	}
}
