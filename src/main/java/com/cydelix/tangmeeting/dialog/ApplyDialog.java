package com.cydelix.tangmeeting.dialog;

// SKELETON
public class ApplyDialog extends android.app.Dialog {
}
