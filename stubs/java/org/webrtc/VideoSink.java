package org.webrtc;

/**
 * Stand-in for WebRTC's video frame consumer (see EglBase); no frames are produced here.
 */
public interface VideoSink {
}
