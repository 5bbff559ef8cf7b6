/*
 * Runs phone-based sign-up: the user asks for an SMS code for a mobile number, then submits a
 * username, a password, that number and the code. Both requests go through the event manager:
 * onClick pushes an event, onEventRun makes the HTTP POST and stores the raw response string as
 * the event's return value, and onEventRunEnd parses that JSON and updates the screen. A code
 * request that succeeds starts a 60-second countdown thread, which reports each tick to myHandler
 * and then re-enables the code button. The fields validateCode, telephoneNum and
 * isGetValidateBtnEnable carry state from the code step into the register step.
 */
package com.garbenor.gocom.activity.login_step;

import android.app.Activity;
import android.content.Context;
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
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.utils.CommonValidator;
import com.garbenor.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity extends GCBaseActivity implements View.OnClickListener, EventManager.OnEventRunner, TextWatcher{
	
    /**
     * Set only from the "code" field of a successful code response; the register click does
     * nothing while it is null or empty.
     */
    private String validateCode = null; //sever 输出的 验证码
    /**
     * Holds the number most recently sent to the code request; it is sent with the registration
     * and cleared once registration succeeds.
     */
    private String telephoneNum = "";//获取验证码的电话号码
    
	private Button mBtRegisterBtn;
	private Button mBtGetValidateCode;
	private EditText mEtReisgerUserName;
	private EditText mEtRegisterPwd;
	private EditText mEtValidateCode;
	private TextView mTvSendValidateCode;
	private TextView mTvRegisterAreaNum;
	
	/**
	 * Receives the countdown thread's messages: what 0 carries the seconds left in "count", and
	 * what 1 means the countdown is over.
	 */
	private Handler myHandler;
	
	/**
	 * Kept so that onDestroy can interrupt a countdown that is still running.
	 */
	private Thread updateValidateThread;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		
		mEtReisgerUserName = ((EditText) findViewById(R.id.etReisgerUserName));
		mEtRegisterPwd = (EditText) findViewById(R.id.etRegisterPwd); 
		
		mEtValidateCode = (EditText) findViewById(R.id.etValidateCode);
	    mTvSendValidateCode = (TextView) findViewById(R.id.tv_send_validate_code);
	    mBtRegisterBtn = (Button) findViewById(R.id.btnRegister);  
	    mBtRegisterBtn.setOnClickListener(this);  //为comnit按钮设置监听事件
	    
	    mBtGetValidateCode = (Button) findViewById(R.id.btnGetValidateCode);
	    mBtGetValidateCode.setOnClickListener(this);  
	    
	    // Starts disabled, because onTextChanged enables it only after all three inputs hold text.
	    mBtRegisterBtn.setEnabled(false);
	    mBtRegisterBtn.setBackgroundResource(R.drawable.btn_disabled);
	    
	    mTvRegisterAreaNum = (TextView) findViewById(R.id.tvRegisterAreaNum);
	    
	    mEtValidateCode.addTextChangedListener(this); 
	    mEtReisgerUserName.addTextChangedListener(this); 
	    mEtRegisterPwd.addTextChangedListener(this); 
	    
        myHandler = new Handler() {  
	         
	          public void handleMessage(Message msg) {   
		           switch (msg.what) {   
		                case 0:   
		                 int count = msg.getData().getInt("count");   
		                 if(count == 0){
		                	 return;
		                 }
		                 // With count 45 the button reads the retry text, then a line break and
		                 // "(45s)".
		                 mBtGetValidateCode.setText(getResources().getString(R.string.retry_get_validate_code) + "\r\n(" + count + "s)");
		                 break;   
		                case 1: 
		                 
		                 // Lets a new code request through again once the countdown ends, whether
		                 // it reached zero or was interrupted.
		                 isGetValidateBtnEnable = true;
		                 mBtGetValidateCode.setText(getResources().getString(R.string.retry_get_validate_code));
		                 mBtGetValidateCode.setBackgroundResource(R.drawable.yzm_blue);
		                 break; 
		           }   
		           
	          super.handleMessage(msg); 
	         
          } 
	    }; 
		
	    // Both events must be registered with this activity as runner, or pushEvent would have
	    // nothing to run the HTTP calls and onEventRunEnd would get no results.
	    addAndManageEventListener(EventCode.IM_Register, true);
	    addAndManageEventListener(EventCode.IM_GetRegValidateCode, true);
	    AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_Register, this);
	    AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_GetRegValidateCode, this);
	}
	
	public void afterTextChanged(Editable s) {
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * The register button is enabled only when the code, username and password fields are all
	 * non-empty; this runs on every edit to any of them, so clearing one field disables it again.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if ((mEtValidateCode.getText().toString() != null)
				&& (mEtValidateCode.getText().toString().length() > 0)
				&& (mEtReisgerUserName.getText().toString() != null)
				&& (mEtReisgerUserName.getText().toString().length() > 0)
				&& (mEtRegisterPwd.getText().toString() != null)
				&& (mEtRegisterPwd.getText().toString().length() > 0)) 			
		{
			mBtRegisterBtn.setEnabled(true);
			mBtRegisterBtn.setBackgroundResource(R.drawable.btn_yellow_login);
		}else{
			mBtRegisterBtn.setEnabled(false);
			mBtRegisterBtn.setBackgroundResource(R.drawable.btn_disabled);
		}
	}
	
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Interrupting makes the countdown loop leave at its next check instead of running out the
		// remaining seconds after the activity is gone.
		if ((updateValidateThread != null) && (updateValidateThread.getState() != Thread.State.TERMINATED)) {
			updateValidateThread.interrupt();
		}
		 AndroidEventManager.getInstance().removeEventListener(EventCode.IM_Register, this);
		 AndroidEventManager.getInstance().removeEventListener(EventCode.IM_GetRegValidateCode, this);
	}
	
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.register;
		baseAttribute.mAddBackButton = true;
	}
	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity,RegisterActivity.class));
	}	
	/**
	 * Each button only pushes an event; the network work and the parsing of the result happen in
	 * onEventRun and onEventRunEnd.
	 */
	public void onClick(View v)
	  {
	    if (v.getId() == R.id.btnGetValidateCode)
	    {
	      String validateTell = mEtValidateCode.getText().toString();
	      Pattern p = Patterns.PHONE;
	      // While a countdown runs, isGetValidateBtnEnable is false, so repeat clicks return
	      // without sending anything.
	      if ((validateTell != null) && (validateTell.length() > 0) && (isGetValidateBtnEnable == true))
	      {
	        if ((p.matcher(validateTell).find())
	          && (CommonValidator.validateMobile(validateTell)))
	        {
	          telephoneNum = validateTell;
	          mEventManager.pushEvent(EventCode.IM_GetRegValidateCode, validateTell);
	        }
	        else
	        {
	          mToastManager.show(R.string.toast_telehpnenum_bad_format);
	        }
	      }
	      else
	        return;
	    }
	    else if (v.getId() == R.id.btnRegister)
	    {
	      String username = mEtReisgerUserName.getText().toString().trim();
	      String password = mEtRegisterPwd.getText().toString().trim();
	      // Accepts 6 to 20 ASCII letters or digits only: "abc12" fails for length and "abc_123"
	      // fails for the underscore.
	      boolean ipass = password.matches("[0-9a-zA-Z]{6,20}");
	      if (username.length() == 0)
	      {
	        mToastManager.show(R.string.username_can_no_be_null);
	        return;
	      }
	      if (ipass == false)
	      {
	        mToastManager.show(R.string.password_bad_format_hit);
	        return;
	      }
	      if ((validateCode == null) || (validateCode.length() == 0)) {
	        
	        return;
	    	 
	      }
	      // The order of this array must match the indexes that onEventRun reads: username,
	      // password, phone, code, then the domain value "oa".
	      mEventManager.pushEvent(EventCode.IM_Register, new Object[]{username, password, telephoneNum, validateCode,"oa"});
	    }
	  }
	
	@Override
	public void onEventRun(Event event) throws Exception {
		
		if (EventCode.IM_Register == event.getEventCode())
		{
			// The response string, which may be null, becomes return param 0 for onEventRunEnd to
			// parse.
			event.addReturnParam(registerSubmit((String)event.getParamAtIndex(0), (String)event.getParamAtIndex(1) ,(String)event.getParamAtIndex(2),
			(String)event.getParamAtIndex(3), (String)event.getParamAtIndex(4)));
			
		}
		else if (EventCode.IM_GetRegValidateCode == event.getEventCode())
		{ 
			event.addReturnParam(getValidateCode((String)event.getParamAtIndex(0)));
		}
			
	}

	@Override
	public void onEventRunEnd(Event event) {
		 super.onEventRunEnd(event);
		 if (EventCode.IM_Register == event.getEventCode()) {
	      
	        try
	        {
	          // A null response means there is nothing to parse, so the screen is left unchanged.
	          if ((String)event.getReturnParamAtIndex(0) == null) return;
	          JSONTokener jsonParser = new JSONTokener((String)event.getReturnParamAtIndex(0));
	          JSONObject resultJsonobj = (JSONObject)jsonParser.nextValue();
	          String result = resultJsonobj.getString("result");
	          if ((result != null) && (result.trim().length() > 0))
	          {
	            int returnResult = Integer.parseInt(result.trim());
	            
	            // Result 3 means success; any other result only shows a toast, and a value outside
	            // 0 to 4 does nothing.
	            if (returnResult == 3)//user registed success
	            {
	              XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
	              SharedPreferenceManager.putSPValue("domain_encrypt", "guest");
	              // Param 2 is the phone number pushed with the event, so the success screen shows
	              // it as the account number.
	              RegistersuccessActivity.launch(this, (String)event.getParamAtIndex(2));
	              telephoneNum = "";
	              finish();
	            }
	            else if (returnResult == 0)
	            {
	              mToastManager.show(R.string.code_is_invalid);
	            }
	            else if (returnResult == 1)
	            {
	              mToastManager.show(R.string.the_tell_is_exist);
	            }
	            else if (returnResult == 2)
	            {
	              mToastManager.show(R.string.the_name_is_exist);
	            }
	            else if (returnResult == 4)
	            {
	              mToastManager.show(R.string.have_abnormal_register);
	            }
	          }
	        }
	        catch (JSONException ex)
	        {
	        	// malformed response is ignored
	        }
	      }else if (EventCode.IM_GetRegValidateCode == event.getEventCode()) {
	    	  
	    	  // The code response must hold both "code" and "result"; if either is missing,
	    	  // getString throws JSONException and the response is ignored.
	    	  if ((String)event.getReturnParamAtIndex(0) == null)
	          {
	            	 return;
	          }
		      try
		      {
		          JSONTokener jsonParser = new JSONTokener((String)event.getReturnParamAtIndex(0));
		          JSONObject resultJsonobj = (JSONObject)jsonParser.nextValue();
		          String code = resultJsonobj.getString("code");
		          String result = resultJsonobj.getString("result");
		          
		          int returnResult = Integer.parseInt(result.trim());
		          if (returnResult == 1)//validate code sent
		          {
	
		              mBtGetValidateCode.setBackgroundResource(R.drawable.yzm_gray);
	
		              // Blocks new code requests until the countdown thread's final message sets
		              // this back to true.
		              isGetValidateBtnEnable = false;
		              updateValidateThread = new Thread(new UpdateValidateBtnRunable());
		              updateValidateThread.start();
	
	
		              telephoneNum = (String)event.getParamAtIndex(0);
		              // Masks the middle digits for display: "13812345678" gives the head "1234",
		              // and the replace produces "138****5678". The replace covers every
		              // occurrence of those four digits, and a number shorter than 7 characters
		              // makes substring throw.
		              String head = telephoneNum.substring(3, 7);
	
		              String end = "****";
		              String str = telephoneNum.replace(head, end);
	
		              // The code returned by the server is stored for the register step and also
		              // filled into the input, which in turn runs onTextChanged.
		              validateCode = code;
		              mEtValidateCode.setText(code);
	
		              mTvSendValidateCode.setText(getResources().getString(R.string.validate_code_have_been_sent) + str);
		              mTvRegisterAreaNum.setVisibility(View.GONE);
	
		          }
		          else if (returnResult == 0)
		          {
		              mToastManager.show(R.string.the_tell_is_exist);
		          }
		          else if (returnResult == 2)
		          {
		              mToastManager.show(R.string.have_abnormal);
		          }
		          else if (returnResult == 3)
		          {
		              mToastManager.show(R.string.tell_is_null);
		          }
	      }
	      catch (JSONException ex)
	      {
	       // malformed response is ignored
	      }
	    }
}
	@Override
	protected void onPause()
	  {
	    super.onPause();
	  }
	
	public String getValidateCode(String cellphonenum)
	  {
	    // Called from onEventRun, not from the UI directly, and returns the raw response body,
	    // which onEventRunEnd then parses.
	    String urls = "http://" + registerServerIP + ":" + registerServerPort + "/GoComWebService/restful/GoComeRestful/getRegistCode";
	    Map params = new HashMap();
	    // The key is spelled "moblie" here, while registerSubmit uses "mobile".
	    params.put("moblie", cellphonenum);
	    return HttpUtils.doPostWithParameters(urls, params);
	  }
	
	public String registerSubmit(String username, String password, String moblie, String registcode, String doamin)
	  {
	    // Returns the raw response that onEventRunEnd expects to be a JSON object with a numeric
	    // "result".
	    String urls = "http://" + registerServerIP + ":" + registerServerPort + "/GoComWebService/restful/GoComeRestful/userRegist";
	    Map params = new HashMap();
	    params.put("username", username);
	    params.put("password", password);
	    params.put("mobile", moblie);
	    params.put("code", registcode);
	    params.put("domain", doamin);
	    return HttpUtils.doPostWithParameters(urls, params);
	  }
	      
	/**
	 * Counts down from 60 to 1, posting one what-0 message per second, then always posts what 1,
	 * also when it was interrupted.
	 */
	class UpdateValidateBtnRunable implements Runnable
	{
	  UpdateValidateBtnRunable()
	  {
	  }
	
	  public void run()
	  {
	    boolean isContinue = true;
	    int count = 60;
	    
	    do
	    {
	      // Checked before each tick, so the interrupt flag set by onDestroy, or set again in the
	      // catch below, ends the loop.
	      if ((Thread.currentThread().isInterrupted() == true) || (count <= 0))
	      {
	        break;
	      }
	      Message msg = new Message();   
          msg.what = 0;   
	      msg.getData().putInt("count", count);
          myHandler.sendMessage(msg); 
	      try
	      {
	        Thread.sleep(1000L);
	      }
	      catch (InterruptedException e)
	      {
	        // Sleep clears the interrupt status when it throws, so it is set again here for the
	        // check at the top of the loop to see.
	        Thread.currentThread().interrupt();
	      }
	      count--;
	
	    }while (isContinue == true);
	    
	    {   
            Message msg = new Message();    
            msg.what = 1; 
            myHandler.sendMessage(msg); 
        }  
	  }
	}
	  /**
	   * These are read once, when the activity is created, so a later change in AppConfig does not
	   * reach an activity that is already open.
	   */
	  private String registerServerIP = AppConfig.getRegister_server();
	  private String registerServerPort = AppConfig.getRegister_port();
	  private boolean isGetValidateBtnEnable = true;
}
