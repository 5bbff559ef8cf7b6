package com.cydelix.tangmeeting.dialog;

// SKELETON
public class AccountApplySuccessDialog extends android.app.Dialog {
}
