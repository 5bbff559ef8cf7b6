/*
 * Plays one user of the app against a StandInServers instance. login() launches the app through
 * AppWalk and points it at the servers' IM port. Tests then tap, long-press, type and wait on
 * texts found in the screens' view trees. next() keeps a stack of started screens and pauses and
 * stops the one each new screen covers. closes() removes a finished screen and restarts, starts
 * and resumes the one below. The constructor replaces the static CipherUtils.publicRSA with the
 * servers' key, and stop() restores it, so every instance must be stopped.
 */
package com.garbenor.gocom.activity.address_books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.PictureBigClipActivity;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;

import org.jivesoftware.smack.util.CipherUtils;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;

import host.AppWalk;
import standin.StandInServers;

/**
 * A user logged in as alice against the stand-in servers, who taps texts on the screens the app
 * starts. AddressBookJobsTest, PersonalCentreJobsTest and ChatJobsTest walk with it.
 */
public class UserWalk {

	/**
	 * Read before the constructor body runs, so it holds the key from before this walk, which
	 * stop() puts back.
	 */
	private final String savedKey = CipherUtils.publicRSA;
	public final StandInServers servers;
	public final AppWalk walk;
	/**
	 * Set by login(). It stays null until then.
	 */
	public MainActivity main;
	/** the screens started by next(), the top first */
	private final Deque<ActivityController<? extends Activity>> shown = new ArrayDeque<ActivityController<? extends Activity>>();

	public UserWalk() throws Exception {
		this(StandInServers.startForTest());
	}

	/** A user of the app against these servers (stop() stops them). */
	public UserWalk(StandInServers servers) {
		this.servers = servers;
		// A static field, so the replacement holds for the whole process until stop().
		CipherUtils.publicRSA = servers.publicKey();
		// The callback does nothing. Screens are collected through next() instead.
		walk = new AppWalk(new AppWalk.Screens() {
			@Override
			public void reached(String name, Activity activity) {
			}
		});
	}

	/** Starts the app and logs in; returns the main screen. */
	public MainActivity login(String user, String password) throws Exception {
		walk.launch();
		// Set after launch and before login, so the login goes to the local IM port under the
		// domain example.
		walk.setServer("127.0.0.1", servers.imPort(), "example");
		main = walk.login(user, password);
		return main;
	}

	public void stop() {
		walk.stop();
		servers.stop();
		CipherUtils.publicRSA = savedKey;
	}

	/** The next screen of that class the app starts; the screen it covers goes to the background. */
	public <T extends Activity> T next(Class<T> cls) throws Exception {
		ActivityController<T> c = walk.next(cls);
		// Pushing the same controller twice would leave a copy behind when closes() removes it, so
		// a screen already on top is returned as it is.
		if (!shown.isEmpty() && shown.peek() == c) {
			return c.get(); // the screen on top got the intent
		}
		// A finishing top screen is left alone here; closes() destroys it.
		if (!shown.isEmpty() && !shown.peek().get().isFinishing()) {
			shown.peek().pause().stop();
		}
		shown.push(c);
		return c.get();
	}

	/** Waits until the screen closes itself; the one below it comes forward again. */
	public void closes(final Activity screen) throws Exception {
		// First waits for the app itself to finish the screen.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// Found by identity. The break right after remove ends the loop, so the deque is not
		// iterated after it changes.
		for (ActivityController<? extends Activity> c : shown) {
			if (c.get() == screen) {
				shown.remove(c);
				// The app may already have destroyed the screen.
				if (!screen.isDestroyed()) {
					c.pause().stop().destroy();
				}
				break;
			}
		}
		// Brings the screen below back through restart, start and resume, the order an uncovered
		// activity goes through. This is skipped if that screen is finishing too.
		if (!shown.isEmpty() && !shown.peek().get().isFinishing()) {
			shown.peek().restart().start().resume();
		}
	}

	/** Waits until the screen shows the text. */
	public void sees(final Activity activity, final String text) throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppWalk.shows(activity.getWindow().getDecorView(), text);
			}
		});
	}

	public void await(Callable<Boolean> condition) throws Exception {
		walk.await(condition);
	}

	/** Waits until the screen shows the text, then taps it as a user does (its row or button). */
	public void tap(Activity activity, String text) throws Exception {
		sees(activity, text);
		tap(activity.getWindow().getDecorView(), text);
	}

	/** Taps the text under root as a user does (its row or button). */
	public static void tap(View root, String text) {
		View v = find(root, text);
		// Climbs from the matched text to the first ancestor that can act. Inside a list, the row
		// is clicked through its AdapterView so the item listener gets the row's position and id.
		// Otherwise the nearest view with a click listener is clicked, for example a row layout
		// around a label.
		for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
			if (at.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) at.getParent();
				int position = list.getPositionForView(at);
				list.performItemClick(at, position, list.getItemIdAtPosition(position));
				return;
			}
			if (at.hasOnClickListeners()) {
				at.performClick();
				return;
			}
		}
		throw new AssertionError("nothing to tap at " + text);
	}

	/** Waits for a dialog that shows the text, then taps the text on it (a menu item, a button). */
	public void tapDialog(final String text) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest dialog is checked, so an older dialog still showing is never
				// searched.
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
			}
		});
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	/** Presses the list row showing the text for long. */
	public void longPress(Activity activity, String text) throws Exception {
		sees(activity, text);
		// Only list rows count here, unlike tap.
		for (View at = find(activity.getWindow().getDecorView(), text); at != null; at = (View) at.getParent()) {
			if (at.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) at.getParent();
				int position = list.getPositionForView(at);
				// Calls the list's long-click listener directly with the row's position and id, so
				// no press timing is involved.
				list.getOnItemLongClickListener().onItemLongClick(list, at, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Waits until the screen no longer shows the text. */
	public void gone(final Activity activity, final String text) throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !AppWalk.shows(activity.getWindow().getDecorView(), text);
			}
		});
	}

	/** Taps the view of that id in the list row that shows the text (a row's own button). */
	public void tapInRow(Activity activity, String text, int id) throws Exception {
		sees(activity, text);
		for (View at = find(activity.getWindow().getDecorView(), text); at != null; at = (View) at.getParent()) {
			// RecyclerView rows count as well as AdapterView rows. The id is searched only inside
			// the matched row, so the same id in other rows is never hit.
			if (at.getParent() instanceof AdapterView || at.getParent() instanceof RecyclerView) {
				at.findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Waits until the app shows the toast. */
	public void toast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Taps the button a screen adds on the right of its title bar. */
	public static void tapTitleRight(Activity activity) {
		// Reads the screen's private title-bar layout by its field name and takes the button to be
		// its last child.
		ViewGroup title = ReflectionHelpers.getField(activity, "mRelativeLayoutTitle");
		title.getChildAt(title.getChildCount() - 1).performClick();
	}

	/** Touches the view as a finger does: down, then up. */
	public static void touch(View v) {
		// A down at time 0 and an up at time 10, both at (1,1).
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Types the text into the field. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The shown text view under v whose text is the text, else the first that holds it. */
	private static View find(View v, String text) {
		// Exact matches are tried over the whole tree first. So Carol finds a view showing exactly
		// Carol even when an earlier view shows Bob,Carol.
		View exact = find(v, text, true);
		return exact != null ? exact : find(v, text, false);
	}

	private static View find(View v, String text, boolean exact) {
		// A view that isn't visible hides its whole subtree from the search.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView) {
			String shown = ((TextView) v).getText().toString();
			if (exact ? shown.equals(text) : shown.contains(text)) {
				return v;
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Depth-first in child order; the first match wins.
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Takes a photo with the camera from the screen's 拍照 choice, and keeps the whole of it in the clip screen. */
	public void photograph(Activity screen) throws Exception {
		tapDialog(screen.getString(R.string.photograph));
		Intent camera = walk.nextSystem(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera intent carries the output Uri. A 320 by 240 RGB JPEG is written there, as a
		// camera would, before RESULT_OK is handed back to the screen.
		try (OutputStream shot = screen.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		PictureBigClipActivity clip = next(PictureBigClipActivity.class);
		// Confirms the clip without changing it, then waits for the clip screen to finish.
		clip.findViewById(R.id.ok).performClick();
		closes(clip);
	}

	/** The texts of the conversation as its table holds them (the last page). */
	public static List<String> stored(String id, int fromType) {
		// The session id comes from StringUitls.getMd5String over the type and id. The read starts
		// at the last sequence id, which is why only the last page comes back.
		String sid = StringUitls.getMd5String(fromType, id);
		DBReadMessageParam param = new DBReadMessageParam(id, fromType, sid, GCApplication.getMessageLastSeqId(id, sid, fromType, ""));
		// Set to an empty list before the event runs, and read once runEvent returns.
		param.mMessages = new ArrayList<XMessage>();
		AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessage, param, true);
		List<String> texts = new ArrayList<String>();
		for (XMessage m : param.mMessages) {
			// Messages flagged as deleted are left out of the returned texts.
			if (!m.isMsgDelete()) {
				texts.add(m.getContent());
			}
		}
		return texts;
	}
}
