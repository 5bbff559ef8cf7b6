/*
 * Robolectric tests that drive a join through MeetingTestBase's helpers (startMeeting, join,
 * user.next, click, await) and read the first TransitActivity intent that each join opens,
 * checking its action and the text it carries. The server side runs in the base class's servers,
 * so the meeting numbers and user ids here depend on how those servers are set up. Toasts are
 * counted from a snapshot taken in countToasts.
 */
package com.cydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cydelix.sdk.ShowAlertConfig;
import com.cydelix.sdk.TangInterface;
import com.cydelix.sdk.TransitActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.garbenor.utils.GoComMeeting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules of the join: what the server refuses, the name, joining again while in a meeting. */
public class MeetingJoinTest extends MeetingTestBase {

	/** The Calendar page asks to start the meeting; returns the intent of the first screen the join opens. */
	private Intent open(String meetingId, String userId, String name) throws Exception {
		startMeeting(meetingId, userId, name, "");
		return user.next(TransitActivity.class).getIntent();
	}

	private static String alertText(Intent transit) {
		// An alert's text travels as a serialized ShowAlertConfig under the alertConfig extra, not
		// as a plain string like a toast's content extra.
		return ((ShowAlertConfig) transit.getSerializableExtra("alertConfig")).getContent();
	}

	private int toastsBefore;

	@Before
	public void countToasts() {
		// JUnit runs the base class's @Before methods first, so toasts from the shared set-up are
		// not counted.
		toastsBefore = ShadowToast.shownToastCount();
	}

	/** The toasts shown since the Calendar page opened: the module's messages, and the messenger's of a failure the module did not show itself. */
	private int toasts() {
		return ShadowToast.shownToastCount() - toastsBefore;
	}

	@Test
	public void whatTheServerRefusesIsShown() throws Exception {
		Intent wrongCode = open("99999999", "1002", "Bob");
		// A refused code gives a toast whose text is the invalid-password string formatted with
		// 50312.
		assertEquals("showToast", wrongCode.getAction());
		assertEquals(app.getString(R.string.gnet_conference_password_invalid_ask_manager, 50312),
				wrongCode.getStringExtra("content"));
		// Exactly one toast: the refusal shown by the module, with no second toast for the same
		// failure.
		assertEquals(1, toasts());

		Intent tooEarly = open("63456789", "1002", "Bob");
		// A join that comes too early shows an alert whose text is the before-time string
		// formatted with "1".
		assertEquals(app.getString(R.string.gnet_join_conference_before_time2, "1"), alertText(tooEarly));

		Intent ended = open("64567890", "1002", "Bob");
		assertEquals("showAlert", ended.getAction());
		assertEquals("the conference has ended", alertText(ended));
		// Still one toast, since the two alerts added none.
		assertEquals(1, toasts());
		// The entering state is cleared after the refusals.
		assertFalse(TangInterface.isEntering());
	}

	@Test
	public void unreachableServerIsANetworkError() throws Exception {
		// With the servers stopped, the join fails at the network and a single toast reports it.
		servers.stop();
		Intent toast = open("61234567", "1002", "Bob");
		assertEquals(app.getString(R.string.gnet_network_has_problem), toast.getStringExtra("content"));
		assertEquals(1, toasts());
	}

	@Test
	public void hostRunningAnotherMeetingStopsItBeforeJoining() throws Exception {
		// The first join leaves the host in a running meeting, so the second join first asks
		// whether to end it.
		open("81234567", HOST_ID, "Alice");
		Intent alert = open("82345678", HOST_ID, "Alice");
		assertEquals(app.getString(R.string.gnet_enter_rejoin_msg2), alertText(alert));
		// Confirming the rejoin alert goes on to the join itself.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_qs_alert_dialog_positive));
		Intent enter = user.next(TransitActivity.class).getIntent();
		assertEquals("enterMeeting", enter.getAction());
		// The command line now holds cid 3002 and marks the meeting as the user's own.
		assertEquals("3002", TangSdkApp.getmCmdLine().getCid());
		assertTrue(TangSdkApp.getmCmdLine().isMyConf());
	}

	@Test
	public void nameIsAskedForWhenMissingAndMustBeLegal() throws Exception {
		// A name containing an illegal character is refused with the illegal-characters toast.
		startMeeting("61234567", "1002", "Bo%b", "");
		user.toast(app.getString(R.string.gnet_sdk_error_contains_illegal_characters));

		// With no user id and no name, the join asks for a name.
		Intent ask = open("61234567", "", "");
		assertEquals("showInputName", ask.getAction());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.gnet_qs_edit_dialog_input)).setText(" Dora ");
		// The name typed above has spaces around it; the user name stored after confirming is
		// trimmed.
		click(dialog.findViewById(R.id.gnet_qs_edit_dialog_positive));
		assertEquals("enterMeeting", user.next(TransitActivity.class).getIntent().getAction());
		assertEquals("Dora", TangSdkApp.getmCmdLine().getUserName());
	}

	@Test
	public void joiningAgainWhileInAMeeting() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		startMeeting("61234567", "1002", "Bob", "");
		// The first rejoin returns to the running activity, keeps the meeting created and shows no
		// toast.
		assertSame(m, user.next(MeetingActivity.class));
		assertTrue(GoComMeeting.isMeetingCreated());
		assertEquals(0, toasts());

		// Starting number 62345678 ends the running meeting: the same activity comes up once more
		// and then finishes.
		startMeeting("62345678", "1002", "Bob", "");
		assertSame(m, user.next(MeetingActivity.class));
		// Awaited rather than asserted at once, because the meeting ends after startMeeting
		// returns.
		await(() -> !GoComMeeting.isMeetingCreated() && m.isFinishing());
	}
}
