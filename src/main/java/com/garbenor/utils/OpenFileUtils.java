package com.garbenor.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.garbenor.gocom.utils.AppUtils;

import java.io.File;
import java.util.Locale;

/**
 * Intents that open a file in another app, one per kind of file.
 */
public class OpenFileUtils {

	/** the intent of the file's type, from its ending (any type when unknown) */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String ext = FileHelper.getFileExt(file.getName(), "").toLowerCase(Locale.ROOT);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return getIntent(file, type == null ? "*/*" : type);
	}

	public static Intent getAudioFileIntent(File file) {
		return getIntent(file, "audio/*");
	}

	public static Intent getVideoFileIntent(File file) {
		return getIntent(file, "video/*");
	}

	public static Intent getImageFileIntent(File file) {
		return getIntent(file, "image/*");
	}

	public static Intent getApkFileIntent(File file) {
		return getIntent(file, "application/vnd.android.package-archive");
	}

	public static Intent getPdfFileIntent(File file) {
		return getIntent(file, "application/pdf");
	}

	public static Intent getExcelFileIntent(File file) {
		return getIntent(file, "application/vnd.ms-excel");
	}

	public static Intent getPPTFileIntent(File file) {
		return getIntent(file, "application/vnd.ms-powerpoint");
	}

	public static Intent getWordFileIntent(File file) {
		return getIntent(file, "application/msword");
	}

	public static Intent getTextFileIntent(File file) {
		return getIntent(file, "text/plain");
	}

	public static Intent getHtmlFileIntent(File file) {
		return getIntent(file, "text/html");
	}

	public static Intent getXmindFileIntent(File file) {
		return getIntent(file, "application/vnd.xmind.workbook");
	}

	private static Intent getIntent(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Uri uri = AppUtils.getFileUri(file);
		intent.setDataAndType(uri, type);
		return intent;
	}
}
