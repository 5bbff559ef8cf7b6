/*
 * Looks up a channel by the group id in parameter 0 and returns only the callbackurl attribute of
 * the Biz the connection gives back.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Biz;

public class getChannelInfoRunner extends IMEventRunner
{


	@Override
	protected boolean onExecute(Event event) throws Exception
	{
		
		String groupId = (String) event.getParamAtIndex(0);
		
		Biz biz = (Biz)GCIMSystem.mConnection.getChannelInfo(groupId);
		event.addReturnParam(biz.mAttris.getAttributeValue("callbackurl"));
		return true;
	}




}
