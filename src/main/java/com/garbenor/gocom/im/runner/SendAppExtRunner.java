/*
 * Sends the AppExt from the first event parameter through sendAppExt. A non-null AppExtResult is
 * added as a return parameter and the method returns true; null gives false.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.AppExt;
import com.garbenor.gocom.improtocol.AppExtResult;

public class SendAppExtRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		AppExt ext= (AppExt) event.getParamAtIndex(0);
		AppExtResult result=GCIMSystem.mConnection.sendAppExt(ext);
		if(result!=null){
			event.addReturnParam(result);
			return true;
		}
		return false;
	}

}
