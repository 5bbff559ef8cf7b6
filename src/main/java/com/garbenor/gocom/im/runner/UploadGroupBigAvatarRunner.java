/*
 * Uploads a group's large avatar to upbigface.php, sending the group id (event parameter 0) as
 * "username" and the file path (parameter 1) as "upfile".
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;

public class UploadGroupBigAvatarRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		String strFile =  event.getParamAtIndex(1);
		String groupId = event.getParamAtIndex(0);

		String requestURL = GCIMSystem.getUrlPrefix() + "upbigface.php";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> files = new HashMap<String, String>();
		params.put("username",groupId);
		files.put("upfile", strFile);
		String response = HttpUtils.doPost(requestURL, params, files);
		// Success only requires a non-null response, so an empty body still returns true.
		return response != null;
	}

}
