package com.cydelix.tangmeeting.qseye.scan;

// SKELETON
public class QsEyeScanActivity extends android.app.Activity {
}
