/*
 * Parses a blog packet into a Blog, taking the root tag's attributes first and then filling fields
 * from child elements until the closing blog tag.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.utils.StringUitls;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.xmlpull.v1.XmlPullParser;

public class BlogPacketProvider implements PacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Blog blog = new Blog();
		blog.mAttris.parserAttribute(parser);
		boolean goon = true;
		while(goon){
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG){
				if(parser.getName().equals("content")){
					// content and original_text are passed through
					// StringUitls.escapeReplaceReverse, while to, toname and original_image are
					// stored as read.
					blog.content = StringUitls.escapeReplaceReverse(parser.nextText());
				}else if(parser.getName().equals("to")){
					blog.toUserId = parser.nextText();
				}else if (parser.getName().equals("toname")) {
					blog.toUserName = parser.nextText();
				}else if(parser.getName().equals("original_text")){
					blog.originalText = StringUitls.escapeReplaceReverse(parser.nextText());
				}else if(parser.getName().equals("original_image")){
					blog.originalImageUrl = parser.nextText();
				}else if (parser.getName().equals("d")) {
					blog.getDepartmemberList().add(new Departmember(parser));
				}else if (parser.getName().equals("u")) {
					blog.getDepartmemberList().add(new Departmember(parser));
				}
			}else if(eventType == XmlPullParser.END_TAG){
				if(parser.getName().equals("blog")){
					goon = false;
				}
			}
		}
		return blog;
	}

}
