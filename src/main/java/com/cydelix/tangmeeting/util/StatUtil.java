/*
 * Collects meeting-client analytics and passes each event as a JSON object to the statistics
 * callback registered with TangInterface. When no callback is registered, the event is dropped.
 * Static setters record per-join context such as link time, audio choice and source UUID, and the
 * join report reads it later. Join timing runs in stages. trackJoinMeetingEventBegin starts the
 * overall and command-line timers. trackGetCmdLineEvent, trackEnterMeetingEventBegin and
 * trackCTSConnectEnd each close one stage and open the next. trackJoinMeetingEventEnd reports
 * every collected duration in one event and resets the per-join state.
 */
package com.cydelix.tangmeeting.util;

import android.text.TextUtils;
import android.view.View;

import com.cydelix.TangSdkApp;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.TangInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatUtil {

    public static String TAG = "StatisUtil";

    public static String RS_SUCCESS = "00000";

    public static final String COPY_FROM_MEETING = "复制邀请信息-会中";
    public static final String COPY_FROM_ONLINE = "复制邀请信息-会前";
    public static final String COPY_FROM_ATTENDEE_PCODE = "参会人密码";
    public static final String COPY_FROM_HOST_PCODE = "主持人密码";

    public static final String SHARE_CHANNEL_WECHAT_MEETING = "微信邀请-会中";
    public static final String SHARE_CHANNEL_WECHAT_ONLINE = "微信邀请";
    public static final String SHARE_CHANNEL_QQ = "QQ邀请-会中";

    public static String JOIN_TYPE_UC_TB = "日程";
    public static String JOIN_TYPE_LINK = "链接入会";
    public static String JOIN_TYPE_VISITOR = "快速入会";
    public static String JOIN_TYPE_LOGIN = "登录入会";

    private static boolean isLogin;

    /**
     * Only the value 1 counts as logged in; any other number, including 0 and negatives, stores
     * false.
     */
    public static void setLoginStatus(int isLogin) {
        StatUtil.isLogin = isLogin == 1;
    }

    private static String pCode;

    public static void setPCode(String pcode) {
        StatUtil.pCode = pcode;
    }

    /**
     * Set externally and cleared by trackShareVideo; while true, trackCloseVideo sends no
     * Close_Video event.
     */
    private static boolean disconnect;

    public static void setDisconnect(boolean dis) {
        StatUtil.disconnect = dis;
    }

    /**
     * Forwards the view tag to the callback; with no callback registered this does nothing.
     */
    public static void setViewID(View view, String page) {
        if (TangInterface.getStatisCallback() != null) {
            TangInterface.getStatisCallback().setViewID(view, page);
        }

    }

    /**
     * Codes 0, 1 and 2 map to the no-audio, VOIP and phone labels; any other code still sends
     * Choose_Audio, but with an empty audio_action.
     */
    public static void trackChooseAudio(int audioType) {
        String res = "";
        switch (audioType) {
            case 0:
                res = "暂不选择语音";
                break;
            case 1:
                res = "VOIP语音";
                break;
            case 2:
                res = "电话语音";
                break;
            default:
                break;
        }
        onEvent("Choose_Audio", "audio_action", res);
    }

    /**
     * Sent as join_from_uuid in the join report and cleared to empty once that report has been
     * built.
     */
    private static String joinFromUUID = "";

    public static void setJoinFromUUID(String uuid) {
        StatUtil.joinFromUUID = uuid;
    }

    /**
     * linkJoinTime is the epoch time in milliseconds taken from the link; linkJoinDuration is how
     * long ago that was when setLinkJoinTime ran.
     */
    private static long linkJoinTime, linkJoinDuration;
    private static final String ACTION_JOIN_MEETING = "Conference_Join", ACTION_AUDIO_CHOOSE = "audioChoose", ACTION_GET_CMDLINE = "getCmdLine",
            ACTION_CONNECT_CTS = "connectCTS", ACTION_AUDIO_CONNECT = "audioConnect";

    /**
     * The string must be a decimal millisecond count, or parseLong throws. Example: a link time
     * 1500 ms before now gives linkJoinDuration 1500, later reported as link_duration "1.500". A
     * null or empty string zeroes both fields, so the join report falls back to the join timer.
     */
    public static void setLinkJoinTime(String linkTimeStr) {
        if (!TextUtils.isEmpty(linkTimeStr)) {
            linkJoinTime = Long.parseLong(linkTimeStr);
            linkJoinDuration = System.currentTimeMillis() - linkJoinTime;
        } else {
            linkJoinTime = 0;
            linkJoinDuration = 0;
        }
    }

    /**
     * -1 means no audio choice was recorded; the join report then leaves out audio_action.
     */
    private static int audioType = -1;

    public static void setAudioType(int type) {
        audioType = type;
    }

    /**
     * Uses its own codes, unlike trackChooseAudio: 1 means switching to phone and 3 means
     * switching to VOIP. Other codes send an empty action.
     */
    public static void trackChangeAudio(int audioType) {
        String action = "";
        switch (audioType) {
            case 1:
                action = "改用电话";
                break;
            case 3:
                action = "改用VOIP语音";
                break;
            default:
                break;
        }
        onEvent("Choose_Audio", "audio_action", action);
    }

    private static String joinMeetingFrom = "";

    /**
     * Both timers share the timeMap, so calling this again before the join ends restarts them from
     * now.
     */
    public static void trackJoinMeetingEventBegin(String joinFrom) {
        trackTimeStart(ACTION_JOIN_MEETING);
        trackTimeStart(ACTION_GET_CMDLINE);
        joinMeetingFrom = joinFrom;
    }

    private static String getCmdLineDuration = "";

    /**
     * Reads and removes the command-line timer. Any nonzero code ends the join at once with a
     * failure report, using cmdline's text as the description. Success opens the audio-choice
     * stage.
     */
    public static void trackGetCmdLineEvent(int errorCode, Object cmdline) {
        getCmdLineDuration = getTrackTimeDuration(ACTION_GET_CMDLINE);
        // 0 means the command line was fetched successfully
        if (errorCode != 0) {
            if (cmdline != null) {
                trackJoinMeetingEventEnd(false, errorCode, cmdline.toString());
            } else {
                trackJoinMeetingEventEnd(false, errorCode, "");
            }
        } else {
            LogUtil.i(TAG, "ACTION_AUDIO_CHOOSE start");
            trackTimeStart(ACTION_AUDIO_CHOOSE);
        }
    }

    /**
     * Closes the audio-choice stage and opens the server-connect stage; if the audio-choice timer
     * was never started, its duration is an empty string.
     */
    public static void trackEnterMeetingEventBegin() {
        trackTimeStart(ACTION_CONNECT_CTS);
        LogUtil.i(TAG, "ACTION_AUDIO_CHOOSE end");
        audioChooseDuration = getTrackTimeDuration(ACTION_AUDIO_CHOOSE);
    }

    private static String audioChooseDuration = "";

    /**
     * Closes the server-connect stage and opens the audio-connect stage, which the join report
     * reads and removes.
     */
    public static void trackCTSConnectEnd() {
        connectCTSDuration = getTrackTimeDuration(ACTION_CONNECT_CTS);
        trackTimeStart(ACTION_AUDIO_CONNECT);
    }

    private static String connectCTSDuration = "";

    public static void trackEnterMeetingEventEnd(boolean isJoinSuccess, int errorCode) {
        trackJoinMeetingEventEnd(isJoinSuccess, errorCode);
    }

    public static void trackJoinMeetingEventEnd(boolean isJoinSuccess, int errorCode) {
        trackJoinMeetingEventEnd(isJoinSuccess, errorCode, "");
    }

    /**
     * Both timers are read and removed first, so they are consumed even when the link time
     * replaces the join duration below.
     */
    public static void trackJoinMeetingEventEnd(boolean isJoinSuccess, int errorCode, String error) {
        String joinMeetingDuration = getTrackTimeDuration(ACTION_JOIN_MEETING);
        String audioConnectDuration = getTrackTimeDuration(ACTION_AUDIO_CONNECT);
        JSONObject json = new JSONObject();
        try {
            json.put("join_from", joinMeetingFrom);
            // On success the error code is an empty string rather than the number passed in.
            if (isJoinSuccess) {
                json.put("join_error_code", "");
            } else {
                json.put("join_error_code", errorCode);
            }
            // When a link time was recorded, join_duration is measured from the link time instead
            // of from the join timer. Example: a link time 5000 ms before now reports
            // join_duration "5.000".
            if (linkJoinDuration > 0) {
                json.put("link_duration", getTrackTimeDuration(linkJoinDuration));
                long joinDuration = System.currentTimeMillis() - linkJoinTime;
                json.put("join_duration", getTrackTimeDuration(joinDuration));

            } else {
                json.put("join_duration", joinMeetingDuration);
            }
            json.put("join_from_uuid", joinFromUUID);

            json.put("is_joined", isJoinSuccess);
            // 52229 is the error code reported when an upgrade is required
            json.put("is_upgrade", 52229 == errorCode);
            // connected_duration and choose_voice_duration are empty when their stage was not
            // reached after the previous report reset them.
            json.put("request_duration", getCmdLineDuration);
            json.put("connected_duration", connectCTSDuration);
            json.put("choose_voice_duration", audioChooseDuration);
            json.put("audio_connect_duration", audioConnectDuration);
            // Adds code 3, active dial-in, beyond trackChooseAudio's mapping. A non-negative code
            // with no label adds no key.
            if (audioType >= 0) {
                String audioAction = "";
                switch (audioType) {
                    case 0:
                        audioAction = "暂不选择语音";
                        break;
                    case 1:
                        audioAction = "VOIP语音";
                        break;
                    case 2:
                        audioAction = "电话语音";
                        break;
                    case 3:
                        audioAction = "主动呼入";
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(audioAction)) {
                    json.put("audio_action", audioAction);
                }
            }
            if (!TextUtils.isEmpty(error)) {
                json.put("description", error);
            }
            onEvent(ACTION_JOIN_MEETING, json);
        } catch (JSONException e) {
            LogUtil.i(TAG, e.getMessage(), e);
        } finally {
            setJoinFromUUID("");
            setLinkJoinTime("");
            connectCTSDuration = "";
            audioChooseDuration = "";
            audioType = -1;
        }
    }

    public static void trackShareScreen() {
        onEvent("Share_Content", "share_type", "Android手机共享");
    }

    private static final String ACTION_CLOSE_VIDEO = "Close_Video";

    /**
     * Starts the video timer and clears disconnect, so the matching close is reported.
     */
    public static void trackShareVideo() {
        onEvent("Open_Video");
        trackTimeStart(ACTION_CLOSE_VIDEO);
        disconnect = false;
    }

    /**
     * While disconnect is true, the Close_Video timer entry stays in the map until the next
     * trackShareVideo overwrites its start time.
     */
    public static void trackCloseVideo() {
        if (disconnect) {
            return;
        }
        String videoDuration = getTrackTimeDuration(ACTION_CLOSE_VIDEO);
        onEvent(ACTION_CLOSE_VIDEO, "video_duration", videoDuration);
    }

    /**
     * Reports the attendee count with an on or off label, depending on isMuteAll.
     */
    public static void trackMuteAll(int allMeetingAttendee, boolean isMuteAll) {
        JSONObject json = new JSONObject();
        try {
            json.put("number_of_people", allMeetingAttendee);
            String content = "";
            if (isMuteAll) {
                content = "开启全体静音";
            } else {
                content = "取消全体静音";
            }
            json.put("action_content", content);
            onEvent("MuteALL", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackInvite() {
        onEvent("Click_Invited");
    }

    /**
     * Reason 0 reports a network error and 1 a server error; any other reason sends nothing.
     */
    public static void trackMeetingReconnect(int reason) {
        if (0 == reason) {
            onEvent("Reconnect", "error_code", "网络异常");
        } else if (1 == reason) {
            onEvent("Reconnect", "error_code", "服务器错误");
        }
    }

    /**
     * Sends empty conference ids and calls the callback directly, so onEvent adds no ids or user
     * fields.
     */
    public static void trackCopyInvitationOnline(String from) {

        JSONObject json = new JSONObject();
        try {
            json.put("conference_id", "");
            json.put("eventid", "");
            json.put("temp_conference_id", "");
            json.put("copy_from", from);
            if (TangInterface.getStatisCallback()!=null) {
                TangInterface.getStatisCallback().onTrackEvent("Copy_Invite", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes ids from the current command line but skips onEvent, so role and user fields are not
     * added.
     */
    public static void trackCopyInvitationMeeting(String from) {

        JSONObject json = new JSONObject();
        try {
            json.put("conference_id", TangSdkApp.getmCmdLine().getCid());
            json.put("eventid", "");
            json.put("temp_conference_id", TangSdkApp.getmCmdLine().getConfId());
            json.put("copy_from", from);
            if (TangInterface.getStatisCallback()!=null) {
                TangInterface.getStatisCallback().onTrackEvent("Copy_Invite", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built like the in-meeting copy event: command-line ids and the channel label, sent straight
     * to the callback.
     */
    public static void trackShare(String channel) {

        JSONObject json = new JSONObject();
        try {

            json.put("conference_id", TangSdkApp.getmCmdLine().getCid());

            json.put("eventid", "");

            json.put("temp_conference_id", TangSdkApp.getmCmdLine().getConfId());

            json.put("share_channel", channel);

            if (TangInterface.getStatisCallback()!=null) {
                TangInterface.getStatisCallback().onTrackEvent("Share_Conference", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an event with no fields of its own; onEvent still adds the conference ids.
     */
    private static void onEvent(String eventId) {
        JSONObject json = new JSONObject();
        try {
            onEvent(eventId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a single key and value; a JSONException from put or onEvent is caught and printed.
     */
    private static void onEvent(String eventId, String key, Object value) {

        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            onEvent(eventId, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Common sink for most events. Conference ids are always written and overwrite any same keys
     * the caller set. Role and user ids are added only when a conference is active and the own
     * user is known. For example, a master user is labelled as host. JSONException goes back to
     * the caller.
     */
    private static void onEvent(String eventId, JSONObject json) throws JSONException {
        json.put("conference_id", TangSdkApp.getmCmdLine().getCid());
        json.put("temp_conference_id", TangSdkApp.getmCmdLine().getConfId());
        if (MainBusiness.getInstance().isInConf()) {
            if (MainBusiness.getInstance().getconfMyUser() != null) {
                json.put("conference_status", TangSdkApp.getmCmdLine().isMaster() ? "主持人" : "参会人");
                json.put("ums_user_id", TangSdkApp.getmCmdLine().getPuid());
                json.put("temp_user_id", TangSdkApp.getmCmdLine().getUserId());
            }
        }
        if (TangInterface.getStatisCallback() != null) {
            TangInterface.getStatisCallback().onTrackEvent(eventId, json);
        }
    }

    /**
     * Overwrites any earlier start time for the same name.
     */
    private static void trackTimeStart(String eventId) {
        timeMap.put(eventId, System.currentTimeMillis());
    }

    /**
     * Returns elapsed seconds with three decimals, for example start 1000 and end 3250 gives
     * "2.250". The entry is removed, so each start is read once. The result is empty when no timer
     * exists or the clock did not advance. The fixed locale keeps the format the same whatever the
     * device locale.
     */
    private static String getTrackTimeDuration(String eventId) {
        String duration = "";
        if (timeMap.containsKey(eventId)) {
            long endTime = System.currentTimeMillis(), startTime = timeMap.get(eventId);
            if (endTime > startTime) {
                duration = String.format(Locale.CHINA, "%.3f", (endTime - startTime) / 1000f);
            }
            timeMap.remove(eventId);
        }
        return duration;
    }

    /**
     * Formats a plain millisecond count the same way, for example 1500 gives "1.500". There is no
     * check, so a negative count gives a negative string.
     */
    private static String getTrackTimeDuration(long millisecond) {
        return String.format(Locale.CHINA, "%.3f", (millisecond) / 1000f);
    }

    /**
     * Start times in epoch milliseconds, keyed by action name; each entry lasts from
     * trackTimeStart until its first duration read.
     */
    private static Map<String, Long> timeMap = new HashMap<String, Long>();
}
