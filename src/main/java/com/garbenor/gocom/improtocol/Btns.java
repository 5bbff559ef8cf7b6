/*
 * A status-message button read from a btn element's id and name attributes. Ext isn't in the
 * element and is set afterwards; only ext can change after construction.
 */
package com.garbenor.gocom.improtocol;

import org.xmlpull.v1.XmlPullParser;

/**
 * A button of a status message: its id and name, and the ext data sent back when it is pressed.
 * Kept as JSON in the message, so only these fields are stored.
 */
public class Btns {

	private String id;
	private String name;
	private String ext;

	/** Reads the id and name attributes of the btn element the parser is on. */
	public Btns(XmlPullParser parser) {
		// XmlPullParser returns null for an absent attribute, so a btn element without id or name
		// leaves that field null.
		id = parser.getAttributeValue("", "id");
		name = parser.getAttributeValue("", "name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}
