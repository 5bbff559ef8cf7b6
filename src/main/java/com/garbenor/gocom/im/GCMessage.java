/*
 * Maps one message between three forms: a database row, the server's Message object, and
 * ContentValues for saving. The Cursor constructor and getSaveContentValues mirror each other
 * column for column, so a saved message reads back with the same fields. The Message constructor
 * first sets the sender, read and send state, then the session kind from m.type, then the message
 * type and urls from the first attachment present, with fileServerPrefix giving the url base.
 * onUpdateDB hands the message to the DB_SaveMessage event.
 */
package com.garbenor.gocom.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.EnhanceServiceNumber;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.im.DBColumns;
import com.garbenor.im.XMessage;

/**
 * The messenger's message: built locally, from a stored row (the message_* columns of DBColumns.Msg)
 * or from a message the server delivered in a session.
 */
public class GCMessage extends XMessage {

	public GCMessage(String id, int type) {
		super(id, type);
	}

	public GCMessage(Cursor c) {
		mId = getString(c, DBColumns.Msg.COLUMN_MSG_ID);
		mType = getInt(c, DBColumns.Msg.COLUMN_MSG_TYPE);
		mFromType = getInt(c, DBColumns.Msg.COLUMN_MSG_SESSION_TYPE);
		mMsgIdOfServer = getString(c, DBColumns.Msg.COLUMN_MSG_SEVERID);
		mSid = getString(c, DBColumns.Msg.COLUMN_MSG_SID);
		mSeqId = getString(c, DBColumns.Msg.COLUMN_MSG_SEQID);
		mLocalId = getString(c, DBColumns.Msg.COLUMN_MSG_LOCALID);
		mUserId = getString(c, DBColumns.Msg.COLUMN_MSG_USERID);
		mUserName = getString(c, DBColumns.Msg.COLUMN_MSG_USERNAME);
		mFrom = getString(c, DBColumns.Msg.COLUMN_MSG_FROM);
		mFromname = getString(c, DBColumns.Msg.COLUMN_MSG_FROM_NAME);
		mGroupId = getString(c, DBColumns.Msg.COLUMN_MSG_GROUPID);
		mGroupName = getString(c, DBColumns.Msg.COLUMN_MSG_GROUPNAME);
		mGroupAppId = getString(c, DBColumns.Msg.COLUMN_MSG_GROUPAPPID);
		mGroupAppName = getString(c, DBColumns.Msg.COLUMN_MSG_GROUPAPPNAME);
		mSceneType = getString(c, DBColumns.Msg.COLUMN_MSG_SCENETYPE);
		mMediaMsgType = getString(c, DBColumns.Msg.COLUMN_TYPE);
		mContent = getString(c, DBColumns.Msg.COLUMN_MSG_CONTENT);
		mExtString = getString(c, DBColumns.Msg.COLUMN_MSG_EXTSTR);
		mExtString2 = getString(c, DBColumns.Msg.COLUMN_MSG_EXTSTR2);
		mWebUrl = getString(c, DBColumns.Msg.COLUMN_MSG_WEB_URL);
		mAndroidUrl = getString(c, DBColumns.Msg.COLUMN_MSG_ANDROID_URL);
		mIosUrl = getString(c, DBColumns.Msg.COLUMN_MSG_IOS_URL);
		mVedioThumb = getString(c, DBColumns.Msg.COLUMN_MSG_VIDEOTHUMB);
		// Coordinates and scale are stored as text; null, or text that does not parse as a number,
		// becomes 0.
		mLatitude_x = parseDouble(getString(c, DBColumns.Msg.COLUMN_MSG_LATITUDE));
		mLongitude_y = parseDouble(getString(c, DBColumns.Msg.COLUMN_MSG_LONGITUDE));
		mMap_scale = (float) parseDouble(getString(c, DBColumns.Msg.COLUMN_MSG_SCALE));
		mLocationAdress = getString(c, DBColumns.Msg.COLUMN_MSG_LOCATION_ADDRESS);
		mEmotionId = getString(c, DBColumns.Msg.COLUMN_MSG_EMOTIONID);
		mEmotionIcon = getString(c, DBColumns.Msg.COLUMN_MSG_EMOTIONICON);
		mStatus = getString(c, DBColumns.Msg.COLUMN_MSG_STATUS);
		mProcess = getInt(c, DBColumns.Msg.COLUMN_MSG_PROCESS);
		mConfirmMessage = getString(c, DBColumns.Msg.COLUMN_MSG_CONFIRM);
		mMsgConfirmed = getString(c, DBColumns.Msg.COLUMN_MSG_ISCONFIRMED);
		mMarkDownUsing = getInt(c, DBColumns.Msg.COLUMN_MSG_MARKDOWN_TAG);
		mAddMemberCheckFlag = getInt(c, DBColumns.Msg.COLUMN_MSG_ADD_MEMBER_CHECK_FLAG);
		// These flags are stored as 1 or 0, and any other value reads as false.
		mFromSelf = getInt(c, DBColumns.Msg.COLUMN_MSG_FROMSELF) == 1;
		mReaded = getInt(c, DBColumns.Msg.COLUMN_MSG_ISREADED) == 1;
		mMsgDelete = getInt(c, DBColumns.Msg.COLUMN_MSG_ISDELETE) == 1;
		mSendTime = getLong(c, DBColumns.Msg.COLUMN_MSG_SENDTIME);
		mSendingTime = getInt(c, DBColumns.Msg.COLUMN_MSG_SENDINGTIME);
		mFlags = getInt(c, DBColumns.Msg.COLUMN_MSG_EXTENSION);
		// A stored session type of 0 is filled in as 2 when a group id is present and as 1
		// otherwise, e.g. a row with groupid set and type 0 reads as 2.
		if (!TextUtils.isEmpty(mGroupId) && mFromType == 0) {
			mFromType = 2;
		}
		if (mFromType == 0) {
			mFromType = 1;
		}
		mStoraged = true;
	}

	/** A message the server delivered inside a session (getmessage, roam and sync replies). */
	public GCMessage(Message m) {
		// Uses the sender's local id when there is one, and otherwise a new id from
		// buildMessageId.
		mId = TextUtils.isEmpty(m.localid) ? buildMessageId() : m.localid;
		mLocalId = m.localid;
		mMsgIdOfServer = m.msgid;
		mSid = m.sid;
		mSeqId = m.seqid;
		mMediaMsgType = m.type;
		mFrom = m.from;
		mFromname = m.fromname;
		// Multiplied by 1000 before storing, e.g. 1500000000 becomes 1500000000000; the Cursor
		// constructor reads the stored value back unchanged.
		mSendTime = m.sendtime * 1000;
		mConfirmMessage = m.confirm;
		mMsgDelete = m.isdeleted == 1;
		mFromSelf = GCApplication.isLocalUser(m.from);
		// A message the local user sent counts as read and as already sent successfully, and every
		// server message counts as uploaded.
		mReaded = mFromSelf;
		if (mFromSelf) {
			setSended();
			setSendSuccess(true);
		}
		setUploadSuccess(true);

		String type = m.type == null ? "" : m.type;
		// The session kind is decided before the attachment branch below, which needs mFromType to
		// pick the file folder.
		if ("grp".equals(type) || "b2g".equals(type) || "g2b".equals(type)) {
			mFromType = 2;
			mGroupId = m.guid;
			mGroupName = m.groupname;
			mUserId = m.from;
			mUserName = m.fromname;
			if (!"grp".equals(type)) {
				mSceneType = m.appname;
				mGroupAppId = m.appid;
				mGroupAppName = m.appname;
			}
		} else if ("b2p".equals(type) || "p2b".equals(type)) {
			mFromType = 5;
			mUserId = m.appid;
			mUserName = m.appname;
		} else {
			mFromType = 1;
			// In a one-to-one session the peer is the receiver when the local user sent the
			// message, and the sender otherwise.
			mUserId = mFromSelf ? m.to : m.from;
			mUserName = mFromSelf ? m.toname : m.fromname;
		}

		String msgtype = m.msgtype == null ? "" : m.msgtype;
		String server = fileServerPrefix(m);
		// Only the first part present is used, checked in this order; e.g. a message with both an
		// image and text becomes type 3 and its content is not set from the text.
		if (m.image != null) {
			mType = 3;
			setPhotoDownloadUrl(server + "custompics/" + m.image.url);
			setThumbPhotoDownloadUrl(server + "thumb/"
					+ (TextUtils.isEmpty(m.image.thumburl) ? m.image.url : m.image.thumburl));
			setDisplayName(m.image.url);
		} else if (m.sound != null) {
			mType = 2;
			String url = m.sound.getUrl();
			// Adds the file type when the url has no dot past its first character, e.g. "ab12"
			// with "amr" becomes "ab12.amr", while "ab.amr" stays as it is.
			if (url != null && url.lastIndexOf(".") <= 0 && !TextUtils.isEmpty(m.sound.getFiletype())) {
				url = url + "." + m.sound.getFiletype();
			}
			setVoiceDownloadUrl(server + "audios/" + url);
			setDisplayName(url);
			// The cast applies to the length before the multiply, e.g. a length of 3.7 gives 3 and
			// so 150 frames.
			setVoiceFrameCount((int) m.sound.getLength() * 50);
		} else if (m.movie != null) {
			mType = 4;
			setVideoDownloadUrl(server + "videos/" + m.movie.getUrl());
			setVedioThumb(server + "thumb/" + m.movie.getThumburl());
			setDisplayName(m.movie.getUrl());
			setVideoSeconds((int) m.movie.getLength());
		} else if (m.location != null) {
			mType = 17;
			setContent("[位置]");
			String image = m.location.image;
			// An image value that starts with http is used as a full url; anything else is a file
			// name under the server's custompics folder.
			setPhotoDownloadUrl(image != null && image.startsWith("http") ? image : server + "custompics/" + image);
			setDisplayName(m.location.image);
			mLatitude_x = m.location.x;
			mLongitude_y = m.location.y;
			mMap_scale = m.location.scale;
			mLocationAdress = m.location.label;
		} else if (m.file != null) {
			mType = 5;
			// Group sessions (mFromType 2) fetch from groupfile, and all others from offlinefile.
			setFileDownloadUrl(server + (mFromType == 2 ? "groupfile/" : "offlinefile/") + m.file.filetag);
			setDisplayName(m.file.filename);
			setFileTagName(m.file.filetag);
			setFileSize(m.file.filesize);
		} else if (m.emotion != null) {
			mType = 20;
			// Without a name the content is a fixed bracketed label; with one it is the name in
			// square brackets, e.g. "[smile]".
			setContent(TextUtils.isEmpty(m.emotion.emotionname) ? "[动态表情]" : "[" + m.emotion.emotionname + "]");
			mEmotionId = m.emotion.emotionid;
			mEmotionIcon = m.emotion.icon;
			setExtString2(m.emotion.emotionname);
		} else if (m.information != null) {
			mType = 15;
			Message.MInformation info = m.information;
			// The title goes first and each setExtStringNext call adds the next part in this
			// order, so the order decides where each part sits in mExtString.
			setExtString(info.title);
			setExtStringNext(info.description);
			setExtStringNext(info.sourceid);
			setExtStringNext(info.source);
			setExtStringNext(info.memo);
			// Prefers the android address and falls back to the web address when the android one
			// is empty.
			setExtString2(TextUtils.isEmpty(info.android) ? info.url : info.android);
			setExtString2Next(info.thumbUrl);
			mWebUrl = info.url;
			mAndroidUrl = info.android;
			mIosUrl = info.ios;
			// A sourceid of notification puts the app's notify label before the title; any other
			// sourceid puts the link label there.
			setContent("notification".equals(info.sourceid)
					? "[" + GCApplication.getApplication().getString(R.string.notify) + "]" + info.title
					: "[链接]" + info.title);
		} else if (m.revoke != null) {
			mType = 10;
			setContent((mFromSelf ? "你" : m.fromname)
					+ GCApplication.getApplication().getString(R.string.revoke_message_tip));
			// The whole revoke part is kept as JSON in mExtString.
			setExtString(new Gson().toJson(m.revoke));
		} else if (m.getEsn() != null) {
			mType = 12;
			EnhanceServiceNumber esn = m.getEsn();
			mProcess = esn.getProcess();
			mStatus = esn.getStatus();
			mWebUrl = esn.getUrl();
			mAndroidUrl = esn.getAndroidUrl();
			mIosUrl = esn.getIosUrl();
			// With process 61 the content is the title; any other process uses the notify text.
			setContent(esn.getProcess() == 61 ? esn.getTitle() : esn.getNotifyText());
			setPhotoDownloadUrl(esn.getImage());
			// The "" + prefix turns a null value into the four letters null.
			setExtString2("" + esn.getHead());
			setExtString2Next("" + esn.getTitle());
			setExtString2Next("" + esn.getDetail());
			setExtString2Next("" + new Gson().toJson(esn.getFormList()));
			setExtString2Next("" + new Gson().toJson(esn.getBtnList()));
			setExtString2Next(esn.getDirection());
		} else {
			// With no known attachment the message is text: type 23 when msgtype is confirm, else
			// 1; a missing text part leaves the content unset.
			mType = "confirm".equals(msgtype) ? 23 : 1;
			if (m.text != null) {
				setContent(m.text.getContent());
			}
		}
	}

	/** The file server the message names, as an url prefix ending in "/". */
	private static String fileServerPrefix(Message m) {
		// Takes the server of the same part the constructor picks, checked in the same order, so
		// the url base matches the attachment.
		String server = null;
		if (m.image != null) {
			server = m.image.fileserver;
		} else if (m.sound != null) {
			server = m.sound.getFileserver();
		} else if (m.movie != null) {
			server = m.movie.getFileserver();
		} else if (m.location != null) {
			server = m.location.fileserver;
		} else if (m.file != null) {
			server = m.file.fileserver;
		}
		if (TextUtils.isEmpty(server)) {
			// With no server named, e.g. for a text message, the global prefix from GCIMSystem is
			// used as it is.
			return GCIMSystem.getUrlPrefix();
		}
		return (server.startsWith("http") ? server : "http://" + server) + "/";
	}

	public String getLocalId() {
		return mLocalId;
	}

	@Override
	protected void onUpdateDB() {
		AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMessage, this);
	}

	/**
	 * Seqid is held as text but saved as a number: null, or a value that is not a whole number, is
	 * saved as 0.
	 */
	public ContentValues getSaveContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(DBColumns.Msg.COLUMN_MSG_ID, mId);
		cv.put(DBColumns.Msg.COLUMN_MSG_TYPE, mType);
		cv.put(DBColumns.Msg.COLUMN_MSG_SESSION_TYPE, mFromType);
		cv.put(DBColumns.Msg.COLUMN_MSG_SEVERID, mMsgIdOfServer);
		cv.put(DBColumns.Msg.COLUMN_MSG_SID, mSid);
		cv.put(DBColumns.Msg.COLUMN_MSG_SEQID, parseLong(mSeqId));
		cv.put(DBColumns.Msg.COLUMN_MSG_LOCALID, mLocalId);
		cv.put(DBColumns.Msg.COLUMN_MSG_USERID, mUserId);
		cv.put(DBColumns.Msg.COLUMN_MSG_USERNAME, mUserName);
		cv.put(DBColumns.Msg.COLUMN_MSG_FROM, mFrom);
		cv.put(DBColumns.Msg.COLUMN_MSG_FROM_NAME, mFromname);
		cv.put(DBColumns.Msg.COLUMN_MSG_GROUPID, mGroupId);
		cv.put(DBColumns.Msg.COLUMN_MSG_GROUPNAME, mGroupName);
		cv.put(DBColumns.Msg.COLUMN_MSG_GROUPAPPID, mGroupAppId);
		cv.put(DBColumns.Msg.COLUMN_MSG_GROUPAPPNAME, mGroupAppName);
		cv.put(DBColumns.Msg.COLUMN_MSG_SCENETYPE, mSceneType);
		cv.put(DBColumns.Msg.COLUMN_TYPE, mMediaMsgType);
		cv.put(DBColumns.Msg.COLUMN_MSG_CONTENT, mContent);
		cv.put(DBColumns.Msg.COLUMN_MSG_EXTSTR, mExtString);
		cv.put(DBColumns.Msg.COLUMN_MSG_EXTSTR2, mExtString2);
		cv.put(DBColumns.Msg.COLUMN_MSG_WEB_URL, mWebUrl);
		cv.put(DBColumns.Msg.COLUMN_MSG_ANDROID_URL, mAndroidUrl);
		cv.put(DBColumns.Msg.COLUMN_MSG_IOS_URL, mIosUrl);
		cv.put(DBColumns.Msg.COLUMN_MSG_VIDEOTHUMB, mVedioThumb);
		cv.put(DBColumns.Msg.COLUMN_MSG_LATITUDE, String.valueOf(mLatitude_x));
		cv.put(DBColumns.Msg.COLUMN_MSG_LONGITUDE, String.valueOf(mLongitude_y));
		cv.put(DBColumns.Msg.COLUMN_MSG_SCALE, String.valueOf(mMap_scale));
		cv.put(DBColumns.Msg.COLUMN_MSG_LOCATION_ADDRESS, mLocationAdress);
		cv.put(DBColumns.Msg.COLUMN_MSG_EMOTIONID, mEmotionId);
		cv.put(DBColumns.Msg.COLUMN_MSG_EMOTIONICON, mEmotionIcon);
		cv.put(DBColumns.Msg.COLUMN_MSG_STATUS, mStatus);
		cv.put(DBColumns.Msg.COLUMN_MSG_PROCESS, mProcess);
		cv.put(DBColumns.Msg.COLUMN_MSG_CONFIRM, mConfirmMessage);
		cv.put(DBColumns.Msg.COLUMN_MSG_ISCONFIRMED, mMsgConfirmed);
		cv.put(DBColumns.Msg.COLUMN_MSG_MARKDOWN_TAG, mMarkDownUsing);
		cv.put(DBColumns.Msg.COLUMN_MSG_ADD_MEMBER_CHECK_FLAG, mAddMemberCheckFlag);
		cv.put(DBColumns.Msg.COLUMN_MSG_FROMSELF, mFromSelf ? 1 : 0);
		cv.put(DBColumns.Msg.COLUMN_MSG_ISREADED, mReaded ? 1 : 0);
		cv.put(DBColumns.Msg.COLUMN_MSG_ISDELETE, mMsgDelete ? 1 : 0);
		cv.put(DBColumns.Msg.COLUMN_MSG_SENDTIME, mSendTime);
		cv.put(DBColumns.Msg.COLUMN_MSG_SENDINGTIME, mSendingTime);
		cv.put(DBColumns.Msg.COLUMN_MSG_EXTENSION, mFlags);
		return cv;
	}

	/**
	 * getColumnIndex returns -1 for a column the query lacks, and these helpers then return null
	 * or 0 instead of failing.
	 */
	private static String getString(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 ? null : c.getString(index);
	}

	private static int getInt(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 ? 0 : c.getInt(index);
	}

	private static long getLong(Cursor c, String column) {
		int index = c.getColumnIndex(column);
		return index < 0 ? 0 : c.getLong(index);
	}

	private static double parseDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
