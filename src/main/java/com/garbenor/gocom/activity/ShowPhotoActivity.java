/*
 * Previews one image file given by path and lets the user confirm sending it. The send button
 * publishes SEND_PHOTO with the path and display name from the intent, while back publishes
 * RETURN_PHOTO; both then close the screen.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.EventCode;
import com.garbenor.utils.ImageResizer;

public class ShowPhotoActivity extends GCBaseActivity implements
		View.OnClickListener {
	private Button showBtn;
	private ImageView showPhotoIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showphoto);
		showBtn = (Button) findViewById(R.id.sendphoto);
		showPhotoIv = (ImageView) findViewById(R.id.imageViewShow);

		showBtn.setOnClickListener(this);
		String path = getIntent().getStringExtra("path");

		showPhotoIv.setImageBitmap(getPhoto(path));
	}

	public Bitmap getPhoto(String path) {
		// Decodes through ImageResizer with 800 and 600 as size arguments rather than loading the
		// file directly.
		Bitmap bm = ImageResizer.decodeScaledBitmapFromFile(path, 800, 600,false);
		return bm;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Asks the base class to add its back button.
		ba.mAddBackButton = true;
	}

	public static void launch(Activity context, String path,
			String displayName, int requestCode) {
		Intent intent = new Intent(context, ShowPhotoActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("displayname", displayName);
		// If this screen is already in the task, the screens above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onBackPressed() {
		// Skips super.onBackPressed so that RETURN_PHOTO is published on every back press before
		// finishing.
		AndroidEventManager.getInstance().pushEvent(EventCode.RETURN_PHOTO);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendphoto:
			AndroidEventManager.getInstance().pushEvent(EventCode.SEND_PHOTO,
					getIntent().getStringExtra("path"),
					getIntent().getStringExtra("displayname"));
			finish();
			break;
		}
	}

}
