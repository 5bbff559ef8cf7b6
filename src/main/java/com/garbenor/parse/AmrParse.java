/*
 * Counts the frames of an AMR-NB file. It first checks the magic header byte by byte, then walks
 * the file frame by frame: each header byte's kind picks a size from FRAME_SIZES, and that many
 * bytes are skipped. Any read error gives 0.
 */
package com.garbenor.parse;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an AMR-NB file ("#!AMR\n", then frames of 20 ms each led by a header byte whose bits 3
 * to 6 give the frame's kind and so its size).
 */
public class AmrParse {

	private static final byte[] MAGIC = "#!AMR\n".getBytes();

	/** speech bytes after the header byte, by frame kind (8: comfort noise, 15: no data) */
	private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

	/** the number of frames in the file, 0 when it is not an AMR-NB file */
	public static int parseFrameCount(String path) {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(path));
			try {
				for (byte b : MAGIC) {
					if (in.read() != (b & 0xff)) {
						return 0;
					}
				}
				int count = 0;
				int header;
				while ((header = in.read()) != -1) {
					// Shifting and masking leave 0 to 15, so the index is always in range; for
					// example, header 0x3C gives kind 7 and 31 bytes, and kinds with size 0 still
					// count as frames.
					int size = FRAME_SIZES[(header >> 3) & 0x0f];
					// A frame cut short by the end of the file is not counted.
					if (!skipFully(in, size)) {
						break;
					}
					count++;
				}
				return count;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	private static boolean skipFully(InputStream in, int n) throws IOException {
		while (n > 0) {
			// skip may move fewer bytes or none; a zero result is told apart from the end of the
			// file by reading one byte.
			long skipped = in.skip(n);
			if (skipped <= 0) {
				if (in.read() == -1) {
					return false;
				}
				skipped = 1;
			}
			n -= skipped;
		}
		return true;
	}
}
