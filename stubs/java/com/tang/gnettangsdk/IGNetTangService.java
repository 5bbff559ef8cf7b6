package com.tang.gnettangsdk;

import android.content.Context;

/**
 * Stand-in for the conferencing engine's service object (GNetTangSDKWrapper.getGNetTangService()):
 * its version and the conferences it creates.
 */
public class IGNetTangService {
	IGNetTangService() {
	}

	public String getGNetTangVersion() {
		return "stand-in 1.0";
	}

	/** Starts the engine in the app of context; it reaches the server through the app's network. */
	public int init(Context context, String logPath) {
		TangConferenceRoom.appContext = context.getApplicationContext();
		return gnettangsdkJNI.S_OK_get();
	}

	/** A conference object whose callbacks go to sink; join it with joinConference. */
	public IGNetTangConference createConference(IGNetTangConferenceSink sink) {
		return new IGNetTangConference(sink);
	}
}
