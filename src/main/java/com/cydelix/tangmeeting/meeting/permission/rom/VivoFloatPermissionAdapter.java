/*
 * Chooses itself by device maker and, before Android 6, first opens the maker's per-app permission
 * detail screen; otherwise it defers to CommonFloatPermissionAdapter.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Overlay permission on vivo systems: the platform page from Android 6 on, the system's own
 * permission page before.
 */
public class VivoFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        // equalsIgnoreCase on the constant returns false for a null MANUFACTURER, so no null check
        // is needed.
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public void apply(Context context) {
        // Runs only below API 23 and only with an Activity; when startSafely returns false, the
        // parent's apply runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && context instanceof Activity) {
            Intent intent = new Intent();
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
            intent.putExtra("packagename", context.getPackageName());
            if (startSafely(context, intent)) {
                return;
            }
        }
        super.apply(context);
    }
}
