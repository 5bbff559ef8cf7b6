/*
 * Represents one group returned by a search. It is either built empty and filled through setters,
 * or read from the attributes of the current XML element. The parsing constructor copies each
 * known attribute into a String field as-is, so type, openness and role keep their raw codes. Its
 * IDObject identity is the group id, and compareTo orders groups by name and then by id, so groups
 * that share a name still get a definite order.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class SearchGroup extends IDObject implements Serializable,
		Comparable<SearchGroup> {

	/**
	 * Filled once by the parsing constructor, which copies the fields below out of it; the getters
	 * and setters never read it.
	 */
	final AttributeHelper mAttris = new AttributeHelper();
	/**
	 * 群id域名拼接 格式为（羣id，域名）
	 */
	private String gId;
	private String gName;
	/**
	 * 属性：大组-0 小组1、组织2、隐藏组3、公开群组4 4和0相同 1、2、3和4相同
	 */
	private String gType;
	/**
	 * 群开放属性：不公开-0、公开-1
	 */
	private String isOpen;
	/**
	 * 我的成员角色：不在组内-0、读者-1、发布者-2、组长-3、管理员-4
	 */
	private String myRole;
	/**
	 * 群域名
	 */
	private String gDomain;
	/**
	 * 群成员总人数
	 **/
	private String count;
	/**
	 * 群目录fid
	 */
	private String catalog;
	/**
	 * 群描述
	 */
	private String description;
	/**
	 * 群信息修改时间
	 */
	private String updateTime;
	/**
	 * 群成员信息修改时间
	 */
	private String usersStamp;
	/**
	 * 是否是大群
	 */
	private String isBig = "0";
	
	public SearchGroup(){}
	
	/**
	 * 接受返回的数据进行解析并赋值
	 * @param parser
	 */
	public SearchGroup(XmlPullParser parser){
		// An exception from parserAttribute is not caught and reaches the caller. One raised while
		// copying values is printed, and the fields not yet assigned stay null, with isBig still
		// "0".
		mAttris.parserAttribute(parser);
		try{
			gId = mAttris.getAttributeValue("id");
			gName = mAttris.getAttributeValue("name");
			gType = mAttris.getAttributeValue("type");
			isOpen = mAttris.getAttributeValue("open");
			myRole = mAttris.getAttributeValue("myrole");
			gDomain = mAttris.getAttributeValue("domain");
			count = mAttris.getAttributeValue("count");
			catalog = mAttris.getAttributeValue("catalog");
			description = mAttris.getAttributeValue("description");
			updateTime = mAttris.getAttributeValue("updatetime");
			usersStamp = mAttris.getAttributeValue("usersstamp");
			// An absent or empty isbig attribute keeps the default "0", so getIsBig reports false
			// unless the element carries "1".
			if (!TextUtils.isEmpty(mAttris.getAttributeValue("isbig"))) {
				isBig = mAttris.getAttributeValue("isbig");
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public String getgType() {
		return gType;
	}

	public void setgType(String gType) {
		this.gType = gType;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public String getMyRole() {
		return myRole;
	}

	public void setMyRole(String myRole) {
		this.myRole = myRole;
	}

	public String getgDomain() {
		return gDomain;
	}

	public void setgDomain(String gDomain) {
		this.gDomain = gDomain;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUsersStamp() {
		return usersStamp;
	}

	public void setUsersStamp(String usersStamp) {
		this.usersStamp = usersStamp;
	}

	public String getId() {
		return gId;
	}

	public boolean getIsBig() {
		// True only for the exact string "1"; "0", "true" or any other text gives false, and a
		// null passed to setIsBig makes this throw NullPointerException.
		return isBig.equals("1");
	}

	public void setIsBig(String isBig) {
		this.isBig = isBig;
	}

	public int compareTo(SearchGroup another) {
		// Both names must be non-null, since String.compareTo throws on null. Example: names
		// "Alpha" and "Beta" return a negative value at once; two groups both named "Team" fall
		// through to the id comparison, so id "g1" sorts before "g2".
		int result = this.getgName().compareTo(another.getgName());
		if (result != 0) {
			return result;
		}
		// 名称相同时按id排序
		return this.getgId().compareTo(another.getgId());
	}
	
}
