/*
 * Pairs the SDK join parameters, given at construction, with deviceInfo set afterwards; if
 * setDeviceInfo is never called, deviceInfo stays null and a default Gson omits it.
 */
package com.cydelix.http.biz.req;

import com.cydelix.sdk.SDKJoinConferenceReq;

/**
 * Body of joinConference: the caller's join request and the device it comes from.
 */
public class JoinConferenceReq {

    private SDKJoinConferenceReq joinParam;
    private String deviceInfo;

    public JoinConferenceReq(SDKJoinConferenceReq joinParam) {
        this.joinParam = joinParam;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
