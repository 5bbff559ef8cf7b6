/*
 * Writes one submenu entry as a self-closing sub_button element whose attributes come from the
 * inherited attribute helper.
 */
package com.garbenor.gocom.improtocol;

/**
 * 服务子菜单
 */
public class ServiceChildrenMenu extends GoComPacket{
	
	public ServiceChildrenMenu(){}

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder("<sub_button");
		builder.append(this.mAttris.toAttributeXml());
		builder.append("/>");
		
		return builder.toString();	
	}

}
