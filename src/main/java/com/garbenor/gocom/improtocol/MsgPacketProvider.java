/*
 * Turns one incoming msg stanza into a Msg packet, starting with the parser on the stanza's start
 * tag. The stanza's type attribute picks one of five modes: an offline batch, a revoke response,
 * search results, a reply list, or an ordinary message. Each mode first copies the stanza's
 * attributes into the Msg. Then it walks events with next() and hands child elements to the
 * private helpers here and to the base-class parsers (parserMsg, parserGrpMsg, parserBuddyMsg,
 * parseFileList, parserPlainDom). Every helper shares one parser, so a helper with its own loop
 * returns at its element's end tag and the caller's loop resumes from there.
 */
package com.garbenor.gocom.improtocol;

import com.google.gson.Gson;
import com.garbenor.im.CompositeMsgItem;
import com.garbenor.im.messageviewprovider.ReplyModel;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class MsgPacketProvider extends BaseMsgPacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		// Only the default branch reads this loop flag; the other branches break out of
		// while(true) instead.
		boolean process = true;
		// Collects the grp2 and trs entries met in the offline branch and in the g/s wrappers,
		// while every other offline child goes onto p.
		OfflineMsg offlinemsg = new OfflineMsg();
		Msg p = new Msg();
		// Offline batch: children are dispatched by tag name and never nest into each other here,
		// and the loop stops at the first msg end tag it sees itself.
		if ("offlinemsg".equals(parser.getAttributeValue("", "type"))) {
			p.mAttris.parserAttribute(parser);
			while (true) {
				int state = parser.next();
				if (state == XmlPullParser.START_TAG) {
					if (parser.getName().equals("msg")) {
						p.addUnreadMsg(parserMsg(parser));
					} else if (parser.getName().equals("grp")) {
						p.addUnreadMsg(parserGrpMsg(parser));
					} else if (parser.getName().equals("whitelist")) {
						p.addUnreadBuddyMsg(parserBuddyMsg(parser));
					} else if (parser.getName().equals("grp2")) {
						offlinemsg.mOfflineGrp2s.add(parserGrp2(parser));
					} else if (parser.getName().equals("biz")) {
						p.addUnreadBizMsg(parserBiz(parser));
					} else if (parser.getName().equals("trs")) {
						offlinemsg.mOfflineTrs.add(parserTrs(parser));
					} else if (parser.getName().equals("talks")) {
						p.addUnreadMsg(parserTalks(parser));
					} else if (parser.getName().equals("g")) {
						// A g or s wrapper holds a further batch, and parserNewSyncMsg reads it up
						// to the wrapper's own end tag.
						parserNewSyncMsg(parser, p, offlinemsg, "g");
					} else if (parser.getName().equals("s")) {
						parserNewSyncMsg(parser, p, offlinemsg, "s");
					}
				} else if (state == XmlPullParser.END_TAG) {
					if (parser.getName().equals("msg")) {
						break;
					}
				}
			}
		} else if ("p2p:revoke-resp".equals(parser.getAttributeValue("", "type"))) {
			p.mAttris.parserAttribute(parser);
			// MsgRevoke parses the same msg element's attributes again into its own fields; no
			// loop runs, so the parser is left on the start tag.
			MsgRevoke msgRevoke = new MsgRevoke(parser);
			p.setMsgRevoke(msgRevoke);

		} else if ("searchx-resp".equals(parser.getAttributeValue("", "type"))) {
			p.mAttris.parserAttribute(parser);
			while (true) {
				int state = parser.next();
				if (state == XmlPullParser.START_TAG) {
					if ("u".equals(parser.getName())) {
						// Each u, g or d child becomes a SearchUser, SearchGroup or Depart built
						// straight from the parser at that start tag.
						SearchUser user = new SearchUser(parser);
						p.addSearchUser(user);
					} else if ("g".equals(parser.getName())) {
						SearchGroup group = new SearchGroup(parser);
						p.addSearchGroup(group);
						// The group id is read again with a fresh helper so that each member found
						// under this g can be tagged with it.
						AttributeHelper attris = new AttributeHelper();
						attris.parserAttribute(parser);
						String id = attris.getAttributeValue("id");
						parserSearchMemeber(parser, p, "g", id);
					} else if ("d".equals(parser.getName())) {
						Depart depart = new Depart(parser);
						p.addDepart(depart);
					}
				} else if (state == XmlPullParser.END_TAG) {
					if (parser.getName().equals("msg")) {
						break;
					}
				}
			}
		} else if ("replylist".equals(parser.getAttributeValue("", "type"))) {
			p.mAttris.parserAttribute(parser);
			// rootid comes from the outer msg element and is passed to every o and r entry parsed
			// below.
			String rootid = p.mAttris.getAttributeValue("rootid");
			while (true) {
				int state = parser.next();
				if (state == XmlPullParser.START_TAG) {
					if ("o".equals(parser.getName())) {
						parserBodyXml("o", parser, p, rootid);
					} else if ("r".equals(parser.getName())) {
						parserBodyXml("r", parser, p, rootid);
					}
				} else if (state == XmlPullParser.END_TAG) {
					if (parser.getName().equals("msg")) {
						break;
					}
				}
			}
			// Marked only after the loop, once every o/r entry has been added as a reply.
			p.setIsReplyList(true);
		} else {
			// Ordinary message: the body, file list, autoreply text, rich-message and reply trees,
			// and any other simple text children are collected until the outer msg closes.
			p.mAttris.parserAttribute(parser);
			PlainDomStruct richmsgDom = null;
			PlainDomStruct replyDom = null;
			PlainDomStruct rangetosDom = null;
			// Set while a nested msg is open, so that its end tag does not stop this loop; a
			// single flag tracks one open level.
			boolean inReply = false;
			while (process) {
				int state = parser.next();
				if (state == XmlPullParser.START_TAG) {
					if (parser.getName().equals("body")) {
						p.setBody(ParseUtils.parseContent(parser));
					} else if (parser.getName().equals("msg")) {
						Msg reply = new Msg();
						reply.mAttris.parserAttribute(parser);
						// Only the nested msg's attributes are read; its child elements fall
						// through to this same loop and are attached to p.
						p.addUnreadMsg(reply);// 作为未读消息
						inReply = true;
					} else if (parser.getName().equals("filelist")) {
						List<BaseMsg.Trs> trss = parseFileList(parser);
						p.addAllTrs(trss);
					} else if (parser.getName().equals("autoreply")) {
						// autoreply supplies the body from its text attribute, replacing any body
						// set earlier in the loop.
						p.setBody(parser.getAttributeValue("", "text"));
					} else if (parser.getName().equals("richmsg")) {
						// The next two branches pass the node returned here as a parent, so they
						// rely on richmsg arriving before ranges and ranges before range;
						// otherwise the parent passed is null or stale.
						richmsgDom = parserPlainDom(null, parser);
					} else if (parser.getName().equals("ranges")) {
						rangetosDom = parserPlainDom(richmsgDom, parser);
					} else if (parser.getName().equals("range")) {
						parserPlainDom(rangetosDom, parser);
					} else if (parser.getName().equals("reply")) {
						replyDom = parserPlainDom(null, parser);
					} else {
						// Any other tag is stored as a name/text pair; nextText requires a
						// text-only element and throws XmlPullParserException if the element has
						// child tags.
						PlainDomStruct subPlainDomStruct = new PlainDomStruct(parser.getName());
						subPlainDomStruct.setTextValue(parser.nextText());
						p.addSubElement(subPlainDomStruct);
					}
				} else if (state == XmlPullParser.END_TAG) {
					if (parser.getName().equals("msg")) {
						// 内嵌 msg 的结束标签不结束外层解析
						if (inReply) {
							inReply = false;
						} else {
							process = !process;// false
						}
					}
				}
			}
			// The richmsg and reply trees are added after the loop, so they follow every simple
			// sub-element on p.
			if (richmsgDom != null) {
				p.addSubElement(richmsgDom);
			}
			if (replyDom != null) {
				p.addSubElement(replyDom);
			}
			return p;
		}
		return p;
	}

	/**
	 * Reads only attributes and does not advance, so the caller's loop later sees the talks (or
	 * va) end tag and ignores it; the local type is not used.
	 */
	private Msg parserTalks(XmlPullParser parser) throws Exception {
		Msg p = new Msg();
		String type = parser.getAttributeValue("", "type");
		p.mAttris.parserAttribute(parser);
		return p;
	}

	/**
	 * Parses a biz element into a Msg whose fields depend on two attributes: type and msgtype.
	 * Simple children become named attributes, begin/middle/finish build an EnhanceServiceNumber
	 * with its forms and buttons, and head/item children become composite items. Reading ends at
	 * the biz end tag.
	 */
	private Msg parserBiz(XmlPullParser parser) throws Exception {
		boolean process = true;
		Msg p = new Msg();
		p.mAttris.parserAttribute(parser);
		String attribute = parser.getAttributeValue("", "type");
		String subname = parser.getAttributeValue("", "msgtype");
		EnhanceServiceNumber enhanceServiceNumber = null;
		Btns btn = null;
		while (process) {
			int state = parser.next();
			if (state == XmlPullParser.START_TAG) {
				// The branch order decides the mode: type="b2p" with msgtype="composite" fails the
				// first and second tests and lands in the composite branch; type="b2p" with any
				// other msgtype stays here.
				if (attribute.equals("b2p") && !subname.equals("composite")) {
					// Each simple field steps one event onto its text and stores that text under
					// the tag's own name.
					if (parser.getName().equals("title")) {
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("title", parser.getText());
					} else if (parser.getName().equals("description")) {
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("description", parser.getText());
					} else if (parser.getName().equals("href")) {
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("href", parser.getText());
					} else if (parser.getName().equals("thumb")) {
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("thumb", parser.getText());
					} else if (parser.getName().equals("body")) {
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("body", parser.getText());
					} else if (parser.getName().equals("begin")) {
						// begin, middle and finish each replace enhanceServiceNumber with a new
						// object, so only the last of them reaches p.
						enhanceServiceNumber = new EnhanceServiceNumber(parser);
						enhanceServiceNumber.setProcess(61);
					} else if (parser.getName().equals("middle")) {
						enhanceServiceNumber = new EnhanceServiceNumber(parser);
						enhanceServiceNumber.setProcess(62);
					} else if (parser.getName().equals("finish")) {
						enhanceServiceNumber = new EnhanceServiceNumber(parser);
						enhanceServiceNumber.setProcess(63);
					} else if (parser.getName().equals("li")) {
						// li, btns and btn attach to the most recent begin/middle/finish object,
						// and ext attaches to the most recent btn, so those parents must appear
						// first.
						enhanceServiceNumber.formList.add(new Form(parser));
					} else if (parser.getName().equals("btns")) {
						AttributeHelper attris = new AttributeHelper();
						attris.parserAttribute(parser);
						String direction = attris.getAttributeValue("direction");
						enhanceServiceNumber.setDirection(direction);
					} else if (parser.getName().equals("btn")) {
						btn = new Btns(parser);
						enhanceServiceNumber.btnsList.add(btn);
					} else if (parser.getName().equals("ext")) {
						btn.setExt(parser.nextText());
					}
				} else if (attribute.equals("p2b")) {
					if (parser.getName().equals("title")) {
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("title", parser.getText());
					} else if (parser.getName().equals("description")) {
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("description", parser.getText());
					} else if (parser.getName().equals("href")) {
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("href", parser.getText());
					} else if (parser.getName().equals("thumb")) {
						// Unlike the b2p branch, thumb here steps three events before its text is
						// read.
						parser.next();// 索引向后移动
						parser.next();// 索引向后移动
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("thumb", parser.getText());
					} else if (parser.getName().equals("body")) {
						parser.next();// 索引向后移动
						p.mAttris.addAttribute("body", parser.getText());
					} else if (parser.getName().equals("event")) {
						// The type attribute of event is stored under the fromPC key.
						String value = parser.getAttributeValue("", "type");
						p.mAttris.addAttribute("fromPC", value);
					}
				} else if (attribute.equals("composite") || subname.equals("composite")) {
					if (parser.getName().equals("head") || parser.getName().equals("item")) {
						// Each head or item start tag becomes one CompositeMsgItem built from its
						// seven attributes and appended, in document order, to the list that
						// getCompositeMsgItems returns.
						List<CompositeMsgItem> listCompositeMsgItem = p.compositeMsgItem
								.getCompositeMsgItems();
						CompositeMsgItem compositeMsgItem = new CompositeMsgItem(parser.getName(),
								parser.getAttributeValue("", "title"),
								parser.getAttributeValue("", "imageurl"),
								parser.getAttributeValue("", "url"),
								parser.getAttributeValue("", "android"),
								parser.getAttributeValue("", "body"),
								parser.getAttributeValue("", "ios"));
						listCompositeMsgItem.add(compositeMsgItem);
					}
				} else if (attribute.equals("updateappinfo")) {
					// Every start tag inside an updateappinfo biz passes its type attribute to
					// addAttribute under fromPC.
					String value = parser.getAttributeValue("", "type");
					p.mAttris.addAttribute("fromPC", value);
				}
			} else if (state == XmlPullParser.END_TAG) {
				if (parser.getName().equals("biz")) {
					// esn is set only when a begin, middle or finish element appeared.
					if (enhanceServiceNumber != null) {
						p.setEsn(enhanceServiceNumber);
					}
					process = !process;// false
				}
			}
		}
		return p;
	}

	/**
	 * Adds every u descendant as a User with its id and name, tagged with the given group id,
	 * until the end tag named by type; other tags are skipped.
	 */
	private void parserSearchMemeber(XmlPullParser parser, Msg p, String type, String id)
			throws Exception {
		boolean process = true;
		while (process) {
			int state = parser.next();
			if (state == XmlPullParser.START_TAG) {
				if ("u".equals(parser.getName())) {
					AttributeHelper attris = new AttributeHelper();
					attris.parserAttribute(parser);
					User user = new User(attris.getAttributeValue("id"),
							attris.getAttributeValue("name"));
					user.setTag(id);
					p.addGroupMember(user);
				}
			} else if (state == XmlPullParser.END_TAG) {
				if (parser.getName().equals(type)) {
					process = !process;// false
				}
			}
		}
	}

	/**
	 * Reads only the trs element's attributes and leaves the parser on its start tag.
	 */
	private Trs parserTrs(XmlPullParser parser) throws Exception {
		Trs p = new Trs();
		p.mAttris.parserAttribute(parser);
		return p;
	}

	/**
	 * Builds a Grp from a grp2 element: v children become Groups, p children become GroupMembers,
	 * body sets the content, and any other tag must be text-only because nextText is used. Reading
	 * stops at the grp2 end tag.
	 */
	private Grp parserGrp2(XmlPullParser parser) throws Exception {
		Grp p = new Grp();
		boolean process = true;
		p.mAttris.parserAttribute(parser);
		while (process) {
			int state = parser.next();
			if (state == XmlPullParser.START_TAG) {
				String ename = parser.getName();
				if (ename.equals("v")) {
					p.addGroup(new Group(new AttributeHelper(parser)));
				} else if (ename.equals("p")) {
					p.addGroupMember(new GroupMember(parser));
				} else if (ename.equals("body")) {
					p.setBody(ParseUtils.parseContent(parser));
				} else {
					PlainDomStruct subPlainDomStruct = new PlainDomStruct(parser.getName());
					subPlainDomStruct.setTextValue(parser.nextText());
					p.addSubElement(subPlainDomStruct);
				}
			} else if (state == XmlPullParser.END_TAG) {
				if (parser.getName().equals("grp2")) {
					process = !process;// false
				}
			}
		}
		return p;
	}

	/**
	 * Same dispatch as the offline branch, plus va, which is read like talks; it stops at the end
	 * tag named by type ("g" or "s").
	 */
	private void parserNewSyncMsg(XmlPullParser parser, Msg p, OfflineMsg offlinemsg, String type)
			throws Exception {
		boolean process = true;
		while (process) {
			int state = parser.next();
			if (state == XmlPullParser.START_TAG) {
				if (parser.getName().equals("msg")) {
					p.addUnreadMsg(parserMsg(parser));
				} else if (parser.getName().equals("grp")) {
					p.addUnreadMsg(parserGrpMsg(parser));
				} else if (parser.getName().equals("whitelist")) {
					p.addUnreadBuddyMsg(parserBuddyMsg(parser));
				} else if (parser.getName().equals("grp2")) {
					offlinemsg.mOfflineGrp2s.add(parserGrp2(parser));
				} else if (parser.getName().equals("biz")) {
					p.addUnreadBizMsg(parserBiz(parser));
				} else if (parser.getName().equals("trs")) {
					offlinemsg.mOfflineTrs.add(parserTrs(parser));
				} else if (parser.getName().equals("talks")) {
					p.addUnreadMsg(parserTalks(parser));
				} else if (parser.getName().equals("va")) {
					p.addUnreadMsg(parserTalks(parser));
				}
			} else if (state == XmlPullParser.END_TAG) {
				if (parser.getName().equals(type)) {
					process = !process;// false
				}
			}
		}
	}

	/**
	 * Builds reply entries for one o or r element. message supplies sender, time and id; for "o"
	 * each text child makes a reply at once. For "r" the text only stores content, and the reply
	 * is made when its reply child arrives. A file child always makes a reply.
	 */
	private void parserBodyXml(String type, XmlPullParser parser, Msg p, String rootid)
			throws Exception {
		boolean process = true;
		// These hold the last message's attributes and start as empty strings, so message must
		// come before text, file and reply for them to carry real values.
		String fromName = "";
		String from = "";
		String sendtime = "";
		String msgid = "";
		String contentstring = "";
		while (process) {
			int state = parser.next();
			if (state == XmlPullParser.START_TAG) {
				if (parser.getName().equals("message")) {
					AttributeHelper attris = new AttributeHelper();
					attris.parserAttribute(parser);
					fromName = attris.getAttributeValue("fromname");
					from = attris.getAttributeValue("from");
					sendtime = attris.getAttributeValue("sendtime");
					msgid = attris.getAttributeValue("msgid");
				} else if (parser.getName().equals("text")) {
					AttributeHelper attris = new AttributeHelper();
					attris.parserAttribute(parser);
					if ("o".equals(type)) {
						contentstring = attris.getAttributeValue("content");
						ReplyModel replyMsgModel = p.getReplyMsgModel(msgid, rootid, from,
								fromName, sendtime, type, contentstring);
						if (replyMsgModel != null) {
							p.addReplyMsg(replyMsgModel);
						}
					} else if ("r".equals(type)) {
						contentstring = attris.getAttributeValue("content");
					}
				} else if (parser.getName().equals("file")) {
					AttributeHelper attris = new AttributeHelper();
					attris.parserAttribute(parser);
					Message.MFile mFile = new Message.MFile();
					mFile.setFileserver(attris.getAttributeValue("fileserver"));
					mFile.setFilename(attris.getAttributeValue("filename"));
					// A filesize that is not a decimal integer makes parseInt throw
					// NumberFormatException, and that ends the whole parsePacket call.
					mFile.setFilesize(Integer.parseInt(attris.getAttributeValue("filesize")));
					mFile.setFiletag(attris.getAttributeValue("filetag"));
					mFile.setUrl(attris.getAttributeValue("url"));
					mFile.setUuid(attris.getAttributeValue("uuid"));
					mFile.setDevice(attris.getAttributeValue("device"));
					// File details travel as the Gson JSON of MFile in the same content slot that
					// text replies use.
					contentstring = new Gson().toJson(mFile);
					ReplyModel replyMsgModel = p.getReplyMsgModel(msgid, rootid, from, fromName,
							sendtime, type, contentstring);
					if (replyMsgModel != null) {
						p.addReplyMsg(replyMsgModel);
					}
				} else if (parser.getName().equals("reply")) {
					if ("r".equals(type)) {
						// The reply tree is on p's sub-elements only while getReplyMsgModel runs,
						// then it is removed, so it does not stay on p.
						PlainDomStruct replyDom = parserPlainDom(null, parser);
						if (replyDom != null) {
							p.addSubElement(replyDom);
						}
						ReplyModel replyMsgModel = p.getReplyMsgModel(msgid, rootid, from,
								fromName, sendtime, type, contentstring);
						if (replyMsgModel != null) {
							p.addReplyMsg(replyMsgModel);
						}
						if (replyDom != null) {
							p.removeSubElement(replyDom);
						}
					}
				}

			} else if (state == XmlPullParser.END_TAG) {
				// Stops at this element's own end tag; nested elements of the same name would end
				// it early.
				if (parser.getName().equals(type)) {
					process = !process;// false
				}
			}
		}
	}

}
