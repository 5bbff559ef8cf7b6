package com.cydelix.tangmeeting.meeting;

// SKELETON
public class MeetingActivity extends android.app.Activity {
}
