/*
 * Downloads an app package through HttpUtils.doDownloadApp, passing the event's first four
 * parameters in the order URL, Context, Handler and a string, and returns that call's boolean.
 */
package com.garbenor.gocom.im.runner;

import android.content.Context;
import android.os.Handler;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.utils.HttpUtils;

public class GetAppDownloadRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		return HttpUtils.doDownloadApp((String)event.getParams()[0], 
				(Context)event.getParams()[1], (Handler)event.getParams()[2],(String) event.getParams()[3]);
	}

}
