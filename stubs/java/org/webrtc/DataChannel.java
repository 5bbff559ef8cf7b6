package org.webrtc;

/**
 * Stand-in for WebRTC's data channel (see EglBase); none is ever opened here.
 */
public class DataChannel {
}
