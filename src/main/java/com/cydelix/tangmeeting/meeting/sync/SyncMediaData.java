/*
 * One medium of a sync message, with type, user id and id. The is-methods compare the type with
 * exact, case-sensitive strings.
 */
package com.cydelix.tangmeeting.meeting.sync;

/**
 * One shared medium of a sync message; the field names are the JSON keys of the message
 * ({"userid":2,"id":3,"type":"video"}).
 */
public class SyncMediaData {
    private String type;
    private long userid;
    private long id;

    public SyncMediaData(String type, long userid, long id) {
        this.type = type;
        this.userid = userid;
        this.id = id;
    }

    public long getUserid() {
        return userid;
    }

    /**
     * A null or unknown type makes every check false.
     */
    public boolean isVideo() {
        return "video".equals(type);
    }

    public boolean isDesktop() {
        return "desktop".equals(type);
    }

    public boolean isMedia() {
        return "media".equals(type);
    }

    public boolean isDocument() {
        return "doc".equals(type);
    }

    public boolean isWhiteboard() {
        return "whiteboard".equals(type);
    }
}
