/*
 * Collects the picture messages of one conversation into a list that the caller supplies inside a
 * DBReadMessageParam, instead of returning them through return parameters. The table is the
 * param's session id, or a name derived from its id and source type when that is empty. Rows of
 * types 3 and 5 are read in auto id order and stamped with the source type. When the source type
 * is not 1, each row also gets the id as its group id. Type 3 rows are kept outright.
 */
package com.garbenor.im.db;

import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.im.XMessage;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.util.List;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 获取图片或截屏消息
 */
public class ReadPhotosMessageRunner extends MessageBaseRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		requestExecute(true, event);
	}

	@Override
	protected void onExecute(SQLiteDatabase db, Event event) {
		DBReadMessageParam param = (DBReadMessageParam) event
				.getParamAtIndex(0);
		String mId = param.mId;
		String mSid = param.mSid;
		int mFromType = param.mFromType;
		List<XMessage> mMessages = param.mMessages;
		if (TextUtils.isEmpty(mSid)) {
			mSid = getTableName(mId, mFromType);
		}
		Cursor cursor = null;
		try {
			cursor = db.query("'" + mSid + "'", null,
					"message_msgtype in (?,?)",
					new String[] { String.valueOf(3), String.valueOf(5) },
					null, null, "message_autoid ASC", null);
			managerCursor(cursor);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GCMessage message = new GCMessage(cursor);
					message.setFromType(mFromType);
					if (mFromType != 1) {
						message.setGroupId(mId);
					}
					if (message.getType() == 5) {
						String FileEnding = FileHelper.getFileExt(
								message.getDisplayName(), "");
						if (!TextUtils.isEmpty(FileEnding)) {

							// Type 5 rows are kept only when the display name's extension is
							// listed in the fileEndingImage resource array. The extension is
							// lowercased with the default locale and given a leading dot before
							// the lookup, so "Photo.JPG" is checked as ".jpg". An empty extension
							// is skipped.
							FileEnding = "."
									+ FileEnding.toLowerCase(Locale
											.getDefault());
							if (SystemUtils.isArrayContain(GCApplication
									.getInstance().getResources()
									.getStringArray(R.array.fileEndingImage),
									FileEnding)) {
								mMessages.add(message);
							}
						}

					}else if(message.getType() == 3){
						mMessages.add(message);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// On failure, the caller's list keeps whatever rows were added before the exception.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
