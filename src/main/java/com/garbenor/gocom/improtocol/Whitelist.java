/*
 * Whitelist message that collects user ids to add and to delete and writes them as add and delete
 * sections inside a whitelist element; it also holds users parsed from a server reply.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Whitelist extends Msg {
	/**
	 * Filled by WhitelistPacketProvider through addWhitelistUser; toXML does not write it.
	 */
	final List<User> mWhitelistUsers = new ArrayList<User>();
	final List<String> mAddWhiteList = new ArrayList<String>();
	final List<String> mDeleteWhiteList = new ArrayList<String>();
	private List<User> mUnreadBuddyMsgs = new ArrayList<User>();

	public Whitelist() {
	}

	public Whitelist(XmlPullParser parser) {
		super();
		mAttris.parserAttribute(parser);
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<whitelist");
		buf.append(mAttris.toAttributeXml());
		buf.append(">");
		// An empty list produces no section, e.g. one id "x" to add and none to delete gives
		// <whitelist ...><add><u id="x"/></add></whitelist>.
		if (mAddWhiteList.size() > 0) {
			buf.append("<add>");
			for (String user : mAddWhiteList) {
				buf.append("<u ");
				buf.append("id=\"");
				buf.append(user).append("\"");
				buf.append("/>");
			}
			buf.append("</add>");
		}
		if (mDeleteWhiteList.size() > 0) {
			buf.append("<delete>");
			for (String user : mDeleteWhiteList) {
				buf.append("<u ");
				buf.append("id=\"");
				buf.append(user).append("\"");
				buf.append("/>");
			}
			buf.append("</delete>");
		}
		buf.append("</whitelist>");

		// The whole built string passes through both StringUitls helpers before being returned.
		return StringUitls.replaceStr(StringUitls.reverseEscapeStr(buf.toString()));
	}

	void addUnreadBuddyMsg(User user) {
		if (mUnreadBuddyMsgs == null) {
			mUnreadBuddyMsgs = new ArrayList<User>();
		}
		mUnreadBuddyMsgs.add(user);

	}

	public List<User> getWhiteListUsers() {
		return mWhitelistUsers;
	}

	public void addWhitelistUser(User user) {
		mWhitelistUsers.add(user);
	}

}
