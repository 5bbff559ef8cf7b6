/*
 * Parses a sysmsg element into a Sysmsg by copying only the current tag's attributes; child
 * content is not read.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class SysmsgPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Sysmsg packet=new Sysmsg();
		packet.mAttris.parserAttribute(parser);
		return packet;
	}

}
