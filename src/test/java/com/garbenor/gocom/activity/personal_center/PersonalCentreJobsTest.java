/*
 * Drives the personal-centre and settings screens end to end under Robolectric, the way a user
 * reaches them from the main screen. Each test uses a UserWalk to log alice in, tap through
 * screens, and wait for text, toasts and dialogs. ImPeer clients log in as other users (or as
 * alice on another device) to send raw protocol XML and read the server's replies, so each change
 * is checked from the server's side too. The helpers profile, settings, projectTeam,
 * carolNeedsApproval and askCarol bring alice to a shared starting screen. picture feeds gallery
 * results, and fetch reads what the file server holds over HTTP.
 */
package com.garbenor.gocom.activity.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.VersionManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.PictureBigClipActivity;
import com.garbenor.gocom.activity.PictureTransferSetupActivity;
import com.garbenor.gocom.activity.address_books.AddMemberFromAdbActivity;
import com.garbenor.gocom.activity.address_books.AddMemberFromOrgActivity;
import com.garbenor.gocom.activity.address_books.OrganizationAddressBookActivity;
import com.garbenor.gocom.activity.address_books.UserWalk;
import com.garbenor.gocom.activity.agora_media.CallJobsTest;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.GroupChatInfoActivity;
import com.garbenor.gocom.activity.message_center.MessageNotificationActivity;
import com.garbenor.gocom.activity.message_center.RecentUserActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.activity.mine.AboutGoComActivity;
import com.garbenor.gocom.activity.personal_center.whitelists.WhiteListActivity;
import com.garbenor.gocom.activity.personal_center.whitelists.WhiteListRequestActivity;
import com.garbenor.gocom.activity.personal_center.whitelists.WhiteListValidateActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.improtocol.Notify;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.ConfigManager;
import com.garbenor.utils.SystemUtils;
import com.gocom.zhixuntong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import host.AppWalk;
import standin.ImPeer;

/**
 * The personal-centre jobs as alice reaches them from the main screen's "mine" tab, against the
 * stand-in IM and file servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = { AppWalk.NoSdkSandbox.class, AppWalk.TabParent.class })
public class PersonalCentreJobsTest {

	// The walk for the running test; every test and helper reaches the main activity, the screen
	// walker and the servers through it.
	private UserWalk user;

	@Before
	public void start() throws Exception {
		// Built before every test, so each test starts by logging in on the walk made here.
		user = new UserWalk();
	}

	@After
	public void stop() {
		// JUnit runs this after failed tests as well, so the walk is stopped even when an
		// assertion or await throws.
		user.stop();
	}

	/** The "mine" tab, then my profile from my card on it. */
	private PersonalInformationActivity profile() throws Exception {
		// Shared start for the profile tests: the mine tab waits until it shows "Alice", and
		// tapping that text opens her own profile.
		user.login("alice", "alice123");
		user.walk.tab("mine", R.id.main_tab_mine, "Alice");
		user.tap(user.main, "Alice");
		PersonalInformationActivity profile = user.next(PersonalInformationActivity.class);
		// Waiting for "Developer" makes sure the card's details have been filled in before a
		// caller reads or edits them.
		user.sees(profile, "Developer");
		return profile;
	}

	@Test
	public void myProfile() throws Exception {
		PersonalInformationActivity profile = profile();
		user.sees(profile, "13800000001");
		user.sees(profile, "女");
		// Tapping the department row expands it to the full organisation path, which is what the
		// next check reads.
		user.tap(profile, "Development");
		user.sees(profile, "Example Co/Development");
	}

	@Test
	public void signature() throws Exception {
		PersonalInformationActivity profile = profile();
		profile.findViewById(R.id.autograph_relativelayout).performClick();
		SignActivity sign = user.next(SignActivity.class);
		// The first text holds a character written as a UTF-16 surrogate pair; the save is refused
		// with the sign_signFail toast, and the screen stays open for a second try.
		UserWalk.type(sign, R.id.signEdit, "Busy \uD83D\uDE00");
		UserWalk.tapTitleRight(sign);
		user.toast(sign.getString(R.string.sign_signFail));
		// Typing replaces the rejected text, so this save is the one that closes the screen and
		// reaches the profile.
		UserWalk.type(sign, R.id.signEdit, "Busy until noon");
		UserWalk.tapTitleRight(sign);
		user.closes(sign);
		user.sees(profile, "Busy until noon");
	}

	@Test
	public void phoneEmailAndBirthday() throws Exception {
		PersonalInformationActivity profile = profile();
		profile.findViewById(R.id.cellphone_relativelayout).performClick();
		CellphoneActivity phone = user.next(CellphoneActivity.class);
		UserWalk.type(phone, R.id.cellphoneEdit, "13900000009");
		UserWalk.tapTitleRight(phone);
		user.closes(phone);
		user.sees(profile, "13900000009");
		profile.findViewById(R.id.emil_relativelayout).performClick();
		EmailActivity email = user.next(EmailActivity.class);
		UserWalk.type(email, R.id.emailEdit, "alice@mail.example");
		UserWalk.tapTitleRight(email);
		user.closes(email);
		user.sees(profile, "alice@mail.example");
		profile.findViewById(R.id.birthdate_relativelayout).performClick();
		BirthdayActivity birthday = user.next(BirthdayActivity.class);
		// February has no 30th, so the save clears the field and leaves the screen open instead of
		// closing it; the next two checks prove both.
		UserWalk.type(birthday, R.id.birthdayEdit, "1990-02-30");
		UserWalk.tapTitleRight(birthday);
		assertEquals("", ((EditText) birthday.findViewById(R.id.birthdayEdit)).getText().toString());
		assertFalse(birthday.isFinishing());
		// A real date on the same screen is then accepted, and the screen closes as the phone and
		// e-mail screens did.
		UserWalk.type(birthday, R.id.birthdayEdit, "1990-02-28");
		UserWalk.tapTitleRight(birthday);
		user.closes(birthday);
		user.sees(profile, "1990-02-28");
	}

	/** Carol rings and hangs up while my e-mail screen is open, so her card loads: the save keeps my own card. */
	@Test
	public void emailSavedWhileAContactsCardLoads() throws Exception {
		PersonalInformationActivity profile = profile();
		profile.findViewById(R.id.emil_relativelayout).performClick();
		EmailActivity email = user.next(EmailActivity.class);
		// the user lets the app use the microphone and camera, draw over other apps and change the ringer mode
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf((NotificationManager) email.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
		// Carol's client rings and then hangs up, so a contact's card is loaded while alice's
		// e-mail screen is still open.
		ImPeer carol = ImPeer.login(user.servers, "carol", "carol123");
		carol.send(carolRings("request"));
		// The call view has to appear showing "Carol" before the hang-up is sent; otherwise the
		// close could arrive before the request was handled.
		user.await(() -> CallJobsTest.callViewOrNull() != null && AppWalk.shows(CallJobsTest.callViewOrNull(), "Carol"));
		carol.send(carolRings("close"));
		user.await(() -> CallJobsTest.callViewOrNull() == null);
		carol.close();
		UserWalk.type(email, R.id.emailEdit, "alice@mail.example");
		UserWalk.tapTitleRight(email);
		user.closes(email);
		user.sees(profile, "alice@mail.example");
		// The phone number is alice's own. Seeing it after the save shows the profile still holds
		// her card and was not replaced by the one loaded for Carol.
		user.sees(profile, "13800000001");
	}

	private static String carolRings(String type) {
		// Both calls put System.nanoTime() in the message tag so every message gets its own tag.
		// They share the inner tag call-c, so the "close" message ends the same call that
		// "request" opened.
		return "<message type=\"p2p\" msgtype=\"va\" to=\"alice@example\" toname=\"Alice\" from=\"carol@example\" fromname=\"Carol\""
				+ " tag=\"c" + System.nanoTime() + "\"><va type=\"" + type + "\" vatype=\"audio\" tag=\"call-c\" device=\"mobile\"/></message>";
	}

	@Test
	public void faxStationAndSex() throws Exception {
		PersonalInformationActivity profile = profile();
		profile.findViewById(R.id.fax_relativelayout).performClick();
		FaxActivity fax = user.next(FaxActivity.class);
		UserWalk.type(fax, R.id.faxEdit, "010-5550001");
		UserWalk.tapTitleRight(fax);
		user.closes(fax);
		profile.findViewById(R.id.station_relativelayout).performClick();
		StationActivity station = user.next(StationActivity.class);
		UserWalk.type(station, R.id.stationEdit, "B2-17");
		UserWalk.tapTitleRight(station);
		user.closes(station);
		profile.findViewById(R.id.sex_relativelayout).performClick();
		SexSetActivity sex = user.next(SexSetActivity.class);
		// Tapping a sex row saves and closes the screen by itself; unlike the text screens there
		// is no title-right tap.
		sex.findViewById(R.id.man_relativeLayout).performClick();
		user.closes(sex);
		// All three values are checked only after every screen has closed, so the profile must
		// have kept each earlier save while later screens were open.
		user.sees(profile, "010-5550001");
		user.sees(profile, "B2-17");
		user.sees(profile, "男");
	}

	/** The "mine" tab, then its settings. */
	private SystemSetActivity settings() throws Exception {
		// Shared start for the settings tests: the mine tab, then the settings row by its label on
		// the main screen.
		user.login("alice", "alice123");
		user.walk.tab("mine", R.id.main_tab_mine, "Alice");
		user.tap(user.main, "设置");
		return user.next(SystemSetActivity.class);
	}

	@Test
	public void newMessageNotificationsGoOffWhenSoundAndVibrationAreOff() throws Exception {
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.new_msg_relativelayout).performClick();
		MessageNotificationActivity notify = user.next(MessageNotificationActivity.class);
		// Turning off sound alone flips the sound flag in ConfigManager right away.
		UserWalk.touch(notify.findViewById(R.id.mSlideSwitchViewVoice));
		assertFalse(ConfigManager.getInstance().isReceiveNewMessageSoundNotify());
		// her pc client reads the server's setting: the vibration still on, the notifications stay on
		ImPeer pc = ImPeer.login(user.servers, "alice", "alice123", "pc");
		pc.send("<sys type=\"getnotifysettings\"/>");
		// With vibration still on, the server's global notify stays true even though the sound is
		// off.
		user.await(() -> pc.take("getnotifysettings", "<global notify=\"true\"") != null);
		pc.close();
		UserWalk.touch(notify.findViewById(R.id.mSlideSwitchViewVibrate));
		// Once sound and vibration are both off, the global flag in Notify goes false; the wait
		// covers the round trip to the server.
		user.await(() -> !Notify.getInstance().mGlobal);
		UserWalk.touch(notify.findViewById(R.id.mSlideSwitchViewVoice));
		// Turning the sound back on is enough to bring the global flag back.
		user.await(() -> Notify.getInstance().mGlobal);
	}

	@Test
	public void privacyHidesMyInfoAndDropsVerification() throws Exception {
		// The server variable whitelistopen makes the privacy screen offer the whitelist row that
		// this test and the ones below use.
		user.servers.setVar("whitelistopen", "true");
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.setup_privacy).performClick();
		SetUpPrivacyActivity privacy = user.next(SetUpPrivacyActivity.class);
		user.sees(privacy, privacy.getString(R.string.setup_openmyinfo));
		user.sees(privacy, "白名单");
		UserWalk.touch(privacy.findViewById(R.id.mSlideSwitchViewOpenMyInfo));
		// After switching my info off, the screen shows the hidden-info label in place of the open
		// one.
		user.sees(privacy, "我的信息对他人不可见");
		UserWalk.touch(privacy.findViewById(R.id.mSlideSwitchViewOpenVerify));
		// Switching verification off removes the whitelist row from the privacy screen.
		user.gone(privacy, "白名单");
		// what bob's client gets of alice's card
		ImPeer bob = ImPeer.login(user.servers, "bob", "bob123");
		// The request is sent again on every poll, since an answer taken before the server applied
		// both switches would still show the old values.
		user.await(() -> {
			bob.send("<sys type=\"getuserinfo\" uid=\"alice@example\"/>");
			String card = bob.take("getuserinfo");
			return card != null && "false".equals(ImPeer.value(card, "sys", "isopen")) && "false".equals(ImPeer.value(card, "sys", "needapprove"));
		});
		bob.close();
	}

	@Test
	public void whitelistAddAndRemove() throws Exception {
		user.servers.setVar("whitelistopen", "true");
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.setup_privacy).performClick();
		SetUpPrivacyActivity privacy = user.next(SetUpPrivacyActivity.class);
		user.tap(privacy, "白名单");
		WhiteListActivity whitelist = user.next(WhiteListActivity.class);
		// The title's right button opens the picker used to add members to the whitelist.
		UserWalk.tapTitleRight(whitelist);
		RecentUserActivity pick = user.next(RecentUserActivity.class);
		pick.findViewById(R.id.addressbooks_org).performClick();
		AddMemberFromOrgActivity org = user.next(AddMemberFromOrgActivity.class);
		user.tap(org, "Development");
		// Bob is ticked by the checkbox in his row of the Development department, and OK closes
		// the organisation picker and then the first picker.
		user.tapInRow(org, "Bob", R.id.cb);
		org.findViewById(R.id.btnOK).performClick();
		user.closes(org);
		user.closes(pick);
		user.sees(whitelist, "Bob");
		// A long press opens a dialog, and its delete item removes Bob from the list.
		user.longPress(whitelist, "Bob");
		user.tapDialog("删除");
		user.gone(whitelist, "Bob");
	}

	@Test
	public void whitelistAddFromMyAddressBook() throws Exception {
		user.servers.setVar("whitelistopen", "true");
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.setup_privacy).performClick();
		SetUpPrivacyActivity privacy = user.next(SetUpPrivacyActivity.class);
		user.tap(privacy, "白名单");
		WhiteListActivity whitelist = user.next(WhiteListActivity.class);
		UserWalk.tapTitleRight(whitelist);
		RecentUserActivity pick = user.next(RecentUserActivity.class);
		// The local address book is the second way to add members; here tapping Carol's row is
		// what selects her.
		pick.findViewById(R.id.address_local).performClick();
		AddMemberFromAdbActivity adb = user.next(AddMemberFromAdbActivity.class);
		user.tap(adb, "Carol");
		adb.findViewById(R.id.btnOK).performClick();
		user.closes(adb);
		user.closes(pick);
		user.sees(whitelist, "Carol");
	}

	/** Log out; "clear all messages on exit" is on unless switched off, so the chats are empty at the next login. */
	@Test
	public void settingsLogOut() throws Exception {
		user.login("alice", "alice123");
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		user.tap(user.main, "Project team");
		GroupChatActivity chat = user.next(GroupChatActivity.class);
		// The group's message is seen before logging out, so its absence after the next login
		// means it was cleared.
		user.sees(chat, "Kick-off at ten in room 2");
		chat.onBackPressed();
		user.closes(chat);
		user.walk.tab("mine", R.id.main_tab_mine, "Alice");
		user.tap(user.main, "设置");
		SystemSetActivity settings = user.next(SystemSetActivity.class);
		settings.findViewById(R.id.btnloginout).performClick();
		// The logout button only opens a confirmation dialog; the logout happens when that
		// dialog's button is tapped.
		user.tapDialog("退出登录");
		user.next(NewLoginActivity.class);
		// Logging out finishes the main screen and drops the IM connection before the login screen
		// takes over.
		assertTrue(user.main.isFinishing());
		assertFalse(GCApplication.isIMConnectionSuccess());
		user.login("alice", "alice123");
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		user.tap(user.main, "Project team");
		chat = user.next(GroupChatActivity.class);
		// The chat itself still opens after logging in again, but without the old message.
		user.sees(chat, "Project team");
		assertFalse(AppWalk.shows(chat.getWindow().getDecorView(), "Kick-off at ten in room 2"));
	}

	@Test
	public void fontSizeOfChatText() throws Exception {
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.setup_common).performClick();
		CommonSettingActivity common = user.next(CommonSettingActivity.class);
		common.findViewById(R.id.common_font_size).performClick();
		FontSizeActivity font = user.next(FontSizeActivity.class);
		// Choosing the big size closes the font screen at once.
		font.findViewById(R.id.font_big_layout).performClick();
		user.closes(font);
		common.findViewById(R.id.common_font_size).performClick();
		FontSizeActivity again = user.next(FontSizeActivity.class);
		// Reopening reads the saved choice back: the chosen size's image gets a background as its
		// mark, and the standard one has none.
		assertNotNull(((ImageView) again.findViewById(R.id.font_big)).getBackground());
		assertNull(((ImageView) again.findViewById(R.id.font_standardBtn)).getBackground());
	}

	@Test
	public void pictureQuality() throws Exception {
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.setup_common).performClick();
		CommonSettingActivity common = user.next(CommonSettingActivity.class);
		common.findViewById(R.id.common_picture_transfer).performClick();
		PictureTransferSetupActivity quality = user.next(PictureTransferSetupActivity.class);
		// Each row writes its choice straight to ConfigManager: raw turns compression off, and
		// compressed turns it back on.
		quality.findViewById(R.id.pic_raw_layout).performClick();
		assertFalse(ConfigManager.getInstance().isPictureTransferCompressed());
		quality.findViewById(R.id.pic_compressed_layout).performClick();
		assertTrue(ConfigManager.getInstance().isPictureTransferCompressed());
	}

	@Test
	public void aboutShowsVersionAndDownloadCode() throws Exception {
		user.login("alice", "alice123");
		// The tab is awaited by the about row's label, since that is the row tapped next.
		user.walk.tab("mine", R.id.main_tab_mine, "关于");
		user.tap(user.main, "关于");
		AboutGoComActivity about = user.next(AboutGoComActivity.class);
		// The shown version has to match the version name the app reports for itself.
		user.sees(about, SystemUtils.getVersionName(about));
		assertNotNull(((ImageView) about.findViewById(R.id.code_pic)).getDrawable());
	}

	@Test
	public void changePassword() throws Exception {
		user.login("alice", "alice123");
		// This config entry is set after login but before the profile opens; it turns on the
		// change-password row.
		AppConfig.appConfigMap.put("ui_modify_pwd", "true");
		user.walk.tab("mine", R.id.main_tab_mine, "Alice");
		user.tap(user.main, "Alice");
		PersonalInformationActivity profile = user.next(PersonalInformationActivity.class);
		profile.findViewById(R.id.my_password_rl).performClick();
		ChangPasswordActivity change = user.next(ChangPasswordActivity.class);
		UserWalk.type(change, R.id.old_Edit, "alice123");
		UserWalk.type(change, R.id.new_Edit, "alice456");
		// The repeated new password differs by one character, so the first submit only opens a
		// dialog, and confirming it leaves the screen open for a retry.
		UserWalk.type(change, R.id.re_new_Edit, "alice457");
		change.findViewById(R.id.sure).performClick();
		user.tapDialog("确定");
		// The retry types both new fields again; the old password is left as it was in the field.
		UserWalk.type(change, R.id.new_Edit, "alice456");
		UserWalk.type(change, R.id.re_new_Edit, "alice456");
		change.findViewById(R.id.sure).performClick();
		user.closes(change);
		profile.findViewById(R.id.my_password_rl).performClick();
		ChangPasswordActivity again = user.next(ChangPasswordActivity.class);
		// The old password has now changed, so the first one is refused: the dialog comes up and
		// the screen stays open.
		UserWalk.type(again, R.id.old_Edit, "alice123");
		UserWalk.type(again, R.id.new_Edit, "alice789");
		UserWalk.type(again, R.id.re_new_Edit, "alice789");
		again.findViewById(R.id.sure).performClick();
		user.tapDialog("确定");
		assertFalse(again.isFinishing());
	}

	@Test
	public void changeAndResetMyAvatar() throws Exception {
		PersonalInformationActivity profile = profile();
		profile.findViewById(R.id.photo_relativelayout).performClick();
		// The album option has to hand off to the system picker; the test answers that ACTION_PICK
		// intent itself with a 300 by 200 picture.
		user.tapDialog("从相册选择");
		Intent pick = user.walk.nextSystem(Intent.ACTION_PICK);
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(profile, 300, 200))));
		PictureBigClipActivity clip = user.next(PictureBigClipActivity.class);
		// Confirming the crop uploads the avatar. The file server must then serve both the small
		// and the big picture for alice.
		clip.findViewById(R.id.ok).performClick();
		user.closes(clip);
		assertTrue(fetch("/userpic/alice@example.head").length > 0);
		assertTrue(fetch("/userbigpic/alice@example.head").length > 0);
		profile.findViewById(R.id.photo_relativelayout).performClick();
		// Resetting to the default avatar removes both files, so fetch gets a non-200 answer for
		// each and returns null.
		user.tapDialog("恢复默认头像");
		user.await(() -> fetch("/userpic/alice@example.head") == null && fetch("/userbigpic/alice@example.head") == null);
	}

	@Test
	public void bigAvatarOnACard() throws Exception {
		PersonalInformationActivity profile = profile();
		profile.findViewById(R.id.photo_relativelayout).performClick();
		// The photograph helper gives alice an avatar through the camera path before her card is
		// opened from the organisation tree.
		user.photograph(profile);
		profile.onBackPressed();
		user.closes(profile);
		user.walk.tab("address book", R.id.main_tab_contacts, "组织架构");
		user.tap(user.main, "组织架构");
		OrganizationAddressBookActivity org = user.next(OrganizationAddressBookActivity.class);
		user.tap(org, "Development");
		user.tap(org, "Alice");
		DetailUserActivity card = user.next(DetailUserActivity.class);
		card.findViewById(R.id.detaildepartmember_avatar).performClick();
		BigAvatarActivity big = user.next(BigAvatarActivity.class);
		// The progress bar goes GONE only when the big picture has loaded. Reading the drawable
		// any earlier could find something other than the BitmapDrawable the cast expects.
		user.await(() -> big.findViewById(R.id.bigAvatar_progressbars).getVisibility() == View.GONE);
		Bitmap shown = ((BitmapDrawable) ((ImageView) big.findViewById(R.id.detaildepartmember_avatar)).getDrawable()).getBitmap();
		// the server's picture: the square the crop's frame cut (the 360dp screen less its margins)
		assertEquals(320, shown.getWidth());
		assertEquals(320, shown.getHeight());
	}

	@Test
	public void whitelistRequestIsApproved() throws Exception {
		user.login("alice", "alice123");
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		// Bob's request arrives from his other device while alice sits on the recent chats; its
		// memo is the text she taps to open the request list.
		user.servers.otherDevice("pc", "bob", "bob123",
				"<whitelist type=\"whitelistrequest\" fromid=\"bob@example\" toid=\"alice@example\" memo=\"Bob from testing\"/>");
		user.tap(user.main, "Bob from testing");
		WhiteListValidateActivity requests = user.next(WhiteListValidateActivity.class);
		// Tapping accept in the request's row adds Bob to her whitelist.
		user.tapInRow(requests, "Bob from testing", R.id.tvAccept);
		user.await(() -> {
			@SuppressWarnings("unchecked")
			List<User> mine = (List<User>) AndroidEventManager.getInstance().runEvent(EventCode.GC_GetWhitelist).getReturnParamAtIndex(0);
			return mine.size() == 1 && "bob@example".equals(mine.get(0).getId());
		});
		// opened again, the list shows the request accepted (the open screen may read it before
		// the accepted mark is saved)
		requests.onBackPressed();
		user.closes(requests);
		user.tap(user.main, "Bob from testing");
		requests = user.next(WhiteListValidateActivity.class);
		// The reopened screen has to read the request as accepted.
		user.sees(requests, "已接受");
	}

	/** Carol asks for approval: the chat with her, which may not send, asks to be let in, and carol gets the request. */
	@Test
	public void whitelistRequestFromTheChat() throws Exception {
		ImPeer carol = carolNeedsApproval();
		WhiteListRequestActivity ask = askCarol();
		// An empty reason is refused and the screen stays open; a typed reason is what lets the
		// next tap send it and close.
		UserWalk.tapTitleRight(ask);
		assertFalse(ask.isFinishing());
		UserWalk.type(ask, R.id.reason_content, "Alice here");
		UserWalk.tapTitleRight(ask);
		user.closes(ask);
		// Carol's client has to receive the whitelistapply message carrying the reason text.
		user.await(() -> carol.take("whitelistapply", "Alice here") != null);
		carol.close();
	}

	/** The request can't reach the server: the screen tells so and stays open. */
	@Test
	public void whitelistRequestThatFailsStaysOpen() throws Exception {
		// Carol is made to need approval and then disconnects at once; only the server-side flag
		// matters here.
		carolNeedsApproval().close();
		WhiteListRequestActivity ask = askCarol();
		UserWalk.type(ask, R.id.reason_content, "Alice here");
		user.servers.stop();
		// Waiting for the app to see the drop ensures the send fails on a closed connection rather
		// than racing the shutdown.
		user.await(() -> !GCApplication.isIMConnectionSuccess());
		UserWalk.tapTitleRight(ask);
		user.toast(ask.getString(R.string.operate_fail));
		assertFalse(ask.isFinishing());
	}

	/** Carol wants to approve who may write to her. */
	private ImPeer carolNeedsApproval() throws Exception {
		// Sets needapprove on Carol's own account and waits for the server's updateuser answer, so
		// the flag is stored before alice opens the chat.
		user.servers.setVar("whitelistopen", "true");
		ImPeer carol = ImPeer.login(user.servers, "carol", "carol123");
		carol.send("<sys type=\"updateuser\" needapprove=\"true\"/>");
		user.await(() -> carol.take("updateuser") != null);
		return carol;
	}

	/** Alice writes to carol from her card, and the chat asks to be let in. */
	private WhiteListRequestActivity askCarol() throws Exception {
		user.login("alice", "alice123");
		user.walk.tab("address book", R.id.main_tab_contacts, "组织架构");
		user.tap(user.main, "组织架构");
		OrganizationAddressBookActivity org = user.next(OrganizationAddressBookActivity.class);
		user.tap(org, "Sales");
		user.tap(org, "Carol");
		DetailUserActivity card = user.next(DetailUserActivity.class);
		user.tap(card, "发消息");
		SingleChatActivity chat = user.next(SingleChatActivity.class);
		// The chat's private mCanSend field is read through ReflectionHelpers; the wait ends once
		// the chat has learned it may not send to Carol.
		user.await(() -> !(Boolean) ReflectionHelpers.getField(chat, "mCanSend"));
		UserWalk.type(chat, R.id.etTalk, "Hello Carol");
		// Sending while the chat may not send opens the request screen, which the caller then
		// fills in.
		chat.findViewById(R.id.btnSend).performClick();
		return user.next(WhiteListRequestActivity.class);
	}

	@Test
	public void chatBackgroundFromTheSetAndFromTheAlbum() throws Exception {
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.setup_common).performClick();
		CommonSettingActivity common = user.next(CommonSettingActivity.class);
		common.findViewById(R.id.common_chat_background).performClick();
		BackgroundActivity background = user.next(BackgroundActivity.class);
		background.findViewById(R.id.background_select).performClick();
		ChooseChatBackgroundActivity set = user.next(ChooseChatBackgroundActivity.class);
		GridView tiles = (GridView) set.findViewById(R.id.gv);
		// Clicks the third tile (position 2, id 2) in the grid of built-in backgrounds; the check
		// below expects it to be chat_bg_3.
		tiles.performItemClick(tiles.getChildAt(2), 2, 2);
		set.onBackPressed();
		user.closes(set);
		GroupChatActivity chat = projectTeam();
		// The group chat's list shows the chosen tile, and the shadow gives the resource the
		// drawable was made from.
		assertEquals(R.drawable.chat_bg_3, shadowOf(chat.findViewById(R.id.lv).getBackground()).getCreatedFromResId());
		chat.onBackPressed();
		user.closes(chat);
		background.findViewById(R.id.background_selectfromcellphone).performClick();
		Intent pick = user.walk.nextSystem(Intent.ACTION_PICK);
		// The album result is a 360 by 640 picture, and the chat's list background must then be a
		// bitmap 360 pixels wide.
		shadowOf(background).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(background, 360, 640))));
		Bitmap shown = ((BitmapDrawable) projectTeam().findViewById(R.id.lv).getBackground()).getBitmap();
		assertEquals(360, shown.getWidth());
	}

	/** The group chat from the recent chats. */
	private GroupChatActivity projectTeam() throws Exception {
		// The tab is awaited by the group's name, so the row exists before it is tapped.
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		user.tap(user.main, "Project team");
		return user.next(GroupChatActivity.class);
	}

	@Test
	public void notificationTipsForThisPhone() throws Exception {
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.msg_notify_tips).performClick();
		MessageNotifyTipsActivity tips = user.next(MessageNotifyTipsActivity.class);
		// With the default brand, the screen shows the ll_sc section, and its title-right button
		// starts another activity.
		assertEquals(View.VISIBLE, tips.findViewById(R.id.ll_sc).getVisibility());
		UserWalk.tapTitleRight(tips);
		assertNotNull(shadowOf(tips).getNextStartedActivity());
		// on the phones that have their own page, the page the app ships
		for (String brand : new String[] { "HUAWEI", "Xiaomi", "samsung", "Meizu", "vivo", "OPPO" }) {
			tips.onBackPressed();
			user.closes(tips);
			// Each brand in the list gets the tips screen opened afresh, since the page is chosen
			// when the screen opens.
			ShadowBuild.setBrand(brand);
			settings.findViewById(R.id.msg_notify_tips).performClick();
			tips = user.next(MessageNotifyTipsActivity.class);
			String url = shadowOf((WebView) tips.findViewById(R.id.webView)).getLastLoadedUrl();
			// The loaded URL points into the app's assets; removing the asset prefix gives the
			// path to open, and the page must hold the expected text.
			try (InputStream page = tips.getAssets().open(url.replace("file:///android_asset/", ""))) {
				assertTrue(new String(page.readAllBytes(), "UTF-8").contains("允许通知"));
			}
		}
	}

	/** A chat's history cleared on the phone comes back from the server, its newest message with it. */
	@Test
	public void syncTheChatHistory() throws Exception {
		user.login("alice", "alice123");
		// the sync needs the recent chats and the server's session list, both fetched after the login
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		user.await(() -> !GCApplication.serverRecentChatList.isEmpty());
		user.tap(user.main, "Project team");
		GroupChatActivity chat = user.next(GroupChatActivity.class);
		user.sees(chat, "Kick-off at ten in room 2");
		UserWalk.tapTitleRight(chat);
		// The title button opens a popup menu, and its group-settings entry leads to the screen
		// with the clear-history row.
		UserWalk.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "群设置");
		user.next(GroupChatInfoActivity.class).findViewById(R.id.viewClearChatRecord).performClick();
		user.tapDialog(chat.getString(R.string.ok));
		// UserWalk.stored reads the phone's saved messages for the group; the wait ends when none
		// are left.
		user.await(() -> UserWalk.stored("grp-project", 2).isEmpty());
		user.walk.tab("mine", R.id.main_tab_mine, "Alice");
		user.tap(user.main, "设置");
		SystemSetActivity settings = user.next(SystemSetActivity.class);
		settings.findViewById(R.id.setup_common).performClick();
		CommonSettingActivity common = user.next(CommonSettingActivity.class);
		common.findViewById(R.id.common_sync_message).performClick();
		SynchronousDataActivity sync = user.next(SynchronousDataActivity.class);
		// Syncing before picking a date only shows a toast asking for one.
		sync.findViewById(R.id.sync_tv).performClick();
		user.toast("请选择日期");
		sync.findViewById(R.id.select_date_lay).performClick();
		user.tapDialog("确定");
		// Confirming the date dialog fills date_tv, and the second sync tap needs that date.
		user.await(() -> sync.date_tv.length() > 0);
		sync.findViewById(R.id.sync_tv).performClick();
		user.sees(sync, "同步成功");
		// After the sync reports success, the cleared message is stored on the phone again.
		user.await(() -> UserWalk.stored("grp-project", 2).contains("Kick-off at ten in room 2"));
	}

	/** English on the language screen: the app ends its process, and starts again in English. */
	@Test
	public void languageEnglish() throws Exception {
		SystemSetActivity settings = settings();
		settings.findViewById(R.id.setup_common).performClick();
		CommonSettingActivity common = user.next(CommonSettingActivity.class);
		common.findViewById(R.id.common_language).performClick();
		LanguageActivity language = user.next(LanguageActivity.class);
		// Choosing English ends the process; the walk then brings the main screen back up, and its
		// mine tab is labelled in English.
		user.walk.tapEndingTheProcess(language.findViewById(R.id.en_switch_layout));
		MainActivity main = user.walk.next(MainActivity.class).get();
		assertEquals("Me", ((TextView) main.findViewById(R.id.main_tab_mine)).getText().toString());
	}

	/** A newer version on the server: the main screen tells of it, and on yes downloads its package for the installer. */
	@Test
	public void appUpdate() throws Exception {
		// The server advertises a higher mobile version, so the update dialog appears right after
		// login.
		user.servers.setVar("mobile.version", "2.0.0");
		user.login("alice", "alice123");
		user.tapDialog("下载");
		// Choosing download ends with an ACTION_VIEW intent for an APK package, and the version
		// manager no longer counts as downloading.
		Intent install = user.walk.nextSystem(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertFalse(VersionManager.getVersionManager().isIsdownloading());
	}

	@Test
	public void channelFoldOffShowsServiceChatsInTheList() throws Exception {
		user.login("alice", "alice123");
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		// A message from a service account shows in the recent chats as one line that starts with
		// the service's name.
		user.servers.serviceSays("svc-helpdesk", "Printer fixed");
		user.sees(user.main, "Helpdesk:Printer fixed");
		user.walk.tab("mine", R.id.main_tab_mine, "Alice");
		user.tap(user.main, "设置");
		SystemSetActivity settings = user.next(SystemSetActivity.class);
		// The channel-fold switch writes false to the "channelfold" preference, whose default read
		// here is true.
		UserWalk.touch(settings.findViewById(R.id.mSlideSwitchViewChannelFold));
		assertFalse((Boolean) SharedPreferenceManager.getSPValue(null, "channelfold", true));
		// With folding off, the service's own chat row carries the message, and the line that
		// starts with the service's name is gone.
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Printer fixed");
		user.gone(user.main, "Helpdesk:Printer fixed");
	}

	/** A picture in the phone's storage, as the gallery hands it out. */
	private static File picture(Context context, int width, int height) throws Exception {
		// The width is part of the file name, so the 300 and 360 pixel pictures do not overwrite
		// each other.
		File file = new File(context.getExternalFilesDir(null), "picture" + width + ".png");
		// A new TYPE_INT_RGB image starts with every pixel zero (black); only its size matters to
		// the tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The file the file server serves at the path; null when it has none. */
	private byte[] fetch(String path) throws Exception {
		// Reaches the file server on the loopback address at the port that user.servers reports.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + user.servers.httpPort() + path).openConnection();
		try {
			// Any status other than 200 returns null before the body is read, which is how a
			// removed avatar shows up.
			if (c.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			}
		} finally {
			// Runs on both the null and the body return, so every fetch closes its connection,
			// even inside a repeated await.
			c.disconnect();
		}
	}
}
