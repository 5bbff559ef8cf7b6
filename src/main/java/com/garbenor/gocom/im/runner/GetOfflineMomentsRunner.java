/*
 * Sends two moment queries for the local user. The first uses the stored highest blog id. The
 * second uses the highest moment timestamp, which GetMomentsRunner records in the same
 * preferences. Missing values default to 0, and both are sent as strings.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.MomentRunner;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.IMEventRunner;

import org.json.JSONObject;

public class GetOfflineMomentsRunner extends IMEventRunner {

	@Override
	protected boolean onExecute(Event event) throws Exception {
		JSONObject newBlogsParams = new JSONObject();
	  	newBlogsParams.put("blogid", ""+GCIMSystem.sp.getInt(GCApplication.getLocalUser()+ "momentmaxid", 0));
	  	newBlogsParams.put("userid", GCApplication.getLocalUser());
	  	MomentRunner.getHasNewBlogs(newBlogsParams.toString());
	  	JSONObject notifyParams = new JSONObject();
	  	notifyParams.put("userid", GCApplication.getLocalUser());
	  	notifyParams.put("globaltimestamp",""+GCIMSystem.sp.getLong(GCApplication.getLocalUser() + "momentmaxtimestemp", 0));
	  	MomentRunner.getMyBlogsNotify(notifyParams.toString());
		return true;
	}

}
