/*
 * Represents one chat session exchanged with the server, carrying session-level attributes and a
 * list of Message bodies. The parsing constructor reads the current element's attributes into a
 * helper and copies them into public fields, converting the numeric ones only when they are
 * non-empty. toXML writes the element back from that helper rather than from the fields, then
 * passes the text through two rewrites from StringUitls. Most getters return fields unchanged, but
 * getSendtime and getTopmsgid derive their results.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * 信息会话
 * 包含历史消息列表
 *
 */
public class Session extends GoComPacket {
	/**
	 * Holds the raw sendtime attribute; getSendtime multiplies it by 1000 on every read, while
	 * setSendtime stores its argument as given.
	 */
	public long sendtime;// 发送时间
	public String content;	// type=0 文本
							// type=1  jid,name,type(0-chat,1-response)
							// type=2 缩略图URL
	public String from;
	public String fromname;
	public String to;
	public String toname;
	public String type;
	public String sid;// 会话id
	public String msgid;// 消息id
	public String isbig;// 是否大群
	public int isdisabled;// 是否禁言
	public int istop;// 是否置顶
	public String lastseqid;// 最后一条消息的id
	public String lastmsgid;// 最后一条消息的id
	/**
	 * Numeric copy of the seqid attribute, whereas lastseqid, firstseqid and fromseqid are kept as
	 * strings.
	 */
	public long seqid;// 消息的唯一标识
	public String legencyid;// 前置消息id
	public String atmsgid;// 我最后一条被@消息id
	public String confirmmsgid;// 群主指定的已确认消息ID
	public String topmsgid;// 自己置顶的消息ID(一个会话只能置顶一条消息)
	public String fromseqid;
	public int count;//查询的消息条数
	public int total;// 查总共的数量
	public int direction;
	public int version;//版本号
	public String firstseqid;//第一条消息ID
	/**
	 * The "0" default holds only for sessions made with the no-arg constructor; the parsing
	 * constructor overwrites it with the value read for the usertype attribute.
	 */
	public String userType = "0";//用户类型
	public String lastreadseqid;
	//属性节点
	AttributeHelper mAttris = new AttributeHelper();
	//消息体列表
	public List<Message> messageList = new ArrayList<Message>();

	public Session() {
	}

	public Session(XmlPullParser parser) {
		// The whole body sits in one try block. A malformed number such as seqid="abc" throws
		// NumberFormatException, which is printed; every field after that point keeps its default,
		// and fields assigned earlier keep their parsed values.
		try{
		mAttris.parserAttribute(parser);
		sid = mAttris.getAttributeValue("sid");
		// The empty check lets an absent seqid leave the field at 0 instead of throwing, because
		// TextUtils.isEmpty treats null and "" alike.
		if(!TextUtils.isEmpty(mAttris.getAttributeValue("seqid"))){
			seqid = Long.parseLong(mAttris.getAttributeValue("seqid"));
		}
		msgid = mAttris.getAttributeValue("msgid");
		from = mAttris.getAttributeValue("from");
		fromname = mAttris.getAttributeValue("fromname");
		type = mAttris.getAttributeValue("type");
		to = mAttris.getAttributeValue("to");
		toname = mAttris.getAttributeValue("toname");
		content = mAttris.getAttributeValue("content");
		// Same guard as seqid: an absent sendtime keeps 0, so getSendtime then returns 0.
		if(!TextUtils.isEmpty(mAttris.getAttributeValue("sendtime"))){
			sendtime = Long.parseLong(mAttris.getAttributeValue("sendtime"));
		}
		isbig = mAttris.getAttributeValue("isbig");
		// isdisabled and istop are ints parsed under the same empty check; a value of "1" becomes
		// 1, and an absent one leaves 0.
		if(!TextUtils.isEmpty(mAttris.getAttributeValue("isdisabled"))){
			isdisabled = Integer.parseInt(mAttris.getAttributeValue("isdisabled"));
		}
		if(!TextUtils.isEmpty(mAttris.getAttributeValue("istop"))){
			istop = Integer.parseInt(mAttris.getAttributeValue("istop"));
		}
		lastseqid = mAttris.getAttributeValue("lastseqid");
		lastmsgid = mAttris.getAttributeValue("lastmsgid");
		legencyid = mAttris.getAttributeValue("legencyid");
		atmsgid = mAttris.getAttributeValue("atmsgid");
		confirmmsgid = mAttris.getAttributeValue("confirmmsgid");
		topmsgid = mAttris.getAttributeValue("topmsgid");
		fromseqid = mAttris.getAttributeValue("fromseqid");
		// count, direction and total stay 0 when their attributes are absent.
		if(!TextUtils.isEmpty(mAttris.getAttributeValue("count"))){
			count = Integer.parseInt(mAttris.getAttributeValue("count"));
		}
		if(!TextUtils.isEmpty(mAttris.getAttributeValue("direction"))){
			direction = Integer.parseInt(mAttris.getAttributeValue("direction"));
		}
		if(!TextUtils.isEmpty(mAttris.getAttributeValue("direction"))){
			direction = Integer.parseInt(mAttris.getAttributeValue("direction"));
		}
		if(!TextUtils.isEmpty(mAttris.getAttributeValue("total"))){
			total = Integer.parseInt(mAttris.getAttributeValue("total"));
		}
		firstseqid = mAttris.getAttributeValue("firstseqid");
		userType = mAttris.getAttributeValue("usertype");
		lastreadseqid = mAttris.getAttributeValue("lastreadseqid");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public String toXML() {
		// Output is built only from mAttris, so values changed through setters or public fields
		// after parsing do not appear in it; a Session made with the no-arg constructor writes
		// just what mAttris holds.
		StringBuffer sbf = new StringBuffer();
		sbf.append("<session");
		sbf.append(mAttris.toAttributeXml());
		sbf.append("/>");
		String xml = sbf.toString();
		//替换特殊字符为转义字符
		xml = StringUitls.reverseEscapeStr(xml);
		//$1$，$3$...替换为{%1$s}，有很多取值为空的
		xml = StringUitls.replaceStr(xml);
		return xml;
	}
	
	
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	
	public long getSeqid() {
		return seqid;
	}
	public void setSeqid(long seqid) {
		this.seqid = seqid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromname() {
		return fromname;
	}

	public void setFromname(String fromname) {
		this.fromname = fromname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getToname() {
		return toname;
	}

	public void setToname(String toname) {
		this.toname = toname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSendtime() {
		// Example: a parsed sendtime of 5 returns 5000. The scaling happens on each call, so
		// passing the result back to setSendtime and reading again gives 5000000.
		return sendtime * 1000;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	public String getIsbig() {
		return isbig;
	}

	public void setIsbig(String isbig) {
		this.isbig = isbig;
	}

	public int getIsdisabled() {
		return isdisabled;
	}

	public void setIsdisabled(int isdisabled) {
		this.isdisabled = isdisabled;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public String getLegencyid() {
		return legencyid;
	}

	public void setLegencyid(String legencyid) {
		this.legencyid = legencyid;
	}

	public String getAtmsgid() {
		return atmsgid;
	}

	public void setAtmsgid(String atmsgid) {
		this.atmsgid = atmsgid;
	}

	public String getConfirmmsgid() {
		return confirmmsgid;
	}

	public void setConfirmmsgid(String confirmmsgid) {
		this.confirmmsgid = confirmmsgid;
	}

	public String getTopmsgid() {
		// Null and empty both map to "0", so callers never get null here; any other value,
		// including "0" itself, is returned unchanged.
		if(!TextUtils.isEmpty(topmsgid)){
			return topmsgid;
		}else{
			return "0";
		}
	}

	public void setTopmsgid(String topmsgid) {
		this.topmsgid = topmsgid;
	}

	public String getLastseqid() {
		return lastseqid;
	}

	public void setLastseqid(String lastseqid) {
		this.lastseqid = lastseqid;
	}

	public String getLastmsgid() {
		return lastmsgid;
	}

	public void setLastmsgid(String lastmsgid) {
		this.lastmsgid = lastmsgid;
	}

	public String getFromseqid() {
		return fromseqid;
	}

	public void setFromseqid(String fromseqid) {
		this.fromseqid = fromseqid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public List<Message> getMessageList() {
		// Returns the live list, so adding to it changes this session; the list starts empty and
		// is non-null unless setMessageList was given null.
		return messageList;
	}

	public void setMessageList(List<Message> messageList) {
		// Stores the given reference, so later changes to the caller's list show up in this
		// session.
		this.messageList = messageList;
	}

	public String getFirstseqid() {
		return firstseqid;
	}

	public void setFirstseqid(String firstseqid) {
		this.firstseqid = firstseqid;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getLastreadseqid() {
		return lastreadseqid;
	}

	public void setLastreadseqid(String lastreadseqid) {
		this.lastreadseqid = lastreadseqid;
	}
	
}
