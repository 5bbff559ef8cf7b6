/*
 * Builds a WebRTC_VAprotocal packet from the attributes of a va element, then reads events until a
 * va end tag, so nested content is consumed but not kept.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class VAPacketProvider implements PacketProvider {
	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		final WebRTC_VAprotocal p = new WebRTC_VAprotocal();
		p.mAttris.parserAttribute(parser);
		boolean done = false;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("va")) {
					done = true;
				}
			}
		}

		return p;
	}
}
