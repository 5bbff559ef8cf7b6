/*
 * Drives MeetingActivity under Robolectric through the helpers of MeetingTestBase. Each test joins
 * a meeting as the local user and adds remote participants as Peer objects, acting through their
 * SDK sessions and conference. It lets queued work run with idle() and then checks both the screen
 * and MainBusiness's view of the meeting. Tests that join with HOST_ID and HOST_CODE get host
 * menus such as ending, locking and muting everyone. Tests that join "1002" with an empty code
 * react to the remote Alice, who is always made with 4 as her last argument.
 */
package com.cydelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.biz.resp.AttendeeSignResp;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.call.DailingActivity;
import com.cydelix.tangmeeting.meeting.call.PhoneCallActivity;
import com.cydelix.tangmeeting.meeting.doc.DocumentImageView;
import com.cydelix.tangmeeting.meeting.info.ConferenceInfoActivity;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;
import com.cydelix.tangmeeting.meeting.menu.HandupItem;
import com.cydelix.tangmeeting.meeting.sharevideo.player.GnetVideoPlayer;
import com.cydelix.tangmeeting.meeting.view.QsFloatView;
import com.garbenor.gocom.activity.address_books.UserWalk;
import com.garbenor.utils.GoComMeeting;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangAudioSession;
import com.tang.gnettangsdk.IGNetTangChatSession;
import com.tang.gnettangsdk.IGNetTangDesktopSession;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.TangGLSurfaceView;
import com.tang.gnettangsdk.gnettangsdkConstants;
import com.tang.gnettangsdk.phoneCallNum;
import com.tang.gnettangsdk.phoneCallNumArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

/** The jobs of the meeting screen, after a join from the Calendar app's page. */
public class MeetingScreenTest extends MeetingTestBase {

	/**
	 * A join by meeting id with no code must open the screen with VoIP audio already open for the
	 * local user and the bottom bar shown.
	 */
	@Test
	public void joinByMeetingIdShowsTheMeetingWithVoice() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		CbTangUser me = MainBusiness.getInstance().getconfMyUser();
		assertEquals("Bob", me.getUserName());
		assertTrue(me.isAudioOpen() && me.isAudioVoip());
		assertEquals(1, m.getPresenter().getMeetingStatus());
		assertTrue(GoComMeeting.isMeetingCreated());
		assertEquals(View.VISIBLE, m.findViewById(R.id.meeting_bottom_bar).getVisibility());
	}

	@Test
	public void userListShowsEveryParticipant() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		peer(500, "Alice", 4);
		click(m.findViewById(R.id.meeting_user_list_btn));
		View list = m.findViewById(R.id.gnet_meeting_overlay_container);
		assertEquals(Arrays.asList("参会人(2)"), texts(list, R.id.gnet_user_list_title));
		assertEquals(Arrays.asList("Bob", "Alice"), texts(list, R.id.txt_user_name));
	}

	@Test
	public void muteAndUnmuteMyself() throws Exception {
		// Two clicks on the same button must toggle mute on and then off, checked on MainBusiness
		// rather than on the button's look.
		MeetingActivity m = join("1002", "Bob", "");
		click(m.findViewById(R.id.meeting_mute_btn));
		assertTrue(MainBusiness.getInstance().getconfMyUser().isAudioMute());
		click(m.findViewById(R.id.meeting_mute_btn));
		assertFalse(MainBusiness.getInstance().getconfMyUser().isAudioMute());
	}

	@Test
	public void handUpWhenTheHostAllowsIt() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		Peer host = peer(500, "Alice", 4);
		// The hand-up button is looked up only after idle() has delivered the peer's customized
		// data.
		host.conference.setCustomizedData(40, "1");
		idle();
		HandupItem hand = (HandupItem) m.findViewById(R.id.meeting_handup_btn);
		assertEquals(View.VISIBLE, hand.getVisibility());
		click(hand);
		long me = MainBusiness.getInstance().getconfMyUserId();
		assertTrue(MainBusiness.getInstance().getconfMyUser().hasHandupRole());
		// Besides the local role, the peer's own conference must see the local user's custom
		// string property as "20". This shows the hand-up reached the SDK and not just the screen.
		assertEquals("20", host.conference.getUserByID(me).getProperty(gnettangsdkConstants.USER_PROP_CUSTOM_STR)
				.getPUtf8Val());
		assertEquals(BottomMenuItem.STATE.ON, hand.getPreState());
	}

	@Test
	public void hostStartsAndStopsVideo() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		click(m.findViewById(R.id.meeting_video_btn));
		long me = MainBusiness.getInstance().getconfMyUserId();
		// The test waits for the share flag before reading Bob's video session, where a video
		// instance for the local user must then exist.
		await(() -> MainBusiness.getInstance().getconfMyUser().isVideoShare());
		IGNetTangVideoSession video = bob.session(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO);
		assertNotNull(video.getVideoInstanceByUserID(me));
		clickLater(m.findViewById(R.id.meeting_video_btn));
		assertFalse(MainBusiness.getInstance().getconfMyUser().isVideoShare());
	}

	@Test
	public void othersVideoIsOpenedFromTheUserList() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		// Bob starts his camera from his own session. Row 1 of the list is Bob because the local
		// user comes first, and his video icon opens him into the pool.
		bob.<IGNetTangVideoSession>session(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO).startShare(500, 0, 640, 480);
		idle();
		click(m.findViewById(R.id.meeting_user_list_btn));
		RecyclerView rows = (RecyclerView) m.findViewById(R.id.gnet_user_list_rv);
		frame();
		View video = rows.getChildAt(1).findViewById(R.id.img_video);
		assertEquals(View.VISIBLE, video.getVisibility());
		click(video);
		assertEquals(Arrays.asList("Bob"), texts(m.findViewById(R.id.video_pool), R.id.top_name));
	}

	@Test
	public void videosComeBackAfterAnotherParticipantsScreenShare() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		Peer carol = peer(501, "Carol", 0);
		click(m.findViewById(R.id.meeting_video_btn));
		// Alice shares her video and opens Bob's before Carol's desktop share takes over. Once
		// Carol stops, the pool must again show Alice on top and Bob below.
		bob.<IGNetTangVideoSession>session(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO).startShare(500, 0, 640, 480);
		idle();
		click(m.findViewById(R.id.meeting_user_list_btn));
		frame();
		click(((RecyclerView) m.findViewById(R.id.gnet_user_list_rv)).getChildAt(1).findViewById(R.id.img_video));
		IGNetTangDesktopSession desktop = carol.session(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
		desktop.startShare(app, null, new Intent());
		idle();
		desktop.stopShare();
		idle();
		View pool = m.findViewById(R.id.video_pool);
		assertEquals(Arrays.asList(Arrays.asList("Alice"), Arrays.asList("Bob")),
				Arrays.asList(texts(pool, R.id.top_name), texts(pool, R.id.bottom_name)));
	}

	@Test
	public void anotherParticipantsDocumentIsShown() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		// The document has 3 pages of 800 by 600, and the customized data carries the id
		// shareDocument returned. The screen then shows the page at width 800, with "Plan(1/3)" as
		// its name.
		int doc = bob.conference.shareDocument("Plan", 3, 800, 600);
		bob.conference.setCustomizedData(3, doc + "|1");
		idle();
		DocumentImageView page = (DocumentImageView) m.findViewById(R.id.gnet_doc_share_img);
		assertEquals(800, page.getDrawable().getIntrinsicWidth());
		assertTrue(page.isShown());
		assertEquals(Arrays.asList("Plan(1/3)"), texts(m.findViewById(R.id.gnet_doc_share_container), R.id.gnet_doc_share_name));
	}

	@Test
	public void anotherParticipantsWhiteboardAndAnnotationReachTheScreen() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		// Bob's whiteboard first raises the whiteboard message dialog; an annotation started on
		// his later desktop share must then make the annotation view visible.
		bob.conference.shareWhiteboard();
		idle();
		assertEquals(m.getString(R.string.gnet_meeting_share_whiteboard_message), dialogText(R.id.gnet_qs_alert_message));
		IGNetTangDesktopSession desktop = bob.session(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
		desktop.startShare(app, null, new Intent());
		idle();
		desktop.startAnnotation();
		idle();
		assertEquals(View.VISIBLE, m.findViewById(R.id.desktop_annotation_view).getVisibility());
	}

	@Test
	public void sharedScreenIsViewedUntilItStops() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		Peer alice = peer(500, "Alice", 4);
		IGNetTangDesktopSession desktop = alice.session(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
		desktop.startShare(app, null, new Intent());
		idle();
		// While Alice shares, MainBusiness records her id 500 as the sharer and exactly one
		// TangGLSurfaceView sits in the window; stopping the share must remove it.
		assertEquals(500, MainBusiness.getInstance().getDesktopSharingUserId());
		assertEquals(1, find(m.getWindow().getDecorView(), TangGLSurfaceView.class).size());
		desktop.stopShare();
		idle();
		assertEquals(0, find(m.getWindow().getDecorView(), TangGLSurfaceView.class).size());
	}

	@Test
	public void chatFromAnotherParticipantShowsTheNewMessageDot() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		Peer alice = peer(500, "Alice", 4);
		// A message sent through Alice's chat session must light the new-message dot.
		alice.<IGNetTangChatSession>session(GNetTangSessionType.TMC_SESSIONTYPE_CHAT).SendMessage("", "hello");
		idle();
		assertEquals(View.VISIBLE, m.findViewById(R.id.id_meeting_new_message_dot).getVisibility());
	}

	@Test
	public void leaveTheMeeting() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		Peer alice = peer(500, "Alice", 4);
		click(m.findViewById(R.id.meeting_exit_meeting_btn));
		// Item 1 of the exit menu leaves alone. The screen finishes, the meeting is no longer
		// created, and Alice's recorded events show Bob's removal.
		click(m.findViewById(R.id.gnet_meeting_exit_menu).findViewById(R.id.gnet_popup_menu_item1));
		assertTrue(m.isFinishing());
		assertFalse(GoComMeeting.isMeetingCreated());
		assertTrue(alice.events.contains("removed Bob"));
	}

	@Test
	public void hostEndsTheMeetingForEverybody() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		click(m.findViewById(R.id.meeting_exit_meeting_btn));
		// Item 2, chosen by the host, ends the meeting for everyone, and Bob's events must carry
		// the host-end leave reason.
		click(m.findViewById(R.id.gnet_meeting_exit_menu).findViewById(R.id.gnet_popup_menu_item2));
		assertTrue(m.isFinishing());
		assertTrue(bob.events.contains("ended LEFTCONFREASON_HOSTENDMEETING"));
	}

	@Test
	public void hostMutesEverybody() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		// Bob starts VoIP first so he has audio. The host's mute-all then marks him muted by the
		// host, while the host's own audio stays unmuted.
		bob.<IGNetTangAudioSession>session(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO).startVoip();
		idle();
		listFunction(m, R.string.gnet_meeting_menu_mute);
		assertTrue(MainBusiness.getInstance().isConferMute());
		assertTrue(MainBusiness.getInstance().getUserByID(500).isAudioMuteByHost());
		assertFalse(MainBusiness.getInstance().getconfMyUser().isAudioMute());
	}

	@Test
	public void switchAudioToAPhoneCallBack() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		View switchBtn = m.findViewById(R.id.meeting_switch_btn);
		// The switch button gets a raw touch down and up at a point inside it. The phone-call
		// screen then dials the callback number, and the local audio must become PSTN.
		switchBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		switchBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		dial(PhoneCallActivity.class, "13800000000");
		idle();
		CbTangUser me = MainBusiness.getInstance().getconfMyUser();
		assertTrue(me.isAudioOpen() && me.isAudioPstn());
	}

	@Test
	public void hostCallsOutAPhone() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		// The invitation menu leads to the dialling screen. Once the call lands there are 2 users,
		// and the dialled number appears as a name in the list.
		listFunction(m, R.string.gnet_meeting_invitation);
		click(m.findViewById(R.id.gnet_invitation_by_phone));
		dial(DailingActivity.class, "13900000000");
		idle();
		frame();
		assertEquals(2, MainBusiness.getInstance().getConfUserSize());
		assertTrue(texts(m.findViewById(R.id.gnet_user_list_rv), R.id.txt_user_name).contains("13900000000"));
	}

	@Test
	public void noPhoneIsInvitedPastTheMeetingsPhoneLimit() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		// Eleven numbers, 13900000110 to 13900000120, are called in from Bob's audio session
		// before the host tries to dial 1390.
		phoneCallNumArray phones = new phoneCallNumArray(11);
		for (int i = 0; i < 11; i++) {
			phoneCallNum phone = new phoneCallNum();
			phone.setPhoneNum("139000001" + (10 + i));
			phones.setitem(i, phone);
		}
		bob.<IGNetTangAudioSession>session(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO).call(phones, 11);
		idle();
		listFunction(m, R.string.gnet_meeting_invitation);
		click(m.findViewById(R.id.gnet_invitation_by_phone));
		Activity a = user.next(DailingActivity.class);
		for (int key : new int[] {R.id.tv_num1, R.id.tv_num3, R.id.tv_num9, R.id.tv_num0}) {
			click(a.findViewById(key));
		}
		click(a.findViewById(R.id.image_dailing));
		// The host's dial is refused with the limit message formatted with 10, and the count stays
		// at 13: Alice, Bob and the 11 phones.
		assertEquals(a.getString(R.string.gnet_invite_pstn_max_msg, 10), dialogText(android.R.id.message));
		assertEquals(13, MainBusiness.getInstance().getConfUserSize());
	}

	@Test
	public void hostInvitesThroughWeChatWithTheServersLink() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		listFunction(m, R.string.gnet_meeting_invitation);
		click(m.findViewById(R.id.gnet_invitation_by_wechat));
		// The share intent is aimed at WeChat's package, and its text must end with the join link
		// built from ATTENDEE_CODE.
		Intent share = user.walk.nextSystem(Intent.ACTION_SEND);
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nmeeting://standin/join?meetingid=" + ATTENDEE_CODE));
	}

	@Test
	public void meetingInfoShowsTitleAndTheAttendeeCode() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		listFunction(m, R.string.gnet_meeting_menu_info);
		Activity info = user.next(ConferenceInfoActivity.class);
		// Title and attendee code are read from fixed child positions in their rows; the
		// host-password row stays hidden for someone who joined with no code.
		TextView title = (TextView) ((ViewGroup) info.findViewById(R.id.conference_info_title)).getChildAt(0);
		TextView code = (TextView) ((ViewGroup) info.findViewById(R.id.conference_info_attendee_pwd)).getChildAt(1);
		assertEquals("Weekly sync", title.getText().toString());
		assertEquals(info.getString(R.string.gnet_meeting_conf_info_attendee, ATTENDEE_CODE), code.getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.conference_info_host_pwd).getVisibility());
	}

	@Test
	public void shareMyScreen() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		// Makes Settings.canDrawOverlays report true before the share button is pressed.
		ShadowSettings.setCanDrawOverlays(true);
		click(m.findViewById(R.id.meeting_share_btn));
		// The screen-capture request is answered with RESULT_OK. Then 300 ms of main-looper time
		// let posted and delayed work run before Bob's desktop session is checked for the local
		// user as sharer.
		Intent capture = shadowOf(m).getNextStartedActivityForResult().intent;
		shadowOf(m).receiveResult(capture, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(MainBusiness.getInstance().isMyDesktopSharing());
		assertEquals(MainBusiness.getInstance().getconfMyUserId(),
				bob.<IGNetTangDesktopSession>session(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP).getSharerUserID());
	}

	@Test
	public void joinWithAPhoneCallBackAndLeaveByHangingUp() throws Exception {
		requestJoin("1002", "Bob", "");
		// Choosing the phone option in the audio dialog sends the join through PhoneCallActivity
		// before the meeting screen opens.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_audio_choose_pstn));
		dial(PhoneCallActivity.class, "13800000000");
		MeetingActivity m = user.next(MeetingActivity.class);
		CbTangUser me = MainBusiness.getInstance().getconfMyUser();
		assertTrue(me.isAudioOpen() && me.isAudioPstn());
		assertEquals(1, m.getPresenter().getMeetingStatus());

		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// The callback rings, is answered and then hangs up, in that order, on the shadow
		// telephony. Returning to idle must close the meeting.
		for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
				TelephonyManager.CALL_STATE_IDLE}) {
			phone.setCallState(state, "+8613800000000");
			idle();
		}
		assertTrue(m.isFinishing());
		assertFalse(GoComMeeting.isMeetingCreated());
	}

	@Test
	public void minimiseAndComeBack() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		// Overlay permission lets the floating view appear. The activity finishes but the meeting
		// stays created, so Alice can join meanwhile and is listed once the floating view brings
		// the screen back.
		ShadowSettings.setCanDrawOverlays(true);
		click(m.findViewById(R.id.meeting_btn_minimize));
		assertTrue(m.isFinishing());
		assertTrue(GoComMeeting.isMeetingCreated());
		peer(500, "Alice", 4);
		UserWalk.touch(floating(QsFloatView.class));
		MeetingActivity back = user.next(MeetingActivity.class);
		idle();
		click(back.findViewById(R.id.meeting_user_list_btn));
		assertEquals(Arrays.asList("Bob", "Alice"), texts(back.findViewById(R.id.gnet_user_list_rv), R.id.txt_user_name));
	}

	@Test
	public void hostMakesAnotherParticipantTheSpeaker() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		peer(500, "Bob", 0);
		click(m.findViewById(R.id.meeting_user_list_btn));
		frame();
		RecyclerView rows = (RecyclerView) m.findViewById(R.id.gnet_user_list_rv);
		// A long press on Bob's row opens the user action popup. Its second item gives him the
		// main-speaker role and takes it from the host.
		rows.getChildAt(1).performLongClick();
		click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.user_action_menu_item_2));
		assertTrue(MainBusiness.getInstance().getUserByID(500).isRoleMainSpeaker());
		assertFalse(MainBusiness.getInstance().getconfMyUser().isRoleMainSpeaker());
	}

	@Test
	public void loudspeakerIsSwitchedOff() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		// After a VoIP join the loudspeaker starts on, and the hands-free menu entry turns it off.
		assertTrue(MainBusiness.getInstance().isLoudSpeakerOn());
		listFunction(m, R.string.gnet_meeting_audio_hands_free);
		assertFalse(MainBusiness.getInstance().isLoudSpeakerOn());
	}

	@Test
	public void rollCallIsSigned() throws Exception {
		join("1002", "Bob", "");
		Peer host = peer(500, "Alice", 4);
		long now = System.currentTimeMillis();
		// The same now value goes into the customized data and later into the request's open time,
		// so the lookup finds this roll call. For example, now = 5000 gives "5000|60|1" and an
		// open time of "5000".
		host.conference.setCustomizedData(30, now + "|60|1");
		idle();
		Dialog rollCall = ShadowDialog.getLatestDialog();
		click(rollCall.findViewById(R.id.gnet_qs_alert_dialog_positive));
		// Waits for the dialog to close before the server is asked whether the sign was recorded.
		await(() -> !rollCall.isShowing());
		RollCallReq req = new RollCallReq();
		req.setOpenRollcallTime(String.valueOf(now));
		req.setTempConferenceId(TangSdkApp.getmCmdLine().getConfId());
		req.setUserId(TangSdkApp.getmCmdLine().getHuid());
		AttendeeSignResp sign = answer(subscriber -> HttpMethods.getInstance().getAttendeeSign(req, subscriber));
		assertEquals(1, sign.getIsSign());
	}

	@Test
	public void theHostEndingTheMeetingClosesIt() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		Peer host = peer(500, "Alice", 4);
		// Ending from Alice's side shows the already-ended dialog; confirming it must close both
		// the screen and the meeting.
		host.conference.endConference();
		idle();
		assertEquals(m.getString(R.string.gnet_meeting_already_end), dialogText(R.id.gnet_qs_alert_dialog_message));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_qs_alert_dialog_positive));
		assertTrue(m.isFinishing());
		assertFalse(GoComMeeting.isMeetingCreated());
	}

	@Test
	public void hostLocksTheMeetingAndNobodyCanBeInvited() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		listFunction(m, R.string.gnet_meeting_menu_locking);
		// Locking is checked on both sides: in MainBusiness, and on Bob's conference, where
		// PROP_CONF_LOCKED reads 1. An invitation then produces only the locked toast.
		assertTrue(MainBusiness.getInstance().isConfLocked());
		CGNetTangVariant locked = new CGNetTangVariant();
		bob.conference.getPropertyValue(gnettangsdkConstants.PROP_CONF_LOCKED, locked);
		assertEquals(1, locked.getUintVal());
		listFunction(m, R.string.gnet_meeting_invitation);
		assertEquals(m.getString(R.string.gnet_user_list_invite_locked), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hostRecordsThePhoneConference() throws Exception {
		MeetingActivity m = join(HOST_ID, "Alice", HOST_CODE);
		Peer bob = peer(500, "Bob", 0);
		// Two phones join through Bob's audio session. Recording is then turned on and paused from
		// the host's menu, with the user list closed between the two choices.
		phoneCallNumArray phones = new phoneCallNumArray(2);
		for (int i = 0; i < 2; i++) {
			phoneCallNum phone = new phoneCallNum();
			phone.setPhoneNum("1390000000" + i);
			phones.setitem(i, phone);
		}
		bob.<IGNetTangAudioSession>session(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO).call(phones, 2);
		idle();
		listFunction(m, R.string.gnet_menu_audio_record);
		assertTrue(MainBusiness.getInstance().isAudioRecordOn());
		click(m.findViewById(R.id.gnet_user_list_close));
		listFunction(m, R.string.gnet_menu_audio_record_pause);
		assertFalse(MainBusiness.getInstance().isAudioRecordOn());
	}

	@Test
	public void aLargeMeetingLeavesVideoToTheSpeaker() throws Exception {
		MeetingActivity m = join("1002", "Bob", "");
		Peer host = peer(500, "Alice", 4);
		// After the peer's customized data, the large-meeting dialog appears with 100 in its
		// title. Once it is confirmed, the local video button is refused with a toast and video
		// stays off.
		host.conference.setCustomizedData(66, "1");
		idle();
		assertEquals(m.getString(R.string.gnet_big_conf_alert_title, 100), dialogText(R.id.gnet_qs_alert_dialog_title));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_qs_alert_dialog_positive));
		click(m.findViewById(R.id.meeting_video_btn));
		assertFalse(MainBusiness.getInstance().getconfMyUser().isVideoShare());
		assertEquals(m.getString(R.string.gnet_video_conf_max), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSharedMovieIsNotRestartedByASyncJustBehindIt() throws Exception {
		// the device's media: a long movie whose first frame renders 40 ms in
		String movie = "http://localhost:9920/movie.mp4";
		// MediaInfo takes the duration and preparation delay in ms, so the movie lasts 600000 ms
		// and prepares at once. Registering it under the URL's DataSource makes the shadow player
		// use it.
		ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(600000, 0);
		media.scheduleInfoAtOffset(40, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), media);
		// Bob joins while the host shares the movie, and reads the meeting info as it starts (off
		// the meeting screen the player opens without waiting for a TextureView surface, which
		// Robolectric never gives)
		requestJoin("1002", "Bob", "");
		Peer host = peer(500, "Alice", 4);
		host.conference.setCustomizedData(10, movie);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gnet_audio_choose_voip));
		MeetingActivity m = user.next(MeetingActivity.class);
		GnetVideoPlayer player = (GnetVideoPlayer) m.findViewById(R.id.id_meeting_gvp);
		listFunction(m, R.string.gnet_meeting_menu_info);
		user.next(ConferenceInfoActivity.class);
		// The first sync starts the movie at 0 s, and 3 s of main-looper time then play it before
		// the local position is read.
		host.conference.setCustomizedData(23, "1|1|0");
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		long local = player.getCurrentPosition();
		// the host's sync, sent at 2.8 s, arrives when Bob's movie is at 3 s
		host.conference.setCustomizedData(23, "1|1|2.8");
		idle();
		// An unchanged position shows that a sync 0.2 s behind did not seek the player back.
		assertEquals(local, player.getCurrentPosition());
	}
}
