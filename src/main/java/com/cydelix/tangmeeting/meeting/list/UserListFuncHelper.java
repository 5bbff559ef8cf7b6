/*
 * Builds the entries of the user-list function menu from the local user, the feature flags and the
 * live conference state. It returns nothing when there is no local user. Every entry gets a
 * drawable, a string id, a type and often a status, and it is stored under a key equal to its
 * type, so each kind appears at most once. The host branch adds invite, mute-all, lock and
 * recording entries, while other users may get a hand-up entry instead. The adapter is read only
 * for its PSTN count, which decides whether recording can be started.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.util.Log;
import android.util.SparseArray;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.UserListFuncBean;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.util.LanguageSettingUtil;

public class UserListFuncHelper {

    /**
     * Keys match the types set on the beans (0, 1, 2, 3, 4, 7, 8, 9, 10, 11). A SparseArray keeps
     * its keys in ascending order, so reading by index gives info (0) before chat (3) before
     * loudspeaker (7), whatever order the puts ran in.
     */
    public static SparseArray<UserListFuncBean> getFuncList(UserListAdapter mAdapter) {
        CbTangUser user = MainBusiness.getInstance().getconfMyUser();
        if (user == null) {
            return null;
        }
        // The lock state is read once, so the invite entry and the lock entry below are built from
        // the same value.
        boolean isConfLocked = MainBusiness.getInstance().isConfLocked();
        Log.i("TAG", "updateMenu isConfLocked:-->" + isConfLocked);
        SparseArray<UserListFuncBean> userListFuncItems = new SparseArray<>();
        //会议信息
        UserListFuncBean info = new UserListFuncBean();
        info.setResId(R.drawable.gnet_selector_user_conf_info);
        info.setNameId(R.string.gnet_meeting_menu_info);
        info.setType(0);
        // The info entry has no condition, so any non-null result contains at least key 0.
        userListFuncItems.put(0, info);
        if (TangSdkApp.getQsConfig().chatEnabled() && TangSdkApp.getmCmdLine().isShowChat()) {
            UserListFuncBean chat = new UserListFuncBean();
            chat.setResId(R.drawable.gnet_selector_user_chat);
            chat.setNameId(R.string.gnet_meeting_menu_chat);
            chat.setType(3);
            // && binds tighter than ||. The dot shows when (account not applied and dot not
            // handled) or (all-chat messages exist and the all-chat dot is shown).
            if ((!MeetingContext.context().isAccountApplied() && !MeetingContext.context().isChatDotHandled())
                    || MeetingContext.context().hasAllChatMessage() && MeetingContext.context().isShowAllChatDot()) {
                chat.setHasMessage(true);
            }
            userListFuncItems.put(3, chat);
        }
        if (user.isAudioVoip()) {
            UserListFuncBean loudSpeaker = new UserListFuncBean();
            // Status and drawable are chosen together: speaker on gives status 1 with the on
            // drawable, and off gives status 0.
            boolean IsHandFree = MainBusiness.getInstance().isLoudSpeakerOn();
            if (IsHandFree) {
                loudSpeaker.setStatus(1);
                loudSpeaker.setResId(R.drawable.gnet_loudspeaker_on);
            } else {
                loudSpeaker.setStatus(0);
                loudSpeaker.setResId(R.drawable.gnet_loudspeaker_off);
            }
            loudSpeaker.setNameId(R.string.gnet_meeting_audio_hands_free);
            loudSpeaker.setType(7);
            userListFuncItems.put(7, loudSpeaker);
        }

        if (TangSdkApp.getQsConfig().feedbackEnabled()) {
            //意见反馈
            UserListFuncBean feeback = new UserListFuncBean();
            feeback.setResId(R.drawable.gnet_ic_meeting_feedback);
            feeback.setNameId(R.string.gnet_meeting_feedback);
            feeback.setType(10);
            userListFuncItems.put(10, feeback);
        }
        if (TangInterface.config().isCustomerServiceEnabled()) {
            // Both the customer-service flag and a Chinese language setting are needed. With
            // either one false, key 11 is absent.
            if (LanguageSettingUtil.getInstance(TangSdkApp.getAppContext()).isChinese()) {
                //客服
                UserListFuncBean userListFuncBean = new UserListFuncBean();
                userListFuncBean.setResId(R.drawable.gnet_user_im);
                userListFuncBean.setNameId(R.string.gnet_user_list_item_im);
                userListFuncBean.setType(11);
                userListFuncItems.put(11, userListFuncBean);
            }
        }

        // Everyone who is not master falls into the else branch, but only non-main-speakers can
        // get an entry there.
        if (user.isRoleMaster()) {
            boolean isAllMute = MainBusiness.getInstance().isConferMute();
            Log.i("TAG", "isAllMute-->" + isAllMute);
            // Invite appears if either command-line flag is set. A locked conference turns it into
            // status 2 with the off drawable, and an unlocked one into status 0.
            if (TangSdkApp.getmCmdLine().isAllowHostCall()
                    || TangSdkApp.getmCmdLine().isShowTrailApply()) {
                //邀请
                UserListFuncBean invite = new UserListFuncBean();
                invite.setResId(R.drawable.gnet_selector_user_invite);
                invite.setNameId(R.string.gnet_meeting_invitation);
                invite.setType(1);
                if (isConfLocked) {
                    invite.setStatus(2);
                    invite.setResId(R.drawable.gnet_user_invite_off);
                } else {
                    invite.setStatus(0);
                    invite.setResId(R.drawable.gnet_selector_user_invite);
                }
                userListFuncItems.put(1, invite);
            }
            //全员静音
            UserListFuncBean mute = new UserListFuncBean();
            // Both branches below replace this drawable, so the mute-all state alone picks the
            // final icon.
            mute.setResId(R.drawable.gnet_selector_user_mute);
            mute.setNameId(R.string.gnet_meeting_menu_mute);
            mute.setType(2);
            if (isAllMute) {
                mute.setStatus(1);
                mute.setResId(R.drawable.gnet_user_mute_on);
            } else {
                mute.setStatus(0);
                mute.setResId(R.drawable.gnet_user_mute);
            }
            userListFuncItems.put(2, mute);
            //会议锁
            if (TangSdkApp.getQsConfig().lockEnabled()) {
                UserListFuncBean lock = new UserListFuncBean();
                // Both branches below replace this drawable, so the lock state picks the icon, the
                // same way as for invite.
                lock.setResId(R.drawable.gnet_selector_user_lock);
                lock.setNameId(R.string.gnet_meeting_menu_locking);
                lock.setType(4);
                if (isConfLocked) {
                    lock.setStatus(1);
                    lock.setResId(R.drawable.gnet_user_locking_on);
                } else {
                    lock.setStatus(0);
                    lock.setResId(R.drawable.gnet_user_lock);
                }
                userListFuncItems.put(4, lock);
            }
            if (TangSdkApp.getQsConfig().audioRecEnabled()) {
                //录音
                UserListFuncBean record = new UserListFuncBean();
                record.setResId(R.drawable.gnet_user_audio_record_pause);
                record.setNameId(R.string.gnet_menu_audio_record);
                record.setType(9);
                // While recording is on, the entry takes status 1 and the pause string. Otherwise
                // it may be enabled only when enough PSTN users are present.
                if (MainBusiness.getInstance().isAudioRecordOn()) {
                    record.setStatus(1);
                    record.setNameId(R.string.gnet_menu_audio_record_pause);
                    record.setResId(R.drawable.gnet_user_audio_record);
                } else {
                    record.setNameId(R.string.gnet_menu_audio_record);
                    // For example, a PSTN count of 1 gives status 2 with the disable drawable, and
                    // a count of 2 gives status 0 with the normal drawable.
                    if (mAdapter.getPSTNCount() < 2) {
                        record.setStatus(2);
                        record.setResId(R.drawable.gnet_user_audio_record_disable);
                    } else {
                        record.setStatus(0);
                        record.setResId(R.drawable.gnet_user_audio_record_pause);
                    }
                }
                userListFuncItems.put(9, record);
            }

        } else {
            if (!user.isRoleMainSpeaker() && MainBusiness.getInstance().isHandupEnabled()) {
                boolean hasHandupRole = user.hasHandupRole();
                boolean hasSpeakRole = user.hasSpeakRole();
                //举手
                UserListFuncBean handUp = new UserListFuncBean();
                handUp.setResId(R.drawable.gnet_user_handup);
                handUp.setNameId(R.string.gnet_meeting_menu_handup);
                handUp.setType(8);
                // The checks run in order. Hand-up role without speak role gives 1. Speak role
                // without hand-up role gives 2. Otherwise closed audio gives 2. For example, both
                // roles true with audio open falls through to status 0.
                if (hasHandupRole && !hasSpeakRole) {
                    handUp.setStatus(1);
                    handUp.setResId(R.drawable.gnet_user_handup_on);
                } else if (!hasHandupRole && hasSpeakRole) {
                    handUp.setStatus(2);
                    handUp.setResId(R.drawable.gnet_user_handup_disable);
                } else if (!user.isAudioOpen()) {
                    handUp.setStatus(2);
                    handUp.setResId(R.drawable.gnet_user_handup_disable);
                } else {
                    handUp.setStatus(0);
                    handUp.setResId(R.drawable.gnet_user_handup);
                }
                userListFuncItems.put(8, handUp);
            }
        }
        return userListFuncItems;
    }
}
