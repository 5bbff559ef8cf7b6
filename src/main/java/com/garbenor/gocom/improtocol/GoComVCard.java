/*
 * Serializable user profile kept in public fields, with an id that is fixed at construction. Six
 * address-related fields, province, city, tel, postcode, address and homepage, round-trip through
 * one userdetail XML element: getUserDetail writes them as attributes and setUserDetail reads them
 * back. The user type string decides whether the user counts as a supplier.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GoComVCard implements Serializable {
   
	private static final long serialVersionUID = 1L;

	public String mResult;

	public String mType;

	public String mUid;

	/**
	 * The only final field, set once by the constructor.
	 */
	public final String mId;

	public String mUsername;
	
	public String mFullPath;
	
	public String mSex;

	public String mGender;

	public String mNeedapprove; 
	
	public String exturl; 
	
	public String mEmail;
	
	public String mTel;
	
	public String mCansearch;
	
	public String mIsopen;
	
	public String mAddress;
	
	public String mDepart;
	
	public String mFaxNumber;
	
	//职务(签名)
	public String mSign;
	
	//所在城市
	public String mCity;
	
	public String mDuty;
	
	public String mFaxNum;
	
	public String mHomePage;
	
	public String mMobile;
	
	public String mCPhone;
	
	public String mProvince;
	
	public String mPostCode;
	
	public String mWorkCell;
	
	public String mTimestamp;  // 时间戳 
	
	/**
	 * Starts as an empty list. The getter returns this same list and the setter replaces the
	 * reference, so changes made by callers are shared.
	 */
	public List<Label> labelList = new ArrayList<Label>();
	
	public String usertype = "0"; // 0, 员工       1,供货商
	
	public String param1;

	public String param2;
	
	public String param3;
	
	public String birthday;
	
	public GoComVCard(String id) {
		super();
		mId = id;
	}
    
	/**
	 * The parser is moved to the first start tag and its attributes are read; a missing attribute
	 * leaves its field null. Any parse error is
	 * only printed, and earlier values may be partly overwritten.
	 */
	public void setUserDetail(String userDetail){
		XmlPullParser  xmlPull;
		try {
			xmlPull = XmlPullParserFactory.newInstance().newPullParser();
			// For a null or empty string nothing is read, and all six fields keep their earlier
			// values.
			if (!TextUtils.isEmpty(userDetail)) {
				xmlPull.setInput(new StringReader(userDetail));
				xmlPull.nextTag();
				mProvince = xmlPull.getAttributeValue("", "province");
			    mCity = xmlPull.getAttributeValue("", "city");
			    mTel = xmlPull.getAttributeValue("", "tel");
			    mPostCode = xmlPull.getAttributeValue("", "postcode");
			    mAddress = xmlPull.getAttributeValue("", "address");
			    mHomePage = xmlPull.getAttributeValue("", "homepage");	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Written as one <userdetail .../> element, the form setUserDetail reads back. Values are
	 * escaped; a null field shows up as the text "null".
	 */
	public String getUserDetail(){
		// Attribute order is fixed. For example, a city of A&B is written as city="A&amp;B" after
		// escaping.
		return (new StringBuilder()).append("<userdetail ").append("province=\"").append(StringUtils.escapeForXML(mProvince)).append("\"").append(" ").append("city=\"").append(StringUtils.escapeForXML(mCity)).append("\"").
				append(" ").append("tel=\"").append(StringUtils.escapeForXML(mTel)).append("\"").append(" ").append("postcode=\"").append(StringUtils.escapeForXML(mPostCode)).append("\"").append(" ").append("address=\"").append(StringUtils.escapeForXML(mAddress)).
				append("\"").append(" ").append("homepage=\"").append(StringUtils.escapeForXML(mHomePage)).append("\"").append("/>").toString();
	}
	
	public String getName(){
		return mUsername;
	}

	public List<Label> getLabelList() {
		return labelList;
	}

	public void setLabelList(List<Label> labelList) {
		this.labelList = labelList;
	}
	
	/**
	 * 判断是否为供货商
	 */
	public boolean isSupplier() {
		// Only the exact string "1" counts. The emptiness check keeps a null user type from being
		// dereferenced, so "0", null or any other value gives false.
		return (!TextUtils.isEmpty(usertype) && usertype.equals("1"));
	}
}
