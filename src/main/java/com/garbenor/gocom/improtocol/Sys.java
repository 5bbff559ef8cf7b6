/*
 * Models the sys packet, which carries emotion, domain, label, top, server variable, vcard and
 * timestamp data. toXML serializes only the root attributes, the upload, add and delete emotion
 * lists, and srvarsList; the other fields are left out of the XML.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.List;

public class Sys extends GoComPacket {
	
	public List<Emotion> getEmotionList = new ArrayList<Emotion>();
	public List<Emotion> getEmotionLibList = new ArrayList<Emotion>();
	public List<Emotion> uploadEmotionList = new ArrayList<Emotion>();
	public List<Emotion> addEmotionList = new ArrayList<Emotion>();
	public List<Emotion> deleteEmotionList = new ArrayList<Emotion>();
	public List<Emotion> receiveAddEmotionList = new ArrayList<Emotion>();
	public List<Emotion> receiveDeleteEmotionList = new ArrayList<Emotion>();
	public String spversion;
	public String isdisabledmanage;
	public String manageurl;
	public List<DoMainItem> doMainList = new ArrayList<DoMainItem>();
	/**
	 * Package-private, unlike most neighbouring fields; reached from outside through the getter
	 * and setter below.
	 */
	List<RootLabel> rootLabelList = new ArrayList<RootLabel>();
	List<User> labelUserList = new ArrayList<User>();
	public List<Top> topList = new ArrayList<Top>();
	public List<SrvarsItem> srvarsList = new ArrayList<SrvarsItem>();
	public String emotionTimestamp;
	public String groupTimeStamp;
	public String topListTimestamp;
	public String myPanelTimeStamp;
	public String myLiteAppTimeStamp;
	public String addressBookTimeStamp;
	public String appTimeStamp;
	GoComVCard vcard;
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<sys");
		sb.append(mAttris.toAttributeXml());
		sb.append(">");
		if(!uploadEmotionList.isEmpty()) {
			for(Emotion emotion : uploadEmotionList) {
				// The name attribute is always written empty; only the icon carries data for
				// uploads.
				sb.append("<emotion name=\"");
				sb.append("\"");
				sb.append(" icon=\"");
				sb.append(emotion.getIcon());
				sb.append("\"");
				sb.append("/>");
			}
		}
		if(!addEmotionList.isEmpty()) {
			for(Emotion emotion : addEmotionList) {
				// Only an emotion type of exactly "group" picks the group form; null or any other
				// type gives an emotion element.
				if("group".equals(emotion.getEmotionType())) {
					sb.append("<group id=\"");
					sb.append(emotion.getId());
					sb.append("\"");
				} else {
					sb.append("<emotion id=\"");
					sb.append(emotion.getId());
					sb.append("\"");
					sb.append(" name=\"");
					sb.append("\"");
					sb.append(" icon=\"");
					sb.append(emotion.getIcon());
					sb.append("\"");
				}
				sb.append("/>");
			}
		}
		if(!deleteEmotionList.isEmpty()) {
			for(Emotion emotion : deleteEmotionList) {
				if("group".equals(emotion.getEmotionType())) {
					sb.append("<group id=\"");
					sb.append(emotion.getId());
					sb.append("\"");
				} else {
					sb.append("<emotion id=\"");
					sb.append(emotion.getId());
					sb.append("\"");
				}
				sb.append("/>");
			}
		}
		for(SrvarsItem item : srvarsList) {
			sb.append("<var name=\"");
			sb.append(item.getName());
			sb.append("\"");
			sb.append("/>");
		}
		sb.append("</sys>");
		
		// The XML passes through the same two StringUitls transforms, in the same order, as in
		// Sessions.toXML.
		String xmlString = StringUitls.reverseEscapeStr(sb.toString());
		xmlString = StringUitls.replaceStr(xmlString);
		return xmlString;
	}
	
	public void addOnlyDevicetype(){
		// Adds a fixed devicetype attribute of android to the root attributes that toXML writes.
		mAttris.addAttribute("devicetype", "android");
	}
	
	public List<SrvarsItem> getSrvarsList() {
		return srvarsList;
	}
	
	public void setSrvarsList(List<SrvarsItem> srvarsList) {
	}

	public List<DoMainItem> getDoMainList() {
		return doMainList;
	}
	public void setDoMainList(List<DoMainItem> doMainList) {
		this.doMainList = doMainList;
	}
	public String getIsdisabledmanage() {
		return isdisabledmanage;
	}
	public void setIsdisabledmanage(String isdisabledmanage) {
		this.isdisabledmanage = isdisabledmanage;
	}
	public String getManageurl() {
		return manageurl;
	}
	public void setManageurl(String manageurl) {
		this.manageurl = manageurl;
	}

	public GoComVCard getVcard() {
		return vcard;
	}
	public void setVcard(GoComVCard vcard) {
		this.vcard = vcard;
	}

	public List<RootLabel> getRootLabelList() {
		return rootLabelList;
	}
	public void setRootLabelList(List<RootLabel> rootLabelList) {
		this.rootLabelList = rootLabelList;
	}
	public List<User> getLabelUserList() {
		return labelUserList;
	}
	public void setLabelUserList(List<User> labelUserList) {
		this.labelUserList = labelUserList;
	}
	
}
