/*
 * Tests the IM event runner's connection gate and failure messages, the login settings kept in
 * shared preferences, and the recent-chat manager backed by the IM database, under Robolectric
 * with the real application set up before each test. The tests drive work through the singleton
 * AndroidEventManager and the static GCIMSystem connection fields. tearDown resets those fields
 * and empties the recent-chat adapter, so a connection set by one test never lets a later test's
 * runner run. Chats are fed through HandleRecentChat events built by the message helper and
 * checked through ids, which renders each chat as id:unread.
 */
package com.garbenor.gocom.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.im.IMDatabaseManager;
import com.garbenor.im.XMessage;
import com.garbenor.recentchatprovider.ActivityType;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules under the messenger's jobs: an IM runner runs only while connected and tells a
 * timeout apart from a refusal; the login settings the screens save are the ones the login reads;
 * the recent chats keep tops first, then the newest, count what is unread and keep drafts.
 */
@RunWith(RobolectricTestRunner.class)
public class ImRulesTest {

	/**
	 * Taken from the singleton, so a runner registered through it is not undone by tearDown.
	 */
	private final AndroidEventManager mgr = AndroidEventManager.getInstance();
	private GCApplication app;

	@Before
	public void setUp() {
		// Robolectric builds the application. initApp is called so the preferences and managers
		// the tests touch are ready before any of them is used.
		app = (GCApplication) RuntimeEnvironment.getApplication();
		app.initApp();
	}

	@After
	public void tearDown() {
		// Clears the connection state the runner test sets, so a runner in a later test sees no
		// connection.
		GCIMSystem.mIsConnectionAvailable = false;
		GCIMSystem.mConnection = null;
		// Empties the in-memory chats so the next call to initial() starts from what the database
		// holds.
		RecentChatManager.getInstance().clearAdapter();
	}

	@Test
	public void imRunnersRunOnlyWhileConnectedAndTellATimeoutFromARefusal() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// The runner throws or returns according to its first parameter, and it records each run
		// and each timeout in calls so the test can assert their order.
		mgr.registerEventRunner(100101, new IMEventRunner() {
			@Override
			protected boolean onExecute(Event event) throws Exception {
				calls.add("run " + event.getParamAtIndex(0));
				if ("silent".equals(event.getParamAtIndex(0))) {
					// This is the message a silent server produces (see ProtocolRulesTest). The
					// runner treats it as a timeout: onTimeout runs and the fail message stays
					// null.
					throw new XMPPException("No response from the server.");
				} else if ("refused".equals(event.getParamAtIndex(0))) {
					// The message of any other XMPPException becomes the event's fail message.
					throw new XMPPException("must specify another manager");
				} else if ("named".equals(event.getParamAtIndex(0))) {
					// the runner names the failure itself, as the login does
					event.setFailMessage("user or password error");
					// The marked text is thrown after setFailMessage. The assertion below shows
					// the event keeps the name set here, not the marked text.
					throw new XMPPException("!+++++!user or password error");
				}
				// Returning false fails the event without an exception, as the "no" run shows.
				return "ok".equals(event.getParamAtIndex(0));
			}

			@Override
			protected void onTimeout() {
				calls.add("timeout");
			}
		});
		// There is no connection yet, so the runner refuses before onExecute: calls stays empty
		// and the event fails.
		Event offline = mgr.runEvent(100101, "ok");
		assertFalse(offline.isSuccess());
		assertTrue(calls.isEmpty());

		// The connection is only constructed and never connected. With both static fields set, the
		// runner goes on to onExecute.
		GCIMSystem.mConnection = new GoComConnection(new ConnectionConfiguration("127.0.0.1", 9), app);
		GCIMSystem.mIsConnectionAvailable = true;
		assertTrue(mgr.runEvent(100101, "ok").isSuccess());
		assertFalse(mgr.runEvent(100101, "no").isSuccess());
		Event silent = mgr.runEvent(100101, "silent");
		Event refused = mgr.runEvent(100101, "refused");
		assertFalse(silent.isSuccess());
		assertFalse(refused.isSuccess());
		assertEquals(null, silent.getFailMessage());
		assertEquals("must specify another manager", refused.getFailMessage());
		assertEquals("user or password error", mgr.runEvent(100101, "named").getFailMessage());
		// timeout is recorded once, right after the silent run and before the next run.
		assertEquals("[run ok, run no, run silent, timeout, run refused, run named]", calls.toString());
	}

	@Test
	public void theLoginReadsTheServerAndUserTheScreensSaved() {
		// The config reads the preferences on each getter, so the values put below show up without
		// rebuilding it.
		GoComIMConfig config = GCApplication.getGoComIMConfig();
		// nothing saved: the settings file's server
		assertEquals("127.0.0.1", config.getIP());
		assertEquals(9902, config.getPort());
		// With no saved user and password, the login may not start.
		assertFalse(config.canLogin(app));
		// an older version's keys are read until the new ones are written
		SharedPreferenceManager.putSPValue("ip", "10.1.1.1");
		SharedPreferenceManager.putSPValue("domain", "old");
		assertEquals("10.1.1.1", config.getIP());
		assertEquals("old", config.getDomain());
		// the network settings, then a login
		config.set("192.168.5.5", 9000, "example");
		config.set("alice", "alice123", "192.168.5.6", 9001);
		// The later set overrides the address and the port but leaves the domain from the first
		// set.
		assertEquals("192.168.5.6", config.getIP());
		assertEquals(9001, config.getPort());
		assertEquals("example", config.getDomain());
		assertEquals("alice", GCApplication.getLocalUser());
		// The password also lands in the static mLogPwd.
		assertEquals("alice123", GoComIMConfig.mLogPwd);
		assertTrue(config.canLogin(app));
		// a failed login asks for the password again and keeps the user
		config.clearPwd();
		assertFalse(config.canLogin(app));
		// clearPwd empties only the password, and the username stays for the login screen.
		assertEquals("alice", config.getUsername());
	}

	/**
	 * A non-null group makes a group message (fromType 2) named and keyed by that group. Otherwise
	 * the message is one-to-one (fromType 1) with the sender.
	 */
	private static GCMessage message(String from, String group, boolean self, String text, long time) {
		GCMessage m = new GCMessage(XMessage.buildMessageId(), 1);
		m.setFromType(group != null ? 2 : 1);
		m.setGroupId(group);
		m.setGroupName(group);
		m.setUserId(from);
		m.setUserName(from);
		m.setFromSelf(self);
		m.setContent(text);
		m.setSendTime(time);
		return m;
	}

	/**
	 * Renders chats as id:unread in list order, so one string assertion checks both order and
	 * counts.
	 */
	private static List<String> ids(List<RecentChat> chats) {
		List<String> ids = new ArrayList<String>();
		for (RecentChat chat : chats) {
			ids.add(chat.getId() + ":" + chat.getUnreadMessageCount());
		}
		return ids;
	}

	@Test
	public void recentChatsKeepTopsFirstThenTheNewestAndCountWhatIsUnread() {
		// Saves user_encrypt and opens the database for the same user before initial() reads the
		// chats from it.
		SharedPreferenceManager.putSPValue("user_encrypt", "alice@example");
		IMDatabaseManager.getInstance().initial(app, "alice@example", GCApplication.DATABASE_VERSION);
		RecentChatManager chats = RecentChatManager.getInstance();
		chats.initial();
		mgr.runEvent(EventCode.HandleRecentChat, message("bob@example", null, false, "hi", 1000));
		mgr.runEvent(EventCode.HandleRecentChat, message("bob@example", null, false, "there?", 2000));
		mgr.runEvent(EventCode.HandleRecentChat, message("bob@example", "team", false, "meeting", 3000));
		mgr.runEvent(EventCode.HandleRecentChat, message("carol@example", null, true, "on my way", 4000));
		// Bob's two messages make one chat with 2 unread. The group message makes a chat keyed by
		// its group id with 1 unread. Carol's message is from self, so it has 0 unread. The newest
		// send time comes first: 4000, 3000, 2000.
		assertEquals("[carol@example:0, team:1, bob@example:2]", ids(chats.getAllRecentChat()).toString());
		// A group chat's content is prefixed with the sender id.
		assertEquals("bob@example:meeting", chats.getRecentChat("team").getContent());

		// put on top, read, a draft: all kept in the database
		RecentChat bob = chats.getRecentChat("bob@example");
		bob.setTop(1);
		// Brings bob's count from 2 down to 0.
		chats.clearUnreadMessageCount(bob);
		RecentChat team = chats.getRecentChat("team");
		team.setDraftText("see you");
		// Saves the team chat with the draft marker, so the draft survives the reload by
		// initial().
		mgr.runEvent(EventCode.DB_SaveRecentChat, team, "draft");
		mgr.runEvent(EventCode.HandleRecentChat, message("carol@example", "team", false, "ok", 5000));
		chats.initial();
		// After the reload, bob is first because he is on top, though his chat is the oldest. Team
		// got carol's group message at 5000, so it has 2 unread and is newer than carol's own chat
		// at 4000.
		assertEquals("[bob@example:0, team:2, carol@example:0]", ids(chats.getAllRecentChat()).toString());
		assertEquals("see you", chats.getRecentChat("team").getDraftText());
		// Only team still has unread messages.
		assertEquals(1, chats.getAllHasUnreadRecentChat().size());

		// a service channel goes to the folded list; its entry counts what the channels hold
		GCMessage channel = message("news", null, false, "headline", 6000);
		// fromType 10 routes the message to the channel list instead of the main list, as the
		// assertions below show.
		channel.setFromType(10);
		mgr.runEvent(EventCode.HandleRecentChat, channel);
		// signed out and in again: the channel chats are read back with the rest
		chats.clearAdapter();
		chats.initial();
		GCMessage more = message("news", null, false, "more", 6500);
		more.setFromType(10);
		mgr.runEvent(EventCode.HandleRecentChat, more);
		// The count of 2 covers the message before the reload and the one after it, so the channel
		// chat was read back from the database.
		assertEquals("[news:2]", ids(chats.getAllRecentChannelChat()).toString());
		// The fold entry is at index 1 because bob's top chat stays first.
		RecentChat fold = chats.getAllRecentChat().get(1);
		assertEquals(ActivityType.ChannelFold, fold.getActivityType());
		assertEquals("channelfold:2", ids(chats.getAllRecentChat()).get(1));
		assertEquals("news:more", fold.getContent());
		chats.clearUnreadMessageCount(chats.getRecentChat("news"));
		// Clearing the channel chat also clears the fold's count.
		assertEquals("channelfold:0", ids(chats.getAllRecentChat()).get(1));

		// a message taken back shows as such and is not unread
		GCMessage revoke = new GCMessage(XMessage.buildMessageId(), 10);
		revoke.setFromType(1);
		revoke.setUserId("carol@example");
		revoke.setContent("carol@example" + app.getString(com.gocom.zhixuntong.R.string.revoke_message_tip));
		revoke.setExtString("{\"msgid\":\"41\"}");
		revoke.setSendTime(7000);
		mgr.runEvent(EventCode.HandleRecentChat, revoke);
		assertEquals(revoke.getContent(), chats.getRecentChat("carol@example").getContent());
		// Carol's chat moves up to second, after the top chat, with no unread.
		assertEquals("carol@example:0", ids(chats.getAllRecentChat()).get(1));

		// logout drops the drafts
		chats.clearDraftText();
		chats.initial();
		// After clearing, the draft reads back as an empty string, not null.
		assertEquals("", chats.getRecentChat("team").getDraftText());
	}

	@Test
	public void aChatIsOnTopByItsWholeId() {
		SharedPreferenceManager.putSPValue("user_encrypt", "alice@example");
		TopRecentChatManager tops = TopRecentChatManager.getInstance();
		// A null id with clearAll first empties the saved tops, so tops from earlier tests don't
		// count.
		tops.deleteTopRecent(null, "clearAll");
		tops.addTopRecent("joann@example");
		// The id joann@example contains ann@example, but the check matches whole ids, so ann is
		// not on top.
		assertFalse(tops.isTop("ann@example"));
		tops.addTopRecent("ann@example");
		// Deleting ann must leave joann on top.
		tops.deleteTopRecent("ann@example", null);
		assertFalse(tops.isTop("ann@example"));
		assertTrue(tops.isTop("joann@example"));
	}
}
