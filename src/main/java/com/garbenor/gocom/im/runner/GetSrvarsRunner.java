/*
 * Fetches one server variable, named at construction, and routes it by name.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetSrvarsRunner extends IMEventRunner{

	/**
	 * Set by the constructor; it picks both the variable requested and the branch taken below.
	 */
	String name;
	public GetSrvarsRunner(String name) {
		this.name = name;
	}

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String var=GCIMSystem.mConnection.getSrvars(name);
		// qrcode.url.prefix is stored in a GCApplication static rather than returned.
		// workpanel.url and qrcode.scan.apps return the value, then the name. Any other name adds
		// nothing but still succeeds.
		if("qrcode.url.prefix".equals(name)){
			GCApplication.qrcode_baseurl=var;
		}else if("workpanel.url".equals(name)){
			event.addReturnParam(var);
			event.addReturnParam(name);
		
		}else if("qrcode.scan.apps".equals(name)){
			event.addReturnParam(var);
			event.addReturnParam(name);
			
		}
		event.setSuccess(true);
		return true;
	}

}
