package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's chat callback class (extended by the module's
 * ChatSession).
 */
public class IGNetTangChatSessionSink {
	public void onChatPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
	}

	public void onChatMessageReceived(IGNetTangChatMessage message) {
	}

	public void onSessionErrorHandle(CGNetTangSessionErrorInfo errInfo) {
	}

	/** Releases the sink. */
	public void delete() {
	}
}
