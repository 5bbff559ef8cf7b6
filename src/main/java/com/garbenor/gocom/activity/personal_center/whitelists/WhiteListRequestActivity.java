/*
 * Form that sends a whitelist request with a reason to the user whose id arrives in the "id"
 * extra. A clear icon is visible only while the trimmed reason is non-empty. Send rejects a blank
 * reason with a toast; otherwise it pushes GC_RequestWhitelist with the id and the reason. When
 * that event ends, success shows a confirmation toast and closes the screen, and failure shows a
 * failure toast and keeps the form open.
 */
package com.garbenor.gocom.activity.personal_center.whitelists;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;

/****
 * 
 *         新增白名单页面
 */
public class WhiteListRequestActivity extends GCBaseActivity implements
		View.OnClickListener, TextWatcher {
	private TextView tv_reason_content = null;// 验证内容
	private ImageView cellphoneclearImageView = null;// 清除验证内容
	/**
	 * Target user id from the launch extra; it is null when the screen is started without "id".
	 */
	private String mId = null;

	@Override
	protected void onCreate(Bundle save) {
		super.onCreate(save);

		mId = getIntent().getStringExtra("id");
		tv_reason_content = (TextView) findViewById(R.id.reason_content);
		tv_reason_content.addTextChangedListener(this);
		cellphoneclearImageView = (ImageView) findViewById(R.id.reason_clear);
		cellphoneclearImageView.setOnClickListener(this);
		addAndManageEventListener(EventCode.GC_RequestWhitelist, true);
		addButtonInTitleRight(R.string.send);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.add_buddy;
		ba.mAddBackButton = true;
	}

	public static void launch(Activity aty, String id) {
		Intent intent = new Intent(aty, WhiteListRequestActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The id travels under the "id" key, which onCreate reads back.
		intent.putExtra("id", id);
		aty.startActivity(intent);
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// The check uses the trimmed text, so a reason of only spaces counts as blank, but the
		// text sent below is the untrimmed original.
		if (TextUtils.isEmpty(tv_reason_content.getText().toString().trim())) {
			mToastManager.show(R.string.add_buddy_blank);
		} else {
			AndroidEventManager.getInstance().pushEvent(
					EventCode.GC_RequestWhitelist, mId,
					tv_reason_content.getText().toString());
			// The screen waits for the server's answer; onEventRunEnd reports it.
			showCustomProgressDialog();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The field is read directly instead of through s, and the content is the same; for
		// example "  " hides the icon and " a" shows it.
		if (!TextUtils.isEmpty(tv_reason_content.getText().toString().trim())) {
			cellphoneclearImageView.setVisibility(View.VISIBLE);
		} else {
			cellphoneclearImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == cellphoneclearImageView.getId()) {
			// Setting null empties the field, and onTextChanged then hides this icon.
			tv_reason_content.setText(null);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.GC_RequestWhitelist) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.add_buddy_sended);
				// The screen finishes only on success, so after a failure the typed reason stays
				// for another try.
				finish();
			} else {
				mToastManager.show(R.string.operate_fail);
			}
		}
	}
}
