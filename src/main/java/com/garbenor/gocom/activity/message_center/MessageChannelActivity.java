/*
 * Shows the user's subscribed channel chats in a list and keeps it in step with chat, unread,
 * unsubscribe and pin events by reloading it from RecentChatManager. It also keeps the folded
 * "channelfold" recent entry's preview text matching the first channel in the list. A long press
 * stores the row as the activity tag, which the menu dialog and its handler read back to delete,
 * pin or unpin it. A tap opens ChannelChatActivity. Vertical drags over the list slide the title
 * bar out and back, using two shared animators and the isTitleHide flag.
 */
package com.garbenor.gocom.activity.message_center;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.RecentChatAdapter;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.im.StatusBarManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.dialog.MenuDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//订阅号界面
public class MessageChannelActivity extends GCBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Menu item ids added to MenuDialog in showMenuDialog and matched again in onMenuItemClick.
     */
    private static final int			MENUID_DELETE_RECORD = 1;
    private static final int 			MENUID_SET_TOPRECENT = 3;
    private static final int 			MENUID_CANCLE_TOPRECENT = 4;
    private RecentChatAdapter 			mAdapter;
    private ListView 					mListView;

    protected View 						titleBar;

    /**
     * The last started title and list animators; each show/hide cancels any still running before
     * starting new ones, so two animations never drive the same translationY at once.
     */
    private Animator 					mAnimationTitle;
    private Animator 					mAnimationContent;

    /**
     * True while the title is in view (the start state and after showTitle), false after
     * hideTitle; it keeps a long drag from restarting the same animation on every move event.
     */
    private boolean 					isTitleHide = true;

    /**
     * Y of the ACTION_DOWN that started the current gesture; every move is measured against it,
     * not against the previous move.
     */
    private float mFirstY;
    private float mCurrentY;
    /**
     * Fixed drag distance in pixels, set to 100 in onCreate, that a finger must travel before the
     * title reacts.
     */
    private int   mTouchSlop;
    /**
     * Title bar height in pixels, read from R.dimen.title_height; it is both how far the title
     * slides and how far the list is pushed down.
     */
    private float titleHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the flag is in place for whatever the base class does
        // during its own onCreate.
        mTitleShowConnectState = true;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it looks up view_container; any failure there is
        // swallowed and the screen simply shows without the fade.
        startAnimation();
        titleBar = findViewById(R.id.viewTitle);

        mListView = (ListView) findViewById(R.id.lv);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mAdapter = new RecentChatAdapter(this);
        mListView.setAdapter(mAdapter);
        // Fills the adapter before any event listener is registered, so the first refresh
        // triggered by an event replaces an already loaded list.
        initData();

        addAndManageEventListener(EventCode.RecentChannelChatChanged);
        addAndManageEventListener(EventCode.RecentChatChanged);
        addAndManageEventListener(EventCode.UnreadMessageCountChanged);
        addAndManageEventListener(EventCode.DB_DeleteMessage,true);
        addAndManageEventListener(EventCode.PUSH_CHANNEL_UNSUBSCRIBE,true);
        addAndManageEventListener(EventCode.ADD_TOP_SUCCESS);
        addAndManageEventListener(EventCode.DELETE_TOP_SUCCESS);
        addAndManageEventListener(EventCode.TopChannelRecentChatChanged);

        mTouchSlop = 100;

        // getDimension returns a float already converted to pixels, which matches the pixel units
        // of translationY and MotionEvent.getY.
        titleHeight = getResources().getDimension(R.dimen.title_height);

        // Dragging down more than 100 px from the touch-down point brings the title back; dragging
        // up more than 100 px hides it, but only when the list is long enough to fill the screen.
        // Example: down at y=500, move to y=380 gives 120 > 100, so the title hides.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mFirstY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurrentY = event.getY();
                        if (mCurrentY - mFirstY > mTouchSlop) {
                            if (!isTitleHide) {
                                showTitle();
                                isTitleHide = true;
                            }
                        } else if (mFirstY - mCurrentY > mTouchSlop) {
                            if (isFullScreen() && isTitleHide) {
                                hideTitle();
                                isTitleHide = false;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the ListView, so scrolling, taps and long
                // presses keep working under this listener.
                return false;
            }
        });

        // Must come after titleHeight is read, because it offsets the list by that height.
        initShow();

    }

    /**
     * setAnimation attaches the fade-in to the container so it plays when the view is next drawn,
     * rather than starting it at once.
     */
    private void startAnimation(){
        try{
            RelativeLayout mLayout= (RelativeLayout)findViewById(R.id.view_container);
            Animation mAnimation= AnimationUtils.loadAnimation(this, R.anim.alpha_in_animation);
            mLayout.setAnimation(mAnimation);
        }catch (Exception e){

        }
    }

    // The list fills the screen unless its last item is visible and ends above the title height
    private boolean isFullScreen() {
        // Example: list height 1000, last row bottom 850, titleHeight 120 gives 1000 <= 970, which
        // is false, so the title stays. If the last row's child view cannot be found, the list
        // also counts as not full.
        if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
            View lastChild = mListView.getChildAt(mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition());
            return lastChild != null && mListView.getHeight() <= lastChild.getBottom() + titleHeight;
        }
        return true;
    }

    /**
     * Sets the start layout to match isTitleHide = true: the title stays at 0 and the list is
     * moved down by titleHeight so it sits below the title.
     */
    private void initShow(){
        // 初始话动画状态
        if (mAnimationTitle != null && mAnimationTitle.isRunning()) {
            mAnimationTitle.cancel();
        }
        if (mAnimationContent != null && mAnimationContent.isRunning()) {
            mAnimationContent.cancel();
        }

        // A 0-to-0 animation leaves the title where it is but still replaces mAnimationTitle, so
        // later cancels act on a known animator.
        mAnimationTitle = ObjectAnimator.ofFloat(titleBar, "translationY", 0, 0);
        mAnimationContent = ObjectAnimator.ofFloat(mListView, "translationY", 0, titleHeight);
        mAnimationTitle.start();
        mAnimationContent.start();
    }
    /**
     * Slides the title up from 0 to -titleHeight while the list moves from titleHeight back to 0,
     * taking over the freed space; with titleHeight 120 both move 120 px up together.
     */
    private void hideTitle() {
        if (mAnimationTitle != null && mAnimationTitle.isRunning()) {
            mAnimationTitle.cancel();
        }
        if (mAnimationContent != null && mAnimationContent.isRunning()) {
            mAnimationContent.cancel();
        }

        mAnimationTitle = ObjectAnimator.ofFloat(titleBar, "translationY", 0, -titleHeight);
        mAnimationContent = ObjectAnimator.ofFloat(mListView, "translationY", titleHeight, 0);
        mAnimationTitle.start();
        mAnimationContent.start();
    }
    /**
     * The reverse of hideTitle: the title returns from -titleHeight to 0 and the list moves down
     * from 0 to titleHeight.
     */
    private void showTitle() {
        if (mAnimationTitle != null && mAnimationTitle.isRunning()) {
            mAnimationTitle.cancel();
        }
        if (mAnimationContent != null && mAnimationContent.isRunning()) {
            mAnimationContent.cancel();
        }

        mAnimationTitle = ObjectAnimator.ofFloat(titleBar, "translationY", -titleHeight, 0);
        mAnimationContent = ObjectAnimator.ofFloat(mListView, "translationY", 0, titleHeight );
        mAnimationTitle.start();
        mAnimationContent.start();
    }

    /**
     * Rebuilds the manager's channel list and then replaces the whole adapter content with it;
     * most event branches below call this before reading item 0.
     */
    private void initData() {
        RecentChatManager.getInstance().initialChannelList();
        List<RecentChat> mList = RecentChatManager.getInstance().getAllRecentChannelChat();
        mAdapter.replaceAll(mList);
    }

    /**
     * Clears the item listeners after the base teardown, so a late click cannot reach a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mListView.setOnItemClickListener(null);
        mListView.setOnItemLongClickListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared static flag each time this screen comes to the front.
        MessageActivity.isFromChat = true;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleTextStringId = R.string.subscription;
        baseAttribute.mAddBackButton = true;
    }
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int code = event.getEventCode();
        // Only when the changed channel is now the first list item does the fold preview change.
        // Example: name "News", content "Hello" becomes "News:Hello"; content already "News:Hello"
        // is kept as is; empty content becomes "".
        if(code == EventCode.RecentChannelChatChanged) {
            initData();
            RecentChat param = (RecentChat)event.getParamAtIndex(0);
            RecentChat recent = (RecentChat)mAdapter.getItem(0);
            if (recent.getId().equals(param.getId())) {
                RecentChat subScriptionRecent = RecentChatManager.getInstance().getRecentChat("channelfold");
                // With no "channelfold" entry there is nothing to keep in sync, so the handler
                // stops after the reload.
                if (subScriptionRecent == null) {
                    return;
                }

                if (!TextUtils.isEmpty(param.getContent()) && param.getContent().startsWith(param.getName() + ":")) {
                    subScriptionRecent.setContent(param.getContent());
                }else {
                    subScriptionRecent.setContent(TextUtils.isEmpty(param.getContent())? "" : param.getName() + ":" + param.getContent());
                }

                mEventManager.pushEvent(EventCode.DB_SaveRecentChat, subScriptionRecent);
                mEventManager.pushEvent(EventCode.Recent_ContentChange, "channelfold", subScriptionRecent.getContent(), -1);
            }

        }else if(code == EventCode.RecentChatChanged) {
            initData();
            RecentChat subScriptionRecent = RecentChatManager.getInstance().getRecentChat("channelfold");
            if (subScriptionRecent != null) {
                if (mAdapter.getCount() > 0) {
                    RecentChat recent = (RecentChat)mAdapter.getItem(0);
                    String content = recent.getContent();
                    // String.replace removes every occurrence of "name:", not only a leading one.
                    String newContent = !TextUtils.isEmpty(subScriptionRecent.getContent()) ? subScriptionRecent.getContent().replace(recent.getName() + ":", "") : "";
                    if (!newContent.equals(recent.getContent())) {
                        subScriptionRecent.setContent(TextUtils.isEmpty(content) || content.startsWith(recent.getName() + ":") ? content : recent.getName() + ":" + content);
                        subScriptionRecent.setTime(recent.getTime());

                        mEventManager.pushEvent(EventCode.DB_SaveRecentChat, subScriptionRecent);
                        mEventManager.pushEvent(EventCode.Recent_ContentChange, "channelfold", recent.getContent(), -1);
                    }
                } else {
                    if (!TextUtils.isEmpty(subScriptionRecent.getContent())) {
                        subScriptionRecent.setContent("");
                        mEventManager.pushEvent(EventCode.DB_SaveRecentChat, subScriptionRecent);
                        mEventManager.pushEvent(EventCode.Recent_ContentChange, "channelfold", "", -1);
                    }
                }
            }
        } else  if (code == EventCode.UnreadMessageCountChanged) {
            initData();
        } else if (code == EventCode.UNSUBSCRIBE_SERVICENUMBER) {
            // The RecentChat for this code travels as the second event parameter, not the first.
            RecentChat param = (RecentChat)event.getParamAtIndex(1);
            deleteRecentChat(param);
        } else if (code == EventCode.PUSH_CHANNEL_UNSUBSCRIBE) {
           initData();

        } else if (code == EventCode.ADD_TOP_SUCCESS) {
            RecentChat param = (RecentChat)event.getParamAtIndex(0);
            param.setTop(1);
            mEventManager.pushEvent(EventCode.DB_SaveRecentChat, param);
            List<RecentChat> mList = RecentChatManager.getInstance().getAllRecentChannelChat();
            mAdapter.replaceAll(mList);
            mEventManager.pushEvent(EventCode.TopChannelRecentChatChanged);
            TopRecentChatManager.getInstance().addTopRecent(param.getId());
        } else if (code == EventCode.DELETE_TOP_SUCCESS) {
            // Mirrors the pin branch with top = 0, but removes the id from TopRecentChatManager
            // before announcing TopChannelRecentChatChanged.
            RecentChat param = (RecentChat)event.getParamAtIndex(0);
            param.setTop(0);
            mEventManager.pushEvent(EventCode.DB_SaveRecentChat, param);
            List<RecentChat> mList = RecentChatManager.getInstance().getAllRecentChannelChat();
            mAdapter.replaceAll(mList);
            TopRecentChatManager.getInstance().deleteTopRecent(param.getId(), null);
            mEventManager.pushEvent(EventCode.TopChannelRecentChatChanged);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        if(o != null) {
            if(o instanceof RecentChat) {
                setTag((RecentChat)o);
                showMenuDialog();
            }
        }
        return true;
    }

    /**
     * Always offers delete, plus either pin or unpin depending on the tagged chat's current top
     * state. The dialog is shown only when the tag holds a RecentChat.
     */
    public void showMenuDialog(){
        try {
            MenuDialog menuDialog = new MenuDialog(this);

            Object tag = getTag();
            if(tag!=null&&tag instanceof RecentChat){
                RecentChat mRecentChat = (RecentChat)tag;
                menuDialog.addItem(MENUID_DELETE_RECORD, getResources().getString(R.string.delete_record));
                if(!mRecentChat.isTop()){
                    menuDialog.addItem(MENUID_SET_TOPRECENT,getResources().getString(R.string.set_toprecent));
                }else {
                    menuDialog.addItem(MENUID_CANCLE_TOPRECENT,getResources().getString(R.string.cancel_toprecent));
                }
                menuDialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClickListener(int menuId) {
                        onMenuItemClick(menuId);
                    }
                });
                menuDialog.showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete happens locally at once. Pin and unpin need a network connection: they set the
     * matching GCApplication flag and push addTop or deleteTop, or show a failure toast when
     * offline. The local top flag is only changed when ADD_TOP_SUCCESS or DELETE_TOP_SUCCESS
     * arrives.
     */
    public void onMenuItemClick(final int menuId) {
        try {
            Object o2 = getTag();
            if (o2 != null && o2 instanceof RecentChat) {
                RecentChat recentChat = (RecentChat) o2;
                if (menuId == MENUID_DELETE_RECORD) {
                    if (recentChat != null) {
                        recentChat.getUnreadMessageCount();
                    }
                    deleteRecentChat(recentChat);
                } else if(menuId == MENUID_SET_TOPRECENT){
                    if(SystemUtils.isNetworkAvailable(this)) {
                        GCApplication.topTag = true;
                        mEventManager.pushEvent(EventCode.addTop, recentChat);
                    }else {
                        mToastManager.show(R.string.topmessage_faile);
                    }
                } else if(menuId == MENUID_CANCLE_TOPRECENT) {
                    if(SystemUtils.isNetworkAvailable(this)) {
                        GCApplication.cancelTopTag = true;
                        mEventManager.pushEvent(EventCode.deleteTop, recentChat);
                    }else {
                        mToastManager.show(R.string.cancel_topmessage_faile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        setTag(o);
        if(o != null) {
            if(o instanceof RecentChat) {
                RecentChat r = (RecentChat)o;
                try {
                    StatusBarManager.getInstance().clearStatusBar();
                    String app= GCApplication.getGoComIMConfig().getDomain()+":"+r.getId()+":"+r.getName();
                    Map<String,String> map=new HashMap<String, String>();
                    map.put("app",app);
                    MobclickAgent.onEvent(this, "EnterApp", map);
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("app",app);
                    Appsee.addEvent("EnterApp", dataMap);
                    // 10: channel chat
                    if(r.getActivityType() == 10) {
                        Intent intent = new Intent(this,ChannelChatActivity.class);
                        intent.putExtra("id", r.getId());
                        intent.putExtra("name", r.getName());
                        intent.putExtra("sid", r.getSessionId());
                        // A chat seqId of 0 is passed through unchanged. Otherwise the larger of
                        // the stored last sequence id and the chat's own is sent. Example: chat
                        // 40, stored 55 sends 55.
                        if(r.getSeqId()==0) {
                            intent.putExtra("seqid", r.getSeqId());
                        } else {
                            long lastSeqId = GCApplication.getMessageLastSeqId("", r.getSessionId(), 0, "");
                            if(lastSeqId > r.getSeqId()){
                                intent.putExtra("seqid", lastSeqId);
                            }else {
                                intent.putExtra("seqid", r.getSeqId());
                            }
                        }
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops the entry from the manager, then saves the record with unread count 0 and delete flag
     * 1. It then broadcasts the unread change through runEvent instead of pushEvent, and requests
     * deletion of the messages stored for the chat's id and session.
     */
    private void deleteRecentChat(RecentChat recentChat){
        RecentChatManager.getInstance().deleteRecentChat(recentChat.getId());
        recentChat.setUnreadMessageCount(0);
        recentChat.setDelete(1);
        AndroidEventManager.getInstance().pushEvent(EventCode.DB_SaveRecentChat, recentChat);
        mEventManager.runEvent(EventCode.UnreadMessageCountChanged, recentChat);
        mEventManager.pushEvent(EventCode.DB_DeleteMessage, recentChat.getId(),null,null ,null,null,recentChat.getSessionId());
        mEventManager.pushEvent(EventCode.RecentChatDraftChanged);
    }
}
