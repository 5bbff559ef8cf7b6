/*
 * Turns a framed, optionally encrypted byte stream into plain bytes for the reader above it.
 * Whenever no frame is loaded, initBuffer reads one frame from the wrapped stream, decrypts it
 * with CipherUtils according to its type byte, and stores it in mBuffer. The read methods then
 * hand out bytes from mBuffer and drop it once it is used up, so the next read pulls a new frame.
 * A single read call never mixes bytes from two frames.
 */
package org.jivesoftware.smack.util;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jivesoftware.smack.XMPPConnection;

public class GoComInputStream extends FilterInputStream {
	/**
	 * Plain bytes of the current frame, or null when none is loaded or the last one ran out.
	 */
	private byte[] mBuffer;
	/**
	 * Index of the next byte of mBuffer to hand out. initBuffer resets it to 0.
	 */
	private int mPos;
	
	public GoComInputStream(InputStream is) {
		super(is);
	}
	
	
    @Override
    public int read() throws IOException {
    	System.out.println("read onebyte");
    	if( mBuffer == null ) {
        	initBuffer();
        }
    	// Returns -1 once the current frame is used up and clears mBuffer, so the next call loads
    	// the next frame.
    	if(mPos < mBuffer.length ) {
    		return mBuffer[mPos++] & 0xFF;
    	}else {
    		mBuffer = null;
    		return -1;
    	}
    }
    
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
    	if( mBuffer == null ) {
        	initBuffer();
        }
    	// A frame that could not be decrypted leaves mBuffer null, and the call reports 0 bytes;
    	// the next call tries a new frame.
    	if( mBuffer == null)
    		return 0;
    	int count = 0;
    	int read = 0;
    	// Copies at most len bytes and stops at the frame's end. With 10 bytes left and len 4, it
    	// returns 4 and keeps the frame; with len 20, it returns 10 and clears the frame.
    	while (count < len) {
			if (mPos < mBuffer.length) {
				b[off + count] = mBuffer[mPos++];
				count++;
				read++;
			} else {
				mBuffer = null;
				// Reached only when the frame had no bytes left on entry, such as a decrypted
				// payload of length zero; the call then returns 0.
				if(read == 0) {
					if(XMPPConnection.logger != null){
						XMPPConnection.logger.warning("current mPos : " + mPos + " , readCount " + read);
					}
					return 0;
				}
				break;
			}
		}
    	// Clears a frame whose last byte was taken exactly as count reached len, so the next call
    	// loads a fresh frame.
    	if(mBuffer != null && mPos >= mBuffer.length) {
    		mBuffer = null;
    	}
    	return count;
    }
    
    // Reads one frame: 4-byte little-endian total length, 1-byte type, then the payload.
    // An all-zero length is treated as a ping.
    private synchronized void initBuffer() throws IOException {
    	mPos = 0;
    	byte[] lengthBytes = new byte[4];
    	int resid = 4;
    	int r = 0;
    	while (true) {
			r = in.read(lengthBytes, lengthBytes.length - resid, resid);
			if (r < 0)
				throw new EOFException();
			resid -= r;
			if (resid <= 0)
				break;
		}
    	// Four zero length bytes are a whole frame by themselves: no type byte or payload is read,
    	// and the reader receives the text `<ping />` instead.
    	if(lengthBytes[0] == 0 && lengthBytes[1] == 0 && lengthBytes[2] == 0 && lengthBytes[3] == 0 ) {
    		mBuffer = new String("<ping />").getBytes();
    	}else {
    		// The length bytes are copied into data so lBytesToInt can decode them. The five
    		// further bytes read fill index 4 with the frame type and indexes 5 to 8, which this
    		// method does not inspect.
    		byte[] data = new byte[9];
        	data[0] = lengthBytes[0];
        	data[1] = lengthBytes[1];
        	data[2] = lengthBytes[2];
        	data[3] = lengthBytes[3];
        	resid = 5;
        	r=0;
        	
        	while (true) {
    			r = in.read(data, data.length - resid, resid);
    			if (r < 0)
    				throw new EOFException();
    			resid -= r;
    			if (resid <= 0)
    				break;
    		}
        	int totalLength = lBytesToInt(data);
        	// The payload is totalLength minus 5 bytes. For example, length bytes 0x0A 0x01 0x00
        	// 0x00 give 266 and a 261-byte payload. Values of 5 or less, or above 1000000, raise
        	// an IOException.
        	if(totalLength <= 5 || totalLength > 1000000 ) {
        		System.out.println("read error totalLength:" + totalLength);
        		throw new IOException("msg is wrong");
        	}
        	byte[] msgData = new byte[totalLength - 5];
        	resid = msgData.length;
    		r = 0;
    		int index = 0;
    		while (true) {
    			r = in.read(msgData, index, resid);
    			if (r < 0)
    				throw new EOFException();
    			resid -= r;
    			index += r;
    			if (resid <= 0){
    				break;
    			}
    		}
    		// Type 2 uses AES with the fixed IV, type 4 uses RSA with publicRSA, and type 5 uses
    		// AES with GoComOutputStream.IV passed explicitly. Any other type keeps the payload
    		// exactly as read.
    		if(data[4] == 2){
    			msgData = CipherUtils.decryptByAes(GoComOutputStream.KEY, msgData);
    		}else
    		if(data[4] == 4){
    			msgData = CipherUtils.decryptByRsaPublic(msgData, CipherUtils.publicRSA);
    		}else
    		if(data[4] == 5){
    			msgData = CipherUtils.decryptByDynamicAes( GoComOutputStream.KEY,GoComOutputStream.IV, msgData);
    		}
    		// A null here means decryption failed. It is only logged, and mBuffer becomes null, so
    		// read(byte[], int, int) returns 0.
    		if(msgData == null){
    			if(XMPPConnection.logger != null){
    				try {
						XMPPConnection.logger.warning("could not decrypt the data , " + data[4] + " , " + (totalLength - 5));
					} catch (Exception e) {
						e.printStackTrace();
					}
    			}
    		}
    		if(msgData != null && XMPPConnection.logger != null){
				try {
					XMPPConnection.logger.warning("receive protocol : " + new String(msgData,"utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    		mBuffer = msgData;
    	}
    	
    }
	/**
	 * Reads four bytes in big-endian order; initBuffer does not call it.
	 */
	public int hBytesToInt(byte[] temp) {
		int n = 0;
		for (int i = 0; i < 3; i++) {
			n += (temp[i] > 0 ? temp[i] : 256 + temp[i]);
			n *= 256;
		}
		n += (temp[3] >= 0 ? temp[3] : 256 + temp[3]);
		return n;
	}

	/**
	 * Decodes four bytes as a little-endian int, adding 256 to each negative byte. The bytes 0x00
	 * 0x00 0x00 0x80 exceed Integer.MAX_VALUE and wrap to a negative value, which initBuffer
	 * rejects through its test for 5 or less.
	 */
	public int lBytesToInt(byte[] temp) {
		int n = 0;
		for (int i = 0; i < 3; i++) {
			n += (temp[3 - i] >= 0 ? temp[3 - i] : 256 + temp[3 - i]);
			n *= 256;
		}
		n += (temp[0] >= 0 ? temp[0] : 256 + temp[0]);
		return n;
	}

}
