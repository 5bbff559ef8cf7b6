/*
 * Loads app extensions for the app id in parameter 0: a non-null list marks the event successful
 * and is returned through it, while null marks the event failed.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.AppExt;

import java.util.List;

public class GetAppExtRunnner extends IMEventRunner{

	@Override 
	protected boolean onExecute(Event event) throws Exception {
		String appid = (String) event.getParamAtIndex(0);
		List<AppExt> mList = GCIMSystem.mConnection.getAppExt(appid);
		if(mList != null){
			event.setSuccess(true);
			event.addReturnParam(mList);
		}else{
			event.setSuccess(false);
		}
		// The runner returns true in both cases, so the outcome is held only in the event's
		// success flag.
		return true;
	}

}
