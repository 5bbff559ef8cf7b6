/*
 * Drives the whole app under Robolectric through AppWalk, against StandInServers on the local
 * machine. Each test starts the servers first and points the static CipherUtils.publicRSA at the
 * key the servers hand out. That field is restored afterwards because it outlives the test. The
 * tests go launch, setServer and login, then switch tabs and wait for expected text.
 */
package com.garbenor.gocom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.gocom.zhixuntong.R;

import org.jivesoftware.smack.util.CipherUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import host.AppWalk;
import standin.StandInServers;

/**
 * The program as a user starts it, against the stand-in servers on this machine: GCApplication
 * from the manifest, the launcher asking for storage, the login screen, its network settings
 * pointed at the stand-in IM server, a login as alice, the main screen with its recent chats and
 * address book filled from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = AppWalk.NoSdkSandbox.class)
public class StartToMainScreenTest {

	/**
	 * Captured at construction, before startServers replaces it, so stopServers can put the static
	 * field back.
	 */
	private final String savedKey = CipherUtils.publicRSA;
	private StandInServers servers;
	private AppWalk walk;

	@Before
	public void startServers() throws Exception {
		servers = StandInServers.startForTest();
		CipherUtils.publicRSA = servers.publicKey();
		// The Screens callback ignores every screen reached. The tests act on the activities
		// AppWalk returns instead.
		walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
			}
		});
	}

	@After
	public void stopServers() {
		walk.stop();
		servers.stop();
		CipherUtils.publicRSA = savedKey;
	}

	@Test
	public void launcherLoginMainScreen() throws Exception {
		NewLoginActivity login = walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		// The server field shows host and port joined by a colon, without the domain "example".
		assertEquals("127.0.0.1:" + servers.imPort(), ((TextView) login.findViewById(R.id.etServer)).getText().toString());
		walk.login("alice", "alice123");
		// the seed group's message in the recent chats, the seed contact in the address book
		walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		walk.tab("address book", R.id.main_tab_contacts, "Carol");
	}

	/** Straight to "mine" after the login: back on the recent chats, the chat that came meanwhile is listed, as its badge says. */
	@Test
	public void recentChatsAfterMine() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		final MainActivity main = walk.login("alice", "alice123");
		// Opening "mine" straight after login means the chat that comes meanwhile arrives while
		// the recent chats page is not shown. The wait for the badge to read 1 makes sure it has
		// arrived before going back.
		walk.tab("mine", R.id.main_tab_mine, "Alice");
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppWalk.shows(main.findViewById(R.id.main_unread_count), "1");
			}
		});
		walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
	}
}
