/*
 * Represents one department or user entry from a directory listing, built either from an XML d or
 * u element or from constructor values. The parsing constructor reads every attribute of the
 * current start tag into mAttris and copies the known ones into fields. The other constructors
 * leave mAttris empty and set only id, name, domain and a few flags. The select-all and choice-row
 * flags used when picking permissions are set afterwards through setters.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class Departmember extends IDObject implements Serializable{
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled only by the parsing constructor; the other constructors leave it empty.
	 */
	final AttributeHelper mAttris = new AttributeHelper();
	
	private final String mId;
	private String mDomain;
	private String mName;
	private final boolean mIsUser;
	private String mDuty;
	private final boolean mIsNeedApprove;
	private String mUserCount;
	/**选择权限时用于显示部门或者组在子通讯录查看时显示 若为true  显示CheckBox，false不显示*/
	private boolean mChooseTypeItem;
	/**在展开部门或者群组时，记录部门或群是否是全选还是半选状态 */
	private boolean isAllChoose;
	private String memo;
	
	private String department;
	
	Departmember(XmlPullParser parser){
		mAttris.parserAttribute(parser);
		mId = mAttris.getAttributeValue("id");
		// The tag name decides the kind: u marks a user, while d or any other tag gives a
		// department.
		mIsUser = "u".equals(parser.getName());
		mDomain = mAttris.getAttributeValue("domain");
		mName = mAttris.getAttributeValue("name");
		mDuty = mAttris.getAttributeValue("duty");
		mUserCount = mAttris.getAttributeValue("usercount");
		// needapprove must equal true exactly; a missing attribute or any other value gives false.
		mIsNeedApprove = "true".equals(mAttris.getAttributeValue("needapprove"));
		dept = mAttris.getAttributeValue("dept");
		department = mAttris.getAttributeValue("department");
		memo = mAttris.getAttributeValue("memo");
		parentid = mAttris.getAttributeValue("parentid");
		istopdept = mAttris.getAttributeValue("istopdept");
	    sign = mAttris.getAttributeValue("sign");
	    userType = mAttris.getAttributeValue("usertype");
	    param1 = mAttris.getAttributeValue("param1");
	}
	
	public Departmember(String id,String name,String domain){
		this.mId = id;
		this.mDomain = domain;
		this.mName = name;
		mIsUser = false;
		mIsNeedApprove = false;
		// The user count is set to an empty string here, while duty, memo and the other parsed
		// extras stay null.
		mUserCount="";
	}
	
	public Departmember(String id,String name,String domain, String memo,String department){
		this.mId = id;
		this.mDomain = domain;
		this.mName = name;
		this.memo = memo;
		this.department = department;
		mIsUser = false;
		mIsNeedApprove = false;
		mUserCount="";
	}
	
	public Departmember(String id,String name,String domain,boolean isUser,boolean isNeedApprove,String count){
		this.mId = id;
		this.mDomain = domain;
		this.mName = name;
		mIsUser = isUser;
		mIsNeedApprove = isNeedApprove;
		mUserCount=count;
	}
	/**权限选择 部门及组的扩展*/
	public Departmember(boolean isTypeItem){
		mId = "";
		mDomain="";
		mIsUser=false;
		mIsNeedApprove=false;
		mChooseTypeItem=isTypeItem;
		isAllChoose=false;
	}
	
	public boolean ismIsZeroOfType() {
		return mIsZeroOfType;
	}

	public void setmIsZeroOfType(boolean mIsZeroOfType) {
		this.mIsZeroOfType = mIsZeroOfType;
	}

	private boolean mIsZeroOfType;

	
	public boolean isAllChoose() {
		return isAllChoose;
	}
	public void setAllChoose(boolean isAllChoose) {
		this.isAllChoose = isAllChoose;
	}
	public boolean ismChooseTypeItem() {
		return mChooseTypeItem;
	}
	public void setmChooseTypeItem(boolean mChooseTypeItem) {
		this.mChooseTypeItem = mChooseTypeItem;
	}
	
	@Override
	public String getId() {
		return mId;
	}
	public String getName() {
		return mName;
	}
	public String getUserCount() {
		return mUserCount;
	}
	public String getDuty() {
		return mDuty;
	}
	
	public String getMemo() {
		// Returns the memo from the parsed attribute, setMemo or the constructor.
		return memo;
	}
	public String getDomain() {
		return mDomain;
	}
	public boolean isNeedApprove() {
		return mIsNeedApprove;
	}
	
	//用来设置domain
	public void setmDomain(String domain){
		this.mDomain = domain;
	}
	
	public boolean isUser() {
		return mIsUser;
	}
	
	private String dept;
	public String getDept() {
		return dept;
	}
	public void setDept(String dept) {
		this.dept = dept;
	}
	
	
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	private String parentid;
	private String istopdept;
	private String sign;
	
	public String getParentid() {
		return parentid;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	public String getIstopdept() {
		return istopdept;
	}
	public void setIstopdept(String istopdept) {
		this.istopdept = istopdept;
	}
	
	
	
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	/**
	 * Starts as 0 for objects not built by parsing; isSupplier is true only for the exact value 1,
	 * so null or empty counts as not a supplier.
	 */
	private String userType="0";
	
	
	private String param1;
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public boolean isSupplier() {
		return (!TextUtils.isEmpty(userType) && userType.equals("1"));
	}
}
