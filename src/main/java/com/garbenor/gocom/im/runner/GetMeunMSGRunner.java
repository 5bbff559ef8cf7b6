/*
 * Runs an HTTP GET on the URL from the first parameter after GCIMSystem.getUrlMeunStrip transforms
 * it, and returns the response string while marking the event successful.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.utils.HttpUtils;

public class GetMeunMSGRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		Object[] objs=event.getParams();
		String url=(String)objs[0];
		String url_params=GCIMSystem.getUrlMeunStrip(url);
		String r=HttpUtils.doGetString(url_params);
		event.addReturnParam(r);
		event.setSuccess(true);
		return true;
		
	}

}
