/*
 * Top of the service menu tree: toXML writes a menu element with its own attributes and nests the
 * button XML of each main menu in list order, and each button nests its own sub_button entries.
 * Main menus are added by changing the list returned from getServiceMainMeunMsgs.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;

/**
 * 服务主菜单消息
 */
public class ServiceMenuMsg extends GoComPacket
{
	
	private ArrayList<ServiceMainMenu> serviceMainMeunMSGs = new ArrayList<ServiceMainMenu>();

	@Override
	public String toXML()
	{
		StringBuilder builder = new StringBuilder("<menu");
		builder.append(this.mAttris.toAttributeXml());
		builder.append(">");
		for (ServiceMainMenu msg : serviceMainMeunMSGs) {
			builder.append(msg.toXML());
		}
		builder.append("</menu>");
		return builder.toString();
	}
	
	public ArrayList<ServiceMainMenu> getServiceMainMeunMsgs(){
		return this.serviceMainMeunMSGs;
	}
}
