package com.cydelix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.sdk.TransitActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.address_books.UserWalk;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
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
 * The app from its start: the launcher, alice's login, the Work tab's Calendar app, whose page
 * asks the app to start meetings (the bridge's startMeeting with the meeting's id, user id, name
 * and code); the audio choice of TransitActivity and the meeting screen, shown by the host. The
 * conference's REST stand-in listens where the manifest's gnet.*HostUrl meta-data point. The other
 * participants of the conference are Peers: engine clients of the same conference.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppWalk.NoSdkSandbox.class, AppWalk.TabParent.class })
public abstract class MeetingTestBase {
	/** The seed meeting: pcode1 (host), pcode2 (attendees), its host's user id. */
	static final String HOST_CODE = "81234567", ATTENDEE_CODE = "61234567", HOST_ID = "1001";
	/** The port of the manifest's gnet.*HostUrl meta-data (http://localhost:9920). */
	private static final int MEETING_PORT = 9920;

	protected StandInServers servers;
	protected Application app;
	protected UserWalk user;
	/** The Calendar app's page. */
	private WebView page;
	private final List<Peer> peers = new ArrayList<Peer>();

	/** The clock of the buttons' tap throttles (RxJava's computation scheduler). */
	protected final TestScheduler clock = new TestScheduler();

	/** Alice starts the app, logs in and opens the Calendar app from the Work tab. */
	@Before
	public void openTheCalendar() throws Exception {
		// Every computation-scheduler lookup returns the shared clock. Time-based operators there
		// then stand still until clickLater or a test advances the clock.
		RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
			@Override
			public Scheduler call(Scheduler scheduler) {
				return clock;
			}
		});
		app = RuntimeEnvironment.getApplication();
		// the device is on Wi-Fi from the start
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		servers = StandInServers.start(0, 0, MEETING_PORT, Paths.get("stubs/server/seed.xml"),
				Paths.get("stubs/server/im-rsa.key"), true);
		user = new UserWalk(servers);
		user.login("alice", "alice123");
		user.walk.tab("work", com.gocom.zhixuntong.R.id.main_tab_apps, "Calendar");
		// The first shown TextView whose text is exactly "Calendar" is used. get() throws if the
		// Work tab shows none.
		View calendar = find(user.main.getWindow().getDecorView(), TextView.class).stream()
				.filter(t -> t.isShown() && "Calendar".equals(t.getText().toString())).findFirst().get();
		// The label itself may have no click listener, so the walk climbs to the nearest ancestor
		// that has one.
		while (!calendar.hasOnClickListeners()) {
			calendar = (View) calendar.getParent();
		}
		click(calendar);
		page = (WebView) user.next(NewNetAppWebViewActivity.class).findViewById(com.gocom.zhixuntong.R.id.netAppWebView);
	}

	@After
	public void stopServers() {
		// The user and the app stop first, then the conference is released and the presenter
		// detached. Only after that are the peers' conferences deleted.
		user.stop();
		MainBusiness.getInstance().releaseConf();
		MainBusiness.getInstance().setMeetingPresenter(null);
		for (Peer p : peers) {
			p.conference.delete();
		}
		// Callbacks posted by the deletions run here, while the RxJava hooks are still set. Reset
		// then restores the real schedulers for the next test.
		idle();
		RxJavaHooks.reset();
	}

	/** The device's Wi-Fi comes or goes; the system tells the app. */
	protected void network(boolean connected) {
		network(ConnectivityManager.TYPE_WIFI, connected);
	}

	/** The device's network of that type (ConnectivityManager.TYPE_*) comes or goes. */
	protected void network(int type, boolean connected) {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected flag sets both the detailed state and isConnected. The broadcast that
		// follows is what lets the app's receivers learn of the change.
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	protected static void idle() {
		// Runs every main-looper task due now without moving the looper's clock, so delayed tasks
		// stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a drawing frame pass, which lays out what changed. */
	protected static void frame() {
		// Moving the main looper 20 ms forward runs the tasks delayed within that window, such as
		// layout passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the host until the condition holds; the REST calls answer from other threads. */
	protected void await(Callable<Boolean> condition) throws Exception {
		user.await(condition);
	}

	/** Makes one of the module's REST calls, as another client would, and waits for its answer. */
	protected <T> T answer(Consumer<BaseSubscriber<T>> request) throws Exception {
		// The success callback collects the answer. A refusal fails the test with its code, and
		// the first answer is returned once one has arrived.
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
		// Null comes back when no dialog was shown, when the last one is no longer showing, or
		// when the id names no TextView in it.
		View text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
		return text instanceof TextView ? ((TextView) text).getText().toString() : null;
	}

	/**
	 * The Calendar page asks the app to start the meeting: the bridge's startMeeting with the
	 * meeting's id, the user id, name and code (none: the id stands for it) that its server gave.
	 */
	protected void startMeeting(String meetingId, String userId, String name, String code) {
		// The values are put in as they are. For example, meeting 61234567 for user 1002 gives
		// id:'61234567', userid:'1002' and an empty password.
		String meeting = "{vender:'tang',type:'join',id:'" + meetingId + "',userid:'" + userId + "',password:'" + code
				+ "',defaultname:'" + name + "'}";
		// The bridge reads a prompt made of command, method, Base64 argument and the two callback
		// names, joined by "###". NO_WRAP keeps the Base64 on one line, and the prompt's result is
		// ignored.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, shadowOf(page).getLastLoadedUrl(), "", "gocom_exec###startMeeting###"
				+ Base64.encodeToString(meeting.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "###ok###fail",
				new JsPromptResult(result -> { }));
		idle();
	}

	/** The Calendar page asks to start the seed meeting with the given code; returns the first screen the join opens. */
	protected TransitActivity requestJoin(String userId, String name, String code) throws Exception {
		// The meeting id is always the attendee code. The code argument only carries the host
		// code, or nothing for an attendee.
		startMeeting(ATTENDEE_CODE, userId, name, code);
		return user.next(TransitActivity.class);
	}

	/** Joins as a user does: the Calendar page, network voice in the audio choice, the meeting screen. */
	protected MeetingActivity join(String userId, String name, String code) throws Exception {
		requestJoin(userId, name, code);
		// The latest dialog is the audio choice, and choosing network voice leads to the meeting
		// screen.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_audio_choose_voip));
		return user.next(MeetingActivity.class);
	}

	/** Taps again after the button's throttle time. */
	protected void clickLater(View v) throws Exception {
		// Two seconds on the test clock move past the button's throttle, so the next tap is not
		// dropped.
		clock.advanceTimeBy(2, TimeUnit.SECONDS);
		click(v);
	}

	/** Taps the view; the host takes a turn (what the tap started, a permission asked). */
	protected void click(View v) throws Exception {
		assertNotNull(v);
		v.performClick();
		// await with an always-true condition still gives the host one turn, for work the tap
		// started elsewhere. The idle then runs what that work posted.
		await(() -> true);
		idle();
	}

	/** The texts shown in the views with that id under root, in layout order. */
	protected static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<String>();
		// A subtree that is not VISIBLE, the root included, adds nothing, so hidden labels never
		// count.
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
	protected void listFunction(MeetingActivity m, int name) throws Exception {
		click(m.findViewById(R.id.meeting_user_list_btn));
		ViewGroup bar = (ViewGroup) m.findViewById(R.id.gnet_user_list_func_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Each child of the function bar is searched for a name label with exactly the
			// resource's text, and the first match is tapped.
			if (texts(bar.getChildAt(i), R.id.gnet_user_list_func_name).contains(m.getString(name))) {
				click(bar.getChildAt(i));
				return;
			}
		}
		fail("no function " + m.getString(name));
	}

	/** Dials the digits on the app's dial page of that class; the page closes with its result. */
	protected void dial(Class<? extends Activity> dialPage, String digits) throws Exception {
		Activity a = user.next(dialPage);
		int[] keys = {R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5,
				R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9};
		for (char c : digits.toCharArray()) {
			// c - '0' turns a digit into the key's index: '9' picks tv_num9. A non-digit character
			// would fall outside the array.
			click(a.findViewById(keys[c - '0']));
		}
		click(a.findViewById(R.id.image_dailing));
		// The page must close after the dial key, which is how it hands its result back.
		user.closes(a);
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

	/** The view of that class the app shows over other apps, in a window of its own. */
	protected <T extends View> T floating(Class<T> cls) {
		// Scans the views added straight to the window manager, where floating views live, and
		// returns the first one of the class.
		for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (cls.isInstance(v)) {
				return cls.cast(v);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName() + " shown");
	}

	/** Another participant's client in the conference the module joined. */
	protected Peer peer(long userId, String name, long roles) {
		Peer p = new Peer();
		// The Peer is its own conference's sink. Its callbacks fill sessions and events as the
		// engine reports them.
		p.conference = GNetTangSDKWrapper.getGNetTangService().createConference(p);
		p.conference.joinConference(TangSdkApp.getmCmdLine().getConfId(), TangSdkApp.getmCmdLine().getConfTitle(),
				userId, name, roles);
		// Kept so that stopServers deletes the conference. The idle lets the join's callbacks
		// arrive before the caller goes on.
		peers.add(p);
		idle();
		return p;
	}

	// Stores one session per type as onSessionCreated reports it, and logs user, end and data
	// callbacks as short strings such as "removed Bob" or "ended <reason>".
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

		/**
		 * Unchecked cast to the type the caller names. It is null until the engine has created a
		 * session of that type for this peer.
		 */
		@SuppressWarnings("unchecked")
		<T> T session(GNetTangSessionType type) {
			return (T) sessions.get(type);
		}
	}
}
