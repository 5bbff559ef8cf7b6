/*
 * Turns a grp element from the XML pull stream into a Grp packet. parsePacket reads the element's
 * attributes first and then branches on its type attribute. File-list, approval-list and
 * reply-list responses each have their own loop that stops at the closing grp tag, so the general
 * loop after them is skipped. Every other type, revoke included, goes through the general loop,
 * which dispatches on tag name, or first on type for b2g, g2b and confirmlist. Status,
 * rich-message and reply structures built in that loop are attached only when the closing grp tag
 * arrives.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garbenor.im.CompositeMsgItem;
import com.garbenor.im.messageviewprovider.ReplyModel;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class GrpPacketProvider extends BaseMsgPacketProvider {
	
	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Grp packet = new Grp();
		packet.mAttris.parserAttribute(parser);
		boolean done = false;
		// The type and msgtype values read here stay fixed for the whole parse and pick the branch
		// for every child tag.
		String type=packet.mAttris.getAttributeValue("type");
		String msgType=packet.mAttris.getAttributeValue("msgtype");
		packet.mAttris.getAttributeValue("scope");
		
		// MsgRevoke reads from the parser, but done stays false, so the general loop below still
		// runs until the closing grp tag.
		if("msg-revoke-resp".equals(type)){
			packet.setMsgRevoke(new MsgRevoke(parser));
		}else if("filelist-resp".equals(type)){
			// 处理返回的文件列表xml
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					// Every start tag in a file list is read as a file entry, whatever its name.
					GrpFile file = new GrpFile(parser);
					packet.addGrpFile(file);
				} else if (eventType == XmlPullParser.END_TAG) {
					// Closing tags of the file entries are ignored; only the closing grp tag ends
					// the loop.
					if (parser.getName().equals("grp")) {
						done = true;
					}
				}
			}
		}else if("getapprovelist-resp".equals(type)){
			// 按嵌套层级解析各个grp及其成员，层级回到0时结束
			int level = 1;
			// Holds the inner grp being filled, so each u is added to the most recently opened
			// grp.
			Grp grpMember = null;
			while(!done){
				int event = parser.next();
				if(event == XmlPullParser.START_TAG){
					// level counts open elements and starts at 1 for the outer grp. Example: inner
					// grp opens (2), u opens (3), u closes (2), inner grp closes (1) and is added,
					// outer grp closes (0) and the loop ends.
					level++;
					if(parser.getName().equals("grp")){
						grpMember = new Grp();
						grpMember.mAttris.parserAttribute(parser);
					}else if(parser.getName().equals("u")){
						GroupMember user = new GroupMember(parser);
						grpMember.addGroupMember(user);
					}
				}else if(event == XmlPullParser.END_TAG){
					level--;
					if(parser.getName().equals("grp")){
						if(level==0){
							done = true;
						}else{
							packet.addGrpList(grpMember);
						}
					}
				}
			}
		}else if("replylist".equals(type)){
			// No next() has happened yet, so the parser is still on the grp start tag and rootid
			// is read from it.
			packet.mAttris.parserAttribute(parser);
			String replyId = packet.mAttris.getAttributeValue("rootid");
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {
					if(parser.getName().equals("o")){
						// Each o or r entry is read up to its own closing tag by
						// parserReplyBodyXml, which adds its messages to the packet.
						parserReplyBodyXml("o",parser,packet,replyId);
					}else if(parser.getName().equals("r")){
						parserReplyBodyXml("r",parser,packet,replyId);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (parser.getName().equals("grp")) {
						done = true;
					}
				}
			}
			packet.setIsReplyList(true);
		}
		// esn, btns, richMsg, ranges and reply live across iterations because later tags attach to
		// objects built by earlier ones.
		EnhanceServiceNumber esn=null;
		Btns btns = null;
		PlainDomStruct richMsg = null,ranges = null;
		PlainDomStruct reply = null;
		while(!done){
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG){
				String tagName = parser.getName();
				// b2g, g2b and confirmlist packets handle their child tags only inside their own
				// branch, so the tag-name checks further down never apply to them.
				if("b2g".equals(type)){
					// A b2g packet with an empty or missing msgtype ignores all its children.
					if(!TextUtils.isEmpty(msgType)){
						if(msgType.equals("composite")){
							if(parser.getName().equals("head")|| parser.getName().equals("item")){
								// Each head or item tag becomes one CompositeMsgItem built from
								// its attributes and added in document order.
								CompositeMsgItem compositeMsgItem=new CompositeMsgItem(parser.getName(), parser.getAttributeValue("", "title"), parser.getAttributeValue("", "imageurl"), parser.getAttributeValue("", "url"), parser.getAttributeValue("", "android"), parser.getAttributeValue("", "body"), parser.getAttributeValue("", "ios"));
								packet.compositeMsgItem.getCompositeMsgItems().add(compositeMsgItem);
							}
						}else if(msgType.equals("status")){
							String status = parser.getName();
							if(status.equals("begin")){
								// begin, middle and finish each start a new EnhanceServiceNumber
								// with process code 61, 62 or 63. Later li, btns and btn tags
								// attach to the most recent one.
								esn=new EnhanceServiceNumber(parser);
								esn.setProcess(61);
							}else if(status.equals("middle")){
								esn=new EnhanceServiceNumber(parser);
								esn.setProcess(62);
							}else if(status.equals("finish")){
								esn=new EnhanceServiceNumber(parser);
								esn.setProcess(63);
							}else if(status.equals("li")){
								Form form = new Form(parser);
								esn.formList.add(form);
							}else if(parser.getName().equals("btns")){
								AttributeHelper helper=new AttributeHelper();
								helper.parserAttribute(parser);
								esn.setDirection(helper.getAttributeValue("direction"));
							}else if(parser.getName().equals("btn")){
								 btns = new Btns(parser);
								 esn.btnsList.add(btns);
							}else if(parser.getName().equals("ext")){
								// The ext text goes onto the btn read most recently.
								btns.setExt(parser.nextText());
							}
						}else{
							if(parser.getName().equals("title")){
								// next() moves onto the text event, so getText returns the
								// element's text, which is stored as a packet attribute of the
								// same name.
								parser.next();
								packet.mAttris.addAttribute("title", parser.getText());
							}else if(parser.getName().equals("description")){
								parser.next();
								packet.mAttris.addAttribute("description", parser.getText());
							}else if(parser.getName().equals("href")){
								parser.next();
								packet.mAttris.addAttribute("href", parser.getText());
							}else if(parser.getName().equals("thumb")){
								parser.next();
								packet.mAttris.addAttribute("thumb", parser.getText());
							}else if(parser.getName().equals("body")){
								parser.next();
								packet.mAttris.addAttribute("body", parser.getText());
							}
						}
					}
				}else if("g2b".equals(type)){
					if("text".equals(tagName) || "url".equals(tagName)){
						packet.mBtnBackData.add(parser.nextText());
					}else if(tagName.equals("button")){
						AttributeHelper helper=new AttributeHelper();
						helper.parserAttribute(parser);
						// put overwrites, so only the last button's type and key remain.
						packet.buttonMap.put("type", helper.getAttributeValue("type"));
						packet.buttonMap.put("key", helper.getAttributeValue("key"));
					}
				}else if("confirmlist".equals(type)){
					// These two grp attributes are copied into every ConfirmUser.
					String sendTime = packet.mAttris.getAttributeValue("sendtime");
					String content  = packet.mAttris.getAttributeValue("content");
					// Reads one event ahead, and only a u start tag found there becomes a
					// ConfirmUser. A text event there has a null name and is passed over.
					parser.next();
					if("u".equals(parser.getName())){
						AttributeHelper helper = new AttributeHelper();
						helper.parserAttribute(parser);
						String id = helper.getAttributeValue("id");
						String name = helper.getAttributeValue("name");
						String confirm = helper.getAttributeValue("confirm");
						String datetime= helper.getAttributeValue("datetime");
						String duty = helper.getAttributeValue("duty");
						ConfirmUser confirmUser = new ConfirmUser(id, name, confirm, datetime, duty, null, sendTime, content);
						packet.addConfirmUser(confirmUser);
					}
				}else if(tagName.equals("group")){// 收到群组消息
					// 解析Group
					Group group = new Group(new AttributeHelper(parser));
					packet.addGroup(group);
				}else if(tagName.equals("g")){// 收到群组消息
					// 解析Group
					Group group = new Group(new AttributeHelper(parser));
					packet.addGroup(group);
					// In search responses, a u directly after a g is kept as a found member and
					// tagged with that group's id.
					if (packet.mAttris.getAttributeValue("type").equals("searchmygroups-resp")) {
						parser.next();
						if("u".equals(parser.getName())) {
							AttributeHelper helper = new AttributeHelper();
							helper.parserAttribute(parser);
							String id = helper.getAttributeValue("id");
							String name = helper.getAttributeValue("name");
							User user = new User(id, name);
							user.setTag(group.getId());
							packet.addSearchGroupMember(user);
						}
					}
				}else if(tagName.equals("p") && !packet.mAttris.getAttributeValue("type").equals("person_ext_manager")){
					// 解析群成员
					GroupMember groupUser = new GroupMember(parser);
					packet.addGroupMember(groupUser);
				}else if(tagName.equals("u") && packet.mAttris.getAttributeValue("type").equals("adduser")){
					// 解析群成员
					GroupMember groupUser = new GroupMember(parser);
					packet.addGroupMember(groupUser);
				}else if(tagName.equals("u") && packet.mAttris.getAttributeValue("type").equals("appeal2approve")){
					// 解析群成员
					GroupMember groupUser = new GroupMember(parser);
					packet.addGroupMember(groupUser);
				}else if(tagName.equals("u") && packet.mAttris.getAttributeValue("type").equals("requestrejected")){
					// 添加群成员
					GroupMember groupUser = new GroupMember(parser);
					packet.addGroupMember(groupUser);
				}else if(tagName.equals("u") && packet.mAttris.getAttributeValue("type").equals("newgroup")){
					// 添加群成员
					GroupMember groupUser = new GroupMember(parser);
					packet.addGroupMember(groupUser);
				}else if (tagName.equals("body")) {
					packet.setBody(ParseUtils.parseContent(parser));
				} else if(tagName.equals("filelist")){
					packet.addAllTrs(parseFileList(parser));
				}else if(tagName.equals("manager")){
					//获取群组内管理员。
					User user = new User(parser.getAttributeValue("", "id"), parser.getAttributeValue("", "name"), true);
					packet.addGrpManagers(user);
				}else if(tagName.equals("master")){
					//获取群组创建者。
					GroupMaster groupMaster = new GroupMaster(parser);
					packet.addGroupMaster(groupMaster);
				}else if(tagName.equals("u") && packet.mAttris.getAttributeValue("type").equals("getmembers")){
					// In getmembers, each u is stored twice: once as a User flagged when its role
					// is manager, and once as a GroupMember.
					User user = new User(parser.getAttributeValue("", "id"), parser.getAttributeValue("", "name")
							, "manager".equals(parser.getAttributeValue("", "role")));
					packet.addGroupUser(user);
					// 添加群成员
					GroupMember groupUser = new GroupMember(parser);
					packet.addGroupMember(groupUser);
				}
				// -------线上图文-------
				else if(parser.getName().equals("richmsg")){
					// Each of these values is passed as the parent of the next level: richMsg to
					// ranges, and ranges to each range.
					richMsg = parserPlainDom(null,parser);
				}else if(parser.getName().equals("ranges")){
					ranges = parserPlainDom(richMsg,parser);
				}else if(parser.getName().equals("range")){
					 parserPlainDom(ranges,parser);
				}else if(parser.getName().equals("reply")){
					reply = parserPlainDom(null,parser);
				}else if(parser.getName().equals("title")){
					// title, thumb, href, description, android and ios are added at once, unlike
					// richmsg and reply, which wait for the closing grp.
					PlainDomStruct title = new PlainDomStruct("title");
					title.setTextValue(parser.nextText());
					packet.addSubElement(title);
				}else if(parser.getName().equals("thumb")){
					PlainDomStruct thumb = new PlainDomStruct("thumb");
					thumb.setTextValue(parser.nextText());
					packet.addSubElement(thumb);
				}else if(parser.getName().equals("href")){
					PlainDomStruct href = new PlainDomStruct("href");
					href.setTextValue(parser.nextText());
					packet.addSubElement(href);
				}else if(parser.getName().equals("description")){
					PlainDomStruct descr = new PlainDomStruct("description");
					descr.setTextValue(parser.nextText());
					packet.addSubElement(descr);
				}else if(parser.getName().equals("android")){
					PlainDomStruct android = new PlainDomStruct("android");
					android.setTextValue(parser.nextText());
					packet.addSubElement(android);
				}else if(parser.getName().equals("ios")){
					PlainDomStruct ios = new PlainDomStruct("ios");
					ios.setTextValue(parser.nextText());
					packet.addSubElement(ios);
				}
				// -------app---------
				else if (tagName.equals("app")) {
					//获取群组应用列表
					packet.mGroupAllAppList.add(new GroupApp(parser));
				}else if(tagName.equals("button")){
					AttributeHelper helper=new AttributeHelper();
					helper.parserAttribute(parser);
					packet.buttonMap.put("type", helper.getAttributeValue("type"));
					packet.buttonMap.put("key", helper.getAttributeValue("key"));
				}else if(tagName.equals("whitelist")){
					parser.nextTag();
					// Whitespace between u tags is skipped. Any other tag ends the loop.
					while (parser.getName().equals("u")) {
						WhiteListMember user=new WhiteListMember();
						user.setId(parser.getAttributeValue("", "id"));
						user.setName(parser.getAttributeValue("", "name"));
						packet.setWhiteListMembers(user);
						// The first nextTag passes the u end tag and the second lands on the next
						// tag, which either repeats the loop or ends it.
						parser.nextTag();
						parser.nextTag();
					}
				} else if (tagName.equals("t")) {
					TopMessage topMessage = new TopMessage(parser);
					// Steps to the first child, where nextText needs a start tag and returns its
					// text as the message data.
					parser.next();
					topMessage.setMsgData(parser.nextText());
					packet.addTopMessage(topMessage);
				}
				//处理ext扩展
				else if(tagName.equals("ext")){
					AppExt appExt = new AppExt(parser);
					// Each AppExt takes its group id from the grp attribute.
					appExt.setGroupId(packet.mAttris.getAttributeValue("groupid"));
					packet.mGroupAppExt.add(appExt);
				}else if("text".equals(tagName) || "url".equals(tagName)){
					packet.mAppExtResult.add(parser.nextText());
				}
			}else if(eventType == XmlPullParser.END_TAG){
				// Deferred structures are attached here in this order: esn, then richMsg, then
				// reply.
				if(parser.getName().equals("grp")){
					done = true;
					if(esn!=null){
						packet.setEsn(esn);
					}
					if (richMsg != null) {
						packet.addSubElement(richMsg);
					}
					if (reply != null) {
						packet.addSubElement(reply);
					}
				}
			}
		}
		return packet;
	}
	
	/**
	 * Reads one o or r entry up to its closing tag. Attributes of message and the content of text,
	 * file or reply are kept across events, and each closing message tag adds the model built from
	 * them.
	 */
	private void parserReplyBodyXml(String type,XmlPullParser parser,Grp packet,String replyId) throws Exception{
		boolean done=false;
		String fromName="",from="",sendTime ="",msgId = "";
		String content = "";
		ReplyModel replyModel = null;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if(parser.getName().equals("message")){
					AttributeHelper helper = new AttributeHelper();
					helper.parserAttribute(parser);
					fromName =  helper.getAttributeValue("fromname");
					from =  helper.getAttributeValue("from");
					sendTime =  helper.getAttributeValue("sendtime");
					msgId =  helper.getAttributeValue("msgid");
				}else if(parser.getName().equals("text")){
					AttributeHelper helper = new AttributeHelper();
					helper.parserAttribute(parser);
					// An o entry builds its model from text, while an r entry only records the
					// content, and its model comes from a file or reply tag.
					if("o".equals(type)){
						content = helper.getAttributeValue("content");
						replyModel = packet.getReplyMsgModel(msgId,replyId,from,fromName,sendTime,type,content);
					}else if("r".equals(type)){
						content = helper.getAttributeValue("content");
					}
				}else if(parser.getName().equals("file")){
					AttributeHelper helper = new AttributeHelper();
					helper.parserAttribute(parser);
					Message.MFile mFile = new Message.MFile();
					mFile.setFileserver(helper.getAttributeValue("fileserver"));
					mFile.setFilename(helper.getAttributeValue("filename"));
					// A missing or non-numeric filesize makes parseInt throw, and the exception
					// leaves parsePacket.
					mFile.setFilesize(Integer.parseInt(helper.getAttributeValue("filesize")));
					mFile.setFiletag(helper.getAttributeValue("filetag"));
					mFile.setUrl(helper.getAttributeValue("url"));
					mFile.setUuid(helper.getAttributeValue("uuid"));
					mFile.setDevice(helper.getAttributeValue("device"));
					Gson gson = new Gson();
					// File details are stored as a JSON string of the MFile and used as the reply
					// content.
					content = gson.toJson(mFile);
					replyModel = packet.getReplyMsgModel(msgId,replyId,from,fromName,sendTime,type,content);
				}else if(parser.getName().equals("reply")){
					// The reply structure is on the packet only while getReplyMsgModel runs, and
					// is removed afterward so it does not stay among the sub-elements.
					PlainDomStruct reply =  parserPlainDom(null,parser);
					if (reply != null) {
						packet.addSubElement(reply);
					}
					replyModel = packet.getReplyMsgModel(msgId,replyId,from,fromName,sendTime,type,content);
					if (reply != null) {
						packet.removeSubElement(reply);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// The closing tag named after the entry type, o or r, ends this entry.
				if (parser.getName().equals(type)) {
					done = true;
				}else if(parser.getName().equals("message")){
					if(replyModel!=null){
						// The latest content overwrites the model's content before it is added,
						// one model for each message.
						replyModel.setContent(content);
						packet.addReplyMsg(replyModel);
					}
				}
			}
		}
	}
}
