/*
 * Deletes chat messages by flagging rows, setting message_isdelete and message_isreaded to 1,
 * instead of removing them. The event parameters pick one of three scopes. An empty user id flags
 * every table named by the recent and channel chat lists and removes the whole message folder. An
 * empty server message id flags every row of the given table and removes that user's folder.
 * Otherwise one message is flagged: the session_recentchat preview is recomputed from the newest
 * visible rows first, then the row is flagged, then Recent_ContentChange is sent unless the event
 * is a draft.
 */
package com.garbenor.im.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.utils.SessionUtils;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.LogUtil;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DeleteMessageRunner extends MessageBaseRunner{

	@Override
	public void onEventRun(Event event) throws Exception{
		requestExecute(false, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		// Parameters by position: 0 user id, 1 server message id, 2 type, 3 draft flag as the text
		// "true", 4 an extra value only forwarded in events, 5 the message table name, which is
		// used as given and not derived from the id.
		String userId = (String)event.getParamAtIndex(0);
		String msgIdOfServer = (String)event.getParamAtIndex(1);//当为空时清空用户的消息记录
		String type = (String)event.getParamAtIndex(2);
		String draft = (String)event.getParamAtIndex(3);
		String extraParam = (String)event.getParamAtIndex(4);
		String tableName = (String)event.getParamAtIndex(5);
		
		if(TextUtils.isEmpty(userId)){
			List<RecentChat> list = RecentChatManager.getInstance().getAllRecentChat() ;
			int i = 0;
			String id ="";
			for (i = 0; i < list.size(); i++) {
				try {
					id = list.get(i).getSessionId();
					ContentValues contentValues = new ContentValues();
					contentValues.put("message_isdelete", 1);
					contentValues.put("message_isreaded", 1);
					// Each session id is the table name itself, quoted so SQLite reads it as a
					// table identifier; the null where clause flags every row, and a failure on
					// one table is printed before the loop moves on.
					int p = db.update("'" + id + "'", contentValues, null, null);
					LogUtil.e("zck_deleteMessage", "11=====" + p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			List<RecentChat> list_group = RecentChatManager.getInstance().getAllRecentChannelChat() ;
			for (i = 0; i < list_group.size(); i++) {
				try {
					id = list_group.get(i).getSessionId();
					ContentValues contentValues = new ContentValues();
					contentValues.put("message_isdelete", 1);
					contentValues.put("message_isreaded", 1);
					int p = db.update("'" + id + "'", contentValues, null, null);
					LogUtil.e("zck_deleteMessage", "11=====" + p);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			FileHelper.deleteFolder(IMFilePathManager.getInstance().getMessageFolderPath());
		}else if(TextUtils.isEmpty(msgIdOfServer)){//当为空时清空用户的消息记录
			ContentValues contentValues = new ContentValues();
			contentValues.put("message_isdelete", 1);
			contentValues.put("message_isreaded", 1);
			int p = db.update("'" + tableName + "'", contentValues, null, null);
			LogUtil.e("zck_deleteMessage", "22=====" + p);

			FileHelper.deleteFolder(IMFilePathManager.getInstance().getMessageFolderPath(userId));
			// Only the chatinfo type reports the cleared conversation, with empty content, message
			// type -1 and the deleteMsg action.
			if(!TextUtils.isEmpty(type) && "chatinfo".equals(type)){
				AndroidEventManager.getInstance().runEvent(EventCode.Recent_ContentChange, userId,"",-1,"","deleteMsg");
			}
		}else{
			try{
			// Reads visible rows, where message_isdelete is null or 0, newest first by seqid and
			// then send time; this runs before the target is flagged, so the target can still be
			// the first row.
			Cursor c = db.query("'" + tableName + "'",  
					new String[] { "message_msgid","message_content",
						"message_msgtype","message_username","message_scenetype",
						"message_sendtime","message_extstring"},  
						"message_isdelete IS NULL or message_isdelete==0",
						null, null, null, "message_seqid DESC , message_sendtime DESC" );
			String update_content = "";
			String updata_time = "";
			int sessionMessageType=-1;
			int communityId =-1;
			// Activity type 2 marks a community chat (communityId 1), which adds sender or
			// group-app prefixes to the preview below.
			RecentChat recentChat=RecentChatManager.getInstance().getRecentChat(userId);
			if(recentChat.getActivityType()==2){
				communityId=1;
			}else{
				communityId=0;
			}
				// With no visible rows the recent chat entry is left unchanged, but the target is
				// still flagged and the event still sent.
				if(c.moveToFirst()){
					String id = c.getString(0);
					ContentValues contentValues = new ContentValues();
					// The newest message stays, so the recent chat shows it
					if (!id.equals(msgIdOfServer)) {
						// Types 5, 3, 4, 2 and 17 get the file, photo, video, voice and location
						// labels; type 10 is built by SessionUtils from the ext string in column
						// 6; any other type shows the raw content.
						sessionMessageType = c.getInt(2);
						if(sessionMessageType==5){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_file);
						}else if(sessionMessageType==3){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_photo);
						}else if(sessionMessageType==4){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_video);
						}else if(sessionMessageType==2){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_voice);
						}else if(sessionMessageType==17){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_location);
						}else if(sessionMessageType==10){
							update_content = SessionUtils.getRealRecentChatContent("",c.getString(6));
						}else{
							update_content = c.getString(1);
						}
						updata_time = String.valueOf(c.getLong(5));

						if (!TextUtils.isEmpty(update_content)) {
							// Non-JSON content holding the "!*~*!" marker is cut at its first
							// occurrence, so "hi!*~*!extra" becomes "hi".
							if (update_content.contains("!*~*!")
									&& !TextViewLeftProvider.isGoodJson(update_content)) {//不是json串数据
								update_content = update_content.substring(0, update_content.indexOf("!*~*!"));
							}
						}
						// For community chats, scene type msg puts the sender name and a colon
						// before the content when a name is set, type 11 shows the group-app label
						// followed by the scene type, and any other scene puts that label before
						// the content.
						if(communityId!=0&&c.getString(4).equals("msg")){
							update_content = (TextUtils.isEmpty(c.getString(3)) ? "" : c.getString(3) + ":") + update_content;
						}else if(communityId!=0&&sessionMessageType==11){
							update_content ="[群应用]:"+c.getString(4) ;
						}else if(communityId!=0&&!c.getString(4).equals("msg")){
							update_content ="[群应用]:"+update_content;
						}
						contentValues.put("session_content",update_content);
						contentValues.put("session_updatetime", updata_time);
						db.update("session_recentchat", contentValues, "session_userid = ?",
								new String[] {userId});
					}else if(c.moveToNext()){
						// The newest message is deleted, so the recent chat shows the one before it
						update_content = c.getString(1);
						// The newest row is the one being deleted, so the second row feeds the
						// preview; here type 10 passes the raw content as the first argument to
						// SessionUtils.
						updata_time = String.valueOf(c.getLong(5));
						sessionMessageType=c.getInt(2);
						if(sessionMessageType==5){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_file);
						}else if(sessionMessageType==3){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_photo);
						}else if(sessionMessageType==4){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_video);
						}else if(sessionMessageType==2){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_voice);
						}else if(sessionMessageType==17){
							update_content = XApplication.getApplication().getResources().getString(R.string.msg_location);
						}else if(sessionMessageType==10){
							update_content = SessionUtils.getRealRecentChatContent(update_content,c.getString(6));
						}else{
							update_content = c.getString(1);
							updata_time = String.valueOf(c.getLong(5));
						}
						if (!TextUtils.isEmpty(update_content)) {
							if (update_content.contains("!*~*!")
									&& !TextViewLeftProvider.isGoodJson(update_content)) {//不是json串数据
								update_content = update_content.substring(0, update_content.indexOf("!*~*!"));
							}
						}
						if(communityId!=0&&c.getString(4).equals("msg")){
							update_content = (TextUtils.isEmpty(c.getString(3)) ? "" : c.getString(3) + ":") + update_content;
						}else if(communityId!=0&&sessionMessageType==11){
							update_content ="[群应用]:"+c.getString(4) ;
						}else if(communityId!=0&&!c.getString(4).equals("msg")){
							update_content ="[群应用]:"+update_content;
						}
							// Only session_content is written here; session_updatetime keeps its
							// old value.
							contentValues.put("session_content",update_content);
							db.update("session_recentchat", contentValues, "session_userid = ?",
									new String[] {userId});
					}else{
						// The deleted message was the only visible one, so the preview is blanked
						// and updata_time stays empty.
						contentValues.put("session_content","");
						db.update("session_recentchat", contentValues, "session_userid = ?",
								new String[] {userId});
					}
				}

				ContentValues contentValues1 = new ContentValues();
				contentValues1.put("message_isdelete", 1);
				contentValues1.put("message_isreaded", 1);
				// The target is flagged by message_msgid only after the preview is written; an id
				// with no row gives p = 0.
				int p = db.update("'" + tableName + "'", contentValues1, "message_msgid = ?", new String[] {msgIdOfServer});
				LogUtil.e("zck_deleteMessage", "33=====" + p);
				c.close();

				if(!"true".equals(draft)){
					// Deleting "draftid" while updata_time is empty, as when no other visible row
					// remains, sends an empty time and no deleteMsg action.
					if("draftid".equals(msgIdOfServer) && TextUtils.isEmpty(updata_time)){
						AndroidEventManager.getInstance().runEvent(EventCode.Recent_ContentChange,userId,update_content,sessionMessageType,"","",extraParam,msgIdOfServer);
					}else{
						AndroidEventManager.getInstance().runEvent(EventCode.Recent_ContentChange,userId,update_content,sessionMessageType,updata_time,"deleteMsg",extraParam,msgIdOfServer);
					}

				}
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing table, is printed and still reported as a change with
			// empty content and type -1.
			AndroidEventManager.getInstance().runEvent(EventCode.Recent_ContentChange,userId,"",-1,"","",extraParam,msgIdOfServer);
		}
		}
	}
}
