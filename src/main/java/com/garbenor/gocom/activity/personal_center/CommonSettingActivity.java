/*
 * Wires five rows to onClick, which starts the matching settings screen by view id. The screen
 * itself holds no settings and keeps no state.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.PictureTransferSetupActivity;

/**
 * 通用设置界面: font size, language, chat background, picture sending quality and syncing the
 * roaming chat history, each on its own screen.
 */
public class CommonSettingActivity extends GCBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.common_font_size).setOnClickListener(this);
		findViewById(R.id.common_language).setOnClickListener(this);
		findViewById(R.id.common_chat_background).setOnClickListener(this);
		findViewById(R.id.common_picture_transfer).setOnClickListener(this);
		findViewById(R.id.common_sync_message).setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mTitleTextStringId = R.string.common_setting;
		// Adds the back button to the title bar.
		attr.mAddBackButton = true;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and closes the screens above it,
	 * rather than stacking a second copy.
	 */
	public static void launch(Activity activity) {
		Intent it = new Intent(activity, CommonSettingActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_font_size) {
			FontSizeActivity.launch(this);
		} else if (id == R.id.common_language) {
			LanguageActivity.launch(this);
		} else if (id == R.id.common_chat_background) {
			BackgroundActivity.launch(this);
		} else if (id == R.id.common_picture_transfer) {
			PictureTransferSetupActivity.launch(this);
		} else if (id == R.id.common_sync_message) {
			SynchronousDataActivity.launch(this);
		}
	}
}
