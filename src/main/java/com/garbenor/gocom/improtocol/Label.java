/*
 * A plain serializable bean with an id, a name and a user count. The count is kept as the string
 * it arrived as, not parsed to a number.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

/**
 * A user label of a domain, with its number of users; kept inside the vCards that are stored.
 */
public class Label implements Serializable {

	private String id;
	private String name;
	private String usercount;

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

	public String getUsercount() {
		return usercount;
	}

	public void setUsercount(String usercount) {
		this.usercount = usercount;
	}
}
