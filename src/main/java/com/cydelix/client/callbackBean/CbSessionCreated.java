/*
 * The result of a session creation, fixed when it is built, that MainBusiness hands to the
 * listeners after it has kept the session, whatever the status code says.
 */
package com.cydelix.client.callbackBean;

import com.tang.gnettangsdk.GNetTangSessionType;

/**
 * Carries which session type was created and the status code it was created with.
 */
public class CbSessionCreated {

	private GNetTangSessionType sessionType;
	private int statusCode;

	public CbSessionCreated(GNetTangSessionType sessionType, int statusCode) {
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
