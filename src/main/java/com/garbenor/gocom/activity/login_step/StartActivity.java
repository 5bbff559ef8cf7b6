/*
 * Picks the first screen on every launch and then closes itself. onCreate keeps a pending "gocom:"
 * link and stops at once while a transfer started here still runs. Otherwise it calls route, first
 * running initApp once storage permission is granted if the configuration is still missing. route
 * sets the two lock flags and opens exactly one of the login screen, DBTransferActivity (mode 0 or
 * 1) or the main screen. The static fields are shared with those screens, which read and clear
 * them.
 */
package com.garbenor.gocom.activity.login_step;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.SystemUtils;

/**
 * 启动页: the launcher and the target of "gocom:" links. It first makes sure the application is
 * initialised (GCApplication only does that at process start when storage may already be read),
 * then routes: with no stored login, or with a link carrying another login, to the login screen;
 * with a stored login to the main screen, whose lock check (GCBaseActivity.onStart) shows the
 * password screen first when the app was away long enough; an old plain or session-less database
 * is first moved over by DBTransferActivity.
 */
public class StartActivity extends Activity {

	/** The "gocom:" link this screen was opened with; the login screens log in with it and clear it. */
	public static Intent intentThird;
	/** The next lock check on start comes from a fresh launch (lock screen mode 4). */
	public static boolean isFromSplash;
	/** The next lock check on screen unlock comes from a fresh launch (lock screen mode 4). */
	public static boolean isSplashForSceen;
	/** A database transfer started from here runs; DBTransferActivity clears it when done. */
	public static boolean isTransfer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);
		SystemUtils.setStatusBar(this);
		// Only a VIEW intent that carries data replaces intentThird; a plain launch leaves an
		// earlier link in place until the login screens clear it.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
			intentThird = getIntent();
		}
		// A second launch while the transfer of this process still runs leaves it alone.
		if (isTransfer) {
			finish();
			return;
		}
		// route reads the configuration, so initApp has to run first; otherwise canLogin would be
		// called on null.
		if (GCApplication.getGoComIMConfig() == null) {
			AndPermissionUtils.requestPermission(this, new AndPermissionUtils.PermissiontListener() {
				@Override
				public void onSuccess() {
					GCApplication.getInstance().initApp();
					route();
				}

				@Override
				public String onReject() {
					return null;
				}

				@Override
				public void onFail() {
					// Without the storage permissions nothing is routed, and the app closes at
					// this screen.
					finish();
				}
			}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else {
			route();
		}
	}

	private void route() {
		// Set before a branch is chosen, so whichever screen opens next sees a fresh launch.
		isFromSplash = true;
		isSplashForSceen = true;
		GoComIMConfig config = GCApplication.getGoComIMConfig();
		// A pending link always goes to login, even when a login is stored.
		if (intentThird != null || !config.canLogin(this)) {
			NewLoginActivity.launch(this);
		} else if (getDatabasePath(config.getUsername()).exists()) {
			// A plain database of an older install is encrypted first; the transfer starts the IM
			// service and opens the main screen when it ends.
			isTransfer = true;
			DBTransferActivity.launch(this, 0);
		} else if (GCApplication.isRecentChatTableExist()) {
			isTransfer = true;
			DBTransferActivity.launch(this, 1);
		} else {
			// The application starts the IM service itself only for a user without a database yet.
			if (!AppUtils.isServiceRunning(this, GCIMSystem.class.getName())) {
				Intent intent = new Intent(this, GCIMSystem.class);
				intent.putExtra("login", true);
				intent.putExtra("reconnect", true);
				AppUtils.startGCIMSystemService(GCApplication.getInstance(), intent);
			}
			MainActivity.launch(this);
		}
		// Every branch ends here, so going back does not return to this screen.
		finish();
	}
}
