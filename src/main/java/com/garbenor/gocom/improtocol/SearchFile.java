/*
 * Describes one file found by a search as an immutable record of name, type code, size, sender and
 * time, all set once by the constructor.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

public class SearchFile extends IDObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String mName;
	private final int mType;
	private final long mSize;
	private final String mSender;
	private final String mTime;

	public String getName() {
		return this.mName;
	}

	public int getType() {
		return this.mType;
	}

	public long getSize() {
		return this.mSize;
	}
	
	public SearchFile(String name, int type, long size, String sender, String time) {
		this.mName = name;
		this.mType = type;
		this.mSize = size;
		this.mSender = sender;
		this.mTime = time;
	}

	/**
	 * Always returns null; the record stores no identifier.
	 */
	public String getId() {
		return null;
	}
}
