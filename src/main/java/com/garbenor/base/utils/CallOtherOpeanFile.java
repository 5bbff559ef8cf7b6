/*
 * Turns the ending into a MIME type and sends an ACTION_VIEW intent with the file's uri. When no
 * app can take it, a toast is shown instead.
 */
package com.garbenor.base.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.garbenor.gocom.utils.AppUtils;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file in another app that shows files of its ending (".zip", ...).
 */
public class CallOtherOpeanFile {

	public void openFile(Context context, File file, String ending) {
		// Accepts the ending with or without its dot, so ".PDF" and "pdf" both look up "pdf".
		String ext = ending.startsWith(".") ? ending.substring(1) : ending;
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(AppUtils.getFileUri(file), mimeType == null ? "*/*" : mimeType);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
