/*
 * Sets the chat background in one of three ways: a preset from a list screen, a picture chosen on
 * the device, or a new camera photo taken after a permission check. The camera result comes back
 * in onActivityResult under MENUID_CAMERA, and the device pick comes back in the base-class hook
 * onPictureChooseResult. Both paths then run the same steps. They read the image through the
 * ContentResolver, decode it, and rotate it when its EXIF orientation is 90, 180 or 270. They
 * write it to a fixed "background" file in the message folder and hand that path to
 * ChatBackgroundProvider. onSetCropExtra fills an intent given by the base class so the cropped
 * picture goes to the file the pick path falls back to.
 */
package com.garbenor.gocom.activity.personal_center;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.ChatBackgroundProvider;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BackgroundActivity extends GCBaseActivity implements View.OnClickListener{
	/**
	 * This only seeds cameraImgUri; doTakePhoto replaces the value before the camera is started.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	/**
	 * Request code that onActivityResult matches to recognise the camera's reply.
	 */
	private static final int MENUID_CAMERA = 5;
	private LinearLayout selectLayout = null;
	private LinearLayout selectfromcellphoneLayout = null;
	private LinearLayout photographLayout = null;
	
	//用户拍照使用
	private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setup_chatBackground;
		baseAttribute.mAddBackButton = true;
	}
	
	public static void launch(Activity activity){
		Intent it = new Intent(activity,BackgroundActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
	}
	
	private void initControl(){
		selectLayout = (LinearLayout) findViewById(R.id.background_select);
		selectfromcellphoneLayout = (LinearLayout) findViewById(R.id.background_selectfromcellphone);
		photographLayout = (LinearLayout) findViewById(R.id.background_photograph);
		
		selectLayout.setOnClickListener(this);
		selectfromcellphoneLayout.setOnClickListener(this);
		photographLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.background_select:
			
			ChooseChatBackgroundActivity.launch(this);
			
			break;
		
		case R.id.background_selectfromcellphone:
			launchPictureChoose(true);
			break;
			
		case R.id.background_photograph:
			// With the permission already granted the photo is taken at once. Otherwise
			// doTakePhoto runs only from onSuccess, and a refusal does nothing.
			if(!AndPermissionUtils.hasPermission(this, Manifest.permission.CAMERA)){
				AndPermissionUtils.requestPermission(this, new AndPermissionUtils.PermissiontListener() {
					@Override
					public void onSuccess() {
						doTakePhoto();
					}
					@Override
					public void onFail() {
					}
					@Override
					public String onReject() {
						return null;
					}
				}, Manifest.permission.CAMERA);
			}else{
				doTakePhoto();
			}
			break;
		}
		
	}
	
	/**
	 * Creates the parent folder if the save file does not exist yet. It turns the path into a Uri
	 * and passes it as EXTRA_OUTPUT, so the camera writes the full-size picture there. The Uri is
	 * kept in cameraImgUri for reading back later. If any step throws, the trace is printed and
	 * the camera is not started.
	 */
	private void doTakePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File filePath = new File(getCameraSaveFilePath());
			if (!filePath.exists()) {
				filePath.getParentFile().mkdirs();
			}
			cameraImgUri = AppUtils.getFileUri(filePath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri); // store file
			startActivityForResult(intent, MENUID_CAMERA);// take a picture
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a camera result with RESULT_OK is handled. A cancelled capture or any other request
	 * code leaves the current background unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap chatBackgroundBmp = null;
		//拍照
		if(requestCode == MENUID_CAMERA && resultCode == RESULT_OK){
		    File filePath = new File(getCameraSaveFilePath());
		    if (!filePath.exists()) {
                filePath.getParentFile().mkdirs();
            }
	        // The Uri is rebuilt from the save path. The old field value is kept only when
	        // getFileUri returns null, and the chat-picture-choose file is the last fallback.
	        if(AppUtils.getFileUri(filePath) != null){
                cameraImgUri = AppUtils.getFileUri(filePath);
            }
			if(cameraImgUri == null){
				try {
					cameraImgUri = AppUtils.getFileUri(new File(FilePaths.getChatPictureChooseFilePath()));
				} catch (Exception e4) {
					e4.printStackTrace();
				}
			}
			ContentResolver cr = this.getContentResolver();
			try {
				// The whole stream is read into bytes and then decoded. A failure to open or
				// decode lands in the outer catch, and nothing is saved.
				InputStream is = cr.openInputStream(Uri.parse(cameraImgUri.toString()));
				byte[] b = SystemUtils.readStream(is);
				chatBackgroundBmp = SystemUtils.getPicFromBytes(b, null);
				int degree = 0;
				try {
					// If the orientation cannot be read, the exception is printed, degree stays 0
					// and the picture is saved unrotated.
					ExifInterface exifInterface = new ExifInterface(FilePaths.getCameraSaveFilePath());
					int orientation =exifInterface.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL
							);
					// ORIENTATION_ROTATE_90 maps to 90, for example. Normal, undefined and
					// mirrored values all leave degree at 0.
					if(orientation==ExifInterface.ORIENTATION_ROTATE_180){
						degree =180;
					}else if(orientation==ExifInterface.ORIENTATION_ROTATE_270){
						degree =270;
					}else if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
						degree =90;
					}
				} catch (Exception e4) {
					e4.printStackTrace();
				}
				if(degree != 0){
					try{
						Matrix matrix = new Matrix();
						matrix.preRotate(degree);
						// Rotation builds a new bitmap, so a 4000x3000 photo tagged ROTATE_90
						// becomes 3000x4000. On OutOfMemoryError the unrotated bitmap is kept and
						// still saved.
						chatBackgroundBmp = Bitmap.createBitmap(chatBackgroundBmp, 0, 0,chatBackgroundBmp.getWidth(), chatBackgroundBmp.getHeight(),matrix, true);
					}catch(OutOfMemoryError e4){
						
					}
				}
				
				// The file name is fixed, so each new background overwrites the previous one at
				// the same path.
				String filePtah = IMFilePathManager.getInstance().getMessageFolderPath() + File.separator + "background";
				FileHelper.saveBitmapToFile(filePtah, chatBackgroundBmp);
				// The provider receives only the path, and only after the bitmap has been written
				// to it.
				ChatBackgroundProvider.saveBackground(filePtah);
			} catch (Exception e1) {
				e1.printStackTrace();
			} 
		}
	}
	
	protected void onPictureChooseResult(Intent data) {
		super.onPictureChooseResult(data);
		Bitmap chatBackgroundBmp = null;
		// When the result has no Uri, the fallback is the chat-picture-choose file, which is the
		// same file onSetCropExtra names as the crop output.
		Uri chatBacgroundUri = data.getData();
		
		if(chatBacgroundUri == null){
			try {
				chatBacgroundUri = AppUtils.getFileUri(new File(FilePaths.getChatPictureChooseFilePath()));
			} catch (Exception e3) {
				e3.printStackTrace();
			}
		}
		ContentResolver cr = this.getContentResolver();
		try {
			InputStream is = cr.openInputStream(Uri.parse(chatBacgroundUri.toString()));
			byte[] b = SystemUtils.readStream(is); 
			chatBackgroundBmp = SystemUtils.getPicFromBytes(b, null);
			
			int degree = 0;
			try{
				// Orientation here comes from the file path found in the DATA column. If the query
				// yields no usable path, the exception is caught and degree stays 0.
				String[] filePathColumn = { MediaStore.Images.Media.DATA }; 
				Cursor cursor = getContentResolver().query(chatBacgroundUri, filePathColumn, null, null, null); 
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String picturePath = cursor.getString(columnIndex);
				
				ExifInterface exifInterface = new ExifInterface(picturePath);
				int orientation =exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL
						);
				if(orientation==ExifInterface.ORIENTATION_ROTATE_180){
					degree =180;
				}else if(orientation==ExifInterface.ORIENTATION_ROTATE_270){
					degree =270;
				}else if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
					degree =90;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(degree != 0){
				try{
					Matrix matrix = new Matrix();
					matrix.preRotate(degree);
					chatBackgroundBmp = Bitmap.createBitmap(chatBackgroundBmp, 0, 0,chatBackgroundBmp.getWidth(), chatBackgroundBmp.getHeight(),matrix, true);
				}catch(OutOfMemoryError e6){
				}
			}
			
			// Same fixed target as the camera path, so the last saved picture from either path
			// wins.
			String filePtah = IMFilePathManager.getInstance().getMessageFolderPath() + File.separator + "background";
			FileHelper.saveBitmapToFile(filePtah, chatBackgroundBmp);
			ChatBackgroundProvider.saveBackground(filePtah);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}

    /**
     * return-data false keeps the cropped image out of the result intent. Instead it is written as
     * JPEG to the chat-picture-choose file, which onPictureChooseResult reads when the result
     * carries no Uri.
     */
    protected void onSetCropExtra(Intent intent)
    {
		super.onSetCropExtra(intent);
        intent.putExtra("return-data", false);  
        intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(new File(FilePaths.getChatPictureChooseFilePath())));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
    }
}
