/*
 * A holder for one banner entry. It is either built empty and filled by setters, or read from the
 * attributes of the element the parser is on.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * One picture of the app center's banner and the page it opens.
 */
public class BannerItem {

	private String mImg;
	private String mUrl;

	public BannerItem() {
	}

	/** Reads the img and url attributes of the banner element the parser is on. */
	public BannerItem(XmlPullParser parser) {
		// One AttributeHelper pass collects the element's attributes, and the two values are then
		// taken from it by name.
		AttributeHelper attris = new AttributeHelper();
		attris.parserAttribute(parser);
		mImg = attris.getAttributeValue("img");
		mUrl = attris.getAttributeValue("url");
	}

	public String getImg() {
		return mImg;
	}

	public void setImg(String img) {
		mImg = img;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}
}
