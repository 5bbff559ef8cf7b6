package com.tang.gnettangsdk;

/**
 * Stand-in for the conferencing engine's chat session: a message goes to the other clients of the
 * conference, to all of them (public) or to the participant named (private).
 */
public class IGNetTangChatSession extends IGNetTangBaseSession {
	private IGNetTangChatSessionSink sink;

	IGNetTangChatSession(IGNetTangConference conference) {
		super(conference);
	}

	public void setSessionCallback(IGNetTangChatSessionSink sink) {
		this.sink = sink;
	}

	/**
	 * Sends msg to toUserName: empty for everybody, else the participant with that name, or with
	 * that user id written as a number. Returns S_FALSE when nobody is addressed.
	 */
	public int SendMessage(String toUserName, String msg) {
		TangConferenceRoom room = conference.room();
		if (room == null) {
			return gnettangsdkJNI.S_FALSE_get();
		}
		IGNetTangUser receiver = null;
		if (toUserName != null && toUserName.length() > 0) {
			for (IGNetTangUser u : room.users) {
				if (toUserName.equals(u.getUserName()) || toUserName.equals(String.valueOf(u.getUserID()))) {
					receiver = u;
					break;
				}
			}
			if (receiver == null) {
				return gnettangsdkJNI.S_FALSE_get();
			}
		}
		final IGNetTangChatMessage message = new IGNetTangChatMessage(conference.myself(), receiver, msg,
				System.currentTimeMillis());
		for (IGNetTangConference c : room.clientsSnapshot()) {
			if (c != conference && (receiver == null || c.myself() == receiver)) {
				final IGNetTangChatSession to = c.chat;
				TangConferenceRoom.post(new Runnable() {
					@Override
					public void run() {
						if (to.sink != null) {
							to.sink.onChatMessageReceived(message);
						}
					}
				});
			}
		}
		return gnettangsdkJNI.S_OK_get();
	}

	/** Releases the session: no more messages reach its sink. */
	public void delete() {
		sink = null;
	}
}
