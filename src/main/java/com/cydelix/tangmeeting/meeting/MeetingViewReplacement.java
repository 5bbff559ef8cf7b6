/*
 * Stands in for the meeting View while no screen is shown. Almost every call has an empty body.
 * The few calls that end or change the meeting go to the presenter held by MainBusiness: a failed
 * join or a call error exits the meeting, and stopping one's own video is passed on. closePage
 * performs the teardown that a visible screen would do, and releases the conference last.
 */
package com.cydelix.tangmeeting.meeting;

import android.content.Context;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.tangmeeting.bean.CallErrorBean;
import com.cydelix.tangmeeting.components.DialogConfig;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.meeting.menu.BottomMenuItem;
import com.cydelix.tangmeeting.meeting.permission.FloatWindowManager;
import com.cydelix.tangmeeting.meeting.sharevideo.GnetPlayerManager;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.qseye.scan.QsEyeService;

/**
 * The meeting "screen" while the meeting runs minimised in the floating window: it shows nothing,
 * but a failed call and the end of the meeting still end it properly.
 */
public class MeetingViewReplacement implements MeetingContract.View {

    /**
     * The presenter swaps this view in itself without setPresenter, so the running presenter is
     * MainBusiness's one.
     */
    private MeetingContract.Presenter presenter() {
        return MainBusiness.getInstance().getMeetingPresenter();
    }

    @Override
    public void setPresenter(MeetingContract.Presenter presenter) {
    }

    @Override
    public void initAudioMenu() {
    }

    @Override
    public void updateAudioBtnAndMenu(CbTangUser.PropertyChangeType changeType) {
    }

    @Override
    public void showTip(int type, String text) {
    }

    @Override
    public boolean showAlert(String msg) {
        // Nothing was shown, so the answer is false.
        return false;
    }

    @Override
    public void showTimerAlert(String msg) {
    }

    @Override
    public void showTimerAlert(String msg, int drawableId) {
    }

    @Override
    public void showPermissionAlert(String msg) {
    }

    @Override
    public void showQsAlertDialog(DialogConfig config) {
    }

    @Override
    public void showSelfMuteAlert() {
    }

    @Override
    public void showConfFullDialog() {
    }

    @Override
    public void showAudioChoose(boolean warning, String info) {
    }

    @Override
    public void showVideoTip(boolean isOn) {
    }

    @Override
    public void hideVideoTip() {
    }

    @Override
    public void setVideoHandled() {
    }

    @Override
    public void showPstnChanging(String phoneNum) {
    }

    @Override
    public void hidePstnChanging() {
    }

    @Override
    public void changeToPstn() {
    }

    @Override
    public String getCallingNumber() {
        // No dialled number is on screen here, so callers get null rather than a string.
        return null;
    }

    @Override
    public void updateLoudspeakerStatus(boolean isLoudspeaker) {
    }

    @Override
    public void onConfMuteStatusChanged(boolean muted) {
    }

    @Override
    public void onMeetingStateChanged(int status) {
    }

    @Override
    public void onJoinConfFailed(int err, String message) {
        // Needs a presenter registered in MainBusiness when this arrives; only closePage checks
        // for null.
        presenter().exitMeeting();
    }

    @Override
    public void exitMeetingWithCallError(CallErrorBean callErrorBean) {
        // The message goes out as a toast on the application context, since there is no screen to
        // hold a dialog.
        QsToast.show(TangSdkApp.getAppContext(), callErrorBean.getErrorMsg());
        presenter().exitMeeting();
    }

    @Override
    public void onUserRemoved(long uid) {
    }

    /**
     * The meeting is over while minimised: what the meeting screen would let go is let go here.
     */
    @Override
    public void closePage() {
        MeetingContract.Presenter presenter = presenter();
        // With no presenter registered this returns at once. That also makes a second closePage do
        // nothing, because the first one clears the presenter below.
        if (presenter == null) {
            return;
        }
        // The presenter is stopped first, then removed from MainBusiness together with the
        // user-list presenter.
        presenter.stop();
        MainBusiness.getInstance().setMeetingPresenter(null);
        MainBusiness.getInstance().setUserListPresenter(null);
        // Sync, the video player, the audio manager and the floating window are released before
        // the services are stopped.
        SyncService.get().release();
        GnetPlayerManager.instance().releaseNiceVideoPlayer();
        GnetPlayerManager.instance().releaseAudioManager();
        FloatWindowManager.getInstance().release();
        Context context = TangSdkApp.getAppContext();
        // Both services are stopped through the application context. Stopping a service that is
        // not running does nothing.
        context.stopService(new android.content.Intent(context, QsEyeService.class));
        context.stopService(new android.content.Intent(context, MeetingService.class));
        // The conference is released as the last step, after everything that may still use it has
        // been let go.
        MainBusiness.getInstance().releaseConf();
    }

    @Override
    public void reconnect() {
    }

    @Override
    public void changeScreenOrientation(int switchTo) {
    }

    @Override
    public void showNotification() {
    }

    @Override
    public void closeAudioAnim() {
    }

    @Override
    public void showUserList() {
    }

    @Override
    public void closeUserList(boolean isShowMeetingTool) {
    }

    @Override
    public void previewVideoBeforeShare(String msg, boolean closePrivew, boolean forceOpen) {
    }

    @Override
    public void startShareMyVideo(boolean ignoreHostControl) {
    }

    @Override
    public void stopShareMyVideo() {
        // Stopping one's own video still has to reach the conference, so the call is passed on
        // rather than dropped.
        presenter().stopShareMyVideo();
    }

    @Override
    public void hideSharePointer() {
    }

    @Override
    public void onDesktopShareStopped() {
    }

    @Override
    public void minimize(Context context) {
    }

    @Override
    public BottomMenuItem.STATE getHandupItemState() {
        // No menu is on screen, so there is no state to report.
        return null;
    }

    @Override
    public void setHandupItemState(BottomMenuItem.STATE state) {
    }
}
