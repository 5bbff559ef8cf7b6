/*
 * Shows the whitelist users in a list and lets the user delete one or add more. Each fetch goes
 * through the event manager as GC_GetWhitelist, both when the screen is created and on every
 * resume. The result arrives in onEventRunEnd, which drops duplicate users and rebuilds the
 * adapter. A long press keeps the pressed item in the activity tag and shows a one-item menu.
 * Choosing delete sends MODIFYWHITELIST with that user's id, and when that event ends the list is
 * fetched again. The title-right button opens the recent-user picker and hands it the current
 * deduplicated list.
 */
package com.garbenor.gocom.activity.personal_center.whitelists;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.message_center.RecentUserActivity;
import com.garbenor.gocom.activity.personal_center.ChooseBaseActivity;
import com.garbenor.gocom.adapter.AddWhiteListAdapter;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.dialog.MenuDialog;

import java.util.ArrayList;

/****
 * 
 *         白名单列表页面
 */
public class WhiteListActivity extends ChooseBaseActivity implements
		AddWhiteListAdapter.OnChildViewClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	private AddWhiteListAdapter mAdapter;
	private ListView mlListView;
	private static final int MENU_ID_DELETE = 1;
	/**
	 * Number of distinct users from the last successful fetch, set together with clearRepeatList.
	 */
	private int whilteListCount;
	/**
	 * Deduplicated result of the last successful fetch; it backs the adapter and goes to the
	 * picker, and stays null until a fetch succeeds.
	 */
	private ArrayList<User> clearRepeatList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whitelist);
		addImageButtonInTitleRight(R.drawable.selector_creategrp);
		// Both codes must be registered so that their completions reach onEventRunEnd below.
		addAndManageEventListener(EventCode.GC_GetWhitelist);
		addAndManageEventListener(EventCode.MODIFYWHITELIST);
		getWhiteList();
		mlListView = (ListView) findViewById(R.id.whitelist_lv);
		mlListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWhiteList();
	}

	/**
	 * Only queues the request; the users arrive asynchronously in onEventRunEnd.
	 */
	public void getWhiteList() {
		AndroidEventManager.getInstance().pushEvent(EventCode.GC_GetWhitelist);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onChildViewClicked(Object obj, int id, View view) {
		switch (id) {
		case R.id.ivwhitelistinfo:
			launchDetails(obj);
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		Object obj = parent.getItemAtPosition(pos);
		// A null item still returns true, which consumes the long press without opening the menu.
		if (obj == null)
			return true;
		// The menu callback receives only the menu id, so the pressed item is kept in the tag for
		// onMenuItemClick to read.
		setTag(obj);
		showMenuDialog();
		return true;
	}

	public void showMenuDialog() {
		try {
			MenuDialog dialog = new MenuDialog(this);
			dialog.addItem(MENU_ID_DELETE, getResources().getString(R.string.delete));
			dialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClickListener(int id) {
					onMenuItemClick(id);
				}
			});
			dialog.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onMenuItemClick(int id) {
		switch (id) {
		case MENU_ID_DELETE:
			try {
				Object data = getTag();
				// Only a User is deleted; its id is sent as a one-element list in the third event
				// parameter.
				if (data instanceof User) {
					// This dialog is dismissed when MODIFYWHITELIST ends, whether the change
					// succeeded or failed.
					showCustomProgressDialog();
					User user = (User) data;
					ArrayList<String> list = new ArrayList<String>();
					list.add(user.getId());
					AndroidEventManager.getInstance().pushEvent(EventCode.MODIFYWHITELIST, null,
							list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.whitelist;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		RecentUserActivity.launch(this);
		// Sends the list as it stands now, which is null if no fetch has succeeded yet.
		mEventManager.pushEvent(EventCode.SELECTED_USERS, clearRepeatList);
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, WhiteListActivity.class);
		// With CLEAR_TOP, an instance already in the back stack is reused and the activities above
		// it are finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	protected View addImageButtonInTitleRight(int backgroundId) {
		ImageButton btn = new ImageButton(this);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setImageResource(backgroundId);
		// Adds 60 pixels of left padding so the icon sits away from the title.
		btn.setPadding(60, 0, 0, 0);
		addViewInTitleRight(btn, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, SystemUtils.dipToPixel(this, 14),
				SystemUtils.dipToPixel(this, 10));
		return btn;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.GC_GetWhitelist) {
			if (event.isSuccess()) {
				if (event.getReturnParamAtIndex(0) != null) {
					ArrayList<User> lt = (ArrayList<User>) event
							.getReturnParamAtIndex(0);
					// contains() relies on User.equals and keeps the first occurrence in order, so
					// [A, B, A] becomes [A, B].
					clearRepeatList = new ArrayList<User>();
					for (User user : lt) {
						if (!clearRepeatList.contains(user)) {
							clearRepeatList.add(user);
						}
					}
					whilteListCount = clearRepeatList.size();
					// The adapter is replaced on each fetch rather than refreshed, so it always
					// wraps the newest list.
					mAdapter = new AddWhiteListAdapter(this, clearRepeatList);
					mAdapter.setOnChildViewClickListener(this);
					mlListView.setAdapter(mAdapter);
				}
			}

		} else if (code == EventCode.MODIFYWHITELIST) {
			// The dialog is closed and the list fetched again on both success and failure, so the
			// screen shows the server's current state.
			dissmissCustomProgressDialog();
			AndroidEventManager.getInstance().pushEvent(EventCode.GC_GetWhitelist);
		}
	}

}
