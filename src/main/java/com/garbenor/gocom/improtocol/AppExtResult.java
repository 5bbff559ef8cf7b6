/*
 * A plain holder with no parsing. Whoever reads the reply sets the three strings, and the caller
 * reads them back; each one stays null until it is set.
 */
package com.garbenor.gocom.improtocol;

/**
 * The answer to an app extension message: the reply content and its type, or the reason it failed.
 */
public class AppExtResult {

	private String content;
	private String resultType;
	private String reason;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
