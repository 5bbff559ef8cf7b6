package org.webrtc;

/**
 * Stand-in for WebRTC's RTP receiver (see EglBase); none is ever made here.
 */
public class RtpReceiver {
}
