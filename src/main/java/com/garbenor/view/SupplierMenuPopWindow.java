/*
 * Configures the popup once in the constructor: full width, dismissed on an outside touch, and
 * posting an event on every dismiss. Callers set the id, name and info, then call showPopupWindow,
 * which builds new content from those fields on each call. Setters called after showing have no
 * effect until the next show.
 */
package com.garbenor.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.utils.SystemUtils;

/**
 * Card under the title of a chat with a supplier: the supplier's name and information, and a link
 * to the user's details. Closing it pushes supplierInfo_pop_closed.
 */
public class SupplierMenuPopWindow extends MenuPopWindow {

	private String mUserId;
	private String mUserName;
	private String mUserInfo;

	public SupplierMenuPopWindow(Activity activity) {
		super();
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Runs on every kind of dismissal: an outside touch, the back key, or the details link,
		// which dismisses before launching.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				AndroidEventManager.getInstance().pushEvent(EventCode.supplierInfo_pop_closed);
			}
		});
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public void setUserInfo(String userInfo) {
		mUserInfo = userInfo;
	}

	/**
	 * Shows the card at the top of the window, offset down by y pixels from the anchor's window.
	 * The info line is added only when mUserInfo is non-empty.
	 */
	public void showPopupWindow(final Activity activity, View anchor, int y) {
		int padding = SystemUtils.dipToPixel(activity, 14);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		TextView name = new TextView(activity);
		name.setTextSize(16);
		name.setTextColor(Color.BLACK);
		name.setText(mUserName);
		layout.addView(name);
		if (!TextUtils.isEmpty(mUserInfo)) {
			TextView info = new TextView(activity);
			info.setTextColor(Color.parseColor("#666666"));
			info.setText(mUserInfo);
			layout.addView(info);
		}
		TextView details = new TextView(activity);
		details.setPadding(0, padding, 0, 0);
		details.setTextColor(Color.parseColor("#3D7BC4"));
		details.setText("查看资料");
		details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first closes the card, and fires the closed event, before the details
				// screen opens. The id and name are read when the link is clicked, not when the
				// card was built.
				dismiss();
				DetailUserActivity.launch(activity, mUserId, mUserName);
			}
		});
		layout.addView(details);
		setContentView(layout);
		showAtLocation(anchor, Gravity.TOP, 0, y);
	}
}
