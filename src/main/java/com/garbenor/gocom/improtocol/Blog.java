/*
 * Holds one enterprise circle post: its content, recipient, quoted original text and image, and
 * the departments or users it involves; toXML writes only the root attributes as a self-closing
 * blog tag.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业圈信息
 */
public class Blog extends GoComPacket {
	
	public String content;
	public String toUserId;
	public String toUserName;
	public String originalText;
	public String originalImageUrl;
	
	/**
	 * Starts as an empty list rather than null, so the parser can add to it directly;
	 * setDepartmemberList replaces the list itself.
	 */
	public List<Departmember> departmemberList = new ArrayList<Departmember>();
	
	@Override
	public String toXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<blog");
		sb.append(mAttris.toAttributeXml());
		sb.append("/>");
		return sb.toString();
	}
	

	public List<Departmember> getDepartmemberList() {
		return departmemberList;
	}

	public void setDepartmemberList(List<Departmember> departmemberList) {
		this.departmemberList = departmemberList;
	}
}
