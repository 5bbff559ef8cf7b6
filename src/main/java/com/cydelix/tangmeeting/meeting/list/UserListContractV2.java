/*
 * Declares the presenter behind the grouped attendee list. UserListFragmentV2 forwards its rows'
 * voice and video taps to it by position. Conference events reach it through addUser, removeUser
 * and onUserPorpertyChanged, and the meeting group comes in through meetingStatusChange.
 */
package com.cydelix.tangmeeting.meeting.list;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;

/**
 * The attendee list in groups (conference mode, UserListFragmentV2): its presenter.
 */
public interface UserListContractV2 {

    interface Presenter {
        void start();

        void stop();

        void initUserList();

        void addUser(CbTangUser user);

        void removeUser(CbTangUser user);

        void onUserPorpertyChanged(CbTangUser user);

        CbTangUser getUserById(long id);

        void hasNewMessage(long id, boolean show);

        void updateMenu();

        void transferMasterRole();

        void voiceBtnClicked(int position);

        void vedioBtnClicked(int position);

        void meetingStatusChange(String meetingGroup);

        void onMeetingInfoAccessed(MeetingInfoResp meetingInfoResp);

        void onSessionErrorHandle(String errorInfo, String errorDetail);
    }
}
