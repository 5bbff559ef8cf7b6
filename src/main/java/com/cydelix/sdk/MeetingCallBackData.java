/*
 * Wraps whatever object the server sent, untyped; it may be null.
 */
package com.cydelix.sdk;

/**
 * Server data handed to the caller with a join result (the upgrade details of error 52229).
 */
public class MeetingCallBackData {

    private Object serverData;

    public MeetingCallBackData(Object serverData) {
        this.serverData = serverData;
    }
}
