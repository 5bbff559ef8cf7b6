/*
 * Parses a whitelist packet by copying the element's attributes, then walking events until the
 * whitelist end tag. Only when the type attribute is getwhitelist does each u element become a
 * User built from its id and name attributes, added in document order.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class WhitelistPacketProvider implements PacketProvider {
	@Override
	public Packet parsePacket(XmlPullParser parser)
			throws Exception {
		final Whitelist p = new Whitelist();
		p.mAttris.parserAttribute(parser);
		String type = p.mAttris.getAttributeValue("type");
		
		boolean done = false;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if(type.equals("getwhitelist") && parser.getName().equals("u")){
					User buddy = new User(parser.getAttributeValue("", "id"),parser.getAttributeValue("", "name"));
					p.addWhitelistUser(buddy);
				}
				
				
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("whitelist")) {
					done = true;
				}
			}
		}

		return p;
	}
}
