/*
 * Describes a department, read from the attributes of a search reply's d element or built empty
 * and given its id and domain by setters. It meets IDObject's getId with its own mId.
 * toMomentString turns just the id and domain into the JSON text used to name a moment's
 * receivers; name, memo and full path are left out.
 */
package com.garbenor.gocom.improtocol;

import org.json.JSONException;
import org.json.JSONObject;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

/**
 * A department, as a d element of a search reply names it, or as a moment's receiver.
 */
public class Depart extends IDObject {

	private String mId;
	private String mName;
	private String mDomain;
	private String mMemo;
	private String mFullpath;

	public Depart() {
	}

	/** Reads the attributes of the d element the parser is on. */
	public Depart(XmlPullParser parser) {
		// One AttributeHelper pass over the current element supplies all five values.
		AttributeHelper attris = new AttributeHelper();
		attris.parserAttribute(parser);
		mId = attris.getAttributeValue("id");
		mName = attris.getAttributeValue("name");
		mDomain = attris.getAttributeValue("domain");
		mMemo = attris.getAttributeValue("memo");
		mFullpath = attris.getAttributeValue("fullpath");
	}

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String domain) {
		mDomain = domain;
	}

	public String getMemo() {
		return mMemo;
	}

	public String getFullpath() {
		return mFullpath;
	}

	/** The department as a moment names its receivers: {"id":…,"domain":…}. */
	public String toMomentString() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a department with no domain
			// gives only the id, and one with neither gives {}.
			json.put("id", mId);
			json.put("domain", mDomain);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
