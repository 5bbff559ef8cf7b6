/*
 * Collects the caller's join parameters. TangInterface.joinConference hands it to a
 * ConferenceControl, which keeps it so TangInterface can later read the JoinConfExtra. Only some
 * fields have setters; the others keep the defaults written here.
 */
package com.cydelix.sdk;

import com.cydelix.client.bean.JoinConfExtra;

/**
 * What a caller asks to join: the meeting (pcode and conference id), who joins, and how the audio
 * may be chosen. Fields left unset are sent empty.
 */
public class ConferenceReq {

    private String pcode;
    private String conferenceId;
    private String userId;
    private String name;
    private String email;
    private String iconUrl;
    private String from;
    private String ucDomain;
    private String extParam;
    private String deviceInfo;
    private String joinFrom;
    private String joinFromUUID;
    private String linkJoinTime;
    private String pstnCallNumber;
    /**
     * Defaults to true and has no setter, so it stays true.
     */
    private boolean showInputName = true;
    /**
     * Defaults to Nil and has no setter, so it stays Nil.
     */
    private AllowUserChooseVoiceType allowUserChooseVoiceType = AllowUserChooseVoiceType.AllowUserChooseVoiceType_Nil;
    /**
     * NONE until setPreferredVoiceType runs; it becomes null only if a caller passes null.
     */
    private PreferredVoiceType preferredVoiceType = PreferredVoiceType.NONE;
    /**
     * Null unless set. TangInterface.isJoinHardware then reports false and getCurrentSerailNumber
     * returns null.
     */
    private JoinConfExtra joinConfExtra;

    /**
     * The identifying fields start null; the setters store whatever they get, including null or
     * empty text.
     */
    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFrom() {
        return from;
    }

    public String getUcDomain() {
        return ucDomain;
    }

    public String getExtParam() {
        return extParam;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getJoinFrom() {
        return joinFrom;
    }

    public void setJoinFrom(String joinFrom) {
        this.joinFrom = joinFrom;
    }

    public String getJoinFromUUID() {
        return joinFromUUID;
    }

    public String getLinkJoinTime() {
        return linkJoinTime;
    }

    public String getPstnCallNumber() {
        return pstnCallNumber;
    }

    /**
     * Whether the user is asked for a name when none is given.
     */
    public boolean isShowInputName() {
        return showInputName;
    }

    public AllowUserChooseVoiceType getAllowUserChooseVoiceType() {
        return allowUserChooseVoiceType;
    }

    public PreferredVoiceType getPreferredVoiceType() {
        return preferredVoiceType;
    }

    public void setPreferredVoiceType(PreferredVoiceType preferredVoiceType) {
        this.preferredVoiceType = preferredVoiceType;
    }

    public JoinConfExtra getJoinConfExtra() {
        return joinConfExtra;
    }

    public void setJoinConfExtra(JoinConfExtra joinConfExtra) {
        this.joinConfExtra = joinConfExtra;
    }
}
