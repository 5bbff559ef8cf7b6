/*
 * Exercises the work circle (moments) and the light-app surfaces of the main screen with
 * Robolectric and AppWalk. startServers starts the local servers and swaps CipherUtils.publicRSA
 * for their key. Each test then sets server state through blog(), which posts JSON to the moments
 * service over HTTP as another user's client would, or through servers.badge and servers.setVar.
 * It does so before alice logs in or while she is on a screen. UI steps go through login() (which
 * sets main), openMoments() and the view-finding helpers, and results are awaited by until() or
 * walk.await polling. stopServers removes the work-panel flag that some tests put into the static
 * AppConfig map, so it does not carry over to other tests.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.gocom.activity.address_books.MomentOrganizationAddressBookActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentDetailActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentIssueActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentReplayActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.improtocol.GroupApp;
import com.gocom.zhixuntong.R;

import org.jivesoftware.smack.util.CipherUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import host.AppWalk;
import standin.StandInServers;

/**
 * The work circle and the light apps as a user reaches them, against the stand-in servers: alice
 * logs in through the UI; what other users do meanwhile (bob's moments, likes and replies) goes
 * to the moments server as their clients send it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = AppWalk.NoSdkSandbox.class)
public class MomentsAndAppsJobsTest {

	/**
	 * Read when the instance is built, before startServers replaces the static key, so stopServers
	 * can restore it.
	 */
	private final String savedKey = CipherUtils.publicRSA;
	private StandInServers servers;
	private AppWalk walk;
	private MainActivity main;

	@Before
	public void startServers() throws Exception {
		servers = StandInServers.startForTest();
		CipherUtils.publicRSA = servers.publicKey();
		// Screens reached are ignored; tests take activities through walk.next.
		walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
			}
		});
	}

	@After
	public void stopServers() {
		// The key is removed whether or not this test set it, so the next test starts from the
		// default tab.
		AppConfig.appConfigMap.remove("ui_show_workpanel");
		walk.stop();
		servers.stop();
		CipherUtils.publicRSA = savedKey;
	}

	// ------------------------------------------------------------------ work circle

	@Test
	public void browseTheMomentsOfMyDepartments() throws Exception {
		// bob posts to dept-dev and carol to dept-sales; alice is expected to see bob's moment but
		// not carol's.
		blog("publishBlog", "{userid:'bob@example',msgcontent:'Build is green',type:1,uuid:'u1',deptids:[{id:'dept-dev'}]}");
		blog("publishBlog", "{userid:'carol@example',msgcontent:'Sales kick-off',type:1,uuid:'u2',deptids:[{id:'dept-sales'}]}");
		MomentActivity moments = openMoments();
		until(moments, "Build is green");
		// Checked only after bob's moment has shown, so a missing Sales kick-off means it was
		// filtered out, not that the list was still loading.
		assertFalse(AppWalk.shows(moments.getWindow().getDecorView(), "Sales kick-off"));
	}

	@Test
	public void publishAMomentToADepartment() throws Exception {
		MomentActivity moments = openMoments();
		// The title bar's last child is the action that opens the issue screen here and publishes
		// on it at the second call.
		titleRight(moments);
		ActivityController<MomentIssueActivity> issue = walk.next(MomentIssueActivity.class);
		((EditText) issue.get().findViewById(R.id.issueed)).setText("Release notes are out");
		issue.get().findViewById(R.id.tv_range).performClick();
		ActivityController<MomentOrganizationAddressBookActivity> range = walk.next(MomentOrganizationAddressBookActivity.class);
		until(range.get(), "Example Co");
		ListView departs = (ListView) range.get().findViewById(R.id.lv);
		// Row 0 is built through the adapter rather than taken from the shown children, and its
		// checkbox is clicked. The issue screen is then expected to show Example Co as the chosen
		// range.
		departs.getAdapter().getView(0, null, departs).findViewById(R.id.cb).performClick();
		until(issue.get(), "Example Co");
		titleRight(issue.get());
		until(moments, "Release notes are out");
		// The publish is also checked on the server, as carol's client would fetch her groups'
		// moments.
		assertTrue(blog("getMsgByMyGroups", "{userid:'carol@example'}").contains("Release notes are out"));
	}

	@Test
	public void likeAMoment() throws Exception {
		// publishAsBob returns the id the server gave the moment, used below to fetch its detail.
		String id = publishAsBob("Coffee machine fixed");
		MomentActivity moments = openMoments();
		until(moments, "Coffee machine fixed");
		row(moments, "Coffee machine fixed").findViewById(R.id.ll_praise).performClick();
		// A final copy is needed because the anonymous Callable reads it.
		final MomentActivity shown = moments;
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The row is found afresh on every poll, since the list may rebuild its views
				// after the like.
				return "Alice".equals(((TextView) row(shown, "Coffee machine fixed").findViewById(R.id.tv_praise_name)).getText().toString());
			}
		});
		// The server's record must now name alice's user id among those who liked it.
		assertTrue(detail(id).contains("\"uid\":\"alice@example\""));
	}

	@Test
	public void commentOnAMoment() throws Exception {
		publishAsBob("Lunch at noon?");
		MomentActivity moments = openMoments();
		until(moments, "Lunch at noon?");
		comment(moments, "Lunch at noon?", "Count me in");
		until(moments, "Count me in");
		assertTrue(blog("getMsgByMyGroups", "{userid:'bob@example'}").contains("Count me in"));
	}

	@Test
	public void deleteMyComment() throws Exception {
		String id = publishAsBob("Team photo tomorrow");
		final MomentActivity moments = openMoments();
		until(moments, "Team photo tomorrow");
		comment(moments, "Team photo tomorrow", "I will bring the camera");
		until(moments, "I will bring the camera");
		// A long press on the comment opens a dialog whose Delete entry is tapped by its text.
		row(moments, "I will bring the camera").findViewById(R.id.layout_comment).performLongClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), moments.getString(R.string.delete));
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !AppWalk.shows(moments.getWindow().getDecorView(), "I will bring the camera");
			}
		});
		// After deletion the moment's detail is expected to contain "state":0.
		assertTrue(detail(id).contains("\"state\":0"));
	}

	@Test
	public void deleteMyMoment() throws Exception {
		// alice publishes this one herself, since the delete control below is on her own moment's
		// row.
		final String id = new JSONObject(blog("publishBlog", "{userid:'alice@example',msgcontent:'Typo in the plan',type:1,uuid:'u3',deptids:[{id:'dept-dev'}]}")).getString("id");
		final MomentActivity moments = openMoments();
		until(moments, "Typo in the plan");
		row(moments, "Typo in the plan").findViewById(R.id.ll_delete).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), moments.getString(R.string.delete));
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The server check matches "state":0 directly followed by "msgtype", which pins it
				// to that spot in the JSON rather than any state field.
				return !AppWalk.shows(moments.getWindow().getDecorView(), "Typo in the plan") && detail(id).contains("\"state\":0,\"msgtype\"");
			}
		});
	}

	/** Bob's reply to alice's moment reaches her while she is online: the tip, its list, the moment. */
	@Test
	public void repliesToMeAndTheirMoment() throws Exception {
		final String id = new JSONObject(blog("publishBlog", "{userid:'alice@example',msgcontent:'Who has the key?',type:1,uuid:'u4',deptids:[{id:'dept-dev'}]}")).getString("id");
		MomentActivity moments = openMoments();
		until(moments, "Who has the key?");
		// The reply is posted after alice is already on the work circle, so it has to reach her
		// live.
		blog("replies", "{uid:'bob@example',to:'',msgid:" + id + ",content:'It is at the desk'}");
		// The tip reads a count followed by the new-comment string; one reply gives "1" in front.
		until(moments, "1" + moments.getString(R.string.moments_new_comment));
		// main was set by the login inside openMoments.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_mine_dot).getVisibility());
		moments.findViewById(R.id.ll_tip_newComment).performClick();
		ActivityController<MomentReplayActivity> replies = walk.next(MomentReplayActivity.class);
		until(replies.get(), "It is at the desk");
		// read: the new-reply dots of the main tab and the "mine" tab go, and so does the count
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.main_mine_dot).getVisibility() == View.GONE
						&& page(R.id.mine_moment_dot).getVisibility() == View.GONE;
			}
		});
		ListView list = (ListView) replies.get().findViewById(R.id.lv);
		// The first reply row opens the detail of the moment it answers.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityController<MomentDetailActivity> detail = walk.next(MomentDetailActivity.class);
		until(detail.get(), "Who has the key?");
		until(detail.get(), "It is at the desk");
	}

	/** Bob's moment while alice is online puts a dot on the "mine" tab; the work circle takes it off. */
	@Test
	public void newMomentDotOnMine() throws Exception {
		login();
		walk.tab("mine", R.id.main_tab_mine, "Alice");
		// The dot is checked as gone before bob posts, so its later appearance is caused by his
		// moment.
		assertEquals(View.GONE, main.findViewById(R.id.main_mine_dot).getVisibility());
		publishAsBob("New coffee beans");
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.main_mine_dot).getVisibility() == View.VISIBLE
						&& page(R.id.mine_moment_dot).getVisibility() == View.VISIBLE;
			}
		});
		page(R.id.mine_moment).performClick();
		MomentActivity moments = walk.next(MomentActivity.class).get();
		until(moments, "New coffee beans");
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.main_mine_dot).getVisibility() == View.GONE;
			}
		});
	}

	/** Bob's reply to alice's moment while she is offline is told at her next login. */
	@Test
	public void repliesWhileOfflineAreToldAtLogin() throws Exception {
		String id = new JSONObject(blog("publishBlog", "{userid:'alice@example',msgcontent:'Offsite agenda',type:1,uuid:'u5',deptids:[{id:'dept-dev'}]}")).getString("id");
		// The reply is posted before alice logs in, so it can only reach her with the data the
		// login brings.
		blog("replies", "{uid:'bob@example',to:'',msgid:" + id + ",content:'Add a demo slot'}");
		login();
		walk.tab("mine", R.id.main_tab_mine, "Alice");
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page(R.id.mine_moment_dot).getVisibility() == View.VISIBLE;
			}
		});
		page(R.id.mine_moment).performClick();
		MomentActivity moments = walk.next(MomentActivity.class).get();
		until(moments, "1" + moments.getString(R.string.moments_new_comment));
	}

	/** A group's work circle, from the "+" panel of its chat: the group's moments, not the departments'. */
	@Test
	public void momentsOfAGroupFromItsChat() throws Exception {
		// Moment types differ: type 3 is addressed to groups through guid, type 1 to departments
		// through deptids.
		blog("publishBlog", "{userid:'bob@example',msgcontent:'Team lunch at noon',type:3,uuid:'u6',guid:['grp-project']}");
		blog("publishBlog", "{userid:'bob@example',msgcontent:'Build is green',type:1,uuid:'u7',deptids:[{id:'dept-dev'}]}");
		login();
		walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		ListView chats = (ListView) page(R.id.lv);
		// Only shown rows are children, and every one showing the group is clicked.
		for (int i = 0; i < chats.getChildCount(); i++) {
			if (AppWalk.shows(chats.getChildAt(i), "Project team")) {
				chats.performItemClick(chats.getChildAt(i), i, 0);
			}
		}
		final GroupChatActivity chat = walk.next(GroupChatActivity.class).get();
		// The "+" panel fills in asynchronously, so the circle tile is awaited before it is
		// clicked.
		chat.findViewById(R.id.btnAdd).performClick();
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return circlePlugin(chat.getWindow().getDecorView()) != null;
			}
		});
		circlePlugin(chat.getWindow().getDecorView()).performClick();
		MomentActivity moments = walk.next(MomentActivity.class).get();
		until(moments, "Team lunch at noon");
		assertFalse(AppWalk.shows(moments.getWindow().getDecorView(), "Build is green"));
	}

	// ------------------------------------------------------------------ light apps

	/** The app centre (the work tab by default) lists the light apps; a tile opens its app with the user's token. */
	@Test
	public void appCentreOpensALightAppWithItsToken() throws Exception {
		login();
		walk.tab("app centre", R.id.main_tab_apps, "Expenses");
		clickText(page(R.id.app_grid_container), "Expenses");
		NewNetAppWebViewActivity web = walk.next(NewNetAppWebViewActivity.class).get();
		String url = shadowOf((WebView) web.findViewById(R.id.netAppWebView)).getLastLoadedUrl();
		// The token must be 36 hex digits and dashes, the shape of a UUID string, appended as the
		// only query parameter.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/apps/expense\\?token=[0-9a-f-]{36}"));
		until(web, "Expenses");
	}

	/** A light app's server sets its badge for alice: her app centre shows the number on its tile, the tab a dot. */
	@Test
	public void lightAppBadgePushedByItsServer() throws Exception {
		login();
		walk.tab("app centre", R.id.main_tab_apps, "Calendar");
		// The tab's dot is checked as gone first, so its appearance below comes from the badge.
		assertEquals(View.GONE, main.findViewById(R.id.main_apps_dot).getVisibility());
		// The server sets a count of 3 for alice on app-calendar; the tile must show "3" and the
		// tab its dot, both in one poll.
		servers.badge("app-calendar", "alice@example", 3);
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View tile = tile(page(R.id.app_grid_container), "Calendar");
				return tile != null && AppWalk.shows(tile.findViewById(R.id.tv_Number), "3")
						&& main.findViewById(R.id.main_apps_dot).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The grid's cell that shows the name. */
	private static View tile(View v, String name) {
		// A cell is a view whose direct parent is a GridView and which shows the name. The search
		// is depth-first, returns the first match and gives null when none is found, so callers
		// poll it.
		if (v.getParent() instanceof android.widget.GridView && AppWalk.shows(v, name)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = tile(((ViewGroup) v).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The work panel: my apps, my panels (with their tokens), the banner and the link that edits the apps. */
	@Test
	public void workPanelShowsMyAppsPanelsAndBanner() throws Exception {
		// The flag must be in the static map before login so the apps tab is built as the work
		// panel.
		AppConfig.appConfigMap.put("ui_show_workpanel", "true");
		login();
		walk.tab("work panel", R.id.main_tab_apps, "Calendar");
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				WebView panel = (WebView) page(R.id.webView);
				// String.valueOf turns a not-yet-loaded address into "null" so the match simply
				// fails until the panel has loaded.
				return panel != null && String.valueOf(shadowOf(panel).getLastLoadedUrl()).matches(".*/panels/todo\\?token=[0-9a-f-]{36}");
			}
		});
		assertEquals(View.VISIBLE, page(R.id.vp_banner).getVisibility());
		// the link opens once the server's workpanel.url has come: the user taps until it does
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll taps the link again. peekNextStartedActivity does not consume the
				// intent, so walk.next below can still take it.
				page(R.id.apps_set_tv).performClick();
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		NewNetAppWebViewActivity edit = walk.next(NewNetAppWebViewActivity.class).get();
		assertEquals("http://127.0.0.1:" + servers.httpPort() + "/workpanel/",
				shadowOf((WebView) edit.findViewById(R.id.netAppWebView)).getLastLoadedUrl());
	}

	/** A badge a light app's server sets shows on the app's cell of the work panel. */
	@Test
	public void workPanelCellShowsTheAppsBadge() throws Exception {
		AppConfig.appConfigMap.put("ui_show_workpanel", "true");
		login();
		walk.tab("work panel", R.id.main_tab_apps, "Calendar");
		servers.badge("app-calendar", "alice@example", 7);
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The work panel's cells are also children of a GridView, so tile finds them
				// inside app_lay.
				View cell = tile(page(R.id.app_lay), "Calendar");
				return cell != null && AppWalk.shows(cell, "7");
			}
		});
	}

	/** A domain with a portal shows it as the work tab, its page opened with the portal token. */
	@Test
	public void customPortalIsTheWorkTab() throws Exception {
		// The portal URL carries %token% in place of the token; the poll below expects it replaced
		// by a 36-character token.
		servers.setVar("portal.url", "http://127.0.0.1:" + servers.httpPort() + "/portal?token=%token%");
		login();
		// The tab is clicked directly rather than through walk.tab, since no fixed text is waited
		// for on the portal page.
		main.findViewById(R.id.main_tab_apps).performClick();
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				WebView portal = (WebView) page(R.id.customapp_webview);
				return portal != null && String.valueOf(shadowOf(portal).getLastLoadedUrl()).matches(".*/portal\\?token=[0-9a-f-]{36}");
			}
		});
	}

	// ------------------------------------------------------------------ helpers

	private void login() throws Exception {
		// The server must be set after launch and before login; login returns the main screen that
		// page() and the dot checks read.
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		main = walk.login("alice", "alice123");
	}

	/** Logs in as alice and opens the work circle from the "mine" tab. */
	private MomentActivity openMoments() throws Exception {
		login();
		walk.tab("mine", R.id.main_tab_mine, "Alice");
		page(R.id.mine_moment).performClick();
		return walk.next(MomentActivity.class).get();
	}

	/** The work circle's tile (plugin 7) of a chat's "+" panel. */
	private static View circlePlugin(View v) {
		// A tile carries its GroupApp as the tag under R.string.xeditsView; the search is
		// depth-first and returns null until the panel has one of type 7.
		Object app = v.getTag(R.string.xeditsView);
		if (app instanceof GroupApp && ((GroupApp) app).getLocaltionType() == 7) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = circlePlugin(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A view of the main screen's current tab page (the page's window is a root of its own). */
	private View page(int id) {
		// The tab page's own window is a separate root, so its views are looked up under
		// main_container's first child rather than through main.findViewById.
		return ((ViewGroup) main.findViewById(R.id.main_container)).getChildAt(0).findViewById(id);
	}

	private void until(Activity a, String text) throws Exception {
		until(walk, a, text);
	}

	/** Runs the host until the activity shows the text. */
	static void until(AppWalk walk, final Activity a, final String text) throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppWalk.shows(a.getWindow().getDecorView(), text);
			}
		});
	}

	private static void titleRight(Activity a) {
		ViewGroup title = (ViewGroup) a.findViewById(R.id.viewTitleContainer);
		// Clicks the last child of the title container, the right-hand title action on these
		// screens.
		title.getChildAt(title.getChildCount() - 1).performClick();
	}

	/** The shown row of the moments list that holds the text. */
	static View row(MomentActivity moments, String text) {
		// Only rows currently on screen are children of the list, so an off-screen moment is not
		// found and an AssertionError is thrown.
		ListView list = (ListView) moments.findViewById(R.id.lv);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppWalk.shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Comments on the moment of the row through the comment bar. */
	private static void comment(MomentActivity moments, String row, String text) {
		// The row's comment button opens the shared comment bar at the bottom of the screen, where
		// the text is typed and sent.
		row(moments, row).findViewById(R.id.ll_comment).performClick();
		((EditText) moments.findViewById(R.id.etTalk)).setText(text);
		moments.findViewById(R.id.btnSend).performClick();
	}

	/** Taps the view of the first shown text view under root that reads the text. */
	static void clickText(View root, String text) {
		if (!clickFirst(root, text)) {
			throw new AssertionError("nothing shows " + text);
		}
	}

	/**
	 * Hidden subtrees are skipped, and the first matching TextView is clicked through its nearest
	 * ancestor with a click listener, or the top view if none has one. True stops the search at
	 * that first tap.
	 */
	private static boolean clickFirst(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			View v = root;
			while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			v.performClick();
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (clickFirst(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps the shown text (a menu item, a dialog button). */
	private static void click(View root, String text) {
		// Unlike clickFirst, this checks no visibility and keeps searching after a match, so every
		// view under root that reads the text is tapped.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			View v = root;
			while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			v.performClick();
			return;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	private String publishAsBob(String text) throws Exception {
		// The uuid is the text's hashCode, so publishing the same text twice sends the same uuid;
		// the server's id for the moment is returned.
		return new JSONObject(blog("publishBlog", "{userid:'bob@example',msgcontent:'" + text
				+ "',type:1,uuid:'" + text.hashCode() + "',deptids:[{id:'dept-dev'}]}")).getString("id");
	}

	private String detail(String id) throws Exception {
		// The id is put in unquoted, so the JSON carries it as whatever type its text parses as.
		return blog("getMsgInfoById", "{id:" + id + "}");
	}

	/** A call to the moments server as another user's client makes it: the request JSON in "code". */
	private String blog(String call, String json) throws Exception {
		// The call name is the last path segment of the Blog service on the servers' HTTP port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + servers.httpPort()
				+ "/WorkShare/service/Blog/" + call).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			// The request JSON is re-serialised strictly, then URL-encoded into the single form
			// field code.
			out.write(("code=" + URLEncoder.encode(new JSONObject(json).toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// The \A delimiter makes next() return the whole body. An empty body makes next() throw,
		// and an error status makes getInputStream throw an IOException.
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}
}
