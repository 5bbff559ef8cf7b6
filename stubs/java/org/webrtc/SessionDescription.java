package org.webrtc;

/**
 * Stand-in for WebRTC's session description (see EglBase): an offer or answer and its SDP text.
 */
public class SessionDescription {
	public enum Type {
		OFFER,
		ANSWER;

		public static Type fromCanonicalForm(String canonical) {
			return Type.valueOf(canonical.toUpperCase());
		}
	}

	public final Type type;
	public final String description;

	public SessionDescription(Type type, String description) {
		this.type = type;
		this.description = description;
	}
}
