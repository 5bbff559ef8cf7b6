package com.cydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.MeetingCallBackData;
import com.cydelix.sdk.ShowAlertConfig;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The rules of the join: what the server refuses, the name, joining again while in a meeting. */
public class MeetingJoinTest extends MeetingTestBase {

	private final List<BaseResp<MeetingCallBackData>> results = new ArrayList<BaseResp<MeetingCallBackData>>();

	/** Joins through the module's entry; returns the first screen the join opens. */
	private Intent open(String meetingId, String userId, String name) throws Exception {
		request(meetingId, userId, name);
		return nextStarted();
	}

	private void request(String meetingId, String userId, String name) {
		ConferenceReq req = new ConferenceReq();
		req.setConferenceId(meetingId);
		req.setPcode(meetingId);
		req.setUserId(userId);
		req.setName(name);
		TangInterface.joinConference(messenger, req, new TangCallback<MeetingCallBackData>() {
			@Override
			public void onCallback(BaseResp<MeetingCallBackData> resp) {
				results.add(resp);
			}
		});
	}

	private static String alertText(Intent transit) {
		return ((ShowAlertConfig) transit.getSerializableExtra("alertConfig")).getContent();
	}

	private int lastCode() {
		return results.get(results.size() - 1).getErrorCode();
	}

	@Test
	public void whatTheServerRefusesIsShown() throws Exception {
		Intent wrongCode = open("99999999", "1002", "Bob");
		assertEquals("showToast", wrongCode.getAction());
		assertEquals(app.getString(R.string.gnet_conference_password_invalid_ask_manager, 50312),
				wrongCode.getStringExtra("content"));
		assertEquals(15007, lastCode());

		Intent tooEarly = open("63456789", "1002", "Bob");
		assertEquals(app.getString(R.string.gnet_join_conference_before_time2, "1"), alertText(tooEarly));

		Intent ended = open("64567890", "1002", "Bob");
		assertEquals("showAlert", ended.getAction());
		assertEquals("the conference has ended", alertText(ended));
		assertEquals(15007, lastCode());
		assertFalse(TangInterface.isEntering());
	}

	@Test
	public void unreachableServerIsANetworkError() throws Exception {
		servers.stop();
		Intent toast = open("61234567", "1002", "Bob");
		assertEquals(app.getString(R.string.gnet_network_has_problem), toast.getStringExtra("content"));
		assertEquals(15007, lastCode());
	}

	@Test
	public void hostRunningAnotherMeetingStopsItBeforeJoining() throws Exception {
		open("81234567", HOST_ID, "Alice");
		Intent alert = open("82345678", HOST_ID, "Alice");
		assertEquals(app.getString(R.string.gnet_enter_rejoin_msg2), alertText(alert));
		open(alert);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_qs_alert_dialog_positive));
		Intent enter = nextStarted();
		assertEquals("enterMeeting", enter.getAction());
		assertEquals("3002", TangSdkApp.getmCmdLine().getCid());
		assertTrue(TangSdkApp.getmCmdLine().isMyConf());
	}

	@Test
	public void nameIsAskedForWhenMissingAndMustBeLegal() throws Exception {
		request("61234567", "1002", "Bo%b");
		assertEquals(40012, lastCode());

		Intent ask = open("61234567", "", "");
		assertEquals("showInputName", ask.getAction());
		open(ask);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.gnet_qs_edit_dialog_input)).setText(" Dora ");
		click(dialog.findViewById(R.id.gnet_qs_edit_dialog_positive));
		assertEquals("enterMeeting", nextStarted().getAction());
		assertEquals("Dora", TangSdkApp.getmCmdLine().getUserName());
	}

	@Test
	public void joiningAgainWhileInAMeeting() throws Exception {
		join("1002", "Bob", "");
		Intent same = open("61234567", "1002", "Bob");
		assertEquals(MeetingActivity.class.getName(), same.getComponent().getClassName());
		assertFalse(same.getBooleanExtra("exitMeeting", true));
		assertEquals(15007, lastCode());

		Intent other = open("62345678", "1002", "Bob");
		assertTrue(other.getBooleanExtra("exitMeeting", false));
	}
}
