package com.cydelix.tangmeeting.invitation.areacode;

// SKELETON
public class AreaCodeActivity extends android.app.Activity {
}
