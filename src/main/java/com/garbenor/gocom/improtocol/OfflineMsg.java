/*
 * Groups the entries of an offline message batch into five lists: messages, groups, group2s, biz
 * messages and transfers. toXML writes them back as one msg element, and the getters expose
 * read-only views.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineMsg extends GoComPacket {

	List<Msg> mOfflineMsgs = new ArrayList<Msg>();
	final List<Grp> mOfflineGrps = new ArrayList<Grp>();
	final List<Grp> mOfflineGrp2s = new ArrayList<Grp>();
	List<Biz> mOfflineBizs = new ArrayList<Biz>();
	List<Trs> mOfflineTrs = new ArrayList<Trs>();

	/**
	 * Children are written in a fixed order (messages, groups, group2s, biz, transfers), whatever
	 * order they arrived in; empty lists give just the attributes inside an open and close msg
	 * pair.
	 */
	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<msg");
		builder.append(mAttris.toAttributeXml());
		builder.append(">");
		for (Msg msg : mOfflineMsgs) {
			builder.append(msg.toXML());
		}
		for (Grp grp : mOfflineGrps) {
			builder.append(grp.toXML());
		}
		for (Grp grp : mOfflineGrp2s) {
			builder.append(grp.toXML());
		}
		for (Biz biz : mOfflineBizs) {
			builder.append(biz.toXML());
		}
		for (Trs trs : mOfflineTrs) {
			builder.append(trs.toXML());
		}
		builder.append("</msg>");
		return builder.toString();
	}

	public List<Msg> getMsgs() {
		return Collections.unmodifiableList(mOfflineMsgs);
	}

	public List<Grp> getGrps() {
		return Collections.unmodifiableList(mOfflineGrps);
	}

	public List<Grp> getGrp2s() {
		return Collections.unmodifiableList(mOfflineGrp2s);
	}

	public List<Biz> getBizs() {
		return Collections.unmodifiableList(mOfflineBizs);
	}

	public List<Trs> getmOfflineTrs() {
		return Collections.unmodifiableList(mOfflineTrs);
	}

}
