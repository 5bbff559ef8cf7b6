/*
 * Keeps all join state in static fields. joinConference cancels a join still marked entering,
 * replaces currentControl and sets entering; something must later call setEntering(false), since
 * joinConference only sets it. The feature queries read the ConferenceReq that the current control
 * kept. isConferenceCreated and maximize ask MainBusiness instead.
 */
package com.cydelix.sdk;

import android.content.Context;
import android.view.View;

import com.cydelix.client.bean.JoinConfExtra;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.util.ActivityUtils;

import org.json.JSONObject;

/**
 * The module's entry for its host: joins a meeting through a ConferenceControl, which stays the
 * current one until the next join, and answers what the meeting screens ask about the join.
 */
public class TangInterface {

    private static final String TAG = "TangInterface";

    /**
     * Meeting states reported to the host once it is in a meeting.
     */
    public enum MeetingStatus {
        LEAVE, END, HOST_END_MEETING, OFFLINE, RE_ONLINE
    }

    /**
     * The host's statistics hook.
     */
    public interface StatisCallback {
        void onTrackEvent(String eventId, JSONObject json);

        void setViewID(View view, String page);
    }

    /**
     * The host's invitation hook, told the number of attendees.
     */
    public static SdkInvitationCallImpl mInvitationCall;

    /**
     * Read through getStatisCallback, which returns null while none is held.
     */
    private static StatisCallback statisCallback;
    /**
     * Created once with the class; config() always returns this same instance, so a change made
     * through it is seen everywhere.
     */
    private static final SDKConfig sdkConfig = new SDKConfig();
    private static ConferenceControl currentControl;
    /**
     * True from joinConference until setEntering(false). Together with currentControl, it decides
     * whether a new join first cancels the old one.
     */
    private static boolean entering = false;

    /**
     * Joins the meeting the request names; the callback gets the result once the meeting screen
     * is reached or the join failed. A join still in progress is cancelled first.
     */
    public static void joinConference(Context context, ConferenceReq req, TangCallback<MeetingCallBackData> callback) {
        // The old control is cancelled only while entering is still true; after
        // setEntering(false), it is simply replaced.
        if (entering && currentControl != null) {
            LogUtil.i(TAG, "joinConference: cancel the join in progress");
            currentControl.cancelEnterMeeting();
        }
        // A fresh control for every join, so an earlier join's callback is never reused.
        currentControl = new ConferenceControl(context, callback);
        // Set before joinMeeting runs, so isEntering reports true while the join is in progress.
        entering = true;
        currentControl.joinMeeting(req, true);
    }

    public static ConferenceControl getCurrentControl() {
        return currentControl;
    }

    public static boolean isEntering() {
        return entering;
    }

    public static void setEntering(boolean isEntering) {
        entering = isEntering;
    }

    /**
     * Whether this device holds a meeting, joined or being joined.
     */
    public static boolean isConferenceCreated() {
        return MainBusiness.getInstance().isInConf();
    }

    public static SDKConfig config() {
        return sdkConfig;
    }

    public static StatisCallback getStatisCallback() {
        return statisCallback;
    }

    /**
     * Whether the current join uses a QsEye camera as its video.
     */
    public static boolean isJoinHardware() {
        JoinConfExtra extra = currentExtra();
        // Join type 1 is the hardware join. A missing control, request or extra counts as false.
        return extra != null && extra.getJoinType() == 1;
    }

    public static String getCurrentSerailNumber() {
        JoinConfExtra extra = currentExtra();
        return extra == null ? null : extra.getSerialNumber();
    }

    /**
     * Brings the meeting screen back from a floating window.
     */
    public static void maximize(Context context) {
        // Does nothing when MainBusiness reports no meeting.
        if (isConferenceCreated()) {
            ActivityUtils.gotoMeetingPage(context);
        }
    }

    /**
     * Null at every missing link: no control yet, a control without a request, or a request
     * without an extra.
     */
    private static JoinConfExtra currentExtra() {
        if (currentControl == null || currentControl.getConferenceReq() == null) {
            return null;
        }
        return currentControl.getConferenceReq().getJoinConfExtra();
    }
}
