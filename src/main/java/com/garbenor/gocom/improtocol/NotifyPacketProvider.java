/*
 * Reads a sys stanza into a new Notify: attributes first, then each global, user, group or group2
 * child until the sys end tag. Other tags are skipped.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class NotifyPacketProvider implements PacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		boolean process = true;
		Notify p = new Notify();
		p.mAttris.parserAttribute(parser);
		while (process) {
			int state = parser.next();
			if (state == XmlPullParser.START_TAG) {
				if (parser.getName().equals("global")) {
					AttributeHelper helper = new AttributeHelper(parser);
					// Only the exact string "true" sets the flag; any other value sets it false.
					p.mGlobal = helper.getAttributeValue("notify").equals("true");
				} else if (parser.getName().equals("user")) {
					AttributeHelper helper = new AttributeHelper(parser);
					// Ids are appended in document order, and duplicates are kept.
					p.mUserids.add(helper.getAttributeValue("id"));
				} else if (parser.getName().equals("group")) {
					AttributeHelper helper = new AttributeHelper(parser);
					p.mGroupids.add(helper.getAttributeValue("id"));
				} else if (parser.getName().equals("group2")) {
					AttributeHelper helper = new AttributeHelper(parser);
					p.mGroup2ids.add(helper.getAttributeValue("id"));
				}
			} else if (state == XmlPullParser.END_TAG) {
				if (parser.getName().equals("sys")) {
					process = !process;// false
				}
			}
		}
		return p;
	}
}
