package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's video session callback class (extended by the module's
 * VideoSession).
 */
public class IGNetTangVideoSessionSink {
	public void onVideoInstanceAdded(IGNetTangVideoInstance instance) {
	}

	public void onVideoInstanceRemoved(IGNetTangVideoInstance instance) {
	}

	public void onSessionErrorHandle(CGNetTangSessionErrorInfo sessionErrorInfo) {
	}

	public void onVideoPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
	}

	public void onVideoInstancePropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue,
			IGNetTangVideoInstance videoInstance) {
	}
}
