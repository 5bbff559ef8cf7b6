/*
 * Serializable pair of an app id and a state id, which Grp.toXML writes as an <s appid="..."
 * stateid="..."/> child.
 */
package com.garbenor.gocom.improtocol;

import java.io.Serializable;

public class GrpAppTipState implements Serializable {
	private String appid;
	private int stateid;
	
	public GrpAppTipState() {
		super();
	}
	
	public GrpAppTipState(String appid, int stateid) {
		super();
		this.appid = appid;
		this.stateid = stateid;
	}

	public String getAppid() {
		return appid;
	}
	
	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public int getStateid() {
		return stateid;
	}
	
	public void setStateid(int stateid) {
		this.stateid = stateid;
	}
}
