/*
 * Deletes a comment on the blog service from a background thread. The comment id is wrapped in a
 * JSON object and URL-encoded as the code query parameter of the delReplies request. When the
 * reply's code is "0", DB_DeleteComments is pushed with the local user, the comment id, the
 * message id and the timestamp.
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

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 删除评论
 */
public class DeleteCommentRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(final Event event) throws Exception {
		final GComment comment = (GComment) event.getParamAtIndex(0);
		final JSONObject jsonobject = new JSONObject();
		jsonobject.put("id", comment.getId());
		new Thread(){
			@Override
			public void run() {
				try {
					String result = HttpUtils.doGetString(GoComConnection.getBlogIpPort() + "/WorkShare/service/Blog/delReplies"
					+"?code="+URLEncoder.encode(jsonobject.toString()));
					JSONObject json = new JSONObject(result);
					if (json.has("code") && "0".equals(json.getString("code"))) {
						AndroidEventManager.getInstance().pushEvent(EventCode.DB_DeleteComments,GCApplication.getLocalUser(),""+comment.getId(),""+comment.getM_id(),comment.getTimestemp());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
		// The method returns before the request finishes, so this success only means the thread
		// was started. Request failures are printed and are not reported through the event.
		return true;
	}

}
