/*
 * Moves a moment comment between a comments-table Cursor and the ContentValues used to write it
 * back, using the fields it inherits from XComment. The Cursor constructor reads every column by
 * name, so the query's column order doesn't matter. getSaveContentValues writes the same columns,
 * so a row that is read and then saved keeps its values. The state field stays on the object only.
 */
package com.garbenor.gocom.im;

import android.content.ContentValues;
import android.database.Cursor;

import com.garbenor.im.DBColumns;
import com.garbenor.im.XComment;

/**
 * A comment or like of a moment, stored in the signed-in user's comments table (the columns of
 * DBColumns.Comments).
 */
public class GComment extends XComment {

	public GComment(Integer id) {
		super(id);
	}

	/**
	 * The cursor must be on a row, and the query must include every column read here.
	 */
	public GComment(Cursor c) {
		super(c.getInt(c.getColumnIndex(DBColumns.Comments.COLUMN_ID)));
		mM_id = c.getInt(c.getColumnIndex(DBColumns.Comments.COLUMN_M_ID));
		mTimestemp = c.getLong(c.getColumnIndex(DBColumns.Comments.COLUMN_TIMESTEMP));
		mCommentType = c.getInt(c.getColumnIndex(DBColumns.Comments.COLUMN_COMMENT_TYPE));
		// The flags are stored as integers, and only 1 reads as true; 0 or any other value reads
		// as false.
		mIsReaded = c.getInt(c.getColumnIndex(DBColumns.Comments.COLUMN_ISREADED)) == 1;
		mIsfromself = c.getInt(c.getColumnIndex(DBColumns.Comments.COLUMN_ISFROMSELF)) == 1;
		mFrom_userid = c.getString(c.getColumnIndex(DBColumns.Comments.COLUMN_FROM_USERID));
		mFrom_username = c.getString(c.getColumnIndex(DBColumns.Comments.COLUMN_FROM_USERNAME));
		mTo_userid = c.getString(c.getColumnIndex(DBColumns.Comments.COLUMN_TO_USERID));
		mTo_username = c.getString(c.getColumnIndex(DBColumns.Comments.COLUMN_TO_USERNAME));
		mContent = c.getString(c.getColumnIndex(DBColumns.Comments.COLUMN_CONTENT));
		m_rContent = c.getString(c.getColumnIndex(DBColumns.Comments.COLUMN_R_CONTENT));
	}

	/**
	 * The state is held in memory only; getSaveContentValues never writes it.
	 */
	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public ContentValues getSaveContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(DBColumns.Comments.COLUMN_ID, mId);
		cv.put(DBColumns.Comments.COLUMN_M_ID, mM_id);
		cv.put(DBColumns.Comments.COLUMN_TIMESTEMP, mTimestemp);
		cv.put(DBColumns.Comments.COLUMN_COMMENT_TYPE, mCommentType);
		// A null flag is saved as false. Android stores a Boolean as 1 or 0, which the Cursor
		// constructor reads back as false or true.
		cv.put(DBColumns.Comments.COLUMN_ISREADED, mIsReaded != null && mIsReaded);
		cv.put(DBColumns.Comments.COLUMN_ISFROMSELF, mIsfromself != null && mIsfromself);
		cv.put(DBColumns.Comments.COLUMN_FROM_USERID, mFrom_userid);
		cv.put(DBColumns.Comments.COLUMN_FROM_USERNAME, mFrom_username);
		cv.put(DBColumns.Comments.COLUMN_TO_USERID, mTo_userid);
		cv.put(DBColumns.Comments.COLUMN_TO_USERNAME, mTo_username);
		cv.put(DBColumns.Comments.COLUMN_CONTENT, mContent);
		cv.put(DBColumns.Comments.COLUMN_R_CONTENT, m_rContent);
		return cv;
	}
}
