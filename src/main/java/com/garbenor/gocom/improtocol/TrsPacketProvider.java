/*
 * Builds a Trs packet by copying the attributes of the parser's current element into its attribute
 * store; it reads no nested elements itself.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class TrsPacketProvider implements PacketProvider {
	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Trs trs = new Trs();
		trs.mAttris.parserAttribute(parser);
		return trs;
	}
}
