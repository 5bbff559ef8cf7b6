/*
 * Chooses itself by device maker and, before Android 6, first tries the maker's own
 * overlay-monitor screen; in every other case it defers to CommonFloatPermissionAdapter.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Overlay permission on Huawei systems (EMUI): the platform page from Android 6 on, the system's own
 * permission page before.
 */
public class HuaweiFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        // equalsIgnoreCase on the constant returns false for a null MANUFACTURER, so no null check
        // is needed.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public void apply(Context context) {
        // Runs only below API 23 and only with an Activity; when startSafely returns false, the
        // parent's apply runs instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && context instanceof Activity) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            if (startSafely(context, intent)) {
                return;
            }
        }
        super.apply(context);
    }
}
