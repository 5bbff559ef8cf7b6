/*
 * Keeps whiteboard sessions by id and tracks which one is current, with 0 meaning none.
 * setCurrentSession focuses a newly chosen session. getNextSessionId steps through the ids, so
 * callers can move from the current board to the next.
 */
package com.cydelix.client.tangsdkwapper;

import com.tang.gnettangsdk.IGNetTangWhiteboardSession;

import java.util.HashMap;

public class WhiteboardService {
	private static final String TAG = "WhiteboardService";

	private HashMap<Integer, WhiteboardSession> m_mapWBSessions = new HashMap<Integer, WhiteboardSession>();
	private int m_nCurrentSession = 0;

	public WhiteboardSession addWhiteboardSession(int sessionId, IGNetTangWhiteboardSession sink) {
		WhiteboardSession session = new WhiteboardSession(sink);
		m_mapWBSessions.put(sessionId, session);
		return session;
	}

	public void deleteWhiteboardSession(int sessionId) {
		m_mapWBSessions.remove(Integer.valueOf(sessionId));
	}

	public boolean isSessionExist(int sessionId) {
		return m_mapWBSessions.containsKey(sessionId);
	}

	public WhiteboardSession getSession(int sessionId) {
		return m_mapWBSessions.get(sessionId);
	}

	public void setCurrentSession(int sessionId) {
		// Switching to an unknown id returns early and leaves the current one unchanged; id 0
		// clears it without focusing anything.
		if (m_nCurrentSession != sessionId && sessionId != 0) {
			WhiteboardSession session = getSession(sessionId);
			if (session == null) {
				return;
			}
			session.setFocus();
		}

		m_nCurrentSession = sessionId;
	}

	public int getNextSessionId() {
		Object[] keys = m_mapWBSessions.keySet().toArray();
		if (keys.length == 0) {
			return 0;
		}

		boolean isNext = false;
		int key = 0;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(m_nCurrentSession)) {
				isNext = true;
				// Wraps around in HashMap key order: keys 3, 7 and 9 with current 9 give 3, and a
				// current id that is not in the map gives 0.
				key = (i + 1) % keys.length;
				key = (Integer) keys[key];
				break;
			}
		}
		if (isNext) {
			return key;
		} else {
			return 0;
		}
	}

	public WhiteboardSession getCurrentSession() {
		if (m_nCurrentSession == 0) {
			return null;
		}
		return m_mapWBSessions.get(m_nCurrentSession);
	}

}
