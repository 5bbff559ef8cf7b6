/*
 * Filter for Org packets, handing Org.class and the namespace to GoComPacketFilter.
 */
package com.garbenor.gocom.improtocol;

public class OrgTypePacketFilter extends GoComPacketFilter{

	public OrgTypePacketFilter(String nameSpace) {
		super(Org.class, nameSpace);
	}
}
