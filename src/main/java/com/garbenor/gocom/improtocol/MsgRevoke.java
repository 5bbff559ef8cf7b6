/*
 * Holds the result of a message revoke as 13 string fields, each read from the attribute of the
 * same name on one element. A revoke can be built from an AttributeHelper that was already filled
 * or straight from the parser. getId returns the revoked message's msgid.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class MsgRevoke extends IDObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled only by the parser constructor; the AttributeHelper constructor leaves it empty.
	 */
	final AttributeHelper mAttris = new AttributeHelper();

	private String type;
	private String msgtype;
	private String msgid;
	private String target;
	private String from;
	private String fromname;
	private String groupid;
	private String groupname;
	private String to;
	private String tag;
	private String time;
	private String result;
	private String reason;

	public MsgRevoke() {
	}

	/**
	 * An exception from any lookup is printed and swallowed, leaving that field and every later
	 * one null.
	 */
	public MsgRevoke(AttributeHelper helper) {
		try {
			type = helper.getAttributeValue("type");
			msgtype = helper.getAttributeValue("msgtype");
			msgid = helper.getAttributeValue("msgid");
			target = helper.getAttributeValue("target");
			from = helper.getAttributeValue("from");
			fromname = helper.getAttributeValue("fromname");
			groupid = helper.getAttributeValue("groupid");
			groupname = helper.getAttributeValue("groupname");
			to = helper.getAttributeValue("to");
			tag = helper.getAttributeValue("tag");
			time = helper.getAttributeValue("time");
			result = helper.getAttributeValue("result");
			reason = helper.getAttributeValue("reason");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * parserAttribute runs outside the try, so its exceptions reach the caller, while lookup
	 * failures are printed and leave the remaining fields null.
	 */
	public MsgRevoke(XmlPullParser parser) {
		mAttris.parserAttribute(parser);
		try {
			type = mAttris.getAttributeValue("type");
			msgtype = mAttris.getAttributeValue("msgtype");
			msgid = mAttris.getAttributeValue("msgid");
			target = mAttris.getAttributeValue("target");
			from = mAttris.getAttributeValue("from");
			fromname = mAttris.getAttributeValue("fromname");
			groupid = mAttris.getAttributeValue("groupid");
			groupname = mAttris.getAttributeValue("groupname");
			to = mAttris.getAttributeValue("to");
			tag = mAttris.getAttributeValue("tag");
			time = mAttris.getAttributeValue("time");
			result = mAttris.getAttributeValue("result");
			reason = mAttris.getAttributeValue("reason");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The revoked message's msgid serves as this object's id, so getId returns null when that
	 * attribute was absent.
	 */
	@Override
	public String getId() {
		return msgid;
	}

	public String getReason() {
		return reason;
	}

	public String getType() {
		return type;
	}

	public String getMsgType() {
		return msgtype;
	}

	public String getTarget() {
		return target;
	}

	public String getFrom() {
		return from;
	}

	public String getFromName() {
		return fromname;
	}

	public String getGroupId() {
		return groupid;
	}

	public String getGroupName() {
		return groupname;
	}

	public String getTo() {
		return to;
	}

	public String getTag() {
		return tag;
	}

	public String getTime() {
		return time;
	}

	public String getResult() {
		return result;
	}
}
