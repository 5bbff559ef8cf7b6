/*
 * Serializable in-memory address book of department members, users, groups, discussions and orgs.
 * The constructor keeps the caller's collections by reference, and the getters expose read-only
 * views of them. addUsers replaces the user list in place, and the contain methods look up entries
 * by ID.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AddressBooks implements Serializable{
	
	private static final long serialVersionUID = 7107206085709897399L;
	
	private Collection<Departmember> mDepartmembers;
	private List<User> mUsers;
	private Collection<Group> mGroups;
	private Collection<Discussion> mDiscussions;
	private Collection<Org> mOrgs;
	

	public AddressBooks(Collection<Departmember> departs,List<User> p,Collection<Group> groups,
			Collection<Discussion> discussions,Collection<Org> orgs) {
		this.mDepartmembers = departs;
		this.mUsers = p;
		this.mGroups = groups;
		this.mDiscussions = discussions; 
		this.mOrgs = orgs;
	}



	/**
	 * These views are live: they reflect later changes to the underlying collections, including
	 * those made by addUsers.
	 */
	public Collection<Departmember> getDeparts() {
		return Collections.unmodifiableCollection(mDepartmembers);
	}

	public Collection<User> getUsers() {
		return Collections.unmodifiableCollection(mUsers);
	}

	public Collection<Group> getGroups() {
		return Collections.unmodifiableCollection(mGroups);
	}

	public Collection<Discussion> getDiscussions() {
		return Collections.unmodifiableCollection(mDiscussions);
	}
	

	/**
	 * Tolerates a null orgs collection by returning an empty read-only collection instead.
	 */
	public Collection<Org> getmOrgs() {
		if (mOrgs != null){
			return Collections.unmodifiableCollection(mOrgs);
		} else {
			List<Org> orgs = new ArrayList<Org>();
			return Collections.unmodifiableCollection(orgs);
		}
	}
	
	
	/**
	 * Clears and refills the shared list, so whoever passed it to the constructor sees the change.
	 * An exception from clear is printed and swallowed so that the add step still runs. users must
	 * be non-null.
	 */
	public void addUsers(Collection<User> users) {
		try {
			mUsers.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (users.size() > 0)
			mUsers.addAll(users);
	}

	/**
	 * Linear scan that returns true at the first entry whose getId equals id. An empty collection
	 * gives false, and a null id never matches.
	 */
	public boolean containDepartmember(String id) {
		for (Departmember t : mDepartmembers) {
			if (t.getId().equals(id))
				return true;
		}
		return false;
	}

	public boolean containUser(String id) {
		for (User t : mUsers) {
			if (t.getId().equals(id))
				return true;
		}
		return false;
	}
	
	public boolean containOrg(String id) {
		for (Org t : mOrgs) {
			if (t.getId().equals(id))
				return true;
		}
		return false;
	}

	public boolean containGroup(String id) {
		for (Group t : mGroups) {
			if (t.getId().equals(id))
				return true;
		}
		return false;
	}

	public boolean containDiscussion(String id) {
		for (Discussion t : mDiscussions) {
			if (t.getId().equals(id))
				return true;
		}
		return false;
	}

}
