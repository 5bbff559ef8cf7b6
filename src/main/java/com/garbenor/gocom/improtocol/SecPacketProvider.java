/*
 * Parses a sec element into a Sec packet. The start tag's attributes are stored on the packet, and
 * the parser then skips any nested content up to the first closing sec tag it meets, leaving the
 * parser on that tag for the caller.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class SecPacketProvider implements PacketProvider {
	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Sec ret = new Sec();
		ret.mAttris.parserAttribute(parser);
		
		// 跳到sec结束标签
		boolean exit = false;
		while(!exit){
			int eventType = parser.next();
			if(eventType == XmlPullParser.END_TAG && parser.getName().equals("sec")){
				exit = true;
			}
		}
		return ret;
	}
}
