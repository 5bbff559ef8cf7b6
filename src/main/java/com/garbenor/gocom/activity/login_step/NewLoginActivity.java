/*
 * Runs the password login screen. It reads the username, password and server address, checks them,
 * and pushes a GC_Login event to the event manager; the IM_Login reply in onEventRunEnd then opens
 * the main screen or a database transfer screen. One Handler enforces a 10-second timeout: each
 * login or reset-password request posts IS_TIME_OUT, and the reply handlers clear isTimeOut so a
 * late timeout message does nothing. The same Handler receives the server list fetched by
 * HttpUtils, which fills the company picker; the picked company is saved and written into
 * GoComIMConfig. onResume fills the fields from intent extras, preferences and the config, then
 * tries a login from a link held in StartActivity.intentThird.
 */
package com.garbenor.gocom.activity.login_step;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbenor.base.utils.CharactorUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.improtocol.Company;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.IMDatabaseManager;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.dialog.BottomAnimDialog;
import com.garbenor.view.dialog.SelectItemDialog;
import com.garbenor.view.processbutton.ActionProcessButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends GCBaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener{
    private EditText mEtUserName;
    private EditText mEtPwd;
    private EditText mEtServer;
    /**
     * Static flag that onEventRunEnd sets when a database file named after
     * IMDatabaseManager.username already exists. While it is set, a successful login goes to
     * DBTransferActivity with mode 0. This class never resets it to false.
     */
    public static boolean istran = false;

    /**
     * Set only when an IM_Login reply succeeds. onDestroy reads it to decide whether to clear the
     * saved password and stop the GCIMSystem service.
     */
    private boolean mLoginSuccess = false;

    private ActionProcessButton btnSignIn = null;
    private Button btnResetPwd = null;
    private Button btnStartRegister = null;
    private Button more_bt = null;
    private Button sms_login_bt = null;

    private ImageView ivClear;
    private ImageView isPwdvisible;
    private ImageView pwdClear;
    /**
     * True while the password shows as plain text; the eye icon flips it after swapping the
     * transformation method.
     */
    private boolean mDisplay = false;
    /**
     * True from a user-started login until its reply or its timeout. Failure toasts appear only
     * while it is set, so logins started by thirdAppLogin fail without a message.
     */
    private boolean isClicked = false;
    private TextView select_grp_tv;

    /**
     * Same role as isClicked, but for the reset-password request: the timeout and reply toasts
     * appear only while it is set.
     */
    private boolean isResetPwdClicked = false;
    /**
     * What-codes for messages on handler. The two values must differ, because handleMessage tells
     * the timeout apart from the server-list response only by msg.what.
     */
    private int IS_TIME_OUT = 1;
    private int getGrpSuccess = 2;
    /**
     * Set to true just before each request is pushed. The matching reply in onEventRunEnd sets it
     * to false, so the delayed IS_TIME_OUT message finds it false and skips its cleanup.
     */
    private boolean isTimeOut = true;

    /**
     * Empty until the server-list response arrives, then replaced as a whole by the parsed list.
     * onClick checks for emptiness to decide whether to fetch it again.
     */
    List<Company> companyList = new ArrayList<Company>();
    Company selectCompany = null;

    /**
     * Built with the no-argument constructor inside an activity field initializer, so it is bound
     * to the main looper and handleMessage may touch views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == IS_TIME_OUT) {
                if (isTimeOut) {
                    isTimeOut = true;
                    // Drops all pending events, so a reply that arrives after the timeout is not
                    // acted on.
                    AndroidEventManager.getInstance().cancelAllEvent();
                    try {
                        // Runs the disconnect on a separate thread, which keeps a possibly
                        // blocking network close off the UI thread.
                        new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                if (GCIMSystem.mConnection != null) {
                                    try {
                                        GCIMSystem.mConnection.disconnect();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }.start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Re-enables the reset button on every timeout, whichever request was pending.
                    btnResetPwd.setClickable(true);
                    if (isResetPwdClicked) {
                        isResetPwdClicked = false;
                        mToastManager.show("网络连接失败,请检查网络配置");
                    }
                    // On a login timeout, resets the button progress, re-enables the inputs and
                    // clears the stored password, matching the cleanup done for a failed IM_Login.
                    if (isClicked) {
                        isClicked = false;
                        mToastManager.show("网络连接失败,请检查网络配置");
                        btnSignIn.setProgress(0);
                        setViewEnable(true);
                        GCApplication.getGoComIMConfig().clearPwd();
                    }
                }
            }else if (msg.what == getGrpSuccess) {
                // Expects a JSON object whose "servers" value is an array of companies, e.g.
                // {"servers":[{...},{...}]}. getString returns the array's JSON text, which Gson
                // then turns into a List<Company>.
                try {
                    String resultStr = (String) msg.obj;
                    JSONObject jsonObject = new JSONObject(resultStr);
                    String servers = jsonObject.getString("servers");
                    Gson gson = new Gson();
                    companyList = gson.fromJson(servers, new TypeToken<List<Company>>(){}.getType());
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands off to the guide screen through AppUtils before the login views are set up.
        AppUtils.startGuideActivity(this);
        // Clears any events still pending from earlier screens, so a stale login reply cannot
        // reach this new screen.
        AndroidEventManager.getInstance().cancelAllEvent();
        mEtUserName = (EditText) findViewById(R.id.etUserName);
        mEtPwd = (EditText) findViewById(R.id.etPwd);
        mEtServer = (EditText)findViewById(R.id.etServer);
        btnSignIn = (ActionProcessButton)findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(this);
        btnResetPwd = (Button) findViewById(R.id.btnResetPwd);
        btnStartRegister = (Button)findViewById(R.id.btnStartRegister);
        more_bt = (Button)findViewById(R.id.more_bt);
        sms_login_bt = (Button)findViewById(R.id.sms_login_bt);
        btnStartRegister.setOnClickListener(this);
        btnResetPwd.setOnClickListener(this);
        more_bt.setOnClickListener(this);
        sms_login_bt.setOnClickListener(this);
        mDestroyWhenLoginActivityLaunch = false;

        ivClear = (ImageView) findViewById(R.id.ivClear);
        pwdClear = (ImageView)findViewById(R.id.pwdClear);
        select_grp_tv = (TextView)findViewById(R.id.select_grp_tv);
        select_grp_tv.setOnClickListener(this);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtUserName.setText("");
            }
        });
        pwdClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtPwd.setText("");
            }
        });
        isPwdvisible = (ImageView)findViewById(R.id.password_visible);
        isPwdvisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDisplay) {
                    mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isPwdvisible.setImageResource(R.drawable.icon_eye_close);
                    mEtPwd.setSelection(mEtPwd.getText().length());
                } else {
                    mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    isPwdvisible.setImageResource(R.drawable.icon_eye_open);
                    mEtPwd.setSelection(mEtPwd.getText().length());
                }
                mDisplay = !mDisplay;
            }
        });
        // Both fields share this TextWatcher; onTextChanged recomputes every icon from both
        // fields, so it does not matter which field fired.
        mEtUserName.addTextChangedListener(this);
        mEtPwd.addTextChangedListener(this);
        mEtUserName.setFocusableInTouchMode(true);
        mEtUserName.requestFocus();
        mEtPwd.setFocusableInTouchMode(true);
        // Only the username field listens for focus changes, so onFocusChange can trim a trailing
        // '@' from it.
        mEtUserName.setOnFocusChangeListener(this);
        // Each listener registered here has a matching removeEventListener call in onDestroy, and
        // the two lists must stay in step.
        addAndManageEventListener(EventCode.IM_Login,true);
        addAndManageEventListener(EventCode.GC_GetReciveMessageSetting, true);
        mEventManager.runEvent(EventCode.GC_LoginActivityCreated);
        addAndManageEventListener(EventCode.IFWHITELISTOPEN);
        addAndManageEventListener(EventCode.GET_RESETPWD_URL);
        // Runs after all views are found, because it changes their visibility and may start the
        // server-list request.
        setViewVisibility();
    }

    /**
     * Login starts only after READ_PHONE_STATE is granted. If the permission is refused, onFail
     * does nothing, so no login is attempted.
     */
    public void requestPermission() {
        if (!AndPermissionUtils.hasPermission(NewLoginActivity.this, android.Manifest.permission.READ_PHONE_STATE)) {
            AndPermissionUtils.requestPermission(NewLoginActivity.this, new AndPermissionUtils.PermissiontListener() {
                @Override
                public void onSuccess() {
                    //获取到权限，做相应的操作
                    loginClick();
                }

                @Override
                public void onFail() {

                }

                @Override
                public String onReject() {
                    return null;
                }
            }, android.Manifest.permission.READ_PHONE_STATE);
        }else {
            loginClick();
        }
    }

    /**
     * Each flag is compared with an exact string. more_bt is hidden only when both the network and
     * forget-password flags equal "false"; any other value shows it.
     */
    public void setViewVisibility() {
        if (AppConfig.getUi_register().equals("true")) {
            btnStartRegister.setVisibility(View.VISIBLE);
        }else {
            btnStartRegister.setVisibility(View.GONE);
        }
        if (AppConfig.getUi_login_sms().equals("true")) {
            sms_login_bt.setVisibility(View.VISIBLE);
        }else {
            sms_login_bt.setVisibility(View.GONE);
        }
        if (AppConfig.getUi_network().equals("false") && AppConfig.getUi_forget_pwd().equals("false")) {
            more_bt.setVisibility(View.GONE);
        }else {
            more_bt.setVisibility(View.VISIBLE);
        }
        if (AppConfig.getUi_show_loginsetup().equals("true")) {
            select_grp_tv.setVisibility(View.VISIBLE);
            // Starts the asynchronous server-list request; its response comes back to handler as
            // getGrpSuccess. The saved company, stored as JSON, restores the picker label right
            // away.
            HttpUtils.requestNetForGet(AppConfig.getUrl_loginservers(), handler);
            if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getSelectCompany())) {
                Gson gson = new Gson();
                selectCompany = gson.fromJson(SharedPreferencesUtils.getInstance().getSelectCompany(), Company.class);
                select_grp_tv.setText(selectCompany.getName());
            }
        }else {
            select_grp_tv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen closes without a successful login, clears the stored password and stops
        // the IM service, so no half-started session stays running.
        if(!mLoginSuccess) {
            GCApplication.getGoComIMConfig().clearPwd();
            stopService(new Intent(NewLoginActivity.this, GCIMSystem.class));
        }
        removeEventListener(EventCode.IM_Login);
        removeEventListener(EventCode.GC_GetReciveMessageSetting);
        removeEventListener(EventCode.IFWHITELISTOPEN);
        removeEventListener(EventCode.GET_RESETPWD_URL);
        SystemUtils.fixInputMethodManagerLeak(this);
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mHasTitle = false;
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, NewLoginActivity.class);
        // onResume reads sourceclass to skip the server values from the reset page when the caller
        // is NetworksettingsActivity.
        intent.putExtra("sourceclass", activity.getClass().getName());
        activity.startActivity(intent);
    }

    public static void launchFromRegister(Activity activity, String username) {
        Intent intent = new Intent(activity, NewLoginActivity.class);
        intent.putExtra("usenamefromregister", username);
        // CLEAR_TOP finishes any activities stacked above an existing instance of this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void launchFromResetPassWord(Activity activity, String username) {
        Intent intent = new Intent(activity, NewLoginActivity.class);
        intent.putExtra("userFromReset", username);
        activity.startActivity(intent);
    }

    /**
     * All three server extras must be present for onResume to apply them, and port must parse as
     * an int there.
     */
    public static void launchFromResetPassWordForJs(Activity activity, String port, String domain, String ip, String userName) {
        Intent intent = new Intent(activity, NewLoginActivity.class);
        intent.putExtra("portFromReset", port);
        intent.putExtra("demainFromReset", domain);
        intent.putExtra("ipFromReset", ip);
        intent.putExtra("userFromReset", userName);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // An enabled sign-in button means no login is running, so back leaves the screen and logs
        // out. During a login, back only logs out and unlocks the inputs, and the screen stays.
        if(btnSignIn.isEnabled()){
            super.onBackPressed();
            GCApplication.loginOut();
            onDestroy();
        }else{
            GCApplication.loginOut();
            setViewEnable(true);
        }
    }

    @Override
    protected void onResume() {
        Intent intent = getIntent();
        super.onResume();
        // The Timer runs its task on its own thread after 998 ms, giving the layout time to settle
        // before the soft keyboard is requested for the username field.
        Timer tExit = new Timer();
        tExit.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEtUserName.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtUserName, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 998);

        GoComIMConfig goComIMConfig = (GCApplication.getGoComIMConfig());
        if (!TextUtils.isEmpty(getIntent().getStringExtra("portFromReset")) && !TextUtils.isEmpty(getIntent().getStringExtra("demainFromReset"))&&!TextUtils.isEmpty(getIntent().getStringExtra("ipFromReset"))) {
            if (TextUtils.isEmpty(getIntent().getStringExtra("sourceclass")) || !getIntent().getStringExtra("sourceclass").equals(NetworksettingsActivity.class.getName())) {
                String IP1 = getIntent().getStringExtra("ipFromReset");
                int Port1 = Integer.parseInt(getIntent().getStringExtra("portFromReset"));
                String Domain1 = getIntent().getStringExtra("demainFromReset");
                goComIMConfig.set(IP1, Port1, Domain1);
            }
        }
        String UserName = goComIMConfig.getUsername();
        String UserNameFromRegister = intent.getStringExtra("usenamefromregister");
        String UserNameFromResetPassword = intent.getStringExtra("usenamefromresetpassword");

        if(UserNameFromRegister !=null){
            mEtUserName.setText(UserNameFromRegister.trim());
            mEtPwd.requestFocus();

        }else if(getIntent().getStringExtra("userFromReset") != null) {
            // Only the part before the first '@' is shown, e.g. "abc@xyz" gives "abc".
            // getFullUserName adds the domain back at login time.
            String[]userName = getIntent().getStringExtra("userFromReset").trim().split("@");
            mEtUserName.setText(userName[0]);
            mEtPwd.requestFocus();
        }else if ((UserNameFromResetPassword !=null)){
            mEtUserName.setText(UserNameFromResetPassword.trim());
            mEtPwd.requestFocus();
        }else if(UserName!=null){
            UserName.trim().length();
        }
        // Unless the screen came from registration, the last saved account replaces any name set
        // above.
        if (UserNameFromRegister == null && !TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getLoginAccount())) {
            mEtUserName.setText(SharedPreferencesUtils.getInstance().getLoginAccount());
        }
        if (!TextUtils.isEmpty(mEtUserName.getText().toString().trim())) {
            mEtUserName.setSelection(mEtUserName.getText().toString().trim().length());
        }
        // A port of 0 is treated as no port, so only the IP is shown. Otherwise the field shows
        // "ip:port", the form that loginClick splits.
        if (goComIMConfig.getPort() != 0) {
            mEtServer.setText(goComIMConfig.getIP() + ":" + goComIMConfig.getPort());
        }else {
            mEtServer.setText(goComIMConfig.getIP());
        }
        if (AppConfig.getUi_show_loginsetup().equals("true") && !TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getSelectCompany())) {
            Gson gson = new Gson();
            selectCompany = gson.fromJson(SharedPreferencesUtils.getInstance().getSelectCompany(), Company.class);
            select_grp_tv.setText(selectCompany.getName());
        }
        // log in with credentials handed over by another app, if any
        thirdAppLogin();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSignIn) {
            requestPermission();
        } else if (id == R.id.btnStartRegister) {
            NewNetAppWebViewActivity.launch(this, "", AppConfig.getRegister_url());
        } else if (id == R.id.btnResetPwd) {
            // Reset-password flow: pushes GC_GET_URL, which is answered by GET_RESETPWD_URL in
            // onEventRunEnd. The button stays unclickable until that reply arrives or the
            // 10-second timeout fires.
            isTimeOut = true;
            isResetPwdClicked = true;
            btnResetPwd.setClickable(false);
            mEventManager.pushEvent(EventCode.GC_GET_URL);
            handler.sendEmptyMessageDelayed(IS_TIME_OUT, 10000);
        } else if (id == R.id.sms_login_bt) {
            SmsLoginActivity.launchActivity(this);
        } else if (id == R.id.more_bt) {
            moreClick();
        } else if (id == R.id.select_grp_tv) {
            // The dialog opens with whatever list is loaded. An empty list triggers a new fetch,
            // whose result replaces companyList when it arrives.
            showInfoDialog();
            if (companyList.size() == 0) {
                HttpUtils.requestNetForGet(AppConfig.getUrl_loginservers(), handler);
            }
        }

    }

    public void showInfoDialog() {
        SelectItemDialog dialog = new SelectItemDialog(this, new SelectItemDialog.OnButtonClickListener() {
            @Override
            public void onButtomClick(Dialog dialog, boolean confirm) {
                dialog.dismiss();
            }

            @Override
            public void onItemClick(Dialog dialog, Company company) {
                // Picking a company saves it as JSON, which loginClick later requires, and points
                // GoComIMConfig at its server, port and domain. The port string must parse as an
                // int.
                selectCompany = company;
                select_grp_tv.setText(company.getName());
                Gson gson = new Gson();
                String companyStr = gson.toJson(company);
                SharedPreferencesUtils.getInstance().setSelectCompany(companyStr);
                GoComIMConfig goComIMConfig = GCApplication.getGoComIMConfig();
                goComIMConfig.set(company.getServer(), Integer.parseInt(company.getPort()), company.getDomain());
                if (goComIMConfig.getPort() != 0) {
                    mEtServer.setText(goComIMConfig.getIP() + ":" + goComIMConfig.getPort());
                }else {
                    mEtServer.setText(goComIMConfig.getIP());
                }
                dialog.dismiss();
            }
        });
        dialog.setTitle(getResources().getString(R.string.select_grp_tip1));
        dialog.setData(companyList);
        dialog.show();
    }

    public void loginClick() {
        GestureVerifyActivity.isBackToLogin =false;
        isClicked = true;
        // The username has the configured domain added when it has no inner '@'. For example,
        // "abc" with domain "xyz" becomes "abc@xyz" before the pattern checks.
        String username = getFullUserName();
        String password = mEtPwd.getText().toString().trim();
        String server = mEtServer.getText().toString();
        String phoneAccount = "[0-9a-zA-Z-_.]+";
        String emailUserName = "[0-9a-zA-Z-_.]+@[0-9a-zA-Z]+";
        String mailStyles = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\."
                + "[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))"
                + "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        boolean isPhoneAccount = username.matches(phoneAccount);
        boolean isValidAddress = username.matches(emailUserName);
        boolean isEmailFormat = username.matches(mailStyles);

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(server))
        {
            mToastManager.show(R.string.toast_please_fill_full);
        }
        else if (!isValidAddress && !isEmailFormat && !isPhoneAccount){
            mToastManager.show(R.string.toast_userorpass_error);
        }else if (AppConfig.getUi_show_loginsetup().equals("true") && TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getSelectCompany())){
            mToastManager.show(getResources().getString(R.string.select_grp_tip1));
        }else {

            int index = server.indexOf(":");
            if(index>=0){
                String ip = server.substring(0,index);
                int port = 0;
                try
                {
                    port = Integer.parseInt(server.substring(index+1));
                    GCApplication.loginType = 0;
                    btnSignIn.setProgress(50);
                    setViewEnable(false);
                    isTimeOut = true;
                    // Sends the username in lower case and posts the timeout only after the event
                    // is pushed, so isTimeOut is already true when the timeout message arrives.
                    mEventManager.pushEvent(EventCode.GC_Login, username.toLowerCase(), password, ip, port);
                    handler.sendEmptyMessageDelayed(IS_TIME_OUT, 10000);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                GCApplication.loginType = 0;
                btnSignIn.setProgress(50);

                isTimeOut = true;
                // With no ':' in the field, the whole text is used as the host and the port comes
                // from AppConfig.getLogin_port().
                mEventManager.pushEvent(EventCode.GC_Login, username, password, server, Integer.parseInt(AppConfig.getLogin_port()));
                handler.sendEmptyMessageDelayed(IS_TIME_OUT, 10000);
            }
        }
    }

    public void moreClick() {
        // Each item's visibility follows its own AppConfig flag. Item 1 opens network settings,
        // item 2 opens the forgot-password page, and item 3 only closes the dialog.
        BottomAnimDialog bottomAnimDialog = new BottomAnimDialog(this);
        if (AppConfig.getUi_network().equals("true")) {
            bottomAnimDialog.setItem1Visible(true);
        }else {
            bottomAnimDialog.setItem1Visible(false);
        }
        if (AppConfig.getUi_forget_pwd().equals("true")) {
            bottomAnimDialog.setItem2Visible(true);
        }else {
            bottomAnimDialog.setItem2Visible(false);
        }
        bottomAnimDialog.setClickListener(new BottomAnimDialog.BottonAnimDialogListener() {
            @Override
            public void onItem1Listener() {
                bottomAnimDialog.dismiss();
                NetworksettingsActivity.launch(NewLoginActivity.this);
            }

            @Override
            public void onItem2Listener() {
                bottomAnimDialog.dismiss();
                NewNetAppWebViewActivity.launch(NewLoginActivity.this, "", AppConfig.getLogin_forget_url());
            }

            @Override
            public void onItem3Listener() {
                bottomAnimDialog.dismiss();
            }
        });
        bottomAnimDialog.show();
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int eventCode = event.getEventCode();
        if(EventCode.IM_Login == eventCode){
            // Any IM_Login reply turns the pending timeout into a no-op, even when the reply is
            // then ignored below.
            isTimeOut = false;
            String resource = (String)event.getParamAtIndex(1);
            // Parameter 1 is the login resource. Replies with a non-empty resource other than
            // "login" belong to another login path and are ignored here.
            if(!TextUtils.isEmpty(resource) && !"login".equals(resource)){
                return;
            }

            if(IMDatabaseManager.username != null  && getDatabasePath(IMDatabaseManager.username).exists()){
                istran = true;
            }
            // On success, requests the message settings, saves the typed account, and picks the
            // next screen. An existing database goes to DBTransferActivity with mode 0, an
            // existing recent-chat table goes to it with mode 1, and otherwise MainActivity opens.
            // The IM service is stopped before both transfer routes.
            if(event.isSuccess()){
                isClicked = false;
                mLoginSuccess = true;
                mEventManager.pushEvent(EventCode.GC_GetReciveMessageSetting, GCApplication.getLocalUser());
                SharedPreferencesUtils.getInstance().setLoginAccount(mEtUserName.getText().toString().trim());
                if(istran){
                    stopService(new Intent(NewLoginActivity.this, GCIMSystem.class));
                    DBTransferActivity.launch(this, 0);
                }else{
                    if (GCApplication.isRecentChatTableExist()) {
                        stopService(new Intent(NewLoginActivity.this, GCIMSystem.class));
                        DBTransferActivity.launch(this, 1);
                    }else {
                        MainActivity.launch(this);
                    }
                }
                // Records in preferences that a login has succeeded before finishing this screen.
                SharedPreferenceManager.putSPValue("ifnotfirstlogin_encrypt", "successlogin");
                finish();
            }else{
                // Failure always restores the inputs and clears the stored password. A toast is
                // shown only when the user started the login, picked by the exact failure message
                // text, with the raw message or a generic server error as fallbacks.
                btnSignIn.setProgress(0);
                setViewEnable(true);
                GCApplication.getGoComIMConfig().clearPwd();
                if(isClicked){
                    if(event.isFailByNet()){
                        mToastManager.show(R.string.toast_server_error);
                    }else{
                        if("noLoginRight".equals(event.getFailMessage())){
                            mToastManager.show(R.string.toast_network_disconnect);
                        }else if("password error".equals(event.getFailMessage()) || "user or password error".equals(event.getFailMessage())){
                            mToastManager.show(R.string.toast_userorpass_error);
                        }else if("nodomain".equals(event.getFailMessage())){
                            mToastManager.show(R.string.toast_please_fill_full);
                        }else if("no userid node".equals(event.getFailMessage())){
                            mToastManager.show(R.string.toast_please_fill_full);
                        }else if("invalid port".equals(event.getFailMessage())){
                            mToastManager.show(R.string.toast_port_error);
                        }else if("license has expired".equals(event.getFailMessage())){
                            mToastManager.show(R.string.toast_license);
                        }else if("license was out of range".equals(event.getFailMessage()) && isClicked){
                            mToastManager.show(R.string.toast_license_limited);
                        }else if (!TextUtils.isEmpty(event.getFailMessage())) {
                            mToastManager.show(event.getFailMessage());
                        }else {
                            mToastManager.show(R.string.toast_server_error);
                        }
                    }
                }
                isClicked = false;
                // Clears isClicked and cancels pending events, so the next attempt starts from a
                // clean state.
                AndroidEventManager.getInstance().cancelAllEvent();
            }

        }else if (eventCode == EventCode.GET_RESETPWD_URL) {
            // The reply cancels the reset timeout and unlocks the button before its result is
            // checked.
            isTimeOut = false;
            btnResetPwd.setClickable(true);
            String type = null;
            Sys sys = (Sys) event.getParamAtIndex(0);
            if (sys != null) {
                // The Sys reply's "result" attribute decides the outcome. "ok" opens its "url"
                // attribute in the web view, "no" means reset is disabled, and any other value
                // means no login server is set. A null Sys is treated as a network failure.
                type = sys.mAttris.getAttributeValue("result");

                if("ok".equals(type)){
                    String title = sys.mAttris.getAttributeValue("url");
                    NewNetAppWebViewActivity.launch(NewLoginActivity.this, "", title);
                }else if ("no".equals(type)){
                    if(isResetPwdClicked){
                        mToastManager.show("对不起，重置密码功能未启用，请联系管理员");
                    }
                }else {
                    if(isResetPwdClicked) {
                        mToastManager.show("您需要先设置登录服务器地址，再进行密码重置！");
                    }
                    isClicked = false;
                }
            }else {
                AndroidEventManager.getInstance().cancelAllEvent();
                if(isResetPwdClicked) {
                    mToastManager.show("网络连接失败");
                }
            }
            // Cleared at the end, so toasts from this reply show only for a reset the user asked
            // for.
            isResetPwdClicked = false;
            dissmissCustomProgressDialog();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Icons follow the current text lengths: the clear icon shows for a non-empty username,
        // and both password icons show for a non-empty password.
        ivClear.setVisibility(mEtUserName.getText().length() > 0 ? View.VISIBLE :
                View.GONE);
        isPwdvisible.setVisibility(mEtPwd.getText().length() > 0 ? View.VISIBLE :
                View.GONE);
        pwdClear.setVisibility(mEtPwd.getText().length() > 0 ? View.VISIBLE :
                View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private String getFullUserName() {

        StringBuilder sb = new StringBuilder();
        GoComIMConfig goComIMConfig = GCApplication.getGoComIMConfig();
        String domainName = goComIMConfig.getDomain();
        String userNameString = mEtUserName.getText().toString().trim();
        // Returns the name unchanged when it has an '@' that is neither first nor last, e.g.
        // "abc@xyz". Otherwise a non-empty name gets "@domain" added, e.g. "abc" with domain "xyz"
        // becomes "abc@xyz", and a blank domain leaves it as typed.
        int index = userNameString.lastIndexOf('@');
        if(index > 0 && index != userNameString.length() - 1){
            return userNameString;
        }

        if (!TextUtils.isEmpty(userNameString)) {
            if(domainName!=null&&domainName.trim().length()>0){
                String postfix = domainName;
                sb.append(userNameString);
                sb.append("@" + postfix);
            }else{
                sb.append(userNameString);
            }
            return sb.toString();
        }
        // An empty name comes back empty, which loginClick reports as an incomplete form.
        return userNameString;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v.getId() == R.id.etUserName){
            // On focus loss, removes one trailing '@', e.g. "abc@" becomes "abc". A lone "@" is
            // kept because the length check needs at least two characters. The trimmed text is
            // always written back.
            if(!hasFocus){
                String userNameString = mEtUserName.getText().toString().trim();
                if(userNameString.length()==0){
                    return;
                }
                char end = userNameString.charAt(userNameString.length()-1);
                if((end == '@') && (userNameString.length()>=2)){
                    userNameString = userNameString.substring(0,userNameString.length()-1);
                }
                mEtUserName.setText(userNameString);
            }
        }
    }

    private void setViewEnable(Boolean enable){
        mEtPwd.setEnabled(enable);
        mEtUserName.setEnabled(enable);
        btnResetPwd.setEnabled(enable);
        btnStartRegister.setEnabled(enable);
        // A progress of 50 shows the busy state while inputs are locked, and 0 resets the button
        // when they are unlocked.
        btnSignIn.setProgress(enable?0:50);
        btnSignIn.setEnabled(enable);
    }

    public void thirdAppLoginFromBrowser() {
        // Reads the stored domain, ip and port, falling back to defaults when none are stored, and
        // consumes StartActivity.intentThird so the link is handled only once.
        String serverDomain = (String) SharedPreferenceManager.getSPValue("domain_encrypt", "domain", "lxyt");
        if (StartActivity.intentThird == null) {
            return;
        }
        Intent intent = StartActivity.intentThird;
        Uri uri = intent.getData();
        StartActivity.intentThird = null;
        if (uri != null) {
            // Takes user_name and password from the link. If user_name is missing, a smartid
            // parameter is decoded and split on "/-/" into name and password. A link with neither
            // stops here.
            if (uri.getScheme().equals("gocom")) {
                String userName = uri.getQueryParameter("user_name");
                String pwd = uri.getQueryParameter("password");
                if (userName == null || userName.length() == 0) {
                    String smartid = uri.getQueryParameter("smartid");
                    if (smartid != null && smartid.length() > 0) {

                        smartid = CharactorUtils.decodeSmartId("SMARTID_KEY_HERE", "SMARTID_IV_HERE_", smartid);
                        if (smartid == null) return;
                        String[] splits = smartid.split("/-/");
                        if (splits == null || splits.length < 2) return;
                        userName = splits[0];
                        pwd = splits[1];
                    } else {
                        return;
                    }
                }

                // A name without '@' gets the stored domain, e.g. "abc" becomes "abc@" plus that
                // domain. The result is saved as the current user before the login is pushed.
                if (userName.indexOf("@") < 0) {
                    userName = userName + "@" + serverDomain;
                }
                SharedPreferenceManager.putSPValue("user_encrypt", userName);
                String ip = (String) SharedPreferenceManager.getSPValue("ip_encrypt", "ip", AppConfig.getLogin_server());
                int port = (int) SharedPreferenceManager.getSPValue(null, "port", 9902);
                mEventManager.pushEvent(EventCode.GC_Login, userName.toLowerCase(), pwd, ip, port);

                StartActivity.intentThird = null;

            }
        }
    }

    /**
     * Called at the end of onResume. It sets neither isClicked nor a timeout, so a failed login
     * from a link leaves the screen silently as it is.
     */
    public void thirdAppLogin() {
        if (StartActivity.intentThird == null) {
            return;
        }
        Intent intent = StartActivity.intentThird;
        String serverDomain = (String) SharedPreferenceManager.getSPValue("domain_encrypt", "domain", "lxyt");
        String gocomIp = (String) SharedPreferenceManager.getSPValue("ip_encrypt", "ip", AppConfig.getLogin_server());
        int gocomPort = (int) SharedPreferenceManager.getSPValue(null, "port", 9902);
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        } else {
            String smartid = uri.getQueryParameter("smartid");
            String userId = uri.getQueryParameter("userId");
            String pwd = uri.getQueryParameter("pwd");
            // smartid takes priority over userId/pwd. It is decoded and split on "/-/", e.g.
            // "abc/-/secret" gives user "abc" and password "secret". The name is saved as the
            // current user only when a third segment follows.
            if (smartid != null) {
                smartid = CharactorUtils.decodeSmartId("SMARTID_KEY_HERE", "SMARTID_IV_HERE_", smartid);//decode
                if (smartid == null) return;
                String[] splits = smartid.split("/-/");
                if (splits == null || splits.length < 2) return;
                String username = splits[0];
                if (!username.contains("@")) {
                    username = splits[0] + "@" + serverDomain;
                }
                String password = splits[1];
                if (splits.length > 2) {
                    SharedPreferenceManager.putSPValue("user_encrypt", username);
                }
                mEventManager.pushEvent(EventCode.GC_Login, username.toLowerCase(), password, gocomIp, gocomPort);
            } else if (userId != null && pwd != null) {
                if (!userId.contains("@")) {
                    userId = userId + "@" + serverDomain;
                }
                SharedPreferenceManager.putSPValue("user_encrypt", userId);
                mEventManager.pushEvent(EventCode.GC_Login, userId.toLowerCase(), pwd, gocomIp, gocomPort);
            }
            // Clears the stored intent, so later onResume calls do not repeat the login.
            StartActivity.intentThird = null;
        }
    }
}
