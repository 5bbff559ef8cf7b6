package com.cydelix.tangmeeting.rxbus.event;

/**
 * The numbers of joined and invited attendees changed.
 */
public class InvitationCountEvent {
}
