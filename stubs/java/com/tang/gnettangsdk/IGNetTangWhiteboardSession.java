package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's whiteboard (annotation) session, as one client sees it: a
 * whiteboard a desktop client opens (IGNetTangConference.shareWhiteboard, reported with
 * onSessionCreated, TMC_SESSIONTYPE_WHITEBOARD) or the annotation on a shared desktop
 * (IGNetTangDesktopSession.startAnnotation). No strokes are drawn here.
 */
public class IGNetTangWhiteboardSession extends IGNetTangBaseSession {
	private final int id;

	IGNetTangWhiteboardSession(IGNetTangConference conference, int id) {
		super(conference);
		this.id = id;
	}

	public int getSessionID() {
		return id;
	}

	/** Makes this whiteboard the one this client shows; nothing is drawn here. */
	public void setFocus() {
	}
}
