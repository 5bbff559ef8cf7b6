/*
 * Filled by setters; checkIn callers also give attendeeSign, which the class builds itself from
 * three strings, so the nested type never leaves it.
 */
package com.cydelix.http.biz.req;

/**
 * Body of getAttendeeSign and checkIn: the roll call opened at openRollcallTime and the attendee it
 * concerns.
 */
public class RollCallReq {

    private String openRollcallTime;
    private String tempConferenceId;
    private String conferenceId;
    private String userId;
    private AttendeeSign attendeeSign;

    public void setOpenRollcallTime(String openRollcallTime) {
        this.openRollcallTime = openRollcallTime;
    }

    public void setTempConferenceId(String tempConferenceId) {
        this.tempConferenceId = tempConferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Replaces any earlier attendeeSign with a new one; if it is called twice, only the last
     * values are sent.
     */
    public void setAttendeeSign(String tempUserId, String email, String mobile) {
        this.attendeeSign = new AttendeeSign(tempUserId, email, mobile);
    }

    /**
     * Private, so it can be created only through setAttendeeSign; Gson writes its fields nested
     * under the attendeeSign key.
     */
    private static class AttendeeSign {
        private String tempUserId;
        private String email;
        private String mobile;

        AttendeeSign(String tempUserId, String email, String mobile) {
            this.tempUserId = tempUserId;
            this.email = email;
            this.mobile = mobile;
        }
    }
}
