package com.cydelix.tangmeeting.meeting;

// SKELETON
public class MeetingContext {
}
