/*
 * File-system helpers for extension parsing, copying, recursive deletion and writing bitmaps.
 * makeParent creates any missing folders before a write. I/O failures are printed and swallowed,
 * so callers learn of them only by checking the target afterwards, as FileUtils.CopyFileToAlbum
 * does.
 */
package com.garbenor.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the device: copies, deletes, bitmaps written out. The folders of a target are made
 * when missing.
 */
public class FileHelper {

	/** the ending of the file name without the dot, or defaultExt when it has none */
	public static String getFileExt(String fileName, String defaultExt) {
		if (fileName == null) {
			return defaultExt;
		}
		int dot = fileName.lastIndexOf('.');
		// There is no extension when there is no dot, when the last dot is in a folder name, or
		// when the name ends with a dot: "a.b/c" and "photo." give defaultExt, while "x.tar.gz"
		// gives "gz".
		if (dot < 0 || dot < fileName.lastIndexOf('/') || dot == fileName.length() - 1) {
			return defaultExt;
		}
		return fileName.substring(dot + 1);
	}

	public static void copyFile(String destPath, String srcPath) {
		File dest = new File(destPath);
		makeParent(dest);
		try {
			InputStream in = new FileInputStream(srcPath);
			try {
				// The output is opened after the input, so a missing source creates no destination
				// file.
				OutputStream out = new FileOutputStream(dest);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** the folder and all it holds */
	public static void deleteFolder(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, so a file ends the recursion
		// and is deleted directly.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first, because deleting a folder succeeds only when it is empty.
		file.delete();
	}

	/** as a JPEG */
	public static void saveBitmapToFile(String path, Bitmap bitmap) {
		saveBitmapToFile(path, bitmap, false);
	}

	public static void saveBitmapToFile(String path, Bitmap bitmap, boolean png) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		makeParent(file);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// Quality 90 applies to JPEG; PNG is lossless and ignores it.
				bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void makeParent(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
