/*
 * Fixed at construction. userId is a long here while other requests carry user ids as String or
 * int, so callers convert it.
 */
package com.cydelix.http.biz.req;

/**
 * Body of stopConference: ends the user's temporary meeting that blocks a join (error 50738).
 */
public class StopConferenceRequest {

    private long userId;
    private String tempConferenceId;
    private String pcode;

    public StopConferenceRequest(long userId, String tempConferenceId, String pcode) {
        this.userId = userId;
        this.tempConferenceId = tempConferenceId;
        this.pcode = pcode;
    }
}
