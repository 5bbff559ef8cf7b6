package com.cydelix.tangmeeting.rxbus.event;

/**
 * The meeting screens are to close.
 */
public class FinishMeetingEvent {
}
