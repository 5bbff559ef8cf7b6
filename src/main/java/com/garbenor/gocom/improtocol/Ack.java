/*
 * Models an acknowledgement packet and writes it back as a self-closing ack element. toXML builds
 * its output only from the inherited attribute holder mAttris, which AckPacketProvider fills from
 * the incoming element. The typed fields and their setters are stored separately and are not read
 * by toXML.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.utils.StringUitls;

public class Ack extends GoComPacket{ 
	
	String count;
    String localid;
	String sid;
	String seqid;
	String msgid;
	String tag;
	String sendtime;

	/**
	 * The assembled string goes through StringUitls.reverseEscapeStr and then replaceStr, so
	 * callers receive the post-processed text rather than the raw builder contents.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<ack");
		buf.append(mAttris.toAttributeXml());
		buf.append("/>");

		return StringUitls.replaceStr(StringUitls.reverseEscapeStr(buf
				.toString()));
	}
	
	public String getLocalid() {
		return localid;
	}

	public void setLocalid(String localid) {
		this.localid = localid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSeqid() {
		return seqid;
	}

	public void setSeqid(String seqid) {
		this.seqid = seqid;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

}
