/*
 * Writes a self-closing mail element that carries only the packet's attributes.
 */
package com.garbenor.gocom.improtocol;

public class Mail extends GoComPacket {

	@Override
	public String toXML() {
		StringBuffer sb=new StringBuffer("<mail");
		sb.append(mAttris.toAttributeXml());
		sb.append("/>");
		return sb.toString();
	}
}
