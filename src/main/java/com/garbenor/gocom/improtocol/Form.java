/*
 * Holds one key and value pair read from an li element; MessagePacketProvider appends each one to
 * the current step's form list.
 */
package com.garbenor.gocom.improtocol;

import org.xmlpull.v1.XmlPullParser;

/**
 * A key and value line (li) of a status message's form. Kept as JSON in the message.
 */
public class Form {

	private String key;
	private String value;

	/** Reads the key and value attributes of the li element the parser is on. */
	public Form(XmlPullParser parser) {
		// Both reads use the empty namespace and leave the parser where it is.
		key = parser.getAttributeValue("", "key");
		value = parser.getAttributeValue("", "value");
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
