/*
 * Lists the whitelist verification requests stored locally. The list is loaded with
 * DB_ReadWhitelistValidate on resume until one read succeeds. Tapping a row opens the user's
 * details. The accept button sends GC_WhitelistApprove; on success the request is marked done,
 * saved, and the list read again. A long press offers delete, which removes the record from
 * storage and then from the adapter. Every action is an event, and the results are handled in
 * onEventRunEnd. When a contact card finishes loading, the rows are redrawn.
 */
package com.garbenor.gocom.activity.personal_center.whitelists;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.adapter.WhitelistValidateAdapter;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.view.dialog.MenuDialog;

import java.util.List;

public class WhiteListValidateActivity extends GCBaseActivity implements
		AdapterView.OnItemClickListener, WhitelistValidateAdapter.OnChildViewClickListener,
		AdapterView.OnItemLongClickListener {

	protected ListView mListView;
	private WhitelistValidateAdapter mValidateAdapter;
	/**
	 * Once a read succeeds, resumes stop reloading; after that the list changes only through the
	 * approve reload and delete removal.
	 */
	public boolean mGetSuccess = false;
	private static final int MENU_ID_DELETE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mValidateAdapter = new WhitelistValidateAdapter(this);
		mValidateAdapter.setOnChildViewClickListener(this);
		mListView.setAdapter(mValidateAdapter);
		addAndManageEventListener(EventCode.DB_ReadWhitelistValidate);
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.DB_DeleteWhitelistValidate);
		addAndManageEventListener(EventCode.GC_WhitelistApprove);
		addAndManageEventListener(EventCode.DB_SaveWhitelistValidate);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mGetSuccess) {
			showCustomProgressDialog();
			mEventManager.pushEvent(EventCode.DB_ReadWhitelistValidate);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The cast assumes every adapter item is a WhitelistValidate.
		WhitelistValidate validate = (WhitelistValidate) parent
				.getItemAtPosition(pos);
		DetailUserActivity.launch(this, validate, validate.getUserId(),
				validate.getmToName());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		Object obj = parent.getItemAtPosition(pos);
		if (obj == null)
			return true;
		// The menu callback gets only the menu id, so the pressed item is kept in the tag.
		setTag(obj);
		showMenuDialog();
		return true;
	}

	public void showMenuDialog() {
		try {
			MenuDialog dialog = new MenuDialog(this);
			dialog.addItem(MENU_ID_DELETE,
					getResources().getString(R.string.delete));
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
				if (data instanceof WhitelistValidate) {
					showCustomProgressDialog();
					WhitelistValidate whitelistValidate = (WhitelistValidate) data;
					// The same object comes back as the event's first parameter, and onEventRunEnd
					// uses it to remove the row.
					mEventManager.pushEvent(
							EventCode.DB_DeleteWhitelistValidate,
							whitelistValidate);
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
	public void onChildViewClicked(Object obj, int id, View view) {
		switch (id) {
		case R.id.tvAccept:
			showCustomProgressDialog();
			// The request object rides as parameter 0, and the approve handler reads it back to
			// mark it done.
			mEventManager.pushEvent(EventCode.GC_WhitelistApprove,
					(WhitelistValidate) obj);
			break;
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.validate;
		ba.mAddBackButton = true;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);

		int code = event.getEventCode();
		if (code == EventCode.DB_ReadWhitelistValidate) {
			// The dialog is closed before the success check, so a failed read never leaves it
			// showing.
			dissmissCustomProgressDialog();
			if (event.isSuccess()) {
				List<WhitelistValidate> list = (List<WhitelistValidate>) event
						.getReturnParamAtIndex(0);
				// mGetSuccess is set only here, so a failed read is retried on the next resume.
				mValidateAdapter.replaceAll(list);
				mGetSuccess = true;
			}
		} else if (code == EventCode.GC_WhitelistApprove) {
			if (event.isSuccess()) {
				WhitelistValidate validate = (WhitelistValidate) event
						.getParamAtIndex(0);
				// The request is marked done and saved with "updateAll", then the list is re-read
				// so the row shows its new state.
				validate.setDone();
				mEventManager.pushEvent(EventCode.DB_SaveWhitelistValidate,
						validate, "updateAll");
				mEventManager.pushEvent(EventCode.DB_ReadWhitelistValidate);
			} else
				mToastManager.show(R.string.save_fail);

			// The dialog is closed for both outcomes; the reload pushed above runs without showing
			// it again.
			dissmissCustomProgressDialog();
		} else if (code == EventCode.IM_LoadVCard) {
			if (event.isSuccess()) {
				// Rows drawn before the card finished loading are rebound so they pick up its
				// data.
				mListView.invalidateViews();
			}
		} else if (code == EventCode.DB_DeleteWhitelistValidate) {
			dissmissCustomProgressDialog();
			if (event.isSuccess()) {
				WhitelistValidate validate = (WhitelistValidate) event
						.getParamAtIndex(0);
				// The row is removed from the adapter only after the storage delete succeeds, so a
				// failure leaves it on screen.
				mValidateAdapter.removeItem(validate);
			}
		}
	}

}
