/*
 * Builds every path from the external cache folder of the running application, read afresh on each
 * call. The names are fixed, so a second use of the camera, cut or avatar file overwrites the
 * first.
 */
package com.garbenor.gocom;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;

import java.io.File;

/**
 * The fixed files and folders of the app, in its cache folder.
 */
public class FilePaths {

	private static String getCachePath() {
		return SystemUtils.getExternalCachePath(XApplication.getApplication());
	}

	/** where the camera writes the photo it is asked for */
	public static String getCameraSaveFilePath() {
		return getCachePath() + File.separator + "camera.jpg";
	}

	/** where a chosen picture is cut to (the chat background) */
	public static String getChatPictureChooseFilePath() {
		return getCachePath() + File.separator + "chatpicture.jpg";
	}

	/** the icon of a service number */
	public static String getBizImageFilePath(String id) {
		// Service-number icons and avatars sit in subfolders, one file per id, e.g. id "42" gives
		// the cache folder plus /biz/42.png.
		return getCachePath() + File.separator + "biz" + File.separator + id + ".png";
	}

	/** the cut avatar before it is uploaded (the one PersonalInformationPresenter uploads) */
	public static String getAvatarTempFilePath() {
		return getCachePath() + File.separator + "tempavatar";
	}

	/** the large cut avatar before it is uploaded */
	public static String getAvatarBigFilePath() {
		return getCachePath() + File.separator + "tempbigavatar";
	}

	/** the avatar of a user kept on the phone */
	public static String getAvatarSavePath(String userId) {
		return getCachePath() + File.separator + "avatar" + File.separator + userId;
	}

	/** the folder the files picked from the phone are copied to, ending with the separator */
	public static String getImportFolderPath() {
		// Ends with the separator, so callers append only the file name.
		return getCachePath() + File.separator + "import" + File.separator;
	}
}
