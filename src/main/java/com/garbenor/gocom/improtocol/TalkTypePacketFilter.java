/*
 * Packet filter that selects Talk packets of a given type through GoComPacketFilter.
 */
package com.garbenor.gocom.improtocol;

public class TalkTypePacketFilter extends GoComPacketFilter{
	public TalkTypePacketFilter(String type){
		super(Talk.class,type);
		
	}

}
