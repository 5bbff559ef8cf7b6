/*
 * Reads a single sid attribute from a top element in the empty namespace, without moving the
 * parser; the result cannot be changed afterwards.
 */
package com.garbenor.gocom.improtocol;

import org.xmlpull.v1.XmlPullParser;

/**
 * A session the user put on top, as the toplist reply names it.
 */
public class Top {

	private String mSid;

	/** Reads the sid attribute of the top element the parser is on. */
	public Top(XmlPullParser parser) {
		mSid = parser.getAttributeValue("", "sid");
	}

	public String getSid() {
		return mSid;
	}
}
