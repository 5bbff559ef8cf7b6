/*
 * Pairs a group name with a list of apps. The list is public and getmAppList returns it as is, so
 * callers add apps to the group's own list.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of light apps in the app center; kept serialized in the preferences.
 */
public class LiteAppGroup implements Serializable {

	private String mGroupName;
	/**
	 * Created empty, so a new group never reports a null list unless the field is reassigned.
	 */
	public List<AppItem> mAppList = new ArrayList<AppItem>();

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public List<AppItem> getmAppList() {
		return mAppList;
	}
}
