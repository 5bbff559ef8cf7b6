/*
 * Builds an Org from an org element. Its attributes are read from the current start tag, and then
 * every nested start tag up to the closing org tag becomes a Departmember. When the org has a
 * non-empty domain attribute, members without their own domain take it on, and a member with a
 * domain keeps its own.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class OrgPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser xmlParser)
			throws Exception {
		Org org = new Org();
		org.mAttris.parserAttribute(xmlParser);
		String domain = org.mAttris.getAttributeValue("domain");
		boolean done = false;
		while (!done) {
			int eventType = xmlParser.next();
			if (eventType == XmlPullParser.START_TAG) {
				Departmember member = new Departmember(xmlParser);
				if(!TextUtils.isEmpty(domain)){
					if(TextUtils.isEmpty(member.getDomain())){
						member.setmDomain(domain);
					}
				}
				org.addDepartMember(member);
			}
			else if (eventType == XmlPullParser.END_TAG) {
				if (xmlParser.getName().equals("org")) {
					done = true;
				}
			}
		}
		return org;
	}

}
