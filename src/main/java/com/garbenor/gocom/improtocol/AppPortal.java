/*
 * A plain holder filled by whoever reads the portal reply. Type, result, tag and reason have only
 * setters, so nothing can read them back from here. Token and url have getters and stay null until
 * set.
 */
package com.garbenor.gocom.improtocol;

/**
 * A domain's custom portal: its address and access token, as getportal and getportaltoken answer.
 */
public class AppPortal {

	private String type;
	private String result;
	private String tag;
	private String reason;
	private String token;
	private String url;

	public void setType(String type) {
		this.type = type;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
