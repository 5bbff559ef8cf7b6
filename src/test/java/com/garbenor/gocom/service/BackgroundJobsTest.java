/*
 * Runs the messenger app under Robolectric against local StandInServers and checks that alice's IM
 * login survives a broken line and a stopped GCIMSystem service, that notices, read positions, the
 * push channel and a resent message reach the other side, and that a thread crash writes a report
 * file. start() gives each test fresh servers, their public key in CipherUtils.publicRSA, reset
 * app singletons and a launched app; stop() undoes all of this. Each test then polls with
 * walk.await until a condition holds. killImService and loggedIn bracket every outage: the first
 * waits until both the server and the app see alice gone, the second until both see her back.
 */
package com.garbenor.gocom.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.DefendService;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.utils.GetMessageQueue;
import com.garbenor.gocom.utils.NotificationUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.utils.SystemUtils;
import com.gocom.zhixuntong.R;

import org.jivesoftware.smack.util.CipherUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import host.AppWalk;
import standin.ImPeer;
import standin.StandInServers;

/**
 * The messenger's background: the IM service that keeps alice logged in to the stand-in IM
 * server, what brings it back (the line, a network change, the watchdog, a push, the defend
 * service), the status-bar notice of a message, the crash file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = AppWalk.NoSdkSandbox.class)
public class BackgroundJobsTest {

	/**
	 * alice's address on the servers; its domain is the "example" that login() passes to
	 * walk.setServer, so online checks and stanza addresses match.
	 */
	private static final String ALICE = "alice@example";

	/**
	 * Read when JUnit creates the test instance, before start() overwrites the static key, so
	 * stop() can put back the value the next test expects.
	 */
	private final String savedKey = CipherUtils.publicRSA;
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServers servers;
	private AppWalk walk;

	@Before
	public void start() throws Exception {
		servers = StandInServers.startForTest();
		// The app's connection encrypts with CipherUtils.publicRSA, so it must hold this run's
		// server key before the app launches and logs in.
		CipherUtils.publicRSA = servers.publicKey();
		// The screen callback does nothing, because the tests take activities from walk.login and
		// walk.next instead.
		walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
			}
		});
		// a fresh process: no crash handler, notifier or message fetch of an earlier test's app
		Thread.setDefaultUncaughtExceptionHandler(null);
		// The field is private, so it is cleared by reflection; the app launched below then builds
		// a new notifier for this test's application.
		Field notifier = NotificationUtils.class.getDeclaredField("instance");
		notifier.setAccessible(true);
		notifier.set(null, null);
		GetMessageQueue.getInstance().clear();
		// Launch comes last, after the key and the singletons are reset, so the app's startup sees
		// only this test's state.
		walk.launch();
	}

	@After
	public void stop() {
		// Teardown runs in the reverse order of start(): the app, then the servers, then the saved
		// key.
		walk.stop();
		servers.stop();
		CipherUtils.publicRSA = savedKey;
	}

	private void login() throws Exception {
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		walk.login("alice", "alice123");
		// login() returns only once the server lists alice online and GCIMSystem reports a live
		// connection, not merely when the main screen is up.
		loggedIn();
	}

	/** The line breaks; the app logs in again by itself; bob's message then comes in as a notice. */
	@Test
	public void lineBreaksAndComesBack() throws Exception {
		login();
		assertTrue(GCApplication.getRights().contains("2")); // synced after the login
		// cutOff drops alice on the server side. Nothing in the test logs in again, so the next
		// loggedIn() passes only if the app reconnects by itself.
		servers.cutOff(ALICE);
		loggedIn();

		// bob logs in directly to the servers, not through the app, so his stanza reaches alice as
		// it would from another device.
		ImPeer bob = ImPeer.login(servers, "bob", "bob123");
		try {
			// The stanza is addressed to ALICE, so the server forwards it to her connection; its
			// text content is what the notice must show.
			bob.send("<message type=\"p2p\" to=\"" + ALICE + "\" toname=\"Alice\" msgtype=\"text\" from=\"bob@example\""
					+ " fromname=\"Bob\" tag=\"b1\" localid=\"b1\" sendtime=\"" + System.currentTimeMillis()
					+ "\"><text content=\"Are you back?\"/></message>");
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// The wait polls every posted notification. String.valueOf turns a missing EXTRA_TEXT
			// into "null" instead of throwing, so such a notification simply fails to match.
			walk.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					for (Notification n : shadowOf(nm).getAllNotifications()) {
						if (String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains("Are you back?")) {
							return true;
						}
					}
					return false;
				}
			});
		} finally {
			// bob is closed even when the wait fails, so his connection does not carry into the
			// next test.
			bob.close();
		}
	}

	/** The IM service, ended by the system, is brought back by a network change, the watchdog and a push. */
	@Test
	public void imServiceBroughtBack() throws Exception {
		login();
		killImService();
		// This is the first way back: after the connectivity broadcast alone, the app must restart
		// the service and log in again.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		loggedIn();

		killImService();
		// idleFor advances the main looper's clock and runs every task due within 30 s, with no
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the watchdog's next tick
		loggedIn();

		killImService();
		// the push service hands the app a message
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", "{\"description\":\"Bob: hello\",\"msgid\":\"9\"}"));
		loggedIn();
	}

	/** Each minute the IM service sees that the defend service does not run, and starts it. */
	@Test
	public void defendServiceKeptUp() throws Exception {
		login();
		// ACTION_TIME_TICK is the system's once-a-minute broadcast; sending it directly makes that
		// minute pass at once.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return running(DefendService.class);
			}
		});
	}

	/** A chat read while the IM service is down tells the server how far it was read once the service is back. */
	@Test
	public void readPositionSentAfterReconnect() throws Exception {
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		MainActivity main = walk.login("alice", "alice123");
		loggedIn();
		// Waits for the group chat to get a sequence id above 0, so a read position exists to
		// report before the service goes down.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecentChat chat = RecentChatManager.getInstance().getRecentChat("grp-project");
				return chat != null && chat.getSeqId() > 0;
			}
		});
		killImService();
		// With the service down, opening the chat cannot reach the server. The read position is
		// queued in SharedPreferences, and the separator's presence shows that at least one entry
		// is pending.
		openRecent(main, "Project team", GroupChatActivity.class);
		assertTrue(SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer().contains(AppConfig.sid_seqid_Split));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		loggedIn();
		// Once no separator is left, every queued position has been sent after the reconnect.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer().contains(AppConfig.sid_seqid_Split);
			}
		});
	}

	/** After the login the push service binds, and the IM server gets the push channel. */
	@Test
	public void pushChannelSentAfterLogin() throws Exception {
		login();
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// pushToken is set only when the app, after the bind that PushManager.startWork
				// answers, hands its channel to the IM server.
				return servers.pushToken(ALICE) != null;
			}
		});
	}

	/** A message that failed while the IM service was down, re-sent from its warning, is one row when the chat opens again. */
	@Test
	public void failedMessageResentOnce() throws Exception {
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		MainActivity main = walk.login("alice", "alice123");
		loggedIn();
		final ImPeer bob = ImPeer.login(servers, "bob", "bob123");
		try {
			bob.send("<message type=\"p2p\" to=\"" + ALICE + "\" toname=\"Alice\" msgtype=\"text\" from=\"bob@example\""
					+ " fromname=\"Bob\" tag=\"b2\" localid=\"b2\" sendtime=\"" + System.currentTimeMillis()
					+ "\"><text content=\"Still there?\"/></message>");
			// Bob's chat is found in the recent list by its last message text.
			SingleChatActivity chat = openRecent(main, "Still there?", SingleChatActivity.class);
			// The service is stopped after the chat opens, so the send below fails and leaves its
			// row with a warning icon.
			killImService();
			((EditText) chat.findViewById(R.id.etTalk)).setText("Sent while down");
			chat.findViewById(R.id.btnSend).performClick();
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			loggedIn();
			View warning = row(chat.getWindow().getDecorView(), "Sent while down").findViewById(R.id.ivWarning);
			// The warning is still shown after the reconnect, so reconnecting does not resend on
			// its own; the tap below does.
			assertEquals(View.VISIBLE, warning.getVisibility());
			warning.performClick();
			// The dialog's OK button is found by its text through row(), which returns the text's
			// own view when it sits in no list.
			row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
			walk.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The resend counts as delivered once bob's connection yields a stanza matched
					// by these two strings.
					return bob.take("<session", "notify") != null;
				}
			});
			// The chat is left and opened again so its list is rebuilt. The first wait is for the
			// rows to load; then exactly one row must hold the text, not the failed copy plus the
			// resent one.
			chat.onBackPressed();
			final ListView list = (ListView) openRecent(main, "Sent while down", SingleChatActivity.class).findViewById(R.id.lv);
			walk.await(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return rows(list, "Sent while down") > 0;
				}
			});
			assertEquals(1, rows(list, "Sent while down"));
		} finally {
			bob.close();
		}
	}

	/** A crash of any thread of the app leaves a report in the crash folder. */
	@Test
	public void crashWritesReport() throws Exception {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("crash for the report");
			}
		});
		// This is the handler the app installed at launch; start() cleared any earlier one, so an
		// earlier test's handler cannot write this report.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		t.setUncaughtExceptionHandler(handler);
		t.start();
		// An uncaught-exception handler runs in the dying thread, so join returns only after the
		// report is written.
		t.join();
		File[] reports = new File(SystemUtils.getExternalCachePath(app), "crash").listFiles();
		assertEquals(1, reports.length);
		assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("crash for the report"));
	}

	// ----------------------------------------------------------------

	private void killImService() throws Exception {
		// stopService ends the service the way the system would. The wait also needs the server to
		// see alice offline, so each recovery starts from a full outage.
		app.stopService(new Intent(app, GCIMSystem.class));
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !servers.online(ALICE) && !running(GCIMSystem.class);
			}
		});
	}

	private void loggedIn() throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both sides must agree: the server's list of who is online and the app's static
				// connection flag. A connection seen as live by only one side does not pass.
				return servers.online(ALICE) && GCIMSystem.mIsConnectionAvailable;
			}
		});
	}

	/** Taps the recent chat showing the text; returns the chat it opens. */
	private <T extends Activity> T openRecent(MainActivity main, String text, Class<T> screen) throws Exception {
		walk.tab("recent chats", R.id.main_tab_sessions, text);
		View row = row(main.getWindow().getDecorView(), text);
		// The row's parent is the ListView, because row() stops at the child of an AdapterView.
		ListView list = (ListView) row.getParent();
		// performItemClick goes through the list's item click listener, as a tap does; the
		// position is taken from the row view itself.
		list.performItemClick(row, list.getPositionForView(row), 0);
		return walk.next(screen).get();
	}

	/** The list row that shows the text, or the text's own view when it is in no list. */
	private static View row(View root, String text) {
		View shown = find(root, text);
		// Climbs from the text view until its parent is an AdapterView, and that child is the row.
		// The loop ends at the root, whose parent is not a View; null input also falls through to
		// return null.
		for (View at = shown; at != null && at.getParent() instanceof View; at = (View) at.getParent()) {
			if (at.getParent() instanceof AdapterView) {
				return at;
			}
		}
		return shown;
	}

	private static View find(View v, String text) {
		// A hidden view hides all its children too, so text on other tabs or hidden screens is
		// never matched.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match: "Still there?" does not match a view showing "Still there?!".
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		// The search is depth first, and the first match in child order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int rows(ListView list, String text) {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			// Every adapter position is built afresh with no view to reuse, so items scrolled out
			// of sight are counted too.
			n += AppWalk.shows(list.getAdapter().getView(i, null, list), text) ? 1 : 0;
		}
		return n;
	}

	private boolean running(Class<?> service) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and services are matched by class
		// name.
		for (ActivityManager.RunningServiceInfo s : am.getRunningServices(Integer.MAX_VALUE)) {
			if (s.service.getClassName().equals(service.getName())) {
				return true;
			}
		}
		return false;
	}
}
