/*
 * Chooses itself by device maker and, before Android 6, first opens an overlay settings activity;
 * otherwise it defers to CommonFloatPermissionAdapter.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Overlay permission on 360 systems: the platform page from Android 6 on, the system's own
 * permission page before.
 */
public class QihuFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        // Matches by substring, not equality: the lowercased maker containing the first name, or
        // the raw maker containing 360. The null check guards both calls.
        return Build.MANUFACTURER != null && (Build.MANUFACTURER.toLowerCase().contains("qiku") || Build.MANUFACTURER.contains("360"));
    }

    @Override
    public void apply(Context context) {
        // Runs only below API 23 and only with an Activity; when startSafely returns false, the
        // parent's apply runs. No package extra is sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && context instanceof Activity) {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
            if (startSafely(context, intent)) {
                return;
            }
        }
        super.apply(context);
    }
}
