/*
 * Builds a Mail only from the attributes of the current start tag. The parser is never advanced,
 * so any children are left unread.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class MailPacketProvider implements PacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Mail mail=new Mail();
		mail.mAttris.parserAttribute(parser);
		return mail;
	}
}
