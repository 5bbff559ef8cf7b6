/*
 * Serializes a menu strip packet: the opening menustrip tag with the packet's attributes, then
 * each main menu entry's own XML in list order, then the closing tag.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;

/**
 * A service account's menu strip (menustrip): its main buttons with their children.
 */
public class MeunMsg extends GoComPacket {

	/**
	 * Filled through the returned list; the order of the entries here is the order they are
	 * written.
	 */
	private ArrayList<MainMeunMSG> mainMeunMsgs = new ArrayList<MainMeunMSG>();

	public ArrayList<MainMeunMSG> getMainMeunMsgs() {
		return mainMeunMsgs;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<menustrip");
		sb.append(mAttris.toAttributeXml());
		sb.append(">");
		for (MainMeunMSG msg : mainMeunMsgs) {
			sb.append(msg.toXML());
		}
		sb.append("</menustrip>");
		return sb.toString();
	}
}
