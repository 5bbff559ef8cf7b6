package com.cydelix.tangmeeting.dialog;

// SKELETON
public class ApplyedDialog extends android.app.Dialog {
}
