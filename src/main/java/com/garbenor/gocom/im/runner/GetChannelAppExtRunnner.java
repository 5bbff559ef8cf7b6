/*
 * Loads channel app extensions without any input; a non-null list marks the event successful and
 * is returned, null marks it failed with no return parameter, and the runner returns true either
 * way.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.AppExt;

import java.util.List;

public class GetChannelAppExtRunnner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
	    List<AppExt> mList = GCIMSystem.mConnection.getChannelAppExt();
	    if(mList != null){
	        event.setSuccess(true);
            event.addReturnParam(mList);
        }else{
            event.setSuccess(false);
        }
	    return true;
	}

}
