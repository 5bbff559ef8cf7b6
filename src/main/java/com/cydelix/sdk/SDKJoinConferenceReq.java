/*
 * The join code fills it through setters and Gson serializes it, so each field's name is the key
 * the server receives and renaming a field changes the request. Gson leaves null String fields out
 * by default, while the int fields always appear.
 */
package com.cydelix.sdk;

/**
 * The join request sent to the server (inside JoinConferenceReq); Gson writes its fields as they
 * are named here.
 */
public class SDKJoinConferenceReq {

    /**
     * Sent as 0 when never set, which is the normal join.
     */
    private int joinConfType;
    private String pcode;
    private String userId;
    private String email;
    private String name;
    private String inputName;
    private String iconUrl;
    private String tempUserId;
    private String from;
    private String conferenceId;
    private String ucDomain;
    /**
     * An int, so an unset appId is sent as 0 rather than left out.
     */
    private int appId;
    /**
     * The key keeps this exact spelling, since Gson writes the field name as it stands.
     */
    private String extPrama;
    private String reqFrom;
    /**
     * Sent as 0 when never set, like the other int fields.
     */
    private int loginStatus;

    /**
     * 0 a normal join; 1 and 2 the retries the server asks for (errors 50732, 50731 and 50734).
     */
    public void setJoinConfType(int joinConfType) {
        this.joinConfType = joinConfType;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name the user typed in when asked.
     */
    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTempUserId() {
        return tempUserId;
    }

    public void setTempUserId(String tempUserId) {
        this.tempUserId = tempUserId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setUcDomain(String ucDomain) {
        this.ucDomain = ucDomain;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setExtPrama(String extPrama) {
        this.extPrama = extPrama;
    }

    public void setReqFrom(String reqFrom) {
        this.reqFrom = reqFrom;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }
}
