/*
 * Drives the message centre's jobs end to end through the app's screens. Each test starts its own
 * servers, logs alice in through the app, and logs bob in on a second connection (Peer). It then
 * taps, types and slides as a user would, and checks both what bob's connection receives and what
 * alice's screens and database show. Every wait goes through walk.await, most of them via until,
 * which takes a condition. The view searches (find, withText, grid, tapItem) walk the view tree
 * depth first, parents before children. startServers must run before login, which needs the IM
 * port and sets main and bob.
 */
package com.garbenor.gocom.activity.message_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.im.ConfigManager;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.EditExpressionActivity;
import com.garbenor.gocom.activity.ExpressionEntryActivity;
import com.garbenor.gocom.activity.POIAroundSearchActivity;
import com.garbenor.gocom.activity.QrCodeActivity;
import com.garbenor.gocom.activity.FilesJobsTest;
import com.garbenor.gocom.activity.address_books.OrganizationAddressBookActivity;
import com.garbenor.gocom.activity.address_books.ServiceNumberActivity;
import com.garbenor.gocom.activity.address_books.UserWalk;
import com.garbenor.gocom.activity.address_books.AddMemberFromAdbActivity;
import com.garbenor.gocom.activity.personal_center.ChooseFileActivity;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.improtocol.User;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.garbenor.gocom.utils.GetMessageQueue;
import com.garbenor.gocom.utils.ReceiveMessageQueue;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.view.PageIndicator;
import com.garbenor.view.sendmorephoto.PhotoSelectorActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import host.AppWalk;
import standin.StandInServers;

/**
 * The message centre's jobs as a user does them: alice in the app (logged in through its screens),
 * bob on a second connection to the stand-in IM server (Peer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = { AppWalk.NoSdkSandbox.class, AppWalk.TabParent.class })
public class ChatJobsTest {

	// Bob's full id, used both in the text bob's mentions carry and in the checks on what alice's
	// app stored for him.
	private static final String BOB = "bob@example";

	// Read when the test object is built, before startServers replaces the static key, so that
	// stopServers can put it back for later tests.
	private final String savedKey = CipherUtils.publicRSA;
	private StandInServers servers;
	private AppWalk walk;
	private MainActivity main;
	private Peer bob;

	@Before
	public void startServers() throws Exception {
		// Setting the system property chat.debug to true sends Robolectric's log and the app's own
		// log to standard output.
		if (Boolean.getBoolean("chat.debug")) { // DEBUG
			org.robolectric.shadows.ShadowLog.stream = System.out;
			com.garbenor.core.XApplication.mLogToggle = true;
		}
		servers = StandInServers.startForTest();
		// The app's static RSA key is swapped for the key of this test's servers; stopServers
		// restores it.
		CipherUtils.publicRSA = servers.publicKey();
		// The screens callback does nothing, because these tests check screens through walk.next
		// instead.
		walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
			}
		});
	}

	@After
	public void stopServers() {
		// bob is still null if the test failed before login reached Peer.login, which is login's
		// last step.
		if (bob != null) {
			bob.close();
		}
		walk.stop();
		servers.stop();
		// as the app's logout does: the next test's user starts with empty queues
		GetMessageQueue.getInstance().clear();
		ReceiveMessageQueue.getInstance().clear();
		// Restored last, after the servers have stopped, so the swap lasts the whole test.
		CipherUtils.publicRSA = savedKey;
	}

	/** alice logs in through the app; bob logs in beside her. */
	private void login() throws Exception {
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		main = walk.login("alice", "alice123");
		// Bob logs in after alice, on the same IM port, so the server can route both ways from the
		// start.
		bob = Peer.login(walk, servers.imPort(), "bob", "bob123");
	}

	private void until(final Activity a, final String text) throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Looks for the text anywhere under the activity's decor view, not just in its
				// content area.
				return AppWalk.shows(a.getWindow().getDecorView(), text);
			}
		});
	}

	private void until(Callable<Boolean> condition) throws Exception {
		walk.await(condition);
	}

	/** The first shown view of the class under v. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> cls) {
		// Only shown views count, so a list in a hidden tab or page is skipped. The search is
		// depth first with the view itself checked before its children, and it returns null when
		// nothing matches.
		if (cls.isInstance(v) && v.isShown()) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The position of the list's row showing the text. */
	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh with getView(i, null, list) rather than taken from the
			// list's children, so rows scrolled off screen still count. The first matching row
			// wins.
			if (AppWalk.shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		// Fails with the text rather than returning -1, so a missing row shows what was looked
		// for.
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the list's row showing the text, as its own row view. */
	private static void tapRow(ListView list, String text) {
		int i = row(list, text);
		// Passes a freshly built row view along with its position and id, so a listener that reads
		// the clicked view sees that row's content.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/** The first shown list of the activity, once it shows the text. */
	private ListView list(Activity a, String text) throws Exception {
		until(a, text);
		// Returns the first shown ListView, which is the one holding the text only when the screen
		// shows a single list.
		return find(a.getWindow().getDecorView(), ListView.class);
	}

	/** The recent chats' list (the main screen's first tab), once it shows the text. */
	private ListView recent(String text) throws Exception {
		walk.tab("recent chats", R.id.main_tab_sessions, text);
		// Searched from main's decor view, so the recent chats tab must be the one shown, which
		// walk.tab sees to.
		return find(main.getWindow().getDecorView(), ListView.class);
	}

	/** Taps the recent chat named so; returns the screen it opens. */
	private <T extends Activity> ActivityController<T> openRecentNamed(final String name, Class<T> cls) throws Exception {
		final ListView list = recent(name);
		final int[] at = {-1};
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getCount(); i++) {
					// Matches the row's name field (tvName) exactly rather than any text in the
					// row, so a name that also appears in another row's last message does not pick
					// that row.
					TextView tv = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvName);
					if (name.equals(tv.getText().toString())) {
						// Keeps scanning after a match, so when two rows share a name the last one
						// is tapped.
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		});
		// Passes no row view, so the recent list's click listener has to work from the position
		// alone.
		list.performItemClick(null, at[0], 0);
		return walk.next(cls);
	}

	/** Taps the recent chat showing the text; returns the chat it opens. */
	private <T extends Activity> ActivityController<T> openRecent(String text, Class<T> cls) throws Exception {
		ListView list = recent(text);
		// Matches any text in the row, often the last message's preview, and taps the first row
		// that shows it.
		list.performItemClick(null, row(list, text), 0);
		return walk.next(cls);
	}

	/** Taps the title bar's right button. */
	private static void titleRight(Activity a) {
		ViewGroup title = (ViewGroup) a.findViewById(R.id.viewTitleContainer);
		// The container's last child is taken as the right-hand button, so this depends on the
		// title bar's child order.
		title.getChildAt(title.getChildCount() - 1).performClick();
	}

	/** Slides the switch over, as a finger does. */
	private static void slide(Activity a, int id) {
		// Sends only an ACTION_UP at (0, 0), straight to the switch's onTouchEvent, without a down
		// event and without dispatching through its parents.
		a.findViewById(id).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Taps the item of the pop-up window shown last. */
	private static void tapPopup(String item) {
		// The last popup window the application shadow recorded, so the popup has to have been
		// shown just before.
		tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
	}

	/** Taps the item of the menu shown last. */
	private static void tapMenu(String item) {
		// Menus here are shown as dialogs, so the last dialog's decor view is searched for the
		// item.
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
	}

	private static void tapText(View v, String text) {
		View t = withText(v, text);
		if (t == null) {
			// Throws with the text instead of tapping nothing, so a missing item fails at once.
			throw new AssertionError("nothing shows " + text);
		}
		t.performClick();
	}

	private static View withText(View v, String text) {
		// The whole text must match exactly and the view must be shown, so "Bob" does not match a
		// longer label.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = withText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Types the text in the chat's input bar and taps send. */
	private static void say(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.etTalk)).setText(text);
		// The same for every ChatActivity subclass used here: single, group, service number and
		// business chats.
		chat.findViewById(R.id.btnSend).performClick();
	}

	/** The message of the chat whose text holds the words, once it is there. */
	private XMessage message(final ChatActivity chat, final String words) throws Exception {
		final XMessage[] found = new XMessage[1];
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Scans every item on each try and keeps the last one whose content holds the
				// words. Items with null content are skipped.
				for (XMessage m : chat.mMessageAdapter.getAllItem()) {
					if (m.getContent() != null && m.getContent().contains(words)) {
						found[0] = m;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Opens the chat with bob as a user does: the address book's organisation, his card, "send message". */
	private ActivityController<SingleChatActivity> chatWithBob() throws Exception {
		// The address book path: the contacts tab, its organisation entry, the Development
		// department, Bob, and then his card's message button.
		walk.tab("address book", R.id.main_tab_contacts, "组织架构");
		tap(main, "组织架构");
		Activity org = walk.next(OrganizationAddressBookActivity.class).get();
		tap(org, "Development");
		tap(org, "Bob");
		tap(walk.next(DetailUserActivity.class).get(), "发消息");
		return walk.next(SingleChatActivity.class);
	}

	/** Waits until the screen shows the text, then taps it (its row or button). */
	private void tap(Activity a, String text) throws Exception {
		until(a, text);
		// UserWalk.tap works on the whole decor view, so the text may be in a row or on a button.
		UserWalk.tap(a.getWindow().getDecorView(), text);
	}

	/** The view of that id in the chat's row of the message, as the list shows it: the user taps or presses it. */
	private static View inRow(ChatActivity chat, XMessage m, int id) {
		// Builds the message's row with getView at its index in the adapter, so the listeners set
		// on that row act for that message; the list need not show it.
		return chat.mMessageAdapter.getView(chat.mMessageAdapter.getAllItem().indexOf(m), null, chat.mListView).findViewById(id);
	}

	/** Waits until the chat holds a message of the type from bob, and returns it. */
	private XMessage received(final ChatActivity chat, final int type) throws Exception {
		final XMessage[] found = new XMessage[1];
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (XMessage m : chat.mMessageAdapter.getAllItem()) {
					// The tests pass 1 for text, 2 for voice, 3 for images, 5 for files and 17 for
					// locations. Messages alice sent herself are skipped, and the last match is
					// kept.
					if (m.getType() == type && !m.isFromSelf()) {
						found[0] = m;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private File file(String name, byte[] data) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Written into the app's cache directory, replacing any file of that name from earlier in
		// the test.
		Files.write(f.toPath(), data);
		return f;
	}

	/** An AMR-NB recording of that many 12.2 kbit/s frames of silence, 50 a second. */
	private static byte[] amr(int frames) {
		// A 6-byte header and then 32 bytes per frame. For example, 400 frames make 6 + 12800 =
		// 12806 bytes, and 400 frames at 50 a second is the 8-second length checked in
		// voiceSentAndPlayed.
		byte[] b = new byte[6 + frames * 32];
		System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
		for (int i = 0; i < frames; i++) {
			// Only the first byte of each frame is set; the other 31 stay zero.
			b[6 + i * 32] = 0x3c;
		}
		return b;
	}

	/** A small PNG picture. */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4 by 3 picture in RGB, all zero pixels, encoded as PNG by ImageIO on the test JVM.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The file sent from the chat's "+" panel: the phone's file manager hands it to the chooser, which ticks it; its OK sends it. */
	private void sendFile(ChatActivity chat, File f) throws Exception {
		plugin(chat, "文件");
		ChooseFileActivity choose = walk.next(ChooseFileActivity.class).get();
		// The system-folder button sends an ACTION_GET_CONTENT intent; walk.nextSystem takes it,
		// and the result is sent back as the file manager would, with a file Uri.
		choose.findViewById(R.id.viewChooseFromSystemFolder).performClick();
		shadowOf(choose).receiveResult(walk.nextSystem(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// The chooser ticked the file on receiving the result; OK then sends it.
		choose.findViewById(R.id.btnOK).performClick();
	}

	/** Opens the chat's "+" panel and taps its item with the name. */
	private void plugin(final ChatActivity chat, final String name) throws Exception {
		// btnAdd toggles the panel, so calling this with the panel already open closes it, as
		// groupAppAddedByTheManager has to allow for.
		chat.findViewById(R.id.btnAdd).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return withText(chat.mEditView, name) != null;
			}
		});
		((View) withText(chat.mEditView, name).getParent()).findViewById(R.id.btn_itemPhoto).performClick();
	}

	private byte[] served(String path) throws Exception {
		// Fetched over HTTP from this test's file server, so it shows what was really uploaded.
		return Peer.download(servers.httpPort(), path);
	}

	private static Element child(Element e, String name) {
		// The first descendant element of that name, or null when there is none.
		return (Element) e.getElementsByTagName(name).item(0);
	}

	private static String text(Element message) {
		// Message text goes in the content attribute of the first text element, not in the
		// element's body.
		return ((Element) message.getElementsByTagName("text").item(0)).getAttribute("content");
	}

	@Test
	public void singleChatText() throws Exception {
		login();
		// Bob writes first, so alice's chat with him is reached through the recent chats list and
		// not through the address book.
		bob.sendText("p2p", "alice@example", "Lunch at noon?");
		ActivityController<SingleChatActivity> chat = openRecent("Lunch at noon?", SingleChatActivity.class);
		until(chat.get(), "Lunch at noon?");
		say(chat.get(), "Yes, see you");
		// bob.fetch returns what bob's connection received; the first element is alice's reply.
		List<Element> got = bob.fetch();
		assertEquals("Yes, see you", text(got.get(0)));
		bob.sendText("p2p", "alice@example", "Great");
		until(chat.get(), "Great");
	}

	@Test
	public void recentChatsUnreadPinnedDraft() throws Exception {
		login();
		bob.sendText("p2p", "alice@example", "Are you there?");
		final ListView list = recent("Are you there?");
		View row = list.getAdapter().getView(row(list, "Are you there?"), null, list);
		// The unread badge shows 1 for bob's one message before the chat is opened.
		assertEquals("1", ((TextView) row.findViewById(R.id.tvNumber)).getText().toString());
		// pinned: the long press menu
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "Are you there?"), 0);
		tapMenu(main.getString(R.string.set_toprecent));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Once pinned, the chat moves to row 0 and shows the recentchat_trigle mark.
				View r = list.getAdapter().getView(0, null, list);
				return AppWalk.shows(r, "Are you there?") && r.findViewById(R.id.recentchat_trigle).getVisibility() == View.VISIBLE;
			}
		});
		// a draft: typed, not sent, and the chat left
		list.performItemClick(null, row(list, "Are you there?"), 0);
		ActivityController<SingleChatActivity> chat = walk.next(SingleChatActivity.class);
		((EditText) chat.get().findViewById(R.id.etTalk)).setText("half-written");
		// The controller takes the chat through pause, stop and destroy without sending, as
		// leaving it does, and that is what saves the draft.
		chat.pause().stop().destroy();
		recent("[草稿]half-written");
		row = list.getAdapter().getView(row(list, "half-written"), null, list);
		// The chat was opened and so read, so the unread badge is hidden (INVISIBLE) in the draft
		// row.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tvNumber).getVisibility());
	}

	@Test
	public void groupChatText() throws Exception {
		login();
		// The project group is found by the start of a text it already had at login, so this group
		// exists on the servers before the test begins.
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		until(chat.get(), "Kick-off at ten in room 2");
		say(chat.get(), "Agreed");
		Element sent = bob.fetch().get(0);
		// A group message carries the group's id in guid.
		assertEquals("grp-project", sent.getAttribute("guid"));
		assertEquals("Agreed", text(sent));
		bob.sendText("grp", "grp-project", "Thanks all");
		until(chat.get(), "Thanks all");
	}

	@Test
	public void groupTextsBackToBack() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		until(chat.get(), "Kick-off at ten in room 2");
		// bob's texts back to back, five times over: now and then the last one's notice comes while
		// alice's fetch of those before still runs (the server's reply to it held up by TCP), a fetch
		// it does not bring; each last text shows without a later one
		for (int r = 0; r < 5; r++) {
			for (int i = 0; i < 5; i++) {
				// Each localid is unique, from n00 up to n44, making 25 notes in all across the
				// rounds.
				bob.send("<message type=\"grp\" guid=\"grp-project\" msgtype=\"text\" from=\"bob@example\" localid=\"n" + r + i + "\"><text content=\"Note\"/></message>");
			}
			// The short pause lets the five notes get out before the marker text "Point r" is
			// sent.
			Thread.sleep(8);
			bob.sendText("grp", "grp-project", "Point " + r);
			until(chat.get(), "Point " + r);
		}
	}

	@Test
	public void voiceSentAndPlayed() throws Exception {
		login();
		ActivityController<SingleChatActivity> chat = chatWithBob();
		// eight seconds, which go out as its length
		byte[] voice = amr(400);
		// hold to talk for more than a second; the phone's recorder writes the file the button names
		chat.get().findViewById(R.id.btnSwitch).performClick();
		final View talk = chat.get().findViewById(R.id.btnPressTalk);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return talk.isShown();
			}
		});
		// The down event starts the app's recorder. Its output path is read through the button's
		// mRecorder field, and the file is written only after the down event, once that path is
		// set.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Files.write(new File(shadowOf((MediaRecorder) ReflectionHelpers.getField(talk, "mRecorder")).getOutputPath()).toPath(), voice);
		// 1100 ms keeps the hold over one second; the up event's time of 1100 ms matches it.
		Thread.sleep(1100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 1, 1, 0));
		Element sound = child(bob.fetch().get(0), "sound");
		assertEquals("amr", sound.getAttribute("filetype"));
		// The length sent is 8, worked out from the file's 400 frames rather than from the 1.1
		// seconds held.
		assertEquals("8", sound.getAttribute("length"));
		assertTrue(Arrays.equals(voice, served("audios/" + sound.getAttribute("url") + ".amr")));
		// Bob sends the same file back as voice, with the file server's host and port, so alice's
		// app downloads it.
		bob.sendMessage("p2p", "alice@example", "voice", "<sound url=\"" + sound.getAttribute("url") + "\" length=\"1\" filetype=\"amr\" fileserver=\"127.0.0.1:" + servers.httpPort() + "\"/>");
		final XMessage got = received(chat.get(), 2);
		// The shadow media player only plays sources it knows, so the downloaded path is
		// registered with a duration of 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(got.getVoiceFilePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		inRow(chat.get(), got, R.id.viewContent).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return VoicePlayProcessor.getInstance().isPlaying(got);
			}
		});
		// The file alice downloaded holds the same bytes as the one she recorded.
		assertTrue(Arrays.equals(voice, Files.readAllBytes(new File(got.getVoiceFilePath()).toPath())));
	}

	@Test
	public void photoSentAndReceived() throws Exception {
		login();
		ActivityController<SingleChatActivity> chat = chatWithBob();
		// the phone's media store lists the photo; the app's own picker shows it, it is ticked and sent
		Robolectric.setupContentProvider(FilesJobsTest.Gallery.class, MediaStore.AUTHORITY);
		// The gallery provider lists a single photo, so the picker's grid is awaited until it has
		// exactly one cell.
		FilesJobsTest.Gallery.photos = new String[] { file("pic.png", png()).getPath() };
		plugin(chat.get(), "照片");
		PhotoSelectorActivity picker = walk.next(PhotoSelectorActivity.class).get();
		final GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getChildCount() == 1;
			}
		});
		// The checkbox ticks the photo; the right-hand button in the picker's title sends it.
		grid.getChildAt(0).findViewById(R.id.cb_photo_lpsi).performClick();
		picker.findViewById(R.id.btn_right_lh).performClick();
		Element image = child(bob.fetch().get(0), "image");
		assertTrue(served("custompics/" + image.getAttribute("url")) != null);
		// The image comes back with its url also used as the thumbnail url, and tapping it fetches
		// the thumbnail.
		bob.sendMessage("p2p", "alice@example", "image", "<image url=\"" + image.getAttribute("url") + "\" thumburl=\"" + image.getAttribute("url") + "\" fileserver=\"127.0.0.1:" + servers.httpPort() + "\"/>");
		final XMessage got = received(chat.get(), 3);
		inRow(chat.get(), got, R.id.viewContent).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return got.isThumbPhotoFileExists();
			}
		});
	}

	@Test
	public void videoSent() throws Exception {
		login();
		ActivityController<SingleChatActivity> chat = chatWithBob();
		// These bytes are not a film; the app only reads the film through the metadata registered
		// below.
		byte[] video = "not really a film".getBytes();
		String path = file("clip.mp4", video).getPath();
		// the device's decoder gives the film's first frame
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "4");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "3");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		// The frame is registered at 1,500,000 microseconds, which is 1.5 s, half of the 3000 ms
		// duration.
		ShadowMediaMetadataRetriever.addFrame(path, 1500000, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
		// "+", video, shoot: the phone's camera films the clip and answers with its file
		plugin(chat.get(), "视频");
		tapMenu(main.getString(R.string.shoot_video));
		// The camera's answer goes to the chat as the result of the ACTION_VIDEO_CAPTURE intent
		// that walk.nextSystem took.
		shadowOf(chat.get()).receiveResult(walk.nextSystem(MediaStore.ACTION_VIDEO_CAPTURE), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
		Element movie = child(bob.fetch().get(0), "movie");
		// The uploaded file is the clip's bytes unchanged.
		assertTrue(Arrays.equals(video, served("videos/" + movie.getAttribute("url"))));
	}

	@Test
	public void fileSent() throws Exception {
		login();
		ActivityController<SingleChatActivity> chat = chatWithBob();
		byte[] data = "minutes of the meeting".getBytes();
		File f = file("minutes.txt", data);
		sendFile(chat.get(), f);
		Element sent = child(bob.fetch().get(0), "file");
		// The file's name goes out in filename, and the server stores it under filetag in
		// offlinefile.
		assertEquals("minutes.txt", sent.getAttribute("filename"));
		assertTrue(Arrays.equals(data, served("offlinefile/" + sent.getAttribute("filetag"))));
	}

	@Test
	public void recallBothWays() throws Exception {
		login();
		final ActivityController<SingleChatActivity> chat = chatWithBob();
		say(chat.get(), "Oops, wrong chat");
		final Element sent = bob.fetch().get(0);
		final XMessage mine = message(chat.get(), "Oops");
		// Waits for the server's id on alice's message before the long press.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mine.getMsgIdOfServer() != null;
			}
		});
		inRow(chat.get(), mine, R.id.textVoiceviewContent).performLongClick();
		tapMenu(main.getString(R.string.revoke));
		until(chat.get(), main.getString(R.string.you_revoke_message));
		// The revoke bob receives names the msgid that his copy of the message had.
		assertEquals(sent.getAttribute("msgid"), child(bob.fetch().get(0), "revoke").getAttribute("msgid"));
		// bob takes one back too: alice no longer has it
		String id = bob.sendText("p2p", "alice@example", "A secret").getAttribute("msgid");
		// Waits for the text to show before it is revoked, so its later absence means it was
		// removed, not that it never came.
		received(chat.get(), 1);
		bob.sendMessage("p2p", "alice@example", "revoke", "<revoke msgid=\"" + id + "\"/>");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Keeps returning false while any item still holds the revoked text.
				for (XMessage m : chat.get().mMessageAdapter.getAllItem()) {
					if ("A secret".equals(m.getContent())) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void mentionInGroup() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		EditText input = (EditText) chat.get().findViewById(R.id.etTalk);
		input.getText().append("Please review, ");
		// Typing "@" on its own opens the member picker, which is why it is appended separately.
		input.getText().append("@");
		ActivityController<AtMemberActivity> at = walk.next(AtMemberActivity.class);
		tapRow(list(at.get(), "Bob"), "Bob");
		at.get().findViewById(R.id.btnOK).performClick();
		// The input shows @Bob followed by a space once the picker closes.
		until(chat.get(), "Please review, @Bob ");
		chat.get().findViewById(R.id.btnSend).performClick();
		// On the wire the visible text loses the trailing space and is followed by "!*~*!" and the
		// mentioned member's id.
		assertEquals("Please review, @Bob!*~*!" + BOB, text(bob.fetch().get(0)));
		// bob's recent chat says he was mentioned (the same reading on his side)
		bob.sendText("grp", "grp-project", "@Alice have a look!*~*!alice@example");
		// Bob's text uses the same form with alice's id, and alice's recent chat then shows the
		// somebody_at_me text.
		recent(main.getString(R.string.somebody_at_me));
	}

	@Test
	public void forwardToGroup() throws Exception {
		login();
		ActivityController<SingleChatActivity> chat = chatWithBob();
		bob.sendText("p2p", "alice@example", "Release is on Monday");
		XMessage m = received(chat.get(), 1);
		inRow(chat.get(), m, R.id.textVoiceviewContent).performLongClick();
		// The forward menu item opens the recent chats picker.
		tapMenu(main.getString(R.string.forward));
		ActivityController<RecentUserActivity> pick = walk.next(RecentUserActivity.class);
		tapRow(list(pick.get(), "Project team"), "Project team");
		// A confirm dialog follows the pick, and after it the app opens the group chat.
		tapMenu(main.getString(R.string.sure));
		ActivityController<GroupChatActivity> group = walk.next(GroupChatActivity.class);
		Element sent = bob.fetch().get(0);
		assertEquals("grp-project", sent.getAttribute("guid"));
		assertEquals("Release is on Monday", text(sent));
		until(group.get(), "Release is on Monday");
	}

	@Test
	public void confirmMessage() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		// The plugin sets the next message to ask for confirmation before it is typed, so the
		// message goes out with confirm="true".
		plugin(chat.get(), "确认消息");
		say(chat.get(), "Sign the form by Friday");
		Element asked = bob.fetch().get(0);
		assertEquals("true", asked.getAttribute("confirm"));
		bob.send("<message type=\"grp\" guid=\"grp-project\" msgtype=\"confirm\" from=\"" + BOB + "\" tag=\"c1\" localid=\"c1\"><confirm msgid=\"" + asked.getAttribute("msgid") + "\"/></message>");
		// Waits for the server's ack of localid c1, so the confirm is stored before alice opens
		// the list.
		bob.await("ack", "localid", "c1");
		inRow(chat.get(), message(chat.get(), "Sign the form"), R.id.confirm_text).performClick();
		ActivityController<ConfirmMessageListActivity> who = walk.next(ConfirmMessageListActivity.class);
		// The list shows both Carol, who has not confirmed, and the read count of 1 for bob.
		until(who.get(), "Carol");
		until(who.get(), main.getString(R.string.readed) + "(1)");
		// a message of bob's that asks to be confirmed: alice confirms it
		who.pause().stop().destroy();
		bob.sendMessage("grp", "grp-project", "text", "confirm=\"true\"", "<text content=\"Read the policy\"/>");
		XMessage policy = message(chat.get(), "Read the policy");
		inRow(chat.get(), policy, R.id.confirm_text).performClick();
		// Alice's tap on confirm_text sends a group confirm carrying her id as sender.
		assertEquals("alice@example", bob.await("grp", "type", "confirm").getAttribute("sender"));
	}

	@Test
	public void locationSentAndShown() throws Exception {
		login();
		bob.sendText("p2p", "alice@example", "Where are you?");
		ActivityController<SingleChatActivity> chat = openRecent("Where are you?", SingleChatActivity.class);
		// the phone's GPS is on
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		plugin(chat.get(), "位置");
		final POIAroundSearchActivity picker = walk.next(POIAroundSearchActivity.class).get();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// query is set once the picker has started its nearby search, so the answer below
				// has a query to page.
				return ReflectionHelpers.getField(picker, "query") != null;
			}
		});
		// the AMap servers, out of reach here, answer the screen's search with a place nearby
		ArrayList<PoiItem> places = new ArrayList<PoiItem>();
		places.add(new PoiItem("p1", new LatLonPoint(31.23, 121.47), "Room 2", "88 Century Ave"));
		// The picker's callback is called directly with one place, a page size of 20, one page,
		// and the code 1000 that the callback receives.
		picker.onPoiSearched(PoiResult.createPagedResult((PoiSearch.Query) ReflectionHelpers.getField(picker, "query"), null, null, null, 20, 1, places), 1000);
		picker.findViewById(R.id.send_btn).performClick();
		// the phone draws the screen, and the map takes its picture
		View screen = picker.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		Element location = child(bob.fetch().get(0), "location");
		// x carries the place's latitude, 31.23.
		assertEquals("31.23", location.getAttribute("x"));
		// The label joins the place's title and its snippet with "||".
		assertEquals("Room 2||88 Century Ave", location.getAttribute("label"));
		String image = location.getAttribute("image");
		// Only the last part of the image path names the file on the file server.
		assertTrue(served("custompics/" + image.substring(image.lastIndexOf('/') + 1)) != null);
		bob.sendMessage("p2p", "alice@example", "location", "<location image=\"" + image + "\" x=\"30.5\" y=\"114.3\" scale=\"12\" label=\"Station||Main St\" fileserver=\"127.0.0.1:" + servers.httpPort() + "\"/>");
		// Bob's location arrives as type 17, and tapping it opens the map screen with his x and
		// label.
		inRow(chat.get(), received(chat.get(), 17), R.id.viewContent).performClick();
		Intent map = walk.next(ShowMapActivity.class).getIntent();
		assertEquals(30.5, map.getDoubleExtra("x", 0), 0);
		// The extra is spelled "adress".
		assertEquals("Station||Main St", map.getStringExtra("adress"));
	}

	@Test
	public void emotionSent() throws Exception {
		login();
		// the emotion bar's packages, as the login's sync stored them
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the login's sync to store emo-smile, so the bar has its package before
				// it is opened.
				return storedEmotion("emo-smile");
			}
		});
		bob.sendText("p2p", "alice@example", "How was it?");
		ActivityController<SingleChatActivity> chat = openRecent("How was it?", SingleChatActivity.class);
		// the bar's first package (after the store, the default and my own emotions), and its smile
		chat.get().findViewById(R.id.btnExpression).performClick();
		((ViewGroup) chat.get().findViewById(R.id.facetype_bg).getParent()).getChildAt(3).performClick();
		until(chat.get(), "smile");
		View smile = withText(chat.get().mEditView, "smile");
		// Climbs from the label to the grid's direct child, the cell that is clicked with its
		// position.
		while (!(smile.getParent() instanceof GridView)) {
			smile = (View) smile.getParent();
		}
		GridView grid = (GridView) smile.getParent();
		grid.performItemClick(smile, grid.getPositionForView(smile), 0);
		Element emotion = child(bob.fetch().get(0), "emotion");
		assertEquals("emo-smile", emotion.getAttribute("emotionid"));
		// The emotion goes out with both its id and its name.
		assertEquals("smile", emotion.getAttribute("emotionname"));
	}

	@Test
	public void importantMessagesPinListUnpin() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		inRow(chat.get(), message(chat.get(), "Kick-off"), R.id.textVoiceviewContent).performLongClick();
		tapMenu(main.getString(R.string.group_topmsg));
		// Pinning sends a msg of type addtopmessage with the group's id.
		assertEquals("grp-project", bob.await("msg", "type", "addtopmessage").getAttribute("guid"));
		chat.get().findViewById(R.id.import_msg_icon).performClick();
		ActivityController<ImportMessageActivity> important = walk.next(ImportMessageActivity.class);
		final ListView list = list(important.get(), "Kick-off at ten in room 2");
		// unpin: the long press's pop-up
		int i = row(list, "Kick-off at ten in room 2");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, 0);
		// The popup's content view itself is clicked; it holds the unpin action.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		// The important messages screen shows its empty label once the only pinned message is
		// gone.
		until(important.get(), "暂无重要消息");
	}

	@Test
	public void replyAndReplyBoard() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		XMessage kick = message(chat.get(), "Kick-off");
		inRow(chat.get(), kick, R.id.textVoiceviewContent).performLongClick();
		// The reply menu item sets the next message sent to reply to this one.
		tapMenu(main.getString(R.string.comment_replay));
		say(chat.get(), "Room 3 instead?");
		Element reply = bob.fetch().get(0);
		assertEquals("Room 3 instead?", text(reply));
		// rootmsgid is the server id of the message replied to.
		assertEquals(kick.getMsgIdOfServer(), child(reply, "reply").getAttribute("rootmsgid"));
		// Bob's reply has isreply="true" and a reply element naming the message it answers.
		bob.sendMessage("grp", "grp-project", "text", "isreply=\"true\"", "<text content=\"Fine by me\"/><reply msgid=\""
				+ kick.getMsgIdOfServer() + "\" rootmsgid=\"" + kick.getMsgIdOfServer() + "\" from=\"" + BOB + "\" fromname=\"Bob\" content=\"Kick-off at ten in room 2\"/>");
		XMessage answer = message(chat.get(), "Fine by me");
		int i = chat.get().mMessageAdapter.getAllItem().indexOf(answer);
		// replay_rl is the part of the row showing what the message replies to; tapping it opens
		// the reply board.
		chat.get().mMessageAdapter.getView(i, null, chat.get().mListView).findViewById(R.id.replay_rl).performClick();
		ActivityController<ReplyBoardActivity> board = walk.next(ReplyBoardActivity.class);
		until(board.get(), "Room 3 instead?");
		until(board.get(), "Fine by me");
	}

	@Test
	public void singleChatSettings() throws Exception {
		login();
		ActivityController<SingleChatActivity> chat = chatWithBob();
		bob.sendText("p2p", "alice@example", "Hello there");
		message(chat.get(), "Hello there");
		titleRight(chat.get());
		final ActivityController<SingleChatInfoActivity> info = walk.next(SingleChatInfoActivity.class);
		// do not disturb
		slide(info.get(), R.id.msgnotifyswichview);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Slid once, the switch turns notifications off for the user chat with BOB.
				return !ConfigManager.getInstance().isReceiveNewMessageNotify("user", BOB);
			}
		});
		// pinned
		slide(info.get(), R.id.topchatswichview);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TopRecentChatManager.getInstance().isTop(BOB);
			}
		});
		// history cleared
		assertTrue(UserWalk.stored(BOB, 1).contains("Hello there"));
		info.get().findViewById(R.id.viewChatRecord).performClick();
		// Clearing needs the OK of a confirm menu.
		tapMenu(main.getString(R.string.ok));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return UserWalk.stored(BOB, 1).isEmpty();
			}
		});
	}

	@Test
	public void groupSettingsRenameAndMute() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		titleRight(chat.get());
		tapPopup("群设置");
		final ActivityController<GroupChatInfoActivity> info = walk.next(GroupChatInfoActivity.class);
		until(info.get(), "Project team");
		info.get().findViewById(R.id.ll_group_name).performClick();
		ActivityController<GroupNameChangeActivity> rename = walk.next(GroupNameChangeActivity.class);
		((EditText) rename.get().findViewById(R.id.et)).setText("Launch team");
		titleRight(rename.get());
		// A rename goes out as an updategroup carrying the new name.
		assertEquals("Launch team", bob.await("grp", "type", "updategroup").getAttribute("name"));
		slide(info.get(), R.id.mutegrpswichview);
		// Muting goes out as another updategroup with ismute "1", read after the rename's.
		assertEquals("1", bob.await("grp", "type", "updategroup").getAttribute("ismute"));
		until(info.get(), "Launch team");
		info.get().findViewById(R.id.qrcode_lay).performClick();
		until(walk.next(QrCodeActivity.class).get(), "Launch team");
	}

	@Test
	public void groupMembersManagerAndRemove() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		titleRight(chat.get());
		tapPopup("群成员");
		ActivityController<GroupMemberActivity> members = walk.next(GroupMemberActivity.class);
		final ListView list = list(members.get(), "Carol");
		int i = row(list, "Bob");
		// The row's item is kept so the wait below can tell a freshly fetched member list from the
		// old one.
		final Object before = list.getAdapter().getItem(i);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, 0);
		tapMenu(main.getString(R.string.set_to_manager));
		bob.await("grp", "type", "updategroupmanagers");
		// the same push makes alice's screen fetch its members again: wait for the fresh list
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int j = 0; j < list.getCount(); j++) {
					Object u = list.getAdapter().getItem(j);
					// Compares by identity, so only a new User object for bob marked as manager
					// ends the wait.
					if (u != before && u instanceof User && BOB.equals(((User) u).getId()) && ((User) u).isManager()) {
						return true;
					}
				}
				return false;
			}
		});
		i = row(list, "Carol");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, 0);
		tapMenu(main.getString(R.string.remove_member));
		// Removal sends removeuser with carol's id.
		assertEquals("carol@example", bob.await("grp", "type", "removeuser").getAttribute("userid"));
	}

	@Test
	public void createGroupFromSingleChat() throws Exception {
		login();
		bob.sendText("p2p", "alice@example", "Shall we ask Carol?");
		ActivityController<SingleChatActivity> chat = openRecent("Shall we ask Carol?", SingleChatActivity.class);
		titleRight(chat.get());
		ActivityController<SingleChatInfoActivity> info = walk.next(SingleChatInfoActivity.class);
		info.get().findViewById(R.id.add_member).performClick();
		ActivityController<RecentUserActivity> pick = walk.next(RecentUserActivity.class);
		// The picker's address_local button leads to the address book to choose members from.
		pick.get().findViewById(R.id.address_local).performClick();
		ActivityController<AddMemberFromAdbActivity> book = walk.next(AddMemberFromAdbActivity.class);
		tapRow(list(book.get(), "Carol"), "Carol");
		book.get().findViewById(R.id.btnOK).performClick();
		ActivityController<GroupChatActivity> group = walk.next(GroupChatActivity.class);
		Element created = bob.await("grp", "type", "newgroup");
		// The new group's guid is the one the opened group chat uses.
		assertEquals(group.get().getGroupId(), created.getAttribute("guid"));
		// named after its members by their names, mine too
		assertTrue(created.getAttribute("name"), created.getAttribute("name").contains("Alice") && !created.getAttribute("name").contains("@"));
		say(group.get(), "Welcome");
		assertEquals("Welcome", text(bob.fetch().get(0)));
	}

	@Test
	public void memberAddedFromGroupSettings() throws Exception {
		login();
		Peer carol = Peer.login(walk, servers.imPort(), "carol", "carol123");
		// Carol quits first so she can be added back; request waits for the server's quitgroup
		// reply.
		carol.request("<grp type=\"quitgroup\" guid=\"grp-project\"/>", "grp", "quitgroup");
		carol.close();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		titleRight(chat.get());
		tapPopup("群设置");
		final ActivityController<GroupChatInfoActivity> info = walk.next(GroupChatInfoActivity.class);
		// the members' grid ends with the "add" tile
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				GridView grid = find(info.get().getWindow().getDecorView(), GridView.class);
				// The last item of the members' grid has the id addUser, the add tile; waiting for
				// it means the grid has loaded.
				return grid != null && grid.getCount() > 0 && "addUser".equals(((User) grid.getItemAtPosition(grid.getCount() - 1)).getId());
			}
		});
		GridView grid = find(info.get().getWindow().getDecorView(), GridView.class);
		// The add tile is clicked by position alone, with no view.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		ActivityController<RecentUserActivity> pick = walk.next(RecentUserActivity.class);
		pick.get().findViewById(R.id.address_local).performClick();
		ActivityController<AddMemberFromAdbActivity> book = walk.next(AddMemberFromAdbActivity.class);
		tapRow(list(book.get(), "Carol"), "Carol");
		book.get().findViewById(R.id.btnOK).performClick();
		// Adding sends adduser with a u element for carol.
		assertEquals("carol@example", child(bob.await("grp", "type", "adduser"), "u").getAttribute("id"));
	}

	@Test
	public void joinRequestApprovedFromSystemNotices() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		titleRight(chat.get());
		tapPopup("群设置");
		ActivityController<GroupChatInfoActivity> info = walk.next(GroupChatInfoActivity.class);
		until(info.get(), "Project team");
		// new members need a manager's yes
		slide(info.get(), R.id.checkgrpswichview);
		// Waits for the setting to reach the server before bob's invite, so the invite needs
		// approval.
		bob.await("grp", "type", "updategroup");
		// carol leaves; bob, no manager, asks to have her back
		Peer carol = Peer.login(walk, servers.imPort(), "carol", "carol123");
		carol.request("<grp type=\"quitgroup\" guid=\"grp-project\"/>", "grp", "quitgroup");
		carol.close();
		// Bob is no manager, so his invite becomes a request that alice sees among the system
		// notices.
		bob.request("<grp type=\"invite\" guid=\"grp-project\" from=\"client\" inviterid=\"" + BOB + "\" userid=\"carol@example\"/>", "grp", "invite");
		info.pause().stop().destroy();
		// Both screens are closed so the main screen's recent list is in front.
		chat.pause().stop().destroy();
		ActivityController<SystemNotifyListActivity> notices = openRecentNamed("系统消息", SystemNotifyListActivity.class);
		tapRow(list(notices.get(), "Bob"), "Bob");
		ActivityController<CheckRequestGroupActivity> check = walk.next(CheckRequestGroupActivity.class);
		check.get().findViewById(R.id.btnAgree).performClick();
		// Agreeing sends the same adduser for carol as adding her from the settings.
		assertEquals("carol@example", child(bob.await("grp", "type", "adduser"), "u").getAttribute("id"));
	}

	@Test
	public void groupFilesListDownloadDelete() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		byte[] data = "project plan".getBytes();
		// The file is put on the file server first, under the tag f00d.txt.
		Peer.upload(servers.httpPort(), "upgroupfile.php", "f00d.txt", data);
		final String msgid = bob.sendMessage("grp", "grp-project", "offline_send", "<file filename=\"plan.txt\" filetag=\"f00d.txt\" filesize=\""
				+ data.length + "\" fileserver=\"127.0.0.1:" + servers.httpPort() + "\"/>").getAttribute("msgid");
		// The file message arrives as type 5 and shows its filename.
		assertEquals("plan.txt", received(chat.get(), 5).getDisplayName());
		titleRight(chat.get());
		tapPopup("群文件");
		ActivityController<GroupFileListActivity> files = walk.next(GroupFileListActivity.class);
		final ListView list = list(files.get(), "plan.txt");
		int i = row(list, "plan.txt");
		list.getAdapter().getView(i, null, list).findViewById(R.id.ll_download).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// "project plan" is 12 bytes, so a length of 12 means the whole file has
				// downloaded.
				return new File(IMFilePathManager.getInstance().getGrpFileListPath("f00d.txt", "grp-project", "plan.txt", msgid)).length() == 12;
			}
		});
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, 0);
		tapMenu(main.getString(R.string.delete_grpfile));
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Ends only when no row shows plan.txt any more.
				for (int j = 0; j < list.getCount(); j++) {
					if (AppWalk.shows(list.getAdapter().getView(j, null, list), "plan.txt")) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void searchChatHistoryFromSettings() throws Exception {
		login();
		bob.sendText("p2p", "alice@example", "Budget review on Friday");
		ActivityController<SingleChatActivity> chat = openRecent("Budget review on Friday", SingleChatActivity.class);
		message(chat.get(), "Budget review");
		say(chat.get(), "Friday is fine");
		titleRight(chat.get());
		ActivityController<SingleChatInfoActivity> info = walk.next(SingleChatInfoActivity.class);
		info.get().findViewById(R.id.search_msg).performClick();
		ActivityController<SearchMessageActivity> search = walk.next(SearchMessageActivity.class);
		EditText key = (EditText) search.get().findViewById(R.id.etSearch);
		// Enter on no words searches nothing, and the next search still runs
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// every word must be in the text, in any case
		key.setText("FRIDAY budget");
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView hits = list(search.get(), "Friday");
		// Both words are needed, so alice's "Friday is fine" without "budget" is not a hit and her
		// name is not shown.
		assertTrue(!AppWalk.shows(hits, "Alice"));
		// my own message is shown as mine
		key.setText("fine");
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The same list is reused for the second search's results.
		until(search.get(), "Alice");
		tapRow(hits, "Alice");
		// Tapping a hit opens the chat with bob, passed as the id extra.
		assertEquals(BOB, walk.next(SingleChatActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void searchMyOwnMessageInAGroup() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		// Alice's own message in the group is stored before the search.
		say(chat.get(), "Agenda is attached");
		message(chat.get(), "Agenda is attached");
		titleRight(chat.get());
		tapPopup("群设置");
		ActivityController<GroupChatInfoActivity> info = walk.next(GroupChatInfoActivity.class);
		info.get().findViewById(R.id.search_msg).performClick();
		ActivityController<SearchMessageActivity> search = walk.next(SearchMessageActivity.class);
		EditText key = (EditText) search.get().findViewById(R.id.etSearch);
		key.setText("agenda");
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		tapRow(list(search.get(), "Alice"), "Alice");
		// A hit in a group opens that group's chat.
		assertEquals("grp-project", walk.next(GroupChatActivity.class).get().getGroupId());
	}

	@Test
	public void oneMembersMessagesInAGroup() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		bob.sendText("grp", "grp-project", "Draft is ready");
		XMessage draft = message(chat.get(), "Draft is ready");
		say(chat.get(), "Thanks Bob");
		inRow(chat.get(), draft, R.id.ivAvatar).performLongClick();
		// window_justhim in the avatar's popup lists only that member's messages.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.window_justhim).performClick();
		ActivityController<MessageLocationActivity> his = walk.next(MessageLocationActivity.class);
		ListView list = list(his.get(), "Draft is ready");
		// Alice's own reply is not in bob's list.
		assertTrue(!AppWalk.shows(list, "Thanks Bob"));
		tapRow(list, "Draft is ready");
		assertEquals("grp-project", walk.next(GroupChatActivity.class).get().getGroupId());
	}

	@Test
	public void oneMembersMentionShownWhole() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		bob.sendText("grp", "grp-project", "@Alice done! Have a look!*~*!alice@example");
		XMessage mention = message(chat.get(), "Have a look");
		inRow(chat.get(), mention, R.id.ivAvatar).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.window_justhim).performClick();
		// The row shows the visible text in full, without the "!*~*!" marker and the id that
		// follow it.
		list(walk.next(MessageLocationActivity.class).get(), "@Alice done! Have a look");
	}

	@Test
	public void groupAppAddedByTheManager() throws Exception {
		login();
		ActivityController<GroupChatActivity> chat = openRecent("Kick-off at ten", GroupChatActivity.class);
		plugin(chat.get(), "添加应用");
		ActivityController<GroupAppActivity> apps = walk.next(GroupAppActivity.class);
		tapRow(list(apps.get(), "Vote"), "Vote");
		ActivityController<GroupAppInfoActivity> info = walk.next(GroupAppInfoActivity.class);
		// The app's info screen shows noadd before the add and alreadyadd after it.
		until(info.get(), main.getString(R.string.noadd));
		info.get().findViewById(R.id.groupapp_btn).performClick();
		// Adding sends a message of type g2b naming the app's id.
		assertEquals("gapp-vote", bob.await("message", "type", "g2b").getAttribute("appid"));
		until(info.get(), main.getString(R.string.alreadyadd));
		// the app is a "click" app: the chat's "+" panel sends its click to the app's server
		info.pause().stop().destroy();
		apps.pause().stop().destroy();
		chat.get().findViewById(R.id.btnAdd).performClick(); // the panel closes; plugin() opens it again
		plugin(chat.get(), "Vote");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The app's server records a click event for the vote app once its item is tapped.
				return servers.appEvents("gapp-vote").contains("click vote");
			}
		});
	}

	@Test
	public void serviceNumberChatWithItsMenu() throws Exception {
		login();
		// the address book's service numbers: the one subscribed to opens its chat
		walk.tab("address book", R.id.main_tab_contacts, "服务号");
		tap(main, "服务号");
		tap(walk.next(ServiceNumberActivity.class).get(), "Helpdesk");
		final ActivityController<ChannelChatActivity> chat = walk.next(ChannelChatActivity.class);
		// "Tickets" is part of the service number's menu, shown once the chat has loaded it.
		until(chat.get(), "Tickets");
		say(chat.get(), "Printer is jammed");
		final XMessage mine = message(chat.get(), "Printer is jammed");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the server's id so the message is confirmed sent before the menu is
				// used.
				return mine.getMsgIdOfServer() != null;
			}
		});
		// a link of a submenu opens in the browser
		tapItem(chat.get().getWindow().getDecorView(), "More");
		tapItem(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Guide");
		NewNetAppWebViewActivity page = walk.next(NewNetAppWebViewActivity.class).get();
		// The assert message includes the intent's data and extras, so a failure shows where the
		// browser was sent.
		assertTrue(page.getIntent().getDataString() + " " + page.getIntent().getExtras(),
				String.valueOf(page.getIntent().getExtras()).contains("/guide"));
	}

	/** A business account's row opens its chat, showing its texts and a reply in the order they were sent when read again, on a phone in Chinese, with the menu its file server serves. */
	@Test
	@Config(qualifiers = "zh-rCN-w360dp-h760dp")
	public void businessChatWithItsMenu() throws Exception {
		login();
		// Two texts from the business account come before alice's reply, and a third comes after
		// it.
		servers.businessSays("biz-travel", "alice@example", "Your flight is booked");
		servers.businessSays("biz-travel", "alice@example", "Gate 12");
		ActivityController<BusinessChatActivity> chat = openRecentNamed("Travel desk", BusinessChatActivity.class);
		until(chat.get(), "Your flight is booked");
		until(chat.get(), "Gate 12");
		say(chat.get(), "Need a window seat please");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until alice's reply is stored before the account's next text, so the
				// stored order is known.
				return UserWalk.stored("biz-travel", 5).contains("Need a window seat please");
			}
		});
		servers.businessSays("biz-travel", "alice@example", "Window seat 42A booked");
		until(chat.get(), "Window seat 42A booked");
		chat.pause().stop().destroy();
		// read again, the chat shows its messages in the order they were sent
		chat = openRecentNamed("Travel desk", BusinessChatActivity.class);
		until(chat.get(), "Window seat 42A booked");
		List<String> texts = new ArrayList<String>();
		for (XMessage m : chat.get().mMessageAdapter.getAllItem()) {
			texts.add(m.getContent());
		}
		// Read again, the messages come out in the order they were sent, alice's reply in third
		// place.
		assertEquals("[Your flight is booked, Gate 12, Need a window seat please, Window seat 42A booked]", texts.toString());
		// btnmeunSwitch switches the input bar to the account's menu.
		chat.get().findViewById(R.id.btnmeunSwitch).performClick();
		until(chat.get(), "行程");
		tapItem(chat.get().getWindow().getDecorView(), "订票");
		NewNetAppWebViewActivity page = walk.next(NewNetAppWebViewActivity.class).get();
		// The link opened carries /travel/book in the intent's extras.
		assertTrue(String.valueOf(page.getIntent().getExtras()), String.valueOf(page.getIntent().getExtras()).contains("/travel/book"));
	}

	/** Taps the menu item that shows the text (the text's clickable row). */
	private static void tapItem(View root, String text) {
		View v = withText(root, text);
		// Climbs from the label to its first ancestor with a click listener, the item's row.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Whether a notification of the app tells the text. */
	private static boolean notified(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// String.valueOf turns a missing text extra into "null" rather than failing.
			if (String.valueOf(n.extras.get(Notification.EXTRA_TEXT)).contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void mutedChatGivesNoNotification() throws Exception {
		login();
		ActivityController<SingleChatActivity> chat = chatWithBob();
		titleRight(chat.get());
		ActivityController<SingleChatInfoActivity> info = walk.next(SingleChatInfoActivity.class);
		slide(info.get(), R.id.msgnotifyswichview);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ConfigManager.getInstance().isReceiveNewMessageNotify("user", BOB);
			}
		});
		info.pause().stop().destroy();
		chat.pause().stop().destroy();
		bob.sendText("p2p", "alice@example", "Muted news");
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the muted text is stored, so it has been handled before carol
				// writes.
				return UserWalk.stored(BOB, 1).contains("Muted news");
			}
		});
		Peer carol = Peer.login(walk, servers.imPort(), "carol", "carol123");
		try {
			carol.sendText("p2p", "alice@example", "Loud news");
		} finally {
			carol.close();
		}
		// Carol's notice is awaited after bob's text was handled, so if no notice for bob has come
		// by then, muting held back bob's notice rather than it still being on its way.
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return notified("Loud news");
			}
		});
		assertTrue(!notified("Muted news"));
	}

	@Test
	public void serviceNumberMessageFoldsIntoTheChannelList() throws Exception {
		login();
		servers.serviceSays("svc-helpdesk", "Printers are back");
		// the recent list folds the service number's chat under one entry telling its newest message
		recent("Helpdesk:Printers are back");
		ActivityController<MessageChannelActivity> channels = openRecentNamed(main.getString(R.string.subscription),
				MessageChannelActivity.class);
		ListView list = list(channels.get(), "Printers are back");
		// Helpdesk is the first row of the subscription list.
		assertEquals(0, row(list, "Helpdesk"));
	}

	@Test
	public void bulletinFromRecentChatsOpensTheApplicationServersList() throws Exception {
		login();
		servers.notice("mail", "alice@example", "Quarterly report");
		servers.notice("post", "alice@example", "Office closed Friday");
		// Both notices show in the recent chats before one is opened.
		recent("Quarterly report");
		ActivityController<MessageWebViewActivity> page = openRecent("Office closed Friday", MessageWebViewActivity.class);
		String url = shadowOf(find(page.get().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		// The page's web view loads the placard list from this test's HTTP server, with alice's
		// name in the query.
		assertTrue(url, url.startsWith("http://127.0.0.1:" + servers.httpPort() + "/mMsgPlacardList.jsp?username=alice@example"));
	}

	@Test
	public void emotionPackageAddedAndRemovedInTheStore() throws Exception {
		login();
		ActivityController<SingleChatActivity> chat = chatWithBob();
		// the emotion bar's first item opens the store
		chat.get().findViewById(R.id.btnExpression).performClick();
		// The facetype_bg item opens the emotion store.
		chat.get().findViewById(R.id.facetype_bg).performClick();
		final ActivityController<ExpressionEntryActivity> store = walk.next(ExpressionEntryActivity.class);
		final ListView list = list(store.get(), "Cats at play");
		// ll_download toggles the subscription: a first tap adds the package, and a second tap
		// removes it.
		list.getAdapter().getView(row(list, "Cats"), null, list).findViewById(R.id.ll_download).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for both the row's changed label and the package stored in the database.
				return AppWalk.shows(list.getAdapter().getView(row(list, "Cats"), null, list), "取消") && storedEmotion("emo-cat");
			}
		});
		// A second tap on the same button removes the package.
		list.getAdapter().getView(row(list, "Cats"), null, list).findViewById(R.id.ll_download).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppWalk.shows(list.getAdapter().getView(row(list, "Cats"), null, list), "订阅") && !storedEmotion("emo-cat");
			}
		});
		// The store's back button is tapped last, leaving the chat behind it.
		store.get().findViewById(R.id.title_back).performClick();
	}

	/** "My emotions", from the bar's own page: its add button opens the phone's gallery. */
	@Test
	public void myEmotionsAddOpensTheGallery() throws Exception {
		login();
		bob.sendText("p2p", "alice@example", "Nice picture");
		final ActivityController<SingleChatActivity> chat = openRecent("Nice picture", SingleChatActivity.class);
		chat.get().findViewById(R.id.btnExpression).performClick();
		((ViewGroup) chat.get().findViewById(R.id.facetype_bg).getParent()).getChildAt(2).performClick();
		// my emotions' page: its first cell, the add button, has no name under it
		final GridView[] mine = new GridView[1];
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// grid finds my emotions' page once it is shown.
				mine[0] = grid(chat.get().mEditView);
				return mine[0] != null;
			}
		});
		// Cell 0 is the add button, which opens the editing screen.
		mine[0].performItemClick(mine[0].getChildAt(0), 0, 0);
		EditExpressionActivity edit = walk.next(EditExpressionActivity.class).get();
		final GridView cells = (GridView) edit.findViewById(R.id.emotion_gridview);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until every cell is laid out as a child view, so the last one can be
				// clicked.
				return cells.getChildCount() == cells.getCount();
			}
		});
		// On the editing screen the add cell is the last one.
		int add = cells.getCount() - 1;
		cells.performItemClick(cells.getChildAt(add), add, add);
		// The click sends an ACTION_PICK intent, which nextSystem expects.
		walk.nextSystem(Intent.ACTION_PICK);
	}

	/** Ten emotions of my own (added on the pc) fill two pages of "my emotions": the row of dots under them shows both. */
	@Test
	public void myEmotionsTwoPagesShowTwoDots() throws Exception {
		StringBuilder add = new StringBuilder("<sys type=\"addemotion\">");
		// Ten emotions, ce-mine1 to ce-mine10, go out in a single addemotion notice from the pc
		// device, before alice logs in.
		for (int i = 1; i <= 10; i++) {
			add.append("<emotion id=\"ce-mine" + i + "\" name=\"mine" + i + "\" icon=\"custompics/mine" + i + ".png\"/>");
		}
		servers.otherDevice("pc", "alice", "alice123", add.append("</sys>").toString());
		login();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the tenth, so all ten are stored before the bar opens.
				return storedEmotion("ce-mine10");
			}
		});
		bob.sendText("p2p", "alice@example", "Any new stickers?");
		final ActivityController<SingleChatActivity> chat = openRecent("Any new stickers?", SingleChatActivity.class);
		chat.get().findViewById(R.id.btnExpression).performClick();
		// the default page alone: one dot, hidden
		final PageIndicator dots = (PageIndicator) chat.get().findViewById(R.id.pageIndicator);
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A width above zero means the indicator has been laid out on the default page.
				return dots.getWidth() > 0;
			}
		});
		((ViewGroup) chat.get().findViewById(R.id.facetype_bg).getParent()).getChildAt(2).performClick();
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for both the dots and my emotions' grid to show.
				return dots.isShown() && grid(chat.get().mEditView) != null;
			}
		});
		// two dots, each 6 dp with 6 dp beside it
		assertEquals(2 * 2 * Math.round(6 * main.getResources().getDisplayMetrics().density), dots.getWidth());
	}

	/** The shown five-column emotion grid whose first cell names no emotion (my emotions' page). */
	private static GridView grid(View v) {
		// Five columns, shown, with at least one cell, and a first cell without a name field; that
		// fits my emotions' page, whose first cell is the add button.
		if (v instanceof GridView && v.isShown() && ((GridView) v).getNumColumns() == 5 && ((GridView) v).getChildCount() > 0
				&& ((GridView) v).getChildAt(0).findViewById(R.id.item_emotionname) == null) {
			return (GridView) v;
		}
		// GridViews are not searched inside, so only grids themselves are tested, never their
		// cells.
		if (v instanceof ViewGroup && !(v instanceof GridView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = grid(((ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	/** A link in bob's text, tapped, opens in the app's own browser. */
	@Test
	public void linkInAReceivedTextOpensTheBrowser() throws Exception {
		login();
		String link = "http://127.0.0.1:" + servers.httpPort() + "/news/today";
		bob.sendText("p2p", "alice@example", link);
		ActivityController<SingleChatActivity> chat = openRecent(link, SingleChatActivity.class);
		until(chat.get(), link);
		// The link's text view is touched, as a finger does, instead of clicked.
		UserWalk.touch(withText(chat.get().mListView, link));
		assertEquals(link, walk.next(NewNetAppWebViewActivity.class).getIntent().getStringExtra("url"));
	}

	/** A message forwarded through the recent chats picker's multiple choice, to a group and a user. */
	@Test
	public void forwardToSeveral() throws Exception {
		login();
		bob.sendText("p2p", "alice@example", "Release is on Monday");
		ActivityController<SingleChatActivity> chat = openRecent("Release is on Monday", SingleChatActivity.class);
		until(chat.get(), "Release is on Monday");
		// the long press is on the text itself
		withText(chat.get().mListView, "Release is on Monday").performLongClick();
		tapMenu(main.getString(R.string.forward));
		ActivityController<RecentUserActivity> pick = walk.next(RecentUserActivity.class);
		// The picker's right button turns on multiple choice, so both rows stay ticked.
		titleRight(pick.get());
		tapRow(list(pick.get(), "Project team"), "Project team");
		tapRow(list(pick.get(), "Bob"), "Bob");
		pick.get().findViewById(R.id.btnOK).performClick();
		List<Element> got = new ArrayList<Element>();
		// Fetches until two messages have arrived, which may take more than one fetch.
		while (got.size() < 2) {
			got.addAll(bob.fetch());
		}
		assertEquals("Release is on Monday", text(got.get(0)));
		assertEquals("Release is on Monday", text(got.get(1)));
		// The two may come in either order, so one of them must carry the group's guid.
		assertTrue(got.get(0).getAttribute("guid").equals("grp-project") || got.get(1).getAttribute("guid").equals("grp-project"));
	}

	/** A chat left behind after a forward: a later forward from another chat sends only that chat's message. */
	@Test
	public void forwardAgainFromAnotherChat() throws Exception {
		login();
		ActivityController<SingleChatActivity> chat = chatWithBob();
		bob.sendText("p2p", "alice@example", "Release is on Monday");
		inRow(chat.get(), received(chat.get(), 1), R.id.textVoiceviewContent).performLongClick();
		tapMenu(main.getString(R.string.forward));
		tapRow(list(walk.next(RecentUserActivity.class).get(), "Project team"), "Project team");
		tapMenu(main.getString(R.string.sure));
		ActivityController<GroupChatActivity> group = walk.next(GroupChatActivity.class);
		// Takes the first forward's message, so the list below holds only what the second forward
		// sends.
		bob.fetch();
		// the group's note to bob alone, through the picker's multiple choice: the chat behind sends nothing
		inRow(group.get(), message(group.get(), "Kick-off at ten"), R.id.textVoiceviewContent).performLongClick();
		tapMenu(main.getString(R.string.forward));
		ActivityController<RecentUserActivity> pick = walk.next(RecentUserActivity.class);
		titleRight(pick.get());
		tapRow(list(pick.get(), "Bob"), "Bob");
		pick.get().findViewById(R.id.btnOK).performClick();
		List<String> got = new ArrayList<String>();
		// Collects every text bob receives until the group's note arrives.
		while (!got.contains("Kick-off at ten in room 2")) {
			for (Element e : bob.fetch()) {
				got.add(text(e));
			}
		}
		// The list must hold the note alone, so any extra message, such as the earlier chat's,
		// fails the test.
		assertEquals(Arrays.asList("Kick-off at ten in room 2"), got);
	}

	/** Whether the emotion bar's table holds the emotion. */
	@SuppressWarnings("unchecked")
	private static boolean storedEmotion(String id) {
		// Reads the emotion table through the READ_DB_EMOTION event; its first return value is the
		// list.
		List<Emotion> stored = (List<Emotion>) AndroidEventManager.getInstance().runEvent(EventCode.READ_DB_EMOTION).getReturnParamAtIndex(0);
		// A null list counts as no emotions stored.
		for (Emotion e : stored == null ? new ArrayList<Emotion>() : stored) {
			if (id.equals(e.getId())) {
				return true;
			}
		}
		return false;
	}
}
