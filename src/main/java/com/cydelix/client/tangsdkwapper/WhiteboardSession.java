/*
 * Wraps one whiteboard session of the engine and passes focus requests straight to it, holding no
 * other state.
 */
package com.cydelix.client.tangsdkwapper;

import com.tang.gnettangsdk.IGNetTangWhiteboardSession;

/**
 * One whiteboard (annotation) session of the engine.
 */
public class WhiteboardSession {

	private final IGNetTangWhiteboardSession m_session;

	public WhiteboardSession(IGNetTangWhiteboardSession session) {
		m_session = session;
	}

	/**
	 * Makes this whiteboard the one shown and drawn on.
	 */
	public void setFocus() {
		m_session.setFocus();
	}
}
