/*
 * A sysmsg packet, written out as one self-closing element that carries only its stored
 * attributes.
 */
package com.garbenor.gocom.improtocol;

public class Sysmsg extends GoComPacket{

	@Override
	public String toXML() {
		StringBuffer stringBuffer=new StringBuffer();
		stringBuffer.append("<sysmsg").append(mAttris.toAttributeXml())
		.append("/>");
		return stringBuffer.toString();
	}

}
