/*
 * Turns an incoming XMPP session element into a Sessions packet, reading the root attributes once
 * into session.mAttris and branching on their type. The deletetop, notify, updatelastseqid and
 * updateread types take only root attributes and return without reading any child elements. Every
 * other type walks child events with the pull parser until the closing session tag. Locals s, m,
 * esn, btns, cmi and mInforMation hold the most recent element of each kind across events, so each
 * child tag attaches to the nearest enclosing parent seen before it. Any exception is caught once
 * at the end, which shows a toast and returns the partly filled packet.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.utils.GetMessageQueue;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.CompositeMsgItem;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.utils.GoComToast;
import com.garbenor.utils.LogUtil;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class SessionPacketProvider implements PacketProvider {

	public SessionPacketProvider() {

	}

	@Override
	public Packet parsePacket(org.xmlpull.v1.XmlPullParser parser) throws Exception {
		Sessions session = new Sessions();
		
		try {
			boolean flag = false;
			// Root attributes are parsed only here, so every later session.mAttris lookup,
			// including those inside the loop, reads the session element itself and not the
			// current child.
			session.mAttris.parserAttribute(parser);
			// 获取类型
			String type = session.mAttris.getAttributeValue("type");
			session.setType(type);
			
			// For getsession the root timestamp is persisted before any children are read; a bad
			// number is only logged, so parsing still goes on.
			if(type.equals("getsession")) {
				try {
					if(!TextUtils.isEmpty(session.mAttris.getAttributeValue("timestamp"))) {
						long timestamp = Long.parseLong(session.mAttris.getAttributeValue("timestamp"));
						SharedPreferencesUtils.getInstance().setSessionTime(timestamp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if("deletetop".equals(type)) {
				session.setSid(session.mAttris.getAttributeValue("sid"));
				session.setTimestamp(session.mAttris.getAttributeValue("timestamp"));
				session.setResult(session.mAttris.getAttributeValue("result"));
			}
			else if("notify".equals(type)) {
				session.setSid(session.mAttris.getAttributeValue("sid"));
				session.setSeqid(session.mAttris.getAttributeValue("seqid"));
				session.setMsgid(session.mAttris.getAttributeValue("msgid"));
				GetMessageQueue.getInstance().enQueue(session.getMsgid());
				LogUtil.e("notify_message", "收到服务器消息："+session.toXML());
			}
			else if(type.equals("updatelastseqid")|| type.equals("updateread")) {
				session.setSid(session.mAttris.getAttributeValue("sid"));
				session.setLastseqid(session.mAttris.getAttributeValue("lastseqid"));
			} else {
				Session s = null;
				Message m = null;
				EnhanceServiceNumber esn = null;
				Btns btns = null;
				CompositeMsgItem cmi = null;
				Message.MInformation mInforMation = null;
				// flag becomes true only on the end tag named session, so a stream that ends
				// earlier leaves the loop through the exception path.
				while (!flag) {
					int eventType = parser.next();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// mAttris is never re-parsed, so this writes the same root type again on
						// each start tag.
						session.setType(session.mAttris.getAttributeValue("type"));
						// For addtop each p, g or b child overwrites timestamp, isdeleted and
						// time, so the last such child wins. A missing isdeleted makes
						// Integer.parseInt throw, which reaches the outer catch.
						if("addtop".equals(type)) {
							session.setSid(session.mAttris.getAttributeValue("sid"));
							session.setResult(session.mAttris.getAttributeValue("result"));
							if(parser.getName().equals("p") || parser.getName().equals("g") || parser.getName().equals("b")) {
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								session.setTimestamp(ah.getAttributeValue("timestamp"));
								session.setIsdeleted(Integer.parseInt(ah.getAttributeValue("isdeleted")));
								session.setTime(ah.getAttributeValue("time"));
							}
						}else if("getsession".equals(session.mAttris.getAttributeValue("type"))) {
							session.setLastmsgid(session.mAttris.getAttributeValue("lastmsgid"));
							// version stays 0 when the root has no version attribute; it is copied
							// onto every Session parsed in this packet.
							int version = 0;
							if(session.mAttris.getAttributeValue("version") != null) {
								version = Integer.parseInt(session.mAttris.getAttributeValue("version"));
								session.setVersion(version);
							}
							if (parser.getName().equals("s")) {
								s = new Session(parser);
									s.setVersion(version);
									// Only grp sessions whose isdisabled is 0 are cached in the
									// static GCIMSystem.mMapCacheGroupId, keyed and valued by the
									// session's to value.
									if(s.getType().equals("grp")) {
										if(s.getIsdisabled() == 0) {
											GCIMSystem.mMapCacheGroupId.put(s.getTo(), s.getTo());
										}
									}
								if(!TextUtils.isEmpty(s.getLastreadseqid())) {
									try {
										long lastreadseqid = Long.parseLong(s.getLastreadseqid());
										// The stored last-read seqid only moves forward. If 10 is
										// stored, an incoming 12 replaces it, while an incoming 8
										// leaves 10 in place.
										if(SharedPreferencesUtils.getInstance().getLastReadSeqId(s.getSid()) < lastreadseqid) {
											SharedPreferencesUtils.getInstance().setLastReadSeqId(s.getSid(), lastreadseqid);
										}
									} catch(Exception e) {
										e.printStackTrace();
									} 
								}
							}
						}else if("updatelastseqid".equals(session.mAttris.getAttributeValue("type")) || "updateread".equals(session.mAttris.getAttributeValue("type"))) {
							session.setSid(session.mAttris.getAttributeValue("sid"));
							session.setLastseqid(session.mAttris.getAttributeValue("lastseqid"));
						}else {
							if("getmessage".equals(session.mAttris.getAttributeValue("type"))) {
								session.setLastmsgid(session.mAttris.getAttributeValue("lastmsgid"));
							}
							// Each s or message start tag replaces the current object, and the
							// content tags below write into whichever m was created last.
							if (parser.getName().equals("s")) {
								s = new Session(parser);
							}  else if (parser.getName().equals("message")) {
								m = new Message(parser);
							} else if (parser.getName().equals("text")) {//获取text的内容
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MText text = new Message.MText();
								text.setContent(ah.getAttributeValue("content"));
								m.setText(text);
							} else if (parser.getName().equals("confirm")) {
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MConfirm confirm = new Message.MConfirm();
								confirm.setMsgid(ah.getAttributeValue("msgid"));
								confirm.setNum(ah.getAttributeValue("num"));
								m.setConfirm(confirm);
							} else if (parser.getName().equals("sound")) {//获取sound
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MSound sound = new Message.MSound();
								sound.setFileserver(ah.getAttributeValue("fileserver"));
								sound.setFiletype(ah.getAttributeValue("filetype"));
								sound.setUrl(ah.getAttributeValue("url"));
								// Length is parsed only when present and non-empty; otherwise the
								// setter is not called and the field keeps its default.
								if(!TextUtils.isEmpty(ah.getAttributeValue("length"))) {
									sound.setLength(Long.parseLong(ah.getAttributeValue("length")));
								}
								m.setSound(sound);
							} else if (parser.getName().equals("movie")) {//获取movie
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MMovie movie = new Message.MMovie();
								movie.setFileserver(ah.getAttributeValue("fileserver"));
								movie.setFiletype(ah.getAttributeValue("filetype"));
								movie.setUrl(ah.getAttributeValue("url"));
								if(!TextUtils.isEmpty(ah.getAttributeValue("length"))) {
									movie.setLength(Long.parseLong(ah.getAttributeValue("length")));
								}
								movie.setThumburl(ah.getAttributeValue("thumburl"));
								m.setMovie(movie);
							} else if (parser.getName().equals("location")) {//获取location
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MLocation location = new Message.MLocation();
								location.setFileserver(ah.getAttributeValue("fileserver"));
								location.setImage(ah.getAttributeValue("image"));
								if(!TextUtils.isEmpty(ah.getAttributeValue("x"))) {
									location.setX(Double.parseDouble(ah.getAttributeValue("x")));
								}
								if(!TextUtils.isEmpty(ah.getAttributeValue("y"))) {
									location.setY(Double.parseDouble(ah.getAttributeValue("y")));
								}
								location.setLabel(ah.getAttributeValue("label"));//设置label标签的内容
								if(!TextUtils.isEmpty(ah.getAttributeValue("scale"))) {
									location.setScale(Float.parseFloat(ah.getAttributeValue("scale")));
								}
								m.setLocation(location);
							} else if (parser.getName().equals("file")) {//获取file
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MFile file = new Message.MFile();
								file.setFileserver(ah.getAttributeValue("fileserver"));
								file.setFilename(ah.getAttributeValue("filename"));
								// filesize is parsed with no empty check, so a file element
								// without it throws NumberFormatException and ends the parse
								// through the outer catch.
								file.setFilesize(Integer.parseInt(ah.getAttributeValue("filesize")));//设置文件大小int
								file.setFiletag(ah.getAttributeValue("filetag"));
								file.setUrl(ah.getAttributeValue("url"));
								file.setUuid(ah.getAttributeValue("uuid"));
								file.setDevice(ah.getAttributeValue("device"));
								m.setFile(file);
							} else if (parser.getName().equals("image")) {//设置图片标签
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MImage img = new Message.MImage();
								img.setFileserver(ah.getAttributeValue("fileserver"));
								img.setThumburl(ah.getAttributeValue("thumburl"));
								img.setUrl(ah.getAttributeValue("url"));
								m.setImage(img);
							} else if (parser.getName().equals("emotion")) {
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MEmotion memotion = new Message.MEmotion();
								memotion.setEmotionid(ah.getAttributeValue("emotionid"));
								memotion.setIcon(ah.getAttributeValue("icon"));
								memotion.setEmotionname(ah.getAttributeValue("emotionname"));
								m.setEmotion(memotion);
							} else if(parser.getName().equals("information")) {
								// The title, description, url, android, ios and thumb tags below
								// fill this object, which is attached to m only when the
								// information end tag arrives.
								mInforMation = new Message.MInformation();
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								mInforMation.setSourceid(ah.getAttributeValue("sourceid"));
								mInforMation.setSource(ah.getAttributeValue("source"));
								mInforMation.setMemo(ah.getAttributeValue("memo"));
							} else if(parser.getName().equals("title")) {
								// Advancing one event moves onto the element's text node, so
								// getText returns the element's body.
								parser.next();
								mInforMation.setTitle(parser.getText());
							} else if(parser.getName().equals("description")) {
								parser.next();
								mInforMation.setDescription(parser.getText());
							} else if(parser.getName().equals("url")) {
								parser.next();
								mInforMation.setUrl(parser.getText());
							} else if(parser.getName().equals("android")) {
								parser.next();
								mInforMation.setAndroid(parser.getText());
							} else if(parser.getName().equals("ios")) {
								parser.next();
								mInforMation.setIos(parser.getText());
							} else if(parser.getName().equals("thumb")) {
								parser.next();
								mInforMation.setThumbUrl(parser.getText());
							}  else if (parser.getName().equals("revoke")) {
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MRevoke revoke = new Message.MRevoke();
								revoke.setMsgid(ah.getAttributeValue("msgid"));
								m.setRevoke(revoke);
							} else if (parser.getName().equals("reply")) {
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MReply mReply = new Message.MReply();
								String msgid = ah.getAttributeValue("msgid");
								String rootid = ah.getAttributeValue("rootmsgid");
								String from = ah.getAttributeValue("from");
								String fromname = ah.getAttributeValue("fromname");
								String sendtime = ah.getAttributeValue("sendtime");
								String replyContent = ah.getAttributeValue("content");
								String count = ah.getAttributeValue("count");
								mReply.setMsgid(msgid);
								mReply.setRootid(rootid);
								mReply.setFrom(from);
								mReply.setFromname(fromname);
								mReply.setSendtime(sendtime);
								mReply.setReplyContent(replyContent);
								mReply.setCount(count);
								m.setmReply(mReply);
								// Marking the message as a reply makes the message end-tag handler
								// rewrite its text content as JSON.
								m.setIsreply("true");
							} else if (parser.getName().equals("head")) {
								// A head tag starts a composite item, and each following item tag
								// is appended to that head's child list.
								cmi = new CompositeMsgItem(parser);
							} else if (parser.getName().equals("item")) {
								cmi.getCompositeMsgItems().add(new CompositeMsgItem(parser));
							} else if (parser.getName().equals("begin")) {
								// begin, middle and finish each start a new esn and record a
								// distinct process value (61, 62 or 63) that identifies which of
								// the three tags produced it; li, btns and btn children then
								// modify this esn.
								esn = new EnhanceServiceNumber(parser);
								esn.setProcess(61);
							} else if (parser.getName().equals("middle")) {
								esn = new EnhanceServiceNumber(parser);
								esn.setProcess(62);
							} else if (parser.getName().equals("finish")) {
								esn = new EnhanceServiceNumber(parser);
								esn.setProcess(63);
							} else if (parser.getName().equals("li")) {
								esn.formList.add(new Form(parser));
							} else if (parser.getName().equals("btns")) {
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								esn.setDirection(ah.getAttributeValue("direction"));
							} else if (parser.getName().equals("btn")) {
								btns = new Btns(parser);
								esn.btnsList.add(btns);
							} else if (parser.getName().equals("ext")) {
								// ext text goes onto the btn parsed most recently.
								parser.next();
								btns.setExt(parser.getText());
							}  else if (parser.getName().equals("event")) {
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.MEvent mEvent = new Message.MEvent();
								mEvent.setType(ah.getAttributeValue("type"));
							} else if (parser.getName().equals("warn")) {
							}  else if (parser.getName().equals("va")) {
								AttributeHelper ah = new AttributeHelper();
								ah.parserAttribute(parser);
								Message.VaMessage nVa = new Message.VaMessage();
								nVa.setType(ah.getAttributeValue("type"));
								nVa.setVatype(ah.getAttributeValue("vatype"));
								nVa.setDevice(ah.getAttributeValue("device"));
								nVa.setSdp(ah.getAttributeValue("sdp"));
								nVa.setSdpType(ah.getAttributeValue("sdptype"));
								nVa.setSdpIndex(ah.getAttributeValue("sdpindex"));
								nVa.setSdpid(ah.getAttributeValue("sdpid"));
								nVa.setCandidate(ah.getAttributeValue("candidate"));
								nVa.setResult(ah.getAttributeValue("result"));
								nVa.setTag(ah.getAttributeValue("tag"));
								m.setVa(nVa);
							}
						}
						
						break;
					case XmlPullParser.END_TAG:
						// The closing session tag is the loop's only exit.
						if (parser.getName().equals("session")) {
							flag = true;
						} else if (parser.getName().equals("s")) {
							// A Session is stored when its own element closes, after all of its
							// messages have been added to it.
							if(s != null)
								session.sessionList.add(s);
						} else if (parser.getName().equals("message")) {
							if(m != null) {
								// For a reply, the text body is replaced by Gson JSON of a
								// ReplyModel that combines the reply fields with the original
								// text. For example, a text of "ok" becomes a JSON object that
								// holds msgid, rootid, from, fromname, sendtime, the replied
								// content, count and "ok".
								if(!TextUtils.isEmpty(m.getIsreply()) && m.getIsreply().equals("true")) {
									String replyContent = m.getText().getContent();
									ReplyModel rm = new ReplyModel(m.getmReply().getMsgid(), m.getmReply().getRootid(), m.getmReply().getFrom(), 
											m.getmReply().getFromname(), m.getmReply().getSendtime(), m.getmReply().getReplyContent(), replyContent);
									rm.setCount(m.getmReply().getCount());
									Gson gson = new Gson();
									String mText = gson.toJson(rm);
									m.getText().setContent(mText);
								}
								// The message joins the Session opened most recently, so message
								// elements are expected inside an s element.
								s.messageList.add(m);
							}
						} else if (parser.getName().equals("status")) {
							// The enhanced service data is attached to the current message only
							// when its status wrapper closes.
							if(esn != null){
								m.setEsn(esn);
							}
						} else if (parser.getName().equals("composite")) {
							if(cmi != null) {
								m.setComposite(cmi);
							}
						} else if(parser.getName().equals("information")) {
							if(mInforMation != null) {
								m.setInformation(mInforMation);
							}
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the steps above lands here. The user sees a short toast, and the
			// packet is still returned with whatever was filled before the error.
			e.printStackTrace();
			GoComToast.makeText(XApplication.getApplication().getApplicationContext(), "消息解析异常，请检查", Toast.LENGTH_SHORT,0).show();
		}

		return session;
	}

}
