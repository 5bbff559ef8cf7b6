/*
 * A simple holder for a member's id and name; the id can be set but there is no getter for it
 * here.
 */
package com.garbenor.gocom.improtocol;

/**
 * A user named in a whitelist warning.
 */
public class WhiteListMember {

	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
