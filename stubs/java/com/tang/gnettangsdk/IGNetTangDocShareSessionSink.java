package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's document share callback class (extended by the module's
 * DocSession).
 */
public class IGNetTangDocShareSessionSink {
	public void onDocPropertyChanged(int sessionID, String lpcszName, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
	}

	public void onSharePrepared(int sessionID, long uiPercent) {
	}

	public void onShareStarted(int sessionID) {
	}

	public void onShareStopped(int sessionID) {
	}

	public void onPageDataReady(int sessionID, long uiPageIndex, long uiReadyPageCount, long uiTotalPageCount) {
	}

	public void onFocusChanged(int sessionID, boolean bhasFocus) {
	}

	public void onAnnotationStarted(int sessionID, IGNetTangBaseSession sess) {
	}

	public void onAnnotationStopped(int sessionID) {
	}

	public void onSessionErrorHandle(CGNetTangSessionErrorInfo error) {
	}
}
