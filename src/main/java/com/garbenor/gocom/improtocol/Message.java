/*
 * Models one chat message: the attributes of a message element, an optional outgoing event, and
 * typed payload objects held in nested classes. The parsing constructor reads every attribute from
 * the parser into mAttris and copies them into public string fields, with a generated tag when
 * none is present. toXML builds the outgoing element in a fixed order: the attributes kept in
 * mAttris, one statusbtn event per entry in mBtnsAttribute, the single event chosen by the private
 * subscribe field, then the sub-elements returned by getSubElementXMLString. The payload fields
 * such as text, file or location are only filled through setters, never by the constructor.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import com.garbenor.im.CompositeMsgItem;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class Message extends BaseMsg implements Comparable<Message>{
	
	/**
	 * Values for the private subscribe field. toXML picks its event element from them, and any
	 * other value, including the default 0, writes no event.
	 */
	public static final int SUBSCRIBE = 1;
	public static final int UNSUBSCRIBE = 2;
	public static final int MENUEVENTCLICK = 3;
	public static final int MENUEVENTURL = 4;
	public static final int MENUEVENTVIEW = 5;
	public static final int MENUEVENTSENDPHOTO = 6;
	public static final int MENUEVENTSENDLOCATION = 7;
	
	/**
	 * Holds the attributes parsed in the constructor and supplies them again as the attribute text
	 * in toXML. The setters below change only the fields, not this helper, so a field changed
	 * after parsing does not alter the attributes toXML writes from here.
	 */
	public final AttributeHelper mAttris = new AttributeHelper();
	
	/**
	 * Each entry becomes its own event element of type statusbtn in toXML, written before any
	 * subscribe event. An empty list adds nothing.
	 */
	public List<Btns> mBtnsAttribute = new ArrayList<Btns>();

	/**
	 * Leaves every field at its default and mAttris without parsed attributes. Callers fill the
	 * message through the setters.
	 */
	public Message(){
		
	}
	
	/**
	 * Expects the parser to be positioned on the message element, because only its attributes are
	 * read here. Child elements are not consumed.
	 */
	public Message(XmlPullParser parser){
		try {
			// Must run first: every assignment below reads from the helper this call fills.
			mAttris.parserAttribute(parser);
			type = mAttris.getAttributeValue("type");
			sid = mAttris.getAttributeValue("sid");
			resend = mAttris.getAttributeValue("resend");
			
			msgtype = mAttris.getAttributeValue("msgtype");
			to =  mAttris.getAttributeValue("to");
			toname =mAttris.getAttributeValue("toname");
			from =  mAttris.getAttributeValue("from");
			fromname =  mAttris.getAttributeValue("fromname");
			receipt =  mAttris.getAttributeValue("receipt");
			// Kept in the seconds the attribute carries; getSendtime scales it. If the value
			// cannot be parsed as a long, the exception jumps to the catch, and every field from
			// autoreply down stays at its default, including the tag fallback below.
			sendtime =  Long.parseLong(mAttris.getAttributeValue("sendtime"));
			autoreply =  mAttris.getAttributeValue("autoreply");
			tag =  mAttris.getAttributeValue("tag");
			localid =  mAttris.getAttributeValue("localid");
			// A message without a tag gets a freshly built id, and localid is set to that same id,
			// replacing any localid read just above. For example, an empty tag with localid "a1"
			// ends with tag and localid equal to the new id.
			if(TextUtils.isEmpty(tag)){
				tag = XMessage.buildMessageId();
				localid = tag;
			}
			seqid =  mAttris.getAttributeValue("seqid");
			msgid =  mAttris.getAttributeValue("msgid");
			
			guid = mAttris.getAttributeValue("guid");
			groupname = mAttris.getAttributeValue("groupname");
			appid = mAttris.getAttributeValue("appid");
			appname = mAttris.getAttributeValue("appname");
			isreply = mAttris.getAttributeValue("isreply");
			cuserids = mAttris.getAttributeValue("cuserids");
			confirm = mAttris.getAttributeValue("confirm");
			confirmnum = mAttris.getAttributeValue("confirmnum");
			confirmtotal = mAttris.getAttributeValue("confirmtotal");
			confirmself = mAttris.getAttributeValue("confirmself");
			
			reason = mAttris.getAttributeValue("reason");
			// Presence counts, not value: any non-empty string, even "0", sets isdeleted to 1. A
			// missing or empty attribute leaves it 0.
			String isdeletedValue = mAttris.getAttributeValue("isdeleted");
			if(!TextUtils.isEmpty(isdeletedValue)){
				isdeleted = 1;	
			}
			
		} catch (Exception e) {
			// Errors are only printed. The object is still built, keeping whatever fields were
			// assigned before the failing line.
			e.printStackTrace();
		}
	}

	
	public String type;
	public String sid;
	public String resend;
	
	public String msgtype;
	public String to;
	public String toname;
	public String from;
	public String fromname;
	public String receipt;
	/**
	 * Seconds as received; read it through getSendtime for milliseconds.
	 */
	public long sendtime;
	public String autoreply;
	public String 	tag;
	public String 	localid;
	public String 	seqid;
	public String 	msgid;
	public String guid;
	public String groupname;
	public String appid;
	public String appname;
	public String isreply;
	public String cuserids;
	public String confirm;
	
	public String confirmnum;
	public String confirmtotal;
	public String confirmself;
	
	public String reason;
	
	/**
	 * Never set by the constructor; stays 0 unless setIsFirst is called.
	 */
	public int isFirst;
	
	/**
	 * 1 when the isdeleted attribute was present and non-empty, otherwise 0 unless set directly.
	 */
	public int isdeleted;

	/**
	 * Selects the event written by toXML; compared against the constants above and set only
	 * through setSubscribe.
	 */
	private int subscribe = 0;
	
	/**
	 * These start empty and are written only by setSubscribe. toXML puts them straight into the
	 * event markup.
	 */
	private String key = "";
	private String filename = "";
	private String md5 = "";
	
	/**
	 * latitude is written as the x attribute and longitude as the y attribute of locationinfo.
	 */
	private String latitude = "";
	private String longitude = "";
	private String locationLabel = "";
	private String scale = "";
	
	/**
	 * Starts as a non-null instance, but setAppExtResult can replace it with any value, including
	 * null.
	 */
	public AppExtResult appExtResult = new AppExtResult();
	
	/**
	 * Sets all event inputs in one call, so a later toXML sees a matching set. Only the fields the
	 * chosen subscribe value uses are written out: the photo event reads filename and md5, the
	 * location event reads the coordinates, scale and label.
	 */
	public void setSubscribe(int subscribe,String key,String type,String filename, String md5,String latitude,String longitude,String scale,String locationLabel)
	{
		this.subscribe = subscribe;
		this.scale = scale;
		this.key = key;
		// Overwrites the same type field that the constructor filled from the type attribute. The
		// menu, photo and location events use it as their event type.
		this.type = type;
		this.filename = filename;
		this.md5 = md5;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationLabel = locationLabel;
	}
	
	public AppExtResult getAppExtResult() {
		return appExtResult;
	}
	public void setAppExtResult(AppExtResult appExtResult) {
		this.appExtResult = appExtResult;
	}
	
	public int getIsdeleted() {
		return isdeleted;
	}
	public void setIsdeleted(int isdeleted) {
		this.isdeleted = isdeleted;
	}
	/**
	 * Image payload with a file server and two URLs. Set through setImage; the constructor never
	 * creates it.
	 */
	public static class MImage{
		public String fileserver;
		public String thumburl;
		public String url;
		
		public String getFileserver() {
			return fileserver;
		}
		public String getThumburl() {
			return thumburl;
		}
		public String getUrl() {
			return url;
		}
		public void setFileserver(String fileserver) {
			this.fileserver = fileserver;
		}
		public void setThumburl(String thumburl) {
			this.thumburl = thumburl;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
	
	/**
	 * Confirmation payload, stored in confirmMsg through the setConfirm(MConfirm) overload.
	 */
	public static class MConfirm
	{
		public String msgid;
		public String num;
		public void setMsgid(String msgid) {
			this.msgid = msgid;
		}
		public String getMsgid() {
			return msgid;
		}
		public void setNum(String num) {
			this.num = num;
		}
		public String getNum() {
			return num;
		}
		
	}
	
	/**
	 * Information payload whose fields are documented inline.
	 */
	public static class MInformation{
		/**
		 * 公众号消息ID
		 */
		public String sourceid;
		/**
		 * 消息来源企业代号
		 */
		public String source;
		/**
		 * 备注
		 */
		public String memo;
		/**
		 * 消息标题
		 */
		public String title;
		/**
		 * 详情
		 */
		public String description;
		/**
		 * 消息链接
		 */
		public String url;
		
		/**
		 * 消息缩略图地址
		 */
		public String thumbUrl;
		
		/**
		 * 关联客户端指定类型为android的应用编号
		 */
		public String android;
		/**
		 * 关联客户端指定类型为ios的应用编号
		 */
		public String ios;
		
		public String getSourceid() {
			return sourceid;
		}
		public String getSource() {
			return source;
		}
		public String getMemo() {
			return memo;
		}
		public String getTitle() {
			return title;
		}
		public String getDescription() {
			return description;
		}
		public String getUrl() {
			return url;
		}
		public String getAndroid() {
			return android;
		}
		public String getIos() {
			return ios;
		}
		public void setSourceid(String sourceid) {
			this.sourceid = sourceid;
		}
		public void setSource(String source) {
			this.source = source;
		}
		public void setMemo(String memo) {
			this.memo = memo;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public void setAndroid(String android) {
			this.android = android;
		}
		public void setIos(String ios) {
			this.ios = ios;
		}
		public void setThumbUrl(String thumbUrl) {
			this.thumbUrl = thumbUrl;
		}
		public String getThumbUrl() {
			return thumbUrl;
		}
		
		
	}
	
	/**
	 * Emotion payload: an id, a name and an icon.
	 */
	public static class MEmotion
	{
		public String emotionid;
		public String emotionname;
		public String icon;
		public String getEmotionid() {
			return emotionid;
		}
		public String getIcon() {
			return icon;
		}
		public String getEmotionname() {
			return emotionname;
		}
		public void setEmotionid(String emotionid) {
			this.emotionid = emotionid;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}
		public void setEmotionname(String emotionname) {
			this.emotionname = emotionname;
		}
		
	}
	
	/**
	 * Revoke payload carrying only the id of the target message.
	 */
	public static class MRevoke{
		
		public String msgid;
		

		public String getMsgid() {
			return msgid;
		}
		

		public void setMsgid(String msgid) {
			this.msgid = msgid;
		}
		
	}
	
	/**
	 * Location payload. x and y are doubles and scale is a float, unlike the string latitude,
	 * longitude and scale that setSubscribe takes.
	 */
	public static class MLocation {
		public String fileserver;
		public String image;
		public double x;
		public double y;
		public float scale;
		public String label;
		
		public String getFileserver() {
			return fileserver;
		}
		public String getImage() {
			return image;
		}
		public double getX() {
			return x;
		}
		public double getY() {
			return y;
		}
		public float getScale() {
			return scale;
		}
		public String getLabel() {
			return label;
		}
		public void setFileserver(String fileserver) {
			this.fileserver = fileserver;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public void setX(double x) {
			this.x = x;
		}
		public void setY(double y) {
			this.y = y;
		}
		public void setScale(float scale) {
			this.scale = scale;
		}
		public void setLabel(String label) {
			this.label = label;
		}
	}
	
	/**
	 * Event payload. Its fields are package-private, so code outside this package reaches them
	 * only through the accessors.
	 */
	public static class MEvent
	{
		MButton mButton;
		public MButton getmButton() {
			return mButton;
		}
		public void setmButton(MButton mButton) {
			this.mButton = mButton;
		}
		String type;
		int installed;
		int isopen;
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public int getInstalled() {
			return installed;
		}
		public void setInstalled(int installed) {
			this.installed = installed;
		}
		public int getIsopen() {
			return isopen;
		}
		public void setIsopen(int isopen) {
			this.isopen = isopen;
		}
	}
	
	/**
	 * Text payload. msgid and rootmsgid sit next to the content. sendtime is a long here and is
	 * returned as stored, without the scaling applied by the outer getSendtime.
	 */
	public static class MText{
		public String msgid;
		
		public String rootmsgid;
		public String from;
		public String fromname;
		public long sendtime;
		public String content;
		public String replyContent;
		public String getMsgid() {
			return msgid;
		}
		
		public String getRootmsgid() {
			return rootmsgid;
		}
		public String getFrom() {
			return from;
		}
		public String getFromname() {
			return fromname;
		}
		public long getSendtime() {
			return sendtime;
		}
		public String getContent() {
			return content;
		}
		public void setMsgid(String msgid) {
			this.msgid = msgid;
		}
		public void setRootmsgid(String rootmsgid) {
			this.rootmsgid = rootmsgid;
		}
		public void setFrom(String from) {
			this.from = from;
		}
		public void setFromname(String fromname) {
			this.fromname = fromname;
		}
		public void setSendtime(long sendtime) {
			this.sendtime = sendtime;
		}
		public void setContent(String content) {
			this.content = content;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}
		public String getReplyContent() {
			return replyContent;
		}
		
	}
	/**
	 * Video payload. Its fields are package-private, so code outside this package reaches them
	 * through the accessors; length is a long.
	 */
	public static class MMovie{
		
		String url;
		long length;
		String fileserver;
		String filetype;
		String thumburl;
		public String getFileserver() {
			return fileserver;
		}
		
		public String getUrl() {
			return url;
		}
		
		public String getFiletype() {
			return filetype;
		}
		
		public long getLength() {
			return length;
		}
		public String getThumburl() {
			return thumburl;
		}
		
		public void setFileserver(String fileserver) {
			this.fileserver = fileserver;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setFiletype(String filetype) {
			this.filetype = filetype;
		}
		


		public void setLength(long length) {
			this.length = length;
		}
		


		public void setThumburl(String thumburl) {
			this.thumburl = thumburl;
		}
		
	}
	/**
	 * Audio payload, with the same package-private layout as MMovie but no thumbnail.
	 */
	public static class MSound{
		
		String fileserver;
		String url;
		String filetype;
		long length;
		public void setFileserver(String fileserver) {
			this.fileserver = fileserver;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public void setFiletype(String filetype) {
			this.filetype = filetype;
		}
		public void setLength(long length) {
			this.length = length;
		}
		public String getFileserver() {
			return fileserver;
		}
		public String getUrl() {
			return url;
		}
		public String getFiletype() {
			return filetype;
		}
		public long getLength() {
			return length;
		}
	}
	/**
	 * File payload. Its fields are public, and filesize is a long.
	 */
	public static class MFile{
		public String fileserver;
		
		public String filename;
		public String filetag;
		public String url;
		public long filesize;
		public String uuid;
		public String device;
		
		public String getUuid() {
			return uuid;
		}
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		public String getDevice() {
			return device;
		}
		public void setDevice(String device) {
			this.device = device;
		}
		public String getFileserver() {
			return fileserver;
		}
		public void setFileserver(String fileserver) {
			this.fileserver = fileserver;
		}
		public void setFilename(String filename) {
			this.filename = filename;
		}
		public void setFiletag(String filetag) {
			this.filetag = filetag;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public void setFilesize(long filesize) {
			this.filesize = filesize;
		}
		public String getFilename() {
			return filename;
		}
		public String getFiletag() {
			return filetag;
		}
		public String getUrl() {
			return url;
		}
		public long getFilesize() {
			return filesize;
		}
	}	

	/**
	 * Payload stored in mVa and reached through setVa and getVa. Every value, including the sdp
	 * index, is kept as a string.
	 */
	public static class VaMessage{
		String type;
		String vatype;
		String device;
		String sdptype;
		String sdpindex;
		String sdpid;
		String sdp;
		String candidate;
		String mResult;
		String mTag;
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getVatype() {
			return vatype;
		}
		public void setVatype(String vatype) {
			this.vatype = vatype;
		}
		public String getDevice() {
			return device;
		}
		public void setDevice(String device) {
			this.device = device;
		}
		public void setSdpType(String sdptype) {
			this.sdptype = sdptype;
		}
		public String getSdpType() {
			return sdptype;
		}
		public void setSdp(String sdp) {
			this.sdp = sdp;
		}
		public String getSdp() {
			return sdp;
		}
		public void setSdpIndex(String sdpindex) {
			this.sdpindex = sdpindex;
		}
		public String getSdpIndex() {
			return sdpindex;
		}
		public void setSdpid(String sdpid) {
			this.sdpid = sdpid;
		}
		public String getSdpid() {
			return sdpid;
		}
		public void setCandidate(String candidate) {
			this.candidate = candidate;
		}
		public String getCandidate() {
			return candidate;
		}
		public void setResult(String mResult) {
			this.mResult = mResult;
		}
		public String getResult() {
			return mResult;
		}
		public void setTag(String mTag) {
			this.mTag = mTag;
		}
		public String getTag() {
			return mTag;
		}
		
	}
	
	/**
	 * Type and key pair, held by MEvent.
	 */
	public static class MButton
	{
		String type;
		String key;
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}

	}
	
	/**
	 * Reply payload. Unlike MText, sendtime and count are strings, so callers convert them
	 * themselves.
	 */
	public static class MReply
	{
		
		String msgid;
		String rootid;
		String from;
		String fromname;
		String sendtime;
		String count;
		String replyContent;

		public String getCount() {
			return count;
		}
		public void setCount(String count) {
			this.count = count;
		}
		public String getMsgid() {
			return msgid;
		}
		public void setMsgid(String msgid) {
			this.msgid = msgid;
		}
		public String getRootid() {
			return rootid;
		}
		public void setRootid(String rootid) {
			this.rootid = rootid;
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
		public String getSendtime() {
			return sendtime;
		}
		public void setSendtime(String sendtime) {
			this.sendtime = sendtime;
		}
		public String getReplyContent() {
			return replyContent;
		}
		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}
		
	}
	
	/**
	 * Null until set; not read by the constructor or by toXML.
	 */
	public EnhanceServiceNumber enhanceServiceNumber;

	/**
	 * Payload slots, all null until their setters are called. Several can be set at once; nothing
	 * here enforces that only one is used.
	 */
	public MText text;
	public MSound sound;
	public MMovie movie;
	public MLocation location;	
	public MFile file;	
	public MConfirm confirmMsg;
	public MImage image;
	public MEmotion emotion;
	public MInformation information;
	public MRevoke revoke;
	public  VaMessage mVa;
	/**
	 * 合并消息
	 */
	public CompositeMsgItem composite;
	public MEvent event;
	public MReply mReply;
	
	
	/**
	 * Plain setters that replace the payload reference; null clears it.
	 */
	public void setText(MText text) {
		this.text = text;
	}
	public void setSound(MSound sound) {
		this.sound = sound;
	}
	public void setMovie(MMovie movie) {
		this.movie = movie;
	}
	public void setLocation(MLocation location) {
		this.location = location;
	}
	public void setFile(MFile file) {
		this.file = file;
	}
	public void setImage(MImage image) {
		this.image = image;
	}
	public void setEmotion(MEmotion emotion) {
		this.emotion = emotion;
	}
	public void setInformation(MInformation information) {
		this.information = information;
	}
	public void setRevoke(MRevoke revoke) {
		this.revoke = revoke;
	}

	public void setComposite(CompositeMsgItem composite) {
		this.composite = composite;
	}
	
	public void setEvent(MEvent event) {
		this.event = event;
	}
	public String getType() {
		return type;
	}
	public String getSid() {
		return sid;
	}
	public String getResend() {
		return resend;
	}
	
	public String getMsgtype() {
		return msgtype;
	}
	/**
	 * Shares the field with setSubscribe, so whichever of the two is called last decides the event
	 * type.
	 */
	public void setType(String type) {
		this.type = type;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public void setResend(String resend) {
		this.resend = resend;
	}
	
	
	public int getIsFirst() {
		return isFirst;
	}
	public void setIsFirst(int isFirst) {
		this.isFirst = isFirst;
	}
	/**
	 * Overrides the BaseMsg accessor so it works on this class's own to field.
	 */
	@Override
	public void setTo(String to) {
		this.to = to;
	}
	public void setToname(String toname) {
		this.toname = toname;
	}
	@Override
	public void setFrom(String from) {
		this.from = from;
	}
	public void setFromname(String fromname) {
		this.fromname = fromname;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	/**
	 * Expects seconds, because getSendtime multiplies by 1000. Passing getSendtime() back in would
	 * scale the value twice: 1500 seconds would come back as 1500000000.
	 */
	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}
	public void setAutoreply(String autoreply) {
		this.autoreply = autoreply;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setLocalid(String localid) {
		this.localid = localid;
	}
	public void setSeqid(String seqid) {
		this.seqid = seqid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setIsreply(String isreply) {
		this.isreply = isreply;
	}
	
	public void setCuserids(String cuserids) {
		this.cuserids = cuserids;
	}


	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}

	public void setVa(VaMessage mVa) {
		this.mVa = mVa;
	}
	public VaMessage getVa() {
		return mVa;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}
	@Override
	public String getTo() {
		return to;
	}
	public String getToname() {
		return toname;
	}
	@Override
	public String getFrom() {
		return from;
	}
	public String getFromname() {
		return fromname;
	}
	
	public String getReceipt() {
		return receipt;
	}
	/**
	 * Example: a stored 1500 returns 1500000. The stored value is not changed.
	 */
	public long getSendtime() {
		return sendtime*1000l;//server unit is second,so transform to mils 
	}
	public String getAutoreply() {
		return autoreply;
	}
	public String getTag() {
		return tag;
	}
	public String getLocalid() {
		return localid;
	}
	public String getSeqid() {
		return seqid;
	}
	public String getMsgid() {
		return msgid;
	}
	
	public String getGuid() {
		return guid;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getAppid() {
		return appid;
	}

	public String getAppname() {
		return appname;
	}
	
	public String getIsreply() {
		return isreply;
	}


	public String getCuserids() {
		return cuserids;
	}
	
	public String getConfirm() {
		return confirm;
	}
	public String getConfirmnum() {
		return confirmnum;
	}
	public void setConfirmnum(String confirmnum) {
		this.confirmnum = confirmnum;
	}
	public String getConfirmtotal() {
		return confirmtotal;
	}
	public void setConfirmtotal(String confirmtotal) {
		this.confirmtotal = confirmtotal;
	}
	public String getConfirmself() {
		return confirmself;
	}
	public void setConfirmself(String confirmself) {
		this.confirmself = confirmself;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public MText getText() {
		return text;
	}
	public MSound getSound() {
		return sound;
	}
	public MMovie getMovie() {
		return movie;
	}
	public MLocation getLocation() {
		return location;
	}
	public MFile getFile() {
		return file;
	}
	public MImage getImage() {
		return image;
	}
	public MEmotion getEmotion() {
		return emotion;
	}
	public MInformation getInformation() {
		return information;
	}
	public MRevoke getRevoke() {
		return revoke;
	}
	/**
	 * Same name as setConfirm(String), but this overload sets the confirmMsg payload, not the
	 * confirm attribute field.
	 */
	public void setConfirm(MConfirm confirmMsg) {
		this.confirmMsg = confirmMsg;
	}
	public MConfirm getConfirmMsg() {
		return confirmMsg;
	}
	
	public CompositeMsgItem getComposite() {
		return composite;
	}
	public MEvent getEvent() {
		return event;
	}
	/**
	 * Builds the markup into one builder, then post-processes the whole string once. Field values
	 * are concatenated as they are, with no escaping at this stage.
	 */
	@Override
	public String toXML() {
		final StringBuilder sb = new StringBuilder();
		
		sb.append("<message");
		
		// The attributes come from mAttris, so only what was parsed or put into that helper
		// appears here.
		sb.append(mAttris.toAttributeXml());
		sb.append(">");
		
		// Example: a Btns with id "7", name "ok" and ext "x" produces an event element with type
		// statusbtn, holding a btn element with id "7" and name "ok" and an ext child with text
		// "x".
		for(Btns btns : mBtnsAttribute){
			String ext = btns.getExt();
			
			sb.append("<event");
			sb.append(" type=\"statusbtn\">");
			sb.append("<btn");
			sb.append(" id=\"").append(btns.getId()).append('"');
			sb.append(" name=\"").append(btns.getName()).append('"');
			
			sb.append(">");
			sb.append("<ext>").append(ext).append("</ext>");
			sb.append("</btn>");
			
			sb.append("</event>");
		}
		
		// Only one branch runs, so at most one subscribe or menu event follows the button events.
		if (subscribe == SUBSCRIBE) {
			sb.append("<event type=\"subscribe\"/>");
		} else if (subscribe == UNSUBSCRIBE) {
			sb.append("<event type=\"unsubscribe\"/>");
		} else if (subscribe == MENUEVENTCLICK || subscribe == MENUEVENTURL
				|| subscribe == MENUEVENTVIEW) {
			// Click, URL and view events share one self-closing form that carries only type and
			// key.
			sb.append("<event type=\"" + type + "\" key=\""
					+ key + "\"/>");

		} else if (subscribe == MENUEVENTSENDPHOTO) {
			sb.append("<event type=\""
					+ type + "\" key=\"" + key + "\">");
			
			// The count is fixed at 1, and exactly one item with the stored filename and md5
			// follows.
			sb.append("<picsinfo count=\"1\">");
			sb.append("<item filename=\"" + filename
							+ "\" md5=\"" + md5 + "\"/>");
			sb.append("</picsinfo>");
			
			sb.append("</event>");
		} else if (subscribe == MENUEVENTSENDLOCATION) {
			sb.append("<event type=\""
					+ type + "\" key=\"" + key + "\">");
			
			// Example: latitude "31.2", longitude "121.5", scale "15" and label "home" give
			// x="31.2", y="121.5", scale="15" and label="home".
			sb.append("<locationinfo x=\"" + latitude + "\" y=\"" + longitude + "\" scale=\"" + scale + "\" label=\"" + locationLabel +  "\"/>");
			
			sb.append("</event>");
		}
		
		// Sub-elements from BaseMsg come after every event and just before the closing tag.
		sb.append(getSubElementXMLString());
		sb.append("</message>");
		
		// reverseEscapeStr runs first and replaceStr runs on its result; swapping them may change
		// the output.
		return StringUitls.replaceStr(StringUitls.reverseEscapeStr(sb.toString()));
	}
	public EnhanceServiceNumber getEnhanceServiceNumber() {
		return enhanceServiceNumber;
	}
	public void setEnhanceServiceNumber(EnhanceServiceNumber enhanceServiceNumber) {
		this.enhanceServiceNumber = enhanceServiceNumber;
	}
	public MReply getmReply() {
		return mReply;
	}
	public void setmReply(MReply mReply) {
		this.mReply = mReply;
	}
	/**
	 * Always returns 0, so any two messages compare as equal. A stable sort such as
	 * Collections.sort keeps the list in its existing order.
	 */
	@Override
	public int compareTo(Message message) {
		return 0;
	}
}
