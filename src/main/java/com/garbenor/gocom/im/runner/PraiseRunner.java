/*
 * Sends a like for a moment to the blog service as a GET on a background thread. The liker's id
 * and the message id are put into JSON, URL-encoded and passed as the code query parameter. A
 * reply with code "0", id and timestamp becomes a GComment of type 2 with state 1, which is queued
 * for saving. Any other reply is only logged. onExecute returns true before the request finishes.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.HttpUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class PraiseRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		
		// 点赞者
		final String from_userid = (String) event.getParamAtIndex(0);
		final String msgid = (String) event.getParamAtIndex(1);
		final JSONObject json = new JSONObject();
		
		try {
			// 添加点赞主体
			json.put("uid", from_userid);
			json.put("msgid", msgid);
			
			new Thread(){
				public void run() {
					try {
						//发送
						String response = HttpUtils.doGetString(GoComConnection.getBlogIpPort() + "/WorkShare/service/Blog/laud?code=" + URLEncoder.encode(json.toString()));
						JSONObject json = new JSONObject(response);
						if(json.has("code") && "0".equals(json.getString("code"))
								&& json.has("id")
								&& json.has("timestamp")){
							// The server id and msgid must both be integer strings. A non-numeric
							// value throws, and the like is then not saved.
							GComment gComment = new GComment(Integer.valueOf(Integer.parseInt(json.getString("id"))));
							// The saved sender is the local user, not from_userid from param 0.
							gComment.setFrom_userid(GCApplication.getLocalUser());
							gComment.setTimestemp(Long.parseLong((json.getString("timestamp"))));
							gComment.setM_id(Integer.parseInt(msgid));
							gComment.setState(1);
							gComment.setCommentType(2);
							gComment.setFrom_username((String) SharedPreferenceManager.getSPValue("truename_encrypt", "truename", ""));
							
							// The extra 0L goes with the comment to the DB_SaveComments handler.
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
		
		return true;
	}

}
