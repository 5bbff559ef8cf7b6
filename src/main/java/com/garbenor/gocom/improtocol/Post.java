/*
 * Packet that serialises as a self-closing post element holding only its attributes.
 */
package com.garbenor.gocom.improtocol;

public class Post extends GoComPacket{
	
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<post");
		buf.append(mAttris.toAttributeXml());
		buf.append("/>");
		return buf.toString();
	}
}
