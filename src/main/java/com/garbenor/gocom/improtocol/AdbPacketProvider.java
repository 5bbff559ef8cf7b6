/*
 * Parses an adb element into an Adb by stepping the pull parser forward event by event.
 * parsePacket reads the root attributes and dispatches each start tag by name to fill the snapshot
 * lists. It hands add and delete to helpers that consume events up to their own closing tag, so
 * their nested entries never reach the top-level dispatch. Parsing stops at the adb end tag.
 */
package com.garbenor.gocom.improtocol;

import java.io.IOException;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdbPacketProvider implements PacketProvider {

	public AdbPacketProvider() {
		super();
	}

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Adb pack = new Adb();
		pack.mAttris.parserAttribute(parser);
		boolean done = false;
		while (!done) {
			// Start tags other than d, g, p, o, add and delete, and end tags other than adb, pass
			// through without effect.
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("d")) {
					pack.mDepartmembers.add(new Departmember(parser));
				}  else if (parser.getName().equals("g")) {
					// At top level a g element becomes a Group built from all of its attributes.
					Group g = new Group(new AttributeHelper(parser));
					pack.mGroups.add(g);
				}else if (parser.getName().equals("p")) {
					// getAttributeValue returns null for an absent attribute, so a p element
					// without name or usertype yields a User with those values null.
					User u = new User(parser.getAttributeValue("", "id"), parser.getAttributeValue("", "name"), 
							parser.getAttributeValue("", "usertype"));
					pack.mUsers.add(u);
				}else if (parser.getName().equals("o")) {
					Org org = new Org(parser.getAttributeValue("", "id"), 
							parser.getAttributeValue("", "name"), 
							parser.getAttributeValue("", "url"));
					pack.mOrgs.add(org);	
				} else if (parser.getName().equals("add")) {
					parserAdd(pack, parser);
				} else if (parser.getName().equals("delete")) {
					parserDelete(pack, parser);
				} 
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("adb")) {
					done = true;
				}
				break;
			}
		}
		return pack;
	}

	/**
	 * Collects bare IDs from the children of add: d goes to departments, q to groups, g to
	 * discussions and p to users, and other child tags are ignored. A missing id attribute adds
	 * null to the list.
	 */
	private void parserAdd(Adb pack, XmlPullParser parser) throws XmlPullParserException,
			IOException {
		boolean done = false;
		while (!done) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("d")) {
					pack.mAddDeparts.add(parser.getAttributeValue("", "id"));
				} else if (parser.getName().equals("q")) {
					pack.mAddGroups.add(parser.getAttributeValue("", "id"));
				} else if (parser.getName().equals("g")) {
					pack.mAddDiscussions.add(parser.getAttributeValue("", "id"));
				} else if (parser.getName().equals("p")) {
					pack.mAddUsers.add(parser.getAttributeValue("", "id"));
				}
				
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("add")) {
					done = true;
				}
				break;
			}
		}
	}
	
	/**
	 * Mirrors parserAdd for the delete block, filling the delete lists with the same tag mapping
	 * until the delete end tag.
	 */
	private void parserDelete(Adb pack, XmlPullParser parser) throws XmlPullParserException,
			IOException {
		boolean done = false;
		while (!done) {
			switch (parser.next()) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("d")) {
					pack.mDeleteDeparts.add(parser.getAttributeValue("", "id"));
				} else if (parser.getName().equals("q")) {
					pack.mDeleteGroups.add(parser.getAttributeValue("", "id"));
				} else if (parser.getName().equals("g")) {
					pack.mDeleteDiscussions.add(parser.getAttributeValue("", "id"));
				} else if (parser.getName().equals("p")) {
					pack.mDeleteUsers.add(parser.getAttributeValue("", "id"));
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("delete")) {
					done = true;
				}
				break;
			}
		}
	}
}
