/*
 * Resets an account password by phone number in two server round trips. Button clicks push
 * IM_GetRegValidateCode or IM_ReSetPwd events. onEventRun, registered as the runner for both,
 * makes the HTTP POST and attaches the response string, and onEventRunEnd parses the JSON "result"
 * code to update the UI. After a code is sent, a background thread counts down 60 seconds through
 * myHandler, and the get-code button is blocked during that time. The phone number accepted for
 * the code request is kept in telephoneNum and sent again with the reset.
 */
package com.garbenor.gocom.activity.login_step;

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
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.utils.CommonValidator;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PwdresetActivity extends GCBaseActivity implements View.OnClickListener,EventManager.OnEventRunner,TextWatcher{

	/**
	 * Values of the "result" field in the get-code response; onEventRunEnd parses them to int when
	 * comparing.
	 */
	private final static String TELEPHONENUM_IS_NOT_EXIST = "0";
	private final static String CODE_INPUT_MUCH = "1";
	private final static String NOT_INPUT_CODE = "2";
	private final static String SUCCESS_SEND = "3";
	private final static String TELEPHONENUM_IS_NULL = "4";
	private final static String HAVE_ABNORMAL = "5";
	
	 private EditText mEtRestPwdOnce;
	 private EditText mEtRestPwdTwice;
	 private EditText mEtRestPwdValidateCode;
	 private Button     mBtRestPwdSubmitBtn;
	 private Button     mBtRestPwdGetValidateCode;
	 private TextView   mTvResetPwdSendValidateCode;
	 private TextView   mTvResetPwdAreaNum;
	 //更新“获取验证码”按钮的倒计时
	 private Handler myHandler;
	 /**
	  * Countdown thread, started on each successful code send and interrupted in onDestroy.
	  */
	 private Thread  updateValidateThread;
	 private String  validateCode = null;
	 /**
	  * Phone number from the last accepted get-code click; the reset request uses this value
	  * rather than re-reading a field.
	  */
	 private String telephoneNum = "";
	 /**
	  * Server address and port are read from AppConfig when the activity is created and used to
	  * build both request URLs.
	  */
	 private String registerServerIP = AppConfig.getRegister_server();
	 private String registerServerPort = AppConfig.getRegister_port();
	 //控制“获取验证码”按钮重复点击
	 private boolean isGetValidateBtnEnable = true;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  this.mEtRestPwdOnce = (EditText)findViewById(R.id.etRestPwdOncePwd);
		  this.mEtRestPwdTwice = (EditText)findViewById(R.id.etRestPwdTwicePwd);
		  this.mEtRestPwdValidateCode = (EditText)findViewById(R.id.etRestPwdValidateCode);
		  this.mBtRestPwdSubmitBtn = (Button)findViewById(R.id.btnRestPwdSubmit);
		  this.mBtRestPwdGetValidateCode = (Button) findViewById(R.id.btnRestPwdGetValidateCode);
		  this.mTvResetPwdSendValidateCode = (TextView) findViewById(R.id.tv_resetpwd_send_validate_code);
		  this.mTvResetPwdAreaNum = (TextView) findViewById(R.id.tvResetPwdAreaNum);
		  
		  this.mBtRestPwdGetValidateCode.setOnClickListener(this);
		  this.mBtRestPwdSubmitBtn.setOnClickListener(this);
		  
		  this.mEtRestPwdValidateCode.addTextChangedListener(this);
		  this.mEtRestPwdOnce.addTextChangedListener(this);
		  this.mEtRestPwdTwice.addTextChangedListener(this);
		  
		  // Submit starts disabled; onTextChanged enables it only once all three fields hold text.
		  mBtRestPwdSubmitBtn.setEnabled(false);
		  mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_disabled);
		  // Applies the countdown thread's messages: what 0 shows the seconds left on the button,
		  // and what 1 unblocks the button and restores its retry label and background.
		  myHandler = new Handler(){
			  @Override
			  public void handleMessage(Message msg){
				  switch(msg.what){
				  case 1:
					  isGetValidateBtnEnable = true;
					  mBtRestPwdGetValidateCode.setText(getResources().getString(R.string.retry_get_validate_code));
					  mBtRestPwdGetValidateCode.setBackgroundResource(R.drawable.yzm_blue);
					  break;
				  case 0:
					  int count = msg.getData().getInt("count");
					  // A count of 0 leaves the label unchanged and returns.
					  if(count == 0) return; 
					  mBtRestPwdGetValidateCode.setText(getResources().getString(R.string.retry_get_validate_code) + "\r\n(" + count + "s)");
					  break;
				  }
				  super.handleMessage(msg);
			  }
		  };

		// Registers this activity both to receive these events when they finish and to run them,
		// so the HTTP calls in onEventRun go through the event manager.
		addAndManageEventListener(EventCode.IM_ReSetPwd,true);
		addAndManageEventListener(EventCode.IM_GetRegValidateCode,true);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_ReSetPwd,this);
		AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_GetRegValidateCode,this);
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Checks all three fields whichever one changed; for example, both passwords typed but no
		// code keeps submit disabled.
		if(mEtRestPwdValidateCode.getText().toString()==null||mEtRestPwdValidateCode.getText().toString().length()<=0||
				mEtRestPwdOnce.getText().toString()==null||mEtRestPwdOnce.getText().toString().length()<=0||
				mEtRestPwdTwice.getText().toString()==null||mEtRestPwdTwice.getText().toString().length()<=0){
			mBtRestPwdSubmitBtn.setEnabled(false);
			mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_disabled);
		}else{
			mBtRestPwdSubmitBtn.setEnabled(true);
			mBtRestPwdSubmitBtn.setBackgroundResource(R.drawable.btn_yellow_login);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void afterTextChanged(Editable s) {		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The interrupt ends the countdown loop early; the runnable still posts its final what-1
		// message afterwards.
		if(this.updateValidateThread != null && this.updateValidateThread.getState() != Thread.State.TERMINATED){
			this.updateValidateThread.interrupt();//尝试中断线程
		}
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_ReSetPwd,this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.IM_GetRegValidateCode,this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
				
		baseAttribute.mTitleTextStringId = R.string.reset_pwd;
		baseAttribute.mAddBackButton = true;
	}
	
	public static void launch(Activity activity) {
		Intent it = new Intent(activity, PwdresetActivity.class);
		activity.startActivity(it);
	}
	@Override
	public void onClick(View v) {
		// Clicks do nothing while a countdown is running or the field is empty. The number must
		// match both Patterns.PHONE and CommonValidator.validateMobile before the request is
		// pushed.
		if(v.getId() == R.id.btnRestPwdGetValidateCode){//获取验证码
			String telephoneNum = this.mEtRestPwdValidateCode.getText().toString();
			Pattern mobilePattern= Patterns.PHONE;
			if(telephoneNum != null && telephoneNum.length() > 0 && this.isGetValidateBtnEnable){
				if(mobilePattern.matcher(telephoneNum).find() && true == CommonValidator.validateMobile(telephoneNum)){
					this.telephoneNum = telephoneNum;
					mEventManager.pushEvent(EventCode.IM_GetRegValidateCode,telephoneNum);
				}else{
					mToastManager.show(R.string.toast_telehpnenum_bad_format);
				}
			}
		}else if(v.getId() == R.id.btnRestPwdSubmit){//提交密码
			String pwdOnce = this.mEtRestPwdOnce.getText().toString().trim();
			String pwdTwice = this.mEtRestPwdTwice.getText().toString().trim();
			String pwdValidateCode = this.mEtRestPwdValidateCode.getText().toString().trim();
			// The password must be 6 to 20 ASCII letters or digits after trimming; "abc123"
			// passes, while "abc12" and "abc 123" do not.
			if(pwdOnce.length() == 0 || !pwdOnce.matches("[0-9a-zA-Z]{6,20}") ){
				mToastManager.show(R.string.password_bad_format_hit);
				return;
			}
			if(!pwdOnce.equals(pwdTwice)) {
				mToastManager.show(R.string.toast_twice_pwd_inconsistent);
				return;
			}
			if(pwdValidateCode.length() == 0) {
				mToastManager.show(R.string.validate_can_not_be_null);
				return;
			}
			// Parameter order matters: onEventRun reads password, phone and code from indexes 0, 1
			// and 2, and the success branch reads the phone back from index 1.
			mEventManager.pushEvent(EventCode.IM_ReSetPwd,pwdOnce,this.telephoneNum,pwdValidateCode);
		}
	}
	
	@Override
	public void onEventRun(Event event) throws Exception {
		if(EventCode.IM_GetRegValidateCode == event.getEventCode()){
			event.addReturnParam(this.getValidateCode((String)event.getParamAtIndex(0)));
		}else if(EventCode.IM_ReSetPwd == event.getEventCode()){
			event.addReturnParam(this.submitResetPassword((String)event.getParamAtIndex(0), (String)event.getParamAtIndex(1), (String)event.getParamAtIndex(2)));
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(EventCode.IM_GetRegValidateCode == event.getEventCode()){
			// A null response does nothing. Otherwise "result" is parsed to int; for 3 the button
			// turns grey, the countdown starts, and the code returned by the server is filled into
			// the field.
			if((String)event.getReturnParamAtIndex(0) != null){
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener((String)event.getReturnParamAtIndex(0)).nextValue();
					String validateCode = jsonObject.getString("code");
					String valiableFlag = jsonObject.getString("result").trim();
					int valiableFlagInt = Integer.parseInt(valiableFlag);
					if(valiableFlagInt == Integer.parseInt(SUCCESS_SEND)){
						this.mBtRestPwdGetValidateCode.setBackgroundResource(R.drawable.yzm_gray);
						this.isGetValidateBtnEnable = false;
						this.updateValidateThread = new Thread(new UpdateValidateBtnRunable());
						this.updateValidateThread.start();
						this.validateCode = validateCode;
						this.mEtRestPwdValidateCode.setText(this.validateCode);
						this.mTvResetPwdSendValidateCode.setText(getResources().getString(R.string.validate_code_have_been_sent));
						this.mTvResetPwdAreaNum.setVisibility(View.GONE);
					}
					else if(valiableFlagInt == Integer.parseInt(TELEPHONENUM_IS_NOT_EXIST)){
						mToastManager.show(R.string.tell_is_not_exist);
					}
					else if(valiableFlagInt == Integer.parseInt(CODE_INPUT_MUCH)){
						mToastManager.show(R.string.code_input_much);
					}
					else if(valiableFlagInt == Integer.parseInt(NOT_INPUT_CODE)){
						mToastManager.show(R.string.not_input_code);
					}
					else if(valiableFlagInt == Integer.parseInt(TELEPHONENUM_IS_NULL)){
						mToastManager.show(R.string.tell_is_null);
					}
					else if(valiableFlagInt == Integer.parseInt(HAVE_ABNORMAL)){
						mToastManager.show(R.string.have_abnormal);
					}
				} catch (JSONException jsonException) {
				}
			}
		}else if(EventCode.IM_ReSetPwd == event.getEventCode()){
			if((String)event.getReturnParamAtIndex(0) != null){
				try {
					JSONObject jsonObject = (JSONObject) new JSONTokener((String)event.getReturnParamAtIndex(0)).nextValue();
					String flag = jsonObject.getString("result");
					// Result "1" passes the phone number to the login screen and closes this one;
					// "0", "2" and "3" only show a toast.
					if(flag.equals("1")){//重置密码成功
						this.mToastManager.show(R.string.reset_pwd_ok);
						//重新登录
						NewLoginActivity.launchFromResetPassWord(this, (String) event.getParamAtIndex(1));
						this.finish();
					}else if(flag.equals("0")){
						this.mToastManager.show(R.string.validatecode_is_invalid);
					}else if(flag.equals("2")){
						this.mToastManager.show(R.string.reset_pwd_failed);
					}else if(flag.equals("3")){
						this.mToastManager.show(R.string.reset_pwd_failed);
					}
				} catch (JSONException jsonException) {
				}
			}
		}
	}	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Posts one what-0 message a second, counting from 60 down to 1, then always a final what-1
	 * message. An interrupt ends the loop early.
	 */
	class UpdateValidateBtnRunable implements Runnable{

		@Override
		public void run() {
			int count = 60;
			Message message = null;
			while(!Thread.currentThread().isInterrupted() && count > 0){
				message = new Message();
				message.what = 0;
				message.getData().putInt("count", count);
				myHandler.sendMessage(message);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Setting the interrupt flag again makes the loop condition fail on its next
					// check.
					Thread.currentThread().interrupt();
				}
				--count;
			}
			message = new Message();
			message.what = 1;
			myHandler.sendMessage(message);
		}
		
	}
	
	/**
	 * Builds the URL from the register server fields and returns whatever
	 * HttpUtils.doPostWithParameters gives back; onEventRunEnd treats that as a JSON string or
	 * null.
	 */
	public String getValidateCode(String telephoneNum){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("moblie", telephoneNum);
		return HttpUtils.doPostWithParameters("http://" + this.registerServerIP + ":" + this.registerServerPort + "/GoComWebService/restful/GoComeRestful/getResetCode", params);
	}
	
	/**
	 * Sends the new password, phone and code; onEventRunEnd reads the "result" field of the
	 * response.
	 */
	public String submitResetPassword(String password,String telephoneNum,String validateCode){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("password", password);
		params.put("mobile", telephoneNum);
		params.put("code", validateCode);
		return HttpUtils.doPostWithParameters("http://" + this.registerServerIP + ":" + this.registerServerPort + "/GoComWebService/restful/GoComeRestful/resetPassword", params);
	}
}
