/*
 * All four identifiers are fixed at construction; the Gson converters here write field names as
 * JSON keys, so renaming a field changes the request.
 */
package com.cydelix.http.biz.req;

/**
 * Body of getConfLinkToUC: asks for the invitation link of a meeting.
 */
public class ConfLinkToUCReq {

    private String userName;
    private String pcode;
    private String conferenceId;
    private String userId;

    public ConfLinkToUCReq(String userName, String pcode, String conferenceId, String userId) {
        this.userName = userName;
        this.pcode = pcode;
        this.conferenceId = conferenceId;
        this.userId = userId;
    }
}
