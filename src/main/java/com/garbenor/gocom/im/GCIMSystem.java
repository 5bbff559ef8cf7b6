/*
 * Runs the instant-messaging connection as an Android service. LoginRunner, registered for
 * IM_Login, builds a new GoComConnection, agrees AES keys with the server, logs in, and attaches
 * one packet listener per packet class plus this service as a catch-all listener. Incoming packets
 * become GCMessage or SystemNotify objects or plain events, and finished messages leave through
 * onReceiveMessage, which runs IM_ReceiveMessage, DB_SaveMessage and HandleRecentChat in that
 * order. State is shared through static fields such as mConnection, mIsConnectionAvailable,
 * mIsReConnect and the group caches, so other classes and later instances of the service see the
 * same values. Connection loss, login results and token refreshes come back through the
 * ConnectionListener callbacks and onEventRunEnd, which push IM_Login again when a relogin is due,
 * and a once-a-minute time tick restarts DefendService when its process is gone.
 */
package com.garbenor.gocom.im;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.base.MetaDataResolver;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.agora_media.WebRTCView;
import com.garbenor.gocom.improtocol.Adb;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.AppItem;
import com.garbenor.gocom.improtocol.Biz;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.improtocol.GroupMember;
import com.garbenor.gocom.improtocol.Grp;
import com.garbenor.gocom.improtocol.LiteApp;
import com.garbenor.gocom.improtocol.Msg;
import com.garbenor.gocom.improtocol.WebRTC_VAprotocal;
import com.garbenor.gocom.improtocol.WhiteListMember;
import com.garbenor.gocom.improtocol.Whitelist;
import com.garbenor.gocom.presenter.interfaces.CloseFloatViewAction;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.SystemNotify;
import com.garbenor.im.XMessage;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.StringUitls;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.widget.Toast;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.im.runner.RunnerUtils;
import com.garbenor.gocom.improtocol.Ack;
import com.garbenor.gocom.improtocol.BaseMsg;
import com.garbenor.gocom.improtocol.Blog;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.improtocol.EnhanceServiceNumber;
import com.garbenor.gocom.improtocol.GoComPacket;
import com.garbenor.gocom.improtocol.GoComPacketFilter;
import com.garbenor.gocom.improtocol.Mail;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.gocom.improtocol.News;
import com.garbenor.gocom.improtocol.Post;
import com.garbenor.gocom.improtocol.Sec;
import com.garbenor.gocom.improtocol.Sessions;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.improtocol.Sysmsg;
import com.garbenor.gocom.improtocol.Trs;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.UpdateMessageToServerUtils;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import java.io.File;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.GoComOutputStream;

/**
 * Because the class implements all three listener interfaces, the same instance is passed to
 * addConnectionListener, to the event manager and to addPacketListener. Most fields are static, so
 * they survive a restart of the service and are read directly by other classes.
 */
public class GCIMSystem extends Service implements ConnectionListener, EventManager.OnEventListener, PacketListener {
	/**
	 * Set through setFloatViewAction. setOnCloseAction calls it after a wrong password stops the
	 * service, and does nothing while it is null.
	 */
	public static CloseFloatViewAction floatViewAction;
	/**
	 * Becomes true once LoginRunner's login call returns, and also on the expired access token
	 * path. connectionClosed, connectionClosedOnError and any TOKEN_GETACCESS result set it back
	 * to false. LoginRunner skips the whole login while it is true, and onDestroy logs out only
	 * when it is true.
	 */
	public static boolean mIsConnectionAvailable;
	/**
	 * LoginRunner replaces this with a new instance on every run, including a run that later
	 * fails. The static URL helpers read host and ports from it, so they assume at least one login
	 * attempt has already run.
	 */
	public static GoComConnection mConnection;
	/**
	 * Read here only by onGroupNameChanged. While it is null, a rename never refreshes the address
	 * book.
	 */
	public static AddressBooks mAdb;
	/**
	 * These two flags start as true, so the first reader treats address books and groups as stale.
	 * Code in this class only ever sets them to true.
	 */
	public static boolean mAddressBooksChanged = true;
	public static boolean mOrgGroupChanged = true;
	public static int mTimeoutTimes = 0;

	/**
	 * Decides whether a closed connection triggers a new login. A successful login sets it, and so
	 * does the reconnect extra in onStartCommand. onDestroy clears it, and so does a reconnect
	 * that fails for any reason other than a wrong password.
	 */
	protected static boolean mIsReConnect = false;
	/**
	 * Maps each event code to its runner. It is filled only through managerRegisterRunner, so
	 * onDestroy can unregister exactly what was registered.
	 */
	public static SparseArray<EventManager.OnEventRunner> mMapCodeToRunners = new SparseArray<EventManager.OnEventRunner>();
	/**
	 * Maps a local message id to the message waiting for its server ack. msgSendSuccess removes
	 * the entry when the Ack arrives, and a lost connection clears the whole map.
	 */
	public static ConcurrentHashMap<String, XMessage> mMapSendingMessageId = new ConcurrentHashMap<String, XMessage>();
	/**
	 * Maps a group id to its Group. getGroupName fills it on a cache miss, and an updategroup
	 * rename replaces the entry with a Group built from the changed attributes.
	 */
	public static Map<String, Group> mMapIdToOrgGroup = new ConcurrentHashMap<String, Group>();
	/**
	 * Works as a set of the group ids the user belongs to, with the same id as key and value.
	 * Joining or creating a group adds the id; quitting, dismissal or removal of the local user
	 * deletes it.
	 */
	public static Map<String, String> mMapCacheGroupId = new ConcurrentHashMap<String, String>();
	/**
	 * Maps a session id to the latest lastseqid sent by the server. The updatelastseqid branch of
	 * processPacket writes it whether or not the chat is loaded.
	 */
	public static Map<String, String> mMapUpdateLastSeqId = new HashMap<String, String>();
	public static Map<String, String> mMapCacheAddAdbId = new ConcurrentHashMap<String, String>();
	/**
	 * Set in onCreate. Every packet listener and LoginRunner use it, and they run only after
	 * onCreate because the runner that creates the connection is registered there.
	 */
	private AndroidEventManager mEventManager;
	private static boolean uniqueGCTag = true;

	/**
	 * Name of the process the time-tick receiver watches. When no running process has exactly this
	 * name, DefendService is started again.
	 */
	private String Process_Name = "com.garbenor.gocom:service2";
	/**
	 * Overwritten with the tag attribute of every Msg packet that mSingleMessageListener receives,
	 * so it holds the last one seen. mVAListener declares a local variable with the same name and
	 * leaves this field alone.
	 */
	public static String tag;
	private boolean isBackground = false;
	/**
	 * Returned from onBind. Both methods act on DefendService, so a bound client can stop or
	 * restart it. The time-tick receiver also calls startService directly on this object.
	 */
	private MainService serviceBinder = new MainService.Stub() {
		@Override
		public void stopService() throws RemoteException {
			Intent intent = new Intent(GCIMSystem.this, DefendService.class);
			GCIMSystem.this.stopService(intent);
		}

		@Override
		public void startService() throws RemoteException {
			Intent intent = new Intent(GCIMSystem.this, DefendService.class);
			// From Android 8.0, a service started while the app is in the background must be
			// started with startForegroundService, and that service must then call startForeground
			// within a short time.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
				GCIMSystem.this.startForegroundService(intent);
			}else{
				GCIMSystem.this.startService(intent);
			}
		}
	};
	/**
	 * The system sends ACTION_TIME_TICK once a minute, and only a receiver registered in code can
	 * receive it. That is why initReceiver registers it and onDestroy unregisters it.
	 */
	private BroadcastReceiver mTimeChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) { //每隔分钟广播，检测进程健康情况
				if(!isProessRunning(GCIMSystem.this,Process_Name)){ //DefendService进程是否存活
					try {
						// The binder is called in the same process, so this is a plain method
						// call. Any exception is logged so that a failed restart does not crash
						// the receiver; if the process is still missing, the next tick tries
						// again.
						serviceBinder.startService();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * The app's "Gocom" preferences, set in onCreate. The Blog branch of processPacket keeps the
	 * highest moment timestamp here.
	 */
	public static SharedPreferences sp;

	private final int MIN_CLICK_DELAY_TIME = 5000;
	/**
	 * Time of the last successful login that got through the 5-second check in onEventRunEnd.
	 */
	private long lastClickTime = 0;

	/**
	 * Phone number taken from an sms start intent. LoginRunner passes it to getSmsCode after the
	 * login attempt fails.
	 */
	String mobile;

	/**
	 * Registered with a GoComPacketFilter for Adb packets of "modifyaddressbooks". Any such packet
	 * only marks the address books as changed and runs GC_AddressBooksChanged.
	 */
	private PacketListener mAdbListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {

			Adb adb = (Adb) packet;
			onAddressBooksChanged();
		}
	};
	/**
	 * Handles WebRTC_VAprotocal packets, the call signalling that arrives as its own packet class.
	 * All attributes are forwarded as one event in a fixed order: type, vatype, from, fromname,
	 * to, sdp, sdptype, sdpindex, sdpid, candidate, device, result, tag. Receivers read them by
	 * position.
	 */
	private PacketListener mVAListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			WebRTC_VAprotocal vaPacket = (WebRTC_VAprotocal) packet;
			String type = vaPacket.mAttris.getAttributeValue("type");
			String vatype = vaPacket.mAttris.getAttributeValue("vatype");
			String from = vaPacket.mAttris.getAttributeValue("from");
			String fromname = vaPacket.mAttris.getAttributeValue("fromname");
			String to = vaPacket.mAttris.getAttributeValue("to");
			String sdp = vaPacket.mAttris.getAttributeValue("sdp");
			String sdptype = vaPacket.mAttris.getAttributeValue("sdptype");
			String sdpindex = vaPacket.mAttris.getAttributeValue("sdpindex");
			String sdpid = vaPacket.mAttris.getAttributeValue("sdpid");
			String candidate = vaPacket.mAttris.getAttributeValue("candidate");
			String device = vaPacket.mAttris.getAttributeValue("device");
			String result = vaPacket.mAttris.getAttributeValue("result");
			String tag = vaPacket.mAttris.getAttributeValue("tag");
			vaPacket.mAttris.getAttributeValue("code");
			// Routing depends on whether a call is active. With no active tag, only a "request"
			// from another user is forwarded, so stray candidates and the user's own requests are
			// dropped. With an active tag, a packet with the same tag goes to the call and any
			// other tag is reported as REJECTOTHERS; for example, tagVA "t1" and a packet tagged
			// "t2" gives REJECTOTHERS.
			if (WebRTCView.tagVA == null) {
				String local_user = GCApplication.getLocalUser();
				if (type.equals("request") && !type.equals("candidate") && !from.equals(local_user)) {
					mEventManager.pushEvent(EventCode.WEBRTC_VA_RECEIVE, type, vatype, from, fromname, to,
							sdp, sdptype,
							sdpindex, sdpid, candidate, device, result, tag);
				}
			} else if (WebRTCView.tagVA.equals(tag)) {
				mEventManager.pushEvent(EventCode.WEBRTC_VA_RECEIVE, type, vatype, from, fromname, to, sdp, sdptype,
						sdpindex, sdpid, candidate, device, result, tag);
			} else {
				mEventManager.pushEvent(EventCode.WEBRTC_VA_REJECTOTHERS, type, vatype, from, fromname, to, sdp, sdptype,
						sdpindex, sdpid, candidate, device, result, tag);
			}
		}
	};

	/**
	 * Handles Msg packets that update pinned chats or carry reply lists. Plain chat messages of
	 * this class are not turned into messages here.
	 */
	private PacketListener mSingleMessageListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Msg msgPacket = (Msg) packet;
			String type = msgPacket.mAttris.getAttributeValue("type");
			msgPacket.mAttris.getAttributeValue("msgtype");
			tag = msgPacket.mAttris.getAttributeValue("tag");

			if ("addtopmessage".equals(type)) {
				String topSid = msgPacket.mAttris.getAttributeValue("guid");
				// The guid is the session id, and stateid becomes that session's top message id.
				String lastStateId = msgPacket.mAttris.getAttributeValue("stateid");
				RecentChatManager.getInstance().addTopMessage(topSid, lastStateId);
			} else if ("deletetopmessage".equals(type)) {
				String topSid = msgPacket.mAttris.getAttributeValue("guid");
				String lastStateId = msgPacket.mAttris.getAttributeValue("laststateid");
				long topMessageId = SharedPreferencesUtils.getInstance().getTopMessageId(topSid);
				// The stored top id is compared with the server's laststateid: a higher
				// laststateid becomes the top message id, otherwise "0" is passed. For example, a
				// stored 40 with laststateid 55 gives 55, and laststateid 30 gives "0". The
				// laststateid attribute must parse as a long.
				if (Long.parseLong(lastStateId) > topMessageId) {
					RecentChatManager.getInstance().addTopMessage(topSid, lastStateId);
				} else {
					RecentChatManager.getInstance().addTopMessage(topSid, "0");
				}

			}
			// 回复列表（端到端的回复）
			if (msgPacket.isReplyList() && TextUtils.isEmpty(msgPacket.mAttris.getAttributeValue("guid"))) {
				AndroidEventManager.getInstance().pushEvent(EventCode.GET_REPLY_LIST, msgPacket.getReplyMsgList());
			}

		}

	};
	/**
	 * Handles Biz packets from apps and service numbers. The type and msgtype attributes choose a
	 * message builder or a subscription event. Any message that gets built receives the neednotify
	 * flag, is marked unread and is dispatched through onReceiveMessage.
	 */
	private PacketListener mBizMessageListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Biz biz = (Biz) packet;
			String type = biz.mAttris.getAttributeValue("type");
			String msgtype = biz.mAttris.getAttributeValue("msgtype");
			String neednotify = biz.mAttris.getAttributeValue("neednotify");

			XMessage msg = null;

			// The composite check looks at both attributes, so a composite body is recognised
			// whether the server marks it in type or in msgtype.
			if ("composite".equals(type) || (msgtype != null && msgtype.equals("composite"))) {
				msg = buildBizCompositeMessage(biz, false, false);
			} else if ("text".equals(type) || "html".equals(type) || "image".equals(type)) {

				msg = buildBizMessage(biz);
				if (msg != null) {
					// From type 5 is the same value the builders below use for one-to-one app
					// messages.
					msg.setFromType(5);
				}
			} else if ("b2p".equals(type) || "p2b".equals(type)) {
				String subscribe = biz.mAttris.getAttributeValue("fromPC");

				// For b2p and p2b, a fromPC attribute of "true" or "false" means a subscription
				// change, and no message is built.
				if (subscribe != null && subscribe.equals("true")) {
					mEventManager.pushEvent(EventCode.PUSH_CHANNEL_SUBSCRIBE,
							biz.mAttris.getAttributeValue("appid"), true);
				} else if (subscribe != null && subscribe.equals("false")) {
					mEventManager.pushEvent(EventCode.PUSH_CHANNEL_UNSUBSCRIBE,
							biz.mAttris.getAttributeValue("appid"), false);
				} else if ((biz.mAttris.getAttributeValue("msgtype") == null
						|| !biz.mAttris.getAttributeValue("msgtype").equals("location"))
						&& !msgtype.equals("event") && !msgtype.equals("location")) {
					if (msgtype.equals("status")) {
						msg = buildEnhanceMessage(biz, false, false);
					} else if (!"statusbtn".equals(msgtype)) {
						msg = buildChannelMessage(biz, true, false);
						if (msg != null) {
							msg.setFromType(5);
						}
					}
				}
			} else if ("appsubscribe".equals(type)) {
				// 订阅通知无需处理
			} else if ("appunsubscribe".equals(type)) {
				// An unsubscribe pushes both events with the same app id, subscribe first and then
				// unsubscribe.
				mEventManager.pushEvent(EventCode.PUSH_CHANNEL_SUBSCRIBE,
						biz.mAttris.getAttributeValue("appid"), true);
				mEventManager.pushEvent(EventCode.PUSH_CHANNEL_UNSUBSCRIBE,
						biz.mAttris.getAttributeValue("appid"), false);
			} else if ("updateappmenu".equals(type)) {

				mEventManager.pushEvent(EventCode.Service_UpdateMeun,
						biz.getServiceMenuMsg(), biz.mAttris.getAttributeValue("appid"), false);
			} else if ("updateappinfo".equals(type)) {
				mEventManager.pushEvent(EventCode.PUSH_CHANNEL_UPDATEINFO,
						biz.mAttris.getAttributeValue("appid"), biz.mAttris.getAttributeValue("name"));
			}
			if (msg != null) {
				// A neednotify of "1" keeps notification on, and any other non-empty value turns
				// it off. An absent value leaves whatever the builder set.
				if (!TextUtils.isEmpty(neednotify)) {
					if (neednotify.equals("1")) {
						msg.setIfNeedNotify("1");
					} else {
						msg.setIfNeedNotify("0");
					}
				}
				// Incoming app messages always start unread.
				msg.setReaded(false);
				onReceiveMessage(msg);
			}
		}
	};
	/**
	 * Whitelist packets go to reciveWhitelist, which takes a Msg, so Whitelist is a subtype of
	 * Msg.
	 */
	private PacketListener mWhiteListListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Whitelist whiteList = (Whitelist) packet;
			reciveWhitelist(whiteList);
		}
	};
	/**
	 * Handles LiteApp packets. Full app lists and panel lists replace the stored copies, and any
	 * other type is treated as a badge change for one user.
	 */
	private PacketListener mLiteAppListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			LiteApp liteapp = (LiteApp) packet;
			String type = liteapp.mAttris.getAttributeValue("type");
			String timestamp = liteapp.mAttris.getAttributeValue("timestamp");
			if ("getmylist".equals(type)) {
				// The list is processed only when its timestamp differs from the stored one, and
				// the timestamp is saved first. A repeat with the same timestamp does nothing.
				if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getMyLiteAppListUpdateTime())
						|| !(SharedPreferencesUtils.getInstance().getMyLiteAppListUpdateTime().equals(timestamp))) {
					SharedPreferencesUtils.getInstance().setMyLiteAppListUpdateTime(timestamp);

					// An empty group list clears the stored list. If the first group has no apps,
					// the stored list stays as it was, but the event below is still pushed.
					if (liteapp.mAppGroupList.size() > 0) {
						if (liteapp.mAppGroupList.get(0).getmAppList().size() > 0) {
							Gson gson = new Gson();
							String myLiteAppList = gson.toJson(liteapp.mAppGroupList.get(0).getmAppList());
							//liteapp.mAppGroupList本身就包含多组数据，一级分组 -- section
							//这里只取第一组
							SharedPreferencesUtils.getInstance().setMyLiteAppList(myLiteAppList);

							for (AppItem app : liteapp.mAppGroupList.get(0).getmAppList()) {
								// A badge value of -2 is not saved; any other value is stored for
								// that app id.
								if (app.getBadge() != -2) {
									GCApplication.getInstance().saveLiteAppBadge(app.getId(), app.getBadge());
								}
							}

						}
					} else {
						SharedPreferencesUtils.getInstance().setMyLiteAppList(null);
					}

					mEventManager.pushEvent(EventCode.UPDATE_MY_LITE_APP_LIST); //触发调用
				}

			} else if ("getmypanels".equals(type)) {
				if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getMyPanelListUpdateTime())
						|| !(SharedPreferencesUtils.getInstance().getMyPanelListUpdateTime().equals(timestamp))) {
					SharedPreferencesUtils.getInstance().setMyPanelListUpdateTime(timestamp);

					// Panels are stored as one JSON string, or cleared to null when the list is
					// empty.
					if (liteapp.mPanelList.size() > 0) {
						Gson gson = new Gson();
						String myPanelList = gson.toJson(liteapp.mPanelList);
						SharedPreferencesUtils.getInstance().setMyPanelList(myPanelList);
					} else {
						SharedPreferencesUtils.getInstance().setMyPanelList(null);
					}

					mEventManager.pushEvent(EventCode.UPDATE_MY_PANEL_LIST);
				}

			} else {
				// 判断是否当前用户，不处理其他用户的推送
				if (!TextUtils.isEmpty(liteapp.getToUser()) && GCApplication.getLocalUser().equals(liteapp.getToUser()))
					mEventManager.pushEvent(EventCode.LITEAPP_BADGE_CHANGE, liteapp);
			}

		}
	};

	/**
	 * Handles Grp packets, the group counterpart of the listeners above. Each type either builds a
	 * chat message, builds a type 10 system notice shown inline in the group, or updates cached
	 * group state and pushes events. Group notices follow one recipe: from type 2, the group id, a
	 * sid from StringUitls.getMd5String(2, groupId), the group's last seq id, and
	 * setShowSysMessage(true) before onReceiveMessage.
	 */
	private PacketListener mGroupMessageListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Grp grpPacket = (Grp) packet;
			String type = grpPacket.mAttris.getAttributeValue("type");
			String msgtype = grpPacket.mAttris.getAttributeValue("msgtype");
			String neednotify = grpPacket.mAttris.getAttributeValue("neednotify");
			// b2g is an app message posted into a group. An empty msgtype builds nothing, and a
			// location message is ignored.
			if ("b2g".equals(type)) {
				XMessage msg = null;
				if (TextUtils.isEmpty(msgtype)) {
				} else if ("composite".equals(msgtype)) {
					msg = buildBizCompositeMessage(grpPacket, true, false);
				} else if ("voice".equals(msgtype)) {
					// Voice and video are built with markdown off. Any msgtype not listed falls
					// through to the channel builder with markdown on.
					msg = buildChannelMessage(grpPacket, false, false);
				} else if ("video".equals(msgtype)) {
					msg = buildChannelMessage(grpPacket, false, false);
				} else if ("location".equals(msgtype)) {
					// 位置消息不处理
				} else if ("status".equals(msgtype)) {
					msg = buildEnhanceMessage(grpPacket, true, false);
				} else {
					msg = buildChannelMessage(grpPacket, true, false);
				}
				if (msg != null) {
					if (!TextUtils.isEmpty(neednotify)) {
						if (neednotify.equals("1")) {
							msg.setIfNeedNotify("1");
						} else {
							msg.setIfNeedNotify("0");
						}
					}
					msg.setReaded(false);
					String superRangeGroup = grpPacket.mAttris.getAttributeValue("guid");
					// When guid is present, it replaces the group id the builder took from the
					// receiver attribute.
					if (!TextUtils.isEmpty(superRangeGroup)) {
						msg.setGroupId(superRangeGroup);
					}
					onReceiveMessage(msg);
				}

			} else if ("msg".equals(type) && !grpPacket.isReplyList() || "voice".equals(type) || "custompic".equals(type)
					|| "video".equals(type) || "offline_send".equals(type) || "information".equals(type)
					|| "location".equals(type) || "emotion".equals(type)) {
				// buildMessage can split one packet into several messages, for example text
				// followed by images. Each one is given the group fields below.
				List<XMessage> msgs = buildMessage(grpPacket);
				for (XMessage msg : msgs) {
					msg.setFromType(2);
					msg.setGroupId(grpPacket.mAttris.getAttributeValue("guid"));
					String name = grpPacket.mAttris.getAttributeValue("groupname");
					if (!TextUtils.isEmpty(name)) {
						msg.setGroupName(name);
					} else {
						msg.setGroupName(getGroupName(msg.getGroupId()));
					}
					msg.setUserName((grpPacket.mAttris.getAttributeValue("fromname")));
					// The sid is always derived from the group id with the value 2, so every
					// message of one group lands in the same session.
					msg.setSid(StringUitls.getMd5String(
							2, msg.getGroupId()));
					msg.setSeqId(String.valueOf(GCApplication
							.getMessageLastSeqId(msg.getGroupId(),
									msg.getSid(),
									2, null)));

					onReceiveMessage(msg);
				}
			} else if ("addtogroup".equals(type)) {
				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(),
						10);
				sysMessage.setFromType(2);
				sysMessage.setGroupId(grpPacket.mAttris.getAttributeValue("guid"));
				String name = grpPacket.mAttris.getAttributeValue("name");
				String topmsgid = grpPacket.mAttris.getAttributeValue("topmsgid");
				if (!TextUtils.isEmpty(name)) {
					sysMessage.setGroupName(name);
				} else {
					sysMessage.setGroupName(getGroupName(sysMessage.getGroupId()));
				}

				String isbig = grpPacket.mAttris.getAttributeValue("isbig");
				if (!TextUtils.isEmpty(isbig) && isbig.equals("1")) {
					sysMessage.setBig("1");
				}
				// usersstamp is in epoch seconds and must be present and numeric; 1700000000
				// becomes 1700000000000 ms.
				sysMessage.setSendTime(Long.parseLong(grpPacket.mAttris
						.getAttributeValue("usersstamp")) * 1000);

				sysMessage.setSid(StringUitls.getMd5String(
						2,
						sysMessage.getGroupId()));
				sysMessage.setSeqId(String
						.valueOf(GCApplication.getMessageLastSeqId(
								sysMessage.getGroupId(),
								sysMessage.getSid(),
								2, null)));
				sysMessage.setContent(getString(R.string.group_invite_by));
				sysMessage.setShowSysMessage(true);
				onReceiveMessage(sysMessage);

				// 把自己加进来处理
				String groupId = grpPacket.mAttris.getAttributeValue("guid");

				mEventManager.pushEvent(
						EventCode.IM_IsSelfInGroup,
						grpPacket.mAttris.getAttributeValue("guid"));

				// 标记一下,有新的群
				mOrgGroupChanged = true;
				// The group is added to the membership cache right away, before the group list is
				// fetched again.
				mMapCacheGroupId.put(groupId, groupId);
				// 加入群聊时、查询置顶记录
				if (!TextUtils.isEmpty(topmsgid)) {
					// The top message red point is refreshed 1000 ms later, with the group id and
					// top message id as parameters.
					mEventManager.pushEventDelayed(EventCode.update_topMessage_redPoint, 1000, groupId, topmsgid);
				}

			} else if ("edit".equals(type)) {
				// A plain edit only marks the groups as stale; no notice is shown.
				mOrgGroupChanged = true;
			} else if ("adduser".equals(type)) {

				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(),
						10);
				sysMessage.setFromType(2);
				sysMessage.setGroupId(grpPacket.mAttris.getAttributeValue("guid"));
				sysMessage.setGroupName(getGroupName(sysMessage.getGroupId()));
				String isbig = grpPacket.mAttris.getAttributeValue("isbig");
				if (!TextUtils.isEmpty(isbig) && isbig.equals("1")) {
					sysMessage.setBig("1");
				}

				sysMessage.setSid(StringUitls.getMd5String(
						2,
						sysMessage.getGroupId()));
				sysMessage.setSeqId(String
						.valueOf(GCApplication.getMessageLastSeqId(
								sysMessage.getGroupId(),
								sysMessage.getSid(),
								2, null)));
				sysMessage.setSendTime(Long.parseLong(grpPacket.mAttris
						.getAttributeValue("usersstamp")) * 1000);
				List<GroupMember> groupMembers = grpPacket
						.getGroupMembers();
				StringBuffer sb = new StringBuffer();
				boolean first = true;

				int i = 0;
				// Up to 20 names are joined with "、". When the loop stops at 20, the text ends
				// with the wait string, the full count and the added string; for 25 members, that
				// is 20 names followed by 25. Exactly 20 members also takes that branch.
				for (GroupMember gp : groupMembers) {

					if (first) {

						sb.append(gp.getName());
						first = false;
					} else {
						sb.append("、");
						sb.append(gp.getName());
					}
					i++;
					if (i >= 20) {
						break;
					}
				}
				if (i >= 20) {
					sb.append(getString(R.string.wait) + groupMembers.size()
							+ getString(R.string.group_added));
				} else {
					sb.append(getString(R.string.ingroup));
				}
				// pushEventEx also passes this service, and the group info is reloaded after
				// members were added.
				mEventManager.pushEventEx(EventCode.IM_GetGroupInfo, GCIMSystem.this,
						grpPacket.mAttris.getAttributeValue("guid"));
				sysMessage.setContent(sb.toString());
				sysMessage.setSid(StringUitls.getMd5String(
						2,
						sysMessage.getGroupId()));
				sysMessage.setSeqId(String
						.valueOf(GCApplication.getMessageLastSeqId(
								sysMessage.getGroupId(),
								sysMessage.getSid(),
								2, null)));
				sysMessage.setShowSysMessage(true);
				onReceiveMessage(sysMessage);

				mOrgGroupChanged = true;

			} else if ("appeal2approve".equals(type)) {
				// appeal2approve is a request that needs a manager's approval.
				// buildSystemNotifyMsg creates a pending notice for it.
				SystemNotify sysNotify = buildSystemNotifyMsg(grpPacket, false);
				if (sysNotify != null) {
					String localUser = GCApplication.getLocalUser();
					// onEventRunEnd reads this stored message id back after each login and sends
					// it with GET_OFFLINE_ADD_MEMBER_CHECK_LIST.
					SharedPreferenceManager
							.putSPValue(
									"offline_add_member_check_encrypt"
											+ localUser,
									sysNotify.getMsgId()); // 离线加人审核通知的消息id

					onReceiveSystemNotifyMsg(sysNotify);
				}

			} else if ("requestrejected".equals(type)) {
				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(),
						10);
				sysMessage.setFromType(2);
				sysMessage.setGroupId(grpPacket.mAttris.getAttributeValue("guid"));
				sysMessage.setGroupName(grpPacket.mAttris.getAttributeValue("name"));
				sysMessage.setUserId(grpPacket.mAttris.getAttributeValue("userid"));
				sysMessage.setSendTime(System.currentTimeMillis());

				String manager = grpPacket.mAttris.getAttributeValue("manager");
				String msgId = grpPacket.mAttris.getAttributeValue("msgid");
				// When the local user is the manager who rejected, only the stored notice is
				// updated and the review page is closed. Other users get a notice naming the
				// rejected members.
				if (!TextUtils.isEmpty(manager)
						&& manager.equals(GCApplication.getLocalUser())) {
					Object object = mEventManager.runEvent(
							EventCode.READ_SYSTEM_NOTIFY_BY_ID, msgId).getReturnParamAtIndex(0);
					if (object != null) {
						SystemNotify sysNotify = (SystemNotify) object;
						// buildSystemNotifyMsg uses the same check states: 2 for a rejection, 1
						// for an approval and 0 for a pending request.
						sysNotify.setCheckState(2);
						sysNotify.onUpdateDB();
						mEventManager.pushEvent(EventCode.CHECK_RESULT_NOTIFY, msgId, 2);
					}
					mEventManager
							.pushEvent(EventCode.NOTIFY_CLOSE_CHECK_PAGE);
				} else {
					List<GroupMember> groupMembers = grpPacket.getGroupMembers();
					StringBuffer sb = new StringBuffer();
					// The inviter's notice lists up to 20 names, the same limit as adduser. With
					// no members, the packet is dropped and no notice is shown.
					if (groupMembers.size() > 0) {
						sb.append("你邀请").append(" ");
						boolean first = true;
						int i = 0;
						for (GroupMember gp : groupMembers) {
							if (first) {
								sb.append(gp.getName());
								first = false;
							} else {
								sb.append("、");
								sb.append(gp.getName());
							}
							i++;
							if (i >= 20) {
								break;
							}
						}
						if (i >= 20) {
							sb.append(" 等" + groupMembers.size() + "人加入本群，未通过审核");
						} else {
							sb.append(" 加入本群，未通过审核");
						}

					} else {
						return;
					}
					sysMessage.setContent(sb.toString());
					sysMessage.setSid(StringUitls.getMd5String(
							2, sysMessage.getGroupId()));
					sysMessage.setSeqId(String
							.valueOf(GCApplication.getMessageLastSeqId(
									sysMessage.getGroupId(),
									sysMessage.getSid(),
									2, null)));
					sysMessage.setShowSysMessage(true);
					onReceiveMessage(sysMessage);
				}
			} else if ("requestapproved".equals(type)) {

				String manager = grpPacket.mAttris.getAttributeValue("manager");
				String msgId = grpPacket.mAttris.getAttributeValue("msgid");
				// With no manager attribute, nothing happens. Otherwise the stored notice moves
				// only from pending (0) to approved (1), so a notice that was already decided is
				// left alone. The review page closes only for the manager who acted.
				if (!TextUtils.isEmpty(manager)) {
					Object object = mEventManager.runEvent(
							EventCode.READ_SYSTEM_NOTIFY_BY_ID, msgId).getReturnParamAtIndex(0);
					if (object != null) {
						SystemNotify sysNotify = (SystemNotify) object;
						if (sysNotify.getCheckState() == 0) {
							sysNotify.setCheckState(1);
							sysNotify.onUpdateDB();
							mEventManager.pushEvent(EventCode.CHECK_RESULT_NOTIFY, msgId, 1);
						}
					}
					if (manager.equals(GCApplication.getLocalUser())) {
						mEventManager
								.pushEvent(EventCode.NOTIFY_CLOSE_CHECK_PAGE);
					}
				}
			} else if ("updategroup".equals(type)) {
				String guid = grpPacket.mAttris.getAttributeValue("guid");
				String name = grpPacket.mAttris.getAttributeValue("name");
				Group group = mMapIdToOrgGroup.get(guid);
				// field says what changed: "1" is the name, "2" the open flag and "3" the mute
				// state. Any other value does nothing.
				String field = grpPacket.mAttris.getAttributeValue("field");
				String isOpen = grpPacket.mAttris.getAttributeValue("open");
				String isMute = grpPacket.mAttris.getAttributeValue("ismute");

				if ("1".equals(field)) {
					String oldName = "";
					if (group != null) {
						oldName = group.getName();
					}
					if (!TextUtils.isEmpty(name)) {
						// update Adapter
						mEventManager.notifyEvent(
								EventCode.IM_ChangeGroupName,
								guid, name);
						onGroupNameChanged(guid, name);

						// 更新范围
						String localUser = GCApplication
								.getLocalUser();
						// Range ids are stored separated by commas and range names separated by
						// "|||", and the same position links an id to its name. For ids "g1,g2"
						// and names "A|||B", renaming g2 to "C" rewrites the names as "A|||C".
						String superRangeGuidStrings = (String) SharedPreferenceManager
								.getSPValue(
										localUser
												+ "rangetextid_encrypt",
										localUser + "rangetextid",
										"");
						if (!TextUtils.isEmpty(superRangeGuidStrings)
								&& superRangeGuidStrings
								.contains(guid)) {
							String[] rangeStrings = superRangeGuidStrings
									.split(",");
							for (int i = 0; i < rangeStrings.length; i++) {
								if (guid.equals(rangeStrings[i])) {
									// 更新本地缓存的范围名称
									String superRangeText = (String) SharedPreferenceManager
											.getSPValue(
													localUser
															+ "rangetext_encrypt",
													localUser
															+ "rangetext",
													"");
									if (!TextUtils
											.isEmpty(superRangeText)) {
										List listFromString = StringUitls
												.getListFromString(
														superRangeText,
														"\\|\\|\\|");
										listFromString.set(i, name);
										SharedPreferenceManager
												.putSPValue(
														localUser
																+ "rangetext_encrypt",
														StringUitls
																.getStringFromList(
																		listFromString,
																		"|||"));
									}

								}
							}
						}

						// The attributes are changed in place and a new Group is built from them,
						// so later getGroupName calls return the new name.
						Group groupBean = mMapIdToOrgGroup.get(guid);
						if (groupBean != null) {
							AttributeHelper attris = groupBean
									.getAttris();
							attris.removeAttribute("name");
							attris.addAttribute("name", name);
							mMapIdToOrgGroup.remove(guid);
							mMapIdToOrgGroup
									.put(guid, new Group(attris));
						}

						// oldName is "" when the group was not cached, so in that case any new
						// name produces the rename notice.
						if (!name.equals(oldName)) {

							GCMessage sysMessage = new GCMessage(
									XMessage.buildMessageId(),
									10);
							sysMessage
									.setFromType(2);
							sysMessage.setGroupId(guid);
							if (!TextUtils.isEmpty(name)) {
								sysMessage.setGroupName(name);
							} else {
								sysMessage
										.setGroupName(getGroupName(sysMessage
												.getGroupId()));
							}
							// updatetime is in epoch seconds and is scaled by 1000, as in the
							// other branches.
							sysMessage.setSendTime(Long
									.parseLong(grpPacket.mAttris
											.getAttributeValue("updatetime")) * 1000);
							sysMessage.setContent(getString(R.string.group_changed_name) + name);
							sysMessage
									.setSid(StringUitls.getMd5String(
											2,
											sysMessage.getGroupId()));
							sysMessage
									.setSeqId(String
											.valueOf(GCApplication
													.getMessageLastSeqId(
															sysMessage
																	.getGroupId(),
															sysMessage
																	.getSid(),
															2,
															null)));
							sysMessage.setShowSysMessage(true);
							onReceiveMessage(sysMessage);
						}

					}
				} else if ("2".equals(field)) {
					// Only the cached group's open flag is changed locally; the full group info is
					// then fetched again.
					if (group != null) {
						group.setIsOpen(isOpen);
					}
					mEventManager.pushEvent(EventCode.IM_GetGroupInfo,
							guid);

				} else if ("3".equals(field)) {

					GCMessage sysMessage = new GCMessage(
							XMessage.buildMessageId(),
							10);
					sysMessage
							.setFromType(2);
					sysMessage.setGroupId(guid);
					if (!TextUtils.isEmpty(name)) {
						sysMessage.setGroupName(name);
					} else {
						sysMessage.setGroupName(getGroupName(sysMessage
								.getGroupId()));
					}
					sysMessage.setSendTime(Long
							.parseLong(grpPacket.mAttris
									.getAttributeValue("updatetime")) * 1000);
					// Only "0" and "1" produce a notice. Any other ismute value leaves the content
					// empty, so no notice is sent, but the group info is still refreshed.
					if ("0".equals(isMute)) {
						sysMessage.setContent(getString(R.string.group_mute_close));
					} else if ("1".equals(isMute)) {
						sysMessage.setContent(getString(R.string.group_mute_open));
					}
					if (!TextUtils.isEmpty(sysMessage.getContent())) {
						sysMessage
								.setSid(StringUitls.getMd5String(
										2,
										sysMessage.getGroupId()));
						sysMessage
								.setSeqId(String
										.valueOf(GCApplication
												.getMessageLastSeqId(
														sysMessage
																.getGroupId(),
														sysMessage
																.getSid(),
														2,
														null)));
						sysMessage.setShowSysMessage(true);
						onReceiveMessage(sysMessage);
					}
					mEventManager.pushEvent(EventCode.IM_GetGroupInfo,
							guid);
				}
			} else if ("newgroup".equals(type)) { // 创建群聊

				// newgroup arrives for a newly created group. Its creator sees who was invited,
				// and everyone else sees the invited-by text.
				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(),
						10);
				sysMessage.setFromType(2);
				sysMessage.setGroupId(grpPacket.mAttris.getAttributeValue("guid"));
				String name = grpPacket.mAttris.getAttributeValue("name");
				String isbig = grpPacket.mAttris.getAttributeValue("isbig");
				if (!TextUtils.isEmpty(isbig) && isbig.equals("1")) {
					sysMessage.setBig("1");
				}
				if (!TextUtils.isEmpty(name)) {
					sysMessage.setGroupName(name);
				} else {
					sysMessage.setGroupName(getGroupName(sysMessage.getGroupId()));
				}
				sysMessage.setSendTime(Long.parseLong(grpPacket.mAttris
						.getAttributeValue("usersstamp")) * 1000);

				if (grpPacket.mAttris.getAttributeValue("creator")
						.equals(GCApplication.getLocalUser())) {
					List<GroupMember> groupMembers = grpPacket
							.getGroupMembers();
					StringBuffer sb = new StringBuffer();
					// A member list of one or none gives the you-created text. Longer lists name
					// up to 20 members, as in adduser.
					if (groupMembers.size() > 1) {
						sb.append(getString(R.string.group_you_invite));
						boolean first = true;
						int i = 0;
						for (GroupMember gp : groupMembers) {
							if (first) {
								sb.append(gp.getName());
								first = false;
							} else {
								sb.append("、");
								sb.append(gp.getName());
							}
							i++;
							if (i >= 20) {
								break;
							}
						}
						if (i >= 20) {
							sb.append(getString(R.string.wait)
									+ groupMembers.size()
									+ getString(R.string.group_added));
						} else {
							sb.append(getString(R.string.ingroup));
						}
					} else {
						sb.append(getString(R.string.group_you_create));
					}
					sysMessage.setContent(sb.toString());

				} else {
					sysMessage.setContent(getString(R.string.group_invite_by));
				}

				sysMessage.setSid(StringUitls.getMd5String(
						2,
						sysMessage.getGroupId()));
				sysMessage.setSeqId(String
						.valueOf(GCApplication.getMessageLastSeqId(
								sysMessage.getGroupId(),
								sysMessage.getSid(),
								2, null)));
				sysMessage.setShowSysMessage(true);
				onReceiveMessage(sysMessage);

				// 标记一下,有群改变
				mOrgGroupChanged = true;

				String groupId = grpPacket.mAttris.getAttributeValue("guid");
				// 标记一下,有新的群
				mOrgGroupChanged = true;
				mMapCacheGroupId.put(groupId, groupId);

			} else if ("quitgroup".equals(type)) { // 退出群聊
				// A result of "no" means the quit did not happen, so nothing changes.
				if ("no".equals(grpPacket.mAttris.getAttributeValue("result"))) {
					return;
				}
				if (grpPacket.mAttris.getAttributeValue("userid").equals(
						GCApplication.getLocalUser())) {

					// 自己退出群聊
					String groupId = grpPacket.mAttris.getAttributeValue("guid");
					// Leaving clears the group's pinned message and resets its top marker to "0"
					// before the notice is shown.
					SharedPreferencesUtils.getInstance().clearTopMessageId(groupId);
					RecentChatManager.getInstance().addTopMessage(groupId, "0");

					GCMessage sysMessage = new GCMessage(
							XMessage.buildMessageId(),
							10);
					sysMessage
							.setFromType(2);
					sysMessage.setGroupId(groupId);
					sysMessage.setSid(StringUitls.getMd5String(
							2, groupId));
					String name = grpPacket.mAttris.getAttributeValue("name");
					if (!TextUtils.isEmpty(name)) {
						sysMessage.setGroupName(name);
					} else {
						sysMessage.setGroupName(getGroupName(sysMessage
								.getGroupId()));
					}
					sysMessage.setSendTime(Long.parseLong(grpPacket.mAttris
							.getAttributeValue("usersstamp")) * 1000);
					sysMessage.setContent(" " + getString(R.string.group_self_exited));
					sysMessage
							.setSid(StringUitls.getMd5String(
									2,
									sysMessage.getGroupId()));
					sysMessage
							.setSeqId(String
									.valueOf(GCApplication
											.getMessageLastSeqId(
													sysMessage.getGroupId(),
													sysMessage.getSid(),
													2,
													null)));
					// Marking the notice as group-disabled tells the chat that the group can no
					// longer be used.
					sysMessage.setIsGroupDisabled(1);
					sysMessage.setShowSysMessage(true);
					onReceiveMessage(sysMessage);

					mMapCacheGroupId.remove(groupId);

					sysMessage.setMediaMsgType("");
					onAddressBooksChanged();
					// The quit group id is recorded, and any moment range naming this group is
					// dropped, before the exit event is pushed.
					GCApplication.setQuitGroupId(groupId);
					clearMomentRange(groupId);
					// 通知自己退出就退出
					mEventManager
							.pushEvent(EventCode.IM_ExitToDismissGroup,
									grpPacket.mAttris.getAttributeValue("guid"));

				} else {
					String groupId = grpPacket.mAttris.getAttributeValue("guid");
					GCMessage sysMessage = new GCMessage(
							XMessage.buildMessageId(),
							10);
					sysMessage
							.setFromType(2);
					sysMessage.setGroupId(groupId);
					String name = grpPacket.mAttris.getAttributeValue("name");
					if (!TextUtils.isEmpty(name)) {
						sysMessage.setGroupName(name);
					} else {
						sysMessage.setGroupName(getGroupName(sysMessage
								.getGroupId()));
					}

					sysMessage.setSid(StringUitls.getMd5String(
							2, groupId));
					sysMessage
							.setSeqId(String
									.valueOf(GCApplication
											.getMessageLastSeqId(
													sysMessage.getGroupId(),
													sysMessage.getSid(),
													2,
													null)));
					sysMessage.setSendTime(Long.parseLong(grpPacket.mAttris
							.getAttributeValue("usersstamp")) * 1000);
					sysMessage.setContent(grpPacket.mAttris
							.getAttributeValue("username") + getString(R.string.group_exited));
					sysMessage.setIsGroupDisabled(1);
					// When another member leaves, only an OTHERS_EXIT_GROUP event and the notice
					// are produced. The local user's own group state is not changed.
					mEventManager.pushEvent(EventCode.OTHERS_EXIT_GROUP, groupId);
					sysMessage.setShowSysMessage(true);
					onReceiveMessage(sysMessage);

				}
				mOrgGroupChanged = true;

			} else if ("person_ext".equals(type)) {
				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(),
						10);
				sysMessage.setFromType(2);
				// person_ext takes the group id from gid. The sid is first built from guid and
				// then rebuilt from gid below, so the final sid follows gid.
				sysMessage.setGroupId(grpPacket.mAttris.getAttributeValue("gid"));
				sysMessage.setSid(StringUitls.getMd5String(
						2,
						grpPacket.mAttris.getAttributeValue("guid")));
				String personExtName = grpPacket.mAttris.getAttributeValue("name");
				if (!TextUtils.isEmpty(personExtName)) {
					sysMessage.setGroupName(personExtName);
				} else {
					sysMessage.setGroupName(getGroupName(sysMessage
							.getGroupId()));
				}
				// No timestamp attribute is read in this branch, so the device clock is used.
				sysMessage.setSendTime(System.currentTimeMillis());

				List<GroupMember> groupMembers = grpPacket.getGroupMembers();
				StringBuffer sb = new StringBuffer();
				boolean first = true;
				// Unlike adduser, every name is listed, with no 20-name limit.
				for (GroupMember gp : groupMembers) {
					if (first) {
						sb.append(gp.getName());
						first = false;
					} else {
						sb.append("、");
						sb.append(gp.getName());
					}
				}
				sb.append(getString(R.string.group_exited));
				sysMessage.setContent(sb.toString());
				sysMessage
						.setSid(StringUitls
								.getMd5String(
										2,
										sysMessage
												.getGroupId()));
				sysMessage
						.setSeqId(String
								.valueOf(GCApplication
										.getMessageLastSeqId(
												sysMessage
														.getGroupId(),
												sysMessage
														.getSid(),
												2,
												null)));
				sysMessage.setIsGroupDisabled(1);
				sysMessage.setShowSysMessage(true);
				onReceiveMessage(sysMessage);

				mOrgGroupChanged = true;

			} else if ("dismissgroup".equals(type)) { // 解散群聊
				String groupId = grpPacket.mAttris.getAttributeValue("guid");
				SharedPreferencesUtils.getInstance().clearTopMessageId(groupId);
				RecentChatManager.getInstance().addTopMessage(groupId, "0");
				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(),
						10);
				sysMessage.setFromType(2);
				sysMessage.setGroupId(groupId);

				String name = grpPacket.mAttris.getAttributeValue("name");
				if (!TextUtils.isEmpty(name)) {
					sysMessage.setGroupName(name);
				} else {
					sysMessage.setGroupName(getGroupName(sysMessage
							.getGroupId()));
				}
				// Dismissal uses datetime in epoch seconds rather than usersstamp.
				sysMessage.setSendTime(Long.parseLong(grpPacket.mAttris
						.getAttributeValue("datetime")) * 1000);
				// If the local user dismissed the group, the plain text is shown. If someone else
				// dismissed it, the address books are also reloaded.
				if (!TextUtils.isEmpty(grpPacket.mAttris
						.getAttributeValue("userid"))
						&& grpPacket.mAttris.getAttributeValue("userid")
						.equals(GCApplication.getLocalUser())) {
					sysMessage.setContent(getString(R.string.group_deled));
				} else {
					sysMessage.setContent(getString(R.string.group_deled_by));
					mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
				}
				mEventManager.pushEvent(EventCode.IM_ExitToDismissGroup,
						groupId);
				GCApplication.setDismissGroupId(groupId);

				sysMessage
						.setSid(StringUitls.getMd5String(
								2,
								sysMessage.getGroupId()));
				sysMessage
						.setSeqId(String
								.valueOf(GCApplication
										.getMessageLastSeqId(
												sysMessage.getGroupId(),
												sysMessage.getSid(),
												2,
												null)));
				sysMessage.setIsGroupDisabled(1);
				sysMessage.setShowSysMessage(true);
				onReceiveMessage(sysMessage);

				mOrgGroupChanged = true;
				// The group leaves the membership cache only after the notice was dispatched, so
				// the notice is still handled as a group message.
				mMapCacheGroupId.remove(sysMessage.getGroupId());
				sysMessage.setMediaMsgType("");

				mEventManager.pushEvent(EventCode.IM_IsSelfInGroup, groupId);
				clearMomentRange(groupId);

			} else if ("removeuser".equals(type)) { // 移除成员
				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(),
						10);
				sysMessage.setFromType(2);
				sysMessage.setGroupId(grpPacket.mAttris.getAttributeValue("guid"));
				String name = grpPacket.mAttris.getAttributeValue("name");
				if (!TextUtils.isEmpty(name)) {
					sysMessage.setGroupName(name);
				} else {
					sysMessage.setGroupName(getGroupName(sysMessage
							.getGroupId()));
				}
				sysMessage
						.setSendTime(Long.parseLong(grpPacket.mAttris
								.getAttributeValue("usersstamp")) * 1000);
				// If the removed user is the local user, their group state is cleared as for a
				// quit and the group info page is closed. Otherwise the notice names the removed
				// user and the group info is reloaded.
				if (!TextUtils.isEmpty(grpPacket.mAttris
						.getAttributeValue("userid"))
						&& grpPacket.mAttris.getAttributeValue("userid")
						.equals(GCApplication.getLocalUser())) {
					sysMessage.setContent(getString(R.string.group_del));
					mMapCacheGroupId.remove(sysMessage.getGroupId());
					SharedPreferencesUtils.getInstance().clearTopMessageId(grpPacket.mAttris.getAttributeValue("guid"));
					RecentChatManager.getInstance().addTopMessage(grpPacket.mAttris.getAttributeValue("guid"), "0");

					sysMessage.setMediaMsgType("");
					GCApplication.setQuitGroupId(grpPacket.mAttris
							.getAttributeValue("guid"));
					onAddressBooksChanged();
					clearMomentRange(grpPacket.mAttris.getAttributeValue("guid"));

					mEventManager
							.pushEvent(EventCode.NOTIFY_CLOSE_GROUP_INFO_PAGE);
				} else {
					sysMessage.setContent(grpPacket.mAttris
							.getAttributeValue("username")
							+ getString(R.string.group_del_other));
					mEventManager.pushEvent(EventCode.OTHERS_EXIT_GROUP,
							grpPacket.mAttris.getAttributeValue("guid"));
					mEventManager.pushEventEx(EventCode.IM_GetGroupInfo,
							GCIMSystem.this, grpPacket.mAttris.getAttributeValue("guid"));
				}
				sysMessage
						.setSid(StringUitls.getMd5String(
								2,
								sysMessage.getGroupId()));
				sysMessage
						.setSeqId(String
								.valueOf(GCApplication
										.getMessageLastSeqId(
												sysMessage.getGroupId(),
												sysMessage.getSid(),
												2,
												null)));
				sysMessage.setIsGroupDisabled(1);
				sysMessage.setShowSysMessage(true);

				mOrgGroupChanged = true;
				// Both cases push IM_IsSelfInGroup so that membership is checked again. The notice
				// is dispatched only after that push.
				mEventManager.pushEvent(EventCode.IM_IsSelfInGroup,
						grpPacket.mAttris.getAttributeValue("guid"));

				onReceiveMessage(sysMessage);

				// 通知自己被踢出讨论组
				if (grpPacket.mAttris.getAttributeValue("userid").equals(
						GCApplication.getLocalUser())) {
					mEventManager.pushEvent(
							EventCode.IM_SelfKickedDiscussion,
							grpPacket.mAttris.getAttributeValue("guid"));
				}
			} else if ("updategroupmanagers".equals(type)) { // 设置管理员
				// The notice starts with no content, so UpdateGrpManager builds the manager list
				// and dispatches it. The same method also runs from onEventRunEnd when
				// IM_LoadVCardBatEnd ends with "updategroupmanagers".
				onAddressBooksChanged();
				mEventManager.pushEvent(EventCode.GROUP_MANAGER_CHANGED);
				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(),
						10);
				sysMessage.setFromType(2);
				sysMessage.setGroupId(grpPacket.mAttris.getAttributeValue("guid"));
				String name = grpPacket.mAttris.getAttributeValue("name");
				if (!TextUtils.isEmpty(name)) {
					sysMessage.setGroupName(name);
				} else {
					sysMessage.setGroupName(getGroupName(sysMessage
							.getGroupId()));
				}
				sysMessage
						.setSendTime(Long.parseLong(grpPacket.mAttris
								.getAttributeValue("usersstamp")) * 1000);
				sysMessage
						.setSid(StringUitls.getMd5String(
								2,
								sysMessage.getGroupId()));
				sysMessage
						.setSeqId(String
								.valueOf(GCApplication
										.getMessageLastSeqId(
												sysMessage.getGroupId(),
												sysMessage.getSid(),
												2,
												null)));
				UpdateGrpManager(grpPacket, sysMessage);

			} else if ("getgrpinfo".equals(type)) {
				mOrgGroupChanged = true;

			}

			else if ("appinstall".equals(type)
					|| "appuninstall".equals(type)) { // 群应用未开通、已开通处理
				// App install packets use groupid instead of guid. ifInstalled receives the type
				// attribute, which in this branch is always "appinstall". For an uninstall, the
				// GroupApp carries only the app id.
				String groupId = grpPacket.mAttris.getAttributeValue("groupid");
				GroupApp groupapp = new GroupApp();
				groupapp.setmId(grpPacket.mAttris.getAttributeValue("appid"));
				if ("appinstall".equals(type)) {
					groupapp.setName(grpPacket.mAttris.getAttributeValue("name"));
					groupapp.setIfInstalled(grpPacket.mAttris.getAttributeValue("type"));
					// 获取key 和 群应用类型
					Map buttonMap = grpPacket.buttonMap;
					if (buttonMap.containsKey("type")) {
						String type2 = (String) buttonMap.get("type"); // 群应用类型
						groupapp.setType(type2);
					}
					if (buttonMap.containsKey("key")) {
						String key = (String) buttonMap.get("key");
						groupapp.setKey(key);
					}
				}
				mEventManager.pushEvent(EventCode.GROUP_APP_INSTALL, groupId, type, groupapp);
			} else if ("updateappinfo".equals(type)) {
				GroupApp groupapp = new GroupApp();
				groupapp.setmId(grpPacket.mAttris.getAttributeValue("appid"));
				groupapp.setName(grpPacket.mAttris.getAttributeValue("name"));
				// For an info update, the app type comes from the memo attribute.
				groupapp.setType(grpPacket.mAttris.getAttributeValue("memo"));
				mEventManager.pushEvent(EventCode.GROUP_APP_INFO_UPDATE, groupapp);

			} else if ("updatebuttoninfo".equals(type)) {
				GroupApp groupapp = new GroupApp();
				groupapp.setmId(grpPacket.mAttris.getAttributeValue("appid"));
				Map buttonMap = grpPacket.buttonMap;
				if (buttonMap.containsKey("type")) {
					String type2 = (String) buttonMap.get("type");
					groupapp.setType(type2);
				}
				if (buttonMap.containsKey("key")) {
					String key = (String) buttonMap.get("key");
					groupapp.setKey(key);
				}

				mEventManager.pushEvent(EventCode.GROUP_BUTTON_INFO_UPDATE, groupapp);
			} else if ("warn".equals(type)) {
				// warn lists members who could not be added because they allow only a first
				// conversation they start themselves. Their names are joined with "、", and the
				// device time is used.
				List<WhiteListMember> groupMembers = grpPacket.getWhiteListMembers();
				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(), 10);
				StringBuilder sb = new StringBuilder();
				sb.append("添加人员失败，用户");
				for (int i = 0; i < groupMembers.size(); i++) {
					WhiteListMember gp = groupMembers.get(i);
					String name = gp.getName();
					if (i != groupMembers.size() - 1) {
						sb.append(name + "、");
					} else {
						sb.append(name);
					}
				}
				sb.append("已经开启了沟通验证，只能由他主动发起首次会话");
				sysMessage.setFromType(2);
				sysMessage.setGroupId(grpPacket.mAttris.getAttributeValue("groupid"));
				sysMessage.setSendTime(System.currentTimeMillis());
				sysMessage.setContent(sb.toString());
				sysMessage.setSid(StringUitls.getMd5String(2, sysMessage.getGroupId()));
				sysMessage.setSeqId(String.valueOf(
						GCApplication.getMessageLastSeqId(sysMessage.getGroupId(), sysMessage.getSid(), 2, null)));
				sysMessage.setShowSysMessage(true);

				onReceiveMessage(sysMessage);
			} else if (grpPacket.isReplyList()) {
				// 回复列表（群组的回复）
				AndroidEventManager.getInstance().pushEvent(EventCode.GET_REPLY_LIST, grpPacket.getReplyMsgList());
			} else if ("confirm".equals(type)) {// 消息确认未读，显示已确认
				String fromName = grpPacket.mAttris.getAttributeValue("sender");// 当前登录人发的消息对方确认后的提醒处理
				// A confirm from another user produces a notice. A confirm sent by the local user
				// only marks the message below.
				if (!TextUtils.isEmpty(fromName) && !fromName.equals(GCApplication.getLocalUser())) {
					GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(), 10);
					sysMessage.setFromType(2);
					sysMessage.setGroupId(grpPacket.mAttris.getAttributeValue("guid"));
					String groupName = grpPacket.mAttris.getAttributeValue("groupname");
					if (!TextUtils.isEmpty(groupName)) {
						sysMessage.setGroupName(groupName);
					} else {
						sysMessage.setGroupName(getGroupName(sysMessage
								.getGroupId()));
					}
					sysMessage.setSendTime(Long.parseLong(DateUtils.stringtoLong(grpPacket.mAttris.getAttributeValue("datetime"))));
					String content = grpPacket.mAttris.getAttributeValue("content");
					String extString2 = grpPacket.mAttris.getAttributeValue("msgid");
					// Each setExtString2Next call appends one value, so the chain holds the
					// confirmed content, then the message id, then the datetime.
					sysMessage.setExtString2(content);
					sysMessage.setExtString2Next(extString2);
					sysMessage.setExtString2Next(grpPacket.mAttris.getAttributeValue("datetime"));
					if (!TextUtils.isEmpty(content) && content.length() > 6) {
						content = content.substring(0, 6) + "...";
					}
					// The text carries a " !-----!" marker between the confirm count and the
					// details label, so a reader can split it there.
					sysMessage.setContent(grpPacket.mAttris.getAttributeValue("sendername")
							+ "确认了你发送的消息，已经有" + grpPacket.mAttris.getAttributeValue("num") + "人确认了消息"
							+ " !-----!" + "查看详情");
					onReceiveMessage(sysMessage);
				}
				// The original group message is read by group id and server message id with type
				// 2, then marked confirmed, saved and passed to the adapter. A missing message is
				// skipped.
				Object returnParamAtIndex = AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageByMsgId,
						grpPacket.mAttris.getAttributeValue("guid"), grpPacket.mAttris.getAttributeValue("msgid"),
						2).getReturnParamAtIndex(0);
				if (returnParamAtIndex != null && returnParamAtIndex instanceof XMessage) {
					XMessage xm = ((XMessage) returnParamAtIndex);
					xm.setMsgConfirmed("true");
					xm.updateDB();
					AndroidEventManager.getInstance().pushEvent(EventCode.NOTIFY_CONFIRM_ADAPTER, xm);
				}
			} else if ("updatetopmessageid".equals(type)) {
				String topSid = grpPacket.mAttris.getAttributeValue("guid");
				String lastStateId = grpPacket.mAttris.getAttributeValue("msgid");
				// The id is stored in preferences as well as applied to the recent chat, so it
				// survives a restart.
				SharedPreferencesUtils.getInstance().addTopMessageId(topSid, lastStateId);
				RecentChatManager.getInstance().addTopMessage(topSid, lastStateId);
			}

		}

		// When the id string contains the guid, the whole stored moment range is removed, ids and
		// names together. The range is not edited to drop only that group.
		private void clearMomentRange(String guid) {
			String localUser = GCApplication.getLocalUser();
			String superRangeGuidStrings = (String) SharedPreferenceManager
					.getSPValue(localUser + "rangetextid_encrypt",
							localUser + "rangetextid", "");
			if (superRangeGuidStrings.contains(guid)) {
				SharedPreferenceManager.putSPValue(
						localUser + "rangetextid_encrypt", "");
				SharedPreferenceManager.putSPValue(localUser
						+ "rangetext_encrypt", "");
			}
		}
	};


    @Override
    public IBinder onBind(Intent intent) {
        // serviceBinder is a MainService.Stub, which is an IBinder, so the cast lets clients bind
        // and call startService or stopService.
        return (IBinder) serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = AppUtils.createNotificationChannel(GCIMSystem.this);
        if (notification != null) {
            // Without a notification the service is not moved to the foreground.
            startForeground(2, notification);
        }
        // The preferences go into a static field so the packet handlers can use them directly.
        sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
        // Packet replies time out after 10 s, and keep-alive is sent every 30 s.
        SmackConfiguration.setPacketReplyTimeout(10000);
        SmackConfiguration.setKeepAliveInterval(1000 * 30);
        mEventManager = AndroidEventManager.getInstance();
        // Single-running codes are registered first, so even the first IM_Login after onCreate
        // runs only one at a time. Runners and listeners follow, and the time-tick receiver is
        // registered last.
        addSingleEventListener();
        initRunner();
        initEventListener();
        initReceiver();
    }

    public void initReceiver() {
        // The receiver stays registered for the life of the service and is removed in onDestroy.
        registerReceiver(mTimeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    //全局事件监听
    public void initEventListener() {
        // These registrations make onEventRunEnd run when the events finish. Only IM_Login,
        // DownloadChatFile, IM_LoadVCardBatEnd and TOKEN_GETACCESS are acted on there.
        mEventManager.addEventListener(EventCode.IM_Login, this, false);
        mEventManager.addEventListener(EventCode.ISSUE_SUCEED_FROMGROUP, this, false);
        mEventManager.addEventListener(EventCode.DownloadChatFile, this, false);
        mEventManager.addEventListener(EventCode.TOKEN_GETACCESS, this, false);
        mEventManager.addEventListener(EventCode.GC_GetAddressBooks, this, false);
        mEventManager.addEventListener(EventCode.Service_UpdateMeun, this, false);
        mEventManager.addEventListener(EventCode.ENHANCED_SEARCH, this, false);
        mEventManager.addEventListener(EventCode.GROUP_MANAGER_CHANGED, this, false);
        mEventManager.addEventListener(EventCode.IM_LoadVCardBatEnd, this, false);

    }

    /**
     * Events registered here are meant to run one at a time; a repeated push while one is running
     * should not start a second run.
     */
    public void addSingleEventListener() {
        mEventManager.registerSingleRunningEventCode(EventCode.IM_Login);
        mEventManager.registerSingleRunningEventCode(EventCode.getLoginSmsCode);
        mEventManager.registerSingleRunningEventCode(EventCode.GC_GetORG);
        mEventManager.registerSingleRunningEventCode(EventCode.GC_GetDomain);
        mEventManager.registerSingleRunningEventCode(EventCode.GC_GetAddressBooks);
        mEventManager.registerSingleRunningEventCode(EventCode.GC_GetWhitelist);
        mEventManager.registerSingleRunningEventCode(EventCode.IM_GetGroup);
        mEventManager.registerSingleRunningEventCode(EventCode.GetMessage);
        mEventManager.registerSingleRunningEventCode(EventCode.IM_GetSessionList);
        mEventManager.registerSingleRunningEventCode(EventCode.GET_OFFLINE_ADD_MEMBER_CHECK_LIST);
    }

    /**
     * Each runner is recorded in mMapCodeToRunners so onDestroy can unregister it;
     * RunnerUtils.initRunner is expected to register through managerRegisterRunner.
     */
    public void initRunner() {
        // LoginRunner is an inner class, so the runner holds this service and uses its listeners
        // and event manager.
        managerRegisterRunner(EventCode.IM_Login, new LoginRunner());
        RunnerUtils.initRunner();
    }

    /**
     * Key and IV are two independent 16-character strings, each the Base64 form of 12 securely
     * random bytes.
     */
    private void initValueOfAES() {
        String key_str = randomAesString();
        String iv_str = randomAesString();
        // The pair is kept in shared static fields, so each login replaces it for every stream in
        // the process.
        GoComOutputStream.KEY = key_str;
        GoComOutputStream.IV = iv_str;

    }

    private static String randomAesString() {
        // 12 is a multiple of 3, so the Base64 text has no padding: 12 / 3 * 4 = 16 characters.
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Returns true if any running process has exactly this name. A null or empty process list
     * gives false.
     */
    public static boolean isProessRunning(Context context, String proessName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        if (lists != null && lists.size() != 0) {
            for (ActivityManager.RunningAppProcessInfo info : lists) {
                // The loop does not stop at the first match, but the result is the same either
                // way.
                if (info.processName.equals(proessName)) {
                    isRunning = true;
                }
            }
        } else {
            return false;
        }

        return isRunning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver must be unregistered before the service goes away, or the system reports a
        // leaked receiver.
        unregisterReceiver(mTimeChangeReceiver);
        mEventManager.removeEventListener(EventCode.IM_Login, this);
        mEventManager.removeEventListener(EventCode.TOKEN_GETACCESS, this);
        mEventManager.removeEventListener(EventCode.DownloadChatFile, this);
        mEventManager.removeEventListener(EventCode.GC_GetAddressBooks, this);
        mEventManager.removeEventListener(EventCode.GET_OFFLINE_ADD_MEMBER_CHECK_LIST, this);
        // Unregisters every runner added through managerRegisterRunner, including those added by
        // RunnerUtils.
        for (int i = 0, size = mMapCodeToRunners.size(); i < size; i++) {
            int eventCode = mMapCodeToRunners.keyAt(i);
            mEventManager.removeEventRunner(eventCode, mMapCodeToRunners.get(eventCode));
        }
        // Reconnect is switched off before disconnecting, so the resulting connectionClosed
        // callback does not start a new login.
        mIsReConnect = false;
        if (mIsConnectionAvailable) {
            try {
                // Logout runs before disconnect. Errors from either call are only logged, so the
                // rest of teardown still finishes.
                mConnection.loginOut();
                mConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the foreground notification posted in onCreate.
            stopForeground(true);
        }
    }

    /**
     * Registers with the event manager and remembers the pair. A second call with the same code
     * replaces the entry in mMapCodeToRunners.
     */
    public static void managerRegisterRunner(int eventcode, EventManager.OnEventRunner runner) {
        AndroidEventManager.getInstance().registerEventRunner(eventcode, runner);
        mMapCodeToRunners.put(eventcode, runner);
    }

    /**
     * The extras are checked in priority order: login, then reset, then sms. Only the plain login
     * path updates mIsReConnect. START_STICKY lets the system restart the service with a null
     * intent, which is then ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean isLogin = intent.getBooleanExtra("login", false);
            boolean isEditPasswod = intent.getBooleanExtra("reset", false);
            boolean isSms = intent.getBooleanExtra("sms", false);
            if (isLogin) {
                // The reconnect extra decides whether later connection losses start an automatic
                // relogin.
                mIsReConnect = intent.getBooleanExtra("reconnect", false);
                mEventManager.pushEvent(EventCode.IM_Login);//登录
            } else if (isEditPasswod) {
                // The second event parameter tells LoginRunner and onEventRunEnd which kind of
                // request this is; the first parameter is 0.
                mEventManager.pushEvent(EventCode.IM_Login, 0, "reset");
            } else if (isSms) {
                // The number is kept in a field because LoginRunner runs later and reads it from
                // there.
                mobile = intent.getStringExtra("mobile");
                mEventManager.pushEvent(EventCode.IM_Login, 0, "sms");
            }
            boolean isEmp = intent.getBooleanExtra("smartdid", false);
        }
        return START_STICKY;

    }

    @Override
    public void onEventRunEnd(Event event) {
        // Acts when watched events finish. For a login, it schedules the follow-up loads or
        // decides on a relogin after a failure. For a token refresh, it logs in again or sends the
        // user back to the launch screen.
        final int eventcode = event.getEventCode();
        if (eventcode == EventCode.IM_Login) {
            final String type = (String) event.getParamAtIndex(1);
            // A null or empty type counts as a plain login, the same as "login"; "reset" and "sms"
            // logins skip this follow-up work.
            if (event.isSuccess() && (TextUtils.isEmpty(type) || "login".equals(type))) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Guards the follow-up burst against back-to-back login successes: a second
                // success within 5000 ms of the last one that got through pushes none of these
                // events again.
                if (currentTime - lastClickTime > 5000) {
                    lastClickTime = currentTime;
                    // These events load the data needed after a login. Several of these codes are
                    // registered as single-running in onCreate, so a push while one is still
                    // running does not start a second run.
                    mEventManager.pushEvent(EventCode.getBaseQrCodeUrl);
                    mEventManager.pushEvent(EventCode.get_supplier_url);
                    mEventManager.pushEvent(EventCode.GET_READ_STATUS);
                    mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
                    mEventManager.pushEvent(EventCode.IM_GetGroup);

                    mEventManager.pushEvent(EventCode.IFWHITELISTOPEN);
                    mEventManager.pushEvent(EventCode.GET_RIGHTS);
                    mEventManager.pushEvent(EventCode.GET_ORG_TOOLS_URL);
                    mEventManager.pushEvent(EventCode.GET_ORG_READ_URL);
                    String lastMsgId = GCApplication.getLastMessageId();
                    // Long.parseLong throws NumberFormatException if the stored last message id is
                    // empty, null or not numeric; the value is parsed only to be turned back into
                    // a string for GetMessage.
                    long gerMsgId = Long.parseLong(lastMsgId);
                    mEventManager.pushEvent(EventCode.GetMessage,0,String.valueOf(gerMsgId));
                    // The session list is fetched 1500 ms after login and the timestamp check 4000
                    // ms after.
                    mEventManager.pushEventDelayed(EventCode.IM_GetSessionList, 1500);
                    mEventManager.pushEventDelayed(EventCode.CHECK_TIMEPSTAMP, 1000 * 4);
                    String check = (String) SharedPreferenceManager.getSPValue("offline_add_member_check_encrypt" +
                                    GCApplication.getLocalUser(),
                            "offline_add_member_check" + GCApplication.getLocalUser(), "0");
                    // The stored message id comes from the appeal2approve branch; "0" is sent when
                    // none is stored.
                    mEventManager.pushEvent(EventCode.GET_OFFLINE_ADD_MEMBER_CHECK_LIST, check);
                    // the push service binds; BaiDuPushMessageReceiver.onBind hands its channel to the server
                    PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY,
                            MetaDataResolver.resolveString(this, "api_key", ""));
                }

                // Runs on every successful login, not only those that pass the 5-second window, so
                // offline moments are requested after every successful login, three seconds later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndroidEventManager.getInstance().pushEvent(EventCode.IM_GetOfflineMoments);
                    }
                }, 3000);

                MomentsManager.getInstance().initMomentSendTask();
                MomentsManager.getInstance().setLastIp("http://"+mConnection.getHttpIp()+":"+mConnection.getHttpPort()+"/");
            } else if ("login".equals(type) || TextUtils.isEmpty(type)) {
                if (mIsReConnect) {
                    String errString = event.getFailMessage();
                    // Only this exact failure message leads to IM_Pwd_Error and the service
                    // stopping. Any other failure during reconnect sets mIsReConnect to false, so
                    // connectionClosed will no longer start a new login.
                    if ("user or password error".equals(errString)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEventManager.runEvent(EventCode.IM_Pwd_Error);
                            }
                        }, 3000);

                        // A wrong password during reconnect stops the service, closes the floating
                        // view and, three seconds later, runs IM_Pwd_Error.
                        GCIMSystem.this.stopSelf();
                        setOnCloseAction();
                    } else {//其他失败时停止自动重连
                        mIsReConnect = false;
                    }
                } else {
                    // uniqueGCTag is static, so this toast is shown at most once per process, even
                    // if the service is recreated.
                    if (uniqueGCTag) {
                        Toast.makeText(GCIMSystem.this,"安全原因，只能登陆公司网络才能正常使用软件",Toast.LENGTH_LONG).show();
                        uniqueGCTag = false;
                    }
                }
            } else if ("reset".equals(type)) {
                // A reset request ends by asking for the reset-password URL.
                mEventManager.pushEvent(EventCode.GET_RESETPWD_URL);
            }
        } else if (eventcode == EventCode.DownloadChatFile) {
            event.isSuccess();
        } else if (eventcode == EventCode.IM_LoadVCardBatEnd) {
            // The group and message are read from parameters 1 and 2 only when parameter 0 is
            // "updategroupmanagers".
            if ("updategroupmanagers".equals(event.getParamAtIndex(0))) {
                UpdateGrpManager((Grp) event.getParamAtIndex(1), (GCMessage) event.getParamAtIndex(2));
            }
        } else if (eventcode == EventCode.TOKEN_GETACCESS) {
            // The connection is marked unavailable whenever a TOKEN_GETACCESS result arrives,
            // whatever the result; on "ok" with a non-empty token, IM_Login is pushed again.
            mIsConnectionAvailable = false;
            // The TOKEN_GETACCESS runner returns the server's Sys reply as its first return
            // parameter. With no reply, nothing more is done.
            Sys sys = (Sys) event.getReturnParamAtIndex(0);
            if (sys == null)
                return;
            String result = sys.mAttris.getAttributeValue("result");
            if ("ok".equals(result)) {
                String accesstoken = sys.mAttris.getAttributeValue("accesstoken");
                if (!TextUtils.isEmpty(accesstoken)) {
                    // The new access token is saved before IM_Login is pushed. The flag was set to
                    // false above, so LoginRunner does not skip this login.
                    SharedPreferenceManager.putSPValue("accesstoken", accesstoken);
                    mEventManager.pushEvent(EventCode.IM_Login);
                }

            } else {
                String reason = sys.mAttris.getAttributeValue("reason");
                if (!TextUtils.isEmpty(reason)) {
                    // Only this exact reason clears the first-login flag, logs out and relaunches
                    // the app's launch activity. Other failure reasons are ignored here.
                    if (reason.equals("refreshtoken has expired")) {
                        Toast.makeText(this, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
                        // Clearing this flag makes the next start behave like a first login.
                        SharedPreferenceManager.putSPValue("ifnotfirstlogin_encrypt", "");

                        GCApplication.loginOut();

                        // getLaunchIntentForPackage can return null, in which case the addFlags
                        // call below throws.
                        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);


                    }
                }
            }

        }
    }

    @Override
    public void connectionClosed() {
        LogUtil.e("zck_xmpp", "============connectionClosed");
        // The flag is cleared first, so a login started from here does not return early in
        // LoginRunner.
        mIsConnectionAvailable = false;
        // The listener is removed before any relogin, so a new connection made by IM_Login does
        // not report back through a stale registration.
        mConnection.removeConnectionListener(this);
        // A normal close triggers relogin only when reconnect mode is on; connectionClosedOnError
        // instead relogs on any unrecognised error.
        if (mIsReConnect) {
            onHandleConnectionClosedOnError();
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {//连接异常断开回调
        e.printStackTrace();
        LogUtil.e("zck_xmpp", "============connectionClosedOnError");
        // The flag is cleared before any handling, so the relogin started below is not skipped.
        mIsConnectionAvailable = false;
        boolean isHandled = false;
        // Only stream errors carried by an XMPPException are mapped to conflicts: 1 for a changed
        // password, 2 for a login elsewhere, 3 for the account-information error. Every other
        // error falls through to the relogin path.
        if (e instanceof XMPPException) {
            XMPPException xmppex = (XMPPException) e;
            StreamError error = xmppex.getStreamError();
            if (error != null) {
                String errorcode = error.getCode();
                if ("update password".equals(errorcode)) {
                    // onConflict logs out and reports the conflict but starts no relogin, because
                    // isHandled stops the fallback below.
                    onConflict(1);
                    isHandled = true;
                } else if ("conflict".equals(errorcode) || "other login".equals(errorcode)) {
                    onConflict(2);
                    isHandled = true;
                } else if ("个人信息异常 请联系管理员".equals(errorcode)) {
                    onConflict(3);
                    isHandled = true;
                }
            }
        }
        if (!isHandled) {
            onHandleConnectionClosedOnError();
        }
    }

    /**
     * Order matters: interrupt listeners run synchronously before IM_Login is queued. Pending
     * sending messages are dropped, so their replies are no longer tracked.
     */
    protected void onHandleConnectionClosedOnError() {
        // IM_ConnectionInterrupt is run, not pushed, so its listeners finish before the relogin is
        // queued.
        mEventManager.runEvent(EventCode.IM_ConnectionInterrupt);
        mConnection.removeConnectionListener(this);
        mEventManager.pushEvent(EventCode.IM_Login);
        mMapSendingMessageId.clear();
    }

    /**
     * Logs the user out first, then notifies IM_Conflict listeners synchronously with the conflict
     * type.
     */
    protected void onConflict(int conflictType) {
        // The logout happens before listeners hear of the conflict, so they already see a
        // signed-out state.
        GCApplication.loginOut();
        mEventManager.runEvent(EventCode.IM_Conflict, conflictType);
    }

    @Override
    public void reconnectingIn(int seconds) {
        // These three callbacks only log. Relogin is started by the closed handlers above instead.
        LogUtil.e("zck_xmpp", "============reconnectingIn");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        LogUtil.e("zck_xmpp", "============reconnectionFailed");
    }

    @Override
    public void reconnectionSuccessful() {
        LogUtil.e("zck_xmpp", "============reconnectionSuccessful");
    }

	@Override
	public void processPacket(Packet packet) {
		// This service is registered with an accept-all filter, so every packet reaches this
		// method, including those the typed listeners already handled. Only the classes tested
		// here are acted on.
		if (packet instanceof Post || packet instanceof Mail
				|| packet instanceof News || packet instanceof Sysmsg) {
			// Post, Mail, News and Sysmsg all go straight to recent-chat handling with the packet
			// itself as the parameter.
			mEventManager.runEvent(EventCode.HandleRecentChat, packet);
		} else if (packet instanceof Sys) {
			Sys sys = (Sys) packet;
			// Here the attribute is the receiver of equals, so a Sys packet with no "type"
			// attribute fails at this line; the later branches use the constant as receiver.
			if (sys.mAttris.getAttributeValue("type").equals("mobileversion")) {
				mEventManager.runEvent(EventCode.APP_Updata_Handle, packet);
			}
			else if (sys.mAttris.getAttributeValue("type").equals("changepass")) {
				mEventManager.runEvent(EventCode.Result_Chang_PWD,
						sys.mAttris.getAttributeValue("result"),
						sys.mAttris.getAttributeValue("reason"));
			}
			else if ("addemotion".equals(sys.mAttris.getAttributeValue("type"))) {
				sys.mAttris.getAttributeValue("userid");
				sys.mAttris.getAttributeValue("timestamp");
				List<Emotion> emotions = sys.receiveAddEmotionList;
				boolean isGroupEmotion = false;
				for (Emotion emotion : emotions) {
					if ("group".equals(emotion.getEmotionType())) {
						isGroupEmotion = true;
						break;
					}
				}
				// The emotions are saved even when the list is empty; a success event is pushed
				// only when at least one arrived.
				mEventManager.runEvent(EventCode.SAVE_DB_EMOTION, emotions);
				if (emotions.size() > 0) {
					// A single emotion of type "group" is enough to report the whole batch as a
					// group change.
					if (isGroupEmotion)
						mEventManager
								.pushEvent(EventCode.ADD_GROUP_EMOTION_SUCCESS);
					else
						mEventManager.pushEvent(EventCode.ADD_EMOTION_SUCCESS);
				}
			} else if ("deleteemotion".equals(sys.mAttris
					.getAttributeValue("type"))) {
				sys.mAttris.getAttributeValue("userid");
				sys.mAttris.getAttributeValue("timestamp");
				List<Emotion> emotions = sys.receiveDeleteEmotionList;
				boolean isGroupEmotion = false;
				for (Emotion emotion : emotions) {
					if ("group".equals(emotion.getEmotionType())) {
						isGroupEmotion = true;
						break;
					}
				}
				// Unlike the add branch, the delete goes through pushEvent and is skipped entirely
				// for an empty list.
				if (emotions.size() > 0) {
					mEventManager.pushEvent(EventCode.DELETE_DB_EMOTION,
							emotions);
					if (isGroupEmotion)
						mEventManager
								.pushEvent(EventCode.DELETE_GROUP_EMOTION_SUCCESS);
					else
						mEventManager.pushEvent(EventCode.DELETE_EMOTION_SUCCESS);
				}
			} else if ("addtop".equals(sys.mAttris
					.getAttributeValue("type"))) {
				String timeStamp = sys.mAttris.getAttributeValue("timestamp");
				String sid = sys.mAttris.getAttributeValue("sid");
				sys.mAttris.getAttributeValue("time");
				sys.mAttris.getAttributeValue("toptype");
				sys.mAttris.getAttributeValue("userid");
				String result = sys.mAttris.getAttributeValue("result");
				String reason = sys.mAttris.getAttributeValue("reason");
				// Any result other than "ok", including a missing one, is handled as a failure.
				if ("ok".equals(result)) {
					RecentChat recentChat = RecentChatManager.getInstance()
							.getRecentChat(sid);
					// An unknown sid still yields a RecentChat with time 0, so ADD_TOP_SUCCESS
					// always carries a non-null chat.
					if (recentChat == null) {
						recentChat = new RecentChat(sid);
						recentChat.setTime(0L);
					}
					mEventManager.pushEvent(EventCode.ADD_TOP_SUCCESS,
							recentChat);
					// The top timestamp is stored per local user, under "top_timestamp" followed
					// by the user id.
					if (!TextUtils.isEmpty(timeStamp)) {
						SharedPreferenceManager.putSPValue("top_timestamp"
								+ GCApplication.getLocalUser(), timeStamp);
					}
				} else {
					// A toast is shown only while topTag is set, and clearing it here means a
					// burst of failures shows one toast at most.
					if ("user tops was out of range".equals(reason)
							&& GCApplication.topTag) {
						GCApplication.topTag = false;
						ToastManager
								.getInstance(GCApplication.getApplication())
								.show(R.string.topmessage_limit);
					} else if (GCApplication.topTag) {
						GCApplication.topTag = false;
						ToastManager
								.getInstance(GCApplication.getApplication())
								.show(R.string.topmessage_faile);
					}
				}
			} else if ("deletetop".equals(sys.mAttris
					.getAttributeValue("type"))) {
				String timeStamp = sys.mAttris.getAttributeValue("timestamp");
				String sid = sys.mAttris.getAttributeValue("sid");
				sys.mAttris.getAttributeValue("toptype");
				sys.mAttris.getAttributeValue("userid");
				String result = sys.mAttris.getAttributeValue("result");
				sys.mAttris.getAttributeValue("reason");
				if ("ok".equals(result)) {
					RecentChat recentChat = RecentChatManager.getInstance()
							.getRecentChat(sid);
					if (recentChat == null) {
						recentChat = new RecentChat(sid);
						recentChat.setTime(0L);
					}
					mEventManager.pushEvent(EventCode.DELETE_TOP_SUCCESS,
							recentChat);
					if (!TextUtils.isEmpty(timeStamp)) {
						SharedPreferenceManager.putSPValue("top_timestamp"
								+ GCApplication.getLocalUser(), timeStamp);
					}
				} else {
					// Same single-toast rule as the add branch, using cancelTopTag.
					if (GCApplication.cancelTopTag) {
						GCApplication.cancelTopTag = false;
						ToastManager
								.getInstance(GCApplication.getApplication())
								.show(R.string.cancel_topmessage_faile);
					}
				}
			}

		} else if (packet instanceof Trs) {
			// Trs packets report offline file transfers. Both types below become a type 10 notice
			// in the one-to-one chat.
			Trs trs = (Trs) packet;
			if ("filedecline".equals(trs.mAttris.getAttributeValue("type"))) {
				// The notice reads from the other party's side when the sender is not the local
				// user, and from the local side when it is.
				GCMessage message = new GCMessage(XMessage.buildMessageId(),
						10);
				// The from value has its JID suffix removed before it is compared with the local
				// user.
				if (!GCApplication.isLocalUser(mConnection
						.removeJidSuffix(trs.mAttris
								.getAttributeValue("from")))) {
					message.setUserId(trs.mAttris
							.getAttributeValue("from"));
					message.setUserName(GCUserBaseInfoProvider.getInstance()
							.loadUserName(message.getUserId()));
					message.setContent(new StringBuilder(
							GCUserBaseInfoProvider.getInstance().loadUserName(
									trs.mAttris.getAttributeValue("from"))
									+ getString(R.string.reject_file)
									+ "  "
									+ trs.mAttris
											.getAttributeValue("filename"))
							.toString());
				} else {
					message.setUserId(trs.mAttris.getAttributeValue("to"));
					message.setUserName(GCUserBaseInfoProvider.getInstance()
							.loadUserName(message.getUserId()));
					message.setContent(getString(R.string.reject_file)
							+ getString(R.string.Receive_file_from)
							+ GCUserBaseInfoProvider.getInstance().loadUserName(
									trs.mAttris.getAttributeValue("to"))
							+ "  " + trs.mAttris.getAttributeValue("filename"));
				}
				message.setFromType(1);
				// The sid is derived from "from" in both cases, so a notice the local user sent is
				// filed under their own session id.
				message.setSid(StringUitls.getMd5String(1,
						trs.mAttris.getAttributeValue("from")));
				// The seq id is looked up from the same sender and sid with fixed arguments 1 and
				// null.
				long msgId = GCApplication.getMessageLastSeqId(
						trs.mAttris.getAttributeValue("from"),
						message.getSid(), 1, null);
				message.setSeqId(String.valueOf(msgId));
				message.setSendTime(System.currentTimeMillis());
				onReceiveMessage(message);
			} else if ("ResultReceiveOfflineFile".equals(trs.mAttris
					.getAttributeValue("type"))) {
				GCMessage message = new GCMessage(XMessage.buildMessageId(),
						10);
				if (!GCApplication.isLocalUser(mConnection
						.removeJidSuffix(trs.mAttris
								.getAttributeValue("from")))) {
					message.setUserId(trs.mAttris.getAttributeValue("from"));
					message.setUserName(GCUserBaseInfoProvider.getInstance()
							.loadUserName(message.getUserId()));
					StringBuilder str = new StringBuilder(
							GCUserBaseInfoProvider.getInstance().loadUserName(
									trs.mAttris.getAttributeValue("from"))
									+ getString(R.string.Receive_file)
									+ "  "
									+ trs.mAttris.getAttributeValue("filename"));
					if (!TextUtils.isEmpty(trs.mAttris
							.getAttributeValue("receiveType"))) {
						// Any non-empty receiveType other than "mobile" is labelled as PC.
						if (trs.mAttris.getAttributeValue("receiveType")
								.equals("mobile")) {
							str.append(getString(R.string.from_mobile));
						} else {
							str.append(getString(R.string.from_PC));
						}
					}
					message.setContent(str.toString());
				} else {
					message.setUserId(trs.mAttris.getAttributeValue("to"));
					message.setUserName(GCUserBaseInfoProvider.getInstance()
							.loadUserName(message.getUserId()));
					message.setContent(getString(R.string.Receive_file)
							+ getString(R.string.Receive_file_from)
							+ GCUserBaseInfoProvider.getInstance().loadUserName(
									trs.mAttris.getAttributeValue("to"))
							+ "  " + trs.mAttris.getAttributeValue("filename"));
				}
				message.setFromType(1);
				message.setSendTime(System.currentTimeMillis());
				message.setSid(StringUitls.getMd5String(1,
						trs.mAttris.getAttributeValue("from")));
				long msgId = GCApplication.getMessageLastSeqId(
						trs.mAttris.getAttributeValue("from"),
						message.getSid(), 1, null);
				message.setSeqId(String.valueOf(msgId));
				onReceiveMessage(message);
			}

		} else if (packet instanceof Ack) {
			Ack ack = (Ack) packet;
			// The attributes are copied into the Ack's fields first, because msgSendSuccess and
			// the seq id update read only the getters.
			ack.setSid((ack.mAttris.getAttributeValue("sid")));
			ack.setLocalid((ack.mAttris.getAttributeValue("localid")));
			ack.setMsgid((ack.mAttris.getAttributeValue("msgid")));
			ack.setSeqid((ack.mAttris.getAttributeValue("seqid")));
			ack.setTag(ack.mAttris.getAttributeValue("tag"));
			ack.setSendtime(ack.mAttris.getAttributeValue("sendtime"));
			ack.setCount(ack.mAttris.getAttributeValue("replycount"));

			// The server's last seq id is updated only when the ack carries a seqid; the send is
			// marked successful in either case.
			if (!TextUtils.isEmpty(ack.getSeqid())) {
				UpdateMessageToServerUtils.getInstance()
						.updateLastSeqIdToServer(ack.getSid(),
								String.valueOf(ack.getSeqid()));
			}

			msgSendSuccess(ack);
		} else if (packet instanceof Message) {
			Message message = (Message) packet;
			// getMsgtype() is the receiver of every equals below, so a Message without a msgtype
			// fails before any branch runs.
			if (message.getMsgtype().equals("confirm")) {

				GCMessage GCmsg = new GCMessage((Message) packet);
				// Confirm messages from the local user are ignored; others get the recent chat's
				// last seq id and then fire receive, save and recent-chat events in that order.
				if (!GCmsg.isFromSelf()) {
					long msgId = GCApplication.getRecentChatLastSeqIdBySid(GCmsg
							.getSid());
					GCmsg.setSeqId(String.valueOf(msgId));
					mEventManager.runEvent(EventCode.IM_ReceiveMessage, GCmsg);
					mEventManager.runEvent(EventCode.DB_SaveMessage, GCmsg);
					mEventManager.runEvent(EventCode.HandleRecentChat, GCmsg);
				}

			} else if (message.getMsgtype().equals("va")) {
				String from = message.getFrom();
				String fromname = message.getFromname();
				String to = message.getTo();

				LogUtil.e("zck_video_gcmessage",
						"type=====va" + (message.getVa() != null ? message.getVa().getTag() : null));

				// A "va" message with no va payload is logged and then dropped.
				if (null != message.getVa()) {
					String type = message.getVa().getType();
					String vatype = message.getVa().getVatype();
					String sdp = message.getVa().getSdp();
					String sdpType = message.getVa().getSdpType();
					String sdpIndex = message.getVa().getSdpIndex();
					String sdpid = message.getVa().getSdpid();
					String candidate = message.getVa().getCandidate();
					String device = message.getVa().getDevice();
					String result = message.getVa().getResult();
					String tag = message.getVa().getTag();
					// sdpType is upper-cased before it is passed on; an empty or null value is
					// passed unchanged.
					if (!TextUtils.isEmpty(sdpType)) {
						sdpType = sdpType.toUpperCase();
					}
					// type is the receiver here, so a va payload with no type fails at this line.
					if (type.equals("sdp")) {
						AndroidEventManager.getInstance().pushEvent(
								EventCode.WEBRTC_VA_RECEIVE, type, vatype,
								from, fromname, to, sdp, sdpType, sdpIndex,
								sdpid, candidate, device, result, tag);
						LogUtil.e("zck_video_gcmessage5", "type=====" + type
								+ "======tag===" + "=" + tag);

					} else if (type.equals("candidate")) {
						// Candidates are delivered 100 ms later than sdp messages, so an sdp that
						// arrives at about the same time is handled first.
						AndroidEventManager.getInstance().pushEventDelayed(
								EventCode.WEBRTC_VA_RECEIVE, 100L, type, vatype,
								from, fromname, to, sdp, sdpType, sdpIndex,
								sdpid, candidate, device, result, tag);
						LogUtil.e("zck_video_gcmessage6", "type=====" + type
								+ "======tag===" + "=" + tag);
					}

				}
			} else if (message.getMsgtype().equals("action")) {
				// "p2b" goes to the biz status event; every other type, including unknown ones,
				// goes to the group one.
				if (message.getType().equals("p2b")) {
					mEventManager.runEvent(
							EventCode.SEND_BIZ_STATUS_EXT_SUCCESS, message);
				} else {
					mEventManager.runEvent(
							EventCode.SEND_GROUP_STATUS_EXT_SUCCESS, message);
				}
			} else if (message.getMsgtype().equals("warn")) {
				mEventManager.runEvent(EventCode.warnMessageTip, message);
			} else if(message!=null&&message.getEvent()!=null){
				if(message.getEvent().getType().equals("install")){
					mEventManager.runEvent(EventCode.UPDATE_INSTALL_GROUP_APP, message);
				}else if(message.getEvent().getType().equals("uninstall")){
					mEventManager.runEvent(EventCode.UPDATE_UNINSTALL_GROUP_APP, message);
				}else if(message.getEvent().getType().equals("subscribe")){
					mEventManager.runEvent(EventCode.UPDATE_SUBSCRIBE_SERVICENUMBER, message);
				}else if(message.getEvent().getType().equals("unsubscribe")){
					mEventManager.runEvent(EventCode.UPDATE_UNSUBSCRIBE_SERVICENUMBER, message);
				}
			}
			LogUtil.e("zck_message", "======");
		} else if (packet instanceof Sessions) {
			Sessions sessions = (Sessions) packet;
			String type = sessions.getType();
			String sid = sessions.getSid();
			// The session type is the receiver of equals, so a Sessions packet with no type fails
			// here.
			if (type.equals("addtop")) {
				String timestamp = sessions.getTimestamp();
				if (!TextUtils.isEmpty(timestamp)) {
					SharedPreferenceManager.putSPValue("top_timestamp"
							+ GCApplication.getLocalUser(), timestamp);
				}
				RecentChat recentChat = RecentChatManager.getInstance()
						.getRecentChatBySid(sid);
				// When the chat is not in memory it is read from the database, marked top and
				// saved before the success event. If the database has no row, no event is pushed.
				if (recentChat != null) {
					mEventManager.pushEvent(EventCode.ADD_TOP_SUCCESS,
							recentChat);
				} else {
					Event event = AndroidEventManager.getInstance()
							.runEvent(EventCode.DB_ReadRecentChatBySid, sid);
					if (event.getReturnParamAtIndex(0) != null) {
						RecentChat chatRecent = (RecentChat) event
								.getReturnParamAtIndex(0);
						chatRecent.setTop(1);
						mEventManager.runEvent(EventCode.DB_SaveRecentChat,
								chatRecent);
						mEventManager.pushEvent(EventCode.ADD_TOP_SUCCESS,
								chatRecent);
					}
				}
			} else if (type.equals("deletetop")) {
				String timestamp = sessions.getTimestamp();
				if (!TextUtils.isEmpty(timestamp)) {
					SharedPreferenceManager.putSPValue("top_timestamp"
							+ GCApplication.getLocalUser(), timestamp);
				}
				RecentChat recentChat = RecentChatManager.getInstance()
						.getRecentChatBySid(sid);
				if (recentChat != null) {
					mEventManager.pushEvent(EventCode.DELETE_TOP_SUCCESS,
							recentChat);
				} else {
					Event event = AndroidEventManager.getInstance()
							.runEvent(EventCode.DB_ReadRecentChatBySid, sid);
					if (event.getReturnParamAtIndex(0) != null) {
						RecentChat chatRecent = (RecentChat) event
								.getReturnParamAtIndex(0);
						chatRecent.setTop(0);
						mEventManager.runEvent(EventCode.DB_SaveRecentChat,
								chatRecent);
						mEventManager.pushEvent(EventCode.DELETE_TOP_SUCCESS,
								chatRecent);
					}
				}
			} else if (type.equals("updatelastseqid")) {
				String lastSeqId = sessions.getLastseqid();
				if (!TextUtils.isEmpty(lastSeqId)) {
					// The map is written before the in-memory lookup, so it holds the latest value
					// whether or not the chat is loaded; the later puts write the same value
					// again.
					mMapUpdateLastSeqId.put(sid, lastSeqId);
					UpdateMessageToServerUtils.getInstance()
							.updateLastSeqIdToServerSuccess(sid, lastSeqId);
                    // The chat is looked up by sid and then again by its id. The seq id is applied
                    // and the unread count cleared only when both lookups find it; otherwise the
                    // value waits in mMapUpdateLastSeqId.
                    RecentChat recentChat = RecentChatManager.getInstance().getRecentChatBySid(sid);
                    LogUtil.e("zck_updatelastseqid", "=====1");
					if (recentChat != null) {
						RecentChat recentChatByID = RecentChatManager
								.getInstance().getRecentChat(
										recentChat.getId());
						if (recentChatByID != null) {
                            // parseLong throws on a non-numeric lastseqid, and nothing in this
                            // branch catches it.
                            recentChatByID.setSeqId(Long.parseLong(lastSeqId));
							RecentChatManager.getInstance()
									.clearUnreadMessageCount(recentChatByID);
						} else {
							mMapUpdateLastSeqId.put(sid, lastSeqId);
						}
					} else {
						mMapUpdateLastSeqId.put(sid, lastSeqId);
					}
				}
			} else if(type.equals("updateread")){
				String lastReadSeqId = sessions.getLastseqid();
				if(!TextUtils.isEmpty(lastReadSeqId)){
					try {
						long lastReadSeqIdLong = Long.parseLong(lastReadSeqId);
						long curLastReadSeqIdLong = SharedPreferencesUtils.getInstance().getLastReadSeqId(sid);
						// The stored read position only moves forward: an equal or lower seq id is
						// ignored. A non-numeric value is caught and dropped.
						if(curLastReadSeqIdLong < lastReadSeqIdLong){
							SharedPreferencesUtils.getInstance().setLastReadSeqId(sid, lastReadSeqIdLong);
							// The read position is stored even when read status is off; only the
							// UI event is left out.
							if(GCApplication.getInstance().isReadStatusOpen()){
								mEventManager.pushEvent(EventCode.UPDATE_LAST_READ_SEQID, sid);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (packet instanceof Blog) {
			Blog blog = (Blog) packet;
			// An "update" blog packet only signals that unread moments exist.
			if (blog.mAttris.getAttributeValue("type").equals("update")) {
				mEventManager.runEvent(EventCode.UnreadNewMonent);
			} else if (blog.mAttris.getAttributeValue("type").equals("notify")) {
				// A missing or non-numeric globaltimestamp throws here, before the max timestamp
				// is stored.
				Long timestemp = Long.parseLong(blog.mAttris
						.getAttributeValue("globaltimestamp"));
				// The highest moment timestamp seen is kept per local user, and a lower value
				// never overwrites it.
				if (timestemp > sp.getLong(
						GCApplication.getLocalUser() + "momentmaxtimestemp", 0L))
					sp.edit()
							.putLong(
									GCApplication.getLocalUser()
											+ "momentmaxtimestemp", timestemp)
							.commit();
				String notifyType = blog.mAttris.getAttributeValue("notifytype");
				if (notifyType.equals("deleteblog")) {
					// A deleted blog removes the local moment for the current user; the empty
					// third parameter is passed as is.
					mEventManager.runEvent(EventCode.DB_DeleteMoments,
							GCApplication.getLocalUser(),
							blog.mAttris.getAttributeValue("blogid"), "");
				} else if (notifyType.equals("reply") || notifyType.equals("like")) {
					// replyid and blogid must parse as integers; otherwise the comment is not
					// saved.
					GComment comment = new GComment(Integer.valueOf(Integer
							.parseInt(blog.mAttris
									.getAttributeValue("replyid"))));
					// Comments that arrive through a notify packet are stored as unread and not
					// from the user.
					comment.setIsReaded(false);
					comment.setIsfromself(false);
					comment.setM_id((Integer.parseInt(blog.mAttris
							.getAttributeValue("blogid"))));
					comment.setTimestemp(timestemp);
					comment.setFrom_userid(blog.mAttris
							.getAttributeValue("from"));
					comment.setFrom_username(blog.mAttris
							.getAttributeValue("fromname"));
					if (notifyType.equals("reply")) {
						comment.setTo_userid(blog.toUserId);
						comment.setTo_username(blog.toUserName);
						comment.setContent(blog.content);
						// A reply that names a target user has comment type 3, a reply with no
						// target has type 1, and a like has type 2.
						if (!TextUtils.isEmpty(blog.toUserId)) {
							comment.setCommentType(3);
						} else {
							comment.setCommentType(1);
						}
					} else if (notifyType.equals("like")) {
						comment.setCommentType(2);
					}
					// The quoted original becomes "[text]" plus the text, then "[image]" plus the
					// URL, and each part is left out when empty.
					String rContent = "";
					if (!TextUtils.isEmpty(blog.originalText)) {
						rContent = rContent + "[text]" + blog.originalText;
					}

					if (!TextUtils.isEmpty(blog.originalImageUrl)) {
						rContent = rContent + "[image]" + blog.originalImageUrl;
					}
					comment.setM_rContent(rContent);
					mEventManager.runEvent(EventCode.DB_SaveComments, comment,
							timestemp);
				} else if (notifyType.equals("deletereply")
						|| notifyType.equals("dislike")) {
					mEventManager.runEvent(EventCode.DB_DeleteComments,
							GCApplication.getLocalUser(),
							blog.mAttris.getAttributeValue("replyid"),
							blog.mAttris.getAttributeValue("blogid"),
							timestemp);
				}
				// Comments_Change is pushed for every notify packet, including notify types that
				// nothing above handles.
				mEventManager.pushEvent(EventCode.Comments_Change);
			}
		}
	}

	/**
	 * Completes a pending send when its Ack arrives. The message gets the server's id, time, sid
	 * and seq id, and is then saved and reported, unless its type sends it to a special event
	 * instead.
	 */
	private void msgSendSuccess(Ack ack){
		// remove() both finds the pending message and drops it from the sending map, so a second
		// ack with the same local id finds nothing and is ignored.
		GCMessage msg = (GCMessage)mMapSendingMessageId.remove(ack.getLocalid());
		if(msg != null){
			// The message is marked successful before the ack time is parsed.
			msg.setSendSuccess(true);
			long sendTime;
			try {
				// The ack time is tried first as a formatted date string in DF_MSGTIME; if that
				// parse fails, it is read as epoch seconds and scaled to milliseconds, e.g.
				// "1700000000" becomes 1700000000000. A value that fits neither format throws
				// NumberFormatException out of this method.
				sendTime = GoComConnection.DF_MSGTIME.parse(ack.getSendtime()).getTime();
			} catch (Exception e) {
				sendTime = Long.parseLong(ack.getSendtime())*1000;
			}
			
			// A revoke ack only raises the revoke event. The server id, time, sid and seqid are
			// not copied onto the message in this case.
			if(msg.getType() == 16){  //撤销
				mEventManager.pushEvent(EventCode.revokeMessage, ack);
			}else{
				// For type 5 the local file is moved to the path built from the server message id
				// before that id is stored on the message.
				if(msg.getType() == 5){
					fileRename(msg, ack.getMsgid());
				}else if(msg.getType() == 1){
					
					String content = msg.getContent();
					// Only text whose content parses as JSON is treated as a reply model. Its
					// count is refreshed from the ack and the model is serialized back into the
					// content.
					if(!TextUtils.isEmpty(content) && TextViewLeftProvider.isGoodJson(content)){
						Gson gson = new Gson();
						ReplyModel replyModel = gson.fromJson(content, ReplyModel.class);
						replyModel.setCount(ack.getCount());
						msg.setContent(gson.toJson(replyModel));
					}
				}
				msg.setMsgIdOfServer(ack.getMsgid());
				msg.setSendTime(sendTime);
				msg.setSid(ack.getSid());
				msg.setSeqId(ack.getSeqid());
			}

			// A type 23 ack only raises SEND_CONFIRM. The database, the recent chat entry and the
			// UI success event are updated only for the other types.
			if(msg.getType() == 23){
				mEventManager.pushEvent(EventCode.SEND_CONFIRM, ack);
			}else{
				msg.updateDB();
				
				// The recent chat entry takes the server send time, message id and seqid, so its
				// ordering follows the server rather than the local clock.
				RecentChatManager.getInstance().updateRecentChatTime(msg.getOtherSideId(), sendTime,ack.getMsgid(),ack.getSeqid());
				//告诉界面，当前发送成功了
				mEventManager.runEvent(EventCode.IM_SendMessageSuccess,msg);
			}
		}
	}
	
	/**
	 * 把本地文件改名到服务器消息ID对应的路径
	 * @param xmsg
	 * @param serverMsgId
	 */
	private void fileRename(XMessage xmsg,String serverMsgId){
		// The rename is tried only when the local file exists. A message whose file was never
		// written keeps its path.
		String filePath = xmsg.getFilePath();
		File file = new File(filePath);
		if(file.exists()){
			String newPath = IMFilePathManager.getInstance().getMessageIdOfServerFilePath(xmsg, serverMsgId);
			// The result of renameTo is not checked. If the rename fails, the file stays at its
			// old path.
			file.renameTo(new File(newPath));
		}
	}
	
	/**
	 * The type attribute is dereferenced without a null check, so a packet without a type throws
	 * NullPointerException. Types other than the three listed are ignored.
	 */
	protected void reciveWhitelist(Msg packet){
		String type = packet.mAttris.getAttributeValue("type");
		if(type.equals("whitelistapply")){
			GCMessage message = new GCMessage(XMessage.buildMessageId(), 1);
			message.setFromSelf(false);
			message.setUserName(packet.mAttris.getAttributeValue("name"));
			// A whitelist application shows up in recent chats under the fixed user id "validate"
			// with from type 7, and its content is the applicant's memo.
			message.setUserId("validate");
			message.setFromType(7);
			message.setSendTime(System.currentTimeMillis());
			message.setContent(packet.mAttris.getAttributeValue("memo"));
			
			mEventManager.runEvent(EventCode.DB_SaveWhitelistValidate, 
					new WhitelistValidate(packet.mAttris.getAttributeValue("fromid")
							, packet.mAttris.getAttributeValue("fromname")
							, packet.mAttris.getAttributeValue("toname")
							, packet.mAttris.getAttributeValue("memo")));
			
			mEventManager.runEvent(EventCode.HandleRecentChat, message);
		}else if(type.equals("whitelistapprove")){
			// An approval sent to this user only refreshes the whitelist.
			mEventManager.runEvent(EventCode.GC_GetWhitelist);
		}else if(type.equals("whitelistapproved")){
			// In an approval notice, toid names the user being approved, and that id becomes the
			// chat partner.
			String fromid = packet.mAttris.getAttributeValue("toid");
			GCMessage message = new GCMessage(XMessage.buildMessageId(), 10);
			message.setFromType(1);
			message.setUserId(fromid);
			message.setSendTime(System.currentTimeMillis());
			message.setContent(getString(R.string.has_buddy));			
			// An approval is shown as a local type 10 message timestamped with the device clock.
			onReceiveMessage(message);
			
			mEventManager.runEvent(EventCode.GC_WhitelistApproved,fromid);
		}
	}
	
	/**
	 * Builds and dispatches the group manager notice from the Grp's manager list.
	 */
	protected void UpdateGrpManager(Grp grp,GCMessage msg){

		StringBuffer buffer = new StringBuffer();
		// The manager list is built only when the message has no content yet, so a message that
		// already has content is not reposted.
		if(TextUtils.isEmpty(msg.getContent())){ //新的数据
			buffer.append(getString(R.string.group_manager_list));
			for(User user:grp.getGrpManagers()){
				buffer.append(user.getName()+"、");
			}
			if(grp.getGrpManagers().size() > 0){
				// This replaces the trailing "、" left by the loop with a space. The size check
				// keeps the label text intact when the list is empty.
				buffer.setCharAt(buffer.length()-1, ' ');
			}
			msg.setContent(buffer.toString());
			msg.setShowSysMessage(true);
			onReceiveMessage(msg);
			// IM_UpdateGM carries the manager list and the group id so listeners can update their
			// own copies.
			mEventManager.pushEvent(EventCode.IM_UpdateGM, grp.getGrpManagers(),
					msg.getGroupId());
		}
	}
	
	public static String getUserName(String userId){
		// When no name is known, the id itself is returned, so callers always get something to
		// display.
		String userName = GCUserBaseInfoProvider.getInstance().loadUserName(userId);
		if(!TextUtils.isEmpty(userName)){
			return userName;
		}
		return userId;
	}
	
	protected String getGroupName(String guid){
		Group group = mMapIdToOrgGroup.get(guid);
		if(group != null && !TextUtils.isEmpty(group.getName())){
			return group.getName();
		}
		// On a cache miss the group info is loaded and cached. On failure an empty string is
		// returned and nothing is cached, so the next call tries again.
		Event event = mEventManager.runEvent(EventCode.IM_GetGroupInfo,guid);
		if(event.isSuccess()){
			// The IM_GetGroupInfo runner returns the Group as its first return parameter.
			group = (Group) event.getReturnParamAtIndex(0);
			mMapIdToOrgGroup.put(guid, group);
			return group.getName();
		}
		return "";
	}
	
	protected void onGroupNameChanged(String guid,String name){
		// Any rename marks the organization groups as changed. The address book is refreshed only
		// when the group is a discussion it contains.
		mOrgGroupChanged = true;
		if(mAdb != null){
			if(mAdb.containDiscussion(guid)){
				onAddressBooksChanged();
			}
		}
		RecentChatManager.getInstance().changeName(guid, name);
	}
	
	private SystemNotify buildSystemNotifyMsg(Grp grp,boolean isOfflineMessage){
		// Builds the notice for group join requests and invites. Rejections and approvals reuse
		// the stored notice instead of creating a new one.
		String userName = grp.mAttris.getAttributeValue("username");
		String type = grp.mAttris.getAttributeValue("type");
		String oldMsgId = grp.mAttris.getAttributeValue("msgid");
		
		SystemNotify systemNotify = null;
		// A rejection or approval updates the stored original notice found by msgid. If that
		// notice is not in the database, this returns null.
		if("requestrejected".equals(type) || "requestapproved".equals(type)){ //拒绝或通过
			//从数据库读取原通知
			Event event = mEventManager.runEvent(EventCode.READ_SYSTEM_NOTIFY_BY_ID, oldMsgId);
			systemNotify = (SystemNotify)event.getReturnParamAtIndex(0);
			if(systemNotify != null){
				if("requestrejected".equals(type)){
					systemNotify.setCheckState(2);
					systemNotify.setReaded(true);
				}else if("requestapproved".equals(type)){
					systemNotify.setCheckState(1);
					systemNotify.setReaded(true);
				}
			}
		
		}else{ //申请入群 或 被邀请
			systemNotify = new SystemNotify(SystemNotify.buildMessageId(), 1);
			systemNotify.setGroupId(grp.mAttris.getAttributeValue("guid"));
			systemNotify.setGroupName(grp.mAttris.getAttributeValue("name"));
			
			if(TextUtils.isEmpty(systemNotify.getGroupName())){
				systemNotify.setGroupName(getGroupName(grp.mAttris.getAttributeValue("guid")));
			}
			
			systemNotify.setUserId(grp.mAttris.getAttributeValue("userid")); //申请人
			// A missing name, or a name that just echoes the user id, is replaced with the locally
			// known name.
			if(TextUtils.isEmpty(userName) || (userName.equals(grp.mAttris.getAttributeValue("userid")))){
				userName = GCUserBaseInfoProvider.getInstance().loadUserName(grp.mAttris.getAttributeValue("userid")); //从本地获取
			}
			systemNotify.setUserName(userName);//申请人
			String datetime = grp.mAttris.getAttributeValue("datetime");//yyyy-MM-dd HH:mm:ss
			// The check for ":" skips values that cannot be in "yyyy-MM-dd HH:mm:ss" form. A parse
			// failure leaves the date unset.
			if(datetime!=null && datetime.contains(":")){
				try {
					systemNotify.setDateTime(DateUtils.timeToLong(datetime, "yyyy-MM-dd HH:mm:ss"));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// The id attribute becomes the notice's message id. Later rejection and approval
			// packets look it up through their msgid attribute.
			systemNotify.setMsgId(grp.mAttris.getAttributeValue("id"));
			systemNotify.setCheckState(0);//未审核
			String content;
			List<GroupMember> member = grp.getGroupMembers();
			// For an invite, the invited members are stored under a key made of group id, local
			// user and msg id, so they can be looked up later when the invite is reviewed.
			if(member.size()>0){
				SharedPreferenceManager.putSPValue(systemNotify.getGroupId()+GCApplication.getLocalUser()+systemNotify.getMsgId()+"add_member_check_encrypt", StringUitls.getStringFromObject(member));
				// The content counts the invited members; for example, three members and group "A"
				// gives 邀请3人加入群"A". Without members, it reads as a request to join.
				content = "邀请"+member.size()+"人加入群" + "\"" + systemNotify.getGroupName()+"\"";
			}else{
				content = "申请加入群" + "\"" + systemNotify.getGroupName()+"\"";
			}
			systemNotify.setContent(content);

		}
		// The offline flag is set only when the caller asks for it. snToXm later turns off
		// notification for offline notices.
		if(isOfflineMessage && systemNotify != null){
			systemNotify.setOfflineMsg(isOfflineMessage);
		}
		return systemNotify;
	}

	/**
	 * Builds a Biz text, html or image message from the app attributes. parseBizMessageType gives
	 * 7 for text, 9 for html and 8 for anything else.
	 */
	private XMessage buildBizMessage(BaseMsg packet) {
		String type = packet.mAttris.getAttributeValue("type");
        int msgType = parseBizMessageType(type);
        GCMessage message = new GCMessage(XMessage.buildMessageId(), msgType);
        message.setFromSelf(false);
        message.setUserName(packet.mAttris.getAttributeValue("appName"));
        message.setUserId(packet.mAttris.getAttributeValue("appId"));
        message.setMsgIdOfServer(packet.mAttris.getAttributeValue("msgId"));
        message.setContent(packet.mAttris.getAttributeValue("title"));
        // Title and body form the first ext string chain, and link and image form the second;
        // readers take them back by position.
        message.setExtString(packet.mAttris.getAttributeValue("title"));
        message.setExtStringNext(packet.mAttris.getAttributeValue("body"));
        String bizUrl = packet.mAttris.getAttributeValue("bizUrl");
        // The URL falls back to pcUrl when bizUrl is empty. The Android and iOS URLs below still
        // take bizUrl as it is.
        if (!TextUtils.isEmpty(bizUrl)) {
            message.setExtString2(bizUrl);
        } else {
            message.setExtString2(packet.mAttris.getAttributeValue("pcUrl"));
        }
        message.setExtString2Next(packet.mAttris.getAttributeValue("imageUrl"));

        // parseSendTime expects a formatted date and falls back to the current time when parsing
        // fails.
        long sendTime = parseSendTime(packet);
        message.setSendTime(sendTime);
        message.setAndroidUrl(packet.mAttris.getAttributeValue("bizUrl"));
        message.setIosUrl(packet.mAttris.getAttributeValue("bizUrl"));
        message.setWebUrl(packet.mAttris.getAttributeValue("pcUrl"));
        // For type 9 the memo replaces the title as the displayed content.
        if (msgType == 9) {
            message.setContent(packet.mAttris.getAttributeValue("memo"));
        }

        return message;
    }

	/**
	 * Builds app and channel messages for Biz and Grp packets. msgtype decides the message type
	 * and which attributes are read, and type (p2b, b2g or b2p) decides direction and ownership.
	 */
	private XMessage buildChannelMessage(BaseMsg packet, Boolean isUsingMarkDown, boolean isIgnoreNotify){
		String messageType = packet.mAttris.getAttributeValue("msgtype");
		String imchatType = packet.mAttris.getAttributeValue("type");
		
		int type;
		// messageType and imchatType are dereferenced without null checks, so a packet missing
		// either attribute throws NullPointerException.
		if(messageType.equals("news")){ //大图文消息
			// news has its own subtypes in newstype: text gives 7, html gives 9 and anything else
			// gives 8.
			type = parseChannelNewsType(packet.mAttris.getAttributeValue("newstype"));
		}else {
			type = parseChannelMessageType(messageType);
		}
		
		GCMessage message = new GCMessage(XMessage.buildMessageId(), type);
		
		// Channel content already sits on the server, so the message is marked as uploaded.
		message.setUploadSuccess(true);
		message.setMsgIdOfServer(packet.mAttris.getAttributeValue("msgId"));
		
		if(imchatType.equals("p2b")){ //p2b
			// p2b is the user's own message to an app, so it is stored as sent and already
			// successful.
			message.setFromSelf(true);
			// This only changes the local parameter, so p2b text is never marked as markdown.
			isUsingMarkDown = false;
			message.setSended();
			message.setSendSuccess(true);
			message.setFromType(5);
		}else if(imchatType.equals("b2g")){
			message.setFromSelf(false);
			message.setSceneType(packet.mAttris.getAttributeValue("appname"));
			message.setGroupAppId(packet.mAttris.getAttributeValue("appid"));
			message.setFromType(2);
		}else{//b2p
			message.setFromSelf(false);
			message.setFromType(5);
		}
		
		//只有group时才为这2个字段赋值
		if(!TextUtils.isEmpty(message.getSceneType()) && !"msg".equals(message.getSceneType())){
			message.setUserId(packet.mAttris.getAttributeValue("receiver"));
			message.setUserName(packet.mAttris.getAttributeValue("recvname"));
		}else{
			message.setUserName(packet.mAttris.getAttributeValue("appname"));
			message.setUserId(packet.mAttris.getAttributeValue("appid"));
		}
		// The receiver is always kept in the second ext string, whichever branch set the user.
		message.setExtString2(packet.mAttris.getAttributeValue("receiver"));
		
		if(!TextUtils.isEmpty(messageType)){
			if(messageType.equals("text")){
				if(!TextUtils.isEmpty(packet.mAttris.getAttributeValue("body"))){
					String content = packet.mAttris.getAttributeValue("body");
					if(isUsingMarkDown){
						message.setMarkDownUsing(1);
					}
					
					message.setContent(content);
				}else{
					message.setContent("");
				}	
					
				// The datetime attribute is in epoch seconds and is multiplied to get
				// milliseconds. A missing or non-numeric value throws NumberFormatException here,
				// and the same holds in each branch below.
				message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
			}else if(messageType.equals("pic")){
				String url = parseFileSeverUrl(packet,"custompics/"+packet.mAttris.getAttributeValue("filename"));
				message.setPhotoDownloadUrl(url);
				message.setThumbPhotoDownloadUrl(url);
				message.setDisplayName(parseDisplayName(packet));
				String tag = packet.mAttris.getAttributeValue("filetag");
				if(!TextUtils.isEmpty(tag)){
					message.setFileTagName(tag);
				}
				message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
			}else if(messageType.equals("voice")){
				if(imchatType.equals("b2g")){
					//文件名含后缀时直接使用文件名下载
					if(packet.mAttris.getAttributeValue("filename").lastIndexOf(".") >0){
						String url = parseFileSeverUrl(packet,"audios/"+packet.mAttris.getAttributeValue("filename"));
						message.setVoiceDownloadUrl(url);
					}else{
						String url = parseFileSeverUrl(packet,"audios/"+packet.mAttris.getAttributeValue("filename")+"."+packet.mAttris.getAttributeValue("filetype"));
						message.setVoiceDownloadUrl(url);
					}
					message.setDisplayName(parseDisplayName(packet));
					String tag = packet.mAttris.getAttributeValue("filetag");
					if(!TextUtils.isEmpty(tag)){
						message.setFileTagName(tag);
					}
					message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				}else{
					if(packet.mAttris.getAttributeValue("filename").lastIndexOf(".") >0){
						String url = parseFileSeverUrl(packet,"audios/"+packet.mAttris.getAttributeValue("filename"));
						message.setVoiceDownloadUrl(url);
					}else{
						String url = parseFileSeverUrl(packet,"audios/"+packet.mAttris.getAttributeValue("filename")+"."+packet.mAttris.getAttributeValue("filetype"));
						message.setVoiceDownloadUrl(url);
					}
					message.setDisplayName(parseDisplayName(packet));
					String tag = packet.mAttris.getAttributeValue("filetag");
					if(!TextUtils.isEmpty(tag)){
						message.setFileTagName(tag);
					}
					message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				}
			}else if(messageType.equals("video")){
				if(imchatType.equals("b2g")){
					String url = parseFileSeverUrl(packet,"videos/"+packet.mAttris.getAttributeValue("filename"));
					// The last channel video URL is kept in shared preferences together with a
					// flag, so each new video overwrites the one before.
					SharedPreferenceManager.putSPValue("iffromchannel", true);
					SharedPreferenceManager.putSPValue("channelfileurl_encrypt", url);
					
					// The thumbnail is fetched from the thumb folder on the same server as the
					// video.
					String thumburl = parseFileSeverUrl(packet,"thumb/"+packet.mAttris.getAttributeValue("thumburl"));
					message.setVedioThumb(thumburl);
					message.setThumbPhotoDownloadUrl(thumburl);
					message.setVideoDownloadUrl(url);
					message.setDisplayName(parseDisplayName(packet));
					String tag = packet.mAttris.getAttributeValue("filetag");
					if(!TextUtils.isEmpty(tag)){
						message.setFileTagName(tag);
					}
					message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				}else{
					String url = parseFileSeverUrl(packet,"videos/"+packet.mAttris.getAttributeValue("filename"));
					SharedPreferenceManager.putSPValue("iffromchannel", true);
					SharedPreferenceManager.putSPValue("channelfileurl_encrypt", url);
					
					String thumburl = parseFileSeverUrl(packet,"thumb/"+packet.mAttris.getAttributeValue("thumburl"));
					message.setVedioThumb(thumburl);
					message.setThumbPhotoDownloadUrl(thumburl);
					message.setVideoDownloadUrl(url);
					message.setDisplayName(parseDisplayName(packet));
					String tag = packet.mAttris.getAttributeValue("filetag");
					if(!TextUtils.isEmpty(tag)){
						message.setFileTagName(tag);
					}	
					message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				}
			}else if(messageType.equals("file")){
				// Files for b2g, b2p and p2b come from offlinefile; any other type uses groupfile.
				if(imchatType.equals("b2g")
						|| imchatType.equals("b2p") || imchatType.equals("p2b")){
					String url = parseFileSeverUrl(packet,"offlinefile/"+packet.mAttris.getAttributeValue("filename"));
					message.setFileDownloadUrl(url);
				}else{
					String url = parseFileSeverUrl(packet,"groupfile/"+packet.mAttris.getAttributeValue("filename"));
					message.setFileDownloadUrl(url);
				}

				message.setDisplayName(parseChannelDisplayName(packet));
				long fileSize = 0;
				try{
					// A missing or bad filesize leaves the size at 0 and does not drop the
					// message.
					fileSize = Long.parseLong(packet.mAttris.getAttributeValue("filesize"));
				}catch(Exception e){
					e.printStackTrace();
				}
				
				message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime"))*1000);
				message.setFileSize(fileSize);
			}else if(messageType.equals("information")){
			    
			            String title = packet.mAttris.getAttributeValue("title");
                        String description = packet.mAttris.getAttributeValue("description");
                        String href = packet.mAttris.getAttributeValue("href");
                        String thumb = packet.mAttris.getAttributeValue("thumb");
			            
			        message.setExtString(title);
			        message.setExtStringNext(description);
			        message.setExtString2(href);
			        message.setExtString2Next(thumb);
			        message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime")) * 1000);
			        // A sourceid of "notification" gets the notify label, and everything else gets
			        // the apply label.
			        if (packet.mAttris.getAttributeValue("sourceid") != null && packet.mAttris.getAttributeValue("sourceid").equals("notification")) {
			            message.setContent("[" + getResources().getString(R.string.notify) + "]" + title);
			        } else {
		            message.setContent("[" + getResources().getString(R.string.apply_msg) + "]" + title);
			        }
			}else if (messageType.equals("news")) {
			    message.setContent(packet.mAttris.getAttributeValue("title"));
			    message.setExtString(packet.mAttris.getAttributeValue("title"));
			    message.setExtStringNext(packet.mAttris.getAttributeValue("body"));
			    message.setExtString2(packet.mAttris.getAttributeValue("bizUrl"));
			    message.setExtString2Next(packet.mAttris.getAttributeValue("imageUrl"));
                message.setSendTime(Long.parseLong(packet.mAttris.getAttributeValue("datetime")) * 1000);
                // type is 9 only for a news message whose newstype is html, and then the memo is
                // shown instead of the title.
                if (type == 9) {
                    message.setContent(packet.mAttris.getAttributeValue("memo"));
                }
            } else if(messageType.equals("location")){

			}
		}
		
		// The notification is suppressed only when the caller asks for it and the app is in the
		// foreground.
		if(isIgnoreNotify && !isBackground){
			message.setIfNeedNotify("0");
		}
		return message;
	}
	
	private String parseFileSeverUrl(GoComPacket packet,String extPath){
		String fileserver = packet.mAttris.getAttributeValue("fileserver");
		String url;
		if(!TextUtils.isEmpty(fileserver)){
			if (fileserver.startsWith("https://")) {
			    url = fileserver + "/" + extPath;
            } else if (!fileserver.contains("/")) {
                url = "http://" + fileserver + "/" + extPath;
			}else{
				url = parseDownloadUrlPrefix(packet)+extPath;
			}
		}else{
			url = parseDownloadUrlPrefix(packet)+extPath;
		}
		return url;
	}

	private XMessage buildBizCompositeMessage(BaseMsg msg, boolean isgrp,
			boolean needNotify) {

		GCMessage xMessage;
		// More than one composite item gives a type 11 message that stores the whole item list as
		// a string; exactly one item gives a type 8 message built from that item. An empty item
		// list fails at get(0).
		if (msg.compositeMsgItem.getCompositeMsgItems().size() > 1) {
			xMessage = new GCMessage(XMessage.buildMessageId(), 11);
			for (int i = 0; i < msg.compositeMsgItem.getCompositeMsgItems()
					.size(); i++) {
				// Each sub-item gets its own fresh message id plus the app name and id, so the
				// items can be handled apart later.
				msg.compositeMsgItem
						.getCompositeMsgItems()
						.get(i)
						.addMsgInfo(XMessage.buildMessageId(),
								msg.mAttris.getAttributeValue("appname"),
								msg.mAttris.getAttributeValue("appid"));
			}
			xMessage.setExtString(StringUitls
					.getStringFromObject(msg.compositeMsgItem));
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("appid"));
			// In a group, the message shows the receiver as its user and keeps the app as scene
			// and group app. Otherwise the app itself is the chat partner.
			if (isgrp) {
				xMessage.setFromType(2);
				xMessage.setSceneType(msg.mAttris.getAttributeValue("appname"));
				xMessage.setGroupAppId(msg.mAttris.getAttributeValue("appid"));
				xMessage.setUserId(msg.mAttris.getAttributeValue("receiver"));
				xMessage.setUserName(msg.mAttris.getAttributeValue("recvname"));
			} else {
				xMessage.setFromType(5);
				xMessage.setUserId(msg.mAttris.getAttributeValue("appid"));
				xMessage.setUserName(msg.mAttris.getAttributeValue("appname"));
			}

		} else {
			xMessage = new GCMessage(XMessage.buildMessageId(), 8);
			xMessage.setExtString(msg.compositeMsgItem.getCompositeMsgItems()
					.get(0).getTitle());
			// The body is appended to the ext string chain, then the app id, so the order of these
			// calls sets the order of the stored fields.
			xMessage.setExtStringNext(msg.compositeMsgItem
					.getCompositeMsgItems().get(0).getBody());
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("appid"));
			String myAndroidUrl = msg.compositeMsgItem.getCompositeMsgItems()
					.get(0).getAndroidUrl();
			String myurl = msg.compositeMsgItem.getCompositeMsgItems().get(0)
					.getUrl();
			String myIosUrl = msg.compositeMsgItem.getCompositeMsgItems()
					.get(0).getIosUrl();

			// An empty Android URL is stored as an empty string; otherwise the ".myurl=android"
			// suffix is appended.
			xMessage.setExtString2(TextUtils.isEmpty(myAndroidUrl) ? ""
					: (myAndroidUrl + ".myurl=android"));
			xMessage.setExtString2Next(msg.compositeMsgItem
					.getCompositeMsgItems().get(0).getImageurl());

			xMessage.setWebUrl(myurl);
			xMessage.setAndroidUrl(myAndroidUrl);
			xMessage.setIosUrl(myIosUrl);

			if (isgrp) {
				xMessage.setSceneType(msg.mAttris.getAttributeValue("appname"));
				xMessage.setGroupAppId(msg.mAttris.getAttributeValue("appid"));
				xMessage.setUserId(msg.mAttris.getAttributeValue("receiver"));
				xMessage.setUserName(msg.mAttris.getAttributeValue("recvname"));
			} else {
				xMessage.setUserId(msg.mAttris.getAttributeValue("appid"));
				xMessage.setUserName(msg.mAttris.getAttributeValue("appname"));
			}
			xMessage.setFromType(4);

		}
		xMessage.setMsgIdOfServer(msg.mAttris.getAttributeValue("msgId"));

		// Both forms show the first item's title as the content.
		xMessage.setContent(msg.compositeMsgItem.getCompositeMsgItems().get(0)
				.getTitle());
		try {
			// Server time is in seconds, so it is scaled to milliseconds; for example 1700000000
			// becomes 1700000000000. A missing or bad value leaves the send time unset instead of
			// failing.
			xMessage.setSendTime(Long.parseLong(msg.mAttris
					.getAttributeValue("datetime")) * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		xMessage.setFromSelf(false);
		// isBackground here reads the field, not the method of the same name, so it stays false
		// unless set elsewhere and notification is then switched off.
		if (needNotify) {
			if (!isBackground) {
				xMessage.setIfNeedNotify("0");
			}
		}
		if (isgrp) {
			if (!TextUtils.isEmpty(msg.mAttris.getAttributeValue("isoffline"))) {
			}
		} else {
			if (!TextUtils.isEmpty(msg.mAttris.getAttributeValue("isoffline"))) {
			}
		}
		return xMessage;
	}

	/**
	 * 解析频道消息的类型字符串，返回对应的消息类型值
	 */
	protected int parseChannelMessageType(String msgType) {
		// Maps channel msgtype values to message types. Any other value, including "information",
		// gives 15.
		if ("text".equals(msgType))
			return 1;
		else if ("pic".equals(msgType))
			return 3;
		else if ("voice".equals(msgType))
			return 2;
		else if ("video".equals(msgType))
			return 4;
		else if ("file".equals(msgType))
			return 5;
		else
			return 15;
	}

	/**
	 * Uses the same mapping as parseBizMessageType.
	 */
	protected int parseChannelNewsType(String msgType) {
		if ("text".equals(msgType)) {
			return 7;
		} else if ("html".equals(msgType)) {
			return 9;
		} else {
			return 8;
		}
	}

	/**
	 * Builds the type 12 status message of an enhanced service number; onReceiveStatusMessage
	 * forwards only that type. The process value in the payload decides which fields are filled.
	 */
	private XMessage buildEnhanceMessage(BaseMsg msg, boolean isgrp,
			boolean needNoti) {
		EnhanceServiceNumber esn = msg.getEsn();
		GCMessage gmsg = new GCMessage(XMessage.buildMessageId(), 12);
		if (isgrp) {
			String sender = msg.mAttris.getAttributeValue("sender");
			gmsg.setFromSelf(false);
			gmsg.setFromType(2);
			gmsg.setGroupAppId(msg.mAttris.getAttributeValue("appid"));
			gmsg.setmGroupAppName(msg.mAttris.getAttributeValue("appname"));
			gmsg.setSceneType(msg.mAttris.getAttributeValue("appname"));
			gmsg.setUserId(sender);
			// In a group, the receiver attribute is the group id and the sender becomes the user.
			gmsg.setGroupId(msg.mAttris.getAttributeValue("receiver"));
			gmsg.setGroupName(msg.mAttris.getAttributeValue("recvname"));

		} else {
			gmsg.setUserName(msg.mAttris.getAttributeValue("appname"));
			gmsg.setUserId(msg.mAttris.getAttributeValue("appid"));
			gmsg.setFromSelf(false);
			gmsg.setFromType(5);
			// For a type 61 process sent to a single user, the title is the visible content.
			if (esn.getProcess() == 61) {
				gmsg.setContent("" + esn.getTitle());
			}
		}
		gmsg.setMsgIdOfServer(msg.mAttris.getAttributeValue("msgId"));
		// Unlike the composite builder, a missing or non-numeric datetime throws here.
		gmsg.setSendTime(Long.parseLong(msg.mAttris
				.getAttributeValue("datetime")) * 1000);
		gmsg.setmProcess(esn.getProcess());
		if (esn.getProcess() == 61) {
			gmsg.setPhotoDownloadUrl(esn.getImage());
			// Process 61 messages always ask for a notification, unless needNoti together with the
			// isBackground check below turns it off.
			gmsg.setIfNeedNotify("1");
			gmsg.setmStatus(esn.getStatus());
			gmsg.setWebUrl(esn.getUrl());
			gmsg.setAndroidUrl(esn.getAndroidUrl());
			gmsg.setIosUrl(esn.getIosUrl());
			// The head, title, detail, form list, button list and direction are chained into ext
			// string 2 in this order; readers depend on that order.
			gmsg.setExtString2("" + esn.getHead());
			gmsg.setExtString2Next("" + esn.getTitle());
			gmsg.setExtString2Next("" + esn.getDetail());
			gmsg.setExtString2Next("" + new Gson().toJson(esn.getFormList()));
			gmsg.setExtString2Next("" + new Gson().toJson(esn.getBtnList()));
			gmsg.setExtString2Next(esn.getDirection());

		} else if (esn.getProcess() == 62) {
			// For process 62 the first four slots hold placeholder markers so the button list and
			// direction stay in the same positions as for process 61.
			gmsg.setExtString2("spliteString" + "");
			gmsg.setExtString2Next("spliteString" + "");
			gmsg.setExtString2Next("spliteString" + "");
			gmsg.setExtString2Next("spliteString" + "");
			gmsg.setExtString2Next("" + new Gson().toJson(esn.getBtnList()));
			gmsg.setExtString2Next(esn.getDirection());
		}
		// Any process other than 61 replaces the server id with the enhance item's own id.
		if (esn.getProcess() != 61) {
			gmsg.setMsgIdOfServer(esn.getId());
			gmsg.setmStatus(esn.getStatus());
			gmsg.setIfNeedNotify("1");
			gmsg.setWebUrl(esn.getUrl());
			gmsg.setAndroidUrl(esn.getAndroidUrl());
			gmsg.setIosUrl(esn.getIosUrl());
			gmsg.setTipText(esn.getNotifyText());
		}
		if (needNoti) {
			if (!isBackground) {
				gmsg.setIfNeedNotify("0");
			}
		}
		return gmsg;
	}

	public boolean isBackground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(getApplicationContext().ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// Only this app's own process entry counts; if it is not listed the method returns false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// IMPORTANCE_FOREGROUND, and any other value not listed, returns false, so a process
			// in the foreground is reported as not in the background.
			if (appProcess.processName.equals(getPackageName())) {
				// 本进程处于服务、可感知、后台或可见状态时都视为后台运行
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						|| appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
					return true;
				else
					return false;
			}
		}
		return false;
	}

	protected List<XMessage> buildMessage(BaseMsg msg) {
		// Online packets are built with the offline flag off, so notification follows only the
		// neednotify attribute.
		return buildMsg(msg, false);
	}

	private List<XMessage> buildMsg(BaseMsg msg, boolean ifOfflineMessage) {
		List<XMessage> xMessages = new ArrayList<XMessage>();
		String msgTypeStr = msg.mAttris.getAttributeValue("msgtype");
		String noti = msg.mAttris.getAttributeValue("neednotify");
		String msgIdOfServer = msg.mAttris.getAttributeValue("id");

		// Some packets carry the type under "type" instead of "msgtype".
		if (TextUtils.isEmpty(msgTypeStr)) {
			msgTypeStr = msg.mAttris.getAttributeValue("type");
		}

		List<BaseMsg.BaseMsgContent> msgContents = msg.getMsgContents();
		// parseMessageType returns -1 for a type it does not know, and that message still goes
		// through the steps below.
		int msgType = parseMessageType(msgTypeStr, msgContents);
		String fromUserId = msg.mAttris.getAttributeValue("from");
		GCMessage xMessage = null;
		// 如果from是自己，说明是自己电脑发送的消息，则to才是消息的目标。
		// 接收消息不会是自己
		if (GCApplication.isLocalUser(fromUserId)) {
			// Both branches build the same message; direction is decided later from the from
			// attribute.
			xMessage = new GCMessage(parseMessageId(msgType, msg), msgType);
		} else {
			xMessage = new GCMessage(parseMessageId(msgType, msg), msgType);
		}
		// Type 3 messages are not added here; only the image parts found in the loop below are
		// returned, so the text gathered into xMessage for type 3 is dropped.
		if (msgType != 3) {
			xMessages.add(xMessage);
		}
		String toUserId = msg.mAttris.getAttributeValue("to");
		// The server id and confirm flag are set before the type branches. Text and image messages
		// split off below copy the confirm flag from this message.
		xMessage.setMsgIdOfServer(msgIdOfServer);
		xMessage.setConfirmMessage(msg.mAttris.getAttributeValue("confirm"));
		if (GCApplication.isLocalUser(fromUserId)) // 处理本地发送者的消息
		{
			xMessage.setUserId(toUserId);
			xMessage.setFromSelf(true);
			xMessage.setReaded(true);
			xMessage.setUploadSuccess(true);
			xMessage.setSended();
			xMessage.setSendSuccess(true);
			/**
			 * 自己电脑上的发送的消息，需要进行过滤，如语音，视频，地理位置只显示发送了语音，视频，地理位置。
			 */
			if (msgType == 2) {
				xMessage.setContent(getString(R.string.msg_you_send_voice_from_pc));
			} else if (msgType == 4) {
				xMessage.setContent(getString(R.string.msg_you_send_video_from_pc));
			} else if (msgType == 17) {
				xMessage.setContent(getString(R.string.msg_you_send_location_from_pc));
			} else if (msgType == 5) {
				String fileType = "";
				// parseDisplayName is called again on each use; the check uses the first result.
				// Only image file names are appended, with "@" turned into "-".
				if (parseDisplayName(msg) != null) {
					String pathName = parseDisplayName(msg);
					if (pathName.endsWith("jpg") || pathName.endsWith("png")
							|| pathName.endsWith("jpeg")
							|| pathName.endsWith("bmp"))// 图片类型
					{
						fileType = parseDisplayName(msg).replace("@", "-");
					}
				}
				xMessage.setContent(getString(R.string.msg_you_send_offline_from_pc)
						+ fileType);

			} else if (msgType == 15) {
				// For information messages, the title, description, sourceid, source and memo fill
				// the ext string chain in that order.
				BaseMsg.BaseInfoContent content = msg.getInfoContent();
				String myTitle = content.title;
				String myContent = content.description;
				String myUrl = content.href;
				String myImageurl = content.thumb;
				String myAndroidUrl = content.androidUrl;
				String myIosUrl = content.iosUrl;
				xMessage.setContent(myTitle);
				xMessage.setExtString(myTitle);
				xMessage.setExtStringNext(myContent);
				xMessage.setExtStringNext(msg.mAttris
						.getAttributeValue("sourceid"));
				xMessage.setExtStringNext(msg.mAttris
						.getAttributeValue("source"));
				xMessage.setExtStringNext(msg.mAttris.getAttributeValue("memo"));
				// An Android URL is preferred as the link, with the web URL as a fallback.
				if (!TextUtils.isEmpty(myAndroidUrl)) {
					xMessage.setExtString2(myAndroidUrl);
				} else {
					xMessage.setExtString2(myUrl);
				}
				xMessage.setExtString2Next(myImageurl);
				xMessage.setWebUrl(myUrl);
				xMessage.setAndroidUrl(myAndroidUrl);
				xMessage.setIosUrl(myIosUrl);

			}
		} else {
			xMessage.setReaded(false);
			// A "0" from the server, or an offline message arriving while the app is not in the
			// background, turns the notification off. An absent or other neednotify value leaves
			// the message's default unchanged.
			if ("0".equals(noti) || (ifOfflineMessage && !isBackground())) {
				xMessage.setIfNeedNotify("0");
			} else if ("1".equals(noti)) {
				xMessage.setIfNeedNotify("1");
			}
			xMessage.setFromSelf(false);
			xMessage.setUserId(fromUserId);
		}// 处理对方发送的消息
		// For own messages sent from the PC, the display name is looked up for the receiver; for
		// others the fromname attribute wins and the local lookup is only a fallback when it is
		// empty.
		if (GCApplication.isLocalUser(fromUserId)) {
			xMessage.setUserName(GCUserBaseInfoProvider.getInstance()
					.loadUserName(msg.mAttris.getAttributeValue("to")));

		} else {
			String fromName = msg.mAttris.getAttributeValue("fromname");
			if (!TextUtils.isEmpty(fromName)) {
				xMessage.setUserName(fromName);
			} else {
				xMessage.setUserName(GCIMSystem.getUserName(xMessage
						.getUserId()));
			}
		}
		// The send time is set before the split below, so every split-off message gets the same
		// time.
		xMessage.setSendTime(parseSendTime(msg));
		// Text messages are rebuilt from the content list: the first text part reuses xMessage,
		// and each later text part or image becomes its own message that copies sender, name, time
		// and confirm flag. If no text part exists, xMessage is removed and never re-added.
		if (msgType == 1) {
			xMessages.remove(xMessage);
			StringBuilder sb = new StringBuilder();
			for (BaseMsg.BaseMsgContent content : msgContents) {
				// content.Type is the receiver of equals, so each content entry needs a Type.
				if (content.Type.equals("text")) {
					if (sb.length() == 0) {
						sb.append(content.content);
						xMessage.setContent(sb.toString());
						xMessages.add(xMessage);
					} else {

						// Each further text part becomes a separate message with a fresh local id
						// but the same sender, name, time and confirm flag. For example, text,
						// image, text gives three messages in that order.
						GCMessage currentXMessage = new GCMessage(
								XMessage.buildMessageId(), xMessage.getType());
						currentXMessage.setUserId(xMessage.getUserId());
						currentXMessage.setUserName(xMessage.getUserName());
						currentXMessage.setSendTime(xMessage.getSendTime());
						currentXMessage.setFromSelf(xMessage.isFromSelf());
						currentXMessage.setConfirmMessage(xMessage.isConfirmMessage());
						currentXMessage.setContent(content.content);
						if (currentXMessage.isFromSelf()) {
							currentXMessage.setReaded(true);
							currentXMessage.setSended();
							currentXMessage.setSendSuccess(true);
							currentXMessage.setUploadSuccess(true);
						}
						xMessages.add(currentXMessage);
					}
				} else if (content.Type.equals("image")) {

					// Images inside a text message become separate type 3 messages, with photo and
					// thumbnail URLs from the custompics and thumb folders.
					GCMessage currentXMessage = new GCMessage(
							XMessage.buildMessageId(), 3);
					currentXMessage.setUserId(xMessage.getUserId());
					currentXMessage.setUserName(xMessage.getUserName());
					currentXMessage.setSendTime(xMessage.getSendTime());
					currentXMessage.setFromSelf(xMessage.isFromSelf());
					currentXMessage.setConfirmMessage(xMessage.isConfirmMessage());
					if (currentXMessage.isFromSelf()) {
						currentXMessage.setReaded(true);
						currentXMessage.setSended();
						currentXMessage.setSendSuccess(true);
						currentXMessage.setUploadSuccess(true);
					}
					currentXMessage.setPhotoDownloadUrl(parseFileSeverUrl(msg,
							"custompics/" + content.url));
					currentXMessage.setThumbPhotoDownloadUrl(parseFileSeverUrl(
							msg, "thumb/" + content.url));
					currentXMessage.setDisplayName(parseDisplayName(msg));
					String fileTagNameString = msg.mAttris
							.getAttributeValue("filetag");
					if (!TextUtils.isEmpty(fileTagNameString)) {
						currentXMessage.setFileTagName(fileTagNameString);
					}
					xMessages.add(currentXMessage);
				}
			}

		} else if (msgType == 3) {
			StringBuilder sb = new StringBuilder();

			for (BaseMsg.BaseMsgContent content : msgContents) {
				if (content.Type.equals("text")) {
					sb.append(content.content);
					xMessage.setContent(sb.toString());
				} else if (content.Type.equals("image")) {
					// Each image in an image-only message gets the server message id and the
					// notify flag of the main message. Images inside text messages get neither.
					GCMessage currentXMessage = new GCMessage(
							XMessage.buildMessageId(), 3);

					currentXMessage.setMsgIdOfServer(msgIdOfServer);
					currentXMessage.setUserId(xMessage.getUserId());
					currentXMessage.setUserName(xMessage.getUserName());
					currentXMessage.setSendTime(xMessage.getSendTime());
					currentXMessage.setFromSelf(xMessage.isFromSelf());
					if (currentXMessage.isFromSelf()) {
						currentXMessage.setReaded(true);
						currentXMessage.setSended();
						currentXMessage.setSendSuccess(true);
						currentXMessage.setUploadSuccess(true);
					}
					currentXMessage.setPhotoDownloadUrl(parseFileSeverUrl(msg,
							"custompics/" + content.url));
					currentXMessage.setThumbPhotoDownloadUrl(parseFileSeverUrl(
							msg, "thumb/" + content.url));
					currentXMessage.setDisplayName(parseDisplayName(msg));
					String fileTagNameString = msg.mAttris
							.getAttributeValue("filetag");
					if (!TextUtils.isEmpty(fileTagNameString)) {
						currentXMessage.setFileTagName(fileTagNameString);
					}
					currentXMessage.setIfNeedNotify(xMessage.getIfNeedNotify());
					xMessages.add(currentXMessage);
				}
			}
		} else if (xMessage.getType() == 15) {
			BaseMsg.BaseInfoContent content = msg.getInfoContent();
			String transformAttribute = msg.mAttris
					.getAttributeValue("forward");
			String myTitle = content.title;
			String myContent = content.description;
			String myUrl = content.href;
			String myImageurl = content.thumb;
			String myAndroidUrl = content.androidUrl;
			String myIosUrl = content.iosUrl;
			xMessage.setExtString(myTitle);
			xMessage.setExtStringNext(myContent);
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("sourceid"));
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("source"));
			xMessage.setExtStringNext(msg.mAttris.getAttributeValue("memo"));

			// For a forwarded link the platform URLs are kept; otherwise the web URL is used for
			// every platform.
			if ("true".equals(transformAttribute)) {
				// A forwarded link keeps the original per-platform URLs, in the second ext string
				// and in the URL fields.
				xMessage.setExtString2(myAndroidUrl);
				xMessage.setWebUrl(myUrl);
				xMessage.setAndroidUrl(myAndroidUrl);
				xMessage.setIosUrl(myIosUrl);
			} else {
				xMessage.setExtString2(myUrl);
				xMessage.setWebUrl(myUrl);
				xMessage.setAndroidUrl(myUrl);
				xMessage.setIosUrl(myUrl);
			}
			xMessage.setExtString2Next(myImageurl);
			// A sourceid of "notification" gets the notify label as prefix; everything else is
			// marked as a link.
			if (msg.mAttris.getAttributeValue("sourceid") != null
					&& msg.mAttris.getAttributeValue("sourceid").equals(
							"notification")) {
				xMessage.setContent("[" + getResources().getString(R.string.notify) + "]" + myTitle);
			} else {
				xMessage.setContent("[链接]" + myTitle);
			}

		} else if (xMessage.getType() == 17) {
			// x, y and scale must be present and numeric, or the parse throws.
			xMessage.setLatitude_x(Double.parseDouble(msg.mAttris
					.getAttributeValue("x")));
			xMessage.setLongitude_y(Double.parseDouble(msg.mAttris
					.getAttributeValue("y")));
			xMessage.setMap_scale(Float.parseFloat(msg.mAttris
					.getAttributeValue("scale")));
			xMessage.setLocationAdress(msg.mAttris.getAttributeValue("label"));

			xMessage.setContent("[位置]");
			// The map snapshot image is named by the image attribute and fetched from custompics.
			String imageName = msg.mAttris.getAttributeValue("image");
			xMessage.setDisplayName(imageName);
			xMessage.setPhotoDownloadUrl(parseFileSeverUrl(msg,
					"custompics/" + imageName));

		}else if(xMessage.getType()==20)
		{
			String emotionName=msg.mAttris.getAttributeValue("emotionname");
			// With no emotion name, a generic animated emotion label is shown.
			if(TextUtils.isEmpty(emotionName))
			{
				xMessage.setContent("[动态表情]");	
			}else
			{
				xMessage.setContent("["+emotionName+"]");	
			}
			
			xMessage.setEmotionId(msg.mAttris.getAttributeValue("emotionid"));
		    xMessage.setEmotionIcon(msg.mAttris.getAttributeValue("icon"));
		    xMessage.setExtString2(msg.mAttris.getAttributeValue("emotionname"));
		}else if (xMessage.getType() != 1) {
			parseMsgExtendAttribute(xMessage, msg);
		}

		return xMessages;
	}

	/**
	 * Returns the content list of a Grp or Msg packet, the two classes that carry one.
	 */
	protected List<BaseMsg.BaseMsgContent> getMsgContents(GoComPacket packet) {
		// Any packet that is not a Grp is cast to Msg, so another packet type throws
		// ClassCastException.
		if (packet instanceof Grp) {
			return ((Grp) packet).getMsgContents();
		} else {
			return ((Msg) packet).getMsgContents();
		}
	}

	/**
	 * 解析消息扩展属性
	 */
	protected void parseMsgExtendAttribute(final XMessage xMessage,
			GoComPacket packet) {
		// Image, voice and video all read the first content entry; an empty content list throws.
		if (xMessage.getType() == 3) {
			String filePath = ((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).url;
			xMessage.setPhotoDownloadUrl(parseFileSeverUrl(packet,
					"custompics/" + filePath));
			xMessage.setThumbPhotoDownloadUrl(parseFileSeverUrl(packet,
					"thumb/" + filePath));
			xMessage.setDisplayName(parseDisplayName(packet));
			String fileTagNameString = packet.mAttris
					.getAttributeValue("filetag");
			if (!TextUtils.isEmpty(fileTagNameString)) {
				xMessage.setFileTagName(fileTagNameString);
			}

		} else if (xMessage.getType() == 2) {
			String filePath = ((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).url;
			xMessage.setVoiceDownloadUrl(parseFileSeverUrl(packet,
					"audios/" + filePath));
			xMessage.setDisplayName(parseDisplayName(packet));
			String fileTagNameString = packet.mAttris
					.getAttributeValue("filetag");
			if (!TextUtils.isEmpty(fileTagNameString)) {
				xMessage.setFileTagName(fileTagNameString);
			}
			// The length is multiplied by 50 to give the frame count, so a length of 3 gives 150
			// frames. A non-numeric length throws.
			xMessage.setVoiceFrameCount(Integer
					.parseInt(((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).length) * 50);
		} else if (xMessage.getType() == 4) {
			String mVideoPath = ((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).url;
			// The video path marks this video as not coming from a channel.
			SharedPreferenceManager.putSPValue("iffromchannel", false);
			xMessage.setVideoDownloadUrl(parseFileSeverUrl(packet,
					"videos/" + mVideoPath));
			xMessage.setVedioThumb(parseFileSeverUrl(packet,
					"thumb/"
							+ ((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0))
									.thumburl));
			xMessage.setDisplayName(parseDisplayName(packet));
			String fileTagNameString = packet.mAttris
					.getAttributeValue("filetag");
			if (!TextUtils.isEmpty(fileTagNameString)) {
				xMessage.setFileTagName(fileTagNameString);
			}

			xMessage.setVideoSeconds(Integer
					.parseInt(((BaseMsg.BaseMsgContent) getMsgContents(packet).get(0)).length));

		} else if (xMessage.getType() == 5) {

			// Group files and one-to-one files are fetched from different server folders, keyed by
			// the file tag.
			if (packet instanceof Grp) {
				xMessage.setFileDownloadUrl(parseFileSeverUrl(packet,
						"groupfile/"
								+ packet.mAttris
										.getAttributeValue("filetag")));
			} else {
				xMessage.setFileDownloadUrl(parseFileSeverUrl(packet,
						"offlinefile/"
								+ packet.mAttris
										.getAttributeValue("filetag")));
			}
			xMessage.setDisplayName(parseDisplayName(packet));
			String fileTagNameString = packet.mAttris
					.getAttributeValue("filetag");
			if (!TextUtils.isEmpty(fileTagNameString)) {
				xMessage.setFileTagName(fileTagNameString);
			}
			// A missing or bad filesize is stored as 0.
			long fileSize = 0;
			try {
				fileSize = Long.parseLong(packet.mAttris
						.getAttributeValue("filesize"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			xMessage.setFileSize(fileSize);
		}

	}

	protected void onReceiveMessage(XMessage xm){		
		// Location messages need their map image, so a download is requested when the file is
		// missing. The message is dispatched without waiting for the download.
		if(xm.getType() == 17){
			File photoFile = new File(xm.getPhotoFilePath());
			if(!photoFile.exists()){
				PhotoMessageDownloadProcessor.getInstance().requestDownload(xm, false);
			}
		}
		// The three events run in order and synchronously: the UI hears of the message first, then
		// it is saved, then the recent chat list is updated.
		mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
	}	
	
	protected void onReceiveStatusMessage(XMessage xm) {
		// Only type 12 messages are forwarded; any other type is ignored.
		if (xm.getType() == 12) {
			mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
			mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
			mEventManager.runEvent(EventCode.HandleRecentChat, xm);
		}
	}

	protected void onReceiveSystemNotifyMsg(SystemNotify systemMessage) {
		// The notice is shown and saved as a system notice. It is then converted into a type 19
		// message that is used only for the recent chat entry and is not saved as a chat message.
		mEventManager.runEvent(EventCode.NOTIFY_SYSTEMNOTIFY_LIST, systemMessage);
		mEventManager.runEvent(EventCode.SAVA_SYSTEM_NOTIFY, systemMessage);
		XMessage xm = snToXm(systemMessage);
		mEventManager.runEvent(EventCode.HandleRecentChat, xm);
	}
	
	private XMessage snToXm(SystemNotify sn) {
		// The message reuses the notice's id. Its content is the user name followed directly by
		// the notice content, with no separator.
		XMessage xm = new GCMessage(sn.getId(), 19);
		xm.setContent(sn.getUserName() + sn.getContent());
		xm.setSendTime(sn.getDateTime());
		xm.setGroupId(sn.getGroupId());
		xm.setGroupName(sn.getGroupName());
		xm.setUserId(sn.getUserId());
		xm.setUserName(sn.getUserName());
		xm.setMsgIdOfServer(sn.getMsgId());
		// A read notice never notifies. An unread notice notifies only when it is not an offline
		// notice.
		if(sn.isReaded()){
			xm.setReaded(true);
			xm.setIfNeedNotify("0");
		}else{
			xm.setReaded(false);
			if(sn.isOfflineMsg()){
				xm.setIfNeedNotify("0");
			}else{
				xm.setIfNeedNotify("1");
			}
		}
		// From type 18 marks the recent chat entry as a system notice.
		xm.setFromType(18);
		return xm;
	}
	
	/**
	 * Works like onReceiveMessage, except that the recent chat list is not updated.
	 */
	protected void onReceiveMessageOnlySave(XMessage xm) {
		mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
		mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
	}
	
	/**
	 * Chooses the local id of an incoming message. Text and information messages always get a new
	 * id; files use id, or uuid when id is empty; location and emoticon messages use id, or a new
	 * id when it is empty. All other types take the first content entry's url, so a voice message
	 * whose first url is "a.amr" gets the id "a.amr".
	 */
	protected String parseMessageId(int msgType, GoComPacket packet) {
		String messageId = null;
		if (msgType == 1 || msgType == 15) {			
			messageId = XMessage.buildMessageId();
		}else if(msgType == 5){
			messageId = packet.mAttris.getAttributeValue("id");
			if(TextUtils.isEmpty(messageId)){
				messageId = packet.mAttris.getAttributeValue("uuid");
			}
		}else if(msgType == 17 || msgType == 20){
			messageId = packet.mAttris.getAttributeValue("id");
			if(TextUtils.isEmpty(messageId)){
				messageId = XMessage.buildMessageId();
			}
		}else if(msgType == 3){
			messageId = ((BaseMsg.BaseMsgContent)getMsgContents(packet).get(0)).url;
		}else{
			messageId = ((BaseMsg.BaseMsgContent)getMsgContents(packet).get(0)).url;
		}				
		return messageId;
	}
	
	/**
	 * Maps Biz type values: text gives 7, html gives 9 and anything else gives 8.
	 */
	protected int parseBizMessageType(String box) {
		if ("text".equals(box)) {
			return 7;
		}else if("html".equals(box)){
			return 9;
		}else{
			return 8;
		}
	}
	
	protected int parseMessageType(String box , List<BaseMsg.BaseMsgContent> msgContents) {
		int msgType = -1;
		// "text" and "msg" are handled the same way. The first sound entry returns 2 at once, and
		// so does the first movie, returning 4. Otherwise text, with or without images, gives 1,
		// and images alone give 3. For example, text with image gives 1, image alone gives 3, and
		// image then sound gives 2. A list with neither text nor image stays -1.
		if ("text".equals(box)) {
			int image = 0,text = 0;		
			for(BaseMsg.BaseMsgContent msgContent : msgContents){
				if(msgContent.Type.equals("sound")){
					return 2;
				}else if(msgContent.Type.equals("movie")){
					return 4;
				}else if(msgContent.Type.equals("image")){
					image = 1;
				}else if(msgContent.Type.equals("text")){
					text = 1;
				}
			}
			if(image == 1 && text == 1){
				msgType = 1;
			}else if(text == 1 && image == 0){
				msgType = 1;
			}else if(text == 0 && image == 1){
				msgType = 3;
			}		
		}else if("msg".equals(box)){
			int image = 0,text = 0;
			for(BaseMsg.BaseMsgContent msgContent : msgContents){
				if(msgContent.Type.equals("sound")){
					return 2;
				}else if(msgContent.Type.equals("movie")){
					return 4;
				}else if(msgContent.Type.equals("image")){
					image = 1;
				}else if(msgContent.Type.equals("text")){
					text = 1;
				}
			}
			if(image == 1 && text == 1){
				msgType = 1;
			}else if(text == 1 && image == 0){
				msgType = 1;
			}else if(text == 0 && image == 1){
				msgType = 3;
			}			
		}else if("offline_success_receive".equals(box) ||
                "offline_send".equals(box) || "offline_reject".equals(box)
                || "offline_receiver_cancel".equals(box)) {
            msgType = 5;
        } else if ("information".equals(box)) {
            msgType = 15;
        } else if ("location".equals(box)){
			msgType = 17;
		} else if ("emotion".equals(box)){
			msgType = 20;
		} 

        return msgType;
    }

	protected long parseSendTime(GoComPacket packet) {
		try {
			long datetime = 0l;
			// The news and notice apps use the time attribute, and every other packet uses
			// datetime. Both must match GoComConnection.DF_MSGTIME; any failure, including a
			// missing value, gives the current time.
			if ("news".equals(packet.mAttris.getAttributeValue("appId")) && "新闻".equals(packet.mAttris.getAttributeValue("appName"))) {
				String time = packet.mAttris.getAttributeValue("time");
				datetime = GoComConnection.DF_MSGTIME.parse(time).getTime();
			} else if ("posts".equals(packet.mAttris.getAttributeValue("appId")) && "公告".equals(packet.mAttris.getAttributeValue("appName"))) {
				String time = packet.mAttris.getAttributeValue("time");
				datetime = GoComConnection.DF_MSGTIME.parse(time).getTime();
			} else {
				String time = packet.mAttris.getAttributeValue("datetime");
				datetime = GoComConnection.DF_MSGTIME.parse(time).getTime();
			}
			return datetime;
		} catch (Exception e) {
			e.printStackTrace();
			return new Date().getTime();
		}
	}

	protected String parseDownloadUrlPrefix(GoComPacket packet) {
		String urlPreFix = "http://"+mConnection.getHttpIp()+":"+mConnection.getHttpPort()+"/";
		return urlPreFix;
	}

	protected String parseChannelDisplayName(GoComPacket packet) {
		// Returns the displayname attribute, which is empty or null when the packet has none.
		String displayName = packet.mAttris.getAttributeValue("displayname");
		if(TextUtils.isEmpty(displayName)){
			displayName = packet.mAttris.getAttributeValue("displayname");
		}
		return displayName;
	}

	protected String parseDisplayName(GoComPacket packet) {
		// filename is preferred, and tag is used when filename is empty.
		String displayName = packet.mAttris.getAttributeValue("filename");
		if(TextUtils.isEmpty(displayName)){
			displayName = packet.mAttris.getAttributeValue("tag");
		}
		return displayName;
	}

	public void onAddressBooksChanged() {
		// The flag is set before the event runs, so listeners of GC_AddressBooksChanged already
		// see it set.
		mAddressBooksChanged = true;
		mEventManager.runEvent(EventCode.GC_AddressBooksChanged);
	}
	
	/**
	 * Runs IM_Login on the event manager. It builds a fresh connection, agrees AES keys with the
	 * server, logs in and registers the packet listeners. A failure either starts a token refresh,
	 * fetches a reset URL or SMS code, or is rethrown so that the event fails.
	 */
	private class LoginRunner  extends IMEventRunner {
		@Override
		protected boolean canExecute() {
			// The runner is always allowed to run; the repeat check happens inside onExecute
			// through mIsConnectionAvailable.
			return true;
		}



		@SuppressWarnings("unchecked")
		@Override
		protected boolean onExecute(Event event) throws Exception {

			LogUtil.e("zck_login","zck_status："+"链接状态" + GCIMSystem.mIsConnectionAvailable);
			//连接已经建立，不需要再次登录
			if (GCIMSystem.mIsConnectionAvailable) {
				return false;
			}

			// Parameter 1 is the request kind pushed by onStartCommand: "reset", "sms", or absent
			// for a normal login.
			String isReset = (String)event.getParamAtIndex(1);
			if ("login".equals(isReset) || TextUtils.isEmpty(isReset)) {
				// Only a normal login announces IM_LoginStart.
				mEventManager.runEvent(EventCode.IM_LoginStart);
			}
			LogUtil.e("zck_login","isReset："+isReset);
			Sys sys = null;
			try {
				GoComIMConfig imConfig = GCApplication.getGoComIMConfig();

				LogUtil.e("zck_login","登陆地址：" + imConfig.getIP()+ ":" +imConfig.getPort());
				ConnectionConfiguration conf = new ConnectionConfiguration(imConfig.getIP(), imConfig.getPort());
				// encryptMode is set to 4 before the connection opens. It moves to 5 only after
				// the server echoes the key and IV unchanged.
				GoComOutputStream.encryptMode = 4;
				mConnection = new GoComConnection(conf, getApplicationContext());

				mConnection.addPacketSendingListener(new PacketListener() {
					@Override
					public void processPacket(Packet packet) {

					}
				}, new PacketFilter() {
					@Override
					public boolean accept(Packet packet) {
						return true;
					}
				});

				mConnection.connect();				
				// Fresh AES strings are made for each login, and their UTF-8 bytes are Base64
				// encoded a second time before being sent in challengeRSA.
				initValueOfAES();
				GoComOutputStream.encryptMode = 4; 
				String key = Base64.encodeToString(GoComOutputStream.KEY.getBytes("utf-8"), Base64.NO_WRAP);
				String iv = Base64.encodeToString(GoComOutputStream.IV.getBytes("utf-8"), Base64.NO_WRAP);
				Sec response = mConnection.challengeRSA(key,iv);  //AES密钥的挑战
				if(response != null){
					String key2 = response.getKey();
					String iv2 = response.getIv();
					// The server must echo both encoded values exactly. Any difference, or no
					// reply at all, ends the login with false before any password is sent.
					if(key2 != null &&
							iv2 != null &&
							key2 .equals(key) &&
							iv2.equals(iv)){
						GoComOutputStream.encryptMode = 5;
						sys = mConnection.challenge();	//登录密码的挑战 	  
					}else{
						return false;
					}
				}else{
					return false;
				}
				
				if (sys.mAttris.getAttributeValue("encrypttype") != null && "md5".equals(sys.mAttris.getAttributeValue("encrypttype"))) {
					GoComOutputStream.encryptMode = 5;
				}
				// Any encrypttype other than "local", including a missing one, counts as
				// server-side hashing, so the password is sent as MD5.
				boolean isServerEncrypt = !"local".equals(sys.mAttris.getAttributeValue("encrypttype"));//服务器端加密
				if (isServerEncrypt){
					imConfig.setmPwdType("md5");
				}else {
					imConfig.setmPwdType(null);
				}
				
				String userName = imConfig.getUsername();
				String pwd = GoComIMConfig.mLogPwd;
				String access = (String) SharedPreferenceManager.getSPValue("accesstoken", "", "");
				String pwd_false = (String) SharedPreferenceManager.getSPValue("pwd_encrypt", "pwd", "");

				// without an access token and a typed password, use the saved one
				if(TextUtils.isEmpty(access)){
					// The saved password is used only when there is no access token and no
					// password was typed.
					if(TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd_false)){
						pwd = pwd_false;		
					}
				}
				
				// the server expects the md5 of the password
				if (!TextUtils.isEmpty(pwd) && GCApplication.loginType == 0 && isServerEncrypt){
					// The password is hashed here only for login type 0 with server-side hashing;
					// other login types send it unchanged.
					pwd = Encrypter.encryptByMD5(pwd);
				}
				
				// With no password left, the user name is cleared as well, so both are sent empty.
				if (TextUtils.isEmpty(pwd)) {
					userName = "";
				}

				// The typed password is cleared once read, so later relogins fall back to the
				// token or the saved password.
				GoComIMConfig.mLogPwd = "";
				// Listeners are added after the challenges but before login, so packets arriving
				// during login are already routed.
				mConnection.addConnectionListener(GCIMSystem.this);
				mConnection.addPacketListener(mVAListener, new PacketTypeFilter(WebRTC_VAprotocal.class));
				mConnection.addPacketListener(mSingleMessageListener, new PacketTypeFilter(Msg.class));
				mConnection.addPacketListener(mGroupMessageListener, new PacketTypeFilter(Grp.class));
				mConnection.addPacketListener(mAdbListener, new GoComPacketFilter(Adb.class, "modifyaddressbooks"));
				mConnection.addPacketListener(mBizMessageListener, new PacketTypeFilter(Biz.class));
				mConnection.addPacketListener(mWhiteListListener, new PacketTypeFilter(Whitelist.class));
				mConnection.addPacketListener(mLiteAppListener, new PacketTypeFilter(LiteApp.class));
				mConnection.addPacketListener(GCIMSystem.this, new PacketFilter() {
					@Override
					public boolean accept(Packet packet) {
						return true;
					}
				});

				LogUtil.e("zck_login","登陆账号：" + userName);
				mConnection.login(userName, pwd);
				// Both flags are set only after login returns, so a later close triggers a relogin
				// only for a session that got this far.
				mIsConnectionAvailable = true;
				mIsReConnect = true;
			} catch (Exception e) {				
				LogUtil.e("zck_login","异常：" + e.toString());
				if(!TextUtils.isEmpty(e.toString()) && e.toString().contains("accesstoken has expired")){

					// the token runner runs on this connection only once it counts as available
					mIsConnectionAvailable = true;
					// The TOKEN_GETACCESS handler in onEventRunEnd sets the flag back to false
					// before pushing IM_Login again, so that next login is not skipped.
					AndroidEventManager.getInstance().pushEvent(EventCode.TOKEN_GETACCESS);

				}else if("reset".equals(isReset)){
					// For reset and sms requests, the failed login is followed by a reset URL or
					// SMS code request on the same connection. The runner then returns true
					// instead of failing.
					Sys resultBody = mConnection.getResetPwdUrl();
					mEventManager.pushEvent(EventCode.GET_RESETPWD_URL, resultBody);
				}else if("sms".equals(isReset)){
					Sys resultBody = mConnection.getSmsCode(mobile);
					mEventManager.pushEvent(EventCode.getLoginSmsCode_Success, resultBody);
				}else{
					String error = SystemUtils.throwableToString(e);
					// When the error text starts with StringUitls.splitString, the marker is
					// removed and the rest becomes the fail message. onEventRunEnd compares that
					// text with "user or password error".
					if(!TextUtils.isEmpty(error) && error.startsWith(StringUitls.splitString)){
						error = error.replace(StringUitls.splitString, "");
						event.setFailMessage(error);
					}
					LogUtil.e("zck_login","异常2：" + error);
					if(mConnection != null){
						mConnection.disconnect();						
					}
					// All queued events are cancelled before the exception is rethrown, so nothing
					// queued before the failure runs after it.
					AndroidEventManager.getInstance().cancelAllEvent();
					throw e;
				}
			}finally{
				// Unless the connection counts as available, the connection listener and the
				// message listeners are detached again.
				if(!mIsConnectionAvailable){
					mConnection.removeConnectionListener(GCIMSystem.this);
					mConnection.removePacketListener(mVAListener);
					mConnection.removePacketListener(mSingleMessageListener);
					mConnection.removePacketListener(mGroupMessageListener);
					mConnection.removePacketListener(mAdbListener);
					mConnection.removePacketListener(mBizMessageListener);
					mConnection.removePacketListener(mWhiteListListener);
					mConnection.removePacketListener(GCIMSystem.this);
				}
			}
			return true;
		}

		@Override
		protected void onTimeout() {
			
		}
	}
	
	public static String getUrlMeunStrip(String userId){

		String domainSave = mConnection.getHttpIp();
		String portSave = mConnection.getHttpPort();

		String url = "http://" + domainSave + ":" + portSave +"/biz/" + userId + "_menustrip.xml";

		return url;
	}
	
	public static String getUrlPrefix(){
		// The stored value must be exactly "true" to switch to HTTPS and the connection's HTTPS
		// port. Anything else, or no value, gives the HTTP prefix.
		String isSSl = (String) SharedPreferenceManager.getSPValue("isSSlUsed", "", "");
		if("true".equals(isSSl)){
			return "https://" + mConnection.getHttpIp() + ":" +mConnection.getHttpsPort() + "/";
		}else {
			return "http://" + mConnection.getHttpIp()+ ":" + mConnection.getHttpPort()+ "/";
		}

	}

	protected String getReceivedUrlPrefix() {
		// Always plain HTTP on the connection's HTTP port, the same as parseDownloadUrlPrefix.
		String url = "http://" + mConnection.getHttpIp() + ":" + mConnection.getHttpPort() + "/";
		return url;
	}
	
	public static String getAsUrlPrefix(){
    	// Uses the connection's separate AS host and port.
    	String url = "http://" + mConnection.getAsIp() + ":" + mConnection.getAsPort()+"/";
    	return url;
	}


	/**
	 * 退出connextion的等待接口
	 */
	public static void setOnCloseAction() {
		if (floatViewAction == null) {
			return;
		}
		floatViewAction.closeFloatViewDisconnectting();
	}

	/**
	 * Replaces any earlier callback. Passing null makes setOnCloseAction do nothing.
	 */
	public static void setFloatViewAction(CloseFloatViewAction floatViewAction) {
		GCIMSystem.floatViewAction = floatViewAction;
	}
}
