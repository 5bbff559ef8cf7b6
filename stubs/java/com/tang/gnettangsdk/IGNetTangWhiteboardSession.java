package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's whiteboard (annotation) session. This stand-in starts no
 * annotation, so none is ever handed out; the type is what the module casts to.
 */
public class IGNetTangWhiteboardSession extends IGNetTangBaseSession {
	IGNetTangWhiteboardSession(IGNetTangConference conference) {
		super(conference);
	}

	/** Makes this whiteboard the one shown; there is no other here. */
	public void setFocus() {
	}
}
