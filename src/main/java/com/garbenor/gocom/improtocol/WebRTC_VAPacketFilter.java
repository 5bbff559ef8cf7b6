/*
 * Accepts a packet only if it is of the given class and, when an attribute set was supplied, each
 * attribute in that set equals the packet's attribute of the same name, ignoring case.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;

public class WebRTC_VAPacketFilter extends PacketTypeFilter {
	
	public WebRTC_VAPacketFilter(Class<?> packetType){
		super(packetType);
	}
	
	public WebRTC_VAPacketFilter(Class<?> packetType, AttributeHelper ts) {
		super(packetType);
		mAttris = ts;
	}

	private AttributeHelper mAttris;

	@Override
	public boolean accept(Packet packet) {
		if (super.accept(packet)) {
			// without attributes to match, any packet of the type passes
			if (mAttris == null) {
				return true;
			}
			// The cast reaches the packet's attribute store, so packet types given here must
			// extend GoComPacket or it throws ClassCastException.
			GoComPacket trs = (GoComPacket) packet;
			for (String name : mAttris.getAttributeNames()) {
				if (!mAttris.getAttributeValue(name).equalsIgnoreCase(
						trs.mAttris.getAttributeValue(name))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
