/*
 * A two-sided contract between the meeting screen and its presenter. The presenter listens to the
 * SDK's conference, audio and media events and turns them into calls on View. The view sends user
 * actions such as leaving, sharing video, choosing audio and managing the user list back through
 * Presenter. Because the view can be swapped for MeetingViewReplacement, every View call has to be
 * meaningful with no screen behind it.
 */
package com.cydelix.tangmeeting.meeting;

import android.content.Context;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.ISdkAudioListener;
import com.cydelix.client.tangsdkwapper.ISdkConfListener;
import com.cydelix.client.tangsdkwapper.ISdkMediaListener;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;

import java.util.List;

/**
 * The meeting screen (MeetingFragment, or MeetingViewReplacement while minimised) and its
 * presenter, which hears every callback of the conference.
 */
public interface MeetingContract {

    /**
     * Implementations need not show anything. The minimised view leaves most methods empty,
     * returns false from showAlert and returns null from getCallingNumber and getHandupItemState,
     * so presenter code has to accept those answers.
     */
    interface View {
        void setPresenter(Presenter presenter);

        void initAudioMenu();

        void updateAudioBtnAndMenu(CbTangUser.PropertyChangeType changeType);

        /**
         * Types: 0, 1, 3 a tip for 3 seconds, 2 the speaking names, 4 the network warning, 5 and 6
         * a call error (10 and 3 seconds).
         */
        void showTip(int type, String text);

        /**
         * The minimised view always returns false, because it shows nothing.
         */
        boolean showAlert(String msg);

        void showTimerAlert(String msg);

        void showTimerAlert(String msg, int drawableId);

        void showPermissionAlert(String msg);

        void showQsAlertDialog(DialogConfig config);

        void showSelfMuteAlert();

        void showConfFullDialog();

        void showAudioChoose(boolean warning, String info);

        void showVideoTip(boolean isOn);

        void hideVideoTip();

        void setVideoHandled();

        void showPstnChanging(String phoneNum);

        void hidePstnChanging();

        void changeToPstn();

        /**
         * May return null: the minimised view has no number to give.
         */
        String getCallingNumber();

        void updateLoudspeakerStatus(boolean isLoudspeaker);

        void onConfMuteStatusChanged(boolean muted);

        /**
         * 0 joining, 1 in the meeting, 2 leaving, 3 left, 4 disconnected, 5 reconnected.
         */
        void onMeetingStateChanged(int status);

        /**
         * In the minimised view this ends the meeting through Presenter.exitMeeting.
         */
        void onJoinConfFailed(int err, String message);

        /**
         * The minimised view shows the error message as a toast and then exits the meeting.
         */
        void exitMeetingWithCallError(CallErrorBean callErrorBean);

        void onUserRemoved(long uid);

        /**
         * The minimised view uses this to stop the presenter and release the conference and its
         * services, since no screen is there to do that work.
         */
        void closePage();

        void reconnect();

        void changeScreenOrientation(int switchTo);

        void showNotification();

        void closeAudioAnim();

        void showUserList();

        void closeUserList(boolean isShowMeetingTool);

        void previewVideoBeforeShare(String msg, boolean closePrivew, boolean forceOpen);

        void startShareMyVideo(boolean ignoreHostControl);

        /**
         * The minimised view passes this straight on to the presenter's stopShareMyVideo, so the
         * conference still stops the video.
         */
        void stopShareMyVideo();

        void hideSharePointer();

        void onDesktopShareStopped();

        void minimize(Context context);

        /**
         * May return null when no bottom menu is on screen, as in the minimised view.
         */
        BottomMenuItem.STATE getHandupItemState();

        void setHandupItemState(BottomMenuItem.STATE state);
    }

    /**
     * Because it is an ISdkConfListener, ISdkAudioListener and ISdkMediaListener, one presenter
     * object receives the SDK's conference, audio and media callbacks. The methods below are the
     * ones the view drives.
     */
    interface Presenter extends ISdkConfListener, ISdkAudioListener, ISdkMediaListener {
        /**
         * MeetingViewReplacement.closePage calls stop before it removes the presenter from
         * MainBusiness.
         */
        void start();

        void stop();

        void onCbUserAdded(CbTangUser user);

        void onCbUserRemoved(CbTangUser user);

        void onCbUserPropertyChanged(CbTangUser user);

        void setHandled(boolean handled);

        void setAudioTypeChanged(boolean audioTypeChanged, int muteState);

        void openUserList();

        void closeUserList();

        void reconnect();

        void onReconnecteFailed();

        void onNetworkDisconnect();

        void onSyncVideoBtnClick(CbTangUser user);

        void onVideoBtnClickWithVideoMonitor();

        void setShowHandupCancelAlert(boolean showHandupCancelAlert);

        void exitMeeting();

        void endMeeting();

        void leaveConf();

        void endConf();

        void setNeedShowMeetingEndAlert(boolean needShowMeetingEndAlert);

        void startShareMyViedo();

        void stopShareMyVideo();

        void stopShareDesktop();

        void startViewVideo(long userId);

        void stopViewVideo(long userId);

        void addManualVideo(long userId);

        void removeManualVideo(long userId);

        void setShowingVideo(long[] videos);

        void onVideoMideaMax(long userId);

        void multiCall(List<BeanCollection> contacts);

        void startVoip();

        void startPstn();

        void callin();

        void setChangingVoip();

        void setCallNumber(String callNumber);

        void setCallMode(int callMode);

        void onAudioAnimClosed();

        void onUserNumberChanged(int number);

        void onPhoneStateChanged(int callState, String phone);

        void setMeetingStatus(int meetingStatus);

        int getMeetingStatus();

        void saveMediaContent();

        void setDegradedMySelf(boolean degrade);

        void setHardwareOffline(boolean isOffline);
    }
}
