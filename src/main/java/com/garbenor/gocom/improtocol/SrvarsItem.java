/*
 * Has two constructors: by name alone for a request, leaving the value null, or read from a var
 * element for a reply.
 */
package com.garbenor.gocom.improtocol;

import org.xmlpull.v1.XmlPullParser;

/**
 * A server variable: asked for by name in getsrvars, answered with its value.
 */
public class SrvarsItem {

	private String mName;
	private String mValue;

	public SrvarsItem(String name) {
		mName = name;
	}

	/** Reads the name and value attributes of the var element the parser is on. */
	public SrvarsItem(XmlPullParser parser) {
		// Both reads use the empty namespace and do not advance the parser.
		mName = parser.getAttributeValue("", "name");
		mValue = parser.getAttributeValue("", "value");
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
