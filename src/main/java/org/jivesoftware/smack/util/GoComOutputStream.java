/*
 * Each write builds the whole frame in one array and hands it to the wrapped stream in a single
 * write, leaving the flush to the caller. The mode is read from the static encryptMode, and KEY,
 * IV and the RSA key are static too, so every stream shares these settings.
 */
package org.jivesoftware.smack.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes each block handed to write(byte[], int, int) (one stanza) as one frame, the layout
 * GoComInputStream reads: the length of the rest (4 bytes, little-endian), the type byte
 * (encryptMode), 4 reserved bytes (zero), the payload. The payload is encrypted as the type says:
 * 4 with the RSA public key, 5 and 2 with AES (KEY, IV); any other type is sent plain.
 */
public class GoComOutputStream extends FilterOutputStream {

	public static String KEY;
	public static String IV;
	public static int encryptMode;

	public GoComOutputStream(OutputStream os) {
		super(os);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Read once, so that the type byte always matches the cipher that was used, even if
		// encryptMode changes during the call.
		int mode = encryptMode;
		byte[] payload;
		if (mode == 4) {
			payload = CipherUtils.encryptByRsaPublic(b, CipherUtils.publicRSA, off, len);
		} else if (mode == 5) {
			payload = CipherUtils.encryptByAesDynamic(KEY, IV, b, off, len);
		} else if (mode == 2) {
			payload = CipherUtils.encryptByAes(KEY, b, off, len);
		} else {
			payload = Arrays.copyOfRange(b, off, off + len);
		}
		if (payload == null) {
			throw new IOException("could not encrypt the data , " + mode);
		}
		// The length counts the type byte, the 4 reserved bytes and the payload, but not its own 4
		// bytes: a 100-byte payload gives 105 and a 109-byte frame.
		int totalLength = payload.length + 5;
		byte[] frame = new byte[totalLength + 4];
		frame[0] = (byte) totalLength;
		frame[1] = (byte) (totalLength >> 8);
		frame[2] = (byte) (totalLength >> 16);
		frame[3] = (byte) (totalLength >> 24);
		frame[4] = (byte) mode;
		// Bytes 5 to 8 stay zero from the new array.
		System.arraycopy(payload, 0, frame, 9, payload.length);
		out.write(frame);
	}

	// A length of zero and nothing after it: GoComInputStream reads it as a ping.
	public void writePing() throws IOException {
		out.write(new byte[4]);
		out.flush();
	}
}
