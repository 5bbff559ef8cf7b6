package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WebRTC's media constraints (see EglBase): mandatory and optional key/value pairs.
 */
public class MediaConstraints {
	public static class KeyValuePair {
		final String key;
		final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public final List<KeyValuePair> mandatory = new ArrayList<KeyValuePair>();
	public final List<KeyValuePair> optional = new ArrayList<KeyValuePair>();

	boolean isTrue(String key) {
		for (KeyValuePair pair : mandatory) {
			if (pair.key.equals(key)) {
				return "true".equals(pair.value);
			}
		}
		return false;
	}
}
