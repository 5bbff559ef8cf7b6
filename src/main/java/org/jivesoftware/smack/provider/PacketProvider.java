/*
 * A provider may stop anywhere up to the element's end tag, because the reader skips the rest;
 * returning null drops the element.
 */
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a packet from a top-level element of the server's stream. The connection's reader calls
 * it with the parser on the element's start tag.
 */
public interface PacketProvider {

	Packet parsePacket(XmlPullParser parser) throws Exception;
}
