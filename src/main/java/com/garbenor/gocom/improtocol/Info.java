/*
 * Serializes a msg element: its attributes, body, file list, each unread message as an empty msg
 * carrying only its attributes, then its sub-elements.
 */
package com.garbenor.gocom.improtocol;

public class Info extends Msg{
	public String thumbUrl;
	public String url;
	public String title;
	public String description;
	

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder("<msg");
		sb.append(mAttris.toAttributeXml());
		sb.append(">");
		sb.append(getBodyXML());
		
		sb.append(getFileListXML());
		for(Msg msg : getmUnreadMsgs())
		{
			sb.append("<msg");
			sb.append(msg.mAttris.toAttributeXml());
			sb.append("></msg>");
		}
		
		sb.append(getSubElementXML());
		sb.append("</msg>");
		return sb.toString();
	}
}
