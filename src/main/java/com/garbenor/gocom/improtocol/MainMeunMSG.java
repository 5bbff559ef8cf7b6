/*
 * Serializes a main_menu_button element: its attributes, then each child menu's own XML in list
 * order. The getter returns the list itself, so callers fill it before calling toXML.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;

public class MainMeunMSG extends GoComPacket {

	private ArrayList<ChildrenMenuMsg> childrenMenuMsgs = new ArrayList<ChildrenMenuMsg>();

	public ArrayList<ChildrenMenuMsg> getChildrenMeunMsgs() {
		return childrenMenuMsgs;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<main_menu_button");
		sb.append(mAttris.toAttributeXml());
		sb.append(">");
		for(ChildrenMenuMsg cmsg : childrenMenuMsgs)
			sb.append(cmsg.toXML());
		sb.append("</main_menu_button>");
		return sb.toString();
	}
}
