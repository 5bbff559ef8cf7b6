package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's session error report (status code, description, the
 * session type it belongs to and a message id).
 */
public class CGNetTangSessionErrorInfo {
	private final int messageID;
	private final GNetTangSessionType sessionType;
	private final String statusCode;
	private final String description;

	CGNetTangSessionErrorInfo(int messageID, GNetTangSessionType sessionType, String statusCode, String description) {
		this.messageID = messageID;
		this.sessionType = sessionType;
		this.statusCode = statusCode;
		this.description = description;
	}

	public int getMessageID() {
		return messageID;
	}

	public GNetTangSessionType getSessionType() {
		return sessionType;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "CGNetTangSessionErrorInfo{" + sessionType + ", " + statusCode + ", " + description + "}";
	}
}
