package com.garbenor.gocom.im;

import android.app.Service;
import android.text.TextUtils;
import android.util.Base64;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.Adb;
import com.garbenor.gocom.improtocol.BaseMsg;
import com.garbenor.gocom.improtocol.Biz;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComPacket;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Grp;
import com.garbenor.gocom.improtocol.LiteApp;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.improtocol.Sec;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.improtocol.WebRTC_VAprotocal;
import com.garbenor.gocom.improtocol.Whitelist;
import com.garbenor.gocom.presenter.interfaces.CloseFloatViewAction;
import com.garbenor.im.SystemNotify;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.GoComOutputStream;

public class GCIMSystem extends Service implements ConnectionListener, EventManager.OnEventListener, PacketListener {

	public static boolean mIsConnectionAvailable;
	public static boolean mAddressBooksChanged = true;

	protected static boolean mIsReConnect = false;
	
	public static GoComConnection mConnection;

	public static CloseFloatViewAction floatViewAction;

	String mobile;

	protected void onReceiveMessage(XMessage xm){		
		if(xm.getType() == 17){
			File photoFile = new File(xm.getPhotoFilePath());
			if(!photoFile.exists()){
				PhotoMessageDownloadProcessor.getInstance().requestDownload(xm, false);
			}
		}
		mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
	}	
	
	protected void onReceiveStatusMessage(XMessage xm) {
		if (xm.getType() == 12) {
			mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
			mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
			mEventManager.runEvent(EventCode.HandleRecentChat, xm);
		}
	}

	protected void onReceiveSystemNotifyMsg(SystemNotify systemMessage) {
		mEventManager.runEvent(EventCode.NOTIFY_SYSTEMNOTIFY_LIST, systemMessage);
		mEventManager.runEvent(EventCode.SAVA_SYSTEM_NOTIFY, systemMessage);
		XMessage xm = snToXm(systemMessage);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
	}
	
	private XMessage snToXm(SystemNotify sn) {
		XMessage xm = new GCMessage(sn.getId(), 19);
		xm.setContent(sn.getUserName() + sn.getContent());
		xm.setSendTime(sn.getDateTime());
		xm.setGroupId(sn.getGroupId());
		xm.setGroupName(sn.getGroupName());
		xm.setUserId(sn.getUserId());
		xm.setUserName(sn.getUserName());
		xm.setMsgIdOfServer(sn.getMsgId());
		if(sn.isReaded()){
			xm.setReaded(true);
			xm.setIfNeedNotify("0");
		}else{
			xm.setReaded(false);
			if(sn.isOfflineMsg()){
				xm.setIfNeedNotify("0");
			}else{
				xm.setIfNeedNotify("1");
			}
		}
		xm.setFromType(18);
		return xm;
	}
	
	protected void onReceiveMessageOnlySave(XMessage xm) {
		mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
	}
	
	protected String parseMessageId(int msgType, GoComPacket packet) {
		String messageId = null;
		if (msgType == 1 || msgType == 15) {			
			messageId = XMessage.buildMessageId();
		}else if(msgType == 5){
			messageId = packet.mAttris.getAttributeValue("id");
			if(TextUtils.isEmpty(messageId)){
				messageId = packet.mAttris.getAttributeValue("uuid");
			}
		}else if(msgType == 17 || msgType == 20){
			messageId = packet.mAttris.getAttributeValue("id");
			if(TextUtils.isEmpty(messageId)){
				messageId = XMessage.buildMessageId();
			}
		}else if(msgType == 3){
			messageId = ((BaseMsg.BaseMsgContent)getMsgContents(packet).get(0)).url;
		}else{
			messageId = ((BaseMsg.BaseMsgContent)getMsgContents(packet).get(0)).url;
		}				
		return messageId;
	}
	
	protected int parseBizMessageType(String box) {
		if ("text".equals(box)) {
			return 7;
		}else if("html".equals(box)){
			return 9;
		}else{
			return 8;
		}
	}
	
	protected int parseMessageType(String box , List<BaseMsg.BaseMsgContent> msgContents) {
		int msgType = -1;
		if ("text".equals(box)) {
			int image = 0,text = 0;		
			for(BaseMsg.BaseMsgContent msgContent : msgContents){
				if(msgContent.Type.equals("sound")){
					return 2;
				}else if(msgContent.Type.equals("movie")){
					return 4;
				}else if(msgContent.Type.equals("image")){
					image = 1;
				}else if(msgContent.Type.equals("text")){
					text = 1;
				}
			}
			if(image == 1 && text == 1){
				msgType = 1;
			}else if(text == 1 && image == 0){
				msgType = 1;
			}else if(text == 0 && image == 1){
				msgType = 3;
			}		
		}else if("msg".equals(box)){
			int image = 0,text = 0;
			for(BaseMsg.BaseMsgContent msgContent : msgContents){
				if(msgContent.Type.equals("sound")){
					return 2;
				}else if(msgContent.Type.equals("movie")){
					return 4;
				}else if(msgContent.Type.equals("image")){
					image = 1;
				}else if(msgContent.Type.equals("text")){
					text = 1;
				}
			}
			if(image == 1 && text == 1){
				msgType = 1;
			}else if(text == 1 && image == 0){
				msgType = 1;
			}else if(text == 0 && image == 1){
				msgType = 3;
			}			
		}else if("offline_success_receive".equals(box) ||
                "offline_send".equals(box) || "offline_reject".equals(box)
                || "offline_receiver_cancel".equals(box)) {
            msgType = 5;
        } else if ("information".equals(box)) {
            msgType = 15;
        } else if ("location".equals(box)){
			msgType = 17;
		} else if ("emotion".equals(box)){
			msgType = 20;
		} 

        return msgType;
    }

	protected long parseSendTime(GoComPacket packet) {
		try {
			long datetime = 0l;
			if ("news".equals(packet.mAttris.getAttributeValue("appId")) && "新闻".equals(packet.mAttris.getAttributeValue("appName"))) {
				String time = packet.mAttris.getAttributeValue("time");
				datetime = GoComConnection.DF_MSGTIME.parse(time).getTime();
			} else if ("posts".equals(packet.mAttris.getAttributeValue("appId")) && "公告".equals(packet.mAttris.getAttributeValue("appName"))) {
				String time = packet.mAttris.getAttributeValue("time");
				datetime = GoComConnection.DF_MSGTIME.parse(time).getTime();
			} else {
				String time = packet.mAttris.getAttributeValue("datetime");
				datetime = GoComConnection.DF_MSGTIME.parse(time).getTime();
			}
			return datetime;
		} catch (Exception e) {
			e.printStackTrace();
			return new Date().getTime();
		}
	}

	protected String parseDownloadUrlPrefix(GoComPacket packet) {
		String urlPreFix = "http://"+mConnection.getHttpIp()+":"+mConnection.getHttpPort()+"/";
		return urlPreFix;
	}

	protected String parseChannelDisplayName(GoComPacket packet) {
		String displayName = packet.mAttris.getAttributeValue("displayname");
		if(TextUtils.isEmpty(displayName)){
			displayName = packet.mAttris.getAttributeValue("displayname");
		}
		return displayName;
	}

	protected String parseDisplayName(GoComPacket packet) {
		String displayName = packet.mAttris.getAttributeValue("filename");
		if(TextUtils.isEmpty(displayName)){
			displayName = packet.mAttris.getAttributeValue("tag");
		}
		return displayName;
	}

	private AndroidEventManager mEventManager;

	private PacketListener mSingleMessageListener;
	private PacketListener mGroupMessageListener;
	private PacketListener mAdbListener;
	private PacketListener mBizMessageListener;
	private PacketListener mWhiteListListener;
	private PacketListener mLiteAppListener;

	private PacketListener mVAListener;

	public void onAddressBooksChanged() {
		mAddressBooksChanged = true;
		mEventManager.runEvent(EventCode.GC_AddressBooksChanged);
	}
	
	private class LoginRunner  extends IMEventRunner {
		@Override
		protected boolean canExecute() {
			return true;
		}



		@SuppressWarnings("unchecked")
		@Override
		protected boolean onExecute(Event event) throws Exception {

			LogUtil.e("zck_login","zck_status："+"链接状态" + GCIMSystem.mIsConnectionAvailable);
			//连接已经建立，不需要再次登录
			if (GCIMSystem.mIsConnectionAvailable) {
				return false;
			}

			String isReset = (String)event.getParamAtIndex(1);
			if ("login".equals(isReset) || TextUtils.isEmpty(isReset)) {
				mEventManager.runEvent(EventCode.IM_LoginStart);
			}
			LogUtil.e("zck_login","isReset："+isReset);
			Sys sys = null;
			try {
				GoComIMConfig imConfig = GCApplication.getGoComIMConfig();

				LogUtil.e("zck_login","登陆地址：" + imConfig.getIP()+ ":" +imConfig.getPort());
				ConnectionConfiguration conf = new ConnectionConfiguration(imConfig.getIP(), imConfig.getPort());
				GoComOutputStream.encryptMode = 4;
				mConnection = new GoComConnection(conf, getApplicationContext());

				mConnection.addPacketSendingListener(new PacketListener() {
					@Override
					public void processPacket(Packet paramPacket) {

					}
				}, new PacketFilter() {
					@Override
					public boolean accept(Packet paramPacket) {
						return true;
					}
				});

				mConnection.connect();				
				initValueOfAES();
				GoComOutputStream.encryptMode = 4; 
				String key = Base64.encodeToString(GoComOutputStream.KEY.getBytes("utf-8"), Base64.NO_WRAP);
				String iv = Base64.encodeToString(GoComOutputStream.IV.getBytes("utf-8"), Base64.NO_WRAP);
				Sec response = mConnection.challengeRSA(key,iv);  //AES密钥的挑战
				if(response != null){
					String key2 = response.getKey();
					String iv2 = response.getIv();
					if(key2 != null &&
							iv2 != null &&
							key2 .equals(key) &&
							iv2.equals(iv)){
						GoComOutputStream.encryptMode = 5;
						sys = mConnection.challenge();	//登录密码的挑战 	  
					}else{
						return false;
					}
				}else{
					return false;
				}
				
				if (sys.mAttris.getAttributeValue("encrypttype") != null && "md5".equals(sys.mAttris.getAttributeValue("encrypttype"))) {
					GoComOutputStream.encryptMode = 5;
				}
				boolean isServerEncrypt = !"local".equals(sys.mAttris.getAttributeValue("encrypttype"));//服务器端加密
				if (isServerEncrypt){
					imConfig.setmPwdType("md5");
				}else {
					imConfig.setmPwdType(null);
				}
				
				String userName = imConfig.getUsername();
				String pwd = GoComIMConfig.mLogPwd;
				String access = (String) SharedPreferenceManager.getSPValue("accesstoken", "", "");
				String pwd_false = (String) SharedPreferenceManager.getSPValue("pwd_encrypt", "pwd", "");

				// without an access token and a typed password, use the saved one
				if(TextUtils.isEmpty(access)){
					if(TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd_false)){
						pwd = pwd_false;		
					}
				}
				
				// the server expects the md5 of the password
				if (!TextUtils.isEmpty(pwd) && GCApplication.loginType == 0 && isServerEncrypt){
					pwd = Encrypter.encryptByMD5(pwd);
				}
				
				if (TextUtils.isEmpty(pwd)) {
					userName = "";
				}

				GoComIMConfig.mLogPwd = "";
				mConnection.addConnectionListener(GCIMSystem.this);
				mConnection.addPacketListener(mVAListener, new PacketTypeFilter(WebRTC_VAprotocal.class));
				mConnection.addPacketListener(mSingleMessageListener, new PacketTypeFilter(Msg.class));
				mConnection.addPacketListener(mGroupMessageListener, new PacketTypeFilter(Grp.class));
				mConnection.addPacketListener(mAdbListener, new GoComPacketFilter(Adb.class, "modifyaddressbooks"));
				mConnection.addPacketListener(mBizMessageListener, new PacketTypeFilter(Biz.class));
				mConnection.addPacketListener(mWhiteListListener, new PacketTypeFilter(Whitelist.class));
				mConnection.addPacketListener(mLiteAppListener, new PacketTypeFilter(LiteApp.class));
				mConnection.addPacketListener(GCIMSystem.this, new PacketFilter() {
					@Override
					public boolean accept(Packet paramPacket) {
						return true;
					}
				});

				LogUtil.e("zck_login","登陆账号：" + userName);
				mConnection.login(userName, pwd);
				mIsConnectionAvailable = true;
				mIsReConnect = true;
			} catch (Exception e) {				
				LogUtil.e("zck_login","异常：" + e.toString());
				if(!TextUtils.isEmpty(e.toString()) && e.toString().contains("accesstoken has expired")){

					AndroidEventManager.getInstance().pushEvent(EventCode.TOKEN_GETACCESS);
					mIsConnectionAvailable = true;

				}else if("reset".equals(isReset)){
					Sys resultBody = mConnection.getResetPwdUrl();
					mEventManager.pushEvent(EventCode.GET_RESETPWD_URL, resultBody);
				}else if("sms".equals(isReset)){
					Sys resultBody = mConnection.getSmsCode(mobile);
					mEventManager.pushEvent(EventCode.getLoginSmsCode_Success, resultBody);
				}else{
					String error = SystemUtils.throwableToString(e);
					if(!TextUtils.isEmpty(error) && error.startsWith(StringUitls.splitString)){
						error = error.replace(StringUitls.splitString, "");
						event.setFailMessage(error);
					}
					LogUtil.e("zck_login","异常2：" + error);
					if(mConnection != null){
						mConnection.disconnect();						
					}
					AndroidEventManager.getInstance().cancelAllEvent();
					throw e;
				}
			}finally{
				if(!mIsConnectionAvailable){
					mConnection.removeConnectionListener(GCIMSystem.this);
					mConnection.removePacketListener(mVAListener);
					mConnection.removePacketListener(mSingleMessageListener);
					mConnection.removePacketListener(mGroupMessageListener);
					mConnection.removePacketListener(mAdbListener);
					mConnection.removePacketListener(mBizMessageListener);
					mConnection.removePacketListener(mWhiteListListener);
					mConnection.removePacketListener(GCIMSystem.this);
				}
			}
			return true;
		}

		@Override
		protected void onTimeout() {
			
		}
	}
	
	public static String getUrlMeunStrip(String userId){

		String domainSave = mConnection.getHttpIp();
		String portSave = mConnection.getHttpPort();

		String url = "http://" + domainSave + ":" + portSave +"/biz/" + userId + "_menustrip.xml";

		return url;
	}
	
	public static String getUrlPrefix(){
		String isSSl = (String) SharedPreferenceManager.getSPValue("isSSlUsed", "", "");
		if("true".equals(isSSl)){
			return "https://" + mConnection.getHttpIp() + ":" +mConnection.getHttpsPort() + "/";
		}else {
			return "http://" + mConnection.getHttpIp()+ ":" + mConnection.getHttpPort()+ "/";
		}

	}

	protected String getReceivedUrlPrefix() {
		String url = "http://" + mConnection.getHttpIp() + ":" + mConnection.getHttpPort() + "/";
		return url;
	}
	
	public static String getAsUrlPrefix(){
    	String url = "http://" + mConnection.getAsIp() + ":" + mConnection.getAsPort()+"/";
    	return url;
	}


	/**
	 * 退出connextion的等待接口
	 */
	public static void setOnCloseAction() {
		if (floatViewAction == null) {
			return;
		}
		floatViewAction.closeFloatViewDisconnectting();
	}

	public static void setFloatViewAction(CloseFloatViewAction floatViewAction) {
		GCIMSystem.floatViewAction = floatViewAction;
	}

}
