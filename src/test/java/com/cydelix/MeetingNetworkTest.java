/*
 * Robolectric tests that toggle the simulated network through the base class's network helper and
 * advance the main looper's clock through later, so reconnect timers run without real waiting.
 * Results are read back from the presenter's meeting status, the warning tip and the latest
 * dialog's text.
 */
package com.cydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.http.biz.req.StopConferenceRequest;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The network in a meeting: the reconnect after a loss, what a reconnect that never came shows, and
 * the mobile network's consent before video.
 */
public class MeetingNetworkTest extends MeetingTestBase {

	private static void later(int seconds) {
		// Runs every main-looper task that falls due within that many seconds of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theMeetingIsReconnectedWhenTheNetworkIsBack() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		network(false);
		// Losing the network sets the presenter to status 4 and shows the warning tip.
		assertEquals(4, m.getPresenter().getMeetingStatus());
		assertEquals(View.VISIBLE, m.findViewById(R.id.tip_warning).getVisibility());
		network(true);
		// Three seconds of simulated time are enough for the reconnect to run and bring the status
		// back to 1.
		later(3);
		assertEquals(1, m.getPresenter().getMeetingStatus());
		assertEquals(View.GONE, m.findViewById(R.id.tip_warning).getVisibility());
	}

	@Test
	public void aMeetingStoppedMeanwhileIsReportedAfterTheLastTry() throws Exception {
		join("1002", "Bob", "");
		network(false);
		// 27 s offline plus the 3 s that follow the network's return: the stop is expected to be
		// reported only after that last try.
		later(27);
		network(true);
		// The meeting is stopped on the server through the same HTTP API, with 1001 and HOST_CODE,
		// while the client is still reconnecting.
		StopConferenceRequest stop = new StopConferenceRequest(1001, TangSdkApp.getmCmdLine().getConfId(), HOST_CODE);
		answer(subscriber -> HttpMethods.getInstance().stopConference(stop, subscriber));
		later(3);
		String crash = app.getString(R.string.gnet_server_crash_msg_0);
		// The server-crash message is what the client shows for a meeting that was stopped while
		// it was away.
		await(() -> crash.equals(dialogText(R.id.gnet_qs_alert_dialog_message)));
	}

	@Test
	public void onTheMobileNetworkVideoWaitsForConsent() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		// Switching to a connected mobile network makes video wait for the user's consent.
		network(ConnectivityManager.TYPE_MOBILE, true);
		click(m.findViewById(R.id.meeting_video_btn));
		String consent = m.getString(R.string.gnet_meeting_video_flow_message);
		await(() -> consent.equals(dialogText(R.id.gnet_qs_alert_dialog_message)));
		// Before consent is given, the user's video share stays off.
		assertFalse(MainBusiness.getInstance().getconfMyUser().isVideoShare());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_qs_alert_dialog_positive));
		// Confirming the dialog turns video on at once, with no wait.
		assertTrue(MainBusiness.getInstance().getconfMyUser().isVideoShare());
	}
}
