package com.garbenor.gocom.im;
import android.app.Service;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.Ack;
import com.garbenor.gocom.improtocol.Blog;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.Mail;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.gocom.improtocol.News;
import com.garbenor.gocom.improtocol.Post;
import com.garbenor.gocom.improtocol.Sessions;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.improtocol.Sysmsg;
import com.garbenor.gocom.improtocol.Trs;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.gocom.utils.UpdateMessageToServerUtils;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.ToastManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * Android service that is also the connection and packet listener: processPacket dispatches each
 * incoming packet by its Java type, then by its "type" attribute, into events on mEventManager.
 */
public class GCIMSystem extends Service implements ConnectionListener,
		EventManager.OnEventListener, PacketListener {

	public static GoComConnection mConnection;

	public static SharedPreferences sp;

	public static String tag;

	/**
	 * Last sequence id per session id, filled by "updatelastseqid" session packets; the value is
	 * kept as the raw string from the packet.
	 */
	public static Map<String, String> mMapUpdateLastSeqId = new HashMap<String, String>();

	private AndroidEventManager mEventManager;

	@Override
	public void processPacket(Packet packet) {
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
			Trs trs = (Trs) packet;
			if ("filedecline".equals(trs.mAttris.getAttributeValue("type"))) {
				// The notice reads from the other party's side when the sender is not the local
				// user, and from the local side when it is.
				GCMessage message = new GCMessage(XMessage.buildMessageId(),
						10);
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
					mEventManager.runEvent(EventCode.DB_DeleteMoments,
							GCApplication.getLocalUser(),
							blog.mAttris.getAttributeValue("blogid"), "");
				} else if (notifyType.equals("reply") || notifyType.equals("like")) {
					// replyid and blogid must parse as integers; otherwise the comment is not
					// saved.
					GComment comment = new GComment(Integer.valueOf(Integer
							.parseInt(blog.mAttris
									.getAttributeValue("replyid"))));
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

}
