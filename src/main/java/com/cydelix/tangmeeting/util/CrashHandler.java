/*
 * init installs the instance once as the process-wide default handler. Each crash is logged, and
 * saveCrashInfo writes its stack trace into a timestamped file in the crash folder under
 * CLogCatConfig's root. The crash is then passed to the handler that init found.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;

import com.cydelix.net.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception into a crash file beside the logs, then hands it on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler() {
    }

    public void init(Context context) {
        // The identity check keeps a second init from recording this handler as its own
        // predecessor, which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.e(TAG, "uncaught exception in " + thread.getName(), ex);
        // Saving comes before handing on, because the earlier handler may end the process.
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        PrintWriter writer = null;
        try {
            File dir = new File(CLogCatConfig.getExternalRootDir() + "crash");
            // When the folder cannot be made, nothing is written, but the crash is still handed
            // on.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // The time is kept to the second, with Locale.US digits; two crashes in the same
            // second get the same name, and FileWriter without append overwrites the first file.
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            ex.printStackTrace(writer);
        } catch (Exception e) {
            LogUtil.e(TAG, "save crash info failed", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
