package org.webrtc;

/**
 * Stand-in for WebRTC's receiver of captured frames (see EglBase); no frames are captured here.
 */
public interface CapturerObserver {
}
