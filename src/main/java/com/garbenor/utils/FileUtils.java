/*
 * Saves pictures to the shared Pictures folder under the app's name, by copying, by downloading or
 * by writing a bitmap. Copies go through FileHelper, which creates missing folders. Success is
 * judged afterwards by whether the target file exists.
 */
package com.garbenor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.garbenor.core.XApplication;
import com.garbenor.gocom.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Pictures saved to the phone's album (the app's folder under Pictures).
 */
public class FileUtils {

	/** the app's album folder, ending with "/" */
	public static String getGoComAlbumSDCardPath() {
		// The public Pictures directory plus the app name from AppUtils, so the album folder
		// follows the app's label.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				+ File.separator + AppUtils.getAppName(XApplication.getApplication()) + File.separator;
	}

	/** copies the picture into the album as fileName; its new path, or null when it is missing */
	public static String CopyFileToAlbum(String srcPath, String fileName) {
		if (srcPath == null || !new File(srcPath).exists()) {
			return null;
		}
		String path = getGoComAlbumSDCardPath() + fileName;
		FileHelper.copyFile(path, srcPath);
		// FileHelper.copyFile reports no error, so the copy is judged by whether the file exists.
		return new File(path).exists() ? path : null;
	}

	/**
	 * Downloads the picture at url into the folder as fileName on a new thread, then shows the
	 * message and has the media scanner add it to the album.
	 */
	public static void saveFileToSDCard(final Context context, final String fileName, final String url,
			final String savePath, final String message) {
		// The download runs on its own thread, so this method returns at once and gives its caller
		// no result; a failed download shows nothing.
		new Thread() {
			@Override
			public void run() {
				File file = new File(savePath, fileName);
				if (HttpUtils.doDownload(url, file.getAbsolutePath(), null, null, null)) {
					ToastManager.getInstance(context).show(message);
					// Announced as image/png, whatever format was downloaded.
					AppUtils.refreshPic(context, file, "image/png");
				}
			}
		}.start();
	}

	/** writes the bitmap as a PNG into the folder; false when it cannot */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String savePath, String fileName) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(savePath);
		// If mkdirs returns false while the folder is still absent, the folder could not be made.
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		try {
			OutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				// Returns the result of compress; close runs afterwards in finally, and an
				// IOException from close turns the result into false.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
