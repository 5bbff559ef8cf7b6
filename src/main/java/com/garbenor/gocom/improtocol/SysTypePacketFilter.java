/*
 * Packet filter that selects Sys packets of a given type through GoComPacketFilter.
 */
package com.garbenor.gocom.improtocol;

public class SysTypePacketFilter extends GoComPacketFilter{
	public SysTypePacketFilter(String type){
		super(Sys.class,type);
		
	}

}
