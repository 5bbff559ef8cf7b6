/*
 * Filled through setReturn and read through getters; a later setReturn overwrites all four fields.
 */
package com.cydelix.sdk;

/**
 * Result handed to a TangCallback: success flag, error code (0 on success), message and data.
 */
public class BaseResp<T> {

    private boolean result;
    private int errorCode;
    private String message;
    private T data;

    /**
     * Records error code 0 and an empty message even when result is false.
     */
    public void setReturn(boolean result, T data) {
        setReturn(result, 0, "", data);
    }

    public void setReturn(boolean result, int errorCode, String message, T data) {
        this.result = result;
        this.errorCode = errorCode;
        this.message = message;
        this.data = data;
    }

    public boolean getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
