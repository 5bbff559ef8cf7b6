/*
 * Chooses itself by device maker and, before Android 6, first opens the maker's own permission
 * editor for this app; otherwise it defers to CommonFloatPermissionAdapter.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Overlay permission on Xiaomi systems (MIUI): the platform page from Android 6 on, the system's own
 * permission page before.
 */
public class MiuiFloatPermissionAdapter extends CommonFloatPermissionAdapter {

    @Override
    public boolean isVaild() {
        // equalsIgnoreCase on the constant returns false for a null MANUFACTURER, so no null check
        // is needed.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public void apply(Context context) {
        // Runs only below API 23 and only with an Activity; when startSafely returns false, the
        // parent's apply runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && context instanceof Activity) {
            Intent intent = new Intent();
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            // The editor learns which app to show from this package-name extra.
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (startSafely(context, intent)) {
                return;
            }
        }
        super.apply(context);
    }
}
