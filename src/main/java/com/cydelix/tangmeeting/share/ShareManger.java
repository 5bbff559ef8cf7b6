/*
 * Builds one plain-text send intent aimed at a single app package and starts it. If no activity in
 * that package handles it, the package restriction is dropped and the intent goes through the
 * system chooser instead.
 */
package com.cydelix.tangmeeting.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.cydelix.net.utils.LogUtil;

/**
 * Shares a meeting invitation as text through the QQ or WeChat app; when that app is missing, the
 * system's share chooser offers the others.
 */
public class ShareManger {

    private static final String TAG = "ShareManger";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private Context mContext;

    public ShareManger(Context context) {
        mContext = context;
    }

    public void qqShare(Context context, ShareModel model) {
        share(context, model, QQ_PACKAGE);
    }

    public void wechatShare(Context context, ShareModel model) {
        share(context, model, WECHAT_PACKAGE);
    }

    private void share(Context context, ShareModel model, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
        // The body is the title, the text and the link on three lines: title T, text X and link U
        // give "T", newline, "X", newline, "U".
        intent.putExtra(Intent.EXTRA_TEXT, model.getTitle() + "\n" + model.getText() + "\n" + model.getUrl());
        intent.setPackage(packageName);
        // Needed because the given context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.i(TAG, packageName + " not installed, use the share chooser");
            // Clearing the package lets every plain-text handler qualify; the chooser is a new
            // intent, so it needs its own NEW_TASK flag, and it is started from the context passed
            // to the constructor.
            intent.setPackage(null);
            Intent chooser = Intent.createChooser(intent, model.getTitle());
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(chooser);
        }
    }
}
