/*
 * Lets the user pick one of four font sizes, stored under the "fontsizes" preference as 16, 17, 18
 * or 19. onCreate reads the stored value and highlights the matching option. A tap on an option
 * row highlights its icon, writes the size and closes the screen at once.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;

public class FontSizeActivity extends GCBaseActivity implements View.OnClickListener {

	private ImageView fontstandardBtn;
	private ImageView fontbigBtn;
	private ImageView fontoversizedBtn;
	private ImageView font_middleBtn;
	private RelativeLayout fontstandardlayout;
	private RelativeLayout fontbiglayout;
	private RelativeLayout fontoversizedlayout;
	private RelativeLayout fontmiddlelayout;
	/**
	 * The size read in onCreate. It is used only to pick the initial highlight; onClick uses its
	 * own local of the same name.
	 */
	private int fontSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setupfontsize);

		// 16 is the fallback. The result is cast to Integer, so the stored value must be an
		// integer, as onClick writes it.
		fontSize = (Integer) SharedPreferenceManager.getSPValue(null, "fontsizes", 16);
		initControl();
		
		// Only one icon gets highlighted. Any value outside 16 to 19 lands on the standard option,
		// the same as 16.
		switch (fontSize) {
		case 16:
			fontstandardBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			break;
		case 17:
			font_middleBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			break;
		case 18:
			fontbigBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			break;
		case 19:
			fontoversizedBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			break;
		default:
			fontstandardBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			break;
		}
	}

	private void initControl() {
		fontstandardBtn = (ImageView) findViewById(R.id.font_standardBtn);
		fontbigBtn = (ImageView) findViewById(R.id.font_big);
		fontoversizedBtn = (ImageView) findViewById(R.id.font_oversized);
		font_middleBtn = (ImageView) findViewById(R.id.font_middleBtn);
		fontstandardlayout = (RelativeLayout) findViewById(R.id.font_standard_layout);
		fontbiglayout = (RelativeLayout) findViewById(R.id.font_big_layout);
		fontoversizedlayout = (RelativeLayout) findViewById(R.id.font_oversized_layout);
		fontmiddlelayout = (RelativeLayout) findViewById(R.id.font_middle_layout);

		// The rows, not the icons, receive the clicks, so onClick switches on these row ids.
		fontstandardlayout.setOnClickListener(this);
		fontbiglayout.setOnClickListener(this);
		fontoversizedlayout.setOnClickListener(this);
		fontmiddlelayout.setOnClickListener(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setup_fontSize;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// This local shadows the field. Each of the four registered rows overwrites it, so 12
		// would be stored only if some other view id reached the default branch.
		int fontSize=12;
		switch (view.getId()) {

		// Each case highlights its own icon and clears the other three before the size is written.
		// For example, the big row clears standard, oversized and middle, then stores 18.
		case R.id.font_middle_layout:
			font_middleBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			fontstandardBtn.setBackground(null);
			fontbigBtn.setBackground(null);
			fontoversizedBtn.setBackground(null);
			fontSize=17;
			break;
		case R.id.font_oversized_layout:
			fontoversizedBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			fontbigBtn.setBackground(null);
			fontstandardBtn.setBackground(null);
			font_middleBtn.setBackground(null);
			fontSize=19;
			break;
		case R.id.font_big_layout:
			fontbigBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			fontstandardBtn.setBackground(null);
			fontoversizedBtn.setBackground(null);
			font_middleBtn.setBackground(null);
			fontSize=18;
			break;
		case R.id.font_standard_layout:
			fontstandardBtn.setBackgroundResource(R.drawable.fontsize_blue_choose);
			fontbigBtn.setBackground(null);
			fontoversizedBtn.setBackground(null);
			font_middleBtn.setBackground(null);
			fontSize=16;
			break;
		default:
			break;
		}
		// Written on every click, just before the screen closes. The next onCreate reads this
		// value to choose the highlight.
		SharedPreferenceManager.putSPValue("fontsizes",fontSize);
		this.finish();
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, FontSizeActivity.class));
	}

}
