/*
 * Holds the numeric umsUserId with the cid and confId strings, all fixed at construction, as the
 * request body.
 */
package com.cydelix.http.biz.req;

/**
 * Body of getJoinSecondaryData.
 */
public class SecondaryDataReq {

    private int umsUserId;
    private String cid;
    private String confId;

    public SecondaryDataReq(int umsUserId, String cid, String confId) {
        this.umsUserId = umsUserId;
        this.cid = cid;
        this.confId = confId;
    }
}
