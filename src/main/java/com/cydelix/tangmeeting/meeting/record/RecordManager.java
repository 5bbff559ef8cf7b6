/*
 * Turns in-meeting events into layout messages for the recording, sending them only while
 * recording is running. Each on* handler calls isRecordStart, looks up the local user through
 * MainBusiness, and builds a message only when the event concerns that user. Three of the four
 * handlers also require that user to hold the main speaker role. sendLayout checks isRecordStart
 * again, serializes the bean and sends it as customer message type 800.
 */
package com.cydelix.tangmeeting.meeting.record;

import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;

public class RecordManager {
    private final static String TAG = "RecordManager";

    /**
     * True only when the config's arcEnabled is on, a conference is active and customized data
     * item 45 equals exactly "started"; null or any other value gives false.
     */
    public boolean isRecordStart() {
        if (!TangSdkApp.getQsConfig().arcEnabled()) {
            return false;
        }

        if (!MainBusiness.getInstance().isInConf()) {
            return false;
        }

        String isRecording = MainBusiness.getInstance().getCustomizedData(45);

        if (!TextUtils.equals("started", isRecording)) {
            return false;
        }

        return true;
    }

    protected void sendLayout(IRecordMessageBean recordMessageBean) {
        if (!this.isRecordStart()) {
            return;
        }
        String message = recordMessageBean.toMesssage();
        LogUtil.i(TAG, "sendLayout:" + message);
        MainBusiness.getInstance().sendCustomerMessage(800, message);
    }

    public void onSpeakerChanged(final Long userId) {
        if (!this.isRecordStart()) {
            return;
        }

        CbTangUser myUser = MainBusiness.getInstance().getconfMyUser();

        // A null local user, a different user id, or a local user who is not main speaker sends
        // nothing.
        if (myUser != null && userId == myUser.getUserId() && myUser.isRoleMainSpeaker()) {
            SpeakerChangedRecordMessageBean recordMessageBean = new SpeakerChangedRecordMessageBean();
            recordMessageBean.setUserId(userId);
            this.sendLayout(recordMessageBean);
        }
    }

    public void onShareDesktop(Long userId, Long instanceId) {
        if (!this.isRecordStart()) {
            return;
        }

        CbTangUser myUser = MainBusiness.getInstance().getconfMyUser();
        if (myUser == null) {
            return;
        }

        // Desktop sharing does not check the speaker role, only that the sharer is the local user.
        if (userId != myUser.getUserId()) {
            return;
        }
        DesktopRecordMessageBean recordMessageBean = new DesktopRecordMessageBean();
        recordMessageBean.setInstanceId(instanceId);
        this.sendLayout(recordMessageBean);
    }

    public void onShareVideo(final CbTangUser tangUser) {
        if (!this.isRecordStart()) {
            return;
        }
        CbTangUser myUser = MainBusiness.getInstance().getconfMyUser();
        if (myUser == null) {
            return;
        }
        // All three must hold: the event is about the local user, that user is main speaker, and
        // the event user is sharing video; the message carries the local user's video instance id.
        if (tangUser.getUserId() == myUser.getUserId() && myUser.isRoleMainSpeaker() && tangUser.isVideoShare()) {
            ShareVideoMessageBean shareVideoMessageBean = new ShareVideoMessageBean();
            shareVideoMessageBean.setId(MainBusiness.getInstance().getVideoInstanceId(myUser.getUserId()));
            this.sendLayout(shareVideoMessageBean);
        }
    }

    public void onShowMaxVideo(final long userId) {
        if (!this.isRecordStart()) {
            return;
        }
        CbTangUser myUser = MainBusiness.getInstance().getconfMyUser();
        if (myUser == null) {
            return;
        }
        if (userId == myUser.getUserId() && myUser.isRoleMainSpeaker()) {
            ShowVideoMessageBean showVideoMessageBean = new ShowVideoMessageBean();
            this.sendLayout(showVideoMessageBean);
        }
    }
}
