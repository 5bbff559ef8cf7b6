/*
 * Holds the pcode and cid, fixed at construction with no setters, that go out as the request's
 * fields.
 */
package com.cydelix.http.biz.req;

/**
 * Body of getClusterStatus.
 */
public class ClusterStatusReq {

    private String pcode;
    private String cid;

    public ClusterStatusReq(String pcode, String cid) {
        this.pcode = pcode;
        this.cid = cid;
    }
}
