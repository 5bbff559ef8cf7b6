/*
 * Carries the meeting details as fields that have only getters. It is Serializable together with
 * its nested AccessNum, so the whole object can be written out and read back.
 */
package com.cydelix.net.http.resp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The joined meeting as getMeetingInfo describes it: host (pcode1) and attendee (pcode2) codes,
 * title, host, times in unix seconds, the join link, the dial-in numbers and the billing code. It
 * is stored serialized between joins.
 */
public class MeetingInfoResp implements Serializable {

    /**
     * Fixed version id; changing it, or changing field types incompatibly, makes previously stored
     * copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String pcode1;
    private String pcode2;
    private String conferenceId;
    private String conferenceTitle;
    private String confHostName;
    /**
     * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date, e.g.
     * 1600000000 becomes 1600000000000 ms.
     */
    private long meetingStartTimeUnix;
    private long meetingEndTimeUnix;
    private String conferenceJoinUrl;
    private String billingCode;
    /**
     * Null when never filled. AccessNum must stay Serializable, or writing this object throws
     * NotSerializableException.
     */
    private List<AccessNum> accessNumList;

    public String getPcode1() {
        return pcode1;
    }

    public String getPcode2() {
        return pcode2;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceTitle() {
        return conferenceTitle;
    }

    public String getConfHostName() {
        return confHostName;
    }

    public long getMeetingStartTimeUnix() {
        return meetingStartTimeUnix;
    }

    public long getMeetingEndTimeUnix() {
        return meetingEndTimeUnix;
    }

    public String getConferenceJoinUrl() {
        return conferenceJoinUrl;
    }

    public String getBillingCode() {
        return billingCode;
    }

    public List<AccessNum> getAccessNumList() {
        return accessNumList;
    }

    /**
     * A dial-in number of the meeting.
     */
    public static class AccessNum implements Serializable {

        private static final long serialVersionUID = 1L;

        private String number;

        public String getNumber() {
            return number;
        }
    }
}
