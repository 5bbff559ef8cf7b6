/*
 * Holds one talk-state entry, filled from the attributes of a single XML element and read back
 * through getters. The parser constructor copies twenty-two attributes into fields by name, while
 * the public constructor leaves the fields unset for callers to fill. mAttris keeps the raw
 * attributes, and Talk.toXML writes those back out.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class TalkState extends IDObject implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Raw attributes of the source element. The field is package-visible so Talk.toXML and the
	 * constructor below can reach it, and final so one helper serves the object's whole life.
	 */
	final AttributeHelper mAttris=new AttributeHelper();
	/**
	 * 消息ID
	 */
	private String msgId;
	/**
	 * 时间戳
	 */
	private String datetime;
	/**
	 * 群Id
	 */
	private String groupId;
	/**
	 * 群名称
	 */
	private String groupName;
	/**
	 * 消息UUID
	 */
	private String gUid;
	/**
	 * 消息类型
	 */
	private String media;
	/**
	 * 状态
	 */
	private String state;
	
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 结果
	 */
	private String result;
	/**
	 * 使用的sdk版本
	 */
	private String sdk;
	/**
	 * 创建人id
	 */
	private String creatorId;
	/**
	 * 创建人昵称
	 */
	private String creatorName;
	/**
	 * 房间ID
	 */
	private String roomId;
	/**
	 * 房間加密key
	 */
	private String roomKey;
	/**
	 * 人数
	 */
	private String count;
	/**
	 * 房间创建时间
	 */
	private String createTime;
	/**
	 * 会议时长
	 */
	private String duration;
	
	/**
	 * 消息发送人的id
	 */
	private String from;
	
	/**
	 * 消息所属的会话类型
	 */
	private String mode;
	
	/**
	 * 消息中操作的参会人id
	 */
	private String gocomid;
	
	/**
	 * userid, name and presence are copied from attributes of the same names.
	 */
	private String userid;
	
	private String name;
	/**
	 * 原因
	 */
	private String reason;
	
	private String presence;
	
	/**
	 * Setters update only the field; mAttris, which toXML serializes, keeps the values read at
	 * parse time.
	 */
	public void setgUid(String gUid) {
		this.gUid = gUid;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	public TalkState() {
		super();
	}

	/**
	 * Package-private, and used by TalksPacketProvider with the parser positioned on an element.
	 * If reading fails partway, the fields assigned so far stay set and the rest are left unset;
	 * the exception is only printed.
	 */
	TalkState(XmlPullParser parser) {
		super();
		mAttris.parserAttribute(parser);
		try {
			// The XML attribute names are lower case (guid, groupid, creatorid and so on) and
			// differ from the field names.
			this.gUid=mAttris.getAttributeValue("guid");
			this.groupId=mAttris.getAttributeValue("groupid");
			this.media=mAttris.getAttributeValue("media");
			this.state=mAttris.getAttributeValue("state");
			this.sdk=mAttris.getAttributeValue("sdk");
			this.creatorId=mAttris.getAttributeValue("creatorid");
			this.creatorName=mAttris.getAttributeValue("creatorname");
			this.roomId=mAttris.getAttributeValue("roomid");
			this.roomKey=mAttris.getAttributeValue("roomkey");
			this.count=mAttris.getAttributeValue("count");
			this.createTime=mAttris.getAttributeValue("createtime");
			this.duration=mAttris.getAttributeValue("duration");
			this.result=mAttris.getAttributeValue("result");
			this.gocomid=mAttris.getAttributeValue("gocomid");
			this.userid=mAttris.getAttributeValue("userid");
			this.name=mAttris.getAttributeValue("name");
			this.reason=mAttris.getAttributeValue("reason");
			this.groupName=mAttris.getAttributeValue("groupname");
			this.from=mAttris.getAttributeValue("from");
			this.mode=mAttris.getAttributeValue("mode");
			this.type=mAttris.getAttributeValue("type");
			this.presence=mAttris.getAttributeValue("presence");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getId() {
		return msgId;
	}
	public String getGroupName(){
		return groupName;
	}
	public String getDateTime(){
		return datetime;
	}

	public String getTonotify() {
		return tonotify;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGuid() {
		return gUid;
	}

	public String getMedia() {
		return media;
	}

	public String getState() {
		return state;
	}

	public String getSdk() {
		return sdk;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getRoomKey() {
		return roomKey;
	}

	public String getCount() {
		return count;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDuration() {
		return duration;
	}

	public String getResult() {
		return result;
	}

	private String tonotify;

	public String getGocomid() {
		return gocomid;
	}

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the value read from the reason attribute.
	 */
	public String getFaildReason() {
		return reason;
	}

	public String getFrom() {
		return from;
	}

	public String getMode() {
		return mode;
	}

	public String getType() {
		return type;
	}

	public String getPresence() {
		return presence;
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setGocomid(String gocomid) {
		this.gocomid = gocomid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}
