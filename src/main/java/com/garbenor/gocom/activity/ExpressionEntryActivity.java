/*
 * Shows a paged list of emotion packages and lets the user subscribe to or unsubscribe from each
 * one through the event manager. onCreate registers listeners for five event codes and pushes the
 * first GET_EMOTIONLIB_LIST request with start index "0" and page size 15. onEventRunEnd appends
 * each page to the adapter, keeps the last item's id as the next start index, and enables
 * pull-to-load only when a full page came back. A click on a package's download view sends
 * ADD_EMOTION or DELETE_EMOTION. The emotion and isClicked fields carry that single pending
 * request until a group success event or a "no" result arrives.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.ExpressionPackageAdapter;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.XChatEditView;
import com.garbenor.view.custom_listview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ExpressionEntryActivity extends GCBaseActivity implements
		XListView.IXListViewListener,ExpressionPackageAdapter.OnChildViewClickListener{
	/**
	 * Set true after each confirmed subscription change and never cleared here; being static, the
	 * value outlives this activity instance.
	 */
	public static boolean mChangEditView;
	private XListView listView;
	private TextView titleName,titleBack;
	/**
	 * Paging cursor sent with every list request: the id of the last loaded emotion, starting at
	 * "0".
	 */
	private String startIndex = "0";
	private static final int PAGE_COUNT = 15;
	/**
	 * Size of the most recent page; a value below PAGE_COUNT tells onLoadMore that the server has
	 * no more items.
	 */
	private int returnPageCount = 0;
	private ExpressionPackageAdapter msgAdapter;
	private LinearLayout noMsgTips;
	private ProgressBar proBar;
	/**
	 * The package whose subscribe or unsubscribe request is in flight; the success handlers change
	 * only this object.
	 */
	private Emotion emotion;
	/**
	 * Blocks a second click while a request is pending; each success, failure or offline path
	 * clears it.
	 */
	private boolean isClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addAndManageEventListener(EventCode.GET_EMOTIONLIB_LIST);
		addAndManageEventListener(EventCode.ADD_GROUP_EMOTION_SUCCESS);
		addAndManageEventListener(EventCode.DELETE_GROUP_EMOTION_SUCCESS);
		addAndManageEventListener(EventCode.ADD_EMOTION);
		addAndManageEventListener(EventCode.DELETE_EMOTION);
		listView = (XListView) findViewById(R.id.expresstion_package_listview);
		noMsgTips = (LinearLayout) findViewById(R.id.no_package_tips);
		proBar = (ProgressBar) findViewById(R.id.pro_bar);
		titleBack = (TextView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("表情");
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Both pull actions stay off until the first page shows whether more items exist.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		msgAdapter = new ExpressionPackageAdapter(this);
		msgAdapter.setOnChildViewClickListener(this);
		listView.setAdapter(msgAdapter);
		listView.setXListViewListener(this);
		// Arguments go as strings: start index, "1", then the page size.
		mEventManager.pushEvent(EventCode.GET_EMOTIONLIB_LIST,
				String.valueOf(startIndex), "1",
				String.valueOf(PAGE_COUNT));
		proBar.setVisibility(View.VISIBLE);
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, ExpressionEntryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Called when the activity is being destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests are paused only when the activity is destroyed without finishing, and only on
		// the main thread; Glide rejects the call once the activity is marked destroyed.
		if (Util.isOnMainThread() && !this.isFinishing()) {
			try {
				Glide.with(this).pauseRequests();
			} catch (IllegalArgumentException e) {
				// The activity is already destroyed, so its requests are cleared by Glide.
			}
		}
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onChildViewClicked(Object obj, int viewId, View view) {
		// Only the download view acts: a package already subscribed ("true") is unsubscribed, and
		// any other value leads to a subscribe request.
		if(viewId == R.id.ll_download){
			if(obj instanceof Emotion && !isClicked){
				isClicked = true;
				emotion = (Emotion) obj;
				if("true".equals(emotion.getSubscribed())){
					if (SystemUtils.isNetworkAvailable(this)) {
						showCustomProgressDialog();
						// DELETE_EMOTION takes a list, so the single package is wrapped in one.
						List<Emotion> list = new ArrayList<>();
						list.add(emotion);
						mEventManager.pushEvent(EventCode.DELETE_EMOTION, list);
					}else{
						// Offline, the flag is reset at once so the user can retry, since no
						// result event will come.
						isClicked = false;
						mToastManager.show("取消订阅失败");
					}
				}else{
					if (SystemUtils.isNetworkAvailable(this)) {
						showCustomProgressDialog();
						mEventManager.pushEvent(EventCode.ADD_EMOTION, emotion);
					}else{
						isClicked = false;
						mToastManager.show("订阅失败");
					}
				}
			}else{
				// Reached when a request is already pending or the object is not an Emotion;
				// losing the network clears the flag so a request that cannot finish no longer
				// blocks clicks.
				if (!SystemUtils.isNetworkAvailable(this)) {
					isClicked = false;
				}
			}
		}
	}

	/**
	 * True when the adapter holds more rows than are on screen; for example, 20 items with
	 * positions 0 to 9 visible gives 20 > 10.
	 */
	private boolean isFullScreen(){
		if (listView.getCount() > listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1) {
			return true;
		}else{
			return false;
		}
	}
	@Override
	public void onLoadMore() {
		// A short last page means the end was reached, so only the footer spinner is stopped;
		// after a full page of 15 the next request starts from startIndex.
		if (returnPageCount < PAGE_COUNT) {
			onLoad();
		} else {
			if (SystemUtils.isNetworkAvailable(this)) {
				mEventManager.pushEvent(EventCode.GET_EMOTIONLIB_LIST,
						String.valueOf(startIndex),
						"1", String
								.valueOf(PAGE_COUNT));
			} else {
				onLoad();
				mToastManager.show(R.string.toast_network_disconnect);
			}
		}
	}

	private void onLoad() {
		listView.stopLoadMore();
	}

	public void onBackPressed() {
		super.onBackPressed();
		dissmissCustomProgressDialog();
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if (eventCode == EventCode.GET_EMOTIONLIB_LIST) {
			// The footer and the initial progress bar are cleared whatever the outcome.
			onLoad();
			proBar.setVisibility(View.GONE);
			if (event.isSuccess()) {
				List<Emotion> list = (List<Emotion>) event
						.getReturnParamAtIndex(0);
				if (list != null) {
					returnPageCount = list.size();
					if (list.size() > 0) {
						msgAdapter.addAll(list);
						// An empty page leaves the cursor unchanged.
						startIndex = list.get(list.size() - 1).getId();
					}
					// For example, 15 returned items enable loading more, while 7 disable it.
					if(returnPageCount < PAGE_COUNT){
						listView.setPullLoadEnable(false);
					}else{
						listView.setPullLoadEnable(true);
					}
					// The empty tip depends on everything loaded across all pages, not only on
					// this page.
					if(msgAdapter.getCount()>0){
						noMsgTips.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}else{
						noMsgTips.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} else {
					mToastManager.show("表情包获取失败");
				}
			} else {
				mToastManager.show("表情包获取失败");
			}
		}else if(eventCode == EventCode.ADD_GROUP_EMOTION_SUCCESS){
			dissmissCustomProgressDialog();
			// A group success counts only if a click started it: the pending package's flag is
			// flipped, and the chat edit view's emotion board and this list are refreshed.
			if(emotion != null && isClicked){
				emotion.setSubscribed("true");
				XChatEditView.getInstance(this).refreshEmotionAdapterWholeBoard(0);
				msgAdapter.notifyDataSetChanged();
				mChangEditView = true;
				isClicked = false;
			}
		}else if(eventCode == EventCode.DELETE_GROUP_EMOTION_SUCCESS){
			dissmissCustomProgressDialog();
			if(emotion != null && isClicked){
				emotion.setSubscribed("false");
				XChatEditView.getInstance(this).refreshEmotionAdapterWholeBoard(0);
				msgAdapter.notifyDataSetChanged();
				mChangEditView = true;
				isClicked = false;
			}
		}else if(eventCode == EventCode.ADD_EMOTION){
			Sys sys = (Sys) event.getReturnParamAtIndex(0);
			// Only failure (no Sys, or result "no") is handled here; on success the dialog stays
			// open until ADD_GROUP_EMOTION_SUCCESS closes it.
			if(sys == null || "no".equals(sys.mAttris.getAttributeValue("result"))){
				dissmissCustomProgressDialog();
				isClicked = false;
				mToastManager.show("订阅失败");
			}
		}else if(eventCode == EventCode.DELETE_EMOTION){
			Sys sys = (Sys) event.getReturnParamAtIndex(0);
			if(sys == null || "no".equals(sys.mAttris.getAttributeValue("result"))){
				dissmissCustomProgressDialog();
				isClicked = false;
				mToastManager.show("取消订阅失败");
			}
		}
	}
}
