/*
 * Drives the Calendar light app's browser screen through its JavaScript bridge under Robolectric.
 * openTheApp starts the local servers, swaps CipherUtils.publicRSA for their key, logs alice in
 * through AppWalk and taps the Calendar tile, then keeps the activity, its WebView and the first
 * URL that view loaded. Each test fakes a page prompt with call(), which also idles the main
 * looper. It then checks the script the bridge evaluated back through js(), or the intent it
 * started through started(). Answers that need the network or another screen are polled with
 * walk.await instead of being asserted once.
 */
package com.garbenor.gocom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.garbenor.base.baseviews.FloatViewWeb;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.activity.message_center.RecentUserActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.activity.personal_center.ChooseFileActivity;
import com.garbenor.utils.calendar.CalendarUtil;
import com.gocom.zhixuntong.R;

import org.jivesoftware.smack.util.CipherUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import host.AppWalk;
import standin.ImPeer;
import standin.StandInServers;

/**
 * The calls a light app's page makes into the app through the in-app browser's bridge: the page
 * prompts "gocom_exec###command###base64 json###callback###error callback" and the app answers by
 * running the callback in the page. Each test logs in and opens the Calendar app from the app centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = AppWalk.NoSdkSandbox.class)
public class LightAppBridgeJobsTest {

	/**
	 * Read when the instance is built, before openTheApp overwrites the static key, so stopServers
	 * can put the process-wide value back for the tests that run after this one.
	 */
	private final String savedKey = CipherUtils.publicRSA;
	private StandInServers servers;
	private AppWalk walk;
	/**
	 * call() passes this as the prompt's origin URL, and several tests build expected addresses
	 * from it by replacing its apps/calendar segment.
	 */
	private String page;
	private NewNetAppWebViewActivity web;
	private WebView view;

	/** Alice logs in, her recent chats come, and she opens the Calendar app from the app centre. */
	@Before
	public void openTheApp() throws Exception {
		servers = StandInServers.startForTest();
		// The key must be swapped before login, because the app encrypts with whatever
		// CipherUtils.publicRSA holds when it connects.
		CipherUtils.publicRSA = servers.publicKey();
		// Screens reached are ignored; the tests fetch each activity themselves through walk.next.
		walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
			}
		});
		walk.launch();
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		final MainActivity main = walk.login("alice", "alice123");
		// Each tab call waits for its text, so the session list and the app grid have loaded
		// before the grid is searched for the tile.
		walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		walk.tab("app centre", R.id.main_tab_apps, "Calendar");
		// The current tab's page is the first child of main_container, so the grid is looked up
		// inside that page.
		View apps = ((ViewGroup) main.findViewById(R.id.main_container)).getChildAt(0).findViewById(R.id.app_grid_container);
		MomentsAndAppsJobsTest.clickText(apps, "Calendar");
		web = walk.next(NewNetAppWebViewActivity.class).get();
		view = (WebView) web.findViewById(R.id.netAppWebView);
		page = shadowOf(view).getLastLoadedUrl();
	}

	@After
	public void stopServers() {
		walk.stop();
		servers.stop();
		CipherUtils.publicRSA = savedKey;
	}

	@Test
	public void chatWithUser() throws Exception {
		// JSONObject accepts the unquoted keys and single quotes, and call() re-serialises them as
		// strict JSON before encoding.
		call("chatWithUser", "{userId:'bob@example',username:'Bob'}");
		Intent chat = started(SingleChatActivity.class);
		// This only checks that the id appears somewhere in the extras' string form, whatever
		// extra key carries it.
		assertTrue(chat.getExtras().toString().contains("bob@example"));
	}

	@Test
	public void showInfoOfAUser() throws Exception {
		call("showInfo", "{userId:'carol@example'}");
		assertTrue(started(DetailUserActivity.class).getExtras().toString().contains("carol@example"));
	}

	/** A relative address opens in a new browser window, resolved against the page. */
	@Test
	public void openWindow() throws Exception {
		call("openWindow", "{url:'../report/week.html'}");
		// Everything in page except the apps/calendar segment is kept, so a query string on the
		// page's address must still be on the resolved one.
		assertEquals(page.replace("apps/calendar", "report/week.html"), started(NewNetAppWebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void closeWindow() throws Exception {
		call("closeWindow", "{}");
		assertTrue(web.isFinishing());
	}

	/** closeWebWindow closes only when the payload names the command too. */
	@Test
	public void closeWebWindow() throws Exception {
		call("closeWebWindow", "{cmd:'other'}");
		// The mismatched cmd leaves the window open, which lets the second call act on the same
		// activity.
		assertTrue(!web.isFinishing());
		call("closeWebWindow", "{cmd:'closeWebWindow'}");
		assertTrue(web.isFinishing());
	}

	@Test
	public void maxWindowHidesTheTitle() throws Exception {
		call("maxWindow", "{}");
		assertEquals(View.GONE, web.findViewById(R.id.viewTitle).getVisibility());
		// ok is the success callback name call() puts in every prompt, so the bridge answered
		// success with 'success'.
		assertEquals("javascript:ok('success')", js());
	}

	@Test
	public void getAppUUID() throws Exception {
		// An Android id is set so the bridge has one to read; the assertion only requires a
		// non-empty quoted answer.
		Settings.Secure.putString(web.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		call("getAppUUID", "{}");
		assertTrue(js(), js().matches("javascript:ok\\('.+'\\)"));
	}

	@Test
	public void getNetworkStatus() throws Exception {
		call("getNetworkStatus", "{}");
		// The last alternative, .+, admits any non-empty value, so only the ok callback and the
		// quoting are really pinned.
		assertTrue(js(), js().matches("javascript:ok\\('(wifi|2g|3g|4g|none|.+)'\\)"));
	}

	@Test
	public void getSmartKeys() throws Exception {
		call("getSmartKeys", "{}");
		assertTrue(js(), js().startsWith("javascript:ok(eval({\"key\":"));
	}

	/** Without a Wi-Fi connection the page's error callback is told. */
	@Test
	public void getWifiSSIDs() throws Exception {
		call("getWifiSSIDs", "{}");
		// Only checks that some script ran; which callback it called is not asserted.
		assertNotNull(js());
	}

	/** A scheme no installed app handles is told to the error callback. */
	@Test
	public void launchAppByScheme() throws Exception {
		call("launchApp", "{app:'nosuchapp://open'}");
		assertEquals("javascript:fail('no activity deal scheme')", js());
	}

	@Test
	public void startLoginOpensTheLoginScreen() throws Exception {
		call("startLogin", "{user:'bob@example'}");
		// The user from the payload reaches the login screen as the userFromReset extra.
		assertEquals("bob@example", started(NewLoginActivity.class).getStringExtra("userFromReset"));
	}

	/**
	 * The location dialog starts AMap's location client; a fix and its address need AMap's servers
	 * and a key, so here none comes and after six seconds the page is told the location failed.
	 */
	@Test
	public void getLocationWithoutAFixFails() throws Exception {
		call("getLocation", "{}");
		// The first wait proves the location dialog opened. The second keeps polling through the
		// timeout until the failure text arrives, through ok rather than fail.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return web.locationDialog != null && web.locationDialog.isShowing();
			}
		});
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "javascript:ok('get loction faild')".equals(js());
			}
		});
	}

	/** The phone has no calendar account here, so the page's error callback gets the reason. */
	@Test
	public void createCalendarEvent() throws Exception {
		call("createCalendarEvent", "{title:'Review',starttime:'2027-01-04 10:00:00',endtime:'2027-01-04 11:00:00'}");
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// String.valueOf turns a not-yet-set script into the text "null" instead of
				// throwing, and the expected reason comes from CalendarUtil itself, so it follows
				// that class's wording.
				return String.valueOf(js()).equals("javascript:fail('" + CalendarUtil.getInstance().getErrorMessage(2) + "')");
			}
		});
	}

	/** The page scans a QR code (here from a picture, since no camera frame can be had) and gets its text. */
	@Test
	public void tdcodeScansAQrCode() throws Exception {
		// Registers camera 0 with a default CameraInfo so the capture screen that tdcode starts
		// finds a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		call("tdcode", "{}");
		CaptureActivity capture = walk.next(CaptureActivity.class).get();
		FilesJobsTest.pickQrPicture(walk, capture, "ROOM-2-KEY");
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The decoded text comes back in double quotes, unlike the single-quoted answers
				// of the other commands.
				return "javascript:ok(\"ROOM-2-KEY\")".equals(js());
			}
		});
	}

	/** The page asks for one group (selType 0, selObjType 1); the one picked comes back to its callback. */
	@Test
	public void selectUsers() throws Exception {
		call("selectUsers", "{selType:'0',selObjType:'1'}");
		RecentUserActivity picker = walk.next(RecentUserActivity.class).get();
		// Only rows on screen are children of the list, so the loop below waits until the group's
		// row is shown.
		MomentsAndAppsJobsTest.until(walk, picker, "Project team");
		ListView list = (ListView) picker.findViewById(R.id.lv);
		// Every row that shows the name is clicked; one is expected.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppWalk.shows(list.getChildAt(i), "Project team")) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The answer lists the picked group with its id and name and an empty users array.
				return "javascript:ok(eval({users:[],groups:[{grpid:'grp-project',grpname:'Project team'}]}))".equals(js());
			}
		});
	}

	/** An information card the page sends to a user goes out over IM with its link; the page hears of its arrival. */
	@Test
	public void sendInfoMsg() throws Exception {
		// bob logs in as a separate IM client so the test can read what the server delivers to
		// him.
		final ImPeer bob = ImPeer.login(servers, "bob", "bob123");
		call("sendInfoMsg", "{receivers:'bob@example',sourceId:'app-calendar',source:'Calendar',title:'Review at ten',"
				+ "subject:'Room 2',url:'http://127.0.0.1/apps/calendar/1',iconUrl:''}");
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions are polled together: the page's success answer, and a stanza
				// containing type="notify" reaching bob (take returns null until one has).
				return "javascript:ok('suceed')".equals(js()) && bob.take("type=\"notify\"") != null;
			}
		});
		// bob then asks for stored messages from id 0, so the card itself, with its url element,
		// is delivered and can be matched.
		bob.send("<session type=\"getmessage\" lastmsgid=\"0\"/>");
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bob.take("<url>http://127.0.0.1/apps/calendar/1</url>") != null;
			}
		});
		bob.close();
	}

	/** With no messages from the app yet, the page's error callback is told instead of opening the list. */
	@Test
	public void openAppMsgListOfAnAppWithoutMessages() throws Exception {
		call("openAppMsgList", "{appId:'app-calendar'}");
		// The error callback is called with an empty message.
		assertEquals("javascript:fail('')", js());
	}

	/** The page uploads a file the user chooses; it gets the file's name, size, type and address back. */
	@Test
	public void uploadFile() throws Exception {
		call("uploadFile", "{}");
		final ChooseFileActivity choose = walk.next(ChooseFileActivity.class).get();
		// The system-folder route is what fires the ACTION_GET_CONTENT intent that walk.nextSystem
		// waits for.
		choose.findViewById(R.id.viewChooseFromSystemFolder).performClick();
		Intent pick = walk.nextSystem(Intent.ACTION_GET_CONTENT);
		// The file is written to the app's cache dir and its file URI is returned as the picker's
		// result, as a file manager would.
		File file = new File(web.getCacheDir(), "minutes.txt");
		Files.write(file.toPath(), "Minutes of the review".getBytes(StandardCharsets.UTF_8));
		shadowOf(choose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		choose.findViewById(R.id.btnOK).performClick();
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The answer is awaited because the upload runs off the main thread; the name must
				// arrive before the offlinefile check below.
				return String.valueOf(js()).contains("\"name\":\"minutes.txt\"");
			}
		});
		assertTrue(js(), js().contains("offlinefile"));
	}

	/** The page takes a photo with the camera (played here) and has it posted to its own address. */
	@Test
	public void captureAPhotoAndPostIt() throws Exception {
		String post = "http://127.0.0.1:" + servers.httpPort() + "/upcustompic.php";
		call("capture", "{type:'1',posturl:'" + post + "'}");
		// The app reads the photo from FilePaths.getCameraSaveFilePath rather than from the result
		// intent. That is why a 40x30 PNG is written there first and the result below carries null
		// data.
		Intent camera = walk.nextSystem(MediaStore.ACTION_IMAGE_CAPTURE);
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(FilePaths.getCameraSaveFilePath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The answer is polled until the upload's JSON reports "uploaded":true.
				return String.valueOf(js()).contains("\"uploaded\":true");
			}
		});
	}

	/** The page starts a meeting: the request goes to the conferencing module and the page hears it went. */
	@Test
	public void startMeeting() throws Exception {
		call("startMeeting", "{vender:'tang',type:'join',id:'3001',userid:'1001',password:'81234567',defaultname:'Alice'}");
		// This answer is loaded into the view as a javascript: URL rather than evaluated, so
		// getLastLoadedUrl is read instead of js().
		assertEquals("javascript:ok('')", shadowOf(view).getLastLoadedUrl());
	}

	/** Links the page follows: a phone number opens the dialler, an address the mail app, a document the phone's viewer; others load in the page. */
	@Test
	public void linksToPhoneMailAndDocuments() throws Exception {
		// Links are fed straight to the WebViewClient, as the view would when the page follows
		// them.
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.shouldOverrideUrlLoading(view, "tel:10086");
		assertEquals("tel:10086", walk.nextSystem(Intent.ACTION_DIAL).getDataString());
		client.shouldOverrideUrlLoading(view, "mailto:bob@example.com");
		// A mailto link goes out wrapped in a chooser; the inner intent carries the address.
		Intent mail = walk.nextSystem(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:bob@example.com", mail.getDataString());
		String doc = page.replace("apps/calendar", "files/plan.pdf");
		client.shouldOverrideUrlLoading(view, doc);
		assertEquals(doc, walk.nextSystem(Intent.ACTION_VIEW).getDataString());
		String other = page.replace("apps/calendar", "report/week.html");
		client.shouldOverrideUrlLoading(view, other);
		// An ordinary page address is not handed off but loaded in the same WebView.
		assertEquals(other, shadowOf(view).getLastLoadedUrl());
	}

	/** Past its hint, the app floats tools over the phone: they make the page's text bigger and close the app. */
	@Test
	public void floatingToolsZoomAndClose() throws Exception {
		// Dismissing the hint is what puts the floating tools up.
		web.findViewById(R.id.hint_screen_bnt).performClick();
		final View[] tools = new View[1];
		// The tools are added to the window manager as their own window, not to the activity's
		// views, so they are found among its views. tools is an array only so the anonymous
		// Callable can hand the view back.
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
				for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
					if (v instanceof FloatViewWeb) {
						tools[0] = v;
					}
				}
				return tools[0] != null;
			}
		});
		// The ball opens the panel; one tap on bigger is expected to raise the text zoom to 120.
		tools[0].findViewById(R.id.webfv_ball).performClick();
		tools[0].findViewById(R.id.webfv_left_bigger_rl).performClick();
		// Idling runs the work the clicks posted before the zoom and the finish are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(120, view.getSettings().getTextZoom());
		tools[0].findViewById(R.id.webfv_left_exit_rl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** The page prompts the command; the app's answer is run on the main thread. */
	private void call(String command, String json) throws Exception {
		// The payload is strict JSON, UTF-8 encoded, then base64 with NO_WRAP so it holds no line
		// breaks.
		String payload = Base64.encodeToString(new JSONObject(json).toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		// Nothing is done with the prompt's result; the tests read the bridge's effects through
		// js() and started().
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		});
		// ok and fail are the names of the page's success and error callbacks, which is why the
		// bridge's answers read javascript:ok(...) or javascript:fail(...).
		shadowOf(view).getWebChromeClient().onJsPrompt(view, page, "", "gocom_exec###" + command + "###" + payload + "###ok###fail", result);
		// Idling runs what the bridge posted to the main thread; work on other threads still needs
		// walk.await.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The script the app last ran in the page. */
	private String js() {
		// Callers that may look before any script has run wrap this in String.valueOf.
		return shadowOf(view).getLastEvaluatedJavascript();
	}

	/** The last activity the browser started, which must be of the class. */
	private Intent started(Class<? extends Activity> cls) {
		Intent intent;
		// Drains the queue of started activities, skipping intents with no component, such as
		// system intents, or with another class. Skipped intents are consumed, and if nothing
		// matches an AssertionError is thrown.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}
}
