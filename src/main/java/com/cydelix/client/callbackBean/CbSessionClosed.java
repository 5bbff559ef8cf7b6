/*
 * Holds an SDK session type and an integer status code. Both are set once in the constructor and
 * only read afterwards.
 */
package com.cydelix.client.callbackBean;

import com.tang.gnettangsdk.GNetTangSessionType;

public class CbSessionClosed {

	private GNetTangSessionType sessionType;
	private int statusCode;

	public CbSessionClosed(GNetTangSessionType sessionType, int statusCode) {
		this.sessionType = sessionType;
		this.statusCode = statusCode;
	}

	public GNetTangSessionType getSessionType() {
		return sessionType;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
