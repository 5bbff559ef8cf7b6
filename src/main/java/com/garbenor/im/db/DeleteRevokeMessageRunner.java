/*
 * Removes message rows outright rather than flagging them. An empty user id clears every table
 * whose name starts with msg and removes the whole message folder. An empty server message id
 * clears the table named by getTableName(userId) and that user's folder, notifying only for the
 * chatinfo type. Otherwise only rows whose msgidofserver matches are deleted.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.utils.FileHelper;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DeleteRevokeMessageRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(false, event);
	}
	
	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		String userId = (String)event.getParamAtIndex(0);
		String msgIdOfServer = (String)event.getParamAtIndex(1);//当为空时清空用户的消息记录
		String type = (String)event.getParamAtIndex(2);
		if(TextUtils.isEmpty(userId)){
			// SQLite's LIKE ignores ASCII case by default, so table names starting with MSG or Msg
			// also match.
			String sql = "select name from Sqlite_master where type ='table' and name like 'msg%'";
			Cursor c = db.rawQuery(sql, null);
			managerCursor(c);
			if(c != null && c.moveToFirst()){
				do{
					// A delete with no where clause empties the table but keeps it.
					db.delete(c.getString(0), null, null);
				}while(c.moveToNext());
			}
			FileHelper.deleteFolder(IMFilePathManager.getInstance().getMessageFolderPath());
		}else{
			if(TextUtils.isEmpty(msgIdOfServer)){//当为空时清空用户的消息记录
				db.delete(getTableName(userId), null, null);
				FileHelper.deleteFolder(IMFilePathManager.getInstance().getMessageFolderPath(userId));
				if(!TextUtils.isEmpty(type) && type.equals("chatinfo")){
					AndroidEventManager.getInstance().runEvent(EventCode.Recent_ContentChange, userId,"",-1);
				}
			}else{
				// This matches the msgidofserver column, not the message_msgid column used by the
				// flagging runner.
				db.delete(getTableName(userId), "msgidofserver = ?", new String[] {msgIdOfServer});
			}
		}
	}

}
