/*
 * Builds a button element with its own attributes, followed by each child's sub_button XML in list
 * order. Callers add children through the live list returned by the getter before calling toXML,
 * and an empty list yields an empty button element.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;

/**
 * 服务主菜单
 */
public class ServiceMainMenu extends GoComPacket {

	private ArrayList<ServiceChildrenMenu> serviceChildrenMenuMsgs = new ArrayList<ServiceChildrenMenu>();
	
	public ServiceMainMenu() {
	}

	@Override
	public String toXML() {

		StringBuilder builder = new StringBuilder("<button");
		builder.append(this.mAttris.toAttributeXml());
		builder.append(">");
		for (ServiceChildrenMenu msg : serviceChildrenMenuMsgs) {
			builder.append(msg.toXML());
		}
		builder.append("</button>");
		return builder.toString();	
	}
	
	public ArrayList<ServiceChildrenMenu> getServiceChildrenMeunMsgs(){
		return this.serviceChildrenMenuMsgs;
	}
}
