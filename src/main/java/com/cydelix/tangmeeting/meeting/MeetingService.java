package com.cydelix.tangmeeting.meeting;

// SKELETON
public class MeetingService extends android.app.Service {
}
