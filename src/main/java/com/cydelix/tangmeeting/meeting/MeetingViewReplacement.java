package com.cydelix.tangmeeting.meeting;

// SKELETON
public class MeetingViewReplacement implements MeetingContract.View {
}
