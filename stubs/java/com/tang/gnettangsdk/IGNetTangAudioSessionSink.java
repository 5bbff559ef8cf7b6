package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's audio session callback class (extended by the module's
 * AudioSession).
 */
public class IGNetTangAudioSessionSink {
	public void onSessionErrorHandle(CGNetTangSessionErrorInfo errInfo) {
	}

	public void onAudioSessionPropertyChanged(String propName, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
	}
}
