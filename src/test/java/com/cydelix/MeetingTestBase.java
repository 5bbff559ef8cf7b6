package com.cydelix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.sdk.TransitActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.HostUrls;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.address_books.UserWalk;
import com.garbenor.utils.GoComMeeting;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangConference;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import host.AppWalk;
import standin.StandInServers;

/**
 * Starts the stand-in servers, brings the module up in the app as the messenger does
 * (GoComMeeting.initMeeting) with its hosts pointed at the REST stand-in, and joins meetings as a
 * user does: the bridge, the audio choice of TransitActivity, the meeting screen; or from the
 * launcher, as alice through the Calendar app's page (startFromCalendar). The other participants
 * of the conference are Peers: engine clients of the same conference.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppWalk.NoSdkSandbox.class, AppWalk.TabParent.class })
public abstract class MeetingTestBase {
	/** The seed meeting: pcode1 (host), pcode2 (attendees), its host's user id. */
	static final String HOST_CODE = "81234567", ATTENDEE_CODE = "61234567", HOST_ID = "1001";

	protected StandInServers servers;
	protected Application app;
	protected Activity messenger;
	private final List<ActivityController<? extends Activity>> screens =
			new ArrayList<ActivityController<? extends Activity>>();
	private final List<Peer> peers = new ArrayList<Peer>();
	private UserWalk user;

	/** The clock of the buttons' tap throttles (RxJava's computation scheduler). */
	protected final TestScheduler clock = new TestScheduler();

	@Before
	public void startServers() throws Exception {
		RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
			@Override
			public Scheduler call(Scheduler scheduler) {
				return clock;
			}
		});
		app = RuntimeEnvironment.getApplication();
		servers = StandInServers.startForTest();
		// Each test is a fresh start of the app: the module comes up again in this test's app.
		Field started = TangSdkApp.class.getDeclaredField("mAppContext");
		started.setAccessible(true);
		started.set(null, null);
		GoComMeeting.initMeeting(app);
		String url = "http://localhost:" + servers.meetingPort();
		TangSdkApp.setHostUrls(new HostUrls(url, url, url, url, url));
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.CALL_PHONE);
		// the device is on Wi-Fi from the start
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		messenger = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServers() {
		if (user != null) {
			user.stop();
		}
		for (ActivityController<? extends Activity> screen : screens) {
			if (!screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		MainBusiness.getInstance().releaseConf();
		MainBusiness.getInstance().setMeetingPresenter(null);
		for (Peer p : peers) {
			p.conference.delete();
		}
		idle();
		servers.stop();
		RxJavaHooks.reset();
	}

	/** The device's Wi-Fi comes or goes; the system tells the app. */
	protected void network(boolean connected) {
		network(ConnectivityManager.TYPE_WIFI, connected);
	}

	/** The device's network of that type (ConnectivityManager.TYPE_*) comes or goes. */
	protected void network(int type, boolean connected) {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a drawing frame pass, which lays out what changed. */
	protected static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper until the condition holds; the REST calls answer from other threads. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(5);
		}
	}

	/** The next activity the app started, once the REST answers brought it. */
	protected Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Makes one of the module's REST calls, as another client would, and waits for its answer. */
	protected static <T> T answer(Consumer<BaseSubscriber<T>> request) throws Exception {
		final List<T> answers = new ArrayList<T>();
		request.accept(new BaseSubscriber<T>() {
			@Override
			public void onSuccess(T t) {
				answers.add(t);
			}

			@Override
			public void onFailed(int code, String message, Object data) {
				fail("refused " + code);
			}
		});
		await(() -> !answers.isEmpty());
		return answers.get(0);
	}

	/** The text of the view with that id in the dialog shown last, or null. */
	protected static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
		return text instanceof TextView ? ((TextView) text).getText().toString() : null;
	}

	/** Asks the bridge to join the seed meeting with the given code; returns the first screen opened. */
	protected Intent requestJoin(String userId, String name, String code) throws Exception {
		GoComMeeting.joinMeeting(messenger, "standin", ATTENDEE_CODE, userId, name, code);
		return nextStarted();
	}

	/** Joins as a user does: the bridge, network voice in the audio choice, the meeting screen. */
	protected MeetingActivity join(String userId, String name, String code) throws Exception {
		open(requestJoin(userId, name, code));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_audio_choose_voip));
		return (MeetingActivity) open(nextStarted());
	}

	/**
	 * Alice's way into the meeting she hosts: the launcher, her login, the Work tab's Calendar app,
	 * whose page asks the app to start the meeting, and network voice in the audio choice.
	 */
	protected MeetingActivity startFromCalendar() throws Exception {
		user = new UserWalk();
		user.login("alice", "alice123");
		user.walk.tab("work", com.gocom.zhixuntong.R.id.main_tab_apps, "Calendar");
		View calendar = find(user.main.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> t.isShown() && "Calendar".equals(t.getText().toString())).findFirst().get();
		while (!calendar.hasOnClickListeners()) {
			calendar = (View) calendar.getParent();
		}
		click(calendar);
		WebView page = (WebView) user.next(NewNetAppWebViewActivity.class).findViewById(com.gocom.zhixuntong.R.id.netAppWebView);
		String meeting = "{vender:'tang',type:'join',id:'3001',userid:'" + HOST_ID + "',password:'" + HOST_CODE
				+ "',defaultname:'Alice'}";
		shadowOf(page).getWebChromeClient().onJsPrompt(page, shadowOf(page).getLastLoadedUrl(), "", "gocom_exec###startMeeting###"
				+ Base64.encodeToString(meeting.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "###ok###fail",
				new JsPromptResult(result -> { }));
		user.next(TransitActivity.class);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_audio_choose_voip));
		return user.next(MeetingActivity.class);
	}

	/** Shows the screen the intent names, as the system does for a started activity. */
	protected Activity open(Intent intent) throws Exception {
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		screens.add(screen);
		screen.setup();
		idle();
		return screen.get();
	}

	/** Taps again after the button's throttle time. */
	protected void clickLater(View v) {
		clock.advanceTimeBy(2, TimeUnit.SECONDS);
		click(v);
	}

	protected static void click(View v) {
		assertNotNull(v);
		v.performClick();
		idle();
	}

	/** The texts shown in the views with that id under root, in layout order. */
	protected static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<String>();
		if (root.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (root.getId() == id && root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/** Opens the participant list and taps the meeting function named by the string resource. */
	protected static void listFunction(MeetingActivity m, int name) {
		click(m.findViewById(R.id.meeting_user_list_btn));
		ViewGroup bar = (ViewGroup) m.findViewById(R.id.gnet_user_list_func_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (texts(bar.getChildAt(i), R.id.gnet_user_list_func_name).contains(m.getString(name))) {
				click(bar.getChildAt(i));
				return;
			}
		}
		fail("no function " + m.getString(name));
	}

	/** Dials the digits on the dial page the intent opens; returns the page's result. */
	protected Intent dial(Intent page, String digits) throws Exception {
		Activity a = open(page);
		int[] keys = {R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5,
				R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9};
		for (char c : digits.toCharArray()) {
			click(a.findViewById(keys[c - '0']));
		}
		click(a.findViewById(R.id.image_dailing));
		return shadowOf(a).getResultIntent();
	}

	/** The views of that class under root. */
	protected static <T> List<T> find(View root, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		if (cls.isInstance(root)) {
			out.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(find(((ViewGroup) root).getChildAt(i), cls));
			}
		}
		return out;
	}

	/** Another participant's client in the conference the module joined. */
	protected Peer peer(long userId, String name, long roles) {
		Peer p = new Peer();
		p.conference = GNetTangSDKWrapper.getGNetTangService().createConference(p);
		p.conference.joinConference(TangSdkApp.getmCmdLine().getConfId(), TangSdkApp.getmCmdLine().getConfTitle(),
				userId, name, roles);
		peers.add(p);
		idle();
		return p;
	}

	protected static class Peer extends IGNetTangConferenceSink {
		IGNetTangConference conference;
		final Map<GNetTangSessionType, IGNetTangBaseSession> sessions =
				new EnumMap<GNetTangSessionType, IGNetTangBaseSession>(GNetTangSessionType.class);
		final List<String> events = new ArrayList<String>();

		@Override
		public void onSessionCreated(GNetTangSessionType type, IGNetTangBaseSession session, int statusCode) {
			sessions.put(type, session);
		}

		@Override
		public void onUserAdded(IGNetTangUser user) {
			events.add("added " + user.getUserName());
		}

		@Override
		public void onUserRemoved(IGNetTangUser user) {
			events.add("removed " + user.getUserName());
		}

		@Override
		public void onConfEnded(TANG_LEFTCONF_REASON reason) {
			events.add("ended " + reason);
		}

		@Override
		public void onCustomizedDataReceived(long key, String data) {
			events.add("data " + key + "=" + data);
		}

		@SuppressWarnings("unchecked")
		<T> T session(GNetTangSessionType type) {
			return (T) sessions.get(type);
		}
	}
}
