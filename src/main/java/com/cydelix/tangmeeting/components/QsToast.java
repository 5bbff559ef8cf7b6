/*
 * Builds each toast on the given context, or on the application's when that is null, and keeps the
 * last one in a static field so that a later short toast can cancel it.
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.widget.Toast;

import com.cydelix.TangSdkApp;

/**
 * The module's toasts. A null context (no activity in front) falls back to the application.
 */
public class QsToast {

    private static Toast lastToast;

    public static void show(Context context, String message) {
        // Leaves any previous toast running; only showLastShort cancels it.
        lastToast = Toast.makeText(contextOf(context), message, Toast.LENGTH_LONG);
        lastToast.show();
    }

    /**
     * Replaces the toast still showing with a short one.
     */
    public static void showLastShort(Context context, String message) {
        if (lastToast != null) {
            lastToast.cancel();
        }
        lastToast = Toast.makeText(contextOf(context), message, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    private static Context contextOf(Context context) {
        return context != null ? context : TangSdkApp.getAppContext();
    }
}
