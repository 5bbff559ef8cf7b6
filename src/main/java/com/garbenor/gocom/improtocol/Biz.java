/*
 * Builds the outgoing biz stanza for service-number events. setSubscribe stores an event code and
 * its parameters. toXML then emits the matching event element, text and url elements from
 * mTextAppExt and mFileAppExt, one statusbtn event per entry in mBtnsAttribute, and the legacy
 * body, then passes the whole string through two StringUitls transforms.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 服务号
 * 订阅\取消订阅及菜单事件 0|1|2|3|4|5|6|7
 */
public class Biz extends BaseMsg {
	
	public static final int SUBSCRIBE = 1;
	public static final int UNSUBSCRIBE = 2;
	public static final int MENUEVENTCLICK = 3;
	public static final int MENUEVENTURL = 4;
	public static final int MENUEVENTVIEW = 5;
	public static final int MENUEVENTSENDPHOTO = 6;
	public static final int MENUEVENTSENDLOCATION = 7;
	
	private ServiceMenuMsg serviceMenuMsg;
	/**
	 * Zero, the default, matches no branch in toXML, so no event element is written until
	 * setSubscribe stores a code from 1 to 7.
	 */
	private int subscribe = 0;
	private String key = "";
	private String type = "";
	private String filename = "";
	private String md5 = "";
	private String latitude = "";
	private String longitude = "";
	private String locationLabel = "";
	private String scale  = "";
	public List<ServiceNumber> mServiceNumbers = new ArrayList<>();
	public List<ServiceNumber> mAllServiceNumbers = new ArrayList<>();
	public List<AppExt> mChannelAppExt = new ArrayList<>();
	public List<AppExt> mTextAppExt = new ArrayList<>();
	public List<AppExt> mFileAppExt = new ArrayList<>();
	public List<String> mAppExtResult = new ArrayList<>();
	public List<Btns> mBtnsAttribute = new ArrayList<>();//状态按钮
	public List<String> mBtnBackData = new ArrayList<>();//状态按钮的回调接口


	
	
	/**
	 * @param subscribe 0-7，见上面的常量
	 */
	public void setSubscribe(int subscribe,String key ,String type,String filename,String md5,String latitude,String longitude,String scale,String locationLabel){
		this.subscribe = subscribe;
		this.scale = scale;
		this.key = key;
		this.type = type;
		this.filename = filename;
		this.md5 = md5;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationLabel = locationLabel;
	}
	
	public void setServiceMenuMsg(ServiceMenuMsg s){
		this.serviceMenuMsg = s;
	}
	
	public ServiceMenuMsg getServiceMenuMsg(){
		return this.serviceMenuMsg;
	}
	
	public int getSubscribe(){
		return this.subscribe;
	}
	
	@Override
	public String toXML() {
		
		StringBuilder xmlSB = new StringBuilder();
		
		xmlSB.append("<biz");
		xmlSB.append(mAttris.toAttributeXml());
		xmlSB.append(">");


		// Subscribe and unsubscribe take no parameters, and codes 3 to 5 write type and key. Code
		// 6 adds one picture item with filename and md5; code 7 adds a location with latitude as x
		// and longitude as y.
		if(subscribe == SUBSCRIBE){
			xmlSB.append("<event type=\"subscribe\"/>");
		}else if(subscribe == UNSUBSCRIBE){
			xmlSB.append("<event type=\"unsubscribe\"/>");
		}else if(subscribe == MENUEVENTCLICK|subscribe == MENUEVENTURL||subscribe == MENUEVENTVIEW){
			xmlSB.append("<event type=\""+this.type+"\" key=\""+this.key+"\"/>");
		}else if(subscribe == MENUEVENTSENDPHOTO){
			xmlSB.append("<event type=\""+this.type+"\" key=\""+this.key+"\"><picsinfo count=\"1\"><item filename=\""+this.filename+"\" md5=\""+this.md5+"\"/></picsinfo></event>");
		}else if(subscribe == MENUEVENTSENDLOCATION){
			xmlSB.append("<event type=\""+this.type+"\" key=\""+this.key+"\"><locationinfo x=\""+this.latitude
					+"\" y=\""+this.longitude+"\" scale=\""+this.scale+"\" label=\""+this.locationLabel+"\"/></event>");
		}
		// Each text extension becomes a text element holding its content as it is.
		for (AppExt item : mTextAppExt) {
			xmlSB.append("<text>");
			xmlSB.append(item.getContent());
			xmlSB.append("</text>");

		}
		for (AppExt item : mFileAppExt) {
			// The message type picks the url attributes. Voice gets filetype amr and length; video
			// gets mp4, length and thumburl; file gets the name's suffix, length and name. Any
			// other type gets a bare url element.
			if("voice".equals(item.getMsgType())){
				xmlSB.append("<url filetype=\"amr\"");
				xmlSB.append(" length=\"");
				xmlSB.append(item.getLength());
				xmlSB.append('\"');
				xmlSB.append(">");
			}else if("video".equals(item.getMsgType())){
				xmlSB.append("<url filetype=\"mp4\"");
				xmlSB.append(" length=\"");
				xmlSB.append(item.getLength());
				xmlSB.append('\"');
				xmlSB.append(" thumburl=\"");
				xmlSB.append(item.getVideoThumb());
				xmlSB.append('\"');
				xmlSB.append(">");
			}else if("file".equals(item.getMsgType())){
				xmlSB.append("<url filetype=\""+getFileSuffix(item.getFileName())+"\" length=\""+item.getLength()+"\" filename=\""+item.getFileName()+"\">");
			}else{
				xmlSB.append("<url>");
			}
			xmlSB.append(item.getContent());
			xmlSB.append("</url>");

			
		}

		// Writes a separate statusbtn event for each button, carrying its id, name and ext text.
		for(Btns Btns : mBtnsAttribute){
			String reback = Btns.getExt();
			xmlSB.append("<event type=\"statusbtn\">");
			xmlSB.append("<btn id=\"");
			xmlSB.append(Btns.getId());
			xmlSB.append('\"');
			xmlSB.append(" name=\"");
			xmlSB.append(Btns.getName());
			xmlSB.append('\"');
			xmlSB.append(">");
			xmlSB.append("<ext>");
			xmlSB.append(reback);
			xmlSB.append("</ext>");
			xmlSB.append("</btn>");
			xmlSB.append("</event>");

		}


		xmlSB.append(getBodyXML());

		xmlSB.append("</biz>");

		// Both StringUitls passes run over the whole assembled string, body included.
		String xmls = StringUitls.reverseEscapeStr(xmlSB.toString());

		return StringUitls.replaceStr(xmls);
	}

	/**
	 * Returns the text after the last dot, or null when the name has no dot; for example,
	 * report.v2.pdf gives pdf.
	 */
	public String getFileSuffix(String fileName) {
		int _idx = fileName.lastIndexOf(".");
		if ( _idx >= 0)
			return fileName.substring(_idx+1);
		return null;
	}

}
