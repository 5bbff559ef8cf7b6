/*
 * Stands in for the user-list view when a presenter needs a UserListContract.View but no screen is
 * attached. It only holds the user list and returns it from getUserList. The meeting presenter
 * comes from the MainBusiness singleton, and every other callback has an empty body or returns a
 * fixed value.
 */
package com.cydelix.tangmeeting.meeting.list;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.tangmeeting.meeting.MeetingContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 不接入视图层的“接收者”。
 * （1）提供userList数据；
 * （2）提供其他接口的空实现。
 */

public class UserListViewReplacement implements UserListContract.View {

    /**
     * Same list object the caller passed in. getUserList hands this reference back, so changes
     * made on either side are shared.
     */
    private List<CbTangUser> userList;

    public void setUserList(ArrayList<CbTangUser> userList) {
        this.userList = userList;
    }

    public UserListViewReplacement(List<CbTangUser> userList) {
        this.userList = userList;
    }

    @Override
    public void onCallFailed(long userId, long errcode) {

    }

    /**
     * Incoming lists are discarded. Only setUserList or the constructor change what getUserList
     * returns.
     */
    @Override
    public void setUsers(List<CbTangUser> userList) {

    }

    @Override
    public UserListAdapter getUserListAdapter() {
        // Returns a new, unconnected adapter on every call, so nothing a caller puts into it is
        // kept here.
        return new UserListAdapter();
    }

    @Override
    public List<CbTangUser> getUserList() {
        return userList;
    }

    @Override
    public void onUserNumChanged(int confnum) {

    }

    @Override
    public void updateMenu() {

    }

    @Override
    public void dismissUserActionMenu() {

    }

    @Override
    public void onSyncOrMonitorChanged(boolean isSync, boolean change) {

    }

    @Override
    public void onConferMuteStatusChanged(boolean mute) {

    }

    @Override
    public void showQsToast(String message) {

    }

    @Override
    public void showCount(int all, int call) {

    }

    @Override
    public void setPresenter(UserListContract.Presenter presenter) {

    }

    @Override
    public MeetingContract.Presenter getMeetingPresenter() {
        // Looked up from the app-wide singleton on each call, because setPresenter stores nothing.
        return MainBusiness.getInstance().getMeetingPresenter();
    }

    @Override
    public void setKickOut(boolean kickOut) {

    }

    @Override
    public void cancelQsDialog() {

    }

    @Override
    public void onConfLockChanged(boolean lock) {

    }

    @Override
    public void updateLoudSpeakerStatus(boolean loudspeaker) {

    }

    @Override
    public void showQsDialog() {

    }

    @Override
    public boolean kickOut() {
        // Always reports not kicked out; setKickOut stores nothing that could change this.
        return false;
    }

    @Override
    public void showMeetingInfoPage(MeetingInfoResp meetingInfoResp) {
    }

    @Override
    public void showNormalTip(String content, int type) {

    }

    @Override
    public void hideNormalTip(int type) {

    }

    @Override
    public void showErrorTip(String content) {

    }

    @Override
    public void hideErrorTip() {

    }

    @Override
    public void showNoVacancyMessage() {

    }

    @Override
    public void releaseResource() {

    }
}
