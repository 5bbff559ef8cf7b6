/*
 * Shows the list of system notices, loaded through the READ_SYSTEM_NOTIFY event and updated as
 * notice events arrive, and records how many were read. Vertical drags on the list slide the title
 * bar away or back, using paired translationY animations on the bar and the list. Tapping a
 * pending notice opens CheckRequestGroupActivity and parks the notice in addMemberCheckMap until a
 * CHECK_NOTIFY event carries its new state, which is then saved. On destroy the unread count of
 * the "systemnotify" recent chat is cleared.
 */
package com.garbenor.gocom.activity.message_center;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.SystemNotifyAdapter;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.SystemNotify;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统通知列表界面
 */
public class SystemNotifyListActivity extends GCBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private static final int MENUID_DELETE_RECORD = 1;
	private ListView mListView;
	private SystemNotifyAdapter mAdapter;
	
	protected View titleBar;
	
	private Animator mAnimationTitle;
	private Animator mAnimationContent;
	/**
	 * True while the title bar is shown, despite the name; it starts true because initShow leaves
	 * the bar in place.
	 */
	private boolean isTitleHide = true;
	
	/**
	 * Y of the touch-down and of the latest move, in pixels, compared by the touch listener.
	 */
	private float mFirstY;
	private float mCurrentY;

	/**触发动画偏移值*/
	private int mTouchSlop;
	/**
	 * Height of the title bar in pixels, which is also the distance both animations move.
	 */
	private float titleHeight;
	
	/**
	 * Notices opened for review, keyed by message id, waiting for their CHECK_NOTIFY result.
	 */
	private Map<String, SystemNotify> addMemberCheckMap = new HashMap<String, SystemNotify>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		mTitleShowConnectState = true;
		super.onCreate(arg0);
		startAnimation();
		titleBar = findViewById(R.id.viewTitle);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mAdapter = new SystemNotifyAdapter(this);
		mListView.setAdapter(mAdapter);
		addAndManageEventListener(EventCode.NOTIFY_SYSTEMNOTIFY_LIST);
		addAndManageEventListener(EventCode.CHECK_NOTIFY);
		addAndManageEventListener(EventCode.CHECK_RESULT_NOTIFY);
		addAndManageEventListener(EventCode.SYSTEM_NOTIFY_LIST_REFRESH);
		initData();
		
		// Drags shorter than 100 pixels leave the title alone.
		mTouchSlop = 100;
		titleHeight = getResources().getDimension(R.dimen.title_height);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mFirstY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					mCurrentY = event.getY();
					// Example: a touch down at y 300 and a move to y 420 gives 120 > 100, a
					// downward drag that shows the bar if it is hidden. Down at 500 and a move to
					// 380 is an upward drag that hides it, but only when the list fills the
					// screen.
					if(mCurrentY - mFirstY > mTouchSlop) {
						if(!isTitleHide) {
							showTitle();
							isTitleHide = true;
						}
					} else if(mFirstY - mCurrentY > mTouchSlop) {
						if(isFullScreen() && isTitleHide) {
							hideTitle();
							isTitleHide = false;
						}
					}
					break;

				default:
					break;
				}
				// Returning false lets the ListView still scroll and handle item clicks.
				return false;
			}
		});
		initShow();
	}
	
	private void startAnimation(){
		try {
			RelativeLayout view = (RelativeLayout) findViewById(R.id.view_container);  
			// Fades the container in; any exception is ignored so onCreate carries on.
			view.setAnimation(AnimationUtils.loadAnimation(this,R.anim.alpha_in_animation));  
		} catch (Exception e) {
		}
	}
	
	
	/** 全屏显示 */
	private boolean isFullScreen() {
		// While the last item is off screen, the list is longer than the view, so it counts as
		// full.
		if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
			// Child views exist only for visible rows, so the last row's child index is its
			// position minus the first visible position. An empty list yields index -1, a null
			// child and false.
			View lastChildView = mListView.getChildAt(mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition());
			if (lastChildView != null) {
				// Example: list height 1000, last row bottom 900 and title 150 give 1050 >= 1000,
				// so true. A bottom of 700 gives 850 < 1000, so false and the title is kept.
				if (mListView.getHeight() <= lastChildView.getBottom()+titleHeight) {
					return true;
				} else
					return false;

			} else
				return false;
		}
		return true;
	}
	
	private void initShow() {
		// Running animators are cancelled first so two animations never drive the same
		// translationY at once; hideTitle and showTitle do the same.
		if(mAnimationTitle != null && mAnimationTitle.isRunning()) {
			mAnimationTitle.cancel();
		}
		if(mAnimationContent != null && mAnimationContent.isRunning()) {
			mAnimationContent.cancel();
		}
		// The title stays at 0 while the list is pushed down by titleHeight so it sits below the
		// bar.
		mAnimationTitle = ObjectAnimator.ofFloat(titleBar, "translationY", 0, 0);
		mAnimationContent = ObjectAnimator.ofFloat(mListView, "translationY", 0, titleHeight);
		mAnimationTitle.start();
		mAnimationContent.start();
	}

	private void hideTitle() {
		if(mAnimationTitle != null && mAnimationTitle.isRunning()) {
			mAnimationTitle.cancel();
		}
		if(mAnimationContent != null && mAnimationContent.isRunning()) {
			mAnimationContent.cancel();
		}
		// The bar slides up by its full height while the list moves up from titleHeight to 0 to
		// fill the space; showTitle reverses both moves.
		mAnimationTitle = ObjectAnimator.ofFloat(titleBar, "translationY", 0, -titleHeight);
		mAnimationContent = ObjectAnimator.ofFloat(mListView, "translationY", titleHeight, 0);
		mAnimationTitle.start();
		mAnimationContent.start();
	}
	
	private void showTitle() {
		if(mAnimationTitle != null && mAnimationTitle.isRunning()) {
			mAnimationTitle.cancel();
		}
		if(mAnimationContent != null && mAnimationContent.isRunning()) {
			mAnimationContent.cancel();
		}
		mAnimationTitle = ObjectAnimator.ofFloat(titleBar, "translationY", -titleHeight, 0);
		mAnimationContent = ObjectAnimator.ofFloat(mListView, "translationY", 0, titleHeight);
		mAnimationTitle.start();
		mAnimationContent.start();
	}
	
	private void initData() {
		// runEvent returns the list as its first return value; when that is null the adapter keeps
		// its current items.
		List<SystemNotify> systemNotifys = (List<SystemNotify>) mEventManager.runEvent(EventCode.READ_SYSTEM_NOTIFY).getReturnParamAtIndex(0);
		if (systemNotifys != null) {
			mAdapter.replaceAll(systemNotifys);
			// Stores the number of notices shown as the count of read system messages.
			SharedPreferencesUtils.getInstance().setReadSystemMessageCount(systemNotifys.size());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mListView.setOnItemClickListener(null);
		mListView.setOnItemLongClickListener(null);
		
		RecentChat rc = RecentChatManager.getInstance().getRecentChat("systemnotify");
		if(rc != null){
			RecentChatManager.getInstance().clearUnreadMessageCount(rc);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.system_notify;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.NOTIFY_SYSTEMNOTIFY_LIST) {
			SystemNotify systemNotify = (SystemNotify) event.getParamAtIndex(0);
			// containSN keeps the same notice from being listed twice.
			if (!mAdapter.containSN(systemNotify)) {
				mAdapter.addItem(systemNotify);
			}
			
		} else if (code == EventCode.CHECK_NOTIFY) {
			// Parameter 0 is the message id and parameter 1 the new check state; only notices in
			// addMemberCheckMap are changed.
			changeAddMemberCheckState((String) event.getParamAtIndex(0), (Integer)event.getParamAtIndex(1));
			
		} else if (code == EventCode.CHECK_RESULT_NOTIFY) {
			String msgId = (String) event.getParamAtIndex(0);
			int checkState = (Integer) event.getParamAtIndex(1);
			// Unlike CHECK_NOTIFY, this updates any notice found in the adapter, but only in
			// memory.
			SystemNotify si = mAdapter.findItem(msgId);
			if (si != null) {
				si.setCheckState(checkState);
				mAdapter.notifyDataSetChanged();
			}
			
		} else if (code == EventCode.SYSTEM_NOTIFY_LIST_REFRESH) {
			initData();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object itemObj = parent.getItemAtPosition(position);
		if(itemObj!=null && (itemObj instanceof SystemNotify)){
			setTag((SystemNotify)itemObj);
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object itemObj = parent.getItemAtPosition(position);
		// setTag receives the item even when it is null or not a SystemNotify.
		setTag(itemObj);
		if(itemObj!=null && (itemObj instanceof SystemNotify)){
			SystemNotify si = (SystemNotify)itemObj;
			// Only check state 0, pending, opens the review page; a tap on any other state does
			// nothing more.
			if(si.getCheckState() == 0){ // 待处理
				CheckRequestGroupActivity.launch(this, si.getUserId(), si.getUserName(), si.getGroupId(), si.getGroupName(), si.getMsgId());
				addToCheckMap(si);
			}
		}
	}
	
	public void addToCheckMap(SystemNotify notify){
		// The first entry for a message id is kept; repeated taps do not replace it.
		if(!addMemberCheckMap.containsKey(notify.getMsgId())){
			addMemberCheckMap.put(notify.getMsgId(), notify);
		}
	}
	
	public void changeAddMemberCheckState(String messageId,int checkState){
		// Unknown ids are ignored. A known entry is saved through onUpdateDB, the list is redrawn,
		// and the entry is removed so a repeated result for the same id does nothing.
		if(addMemberCheckMap.containsKey(messageId)){
			SystemNotify si = addMemberCheckMap.get(messageId);
			si.setCheckState(checkState);
			si.onUpdateDB();
			mAdapter.notifyDataSetChanged();
			addMemberCheckMap.remove(messageId);
		}
	}
}
