/*
 * Parses a pkg element by looking at its first child. A msg child is read past up to the closing
 * pkg tag, and any child other than msg or grp yields null. A grp child becomes a Grp filled from
 * its attributes and nested elements until the closing grp tag. Inside grp, the type and msgtype
 * attributes decide how each nested start tag is read, and the richmsg tree gathered along the way
 * is attached only when grp closes.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import com.garbenor.im.CompositeMsgItem;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class PkgPacketProvider extends BaseMsgPacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser xmlParser) throws Exception {
		// Moves from the pkg start tag to its first child; the branch taken depends on that
		// child's name.
		xmlParser.next();
		boolean isC2c = xmlParser.getName().equals("msg");
		if (isC2c) {
			Msg msg = new Msg();
			String type = msg.mAttris.getAttributeValue("type");
			msg.mAttris.parserAttribute(xmlParser);
			boolean done = false;
			// the parsed msg is not returned; this only skips to the end of the pkg element
			while (!done) {
				int eventType = xmlParser.next();
				if (eventType == XmlPullParser.START_TAG) {
					
				}
				else if (eventType == XmlPullParser.END_TAG) {
					if (xmlParser.getName().equals("pkg")) {
						done = true;
					}
				}
			}
		}
		else if (xmlParser.getName().equals("grp")) {
			Grp group = new Grp();
			group.mAttris.parserAttribute(xmlParser);
			String type = group.mAttris.getAttributeValue("type");
			String msgtype = group.mAttris.getAttributeValue("msgtype");
			group.mAttris.parserAttribute(xmlParser);
			String scope = group.mAttris.getAttributeValue("scope");
			// domStruct holds the latest richmsg tree and rangesDomStruct the latest ranges node,
			// so that a later range can be given its parent.
			PlainDomStruct domStruct = null, rangesDomStruct = null;
			boolean done = false;
			while (!done) {
				int eventType = xmlParser.next();
				if (eventType == XmlPullParser.START_TAG) {
					String nameString = xmlParser.getName();
					// For type b2g this branch takes every nested start tag, so none of the tag
					// checks below it run for such groups.
					if ("b2g".equals(type)) {
						if (TextUtils.isEmpty(msgtype)) {
							
						}else if (msgtype.equals("composite")) {
                            if (xmlParser.getName().equals("head") || xmlParser.getName().equals("item")) {
                                CompositeMsgItem compositeMsgItem = new CompositeMsgItem(xmlParser.getName(), xmlParser.getAttributeValue("", "title"), xmlParser.getAttributeValue("", "imageurl"), xmlParser.getAttributeValue("", "url"), xmlParser.getAttributeValue("", "android"), xmlParser.getAttributeValue("", "body"), xmlParser.getAttributeValue("", "ios"));
                                group.compositeMsgItem.getCompositeMsgItems().add(compositeMsgItem);
                            }
                        } else if (xmlParser.getName().equals("title")) {
                            xmlParser.next();
                            group.mAttris.addAttribute("title", xmlParser.getText());
                        } else if (xmlParser.getName().equals("description")) {
                            xmlParser.next();
                            group.mAttris.addAttribute("description", xmlParser.getText());
                        } else if (xmlParser.getName().equals("href")) {
                            xmlParser.next();
                            group.mAttris.addAttribute("href", xmlParser.getText());
                        } else if (xmlParser.getName().equals("thumb")) {
                            xmlParser.next();
                            group.mAttris.addAttribute("thumb", xmlParser.getText());
                        } else if (xmlParser.getName().equals("body")) {
                            xmlParser.next();
                            group.mAttris.addAttribute("body", xmlParser.getText());
                        }
					}
					else if (nameString.equals("group")) {
						group.addGroup(new Group(new AttributeHelper(xmlParser)));
					}
					else if (nameString.equals("p") && !group.mAttris.getAttributeValue("type").equals("person_ext_manager")) {
						group.addGroupMember(new GroupMember(xmlParser));
					}
					else if (nameString.equals("u") && group.mAttris.getAttributeValue("type").equals("adduser")) {
						group.addGroupMember(new GroupMember(xmlParser));
					}
					else if (nameString.equals("u") && group.mAttris.getAttributeValue("type").equals("newgroup")) {
						group.addGroupMember(new GroupMember(xmlParser));
					}
					else if (nameString.equals("body")) {
						// Reads everything up to the matching </body>, flattening any nested
						// markup to its text.
						group.setBody(ParseUtils.parseContent(xmlParser));
					}
					else if (nameString.equals("filelist")) {
						group.addAllTrs(parseFileList(xmlParser));
					}
					else if (nameString.equals("manager")) {
						// Only the id is taken; the name is left empty and the manager flag is
						// set.
						group.addGrpManagers(new User(xmlParser.getAttributeValue("", "id"), "", true));
					}
					else if (nameString.equals("master")) {
						group.addGroupMaster(new GroupMaster(xmlParser));
					}
					else if (nameString.equals("u") && group.mAttris.getAttributeValue("type").equals("getmembers")) {
						// The manager flag comes from role equal to "manager"; a u element
						// without a role attribute is read as a regular member.
						group.addGroupUser(new User(xmlParser.getAttributeValue("", "id"), xmlParser.getAttributeValue("", "name"), "manager".equals(xmlParser.getAttributeValue("", "role"))));
						// Each getmembers u yields both a User and a GroupMember from the same
						// attributes.
						group.addGroupMember(new GroupMember(xmlParser));
					}
					else if(xmlParser.getName().equals("richmsg")){
						// A later richmsg replaces the earlier one, so only the last one is
						// attached at </grp>.
						domStruct = parserPlainDom(null, xmlParser);
					}
					else if(xmlParser.getName().equals("ranges")){
						// ranges and range are each given the current parent struct, which is
						// still null if no richmsg or ranges came before.
						rangesDomStruct = parserPlainDom(domStruct, xmlParser);
					}
					else if(xmlParser.getName().equals("range")){
						parserPlainDom(rangesDomStruct, xmlParser);
					}
					else if(xmlParser.getName().equals("title")){
						// Outside b2g, these four text elements become PlainDomStruct sub-elements
						// read with nextText, rather than group attributes.
						PlainDomStruct plainDomStruct = new PlainDomStruct("title");
						plainDomStruct.setTextValue(xmlParser.nextText());
						group.addSubElement(plainDomStruct);
					}
					else if(xmlParser.getName().equals("thumb")){
						PlainDomStruct plainDomStruct = new PlainDomStruct("thumb");
						plainDomStruct.setTextValue(xmlParser.nextText());
						group.addSubElement(plainDomStruct);
					}
					else if(xmlParser.getName().equals("href")){
						PlainDomStruct plainDomStruct = new PlainDomStruct("href");
						plainDomStruct.setTextValue(xmlParser.nextText());
						group.addSubElement(plainDomStruct);
					}
					else if(xmlParser.getName().equals("description")){
						PlainDomStruct plainDomStruct = new PlainDomStruct("description");
						plainDomStruct.setTextValue(xmlParser.nextText());
						group.addSubElement(plainDomStruct);
					}
					else if (nameString.equals("app")) {
						GroupApp groupApp = new GroupApp(xmlParser);
						// Apps are appended to the group's list in document order.
						group.mGroupAllAppList.add(groupApp);
					}
					else if(nameString.equals("button")){
						AttributeHelper attributeHelper = new AttributeHelper();
						attributeHelper.parserAttribute(xmlParser);
						// The map keys are fixed, so with several button elements only the last
						// one's type and key remain.
						group.buttonMap.put("type", attributeHelper.getAttributeValue("type"));
						group.buttonMap.put("key", attributeHelper.getAttributeValue("key"));
					}
					else if (nameString.equals("whitelist")) {
						// Walks over the whitelist up to its end tag and reads each u child in
						// turn.
						while (!(xmlParser.next() == XmlPullParser.END_TAG && xmlParser.getName().equals("whitelist"))) {
                            // Skips text, end tags and non-u children. Attributes missing on a u
                            // give a null id or name.
                            if (xmlParser.getEventType() != XmlPullParser.START_TAG || !xmlParser.getName().equals("u")) {
                                continue;
                            }

                            WhiteListMember member = new WhiteListMember();

                            member.setId(xmlParser.getAttributeValue("", "id"));
                            member.setName(xmlParser.getAttributeValue("", "name"));

                            group.setWhiteListMembers(member);
                        }
					}
				}
				else if (eventType == XmlPullParser.END_TAG) {
					
					// The loop ends at </grp>, not </pkg>, so the parser is left on the grp end
					// tag.
					if (xmlParser.getName().equals("grp")) {
						if (domStruct != null) {
							group.addSubElement(domStruct);
						}
						done = true;
					}
				}
			}
			return group;
			
		}
		
		return null;
	}
}
