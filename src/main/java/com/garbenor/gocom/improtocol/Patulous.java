/*
 * Packet that serialises as a self-closing patulous element carrying only its attributes.
 */
package com.garbenor.gocom.improtocol;

public class Patulous extends GoComPacket{

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<patulous");
		builder.append(mAttris.toAttributeXml());
		builder.append("/>");
		return builder.toString();
	}

}
