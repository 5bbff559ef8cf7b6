/*
 * Runs a phone-number-plus-SMS-code sign-in screen. Tapping get_sms_tv pushes getLoginSmsCode.
 * When getLoginSmsCode_Success reports "ok", a 60-second countdown starts and keeps that button
 * unclickable. Tapping btnSignIn validates both fields, builds a host and port from the IM config,
 * pushes GC_Login and arms a 5-second timeout message on the handler. The flags isClicked and
 * isTimeOut are shared by onClick, the handler and onEventRunEnd: an IM_Login "login" result
 * clears isTimeOut so the timeout does nothing, and isClicked decides whether failures show a
 * toast. On success the screen routes to a database transfer or the main screen and finishes;
 * without success, onDestroy wipes the saved password and stops the IM service.
 */
package com.garbenor.gocom.activity.login_step;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.im.IMDatabaseManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.processbutton.ActionProcessButton;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SmsLoginActivity extends GCBaseActivity implements TextWatcher,
        OnClickListener, OnFocusChangeListener {

    /**
     * Static, so it outlives this instance; this class only ever sets it to true, when a database
     * file named after IMDatabaseManager.username exists.
     */
    public static boolean istran = false; // 是否需要转换数据库
    /**
     * Set only by a successful IM_Login result; onDestroy reads it to decide whether to wipe the
     * saved password and stop the IM service.
     */
    private boolean mLoginSuccess = false;
    private EditText mEtUserName;
    private EditText mEtPwd;
    private ActionProcessButton btnSignIn = null;
    private ImageView ivClear;
    private ImageView code_clear_iv;
    private TextView get_sms_tv;
    private TextView name_error_tv;
    private TextView pass_error_tv;
    private boolean mDisplay = false;

    /**
     * True from a validated sign-in tap until a login result or the timeout arrives; both the
     * handler and onEventRunEnd show failure toasts only while it is set.
     */
    private boolean isClicked = false;

    /**
     * Only read and cleared by the handler in this class; when set, a timeout also shows the
     * network-failure toast.
     */
    private boolean isResetPwdClicked = false;

    /**
     * The Message.what value the handler treats as a login timeout; it is sent 5000 ms after each
     * GC_Login push.
     */
    private int IS_TIME_OUT = 1;

    /**
     * Set to true on each sign-in tap and cleared when an IM_Login "login" result arrives, so a
     * timeout message that comes after a result does nothing.
     */
    private boolean isTimeOut = true;

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mAddBackButton = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops events still queued from earlier screens before this screen registers its own
        // listeners.
        AndroidEventManager.getInstance().cancelAllEvent();
        mEtUserName = (EditText) findViewById(R.id.etUserName);
        mEtPwd = (EditText) findViewById(R.id.etPwd);
        btnSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        code_clear_iv = (ImageView) findViewById(R.id.code_clear_iv);
        get_sms_tv = (TextView) findViewById(R.id.get_sms_tv);
        name_error_tv = (TextView) findViewById(R.id.name_error_tv);
        pass_error_tv = (TextView) findViewById(R.id.pass_error_tv);
        btnSignIn.setOnClickListener(this);
        GCApplication.getGoComIMConfig();
        mDestroyWhenLoginActivityLaunch = false;

        ivClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mEtUserName.setText("");
            }
        });

        code_clear_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEtPwd.setText("");
            }
        });

        get_sms_tv.setOnClickListener(this);

        // One TextWatcher serves both fields; onTextChanged re-reads both of them, so it never
        // needs to know which field changed.
        mEtUserName.addTextChangedListener(this);
        // Only the phone field gets the focus listener, which strips a trailing '@' when the field
        // loses focus.
        mEtUserName.setOnFocusChangeListener(this);
        mEtUserName.setFocusableInTouchMode(true);
        mEtUserName.requestFocus();
        mEtPwd.setFocusableInTouchMode(true);
        mEtPwd.addTextChangedListener(this);

        // onEventRunEnd acts only on IM_Login and getLoginSmsCode_Success; the other registered
        // codes reach only the base class handling.
        addAndManageEventListener(EventCode.IM_Login, true);
        addAndManageEventListener(EventCode.GC_GetReciveMessageSetting, true);
        addAndManageEventListener(EventCode.getLoginSmsCode);
        addAndManageEventListener(EventCode.getLoginSmsCode_Success);
        
        mEventManager.runEvent(EventCode.GC_LoginActivityCreated);
        addAndManageEventListener(EventCode.IFWHITELISTOPEN);
        // A 60000 ms countdown with 1000 ms ticks. It is created once and started only when the
        // server answers "ok" to a code request.
        timeCount = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Without a successful login, the saved password is cleared and the IM service is stopped
        // when the screen goes away.
        if (!mLoginSuccess) {
            GCApplication.getGoComIMConfig().clearPwd();
            stopService(new Intent(this, GCIMSystem.class));
        }

        SystemUtils.fixInputMethodManagerLeak(this);
        // Cancelling keeps onTick and onFinish from writing to the views after the activity is
        // destroyed.
        if(timeCount != null){
            timeCount.cancel();
        }
    }

    /**
     * Unlike launchActivity, this records the caller's class name under the "sourceclass" extra.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SmsLoginActivity.class);
        intent.putExtra("sourceclass", activity.getClass().getName());
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // btnSignIn is disabled while a login is in flight, so in that state Back logs out and
        // restores the form instead of leaving the screen.
        if (btnSignIn.isEnabled()) {
            super.onBackPressed();
            GCApplication.loginOut();
            onDestroy();
        } else {
            GCApplication.loginOut();
            setViewEnable(true);
        }
    }

    @Override
    protected void onResume() {
        getIntent();
        super.onResume();
        // Runs on a Timer thread about 998 ms after resume and asks the input method to show the
        // keyboard for the phone field; flag 1 is InputMethodManager.SHOW_IMPLICIT.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mEtUserName
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtUserName, 1);
            }
        }, 998);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread, and handleMessage may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == IS_TIME_OUT) {
                // Acts only if no IM_Login "login" result has cleared isTimeOut since the tap.
                if (isTimeOut) {
                    isTimeOut = true;
                    dissmissCustomProgressDialog();
                    // After cancelling pending events, the connection is dropped on a new thread
                    // so the disconnect's network work stays off the main thread.
                    AndroidEventManager.getInstance().cancelAllEvent();
                    try {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                if (GCIMSystem.mConnection != null) {
                                    GCIMSystem.mConnection.disconnect();
                                }
                            };
                        }.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isResetPwdClicked) {
                        isResetPwdClicked = false;
                        mToastManager.show("网络连接失败");
                    }
                    // Restores the form only for a tapped sign-in, and clears the saved password
                    // just as a failed result does.
                    if (isClicked) {
                        isClicked = false;
                        mToastManager.show("网络连接失败");
                        btnSignIn.setProgress(0);
                        setViewEnable(true);
                        GCApplication.getGoComIMConfig().clearPwd();
                    }
                }
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn:
                // Each check shows its own toast and stops the tap before any flag or view
                // changes.
                if (!checkPhone()) {
                    return;
                }
                if (!checkCode()) {
                    return;
                }
                GestureVerifyActivity.isBackToLogin = false;
                isClicked = true;
                isTimeOut = true;
                // 登陆
                String username = mEtUserName.getText().toString().trim();
                String password = mEtPwd.getText().toString().trim();
                String ipPort = null;
                if (GCApplication.getGoComIMConfig().getPort() != 0) {
                    ipPort = GCApplication.getGoComIMConfig().getIP() + ":"
                            + GCApplication.getGoComIMConfig().getPort();
                } else {
                    ipPort = GCApplication.getGoComIMConfig().getIP();
                }

                int index = ipPort.indexOf(":");
                if (index >= 0) {
                    String ip = ipPort.substring(0, index);
                    String port = ipPort.substring(index + 1);
                    try {
                        int iPort = 0;
                        iPort = Integer.parseInt(port);
                        GCApplication.loginType = 1;
                        btnSignIn.setProgress(50);
                        setViewEnable(false);
                        mEventManager.pushEvent(EventCode.GC_Login, username, password, ip, iPort);
                        // If no IM_Login result clears isTimeOut within 5 seconds, the handler
                        // toasts, re-enables the form and clears the password.
                        handler.sendEmptyMessageDelayed(IS_TIME_OUT, 5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // 域名
                    GCApplication.loginType = 1;
                    // Without a colon, the whole string is passed as the host and the port comes
                    // from AppConfig.getLogin_port().
                    btnSignIn.setProgress(50);
                    mEventManager.pushEvent(EventCode.GC_Login, username, password, ipPort, Integer
                            .parseInt(AppConfig.getLogin_port()));
                    handler.sendEmptyMessageDelayed(IS_TIME_OUT, 5000);
                }

                break;
            case R.id.get_sms_tv:
                // Requesting a code needs only a valid phone number; the countdown waits for the
                // server's "ok" reply.
                if (checkPhone()) {
                    String phoneNumber = mEtUserName.getText().toString();
                    mEventManager.pushEvent(
                            EventCode.getLoginSmsCode, phoneNumber);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes only an 11-character trimmed string that starts with '1' and has no inner space:
     * "13800001234" passes, while "23800001234" and "1380000 234" fail. startsWith runs on the
     * untrimmed text, so a leading space fails. An empty field gets its own toast.
     */
    public boolean checkPhone() {
        String phoneNumber = mEtUserName.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            mToastManager.show("请输入手机号");
            return false;
        }
        if (!phoneNumber.startsWith("1") || phoneNumber.trim().length() != 11
                || phoneNumber.trim().contains(" ")) {
            mToastManager.show("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * Rejects only an empty field or trimmed text with an inner space; no length or digit rule is
     * applied.
     */
    public boolean checkCode() {
        String code = mEtPwd.getText().toString();
        if (TextUtils.isEmpty(code)) {
            mToastManager.show("请输入验证码");
            return false;
        }
        if (code.trim().contains(" ")) {
            mToastManager.show("请输入正确的验证码");
            return false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void setNameErrorText(String message) {
        name_error_tv.setText(message);
    }

    public void setCodeErrorText(String message) {
        pass_error_tv.setText(message);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each clear icon shows only while its own field holds text.
        ivClear.setVisibility(mEtUserName.getText().length() > 0 ? View.VISIBLE
                : View.GONE);
        code_clear_iv
                .setVisibility(mEtPwd.getText().length() > 0 ? View.VISIBLE
                        : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.etUserName:
                // On blur, a trailing '@' is removed when another character precedes it, so "abc@"
                // becomes "abc" and a lone "@" stays. The trimmed text is written back either way.
                if (!hasFocus) {
                    String etString = mEtUserName.getText().toString().trim();
                    if (etString.length() == 0) {
                        return;
                    }
                    if (etString.charAt(etString.length() - 1) == '@'
                            && etString.length() >= 2) {
                        etString = etString
                                .substring(0, etString.length() - 1);
                    }
                    mEtUserName.setText(etString);
                }
                break;
        }
    }

    /**
     * Toggles both fields and the button together; progress 50 marks a login in flight and 0 marks
     * idle.
     */
    private void setViewEnable(Boolean flag) {
        mEtPwd.setEnabled(flag);
        mEtUserName.setEnabled(flag);
        btnSignIn.setProgress(flag ? 0 : 50);
        btnSignIn.setEnabled(flag);
    }

    
    /**
     * An inner class so the timer callbacks can reach get_sms_tv directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // After the full 60 seconds the button is clickable again and shows a retry label.
            get_sms_tv.setText("重新获取验证码");
            get_sms_tv.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            get_sms_tv.setClickable(false);
            // Shows whole seconds left, rounded down by integer division, e.g. 45300 ms shows 45.
            get_sms_tv.setText("获取验证码("+millisUntilFinished / 1000 + ") ");
        }
    }

    TimeCount timeCount = null;

    public static void launchActivity(Activity activity) {
        Intent intent = new Intent(activity, SmsLoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int eventcode = event.getEventCode();
        if (eventcode == EventCode.IM_Login) {
            // Handles only results whose second parameter is empty or "login"; IM_Login results
            // for other method names are ignored.
            String methodName = (String) event.getParamAtIndex(1);
            if (!TextUtils.isEmpty(methodName) && !"login".equals(methodName)) {
                return;
            }
            // Clearing this makes any pending timeout message a no-op.
            isTimeOut = false;
            // 判断是否需要转换数据库
            if (IMDatabaseManager.username != null) {
                File f = getDatabasePath(IMDatabaseManager.username);
                if (f.exists()) {
                    istran = true;
                }
            }
            if (event.isSuccess()) {
                isClicked = false;
                mLoginSuccess = true;
                // Requests the receive-message settings for the local user before the screen
                // leaves.
                mEventManager.pushEvent(EventCode.GC_GetReciveMessageSetting,
                        GCApplication.getLocalUser());

                // A transfer takes priority over opening the main screen: mode 0 when the per-user
                // database exists, mode 1 when the recent-chat table exists. The IM service is
                // stopped before either transfer, and MainActivity opens only when neither case
                // applies.
                if (istran) {
                    stopService(new Intent(this, GCIMSystem.class));
                    DBTransferActivity.launch(this, 0);
                } else {
                    if (GCApplication.isRecentChatTableExist()) {
                        stopService(new Intent(this, GCIMSystem.class));
                        DBTransferActivity.launch(this, 1);
                    } else {
                        MainActivity.launch(this);
                    }
                }
                // Records a successful login in shared preferences before the screen finishes.
                SharedPreferenceManager.putSPValue(
                        "ifnotfirstlogin_encrypt",
                        "successlogin");
                finish();
            } else {
                // On failure the form is restored and the password cleared whether or not a tap
                // started the login; toasts appear only for tapped logins.
                btnSignIn.setProgress(0);
                setViewEnable(true);
                GCApplication.getGoComIMConfig().clearPwd();
                // Network failures are checked first. Other failures are matched by exact server
                // text, and unknown non-empty text is shown verbatim, with an empty message
                // falling back to the server-error string.
                if (isClicked) {
                    if (event.isFailByNet()) {
                        mToastManager.show(R.string.toast_server_error);
                    } else if ("noLoginRight"
                            .equals(event.getFailMessage())) {
                        mToastManager.show(R.string.toast_network_disconnect);
                    } else if ("password error"
                            .equals(event.getFailMessage())
                            || "user or password error".equals(event
                                    .getFailMessage())) {
                        mToastManager.show(R.string.toast_userorpass_error);
                    } else if ("nodomain".equals(event.getFailMessage())) {
                        mToastManager.show(R.string.toast_please_fill_full);
                    } else if ("no userid node".equals(event.getFailMessage())) {
                        mToastManager.show(R.string.toast_please_fill_full);
                    } else if ("invalid port".equals(event.getFailMessage())) {
                        mToastManager.show(R.string.toast_port_error);
                    } else if ("license has expired".equals(event.getFailMessage())) {
                        mToastManager.show(R.string.toast_license);
                    } else if ("license was out of range".equals(event
                            .getFailMessage())
                            && isClicked) {
                        mToastManager.show(R.string.toast_license_limited);
                    } else if ("sms code wrong".equals(event.getFailMessage())) {
                        mToastManager.show("验证码错误");
                    }  else if ("mobile not exist".equals(event.getFailMessage())) {
                        mToastManager.show("手机号不存在");
                    }  else if ("sms code was out of range".equals(event.getFailMessage())) {
                        mToastManager.show("操作频繁，请稍后再试");
                    } else {
                        if (!TextUtils.isEmpty(event.getFailMessage())) {
                            mToastManager.show(event.getFailMessage());
                        } else {
                            mToastManager.show(R.string.toast_server_error);
                        }
                    }
                }
                isClicked = false;
                // Cancels every remaining event once the failure has been handled.
                AndroidEventManager.getInstance().cancelAllEvent();
            }
        } else if (eventcode == EventCode.getLoginSmsCode_Success) {
            // The reply carries a Sys whose "result" attribute is checked: "ok" starts the
            // countdown, "no" maps known "reason" values to toasts and shows any other reason as
            // is, and other values, or a null Sys, do nothing.
            Sys sys = (Sys) event.getParamAtIndex(0);
            if(sys != null){
                String result = sys.mAttris.getAttributeValue("result");
                if("ok".equals(result)){
                    timeCount.start(); 
                }else if("no".equals(result)){
                    String reason = sys.mAttris.getAttributeValue("reason");
                    if("mobile not exist".equals(reason)){
                        mToastManager.show("手机号不存在");
                    }else if("sms code was out of range".equals(reason)){
                        mToastManager.show("操作频繁，请稍后再试");
                    }else{
                        mToastManager.show(reason);
                    }
                }
            }
        }
    }

}
