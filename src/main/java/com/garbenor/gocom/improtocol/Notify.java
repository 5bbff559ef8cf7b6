/*
 * Holds a sys notify stanza: its attributes, a global flag, and user, group and group2 id lists
 * that NotifyPacketProvider fills. The getters give read-only views of the lists, and toXML writes
 * only the attributes.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Notify extends GoComPacket {

	/**
	 * Created lazily on the first getInstance call when unset, and replaceable or clearable
	 * through setInstance.
	 */
	private static Notify sInstance;

	public static Notify getInstance() {
		if (sInstance == null) {
			sInstance = new Notify();
		}
		return sInstance;
	}

	public static void setInstance(Notify notify) {
		sInstance = notify;
	}

	public Boolean mGlobal = false;
	final List<String> mUserids = new ArrayList<String>();
	final List<String> mGroupids = new ArrayList<String>();
	final List<String> mGroup2ids = new ArrayList<String>();

	public List<String> getUserids() {
		return Collections.unmodifiableList(mUserids);
	}

	public List<String> getGroupids() {
		return Collections.unmodifiableList(mGroupids);
	}

	public List<String> getGroup2ids() {
		return Collections.unmodifiableList(mGroup2ids);
	}

	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<sys").append(mAttris.toAttributeXml()).append("/>");
		return buf.toString();
	}
}
