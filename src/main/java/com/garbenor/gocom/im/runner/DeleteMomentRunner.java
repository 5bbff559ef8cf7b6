/*
 * Deletes a moment on the blog service. The moment's id is wrapped as JSON and sent URL-encoded in
 * a GET request on a background thread. Only a reply whose code is "0" leads to a DB_DeleteMoments
 * event carrying the local user, the id and the UUID.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.HttpUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class DeleteMomentRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		final GCMoments gc = (GCMoments) event.getParamAtIndex(0);
		final JSONObject jo = new JSONObject();
		jo.put("id", gc.getId());
		// The request runs off the calling thread, so onExecute returns true before the server
		// answers, and any failure is only printed.
		new Thread(){
			public void run(){
				try{
					String str = HttpUtils.doGetString(GoComConnection.getBlogIpPort() + "/WorkShare/service/Blog/delMsg?code="+
							URLEncoder.encode(jo.toString()));
					JSONObject json = new JSONObject(str);
					// A reply without a code field ends the thread without pushing any event.
					if(!json.has("code"))
						return;
					if("0".equals(json.getString("code"))){
						AndroidEventManager.getInstance().pushEvent(EventCode.DB_DeleteMoments, GCApplication.getLocalUser(),
								gc.getId(),gc.getUUID());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}.start();
		return true;
	}

}
