/*
 * Downloads a mail attachment with HttpUtils.doDownloadFile using the event's first four
 * parameters (URL string, Context, Handler, string) and returns the resulting string through the
 * event.
 */
package com.garbenor.gocom.im.runner;

import android.content.Context;
import android.os.Handler;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.utils.HttpUtils;

public class DownloadMailFileRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String url = HttpUtils.doDownloadFile((String)event.getParams()[0], 
				(Context)event.getParams()[1], (Handler)event.getParams()[2],
				(String)event.getParams()[3]);
		// The result is added even when it is null, and only a non-null result makes the runner
		// return true.
		event.addReturnParam(url);
		if(url != null){
			return true;
		}
		return false;
	}

}
