/*
 * Opens the camera to save a photo at the path given in the "filePath" extra, then returns a
 * PhotoModel for it under the "photoUri" result extra. The path is kept in a field and written out
 * in onSaveInstanceState. If the screen is recreated while the camera is open, onCreate returns
 * the saved model at once instead of waiting for the camera result.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.appsee.Appsee;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.view.sendmorephoto.PhotoModel;

import java.io.File;

/**
 * 拍照接口界面
 *
 * 通过Intent传递filePath，也就是说传入图片的存储路径
 *
 */
public class PhotoInterfaceActivity extends Activity{
	private String path = "";
	private static final int TAKE_PICTURE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Appsee.start("test");
		// A non-null state means the screen was recreated. The saved model, which is null when no
		// path was stored, is returned as RESULT_OK and the screen closes.
		if(savedInstanceState!=null){
			//恢复数据
			PhotoModel model = (PhotoModel)savedInstanceState.getSerializable("photoUri");
			Intent intent = new Intent();
			intent.putExtra("photoUri", model);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			String filePath = (String)getIntent().getExtras().get("filePath");
			if(!TextUtils.isEmpty(filePath)){
				//filePath不为空的时候，说明拍照
				takePhoto(filePath);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Appsee.startScreen(GCApplication.getInstance().getClassName(this));
	}
	
	/**
	 * 拍照并存储照片
	 * @param path
	 */
	public void takePhoto(String path){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(path);
		// The resolved path is stored before the camera starts, so that onActivityResult and
		// onSaveInstanceState can build the model from it.
		this.path = file.getPath();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,AppUtils.getFileUri(file));
		startActivityForResult(takePictureIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				// On cancel the screen closes with RESULT_CANCELED; otherwise the media refresh happens
				// and the model goes back as the result, as after a restore.
				if (resultCode != RESULT_OK) {
					setResult(RESULT_CANCELED);
					finish();
					break;
				}
				PhotoModel model = new PhotoModel(path);
				//更新缩略图
				AppUtils.refreshPic(this, new File(model.getOriginalPath()), "image/jpg");
				Intent intent = new Intent();
				intent.putExtra("photoUri", model);
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		PhotoModel model = null;
		if (!TextUtils.isEmpty(path)) model = new PhotoModel(path);
		outState.putSerializable("photoUri",model);
		super.onSaveInstanceState(outState);
	}
	
	
	

}
