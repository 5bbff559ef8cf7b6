/*
 * Drives the app through its address-book features as a logged-in user would. Each test gets a
 * fresh UserWalk, with its own servers, and stops it afterwards. Most tests start from contacts(),
 * which logs in as alice and opens the contacts tab. They then tap texts, take each screen the app
 * starts with user.next(), and wait for texts to show or vanish. Tests that check what other
 * devices learn log a second user in through ImPeer and wait in receives() for the matching
 * stanza. fetch() reads files back over the servers' HTTP port.
 */
package com.garbenor.gocom.activity.address_books;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.garbenor.gocom.activity.LabelListActivity;
import com.garbenor.gocom.activity.LabelMemberActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.ShareActivity;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.GroupChatInfoActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.gocom.zhixuntong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;


import host.AppWalk;
import standin.ImPeer;

/**
 * The address-book jobs as alice reaches them from the main screen's contacts tab, against the
 * stand-in IM server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = { AppWalk.NoSdkSandbox.class, AppWalk.TabParent.class })
public class AddressBookJobsTest {

	// Created by start() and stopped by stop() around every test, so no login, screen stack or
	// server state carries from one test to the next.
	private UserWalk user;

	@Before
	public void start() throws Exception {
		// The no-argument constructor starts new servers through StandInServers.startForTest().
		user = new UserWalk();
	}

	@After
	public void stop() {
		// Stops the app walk and the servers, and puts back the CipherUtils.publicRSA value that
		// the constructor replaced.
		user.stop();
	}

	/** The contacts tab, its page inside the tab's activity group. */
	private Activity contacts() throws Exception {
		// Every test that uses contacts() logs in here, so a test that needs config set between
		// login and the tab opening must repeat these steps itself.
		user.login("alice", "alice123");
		user.walk.tab("address book", R.id.main_tab_contacts, "Carol");
		// The tab hosts its pages inside an activity group, so the visible page is asked of the
		// group's LocalActivityManager rather than taken from next().
		return AddressBooksNewActivity.group.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void addressBookRemovesAContact() throws Exception {
		Activity adb = contacts();
		// Waits for a group row first, so the list has loaded before Carol's row is pressed.
		user.sees(adb, "Project team");
		user.longPress(adb, "Carol");
		// The long press opens the row's menu as a dialog. gone() then waits until the reloaded
		// list no longer shows Carol.
		user.tapDialog("从通讯录删除");
		user.gone(adb, "Carol");
	}

	@Test
	public void organisationTree() throws Exception {
		user.tap(contacts(), "组织架构");
		OrganizationAddressBookActivity org = user.next(OrganizationAddressBookActivity.class);
		user.sees(org, "Sales");
		// Opening a department lists its members and hides the sibling departments, so Sales must
		// vanish.
		user.tap(org, "Development");
		user.sees(org, "Bob");
		user.gone(org, "Sales");
		// Tapping the top unit's name goes back up the tree, and Sales shows again.
		user.tap(org, "Example Co");
		user.sees(org, "Sales");
	}

	@Test
	public void searchOrganisationAndStartADepartmentChat() throws Exception {
		user.tap(contacts(), "组织架构");
		OrganizationAddressBookActivity org = user.next(OrganizationAddressBookActivity.class);
		user.sees(org, "Sales");
		// The search screen is expected from a bare ACTION_DOWN at (1,1) on the field, with no up
		// event and no click.
		org.findViewById(R.id.ab_etSearch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		SearchActivity search = user.next(SearchActivity.class);
		UserWalk.type(search, R.id.etSearch, "Example");
		// Typing only sets the field's text. The Enter key event is what runs the search.
		search.findViewById(R.id.etSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		user.tap(search, "Example Co");
		DepartmentMemberActivity members = user.next(DepartmentMemberActivity.class);
		// The info icon in the Sales row opens the department's details instead of going into the
		// department.
		user.tapInRow(members, "Sales", R.id.ivInfo);
		DetailDepartmentActivity sales = user.next(DetailDepartmentActivity.class);
		user.sees(sales, "Carol");
		sales.findViewById(R.id.detaildepartment_send).performClick();
		GroupChatActivity chat = user.next(GroupChatActivity.class);
		user.sees(chat, "Sales");
	}

	@Test
	public void contactCard() throws Exception {
		user.tap(contacts(), "Carol");
		DetailUserActivity card = user.next(DetailUserActivity.class);
		user.sees(card, "Sales manager");
		user.sees(card, "carol@example");
		// Each toggle must show the opposite label before the next tap, so each wait covers the
		// server round trip.
		user.tap(card, "从通讯录移除");
		user.sees(card, "保存到通讯录");
		user.tap(card, "保存到通讯录");
		user.sees(card, "从通讯录移除");
	}

	@Test
	public void groupListAndProfile() throws Exception {
		user.tap(contacts(), "群组");
		GroupListActivity list = user.next(GroupListActivity.class);
		user.tap(list, "Project team");
		GroupDetailActivity detail = user.next(GroupDetailActivity.class);
		user.sees(detail, "Bob");
		user.sees(detail, "3");
	}

	@Test
	public void serviceNumbers() throws Exception {
		user.tap(contacts(), "服务号");
		ServiceNumberActivity mine = user.next(ServiceNumberActivity.class);
		user.sees(mine, "Helpdesk");
	}

	@Test
	public void labelsAndTheirMembers() throws Exception {
		user.login("alice", "alice123");
		// The label entry depends on ui_show_label. The flag is put between login and opening the
		// tab, which contacts() gives no chance to do.
		AppConfig.appConfigMap.put("ui_show_label", "true");
		user.walk.tab("address book", R.id.main_tab_contacts, "Carol");
		user.tap(AddressBooksNewActivity.group.getLocalActivityManager().getCurrentActivity(), "标签");
		LabelListActivity labels = user.next(LabelListActivity.class);
		// Matched by its exact text, which carries the label's member count, two, in parentheses.
		user.tap(labels, "Mentors(2)");
		LabelMemberActivity members = user.next(LabelMemberActivity.class);
		user.sees(members, "Bob");
		user.sees(members, "Carol");
	}

	@Test
	public void subscribeToAServiceNumber() throws Exception {
		user.tap(contacts(), "服务号");
		ServiceNumberActivity mine = user.next(ServiceNumberActivity.class);
		user.sees(mine, "Helpdesk");
		mine.findViewById(R.id.subscribe_iv).performClick();
		ServiceNumberAddActivity all = user.next(ServiceNumberAddActivity.class);
		// Subscribes from the list through the row's own ll_sub view rather than opening the row.
		user.tapInRow(all, "Helpdesk", R.id.ll_sub);
		user.sees(all, "订阅");
		user.tap(all, "Helpdesk");
		ServiceNumberInfoActivity info = user.next(ServiceNumberInfoActivity.class);
		user.sees(info, "IT helpdesk");
		info.findViewById(R.id.subscribe_btn).performClick();
		// Subscribing on the info screen must show the come_in_subscribe string. The list screen
		// behind it must also update its Helpdesk row, checked through the still-held reference.
		user.sees(info, info.getString(R.string.come_in_subscribe));
		user.sees(all, "取消");
	}

	/** Each change reloads the address book from the server: the group leaves it, then comes back. */
	@Test
	public void groupProfileLeavesAndRejoinsTheAddressBook() throws Exception {
		Activity adb = contacts();
		user.tap(adb, "群组");
		GroupListActivity list = user.next(GroupListActivity.class);
		user.tap(list, "Project team");
		GroupDetailActivity detail = user.next(GroupDetailActivity.class);
		// The contacts page stays live behind the group screens, so its list can be checked while
		// the detail screen is on top.
		user.sees(adb, "Project team");
		user.tap(detail, "从通讯录移除");
		user.sees(detail, "保存到通讯录");
		user.gone(adb, "Project team");
		user.tap(detail, "保存到通讯录");
		user.sees(detail, "从通讯录移除");
		user.sees(adb, "Project team");
	}

	/**
	 * Alice makes a group of Bob and Carol from the organisation, gives it a photo from the camera
	 * in its settings, and leaves it there. Carol's device is told.
	 */
	@Test
	public void createAGroupGiveItAnAvatarAndLeaveIt() throws Exception {
		// Carol logs in on her own connection before alice acts, so she is online when the
		// newgroup stanza is sent.
		ImPeer carol = ImPeer.login(user.servers, "carol", "carol123");
		user.tap(contacts(), "群组");
		GroupListActivity list = user.next(GroupListActivity.class);
		UserWalk.tapTitleRight(list);
		Activity recent = user.next(com.garbenor.gocom.activity.message_center.RecentUserActivity.class);
		recent.findViewById(R.id.addressbooks_org).performClick();
		AddMemberFromOrgActivity org = user.next(AddMemberFromOrgActivity.class);
		user.tap(org, "Development");
		user.tapInRow(org, "Bob", R.id.cb);
		// OK with only Bob picked must be refused with the select_more_member toast. The test then
		// picks Carol from another department.
		org.findViewById(R.id.btnOK).performClick();
		user.toast(org.getString(R.string.select_more_member));
		// Goes back up to Example Co and then into Sales to reach Carol.
		user.tap(org, "Example Co");
		user.tap(org, "Sales");
		user.tapInRow(org, "Carol", R.id.cb);
		org.findViewById(R.id.btnOK).performClick();
		GroupChatActivity chat = user.next(GroupChatActivity.class);
		user.sees(chat, "Carol");
		// The group id is read from the chat, because the stanzas and the avatar file name are
		// matched against it.
		final String guid = chat.getGroupId();
		receives(carol, "newgroup", guid);
		GroupChatInfoActivity info = settings(chat);
		info.findViewById(R.id.ll_group_photo).performClick();
		user.photograph(info);
		// The uploaded photo is served at /userpic/<id>.head. fetch() returns null until the
		// upload lands, so await keeps polling.
		user.await(() -> fetch("/userpic/" + guid + ".head") != null);
		user.tap(info, "删除并退出");
		user.tapDialog("确定");
		user.closes(info);
		// Carol must get a quitgroup stanza that names the group and carries alice's userid
		// attribute.
		receives(carol, "quitgroup", guid, "userid=\"alice@example\"");
		carol.close();
	}

	/** A discussion of two members picked from a label is named after them and Alice. */
	@Test
	public void createADiscussionFromALabel() throws Exception {
		AppConfig.appConfigMap.put("ui_show_label", "true");
		user.tap(contacts(), "群组");
		UserWalk.tapTitleRight(user.next(GroupListActivity.class));
		user.tap(user.next(com.garbenor.gocom.activity.message_center.RecentUserActivity.class), "从标签选择");
		user.tap(user.next(LabelListActivity.class), "Mentors(2)");
		AddMemberFromLabelActivity label = user.next(AddMemberFromLabelActivity.class);
		user.tapInRow(label, "Bob", R.id.cb);
		user.tapInRow(label, "Carol", R.id.cb);
		label.findViewById(R.id.btnOK).performClick();
		// With no name given, the title lists the picked members and then Alice, joined by commas,
		// before the fixed suffix.
		user.sees(user.next(GroupChatActivity.class), "Bob,Carol,Alice的讨论组");
	}

	/** Alice dismisses the group she keeps in her address book from its settings; Bob's device is told. */
	@Test
	public void dismissAGroupFromItsSettings() throws Exception {
		ImPeer bob = ImPeer.login(user.servers, "bob", "bob123");
		user.login("alice", "alice123");
		// The group is reached through the recent-chats tab, and tab() is given Project team, the
		// text that tab is expected to show.
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		user.tap(user.main, "Project team");
		GroupChatInfoActivity info = settings(user.next(GroupChatActivity.class));
		user.tap(info, "解散群组");
		user.tapDialog("确定");
		user.closes(info);
		// grp-project is the group's id on the servers, and the dismissgroup stanza Bob receives
		// must carry it.
		receives(bob, "dismissgroup", "grp-project");
		bob.close();
	}

	@Test
	public void supplierDirectoryAndOrganisationPortal() throws Exception {
		String web = "http://127.0.0.1:" + user.servers.httpPort();
		// Both variables are set before contacts() logs in. The app must replace the %httptoken%
		// placeholder with GoComConnection.getHttpToken(), and the asserts compare against that.
		user.servers.setVar("supplier.mobile.url", web + "/supplier?token=%httptoken%");
		user.servers.setVar("smartorg", web + "/portal?token=%httptoken%");
		Activity adb = contacts();
		user.tap(adb, "供应商");
		NewNetAppWebViewActivity supplier = user.next(NewNetAppWebViewActivity.class);
		assertEquals(web + "/supplier?token=" + GoComConnection.getHttpToken(), supplier.getIntent().getStringExtra("url"));
		// Taps the contacts page again while the first web screen is still on top. next() then
		// pauses that web screen.
		user.tap(adb, "组织介绍");
		NewNetAppWebViewActivity portal = user.next(NewNetAppWebViewActivity.class);
		assertEquals(web + "/portal?token=" + GoComConnection.getHttpToken(), portal.getIntent().getStringExtra("url"));
	}

	@Test
	public void shareALinkFromAnotherAppIntoAGroup() throws Exception {
		user.login("alice", "alice123");
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		// An ACTION_SEND intent of the kind another app sends. It is aimed at ShareActivity by
		// class name, and the activity is built straight from it rather than taken with next().
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Minutes http://127.0.0.1:" + user.servers.httpPort() + "/minutes");
		send.setClassName(user.main, ShareActivity.class.getName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
		user.tap(share, "Project team");
		user.tapDialog("确定");
		GroupChatActivity chat = user.next(GroupChatActivity.class);
		user.sees(chat, "/minutes");
	}

	/** A picture share whose app sends only the text: the share screen opens on the chats to send it to. */
	@Test
	public void sharePictureTextWithoutItsFile() throws Exception {
		user.login("alice", "alice123");
		user.walk.tab("recent chats", R.id.main_tab_sessions, "Project team");
		// Type image/jpeg with EXTRA_TEXT only and no file stream. The screen must still list the
		// chats to share into.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_TEXT, "Look at this");
		send.setClassName(user.main, ShareActivity.class.getName());
		user.sees(Robolectric.buildActivity(ShareActivity.class, send).setup().get(), "Project team");
	}

	@Test
	public void contactCardDialsMailsAndOpensAChat() throws Exception {
		user.tap(contacts(), "Carol");
		DetailUserActivity card = user.next(DetailUserActivity.class);
		user.sees(card, "13800000003");
		card.findViewById(R.id.detaildepartmember_imageviewcellphone).performClick();
		// Dialling goes to a system app, so walk.nextSystem takes the next intent for that action
		// instead of an app screen.
		assertEquals("tel:13800000003", user.walk.nextSystem(Intent.ACTION_DIAL).getDataString());
		card.findViewById(R.id.detaildepartmember_imageviewemail).performClick();
		// The mail intent comes wrapped in a chooser, so the mailto intent is read from the
		// chooser's EXTRA_INTENT.
		Intent mail = user.walk.nextSystem(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:carol@example", mail.getDataString());
		card.findViewById(R.id.detaildepartmember_send).performClick();
		SingleChatActivity chat = user.next(SingleChatActivity.class);
		user.sees(chat, "Carol");
	}

	@Test
	public void searchServiceNumbers() throws Exception {
		user.tap(contacts(), "服务号");
		ServiceNumberActivity mine = user.next(ServiceNumberActivity.class);
		mine.findViewById(R.id.subscribe_iv).performClick();
		ServiceNumberAddActivity all = user.next(ServiceNumberAddActivity.class);
		user.sees(all, "Helpdesk");
		UserWalk.type(all, R.id.etSearch, "Payroll");
		all.findViewById(R.id.btnSearch).performClick();
		user.sees(all, "没有找到\"Payroll\"");
		user.gone(all, "Helpdesk");
		// Lower-case helpdesk must find Helpdesk, so the search must ignore case.
		UserWalk.type(all, R.id.etSearch, "helpdesk");
		all.findViewById(R.id.btnSearch).performClick();
		user.sees(all, "Helpdesk");
	}

	/** The chat's title menu, group settings. */
	private GroupChatInfoActivity settings(GroupChatActivity chat) throws Exception {
		UserWalk.tapTitleRight(chat);
		// The title button opens a popup window, not a dialog. Its content is searched through the
		// application shadow's latest popup.
		UserWalk.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "群设置");
		return user.next(GroupChatInfoActivity.class);
	}

	/** Waits until the device gets a stanza holding every part. */
	private void receives(ImPeer device, String... parts) throws Exception {
		// take() returns null until a stanza holding every part has arrived. await polls it until
		// then.
		user.await(() -> device.take(parts) != null);
	}

	/** The file the file server serves at the path; null when it has none. */
	private byte[] fetch(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + user.servers.httpPort() + path).openConnection();
		// Any status other than 200 counts as absent, which keeps a waiting poll going until the
		// file exists.
		if (c.getResponseCode() != 200) {
			return null;
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
