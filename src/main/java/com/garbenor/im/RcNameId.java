/*
 * Plain holder, filled and read through setters and getters with no checks; unset strings stay
 * null and type stays 0.
 */
package com.garbenor.im;

/**
 * A recent chat's id, name, session id and type, as the message search lists them.
 */
public class RcNameId {

	private String id;
	private String name;
	private String sid;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
