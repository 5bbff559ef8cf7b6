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

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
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

public class GCIMSystem extends Service implements ConnectionListener, EventManager.OnEventListener, PacketListener {
	public static CloseFloatViewAction floatViewAction;
	public static boolean mIsConnectionAvailable;
	public static GoComConnection mConnection;
	public static AddressBooks mAdb;
	public static boolean mAddressBooksChanged = true;
	public static boolean mOrgGroupChanged = true;
	public static int mTimeoutTimes = 0;

	protected static boolean mIsReConnect = false;
	public static SparseArray<EventManager.OnEventRunner> mMapCodeToRunners = new SparseArray<EventManager.OnEventRunner>();
	public static ConcurrentHashMap<String, XMessage> mMapSendingMessageId = new ConcurrentHashMap<String, XMessage>();
	public static Map<String, Group> mMapIdToOrgGroup = new ConcurrentHashMap<String, Group>();
	public static Map<String, String> mMapCacheGroupId = new ConcurrentHashMap<String, String>();
	public static Map<String, String> mMapUpdateLastSeqId = new HashMap<String, String>();
	public static Map<String, String> mMapCacheAddAdbId = new ConcurrentHashMap<String, String>();
	private AndroidEventManager mEventManager;
	private static boolean uniqueGCTag = true;

	private String Process_Name = "com.garbenor.gocom:service2";
	public static String tag;
	private boolean isBackground = false;
	private MainService service_1 = new MainService.Stub() {
		@Override
		public void stopService() throws RemoteException {
			Intent intent = new Intent(GCIMSystem.this, DefendService.class);
			GCIMSystem.this.stopService(intent);
		}

		@Override
		public void startService() throws RemoteException {
			Intent intent = new Intent(GCIMSystem.this, DefendService.class);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
				GCIMSystem.this.startForegroundService(intent);
			}else{
				GCIMSystem.this.startService(intent);
			}
		}
	};
	private BroadcastReceiver mTimeChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) { //每隔分钟广播，检测进程健康情况
				if(!isProessRunning(GCIMSystem.this,Process_Name)){ //DefendService进程是否存活
					try {
						service_1.startService();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public static SharedPreferences sp;

	private final int MIN_CLICK_DELAY_TIME = 5000;
	private long lastClickTime = 0;

	String mobile;

	private PacketListener mAdbListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {

			Adb adb = (Adb) packet;
			onAddressBooksChanged();
		}
	};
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

	private PacketListener mSingleMessageListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Msg msgPacket = (Msg) packet;
			String type = msgPacket.mAttris.getAttributeValue("type");
			msgPacket.mAttris.getAttributeValue("msgtype");
			tag = msgPacket.mAttris.getAttributeValue("tag");

			if ("addtopmessage".equals(type)) {
				String topSid = msgPacket.mAttris.getAttributeValue("guid");
				String lastStateId = msgPacket.mAttris.getAttributeValue("stateid");
				RecentChatManager.getInstance().addTopMessage(topSid, lastStateId);
			} else if ("deletetopmessage".equals(type)) {
				String topSid = msgPacket.mAttris.getAttributeValue("guid");
				String lastStateId = msgPacket.mAttris.getAttributeValue("laststateid");
				long topMessageId = SharedPreferencesUtils.getInstance().getTopMessageId(topSid);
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
	private PacketListener mBizMessageListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Biz biz = (Biz) packet;
			String type = biz.mAttris.getAttributeValue("type");
			String msgtype = biz.mAttris.getAttributeValue("msgtype");
			String neednotify = biz.mAttris.getAttributeValue("neednotify");

			XMessage msg = null;

			if ("composite".equals(type) || (msgtype != null && msgtype.equals("composite"))) {
				msg = buildBizCompositeMessage(biz, false, false);
			} else if ("text".equals(type) || "html".equals(type) || "image".equals(type)) {

				msg = buildBizMessage(biz);
				if (msg != null) {
					msg.setFromType(5);
				}
			} else if ("b2p".equals(type) || "p2b".equals(type)) {
				String subscribe = biz.mAttris.getAttributeValue("fromPC");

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
				if (!TextUtils.isEmpty(neednotify)) {
					if (neednotify.equals("1")) {
						msg.setIfNeedNotify("1");
					} else {
						msg.setIfNeedNotify("0");
					}
				}
				msg.setReaded(false);
				onReceiveMessage(msg);
			}
		}
	};
	private PacketListener mWhiteListListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Whitelist whiteList = (Whitelist) packet;
			reciveWhitelist(whiteList);
		}
	};
	private PacketListener mLiteAppListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			LiteApp liteapp = (LiteApp) packet;
			String type = liteapp.mAttris.getAttributeValue("type");
			String timestamp = liteapp.mAttris.getAttributeValue("timestamp");
			if ("getmylist".equals(type)) {
				if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getMyLiteAppListUpdateTime())
						|| !(SharedPreferencesUtils.getInstance().getMyLiteAppListUpdateTime().equals(timestamp))) {
					SharedPreferencesUtils.getInstance().setMyLiteAppListUpdateTime(timestamp);

					if (liteapp.mAppGroupList.size() > 0) {
						if (liteapp.mAppGroupList.get(0).getmAppList().size() > 0) {
							Gson gson = new Gson();
							String myLiteAppList = gson.toJson(liteapp.mAppGroupList.get(0).getmAppList());
							//liteapp.mAppGroupList本身就包含多组数据，一级分组 -- section
							//这里只取第一组
							SharedPreferencesUtils.getInstance().setMyLiteAppList(myLiteAppList);

							for (AppItem app : liteapp.mAppGroupList.get(0).getmAppList()) {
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

	private PacketListener mGroupMessageListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Grp grpPacket = (Grp) packet;
			String type = grpPacket.mAttris.getAttributeValue("type");
			String msgtype = grpPacket.mAttris.getAttributeValue("msgtype");
			String neednotify = grpPacket.mAttris.getAttributeValue("neednotify");
			if ("b2g".equals(type)) {
				XMessage msg = null;
				if (TextUtils.isEmpty(msgtype)) {
				} else if ("composite".equals(msgtype)) {
					msg = buildBizCompositeMessage(grpPacket, true, false);
				} else if ("voice".equals(msgtype)) {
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
					if (!TextUtils.isEmpty(superRangeGroup)) {
						msg.setGroupId(superRangeGroup);
					}
					onReceiveMessage(msg);
				}

			} else if ("msg".equals(type) && !grpPacket.isReplyList() || "voice".equals(type) || "custompic".equals(type)
					|| "video".equals(type) || "offline_send".equals(type) || "information".equals(type)
					|| "location".equals(type) || "emotion".equals(type)) {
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
				mMapCacheGroupId.put(groupId, groupId);
				// 加入群聊时、查询置顶记录
				if (!TextUtils.isEmpty(topmsgid)) {
					mEventManager.pushEventDelayed(EventCode.update_topMessage_redPoint, 1000, groupId, topmsgid);
				}

			} else if ("edit".equals(type)) {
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
				SystemNotify sysNotify = buildSystemNotifyMsg(grpPacket, false);
				if (sysNotify != null) {
					String localUser = GCApplication.getLocalUser();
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
				if (!TextUtils.isEmpty(manager)
						&& manager.equals(GCApplication.getLocalUser())) {
					Object object = mEventManager.runEvent(
							EventCode.READ_SYSTEM_NOTIFY_BY_ID, msgId).getReturnParamAtIndex(0);
					if (object != null) {
						SystemNotify sysNotify = (SystemNotify) object;
						sysNotify.setCheckState(2);
						sysNotify.onUpdateDB();
						mEventManager.pushEvent(EventCode.CHECK_RESULT_NOTIFY, msgId, 2);
					}
					mEventManager
							.pushEvent(EventCode.NOTIFY_CLOSE_CHECK_PAGE);
				} else {
					List<GroupMember> groupMembers = grpPacket.getGroupMembers();
					StringBuffer sb = new StringBuffer();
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
					group.setIsOpen(isOpen);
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
				if ("no".equals(grpPacket.mAttris.getAttributeValue("result"))) {
					return;
				}
				if (grpPacket.mAttris.getAttributeValue("userid").equals(
						GCApplication.getLocalUser())) {

					// 自己退出群聊
					String groupId = grpPacket.mAttris.getAttributeValue("guid");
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
					sysMessage.setIsGroupDisabled(1);
					sysMessage.setShowSysMessage(true);
					onReceiveMessage(sysMessage);

					mMapCacheGroupId.remove(groupId);

					sysMessage.setMediaMsgType("");
					onAddressBooksChanged();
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
					mEventManager.pushEvent(EventCode.OTHERS_EXIT_GROUP, groupId);
					sysMessage.setShowSysMessage(true);
					onReceiveMessage(sysMessage);

				}
				mOrgGroupChanged = true;

			} else if ("person_ext".equals(type)) {
				GCMessage sysMessage = new GCMessage(XMessage.buildMessageId(),
						10);
				sysMessage.setFromType(2);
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
				sysMessage.setSendTime(System.currentTimeMillis());

				List<GroupMember> groupMembers = grpPacket.getGroupMembers();
				StringBuffer sb = new StringBuffer();
				boolean first = true;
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
				sysMessage.setSendTime(Long.parseLong(grpPacket.mAttris
						.getAttributeValue("datetime")) * 1000);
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
					String content1 = grpPacket.mAttris.getAttributeValue("content");
					String extString2 = grpPacket.mAttris.getAttributeValue("msgid");
					sysMessage.setExtString2(content1);
					sysMessage.setExtString2Next(extString2);
					sysMessage.setExtString2Next(grpPacket.mAttris.getAttributeValue("datetime"));
					if (!TextUtils.isEmpty(content1) && content1.length() > 6) {
						content1 = content1.substring(0, 6) + "...";
					}
					sysMessage.setContent(grpPacket.mAttris.getAttributeValue("sendername")
							+ "确认了你发送的消息，已经有" + grpPacket.mAttris.getAttributeValue("num") + "人确认了消息"
							+ " !-----!" + "查看详情");
					onReceiveMessage(sysMessage);
				}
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
				SharedPreferencesUtils.getInstance().addTopMessageId(topSid, lastStateId);
				RecentChatManager.getInstance().addTopMessage(topSid, lastStateId);
			}

		}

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


}
