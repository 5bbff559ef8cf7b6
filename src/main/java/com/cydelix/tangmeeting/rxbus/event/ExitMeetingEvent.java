package com.cydelix.tangmeeting.rxbus.event;

/**
 * The user asked to leave the meeting before it was fully joined.
 */
public class ExitMeetingEvent {
}
