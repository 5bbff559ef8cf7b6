/*
 * A plain holder filled through setters before a join; the camera fields mean something only for
 * join type 1.
 */
package com.cydelix.client.bean;

/**
 * How a join brings video: join type 1 uses the QsEye camera with this serial number, model and
 * address as the user's video.
 */
public class JoinConfExtra {

    private int joinType;
    private String serialNumber;
    /**
     * Set only; nothing here reads it back.
     */
    private String model;
    private String ip;

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
