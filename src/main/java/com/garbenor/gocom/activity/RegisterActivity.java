/*
 * Runs the sign-up screen, where tapping the code button or the register button pushes an event
 * and `onEventRun` turns that event into an HTTP POST whose raw reply it stores as return
 * parameter 0. `onEventRunEnd` then parses that reply as JSON and updates the screen, finishing
 * the activity when sign-up succeeds. A successful code reply starts `UpdateValidateBtnRunable` on
 * its own thread, which drives the button label through `myHandler`. The fields `telephoneNum`,
 * `validateCode` and `isGetValidateBtnEnable` carry state between the code request and the later
 * register request.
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
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.login_step.RegistersuccessActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.utils.CommonValidator;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity extends GCBaseActivity implements View.OnClickListener
		,EventManager.OnEventRunner,TextWatcher{
	private EditText mEtReisgerUserName;                   //注册用户名
	private EditText mEtRegisterPwd;                          // 密码
	private EditText mEtValidateCode;                        // 验证码
	private TextView mTvRegisterAreaNum;                  // 增加版意见+86文本
	private TextView mTvSendValidateCode;              //发送出去的验证码
	private Button mBtRegisterBtn;                            //注册按钮
	private Button mBtGetValidateCode;                   //获取验证码按钮
	/**
	 * Set only from the "code" field of a successful code reply; the register click does nothing
	 * while this is null or empty.
	 */
	private String validateCode = null;                         //服务器发送过来的验证码
	/**
	 * Set when a code is requested, sent with the register request and masked in the sent notice;
	 * cleared in onPause and after successful sign-up.
	 */
	private String telephoneNum = "";
	/**
	 * Host and port are read once, when the activity is constructed, and reused for both POST
	 * URLs.
	 */
	private String registerServerIP = AppConfig.getRegister_server();
	private String registerServerPort = AppConfig.getRegister_port();
	private Thread updateValidateThread;                 //获取验证码按钮倒计时线程
	/**
	 * Cleared by a successful code reply and set again only by the countdown's what=1 message, so
	 * repeated clicks cannot start overlapping countdowns.
	 */
	private boolean isGetValidateBtnEnable = true;    //是否可以获取验证码
	private Handler myHandler;
    protected void onCreate(Bundle savedInstanceState)
	{
	   super.onCreate(savedInstanceState);
	   //初始页面各项控件增加监听事件
       mEtReisgerUserName =  (EditText)findViewById(R.id.etReisgerUserName);
       mEtRegisterPwd =  (EditText)findViewById(R.id.etRegisterPwd);
       mEtValidateCode = (EditText)findViewById(R.id.etValidateCode);
       mTvSendValidateCode = (TextView)findViewById(R.id.tv_send_validate_code);
	   mBtRegisterBtn = (Button)findViewById(R.id.btnRegister);
	   mBtRegisterBtn.setOnClickListener(this);
	   mBtGetValidateCode = (Button)findViewById(R.id.btnGetValidateCode);
	   mBtGetValidateCode.setOnClickListener(this);
	   // Register stays disabled until onTextChanged sees all three watched fields non-empty.
	   mBtRegisterBtn.setEnabled(false);
	   mBtRegisterBtn.setBackgroundResource(R.drawable.btn_disabled);
	   mTvRegisterAreaNum = (TextView)findViewById(R.id.tvRegisterAreaNum);
	   mEtValidateCode.addTextChangedListener(this);
	   mEtReisgerUserName.addTextChangedListener(this);
	   mEtRegisterPwd.addTextChangedListener(this);
	     //读取配置（结果暂未使用）
	     GCApplication.getGoComIMConfig();

	     //构建消息处理器，处理60秒倒计时后重新获取验证码的情况
	    myHandler = new Handler()
	    {
	     // what=0 carries the remaining seconds in the "count" extra and updates the label; what=1
	     // means the countdown is over and makes the button usable again.
	     public void handleMessage(Message msg)
	     {
	        switch (msg.what)
	        {
	         case 0:
	          int i = msg.getData().getInt("count");
	          // The countdown thread never sends what=0 with a count of 0, because it switches to
	          // what=1 once i reaches 0.
	          if ( i == 0)  return;
	           RegisterActivity.this.mBtGetValidateCode.setText(RegisterActivity.this.getResources().
	        		   getString(R.string.retry_get_validate_code) + "\r\n"+"(" + i + "s)");
	        break;
	   
	         // Reached when the countdown ends normally or its thread is interrupted, for example
	         // from onDestroy.
	         case 1:
	        	 RegisterActivity.this.isGetValidateBtnEnable = true;
		       	 RegisterActivity.this.mBtGetValidateCode.setText(RegisterActivity.this.getResources().
		        		   getString(R.string.retry_get_validate_code));
		       	 RegisterActivity.this.mBtGetValidateCode.setBackgroundResource(R.drawable.yzm_blue);
		       	break;
	     
	          }
	          super.handleMessage(msg);
	        }
	      };
	   //增加IM注册事件及获取验证码事件
	   addAndManageEventListener(EventCode.IM_Register,true);
	   addAndManageEventListener(EventCode.IM_GetRegValidateCode,true);
	   // Besides listening for the end of these events, the activity registers as their runner, so
	   // onEventRun performs the HTTP work for both codes; onDestroy removes the listeners.
	   AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_Register,RegisterActivity.this);
	   AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_GetRegValidateCode,RegisterActivity.this);
   }
   
   	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any change in any of the three watched fields re-checks all of them; for example,
		// clearing only the password disables the button again.
		if(mEtValidateCode.getText().toString()!=null &&
				mEtValidateCode.getText().toString().length()>0&&mEtReisgerUserName.getText().
				toString()!=null&&mEtReisgerUserName.getText().toString().length()>0
				&&mEtRegisterPwd.getText().toString()!=null&&mEtRegisterPwd.getText().
				toString().length()>0){
			mBtRegisterBtn.setEnabled(true);
			mBtRegisterBtn.setBackgroundResource(R.drawable.btn_yellow_login);
		}else{
			mBtRegisterBtn.setEnabled(false);
			mBtRegisterBtn.setBackgroundResource(R.drawable.btn_disabled);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	 @Override
	protected void onDestroy()
	 {
		 super.onDestroy();
		 // Interrupting stops the countdown loop on its next check, after which the thread still
		 // posts what=1 to the handler.
		 if((updateValidateThread!=null)&&(updateValidateThread.getState()!=Thread.State.TERMINATED)){
			 updateValidateThread.interrupt();
		 }
		 AndroidEventManager.getInstance().removeEventListener(EventCode.IM_Register,RegisterActivity.this);
		 AndroidEventManager.getInstance().removeEventListener(EventCode.IM_GetRegValidateCode,RegisterActivity.this);
	  
	 }
	 //页面标题栏
	 protected void onInitAttribute(BaseActivity.BaseAttribute baseattribute)
	 {
	    super.onInitAttribute(baseattribute);
	    baseattribute.mTitleTextStringId = R.string.register;
	    baseattribute.mAddBackButton = true;
	  }
 
	public static void launch(Activity activity)
  	{
     Intent intent = new Intent(activity, RegisterActivity.class);
     activity.startActivity(intent);
  	}

	@Override
	public void onClick(View view) {
	  String validateCodeTel = null;
	  String RegisterUsername = null;
	  String RegisterPassword = null;
	  if (view.getId() == R.id.btnGetValidateCode)
	   {
	        validateCodeTel = mEtValidateCode.getText().toString();
	        Pattern pattern = Patterns.PHONE;
	        //判断是否可以获取验证码
	        if ((validateCodeTel == null || 
	            validateCodeTel.length() <= 0) || 
	            !isGetValidateBtnEnable) return;
	        // The number must pass both Patterns.PHONE (find, so a partial match is enough) and
	        // CommonValidator.validateMobile; failing either shows a format toast and sends
	        // nothing.
	        if (!(pattern.matcher(validateCodeTel)).find() || 
	              !CommonValidator.validateMobile(validateCodeTel))
	         {
	           mToastManager.show(R.string.toast_telehpnenum_bad_format);
	           return;
	         }
	         // The number remembered here, not whatever the field holds later, is the number the
	         // register request sends.
	         telephoneNum = validateCodeTel;
	         mEventManager.pushEvent(EventCode.IM_GetRegValidateCode,validateCodeTel);
	          return;
	        }
	 else if (view.getId() == R.id.btnRegister)
       {
            RegisterUsername = mEtReisgerUserName.getText().toString().trim();
            RegisterPassword = mEtRegisterPwd.getText().toString().trim();
            // Checked after trimming: 6 to 20 ASCII letters or digits, so "abc12" (5 chars) fails
            // and "abc123" passes.
            boolean validate_password = RegisterPassword.matches("[0-9a-zA-Z]{6,20}");
            if (RegisterUsername.length() == 0)
             {
              //显示用户名不能为空提示
              this.mToastManager.show(R.string.username_can_no_be_null);
              return;
             }
            else if (!validate_password)  {
        	  this.mToastManager.show(R.string.password_bad_format_hit);
              return;
           }
          //判断-返回的验证码是否为空
           if ( validateCode== null || validateCode.length() == 0) return;
               // The parameter order (username, password, mobile, code, domain) must match the
               // indices 0 to 4 that onEventRun reads; the domain is always "oa".
               mEventManager.pushEvent(EventCode.IM_Register, 
              RegisterUsername, RegisterPassword,
              telephoneNum, validateCode, "oa");
             //telephoneNum字段用于记录获取验证码时的手机号码，当onPause触发时置空，保证每次获取验证码的正确性
       }
  }
  //事件处理类及消息处理类
  public void onEventRun(Event event)
    throws Exception
  {
    //如果是Register事件
    if (EventCode.IM_Register == event.getEventCode())
    {
      // The raw server reply becomes return parameter 0, which onEventRunEnd parses.
      event.addReturnParam(registerSubmit((String)event.getParamAtIndex(0), 
        (String)event.getParamAtIndex(1), 
        (String)event.getParamAtIndex(2), 
        (String)event.getParamAtIndex(3), 
        (String)event.getParamAtIndex(4)));
    }
    //如果是获取验证码事件
    else if (EventCode.IM_GetRegValidateCode == event.getEventCode()) {
      // Parameter 0 is the phone number pushed from onClick.
      event.addReturnParam(getValidateCode((String)event.getParamAtIndex(0)));
    }
  }

  public void onEventRunEnd(Event event)
  {
    super.onEventRunEnd(event);
    //如果注册事件结束
    if (EventCode.IM_Register == event.getEventCode()){
      try
      {
        // A null reply is ignored, so the screen stays unchanged with no message.
        if ((String)event.getReturnParamAtIndex(0) == null) return;
        JSONObject reply = (JSONObject)new JSONTokener(
        	       (String)event.getReturnParamAtIndex(0)).nextValue();
        String result = reply.getString("result");
        if ((result == null) || (result.trim().length() <= 0)) return;
        // The "result" string is trimmed and parsed as an integer; codes 0 to 4 each have a
        // branch, and any other value is ignored.
        int resultCode = Integer.parseInt(result.trim());
        //注册成功跳转到成功页面
        if (resultCode == 3)
        {
          // Result 3 is success: a guest flag is stored, the success screen opens with the
          // request's mobile (parameter 2), the stored number is cleared and this activity closes.
          SharedPreferenceManager.putSPValue("domain_encrypt", "guest");
          RegistersuccessActivity.launch(this, (String)event.getParamAtIndex(2));
          telephoneNum = "";
          finish();
          return;
         }
        //验证码错误提示
        else if (resultCode == 0)
        {
          mToastManager.show(R.string.code_is_invalid);
        }
        //手机号码已经存在
        else if (resultCode == 1) {
          mToastManager.show(R.string.the_tell_is_exist);
        }
        //用户名已经存在
        else if (resultCode == 2) {
          mToastManager.show(R.string.the_name_is_exist);
         } 
        else if (resultCode == 4) {
          mToastManager.show(R.string.have_abnormal_register);
         } 
        else return;
       }
       catch (JSONException e)
       {
         // A reply that is not a JSON object or lacks "result" is dropped silently.
         return;
        }
      }
    //如果获取验证码事件结束
    if (EventCode.IM_GetRegValidateCode == event.getEventCode()){
    if ((String)event.getReturnParamAtIndex(0) == null) return;
    try
    {
      JSONObject reply = (JSONObject)
      new JSONTokener((String)event.getReturnParamAtIndex(0)).nextValue();
      String code = reply.getString("code");
      // In this reply, result 1 means a code was issued, 0 that the number already exists, 2 an
      // abnormal state and 3 a missing number.
      int resultCode = Integer.parseInt(reply.getString("result").trim());
      if (resultCode == 1)
      {
        //获取手机号的前三位及最后4位，保证前三位及末四位可见
        mBtGetValidateCode.setBackgroundResource(R.drawable.yzm_gray);
        isGetValidateBtnEnable = false;
        //创建后台线程倒计时，结束后允许重新获取验证码
        updateValidateThread = new Thread(new UpdateValidateBtnRunable());
        updateValidateThread.start();
        // Masks characters 3 to 6, for example "13812345678" gives "1234", and replace turns it
        // into "138****5678". Replace changes every occurrence of that substring, and a number
        // shorter than 7 characters is shown unmasked.
        String StarNum = this.telephoneNum.length() >= 7 ? this.telephoneNum.substring(3, 7) : null;
        String changedNum = StarNum == null ? this.telephoneNum : this.telephoneNum.replace(StarNum, "****");
        validateCode = code;
        // The returned code is also written into the input field, which triggers onTextChanged and
        // may enable register.
        mEtValidateCode.setText(code);                                                 //获取验证码，并填充到验证码输入框
        mTvSendValidateCode.setText(getResources().getString(R.string.validate_code_have_been_sent) + changedNum);
        mTvRegisterAreaNum.setVisibility(View.GONE);                                     //隐藏注册验证码发送区号
        return;
           }
     else if (resultCode == 0)
      {
       mToastManager.show(R.string.the_tell_is_exist);
      }
     else if (resultCode == 2) {
       mToastManager.show(R.string.have_abnormal);
      }
     else if (resultCode == 3) {
       mToastManager.show(R.string.tell_is_null);
     } 
    else {
      return;
     }
    }
   catch (JSONException e)
   { 
   }
  }
}
  //处理页面跳转时置空手机号码
  @Override
    protected void onPause()
  {
    super.onPause();
    // Leaving the screen forgets the number, so registering after a pause sends an empty mobile
    // unless a code is requested again.
    telephoneNum = "";
   }
  //获取验证码Http方式请求
  public String getValidateCode(String mobile)
   {
	    // The key "moblie" is sent exactly as spelled here.
	    Map<String, String> params = new HashMap<String, String>();
		params.put("moblie", mobile);
        String registerServerAddress = "http://"+registerServerIP + ":" + registerServerPort+
        "/GoComWebService/restful/GoComeRestful/getRegistCode";
	    // Returns the response body unparsed; onEventRunEnd does the JSON handling.
	    String result = HttpUtils.doPostWithParameters(registerServerAddress, params);
	    return result;
    }
    //注册过程中，提交注册信息到服务器端
    public String registerSubmit(String username, String password, String mobile, String code, String domain){
	    Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("domain", domain);
        String registerServerAddress = "http://"+registerServerIP + ":" + registerServerPort+
            "/GoComWebService/restful/GoComeRestful/userRegist";
	    // Same server and transport as the code request, but a different endpoint and five form
	    // fields.
	    String result = HttpUtils.doPostWithParameters(registerServerAddress, params);
	    return result;
    }
    //获取验证码按钮的60秒倒计时
    class UpdateValidateBtnRunable implements Runnable
    {
    public void run()
     {
       // Sends counts 60 down to 1, one per second, then posts what=1 when i reaches 0, so a full
       // run takes about 60 seconds.
       for (int i = 60; ; i--)
       {
         // The interrupt check comes before each count, so an interrupt during sleep ends the loop
         // on the next pass.
         if (Thread.currentThread().isInterrupted() || (i <= 0))
         {
           Message doneMessage = new Message();
           doneMessage.what = 1;
           myHandler.sendMessage(doneMessage);
           return;
          }

       Message countMessage = new Message();
       countMessage.what = 0;
       countMessage.getData().putInt("count", i);
       myHandler.sendMessage(countMessage);
       try
      {
        Thread.sleep(1000L);
       }
       catch (InterruptedException e)
       {
         // Catching InterruptedException clears the interrupt flag, so it is set again here for
         // the check at the top of the loop.
         Thread.currentThread().interrupt();
       }
     }
    }
  }
}
