/*
 * Builds the recent-chat list from RecentChatManager on create, on every resume and after each
 * chat-related event, always by replacing the adapter's whole contents through refresh. A tap
 * picks the chat screen from the chat's ActivityType. A long press opens a MenuDialog whose choice
 * is routed to onMenuItemClick. Pinning and unpinning go out as addTop/deleteTop events, and their
 * answers come back as ADD_TOP_SUCCESS or DELETE_TOP_SUCCESS; there the chat's flag, its stored
 * row and TopRecentChatManager are brought in line before the list is redrawn. The public static
 * isFromChat flag is shared with other screens and is cleared here once acted on.
 */
package com.garbenor.gocom.activity.message_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.CaptureActivity;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.RecentChatAdapter;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.im.StatusBarManager;
import com.garbenor.recentchatprovider.ActivityType;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.dialog.MenuDialog;

/**
 * 消息列表 (the main screen's first tab): the recent chats of RecentChatManager, pinned ones
 * first, with the service channels and the system notices folded into one row each when folding
 * is on. A row opens its chat; a long press deletes it or pins it. The title shows the state of
 * the IM connection.
 */
public class MessageActivity extends GCBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Menu ids passed to MenuDialog.addItem and matched again in onMenuItemClick; they only need
	 * to differ from one another.
	 */
	private static final int MENUID_DELETE_RECORD = 1;
	private static final int MENUID_SET_TOPRECENT = 3;
	private static final int MENUID_CANCLE_TOPRECENT = 4;

	/** Set when the chats may have changed while the list was not shown (a chat screen, the server's pinned list); the list is read again on resume. */
	public static boolean isFromChat;

	private RecentChatAdapter mAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class sets the
		// screen up.
		mTitleShowConnectState = true;
		super.onCreate(savedInstanceState);
		// The scan button is added only when the config value equals "true"; its click lands in
		// onTitleRightButtonClicked.
		if (AppConfig.getUi_entry_scan().equals("true")) {
			addButtonInTitleRight(R.string.scan_qrcode);
		}
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mAdapter = new RecentChatAdapter(this);
		mListView.setAdapter(mAdapter);

		// Every one of these events ends in onEventRunEnd, and each path there finishes with
		// refresh.
		addAndManageEventListener(EventCode.RecentChatChanged);
		addAndManageEventListener(EventCode.UnreadMessageCountChanged);
		addAndManageEventListener(EventCode.RecentChatDraftChanged);
		addAndManageEventListener(EventCode.Recent_ContentChange);
		addAndManageEventListener(EventCode.ADD_TOP_SUCCESS);
		addAndManageEventListener(EventCode.DELETE_TOP_SUCCESS);
		refresh();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.message;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before initial() runs, so one setting causes exactly one reload;
		// refresh runs on every resume either way.
		if (isFromChat) {
			isFromChat = false;
			RecentChatManager.getInstance().initial();
		}
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mListView.setOnItemClickListener(null);
		mListView.setOnItemLongClickListener(null);
	}

	/**
	 * Gives the adapter the manager's full current list, so every caller gets a complete redraw
	 * rather than an incremental one.
	 */
	private void refresh() {
		mAdapter.replaceAll(RecentChatManager.getInstance().getAllRecentChat());
		// Off the window (another tab shown) the list no longer hears its adapter: it lays out again when it comes back.
		mListView.requestLayout();
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		CaptureActivity.launch(this, false, null, 0);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// Parameter 0 is the chat id and parameter 1 the new content; an id the manager no longer
		// knows only redraws.
		if (code == EventCode.Recent_ContentChange) {
			// A deletion in a chat shows the chat's new last message, or nothing.
			RecentChat chat = RecentChatManager.getInstance().getRecentChat((String) event.getParamAtIndex(0));
			if (chat != null) {
				chat.setContent((String) event.getParamAtIndex(1));
				mEventManager.pushEvent(EventCode.DB_SaveRecentChat, chat);
			}
			refresh();
		} else if (code == EventCode.ADD_TOP_SUCCESS || code == EventCode.DELETE_TOP_SUCCESS) {
			RecentChat chat = (RecentChat) event.getParamAtIndex(0);
			// The event code alone decides the new state, e.g. DELETE_TOP_SUCCESS gives top =
			// false.
			boolean top = code == EventCode.ADD_TOP_SUCCESS;
			// The chat's settings screen may have taken the answer already.
			if (chat != null && chat.isTop() != top) {
				// setTop takes 1 or 0. For example, ADD_TOP_SUCCESS on an unpinned chat stores 1,
				// saves the row and adds the id to TopRecentChatManager; a chat already pinned
				// skips all three.
				chat.setTop(top ? 1 : 0);
				mEventManager.pushEvent(EventCode.DB_SaveRecentChat, chat);
				if (top) {
					TopRecentChatManager.getInstance().addTopRecent(chat.getId());
				} else {
					TopRecentChatManager.getInstance().deleteTopRecent(chat.getId(), null);
				}
			}
			refresh();
		} else if (code == EventCode.RecentChatChanged || code == EventCode.UnreadMessageCountChanged
				|| code == EventCode.RecentChatDraftChanged) {
			refresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only RecentChat items open anything; any other item at that position is ignored.
		Object o = parent.getItemAtPosition(position);
		if (!(o instanceof RecentChat)) {
			return;
		}
		RecentChat r = (RecentChat) o;
		// Notifications in the status bar are cleared before any chat screen opens.
		StatusBarManager.getInstance().clearStatusBar();
		int type = r.getActivityType();
		if (type == ActivityType.SingleChat) {
			SingleChatActivity.launch(this, r.getId(), r.getName(), null, r.getSessionId());
		} else if (type == ActivityType.GroupChat || type == ActivityType.DiscussionChat) {
			GroupChatActivity.launch(this, r.getId(), r.getName(), null, r.getSessionId());
		} else if (type == ActivityType.BIZ) {
			BusinessChatActivity.launch(this, r.getId(), r.getName());
		} else if (type == ActivityType.Channel) {
			ChannelChatActivity.launch(this, r.getId(), r.getName(), 0, 0, false, null, true, r.getSessionId());
		} else if (type == ActivityType.ChannelFold) {
			startActivity(new Intent(this, MessageChannelActivity.class));
		} else if (type == ActivityType.SystemNotifyFold) {
			startActivity(new Intent(this, SystemNotifyListActivity.class));
		} else {
			// Types without their own branch are resolved to a class name and started with the
			// chat's id and name as the "id" and "name" extras; a type with no class name does
			// nothing.
			String className = ActivityType.getActivityClassName(type);
			if (className != null) {
				Intent intent = new Intent();
				intent.setClassName(this, className);
				intent.putExtra("id", r.getId());
				intent.putExtra("name", r.getName());
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object o = parent.getItemAtPosition(position);
		if (!(o instanceof RecentChat)) {
			// Returning true consumes the long press even for non-chat items, so no normal click
			// follows it.
			return true;
		}
		final RecentChat chat = (RecentChat) o;
		// When the screen is hosted inside a parent activity, the dialog is attached to that
		// parent; otherwise it is attached to this screen.
		MenuDialog menuDialog = new MenuDialog(getParent() != null ? getParent() : this);
		menuDialog.addItem(MENUID_DELETE_RECORD, getString(R.string.delete_record));
		// The folded rows stand for several chats and cannot be pinned.
		if (chat.getActivityType() != ActivityType.ChannelFold && chat.getActivityType() != ActivityType.SystemNotifyFold) {
			if (chat.isTop()) {
				menuDialog.addItem(MENUID_CANCLE_TOPRECENT, getString(R.string.cancel_toprecent));
			} else {
				menuDialog.addItem(MENUID_SET_TOPRECENT, getString(R.string.set_toprecent));
			}
		}
		menuDialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClickListener(int menuId) {
				// The chosen id and the chat captured when the menu opened are handed on together.
				onMenuItemClick(menuId, chat);
			}
		});
		menuDialog.showDialog();
		return true;
	}

	private void onMenuItemClick(int menuId, RecentChat chat) {
		if (menuId == MENUID_DELETE_RECORD) {
			deleteRecentChat(chat);
		} else if (menuId == MENUID_SET_TOPRECENT) {
			// Without a network no event is sent and only a toast is shown; with one,
			// GCApplication.topTag is set before addTop is pushed.
			if (SystemUtils.isNetworkAvailable(this)) {
				GCApplication.topTag = true;
				mEventManager.pushEvent(EventCode.addTop, chat);
			} else {
				mToastManager.show(R.string.topmessage_faile);
			}
		} else if (menuId == MENUID_CANCLE_TOPRECENT) {
			if (SystemUtils.isNetworkAvailable(this)) {
				GCApplication.cancelTopTag = true;
				mEventManager.pushEvent(EventCode.deleteTop, chat);
			} else {
				mToastManager.show(R.string.cancel_topmessage_faile);
			}
		}
	}

	/** Takes the chat off the list and deletes its messages, as the folded channel list does. */
	private void deleteRecentChat(RecentChat recentChat) {
		// Removes the chat from the manager first, then saves its row with a zero unread count and
		// the delete mark, announces the new unread count, deletes the stored messages by id and
		// session id, and finally pushes RecentChatDraftChanged.
		RecentChatManager.getInstance().deleteRecentChat(recentChat.getId());
		recentChat.setUnreadMessageCount(0);
		recentChat.setDelete(1);
		AndroidEventManager.getInstance().pushEvent(EventCode.DB_SaveRecentChat, recentChat);
		mEventManager.runEvent(EventCode.UnreadMessageCountChanged, recentChat);
		mEventManager.pushEvent(EventCode.DB_DeleteMessage, recentChat.getId(), null, null, null, null, recentChat.getSessionId());
		// RecentChatDraftChanged is one of the codes onEventRunEnd answers with refresh, so the
		// list redraws after the deletion.
		mEventManager.pushEvent(EventCode.RecentChatDraftChanged);
	}
}
