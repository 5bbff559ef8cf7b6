package com.ambarella.streamview;

/**
 * Stand-in for the hardware camera stream SDK's listener (not served): stream events (1 = frames
 * ready in the buffer given to AmbaStreamSource.setBuffer) and raw data.
 */
public interface AmbaStreamListener {
	void onStreamViewEvent(int event);

	void testReceive(byte[] data);
}
