/*
 * Moves one moment between a row of the moments table and ContentValues, and keeps its comments in
 * memory only. The Cursor constructor and getSaveContentValues use the same columns, and
 * onUpdateDB hands the moment to the DB_SaveMoments event. Comments are added, removed and looked
 * up by id in mComments, which no save includes.
 */
package com.garbenor.gocom.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.im.DBColumns;
import com.garbenor.im.XMoments;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment of the work circle with its comments, stored in the signed-in user's moments table
 * (the columns of DBColumns.Moments; the receivers' domains go in extstring).
 */
public class GCMoments extends XMoments {

	/** set once the moment's photos are on the server, so a retry only publishes it */
	public boolean photoSendSuccess;

	private final List<GComment> mComments = new ArrayList<GComment>();

	public GCMoments(String id) {
		super(id);
	}

	public GCMoments(Cursor c) {
		// Every column read here must be in the query, since no column index is checked.
		super(c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_ID)));
		mUUID = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_UUID));
		mUserId = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_USERID));
		mUserName = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_USERNAME));
		mContent = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_CONTENT));
		// Booleans are saved as 1 or 0 by the SQLite binding, so the == 1 test reads them back.
		mIsFromSelf = c.getInt(c.getColumnIndex(DBColumns.Moments.COLUMN_FROMSELF)) == 1;
		mSendSuccess = c.getInt(c.getColumnIndex(DBColumns.Moments.COLUMN_SENDSUCCESS)) == 1;
		mReleaseTime = c.getLong(c.getColumnIndex(DBColumns.Moments.COLUMN_RELEASETIME));
		mTimestemp = c.getLong(c.getColumnIndex(DBColumns.Moments.COLUMN_TIMESTEMP));
		mMomentType = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_MOMENTTYPE));
		mReceiverType = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_RECEIVERTYPE));
		mReceiverid = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_RECEIVERID));
		mReceiverName = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_RECEIVERNAME));
		mReceiverDomain = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_EXTSTR));
		mPicUrls = c.getString(c.getColumnIndex(DBColumns.Moments.COLUMN_PICURLS));
		// Set because the moment was just read from the table.
		mStoraged = true;
	}

	public ContentValues getSaveContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(DBColumns.Moments.COLUMN_ID, mId);
		cv.put(DBColumns.Moments.COLUMN_UUID, mUUID);
		cv.put(DBColumns.Moments.COLUMN_USERID, mUserId);
		cv.put(DBColumns.Moments.COLUMN_USERNAME, mUserName);
		cv.put(DBColumns.Moments.COLUMN_CONTENT, mContent);
		cv.put(DBColumns.Moments.COLUMN_FROMSELF, mIsFromSelf);
		cv.put(DBColumns.Moments.COLUMN_SENDSUCCESS, mSendSuccess);
		cv.put(DBColumns.Moments.COLUMN_RELEASETIME, mReleaseTime);
		cv.put(DBColumns.Moments.COLUMN_TIMESTEMP, mTimestemp);
		cv.put(DBColumns.Moments.COLUMN_MOMENTTYPE, mMomentType);
		cv.put(DBColumns.Moments.COLUMN_RECEIVERTYPE, mReceiverType);
		cv.put(DBColumns.Moments.COLUMN_RECEIVERID, mReceiverid);
		cv.put(DBColumns.Moments.COLUMN_RECEIVERNAME, mReceiverName);
		cv.put(DBColumns.Moments.COLUMN_EXTSTR, mReceiverDomain);
		cv.put(DBColumns.Moments.COLUMN_PICURLS, mPicUrls);
		return cv;
	}

	@Override
	protected void onUpdateDB() {
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMoments, this);
	}

	public List<GComment> getComments() {
		// Returns the live list, so changes a caller makes to it affect this moment.
		return mComments;
	}

	public void addComment(GComment comment) {
		mComments.add(comment);
	}

	public void removeComment(GComment comment) {
		// Removes the first comment equal to the given one by GComment's equals; a comment that is
		// not in the list changes nothing.
		mComments.remove(comment);
	}

	public GComment getCommentById(Integer id) {
		for (GComment comment : mComments) {
			// A null id never matches, and when several comments share an id the first one added
			// is returned.
			if (id != null && id.equals(comment.getId())) {
				return comment;
			}
		}
		return null;
	}
}
