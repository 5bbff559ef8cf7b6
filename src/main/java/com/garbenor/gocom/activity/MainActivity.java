/*
 * Hosts the four bottom-tab pages as embedded activities in one container through a
 * LocalActivityManager, and keeps the tab badges up to date. It registers with GCApplication as
 * the main activity and listens to the event manager. It asks for the domain's portal and for the
 * server's newest version, and handles both answers, along with badge and login events, in
 * onEventRunEnd. A portal answer can switch which page the work tab hosts. Every lifecycle step is
 * forwarded to the hosted pages, so they pause, stop and die together with this screen.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.VersionManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.address_books.AddressBooksNewActivity;
import com.garbenor.gocom.activity.lightapp_center.AppCenterViewsActivity;
import com.garbenor.gocom.activity.lightapp_center.WorkPanelActivity;
import com.garbenor.gocom.activity.message_center.CustomAppActivity;
import com.garbenor.gocom.activity.message_center.MessageActivity;
import com.garbenor.gocom.activity.mine.MineActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.AppPortal;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.CustomDialog;

import java.io.File;

/**
 * 主界面: four tabs along the bottom, each page an activity of its own hosted here (the address
 * book page is itself an ActivityGroup): the recent chats, the address book, the work page and
 * "mine". The work page is the enterprise's custom portal when the server has one for the domain
 * (mCustomApps), else the work panel or the app centre as ui_show_workpanel says. The tab first
 * shown is ui_entry_tab. The tabs carry the unread count, a dot for light-app badges and a dot for
 * new moments or comments.
 */
public class MainActivity extends GCBaseActivity implements View.OnClickListener {

	/**
	 * The tab names are also the LocalActivityManager ids of their pages, except the work tab (see
	 * showTab). They are the accepted values of ui_entry_tab.
	 */
	private static final String TAB_SESSIONS = "sessions";
	private static final String TAB_CONTACTS = "contacts";
	private static final String TAB_APPS = "apps";
	private static final String TAB_MINE = "mine";
	/** the file name of the downloaded update */
	private static final String APK = "gocom.apk";

	/** 1: the user logged out (or the app restarts), so the main screen closes when it comes back. */
	public static int finishSource;
	/** The domain has a custom portal, shown as the work page (CustomAppActivity). */
	public static boolean mCustomApps;

	/**
	 * Created in single mode, so only the page on show is kept resumed.
	 */
	private LocalActivityManager mLocalActivityManager;
	private FrameLayout mContainer;
	private TextView mTabSessions, mTabContacts, mTabApps, mTabMine;
	private TextView mUnreadCount;
	private View mAppsDot, mMineDot;
	private String mCurrentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// dispatchCreate below hands the saved state to the hosted pages. The manager is built
		// before super.onCreate so that it exists during the base setup.
		mLocalActivityManager = new LocalActivityManager(this, true);
		super.onCreate(savedInstanceState);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		GCApplication.setMainActivity(this);
		// Cleared at start, so that a flag left by an earlier session does not close this new
		// screen at once.
		finishSource = 0;
		mContainer = (FrameLayout) findViewById(R.id.main_container);
		mTabSessions = (TextView) findViewById(R.id.main_tab_sessions);
		mTabContacts = (TextView) findViewById(R.id.main_tab_contacts);
		mTabApps = (TextView) findViewById(R.id.main_tab_apps);
		mTabMine = (TextView) findViewById(R.id.main_tab_mine);
		mUnreadCount = (TextView) findViewById(R.id.main_unread_count);
		mAppsDot = findViewById(R.id.main_apps_dot);
		mMineDot = findViewById(R.id.main_mine_dot);
		mTabSessions.setOnClickListener(this);
		mTabContacts.setOnClickListener(this);
		mTabApps.setOnClickListener(this);
		mTabMine.setOnClickListener(this);
		// Picks the label from the same setting that getTabClass uses to choose the work page.
		mTabApps.setText(AppConfig.getUi_show_workpanel().equals("true") ? R.string.work_panel_center : R.string.apply_center);

		addAndManageEventListener(EventCode.finishMainActivity);
		addAndManageEventListener(EventCode.NOTIFY_MAIN_TAB);
		addAndManageEventListener(EventCode.LITEAPP_BADGE_CHANGE);
		addAndManageEventListener(EventCode.RecentChatChanged);
		addAndManageEventListener(EventCode.UnreadMessageCountChanged);
		addAndManageEventListener(EventCode.UnreadNewMonent);
		addAndManageEventListener(EventCode.ClearUnreadNewMonentDot);
		addAndManageEventListener(EventCode.Comments_Changed);
		addAndManageEventListener(EventCode.ClearUnreadCommentDot);
		addAndManageEventListener(EventCode.GETPORTAL);
		addAndManageEventListener(EventCode.IM_Login);
		addAndManageEventListener(EventCode.APP_Updata_Handle);
		addAndManageEventListener(EventCode.APP_Download);
		// Both answers arrive later in onEventRunEnd, through the GETPORTAL and APP_Updata_Handle
		// listeners registered above.
		requestPortal();
		mEventManager.pushEvent(EventCode.APP_Updata);

		String entry = AppConfig.getUi_entry_tab();
		// A missing or unknown setting falls back to the sessions tab. The constants are the
		// receivers of equals, so null is handled.
		if (!TAB_CONTACTS.equals(entry) && !TAB_APPS.equals(entry) && !TAB_MINE.equals(entry)) {
			entry = TAB_SESSIONS;
		}
		showTab(entry);
		updateUnreadCount();
		updateMineDot();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mHasTitle = false;
	}

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// An existing main screen is brought forward and the activities above it are finished,
		// instead of a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * The notifications open the main screen. The callers name no chat (all three are null), so the
	 * main screen comes forward as it was left.
	 */
	public static PendingIntent getPendingIntent(Context context, String id, String name, String type) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, each one replacing the last.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every return to the screen, so a logout made from another screen closes this
		// one when it comes back.
		if (finishSource == 1) {
			finish();
			return;
		}
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The finishing flag is passed on, so the hosted pages are paused as finishing when this
		// screen is.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		// The hosted pages are destroyed before this activity.
		mLocalActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
		// Cleared only when the global reference still points here, so a newer main screen that
		// registered meanwhile is kept.
		if (GCApplication.getMainActivity() == this) {
			GCApplication.setMainActivity(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTabSessions) {
			showTab(TAB_SESSIONS);
		} else if (v == mTabContacts) {
			showTab(TAB_CONTACTS);
		} else if (v == mTabApps) {
			showTab(TAB_APPS);
		} else if (v == mTabMine) {
			showTab(TAB_MINE);
		}
	}

	private Class<?> getTabClass(String tab) {
		if (TAB_CONTACTS.equals(tab)) {
			return AddressBooksNewActivity.class;
		} else if (TAB_APPS.equals(tab)) {
			if (mCustomApps) {
				return CustomAppActivity.class;
			}
			// The custom portal takes precedence over the ui_show_workpanel setting.
			return AppConfig.getUi_show_workpanel().equals("true") ? WorkPanelActivity.class : AppCenterViewsActivity.class;
		} else if (TAB_MINE.equals(tab)) {
			return MineActivity.class;
		}
		// The sessions tab and any unknown name both lead to the message list.
		return MessageActivity.class;
	}

	/** Shows the page of the tab, started the first time it is shown and kept afterwards. */
	private void showTab(String tab) {
		mCurrentTab = tab;
		Class<?> cls = getTabClass(tab);
		// The work page is kept under its class, since the portal can replace the panel.
		String id = TAB_APPS.equals(tab) ? cls.getName() : tab;
		// Asking for an id that already exists brings back that page and its state instead of
		// starting a new one. For example, once a portal arrives the work id becomes
		// CustomAppActivity's class name, and a new page starts under that id.
		Window window = mLocalActivityManager.startActivity(id, new Intent(this, cls));
		// Only the chosen page's window stays in the container.
		mContainer.removeAllViews();
		if (window != null) {
			mContainer.addView(window.getDecorView());
		}
		int selected = getResources().getColor(R.color.login_blue);
		int normal = getResources().getColor(R.color.text_gray);
		mTabSessions.setTextColor(TAB_SESSIONS.equals(tab) ? selected : normal);
		mTabContacts.setTextColor(TAB_CONTACTS.equals(tab) ? selected : normal);
		mTabApps.setTextColor(TAB_APPS.equals(tab) ? selected : normal);
		mTabMine.setTextColor(TAB_MINE.equals(tab) ? selected : normal);
	}

	/**
	 * The server's newest version (its answer to APP_Updata): told once a run when it is not this
	 * one; on yes its package downloads, and the installer opens it.
	 */
	private void offerUpdate(Sys sys) {
		final String url = sys.mAttris.getAttributeValue("url");
		String version = sys.mAttris.getAttributeValue("version");
		final VersionManager versions = VersionManager.getVersionManager();
		// Nothing is offered when the answer lacks a url or version, when it names the running
		// version, or when an offer was already made in this run.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(version) || version.equals(versions.getNow_version()) || versions.isNew()) {
			return;
		}
		// Marked before the dialog is shown, because every successful IM_Login asks for the
		// version again and would otherwise offer it again.
		versions.setNew(true);
		new CustomDialog.Builder(this, 1).setMessage(getString(R.string.app_update_found, version))
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						versions.setIsdownloading(true);
						// The package is stored under the name APK. The APP_Download branch of
						// onEventRunEnd then opens it from the external cache directory.
						mEventManager.pushEvent(EventCode.APP_Download, url, getApplicationContext(), null, APK);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/** Whether the domain has a portal decides what the work tab shows. */
	private void requestPortal() {
		mEventManager.pushEvent(EventCode.GETPORTAL, "getportal", GCApplication.getGoComIMConfig().getDomain());
	}

	private void updateUnreadCount() {
		int count = 0;
		for (RecentChat chat : RecentChatManager.getInstance().getAllRecentChat()) {
			count += chat.getUnreadMessageCount();
		}
		if (count > 0) {
			mUnreadCount.setVisibility(View.VISIBLE);
			// The sum covers every recent chat; for example, 150 unread messages show as "99+".
			mUnreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			mUnreadCount.setVisibility(View.GONE);
		}
	}

	private void updateMineDot() {
		// A flag saved per user under the local user plus "momentdot". UnreadNewMonent sets it,
		// and it survives restarts.
		boolean newMoment = (Boolean) SharedPreferenceManager.getSPValue(null, GCApplication.getLocalUser() + "momentdot", false);
		boolean show = newMoment || MomentsManager.getInstance().getUnreadCommentsTotalCount() > 0;
		mMineDot.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.finishMainActivity) {
			finish();
		} else if (code == EventCode.NOTIFY_MAIN_TAB) {
			Object show = event.getParamAtIndex(0);
			// Only a Boolean true parameter shows the dot; false, null or any other object hides
			// it.
			mAppsDot.setVisibility(Boolean.TRUE.equals(show) ? View.VISIBLE : View.GONE);
		} else if (code == EventCode.LITEAPP_BADGE_CHANGE) {
			// Any light-app badge change shows the dot; only NOTIFY_MAIN_TAB hides it.
			mAppsDot.setVisibility(View.VISIBLE);
		} else if (code == EventCode.RecentChatChanged || code == EventCode.UnreadMessageCountChanged) {
			updateUnreadCount();
		} else if (code == EventCode.UnreadNewMonent) {
			SharedPreferenceManager.putSPValue(GCApplication.getLocalUser() + "momentdot", true);
			updateMineDot();
		} else if (code == EventCode.ClearUnreadNewMonentDot || code == EventCode.Comments_Changed
				|| code == EventCode.ClearUnreadCommentDot) {
			updateMineDot();
		} else if (code == EventCode.IM_Login) {
			if (event.isSuccess()) {
				// After a successful login both requests are made again, so the portal and the
				// version are checked for the session now in use.
				requestPortal();
				mEventManager.pushEvent(EventCode.APP_Updata);
			}
		} else if (code == EventCode.APP_Updata_Handle) {
			offerUpdate((Sys) event.getParamAtIndex(0));
		} else if (code == EventCode.APP_Download) {
			// Cleared whether or not the download worked, so that a new download can start.
			VersionManager.getVersionManager().setIsdownloading(false);
			if (event.isSuccess()) {
				openFile(SystemUtils.getExternalCachePath(this) + File.separator + APK, null, false, APK);
			} else {
				mToastManager.show(R.string.file_downloading_failed);
			}
		} else if (code == EventCode.GETPORTAL) {
			AppPortal portal = (AppPortal) event.getReturnParamAtIndex(0);
			// A portal counts only when it has a non-empty URL; a null answer or an empty URL
			// means the normal work page.
			boolean customApps = portal != null && !TextUtils.isEmpty(portal.getUrl());
			if (customApps != mCustomApps) {
				mCustomApps = customApps;
				// The page is swapped at once only when the work tab is on show; otherwise
				// getTabClass picks the new page the next time the tab is opened.
				if (TAB_APPS.equals(mCurrentTab)) {
					showTab(TAB_APPS);
				}
			}
		}
	}
}
