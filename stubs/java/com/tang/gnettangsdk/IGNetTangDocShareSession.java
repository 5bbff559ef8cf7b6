package com.tang.gnettangsdk;

import android.widget.ImageView;

/**
 * Stand-in for one shared document of the conferencing engine. Documents are shared from desktop
 * clients and nothing in this process shares one, so this stand-in never creates a document
 * session: the type and the members the module's DocSession calls are all there is.
 */
public class IGNetTangDocShareSession extends IGNetTangBaseSession {
	IGNetTangDocShareSession(IGNetTangConference conference) {
		super(conference);
	}

	public void setSessionCallback(IGNetTangDocShareSessionSink sink) {
	}

	public int getSessionID() {
		return 0;
	}

	public boolean hasFocus() {
		return false;
	}

	public void startView(ImageView view) {
	}

	public void stopView() {
	}

	public int getPropertyValue(String name, CGNetTangVariant value) {
		return gnettangsdkJNI.S_FALSE_get();
	}

	public IGNetTangBaseSession getAnnotationSession() {
		return null;
	}
}
