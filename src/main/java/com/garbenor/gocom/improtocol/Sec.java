/*
 * Serializes as a self-closing sec element that carries only the packet's attributes. The key and
 * iv fields are not written by toXML, so what is sent is whatever mAttris holds.
 */
package com.garbenor.gocom.improtocol;

/**
 * The sec packet of the stream's key exchange: the client sends its AES key and iv (Base64) and
 * the server echoes them.
 */
public class Sec extends GoComPacket {

	private String mKey;
	private String mIv;

	@Override
	public String toXML() {
		return "<sec" + mAttris.toAttributeXml() + "/>";
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getIv() {
		return mIv;
	}

	public void setIv(String iv) {
		mIv = iv;
	}
}
