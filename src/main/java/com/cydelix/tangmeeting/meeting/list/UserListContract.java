/*
 * Declares the two sides of the attendee list as a view and a presenter. The presenter takes
 * conference events (a user added, removed or changed) and row taps, and works on the list and
 * adapter that the view hands out. The view turns presenter calls into the title count, the tips,
 * dialogs, toasts and the function bar. start and stop bracket the presenter's work.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.meeting.MeetingContract;

import java.util.List;

/**
 * The meeting's attendee list: the list page (or its stand-in while the meeting is minimised) and
 * the presenter that keeps the list in step with the conference.
 */
public interface UserListContract {

    interface View {
        void setPresenter(Presenter presenter);

        MeetingContract.Presenter getMeetingPresenter();

        UserListAdapter getUserListAdapter();

        /**
         * UserListFragment returns its live list, the same one its adapter draws, so a change made
         * through it appears only after the adapter is notified.
         */
        List<CbTangUser> getUserList();

        /**
         * The argument's contents are copied into the view's own list, so the caller's list can be
         * reused afterwards.
         */
        void setUsers(List<CbTangUser> userList);

        void onUserNumChanged(int confnum);

        /**
         * all: attendees in the meeting; call: those plus the phone numbers called in.
         */
        void showCount(int all, int call);

        void onCallFailed(long userId, long errcode);

        void updateMenu();

        void dismissUserActionMenu();

        void onSyncOrMonitorChanged(boolean isSync, boolean isShareMonitor);

        void onConferMuteStatusChanged(boolean mute);

        void onConfLockChanged(boolean lock);

        void updateLoudSpeakerStatus(boolean loudspeaker);

        void showQsToast(String message);

        void showQsDialog();

        void cancelQsDialog();

        boolean kickOut();

        void setKickOut(boolean kickOut);

        void showMeetingInfoPage(MeetingInfoResp meetingInfoResp);

        /**
         * A type of UserListTip.TYPE_HIDE_ATTENDEE shows the hide-attendee tip; UserListFragment
         * treats any other type as the mute tip.
         */
        void showNormalTip(String content, int type);

        void hideNormalTip(int type);

        void showErrorTip(String content);

        void hideErrorTip();

        void showNoVacancyMessage();

        void releaseResource();
    }

    interface Presenter {
        void initUserList();

        void start();

        void stop();

        void onUserPropertyChanged(CbTangUser cbTangUser);

        void addUser(CbTangUser cbTangUser);

        void removeUser(CbTangUser cbTangUser);

        /**
         * position is an index into the view's list, as the adapter's row callbacks pass it.
         */
        void voiceBtnClicked(int position);

        void videoBtnClicked(int position);

        void onMeetingInfoAccessed(MeetingInfoResp meetingInfo);

        void onSessionErrorHandle(String errorCode, String phoneNumber);

        CbTangUser getUserById(long userId);

        CbTangUser getMySelf();

        long getMainSpeakerUserId();

        long getMainSpeakerBoxUserId();

        void updateMenu();

        void hasNewMessage(long userId, boolean isNewMessage);

        boolean hasBoxOrPC();

        void notifyDataChanged(long userId);

        void transferMasterRole();

        void sendQQMeetingInvite(Context context);

        void sendWechatMeetingInvite(Context context);

        boolean isSameAccountUser(long userIdA, long userIdB);

        void showErrorTip(String msg);

        void hideErrorTip();

        /**
         * UserListFragment calls this with true when the user closes the hide-attendee tip.
         */
        void setTipHasClosed(boolean hasClosed);
    }
}
