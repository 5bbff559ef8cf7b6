/*
 * Holds one step of a status message as MessagePacketProvider builds it. The constructor copies
 * the step element's attributes, and the provider then sets the process code from the tag name and
 * the direction from a later btns element. It also appends li and btn children to the two public
 * lists. Those lists are exposed both as fields and through getters, so the provider and every
 * reader work on the same list instances, and a change made through either path is seen by the
 * other.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * One step of a status message (a begin, middle or finish element): its texts and links, its form
 * lines (li) and its buttons (btn). The process code tells the step: 61 begin, 62 middle, 63 finish.
 */
public class EnhanceServiceNumber {

	private String mId;
	private String mHead;
	private String mTitle;
	private String mDetail;
	private String mImage;
	private String mUrl;
	private String mAndroidUrl;
	private String mIosUrl;
	private String mStatus;
	private String mNotifyText;
	/**
	 * Stays null unless a btns element follows this step inside the same message.
	 */
	private String mDirection;
	/**
	 * Reads 0 until setProcess is called; the provider writes 61, 62 or 63 from the tag name.
	 */
	private int mProcess;
	/**
	 * The provider adds to these lists directly; getFormList and getBtnList hand back these same
	 * lists, not copies.
	 */
	public List<Form> formList = new ArrayList<Form>();
	public List<Btns> btnsList = new ArrayList<Btns>();

	/** Reads the attributes of the begin, middle or finish element the parser is on. */
	public EnhanceServiceNumber(XmlPullParser parser) {
		// Only the current element's attributes are read and the parser is not advanced, so child
		// li and btn elements are left for the caller's loop.
		AttributeHelper attris = new AttributeHelper();
		attris.parserAttribute(parser);
		mId = attris.getAttributeValue("id");
		mHead = attris.getAttributeValue("head");
		mTitle = attris.getAttributeValue("title");
		mDetail = attris.getAttributeValue("detail");
		mImage = attris.getAttributeValue("image");
		mUrl = attris.getAttributeValue("url");
		mAndroidUrl = attris.getAttributeValue("android");
		mIosUrl = attris.getAttributeValue("ios");
		mStatus = attris.getAttributeValue("status");
		mNotifyText = attris.getAttributeValue("notifytext");
	}

	public String getId() {
		return mId;
	}

	public String getHead() {
		return mHead;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDetail() {
		return mDetail;
	}

	public String getImage() {
		return mImage;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getAndroidUrl() {
		return mAndroidUrl;
	}

	public String getIosUrl() {
		return mIosUrl;
	}

	public String getStatus() {
		return mStatus;
	}

	public String getNotifyText() {
		return mNotifyText;
	}

	public String getDirection() {
		return mDirection;
	}

	public void setDirection(String direction) {
		mDirection = direction;
	}

	public int getProcess() {
		return mProcess;
	}

	public void setProcess(int process) {
		mProcess = process;
	}

	public List<Form> getFormList() {
		return formList;
	}

	public List<Btns> getBtnList() {
		return btnsList;
	}
}
