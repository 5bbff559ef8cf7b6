/*
 * Holds one chat message and derives the rest from its fields. Typed accessors read and write
 * parts of the shared string fields through getPart and setPart, and the send, upload and download
 * states are bits of mFlags. File paths are built under the chat's folder from IMFilePathManager,
 * and the uploading and downloading questions go to the processor singletons. Subclasses store the
 * message through onUpdateDB, which updateDB calls only after setStoraged.
 */
package com.garbenor.im;

import android.text.TextUtils;

import com.garbenor.im.messageprocessor.FileMessageDownloadProcessor;
import com.garbenor.im.messageprocessor.FileMessageUploadProcessor;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VideoMessageDownloadProcessor;
import com.garbenor.im.messageprocessor.VideoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VoiceMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;

import java.io.File;
import java.util.UUID;

/**
 * Base of a chat message. Like the message table, one stored field carries several typed values:
 * mExtString holds the file size, voice frame count, video seconds or the photo url of its type
 * (info messages chain several parts with EXT_SPLIT); mExtString2 holds the display name and the
 * file tag as parts 0 and 1 (or the chained parts of info and status messages); mContent holds
 * the text, or the thumbnail, voice, video or file url.
 */
public abstract class XMessage {

	/**
	 * Separator of the parts in mExtString and mExtString2. It has no regex metacharacters, so
	 * String.split matches it literally; a part that itself contained it would read back as two
	 * parts.
	 */
	public static final String EXT_SPLIT = "!~~~~!";

	/**
	 * Bits of mFlags, and they combine: sent, sent successfully and uploaded is 1|2|4 = 7.
	 * FLAG_SENDED and FLAG_DOWNLOADED are only ever set here, while the other two can be cleared
	 * through setFlag.
	 */
	protected static final int FLAG_SENDED = 1;
	protected static final int FLAG_SEND_SUCCESS = 2;
	protected static final int FLAG_UPLOAD_SUCCESS = 4;
	protected static final int FLAG_DOWNLOADED = 8;

	/**
	 * mId also names the message's files, since getFileName returns it, and getFilePath falls back
	 * to it before a server id exists.
	 */
	protected String mId;
	protected int mType;
	protected int mFromType = 1;
	protected String mMsgIdOfServer;
	protected String mSid;
	protected String mSeqId;
	protected String mLocalId;
	protected String mUserId;
	protected String mUserName;
	protected String mFrom;
	protected String mFromname;
	protected String mGroupId;
	protected String mGroupName;
	protected String mGroupAppId;
	protected String mGroupAppName;
	protected String mSceneType;
	protected String mMediaMsgType;
	protected String mContent;
	/**
	 * Holds whichever typed value the message type uses. setFileSize, setVoiceFrameCount,
	 * setVideoSeconds and setPhotoDownloadUrl each overwrite the whole string, chained parts
	 * included.
	 */
	protected String mExtString;
	/**
	 * Parts 0 and 1 are written one at a time by setPart, so setting one keeps the other.
	 */
	protected String mExtString2;
	protected String mWebUrl;
	protected String mAndroidUrl;
	protected String mIosUrl;
	protected String mVedioThumb;
	protected double mLatitude_x;
	protected double mLongitude_y;
	protected float mMap_scale;
	protected String mLocationAdress;
	protected String mEmotionId;
	protected String mEmotionIcon;
	protected String mStatus;
	protected int mProcess;
	protected String mConfirmMessage;
	protected String mMsgConfirmed;
	protected int mMarkDownUsing;
	protected int mAddMemberCheckFlag;
	protected boolean mFromSelf;
	protected boolean mReaded;
	protected boolean mMsgDelete;
	protected long mSendTime;
	protected int mSendingTime;
	protected int mFlags;
	/**
	 * Set only by setStoraged and never cleared; while it is false, updateDB does nothing.
	 */
	protected boolean mStoraged;

	protected String mIfNeedNotify;
	protected String mIfNeedSend;
	protected String mIsFromWebShare;
	protected String mResendTimes = "0";
	protected boolean mShowSysMessage;
	protected int mIsGroupDisabled;
	protected String mBig;
	protected String mSupplier;
	protected int mVideoOrAudioMessage;
	protected int mVideoOrientation;
	protected String mVideoFilePath;
	protected boolean mUploadEmotion;
	protected boolean mUserMultiTransfer;
	protected boolean mGroupMultiTransfer;

	/**
	 * A new random UUID string each call; used as an id, it also becomes the name of the message's
	 * local files.
	 */
	public static String buildMessageId() {
		return UUID.randomUUID().toString();
	}

	protected XMessage() {
	}

	/**
	 * The no-argument constructor leaves mId and mType unset; this one fixes both, and neither has
	 * a setter here.
	 */
	public XMessage(String id, int type) {
		mId = id;
		mType = type;
	}

	/** Writes the message back to the database; only a message already stored is written. */
	public void updateDB() {
		if (isStoraged()) {
			onUpdateDB();
		}
	}

	protected abstract void onUpdateDB();

	public String getId() {
		return mId;
	}

	public int getType() {
		return mType;
	}

	public int getFromType() {
		return mFromType;
	}

	public void setFromType(int fromType) {
		mFromType = fromType;
	}

	public String getMsgIdOfServer() {
		return mMsgIdOfServer;
	}

	public void setMsgIdOfServer(String msgIdOfServer) {
		mMsgIdOfServer = msgIdOfServer;
	}

	public String getSid() {
		return mSid;
	}

	public void setSid(String sid) {
		mSid = sid;
	}

	public String getSeqId() {
		return mSeqId;
	}

	public void setSeqId(String seqId) {
		mSeqId = seqId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getFrom() {
		return mFrom;
	}

	public String getFromname() {
		return mFromname;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public boolean isFromGroup() {
		// An empty group id counts as none, so such a message is treated as one to one and its
		// files go under mUserId.
		return !TextUtils.isEmpty(mGroupId);
	}

	/** The group of a group message, else the user on the other side (the receiver of an own message). */
	public String getOtherSideId() {
		return isFromGroup() ? mGroupId : mUserId;
	}

	public String getGroupAppId() {
		return mGroupAppId;
	}

	public void setGroupAppId(String groupAppId) {
		mGroupAppId = groupAppId;
	}

	public String getmGroupAppName() {
		return mGroupAppName;
	}

	public void setmGroupAppName(String groupAppName) {
		mGroupAppName = groupAppName;
	}

	public String getSceneType() {
		return mSceneType;
	}

	public void setSceneType(String sceneType) {
		mSceneType = sceneType;
	}

	/** The packet's own type (p2p, grp, b2g, b2p ...). */
	public String getMessageType() {
		// Returns mMediaMsgType, the string written by setMediaMsgType; the numeric type comes
		// from getType.
		return mMediaMsgType;
	}

	public void setMediaMsgType(String mediaMsgType) {
		mMediaMsgType = mediaMsgType;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setTipText(String text) {
		// mContent is shared with the text and the download urls, so a tip replaces whichever of
		// them was there.
		setContent(text);
	}

	public String getmExtString() {
		return mExtString;
	}

	public void setExtString(String extString) {
		mExtString = extString;
	}

	public void setExtStringNext(String next) {
		// Appends one part: "a" followed by next "b" gives "a!~~~~!b". From null or empty it
		// yields "!~~~~!b", so part 0 is empty and the new value is part 1.
		mExtString = (mExtString == null ? "" : mExtString) + EXT_SPLIT + next;
	}

	public String getExtString(int index) {
		return getPart(mExtString, index);
	}

	public void setExtString2(String extString2) {
		mExtString2 = extString2;
	}

	public void setExtString2Next(String next) {
		// Same rule as setExtStringNext, so each call adds one part at the end of mExtString2.
		mExtString2 = (mExtString2 == null ? "" : mExtString2) + EXT_SPLIT + next;
	}

	public String getExtString2(int index) {
		return getPart(mExtString2, index);
	}

	protected static String getPart(String joined, int index) {
		if (joined == null) {
			return "";
		}
		// The limit -1 keeps trailing empty parts, so "a!~~~~!" has two parts, "a" and "".
		String[] parts = joined.split(EXT_SPLIT, -1);
		// Null, or an index past the last part, gives "" and never null.
		return parts.length > index ? parts[index] : "";
	}

	protected static String setPart(String joined, int index, String value) {
		// Rebuilds the joined string with the part at index replaced and pads with empty parts as
		// needed. Null with index 1 and "t" gives "!~~~~!t"; "x!~~~~!t" with index 0 and "Ann"
		// gives "Ann!~~~~!t".
		String[] parts = joined == null ? new String[0] : joined.split(EXT_SPLIT, -1);
		StringBuilder sb = new StringBuilder();
		// Runs to the longer of the old part count and index+1, so the parts after index are kept.
		for (int i = 0; i < Math.max(parts.length, index + 1); i++) {
			if (i > 0) {
				sb.append(EXT_SPLIT);
			}
			sb.append(i == index ? value : (i < parts.length ? parts[i] : ""));
		}
		return sb.toString();
	}

	public String getDisplayName() {
		// Null only while mExtString2 is null; once a file tag is set, the display name reads ""
		// instead.
		return mExtString2 == null ? null : getExtString2(0);
	}

	public void setDisplayName(String displayName) {
		mExtString2 = setPart(mExtString2, 0, displayName);
	}

	public String getFileTagName() {
		// Part 1 of mExtString2, or "" when it has fewer parts.
		return getExtString2(1);
	}

	public void setFileTagName(String fileTagName) {
		mExtString2 = setPart(mExtString2, 1, fileTagName);
	}

	public long getFileSize() {
		try {
			// An empty, non-numeric or url value fails to parse and gives 0, as on a photo message
			// whose mExtString is its url.
			return Long.parseLong(getExtString(0));
		} catch (Exception e) {
			return 0;
		}
	}

	public void setFileSize(long fileSize) {
		mExtString = String.valueOf(fileSize);
	}

	public int getVoiceFrameCount() {
		// Reads the same part 0 as the file size and the video seconds; only the message type
		// tells which one it is.
		try {
			return Integer.parseInt(getExtString(0));
		} catch (Exception e) {
			return 0;
		}
	}

	public void setVoiceFrameCount(int count) {
		mExtString = String.valueOf(count);
	}

	/** 50 AMR frames a second, at least 1. */
	public int getVoiceSeconds() {
		// Integer division truncates: 120 frames give 2 and 99 give 1, while fewer than 50 frames
		// or an unparsable count give 0, which becomes 1.
		int seconds = getVoiceFrameCount() / 50;
		return seconds <= 0 ? 1 : seconds;
	}

	public int getVideoSeconds() {
		try {
			return Integer.parseInt(getExtString(0));
		} catch (Exception e) {
			return 0;
		}
	}

	public void setVideoSeconds(int seconds) {
		mExtString = String.valueOf(seconds);
	}

	public String getPhotoDownloadUrl() {
		// Returns the raw mExtString, not part 0, so any chained parts come back joined.
		return mExtString;
	}

	public void setPhotoDownloadUrl(String url) {
		mExtString = url;
	}

	public String getThumbPhotoDownloadUrl() {
		// The thumbnail, voice, video and file urls all live in mContent, so a message holds only
		// the one its type uses.
		return mContent;
	}

	public void setThumbPhotoDownloadUrl(String url) {
		mContent = url;
	}

	public String getVoiceDownloadUrl() {
		return mContent;
	}

	public void setVoiceDownloadUrl(String url) {
		mContent = url;
	}

	public String getVideoDownloadUrl() {
		return mContent;
	}

	public void setVideoDownloadUrl(String url) {
		mContent = url;
	}

	public String getFileDownloadUrl() {
		return mContent;
	}

	public void setFileDownloadUrl(String url) {
		mContent = url;
	}

	public String getVideoThumb() {
		return mVedioThumb;
	}

	public void setVedioThumb(String url) {
		mVedioThumb = url;
	}

	public String getWebUrl() {
		return mWebUrl;
	}

	public void setWebUrl(String url) {
		mWebUrl = url;
	}

	public String getAndroidUrl() {
		return mAndroidUrl;
	}

	public void setAndroidUrl(String url) {
		mAndroidUrl = url;
	}

	public String getIosUrl() {
		return mIosUrl;
	}

	public void setIosUrl(String url) {
		mIosUrl = url;
	}

	public double getLatitude_x() {
		return mLatitude_x;
	}

	public void setLatitude_x(double latitude) {
		mLatitude_x = latitude;
	}

	public double getLongitude_y() {
		return mLongitude_y;
	}

	public void setLongitude_y(double longitude) {
		mLongitude_y = longitude;
	}

	public float getMap_scale() {
		return mMap_scale;
	}

	public void setMap_scale(float scale) {
		mMap_scale = scale;
	}

	public String getLocationAdress() {
		return mLocationAdress;
	}

	public void setLocationAdress(String adress) {
		mLocationAdress = adress;
	}

	public String getEmotionId() {
		return mEmotionId;
	}

	public void setEmotionId(String emotionId) {
		mEmotionId = emotionId;
	}

	public String getEmotionIcon() {
		return mEmotionIcon;
	}

	public void setEmotionIcon(String emotionIcon) {
		mEmotionIcon = emotionIcon;
	}

	public String getmStatus() {
		return mStatus;
	}

	public void setmStatus(String status) {
		mStatus = status;
	}

	public void setmProcess(int process) {
		mProcess = process;
	}

	public String isConfirmMessage() {
		return mConfirmMessage;
	}

	public void setConfirmMessage(String confirm) {
		mConfirmMessage = confirm;
	}

	public String isMessageConfirmed() {
		return mMsgConfirmed;
	}

	public void setMsgConfirmed(String confirmed) {
		mMsgConfirmed = confirmed;
	}

	public void setMarkDownUsing(int markDownUsing) {
		mMarkDownUsing = markDownUsing;
	}

	public int getAddMemberCheckFlag() {
		return mAddMemberCheckFlag;
	}

	public boolean isFromSelf() {
		return mFromSelf;
	}

	public void setFromSelf(boolean fromSelf) {
		mFromSelf = fromSelf;
	}

	public boolean isReaded() {
		return mReaded;
	}

	public void setReaded(boolean readed) {
		mReaded = readed;
	}

	public boolean isMsgDelete() {
		return mMsgDelete;
	}

	public long getSendTime() {
		return mSendTime;
	}

	public void setSendTime(long sendTime) {
		mSendTime = sendTime;
	}

	/** Epoch seconds of the last send attempt. */
	public int getSendingTime() {
		return mSendingTime;
	}

	public void setSendingTime(int sendingTime) {
		mSendingTime = sendingTime;
	}

	public boolean isSended() {
		return (mFlags & FLAG_SENDED) != 0;
	}

	public void setSended() {
		mFlags |= FLAG_SENDED;
	}

	public boolean isSendSuccess() {
		return (mFlags & FLAG_SEND_SUCCESS) != 0;
	}

	public void setSendSuccess(boolean success) {
		setFlag(FLAG_SEND_SUCCESS, success);
	}

	public boolean isUploadSuccess() {
		return (mFlags & FLAG_UPLOAD_SUCCESS) != 0;
	}

	public void setUploadSuccess(boolean success) {
		setFlag(FLAG_UPLOAD_SUCCESS, success);
	}

	public boolean isDownloaded() {
		return (mFlags & FLAG_DOWNLOADED) != 0;
	}

	public void setDownloaded() {
		mFlags |= FLAG_DOWNLOADED;
	}

	private void setFlag(int flag, boolean on) {
		// Sets or clears one bit and leaves the others, so clearing FLAG_SEND_SUCCESS from 7 gives
		// 5.
		mFlags = on ? (mFlags | flag) : (mFlags & ~flag);
	}

	public boolean isStoraged() {
		return mStoraged;
	}

	public void setStoraged() {
		mStoraged = true;
	}

	public String getIfNeedNotify() {
		return mIfNeedNotify;
	}

	public void setIfNeedNotify(String ifNeedNotify) {
		mIfNeedNotify = ifNeedNotify;
	}

	public String getIfNeedSend() {
		return mIfNeedSend;
	}

	public void setIfNeedSend(String ifNeedSend) {
		mIfNeedSend = ifNeedSend;
	}

	public void setIsFromWebShare(String isFromWebShare) {
		mIsFromWebShare = isFromWebShare;
	}

	public String getIsFromWebShare() {
		return mIsFromWebShare;
	}

	public String getResendTime() {
		return mResendTimes;
	}

	public void setResendTimes(String resendTimes) {
		mResendTimes = resendTimes;
	}

	public boolean isShowSysMessage() {
		return mShowSysMessage;
	}

	public void setShowSysMessage(boolean show) {
		mShowSysMessage = show;
	}

	public int getIsGroupDisabled() {
		return mIsGroupDisabled;
	}

	public void setIsGroupDisabled(int disabled) {
		mIsGroupDisabled = disabled;
	}

	public String isBig() {
		return mBig;
	}

	public void setBig(String big) {
		mBig = big;
	}

	public String IsSupplier() {
		return mSupplier;
	}

	public void setSupplier(String supplier) {
		mSupplier = supplier;
	}

	public int getVideoOrAudioMessage() {
		return mVideoOrAudioMessage;
	}

	public void setVideoOrAudioMessage(int kind) {
		mVideoOrAudioMessage = kind;
	}

	public void setVideoOrientation(int orientation) {
		mVideoOrientation = orientation;
	}

	public boolean isUploadEmotion() {
		return mUploadEmotion;
	}

	public void setUpLoadEmotion(boolean uploadEmotion) {
		mUploadEmotion = uploadEmotion;
	}

	public boolean isUserMultiTransfer() {
		return mUserMultiTransfer;
	}

	public boolean isGroupMultiTransfer() {
		return mGroupMultiTransfer;
	}

	/** The name the message's file has on this device and on the file server: the message id. */
	public String getFileName() {
		return mId;
	}

	private String getFolder() {
		// Asking for any of the paths below creates the chat folder as a side effect. With neither
		// a group id nor a user id, the user's top message folder is used.
		return IMFilePathManager.getInstance().getMessageFolderPath(getOtherSideId());
	}

	public String getPhotoFilePath() {
		return getFolder() + File.separator + getFileName();
	}

	public String getThumbPhotoFilePath() {
		// The names below all keep the message id and differ only by prefix or suffix, so a
		// message's photo, thumbnail, emotion, voice, video and video thumbnail files can share
		// one folder.
		return getFolder() + File.separator + "thumb_" + getFileName();
	}

	public boolean isPhotoFileExists() {
		return new File(getPhotoFilePath()).exists();
	}

	public boolean isThumbPhotoFileExists() {
		return new File(getThumbPhotoFilePath()).exists();
	}

	public String getUploadEmotionPath() {
		return getFolder() + File.separator + "emotion_" + getFileName();
	}

	public String getVoiceFilePath() {
		return getFolder() + File.separator + getFileName() + ".amr";
	}

	public String getVideoFilePath() {
		// A path set by setVideoFilePath wins over the derived one; an empty one falls back to
		// <id>.mp4.
		if (!TextUtils.isEmpty(mVideoFilePath)) {
			return mVideoFilePath;
		}
		return getFolder() + File.separator + getFileName() + ".mp4";
	}

	public void setVideoFilePath(String path) {
		mVideoFilePath = path;
	}

	public String getVideoThumbFilePath() {
		return getFolder() + File.separator + getFileName() + ".jpeg";
	}

	public boolean isVideoThumbFileExists() {
		return new File(getVideoThumbFilePath()).exists();
	}

	/** A file lives under the server id once the server has one, under the local id before. */
	public String getFilePath() {
		// Without a server id the file is <chat folder>/<id>. After setMsgIdOfServer gives a
		// non-empty id it becomes <chat folder>/<server id>, and isFileExists then looks for that
		// name.
		return IMFilePathManager.getInstance().getMessageIdOfServerFilePath(this,
				TextUtils.isEmpty(mMsgIdOfServer) ? mId : mMsgIdOfServer);
	}

	public boolean isFileExists() {
		return new File(getFilePath()).exists();
	}

	public boolean isPhotoUploading() {
		// The transfer questions below pass this message to the processor singletons and keep no
		// state here.
		return PhotoMessageUploadProcessor.getInstance().isUploading(this);
	}

	public int getPhotoUploadPercentage() {
		return PhotoMessageUploadProcessor.getInstance().getUploadPercentage(this);
	}

	public boolean isThumbPhotoDownloading() {
		// Thumbnail queries pass true and the video and file queries pass false to the same
		// two-argument calls.
		return PhotoMessageDownloadProcessor.getInstance().isDownloading(this, true);
	}

	public int getThumbPhotoDownloadPercentage() {
		return PhotoMessageDownloadProcessor.getInstance().getDownloadPercentage(this, true);
	}

	public boolean isVoiceUploading() {
		return VoiceMessageUploadProcessor.getInstance().isUploading(this);
	}

	public boolean isVoiceDownloading() {
		// The voice download state comes from the play processor.
		return VoicePlayProcessor.getInstance().isDownloading(this);
	}

	public boolean isVideoUploading() {
		return VideoMessageUploadProcessor.getInstance().isUploading(this);
	}

	public int getVideoUploadPercentage() {
		return VideoMessageUploadProcessor.getInstance().getUploadPercentage(this);
	}

	public boolean isVideoDownloading() {
		return VideoMessageDownloadProcessor.getInstance().isDownloading(this, false);
	}

	public int getVideoDownloadPercentage() {
		return VideoMessageDownloadProcessor.getInstance().getDownloadPercentage(this, false);
	}

	public boolean isFileUploading() {
		return FileMessageUploadProcessor.getInstance().isUploading(this);
	}

	public int getFileUploadPercentage() {
		return FileMessageUploadProcessor.getInstance().getUploadPercentage(this);
	}

	public boolean isFileDownloading() {
		return FileMessageDownloadProcessor.getInstance().isDownloading(this, false);
	}

	public int getFileDownloadPercentage() {
		return FileMessageDownloadProcessor.getInstance().getDownloadPercentage(this, false);
	}
}
