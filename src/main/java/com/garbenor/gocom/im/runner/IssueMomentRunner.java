/*
 * Publishes a moment, a post with text, images and receivers, to the blog service. onEventRun
 * calls onExecute, which queues a local save for a moment not yet stored and builds the JSON
 * payload on the calling thread. It then posts the payload from a new background thread. The
 * outcome is reported by pushing ISSUE_SUCEED or ISSUE_FAIL with the same moment object. On
 * success the server's id, uuid and timestamp are copied into the moment and the stored copy is
 * deleted by uuid. onExecute returns true whatever the outcome.
 */
package com.garbenor.gocom.im.runner;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.improtocol.Depart;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.StringUitls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueMomentRunner implements EventManager.OnEventRunner{

	@Override
	public void onEventRun(Event event) throws Exception {
		onExecute(event);
	}

	protected boolean onExecute(Event event) throws Exception {
		final GCMoments moments = (GCMoments)event.getParamAtIndex(0);
		
		final JSONObject json = new JSONObject();
		
		// Only a moment not yet stored is saved, so one already in the database is not saved a
		// second time before upload.
		if(!moments.isStoraged()){
			AndroidEventManager.getInstance().pushEvent(EventCode.DB_SaveMoments, moments);
		}
		
		// Picture URLs and receiver ids and domains arrive as comma-separated strings and are
		// split into lists here.
		List<String> picUrlList = StringUitls.getListFromString(moments.getPicUrlString(), ",");
		List<String> receiverIdList = StringUitls.getListFromString(moments.getReceiverid(), ",");
		StringUitls.getListFromString(moments.getReceiverName(), ",");
		List<String> receiverDomainList = StringUitls.getListFromString(moments.getReceiverDomain(), ",");
		
		JSONArray msgImages = new JSONArray();
		JSONArray GuidArray = new JSONArray();
		
		final Map<String, String> params = new HashMap<String, String>();
		
		try {
			
			// 添加消息主体
			json.put("userid", moments.getUserId());
			json.put("msgcontent", StringUitls.escapeReplace(moments.getContent()));
			
			// With no pictures the array still gets one empty string, so msgimages is sent as [""]
			// rather than [].
			if(picUrlList.size() > 0){
				for(String url : picUrlList){
					msgImages.put(url);
				}
			} else {
				msgImages.put("");
			}
			
			json.put("msgimages", msgImages);// 放入图片url列表
			json.put("type", moments.getReceiverType());// 动态接收者类型[1部门、3群组]
			json.put("uuid", moments.getUUID());// 放入uuid
			
			// 添加接收者id、部门domain
			if(moments.getReceiverType().equals("3")){ // 3群组
				// Group receivers are sent as raw ids under guid. Department receivers go under
				// deptids. Any type other than "3" or "1" sends neither key.
				for(String id : receiverIdList){
					GuidArray.put(id);
				}
				json.put("guid", GuidArray);
			} else if(moments.getReceiverType().equals("1")){// 1部门
				// Ids and domains are paired by index: ids "a,b" with domains "x,y" give
				// departments (a,x) and (b,y). The domain list must therefore have at least as
				// many entries as the id list.
				for(int i= 0;i<receiverIdList.size();i++){
					Depart dept = new Depart();
					dept.setId(receiverIdList.get(i));
					dept.setDomain(receiverDomainList.get(i));
					GuidArray.put(dept.toMomentString());
				}
				json.put("deptids", GuidArray);
			}
			
			// The post runs on its own thread, so onExecute returns before the server answers. The
			// final params, json and moments are shared with that thread.
			new Thread(){
				@SuppressLint("SimpleDateFormat")
				public void run() {
					try {
						params.put("code", json.toString());
						
						//发送
						String response = HttpUtils.doPostForMoment(GoComConnection.getBlogIpPort() + "/WorkShare/service/Blog/publishBlog", params);
						// TextUtils.isEmpty treats both null and "" as no response, which counts
						// as failure.
						if(TextUtils.isEmpty(response)){
							AndroidEventManager.getInstance().pushEvent(EventCode.ISSUE_FAIL, moments);
							return;
						}
						JSONObject json = new JSONObject(response);
						// Only a code equal to the string "0" is success. The id, uuid and
						// timestamp fields are each applied only when present.
						if(json.has("code") && "0".equals(json.getString("code"))){
							if(json.has("id")){
								moments.setId(json.getString("id"));
							}
							if(json.has("uuid")){
								moments.setUUID(json.getString("uuid"));
							}
							if(json.has("timestamp")){
								// The timestamp string is parsed once for each of timestamp and
								// release time. A non-numeric value throws, lands in the catch
								// below and pushes ISSUE_FAIL.
								moments.setTimestemp(Long.parseLong(json.getString("timestamp")));
								moments.setReleaseTime(Long.parseLong(json.getString("timestamp")));
							}
							String userName = (String) SharedPreferenceManager.getSPValue("truename_encrypt", "truename", "");
							moments.setUserName(userName);
							moments.setSendSuccess(true);
							//本地删除已存储的数据
							AndroidEventManager.getInstance().runEvent(EventCode.DB_DeleteMoments, GCApplication.getLocalUser(), "",moments.getUUID());
							// The local copy is deleted before success is announced, using the
							// uuid the server may just have replaced.
							AndroidEventManager.getInstance().pushEvent(EventCode.ISSUE_SUCEED, moments);
						} else {
							AndroidEventManager.getInstance().pushEvent(EventCode.ISSUE_FAIL, moments);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception inside the thread, from network or parsing, reports
						// ISSUE_FAIL with the same moment.
						AndroidEventManager.getInstance().pushEvent(EventCode.ISSUE_FAIL, moments);
					}
				}
			}.start();
		} catch (JSONException e) {
			e.printStackTrace();
			// Only errors while building the JSON reach here, and in that case the upload thread
			// is never started.
			AndroidEventManager.getInstance().pushEvent(EventCode.ISSUE_FAIL, moments);
		}
		
		return true;
	}

}
