/*
 * Each public check names one runtime permission and funnels into check. check answers at once
 * when the permission is already held, and otherwise asks the user through AndPermission.
 * Whichever branch runs, the result reaches the caller only through answer, which wraps it in a
 * BaseResp. When the user is prompted, the callback runs later, from the library's grant or deny
 * action rather than inside the call.
 */
package com.cydelix.tangmeeting.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.TangCallback;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * Asks for one runtime permission and answers the callback with true when it is held.
 */
public class PermissionManager {

    public static void checkRecordAudioPermission(Context context, TangCallback<Boolean> callback) {
        check(context, Manifest.permission.RECORD_AUDIO, callback);
    }

    public static void checkCameraPermission(Context context, TangCallback<Boolean> callback) {
        check(context, Manifest.permission.CAMERA, callback);
    }

    public static void checkCallPermission(Context context, TangCallback<Boolean> callback) {
        check(context, Manifest.permission.CALL_PHONE, callback);
    }

    private static void check(final Context context, final String permission, final TangCallback<Boolean> callback) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            answer(callback, true);
            return;
        }
        AndPermission.with(context).permission(permission).onGranted(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                answer(callback, true);
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {
                // A denial is checked again rather than taken as false, so the callback hears true
                // if the permission is held by the time the denial arrives.
                answer(callback, ContextCompat.checkSelfPermission(context, permission)
                        == PackageManager.PERMISSION_GRANTED);
            }
        }).start();
    }

    private static void answer(TangCallback<Boolean> callback, boolean granted) {
        // A null callback is allowed; the request still runs, but nobody hears the outcome.
        if (callback != null) {
            BaseResp<Boolean> resp = new BaseResp<>();
            resp.setReturn(true, granted);
            callback.onCallback(resp);
        }
    }
}
