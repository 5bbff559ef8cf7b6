/*
 * Holds the result of parsing a session element, filled by SessionPacketProvider from root
 * attributes and children, and serializes an outgoing session element. toXML writes only the
 * attribute map, the base sub-elements and one s entry per batch sid, so the typed fields below
 * are not serialized.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.List;

public class Sessions extends BaseMsg {

	/**
	 * Receives one Session for each closed s element during parsing.
	 */
	public List<Session> sessionList = new ArrayList<Session>();
	public String lastmsgid;
	public String type;
	public String sid;
	public String lastseqid;
	public String seqid;
	public String msgid;
	public String timestamp;
	/**
	 * Set from the isdeleted attribute of the last p, g or b child in an addtop reply; 0 when none
	 * was seen.
	 */
	public int isdeleted;
	public String result;
	public String time;
	/**
	 * Stays 0 unless a getsession reply carries a version attribute.
	 */
	public int version;
	/**
	 * Used only when serializing: each entry becomes an empty s element carrying its sid.
	 */
	public List<String> batchSidList = new ArrayList<String>();
	@Override
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<session");
		sb.append(mAttris.toAttributeXml());					
		sb.append(">");
		sb.append(getSubElementXMLString());
		for(String sid : batchSidList) {
			sb.append("<s sid=\"");
			sb.append(sid);
			sb.append("\"");
			sb.append("/>");
		}
		sb.append("</session>");
		// The finished string goes through both StringUitls transforms, in this order, before it
		// is returned.
		String xmlString = StringUitls.reverseEscapeStr(sb.toString());
		xmlString = StringUitls.replaceStr(xmlString);
		return xmlString;
	}
	
	public void setLastmsgid(String lastmsgid) {
		this.lastmsgid = lastmsgid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setLastseqid(String lastseqid) {
		this.lastseqid = lastseqid;
	}


	public List<Session> getSessionList() {
		return sessionList;
	}

	public String getLastmsgid() {
		return lastmsgid;
	}

	public String getType() {
		return type;
	}

	public String getSid() {
		return sid;
	}

	public String getLastseqid() {
		return lastseqid;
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
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	public int getIsdeleted() {
		return isdeleted;
	}

	public void setIsdeleted(int isdeleted) {
		this.isdeleted = isdeleted;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
}
