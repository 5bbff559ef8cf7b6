/*
 * Turns one message element into a Message by walking its children with the pull parser until the
 * closing message tag. Each start tag is matched by name. Elements that belong to a parent found
 * earlier (information, a step, a btn) are attached through the local variables info, esn and btn,
 * so child order in the XML matters. After the loop, a reply that also has text gets its text
 * rewritten as ReplyModel JSON.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garbenor.im.messageviewprovider.ReplyModel;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a message element the server pushes (confirm, va, action, warn, event, and chat messages)
 * into a Message with its child: text, reply, confirm, va, event, revoke, a file of any kind,
 * information or the steps of a status message. Leaves the parser on the closing message tag.
 */
public class MessagePacketProvider extends BaseMsgPacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Message m = new Message(parser);
		// Message declares its own mAttris; the packet filters and checkResult read the one of
		// GoComPacket, so both carry the attributes.
		((GoComPacket) m).mAttris.parserAttribute(parser);
		// These three hold the most recent information, step and button seen, so that later child
		// tags attach to them. Each stays null until its parent tag appears.
		Message.MInformation info = null;
		EnhanceServiceNumber esn = null;
		Btns btn = null;
		// Only the closing message tag ends the loop, so the input must contain it; other end tags
		// are skipped.
		while (true) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// A fresh helper per start tag reads that tag's attributes only; the branches that
				// call nextText use the parser itself.
				AttributeHelper ah = new AttributeHelper(parser);
				if ("text".equals(name)) {
					Message.MText text = new Message.MText();
					text.setContent(ah.getAttributeValue("content"));
					m.setText(text);
				} else if ("reply".equals(name)) {
					Message.MReply reply = new Message.MReply();
					reply.setMsgid(ah.getAttributeValue("msgid"));
					reply.setRootid(ah.getAttributeValue("rootmsgid"));
					reply.setFrom(ah.getAttributeValue("from"));
					reply.setFromname(ah.getAttributeValue("fromname"));
					reply.setSendtime(ah.getAttributeValue("sendtime"));
					reply.setReplyContent(ah.getAttributeValue("content"));
					reply.setCount(ah.getAttributeValue("count"));
					m.setmReply(reply);
					// The string "true" is checked after the loop to decide whether the text is
					// turned into reply JSON.
					m.setIsreply("true");
				} else if ("confirm".equals(name)) {
					Message.MConfirm confirm = new Message.MConfirm();
					confirm.setMsgid(ah.getAttributeValue("msgid"));
					confirm.setNum(ah.getAttributeValue("num"));
					m.setConfirm(confirm);
				} else if ("va".equals(name)) {
					Message.VaMessage va = new Message.VaMessage();
					va.setType(ah.getAttributeValue("type"));
					va.setVatype(ah.getAttributeValue("vatype"));
					va.setDevice(ah.getAttributeValue("device"));
					va.setSdp(ah.getAttributeValue("sdp"));
					va.setSdpType(ah.getAttributeValue("sdptype"));
					va.setSdpIndex(ah.getAttributeValue("sdpindex"));
					va.setSdpid(ah.getAttributeValue("sdpid"));
					va.setCandidate(ah.getAttributeValue("candidate"));
					va.setResult(ah.getAttributeValue("result"));
					va.setTag(ah.getAttributeValue("tag"));
					m.setVa(va);
				} else if ("event".equals(name)) {
					Message.MEvent event = new Message.MEvent();
					event.setType(ah.getAttributeValue("type"));
					m.setEvent(event);
				} else if ("button".equals(name) && m.getEvent() != null) {
					Message.MButton button = new Message.MButton();
					button.setType(ah.getAttributeValue("type"));
					button.setKey(ah.getAttributeValue("key"));
					m.getEvent().setmButton(button);
				} else if ("revoke".equals(name)) {
					Message.MRevoke revoke = new Message.MRevoke();
					revoke.setMsgid(ah.getAttributeValue("msgid"));
					m.setRevoke(revoke);
				} else if ("image".equals(name)) {
					Message.MImage image = new Message.MImage();
					image.setFileserver(ah.getAttributeValue("fileserver"));
					image.setUrl(ah.getAttributeValue("url"));
					image.setThumburl(ah.getAttributeValue("thumburl"));
					m.setImage(image);
				} else if ("sound".equals(name)) {
					Message.MSound sound = new Message.MSound();
					sound.setFileserver(ah.getAttributeValue("fileserver"));
					sound.setUrl(ah.getAttributeValue("url"));
					sound.setFiletype(ah.getAttributeValue("filetype"));
					sound.setLength(parseLong(ah.getAttributeValue("length")));
					m.setSound(sound);
				} else if ("movie".equals(name)) {
					Message.MMovie movie = new Message.MMovie();
					movie.setFileserver(ah.getAttributeValue("fileserver"));
					movie.setUrl(ah.getAttributeValue("url"));
					movie.setThumburl(ah.getAttributeValue("thumburl"));
					movie.setFiletype(ah.getAttributeValue("filetype"));
					movie.setLength(parseLong(ah.getAttributeValue("length")));
					m.setMovie(movie);
				} else if ("location".equals(name)) {
					Message.MLocation location = new Message.MLocation();
					location.setFileserver(ah.getAttributeValue("fileserver"));
					location.setImage(ah.getAttributeValue("image"));
					location.setX(parseDouble(ah.getAttributeValue("x")));
					location.setY(parseDouble(ah.getAttributeValue("y")));
					location.setScale((float) parseDouble(ah.getAttributeValue("scale")));
					location.setLabel(ah.getAttributeValue("label"));
					m.setLocation(location);
				} else if ("file".equals(name)) {
					Message.MFile file = new Message.MFile();
					file.setFileserver(ah.getAttributeValue("fileserver"));
					file.setFilename(ah.getAttributeValue("filename"));
					file.setFiletag(ah.getAttributeValue("filetag"));
					file.setUrl(ah.getAttributeValue("url"));
					file.setFilesize(parseLong(ah.getAttributeValue("filesize")));
					file.setUuid(ah.getAttributeValue("uuid"));
					file.setDevice(ah.getAttributeValue("device"));
					m.setFile(file);
				} else if ("emotion".equals(name)) {
					Message.MEmotion emotion = new Message.MEmotion();
					emotion.setEmotionid(ah.getAttributeValue("emotionid"));
					emotion.setIcon(ah.getAttributeValue("icon"));
					emotion.setEmotionname(ah.getAttributeValue("emotionname"));
					m.setEmotion(emotion);
				} else if ("information".equals(name)) {
					info = new Message.MInformation();
					info.setSourceid(ah.getAttributeValue("sourceid"));
					info.setSource(ah.getAttributeValue("source"));
					info.setMemo(ah.getAttributeValue("memo"));
					m.setInformation(info);
				} else if (info != null && "title".equals(name)) {
					info.setTitle(parser.nextText());
				} else if (info != null && "description".equals(name)) {
					info.setDescription(parser.nextText());
				} else if (info != null && "url".equals(name)) {
					info.setUrl(parser.nextText());
				} else if (info != null && "android".equals(name)) {
					info.setAndroid(parser.nextText());
				} else if (info != null && "ios".equals(name)) {
					info.setIos(parser.nextText());
				} else if (info != null && "thumb".equals(name)) {
					info.setThumbUrl(parser.nextText());
				} else if ("begin".equals(name) || "middle".equals(name) || "finish".equals(name)) {
					esn = new EnhanceServiceNumber(parser);
					// Maps the tag name to the process code; for example, a middle tag gives 62,
					// and anything reaching here that is neither begin nor middle gives 63.
					esn.setProcess("begin".equals(name) ? 61 : "middle".equals(name) ? 62 : 63);
					m.setEsn(esn);
				} else if (esn != null && "li".equals(name)) {
					esn.formList.add(new Form(parser));
				} else if (esn != null && "btns".equals(name)) {
					esn.setDirection(ah.getAttributeValue("direction"));
				} else if (esn != null && "btn".equals(name)) {
					// The new button becomes the current one, so a following ext element fills
					// this button and not an earlier one.
					btn = new Btns(parser);
					esn.btnsList.add(btn);
				} else if (btn != null && "ext".equals(name)) {
					btn.setExt(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG && "message".equals(parser.getName())) {
				break;
			}
		}
		// A reply carries its text as the reply model's JSON, as the session messages do.
		if ("true".equals(m.getIsreply()) && m.getText() != null) {
			Message.MReply r = m.getmReply();
			ReplyModel rm = new ReplyModel(r.getMsgid(), r.getRootid(), r.getFrom(), r.getFromname(),
					r.getSendtime(), r.getReplyContent(), m.getText().getContent());
			rm.setCount(r.getCount());
			m.getText().setContent(new Gson().toJson(rm));
		}
		return m;
	}

	/**
	 * A null or empty attribute gives 0; any other text goes to Long.parseLong, whose
	 * NumberFormatException leaves parsePacket without a Message. For example, "1024" gives 1024
	 * and a missing length gives 0.
	 */
	private static long parseLong(String value) {
		return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
	}

	/**
	 * Same rule as parseLong; the location scale is then narrowed to float by the caller, so
	 * "15.5" becomes 15.5f.
	 */
	private static double parseDouble(String value) {
		return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
	}
}
