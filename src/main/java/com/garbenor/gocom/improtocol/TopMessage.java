/*
 * Carries a message record with sender, sender name, time, state number and content, plus
 * server-side ids, group name and a linked IMPMessage that callers set after construction. It is
 * filled either through the plain constructors and setters or from the attributes of the parser's
 * current XML element. Its IDObject identity is the state number as text, so two records with the
 * same stateId report the same id.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.gocom.adapter.ImportMsgAdapter;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class TopMessage extends IDObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private int stateId;
	private String from;
	private String fromName;
	private String topTime;
	private String msgData;
	private String msgId;
	private String groupName;
	private String sid;
	private String seqId;
	private String msgDataName;
	/**
	 * Filled by the XmlPullParser constructor, which then reads stateid, from, fromname and
	 * toptime out of it.
	 */
	final AttributeHelper mAttris = new AttributeHelper();
	
	ImportMsgAdapter.IMPMessage impMessage;
	
	public ImportMsgAdapter.IMPMessage getImpMessage() {
		return impMessage;
	}

	public void setImpMessage(ImportMsgAdapter.IMPMessage impMessage) {
		this.impMessage = impMessage;
	}

	public TopMessage(){
		
		
	}
	
	public TopMessage(int stateId, String from, String fromName, String topTime,
			String msgData) {
		super();
		this.stateId = stateId;
		this.from = from;
		this.fromName = fromName;
		this.topTime = topTime;
		this.msgData = msgData;
	}
	
	/**
	 * Only four attributes are read here; msgData, msgId, sid, seqId, groupName and msgDataName
	 * stay null until set.
	 */
	public TopMessage(XmlPullParser parser){
		mAttris.parserAttribute(parser);
		String stateid = mAttris.getAttributeValue("stateid");
		try {
			// A missing or non-numeric stateid makes parseInt throw; the trace is printed and
			// stateId keeps its default 0, e.g. stateid="abc" later gives getId() "0".
			stateId = Integer.parseInt(stateid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		from = mAttris.getAttributeValue("from");
		fromName = mAttris.getAttributeValue("fromname");
		topTime = mAttris.getAttributeValue("toptime");
	}
	
	public int getStateId() {
		return stateId;
	}
	public void setStateId(int stateId) {
		this.stateId = stateId;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getFromName() {
		return fromName;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public String getTopTime() {
		return topTime;
	}
	public void setTopTime(String topTime) {
		this.topTime = topTime;
	}
	public String getMsgData() {
		return msgData;
	}
	public void setMsgData(String msgData) {
		this.msgData = msgData;
	}

	/**
	 * Stored in msgId; the accessor pair uses a different name from the field.
	 */
	public void setMsgIdOfServer(String msgIdOfServer) {
		this.msgId = msgIdOfServer;
	}

	public String getMsgIdOfServer() {
		return msgId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	@Override
	public String getId() {
		// Derived from stateId on each call, e.g. stateId 42 gives "42".
		return String.valueOf(stateId);
	}

	/**
	 * Stored in msgDataName, so getMsgDataFrom returns what was passed here.
	 */
	public void setMsgDataFrom(String msgDataName) {
		this.msgDataName = msgDataName;
	}
	
	public String getMsgDataFrom() {
		return msgDataName;
	}

}
