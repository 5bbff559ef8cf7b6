package org.webrtc;

/**
 * Stand-in for WebRTC's audio track (see EglBase); no sound is carried.
 */
public class AudioTrack extends MediaStreamTrack {
}
