/*
 * Groups device and app queries with a few system actions. The queries cover the CPU ABI, the
 * manufacturer, the locale, the app version and the package name. The actions open the app's
 * settings page, copy to the clipboard and place a call. The zero-argument methods reach the app
 * through TangSdkApp.getAppContext(), so they need the application to be set up first; the rest
 * use the context given.
 */
package com.cydelix.tangmeeting.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.cydelix.TangSdkApp;

import java.util.Locale;

public class SystemUtils {

    /**
     * The conferencing engine ships no x86 build, so joining is refused on such devices.
     */
    public static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is ordered by preference, so only the first entry counts, and CPU_ABI is
        // the fallback when the array is empty. A device whose first ABI is ARM is not matched
        // even if x86 appears later.
        String abi = abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
        // Locale.US keeps the lowercasing stable whatever the device language is. Both "x86" and
        // "x86_64" match.
        return abi != null && abi.toLowerCase(Locale.US).startsWith("x86");
    }

    public static boolean checkIsMiuiRom() {
        // Compares only the manufacturer string, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Opens the system page of this app, where its permissions are edited.
     */
    public static void gotoPermissionEditPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI built from this app's own name selects whose details page opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Does nothing when no clipboard service is available.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Dials the number at once; needs the CALL_PHONE permission.
     */
    public static void call(Context context, String number) {
        // The number goes into the URI as given, so "13800000000" becomes "tel:13800000000".
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // call; without it, such a context throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Checks the language only, so Chinese locales for every region count.
        return locale != null && "zh".equals(locale.getLanguage());
    }

    public static String getAppVersion() {
        Context context = TangSdkApp.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppPackname() {
        return TangSdkApp.getAppContext().getPackageName();
    }
}
