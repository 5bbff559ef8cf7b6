/*
 * Downloads an image from a URL to the path FilePaths gives for the image name, and fails the
 * event at once when the connection has no HTTP IP.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.utils.HttpUtils;

public class DownloadRightIconRunner implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		if(TextUtils.isEmpty(GCIMSystem.mConnection.getHttpIp()))
			event.setSuccess(false);
		else{
			String url = (String) event.getParamAtIndex(0);
			String imageName = (String) event.getParamAtIndex(1);
			// A null URL or a download that returns false leaves the event's success flag as it
			// was instead of setting it to false.
			if(url != null &&HttpUtils.doDownload(url, FilePaths.getBizImageFilePath(imageName), null,null,null))
				event.setSuccess(true);
		}
	}
	
	

}
