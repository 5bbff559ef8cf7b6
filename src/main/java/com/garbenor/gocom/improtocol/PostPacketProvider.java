/*
 * Builds a Post from the attributes of the current start tag. The method itself reads no further
 * parser events, so any nested content is left for the caller.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class PostPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser xmlParser)
			throws Exception {
		Post post = new Post();
		post.mAttris.parserAttribute(xmlParser);
		return post;
	}

}
