/*
 * Describes one meeting invitee. id and online are writable so matching code can mark the invitee
 * online and give it the participant's id; name and email have only getters.
 */
package com.cydelix.net.http.resp.bean;

/**
 * Someone invited to the meeting; online once matched to a participant, whose id it then takes.
 */
public class InviteeBean {

    /**
     * Zero until setId runs.
     */
    private long id;
    private String name;
    private String mobile;
    private String email;
    private boolean online;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
