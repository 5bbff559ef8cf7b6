/*
 * Handles setting a new gesture pattern, and forwards to GestureVerifyActivity when a pattern
 * already exists and the request is not a set or reset. Setting takes two drawings: the first must
 * join at least 4 points, and the second must match it before the pattern is saved under a key for
 * the current user. Callers choose the mode through the "type" extra using the TYPE_ constants,
 * which are passed on unchanged as mType.
 */
package com.garbenor.gocom.activity.login_step;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.ShareActivity;
import com.garbenor.gocom.activity.lightapp_center.AppCenterViewsActivity;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.gesture.utils.AppManager;
import com.garbenor.view.gesture.weiget.GestureContentView;
import com.garbenor.view.gesture.weiget.GestureDrawline;
import com.garbenor.view.gesture.weiget.LockIndicator;

public class InputPasswordActivity extends GCBaseActivity {

	/**
	 * Values for the "type" extra; GestureVerifyActivity receives the same numbers as its mType.
	 */
	public static final int TYPE_AUTH = 0;
	public static final int TYPE_SET = 1;
	public static final int TYPE_REMOVE = 2;
	public static final int TYPE_RESET = 3;
	public static final int TYPE_FromSplash = 4;
	public static final int TYPE_FromShare = 5;
	public static final int TYPE_FromMain = 6;
	
	private FrameLayout mGestureContainer; 
	private GestureContentView mGestureContentView;
	private TextView mTextTip;
	private LockIndicator mLockIndicator;
	private int mType;
	/**
	 * The two fields make the entry flow a two-step state machine: the first accepted drawing is
	 * kept for comparison with the next one.
	 */
	private boolean mIsFirstInput = true;
	private String mFirstPassword = null;
	
	public SharedPreferences sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mCheckProcessInfo = false;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		String old_pasw = "gesturePsw"+GCApplication.getLocalUser();
		String gesturePsw_encrypt = (String) SharedPreferenceManager.getSPValue("gesturePsw_encrypt"+GCApplication.getLocalUser(), old_pasw, "");
		mType = getIntent().getIntExtra("type", 0);
		// An existing pattern means this screen only forwards to verification, except in TYPE_SET
		// and TYPE_RESET, which always draw a new pattern.
		if (!(TextUtils.isEmpty(gesturePsw_encrypt))&& mType != TYPE_SET && mType != TYPE_RESET){//跳转到手势解锁界面
			Intent intent = new Intent(InputPasswordActivity.this,GestureVerifyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("gesturePsw", gesturePsw_encrypt);
			intent.putExtra("mType", mType);
			startActivity(intent);
			finish();
		}
		setUpViews();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.password_gesture;
		ba.mAddBackButton = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets this screen's mode and clears the click and share flags that other screens read.
		mType = 0;
		isClicked = false;
		AppCenterViewsActivity.isClicked = false;
		ShareActivity.mFromShare = false;
	}

	
	@Override
	public void onBackPressed() {
		// Back works only in the settings flows; in the splash, share and main flows the user must
		// finish the gesture step.
		if(mType == TYPE_SET || mType == TYPE_RESET ||mType == TYPE_REMOVE){
			super.onBackPressed();
		}
	}


	private void setUpViews() {
		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container); 
		
		// Passed false and an empty code, so GestureContentView reports raw drawings through
		// onGestureCodeInput and the check callbacks stay empty.
		mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
			
			@Override
			public void onGestureCodeInput(String inputCode) {
				
				if(mIsFirstInput){
					// A first drawing that is too short returns before mIsFirstInput is cleared,
					// so the next drawing is again treated as the first.
					if (!isInputPassValidate(inputCode)) {
						mTextTip.setText(Html.fromHtml("<font color='#ff3153'>最少连接4个点, 请重新输入</font>"));
						mGestureContentView.clearDrawlineState(0L);
                        return;
                    }
					mFirstPassword = inputCode;
                    updateCodeList(inputCode);
                    mGestureContentView.clearDrawlineState(0L);
                    mTextTip.setText("请再一次绘制解锁图案");
				}else{
					// A matching second drawing is stored as the user's pattern under the same key
					// that onCreate and GestureVerifyActivity read.
					if (inputCode.equals(mFirstPassword)) {
						ToastManager.getInstance(InputPasswordActivity.this).show("设置成功");
						SharedPreferenceManager.putSPValue("gesturePsw_encrypt"+GCApplication.getLocalUser(), inputCode);
                        mGestureContentView.clearDrawlineState(0L);
                        finish();
                    }else {
                    	mTextTip.setText(Html.fromHtml("<font color='#ff3153'>与上一次绘制不一致，请重新绘制</font>"));
                        //左右移动动画
                        Animation shake = AnimationUtils.loadAnimation(InputPasswordActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shake);
                        // On a mismatch the first pattern is kept and the screen stays in confirm
                        // mode, so the user retries only the second drawing.
                        mGestureContentView.clearDrawlineState(1500L);
					}
				}
				mIsFirstInput = false;
			}
			
			@Override
			public void checkedSuccess() {
			}
			
			@Override
			public void checkedFail() {
			}
		});
		
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);
		updateCodeList("");
	}

	private void updateCodeList(String inputCode) {
		// 更新选择的图案
		mLockIndicator.setPath(inputCode,false);
	}

	private boolean isInputPassValidate(String inputPassword) {
		// The code string holds one character per point, so "123" (3 points) fails and "1235"
		// passes.
		if(TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
			return false;
		}
		
		return true;
	}
	
	public static void launch(Activity a, int type){
		Intent intent = new Intent(a, InputPasswordActivity.class);
		intent.putExtra("type", type);
		// launch reuses an instance already on top, while launchForResult clears screens above an
		// existing instance and returns a result under the given request code.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        a.startActivity(intent);
	}
	public static void launchForResult(Activity a,int requestcode, int type){
		Intent intent = new Intent(a, InputPasswordActivity.class);
		intent.putExtra("type", type);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		a.startActivityForResult(intent, requestcode);
	}

}
