/*
 * Uploads the local user's avatar, whose file path is event parameter 0, as a multipart POST to
 * uppic.php under the URL prefix.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;

public class UploadAvatarRunner extends IMEventRunner {

		@Override
		protected boolean onExecute(Event event) throws Exception {
			String strFile = event.getParamAtIndex(0);

			String requestURL = GCIMSystem.getUrlPrefix() + "uppic.php";
			HashMap<String, String> params = new HashMap<String, String>();
			HashMap<String, String> files = new HashMap<String, String>();
			// The user name is sent with the connection's jid suffix added, and the file is sent
			// under the "upfile" field.
			params.put("username",	GCIMSystem.mConnection.addJidSuffix(GCApplication.getLocalUser()));
			files.put("upfile", strFile);

			// Success requires a non-empty response body; a null or empty reply reports failure.
			return !TextUtils.isEmpty(HttpUtils.doPost(requestURL, params, files));
		}

}
