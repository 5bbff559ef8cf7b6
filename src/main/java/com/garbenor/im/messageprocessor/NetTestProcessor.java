/*
 * Runs network diagnostics for events handed over by the event manager. After a half-second pause
 * and a connectivity check, the event code picks one of three tests: upload a small cache file and
 * download it back, open a TCP connection to a stored TURN address, or POST to a blog service
 * endpoint. Each test reports back only through the same event, by setting success, a failure
 * message or a return param. The static handler is passed to the upload and download helpers.
 */
package com.garbenor.im.messageprocessor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetTestProcessor implements EventManager.OnEventRunner {
	private Context cxt;
	private static final Handler handler = new Handler();
	
	private static final String FILE_NAME = "net_test.txt";
	
	public NetTestProcessor(Context context){
		cxt = context.getApplicationContext();
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		try {
			// The pause always happens before any test, and an interrupt is only logged, so the
			// test still runs.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(!SystemUtils.isNetworkAvailable(cxt)){
			event.setSuccess(false);
			event.setFailMessage(cxt.getString(R.string.noconnection));
			// With no network, -1 is added as a return param as well as the failure flag, which
			// matches the TURN test's failure value.
			event.addReturnParam(-1);
			return ;
		}
		if(EventCode.NET_FILE_TEST == event.getEventCode()){
			checkFile(event);
		}else if(EventCode.NET_VIDEO_TEST_TURN == event.getEventCode()){
			// The TURN test reports its result only as a return param: 1 when the connection was
			// made and -1 when it was not.
			boolean isRight = checkTurn();
			if(!isRight){
				event.addReturnParam(-1);
				return ;
			}
			event.addReturnParam(1);
		}else if(EventCode.NET_WORK_TEST == event.getEventCode()){
			checkMoment(event);
		}
	}
	
	/**
	 * A JSONException from building the body propagates out of onEventRun.
	 */
	private void checkMoment(Event event) throws JSONException{
		Map<String, String> params = new HashMap<String, String>();
		JSONObject jsonParent = new JSONObject();
		jsonParent.put("userid", GCApplication.getLocalUser());
		jsonParent.put("oldmsg", new JSONArray());
		jsonParent.put("msgid", 0);
		params.put("code", jsonParent.toString());
		String result = HttpUtils.doPostForMoment(GoComConnection.getBlogIpPort() + "/WorkShare/service/Blog/getMsgByMyGroups",params);
		// Any non-empty response body counts as success, and its contents are not inspected.
		if(TextUtils.isEmpty(result)){
			event.setSuccess(false);
			event.setFailMessage("moment test error");
		}else{
			event.setSuccess(true);
		}
	}
	
	private void checkFile(Event event){
		String fileName = touchFile();
		// touchFile returns an empty string when writing fails, so an empty fileName means the
		// cache file could not be created.
		if(TextUtils.isEmpty(GCApplication.getUploadFileUrl()) || TextUtils.isEmpty(fileName)){
			event.setSuccess(false);
			event.setFailMessage("net argument or file path error");
			return;
		}
		String code = HttpUtils.doPost(GCApplication.getUploadFileUrl(), fileName, null, handler, null);
		// The upload succeeds only on the exact response "1". The same file name is then
		// downloaded from the URL built by getFileUrl.
		if("1".equals(code)){
			String local = HttpUtils.doDownloadFile(getFileUrl(), cxt, handler, "/" + FILE_NAME);
			if(!TextUtils.isEmpty(local)){
				event.setSuccess(true);
			}else{
				event.setSuccess(false);
				event.setFailMessage("download file error");
			}
		}else{
			event.setSuccess(false);
			event.setFailMessage("upload file error");
		}
	}
	
	@SuppressWarnings("resource")
	private boolean checkTurn() throws IOException{
		String turnIP= null;
		int turnPort = 0;
		try{
			// A missing IP falls back to the default address. The port defaults to "", so
			// Integer.valueOf("") throws, the catch returns false, and a stored null yields port
			// 0.
			turnIP = (String)SharedPreferenceManager.getSPValue("webrtc_turnip", "webrtc_turnip", "172.20.95.91");
			Object oTurnPort = SharedPreferenceManager.getSPValue("webrtc_turnport", "webrtc_turnport", "");
			turnPort = oTurnPort==null? 0:Integer.valueOf(oTurnPort.toString());
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		if(TextUtils.isEmpty(turnIP))
			return false;
		
		Socket socket = null;
		OutputStream output = null;
		try{
			// Connecting is the whole test. Nothing is written, and the stream and socket are
			// closed at once in finally.
			socket = new Socket(turnIP,turnPort);
			output = socket.getOutputStream();
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			if(output != null){
				output.close();
			}
			if(socket != null){
				socket.close();
			}
		}

		// output is assigned only after the connection and stream are obtained, so a non-null
		// value means the connection succeeded, and closing it does not reset the reference.
		return output != null;
	}
	
	/**
	 * With isSSlUsed set to "true", the stored ipandhttps value becomes the https host. Otherwise
	 * the live httpAndPort is used, or the stored value when it is empty.
	 */
	private static String getFileUrl(){
		//判断是否是https
		String isSSL = (String) SharedPreferenceManager.getSPValue("isSSlUsed", "", "");
		
		String host = GoComConnection.httpAndPort;
		if(TextUtils.isEmpty(host)){
			 host = (String) SharedPreferenceManager.getSPValue("httpAndPort_encrypt", "httpAndPort", "");
		}
		//如果是以https方式访问
		String ret =(String) SharedPreferenceManager.getSPValue("ipandhttps", "", "");
		if("true".equals(isSSL))
			return "https://" + ret + "/offlinefile/" + FILE_NAME;
		return "http://" + host +"/offlinefile/" + FILE_NAME;
	}
	
	private String touchFile(){
		// The file is overwritten (append false) with one timestamped line in the app cache
		// directory.
		String path = this.cxt.getCacheDir() + "/" + FILE_NAME;
		FileWriter fw = null;
		try {
			fw = new FileWriter(path, false);
			fw.write("test : " + new Date());
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
			// An empty path tells checkFile that the file could not be written.
			path = "";
		}finally{
			if(fw != null){
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}
}
