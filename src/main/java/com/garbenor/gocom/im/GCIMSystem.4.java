package com.garbenor.gocom.im;
import android.app.Service;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.Ack;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.BaseMsg;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComPacket;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.Grp;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.SystemNotify;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.StringUitls;

import java.io.File;
import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;

public class GCIMSystem extends Service implements ConnectionListener,EventManager.OnEventListener,PacketListener{
	
	public static AddressBooks mAdb;
	public static boolean mOrgGroupChanged = true;
	public static ConcurrentHashMap<String, XMessage> mMapSendingMessageId = new ConcurrentHashMap<String, XMessage>();
	//群ID到群对象的缓存
	public static Map<String, Group> mMapIdToOrgGroup = new ConcurrentHashMap<String ,Group>();
	
	private AndroidEventManager mEventManager;
	private boolean isBackground = false;

	private void msgSendSuccess(Ack ack){
		// remove() both finds the pending message and drops it from the sending map, so a second
		// ack with the same local id finds nothing and is ignored.
		GCMessage msg = (GCMessage)mMapSendingMessageId.remove(ack.getLocalid());
		if(msg != null){
			msg.setSendSuccess(true);
			long sendTime;
			try {
				// The ack time is tried first as a formatted date string in DF_MSGTIME; if that
				// parse fails, it is read as epoch seconds and scaled to milliseconds, e.g.
				// "1700000000" becomes 1700000000000. A value that fits neither format throws
				// NumberFormatException out of this method.
				sendTime = GoComConnection.DF_MSGTIME.parse(ack.getSendtime()).getTime();
			} catch (Exception e) {
				sendTime = Long.parseLong(ack.getSendtime())*1000;
			}
			
			// A revoke ack only raises the revoke event. The server id, time, sid and seqid are
			// not copied onto the message in this case.
			if(msg.getType() == 16){  //撤销
				mEventManager.pushEvent(EventCode.revokeMessage, ack);
			}else{
				// For type 5 the local file is moved to the path built from the server message id
				// before that id is stored on the message.
				if(msg.getType() == 5){
					fileRename(msg, ack.getMsgid());
				}else if(msg.getType() == 1){
					
					String content = msg.getContent();
					// Only text whose content parses as JSON is treated as a reply model. Its
					// count is refreshed from the ack and the model is serialized back into the
					// content.
					if(!TextUtils.isEmpty(content) && TextViewLeftProvider.isGoodJson(content)){
						Gson gson = new Gson();
						ReplyModel replyModel = gson.fromJson(content, ReplyModel.class);
						replyModel.setCount(ack.getCount());
						msg.setContent(gson.toJson(replyModel));
					}
				}
				msg.setMsgIdOfServer(ack.getMsgid());
				msg.setSendTime(sendTime);
				msg.setSid(ack.getSid());
				msg.setSeqId(ack.getSeqid());
			}

			// A type 23 ack only raises SEND_CONFIRM. The database, the recent chat entry and the
			// UI success event are updated only for the other types.
			if(msg.getType() == 23){
				mEventManager.pushEvent(EventCode.SEND_CONFIRM, ack);
			}else{
				msg.updateDB();
				
				// The recent chat entry takes the server send time, message id and seqid, so its
				// ordering follows the server rather than the local clock.
				RecentChatManager.getInstance().updateRecentChatTime(msg.getOtherSideId(), sendTime,ack.getMsgid(),ack.getSeqid());
				//告诉界面，当前发送成功了
				mEventManager.runEvent(EventCode.IM_SendMessageSuccess,msg);
			}
		}
	}
	
	/**
	 * 把本地文件改名到服务器消息ID对应的路径
	 * @param xmsg
	 * @param serverMsgId
	 */
	private void fileRename(XMessage xmsg,String serverMsgId){
		String filePath = xmsg.getFilePath();
		File file = new File(filePath);
		if(file.exists()){
			String newPath = IMFilePathManager.getInstance().getMessageIdOfServerFilePath(xmsg, serverMsgId);
			// The result of renameTo is not checked. If the rename fails, the file stays at its
			// old path.
			file.renameTo(new File(newPath));
		}
	}
	
	/**
	 * The type attribute is dereferenced without a null check, so a packet without a type throws
	 * NullPointerException. Types other than the three listed are ignored.
	 */
	protected void reciveWhitelist(Msg packet){
		String type = packet.mAttris.getAttributeValue("type");
		if(type.equals("whitelistapply")){
			GCMessage message = new GCMessage(XMessage.buildMessageId(), 1);
			message.setFromSelf(false);
			message.setUserName(packet.mAttris.getAttributeValue("name"));
			// A whitelist application shows up in recent chats under the fixed user id "validate"
			// with from type 7, and its content is the applicant's memo.
			message.setUserId("validate");
			message.setFromType(7);
			message.setSendTime(System.currentTimeMillis());
			message.setContent(packet.mAttris.getAttributeValue("memo"));
			
			mEventManager.runEvent(EventCode.DB_SaveWhitelistValidate, 
					new WhitelistValidate(packet.mAttris.getAttributeValue("fromid")
							, packet.mAttris.getAttributeValue("fromname")
							, packet.mAttris.getAttributeValue("toname")
							, packet.mAttris.getAttributeValue("memo")));
			
			mEventManager.runEvent(EventCode.HandleRecentChat, message);
		}else if(type.equals("whitelistapprove")){
			mEventManager.runEvent(EventCode.GC_GetWhitelist);
		}else if(type.equals("whitelistapproved")){
			String fromid = packet.mAttris.getAttributeValue("toid");
			GCMessage message = new GCMessage(XMessage.buildMessageId(), 10);
			message.setFromType(1);
			message.setUserId(fromid);
			message.setSendTime(System.currentTimeMillis());
			message.setContent(getString(R.string.has_buddy));			
			// An approval is shown as a local type 10 message timestamped with the device clock.
			onReceiveMessage(message);
			
			mEventManager.runEvent(EventCode.GC_WhitelistApproved,fromid);
		}
	}
	
	protected void UpdateGrpManager(Grp grp,GCMessage msg){

		StringBuffer buffer = new StringBuffer();
		// The manager list is built only when the message has no content yet, so a message that
		// already has content is not reposted.
		if(TextUtils.isEmpty(msg.getContent())){ //新的数据
			buffer.append(getString(R.string.group_manager_list));
			for(User user:grp.getGrpManagers()){
				buffer.append(user.getName()+"、");
			}
			if(grp.getGrpManagers().size() > 0){
				// This replaces the trailing "、" left by the loop with a space. The size check
				// keeps the label text intact when the list is empty.
				buffer.setCharAt(buffer.length()-1, ' ');
			}
			msg.setContent(buffer.toString());
			msg.setShowSysMessage(true);
			onReceiveMessage(msg);
			mEventManager.pushEvent(EventCode.IM_UpdateGM, grp.getGrpManagers(),
					msg.getGroupId());
		}
	}
	
	public static String getUserName(String userId){
		// When no name is known, the id itself is returned, so callers always get something to
		// display.
		String userName = GCUserBaseInfoProvider.getInstance().loadUserName(userId);
		if(!TextUtils.isEmpty(userName)){
			return userName;
		}
		return userId;
	}
	
	protected String getGroupName(String guid){
		Group group = mMapIdToOrgGroup.get(guid);
		if(group != null && !TextUtils.isEmpty(group.getName())){
			return group.getName();
		}
		// On a cache miss the group info is loaded and cached. On failure an empty string is
		// returned and nothing is cached, so the next call tries again.
		Event event = mEventManager.runEvent(EventCode.IM_GetGroupInfo,guid);
		if(event.isSuccess()){
			group = (Group) event.getReturnParamAtIndex(0);
			mMapIdToOrgGroup.put(guid, group);
			return group.getName();
		}
		return "";
	}
	
	protected void onGroupNameChanged(String guid,String name){
		// Any rename marks the organization groups as changed. The address book is refreshed only
		// when the group is a discussion it contains.
		mOrgGroupChanged = true;
		if(mAdb != null){
			if(mAdb.containDiscussion(guid)){
				onAddressBooksChanged();
			}
		}
		RecentChatManager.getInstance().changeName(guid, name);
	}
	
	private SystemNotify buildSystemNotifyMsg(Grp grp,boolean isOfflineMessage){
		String userName = grp.mAttris.getAttributeValue("username");
		String type = grp.mAttris.getAttributeValue("type");
		String oldMsgId = grp.mAttris.getAttributeValue("msgid");
		
		SystemNotify systemNotify = null;
		// A rejection or approval updates the stored original notice found by msgid. If that
		// notice is not in the database, this returns null.
		if("requestrejected".equals(type) || "requestapproved".equals(type)){ //拒绝或通过
			//从数据库读取原通知
			Event event = mEventManager.runEvent(EventCode.READ_SYSTEM_NOTIFY_BY_ID, oldMsgId);
			systemNotify = (SystemNotify)event.getReturnParamAtIndex(0);
			if(systemNotify != null){
				if("requestrejected".equals(type)){
					systemNotify.setCheckState(2);
					systemNotify.setReaded(true);
				}else if("requestapproved".equals(type)){
					systemNotify.setCheckState(1);
					systemNotify.setReaded(true);
				}
			}
		
		}else{ //申请入群 或 被邀请
			systemNotify = new SystemNotify(SystemNotify.buildMessageId(), 1);
			systemNotify.setGroupId(grp.mAttris.getAttributeValue("guid"));
			systemNotify.setGroupName(grp.mAttris.getAttributeValue("name"));
			
			if(TextUtils.isEmpty(systemNotify.getGroupName())){
				systemNotify.setGroupName(getGroupName(grp.mAttris.getAttributeValue("guid")));
			}
			
			systemNotify.setUserId(grp.mAttris.getAttributeValue("userid")); //申请人
			// A missing name, or a name that just echoes the user id, is replaced with the locally
			// known name.
			if(TextUtils.isEmpty(userName) || (userName.equals(grp.mAttris.getAttributeValue("userid")))){
				userName = GCUserBaseInfoProvider.getInstance().loadUserName(grp.mAttris.getAttributeValue("userid")); //从本地获取
			}
			systemNotify.setUserName(userName);//申请人
			String datetime = grp.mAttris.getAttributeValue("datetime");//yyyy-MM-dd HH:mm:ss
			// The check for ":" skips values that cannot be in "yyyy-MM-dd HH:mm:ss" form. A parse
			// failure leaves the date unset.
			if(datetime!=null && datetime.contains(":")){
				try {
					systemNotify.setDateTime(DateUtils.timeToLong(datetime, "yyyy-MM-dd HH:mm:ss"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			systemNotify.setMsgId(grp.mAttris.getAttributeValue("id"));
			systemNotify.setCheckState(0);//未审核
			String content;
			List<User> member = grp.getGroupMembers();
			// For an invite, the invited members are stored under a key made of group id, local
			// user and msg id, so they can be looked up later when the invite is reviewed.
			if(member.size()>0){
				SharedPreferenceManager.putSPValue(systemNotify.getGroupId()+GCApplication.getLocalUser()+systemNotify.getMsgId()+"add_member_check_encrypt", StringUitls.getStringFromObject(member));
				content = "邀请"+member.size()+"人加入群" + "\"" + systemNotify.getGroupName()+"\"";
			}else{
				content = "申请加入群" + "\"" + systemNotify.getGroupName()+"\"";
			}
			systemNotify.setContent(content);

		}
		if(isOfflineMessage && systemNotify != null){
			systemNotify.setOfflineMsg(isOfflineMessage);
		}
		return systemNotify;
	}

	private XMessage buildBizMessage(BaseMsg packet) {
		String type = packet.mAttris.getAttributeValue("type");
        int msgType = parseBizMessageType(type);
        GCMessage message = new GCMessage(XMessage.buildMessageId(), msgType);
        message.setFromSelf(false);
        message.setUserName(packet.mAttris.getAttributeValue("appName"));
        message.setUserId(packet.mAttris.getAttributeValue("appId"));
        message.setMsgIdOfServer(packet.mAttris.getAttributeValue("msgId"));
        message.setContent(packet.mAttris.getAttributeValue("title"));
        message.setExtString(packet.mAttris.getAttributeValue("title"));
        message.setExtStringNext(packet.mAttris.getAttributeValue("body"));
        String bizUrl = packet.mAttris.getAttributeValue("bizUrl");
        // The URL falls back to pcUrl when bizUrl is empty. The Android and iOS URLs below still
        // take bizUrl as it is.
        if (!TextUtils.isEmpty(bizUrl)) {
            message.setExtString2(bizUrl);
        } else {
            message.setExtString2(packet.mAttris.getAttributeValue("pcUrl"));
        }
        message.setExtString2Next(packet.mAttris.getAttributeValue("imageUrl"));

        long sendTime = parseSendTime(packet);
        message.setSendTime(sendTime);
        message.setAndroidUrl(packet.mAttris.getAttributeValue("bizUrl"));
        message.setIosUrl(packet.mAttris.getAttributeValue("bizUrl"));
        message.setWebUrl(packet.mAttris.getAttributeValue("pcUrl"));
        // For type 9 the memo replaces the title as the displayed content.
        if (msgType == 9) {
            message.setContent(packet.mAttris.getAttributeValue("memo"));
        }

        return message;
    }

	private XMessage buildChannelMessage(BaseMsg packet, Boolean isUsingMarkDown, boolean isIgnoreNotify){
		String messageType = packet.mAttris.getAttributeValue("msgtype");
		String imchatType = packet.mAttris.getAttributeValue("type");
		
		int type;
		// messageType and imchatType are dereferenced without null checks, so a packet missing
		// either attribute throws NullPointerException.
		if(messageType.equals("news")){ //大图文消息
			type = parseChannelNewsType(packet.mAttris.getAttributeValue("newstype"));
		}else {
			type = parseChannelMessageType(messageType);
		}
		
		GCMessage message = new GCMessage(XMessage.buildMessageId(), type);
		
		message.setUploadSuccess(true);
		message.setMsgIdOfServer(packet.mAttris.getAttributeValue("msgId"));
		
		if(imchatType.equals("p2b")){ //p2b
			message.setFromSelf(true);
			// This only changes the local parameter, so p2b text is never marked as markdown.
			isUsingMarkDown = false;
			message.setSended();
			message.setSendSuccess(true);
			message.setFromType(5);
		}else if(imchatType.equals("b2g")){
			message.setFromSelf(false);
			message.setSceneType(packet.mAttris.getAttributeValue("appname"));
			message.setGroupAppId(packet.mAttris.getAttributeValue("appid"));
			message.setFromType(2);
		}else{//b2p
			message.setFromSelf(false);
			message.setFromType(5);
		}
		
		//只有group时才为这2个字段赋值
		if(!TextUtils.isEmpty(message.getSceneType()) && !"msg".equals(message.getSceneType())){
			message.setUserId(packet.mAttris.getAttributeValue("receiver"));
			message.setUserName(packet.mAttris.getAttributeValue("recvname"));
		}else{
			message.setUserName(packet.mAttris.getAttributeValue("appname"));
			message.setUserId(packet.mAttris.getAttributeValue("appid"));
		}
		message.setExtString2(packet.mAttris.getAttributeValue("receiver"));
		
		if(!TextUtils.isEmpty(messageType)){
			if(messageType.equals("text")){
				if(!TextUtils.isEmpty(packet.mAttris.getAttributeValue("body"))){
					String content = packet.mAttris.getAttributeValue("body");
					if(isUsingMarkDown){
						message.setMarkDownUsing(1);
					}
					
					message.setContent(content);
				}else{
					message.setContent("");
				}	
					
				// The datetime attribute is in epoch seconds and is multiplied to get
				// milliseconds. A missing or non-numeric value throws NumberFormatException here,
				// and the same holds in each branch below.
				message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
			}else if(messageType.equals("pic")){
				String url = parseFileSeverUrl(packet,"custompics/"+packet.mAttris.getAttributeValue("filename"));
				message.setPhotoDownloadUrl(url);
				message.setThumbPhotoDownloadUrl(url);
				message.setDisplayName(parseDisplayName(packet));
				String tag = packet.mAttris.getAttributeValue("filetag");
				if(!TextUtils.isEmpty(tag)){
					message.setFileTagName(tag);
				}
				message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
			}else if(messageType.equals("voice")){
				if(imchatType.equals("b2g")){
					//文件名含后缀时直接使用文件名下载
					if(packet.mAttris.getAttributeValue("filename").lastIndexOf(".") >0){
						String url = parseFileSeverUrl(packet,"audios/"+packet.mAttris.getAttributeValue("filename"));
						message.setVoiceDownloadUrl(url);
					}else{
						String url = parseFileSeverUrl(packet,"audios/"+packet.mAttris.getAttributeValue("filename")+"."+packet.mAttris.getAttributeValue("filetype"));
						message.setVoiceDownloadUrl(url);
					}
					message.setDisplayName(parseDisplayName(packet));
					String tag = packet.mAttris.getAttributeValue("filetag");
					if(!TextUtils.isEmpty(tag)){
						message.setFileTagName(tag);
					}
					message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				}else{
					if(packet.mAttris.getAttributeValue("filename").lastIndexOf(".") >0){
						String url = parseFileSeverUrl(packet,"audios/"+packet.mAttris.getAttributeValue("filename"));
						message.setVoiceDownloadUrl(url);
					}else{
						String url = parseFileSeverUrl(packet,"audios/"+packet.mAttris.getAttributeValue("filename")+"."+packet.mAttris.getAttributeValue("filetype"));
						message.setVoiceDownloadUrl(url);
					}
					message.setDisplayName(parseDisplayName(packet));
					String tag = packet.mAttris.getAttributeValue("filetag");
					if(!TextUtils.isEmpty(tag)){
						message.setFileTagName(tag);
					}
					message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				}
			}else if(messageType.equals("video")){
				if(imchatType.equals("b2g")){
					String url = parseFileSeverUrl(packet,"videos/"+packet.mAttris.getAttributeValue("filename"));
					// The last channel video URL is kept in shared preferences together with a
					// flag, so each new video overwrites the one before.
					SharedPreferenceManager.putSPValue("iffromchannel", true);
					SharedPreferenceManager.putSPValue("channelfileurl_encrypt", url);
					
					String thumburl = parseFileSeverUrl(packet,"thumb/"+packet.mAttris.getAttributeValue("thumburl"));
					message.setVedioThumb(thumburl);
					message.setThumbPhotoDownloadUrl(thumburl);
					message.setVideoDownloadUrl(url);
					message.setDisplayName(parseDisplayName(packet));
					String tag = packet.mAttris.getAttributeValue("filetag");
					if(!TextUtils.isEmpty(tag)){
						message.setFileTagName(tag);
					}
					message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				}else{
					String url = parseFileSeverUrl(packet,"videos/"+packet.mAttris.getAttributeValue("filename"));
					SharedPreferenceManager.putSPValue("iffromchannel", true);
					SharedPreferenceManager.putSPValue("channelfileurl_encrypt", url);
					
					String thumburl = parseFileSeverUrl(packet,"thumb/"+packet.mAttris.getAttributeValue("thumburl"));
					message.setVedioThumb(thumburl);
					message.setThumbPhotoDownloadUrl(thumburl);
					message.setVideoDownloadUrl(url);
					message.setDisplayName(parseDisplayName(packet));
					String tag = packet.mAttris.getAttributeValue("filetag");
					if(!TextUtils.isEmpty(tag)){
						message.setFileTagName(tag);
					}	
					message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				}
			}else if(messageType.equals("file")){
				if(imchatType.equals("b2g")
						|| imchatType.equals("b2p") || imchatType.equals("p2b")){
					String url = parseFileSeverUrl(packet,"offlinefile/"+packet.mAttris.getAttributeValue("filename"));
					message.setFileDownloadUrl(url);
				}else{
					String url = parseFileSeverUrl(packet,"groupfile/"+packet.mAttris.getAttributeValue("filename"));
					message.setFileDownloadUrl(url);
				}

				message.setDisplayName(parseChannelDisplayName(packet));
				long fileSize = 0;
				try{
					// A missing or bad filesize leaves the size at 0 and does not drop the
					// message.
					fileSize = Long.parseLong(packet.mAttris.getAttributeValue("filesize"));
				}catch(Exception e){
					e.printStackTrace();
				}
				
				message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				message.setFileSize(fileSize);
			}else if(messageType.equals("information")){
			    
			            String title = packet.mAttris.getAttributeValue("title");
                        String description = packet.mAttris.getAttributeValue("description");
                        String href = packet.mAttris.getAttributeValue("href");
                        String thumb = packet.mAttris.getAttributeValue("thumb");
			            
			        message.setExtString(title);
			        message.setExtStringNext(description);
			        message.setExtString2(href);
			        message.setExtString2Next(thumb);
			        message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime")) * 1000);
			        if (packet.mAttris.getAttributeValue("sourceid") != null && packet.mAttris.getAttributeValue("sourceid").equals("notification")) {
			            message.setContent("[" + getResources().getString(R.string.notify) + "]" + title);
			        } else {
		            message.setContent("[" + getResources().getString(R.string.apply_msg) + "]" + title);
			        }
			}else if (messageType.equals("news")) {
			    message.setContent(packet.mAttris.getAttributeValue("title"));
			    message.setExtString(packet.mAttris.getAttributeValue("title"));
			    message.setExtStringNext(packet.mAttris.getAttributeValue("body"));
			    message.setExtString2(packet.mAttris.getAttributeValue("bizUrl"));
			    message.setExtString2Next(packet.mAttris.getAttributeValue("imageUrl"));
                message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime")) * 1000);
                if (type == 9) {
                    message.setContent(packet.mAttris.getAttributeValue("memo"));
                }
            } else if(messageType.equals("location")){

			}
		}
		
		// The notification is suppressed only when the caller asks for it and the app is in the
		// foreground.
		if(isIgnoreNotify && !isBackground){
			message.setIfNeedNotify("0");
		}
		return message;
	}
	
	private String parseFileSeverUrl(GoComPacket packet,String extPath){
		String fileserver = packet.mAttris.getAttributeValue("fileserver");
		String url;
		if(!TextUtils.isEmpty(fileserver)){
			if (fileserver.startsWith("https://")) {
			    url = fileserver + "/" + extPath;
            } else if (!fileserver.contains("/")) {
                url = "http://" + fileserver + "/" + extPath;
			}else{
				url = parseDownloadUrlPrefix(packet)+extPath;
			}
		}else{
			url = parseDownloadUrlPrefix(packet)+extPath;
		}
		return url;
	}
}
