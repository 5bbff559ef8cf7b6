/*
 * Represents one person returned by a search. It is either created empty and filled through
 * setters, or read from the attributes of the current XML element. The parsing constructor copies
 * each attribute into a String field without conversion, so codes such as isopen and usertype stay
 * as text. The user id serves as the IDObject identity, and compareTo sorts users by name and then
 * by id.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class SearchUser extends IDObject implements Serializable,
		Comparable<SearchUser> {
	/**
	 * Receives the element's attributes once in the parsing constructor; the fields are copied out
	 * of it, and the getters do not read it afterwards.
	 */
	final AttributeHelper mAttris = new AttributeHelper();
	/**
	 * 个人id
	 */
	private String uId;
	/**
	 * 个人名字
	 */
	private String uName;
	/**
	 * 个人Domain
	 */
	private String uDomain;
	/**
	 * 个人描述
	 */
	private String uDescription;
	/**
	 * 个人电话
	 */
	private String mobile;
	/**
	 * 个人email
	 */
	private String email;
	/**
	 * 判断是否公开：0不公开 1公开
	 */
	private String isopen;
	/**
	 * 职务
	 */
	private String duty;
	/**
	 * 部门路径
	 */
	private String fullpath;
	/**
	 * 固话
	 */
	private String telphone;
	/**
	 * 所属部门名称
	 */
	private String dept;
	/**
	 * iphone扫描结果名称 真实名称 （真实名称，个性名称）
	 */
	private String param1;
	/**
	 * 用户类型
	 */
	private String userType;
	

	public SearchUser() {

	}
	
	/**
	 * 个人信息赋值
	 * @param parser 个人信息解析
	 */
	public SearchUser(XmlPullParser parser){
		// An exception from parserAttribute reaches the caller, while one raised while copying
		// values is printed and leaves the later fields null. No defaults are applied here, unlike
		// the isbig handling in SearchGroup, so each getter returns whatever the helper gave for
		// that attribute name.
		mAttris.parserAttribute(parser);
		try{
			uId = mAttris.getAttributeValue("id");
			uName = mAttris.getAttributeValue("name");
			uDomain = mAttris.getAttributeValue("domain");
			uDescription = mAttris.getAttributeValue("description");
			mobile = mAttris.getAttributeValue("mobile");
			email = mAttris.getAttributeValue("email");
			isopen = mAttris.getAttributeValue("isopen");
			duty = mAttris.getAttributeValue("duty");
			fullpath = mAttris.getAttributeValue("fullpath");
			telphone = mAttris.getAttributeValue("telphone");
			dept = mAttris.getAttributeValue("dept");
			param1 = mAttris.getAttributeValue("param1");
			userType = mAttris.getAttributeValue("usertype");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getuDomain() {
		return uDomain;
	}

	public void setuDomain(String uDomain) {
		this.uDomain = uDomain;
	}

	public String getuDescription() {
		return uDescription;
	}

	public void setuDescription(String uDescription) {
		this.uDescription = uDescription;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIsopen() {
		return isopen;
	}

	public void setIsopen(String isopen) {
		this.isopen = isopen;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getFullpath() {
		return fullpath;
	}

	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}
	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	@Override
	public String getId() {
		return uId;
	}

	public int compareTo(SearchUser another) {
		// Both names must be non-null, since String.compareTo throws on null. Users named "A" and
		// "B" are ordered by name alone; two users both named "A" are ordered by id, so "u01"
		// comes before "u02".
		int result = this.getuName().compareTo(another.getuName());
		if (result != 0) {
			return result;
		}
		// 名称相同时按id排序
		return this.getuId().compareTo(another.getuId());
	}
}
