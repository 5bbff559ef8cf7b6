/*
 * Applies a whitelist change in one connection call: parameter 0 lists ids to add and parameter 1
 * ids to remove.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

import java.util.ArrayList;

public class modifyWhiteListRunner extends IMEventRunner
{


	@Override
	protected boolean onExecute(Event event) throws Exception
	{
		
		ArrayList<String> add = (ArrayList<String>) event.getParamAtIndex(0);
		ArrayList<String> delete = (ArrayList<String>) event.getParamAtIndex(1);
		GCIMSystem.mConnection.modifyWhiteList(add,delete);
		
		return false;
	}
}
