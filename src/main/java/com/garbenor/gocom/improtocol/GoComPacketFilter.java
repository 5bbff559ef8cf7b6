/*
 * Packet filter that first lets the parent type filter check the packet's class, then matches
 * either on the packet's type attribute or on every attribute of a template helper.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;

public class GoComPacketFilter extends PacketTypeFilter{

	private final String mType;
	
	private AttributeHelper mAttris;
	
	public GoComPacketFilter(Class<?> packetType,String type) {
		super(packetType);
		mType = type;
	}
	
	public GoComPacketFilter(Class<?> packetType,AttributeHelper attris) {
		super(packetType);
		mType = null;
		mAttris = attris;
	}
	
	@Override
	public boolean accept(Packet packet) {
		if(super.accept(packet)){
			GoComPacket gocompacket = (GoComPacket)packet;
			// In template mode, each template attribute must equal the packet's value ignoring
			// case, and a packet lacking one of them is rejected. An empty template accepts any
			// packet of the class.
			if(mType == null){
				for(String name : mAttris.getAttributeNames()){
					if(!mAttris.getAttributeValue(name).equalsIgnoreCase(gocompacket.mAttris.getAttributeValue(name)))
						return false;
				}
				return true;
			}
			// Type mode is case-sensitive, and a packet with no type attribute never matches.
			return mType.equals(gocompacket.mAttris.getAttributeValue("type"));
		}else{
			return false;
		}
	}

}
