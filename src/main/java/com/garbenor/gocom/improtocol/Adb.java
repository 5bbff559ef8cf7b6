/*
 * Models an address-book packet that carries a snapshot of entries (department members, users,
 * groups, discussions, orgs) and incremental add and delete ID lists. AdbPacketProvider fills the
 * package-private lists directly while parsing. toXML serializes the lists back into an adb
 * element: snapshot entries first, then an add block and a delete block, each written only when
 * its lists are non-empty. Department IDs in those blocks carry a domain taken from mDomain or,
 * when that is empty, from the local user's address.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import com.garbenor.gocom.GCApplication;
import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adb extends GoComPacket {

	/**
	 * Domain written on department entries in the add and delete blocks; null or empty switches to
	 * the local-user fallback.
	 */
	public String mDomain;
	final List<Departmember> mDepartmembers = new ArrayList<Departmember>();
	final List<User> mUsers = new ArrayList<User>();
	final List<Group> mGroups = new ArrayList<Group>();
	final List<Discussion> mDiscussions = new ArrayList<Discussion>();
	

	/**
	 * Add and delete lists hold bare IDs, and each becomes an element with only an id attribute,
	 * plus a domain for departments.
	 */
	final List<String> mAddDeparts = new ArrayList<String>();
	final List<String> mAddUsers = new ArrayList<String>();
	final List<String> mAddGroups = new ArrayList<String>();
	final List<String> mAddDiscussions = new ArrayList<String>();
	final List<String> mDeleteDeparts = new ArrayList<String>();
	final List<String> mDeleteUsers = new ArrayList<String>();
	final List<String> mDeleteGroups = new ArrayList<String>();
	final List<String> mDeleteDiscussions = new ArrayList<String>();
	
	final List<Org> mOrgs = new ArrayList<Org>();
	final List<String> mAddOrgs = new ArrayList<String>();
	final List<String> mDeleteOrgs = new ArrayList<String>();

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<adb");
		sb.append(mAttris.toAttributeXml());
		sb.append(">");
		// departmembers
		for (Departmember uu : getDepartmemberts()) {
			sb.append("<d");
			sb.append(uu.mAttris.toAttributeXml());
			sb.append("/>");
		}
		// User
		for (User uu : getUsers()) {
			sb.append("<p");
			sb.append(" id=\"");
			sb.append(uu.getId());
			sb.append("\"");
			if(uu.getName() != null){
				sb.append(" name=\"");
				sb.append(uu.getName());
				sb.append("\"");
			}
			sb.append("/>");
		}
		// Group
		for (Group group : getGroups()) {
			sb.append("<q");
			sb.append(group.mAttris.toAttributeXml());
			sb.append("/>");
		}
		// Discussion
		for (Discussion dis : getDiscussions()) {
			sb.append("<g");
			sb.append(dis.mAttris.toAttributeXml());
			sb.append("/>");
		}
		// add list
		if (mAddDeparts.size() > 0 || mAddUsers.size() > 0
				|| mAddGroups.size() > 0 || mAddOrgs.size() > 0 || mAddDiscussions.size() > 0) {
			sb.append("<add>");
			for (String depart : mAddDeparts) {
				if (TextUtils.isEmpty(mDomain)){
					sb.append("<d ");
					sb.append("id=\"");
					sb.append(depart);
					sb.append("\" domain=\"");
					sb.append(GCApplication.getLocalUser().substring(GCApplication.getLocalUser().indexOf("@") +1));
					sb.append("\"/>");
				}else{
					sb.append("<d ");
					sb.append("id=\"");
					sb.append(depart);
					sb.append("\" domain=\"");
					sb.append(mDomain);
					sb.append("\"/>");
				}
			}
			for (String user : mAddUsers) {
				sb.append("<p ");
				sb.append("id=\"");
				sb.append(user);
				sb.append("\"/>");
			}
			for (String user : mAddGroups) {
				sb.append("<g ");
				sb.append("id=\"");
				sb.append(user);
				sb.append("\"/>");
			}
			// Discussions in the add block use the same g tag as the groups written just above.
			for (String user : mAddDiscussions) {
				sb.append("<g ");
				sb.append("id=\"");
				sb.append(user);
				sb.append("\"/>");
			}
			
			for (String org : mAddOrgs) {
				sb.append("<o ");
				sb.append("id=\"");
				sb.append(org);
				sb.append("\"/>");
			}
			sb.append("</add>");
		}
		// delete list
		if (mDeleteDeparts.size() > 0 || mDeleteUsers.size() > 0
				|| mDeleteGroups.size() > 0 || mDeleteDiscussions.size() > 0
				|| mDeleteOrgs.size() > 0) {
			sb.append("<delete>");
			for (String depart : mDeleteDeparts) {
				if (TextUtils.isEmpty(mDomain)){
					sb.append("<d ");
					sb.append("id=\"");
					sb.append(depart);
					sb.append("\" domain=\"");
					sb.append(GCApplication.getLocalUser().substring(
							GCApplication.getLocalUser().indexOf("@") + 1));
					sb.append("\"/>");
				}else{
					sb.append("<d ");
					sb.append("id=\"");
					sb.append(depart);
					sb.append("\" domain=\"");
					sb.append(mDomain);
					sb.append("\"/>");
				}
			}
			for (String user : mDeleteUsers) {
				sb.append("<p ");
				sb.append("id=\"");
				sb.append(user);
				sb.append("\"/>");
			}
			for (String group : mDeleteGroups) {
				sb.append("<g ");
				sb.append("id=\"");
				sb.append(group);
				sb.append("\"/>");
			}
			for (String group : mDeleteDiscussions) {
				sb.append("<g ");
				sb.append("id=\"");
				sb.append(group);
				sb.append("\"/>");
			}
			for (String org : mDeleteOrgs) {
				sb.append("<o ");
				sb.append("id=\"");
				sb.append(org);
				sb.append("\"/>");
			}
			sb.append("</delete>");
		}
		sb.append("</adb>");
		return StringUitls.replaceStr(StringUitls.reverseEscapeStr(sb.toString()));
	}

	/**
	 * Read-only view over the list the provider fills; being a view, not a copy, it shows later
	 * additions.
	 */
	public List<Departmember> getDepartmemberts() {
		return Collections.unmodifiableList(mDepartmembers);
	}

	/**
	 * Unlike the other list getters, this returns the live list, so changes made through it are
	 * what toXML writes.
	 */
	public List<User> getUsers() {
		return mUsers;
	}

	public List<Group> getGroups() {
		return Collections.unmodifiableList(mGroups);
	}

	public List<Discussion> getDiscussions() {
		return Collections.unmodifiableList(mDiscussions);
	}
	
	public List<Org> getmOrgs() {
		return Collections.unmodifiableList(mOrgs);
	}

	/**
	 * Checks only the add and delete ID lists, never the snapshot lists. Returns true as soon as
	 * one of the nine lists named here is non-empty.
	 */
	public boolean isModify() {
		return mAddDeparts.size() > 0 || 
				mAddDiscussions.size() > 0 || 
				mAddGroups.size() > 0 || 
				mAddUsers.size() > 0
				|| mDeleteDeparts.size() > 0 || 
				mDeleteDiscussions.size() > 0 || 
				mDeleteGroups.size() > 0 || 
				mDeleteUsers.size() > 0
				|| mDeleteOrgs.size() > 0;
	}
}
