/*
 * Holds the shared content of a chat message packet and turns it back into data or XML. Parsers
 * fill it through the package-private setters and addSubElement, storing a legacy body string, a
 * list of file-transfer entries and a PlainDomStruct tree whose first-level children (richmsg,
 * reply, title and others) the getters walk to build BaseMsgContent or BaseInfoContent values. The
 * XML helpers return fragments that subclasses such as Biz splice into their own toXML output. The
 * deprecated subElements map sits beside the tree and is serialised on its own.
 */
package com.garbenor.gocom.improtocol;

import com.google.gson.Gson;
import com.garbenor.im.CompositeMsgItem;
import com.garbenor.im.messageviewprovider.ReplyModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public abstract class BaseMsg extends GoComPacket{

	/**
	 * One file-transfer entry; only its attributes matter, and getFileListXML writes them as a
	 * self-closing trs tag, so its own toXML returns an empty string.
	 */
	public static class Trs extends GoComPacket
	{
		@Override
		public String toXML() {
			return "";
		}
	}

	@Deprecated
	private String mBody;
	/**
	 * Created on the first add, so it stays null for messages without files; getFileList hides
	 * that null from callers.
	 */
	private List<Trs> mFileLists;
	/**
	 * Root of the parsed child-element tree; every content getter looks up first-level children of
	 * this node by tag name.
	 */
	private PlainDomStruct mBodyContent = new PlainDomStruct();
	public CompositeMsgItem compositeMsgItem = new CompositeMsgItem();

	public EnhanceServiceNumber getEsn() {
		return esn;
	}

	public void setEsn(EnhanceServiceNumber esn) {
		this.esn = esn;
	}

	public EnhanceServiceNumber esn;
	void setBody(String body){
		mBody = body;
	}

	public String getBody(){
		return mBody;
	}

	void addTrs(Trs trs){
		if(mFileLists == null){
			mFileLists = new ArrayList<Trs>();
		}
		mFileLists.add(trs);
	}

	void addAllTrs(List<Trs> trs){
		if(mFileLists == null){
			mFileLists = new ArrayList<Trs>();
		}
		mFileLists.addAll(trs);
	}

	/**
	 * Returns a read-only view, so entries can only be added through addTrs and addAllTrs; it is
	 * an empty list when nothing was added.
	 */
	public List<Trs> getFileList(){
		if(mFileLists == null){
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(mFileLists);
	}

	/**
	 * Returns an empty string rather than null for a missing key or a null value, so callers can
	 * compare the result without a null check.
	 */
	public String getSubElement(String key){
		if(!subElements.isEmpty()){
			String str = subElements.get(key);
			if(str != null){
				return str;
			}
		}
		return "";
	}

	@Deprecated
	public void addSubElement(String ele,String value){
		subElements.put(ele,value);
	}

	public static class BaseInfoContent {
		public String Type;
		public String title;
		public String description;
		public String href;
		public String thumb;
		public String androidUrl;
		public String iosUrl;
	}

	public static class BaseMsgContent {
		public String Type;
		public String content;
		public String url;
		public String length;
		public String thumburl;
	}

	public void addSubElement(PlainDomStruct pds){
		mBodyContent.addChildElement(pds);
	}

	public void removeSubElement(PlainDomStruct pds){
		mBodyContent.removeChildElement(pds);
	}

	/**
	 * Walks richmsg, then ranges, then range, using only the first richmsg and the first ranges
	 * child. When several ranges share the type, the last one wins; with no match, the result is
	 * the empty string.
	 */
	public String getMessageContent(String type){
		PlainDomStruct richmsg = mBodyContent.getChildElement("richmsg").isEmpty() ? null : mBodyContent.getChildElement("richmsg").get(0);
		String retvalue = "";
		if(richmsg != null){
			PlainDomStruct ranges = richmsg.getChildElement("ranges").isEmpty()?null:richmsg.getChildElement("ranges").get(0);
			if(ranges != null){
				for(PlainDomStruct range : ranges.getChildElement("range")){
					if(range.getProperty("type").equals(type)){
						retvalue = range.getProperty("content");
					}
				}
			}
		}
		return retvalue ;
	}

	/**
	 * Reads only the first child of each tag; href, thumb, android and ios fall back to an empty
	 * string when their tag is absent.
	 */
	public BaseInfoContent getInfoContent(){
		BaseInfoContent _BaseInfoContent = new BaseInfoContent();

		PlainDomStruct title = mBodyContent.getChildElement("title").isEmpty() ? null : mBodyContent.getChildElement("title").get(0);
		PlainDomStruct description = mBodyContent.getChildElement("description").isEmpty() ? null : mBodyContent.getChildElement("description").get(0);
		PlainDomStruct href = mBodyContent.getChildElement("href").isEmpty() ? null : mBodyContent.getChildElement("href").get(0);
		PlainDomStruct thumb = mBodyContent.getChildElement("thumb").isEmpty() ? null : mBodyContent.getChildElement("thumb").get(0);
		PlainDomStruct android = mBodyContent.getChildElement("android").isEmpty() ? null : mBodyContent.getChildElement("android").get(0);
		PlainDomStruct ios = mBodyContent.getChildElement("ios").isEmpty() ? null : mBodyContent.getChildElement("ios").get(0);
		_BaseInfoContent.title = title.getTextValue();
		_BaseInfoContent.description = description.getTextValue();
		_BaseInfoContent.href = href==null?"":href.getTextValue();
		_BaseInfoContent.thumb = thumb==null?"":thumb.getTextValue();
		_BaseInfoContent.androidUrl = android==null?"":android.getTextValue();
		_BaseInfoContent.iosUrl =  ios==null?"":ios.getTextValue();
		return _BaseInfoContent;
	}

	/**
	 * Adds one entry per range whose type is text with non-blank content, or image, sound or
	 * movie; ranges of any other type, or with no type, are dropped.
	 */
	public List<BaseMsgContent> getMsgContents(){
		List<BaseMsgContent> list = new ArrayList<BaseMsgContent>();
		PlainDomStruct richmsg = mBodyContent.getChildElement("richmsg").isEmpty() ? null : mBodyContent.getChildElement("richmsg").get(0);
		if(richmsg != null){
			PlainDomStruct ranges = richmsg.getChildElement("ranges").isEmpty()?null:richmsg.getChildElement("ranges").get(0);
			if(ranges != null){
				for(PlainDomStruct range : ranges.getChildElement("range")){
					BaseMsgContent _BaseMsgContent = new BaseMsgContent();
					_BaseMsgContent.Type = range.getProperty("type");
					if(_BaseMsgContent.Type != null){
						if(_BaseMsgContent.Type.equals("text") && range.getProperty("content").trim().length()>0){
							// Removes the placeholders that the provider writes for
							// whitespace-only content, and turns line separators and the encoded
							// newline entity into real newlines. A newline plus a space arrives as
							// two placeholders, passes the non-blank test above, and ends up as
							// empty content.
							_BaseMsgContent.content = range.getProperty("content").replace("%$#ENTER@!@", "").replace("%$#SPACE@!@", "").replace("\u2028", "\n").replace("&#10;", "\n");
						}else if(_BaseMsgContent.Type.equals("image") || 
								_BaseMsgContent.Type.equals("sound") || 
								_BaseMsgContent.Type.equals("movie")){
							_BaseMsgContent.url = range.getProperty("url");
							_BaseMsgContent.length = range.getProperty("length");
							_BaseMsgContent.thumburl = range.getProperty("thumburl");
						}
						// Repeats the test above, so a text range with blank content is skipped
						// rather than added with null content.
						if(_BaseMsgContent.Type.equals("text") && range.getProperty("content").trim().length()>0 || 
								_BaseMsgContent.Type.equals("image") || 
								_BaseMsgContent.Type.equals("sound") || 
								_BaseMsgContent.Type.equals("movie")){
							list.add(_BaseMsgContent);
						}
					}
				}
			}
		}
		// With a reply element and at least one entry, the first entry's content becomes a
		// JSON-serialised ReplyModel that holds the quoted message's attributes and the original
		// text. That entry then moves to the end, so entries [text A, image B] become [image B,
		// text with JSON wrapping A].
		PlainDomStruct reply = mBodyContent.getChildElement("reply").isEmpty() ? null : mBodyContent.getChildElement("reply").get(0);
		if (reply != null && !list.isEmpty()){
			String desID = reply.getProperty("id");
			String rootId = reply.getProperty("rootid");
			String sendID = reply.getProperty("from");
			String sendName = reply.getProperty("fromname");
			String sendTime = reply.getProperty("datetime");
			String oldAllContent = reply.getProperty("content");
			BaseMsgContent _BaseMsgContent = list.get(0);
			String nowContent = _BaseMsgContent.content;
			ReplyModel replyModel = new ReplyModel(desID,rootId,sendID,sendName,sendTime, oldAllContent,nowContent);
			_BaseMsgContent.content = new Gson().toJson(replyModel);
			list.remove(0);
			list.add(_BaseMsgContent);
		}
		return list;
	}
	/**
	 * Takes rootmsgid, sender, sender name, send time and quoted content from the reply element
	 * when one exists. Without a reply element, it uses the caller's rootId and leaves those
	 * fields as empty strings.
	 */
	public ReplyModel getReplyMsgModel(String desID,String rootId,String sender,String contact,String amrTime,String type,String allRooMsgId){
		PlainDomStruct reply = mBodyContent.getChildElement("reply").isEmpty() ? null : mBodyContent.getChildElement("reply").get(0);
		ReplyModel replyModel =  null;
		if (reply != null){
			String rootMsgId = reply.getProperty("rootmsgid");
			String sendID = reply.getProperty("from");
			String sendName = reply.getProperty("fromname");
			String sendTime = reply.getProperty("sendtime");
			String oldAllContent = reply.getProperty("content");
			replyModel = new ReplyModel(desID,rootMsgId,sendID,sendName,sendTime,oldAllContent,allRooMsgId,contact,sender,amrTime);
			replyModel.setReplyType(type);
		}else{
			replyModel = new ReplyModel(desID,rootId,"","","","",allRooMsgId,contact,sender,amrTime);
			replyModel.setReplyType(type);
		}
		return replyModel;
	}
	/**
	 * Serialises the whole tree, including any richmsg and reply children that the provider
	 * attached after parsing.
	 */
	public String getSubElementXMLString(){
		if(this.mBodyContent == null)
			return "";
		return mBodyContent.toXmlString();
	}

	@Deprecated
	public HashMap<String,String> subElements = new HashMap<String,String>();
	@Deprecated
	public String getSubElementXML(){

		Iterator<Map.Entry<String,String>> iterator = subElements.entrySet().iterator();
		StringBuilder sb = new StringBuilder();
		while(iterator.hasNext()){
			Map.Entry<String,String> item = iterator.next();
			String key = item.getKey();
			String value = item.getValue();
			sb.append("<");
			sb.append(StringUtils.escapeForXML(key));
			sb.append(">");
			sb.append(StringUtils.escapeForXML(value));
			sb.append("</");
			sb.append(StringUtils.escapeForXML(key));
			sb.append(">");
		}
		return sb.toString();
	}

	@Deprecated
	public String getBodyXML() {
		StringBuffer buff = new StringBuffer();
		if (mBody != null) {
			buff.append("<body>");
			buff.append(StringUtils.escapeForXML(mBody));
			buff.append("</body>");
		}
		return buff.toString();
	}

	/**
	 * Returns nothing when there are no entries; otherwise a filelist element with one trs tag per
	 * entry, in insertion order.
	 */
	public String getFileListXML(){
		StringBuffer buff = new StringBuffer();
		List<BaseMsg.Trs> trsLists = getFileList();
		if(trsLists.size() > 0){
			buff.append("<filelist>");
			for(BaseMsg.Trs trs:trsLists){
				buff.append("<trs");
				buff.append(trs.mAttris.toAttributeXml());
				buff.append("/>");
			}
			buff.append("</filelist>");
		}
		return buff.toString();
	}

}
