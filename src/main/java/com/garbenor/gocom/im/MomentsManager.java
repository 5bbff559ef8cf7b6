/*
 * A lazily created singleton that sends moments through the event manager and passes
 * unread-comment queries on to CommentsManager. startMomentSendTask first saves a moment through a
 * database event. It then queues either the photo upload or the publish event. initMomentSendTask
 * fills a map from the unsent-moments database event and starts each moment again. The last
 * login's file server address is also held here, set by callers.
 */
package com.garbenor.gocom.im;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The work circle's moments the user sends, and the unread comments (kept by CommentsManager). A
 * moment is stored before it is sent, so one that has not reached the server yet is sent again
 * after the next login.
 */
public class MomentsManager {

	private static MomentsManager sInstance;

	private String mLastIp;

	public static MomentsManager getInstance() {
		if (sInstance == null) {
			sInstance = new MomentsManager();
		}
		return sInstance;
	}

	private MomentsManager() {
	}

	/**
	 * Only passes the source on to CommentsManager.
	 */
	public void initial(String source) {
		CommentsManager.getInstance().initial(source);
	}

	public List<GComment> getUnreadComments() {
		return CommentsManager.getInstance().getUnreadComments();
	}

	public int getUnreadCommentsTotalCount() {
		return CommentsManager.getInstance().getUnreadCommentsTotalCount();
	}

	/** The file server of the last login, as "http://host:port/". */
	public String getLastIp() {
		return mLastIp;
	}

	public void setLastIp(String lastIp) {
		mLastIp = lastIp;
	}

	/** A local id for a moment not sent yet: negative, so it never meets a server's moment id. */
	public long getMomentIdCount() {
		// A call at 1000 ms gives -1000. Two calls within the same millisecond give the same id.
		return -System.currentTimeMillis();
	}

	/** Stores the moment, then uploads its photos (if any are not on the server yet) and publishes it. */
	public void startMomentSendTask(GCMoments moment) {
		// isStoraged stops a moment that is sent again from being saved a second time.
		if (!moment.isStoraged()) {
			AndroidEventManager.getInstance().runEvent(EventCode.DB_SaveMoments, moment);
		}
		// A moment with photos not yet uploaded goes to the upload. It is published at once when
		// it has no photos or they were already sent.
		if (!TextUtils.isEmpty(moment.getPicUrlString()) && !moment.photoSendSuccess) {
			AndroidEventManager.getInstance().pushEvent(EventCode.Upload_MomentPhotos, moment);
		} else {
			AndroidEventManager.getInstance().pushEvent(EventCode.START_ISSUE_MOMENT, moment);
		}
	}

	/** Sends again the moments stored and not sent yet. */
	public void initMomentSendTask() {
		Map<String, GCMoments> unsent = new HashMap<String, GCMoments>();
		// The database event fills the map in place; only its values are used here.
		AndroidEventManager.getInstance().runEvent(EventCode.DB_MomentsUnSend, unsent);
		for (GCMoments moment : unsent.values()) {
			startMomentSendTask(moment);
		}
	}
}
