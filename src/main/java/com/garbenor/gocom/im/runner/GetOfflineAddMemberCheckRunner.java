/*
 * Pulls offline group membership check messages from the IM connection and turns them into system
 * notifies. Each notify is shown, saved and added to recent chats through synchronous events.
 * After processing, a read cursor is stored in shared preferences and a list refresh is pushed.
 * buildSystemNotifyMsg either updates an existing notify for an approval or rejection, or creates
 * a new one for a join request or invitation.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.Grp;
import com.garbenor.im.SystemNotify;
import com.garbenor.im.XMessage;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.StringUitls;

import java.text.ParseException;
import java.util.List;

public class GetOfflineAddMemberCheckRunner extends IMEventRunner {
	@Override
	protected boolean onExecute(Event event) throws Exception {
		String id = (String) event.getParamAtIndex(0);// 最后收到的一条msgid
		Grp grp = GCIMSystem.mConnection.getOfflineAddMemberCheckList(id);

		List<Grp> msgs = grp.getGrpList();
		// With an empty list nothing is stored and no refresh event is pushed.
		if (msgs.size() > 0) {
			for (Grp msg:msgs) {
				SystemNotify sn = buildSystemNotifyMsg(msg, true);
				// A null result, such as a reply whose notify is not found locally, is skipped.
				if (sn != null) {
					onReceiveSystemNotifyMsg(sn);
				}
			}
			// Cursor example: last id "120" with amend id "150" stores "150"; with amend id "100"
			// it stores "120". Both must parse as integers.
			String lastId = msgs.get(msgs.size() - 1).mAttris.getAttributeValue("id");
			//更新lastid
			String amendId = grp.getAmendId();
			if (!TextUtils.isEmpty(amendId)
					&& Integer.parseInt(lastId) <= Integer.parseInt(amendId)) {
				lastId = amendId;
			}
			SharedPreferenceManager.putSPValue("offline_add_member_check_encrypt" + GCApplication.getLocalUser(), lastId);
			AndroidEventManager.getInstance().pushEvent(EventCode.SYSTEM_NOTIFY_LIST_REFRESH);
		}

		return true;
	}

	private SystemNotify buildSystemNotifyMsg(Grp msg,boolean isOfflineMsg) {
		SystemNotify sn = null;
		String type = msg.mAttris.getAttributeValue("type");
		String userName = msg.mAttris.getAttributeValue("username");
		String msgid = msg.mAttris.getAttributeValue("msgid");
		if ("requestrejected".equals(type)
				|| "requestapproved".equals(type)) {// 对方处理结果
			// Replies update the stored notify found by msgid: rejected sets check state 2,
			// approved sets 1, and both mark it read.
			Event e = AndroidEventManager.getInstance().runEvent(EventCode.READ_SYSTEM_NOTIFY_BY_ID,
					msgid);
			sn = (SystemNotify) e.getReturnParamAtIndex(0);
			if (sn != null) {
				if ("requestrejected".equals(type)) {
					sn.setCheckState(2);
					sn.setReaded(true);
				} else if ("requestapproved".equals(type)) {
					sn.setCheckState(1);
					sn.setReaded(true);
				}
			}
		} else { // 加群申请
			sn = new SystemNotify(SystemNotify.buildMessageId(),
					1);

			sn.setGroupId(msg.mAttris.getAttributeValue("guid"));
			sn.setGroupName(msg.mAttris.getAttributeValue("name"));
			// The group name falls back to the cache or a group info lookup when the message has
			// none.
			if (TextUtils.isEmpty(sn.getGroupName())) {
				sn.setGroupName(getGroupName(msg.mAttris
						.getAttributeValue("guid")));
			}
			sn.setUserId(msg.mAttris.getAttributeValue("userid"));
			// The user id is also used as the name when the name is empty or equals the id.
			sn.setUserName(TextUtils.isEmpty(userName)
					|| userName.equals(msg.mAttris
							.getAttributeValue("userid")) ? 
									GCUserBaseInfoProvider.getInstance().loadUserName(msg.mAttris.getAttributeValue("userid")) : userName);
			String dateTime = msg.mAttris.getAttributeValue("datetime");
			// The date is parsed only if it contains ":"; a parse error is logged and leaves the
			// date unset.
			if (dateTime != null && dateTime.contains(":")) {
				try {
					sn.setDateTime(DateUtils.timeToLong(dateTime,
							"yyyy-MM-dd HH:mm:ss"));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			sn.setMsgId(msg.mAttris.getAttributeValue("id"));
			sn.setCheckState(0);
			List members = msg.getGroupMembers();
			String content = null;
			// Invited members are stored in preferences under a key of group id, local user and
			// msg id, and the content counts them; with no members it reads as a join request.
			if (members.size() > 0) {
				SharedPreferenceManager.putSPValue(
						sn.getGroupId() + GCApplication.getLocalUser()
								+ sn.getMsgId() + "add_member_check_encrypt",
						StringUitls.getStringFromObject(members));
				content = "邀请" + members.size() + "人加入群\""+ sn.getGroupName() + "\"";
			} else {
				content = "申请加入群\"" + sn.getGroupName() + "\"";
			}
			sn.setContent(content);
		}
		if (isOfflineMsg && sn != null) {
			sn.setOfflineMsg(isOfflineMsg);
		}
		return sn;
	}
	
	protected String getGroupName(String groupId){
		// Checks the shared group cache first, then runs IM_GetGroupInfo and caches its group;
		// returns "" when that fails.
		Group g = GCIMSystem.mMapIdToOrgGroup.get(groupId);
		if(g != null && !TextUtils.isEmpty(g.getName())){
			return g.getName();
		}else{
			Event e = AndroidEventManager.getInstance().runEvent(EventCode.IM_GetGroupInfo, groupId);
			if(e.isSuccess()){
				g = (Group)e.getReturnParamAtIndex(0);
				GCIMSystem.mMapIdToOrgGroup.put(groupId,g);
				return g.getName();
			}
		}
		return "";
	}
	
	/**
	 * Order is list notification, then save, then recent chat entry.
	 */
	protected void onReceiveSystemNotifyMsg(SystemNotify sn){
    	AndroidEventManager.getInstance().runEvent(EventCode.NOTIFY_SYSTEMNOTIFY_LIST,sn);
    	AndroidEventManager.getInstance().runEvent(EventCode.SAVA_SYSTEM_NOTIFY,sn);
    	AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat,snToXm(sn));
	}
	
	private XMessage snToXm(SystemNotify sn){
		XMessage xm = new GCMessage(sn.getId(),19);
		xm.setContent(sn.getUserName()+sn.getContent());
		xm.setSendTime(sn.getDateTime());
		xm.setGroupId(sn.getGroupId());
		xm.setGroupName(sn.getGroupName());
		xm.setUserId(sn.getUserId());
		xm.setUserName(sn.getUserName());
		xm.setMsgIdOfServer(sn.getMsgId());
		// Read or offline notifies get "0" for notify and unread online ones "1"; all notifies
		// from onExecute are marked offline.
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
		xm.setFromType(18);
		return xm;
	}
}
