/*
 * Checks the microphone permission and asks for it at most once while a stored flag stays set. The
 * flag "audioPermAsked" lives in SharedUtils' preference file, and it is what tells a later
 * refusal apart from never having asked.
 */
package com.cydelix.tangmeeting.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsChecker {

    /**
     * Request code passed to requestPermissions; the user's answer comes back to the activity's
     * onRequestPermissionsResult with this code.
     */
    private static final int REQUEST_RECORD_AUDIO = 0x501;

    public static boolean hasRecordAudioPerm(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * GRANTED when the permission is held; DENIED when it is missing although the user was asked
     * before; DEFAULT when the user was never asked, in which case the system prompt is shown if
     * request is true.
     */
    public static PermState checkRecordAudioRecPerm(Activity activity, boolean request) {
        if (hasRecordAudioPerm(activity)) {
            return PermState.GRANTED;
        }
        // The Boolean default makes SharedUtils read the key as a boolean.
        if ((boolean) SharedUtils.get(activity, "audioPermAsked", false)) {
            return PermState.DENIED;
        }
        if (request) {
            // The flag is written before the prompt shows, so a call made while the prompt is
            // still open already returns DENIED.
            SharedUtils.put(activity, "audioPermAsked", true);
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO);
        }
        return PermState.DEFAULT;
    }
}
