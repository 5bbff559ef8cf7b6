/*
 * Packet that writes itself as an empty trs element carrying every stored attribute.
 */
package com.garbenor.gocom.improtocol;

public class Trs extends GoComPacket {
	
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<trs").append(mAttris.toAttributeXml())
				.append("/>");
		return buf.toString();
	}
}
