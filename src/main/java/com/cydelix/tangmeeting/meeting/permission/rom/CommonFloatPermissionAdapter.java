/*
 * Checks and requests the permission to draw over other apps with the stock Android mechanisms,
 * choosing the approach by SDK level. check answers through reflective calls into Settings on API
 * 23 and above, or into AppOpsManager on API 19 to 22. apply opens the system overlay-settings
 * screen for this package. getSystemProperty and startSafely are standalone helpers with no shared
 * state, and startSafely needs an Activity context because it launches a screen for a result.
 */
package com.cydelix.tangmeeting.meeting.permission.rom;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.cydelix.tangmeeting.meeting.permission.IFloatPermissionAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CommonFloatPermissionAdapter implements IFloatPermissionAdapter {
    private static final String TAG = "CommonFloatPermission";

    /**
     * Runs the getprop command and returns the first line of its output, or null if the process
     * cannot be started or read, or if it printed nothing.
     */
    public String getSystemProperty(String propertyName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propertyName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + propertyName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    @Override
    public boolean check(Context context) {
        // Returns true when the SDK is below 19 or a reflective call throws, so a state that
        // cannot be read counts as granted.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 23) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                return (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        } else if (sdkInt >= 19) {
            try {
                // AppOpsManager.checkOp(int op, int uid, String packageName)
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                // Allowed only when checkOp reports MODE_ALLOWED for op code 24 under the calling
                // uid and this package name; any other mode gives false.
                return AppOpsManager.MODE_ALLOWED == (int) method.invoke(manager, 24, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return true;
    }

    @Override
    public void apply(Context context) {
        // Below API 23 no screen is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                Intent intent = new Intent(field.get(null).toString());
                // NEW_TASK lets the launch work from a context that is not an Activity, such as
                // the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    protected boolean startSafely(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Only activities matching MATCH_DEFAULT_ONLY count, so an intent that no installed screen
        // handles is logged and reported as false instead of being started.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            // NEW_TASK is cleared because an activity started in a new task does not return its
            // result to the caller; the cast means context must be an Activity.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Activity) context).startActivityForResult(intent, 101);
            return true;
        } else {
            Log.e(TAG, "Intent is not available! " + intent);
            return false;
        }
    }

    @Override
    public boolean isVaild() {
        // Returns true so this adapter accepts any device.
        return true;
    }
}
