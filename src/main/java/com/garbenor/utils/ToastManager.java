package com.garbenor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows the app's short messages, one at a time: a new one replaces the one on screen. May be
 * called from any thread.
 */
public class ToastManager {

	private static ToastManager sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Toast mToast;

	private ToastManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ToastManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ToastManager(context);
		}
		return sInstance;
	}

	public void show(int resId) {
		show(mContext.getString(resId));
	}

	public void show(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}
}
