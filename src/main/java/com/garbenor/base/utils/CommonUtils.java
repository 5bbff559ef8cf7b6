/*
 * Groups unrelated static helpers: device brand and id lookups, pixel and screen sizes, MIME and
 * media-store path lookups, a grey filter for drawables, property animations and activity
 * launches. None keeps state between calls. Most read the given Context or the platform's Build
 * and DisplayMetrics values.
 */
package com.garbenor.base.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.utils.SystemUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers of the screens: sizes, the device, animations of the address book's title bar.
 */
public class CommonUtils {

	/** the code cellphoneIdentityInit gives a Meizu phone */
	private static final int BRAND_MEIZU = 1011;

	/**
	 * A code for the phone's maker where the screens need to treat it apart: 1011 for Meizu, 0
	 * for the others.
	 */
	public static int cellphoneIdentityInit() {
		// Matches any brand text that contains the name in any case, and checks Build.BRAND for
		// null first.
		return Build.BRAND != null && Build.BRAND.toLowerCase(Locale.ROOT).contains("meizu") ? BRAND_MEIZU : 0;
	}

	public static String getPhoneBrand() {
		return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The phone's IMEI; where the platform does not give it to apps, the Android id.
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone-state permission, or on platforms that deny it to apps, getDeviceId
			// throws SecurityException; that case and an empty answer both fall to ANDROID_ID.
			String imei = tm == null ? null : tm.getDeviceId();
			if (!TextUtils.isEmpty(imei)) {
				return imei;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5 rather than 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** width and height of the screen in pixels */
	public static int[] getScreenWH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static boolean isNetworkAvailable(Context context) {
		return SystemUtils.isNetworkAvailable(context);
	}

	public static boolean isNull(String s) {
		return TextUtils.isEmpty(s);
	}

	/** the mime type of the file the url or path names, or null */
	public static String getMimeType(String url) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		// getFileExtensionFromUrl gives an empty text when it finds no ending it accepts, for
		// example for "report" alone; that case returns null.
		if (TextUtils.isEmpty(ext)) {
			return null;
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
	}

	/** the company name of the signed-in user, written over the organisation's address book */
	public static String getWaterName() {
		return SharedPreferencesUtils.getInstance().getDoMainName();
	}

	/**
	 * mode 1 greys the drawable out (an offline member), 0 gives it its colours back. Null when
	 * there is no drawable.
	 */
	public static Drawable mutableDrawable(Drawable drawable, int mode) {
		if (drawable == null) {
			return null;
		}
		// mutate gives this drawable its own state, so the filter does not spread to other
		// drawables loaded from the same resource.
		Drawable mutable = drawable.mutate();
		// Any mode other than 1 clears the filter.
		if (mode == 1) {
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 turns every colour into its grey.
			matrix.setSaturation(0);
			mutable.setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			mutable.clearColorFilter();
		}
		return mutable;
	}

	/** shows the soft keyboard for the screen's focused field */
	public static void openInput(Activity activity) {
		// Changes only the window's soft-input mode; the keyboard follows that mode whenever the
		// window takes focus.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public static void goAlpha(View view) {
		// Fades from fully clear to opaque over the animator's default duration.
		ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).start();
	}

	public static void goTranslateUP(View view, float translationY) {
		// With one value the animation starts from the current translationY, so repeating the same
		// value does not move the view.
		ObjectAnimator.ofFloat(view, "translationY", translationY).start();
	}

	public static void goTranslateRight(View view, Context context, float x) {
		// Animates the absolute x position, the left edge plus translationX; context is not used.
		ObjectAnimator.ofFloat(view, "x", x).start();
	}

	public static void launchActivity(Context context, Class<?> activity, Bundle bundle) {
		Intent intent = new Intent(context, activity);
		// A null bundle launches the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void launchActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/** the file path of a media store uri, or null */
	public static String query(Context context, Uri uri) {
		// Asks only for the DATA column; for a uri that has no file path behind it, that column
		// may hold null.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, and an empty cursor gives null; finally closes the
			// cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
