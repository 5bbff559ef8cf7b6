/*
 * Process-wide holder of the local user's unread comments and their count. Each Comments_Change
 * event clears the list and reloads it by running DB_ReadComments with a shared parameter object,
 * then announces Comments_Changed. Callers read the list as an unmodifiable view.
 * clearUnreadCommentDot runs the same reload with a different source tag and then raises
 * ClearUnreadCommentDot.
 */
package com.garbenor.gocom.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.parampool.DBReadCommentsParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CommentsManager implements EventManager.OnEventListener {
    private static CommentsManager sInstance;

    /**
     * Starts as a synchronized list; initial() replaces it with the list from
     * loadPluginRecentChat.
     */
    private List<GComment> mListUnreadComment = Collections.synchronizedList(new LinkedList<GComment>());

    private int mUnreadCommentTotalCount = 0;

    /**
     * One parameter object is reused for every read; initial() refreshes its user and list before
     * each DB_ReadComments run.
     */
    final DBReadCommentsParam mCommentparam = new DBReadCommentsParam(GCApplication.getLocalUser(), null);//获取评论参数

    public static CommentsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommentsManager();
        }

        return sInstance;
    }

    private CommentsManager() {
        // onEventRunEnd acts only on Comments_Change, so the Comments_Changed it raises itself
        // doesn't start another reload.
        AndroidEventManager.getInstance().addEventListener(EventCode.Comments_Change, this, false);//评论发生变化
        AndroidEventManager.getInstance().addEventListener(EventCode.Comments_Changed, this, false);//评论已经变化runnend
    }

    public void initial(String source) {

        // Clearing first empties the old list, so views handed out earlier show it as empty rather
        // than stale.
        release();

        mCommentparam.mUserId = GCApplication.getLocalUser();
        mListUnreadComment = loadPluginRecentChat();
        // The new list goes into the parameter, so comments added to it by the DB_ReadComments
        // handler appear in this list.
        mCommentparam.mComments = mListUnreadComment;

        AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadComments, mCommentparam, source);

        // The count is the list size after runEvent returns; e.g. if the read has added 3 comments
        // by then, it is 3.
        mUnreadCommentTotalCount = mListUnreadComment.size();

    }

    public void release() {
        mListUnreadComment.clear();
        mUnreadCommentTotalCount = 0;
    }

    /**
     * Returns a new empty list each time; a subclass can override it to supply a different list.
     */
    protected List<GComment> loadPluginRecentChat() {
        return new ArrayList<GComment>();
    }

    protected void notifyRecentChatChanged() {
        AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged,
                Collections.unmodifiableList(mListUnreadComment));

    }

    @Override
    public void onEventRunEnd(Event evt) {
        if (evt.getEventCode() == EventCode.Comments_Change) {
            initial("getUnRead");//重新获取评论
            // Announced after the reload, so listeners see the fresh list and count.
            AndroidEventManager.getInstance().runEvent(EventCode.Comments_Changed);//评论已经变化
        }

    }

    public List<GComment> getUnreadComments() {
        return Collections.unmodifiableList(mListUnreadComment);
    }

    public int getUnreadCommentsTotalCount() {
        return mUnreadCommentTotalCount;
    }

    public void clearUnreadCommentDot() {

        initial("getUnReadAndUpdate");//重新获取评论

        AndroidEventManager.getInstance().runEvent(EventCode.ClearUnreadCommentDot);//清楚评论红点
    }


}
