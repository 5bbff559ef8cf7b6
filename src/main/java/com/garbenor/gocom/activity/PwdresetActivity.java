/*
 * Implements the reset-password screen: the user asks for an SMS code for a phone number, then
 * submits a new password with that code. Button clicks push IM_GetRegValidateCode or IM_ReSetPwd
 * events, onEventRun performs the matching HTTP POST and stores the raw response, and
 * onEventRunEnd parses the JSON and updates the UI. A successful code request starts a background
 * countdown thread that posts ticks to myHandler, which keeps the get-code button locked for 60
 * seconds. The phone number accepted by a code request is kept in the telephoneNum field and
 * reused by the later reset submission.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.utils.CommonValidator;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PwdresetActivity extends GCBaseActivity implements View.OnClickListener, EventManager.OnEventRunner, TextWatcher{
	
	private EditText mEtRestPwdOnce;
	private EditText mEtRestPwdTwice;
	private EditText mEtRestPwdValidateCode;
	private Button mBtRestPwdSubmitBtn;
	private Button mBtRestPwdGetValidateCode;
	private TextView mTvResetPwdSendValidateCode;
	private TextView mTvResetPwdAreaNum;
	
	private String validateCode = null;
	private String telephoneNum = "";

	/**
	 * Server address and port are read once, when the activity instance is created, and are shared
	 * by both request URLs.
	 */
	private String registerServerIP = AppConfig.getRegister_server();
	private String registerServerPort = AppConfig.getRegister_port();
	private Thread updateValidateThread;
	/**
	 * Cleared when a code is sent and set again by the handler when the countdown ends; while
	 * false, taps on the get-code button do nothing.
	 */
	private boolean isGetValidateBtnEnable = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEtRestPwdOnce = (EditText) findViewById(R.id.etRestPwdOncePwd);
		mEtRestPwdTwice = (EditText) findViewById(R.id.etRestPwdTwicePwd);
		mEtRestPwdValidateCode = (EditText) findViewById(R.id.etRestPwdValidateCode);
		mBtRestPwdSubmitBtn = (Button) findViewById(R.id.btnRestPwdSubmit);
		mBtRestPwdGetValidateCode = (Button) findViewById(R.id.btnRestPwdGetValidateCode);
		mTvResetPwdSendValidateCode = (TextView) findViewById(R.id.tv_resetpwd_send_validate_code);
		mTvResetPwdAreaNum = (TextView) findViewById(R.id.tvResetPwdAreaNum);
		mBtRestPwdGetValidateCode.setOnClickListener(this);
		mBtRestPwdSubmitBtn.setOnClickListener(this);
		mEtRestPwdValidateCode.addTextChangedListener(this);
		mEtRestPwdOnce.addTextChangedListener(this);
		mEtRestPwdTwice.addTextChangedListener(this);
		mBtRestPwdSubmitBtn.setEnabled(false);
		mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_disabled);
		// what 0 carries the remaining seconds and updates the button label, for example count 60
		// shows the retry text plus "(60s)" on a new line; what 1 ends the countdown and unlocks
		// the button.
		myHandler = new Handler(){
			public void handleMessage(android.os.Message msg){
				switch (msg.what) {
					case 0:
						int count = msg.getData().getInt("count");
						// The countdown thread stops before sending 0, so this only guards against
						// a zero tick.
						if(count == 0){
							return;
						}
						mBtRestPwdGetValidateCode.setText(getResources().getString(R.string.retry_get_validate_code)+"\r\n" + "(" + count + "s)");
						break;
					case 1:
						// 倒计时结束，恢复获取验证码按钮
						isGetValidateBtnEnable = true;
						mBtRestPwdGetValidateCode.setText(getResources().getString(R.string.retry_get_validate_code));
						mBtRestPwdGetValidateCode.setBackgroundResource(R.drawable.yzm_blue);
						break;	
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		
		// Registering as event runner for both codes is what routes the pushed events into
		// onEventRun below.
		addAndManageEventListener(EventCode.IM_ReSetPwd, true);
		addAndManageEventListener(EventCode.IM_GetRegValidateCode, true);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_ReSetPwd, this);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_GetRegValidateCode, this);
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shared by all three text fields, so the submit button is enabled only while the code,
		// password and confirmation fields are all non-empty.
		if ((( mEtRestPwdValidateCode.getText().toString() == null || mEtRestPwdValidateCode.getText().toString().length() <= 0 )
			|| (mEtRestPwdOnce.getText().toString() == null || mEtRestPwdOnce.getText().toString().length() <= 0 )
			|| (mEtRestPwdTwice.getText().toString() == null || mEtRestPwdTwice.getText().toString().length() <= 0 ))) {
			mBtRestPwdSubmitBtn.setEnabled(false);
			mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_disabled);
		} else {
			mBtRestPwdSubmitBtn.setEnabled(true);
			mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_yellow_login);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting ends the countdown loop so the thread does not keep posting to myHandler
		// after the screen is gone.
		if (updateValidateThread != null && updateValidateThread.getState() != Thread.State.TERMINATED) {
			updateValidateThread.interrupt();
		}
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_ReSetPwd,this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_GetRegValidateCode,this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.reset_pwd;
		ba.mAddBackButton = true;
	}
	
	public static void launch(Activity activity){
		Intent it = new Intent(activity, PwdresetActivity.class);
		activity.startActivity(it);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRestPwdGetValidateCode) {
			String telephoneNum = mEtRestPwdValidateCode.getText().toString();
			Pattern TELEPHONE = Patterns.PHONE;
			if (telephoneNum == null || telephoneNum.length() <= 0) {
				return;
			}else if(isGetValidateBtnEnable){
				// The number must pass both the platform phone pattern and
				// CommonValidator.validateMobile before a request is sent.
				if(!TELEPHONE.matcher(telephoneNum).find() || !CommonValidator.validateMobile(telephoneNum)){
					mToastManager.show(R.string.toast_telehpnenum_bad_format);
					return;
				}
				// 获取手机验证码
				this.telephoneNum = telephoneNum;
				mEventManager.pushEvent(EventCode.IM_GetRegValidateCode, telephoneNum);
			}

		} else if (v.getId() == R.id.btnRestPwdSubmit) {

			String pwdOnce = mEtRestPwdOnce.getText().toString().trim();
			String pwdTwice = mEtRestPwdTwice.getText().toString().trim();
			String validateCode = mEtRestPwdValidateCode.getText().toString().trim();
			// 密码位数检测
			if (pwdOnce.length() == 0 || !pwdOnce.matches("[0-9a-zA-Z]{6,20}")) {
				mToastManager.show(R.string.password_bad_format_hit);
				return;
			}
			if (!pwdOnce.equals(pwdTwice)) {
				mToastManager.show(R.string.toast_twice_pwd_inconsistent);
				return;
			}
			if (validateCode.length() == 0) {
				mToastManager.show(R.string.validate_can_not_be_null);
				return;
			}
			// 提交重置密码信息
			mEventManager.pushEvent(EventCode.IM_ReSetPwd, pwdOnce, telephoneNum, validateCode);
		}
	}
	@Override
	public void onEventRun(Event event) throws Exception {
		// Each branch performs the HTTP call and stores the response string as return parameter 0,
		// which onEventRunEnd reads back.
		if (EventCode.IM_GetRegValidateCode == event.getEventCode()) {
			String telephoneNum = (String) event.getParamAtIndex(0);
			String result = getValidateCode(telephoneNum);
			event.addReturnParam(result);

		}else if(EventCode.IM_ReSetPwd == event.getEventCode()){
			String password = (String) event.getParamAtIndex(0);
			String mobile = (String) event.getParamAtIndex(1);
			String code = (String) event.getParamAtIndex(2);
			String result = submitResetPassword(password,mobile, code);
			event.addReturnParam(result);
		}
	}
	@Override
	public void onEventRunEnd(Event event){
		super.onEventRunEnd(event);
		if(EventCode.IM_GetRegValidateCode == event.getEventCode()){
			String result = (String) event.getReturnParamAtIndex(0);
			// A null response is ignored silently, as are JSON parse errors caught below.
			if (result != null){
				try {
					Object resultObj = new JSONTokener(result).nextValue();
					JSONObject jsonObject = (JSONObject) resultObj;
					String tmpValidateCode = jsonObject.getString("code");
					int returnCode = Integer.parseInt(jsonObject.getString("result").trim());
					switch (returnCode) {
						// Success locks the button, starts a new countdown thread, and shows the
						// sent-code notice while hiding the area-number view.
						case 3: // 验证码发送成功
							mBtRestPwdGetValidateCode.setBackgroundResource(R.drawable.yzm_gray);
							isGetValidateBtnEnable = false;
							updateValidateThread = new Thread(new UpdateValidateBtnRunable());
							updateValidateThread.start(); // 启动线程，刷新文字内容
							validateCode = tmpValidateCode;
							mEtRestPwdValidateCode.setText(tmpValidateCode);
							mTvResetPwdSendValidateCode.setText(getResources().getString(R.string.validate_code_have_been_sent));
							mTvResetPwdAreaNum.setVisibility(View.GONE);
							break;
						case 0: // 手机号码不存在 
							mToastManager.show(R.string.tell_is_not_exist);
							break;
						case 1:
							mToastManager.show(R.string.code_input_much);
							break;
						case 2:
							mToastManager.show(R.string.not_input_code);
							break;
						case 4: // 手机号为空
							mToastManager.show(R.string.tell_is_null);
							break;
						case 5: // 发生异常
							mToastManager.show(R.string.have_abnormal);
							break;
					}
				} catch (JSONException e) {
				}
			}
			
		}else if(EventCode.IM_ReSetPwd == event.getEventCode()){
			String result = (String) event.getReturnParamAtIndex(0);
			if (result != null){
				try {
					Object resultObj = new JSONTokener(result).nextValue();
					JSONObject jsonObject = (JSONObject) resultObj;
					String returnCode = jsonObject.getString("result");
					// 密码重置成功！
					if (returnCode.equals("1")) { 
						mToastManager.show(R.string.reset_pwd_ok);
						// Parameter 1 of the pushed event is the phone number, passed on so the
						// login screen can use it.
						NewLoginActivity.launchFromResetPassWord(this, (String) event.getParamAtIndex(1));
						finish();
						
					} else if (returnCode.equals("0")) { // 验证码无效
						mToastManager.show(R.string.validatecode_is_invalid);
					} else if (returnCode.equals("2")) {
						mToastManager.show(R.string.reset_pwd_failed);
					} else if (returnCode.equals("3")) {
						mToastManager.show(R.string.reset_pwd_failed);
					} 
				} catch (JSONException e) {
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// While paused the stored number is moved aside and cleared, and onResume puts it back; a
		// null paused value leaves the field as it is.
		pausedTelephoneNum = telephoneNum;
		telephoneNum = "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pausedTelephoneNum != null) {
			telephoneNum = pausedTelephoneNum;
			pausedTelephoneNum = null;
		}
	}
	private String pausedTelephoneNum = null;
	private Handler myHandler;
	
	/**
	 * Posts one tick per second counting down from 60, then always posts what 1, whether the loop
	 * ran out or was interrupted.
	 */
	class UpdateValidateBtnRunable implements Runnable { 
		public void run() {
			int count = 60; // 倒计时秒数
			while (!Thread.currentThread().isInterrupted()) { 
				if(count > 0 ){
					Message msg = new Message();
					msg.what = 0;
					Bundle data = msg.getData();
					data.putInt("count", count);
					myHandler.sendMessage(msg);
					try { 
						Thread.sleep(1000); 
					} catch (InterruptedException e) { 
						// Restoring the interrupt flag makes the while condition fail on the next
						// check, so an interrupt during sleep ends the countdown early.
						Thread.currentThread().interrupt(); 
					} 
				}else{
					break;
				}
				count--;
			} 
			Message msg = new Message();
			msg.what = 1;
			myHandler.sendMessage(msg);
		} 
	} 
	
	/**
	 * 获取重置密码的手机验证码
	 * @param telphoneNum 手机号码
	 * @return 服务器返回结果
	 */
	public String getValidateCode(String telphoneNum){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("moblie", telphoneNum);
		// Both requests are plain HTTP POSTs built from the configured register server address;
		// the raw response body is returned unparsed.
		String tagerUrl = "http://"+registerServerIP+":"+registerServerPort+"/GoComWebService/restful/GoComeRestful/getResetCode";
		String result = HttpUtils.doPostWithParameters(tagerUrl, map);
		return result;
	}
	public String submitResetPassword(String password,String mobile, String code){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("password", password);
		map.put("mobile", mobile);
		map.put("code", code);
		String tagerUrl = "http://"+registerServerIP+":"+registerServerPort+"/GoComWebService/restful/GoComeRestful/resetPassword";
		String result = HttpUtils.doPostWithParameters(tagerUrl, map);
		return result;
	}
}
