package com.cydelix.tangmeeting.dialog;

// SKELETON
public class RollCallDialog extends android.app.Dialog {
}
