package com.cydelix.tangmeeting.meeting;

// SKELETON
public interface MeetingContract {
}
