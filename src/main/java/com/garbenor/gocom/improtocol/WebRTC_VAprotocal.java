/*
 * Serializes as a self-closing va element whose only content is the packet's attributes, so all
 * signalling data travels in mAttris.
 */
package com.garbenor.gocom.improtocol;

/**
 * A va packet: the WebRTC call signalling (request, response, sdp, candidate, close) one client
 * relays to the other through the server.
 */
public class WebRTC_VAprotocal extends GoComPacket {

	@Override
	public String toXML() {
		return "<va" + mAttris.toAttributeXml() + "/>";
	}
}
