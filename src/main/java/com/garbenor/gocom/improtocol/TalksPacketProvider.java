/*
 * Builds a Talk from a talks element. The root's attributes go to the packet, then each child
 * start tag up to the closing talks tag becomes a TalkState.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class TalksPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Talk packet=new Talk();
		packet.mAttris.parserAttribute(parser);
		// The root element is also read as a TalkState, so the list starts with an entry holding
		// the talks attributes; with two i children the list ends up with three entries.
		packet.addTalk(new TalkState(parser));
		boolean flag=true;
		while(flag){
			int type=parser.next();
			 if(type==XmlPullParser.START_TAG){
				 packet.addTalk(new TalkState(parser));
			 }else if(type==XmlPullParser.END_TAG){
				 if(parser.getName().equals("talks"))
					 flag=false;
			 }
		}
		return packet;
	}

}
