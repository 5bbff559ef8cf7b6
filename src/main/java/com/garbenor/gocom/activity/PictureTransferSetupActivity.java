/*
 * Lets the user choose whether pictures are sent compressed or raw, backed by a flag in
 * ConfigManager. initControl marks the stored choice with the highlight drawable. A tap on either
 * row moves the highlight, writes the new flag and closes the screen.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.ConfigManager;

public class PictureTransferSetupActivity extends GCBaseActivity implements
		View.OnClickListener{

	// 类型选择分组
	private ImageView radioCompressedBtn, radioRawBtn;
	private RelativeLayout pic_compressed_ly,pic_raw_ly;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
	}
	
	private void initControl(){
		radioCompressedBtn = (ImageView) findViewById(R.id.picCompressedBtn);
		radioRawBtn = (ImageView) findViewById(R.id.picRawBtn);
		
		pic_compressed_ly = (RelativeLayout) findViewById(R.id.pic_compressed_layout);
		pic_raw_ly = (RelativeLayout) findViewById(R.id.pic_raw_layout);
		
		// Exactly one of the two icons carries the highlight; the other icon's background is
		// cleared.
		if(ConfigManager.getInstance().isPictureTransferCompressed()){
			radioCompressedBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			radioRawBtn.setBackground(null);
		}else{
			radioRawBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			radioCompressedBtn.setBackground(null);
		}
		
		pic_compressed_ly.setOnClickListener(this);
		pic_raw_ly.setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setup_picture_transfer;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_compressed_layout:
			radioRawBtn.setBackground(null);
			radioCompressedBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			ConfigManager.getInstance().setPictureTransferCompressed(true);
			break;
		case R.id.pic_raw_layout:
			radioRawBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			radioCompressedBtn.setBackground(null);
			ConfigManager.getInstance().setPictureTransferCompressed(false);
			break;
		}
		
		// Runs after either row is tapped, so one tap both saves the setting and closes the
		// screen.
		finish();
	}
	
	public static void launch(Activity activity){
        Intent intent = new Intent(activity,PictureTransferSetupActivity.class);
        // CLEAR_TOP removes any activities above an existing instance of this screen in the task
        // instead of stacking a second one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
