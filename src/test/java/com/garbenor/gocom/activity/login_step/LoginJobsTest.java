/*
 * Tests the app's start-up and login paths under Robolectric, each one driven through the screens
 * with AppWalk against StandInServers started fresh for every test. startServers() swaps
 * CipherUtils.publicRSA for the servers' public key. stopServers() restores that key and a copy of
 * AppConfig.appConfigMap, because tests write into both statics, and it closes launcher screens
 * that tapIcon() built and that are still alive. Asynchronous results are waited for with
 * walk.await conditions and with the helpers toast(), confirm() and tapShown(). Time-based
 * behaviour is reached by moving a stored timestamp back or by idling the main looper. Gesture
 * screens are drawn on by sending raw MotionEvents at computed points of a 3x3 grid.
 */
package com.garbenor.gocom.activity.login_step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.mine.MyDoMainsActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.improtocol.DoMainItem;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.view.gesture.utils.Utils;
import com.gocom.zhixuntong.R;

import org.jivesoftware.smack.util.CipherUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import host.AppWalk;
import standin.StandInServers;

/**
 * The jobs of app start and login beyond the plain password login (StartToMainScreenTest): the
 * server list, SMS login, the web pages for register and reset, the deep link, the database move,
 * the app lock, forced and plain logout, the domain switch and the silent token re-login, each as
 * a user reaches it, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = { AppWalk.NoSdkSandbox.class, AppWalk.TabParent.class })
public class LoginJobsTest {

	// Field initialisers run before @Before, so this holds the key as it was before startServers
	// replaces it.
	private final String savedKey = CipherUtils.publicRSA;
	// A copy, not a reference: tests put entries straight into appConfigMap, and stopServers
	// clears the map and refills it from this copy.
	private final Map<String, String> savedSettings = new HashMap<String, String>(AppConfig.appConfigMap);
	private StandInServers servers;
	private AppWalk walk;
	/** the launcher screens the app's icon started */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void startServers() throws Exception {
		servers = StandInServers.startForTest();
		// From here on the app uses the public key of the servers just started.
		CipherUtils.publicRSA = servers.publicKey();
		// The Screens callback ignores each screen reached; tests take screens in order with
		// walk.next instead.
		walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
			}
		});
	}

	@After
	public void stopServers() {
		for (ActivityController<?> c : opened) {
			// Only activities not yet destroyed are closed, so no controller is taken through its
			// end twice.
			if (!c.get().isDestroyed()) {
				c.close();
			}
		}
		// The app stops before the servers, and the static settings are restored last.
		walk.stop();
		servers.stop();
		CipherUtils.publicRSA = savedKey;
		AppConfig.appConfigMap.clear();
		AppConfig.appConfigMap.putAll(savedSettings);
	}

	/** The first-run guide pages (their pictures shown) before the login screen; the last page's button closes them, and they do not come again. */
	@Test
	public void firstRunGuide() throws Exception {
		// The guide is shown only when this config entry is true.
		AppConfig.appConfigMap.put("ui_show_guide", "true");
		NewLoginActivity login = walk.launch();
		GuideActivity guide = walk.next(GuideActivity.class).get();
		final ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(3, pages.getAdapter().getCount());
		// The pager builds its pages asynchronously; the wait ends once exactly three children
		// exist and each one has its picture.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < pages.getChildCount(); i++) {
					if (((ImageView) pages.getChildAt(i)).getDrawable() == null) {
						return false;
					}
				}
				return pages.getChildCount() == 3;
			}
		});
		// Before the last page the start button is hidden, though its image is already set.
		assertEquals(View.GONE, guide.findViewById(R.id.start_btn).getVisibility());
		assertNotNull(((ImageView) guide.findViewById(R.id.start_btn)).getDrawable());
		// Index 2 is the third and last page, where the start button is tapped.
		pages.setCurrentItem(2);
		tap(guide, R.id.start_btn);
		assertTrue(guide.isFinishing());
		// Leaving the login screen and launching again must start no activity at all: no guide the
		// second time.
		login.onBackPressed();
		walk.launch();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** The launcher with a login kept from before opens the main screen straight away, on the same session. */
	@Test
	public void launcherWithStoredLogin() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		// Backing out of the main screen leaves the stored login in place for the icon tap.
		walk.login("alice", "alice123").onBackPressed();
		GoComConnection connection = GCIMSystem.mConnection;
		tapIcon();
		walk.next(MainActivity.class);
		// The same connection object shows the launcher reused the session instead of logging in
		// again.
		assertSame(connection, GCIMSystem.mConnection);
		assertTrue(GCApplication.isIMConnectionSuccess());
	}

	/** The launcher with a login kept from before but no IM service (the process was ended) logs in again by itself. */
	@Test
	public void launcherRestartsImService() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		walk.login("alice", "alice123");
		// walk.stop ends the screens and the IM service of the app.
		walk.stop(); // the system ends the app's process: its screens and its IM service
		// Waiting for alice to be offline first means the later online state can only come from a
		// new login.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !servers.online("alice@example");
			}
		});
		tapIcon();
		walk.next(MainActivity.class);
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return servers.online("alice@example") && GCApplication.isIMConnectionSuccess();
			}
		});
	}

	/** The server list of the login screen: no login before a server is picked, then the pick fills in the server. */
	@Test
	public void serverList() throws Exception {
		// Shows the server picker on the login screen and points its list at the HTTP server's
		// JSON file.
		AppConfig.appConfigMap.put("ui_show_loginsetup", "true");
		AppConfig.appConfigMap.put("url_loginservers", "http://127.0.0.1:" + servers.httpPort() + "/login/mobile.json");
		final NewLoginActivity login = walk.launch();
		TextView pick = (TextView) login.findViewById(R.id.select_grp_tv);
		assertEquals(View.VISIBLE, pick.getVisibility());
		type(login, R.id.etUserName, "alice");
		type(login, R.id.etPwd, "alice123");
		tap(login, R.id.btnSignIn);
		// A sign-in before any server is picked only raises this tip.
		toast(login.getString(R.string.select_grp_tip1));
		// companyList is filled from the list URL asynchronously, and the picker is opened only
		// once it has entries.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !login.companyList.isEmpty();
			}
		});
		pick.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		// The list inside the dialog is measured and laid out by hand so that getChildAt(0) has a
		// row to click.
		list.measure(0, 0);
		list.layout(0, 0, 400, 800);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Example Co", pick.getText().toString());
		// The pick fills in the IM host and port and sets the domain in the app's IM config.
		assertEquals("127.0.0.1:" + servers.imPort(), text(login, R.id.etServer));
		assertEquals("example", GCApplication.getGoComIMConfig().getDomain());
	}

	/** The login screen's web pages, each a form: forgotten password (the server's page, or the configured one) and register. */
	@Test
	public void loginWebPages() throws Exception {
		// settings.xml names the register server's pages on its port; here the file server got another
		String web = "http://127.0.0.1:" + servers.httpPort();
		// Both page URLs are pointed at this test's HTTP port.
		AppConfig.appConfigMap.put("register_url", web + "/PublicCloud/?type=PL");
		AppConfig.appConfigMap.put("login_forget_url", web + "/PublicCloud/?type=FG");
		NewLoginActivity login = walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		tap(login, R.id.btnResetPwd);
		// The reset button opens the server's /resetpwd page, not the configured login_forget_url.
		assertEquals(web + "/resetpwd", form(walk.next(NewNetAppWebViewActivity.class).get(), "resetPassword"));
		tap(login, R.id.btnStartRegister);
		assertEquals(AppConfig.getRegister_url(), form(walk.next(NewNetAppWebViewActivity.class).get(), "userRegist"));
		// With ui_forget_pwd true, the more button's sheet offers the configured
		// forgotten-password page instead.
		AppConfig.appConfigMap.put("ui_forget_pwd", "true");
		tap(login, R.id.more_bt);
		// The content view's first child holds the sheet's entries; index 1 opens the
		// forgotten-password page, as the assertion below expects.
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(AppConfig.getLogin_forget_url(), form(walk.next(NewNetAppWebViewActivity.class).get(), "resetPassword"));
	}

	/** The page the in-app browser loads, fetched as the browser does: a form posting to the call; returns its address. */
	private String form(NewNetAppWebViewActivity page, String call) throws Exception {
		final WebView view = (WebView) page.findViewById(R.id.netAppWebView);
		// The WebView loads its URL asynchronously, so the wait polls the last loaded address.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(view).getLastLoadedUrl() != null;
			}
		});
		String url = shadowOf(view).getLastLoadedUrl();
		// The page is fetched again over plain HTTP; it must answer 200 and hold a post form aimed
		// at the given restful call.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<form method=\"post\" action=\"/GoComWebService/restful/GoComeRestful/" + call + "\">"));
		return url;
	}

	/** After a refused password, a login to a server that does not answer ends at its timeout: the form comes back. */
	@Test
	public void loginTimeoutAfterRefusedPassword() throws Exception {
		NewLoginActivity login = walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		type(login, R.id.etUserName, "alice");
		type(login, R.id.etPwd, "alice000");
		tap(login, R.id.btnSignIn);
		toast(login.getString(R.string.toast_userorpass_error));
		// Port 0 picks a free port. The socket is never accepted or read, so a login to it gets no
		// reply and has to run into its timeout.
		try (ServerSocket silent = new ServerSocket(0)) {
			walk.setServer("127.0.0.1", silent.getLocalPort(), "example");
			type(login, R.id.etPwd, "alice123");
			tap(login, R.id.btnSignIn);
			// The toast waited for is the one that the timeout raises.
			toast("网络连接失败,请检查网络配置");
		}
		// After the timeout the sign-in button is enabled again, so the form is usable.
		assertTrue(login.findViewById(R.id.btnSignIn).isEnabled());
	}

	/** SMS login: an unknown number is refused, a known one gets a code, and the code logs in. */
	@Test
	public void smsLogin() throws Exception {
		NewLoginActivity login = walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		tap(login, R.id.sms_login_bt);
		SmsLoginActivity sms = walk.next(SmsLoginActivity.class).get();
		type(sms, R.id.etUserName, "13899999999");
		tap(sms, R.id.get_sms_tv);
		// An unknown number gets this toast and no code is sent.
		toast("手机号不存在");
		type(sms, R.id.etUserName, "13800000001");
		tap(sms, R.id.get_sms_tv);
		// The servers record the code sent to each number; the wait ends once one exists for this
		// number.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return servers.sms("13800000001") != null;
			}
		});
		// Types whichever of 000000 and 111111 differs from the real code, so the first try is
		// always wrong: if 000000 was sent, 111111 is typed.
		type(sms, R.id.etPwd, "000000".equals(servers.sms("13800000001")) ? "111111" : "000000");
		tap(sms, R.id.btnSignIn);
		toast(sms.getString(R.string.toast_userorpass_error));
		type(sms, R.id.etPwd, servers.sms("13800000001"));
		tap(sms, R.id.btnSignIn);
		walk.next(MainActivity.class);
		// Checks that the login screen's pending timeout does not undo the session the code
		// opened.
		staysLoggedIn();
		assertEquals("alice@example", GCApplication.getLocalUser());
	}

	/** A gocom: link from another app logs in with the account it carries, on the server set before. */
	@Test
	public void deepLinkLogin() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		// The link carries account and password; the server and domain set just before are kept.
		walk.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("gocom://login?userId=carol&pwd=carol123")));
		walk.next(MainActivity.class);
		assertEquals("carol@example", GCApplication.getLocalUser());
		// The launcher's pending third-party intent is consumed once the login ran.
		assertEquals(null, StartActivity.intentThird);
	}

	/**
	 * A plain database of an older install is moved into the encrypted one after the login; the
	 * next start rebuilds its recent-chat table in the session layout the main screen shows, and the
	 * start after that opens the main screen again.
	 */
	@Test
	public void databaseMigration() throws Exception {
		// An unencrypted database named after the account, in the app's database directory, as an
		// older install would have left it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("alice@example"), null);
		old.execSQL("CREATE TABLE recentchat (userid TEXT PRIMARY KEY, name TEXT, content TEXT, localavatar INTEGER, "
				+ "activitytype INTEGER, unreadcount INTEGER, updatetime INTEGER)");
		old.execSQL("INSERT INTO recentchat VALUES ('carol@example', 'Carol', 'Old notes from Carol', 0, 1, 2, ?)",
				new Object[] { System.currentTimeMillis() });
		old.close();
		NewLoginActivity login = walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		type(login, R.id.etUserName, "alice");
		type(login, R.id.etPwd, "alice123");
		tap(login, R.id.btnSignIn);
		// The transfer screen's type extra is 0 for the move at the first login.
		assertEquals(0, walk.next(DBTransferActivity.class).get().getIntent().getIntExtra("type", -1));
		MainActivity first = walk.next(MainActivity.class).get();
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The move is complete once the plain database file is gone.
				return !RuntimeEnvironment.getApplication().getDatabasePath("alice@example").exists();
			}
		});
		assertTrue(GCApplication.isRecentChatTableExist());
		// the next start
		first.onBackPressed();
		tapIcon();
		// On the next start the type is 1, the rebuild of the recent-chat table.
		assertEquals(1, walk.next(DBTransferActivity.class).get().getIntent().getIntExtra("type", -1));
		final MainActivity main = walk.next(MainActivity.class).get();
		// After the rebuild the old recentchat table no longer exists, yet its row shows on the
		// main screen.
		assertFalse(GCApplication.isRecentChatTableExist());
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppWalk.shows(main.getWindow().getDecorView(), "Old notes from Carol");
			}
		});
		// and the start after that opens the main screen again
		main.onBackPressed();
		tapIcon();
		walk.next(MainActivity.class);
	}

	/**
	 * The gesture lock: set in the privacy settings (drawn twice), asked for when the app comes back
	 * after five minutes away; a wrong drawing counts down, the right one opens the app, three
	 * wrong ones end the session.
	 */
	@Test
	public void appLock() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		ActivityController<PassWordActivity> settings = setGesture(walk.login("alice", "alice123"));
		// The lock password stored is the point sequence that setGesture drew.
		assertEquals("1236", GCApplication.getLockPwd());

		ActivityController<GestureVerifyActivity> verify = awayFiveMinutes(settings);
		assertTrue(GCApplication.getIsLocked());
		// A three-point gesture is wrong, and the tip then shows a count containing 2.
		draw(verify.get(), 1, 2, 3);
		assertTrue(text(verify.get(), R.id.text_tip).contains("2"));
		draw(verify.get(), 1, 2, 3, 6);
		walk.next(MainActivity.class);
		assertFalse(GCApplication.getIsLocked());

		verify = awayFiveMinutes(settings);
		// Three wrong drawings in a row end the session: the login screen, with the IM password
		// and the lock password both cleared.
		draw(verify.get(), 9, 8, 7, 4);
		draw(verify.get(), 9, 8, 7, 4);
		draw(verify.get(), 9, 8, 7, 4);
		walk.next(NewLoginActivity.class);
		assertEquals("", GCApplication.getGoComIMConfig().getPwd());
		assertEquals("", GCApplication.getLockPwd());
	}

	/** The app lock after the screen was off five minutes: unlocking the phone brings the lock screen. */
	@Test
	public void appLockAfterScreenOff() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		setGesture(walk.login("alice", "alice123"));
		// The broadcast runs its receiver only once the main looper is idled.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		sixMinutesPass();
		// The user-present broadcast with the background time moved back brings up the lock
		// screens.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		walk.next(InputPasswordActivity.class);
		walk.next(GestureVerifyActivity.class);
		assertTrue(GCApplication.getIsLocked());
	}

	/** Forced logout: a login of the account on another phone, then a password change made on a desktop client. */
	@Test
	public void forcedLogout() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		walk.login("alice", "alice123");
		// A login of the same account from another android device makes the app show the
		// forced-logout dialog.
		servers.otherDevice("android", "alice", "alice123");
		confirm(RuntimeEnvironment.getApplication().getString(R.string.dialogmessage_logout));
		NewLoginActivity login = walk.next(NewLoginActivity.class).get();
		// The forced logout clears the stored IM password, so a fresh sign-in is needed.
		assertEquals("", GCApplication.getGoComIMConfig().getPwd());
		type(login, R.id.etUserName, "alice");
		type(login, R.id.etPwd, "alice123");
		tap(login, R.id.btnSignIn);
		walk.next(MainActivity.class);
		// The changepass system message carries the old and new passwords as lower-case MD5 hex.
		servers.otherDevice("pc", "alice", "alice123", "<sys type=\"changepass\" old=\"" + md5("alice123") + "\" pass=\""
				+ md5("alice456") + "\"/>");
		confirm(RuntimeEnvironment.getApplication().getString(R.string.dialogmessage_updatepwd));
		walk.next(NewLoginActivity.class);
	}

	/** Log out from the settings: the IM session ends, the password is forgotten, the login screen shows. */
	@Test
	public void logout() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		MainActivity main = walk.login("alice", "alice123");
		GoComConnection connection = GCIMSystem.mConnection;
		// The setting entry sits on the mine tab's page, which is shown asynchronously, hence
		// tapShown.
		tap(main, R.id.main_tab_mine);
		tapShown(main, R.id.mine_setting);
		tap(walk.next(com.garbenor.gocom.activity.personal_center.SystemSetActivity.class).get(), R.id.btnloginout);
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.sure_logout));
		walk.next(NewLoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("", GCApplication.getGoComIMConfig().getPwd());
		// The account name is kept for the login screen while the password is cleared.
		assertEquals("alice@example", GCApplication.getLocalUser());
		// The old connection object is checked directly: it must be disconnected.
		assertFalse(connection.isConnected());
		assertFalse(GCApplication.isIMConnectionSuccess());
	}

	/** Switching the enterprise domain from the "mine" tab: the session moves to the same account in the other domain. */
	@Test
	public void switchDomain() throws Exception {
		Path seed = Files.createTempFile("seed", ".xml");
		// A temporary seed copy inserts a partner department and an alice@partner user just before
		// the dept-root element.
		Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/seed.xml")), StandardCharsets.UTF_8)
				.replace("<dept id=\"dept-root\"", "<dept id=\"dept-partner\" name=\"Partner Ltd\" parentid=\"0\" domain=\"partner\"/>\n"
						+ "<user id=\"alice@partner\" loginname=\"alice.partner\" password=\"x\" name=\"Alice P\" dept=\"dept-partner\"/>\n"
						+ "<dept id=\"dept-root\"").getBytes(StandardCharsets.UTF_8));
		servers.stop();
		// The first servers are stopped and new ones started on this seed; the ports given as 0
		// become free ports, which imPort() reports.
		servers = StandInServers.start(0, 0, 0, seed, Paths.get("stubs/server/im-rsa.key"), true);
		// The seed is deleted right after the start.
		Files.delete(seed);
		// The switch is enabled only inside this try, and the finally block turns it off again
		// even when an assertion fails.
		AppConfig.setUi_switch_domain("true");
		try {
			walk.launch();
			walk.setServer("127.0.0.1", servers.imPort(), "example");
			MainActivity main = walk.login("alice", "alice123");
			tap(main, R.id.main_tab_mine);
			tapShown(main, R.id.mine_domains);
			MyDoMainsActivity domains = walk.next(MyDoMainsActivity.class).get();
			final ListView list = (ListView) domains.findViewById(R.id.listView);
			walk.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return list.getAdapter().getCount() == 2;
				}
			});
			// The order of the two domains is not fixed, so the partner entry's index is looked
			// up.
			int partner = "partner".equals(((DoMainItem) list.getAdapter().getItem(0)).getId()) ? 0 : 1;
			// No row view is passed, only the position, which is enough for the list's click
			// listener.
			list.performItemClick(null, partner, 0);
			walk.next(MainActivity.class);
			assertTrue(main.isFinishing());
			assertEquals("alice@partner", GCApplication.getLocalUser());
			assertEquals("partner", GCApplication.getGoComIMConfig().getDomain());
			assertTrue(GCApplication.isIMConnectionSuccess());
		} finally {
			AppConfig.setUi_switch_domain("false");
		}
	}

	/**
	 * The silent re-login after a lost connection: an expired access token is renewed with the
	 * refresh token; when that has expired too, the session ends and the launcher opens.
	 */
	@Test
	public void tokenRelogin() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		walk.login("alice", "alice123");
		final GoComConnection first = GCIMSystem.mConnection;
		String token = (String) SharedPreferenceManager.getSPValue("accesstoken", "", "");
		// Per the javadoc, false expires only the access token, so the re-login can renew it with
		// the refresh token.
		servers.expireTokens("alice@example", false);
		servers.cutOff("alice@example");
		// Success means a new connection object, connected, with the app reporting the IM
		// connection.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GCIMSystem.mConnection != first && GCIMSystem.mConnection.isConnected()
						&& GCApplication.isIMConnectionSuccess();
			}
		});
		// The stored access token must have been replaced by the renewed one.
		assertFalse(token.equals(SharedPreferenceManager.getSPValue("accesstoken", "", "")));

		// Now the refresh token expires too, so the next cut-off cannot be recovered from.
		servers.expireTokens("alice@example", true);
		servers.cutOff("alice@example");
		// The session-expired toast, followed by the launcher and a cleared password.
		toast("登录已失效，请重新登录");
		walk.next(StartActivity.class);
		assertEquals("", GCApplication.getGoComIMConfig().getPwd());
	}

	/**
	 * A relogin after a lost line that the server refuses (a server without token login, the
	 * password changed there meanwhile) ends the session.
	 */
	@Test
	public void reloginPasswordError() throws Exception {
		// Without token login the relogin has to use the stored password, which the server changes
		// next.
		servers.setVar("token.login", "false");
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		walk.login("alice", "alice123");
		servers.password("alice@example", "alice000");
		servers.cutOff("alice@example");
		// The relogin's refusal shows this dialog, and confirming it leads to the login screen.
		confirm(RuntimeEnvironment.getApplication().getString(R.string.login_pwd_error));
		walk.next(NewLoginActivity.class);
		assertEquals("", GCApplication.getGoComIMConfig().getPwd());
		assertFalse(GCApplication.isIMConnectionSuccess());
	}

	// ---------------------------------------------------------------- helpers

	/** The app goes to the background from the screen and comes back after five minutes: its lock screen (the gesture check). */
	private ActivityController<GestureVerifyActivity> awayFiveMinutes(ActivityController<? extends Activity> screen) throws Exception {
		// A fake process list makes the app see itself as backgrounded while the screen is
		// stopped.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		screen.pause().stop();
		sixMinutesPass();
		// The same process record is switched to foreground before the screen comes back.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		screen.restart().start().resume();
		// The lock first shows InputPasswordActivity, then GestureVerifyActivity.
		walk.next(InputPasswordActivity.class);
		return walk.next(GestureVerifyActivity.class);
	}

	/**
	 * Six minutes pass on the phone's clock. The app reads the wall clock (System.currentTimeMillis,
	 * not Robolectric's), which a test cannot move on; the time it kept when it left goes back instead.
	 */
	private static void sixMinutesPass() {
		// The background time is stored per account, so the key needs the logged-in user.
		String key = "GET_BACKGROUNDTIME" + GCApplication.getLocalUser();
		SharedPreferences prefs = SharedPreferenceManager.getSharedPreferences(RuntimeEnvironment.getApplication());
		// 6 * 60 * 1000 = 360000 ms is taken off the stored time; commit writes at once, before
		// the app reads it back. If no time was stored, the value becomes -360000.
		prefs.edit().putLong(key, prefs.getLong(key, 0) - 6 * 60 * 1000).commit();
	}

	/** Sets the gesture lock 1-2-3-6 from the privacy settings of the "mine" tab (a gesture of three points refused); returns the lock's settings screen. */
	private ActivityController<PassWordActivity> setGesture(MainActivity main) throws Exception {
		tap(main, R.id.main_tab_mine);
		tapShown(main, R.id.mine_setting);
		tap(walk.next(com.garbenor.gocom.activity.personal_center.SystemSetActivity.class).get(), R.id.setup_privacy);
		tap(walk.next(com.garbenor.gocom.activity.personal_center.SetUpPrivacyActivity.class).get(), R.id.pass_relativeLayout);
		ActivityController<PassWordActivity> settings = walk.next(PassWordActivity.class);
		// An ACTION_UP on the switch turns the lock on and opens the screen for drawing.
		touch(settings.get().findViewById(R.id.mSlideSwitchViewPassLock), MotionEvent.ACTION_UP, 1, 1);
		ActivityController<InputPasswordActivity> set = walk.next(InputPasswordActivity.class);
		draw(set.get(), 1, 2, 3);
		// A three-point drawing is refused with this tip.
		assertEquals("最少连接4个点, 请重新输入", text(set.get(), R.id.text_tip));
		draw(set.get(), 1, 2, 3, 6);
		// The second drawing of 1-2-3-6 confirms the first, and the set screen then finishes.
		draw(set.get(), 1, 2, 3, 6);
		assertTrue(set.get().isFinishing());
		return settings;
	}

	/** Draws the gesture through the numbered points (1 to 9, row by row) on the screen's grid. */
	private void draw(Activity activity, int... points) throws Exception {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.gesture_container);
		View line = container.getChildAt(0);
		// The grid is square with side (screen width - 100) / 3. For a width of 1080 the side is
		// 326, and point 6 (index 5: column 2, row 1) is touched at x = 2*326+163 = 815, y =
		// 326+163 = 489.
		int block = (Utils.getScreenDispaly(activity)[0] - 100) / 3;
		for (int i = 0; i < points.length; i++) {
			int x = (points[i] - 1) % 3 * block + block / 2;
			int y = (points[i] - 1) / 3 * block + block / 2;
			touch(line, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		// The ACTION_UP ends the drawing; its coordinates are not used for a point.
		touch(line, MotionEvent.ACTION_UP, 0, 0);
		// the grid takes a new drawing once the last one is cleared
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		walk.await(always());
	}

	private static void touch(View v, int action, int x, int y) {
		// Event time and metaState are 0. The event is recycled after dispatch, since nothing
		// keeps it.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Waits for the forced-logout dialog with the message and confirms it. */
	private void confirm(final String message) throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Matches only a showing dialog whose message equals the text exactly; the
				// positive button is then pressed.
				return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String md5(String s) throws Exception {
		// Signum 1 keeps the digest number non-negative, and %032x pads it to 32 hex digits with
		// leading zeros.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	// Clicks every TextView with exactly this text in the tree, not only the first one found.
	private static void tapText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tapText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	/** The login screen's timeout (5 or 10 s after the tap) passes; the session it opened stays. */
	private void staysLoggedIn() throws Exception {
		GoComConnection connection = GCIMSystem.mConnection;
		// 11 s of looper time is past both the 5 s and the 10 s timeout. The 300 ms real sleep
		// gives threads off the main looper time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Thread.sleep(300);
		walk.await(always());
		// The same connection, still connected, shows the timeout did not undo the login.
		assertSame(connection, GCIMSystem.mConnection);
		assertTrue(connection.isConnected());
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The user taps the app's icon on the phone's launcher: the system starts the launcher screen. */
	private void tapIcon() {
		// setup takes the launcher screen through create, start and resume, and the controller is
		// kept for stopServers.
		opened.add(Robolectric.buildActivity(StartActivity.class).setup());
	}

	/** Taps the view on the page of the main screen's tab once it shows (the page has its own window). */
	private void tapShown(final Activity main, final int id) throws Exception {
		final View[] v = new View[1];
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The view is looked up in the whole decor view on each pass, because the tab's
				// page appears later.
				v[0] = byId(main.getWindow().getDecorView(), id);
				return v[0] != null && v[0].getVisibility() == View.VISIBLE;
			}
		});
		v[0].performClick();
	}

	// Depth-first search, returning the first view with the id, or null.
	private static View byId(View v, int id) {
		if (v.getId() == id) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = byId(((ViewGroup) v).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the last toast shown says the text. */
	private void toast(final String text) throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	// A condition that is true at once, used where a wait is wanted without waiting for anything
	// in particular.
	private static Callable<Boolean> always() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
