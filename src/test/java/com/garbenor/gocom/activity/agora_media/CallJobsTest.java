package com.garbenor.gocom.activity.agora_media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cydelix.TangSdkApp;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.address_books.OrganizationAddressBookActivity;
import com.garbenor.gocom.activity.address_books.UserWalk;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.improtocol.GroupApp;
import com.gocom.zhixuntong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import host.AppWalk;
import standin.ImPeer;
import standin.StandInServers;

/**
 * One-to-one calls between alice (the app) and bob (another device on the stand-in IM server):
 * the signalling runs over the IM stream as the app sends and reads it; the media engine is the
 * org.webrtc stand-in, which connects once both descriptions are set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = AppWalk.NoSdkSandbox.class)
public class CallJobsTest {

	private UserWalk user;
	private StandInServers servers;
	private AppWalk walk;
	private MainActivity main;
	private ImPeer bob;

	@Before
	public void start() throws Exception {
		// a fresh start of the app: the conferencing module comes up again in this test's app
		Field module = TangSdkApp.class.getDeclaredField("mAppContext");
		module.setAccessible(true);
		module.set(null, null);
		user = new UserWalk();
		servers = user.servers;
		walk = user.walk;
		main = user.login("alice", "alice123");
		bob = ImPeer.login(servers, "bob", "bob123");
		// the phone: a back and a front camera; the user lets the app use them and the microphone,
		// draw over other apps and change the ringer mode
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		ShadowSettings.setCanDrawOverlays(true);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(nm).setNotificationPolicyAccessGranted(true);
	}

	@After
	public void stop() {
		// the app's process ends with the test, and a call still open with it: its timers and
		// listeners would otherwise end a call of a later test
		WebRTCView open = callViewOrNull();
		if (open != null) {
			ReflectionHelpers.callInstanceMethod(open, "disconnect");
			ReflectionHelpers.callInstanceMethod(open, "onFinish");
		}
		bob.close();
		user.stop();
		WebRTCView.mUniqueTalking = false;
		WebRTCView.tagVA = null;
	}

	@Test
	public void videoCallFromChat() throws Exception {
		SingleChatActivity chat = openChat();
		tapPlugin(chat, 13);
		String request = bobGets("<va", "type=\"request\"");
		assertEquals("video", ImPeer.value(request, "va", "vatype"));
		String tag = ImPeer.value(request, "va", "tag");
		final WebRTCView call = callView();
		assertTrue(AppWalk.shows(call, "Bob"));

		bob.send(va("response-accept", "video", tag, ""));
		String offer = bobGets("<message", "type=\"sdp\"", "sdptype=\"offer\"");
		assertTrue(ImPeer.value(offer, "va", "sdp").contains("m=video"));
		bob.send(va("sdp", "video", tag, " sdptype=\"answer\" sdp=\"v=0\""));
		sees(call, RuntimeEnvironment.getApplication().getString(R.string.webrtc_videostatus));

		call.findViewById(R.id.cancle_video).performClick();
		bobGets("<va", "type=\"close\"", tag);
		closes();
	}

	/** Answered and ended within ten seconds; bob's next call, answered after them, is answered too. */
	@Test
	public void incomingVoiceCallAnswered() throws Exception {
		bob.send(va("request", "audio", "call-1", ""));
		WebRTCView call = callView();
		sees(call, RuntimeEnvironment.getApplication().getString(R.string.webrtc_invitevoice));
		call.findViewById(R.id.pickup_audio).performClick();
		bobGets("<va", "type=\"response-accept\"", "call-1");
		bob.send(va("sdp", "audio", "call-1", " sdptype=\"offer\" sdp=\"v=0\""));
		String answer = bobGets("<message", "type=\"sdp\"", "sdptype=\"answer\"");
		assertEquals("call-1", ImPeer.value(answer, "va", "tag"));
		sees(call, RuntimeEnvironment.getApplication().getString(R.string.webrtc_audiostatus));

		bob.send(va("close", "audio", "call-1", ""));
		closes();
		bob.send(va("request", "audio", "call-6", ""));
		callView();
		Thread.sleep(10000); // past ten seconds from the first answer
		callView().findViewById(R.id.pickup_audio).performClick();
		bobGets("<va", "type=\"response-accept\"", "call-6");
	}

	/** An incoming video call rings with the caller's name and the invitation. */
	@Test
	public void incomingVideoCallShowsCaller() throws Exception {
		bob.send(va("request", "video", "call-5", ""));
		WebRTCView call = callView();
		sees(call, "Bob");
		sees(call, RuntimeEnvironment.getApplication().getString(R.string.webrtc_invite));
	}

	@Test
	public void voiceCallRejectedByPeer() throws Exception {
		tapPlugin(openChat(), 12);
		String request = bobGets("<va", "type=\"request\"", "vatype=\"audio\"");
		callView();
		bob.send(va("response-reject", "audio", ImPeer.value(request, "va", "tag"), ""));
		closes();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.webrtc_reject), ShadowToast.getTextOfLatestToast());
	}

	/** Ringing here, alice answers on her other device: the server tells this one, which stops ringing. */
	@Test
	public void incomingCallAnsweredOnOtherDevice() throws Exception {
		bob.send(va("request", "video", "call-2", ""));
		callView();
		ImPeer otherDevice = ImPeer.login(servers, "alice", "alice123", "pc");
		try {
			otherDevice.send("<message type=\"p2p\" msgtype=\"va\" to=\"bob@example\" toname=\"Bob\" from=\"alice@example\""
					+ " fromname=\"Alice\" tag=\"a1\"><va type=\"response-accept\" vatype=\"video\" tag=\"call-2\"/></message>");
			closes();
		} finally {
			otherDevice.close();
		}
	}

	/** In a call with bob, carol calls: no second call, a note of her call in a chat with her. */
	@Test
	public void secondCallerWhileInCall() throws Exception {
		bob.send(va("request", "video", "call-3", ""));
		callView().findViewById(R.id.pickup_video).performClick();
		bobGets("<va", "type=\"response-accept\"", "call-3");
		ImPeer carol = ImPeer.login(servers, "carol", "carol123");
		try {
			carol.send("<message type=\"p2p\" msgtype=\"va\" to=\"alice@example\" toname=\"Alice\" from=\"carol@example\""
					+ " fromname=\"Carol\" tag=\"c1\"><va type=\"request\" vatype=\"audio\" tag=\"call-4\"/></message>");
			walk.tab("recent chats", R.id.main_tab_sessions, "Carol"); // a call note in a chat with her
			assertEquals(1, calls());
		} finally {
			carol.close();
		}
	}

	// ---------------------------------------------------------------- the user and bob

	private SingleChatActivity openChat() throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// what the login fetches: the rights (the call then is the first since the login)
				return GCApplication.getRights().contains("2");
			}
		});
		walk.tab("address book", R.id.main_tab_contacts, "组织架构");
		user.tap(main, "组织架构");
		OrganizationAddressBookActivity org = user.next(OrganizationAddressBookActivity.class);
		user.tap(org, "Development");
		user.tap(org, "Bob");
		user.tap(user.next(DetailUserActivity.class), "发消息");
		return user.next(SingleChatActivity.class);
	}

	/** Taps "+" and the plugin of that type, and says yes. */
	private void tapPlugin(final SingleChatActivity chat, final int type) throws Exception {
		chat.findViewById(R.id.btnAdd).performClick();
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return plugin(chat.getWindow().getDecorView(), type) != null;
			}
		});
		plugin(chat.getWindow().getDecorView(), type).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static View plugin(View v, int type) {
		Object app = v.getTag(R.string.xeditsView);
		if (app instanceof GroupApp && ((GroupApp) app).getLocaltionType() == type) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = plugin(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What bob's device sends for the call tagged so (extra attributes as written). */
	private static String va(String type, String vatype, String tag, String extra) {
		return "<message type=\"p2p\" msgtype=\"va\" to=\"alice@example\" toname=\"Alice\" from=\"bob@example\" fromname=\"Bob\""
				+ " tag=\"b" + System.nanoTime() + "\"><va type=\"" + type + "\" vatype=\"" + vatype + "\" tag=\"" + tag
				+ "\" device=\"mobile\"" + extra + "/></message>";
	}

	private String bobGets(final String... parts) throws Exception {
		final String[] got = new String[1];
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				got[0] = bob.take(parts);
				return got[0] != null;
			}
		});
		return got[0];
	}

	private void sees(final View v, final String text) throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppWalk.shows(v, text);
			}
		});
	}

	/** The call window the app shows over everything. */
	private WebRTCView callView() throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return callViewOrNull() != null;
			}
		});
		return callViewOrNull();
	}

	private void closes() throws Exception {
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return callViewOrNull() == null;
			}
		});
	}

	private static int calls() {
		int n = 0;
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
			n += v instanceof WebRTCView ? 1 : 0;
		}
		return n;
	}

	/** The call window on the screen, if any. */
	public static WebRTCView callViewOrNull() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
			if (v instanceof WebRTCView) {
				return (WebRTCView) v;
			}
		}
		return null;
	}
}
