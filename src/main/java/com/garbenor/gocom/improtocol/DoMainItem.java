/*
 * A read-only record of a domain, built from a domain element's id, name and msgcount attributes.
 * It has no setters, so its values are fixed when it is parsed.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * A domain (company) the user belongs to, with its number of unread messages.
 */
public class DoMainItem {

	private String mId;
	private String mName;
	private String mMsgcount;

	/** Reads the attributes of the domain element the parser is on. */
	public DoMainItem(XmlPullParser parser) {
		AttributeHelper attris = new AttributeHelper();
		attris.parserAttribute(parser);
		mId = attris.getAttributeValue("id");
		mName = attris.getAttributeValue("name");
		// The unread count is kept as the attribute's text, so a caller that needs a number parses
		// it.
		mMsgcount = attris.getAttributeValue("msgcount");
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getMsgcount() {
		return mMsgcount;
	}
}
