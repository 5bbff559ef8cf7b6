/*
 * Static helpers that the app's screens and services call for screen measurements, network state,
 * the status bar, input method cleanup, the clipboard, text limits, app and device identifiers,
 * cache paths, file kinds, stream reading, bitmap decoding, video thumbnails and a SQLCipher table
 * check. The methods keep no state between calls. A few build on each other: getFileType checks
 * each ending list with isArrayContain, computeSampleSize rounds with nextPowerOf2, and
 * getExternalCacheTempPath extends getExternalCachePath. getFileType reads its ending lists from
 * the application's resources through XApplication, not from a passed context.
 */
package com.garbenor.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.FileItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Helpers on the device, the screen, files and bitmaps.
 */
public class SystemUtils {

	public static int dipToPixel(Context context, int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
		// 0.5 = 5, where plain truncation would give 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both give false, not an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** A white status bar with dark icons, behind the screens' white title bars. */
	public static void setStatusBar(Activity activity) {
		// Below Lollipop the window is left unchanged. Only from Marshmallow on are the dark icons
		// requested as well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.WHITE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// setSystemUiVisibility sets the whole flag value, so any other system UI flags
				// set earlier on the decor view are cleared here.
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
	}

	/**
	 * Lets go of the views of a finished activity that the input method manager still holds.
	 */
	public static void fixInputMethodManagerLeak(Context destContext) {
		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		// Each field is looked up on its own, so if one is absent on a platform version, the
		// others are still cleared.
		for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
			try {
				Field field = InputMethodManager.class.getDeclaredField(name);
				field.setAccessible(true);
				Object view = field.get(imm);
				// Only views tied to the given context are dropped, so views served for another
				// live activity stay in place.
				if (view instanceof View && ((View) view).getContext() == destContext) {
					field.set(imm, null);
				}
			} catch (Exception e) {
				// the field is not there on this version
			}
		}
	}

	public static void copyToClipBoard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static void addEditTextLengthFilter(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}

	/**
	 * How many widths of the text view the text needs beyond the first: 0 when it fits on one
	 * line.
	 */
	public static int measureTextLength(Context context, TextView textView) {
		// The available width is the screen width minus the view's paddings, not the view's own
		// width. With a 1080 px screen, 20 px padding on each side and a 2600 px text: 2600 / 1040
		// = 2.5, which gives 2.
		int width = context.getResources().getDisplayMetrics().widthPixels
				- textView.getPaddingLeft() - textView.getPaddingRight();
		float textWidth = textView.getPaint().measureText(textView.getText().toString());
		return width > 0 ? (int) (textWidth / width) : 0;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty string rather than null.
			return "";
		}
	}

	/** the device's Android id */
	public static String getUDIDNum(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getExternalCachePath(Context context) {
		// The external cache directory is null when shared storage is unavailable, so the internal
		// cache is used instead.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/** a scratch file in the cache folder, overwritten by each use */
	public static String getExternalCacheTempPath(Context context) {
		return getExternalCachePath(context) + File.separator + "temp";
	}

	public static boolean isArrayContain(String[] array, String value) {
		for (String s : array) {
			// A null element throws, while a null value simply never matches.
			if (s.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The FileItem type of a file, from its ending: as the app's fileEnding lists group them.
	 */
	public static int getFileType(String fileName) {
		// A null name, or one without a dot, counts as OTHER.
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot < 0) {
			return FileItem.FILETYPE_OTHER;
		}
		// The ending keeps its dot and is lower-cased, so "Report.PDF" is looked up as ".pdf". The
		// resource lists must therefore hold entries in that form.
		String ending = fileName.substring(dot).toLowerCase(Locale.getDefault());
		Resources res = XApplication.getApplication().getResources();
		int[][] types = {
				{R.array.fileEndingImage, FileItem.FILETYPE_PIC},
				{R.array.fileEndingVideo, FileItem.FILETYPE_VIDEO},
				{R.array.fileEndingAudio, FileItem.FILETYPE_VIDEO},
				{R.array.fileEndingPdf, FileItem.FILETYPE_PDF},
				{R.array.fileEndingWord, FileItem.FILETYPE_WORD},
				{R.array.fileEndingExcel, FileItem.FILETYPE_EXCEL},
				{R.array.fileEndingPPT, FileItem.FILETYPE_PPT},
				{R.array.fileEndingText, FileItem.FILETYPE_OFFICE},
				{R.array.fileEndingZip, FileItem.FILETYPE_ZIP},
				{R.array.fileEndingXmind, FileItem.FILETYPE_XMIND}};
		// The lists are checked in table order, and the first list holding the ending decides the
		// type.
		for (int[] type : types) {
			if (isArrayContain(res.getStringArray(type[0]), ending)) {
				return type[1];
			}
		}
		return FileItem.FILETYPE_OTHER;
	}

	/** reads the stream to its end and closes it */
	public static byte[] readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed in finally, so it is closed even when a read throws.
			in.close();
		}
	}

	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		// BitmapFactory returns null for data it cannot decode, so callers get null both here and
		// for null bytes.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	}

	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	/** the smallest power of 2 not below n (1 for n below 1) */
	public static int nextPowerOf2(int n) {
		int power = 1;
		// Doubles from 1 until it reaches n: n = 5 steps through 1, 2, 4, 8 and returns 8, while n
		// = 8 returns 8.
		while (power < n) {
			power <<= 1;
		}
		return power;
	}

	/**
	 * The sample size that decodes the image of options (bounds already read) to at most
	 * maxNumOfPixels pixels and a shorter side of about minSideLength; also set in options.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// The pixel cap sets the smallest size allowed. For 4000x3000 and 1,000,000 pixels,
		// sqrt(12) ≈ 3.46, which rounds up to 4. A negative cap turns the bound off.
		int lowerBound = maxNumOfPixels < 0 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// The shorter side allows floor(side / minSideLength) on each axis, and the smaller of the
		// two is taken. With 500 that gives min(8, 6) = 6. A negative minSideLength gives 1.
		int upperBound = minSideLength < 0 ? 1
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// The larger of the two bounds wins, so 6 and 4 give 6.
		int size = upperBound < lowerBound ? lowerBound : upperBound;
		size = Math.max(size, 1);
		// Sizes up to 8 round up to a power of two (6 becomes 8). Larger sizes round up to a
		// multiple of 8, so 13 becomes (13 + 7) / 8 * 8 = 16.
		size = size <= 8 ? nextPowerOf2(size) : (size + 7) / 8 * 8;
		options.inSampleSize = size;
		return size;
	}

	public static boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
		if (tableName == null) {
			return false;
		}
		// The name is bound as a query argument after trimming, so surrounding spaces do not cause
		// a miss.
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?",
				new String[]{tableName.trim()});
		try {
			// The count is one row, and an empty cursor reads as absent. The cursor is closed on
			// every path through finally.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/** The message of the throwable (a server's refusal travels in it), else its class name. */
	public static String throwableToString(Throwable e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}
}
