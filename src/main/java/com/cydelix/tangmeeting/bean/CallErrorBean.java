/*
 * Immutable value set in one constructor call and read through getters. type decides how errorMsg
 * and code are read.
 */
package com.cydelix.tangmeeting.bean;

/**
 * Why joining the meeting's audio failed: type 0 a timeout, 1 the microphone, 2 the phone call
 * (code is then the call's status code).
 */
public class CallErrorBean {

    private int type;
    private String errorMsg;
    /**
     * Kept as text, so a numeric status code arrives as a string.
     */
    private String code;

    public CallErrorBean(int type, String errorMsg, String code) {
        this.type = type;
        this.errorMsg = errorMsg;
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getCode() {
        return code;
    }
}
