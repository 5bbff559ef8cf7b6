/*
 * Turns a JSON meeting request into a GoComMeeting.joinMeeting call, forwarding the vender, id,
 * userid, defaultname and password values in that order; optString supplies an empty string for
 * any absent key.
 */
package com.garbenor.gocom.utils;

import android.content.Context;

import com.garbenor.utils.GoComMeeting;

import org.json.JSONObject;

public class WebUtils {
	public static void startMeeting(Context c ,JSONObject json){
		String vender = json.optString("vender");
		String type = json.optString("type");
		String meetingid = json.optString("id");
		String userid = json.optString("userid");
		String password = json.optString("password");
		String accept = json.optString("accept");
		String reject = json.optString("reject");
		String customname = json.optString("customname");
		String defaultname = json.optString("defaultname");
		GoComMeeting.joinMeeting(c, vender, meetingid, userid, defaultname, password);
	}
}
