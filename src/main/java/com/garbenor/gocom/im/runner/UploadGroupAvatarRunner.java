/*
 * Uploads a group avatar to uppic.php, sending the group id as the "username" field and the file
 * in event parameter 1 as "upfile".
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;

public class UploadGroupAvatarRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		// The expected parameter order is group id first, file path second, which is the reverse
		// of the order these lines read them.
		String strFile =  event.getParamAtIndex(1);
		String groupId = event.getParamAtIndex(0);

		String requestURL = GCIMSystem.getUrlPrefix() + "uppic.php";
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> files = new HashMap<String, String>();
		params.put("username",groupId);
		files.put("upfile", strFile);
		String response = HttpUtils.doPost(requestURL, params, files);
		// Any non-null response counts as success, even an empty string, unlike the non-empty
		// check used for the user avatar upload.
		return response != null;
	}
}
