/*
 * Builds a News from only the current element's attributes and leaves the parser on its start tag.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class NewsPacketProvider implements PacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		News news = new News();
		news.mAttris.parserAttribute(parser);
		return news;
	}

}
