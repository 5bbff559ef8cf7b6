/*
 * A small mutable element tree in which each node has a name, attributes, a text value and child
 * nodes, and toXmlString writes it out recursively. The static builders each create one named node
 * for an outgoing message part and put its data into attributes. Only buildInfoSubElement also
 * adds child nodes.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import com.garbenor.gocom.im.GCMessage;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.utils.TimeUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.util.AttributeHelper;

public class PlainDomStruct {

	public final AttributeHelper mAttris = new AttributeHelper();
	/**
	 * Set when this node is added to a parent through addChildElement.
	 */
	private PlainDomStruct parentElement;
	private ArrayList<PlainDomStruct> childElements = new ArrayList<PlainDomStruct>();
	/**
	 * A null or empty name makes the node a nameless wrapper that writes only its content.
	 */
	private String rootElementName;
	/**
	 * Written only when the node has no children and the text is not blank.
	 */
	private String TextValue;

	public PlainDomStruct() {
		super();
	}

	public PlainDomStruct(String rootElementName) {
		super();
		this.rootElementName = rootElementName;
	}

	public void putProperty(String key, String value) {
		mAttris.addAttribute(key, value);
	}

	public String getProperty(String key) {
		return mAttris.getAttributeValue(key);
	}

	/**
	 * Appends the child after the existing children, so output keeps insertion order, and points
	 * the child's parent link at this node.
	 */
	public void addChildElement(PlainDomStruct plainDomStruct) {
		childElements.add(plainDomStruct);
		plainDomStruct.parentElement = this;
	}

	public void removeChildElement(PlainDomStruct plainDomStruct) {
		childElements.remove(plainDomStruct);
		plainDomStruct.parentElement = this;
	}

	public String getTextValue() {
		return TextValue;
	}

	public void setTextValue(String textValue) {
		TextValue = textValue;
	}

	/**
	 * Returns a new list of the direct children whose name equals prefixName exactly. The list is
	 * empty when none match, and grandchildren are not searched.
	 */
	public ArrayList<PlainDomStruct> getChildElement(String prefixName) {
		ArrayList<PlainDomStruct> prefixChildElements = new ArrayList<PlainDomStruct>();
		for (PlainDomStruct plainDomStruct : childElements) {
			if (plainDomStruct.rootElementName.equals(prefixName)) {
				prefixChildElements.add(plainDomStruct);
			}
		}
		return prefixChildElements;
	}
	
	/**
	 * Writes the start tag with its attributes, then either all children in order or the text,
	 * then the end tag. For a title node with text Hi, the output is <title, then its attribute
	 * XML, then >Hi</title>. A node with no content still writes both tags rather than
	 * self-closing.
	 */
	public String toXmlString(){
		StringBuilder xmlBuilder = new StringBuilder();
		if (rootElementName != null && !rootElementName.equals("")) {
			xmlBuilder.append("<");
			xmlBuilder.append(rootElementName);
			xmlBuilder.append(mAttris.toAttributeXml());
			xmlBuilder.append(">");
		}
		
		if (childElements.size()>0) {
			for (int i = 0; i < childElements.size(); i++) {
				xmlBuilder.append(childElements.get(i).toXmlString());
			}
		}else{
			if (TextValue != null && !TextValue.trim().equals("")) {
				// Text is appended as is, without escaping, so it must already be valid XML
				// content.
				xmlBuilder.append(TextValue);
			}
		}
		
		if (rootElementName != null && !rootElementName.equals("")) {
			xmlBuilder.append("</");
			xmlBuilder.append(rootElementName);
			xmlBuilder.append(">");
		}
		return xmlBuilder.toString();
	}

	/**
	 * The argument goes into the content attribute of a text element.
	 */
	public static PlainDomStruct buildNewTextSubElement(String rootName){
		PlainDomStruct plainDom = new PlainDomStruct("text");
		plainDom.putProperty("content", rootName);
		return plainDom;
	}
	/**
	 * Produces the same confirm element with a msgid attribute as buildConfirmSubElement.
	 */
	public static PlainDomStruct buildComfirmTextSubElement(String msgId){
		PlainDomStruct plainDom = new PlainDomStruct("confirm");
		plainDom.putProperty("msgid", msgId);
		return plainDom;
	}
	public static PlainDomStruct buildConfirmSubElement(String rootName){
		PlainDomStruct plainDom = new PlainDomStruct("confirm");
		plainDom.putProperty("msgid", rootName);
		return plainDom;
	}
	/**
	 * Each va builder marks the element with device mobile and stores rootName in the type
	 * attribute.
	 */
	public static PlainDomStruct buildVaSubElement(String rootName, String vatype, String tag){
		PlainDomStruct plainDom = new PlainDomStruct("va");
		plainDom.putProperty("tag", tag);
		plainDom.putProperty("type", rootName);
		plainDom.putProperty("vatype", vatype);
		plainDom.putProperty("device", "mobile");
		return plainDom;
	}
	
	/**
	 * sdptype must be non-null; it is lower-cased before being stored.
	 */
	public static PlainDomStruct buildVaSdpSubElement(String rootName, String vatype, String sdp, String sdptype, String tag){
		PlainDomStruct plainDom = new PlainDomStruct("va");
		plainDom.putProperty("tag", tag);
		plainDom.putProperty("type", rootName);
		plainDom.putProperty("vatype", vatype);
		plainDom.putProperty("sdp", sdp);
		plainDom.putProperty("sdptype", sdptype.toLowerCase());
		plainDom.putProperty("device", "mobile");
		return plainDom;
	}
	
	public static PlainDomStruct buildVaCandidateSubElement(String rootName, String vatype, String sdpindex, String sdpid, String candidate, String tag){
		PlainDomStruct plainDom = new PlainDomStruct("va");
		plainDom.putProperty("tag", tag);
		plainDom.putProperty("type", rootName);
		plainDom.putProperty("vatype", vatype);
		plainDom.putProperty("sdpindex", sdpindex);
		plainDom.putProperty("sdpid", sdpid);
		plainDom.putProperty("candidate", candidate);
		plainDom.putProperty("device", "mobile");
		return plainDom;
	}
	
	/**
	 * The reply time is converted using the yyyy-MM-dd HH:mm:ss pattern. If the result has 13 or
	 * more characters it is cut to its first 10, and shorter results are kept unchanged.
	 */
	public static PlainDomStruct buildReturnSubElement(ReplyModel replyModel){
		PlainDomStruct plainDom = new PlainDomStruct("reply");
		
		plainDom.putProperty("msgid", replyModel.getId());
		plainDom.putProperty("rootmsgid", replyModel.getRootid());
		plainDom.putProperty("from", replyModel.getFrom());
		plainDom.putProperty("fromname", replyModel.getFromname());
		String time = TimeUtils.date2TimeStamp(replyModel.getDatetime(), "yyyy-MM-dd HH:mm:ss");
		time = time.length() >= 13?time.substring(0, 10):time;
		plainDom.putProperty("sendtime", time);
		plainDom.putProperty("content", replyModel.getReplayContent());
		
		return plainDom;
	}
	
	/**
	 * The same path is used for both url and thumburl.
	 */
	public static PlainDomStruct buildPhotoSubElement(String rootName, String fileServer) {
		PlainDomStruct plainDom = new PlainDomStruct("image");
		plainDom.putProperty("fileserver", fileServer);
		plainDom.putProperty("url", rootName);
		plainDom.putProperty("thumburl", rootName);
		return plainDom;
	}
	
	/**
	 * x takes the message latitude and y its longitude, both written with String.valueOf, as is
	 * the map scale.
	 */
	public static PlainDomStruct buildLocationSubElement(XMessage message,String fileServer){
		PlainDomStruct plainDom = new PlainDomStruct("location");
		plainDom.putProperty("fileserver", fileServer);
		plainDom.putProperty("image", message.getPhotoDownloadUrl());
		plainDom.putProperty("x", String.valueOf(message.getLatitude_x()));
		plainDom.putProperty("y", String.valueOf(message.getLongitude_y()));
		plainDom.putProperty("scale", String.valueOf(message.getMap_scale()));
		plainDom.putProperty("label",message.getLocationAdress());
		
		return plainDom;
	}
	
	public static PlainDomStruct buildSoundSubElement(String rootName, String length, String type, String fileServer) {
		PlainDomStruct plainDom = new PlainDomStruct("sound");
		plainDom.putProperty("fileserver", fileServer);
		plainDom.putProperty("url", rootName);
		plainDom.putProperty("length", length);
		plainDom.putProperty("filetype", type);
		return plainDom;
	}
	
	/**
	 * url gets the file type as its extension and thumburl gets a .jpeg suffix. For example,
	 * rootName abc, type mp4 and realPath /d/abc give abc.mp4 and /d/abc.jpeg.
	 */
	public static PlainDomStruct buildMovieSubElement(String rootName,String realPath, String length, String type,String fileServer) {
		PlainDomStruct plainDom = new PlainDomStruct("movie");
		plainDom.putProperty("fileserver", fileServer);
		plainDom.putProperty("url", rootName + "." +type);
		plainDom.putProperty("thumburl", realPath+".jpeg");
		plainDom.putProperty("filetype", type);
		plainDom.putProperty("length", length);
		
		return plainDom;
	}
	
	public static PlainDomStruct buildFileSubElement(XMessage mMessage,String rootName) {
		PlainDomStruct plainDom = new PlainDomStruct("file");
		plainDom.putProperty("fileserver", rootName);
		plainDom.putProperty("url", mMessage.getFileDownloadUrl());
		plainDom.putProperty("filename", mMessage.getDisplayName());
		// filetag keeps the tag if it has a dot after its first character; otherwise it borrows
		// the display name's last extension, so tag f1 with name report.pdf gives f1.pdf. A
		// leading dot alone, as in .cfg, does not count, and in that case the tag is kept
		// unchanged.
		if(mMessage.getFileTagName().lastIndexOf(".") > 0){
			plainDom.putProperty("filetag", mMessage.getFileTagName());
		}else if(mMessage.getDisplayName().lastIndexOf(".") > 0){
			plainDom.putProperty("filetag", mMessage.getFileTagName() + "." + mMessage.getDisplayName().substring( mMessage.getDisplayName().lastIndexOf(".")+1 ));
		}else{
			plainDom.putProperty("filetag", mMessage.getFileTagName());
		}
		plainDom.putProperty("filesize", String.valueOf(mMessage.getFileSize()));
		return plainDom;
	}
	
	public static PlainDomStruct buildEmotionSubElement(String rootName, String iconstr, String emotionname) {
		PlainDomStruct plainDom = new PlainDomStruct("emotion");
		plainDom.putProperty("emotionid", rootName);
		plainDom.putProperty("icon", iconstr);
		plainDom.putProperty("emotionname", emotionname);
		return plainDom;
	}
	
	/**
	 * Source id, source and memo come from ext strings 2, 3 and 4. Title and description text come
	 * from ext strings 0 and 1, and the thumb from getExtString2(1).
	 */
	public static PlainDomStruct buildInfoSubElement(GCMessage message) {
		PlainDomStruct plainDom = new PlainDomStruct("information");
		plainDom.putProperty("sourceid", message.getExtString(2));
		plainDom.putProperty("source", message.getExtString(3));
		plainDom.putProperty("memo", message.getExtString(4));
		
		PlainDomStruct title = new PlainDomStruct("title");
		title.setTextValue(message.getExtString(0));
		PlainDomStruct description = new PlainDomStruct("description");
		description.setTextValue(message.getExtString(1));
		PlainDomStruct url = new PlainDomStruct("url");
		url.setTextValue(message.getWebUrl());
		PlainDomStruct android = new PlainDomStruct("android");
		android.setTextValue(message.getAndroidUrl());
		PlainDomStruct ios = new PlainDomStruct("ios");
		ios.setTextValue(message.getIosUrl());
		PlainDomStruct thumb = new PlainDomStruct("thumb");
		thumb.setTextValue(message.getExtString2(1));
		
		// Children are appended in the order title, description, url, thumb, which is the order
		// toXmlString writes them.
		plainDom.addChildElement(title);
		plainDom.addChildElement(description);
		plainDom.addChildElement(url);
		plainDom.addChildElement(thumb);
		return plainDom;
	}
	
	public static PlainDomStruct buildRevokeSubElement(String rootName) {
		PlainDomStruct plainDom = new PlainDomStruct("revoke");
		plainDom.putProperty("msgid", rootName);
		return plainDom;
	}
	
	public static PlainDomStruct buildEventSubElement(String rootName) {
		PlainDomStruct plainDom = new PlainDomStruct("event");
		plainDom.putProperty("type", rootName);
		return plainDom;
	}
	
	/**
	 * 设置漫游标
	 */
	public static PlainDomStruct buildRoamMessageSubElement(String sid,String fromSeqid,int count,int direction) {
		// count and direction are written as decimal strings, so a count of 20 becomes "20".
		PlainDomStruct plainDom = new PlainDomStruct("s");
		plainDom.putProperty("sid",sid);
		plainDom.putProperty("fromseqid", fromSeqid);
		plainDom.putProperty("count",String.valueOf(count));
		plainDom.putProperty("direction",String.valueOf(direction));
		return plainDom;
	}
	
	/**
	 * filename is the last segment of the display name split on /, so a/b/c.txt gives c.txt. a/
	 * gives a, since split drops trailing empty parts. An empty or null display name falls back to
	 * getFileName. The message id is sent as uuid.
	 */
	public static PlainDomStruct buildOfflineReceiveElement(GCMessage mMessage) {
		PlainDomStruct plainDom = new PlainDomStruct("file");
		String displayName = mMessage.getDisplayName();
		if(!TextUtils.isEmpty(displayName)){
			String[] splits = displayName.split("/");
			plainDom.putProperty("filename", splits[splits.length-1]);
		}else{
			plainDom.putProperty("filename", mMessage.getFileName());
		}
		plainDom.putProperty("filetag", mMessage.getFileTagName());
		plainDom.putProperty("url", mMessage.getFileDownloadUrl());
		plainDom.putProperty("filesize", String.valueOf(mMessage.getFileSize()));
		plainDom.putProperty("uuid", mMessage.getId());
		plainDom.putProperty("device", "mobile");
		return plainDom;
	}
	
	/**
	 * The p, g and b top elements differ only in name, and each carries just the id attribute.
	 */
	public static PlainDomStruct buildUserTopElement(String id){
		PlainDomStruct plainDomStruct = new PlainDomStruct("p");
		plainDomStruct.putProperty("id", id);
		return plainDomStruct;
	}
	public static PlainDomStruct buildGroupTopElement(String id){
		PlainDomStruct plainDomStruct = new PlainDomStruct("g");
		plainDomStruct.putProperty("id", id);
		return plainDomStruct;
	}
	public static PlainDomStruct buildChannelTopElement(String id){
		PlainDomStruct plainDomStruct = new PlainDomStruct("b");
		plainDomStruct.putProperty("id", id);
		return plainDomStruct;
	}
}
