/*
 * init installs the single instance as the default handler for uncaught exceptions and keeps the
 * handler that was there before. On a crash, uncaughtException writes the file and then passes the
 * same thread and throwable on to that handler. The check in init keeps a second call from storing
 * this handler as its own predecessor, which would make it call itself without end.
 */
package com.garbenor.base.utils;

import android.content.Context;
import android.os.Build;

import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each crash of the app to a file in the crash folder of the cache (the device, the
 * app's version and the stack trace), then lets the platform's handler end the process.
 */
public class CrashHandlerFiles implements Thread.UncaughtExceptionHandler {

	private static CrashHandlerFiles sInstance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandlerFiles getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandlerFiles();
		}
		return sInstance;
	}

	public void init(Context context) {
		// The application context outlives any activity that calls init.
		mContext = context.getApplicationContext();
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(SystemUtils.getExternalCachePath(mContext), "crash");
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date());
			// Names carry the time to the second, so two crashes in the same second use the same
			// name, and the later one overwrites the earlier.
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
			try {
				out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
				out.println("version: " + SystemUtils.getVersionName(mContext));
				out.println("thread: " + thread.getName());
				ex.printStackTrace(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no earlier handler, nothing here ends the process.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
