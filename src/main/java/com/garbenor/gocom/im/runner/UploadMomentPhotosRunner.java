/*
 * Prepares a moment's photos, then uploads them on a background thread. The local paths come from
 * the moment's comma-separated picture string. If that string already contains the external cache
 * path, the paths are used as they are; otherwise each existing file is scaled, saved to a temp
 * file and copied into the cache under an MD5-based name. The upload's outcome is reported by
 * pushing START_ISSUE_MOMENT or Upload_MomentPhotoFail with the moment.
 */
package com.garbenor.gocom.im.runner;

import android.graphics.Bitmap;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.utils.BitMapLRU;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadMomentPhotosRunner implements EventManager.OnEventRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		// The result of onExecute is discarded and the upload is not awaited, so the outcome is
		// signalled only through the pushed events.
		onExecute(event);
	}

	protected boolean onExecute(Event event) throws Exception {
		 final GCMoments moments = (GCMoments) event.getParamAtIndex(0);
		//压缩图片
		final List<String> localPhotoPaths = StringUitls
				.getListFromString(moments.getPicUrlString(), ",");
		final List<String> uploadPaths = new ArrayList<String>();
		final List<String> photoMd5s = new ArrayList<String>();
		// With no photos, no thread starts and no event is pushed.
		if (localPhotoPaths.size() > 0) {
			// A single match of the cache path anywhere in the string skips compression for every
			// photo.
			if(moments.getPicUrlString().contains(SystemUtils.getExternalCachePath(XApplication.getApplication()))){
				//图片已在缓存目录中,不用压缩
				uploadPaths.addAll(localPhotoPaths);
				for(int i=0;i<localPhotoPaths.size();i++){
					String md5Name = new File(localPhotoPaths.get(i)).getName();
					photoMd5s.add(md5Name);
				}
			}else{
				for (int i = 0; i < localPhotoPaths.size(); i++) {
					// Missing files are skipped, so uploadPaths and photoMd5s can end up shorter
					// than the original list.
					if(new File(localPhotoPaths.get(i)).exists()){
						Bitmap bitmap = BitMapLRU.createBitmap(localPhotoPaths.get(i), 600, 800);
						String fileName = SystemUtils
								.getExternalCacheTempPath(XApplication
										.getApplication());
							FileHelper.saveBitmapToFile(fileName, bitmap);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						// The name joins the temp file's MD5 with the original path's last
						// segment; for example, "/sdcard/a/pic.jpg" gives "<md5>pic.jpg".
						String md5Name = Encrypter.getFileMD5(new File(fileName))
								+ localPhotoPaths.get(i).split("/")[localPhotoPaths
										.get(i).split("/").length - 1];
						String filePath = SystemUtils
								.getExternalCachePath(XApplication
										.getApplication())
								+ File.separator
								+ md5Name;
						FileHelper.copyFile(filePath, fileName);
						uploadPaths.add(filePath);
						photoMd5s.add(md5Name);
					}
				}
				// The picture string now holds cache paths; after a successful upload it is
				// replaced by the bare names.
				moments.setPicUrlString(StringUitls.getStringFromList(
						uploadPaths, ","));
			}
			new Thread() {
				@Override
				public void run() {
					// Only a response of exactly "1" counts as success; anything else, including
					// null, pushes the failure event.
					if ("1".equals(HttpUtils.doPost(GCApplication.getUploadMomentPhotoUrl(),uploadPaths))) {
						moments.setPicUrlString(StringUitls
								.getStringFromList(photoMd5s, ","));
						moments.photoSendSuccess = true;
						AndroidEventManager.getInstance().pushEvent(
								EventCode.START_ISSUE_MOMENT, moments);
					} else {
						AndroidEventManager.getInstance().pushEvent(EventCode.Upload_MomentPhotoFail, moments);
					}
				};
			}.start();
		}
		return true;
	}
}
