/*
 * Fetches one moment's details from the blog service on a background thread and reports them with
 * an IM_MsgDetailInfoEnd event. The message id is sent as URL-encoded JSON, and a reply whose code
 * is "0" and that holds a blogs array is parsed into a GCMoments with its images and comments. The
 * finally block pushes the event on every path. Listeners get null when the request fails, the
 * code check fails, blogs is absent or no item has an id; an exception thrown after a moment is
 * created delivers that partly filled moment.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.StringUitls;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDetailInfoRunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		final String msgId = (String) event.getParamAtIndex(0);
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", msgId);
		new Thread(){
			public void run(){
				GCMoments moments = null;
				try{
					
					String str = HttpUtils.doGetString(GoComConnection.getBlogIpPort() + "/WorkShare/service/Blog/getMsgInfoById?code="+
							URLEncoder.encode(jsonObject.toString()));
					JSONObject resultjson = new JSONObject(str);
					if(!resultjson.has("code") || !"0".equals(resultjson.getString("code")))
						return;
					if(!resultjson.has("blogs"))
				        return;
					String blogsData = resultjson.getString("blogs");
					JSONArray jAarray = new JSONArray(blogsData);
				
					// Each item that has an id replaces moments, so if blogs holds several items
					// only the last is reported.
					for(int j=0;j<jAarray.length();j++){
						JSONObject jb = (JSONObject) jAarray.opt(j);
						if(jb.has("id")){
							moments = new GCMoments(jb.getString("id"));
							// A missing timestamp defaults to 0.
							moments.setTimestemp(jb.has("timestamp") ? jb.getLong("timestamp") : 0);
							if(jb.has("state"))
								moments.setState(jb.getInt("state"));
							if(jb.has("content"))
								moments.setContent(StringUitls.escapeReplaceReverse(jb.getString("content")));
							if(jb.has("uid"))
								moments.setUserId(jb.getString("uid"));
							if(jb.has("msgtype"))
								moments.setReceiverType("" + jb.getInt("msgtype"));
							// fromname becomes the receiver name only when receivertype is the
							// string "3" or "2".
							if(jb.has("receivertype") && ("3".equals(jb.getString("receivertype")) || "2".equals(jb.getString("receivertype")))){
								if(jb.has("fromname"))
									moments.setReceiverName(jb.getString("fromname"));
							}
							// msgtype takes precedence for the receiver type; receivertype is used
							// only when msgtype is absent.
							if(!jb.has("msgtype") && jb.has("receivertype"))
								moments.setReceiverType(jb.getString("receivertype"));
							if(jb.has("mtime"))
								moments.setReleaseTime(DateUtils.timeToLong(jb.getString("mtime"),"yyyy-MM-dd HH:mm:ss"));
							if(jb.has("name"))
								moments.setUserName(jb.getString("name"));
							
							
							if(jb.has("images")){//有图片则获取图片路径
								JSONArray jarray = jb.getJSONArray("images");
								StringBuilder sb = new StringBuilder();
								for(int jj=0;jj<jarray.length();jj++){
									// Every URL gets a trailing comma, so the images a and b yield
									// "a,b,"; an empty images array yields an empty string.
									sb.append(jarray.optString(jj)).append(",");
								}
								moments.setPicUrlString(sb.toString());
							}
							if(jb.has("comments")){
								String comments = jb.getString("comments");
								JSONArray carray = new JSONArray(comments);
								for(int l=0;l<carray.length();l++){
									JSONObject jc = (JSONObject) carray.opt(l);
									// getInt throws when a comment has no id, which ends parsing
									// for all the comments and items that remain.
									GComment comment = new GComment(Integer.valueOf(jc.getInt("id")));
									// The moment id must parse as an integer; a non-numeric id
									// throws NumberFormatException and ends parsing at this point.
									comment.setM_id(Integer.parseInt(moments.getId()));
									if(jc.has("uid"))
										comment.setFrom_userid(jc.getString("uid"));
									if(jc.has("state"))
										comment.setState(jc.getInt("state"));
									if(jc.has("name"))
										comment.setFrom_username(jc.getString("name"));
									if(jc.has("content"))
										comment.setContent(StringUitls.escapeReplaceReverse(jc.getString("content")));
									if(jc.has("type"))
										comment.setCommentType(jc.getInt("type"));
									if(jc.has("toid"))
										comment.setTo_userid(jc.getString("toid"));
									if(jc.has("toname"))
										comment.setTo_username(jc.getString("toname"));
									moments.addComment(comment);
								}
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Runs after an early return as well as after an exception, so the end event
					// fires exactly once for each request.
					AndroidEventManager.getInstance().pushEvent(EventCode.IM_MsgDetailInfoEnd,moments);

				}
				
				
			}
		}.start();;
		// Returns before the request completes; the result reaches listeners only through the
		// pushed event.
		return true;
	}

}
