/*
 * Uploads the local user's large avatar, the file path in event parameter 0, as a POST to
 * upbigface.php. The request carries the suffixed user name and the file under "upfile".
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;

public class UploadBigAvatarRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String strFile = event.getParamAtIndex(0);
		String requestURL = GCIMSystem.getUrlPrefix() + "upbigface.php";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> files = new HashMap<String, String>();
		params.put("username",	GCIMSystem.mConnection.addJidSuffix(GCApplication.getLocalUser()));
		
		files.put("upfile", strFile);
		// Only a non-empty response counts as success; both null and an empty string return false.
		return !TextUtils.isEmpty(HttpUtils.doPost(requestURL, params, files));
	}

}
