/*
 * Writes a packet's attributes as one self-closing children_menu_button tag with no child content.
 */
package com.garbenor.gocom.improtocol;

public class ChildrenMenuMsg extends GoComPacket{

	@Override
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<children_menu_button");
		sb.append(mAttris.toAttributeXml());
		sb.append("/>");
		return sb.toString();
	}

}
