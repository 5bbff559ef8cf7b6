/*
 * Returns the workplace URL for the name fixed at construction; the name defaults to an empty
 * string.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

public class GetOrgToolsUrlRunner extends IMEventRunner {
	private String name="";
	public GetOrgToolsUrlRunner(String n){
		this.name=n;
	}
	@Override
	protected boolean onExecute(Event event) throws Exception {
		event.addReturnParam(GCIMSystem.mConnection.getWorkPlaceUrl(name));
		return true;
	}

}
