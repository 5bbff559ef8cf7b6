package com.cydelix.tangmeeting.meeting;

// SKELETON
public class NetDisconnectActivity extends android.app.Activity {
}
