/*
 * Models an organisation packet that holds a list of department members and serialises it as XML.
 * toXML writes the inherited attributes plus one child per member: u when the member reports
 * isUser, d otherwise. The id, name and url fields are kept for callers and are not written by
 * toXML.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Org extends GoComPacket{
	
	private List<Departmember> mDepartMembers = new ArrayList<Departmember>();
	
	private String id;
	private String name;
	private String url;
	
	public Org(){}

	public Org(String id,String name,String url){
		super();
		this.id=id;
		this.name = name;
		this.url = url;
	}
	
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<org");
		buf.append(mAttris.toAttributeXml());
		// With no members the element self-closes as <org .../>. With one user member it becomes
		// <org ...><u .../></org>.
		if(mDepartMembers.size() > 0){
			buf.append(">");
			for(Departmember depart : getDepartMembers()){
				if(depart.isUser()){
					buf.append("<u");
				}else{
					buf.append("<d");
				}
				buf.append(depart.mAttris.toAttributeXml());
				buf.append("/>");
			}
			buf.append("</org>");
		}else{
			buf.append("/>");
		}
		String res = StringUitls.replaceStr(StringUitls.reverseEscapeStr(buf.toString()));
		return res;
	}
	
	public void addDepartMember(Departmember member){
		mDepartMembers.add(member);
	}
	
	/**
	 * Returns a read-only view, so members can only be added through addDepartMember.
	 */
	public List<Departmember> getDepartMembers(){
		return Collections.unmodifiableList(mDepartMembers);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
