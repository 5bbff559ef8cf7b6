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

import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.BaiDuPushMessageReceiver;
import com.garbenor.gocom.im.DefendService;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.utils.GetMessageQueue;
import com.garbenor.gocom.utils.NotificationUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.utils.SystemUtils;

import org.jivesoftware.smack.util.CipherUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

	private static final String ALICE = "alice@example";

	private final String savedKey = CipherUtils.publicRSA;
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServers servers;
	private AppWalk walk;

	@Before
	public void start() throws Exception {
		servers = StandInServers.startForTest();
		CipherUtils.publicRSA = servers.publicKey();
		walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
			}
		});
		// a fresh process: no crash handler, notifier or message fetch of an earlier test's app
		Thread.setDefaultUncaughtExceptionHandler(null);
		Field notifier = NotificationUtils.class.getDeclaredField("instance");
		notifier.setAccessible(true);
		notifier.set(null, null);
		GetMessageQueue.getInstance().clear();
		walk.launch();
	}

	@After
	public void stop() {
		walk.stop();
		servers.stop();
		CipherUtils.publicRSA = savedKey;
	}

	private void login() throws Exception {
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		walk.login("alice", "alice123");
		loggedIn();
	}

	/** The line breaks; the app logs in again by itself; bob's message then comes in as a notice. */
	@Test
	public void lineBreaksAndComesBack() throws Exception {
		login();
		assertTrue(GCApplication.getRights().contains("2")); // synced after the login
		servers.cutOff(ALICE);
		loggedIn();

		ImPeer bob = ImPeer.login(servers, "bob", "bob123");
		try {
			bob.send("<message type=\"p2p\" to=\"" + ALICE + "\" toname=\"Alice\" msgtype=\"text\" from=\"bob@example\""
					+ " fromname=\"Bob\" tag=\"b1\" localid=\"b1\" sendtime=\"" + System.currentTimeMillis()
					+ "\"><text content=\"Are you back?\"/></message>");
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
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
			bob.close();
		}
	}

	/** The IM service, ended by the system, is brought back by a network change, the watchdog and a push. */
	@Test
	public void imServiceBroughtBack() throws Exception {
		login();
		killImService();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		loggedIn();

		killImService();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the watchdog's next tick
		loggedIn();

		killImService();
		new BaiDuPushMessageReceiver().onMessage(app, "{\"description\":\"Bob: hello\",\"msgid\":\"9\"}", null);
		loggedIn();
	}

	/** Each minute the IM service sees that the defend service does not run, and starts it. */
	@Test
	public void defendServiceKeptUp() throws Exception {
		login();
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
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RecentChat chat = RecentChatManager.getInstance().getRecentChat("grp-project");
				return chat != null && chat.getSeqId() > 0;
			}
		});
		killImService();
		GroupChatActivity.launch(main, "grp-project", "Project team");
		walk.next(GroupChatActivity.class);
		assertTrue(SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer().contains(AppConfig.sid_seqid_Split));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		loggedIn();
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !SharedPreferencesUtils.getInstance().getUpdateSeqIdToServer().contains(AppConfig.sid_seqid_Split);
			}
		});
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
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		t.setUncaughtExceptionHandler(handler);
		t.start();
		t.join();
		File[] reports = new File(SystemUtils.getExternalCachePath(app), "crash").listFiles();
		assertEquals(1, reports.length);
		assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("crash for the report"));
	}

	// ----------------------------------------------------------------

	private void killImService() throws Exception {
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
				return servers.online(ALICE) && GCIMSystem.mIsConnectionAvailable;
			}
		});
	}

	private boolean running(Class<?> service) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo s : am.getRunningServices(Integer.MAX_VALUE)) {
			if (s.service.getClassName().equals(service.getName())) {
				return true;
			}
		}
		return false;
	}
}
