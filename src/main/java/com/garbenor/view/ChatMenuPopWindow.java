/*
 * Builds and shows a popup menu of four group-chat actions. Each row dismisses the popup and then
 * launches an activity with the group id, name and sid given to showPopupWindow. The manager and
 * new-important-message flags are fixed at construction, and the big flag comes from setBig. The
 * content is rebuilt on every showPopupWindow call, so setBig takes effect at the next show.
 */
package com.garbenor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.gocom.activity.message_center.GroupChatInfoActivity;
import com.garbenor.gocom.activity.message_center.GroupFileListActivity;
import com.garbenor.gocom.activity.message_center.GroupMemberActivity;
import com.garbenor.gocom.activity.message_center.ImportMessageActivity;
import com.garbenor.utils.SystemUtils;

/**
 * Menu of the group chat's title button: group settings, important messages (marked when there
 * are new ones), group files and members.
 */
public class ChatMenuPopWindow extends MenuPopWindow {

	/**
	 * Passed only to the group-file screen.
	 */
	private boolean mIsManager;
	private boolean mHasNewImportMessage;
	/**
	 * Passed to the group settings and group member screens. It defaults to false until setBig is
	 * called.
	 */
	private boolean mIsBig;

	/**
	 * @param fromType the chat's kind (the group chat's fromType)
	 * @param hasNewImportMessage whether the group has important messages not seen yet
	 */
	public ChatMenuPopWindow(Activity activity, int fromType, boolean isManager, boolean hasNewImportMessage) {
		super();
		mIsManager = isManager;
		mHasNewImportMessage = hasNewImportMessage;
		// A fixed width of 150 dp. The height follows the four rows.
		setWidth(SystemUtils.dipToPixel(activity, 150));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// With focusable set, a touch outside the popup dismisses it. A background drawable is set
		// as well.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setBig(boolean isBig) {
		mIsBig = isBig;
	}

	public void showPopupWindow(final Activity activity, View anchor, int y, final String id, final String name,
			final String sid) {
		// A fresh layout each time, so rows are never added twice across repeated shows.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		addItem(activity, layout, "群设置", new Runnable() {
			@Override
			public void run() {
				GroupChatInfoActivity.launch(activity, id, name, sid, mIsBig);
			}
		});
		// The dot is appended to the label only when the constructor was told there are unseen
		// important messages. Opening the screen does not clear the flag.
		addItem(activity, layout, mHasNewImportMessage ? "重要消息 ●" : "重要消息", new Runnable() {
			@Override
			public void run() {
				ImportMessageActivity.launch(activity, id, sid);
			}
		});
		addItem(activity, layout, "群文件", new Runnable() {
			@Override
			public void run() {
				GroupFileListActivity.launch(activity, id, name, mIsManager);
			}
		});
		addItem(activity, layout, "群成员", new Runnable() {
			@Override
			public void run() {
				GroupMemberActivity.launch(activity, id, name, mIsBig);
			}
		});
		setContentView(layout);
		// Placed against the top-right of the anchor's window with no x offset, y pixels down from
		// the top.
		showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, y);
	}

	private void addItem(Activity activity, LinearLayout layout, String text, final Runnable action) {
		TextView tv = new TextView(activity);
		int padding = SystemUtils.dipToPixel(activity, 14);
		tv.setPadding(padding, padding, padding, padding);
		tv.setTextColor(Color.BLACK);
		tv.setText(text);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the action runs, so it is already gone when the
				// new activity starts.
				dismiss();
				action.run();
			}
		});
		layout.addView(tv);
	}
}
