/*
 * A plain mutable holder for the contact, meeting and link strings of the marketing page; its
 * setters only assign what they are given.
 */
package com.cydelix.tangmeeting.market;

/**
 * What the marketing page after a meeting is filled in with.
 */
public class MarketInfo {

    /**
     * Every field starts null and stays so until its setter runs; no setter checks or trims its
     * value, so empty strings are kept as they are.
     */
    private String name;
    private String mobile;
    private String email;
    private String title;
    private String billingCode;
    private String userId;
    private String conferenceId;
    private String appId;
    /**
     * Both URL fields are held as plain strings and are neither parsed nor checked as URLs.
     */
    private String marketUrl;
    private String registUrl;

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public void setRegistUrl(String registUrl) {
        this.registUrl = registUrl;
    }
}
