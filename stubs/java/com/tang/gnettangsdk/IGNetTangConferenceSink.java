package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's conference callback class: the module extends it and
 * overrides what it needs; IGNetTangConference calls it on the main thread.
 */
public class IGNetTangConferenceSink {
	public void onConfJoined(TANG_JOINCONF_STATUS status) {
	}

	public void onConfReconnected(TANG_JOINCONF_STATUS status) {
	}

	public void onConfLeft(TANG_LEFTCONF_REASON reason) {
	}

	public void onConfEnded(TANG_LEFTCONF_REASON reason) {
	}

	/** name is a conference property key, e.g. PROP_IS_DATA_READY or PROP_UPDATE_USERDATA_OVER. */
	public void onConfPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
	}

	/** session is an IGNetTangAudioSession, IGNetTangVideoSession, ... as type says. */
	public void onSessionCreated(GNetTangSessionType type, IGNetTangBaseSession session, int statusCode) {
	}

	public void onUserAdded(IGNetTangUser user) {
	}

	public void onUserRemoved(IGNetTangUser user) {
	}

	/** name is the user property key that changed (PROP_USERAUDIOSTATUS, PROP_USERROLES, ...). */
	public void onUserPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue,
			IGNetTangUser user) {
	}

	public void onCustomizedDataReceived(long key, String data) {
	}

	public void onCustomizedMessageReceived(String message) {
	}
}
