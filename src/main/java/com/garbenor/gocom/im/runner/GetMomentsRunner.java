/*
 * Fetches moments (blog posts) for the local user or for one group from the blog HTTP service,
 * saves them locally and announces them. onExecute builds a JSON request from the moments already
 * held and the paging direction. A background thread then posts it to one of four endpoints,
 * chosen by direction and group flag. AnalyticalJson parses the response's "newblogs" and
 * "oldblogs" parts, writing each moment and comment to the database through synchronous events and
 * updating the stored maximum timestamp. An IM_GetMomentsEnd event with the direction and both
 * lists is pushed when the thread ends, while onExecute returns true at once.
 */
package com.garbenor.gocom.im.runner;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.StringUitls;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMomentsRunner  extends IMEventRunner{
  
	@Override
	protected boolean onExecute(Event event) throws Exception {
		// Parameters by position are the moments already held, the direction string ("0" selects
		// the newer-message endpoints, anything else the history ones), the group flag and the
		// group id; a null list throws inside the try below, leaving out "oldmsg", "userid" and
		// "msgid".
		final ArrayList<GCMoments> oldList=(ArrayList<GCMoments>)event.getParamAtIndex(0);
      	final String isUpOrDown=(String)event.getParamAtIndex(1);
      	final Boolean ifFromGroup=(Boolean)event.getParamAtIndex(2);
      	final String groupId = (String)event.getParamAtIndex(3);
      	final JSONObject request = new JSONObject();
      	JSONArray oldArray = new JSONArray();
      	final Map<String, String> params = new HashMap<String, String>();
      	// "guid" is sent only for a group request; a null flag counts as false here and in the
      	// thread.
      	if(ifFromGroup!=null&&ifFromGroup){
      		request.put("guid", groupId);
      	}
      	try {
      		// Each held moment goes into "oldmsg" as an id and timestamp pair.
      		for(int i=0;i<oldList.size();i++){
      			JSONObject json=new JSONObject();
      			json.put("id", oldList.get(i).getId());
      			json.put("timestamp", oldList.get(i).getTimestemp());
      			oldArray.put(json);
      		}
      		request.put("oldmsg",oldArray);
			request.put("userid", GCApplication.getLocalUser());
			// With held ids [a, b, c], direction "0" sends b and any other direction sends c; with
			// fewer than two moments "msgid" is 0.
			if ("0".equals(isUpOrDown)) {
				request.put(
						"msgid",
						oldList.size() > 1 ? oldList.get(1)
								.getId() : 0);
			} else {
				request.put(
						"msgid",
						oldList.size() > 1 ? oldList.get(oldList.size() - 1)
								.getId() : 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
        // The network call runs off the calling thread; params and request are captured from
        // onExecute.
        new Thread(){
    		public void run() {
    		  params.put("code", request.toString());
    		  String result ="";
    		  ArrayList<GCMoments> list=new ArrayList<GCMoments>();
    		  // This list shadows the outer oldList and receives the parsed "oldblogs"; the outer
    		  // one only fed the request.
    		  ArrayList<GCMoments> oldList=new ArrayList<GCMoments>();
    		  try {
    			  	// "0" without a group calls getMsgByMyGroups and with a group getMsgByGroups;
    			  	// other directions call the matching getHistoryMsg endpoints.
    			  	if("0".equals(isUpOrDown)){
    					if(ifFromGroup == null || !ifFromGroup){
    						result = HttpUtils.doPostForMoment(GoComConnection.getBlogIpPort()
    				          		+ "/WorkShare/service/Blog/getMsgByMyGroups",
    				          		params);
    					}else{
    						result = HttpUtils.doPostForMoment(GoComConnection.getBlogIpPort()
    								+ "/WorkShare/service/Blog/getMsgByGroups",
    				          		params);	
    					}
    				}else{
    					if(ifFromGroup == null || !ifFromGroup){
    						result = HttpUtils.doPostForMoment(GoComConnection.getBlogIpPort()
    				          		+ "/WorkShare/service/Blog/getHistoryMsgByMyGroups",
    				          		params);
    					}else{
    						result = HttpUtils.doPostForMoment(GoComConnection.getBlogIpPort()
    								+ "/WorkShare/service/Blog/getHistoryMsgByGroups",
    				          		params);	
    					}
    				}
    				// The response must be a JSON object whose "newblogs" and "oldblogs" are
    				// strings of JSON objects; old is parsed first, and any error stops both lists
    				// where they stand.
    				JSONObject jsb = new JSONObject(result);
    				String newblogs = jsb.getString("newblogs");
    				String oldblogs = jsb.getString("oldblogs");
    				AnalyticalJson(oldList, new JSONObject(oldblogs),"old");
    				AnalyticalJson(list, new JSONObject(newblogs),"new");
    					
    		   } catch (Exception e) {
    			   e.printStackTrace();
    		  } finally {
    			  // Pushed in finally, so listeners hear the end even after a failure, when the
    			  // lists may be empty or partly filled.
    			  AndroidEventManager.getInstance().pushEvent(EventCode.IM_GetMomentsEnd,isUpOrDown,list,oldList);
    		  } 
    		}
    		// Turns each blog into a GCMoments, saves it to the database and adds it to list.
    		// Blogs with no id, or with no "state", are skipped. The writes are done here, before the
    		// end event goes out: its listeners read the moments back from the database.
    		private void AnalyticalJson(ArrayList<GCMoments> list,JSONObject grpJson,String type) throws JSONException, ParseException{
  		      if (grpJson.has("blogs")) {
  		    	// temp lives outside the loop, so a blog without "timestamp" takes the previous
  		    	// blog's value (0 for the first).
  		    	long temp = 0;
  		    	JSONArray arry = grpJson.getJSONArray("blogs");
  		    	for (int i = 0; i < arry.length(); i++) {
  		    		JSONObject json = (JSONObject) arry.opt(i);
  		    		if(!json.has("id")){
  		    			continue;
  		    		}
  		    		GCMoments m = new GCMoments(json.getString("id"));
  		    		m.setSendSuccess(true);
  		    		// Only blogs carrying "state" are kept or deleted; state 1 keeps the blog, any
  		    		// other value deletes the local copy by id and skips it.
  		    		if(json.has("state")){
  		    			int state = json.getInt("state");
  		    			if(state!=1){//删除的消息，删除本地数据库中的数据
  		    				AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteMoments,
  		    						GCApplication.getLocalUser(),json.getString("id"));
  		    				continue;
  		    			}
  		    			if(json.has("msgtype")){
  		    				m.setMomentType(json.getString("msgtype"));
  		    			}
  		    			if(json.has("uuid")){
  		    				m.setUUID(json.getString("uuid"));
  		    			}
  		    			//时间
  		    			if(json.has("timestamp")){
  		    				temp = json.getLong("timestamp");
  		    			}
  		    			//当前cmoments的最大时间戳
  		    			if(temp>GCIMSystem.sp.getLong(GCApplication.getLocalUser()+"momentmaxtimestemp",0)){
  		    				GCIMSystem.sp.edit().putLong(GCApplication.getLocalUser()+"momentmaxtimestemp", temp).commit();
  		    			}
  		    			m.setTimestemp(temp);
  		    			if(json.has("content")){
  		    				m.setContent(StringUitls.escapeReplaceReverse(json.getString("content")));
  		    			}
  		    			if(json.has("uid")){
  		    				m.setUserId(json.getString("uid"));
  		    			}
  		    			if(json.has("fromid")){
  		    				m.setReceiverId(json.getString("fromid"));
  		    			}
  		    			if(json.has("mtime")){
  		    				m.setReleaseTime(DateUtils.timeToLong(json.getString("mtime"),"yyyy-MM-dd HH:mm:ss"));
  		    			}
  		    			
  		    			if(json.has("name")){
  		    				m.setUserName(json.getString("name"));
  		    			}
  		    			if(json.has("receivertype")&&json.has("fromname")){
  		    				m.setReceiverName(json.getString("fromname"));
  		    			}
  		    			if(json.has("receivertype")){
  		    				m.setReceiverType(json.getString("receivertype"));
  		    			}
  		    			if(json.has("images")){
  		    				JSONArray imagearry = json.getJSONArray("images");
  		    				StringBuilder result =new StringBuilder();
  		    				// URLs are joined with a trailing comma, so ["a","b"] gives "a,b,".
  		    				for(int a=0;a<imagearry.length();a++){
  		    					result.append(imagearry.optString(a)).append(",");
  		    				}
  		    				m.setPicUrlString(result.toString());
  		    			}
  		    			if(json.has("comments")){
  		    				// "comments" is read as a string and parsed as a JSON array.
  		    				String jsonString = json.getString("comments");
  		    				JSONArray commarry = new JSONArray(jsonString);
	  		    			for(int c=0;c<commarry.length();c++){
	  		    				JSONObject comjson = (JSONObject) commarry.opt(c);
	  		    				GComment comment = new GComment(comjson.getInt("id"));
	  		    				// The comment is tied to its moment by the numeric moment id; a
	  		    				// non-numeric id throws and ends parsing of the rest of the
	  		    				// response.
	  		    				comment.setM_id(Integer.parseInt(m.getId()));
	  		    				int com_state=0;
  		    					// Comments without "state" are skipped; a state other than 1
  		    					// deletes the stored comment using its id, the moment id and the
  		    					// moment's timestamp.
  		    					if(comjson.has("state")){
  		    						com_state = comjson.getInt("state");
  		    						if(com_state!=1){//评论被删除
  		    							AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteComments,GCApplication.getLocalUser()
  		    									,comjson.getInt("id")+"",m.getId()+"",m.getTimestemp());
  		    							continue;
  		    						}
  		    					}else{
  		    						continue;
  		    					}
  		    					if(comjson.has("uid")){
  		    						comment.setFrom_userid(comjson.getString("uid"));
	    			    		}
  		    					if(comjson.has("name")){
  		    						comment.setFrom_username(comjson.getString("name"));
	    			    		}
  		    					if(comjson.has("content")){
  		    						comment.setContent(StringUitls.escapeReplaceReverse(comjson.getString("content")));
	    			    		}
  		    					if(comjson.has("type")){
  		    						comment.setCommentType(comjson.getInt("type"));
	    			    		}
  		    					if(comjson.has("toid")){
  		    						comment.setTo_userid(comjson.getString("toid"));
	    			    		}
  		    					if(comjson.has("toname")){
  		    						comment.setTo_username(comjson.getString("toname"));
	    			    		}//无论是回复还是没回复， 添加评论都是同一个方法
  		    					m.addComment(comment);

  		    					// The blog's "timestamp" is read directly here, so a blog without
  		    					// it throws once it has a comment with state 1.
  		    					AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveComments,comment,json.getLong("timestamp"));
  		    					
	  		    			}
  		    			}
  		    			
  		    			// Moments from "oldblogs" are flagged with setStorage(true); those from
  		    			// "newblogs" are not.
  		    			if("old".equals(type)){
  		    				m.setStorage(true);
  		    			}
		  				// The save runs before list.add, so each listed moment has already gone to
		  				// the database event.
		  				AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMoments,m);
  		    			list.add(m);
  		    			
  		    		}
  		    	}
  		      } 
  	       }
		}.start();
		return true;
	}
}
