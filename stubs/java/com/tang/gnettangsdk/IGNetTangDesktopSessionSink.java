package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's desktop share callback class (extended by the module's
 * DesktopShareSession).
 */
public class IGNetTangDesktopSessionSink {
	public void onDesktopShared() {
	}

	public void onDesktopShareStoped() {
	}

	public void onDesktopPropertyChanged(String name, CGNetTangVariant oldvalue, CGNetTangVariant newvalue) {
	}

	public void onDesktopViewerStarted() {
	}

	public void onDesktopViewerStopped() {
	}

	public void onAnnotationStarted(int id, IGNetTangBaseSession session) {
	}

	public void onAnnotationStopped(int id) {
	}

	public void onSessionErrorHandle(CGNetTangSessionErrorInfo errInfo) {
	}
}
