/*
 * Turns the call string into fields of one shared object. parse writes into
 * TangSdkApp.getmCmdLine() rather than a new instance, so every reader of that object sees the
 * latest join, and a later parse overwrites every field. Each key is read with an opt method, so a
 * missing or mistyped key gives a default instead of throwing; only text that is not a JSON object
 * makes parse fail. Screens then read the options through getters, and setters let code change
 * max, allowUserUnmute and the audio choice after parsing.
 */
package com.cydelix.tangmeeting.bean;

import android.text.TextUtils;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.AllowUserChooseVoiceType;
import com.cydelix.sdk.ConferenceReq;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conference call string the join answer carries: a JSON object naming the conference and the
 * joining user in it, the user's rights and the meeting's options. parse fills the module's one
 * instance (TangSdkApp.getmCmdLine()); a key the string leaves out takes the default given here.
 */
public class CmdlineBean {

    private static final String TAG = "CmdlineBean";

    private String cid;
    private String confId;
    private String confTitle;
    private String userId;
    private String userName;
    private String umsUserId;
    private String huid;
    private String puid;
    private String pinCode;
    private String callCountryCode;
    private String fromProduct;
    private String allowUserUnmute;
    private boolean myConf;
    private boolean master;
    private boolean max;
    private boolean callIn;
    /**
     * showVoip, showPstn, showChat and allowPV default to true here and in parse, so a call string
     * that omits them turns them on.
     */
    private boolean showVoip = true;
    private boolean showPstn = true;
    private boolean showChat = true;
    private boolean allowPV = true;
    private boolean hidePCode;
    private boolean showTrailApply;
    private boolean autoConnectVoipVoice;
    private boolean autoStartVideo;
    private boolean waterMark;
    private boolean allowHostCall;
    private boolean avatarStyle;
    private boolean showMarking;
    private boolean conferencePartySurvey;
    private boolean afterConferenceMarketing;
    private boolean hasTimeBook;
    private int videoControl;
    private int videoStandardSet;
    /**
     * 100 both here and in parse when the key is missing.
     */
    private int scaleThreshold = 100;
    private int confscalePSTN;
    private int afterConferenceMarketingMaxNumber;
    private String afterConferenceMarketingUrl;
    /**
     * Nil, meaning no limit, until parse reads a value.
     */
    private AllowUserChooseVoiceType allowUserChooseVoiceType = AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil;

    /**
     * Reads the call string into TangSdkApp.getmCmdLine() and returns it, or null when the string
     * is not a call string. A call string without a user name takes the name the join asked for.
     */
    public static CmdlineBean parse(String callString, ConferenceReq req) {
        JSONObject json;
        try {
            json = new JSONObject(callString);
        } catch (JSONException e) {
            // Passes e as the last argument, so LogUtil keeps the message unformatted and logs the
            // stack trace. It returns before touching the shared instance, which keeps its
            // previous values.
            LogUtil.e(TAG, "not a call string: " + callString, e);
            return null;
        }
        // Reuses the one shared instance, so every field from an earlier join is overwritten
        // below.
        CmdlineBean bean = TangSdkApp.getmCmdLine();
        // optString gives "" for a missing key, and a numeric value such as 12345 becomes "12345".
        bean.cid = json.optString("cid");
        bean.confId = json.optString("confId");
        bean.confTitle = json.optString("confTitle");
        bean.userId = json.optString("userId");
        bean.userName = json.optString("userName");
        // Falls back only when the name is missing or empty. TextUtils.isEmpty does not trim, so a
        // name of spaces is kept; with req null, the name stays "".
        if (TextUtils.isEmpty(bean.userName) && req != null) {
            bean.userName = req.getName();
        }
        // Account ids default to "0" rather than "", so a missing key reads as a zero id.
        bean.umsUserId = json.optString("umsUserId", "0");
        bean.huid = json.optString("huid", "0");
        bean.puid = json.optString("puid");
        bean.pinCode = json.optString("pinCode");
        // "+86" when the string names no country code.
        bean.callCountryCode = json.optString("callCountryCode", "+86");
        bean.fromProduct = json.optString("fromProduct");
        // Kept as text; "0" when missing.
        bean.allowUserUnmute = json.optString("allowUserUnmute", "0");
        // optBoolean also accepts the strings "true" and "false" in any case. Any other value, or
        // a missing key, gives false.
        bean.myConf = json.optBoolean("myConf");
        bean.master = json.optBoolean("master");
        bean.max = json.optBoolean("max");
        bean.callIn = json.optBoolean("callIn");
        // These four read true when missing, matching the field defaults; every other flag reads
        // false.
        bean.showVoip = json.optBoolean("showVoip", true);
        bean.showPstn = json.optBoolean("showPstn", true);
        bean.showChat = json.optBoolean("showChat", true);
        bean.allowPV = json.optBoolean("allowPV", true);
        bean.hidePCode = json.optBoolean("hidePCode");
        bean.showTrailApply = json.optBoolean("showTrailApply");
        bean.autoConnectVoipVoice = json.optBoolean("autoConnectVoipVoice");
        bean.autoStartVideo = json.optBoolean("autoStartVideo");
        bean.waterMark = json.optBoolean("waterMark");
        bean.allowHostCall = json.optBoolean("allowHostCall");
        bean.avatarStyle = json.optBoolean("avatarStyle");
        bean.showMarking = json.optBoolean("showMarking");
        bean.conferencePartySurvey = json.optBoolean("conferencePartySurvey");
        bean.afterConferenceMarketing = json.optBoolean("afterConferenceMarketing");
        bean.hasTimeBook = json.optBoolean("hasTimeBook");
        // optInt gives 0 when the key is missing and truncates a fraction, e.g. 2.7 becomes 2. A
        // numeric string such as "3" is accepted too.
        bean.videoControl = json.optInt("videoControl");
        bean.videoStandardSet = json.optInt("videoStandardSet");
        // A missing key gives 100, matching the field default.
        bean.scaleThreshold = json.optInt("scaleThreshold", 100);
        bean.confscalePSTN = json.optInt("confscalePSTN");
        bean.afterConferenceMarketingMaxNumber = json.optInt("afterConferenceMarketingMaxNumber");
        bean.afterConferenceMarketingUrl = json.optString("afterConferenceMarketingUrl");
        // Missing or unknown values become Nil: 2 or 7 map to Nil, while 3 maps to PSTN_VOIP.
        bean.allowUserChooseVoiceType = AllowUserChooseVoiceType.valueOf(json.optInt("allowUserChooseVoiceType"));
        // The shared instance itself, not a copy.
        return bean;
    }

    /**
     * 0 the user chooses the audio, 1 VoIP only, 2 phone only.
     */
    public int checkAudioSelectType() {
        // Both flags equal gives 0. For example, showVoip and showPstn both false skip both
        // branches and leave the choice to the user, and both true does the same.
        if (showVoip && !showPstn) {
            return 1;
        }
        if (showPstn && !showVoip) {
            return 2;
        }
        return 0;
    }

    /**
     * The conference's id.
     */
    public String getCid() {
        return cid;
    }

    /**
     * The id of this session of the conference.
     */
    public String getConfId() {
        return confId;
    }

    public String getConfTitle() {
        return confTitle;
    }

    /**
     * The joining user's id in the conference.
     */
    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * The joining user's account id.
     */
    public String getUmsUserId() {
        return umsUserId;
    }

    /**
     * The host's account id.
     */
    public String getHuid() {
        return huid;
    }

    /**
     * The account id the join was made for, "" or "0" for a guest.
     */
    public String getPuid() {
        return puid;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getCallCountryCode() {
        return callCountryCode;
    }

    public String getFromProduct() {
        return fromProduct;
    }

    /**
     * After parse, only the unmute setting, max and the audio type can be changed; the next parse
     * overwrites them again.
     */
    public void setAllowUserUnmute(String allowUserUnmute) {
        this.allowUserUnmute = allowUserUnmute;
    }

    /**
     * The joining user owns the conference.
     */
    public boolean isMyConf() {
        return myConf;
    }

    /**
     * The joining user is the host.
     */
    public boolean isMaster() {
        return master;
    }

    /**
     * The conference runs in the large-meeting mode.
     */
    public boolean isMax() {
        return max;
    }

    public void setMax(boolean max) {
        this.max = max;
    }

    public boolean isCallIn() {
        return callIn;
    }

    public boolean isShowVoip() {
        return showVoip;
    }

    public boolean isShowPstn() {
        return showPstn;
    }

    public boolean isShowChat() {
        return showChat;
    }

    /**
     * Attendees may talk before the host joined.
     */
    public boolean isAllowPV() {
        return allowPV;
    }

    public boolean isHidePCode() {
        return hidePCode;
    }

    public boolean isShowTrailApply() {
        return showTrailApply;
    }

    public boolean isAutoConnectVoipVoice() {
        return autoConnectVoipVoice;
    }

    public boolean isAutoStartVideo() {
        return autoStartVideo;
    }

    public boolean isWaterMark() {
        return waterMark;
    }

    public boolean isAllowHostCall() {
        return allowHostCall;
    }

    public boolean isAvatarStyle() {
        return avatarStyle;
    }

    public boolean isShowMarking() {
        return showMarking;
    }

    public boolean isConferencePartySurvey() {
        return conferencePartySurvey;
    }

    public boolean isAfterConferenceMarketing() {
        return afterConferenceMarketing;
    }

    public boolean isHasTimeBook() {
        return hasTimeBook;
    }

    public int getVideoControl() {
        return videoControl;
    }

    public int getVideoStandardSet() {
        return videoStandardSet;
    }

    /**
     * The number of attendees from which the conference switches to the large-meeting mode.
     */
    public int getScaleThreshold() {
        return scaleThreshold;
    }

    /**
     * How many phone attendees may be invited.
     */
    public int getConfscalePSTN() {
        return confscalePSTN;
    }

    public int getAfterConferenceMarketingMaxNumber() {
        return afterConferenceMarketingMaxNumber;
    }

    public String getAfterConferenceMarketingUrl() {
        return afterConferenceMarketingUrl;
    }

    public AllowUserChooseVoiceType getAllowUserChooseVoiceType() {
        return allowUserChooseVoiceType;
    }

    /**
     * Stores its argument as is, null included. parse, by contrast, always yields a non-null type,
     * since valueOf falls back to Nil.
     */
    public void setAllowUserChooseVoiceType(AllowUserChooseVoiceType allowUserChooseVoiceType) {
        this.allowUserChooseVoiceType = allowUserChooseVoiceType;
    }
}
