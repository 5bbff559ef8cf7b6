/*
 * Smack packet provider that turns an incoming ack element into an Ack by copying the current
 * tag's attributes into its mAttris.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class AckPacketProvider implements PacketProvider{

	public AckPacketProvider() {
		super();
	}

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Ack pack = new Ack();
		pack.mAttris.parserAttribute(parser);
		return pack;
	}

}
