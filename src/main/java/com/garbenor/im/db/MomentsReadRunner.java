/*
 * Reads one page of a user's moments, newest releasetime first, into the list held by the
 * DBReadMomentsParam. When the read is for a group, it keeps only rows whose receiverid contains
 * the group id. Before adding each moment, it runs a CommentReadRunner directly through onEventRun
 * so the moment's comment list is filled.
 */
package com.garbenor.im.db;

import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.parampool.DBReadCommentsParam;
import com.garbenor.gocom.parampool.DBReadMomentsParam;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MomentsReadRunner extends MomentsBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		DBReadMomentsParam param = (DBReadMomentsParam) event.getParamAtIndex(0);
		String loginId = param.mUserId;
		int count = param.mReadCount;
		int startId = param.mLastPosition;
		List<GCMoments> moments = param.mMoments;
		CommentReadRunner commentRunner = new CommentReadRunner();
		Cursor cursor = null;
		try {
			//sql,startId,count
			if (param.isFromGroup) {  //data for group ,need to query.
				// The limit string is offset,count, so mLastPosition 20 with mReadCount 10 yields
				// rows 21 to 30. The group id is matched as a substring anywhere in receiverid.
				cursor = db.query(getTableName(loginId), null, "receiverid like ?", new String[]{"%" + param.groupId + "%"}, null, null, "releasetime DESC", startId + "," + count);
			} else {
				cursor = db.query(getTableName(loginId), null , null, null, null, null, "releasetime DESC", startId + "," + count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		managerCursor(cursor);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				GCMoments moment = new GCMoments(cursor);			
				DBReadCommentsParam parm = new DBReadCommentsParam(loginId, moment.getId());
				parm.mComments = moment.getComments();
				try {
					commentRunner.onEventRun(new Event(EventCode.DB_ReadComments, new Object[]{parm}));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				moments.add(moment);
			} while (cursor.moveToNext());
		} 
		// Success is set even when the query failed and the cursor is null, leaving the list
		// unchanged.
		event.setSuccess(true);
	}

}
