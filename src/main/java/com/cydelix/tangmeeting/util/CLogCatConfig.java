/*
 * Resolves the folder for the module's files, preferring app-specific external storage.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.os.Environment;

import com.cydelix.TangSdkApp;

import java.io.File;

public class CLogCatConfig {

    /**
     * The module's folder on external storage, with a trailing separator; the app's files folder
     * when no external storage is mounted.
     */
    public static String getExternalRootDir() {
        Context context = TangSdkApp.getAppContext();
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir can return null even while storage is mounted, and this fallback
        // covers that too; CrashHandler appends "crash" right after the trailing separator.
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath() + File.separator + "gnet" + File.separator;
    }
}
