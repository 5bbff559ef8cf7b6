/*
 * Publishes a comment on a moment. The JSON body carries the local user, recipient, message id and
 * escaped content, and is built on the calling thread. It is then posted from a new thread in the
 * code form field. On a reply with code "0", id and timestamp, the passed GComment takes the
 * server id, timestamp and state 1 and is queued for saving. Any other result is only logged.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.StringUitls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PublishCommentRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		final Map<String, String> params = new HashMap<String, String>();
		final GComment gComment = (GComment)event.getParamAtIndex(0);
		final JSONObject json = new JSONObject();
		
		// These puts sit outside the try, so a JSONException here propagates out of onExecute and
		// no thread is started.
		json.put("uid", GCApplication.getLocalUser());
		// Type 1 sends an empty to field, and every other type addresses the comment to
		// getTo_userid().
		if(gComment.getCommentType() == 1){
			json.put("to", "");
		} else {
			json.put("to", gComment.getTo_userid());
		}
		json.put("msgid", gComment.getM_id());
		json.put("content", StringUitls.escapeReplace(gComment.getContent()));
		
		try {
			
			new Thread(){
				public void run() {
					try {
						params.put("code", json.toString());
						String replies_url = GoComConnection.getBlogIpPort() + "/WorkShare/service/Blog/replies";
						//发送
						String response = HttpUtils.doPostForMoment(replies_url, params);
						// A response that cannot be parsed throws, is caught below and leaves the
						// comment unsaved.
						JSONObject json = new JSONObject(response);
						if(json.has("code") && "0".equals(json.getString("code"))
								&& json.has("id")
								&& json.has("timestamp")){
							
							// The passed GComment object is updated in place, so the caller's
							// instance carries the server id afterwards.
							gComment.setId(Integer.parseInt(json.getString("id")));
							gComment.setTimestemp(Long.parseLong((json.getString("timestamp"))));
							gComment.setState(1);
							
							AndroidEventManager.getInstance().pushEvent(EventCode.DB_SaveComments, gComment, 0L);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns true as soon as the thread starts, before the server replies.
		return true;
	}

}
