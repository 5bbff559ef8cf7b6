/*
 * Guards entry behind the stored gesture pattern: the launcher passes the saved pattern and a
 * mode, GestureContentView checks each drawing against that pattern and calls back here, and the
 * result decides where the user goes next. A successful unlock clears the per-user locked flag
 * and, depending on mType, removes the pattern, opens pattern reset, or opens the main or share
 * screen. Failures use up a shared attempt counter. For unlock modes, running out of attempts (or
 * tapping "forgot password") logs the user out and clears the stored pattern through backToLogin.
 */
package com.garbenor.gocom.activity.login_step;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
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
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.ShareActivity;
import com.garbenor.im.StatusBarManager;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.gesture.utils.AppManager;
import com.garbenor.view.gesture.weiget.GestureContentView;
import com.garbenor.view.gesture.weiget.GestureDrawline;
import com.garbenor.view.gesture.weiget.LockIndicator;

public class GestureVerifyActivity extends GCBaseActivity {
	private FrameLayout mGestureContainer; 
	private GestureContentView mGestureContentView;
	private TextView mTextTip;
	private LockIndicator mLockIndicator;
	private TextView mForgetPassword;
	private String gestureCode;
	private int count = 3;//剩余尝试次数
	private int mType;//1 重设手势密码 2 取消手势密码 4、6 进入主页 5 进入分享
	public static boolean isBackToLogin; //是否忘记手势密码重新登录
	
	public SharedPreferences sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with AppManager so a successful unlock can later close every registered screen
		// through finishAllActivity.
		AppManager.getAppManager().addActivity(this); //保存手势activity
		
		// 获得传递过来的手势密码和类型
		ObtainExtraData();
		// 初始化一些属性
		setUpViews();
		mTextTip.setVisibility(View.VISIBLE);
		mTextTip.setText("请绘制解锁图案");
	}
	
	
	@Override
	public void onBackPressed() {
		// Back is ignored for the unlock modes (0, 4, 5, 6), so the lock screen cannot be
		// dismissed without drawing the pattern or leaving through backToLogin.
		if(mType == 1 || mType == 3 || mType == 2 ){
			super.onBackPressed();
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.password_switch;
		ba.mAddBackButton = true;
	}


	/**
	 * 获得传递过来的值
	 */
	private void ObtainExtraData() {
		gestureCode = getIntent().getStringExtra("gesturePsw");
		// A missing extra gives 0, which matches no launch branch in checkedSuccess, so a correct
		// pattern then only clears the lock flag and closes screens.
		mType = getIntent().getIntExtra("mType",0);
	}
	/**
	 * 初始化控件
	 */
	private void setUpViews() {
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		// 忘记密码
		mForgetPassword = (TextView) findViewById(R.id.forgetpassword);
		mForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToLogin();
			}
		});
		
		mGestureContentView = new GestureContentView(this, true, gestureCode, new GestureDrawline.GestureCallBack() {
			
			@Override
			public void onGestureCodeInput(String inputCode) {
				// Mirrors the pattern being drawn on the small indicator as the user draws it.
				mLockIndicator.setPath(inputCode,true);
			}
			
			@Override
			public void checkedSuccess() {
				mGestureContentView.clearDrawlineState(0L);
				mTextTip.setVisibility(View.INVISIBLE);
				
				// Modes 1 to 3 accept a correct drawing whatever count is; other modes accept it
				// only while attempts remain.
				if(!(count <=0) || mType==1||mType==2||mType==3){
					mLockIndicator.setPath("",true);
					SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), false);
					if(mType == 2){
						// Removing gesture protection stores an empty pattern, and
						// InputPasswordActivity treats an empty pattern as having no gesture lock.
						SharedPreferenceManager.putSPValue("gesturePsw_encrypt"+GCApplication.getLocalUser(), "");
						ToastManager.getInstance(GestureVerifyActivity.this).show("手势密码取消");
					} else if (mType == 1){
						// Request code TYPE_AUTH (0) with type TYPE_RESET, so
						// InputPasswordActivity skips its forward back to this screen and asks for
						// a new pattern.
						InputPasswordActivity.launchForResult(GestureVerifyActivity.this,InputPasswordActivity.TYPE_AUTH, InputPasswordActivity.TYPE_RESET);
					}else if(mType == 4 || mType == 6){
						MainActivity.launch(GestureVerifyActivity.this);
					}else if(mType == 5){
						ShareActivity.launch(GestureVerifyActivity.this, true);
					}
					// Finishes itself first, then clears everything registered with AppManager, so
					// only the newly launched screen stays.
					finish();
					AppManager.getAppManager().finishAllActivity();
				}else{
					backToLogin();
				}
				
			}
			
			@Override
			public void checkedFail() {
				count--;
				// Passes 1300 instead of the 0 used on success, so the wrong path is not cleared
				// straight away.
				mGestureContentView.clearDrawlineState(1300L);
				// In settings modes a wrong drawing only shakes the tip; count still drops but
				// never forces a logout.
				if(mType ==1 || mType==2||mType==3){
					mTextTip.setVisibility(View.VISIBLE);
					mTextTip.setText(Html.fromHtml("<font color='#ff3153'>绘制密码错误</font>"));
					Animation shake = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
					mTextTip.startAnimation(shake);
					
				}else{
					// With count starting at 3, the first two misses show 2 and then 1 chances
					// left, and the third miss brings count to 0 and calls backToLogin.
					if(count >0){
						mTextTip.setVisibility(View.VISIBLE);
						mTextTip.setText(Html.fromHtml("<font color='#ff3153'>绘制密码错误,您还有</font><font color='#ff3153'>"+count+"</font><font color='#ff3153'>次机会</font>"));
						Animation shake = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
						mTextTip.startAnimation(shake);
					}else{
						backToLogin();
					}
					
				}
			}
		});
		
		mGestureContentView.setParentView(mGestureContainer);
		mLockIndicator.setPath("", true);
	}
	
	/**
	 * 返回到登录页 1、用户绘制密码3次错误后，直接返回到登录页面，并需重新登录 2、用户忘记手势密码，直接返回到登录页面，并需重新登录
	 */
	public void backToLogin() {
		// Static flag that other screens can read after the user has been sent back to log in.
		isBackToLogin = true;
		StatusBarManager.getInstance().clearStatusBar();
		GCApplication.loginOut();
		MainActivity.finishSource = 1;
		NewLoginActivity.launch(this);
		
		// Clears the lock flag and the stored pattern under keys built from getLocalUser, which is
		// read after loginOut has run.
		SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), false);
		SharedPreferenceManager.putSPValue("gesturePsw_encrypt"+GCApplication.getLocalUser(), "");
	}
	
}
