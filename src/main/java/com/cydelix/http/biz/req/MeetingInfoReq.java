/*
 * All nine values are fixed at construction and nothing reads them back, so the object only serves
 * as the serialised body.
 */
package com.cydelix.http.biz.req;

/**
 * Body of getMeetingInfo: which meeting, asked by which user, in which language.
 */
public class MeetingInfoReq {

    private int appId;
    private String cid;
    private String confId;
    private int huid;
    private String userId;
    private int infoType;
    private String pcode;
    private String language;
    private int timeout;

    /**
     * Arguments follow field order. Same-typed neighbours such as cid and confId, or pcode and
     * language, compile when swapped, so check the order at each call.
     */
    public MeetingInfoReq(int appId, String cid, String confId, int huid, String userId, int infoType,
                          String pcode, String language, int timeout) {
        this.appId = appId;
        this.cid = cid;
        this.confId = confId;
        this.huid = huid;
        this.userId = userId;
        this.infoType = infoType;
        this.pcode = pcode;
        this.language = language;
        this.timeout = timeout;
    }
}
