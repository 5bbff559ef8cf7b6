package com.ambarella.streamview;

import java.nio.ByteBuffer;

/**
 * Stand-in for the hardware camera stream SDK (not served; it decodes the camera's stream
 * natively). No camera is attached here: startWifi opens nothing, so the listener is never told
 * that frames are ready and the buffer is never filled.
 */
public class AmbaStreamSource {
	public static void setListener(AmbaStreamListener listener) {
	}

	public static void startWifi(String url) {
	}

	public static void stopWifi() {
	}

	public static void setBuffer(ByteBuffer buffer) {
	}
}
