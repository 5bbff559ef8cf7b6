/*
 * Shows and toggles the gesture password for the local user. initControl reads the user's stored
 * gesture password and sets the switch, the change row and its divider from whether that value is
 * empty. Turning the switch on or tapping the change row starts InputPasswordActivity for a
 * result, while turning it off clears the stored value at once. Every path ends in initControl, so
 * the screen always follows what is stored.
 */
package com.garbenor.gocom.activity.login_step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.SlideSwitch;

public class PassWordActivity extends GCBaseActivity implements View.OnClickListener,SlideSwitch.SlideListener{
	/**设置手势密码开关*/
	private SlideSwitch mSlideSwitchViewPassLock = null;
	/**设置/解除手势密码布局对象*/
	private View changeLayout = null;

	/**
	 * Divider shown and hidden together with changeLayout.
	 */
	private View line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlideSwitchViewPassLock = (SlideSwitch) findViewById(R.id.mSlideSwitchViewPassLock);
		changeLayout = findViewById(R.id.password_change);
		line=findViewById(R.id.line);
		initControl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);

		baseAttribute.mTitleTextStringId = R.string.password_switch;
		baseAttribute.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		Intent it = new Intent(activity, PassWordActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
	}
	/**
	 * 初始化控件与参数
	 */
	private void initControl(){

		// Both keys include the local user, so each user keeps their own gesture password; an
		// empty value means none is set.
		String  ensurePassword =  "gesturePsw"	+  GCApplication.getLocalUser();//手势密码的存储键
		String  gesturePassword =  (String) SharedPreferenceManager
				.getSPValue("gesturePsw"+"_encrypt" + GCApplication.getLocalUser(), ensurePassword, "");
		if(TextUtils.isEmpty(gesturePassword)){
			mSlideSwitchViewPassLock.setChecked(false);
			changeLayout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			mSlideSwitchViewPassLock.setChecked(true);
			changeLayout.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}

		mSlideSwitchViewPassLock.setSlideListener(this);
		changeLayout.setOnClickListener(this);
	}
	/**
	 * Both request codes start at 0, meaning not yet assigned; onClick and open fill each once
	 * with generateRequestCode and then reuse it.
	 */
	private int mRequestCodeChangePwd;
	private int mRequestCodeSetPwd;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == mRequestCodeSetPwd){
				if(changeLayout.getVisibility() == View.VISIBLE){
					changeLayout.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				}else{
					changeLayout.setVisibility(View.VISIBLE);
					line.setVisibility(View.VISIBLE);
				}
			}
		}else{
			if(requestCode == mRequestCodeSetPwd){
				mSlideSwitchViewPassLock.setChecked(false);
				mSlideSwitchViewPassLock.setSlideListener(this);
			}
		}
		initControl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_change:
			if(mRequestCodeChangePwd == 0){
				mRequestCodeChangePwd = generateRequestCode();
			}
			InputPasswordActivity.launchForResult(this, mRequestCodeChangePwd, 1);
			break;
		}
	}

	//默认状态开关是关闭状态,手指第一次触碰就是设置手势密码
	@Override
	public void open(SlideSwitch slideSwitch) {
		if(mRequestCodeSetPwd == 0){
			mRequestCodeSetPwd = generateRequestCode();
		}
		InputPasswordActivity.launchForResult(this, mRequestCodeSetPwd, 1);
	}

	/**
	 * Clears the stored password and the user's locked flag, then initControl hides the change
	 * row.
	 */
	@Override
	public void close(SlideSwitch slideSwitch) {
		SharedPreferenceManager.putSPValue("gesturePsw" + "_encrypt"
				+ GCApplication.getLocalUser(), "");
		SharedPreferenceManager.putSPValue("getislocked" + GCApplication.getLocalUser(), false);
		initControl();
		ToastManager.getInstance(this).show(R.string.gesture_password_cancellation);
	}
}
