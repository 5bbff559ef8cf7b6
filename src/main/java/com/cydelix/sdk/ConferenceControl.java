/*
 * Runs the SDK's join-conference flow. joinMeeting validates the request and may bring an already
 * running meeting to the front. Otherwise it builds an SDKJoinConferenceReq and either prompts for
 * a display name or calls doJoinMeeting. A successful join response is parsed into a CmdlineBean,
 * the voice-type settings are reconciled, and a meeting-info request follows; its success starts
 * TransitActivity to enter the meeting and fetches secondary data. Dialogs, toasts and the name
 * prompt are shown through TransitActivity, and their button presses come back through
 * handleAlertCallback, which finds the matching AlertCallback in callbackMap by code. Every
 * success or error result passes through doJoinConferenceCallback, which clears the entering flag,
 * calls mCallback and empties callbackMap.
 */
package com.cydelix.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.http.biz.req.JoinConferenceReq;
import com.cydelix.http.biz.req.MeetingInfoReq;
import com.cydelix.http.biz.req.SecondaryDataReq;
import com.cydelix.http.biz.req.StopConferenceRequest;
import com.cydelix.http.biz.resp.SecondaryDataResp;
import com.cydelix.http.subscriber.BaseSubscriber;
import com.cydelix.http.subscriber.JoinConferSubscriber;
import com.cydelix.http.util.HttpMethods;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.bean.CmdlineBean;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.cydelix.tangmeeting.util.VerifyUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance carries the state of a join attempt: the caller's request, the built SDK request,
 * the live subscribers and the pending dialog handlers. Each joinMeeting call overwrites these
 * fields, and doJoinMeeting retries reuse them.
 */
public class ConferenceControl<T> {
    /**
     * Minimum gap in milliseconds between two processed join successes. A success that arrives
     * within 1000 ms of the last processed one is skipped by the check in doJoinMeeting.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private static final String TAG = "ConferenceControl";
    /**
     * Time in milliseconds of the last processed join success. It starts at 0, so the first
     * success always passes the 1000 ms gap.
     */
    private long lastClickTime = 0;
    private Context mContext;
    /**
     * Set to true when the name prompt is confirmed with a button press.
     */
    private boolean inputName = false;
    private ConferenceReq conferenceReq;
    private SDKJoinConferenceReq sdkJoinConferenceReq;
    private JoinConferSubscriber joinConferSubscriber;
    private BaseSubscriber<MeetingInfoResp> meetingInfoReqSubscriber;
    private TangCallback<MeetingCallBackData> mCallback;//入会返回的callback

    /**
     * Pending dialog handlers keyed by the code sent to TransitActivity: 0 is the name prompt, and
     * error codes key alerts and toasts. doJoinConferenceCallback and cancelEnterMeeting clear it,
     * so a later button press finds no entry and takes the cancel path in handleAlertCallback.
     */
    private Map<Integer, AlertCallback> callbackMap;

    /**
     * The callback receives every join result built by setErrorCallback and setSuccessCallback.
     */
    public ConferenceControl(Context context, TangCallback<MeetingCallBackData> callback) {
        mCallback = callback;
        mContext = context;
        callbackMap = new HashMap<>();
    }

    /**
     * 取消入会
     */
    public void cancelEnterMeeting() {
        // Drops pending dialog handlers first, so any dialog answered after cancelling only
        // reports a cancel.
        callbackMap.clear();
        // Either subscriber is null until its request has been created, so each is checked before
        // unsubscribing.
        if (joinConferSubscriber != null)
            HttpMethods.getInstance().unSubscribe(joinConferSubscriber);
        if (meetingInfoReqSubscriber != null)
            HttpMethods.getInstance().unSubscribe(meetingInfoReqSubscriber);
        // Reports the cancel code 15007 to the caller.
        setCancelJoinErrorCallback();
    }

    //检测是否重复打开同一个会议
    boolean isSameConference(MeetingInfoResp resp, String userId) {
        boolean isSamePcode1 = TextUtils.equals(resp.getPcode1(), conferenceReq.getPcode());

        // An empty userId and "0" both count as no user id.
        boolean hasUserId = !TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0");

        if (isSamePcode1 && TangSdkApp.getmCmdLine().isMyConf()) {
            // 可状态下，usrId为空 或者 0 都符合条件的
            return (!hasUserId) || (TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), userId));
        }

        boolean isSamePcode2 = isSamePcode1 || TextUtils.equals(resp.getPcode2(), conferenceReq.getPcode());
        boolean isSameUerId;
        if (!TextUtils.isEmpty(TangSdkApp.getmCmdLine().getPuid()) && !TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), "0")) {
            isSameUerId = TextUtils.equals(TangSdkApp.getmCmdLine().getPuid(), userId);
        } else {
            isSameUerId = TextUtils.isEmpty(userId) || TextUtils.equals(userId, "0");
        }
        if (isSamePcode2 && isSameUerId) {
            return true;
        }
        return false;
    }

    /**
     * 调度入会
     *
     * @param conferenceReq
     * @param isCheck       是否检测同一个会议
     */
    public void joinMeeting(ConferenceReq conferenceReq, boolean isCheck) {
        // Stored before anything else because isSameConference, the retries and the error handlers
        // all read this field.
        this.conferenceReq = conferenceReq;

        String newName = conferenceReq.getName();
        // The name is validated only when given; an empty name passes here and may lead to the
        // name prompt further down.
        if (!TextUtils.isEmpty(newName)) {
            if (!VerifyUtil.isVaildUserName(newName)) {
                // Rejected with 40012 through mCallback; no request is sent.
                setErrorCallback(40012, mContext.getString(R.string.gnet_sdk_error_contains_illegal_characters), null);
                return;
            }
        }
        // The redirect check runs only when the caller asks for it, a conference already exists
        // and meeting info was stored by an earlier successful join. In any other case the normal
        // join continues.
        if (isCheck && TangInterface.isConferenceCreated()) {
            MeetingInfoResp infoResp = SpfUtil.getInstance(mContext).getMeetingInfoData();
            if (infoResp != null) {
                Intent intent = new Intent(mContext, MeetingActivity.class);
                // Same conference: the existing MeetingActivity is brought to the top with
                // exitMeeting false, and the caller gets the cancel code 15007. Different
                // conference: the activity is reordered to the front with exitMeeting true, the
                // entering flag and pending handlers are cleared, and no result is reported to
                // mCallback here.
                if (isSameConference(infoResp, conferenceReq.getUserId())) {//是同一个会议
                    intent.putExtra("exitMeeting", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setCancelJoinErrorCallback();
                } else {
                    intent.putExtra("exitMeeting", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    TangInterface.setEntering(false);
                    callbackMap.clear();
                }
                mContext.startActivity(intent);
                // No join request is sent in either redirect case.
                return;
            }
        }

        // Joining is refused on x86 devices with code 40020.
        if (SystemUtils.isX86()) {
            setErrorCallback(40020, mContext.getString(R.string.e50707), null);
            return;
        }


        // The built request is kept in a field because doJoinMeeting and every retry or
        // name-prompt path rebuild the HTTP request from it.
        sdkJoinConferenceReq = new SDKJoinConferenceReq();
        sdkJoinConferenceReq.setPcode(conferenceReq.getPcode());
        sdkJoinConferenceReq.setUserId(conferenceReq.getUserId());
        sdkJoinConferenceReq.setEmail(conferenceReq.getEmail());
        sdkJoinConferenceReq.setName(conferenceReq.getName());
        sdkJoinConferenceReq.setIconUrl(conferenceReq.getIconUrl());
        // tempUserId is the user id saved after an earlier successful join (see the put in
        // doJoinMeeting). It defaults to "" on the first join.
        String tempUserId = (String) SharedUtils.get(mContext, "tempUserId", "");
        sdkJoinConferenceReq.setTempUserId(tempUserId);
        LogUtil.i(TAG, "tempUserId--->" + sdkJoinConferenceReq.getTempUserId());
        sdkJoinConferenceReq.setFrom(conferenceReq.getFrom());
        sdkJoinConferenceReq.setConferenceId(conferenceReq.getConferenceId());
        sdkJoinConferenceReq.setUcDomain(conferenceReq.getUcDomain());
        // The first attempt uses join type 0. The 50731 and 50734 dialogs retry with 2, and the
        // 50732 dialog retries with 1.
        sdkJoinConferenceReq.setJoinConfType(0);
        sdkJoinConferenceReq.setAppId(6);
        sdkJoinConferenceReq.setExtPrama(conferenceReq.getExtParam());
        sdkJoinConferenceReq.setReqFrom("phoneSDK");
        boolean showInputName = conferenceReq.isShowInputName();
        // loginStatus is 1 when the caller disabled the name prompt and 0 when it is enabled. The
        // same rule is repeated for statistics in doJoinMeeting.
        sdkJoinConferenceReq.setLoginStatus((!showInputName) ? 1 : 0);
        // The prompt appears only when the name is empty and the prompt is enabled. An empty name
        // with the prompt disabled joins directly.
        if (TextUtils.isEmpty(conferenceReq.getName()) && conferenceReq.isShowInputName()) {//没有用户名，需要用户输入用户名
            showInputName();
        } else {
            doJoinMeeting();
        }
    }

    /**
     * 调用接口，加入会议
     */
    public void doJoinMeeting() {
        // Builds a fresh JoinConferenceReq from sdkJoinConferenceReq on each call, so a retry
        // picks up a changed join type or input name. joinMeeting must have run first, because
        // both conferenceReq and sdkJoinConferenceReq are read here.
        JoinConferenceReq joinConferenceReq = new JoinConferenceReq(sdkJoinConferenceReq);
        joinConferenceReq.setDeviceInfo(conferenceReq.getDeviceInfo());
        StatUtil.trackJoinMeetingEventBegin(conferenceReq.getJoinFrom());
        StatUtil.setJoinFromUUID(conferenceReq.getJoinFromUUID());
        StatUtil.setLinkJoinTime(conferenceReq.getLinkJoinTime());
        StatUtil.setLoginStatus(!conferenceReq.isShowInputName() ? 1 : 0);
        StatUtil.setPCode(conferenceReq.getPcode());
        // Replaces any earlier subscriber, so cancelEnterMeeting can only unsubscribe the most
        // recent join request.
        joinConferSubscriber = new JoinConferSubscriber() {
            @Override
            public void onSuccess(Object data) {
                // The success payload is cast to the conference call string; an empty string ends
                // the join with 40010.
                String confCallStr = (String) data;
                if (TextUtils.isEmpty(confCallStr)) {
                    setErrorCallback(40010, TangSdkApp.getAppContext().getString(R.string.gnet_main_conf_call_string_failed), null);
                    return;
                }
                // The raw call string is stored and parsed against the request, and the result
                // updates the global config before the null check below.
                ConferenceContext.getInstance().setConfCallStringData(confCallStr);
                CmdlineBean cmdLineData = CmdlineBean.parse(confCallStr, conferenceReq);
                //更新QsConfig对象
                TangSdkApp.getQsConfig().update(cmdLineData);

                // Example: a success processed at 4500 ms followed by another at 5000 ms gives 500
                // ≤ 1000, so the second is skipped and reports no result.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    if (cmdLineData != null) {
                        // The requested allowed voice types must be a subset of those from the
                        // command line; otherwise the join ends with 17000.
                        if (!checkAllowUserChooseVoiceType(conferenceReq.getAllowUserChooseVoiceType())) {
                            settingInvalid();
                            return;
                        }
                        // Nil keeps the command line's own value; any other value overrides it.
                        if (conferenceReq.getAllowUserChooseVoiceType() != AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil) {
                            TangSdkApp.getmCmdLine().setAllowUserChooseVoiceType(conferenceReq.getAllowUserChooseVoiceType());
                        }
                        // Without a caller preference, checkAudioPreferType may pick VOIP from the
                        // command-line settings.
                        if (conferenceReq.getPreferredVoiceType() == PreferredVoiceType.NONE) {
                            checkAudioPreferType();
                        } else {
                            LogUtil.i(TAG, "SDK user has set preferred voice type");
                        }
                        AllowUserChooseVoiceType realAllowType = TangSdkApp.getmCmdLine().getAllowUserChooseVoiceType();
                        PreferredVoiceType expectedJoinVoiceType = conferenceReq.getPreferredVoiceType();
                        // A preferred type outside the allowed set is replaced: PSTN when
                        // checkAudioSelectType is not 1, and VOIP when it is 1.
                        if (!inRangWithJoinVoiceType(expectedJoinVoiceType, realAllowType)) {
                            if (TangSdkApp.getmCmdLine().checkAudioSelectType() != 1) {
                                conferenceReq.setPreferredVoiceType(PreferredVoiceType.PSTN);
                            } else {
                                conferenceReq.setPreferredVoiceType(PreferredVoiceType.VOIP);
                            }
                        }
                        // Saves the returned user id so that the next joinMeeting sends it as
                        // tempUserId.
                        SharedUtils.put(mContext, "tempUserId", cmdLineData.getUserId());
                        // The huid from the command line is parsed as an int, so a non-numeric
                        // huid throws here. The app id matches the 6 set on the join request.
                        MeetingInfoReq meetingInfoReq = new MeetingInfoReq(Integer.parseInt("6"),
                                cmdLineData.getCid(), cmdLineData.getConfId(), Integer.parseInt(cmdLineData.getHuid()),
                                cmdLineData.getUserId(), 0, sdkJoinConferenceReq.getPcode(), "zh_CN", 60 * 1000);
                        meetingInfoReqSubscriber = new BaseSubscriber<MeetingInfoResp>() {

                            @Override
                            public void onSuccess(MeetingInfoResp resp) {
                                // The stored response is what a later joinMeeting compares in
                                // isSameConference, and pcode2 is saved as the invitation pcode.
                                if (resp != null) {
                                    SpfUtil.getInstance(TangSdkApp.getAppContext()).setMeetingInfoData(resp);
                                    ConferenceContext.getInstance().setInvitationPcode(resp.getPcode2());
                                    onGetMeetingInfoComplete();
                                } else {
                                    // A null response ends the join with 40011.
                                    StatUtil.trackGetCmdLineEvent(40011, "");
                                    setErrorCallback(40011, mContext.getString(R.string.gnet_join_failed_conference_info_failed),
                                            null);
                                }
                            }

                            @Override
                            public void onFailed(int code, String message, Object data) {
                                // Negative codes are tracked with the raw data and others with the
                                // message; the caller gets the code and message unchanged.
                                if (code < 0) {
                                    StatUtil.trackGetCmdLineEvent(code, data);
                                } else {
                                    StatUtil.trackGetCmdLineEvent(code, message);
                                }
                                setErrorCallback(code, message, null);
                            }
                        };
                        // The request is sent only while TangInterface reports entering.
                        // doJoinConferenceCallback and the redirect in joinMeeting clear that
                        // flag, so a cancelled or finished join sends nothing further.
                        if (TangInterface.isEntering())
                            HttpMethods.getInstance().getMeetingInfo(meetingInfoReq, meetingInfoReqSubscriber);
                    } else {
                        // A call string that could not be parsed ends the join with 40010.
                        StatUtil.trackGetCmdLineEvent(40010, "");
                        setErrorCallback(40010, mContext.getString(R.string.gnet_main_conf_call_string_failed), null);
                    }
                }
            }

            // Variant with a full description: positive codes are tracked with fullDesc instead of
            // the message.
            @Override
            public void onFailed(int code, String message, Object data, String fullDesc) {
                if (code < 0) {
                    StatUtil.trackGetCmdLineEvent(code, data);
                } else {
                    StatUtil.trackGetCmdLineEvent(code, fullDesc);
                }
                handleError(code, message, data);
            }

            @Override
            public void onFailed(int code, String message, Object data) {
                StatUtil.trackGetCmdLineEvent(code, data);
                handleError(code, message, data);
            }

            // Maps a failed join code to UI and a caller result. Many cases report 15007 instead
            // of the server code. Cases that show a retry dialog report nothing until the user
            // chooses, and a positive choice calls doJoinMeeting again with a changed join type.
            private void handleError(int code, String message, Object data) {
                switch (code) {
                    // data must be a map. Without an advanceHours key the case ends with no result
                    // and no dialog. An advanceHours of "1" selects the second message format. The
                    // single button is passed as negativeText, and pressing it reports a cancel.
                    case 50711://该会议未到开始时间
                        Map<String, String> map = (Map<String, String>) data;
                        if (!map.containsKey("advanceHours")) {
                            break;
                        }

                        String advanceHours = map.get("advanceHours");
                        String result = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_join_conference_before_time), advanceHours);
                        if (TextUtils.equals("1", advanceHours)) { // 1h
                            result = String.format(TangSdkApp.getAppContext().getString(R.string.gnet_join_conference_before_time2), advanceHours);
                        }
                        if (advanceHours != null) {
                            showAlertDialog(50711, "", result, TangSdkApp.getAppContext().getResources().getString(R.string.gnet_enter_got_it),
                                    null, new AlertCallback() {
                                        @Override
                                        public void positive(Object data) {

                                        }

                                        @Override
                                        public void negative(Object data) {
                                            setCancelJoinErrorCallback();
                                        }
                                    });
                        }
                        break;
                    // These codes show a toast containing the code and report 15007. The toast is
                    // registered with a null handler and then removed by the result's map
                    // clearing.
                    case 50312://会议密码无效
                    case 50314:
                    case 50736:
                    case 50741:
                        showToast(code, String.format(TangSdkApp.getAppContext().getString(R.string.gnet_conference_password_invalid_ask_manager),
                                code), null);
                        setErrorCallback(15007, "", null);
                        break;
                    // The result is reported before the dialog is shown because
                    // doJoinConferenceCallback clears callbackMap. The dialog's handler,
                    // registered afterwards, therefore stays and can dial the support number on a
                    // positive press.
                    case 50311:
                    case 50313:
                    case 50705:
                    case 50735:
                        setErrorCallback(15007, "", null);
                        showAlertDialog(code, "", message,
                                TangSdkApp.getAppContext().getResources().getString(R.string.gnet_enter_got_it),
                                TangSdkApp.getAppContext().getResources().getString(R.string.gnet_contact_ustomer_service), new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {
                                        callNumber("400-810-1919");
                                    }

                                    @Override
                                    public void negative(Object data) {

                                    }
                                });
                        break;
                    // The server message is shown as a toast, and the caller gets 15007.
                    case -1300:
                        showToast(code, message, null);
                        setErrorCallback(15007, "", null);
                        break;
                    // Reported as 15007 first, then an informational dialog whose handlers do
                    // nothing.
                    case 53040:
                        setErrorCallback(15007, "", null);
                        showAlertDialog(code, "", message, TangSdkApp.getAppContext().getResources().getString(R.string.gnet_sure),
                                null, new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {

                                    }

                                    @Override
                                    public void negative(Object data) {

                                    }
                                });
                        break;
                    // The join stays pending: positive retries with join type 2, and negative
                    // reports a cancel.
                    case 50731:
                        showAlertDialog(code, "", TangSdkApp.getAppContext().getString(R.string.gnet_enter_50731_msg),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_got_it),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_50731_positive), new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {
                                        sdkJoinConferenceReq.setJoinConfType(2);
                                        doJoinMeeting();
                                    }

                                    @Override
                                    public void negative(Object data) {
                                        setCancelJoinErrorCallback();
                                    }
                                });
                        break;
                    // data is the device id string; a non-empty value is wrapped in parentheses
                    // for the message, so "abc" becomes "(abc)". Positive retries with join type
                    // 1.
                    case 50732:
                        String udid = (String) data;
                        String format = udid;
                        if (!TextUtils.isEmpty(udid))
                            format = String.format("(%s)", udid);
                        showAlertDialog(code, "", String.format(TangSdkApp.getAppContext().getString(R.string.gnet_enter_50732_msg),
                                format), TangSdkApp.getAppContext().getString(R.string.gnet_enter_got_it),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_50732_positive), new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {
                                        sdkJoinConferenceReq.setJoinConfType(1);
                                        doJoinMeeting();
                                    }

                                    @Override
                                    public void negative(Object data) {
                                        setCancelJoinErrorCallback();
                                    }
                                });
                        break;
                    // Same handling as 50731: positive retries with join type 2, and negative
                    // cancels.
                    case 50734:
                        showAlertDialog(code, "", TangSdkApp.getAppContext().getString(R.string.gnet_enter_50734_msg),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_got_it),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_50734_positive), new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {
                                        sdkJoinConferenceReq.setJoinConfType(2);
                                        doJoinMeeting();
                                    }

                                    @Override
                                    public void negative(Object data) {
                                        setCancelJoinErrorCallback();
                                    }
                                });
                        break;
                    // The cancel is reported first so the dial handler registered below survives
                    // the map clearing. The message and the positive action both use accessNumber
                    // from data, and nothing is dialed for an empty number.
                    case 50749:
                        setCancelJoinErrorCallback();
                        final Map dataMap = (Map<String, String>) data;
                        String line = dataMap != null ? dataMap.get("accessNumber").toString() : "";
                        showAlertDialog(code, "", String.format(TangSdkApp.getAppContext().getString(R.string.gnet_space_account_disable_join), line),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_got_it),
                                TangSdkApp.getAppContext().getString(R.string.gnet_space_account_disable_join_dial), new AlertCallback() {
                                    @Override
                                    public void positive(Object data) {
                                        if (dataMap != null) {
                                            String accessNumber = dataMap.get("accessNumber").toString();
                                            if (!TextUtils.isEmpty(accessNumber)) {
                                                callNumber(accessNumber);
                                            }
                                        }
                                    }

                                    @Override
                                    public void negative(Object data) {

                                    }
                                });
                        break;
                    // Joining again after ending the temporary meeting needs a real user id. An
                    // empty or "0" userId ends with a toast and 15007, with no dialog.
                    case 50738:
                        String userId = conferenceReq.getUserId();
                        if (TextUtils.isEmpty(userId) || TextUtils.equals(userId, "0")) {//usrerId为0或为空不支持伪入会
                            showToast(50738, TangSdkApp.getAppContext().getString(R.string.e50738), null);
                            setErrorCallback(15007, "", null);
                            break;
                        }
                        showAlertDialog(50738, "", TangSdkApp.getAppContext().getString(R.string.gnet_enter_rejoin_msg2),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_rejoin_negative),
                                TangSdkApp.getAppContext().getString(R.string.gnet_enter_rejoin_positive2), new AlertCallback() {
                                    @Override
                                    public void positive(Object send) {
                                        // 使用入会失败时返回的数据结束临时会议
                                        if (data != null) {
                                            Map<String, String> tempData = (Map<String, String>) data;
                                            // Ends the temporary conference named by
                                            // tempConferenceId in the failure data. On success the
                                            // whole join is retried; on failure a toast is shown
                                            // and a cancel is reported. userId must be numeric for
                                            // parseLong.
                                            StopConferenceRequest stopConferenceRequest = new StopConferenceRequest(Long.parseLong(conferenceReq.getUserId()),
                                                    tempData.get("tempConferenceId"), conferenceReq.getPcode());
                                            HttpMethods.getInstance().stopConference(stopConferenceRequest, new BaseSubscriber<Object>() {

                                                @Override
                                                public void onSuccess(Object t) {
                                                    doJoinMeeting();
                                                }

                                                @Override
                                                public void onFailed(int code, String message, Object data) {
                                                    showToast(code, message, null);
                                                    setCancelJoinErrorCallback();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void negative(Object send) {
                                        setCancelJoinErrorCallback();
                                    }
                                });
                        break;
                    // The failure data is passed to the caller wrapped in MeetingCallBackData,
                    // with the server code unchanged.
                    case 52229://强制升级SDK
                        MeetingCallBackData back = new MeetingCallBackData(data);
                        setErrorCallback(code, TangSdkApp.getAppContext().getString(R.string.gnet_sdk_force_upgrade_toast), back);
                        break;
                    // Any other code reaches the caller with the server's code and message.
                    default://其它错误
                        setErrorCallback(code, message, null);
                        break;
                }
            }
        };
        // Sends the join request; every outcome arrives in the subscriber above.
        HttpMethods.getInstance().joinConference(joinConferenceReq, joinConferSubscriber);
        TangSdkApp.getInterfaceDomain();
    }

    /**
     * Reached only after both the join and the meeting-info requests succeed. It tracks a 0 code,
     * starts TransitActivity to enter the meeting with the preferred voice type reconciled in
     * doJoinMeeting, and then fetches secondary data. This method reports no result to mCallback.
     */
    private void onGetMeetingInfoComplete() {
        StatUtil.trackGetCmdLineEvent(0, "");
        Intent intent = new Intent(mContext, TransitActivity.class);
        intent.setAction("enterMeeting");
        intent.putExtra("preferredVoiceType", conferenceReq.getPreferredVoiceType());
        mContext.startActivity(intent);
        getSecondaryData();
    }

    /**
     * Fetches extra meeting data using the command line's UMS user id (parsed as an int), cid and
     * conference id. Success stores it in MeetingContext and sets the company-contacts flag when
     * the value is 1. Failure is only logged and does not affect the join.
     */
    private void getSecondaryData() {
        CmdlineBean cmdlineBean = TangSdkApp.getmCmdLine();
        SecondaryDataReq secondaryDataReq = new SecondaryDataReq(Integer.parseInt(cmdlineBean.getUmsUserId()), cmdlineBean.getCid(), cmdlineBean.getConfId());
        HttpMethods.getInstance().getJoinSecondaryData(secondaryDataReq, new BaseSubscriber<SecondaryDataResp>() {
            @Override
            public void onSuccess(SecondaryDataResp data) {
                MeetingContext.context().setShowCompanyContactsUI(data.getShowCompanyContactsUI() == 1);
                MeetingContext.context().setSecondaryData(data);
                LogUtil.i(TAG, data.toString());
            }

            @Override
            public void onFailed(int code, String message, Object data) {
                LogUtil.i(TAG, "getJoinSecondrayData failed:" + message);
            }
        });
    }

    /**
     * The handler is registered under the code before TransitActivity starts, so the button press
     * reported back through handleAlertCallback with the same code finds it. A second dialog with
     * the same code replaces the earlier handler. Note the argument order: negativeText comes
     * before positiveText.
     */
    private void showAlertDialog(int code, String title, String content, String negativeText, String positiveText, AlertCallback alertCallback) {
        callbackMap.put(code, alertCallback);
        Intent intent = new Intent(mContext, TransitActivity.class);
        intent.setAction("showAlert");
        ShowAlertConfig config = new ShowAlertConfig();
        config.setCode(code);
        config.setTitle(title);
        config.setContent(content);
        config.setPositiveText(positiveText);
        config.setNegativeText(negativeText);
        Bundle bundle = new Bundle();
        bundle.putSerializable("alertConfig", config);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Uses code 0 for the prompt. A positive press with a non-null name stores it as the input
     * name and joins; a null name does nothing and leaves the join pending. A negative press
     * reports a cancel.
     */
    private void showInputName() {
        callbackMap.put(0, new AlertCallback() {
            @Override
            public void positive(Object data) {
                inputName = true;
                if (data != null) {
                    sdkJoinConferenceReq.setInputName((String) data);
                    doJoinMeeting();
                }
            }

            @Override
            public void negative(Object data) {
                setCancelJoinErrorCallback();
            }
        });

        ShowAlertConfig config = new ShowAlertConfig();
        config.setCode(0);
        config.setTitle(TangSdkApp.getAppContext().getString(R.string.gnet_enter_input_name_title));
        config.setHintText(TangSdkApp.getAppContext().getString(R.string.gnet_enter_input_name_hint));
        config.setPositiveText(TangSdkApp.getAppContext().getString(R.string.gnet_enter_input_name_positive));
        config.setNegativeText(TangSdkApp.getAppContext().getString(R.string.gnet_cancel));

        Intent intent = new Intent(mContext, TransitActivity.class);
        intent.setAction("showInputName");
        Bundle bundle = new Bundle();
        bundle.putSerializable("alertConfig", config);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Applies only when the command line asks to auto-connect VOIP. The preference becomes VOIP
     * when the allowed mode is one of the three VOIP-capable values; otherwise it is only logged.
     */
    private void checkAudioPreferType() {
        if (TangSdkApp.getmCmdLine().isAutoConnectVoipVoice()) {
            AllowUserChooseVoiceType allowPstnVoipMode = TangSdkApp.getmCmdLine().getAllowUserChooseVoiceType();
            if (allowPstnVoipMode != AllowUserChooseVoiceType.AllowUserChooseVoiceType_PSTN_VOIP
                    && allowPstnVoipMode != AllowUserChooseVoiceType.AllowUserChooseVoiceType_CallIn_VOIP
                    && allowPstnVoipMode != AllowUserChooseVoiceType.AllowUserChooseVoiceType_VOIP) {
                LogUtil.i(TAG, "voip is not in allowed collection from boss");
            } else {
                if (conferenceReq != null) {
                    conferenceReq.setPreferredVoiceType(PreferredVoiceType.VOIP);
                    LogUtil.i(TAG, "set preferred voice type to voip");
                }
            }
        }
    }


    /**
     * Registers the given handler under the code. The callers in this class pass null, so a later
     * response for that code takes the cancel path in handleAlertCallback.
     */
    private void showToast(int code, String content, AlertCallback alertCallback) {
        callbackMap.put(code, alertCallback);
        Intent intent = new Intent(mContext, TransitActivity.class);
        intent.setAction("showToast");
        intent.putExtra("content", content);
        mContext.startActivity(intent);
    }

    /**
     * Dialing is delegated to TransitActivity through the actionCall action.
     */
    private void callNumber(String number) {
        Intent intent = new Intent(mContext, TransitActivity.class);
        intent.setAction("actionCall");
        intent.putExtra("number", number);
        mContext.startActivity(intent);
    }

    /**
     * 处理弹框回掉
     * 没有注册回调的状态码默认取消入会请求
     */
    public void handleAlertCallback(boolean positive, int code, Object send) {
        LogUtil.i(TAG, "handleAlertCallback-> positive:" + positive + ", code:" + code);
        if (callbackMap.containsKey(code)) {
            AlertCallback alertCallback = callbackMap.get(code);
            if (alertCallback != null) {
                if (positive) {
                    alertCallback.positive(send);
                } else {
                    alertCallback.negative(send);
                }
            } else {
                setCancelJoinErrorCallback();
            }
        } else {
            setCancelJoinErrorCallback();
        }
    }

    /**
     * NONE and NO_VOICE always fit, and so does any preference when the allowed type is Nil. VOIP
     * (and any other unlisted preference) fits when the allowed value ANDed with the preference
     * equals the VOIP value. PSTN fits unless the allowed value is exactly the VOIP value.
     */
    private boolean inRangWithJoinVoiceType(PreferredVoiceType preferredVoiceType, AllowUserChooseVoiceType realAllowType) {
        if (preferredVoiceType == PreferredVoiceType.NONE || preferredVoiceType == PreferredVoiceType.NO_VOICE) {
            return true;
        }

        if (realAllowType == AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil) {
            return true;
        }

        boolean result = false;
        switch (preferredVoiceType) {
            case VOIP:
            default:
                int allowTypeVoip = realAllowType.getValue();
                int value = PreferredVoiceType.VOIP.getValue();
                result = !(value != (allowTypeVoip & preferredVoiceType.getValue()));
                break;
            case PSTN:
                result = realAllowType.getValue() != PreferredVoiceType.VOIP.getValue();
                break;
        }

        return result;
    }

    /**
     * Reports code 17000 when the requested allowed voice types are not a subset of those from the
     * command line.
     */
    private void settingInvalid() {
        setErrorCallback(17000, mContext.getString(R.string.gnet_set_user_voice_choose_type_failed), null);
    }

    public SDKJoinConferenceReq getSdkJoinConferenceReq() {
        return sdkJoinConferenceReq;
    }

    /**
     * 设置入会调度error结果信息
     */
    public void setErrorCallback(int code, String message, MeetingCallBackData data) {
        BaseResp<MeetingCallBackData> resp = new BaseResp<>();
        resp.setReturn(false, code, message, data);
        doJoinConferenceCallback(resp);
    }

    /**
     * 设置设置入会调度成功结果信息
     */
    public void setSuccessCallback() {
        BaseResp<MeetingCallBackData> resp = new BaseResp<>();
        resp.setReturn(true, 0, "", null);
        doJoinConferenceCallback(resp);
    }

    /**
     * 15007 is the code this class uses for every cancelled or abandoned join.
     */
    public void setCancelJoinErrorCallback() {
        setErrorCallback(15007, "", null);
    }

    /**
     * Clears the entering flag first, so a meeting-info request not yet sent is skipped.
     * callbackMap is cleared after mCallback runs, which drops handlers registered before this
     * call but keeps those registered after it.
     */
    private void doJoinConferenceCallback(BaseResp<MeetingCallBackData> resp) {
        TangInterface.setEntering(false);
        LogUtil.i(TAG, "joinConference doJoinConferenceCallback result:" + resp.getResult() + ",code:" + resp.getErrorCode());
        mCallback.onCallback(resp);
        callbackMap.clear();
    }

    public Context getContext() {
        return mContext;
    }

    public ConferenceReq getConferenceReq() {
        return conferenceReq;
    }

    public TangCallback getCallback() {
        return mCallback;
    }

    /**
     * Checks that every bit of the requested type is also set in the command line's allowed type.
     * Example: allowed 3 and type 2 gives 3|2 = 3, so true; type 4 gives 7 ≠ 3, so false.
     */
    private boolean checkAllowUserChooseVoiceType(AllowUserChooseVoiceType type) {
        AllowUserChooseVoiceType allowType = TangSdkApp.getmCmdLine().getAllowUserChooseVoiceType();
        int typeValue =  type.getValue() | allowType.getValue();
        return typeValue  == allowType.getValue();
    }
}
