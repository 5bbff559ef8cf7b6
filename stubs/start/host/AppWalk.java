package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.VersionManager;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.PublicDatabaseManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.login_step.NetworksettingsActivity;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.activity.login_step.StartActivity;
import com.garbenor.gocom.activity.message_center.ChatActivity;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.gocom.utils.NotificationUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.gocom.zhixuntong.R;
import com.yanzhenjie.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Robolectric as the app's host, and the start as a user walks it. The host part plays Android's
 * system for the app Robolectric made from the manifest: it starts the activities and services the
 * app asks for, hands an activity's result to the one that started it for a result, lets the user
 * allow the permissions asked, has the external storage mounted as a phone has it, and runs the
 * main looper as far in time
 * as really passed (the IM replies come over real sockets). The walk: the launcher, the login
 * screen, the network settings of its "more" sheet, the login, the main screen's tabs. Each screen
 * reached is told to a Screens listener. StartToMainScreenTest and AppTour take this walk.
 */
public class AppWalk {

	/** Told of each screen reached, once it shows what it waited for. */
	public interface Screens {
		void reached(String name, Activity activity);
	}

	/**
	 * Robolectric's host has no SDK sandbox; ActivityThread.startActivityNow, which the main
	 * screen's tabs (LocalActivityManager) go through, asks it. An activity of the app is none.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * Robolectric's activity answers getParent() from a field only tests set; an activity that an
	 * activity group (a main-screen tab) starts has its parent where Android's attach put it.
	 * Its result leaves with finish(), as Android sends it then: a copy that later changes of its
	 * extras don't reach.
	 */
	@Implements(Activity.class)
	public static class TabParent extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			return ReflectionHelpers.getField(real, "mParent");
		}

		@Implementation
		@Override
		protected void finish() {
			if (getResultIntent() != null) {
				Parcel sent = Parcel.obtain();
				getResultIntent().writeToParcel(sent, 0);
				sent.setDataPosition(0);
				real.setResult(getResultCode(), Intent.CREATOR.createFromParcel(sent));
				sent.recycle();
			}
			super.finish();
		}
	}

	/** The app's users' phones are set to simplified Chinese (values/); Robolectric's is English. */
	private static final String PHONE = "+zh-rCN";
	private static final long TIMEOUT = 20000;
	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

	private final Screens screens;
	private final List<Intent> started = new ArrayList<Intent>();
	/** The intents the app started for a result, with the screen that asked (the one on top then). */
	private final Map<Intent, Activity> callers = new HashMap<Intent, Activity>();
	/** The activities shown: stop() closes those still open, so none outlives its test. */
	private final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private long lastIdle = System.currentTimeMillis();
	private ActivityController<NewLoginActivity> login;
	private ActivityController<MainActivity> main;

	public AppWalk(Screens screens) {
		this.screens = screens;
		RuntimeEnvironment.setQualifiers(PHONE);
		// Each walk is a new run of the app, so a new process: the helper that keeps the
		// application's context statically must not keep the application of an earlier run.
		ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "instance", null);
		// Nor the pinned chats' manager the preferences of an earlier run.
		ReflectionHelpers.setStaticField(TopRecentChatManager.class, "sInstance", null);
		// Nor the version holder what an earlier run was told of a newer version.
		ReflectionHelpers.setStaticField(VersionManager.class, "versionManager", null);
		// Nor the notifier the notification manager of an earlier run.
		ReflectionHelpers.setStaticField(NotificationUtils.class, "instance", null);
		// Nor the conference module the application of an earlier run: it comes up with this run's (GoComMeeting.initMeeting).
		ReflectionHelpers.setStaticField(TangSdkApp.class, "mAppContext", null);
		// Nor the chats the mark of a long press in an earlier run, which would swallow the next tap on a link.
		ChatActivity.tagOfNotClick = false;
		// Nor the file provider the folders of an earlier run (it keeps them per authority).
		ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		// Nor the event bus the requests of an earlier run still waiting on its closed connection,
		// into which it would fold this run's same request (the session list, say).
		AndroidEventManager bus = AndroidEventManager.getInstance();
		synchronized (bus) {
			ReflectionHelpers.<List<?>>getField(bus, "mRunningEvents").clear();
			// Nor its listeners the application of an earlier run, which goes with its process.
			for (List<?> listeners : ReflectionHelpers.<Map<Integer, List<?>>>getField(bus, "mMapCodeToListeners").values()) {
				listeners.removeIf(l -> l instanceof Application && l != RuntimeEnvironment.getApplication());
			}
		}
		// Nor the card caches the users and vCards of an earlier run, nor its vCard requests still
		// waiting on a closed connection (it asks once per user while one runs).
		ReflectionHelpers.<Map<?, ?>>getField(VCardProvider.getInstance(), "mMapLoadingId").clear();
		ReflectionHelpers.<Map<?, ?>>getField(VCardProvider.getInstance(), "mMapIdToVCard").clear();
		ReflectionHelpers.<Map<?, ?>>getField(GCUserBaseInfoProvider.getInstance(), "mMapIMUserToUserBaseInfo").clear();
		// Nor the users' database the helper of an earlier run, whose folder is gone: the application opens this run's.
		PublicDatabaseManager users = PublicDatabaseManager.getInstance();
		ReflectionHelpers.setField(users, "mDBHelper", null);
		users.initial(RuntimeEnvironment.getApplication());
		// The phone's external storage is mounted, as the system reports it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Taps the launcher icon (the storage permission it asks for is allowed); returns the login screen. */
	public NewLoginActivity launch() throws Exception {
		return launch(null);
	}

	/** Opens the launcher with the intent (a link, say; null: the icon); returns the login screen. */
	public NewLoginActivity launch(Intent intent) throws Exception {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, intent).setup();
		shown.add(start);
		screens.reached("launcher", start.get());
		login = next(NewLoginActivity.class);
		screens.reached("login", login.get());
		return login.get();
	}

	/** The login screen's "more" sheet, network settings: types the server and domain and saves. */
	public void setServer(String address, int port, String domain) throws Exception {
		login.get().findViewById(R.id.more_bt).performClick();
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) sheet.getChildAt(0)).getChildAt(0).performClick();
		login.pause().stop();
		ActivityController<NetworksettingsActivity> net = next(NetworksettingsActivity.class);
		type(net.get(), R.id.etNetworkServerAddress, address);
		type(net.get(), R.id.etNetworkServerPort, String.valueOf(port));
		type(net.get(), R.id.etNetworkLoginDomain, domain);
		screens.reached("network settings", net.get());
		net.get().findViewById(R.id.sure_tv).performClick();
		if (!net.get().isFinishing()) {
			throw new AssertionError("the network settings were not saved");
		}
		net.pause().stop().destroy();
		login.restart().start().resume();
	}

	/** Types the user and password on the login screen and taps login; returns the main screen. */
	public MainActivity login(String user, String password) throws Exception {
		type(login.get(), R.id.etUserName, user);
		type(login.get(), R.id.etPwd, password);
		screens.reached("login filled", login.get());
		login.get().findViewById(R.id.btnSignIn).performClick();
		main = next(MainActivity.class);
		if (!login.get().isDestroyed()) {
			login.pause().stop().destroy();
		}
		return main.get();
	}

	/** Taps a tab of the main screen and waits until the screen shows the text. */
	public void tab(String name, int tabId, final String text) throws Exception {
		main.get().findViewById(tabId).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shows(main.get().getWindow().getDecorView(), text);
			}
		});
		screens.reached(name, main.get());
	}

	/** Closes the activities still open and ends the services the app started, as the system does when the app goes. */
	public void stop() {
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (!shown.get(i).get().isDestroyed()) {
				shown.get(i).close();
			}
		}
		for (ServiceController<? extends Service> s : services.values()) {
			s.destroy();
		}
		services.clear();
		idle();
	}

	/**
	 * Taps the view whose click ends the app's process (System.exit), and ends it as Android does:
	 * the activities and services close; the screen the app asked for last starts, as the system
	 * starts it again in a new process, with next().
	 */
	public void tapEndingTheProcess(View v) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			v.performClick();
			throw new AssertionError("the process did not end");
		} catch (SecurityException ended) {
			// the process ended here
		} finally {
			System.setSecurityManager(null);
		}
		stop();
		// the new process has the phone's configuration, whatever the old one changed in its own
		RuntimeEnvironment.setQualifiers(PHONE);
	}

	/** Whether a shown text view under v holds the text. */
	public static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (shows(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The next activity of that class the app starts, started as the system does: one of that
	 * class on top (the intent asks for single top) or shown (it asks to reorder it to the front)
	 * gets the intent (onNewIntent) in place of a new one.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Activity> ActivityController<T> next(final Class<T> cls) throws Exception {
		final Intent[] found = new Intent[1];
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Intent intent : started) {
					if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
						found[0] = intent;
						started.remove(intent);
						return true;
					}
				}
				return false;
			}
		});
		for (int i = shown.size() - 1; i >= 0; i--) {
			Activity a = shown.get(i).get();
			if (a.isFinishing() || a.isDestroyed()) {
				continue;
			}
			// Only the reorder-to-front and single-top flags are looked at. Other launch flags,
			// such as clear-top, are ignored here. Android honours them: clear-top, for instance,
			// finishes the activities above the one it reuses.
			if (a.getClass() == cls && (found[0].getFlags() & (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
				ActivityController<T> forward = (ActivityController<T>) shown.remove(i);
				shown.add(forward);
				return forward.newIntent(found[0]);
			}
			if ((found[0].getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0) {
				break;
			}
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, found[0]).setup();
		shown.add(controller);
		return controller;
	}

	/** The next intent the app starts for a screen of the system's (the camera, the gallery), by its action. */
	public Intent nextSystem(final String action) throws Exception {
		final Intent[] found = new Intent[1];
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Intent intent : started) {
					if (action.equals(intent.getAction())) {
						found[0] = intent;
						started.remove(intent);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Runs the host, a turn at least, until the condition holds; fails after TIMEOUT. */
	public void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		do {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; activities started and not shown: " + started);
			}
			Thread.sleep(20);
			idle();
		} while (!condition.call());
	}

	/**
	 * One turn of the host: the main looper runs as far as real time went on; the services asked
	 * to stop are destroyed, those asked for are created and started, those that stopped
	 * themselves destroyed, the others listed as running; a permission request is shown and the user allows it; the other
	 * activities asked for wait for next(); one that finished hands its result on if it was asked
	 * for a result, and is destroyed.
	 */
	@SuppressWarnings("unchecked")
	private void idle() {
		long now = System.currentTimeMillis();
		// The main looper moves on only when a turn runs, from await() and stop(), by the real
		// time since the last turn. On Android it runs on its own, so here a task the app posts
		// waits until the next turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastIdle));
		lastIdle = now;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
			if (s != null) {
				// A service asked to stop is destroyed here even while a client is still bound to
				// it. On Android, a service that was also bound stays until its last bound client
				// unbinds.
				s.destroy();
			}
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(name);
			try {
				if (s == null) {
					s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, s);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// Every start command gets flags 0 and start id 1. Android gives each start of a
			// running service a new, higher start id.
			s.withIntent(intent).startCommand(0, 1);
		}
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext();) {
			ServiceController<? extends Service> s = it.next();
			if (shadowOf(s.get()).isStoppedBySelf()) {
				it.remove();
				s.destroy();
			} else {
				// Only the component is filled in. The process, pid and start time that Android
				// reports for a running service stay at their defaults.
				ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
				info.service = new ComponentName(s.get(), s.get().getClass());
				running.add(info);
			}
		}
		// the system lists the services that run
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
		Activity top = null;
		for (ActivityController<?> c : shown) {
			if (!c.get().isFinishing() && !c.get().isDestroyed()) {
				top = c.get();
			}
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
				continue; // the system's dialog: allow() answers it
			} else if (intent.getComponent() != null && PermissionActivity.class.getName().equals(intent.getComponent().getClassName())) {
				allow(Robolectric.buildActivity(PermissionActivity.class, intent).setup().get());
			} else {
				started.add(intent);
				if (requestCode(intent) >= 0) {
					callers.put(intent, top);
				}
			}
		}
		// an activity that finished hands its result to the one that started it for a result, and is destroyed
		for (ActivityController<?> c : new ArrayList<ActivityController<?>>(shown)) {
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				Activity caller = callers.remove(c.getIntent());
				if (caller != null && !caller.isDestroyed()) {
					shadowOf(caller).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				c.close();
			}
		}
	}

	/** The request code the app started the intent with (-1: none), as the system keeps it. */
	private static int requestCode(Intent intent) {
		Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		Object asked = ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, intent));
		return ReflectionHelpers.<Integer>getField(asked, "requestCode");
	}

	/** The user taps "allow" on the system's permission dialog. */
	private void allow(Activity asking) {
		ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		System.out.println("allowed " + Arrays.toString(request.requestedPermissions));
	}
}
