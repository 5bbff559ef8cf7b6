/*
 * Generic in T so each call names its result type. JSON parsing fills status, message and result,
 * and BaseSubscriber and JoinConferSubscriber branch on status. fullDesc is transient, so Gson
 * never reads or writes it.
 */
package com.cydelix.http.biz.resp;

/**
 * The envelope of every module server answer: status 0 is success and result holds the data;
 * any other status is an error code, with message for the user and result for its details.
 */
public class BaseResponse<T> {

    private int status;
    private String message;
    private T result;
    /**
     * The whole answer as the server sent it; only JoinConferRespConverter fills it in.
     */
    private transient String fullDesc;

    /**
     * Used by JSON parsing. Fields missing from the answer stay 0 or null, so an answer without
     * status reads as 0, which the subscribers treat as success.
     */
    public BaseResponse() {
    }

    public BaseResponse(int status, String message, T result) {
        this.status = status;
        this.message = message;
        this.result = result;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public String getFullDesc() {
        return fullDesc;
    }

    public void setFullDesc(String fullDesc) {
        this.fullDesc = fullDesc;
    }
}
