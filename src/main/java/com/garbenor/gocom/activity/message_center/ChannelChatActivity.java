/*
 * Runs the chat screen for one channel, identified by mId and titled mName. It builds outgoing
 * text, voice, photo and video messages, prepares their local files, adds them to the list with
 * onNewMessageEdited and hands them to saveAndSendMessage. onSendMessage then passes each type to
 * its upload processor. Results come back as events in onEventRunEnd, which marks the adapter's
 * items as sent or uploaded and redraws them. A separate photo-only upload path is armed by
 * MENU_EVENT_PHOTO, which stores addId, type and key and sets isOnlyUploadPhotos. When that
 * photo's upload succeeds, the stored values are pushed with MENU_EVENT_SEND_PHOTO.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.BaseChatActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.address_books.ServiceNumberInfoActivity;
import com.garbenor.gocom.activity.personal_center.PersonalInformationActivity;
import com.garbenor.gocom.adapter.MenuItemAdapter;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.AppExt;
import com.garbenor.gocom.improtocol.AppExtResult;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.improtocol.ServiceNumber;
import com.garbenor.gocom.utils.UrlUtils;
import com.garbenor.im.ConfigManager;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.FileMessageUploadProcessor;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VideoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VoiceMessageUploadProcessor;
import com.garbenor.parse.AmrParse;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.ImageResizer;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.sendmorephoto.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelChatActivity extends BaseChatActivity {

	/**
	 * Id of the camera-or-album chooser dialog. It is shown when MENU_EVENT_PHOTO arrives and is
	 * matched in onCreateDialog.
	 */
	private int mChoosePhotoDialogId;
	/**
	 * Id of the resend dialog for a photo whose upload did not succeed. Zero means it has not been
	 * generated yet, so it is allocated lazily on the first such tap.
	 */
	private int mDialogIdReSend;
	/**
	 * addId, type and key come from parameters 0, 1 and 2 of the last MENU_EVENT_PHOTO. They are
	 * forwarded, in the order type, key, addId, with every successful upload event; they stay null
	 * until such an event arrives.
	 */
	private String addId;
	private String type;
	private String key;
	/**
	 * Holds return parameter 0 of a successful GETBIZINFO event.
	 */
	String callbackurl;

	/**
	 * Set by MENU_EVENT_PHOTO so that the next camera or album photo goes to onlyUploadPhotos, and
	 * the album picker allows one photo instead of nine. onlyUploadPhotos clears it on entry, so
	 * each arming covers a single photo.
	 */
	private boolean isOnlyUploadPhotos;

	/**
	 * Result of GET_SERVICENUMBER_INFO; its subscription state decides whether the input bar stays
	 * visible.
	 */
	private  ServiceNumber serviceNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Flags read by BaseChatActivity; they are set right after super.onCreate, before any
		// messages are sent.
		isChannel = true;
		isChat = true;
		addImageButtonInTitleRight(R.drawable.select_serviceinfo);
		// Plugin entries 1, 2 and 3 are offered in the input panel's extra-functions list, in this
		// order.
		List<GroupApp> groups = new ArrayList<GroupApp>();
		groups.add(new GroupApp(1, "照片"));
		groups.add(new GroupApp(2, "视频"));
		groups.add(new GroupApp(3, "文件"));
		mEditView.setPluginList(groups);
		addAndManageEventListener(EventCode.IM_SendMessageSuccess);
		addAndManageEventListener(EventCode.IM_SendMessage);
		addAndManageEventListener(EventCode.IM_SendMessageStart);
		addAndManageEventListener(EventCode.Service_DownloadMeun);
		addAndManageEventListener(EventCode.PUSH_CHANNEL_UNSUBSCRIBE);
		addAndManageEventListener(EventCode.MENU_EVENT_PHOTO);
		addAndManageEventListener(EventCode.MENU_EVENT_SEND_PHOTO);
		addAndManageEventListener(EventCode.PUSH_CHANNEL_UPDATEINFO);
		addAndManageEventListener(EventCode.SEND_PHOTO);
		// The GET_SERVICENUMBER_INFO listener is registered before the request is pushed on the
		// next lines, so its result reaches onEventRunEnd.
		addAndManageEventListener(EventCode.GET_SERVICENUMBER_INFO);
		addAndManageEventListener(EventCode.CHNNEL_INIT);
		addAndManageEventListener(EventCode.PUSH_CHANNEL_SUBSCRIBE);
		mEventManager.pushEvent(EventCode.GET_SERVICENUMBER_INFO, mId);
		AndroidEventManager.getInstance().pushEvent(EventCode.GETBIZINFO, mId);
		addAndManageEventListener(EventCode.BIZ_DownloadImage);
		addAndManageEventListener(EventCode.BIZ_DownloadItemImage);
		addAndManageEventListener(EventCode.GET_CHANNEL_APP_EXT);
		// The menu download pushed here is handled through the Service_DownloadMeun listener
		// registered above.
		updataMeun();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The SEND_CHANNEL_APP_EXT listener lives only between onResume and onPause, so app-ext
		// results that arrive while paused are not handled here. The ext list is also re-requested
		// on every resume.
		addAndManageEventListener(EventCode.SEND_CHANNEL_APP_EXT);
		mEventManager.pushEvent(EventCode.GET_CHANNEL_APP_EXT, mId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; without it the listener would stay registered
		// after pausing.
		removeEventListener(EventCode.SEND_CHANNEL_APP_EXT);
	}

	private void updataMeun() {
		AndroidEventManager.getInstance().pushEvent(EventCode.Service_DownloadMeun, mId);
	}

	@Override
	protected void onTitleRightButtonClicked(View view) {
		// Opens the service info screen for this channel, always passing isSubscribed as true and
		// marking the call as coming from an avatar click.
		Intent intent = new Intent(this, ServiceNumberInfoActivity.class);
		intent.putExtra("serviceId", mId);
		intent.putExtra("isClikeAvatar", true);
		intent.putExtra("isSubscribed", true);
		intent.putExtra("serviceName", mName);
		startActivity(intent);
	}

	@Override
	protected String getServiceNumberId() {
		return mId;
	}

	@Override
	protected String getServiceNumberName() {
		return mName;
	}

    @Override
    public void onSendText(CharSequence text,XMessage xMessage) {
        GCMessage message;
        if(xMessage==null){
           message = new GCMessage(XMessage.buildMessageId(),
                    1);
        }else{
            message=new GCMessage(xMessage.getId(), 1);
            message.setResendTimes("1");
        }
        message.setContent(String.valueOf(text));

        onNewMessageEdited(message, true, 0);
        saveAndSendMessage(message, xMessage);
    }
	
	/**
	 * Prepares a photo and uploads it without adding it to the chat list. It neither calls
	 * onNewMessageEdited nor saveAndSendMessage. When the upload succeeds, onEventRunEnd forwards
	 * the stored addId, type and key.
	 */
	public void onlyUploadPhotos(String filePath, String fileName) {
		// Cleared first, so even when the image check below fails, the next photo goes through the
		// normal sendPhoto path.
		isOnlyUploadPhotos = false;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the image bounds. BitmapFactory reports a negative width when the file
		// cannot be decoded, which rejects non-images without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth < 0) {
			mToastManager.show(R.string.toast_cannot_send_photo);
			return;
		}

		// Type 3 as in sendPhoto, but the id gets no file extension on this path.
		GCMessage message = new GCMessage(XMessage.buildMessageId(), 3);
		// The MD5 tag name is set only when a display name is given and the file exists; camera
		// shots pass null and get neither.
		if (!TextUtils.isEmpty(fileName)) {
			message.setDisplayName(fileName);
			File file = new File(filePath);
			if (file.exists()) {
				message.setFileTagName(Encrypter.getFileMD5(file));
			}
		}
		message.setUserId(GCApplication.getLocalUser());

		// Maps the EXIF orientation to a clockwise rotation. Any other value, including mirrored
		// orientations, leaves 0, and so does an unreadable file, because the exception is
		// swallowed.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
			ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		

		// The destination path is derived from the message, so it must be read after the message
		// is created.
		String newPath = message.getPhotoFilePath();
		try {
			// With compression on, the photo is decoded scaled against 800 by 600, rotated by the
			// EXIF degree and saved to newPath. Otherwise, or if memory runs out, the original is
			// copied unchanged.
			if (ConfigManager.getInstance().isPictureTransferCompressed()) {
				Matrix matrix = new Matrix();
				matrix.preRotate(degree);
				Bitmap bitmap = ImageResizer.decodeScaledBitmapFromFile(filePath, 800, 600, false);
				if (degree != 0 && bitmap != null)
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				FileHelper.saveBitmapToFile(newPath, bitmap, false);
			} else {
				FileHelper.copyFile(newPath, filePath);
			}
		} catch (OutOfMemoryError e) {
			FileHelper.copyFile(newPath, filePath);
		}

		// The "onlyupload" marker is set before the upload request so the processor receives it
		// with the message.
		message.setIfNeedSend("onlyupload");
		PhotoMessageUploadProcessor.getInstance().requestUpload(message);
	}

	@Override
	public void sendPhoto(String filePath, String fileName, boolean isPreSend, XMessage removeMessage) {
		// The extension is the text after the last dot. A path with no dot yields the whole path,
		// which is never "gif".
		String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
		if (!TextUtils.isEmpty(fileType) && "gif".equals(fileType.toLowerCase())) {
			long fileSize = new File(filePath).length();
			// A GIF over 1024 * 1024 = 1,048,576 bytes is refused: 1,048,577 bytes is rejected,
			// while exactly 1,048,576 passes. The check runs before the photo-only branch, so it
			// covers both paths.
			if (fileSize > 1024 * 1024) {
				mToastManager.show("图片过大，无法发送");
				return;
			}
		}
		if (isOnlyUploadPhotos) {
			onlyUploadPhotos(filePath, fileName);
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Same bounds-only validity check as in onlyUploadPhotos; an undecodable file shows a
		// toast and nothing is sent.
		if (options.outWidth < 0) {
			mToastManager.show(R.string.toast_cannot_send_photo);
			return;
		}
		GCMessage message;
        // New messages get a fresh id plus an extension: ".jpg" without a file name, otherwise the
        // name's own extension, so "trip.PNG" gives "<id>.PNG". A resend reuses removeMessage's id
        // and sets the resend counter to "1".
        if(TextUtils.isEmpty(fileName)){
            if(removeMessage==null){
                message = new GCMessage(XMessage.buildMessageId()+".jpg",3); 
            }else{
                message=new GCMessage(removeMessage.getId(),3);
                message.setResendTimes("1");
            }
        }else{
            if(removeMessage==null){
                message = new GCMessage(XMessage.buildMessageId()+"."+fileName.substring(fileName.lastIndexOf(".")+1),3);
            }else{
                message=new GCMessage(removeMessage.getId(),3);
                message.setResendTimes("1");
            }
        }
		if (!TextUtils.isEmpty(fileName)) {
			message.setDisplayName(fileName);
			File file = new File(filePath);
			if (file.exists()) {
				message.setFileTagName(Encrypter.getFileMD5(file));
			}
		}
		// The message is shown in the list before its file is prepared, so the bubble appears
		// immediately.
		onNewMessageEdited(message, true, 0);

		// File preparation runs only for new messages; a resend reuses whatever file the message's
		// photo path already holds.
		if (removeMessage == null) {
			int degree = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(filePath);
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					degree = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					degree = 270;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degree = 90;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		

			String newPath = message.getPhotoFilePath();
			try {
				// isPreSend bypasses compression and copies the file as is.
				if (ConfigManager.getInstance().isPictureTransferCompressed() && !isPreSend) {
					Matrix matrix = new Matrix();
					matrix.preRotate(degree);
					Bitmap bitmap = ImageResizer.decodeScaledBitmapFromFile(filePath, 800, 600, false);
					if (degree != 0 && bitmap != null)
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					// The extension comes from newPath, which follows the message id. A GIF is
					// copied unchanged rather than written back from the decoded single-frame
					// bitmap.
					String type = newPath.substring(newPath.lastIndexOf(".") + 1);
					if (!TextUtils.isEmpty(type) && "gif".equals(type.toLowerCase()))
						FileHelper.copyFile(newPath, filePath);
					else
						FileHelper.saveBitmapToFile(newPath, bitmap, false);
				} else {
					FileHelper.copyFile(newPath, filePath);
				}
			} catch (OutOfMemoryError e) {
				FileHelper.copyFile(newPath, filePath);
			}
		}

        // The message is saved and sent first. The photo path, display name, type 3, user name and
        // send time as a string are then recorded through DB_SaveToFolder.
        saveAndSendMessage(message,removeMessage);
		mEventManager.runEvent(EventCode.DB_SaveToFolder, message.getPhotoFilePath(), message.getDisplayName(),
				3, message.getUserName(), String.valueOf(message.getSendTime()));

		// Collapses the extra-functions panel after a send.
		mEditView.hideAllPullUpView(true);
		mEditView.isShowMoreSet = false;
		mEditView.isHide = true;
	}

	@Override
	public void onSendVoice(String voiceFilePath, XMessage removeMessage) {
        GCMessage message;
        if(removeMessage ==null){
             message = new GCMessage(XMessage.buildMessageId(),2);
        }else{
             message=new GCMessage(removeMessage.getId(), 2);
             message.setResendTimes("1");
        }
		// A frame count of 0 from AmrParse is treated as a failed recording. The toast appears and
		// the method returns before anything is added to the list or saved.
		message.setVoiceFrameCount(AmrParse.parseFrameCount(voiceFilePath));
		if (message.getVoiceFrameCount() == 0) {
			mToastManager.show(R.string.prompt_record_fail);
			return;
		}
		onNewMessageEdited(message, true, 0);
		// Only a new recording is copied into the message's voice path; a resend keeps the
		// existing file.
		if (removeMessage ==null)
			FileHelper.copyFile(message.getVoiceFilePath(), voiceFilePath);
		saveAndSendMessage(message,removeMessage);
	}

	public XMessage sendVideo(String videoPath, long time) {
		// Each call builds a new type-4 message; there is no resend variant here.
		GCMessage message = new GCMessage(XMessage.buildMessageId(), 4);
		onNewMessageEdited(message, true, 0);
		message.setVideoFilePath(videoPath);
		// time is in milliseconds. The int cast applies before the division, so 12,345 ms becomes
		// 12 seconds, with the remainder dropped.
		message.setVideoSeconds((int) time / 1000);
		Bitmap bt = SystemUtils.getVideoThumbnail(videoPath);
		// The thumbnail file is written only when a frame could be extracted; otherwise the
		// message is sent without one.
		if (bt != null) {
			FileHelper.saveBitmapToFile(message.getVideoThumbFilePath(), bt);
		}
		saveAndSendMessage(message, null);
		return message;
	}

	@Override
	public void onAvatarClicked(XMessage xMessage) {
		// Only the local user's own avatar reacts. A supplier account with a non-empty supplier
		// URL opens it in a web view; every other case, including a missing vCard, opens the
		// personal information screen.
		if (xMessage.isFromSelf()) {
			// 个人中心
			GoComVCard vcard = VCardProvider.getInstance().loadVCard(GCApplication.getLocalUser());
			if (vcard != null) {
				if (GCApplication.isSupplier()) { // 如果是供应商帐号
					String url = UrlUtils.getSupplierUrl(vcard);
					if (!TextUtils.isEmpty(url)) {
						NewNetAppWebViewActivity.launchByPersoninfo(this, getString(R.string.pesoninfo), url, false);
					} else {
						PersonalInformationActivity.launch(this);
					}
				} else {
					PersonalInformationActivity.launch(this);
				}
			} else {
				PersonalInformationActivity.launch(this);
			}
		}
	}

	@Override
	protected String getChnnelId() {
		return mId;
	}

	@Override
	public void onCameraResult(Intent data) {
		// A camera video goes to the video handler. A photo is first normalised in place at the
		// camera save path, then sent or uploaded.
		if (mIsCameraVideo) {
			onVideoChooseResult(data);
		} else {
			int degree = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(FilePaths.getCameraSaveFilePath());
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					degree = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					degree = 270;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degree = 90;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(FilePaths.getCameraSaveFilePath(), options);
			// If either side exceeds 512, inSampleSize comes from the longer side divided by 512
			// via SystemUtils.nextPowerOf2. For example, 4000 by 3000 gives the integer ratio 7 as
			// input. The image is then decoded, rotated and saved back over the same file.
			if (options.outWidth > 512 || options.outHeight > 512) {
				if (options.outWidth > options.outHeight) {
					options.inSampleSize = SystemUtils.nextPowerOf2(options.outWidth / 512);
				} else {
					options.inSampleSize = SystemUtils.nextPowerOf2(options.outHeight / 512);
				}

				options.inJustDecodeBounds = false;
				Bitmap bt = BitmapFactory.decodeFile(FilePaths.getCameraSaveFilePath(), options);
				// If rotation runs out of memory, the scaled but unrotated bitmap is still saved.
				if (degree != 0) {
					try {
						Matrix matrix = new Matrix();
						matrix.preRotate(degree);
						bt = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
					} catch (OutOfMemoryError e) {

					}
				}
				if (bt != null) {
					FileHelper.saveBitmapToFile(FilePaths.getCameraSaveFilePath(), bt);
				}
			} else {
				// Small images are rewritten only when they need rotation; running out of memory
				// leaves the file untouched.
				if (degree != 0) {
					try {
						Bitmap bt = BitmapFactory.decodeFile(FilePaths.getCameraSaveFilePath());
						Matrix matrix = new Matrix();
						matrix.preRotate(degree);
						Bitmap resultBt = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
						FileHelper.saveBitmapToFile(FilePaths.getCameraSaveFilePath(), resultBt);
					} catch (OutOfMemoryError e) {

					}
				}
			}
			// The photo-only flag decides which path receives the prepared camera file; both paths
			// read it from the same save path.
			if (!isOnlyUploadPhotos) {
				sendPhoto(FilePaths.getCameraSaveFilePath(), null, false, null);
			} else {
				onlyUploadPhotos(FilePaths.getCameraSaveFilePath(), null);
			}
		}
	}

	@Override
	protected void onPhotoContentViewClicked(XMessage item) {
		// Own photo: ignored while uploading. After a successful upload, the full image is shown
		// if present. Otherwise the thumbnail is test-decoded, and a failed decode means corrupt
		// data, so it is re-downloaded. With no thumbnail and no download in progress, a download
		// starts. A failed upload opens the resend dialog, with the item stored as the tag.
		if (item.isFromSelf()) {
			if (PhotoMessageUploadProcessor.getInstance().isUploading(item)) {
				return;
			}
			if (item.isUploadSuccess()) {
				if (item.isPhotoFileExists()) {
					item.setFromType(5);
					viewDetailPhoto(item, null);
				} else {
					if (item.isThumbPhotoFileExists()) {
						// 原图已被删除
						BitmapFactory.Options options = new BitmapFactory.Options();
						SystemUtils.computeSampleSize(options, 100, 10000);
						if (BitmapFactory.decodeFile(item.getThumbPhotoFilePath(), options) == null) {
							// 数据已损坏
							PhotoMessageDownloadProcessor.getInstance().requestDownload(item, true);
						} else {
							item.setFromType(5);
							viewDetailPhoto(item, null);
						}
					} else if (!item.isThumbPhotoDownloading()) {
						PhotoMessageDownloadProcessor.getInstance().requestDownload(item, true);
					}
				}
			} else {
				if (mDialogIdReSend == 0) {
					mDialogIdReSend = generateDialogId();
				}
				setTag(item);
				showDialog(mDialogIdReSend);
			}
		} else {
			// Incoming photo: taps are ignored while its thumbnail downloads. A thumbnail that
			// fails to decode is re-downloaded and the row redrawn; otherwise, or when there is no
			// thumbnail yet, the detail viewer opens.
			if (item.isThumbPhotoDownloading())
				return;
			if (item.isThumbPhotoFileExists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				SystemUtils.computeSampleSize(options, 100, 10000);
				if (BitmapFactory.decodeFile(item.getThumbPhotoFilePath(), options) == null) {
					// 数据已损坏
					PhotoMessageDownloadProcessor.getInstance().requestDownload(item, true);
					redrawMessage(item);
				} else {
					item.setFromType(5);
					viewDetailPhoto(item, null);
				}
			} else {
				viewDetailPhoto(item, null);
			}
		}
	}

	@Override
	public void onSendMessage(XMessage message) {
		// The read position advances on every call, even when the connection is down and nothing
		// is dispatched below.
		mLastReadPosition++;
		if (GCApplication.isIMConnectionSuccess()) {
			int type = message.getType();
			// Type 1 goes out as an IM event. Types 3, 2 and 4 are queued with their upload
			// processor, and the download URL is set as the prefix plus "custompics/", "audios/"
			// or "videos/" plus the file name. Type 5 is only queued for upload.
			if (type == 1) {
				mEventManager.pushEvent(EventCode.IM_SendMessage, message);
				redrawMessage(null);
			} else if (type == 3) {
				PhotoMessageUploadProcessor.getInstance().requestUpload(message);
				redrawMessage(message);
				String fileName = message.getFileName();
				message.setPhotoDownloadUrl(GCApplication.getUrlPrefix() + "custompics/" + fileName);
			} else if (type == 2) {
				VoiceMessageUploadProcessor.getInstance().requestUpload(message);
				redrawMessage(message);
				String fileName = message.getFileName();
				message.setVoiceDownloadUrl(GCApplication.getUrlPrefix() + "audios/" + fileName);
			} else if (type == 4) {
				VideoMessageUploadProcessor.getInstance().requestUpload(message);
				redrawMessage(message);
				String fileName = message.getFileName();
				message.setVideoDownloadUrl(GCApplication.getUrlPrefix() + "videos/" + fileName);
				// The video orientation code is read from the EXIF data of the saved thumbnail; a
				// missing or unreadable thumbnail falls into the catch and gives 0.
				try {
					ExifInterface exifInterface = new ExifInterface(message.getVideoThumbFilePath());
					int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
					if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						message.setVideoOrientation(5);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						message.setVideoOrientation(2);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						message.setVideoOrientation(1);
					} else {
						message.setVideoOrientation(0);
					}
				} catch (Exception e) {
					message.setVideoOrientation(0);
				}
			} else if (type == 5) {
				FileMessageUploadProcessor.getInstance().requestUpload(message);
				redrawMessage(message);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void addTextInTitle(String text) {
		// The title view is always created, but it is attached only when the title layout exists.
		mTextViewTitle = onCreateTitleTextView(text);
		if (mRelativeLayoutTitle != null) {
			mRelativeLayoutTitle.addView(mTextViewTitle, onCreateTitleTextViewLayoutParams());
		}
	}

	@Override
	protected void onInitMessage(XMessage message, long sendTime) {
		// After the base initialisation, a sendTime of 0 means "now". The message's user id and
		// name are then set to this channel's.
		super.onInitMessage(message, sendTime);
		message.setFromType(5);
		if (sendTime != 0) {
			message.setSendTime(sendTime);
		} else {
			message.setSendTime(System.currentTimeMillis());
		}
		message.setUserId(mId);
		message.setUserName(mName);
	}

	@Override
    protected void setFrom(XMessage message) {
        message.setFromType(5);
    }
	
	@Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        // The title text is taken from mName.
        baseAttribute.mTitleText=mName;
    }
	
	@Override
	public void onEventRunEnd(Event event) {
		// The base class handles the event first; the branches below then act on the code.
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.GETBIZINFO) {
			if (event.isSuccess()) {
				callbackurl = event.getReturnParamAtIndex(0).toString();
			}
		} else if (code == EventCode.IM_SendMessageSuccess) {
			// The adapter's item is looked up by id and marked sent; the row is then redrawn using
			// the event's message.
			XMessage message = (XMessage) event.getParamAtIndex(0);
			if (message != null) {
				XMessage findmessage = mMessageAdapter.findItem(message.getId());
				if (findmessage != null) {
					findmessage.setSendSuccess(true);
				}
				redrawMessage(message);
			} 
		} else if (code == EventCode.IM_SendMessageStart) {
			redrawMessage(null);
		} else if (code == EventCode.UploadChatVoice) {
			// The four upload branches share one pattern. On success, when return values 1 and 2
			// are both present, the stored type, key and addId are pushed with them as
			// MENU_EVENT_SEND_PHOTO, and the adapter item is marked uploaded. The list is
			// refreshed even when the upload failed.
			if (event.isSuccess()) {
				// 上传
				if (event.getReturnParamAtIndex(1) != null && event.getReturnParamAtIndex(2) != null) {
					AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_SEND_PHOTO, type, key, addId,
							event.getReturnParamAtIndex(1), event.getReturnParamAtIndex(2));
				}
				XMessage message = (XMessage) event.getParamAtIndex(0);
				if (message != null) {
					XMessage findmessage = mMessageAdapter.findItem(message.getId());
					if (findmessage != null) {
						findmessage.setUploadSuccess(true);
					}
				}
			}
			mMessageAdapter.notifyDataSetChanged();
		} else if (code == EventCode.UploadChatVideo) {
			if (event.isSuccess()) {
				// 上传
				if (event.getReturnParamAtIndex(1) != null && event.getReturnParamAtIndex(2) != null) {
					AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_SEND_PHOTO, type, key, addId,
							event.getReturnParamAtIndex(1), event.getReturnParamAtIndex(2));
				}
				XMessage message = (XMessage) event.getParamAtIndex(0);
				if (message != null) {
					XMessage findmessage = mMessageAdapter.findItem(message.getId());
					if (findmessage != null) {
						findmessage.setUploadSuccess(true);
					}
				}
			}
			mMessageAdapter.notifyDataSetChanged();
		} else if (code == EventCode.UploadChatPhoto) {
			if (event.isSuccess()) {
				// 上传
				if (event.getReturnParamAtIndex(1) != null && event.getReturnParamAtIndex(2) != null) {
					AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_SEND_PHOTO, type, key, addId,
							event.getReturnParamAtIndex(1), event.getReturnParamAtIndex(2));
				}
				XMessage message = (XMessage) event.getParamAtIndex(0);
				if (message != null) {
					XMessage findmessage = mMessageAdapter.findItem(message.getId());
					if (findmessage != null) {
						findmessage.setUploadSuccess(true);
					}
				}
			}
			mMessageAdapter.notifyDataSetChanged();
		} else if (code == EventCode.UploadChatFile) {
			if (event.isSuccess()) {
				// 上传
				if (event.getReturnParamAtIndex(1) != null && event.getReturnParamAtIndex(2) != null) {
					AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_SEND_PHOTO, type, key, addId,
							event.getReturnParamAtIndex(1), event.getReturnParamAtIndex(2));
				}
				XMessage message = (XMessage) event.getParamAtIndex(0);
				if (message != null) {
					XMessage findmessage = mMessageAdapter.findItem(message.getId());
					if (findmessage != null) {
						findmessage.setUploadSuccess(true);
					}
				}
			}
			mMessageAdapter.notifyDataSetChanged();
		} else if (code == EventCode.BIZ_DownloadRightImage) {
			// The title-right image is replaced only when the downloaded image file exists.
			File file = new File(FilePaths.getBizImageFilePath(mId));
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(FilePaths.getBizImageFilePath(mId));
				addImageButtonInTitleRight(bitmap);
			}
		} else if (code == EventCode.PUSH_CHANNEL_UNSUBSCRIBE) {
			String num = (String) event.getParamAtIndex(0);
			// Only an unsubscribe for this channel closes the screen; the app-ext list is
			// re-requested in either case.
			if (mId.equals(num)) {
				finish();
			}
			mEventManager.pushEvent(EventCode.GET_CHANNEL_APP_EXT, mId);
		} else if (event.getEventCode() == EventCode.MENU_EVENT_PHOTO) {
			// Stores the parameters forwarded on upload success, arms the photo-only mode and
			// shows the photo chooser.
			addId = (String) event.getParamAtIndex(0);
			type = (String) event.getParamAtIndex(1);
			key = (String) event.getParamAtIndex(2);
			isOnlyUploadPhotos = true;
			showDialog(mChoosePhotoDialogId);
		} else if (code == EventCode.PUSH_CHANNEL_UPDATEINFO) {
			String num = (String) event.getParamAtIndex(0);
			// A rename applies only when it targets this channel; both mName and the visible title
			// change.
			if (mId.equals(num)) {
				String name = (String) event.getParamAtIndex(1);
				mName = name;
				mTextViewTitle.setText(name);
			}
		} else if (code == EventCode.IM_LoadVCard) {
			
		} else if (code == EventCode.SEND_PHOTO) {
			// Parameter 2 must equal this class's name, so SEND_PHOTO events meant for other
			// screens are ignored. Parameters 0 and 1 are the path and display name.
			if (getClass().getName().equals((String) event.getParams()[2])) {
				sendPhoto((String) event.getParams()[0], (String) event.getParams()[1], false, null);
			}
		} else if (code == EventCode.GET_SERVICENUMBER_INFO) {
			if (event.isSuccess()) {
				serviceNumber = (ServiceNumber) event.getReturnParamAtIndex(0);
				if (serviceNumber != null) {
					// When not subscribed, the input bar is hidden; nothing in this class shows it
					// again.
					if (serviceNumber.isSubscribed()) {// 已关注
						
					} else {
						mEditView.setVisibility(View.GONE);
					}
				}
			}
			
		} else if (code == EventCode.CHNNEL_INIT) {
			mFromChannel = false;
		} else if (code == EventCode.PUSH_CHANNEL_SUBSCRIBE) {
			mEventManager.pushEvent(EventCode.GET_CHANNEL_APP_EXT, mId);
		} else if (code == EventCode.GET_CHANNEL_APP_EXT) {
			// Replaces the whole app-ext list with return value 0.
			mChannelAppExtList = (List<AppExt>) event.getReturnParamAtIndex(0);
		} else if (code == EventCode.SEND_CHANNEL_APP_EXT) {
			if (event.isSuccess()) {
				// Passes the server result, together with the ext that was sent as parameter 0, to
				// handleResult; a failed request only shows a toast.
				AppExtResult result = (AppExtResult) event.getReturnParamAtIndex(0);
				AppExt ext = (AppExt) event.getParamAtIndex(0);
				handleResult(result, ext);
			} else {
				mToastManager.show("无法完成该操作");
			}
		}
		if (mNotifyConnection) {
			if (code == EventCode.IM_Login) {
				GCApplication.isIMConnectionSuccess();
			}
		}
	}

	@Override
	protected int getFromType() {
		return 3;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Position 0 launches the camera and position 1 the album picker; the item ids 1 and 2 are
		// not used to choose. The album allows one photo in photo-only mode and nine otherwise.
		if (id == mChoosePhotoDialogId) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final MenuItemAdapter adapter = new MenuItemAdapter(this);
			adapter.addItem(new MenuItemAdapter.MenuItem(1, R.string.photograph));
			adapter.addItem(new MenuItemAdapter.MenuItem(2, R.string.choose_from_albums));
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						launchCamera(ChannelChatActivity.this, false);
					} else if (which == 1) {
						if (isOnlyUploadPhotos) {
							PhotoSelectorActivity.launch(ChannelChatActivity.this, 1);
						} else {
							PhotoSelectorActivity.launch(ChannelChatActivity.this, 9);
						}
					}
				}
			});
			return builder.create();
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * Does nothing when userId is empty or belongs to the local user.
	 */
	public static void launch(Activity activity, String userId, String chatName, int from, int smallr, boolean see,
			String seeMsgId, boolean isChannel, String keyMd5) {
		if (!TextUtils.isEmpty(userId) && !GCApplication.isLocalUser(userId)) {// 包含对方UserID不为空，
																					// 包含会话的userId不能是自己
			if (TextUtils.isEmpty(keyMd5)) {
				keyMd5 = StringUitls.getMd5String(3, userId);
			} else {
				String key = StringUitls.getMd5String(3, userId);
				if (!keyMd5.equals(key)) {
					keyMd5 = key;
				}
			}
			Intent intent = new Intent(activity, ChannelChatActivity.class);
			// seqid is the sequence id of the message found by the key and seeMsgId, or 0 when
			// none is found. A non-numeric sequence id makes Long.parseLong throw.
			XMessage xMessage = GCApplication.getMessageByTg(keyMd5, seeMsgId);
			long seqId = 0;
			if (xMessage != null) {
				seqId = Long.parseLong(xMessage.getSeqId());
			}
			intent.putExtra("id", userId); // 对方ID
			intent.putExtra("name", chatName == null ? "" : chatName); // 对方Name
			intent.putExtra("position", from);
			intent.putExtra("msgCount", smallr);
			intent.putExtra("seeHimRefrshOnceAtSendingMsg", see);
			intent.putExtra("msgId", seeMsgId);
			intent.putExtra("sid", keyMd5);
			intent.putExtra("isFromChannel", isChannel);
			intent.putExtra("seqid", seqId);
			// With CLEAR_TOP, if this activity already runs in the task, the activities above it
			// are closed and it receives the new intent.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}
	
}
