/*
 * Drives the sign-in screen: it fills the user name, password and server fields from the stored IM
 * config, builds a full user name, and pushes a GC_Login event. It then waits for the IM_Login
 * result in onEventRunEnd, which opens the main or database-transfer screen, or shows a failure
 * toast. A delayed Handler message is a watchdog: the fields isTimeOut, isClicked and
 * isResetPwdClicked, shared between onClick, the handler and onEventRunEnd, decide whether a late
 * timeout or result still matters. It also asks for a password-reset URL, and logs in without
 * typing when StartActivity.intentThird carries credentials in its URI.
 */
package com.garbenor.gocom.activity.login_step;

import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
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
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.utils.DBManager;
import com.garbenor.im.IMDatabaseManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.processbutton.ActionProcessButton;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends GCBaseActivity implements TextWatcher,
		OnClickListener ,OnFocusChangeListener{
	
	/**
	 * Set only on a successful IM_Login; onDestroy reads it to decide whether to wipe the saved
	 * password and stop the IM service.
	 */
	private boolean mLoginSuccess = false;
	private ImageView ivClear;
	private ImageView pwdClear;
	private ActionProcessButton btnSignIn = null;
	private Button btnResetPwd = null;
	private Button btnStartRegister = null;
	private Button btnLoginNetworkSettings = null;
	private EditText mEtUserName;
	private EditText mEtPwd;
	private EditText mEtServer;
	/**
	 * True while the password is shown in plain text; toggled by the eye icon.
	 */
	private boolean mDisplay = false;
	private ImageView isPwdvisible;

	/**
	 * Marks a sign-in started from the button; failure toasts in onEventRunEnd and the timeout
	 * handler are shown only while it is set, so third-party logins from thirdAppLogin fail
	 * silently.
	 */
	private boolean isClicked = false;	
	/**
	 * Set while a reset-password URL request started by the button is pending, so reset toasts and
	 * the timeout toast appear only for that request.
	 */
	private boolean isResetPwdClicked = false;
	/**
	 * The Message.what code used for the watchdog messages sent from onClick.
	 */
	private int IS_TIME_OUT = 1;
	
	/**
	 * Armed by each button press and cleared when the matching event result arrives; a delayed
	 * timeout message that fires after that is ignored, because the pending message itself is
	 * never removed.
	 */
	private boolean isTimeOut = true;
	
	/**
	 * Static and shared across instances: set when a local database file for
	 * IMDatabaseManager.username already exists, which sends a successful login to
	 * DBTransferActivity instead of MainActivity.
	 */
	public static boolean istran = false;
	
	/**
	 * Runs on the main thread; receives the watchdog message sent 5 s after a sign-in or 20 s
	 * after a reset request.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Acts only if no login or reset result has cleared isTimeOut since the press.
			if(msg.what == IS_TIME_OUT&&isTimeOut == true){
				isTimeOut = true;
				dissmissCustomProgressDialog();
				// Drops pending events so a result that arrives after the timeout is not handled
				// as well.
				AndroidEventManager.getInstance().cancelAllEvent();
				try {
					// The connection is closed on a new thread, so the disconnect does not run on
					// the UI thread that handles this message.
					new Thread(){
						@Override
						public void run() {
							super.run();
							if(GCIMSystem.mConnection != null){
								GCIMSystem.mConnection.disconnect();
							}
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				btnResetPwd.setClickable(true);
				if(isResetPwdClicked){
					isResetPwdClicked = false;
					mToastManager.show("网络连接失败");
				}
				if(isClicked){
					isClicked = false;

					mToastManager.show("网络连接失败");
					btnSignIn.setProgress(0);
					setViewEnable(true);
					// A timed-out sign-in forgets the stored password, as a failed one does in
					// onEventRunEnd.
					GCApplication.getGoComIMConfig().clearPwd();
				}

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears events left queued by a previous screen before the listeners below are
		// registered.
		AndroidEventManager.getInstance().cancelAllEvent();
		
		mEtUserName = (EditText) findViewById(R.id.etUserName);
		mEtPwd = (EditText) findViewById(R.id.etPwd);
		mEtServer = (EditText) findViewById(R.id.etServer);

		btnSignIn = (ActionProcessButton) findViewById(R.id.btnSignIn);
		btnSignIn.setOnClickListener(this);
		btnLoginNetworkSettings = (Button) findViewById(R.id.btnLoginNetworkSettings);
		btnResetPwd = (Button) findViewById(R.id.btnResetPwd);
		btnStartRegister = (Button) findViewById(R.id.btnStartRegister);
		GoComIMConfig config = GCApplication.getGoComIMConfig();
		// When registration is disabled, the register button is hidden and the reset-password row
		// is shown instead; the reset button is wired in both cases.
		if (!config.getIsRegisterEnable()) {
			btnStartRegister.setVisibility(View.INVISIBLE);
			findViewById(R.id.linearResetPwd).setVisibility(View.VISIBLE);
			btnResetPwd.setOnClickListener(this);
		} else {
			btnStartRegister.setOnClickListener(this);
			btnResetPwd.setOnClickListener(this);
		}
		btnLoginNetworkSettings.setOnClickListener(this);

		// Presumably an inherited flag, so that launching this screen does not close this activity
		// itself.
		mDestroyWhenLoginActivityLaunch = false;
		ivClear = (ImageView) findViewById(R.id.ivClear);
		pwdClear = (ImageView) findViewById(R.id.pwdClear);
		ivClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEtUserName.setText("");
			}
		});
		pwdClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEtPwd.setText("");
			}
		});
		isPwdvisible = (ImageView) findViewById(R.id.password_visible);
		isPwdvisible.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches between masked and plain text; the cursor is moved back to the end
				// because changing the transformation method resets the selection.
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

		// Only the part before '@' is shown: a stored "alice@corp" appears as "alice", and
		// getFullUserName adds the domain back when signing in.
		if (!TextUtils.isEmpty(config.getUsername())) {
			String username = config.getUsername();
			if(username != null&&username.trim().length()>0){
				String[] name = username.trim().split("@");
				if(name.length > 1){
					mEtUserName.setText(name[0]);
				}else{
					mEtUserName.setText(username.trim());
				}
			}
			mEtPwd.setText(config.getPwd());
			// The server field holds "ip:port", or just the IP when no port is stored; onClick
			// parses the same format.
			if (config.getPort() != 0) {
				mEtServer.setText(config.getIP() + ":" + config.getPort());
			} else {
				mEtServer.setText(config.getIP());
			}
		}
		// The text watchers are added only after the fields are prefilled.
		mEtUserName.addTextChangedListener(this);
		mEtPwd.addTextChangedListener(this);
		mEtUserName.setFocusableInTouchMode(true);
		mEtUserName.requestFocus();
		mEtPwd.setFocusableInTouchMode(true);
		mEtUserName.setOnFocusChangeListener(this);
		// Listens for the IM login result, the reset-URL reply and the other events that
		// onEventRunEnd handles.
		addAndManageEventListener(EventCode.IM_Login, true);
		addAndManageEventListener(EventCode.GC_GetReciveMessageSetting, true);
		mEventManager.runEvent(EventCode.GC_LoginActivityCreated);
		addAndManageEventListener(EventCode.IFWHITELISTOPEN);
		addAndManageEventListener(EventCode.GET_RESETPWD_URL);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving without a successful login clears the saved password and stops the IM service
		// started for the attempt.
		if (!mLoginSuccess) {
			GCApplication.getGoComIMConfig().clearPwd();
			stopService(new Intent(this, GCIMSystem.class));
		}
		SystemUtils.fixInputMethodManagerLeak(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
	}

	/**
	 * The caller's class name goes in "sourceclass"; onResume uses it to skip applying reset-page
	 * server settings when the caller was NetworksettingsActivity.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("sourceclass", activity.getClass().getName());
		activity.startActivity(intent);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of this screen and closes the
	 * screens above it.
	 */
	public static void launchFromRegister(Activity activity, String username) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("usenamefromregister", username);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	public static void launchFromResetPassWord(Activity activity, String username) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("userFromReset", username);
		activity.startActivity(intent);
	}

	/**
	 * The port is passed as a string and read with Integer.parseInt in onResume, so it must be
	 * numeric.
	 */
	public static void launchFromResetPassWordForJs(Activity activity, String port, String demain, String ip, String username) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("portFromReset", port);
		intent.putExtra("demainFromReset", demain);
		intent.putExtra("ipFromReset", ip);
		intent.putExtra("userFromReset", username);
		activity.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// The sign-in button is disabled while a login is running; back then cancels the attempt
		// with loginOut and re-enables the form instead of leaving.
		if (btnSignIn.isEnabled()) {
			super.onBackPressed();
			GCApplication.loginOut();
			this.onDestroy();
		} else {
			GCApplication.loginOut();
			setViewEnable(true);
		}
	}

	@Override
	protected void onResume() {
		Intent data = getIntent();
		super.onResume();
		// The soft keyboard is shown for the user name after about one second; the call runs on
		// the Timer's own thread.
		new Timer().schedule(new TimerTask(){

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mEtUserName.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEtUserName, 1);
			}
			
		}, 998);
		
		GoComIMConfig config = GCApplication.getGoComIMConfig();
		// With no domain, IP or port configured, the defaults from string resources are stored
		// first; the port resource must parse as an integer.
		if(config.getDomain().trim().length() == 0&&config.getIP().trim().length() == 0&&config.getPort() == 0){
			config.set(getResources().getString(R.string.server_network_ip),
					Integer.parseInt(getResources().getString(
							R.string.server_network_port)),
					getResources().getString(R.string.server_network_domain));
		}
		// Server settings from the reset page override the config only when all three extras are
		// present and the screen was not opened from the network settings page.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("portFromReset"))&&!TextUtils.isEmpty(getIntent().getStringExtra("demainFromReset"))&&!TextUtils.isEmpty(getIntent().getStringExtra("ipFromReset"))){
			if(TextUtils.isEmpty(getIntent().getStringExtra("sourceclass"))||!getIntent().getStringExtra("sourceclass").equals(NetworksettingsActivity.class.getName())){
				config.set(getIntent().getStringExtra("ipFromReset"), Integer.parseInt(getIntent().getStringExtra("portFromReset")), getIntent().getStringExtra("demainFromReset"));
			}
		}
		String username = config.getUsername();
		String usenamefromregister = data.getStringExtra("usenamefromregister");
		String usernameFromResetPassWord = data.getStringExtra("usenamefromresetpassword");
		
		// The user name comes from the first available source: the register extra, the reset extra
		// (local part before '@'), the "usenamefromresetpassword" extra, then the stored config.
		// The register and reset cases move the focus to the password field.
		if (usenamefromregister != null) {
			mEtUserName.setText(usenamefromregister.trim());
			mEtPwd.requestFocus();
		}else if(getIntent().getStringExtra("userFromReset") != null){
			String[] userresetfromresetpwd = getIntent().getStringExtra("userFromReset").trim().split("@");
			mEtUserName.setText(userresetfromresetpwd[0]);
			mEtPwd.requestFocus();
		}else if(usernameFromResetPassWord != null) {
			mEtUserName.setText(usernameFromResetPassWord.trim());
			mEtPwd.requestFocus();
		}
		else if (username != null) {
			if(username != null&&username.trim().length()>0){
				String[] name = username.trim().split("@");
				if(name.length > 1){
					mEtUserName.setText(name[0]);
				}else{
					mEtUserName.setText(username.trim());
				}
			}
		}
		// The password and server fields are refilled from the config on every resume, so changes
		// made in the network settings screen show up here.
		mEtPwd.setText(config.getPwd());
		if (config.getPort() != 0) {
			mEtServer.setText(config.getIP() + ":" + config.getPort());
		} else {
			mEtServer.setText(config.getIP());
		}
		// Runs on every resume, so a pending third-party login is dispatched whenever this screen
		// comes to the front.
		thirdAppLogin();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * One watcher serves both fields, so the clear and eye icons are recomputed from both texts
	 * whichever field changed.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		ivClear.setVisibility(mEtUserName.getText().length()>0 ? View.VISIBLE : View.GONE);
        isPwdvisible.setVisibility(mEtPwd.getText().length() > 0 ? View.VISIBLE:View.GONE);
        pwdClear.setVisibility((mEtPwd.getText().length() > 0)? View.VISIBLE:View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSignIn:
			GestureVerifyActivity.isBackToLogin = false;
			isClicked = true;
			isTimeOut = true;
			// The typed name plus the configured domain, e.g. "alice" with domain "corp" becomes
			// "alice@corp".
			String username = getFullUserName();
			String pwd = mEtPwd.getText().toString().trim();
			String server = mEtServer.getText().toString();
			boolean isShortName = username.matches("[0-9a-zA-Z-_.]+");
			boolean isFullName = username.matches("[0-9a-zA-Z-_.]+@[0-9a-zA-Z]+");
			boolean isEmail = username.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)
					|| TextUtils.isEmpty(server)) {
				mToastManager.show(R.string.toast_please_fill_full);
				return;
			} else if (!isFullName && !isEmail && !isShortName) {
				mToastManager.show(R.string.toast_userorpass_error);
				return;
			} else {
				int indexOf = server.indexOf(":");
				if (indexOf >= 0) {
					String ip = server.substring(0, indexOf);
					try {
						int port = Integer.parseInt(server
								.substring(indexOf + 1));
						btnSignIn.setProgress(50);
						setViewEnable(false);
						// The name is lower-cased here; the 5-second watchdog is armed right after
						// the push.
						mEventManager.pushEvent(EventCode.GC_Login,
								username.toLowerCase(), pwd, ip, port);
						handler.sendEmptyMessageDelayed(IS_TIME_OUT, 5000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// With no colon the whole field is the host and port 9902 is used. In this
					// branch the form stays enabled and the name is passed as typed.
					btnSignIn.setProgress(50);
					mEventManager.pushEvent(EventCode.GC_Login, username, pwd,
							server, 9902);
					handler.sendEmptyMessageDelayed(IS_TIME_OUT, 5000);
				}
			}

			break;
		case R.id.btnStartRegister:
			RegisterActivity.launch(this);
			break;
		case R.id.btnLoginNetworkSettings:
			NetworksettingsActivity.launch(this);
			break;
		case R.id.btnResetPwd:
			// Shows a progress dialog and blocks repeat clicks until the URL reply or the
			// 20-second timeout restores the button.
			showCustomProgressDialog();
			isTimeOut = true;
			isResetPwdClicked = true;
			btnResetPwd.setClickable(false);
			mEventManager.pushEvent(EventCode.GC_GET_URL);
			handler.sendEmptyMessageDelayed(IS_TIME_OUT, 20000);
			break;
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		// Handles only IM_Login results whose second parameter is empty or "login"; other IM_Login
		// results fall through untouched.
		if (eventCode == EventCode.IM_Login&&(TextUtils.isEmpty((String)(event.getParamAtIndex(1)))||"login".equals((String)(event.getParamAtIndex(1))))) {
			// Any such result disarms the pending timeout.
			isTimeOut = false;
			if(IMDatabaseManager.username!=null&&getDatabasePath(IMDatabaseManager.username).exists()){
			istran = true;//启动完全版转数据库页面
			}
			if (event.isSuccess()) {
				isClicked = false;
				mLoginSuccess = true;
				mEventManager
						.pushEvent(EventCode.GC_GetReciveMessageSetting,
								GCApplication.getLocalUser());
				// 启动过度界面
				if(istran){
					stopService(new Intent(this, GCIMSystem.class));
					DBTransferActivity.launch(this, 0);
				} else {

					if (GCApplication.isRecentChatTableExist()) {
						DBManager.getInstanse().dealDataBaseVersion8();
						MainActivity.launch(this);
						GCApplication.isShowSysnDataDialog = true;
					} else {
						MainActivity.launch(this);
					}
				}
				
				// Records that a login has succeeded before this screen is closed.
				SharedPreferenceManager.putSPValue("ifnotfirstlogin_encrypt", "successlogin");
				finish();
			} else {
				// On failure the form is re-enabled and the stored password cleared, whether or
				// not a toast follows.
				btnSignIn.setProgress(0);
				setViewEnable(true);
				GCApplication.getGoComIMConfig().clearPwd();
				// Server failure messages are mapped to toasts only for button-started logins;
				// unknown non-empty messages are shown as sent, and empty ones as a server error.
				if (isClicked) {
					if (event.isFailByNet()) {
						mToastManager.show(R.string.toast_server_error);
					} else {
						if("noLoginRight".equals(event.getFailMessage())){
							mToastManager.show(R.string.toast_network_disconnect);
						}else if ("password error".equals(
								event.getFailMessage())) {
							mToastManager.show(R.string.toast_userorpass_error);
						} else if ("user or password error".equals(
								event.getFailMessage())) {
							mToastManager.show(R.string.toast_userorpass_error);
						} else if ("nodomain".equals(event.getFailMessage())) {
							mToastManager.show(R.string.toast_please_fill_full);
						} else if ("no userid node".equals(event.getFailMessage())) {
							mToastManager.show(R.string.toast_please_fill_full);
						} else if ("invalid port".equals(event.getFailMessage())) {
							mToastManager.show(R.string.toast_port_error);
						} else if ("license has expired".equals(
								event.getFailMessage())) {
							mToastManager.show(R.string.toast_license);
						} else if ("license was out of range".equals(
								event.getFailMessage())) {
							if (isClicked) {
								mToastManager.show(R.string.toast_license_limited);
							}
						} else {
							if (!TextUtils.isEmpty(event.getFailMessage())) {
								mToastManager.show(event.getFailMessage());
							} else {
								mToastManager.show(R.string.toast_server_error);
							}
						}
					}
				}
				isClicked = false;
				// Drops queued events from the failed attempt.
				AndroidEventManager.getInstance().cancelAllEvent();
			}

		}else if(eventCode == EventCode.GET_RESETPWD_URL){
			isTimeOut = false;
			btnResetPwd.setClickable(true);
			Sys sys = (Sys)(event.getParamAtIndex(0));
			if(sys != null){
				String result = sys.mAttris.getAttributeValue("result");
				if("ok".equals(result)){
					NewNetAppWebViewActivity.launch(this, "", sys.mAttris.getAttributeValue("url"));
				}else if("no".equals(result)){
					if(isResetPwdClicked){
						mToastManager.show("对不起，重置密码功能未启用，请联系管理员");
					}
				}else{
					if(isResetPwdClicked){
						mToastManager.show("您需要先设置登录服务器地址，再进行密码重置！");
					}
					isClicked = false;
				}
			}else{
				AndroidEventManager.getInstance().cancelAllEvent();
				if (isResetPwdClicked) {
						mToastManager.show("网络连接失败");
					}
			}
			// Always ends the reset request, so the flag and dialog are cleared for every reply.
			isResetPwdClicked = false;
			dissmissCustomProgressDialog();
		}
	}

	/**
	 * Returns the name unchanged when it already has an '@' that is neither first nor last
	 * ("bob@corp"). Otherwise it appends "@" plus the configured domain when one is set, and
	 * returns "" for an empty field. A trailing '@' is normally stripped earlier by onFocusChange.
	 */
	private String getFullUserName() {
		StringBuilder sb = new StringBuilder();
		String domain = GCApplication.getGoComIMConfig().getDomain();
		String userName = mEtUserName.getText().toString().trim();
		int index = userName.lastIndexOf('@');
		if (index > 0 && index != userName.length() - 1) {
			return userName;
		}
		if (!TextUtils.isEmpty(userName)) {
			if (domain != null && domain.trim().length() > 0) {
				sb.append(userName);
				sb.append("@" + domain);
			} else {
				sb.append(userName);
			}
		}else{
			return userName;
		}
		return sb.toString();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the user name field loses focus, a trailing '@' is removed, so "alice@" becomes
		// "alice"; a lone "@" is kept.
		if (v.getId() == R.id.etUserName && !hasFocus) {
			String userName = mEtUserName
					.getText().toString().trim();
			if (userName.length() == 0) {
				return;
			}
			if (userName.charAt(userName.length() - 1) == '@'
					&& userName.length() >= 2) {
				userName = userName.substring(0, userName.length() - 1);
			}
			mEtUserName.setText(userName);
		}
	}

	/**
	 * Locks or unlocks every input during a login; the sign-in button shows progress 50 while
	 * locked and 0 when unlocked.
	 */
	private void setViewEnable(Boolean enable) {
		mEtPwd.setEnabled(enable);
		mEtUserName.setEnabled(enable);
		btnLoginNetworkSettings.setEnabled(enable);
		btnResetPwd.setEnabled(enable);
		btnStartRegister.setEnabled(enable);
		btnSignIn.setProgress(enable?0:50);
		btnSignIn.setEnabled(enable);
	}
	
	/**
	 * Reads credentials from a "gocom" scheme URI in StartActivity.intentThird and clears that
	 * intent first, so it is used at most once.
	 */
	public void thirdAppLoginFromBrowser(){
		String username = null;
		String pwd = null;
		String domain = (String)SharedPreferenceManager.getSPValue("domain_encrypt", "domain", "lxyt");
		if(StartActivity.intentThird == null) return;
		Uri uri = StartActivity.intentThird.getData();
		StartActivity.intentThird = null;
		if (uri != null && uri.getScheme().equals("gocom")) {
			username = uri.getQueryParameter("user_name");
			pwd = uri.getQueryParameter("password");
			// Without a user_name, the credentials come from the "smartid" parameter, decoded by
			// CharactorUtils.decodeSmartId into "user/-/password".
			if(username == null||(username != null && username.length() == 0)){
				String smartId = uri.getQueryParameter("smartid");
				if(smartId == null || smartId.length() <= 0) return;
				String smartIdDecoded = CharactorUtils.decodeSmartId("SMARTID_KEY_PLACEHOLDER", "SMARTID_IV_PLACEHOLDER", smartId);
				
				if(smartIdDecoded == null) return;
				String[] infos = smartIdDecoded.split("/-/");
				if(infos == null||infos.length == 0) return;
				username = infos[0];
				pwd = infos[1];
			}
			// A name without '@' gets the stored domain, whose default is "lxyt". The IP and port
			// come from preferences, with the login server and 9902 as defaults.
			if(username.indexOf("@") < 0) username += "@" + domain;
			SharedPreferenceManager.putSPValue("user_encrypt", username);
			String ip = (String)SharedPreferenceManager.getSPValue("ip_encrypt", "ip", AppConfig.getLogin_server());
			int port = (Integer)SharedPreferenceManager.getSPValue(null, "port", 9902);
			mEventManager
			.pushEvent(EventCode.GC_Login,
					username.toLowerCase(), pwd, ip, port);
			StartActivity.intentThird = null;
		}
	}
	
	/**
	 * Called from onResume. A "smartid" parameter takes priority over the plain "userId"/"pwd"
	 * pair, and both paths push GC_Login without setting isClicked.
	 */
	public void thirdAppLogin(){
		String username = null;
		Intent intent = StartActivity.intentThird;
		String domain = (String)SharedPreferenceManager.getSPValue("domain_encrypt", "domain", "lxyt");
		String ip = (String)SharedPreferenceManager.getSPValue("ip_encrypt", "ip", AppConfig.getLogin_server());
		int port = (Integer)SharedPreferenceManager.getSPValue(null, "port", 9902);
		if(intent == null) return;
		Uri uri = intent.getData();
		if(uri == null) return;
		String smartId = uri.getQueryParameter("smartid");
		String user = uri.getQueryParameter("userId");
		String pwd = uri.getQueryParameter("pwd");
		if(smartId != null){
			String smartIdDecoded = CharactorUtils.decodeSmartId("SMARTID_KEY_PLACEHOLDER", "SMARTID_IV_PLACEHOLDER", smartId);
			if(smartIdDecoded == null) return;
			// The decoded text is split on "/-/": the first part is the user and the second the
			// password. The name is saved to preferences only when a third part exists.
			String[] infos = smartIdDecoded.split("/-/");
			if(infos == null||infos.length == 0) return;
			username = infos[0];
			if(!username.contains("@")){  
				username = infos[0] + "@" + domain;
			}
			pwd = infos[1];
			if(infos.length > 2){
				SharedPreferenceManager.putSPValue("user_encrypt", username);
			}
			
			mEventManager
			.pushEvent(EventCode.GC_Login,
					username.toLowerCase(), pwd, ip, port);
		}else if(user != null && pwd != null){
			// A plain userId without '@' gets the stored domain, and the full name is always saved
			// to preferences before the login is pushed.
			if(!user.contains("@")){
				user = user + "@" + domain;
			}
			SharedPreferenceManager.putSPValue("user_encrypt", user);
			mEventManager
			.pushEvent(EventCode.GC_Login,
					user.toLowerCase(), pwd, ip, port);
		}
		// Clearing the static intent after dispatch keeps later resumes from logging in again; the
		// early returns above leave it set.
		StartActivity.intentThird = null;
	}

}
