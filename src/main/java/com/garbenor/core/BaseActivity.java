/*
 * Base screen that subclasses inherit. onCreate hides the window title, lets the subclass fill a
 * BaseAttribute through onInitAttribute, and may pick and set a layout from the class name.
 * setContentView then builds a title bar inside the layout's title RelativeLayout, with an
 * optional back button, a centred title and left text. Camera, picture and video requests start
 * system activities with request codes handed out lazily from a counter, and onActivityResult
 * routes successful results to overridable hooks such as onPictureChooseResult and onVideoChoose.
 * openFile picks a viewer intent by file extension, a window-level progress overlay can be shown
 * and removed, and resources are pinned to the chosen language and a font scale of 1.0.
 */
package com.garbenor.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.base.RxActivity;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.activity.message_center.ZipActivity;
import com.garbenor.gocom.activity.personal_center.LanguageActivity;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.OpenFileUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

import java.io.File;
import java.util.Locale;

public abstract class BaseActivity extends RxActivity {

	/**
	 * Settings read by onCreate and setContentView. A fresh instance is made in each onCreate and
	 * handed to onInitAttribute, so a subclass must set these there, before any layout is set. The
	 * protected constructor limits creation to this package and to subclasses.
	 */
	public static class BaseAttribute{
		protected BaseAttribute(){}
		
		public boolean mSetContentView = true;//自动setContentView
		public boolean mHasTitle = true;//添加有标题
		public boolean mAddTitleText = true;//添加标题文本
		public boolean mAddBackButton = false;//有后退按钮
		/**
		 * String resource for the centred title, used only when mTitleText is null. Left at 0,
		 * setting the text fails quietly and the layout's own text stays.
		 */
		public int mTitleTextStringId;
		public String mTitleText;
		/**
		 * Layout resource inflated for the centred title. Its root must be a TextView, as the cast
		 * in onCreateTitleTextView requires.
		 */
		public int mTitleTextLayoutId;
		/**
		 * Id of the RelativeLayout inside the content layout that receives the title views. If the
		 * layout has no such view, no title views are added.
		 */
		public int mTitleLayoutId;
		public int mBackButtonResId;
		public int mBackButtonLeftMargin;
		public boolean addTitleLeftText = false ;//添加左标题文本
		/**
		 * Layout resource inflated for the left text. Its root must be a TextView.
		 */
		public int mTitleTextLeftId;
	}
	
	protected Activity mActivity;
	protected RelativeLayout mRelativeLayoutTitle;
	/**
	 * Counters behind generateRequestCode and generateDialogId. Each starts at 0 and the first
	 * value returned is 1, so a stored code of 0 means one not yet handed out.
	 */
	private int mRequestCodeInc = 0;
	private int mDialogIdInc = 0;
	protected BaseAttribute mBaseAttribute;
	/**
	 * Free slot for subclasses through setTag and getTag, cleared in onDestroy.
	 */
	private Object mTag;
	protected View mButtonBack;
	protected TextView mLeftTitle;
	/**
	 * When true, the back button also hides the soft keyboard before going back.
	 */
	public boolean isChat = false;

	/**
	 * Gates the document-URI handling in onVideoChooseResult, as DocumentsContract exists only
	 * from API 19.
	 */
	final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set, which is why it runs ahead of the layout lookup
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemUtils.setStatusBar(this);
		mActivity = this;
		// Errors thrown by a subclass's onInitAttribute are printed and skipped. The attribute
		// keeps whatever was set before the throw, and the defaults apply to the rest.
		try{
			mBaseAttribute = new BaseAttribute();
			onInitAttribute(mBaseAttribute);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Layout name is derived from the simple class name: "ChatActivity" becomes
		// "activity_chat". Only the first "Activity" is removed, and lowercasing uses a fixed
		// locale. With no matching layout (id 0), nothing is set and the subclass must call
		// setContentView itself.
		if(mBaseAttribute.mSetContentView){
			String name = getClass().getName();
			int index = name.lastIndexOf(".");
			if(index != -1){
				name = name.substring(index + 1);
				name = name.replaceFirst("Activity", "");
				name = "activity_" + name;
				name = name.toLowerCase(Locale.US);
				int id = getResources().getIdentifier(name, "layout", getPackageName());
				if(id != 0){
					setContentView(id);
				}
			}
		}
	}
	
	protected void onInitAttribute(BaseAttribute attribute){}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTag = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);		//ADD umeng data
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * Every layout set through here, including the automatic one from onCreate, gets the title
	 * views configured in mBaseAttribute.
	 */
	@Override
	public void setContentView(int layoutResID) {
		try{
			super.setContentView(layoutResID);
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(mBaseAttribute.mHasTitle){
			// Looked up in the layout just set. It stays null when mTitleLayoutId is not in that
			// layout, and each addView below is then skipped.
			mRelativeLayoutTitle = (RelativeLayout)findViewById(mBaseAttribute.mTitleLayoutId);
			if(mBaseAttribute.mAddBackButton){
				mButtonBack = onCreateBackButton();
				mButtonBack.setOnClickListener(mOnClickListener);
				mButtonBack.setOnLongClickListener(mOnLongClickListener);
				if(mRelativeLayoutTitle != null && mButtonBack != null){
					// The subclass supplies both the view and its placement within the title bar.
					mRelativeLayoutTitle.addView(mButtonBack, onCreateBackButtonLayoutParams());
				}
			}
			// A literal mTitleText takes precedence. The string resource id is used only when it
			// is null.
			if (mBaseAttribute.mAddTitleText) {
				if (mBaseAttribute.mTitleText == null) {// 设置标题文本
					addTextInTitle(mBaseAttribute.mTitleTextStringId);
				} else {
					addTextInTitle(mBaseAttribute.mTitleText);
				}
			}
			if(mBaseAttribute.addTitleLeftText){// 左标题
				addTextInLeft();
			}
		}
	}
	
	/**
	 * Subclass hooks for the back button, called from setContentView only when mAddBackButton is
	 * true. The returned view receives this class's click and long-click listeners.
	 */
	protected abstract View onCreateBackButton();
	protected abstract RelativeLayout.LayoutParams onCreateBackButtonLayoutParams();
	
	/**
	 * Checks the camera permission first. If it is missing, capture starts only after the user
	 * grants it, and a refusal leads to no capture.
	 */
	protected void launchCamera(Context context, final boolean bVideo) {
		if (!AndPermissionUtils.hasPermission(context, android.Manifest.permission.CAMERA)) {
			AndPermissionUtils.requestPermission(context, new AndPermissionUtils.PermissiontListener() {
				@Override
				public void onSuccess() {
					launchCameraTo(bVideo);
				}

				@Override
				public void onFail() {

				}

				@Override
				public String onReject() {
					return null;
				}
			}, android.Manifest.permission.CAMERA);
		} else {
			launchCameraTo(bVideo);
		}
	}
	
	/**
	 * 调用拍照界面
	 * @param bVideo 是否拍摄视频
	 */
	public void launchCameraTo(boolean bVideo) {
		// Remembered so onCameraResult knows whether the returned result is a video or a photo.
		mIsCameraVideo = bVideo;
		// Request codes are handed out on first use, so their values follow the order of first
		// launch. Opening the camera first and then the picture picker gives the camera 1 and the
		// picker 2.
		if(mRequestCodeLaunchCamera == 0){
			mRequestCodeLaunchCamera = generateRequestCode();
		}
		if(bVideo){
			onlaunchVideoCapture();
		}else{
			try{
				Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		     
				// The photo is written to this fixed path through EXTRA_OUTPUT, so onCameraResult
				// reads it from there rather than from the returned intent. The parent directory
				// is created first so the camera app can write the file.
				File file = new File(getCameraSaveFilePath());
				if(!file.exists()){
					file.getParentFile().mkdirs();
				}
				
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(file));
				startActivityForResult(takePictureIntent, mRequestCodeLaunchCamera);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 调用拍摄视频界面
	 */
	protected void onlaunchVideoCapture(){
		try{
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// A quality of 1 asks the camera app for high quality, as defined for this MediaStore
			// extra.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// Shares the camera request code, so the result comes back through onCameraResult.
			// Because mIsCameraVideo is true, that method passes it on to onVideoChooseResult.
			startActivityForResult(intent, mRequestCodeLaunchCamera);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 调用选择照片界面
	 * @param bCompat 是否强制使用旧的照片选择器
	 */
	protected void launchPictureChoose(boolean bCompat){
		if(mRequestCodeLaunchChoosePicture == 0){
			mRequestCodeLaunchChoosePicture = generateRequestCode();
		}
		try{
			// The older content picker with crop extras runs only below API 19 with bCompat set.
			// Otherwise the gallery picker returns the chosen image without cropping.
			if((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && bCompat){					// 4.4以下使用旧的裁剪
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				onSetCropExtra(intent);
				startActivityForResult(intent, mRequestCodeLaunchChoosePicture);
			}else{
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(photoPickerIntent, mRequestCodeLaunchChoosePicture);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 调用选择视频界面
	 */
	protected void launchVideoChoose(){
		if(mRequestCodeLaunchChooseVideo == 0){
			mRequestCodeLaunchChooseVideo = generateRequestCode();
		}
		try{
			Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			photoPickerIntent.setType("video/*");
			startActivityForResult(photoPickerIntent, mRequestCodeLaunchChooseVideo);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and the first code that equals requestCode decides the hook.
		// Nothing in this class assigns mRequestCodeClipPicture; when a subclass sets it, those
		// results also go to onPictureChooseResult.
		if(resultCode == RESULT_OK){
			if(requestCode == mRequestCodeLaunchCamera){//拍照回来
				onCameraResult(data);
			}else if(requestCode == mRequestCodeLaunchChoosePicture){
				onPictureChooseResult(data);
			}else if(requestCode == mRequestCodeClipPicture){
				onPictureChooseResult(data);
			}else if(requestCode == mRequestCodeLaunchChooseVideo){
				onVideoChooseResult(data);
			}
		}
	}
	
	protected void onCameraResult(Intent data){//调用系统拍照回来
		if(mIsCameraVideo){
			onVideoChooseResult(data);
		}else{
			try{
				// A photo is sent on to the system crop screen, reading the file written through
				// EXTRA_OUTPUT. Reusing the picture request code makes the cropped image arrive in
				// onPictureChooseResult like a picked one.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(AppUtils.getFileUri(new File(getCameraSaveFilePath())), "image/*");
				onSetCropExtra(intent);
				if(mRequestCodeLaunchChoosePicture == 0){
					mRequestCodeLaunchChoosePicture = generateRequestCode();
				}
				startActivityForResult(intent, mRequestCodeLaunchChoosePicture);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**选择照片回来*/
	protected void onPictureChooseResult(Intent data){}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	/**选择视频回来*/
	protected void onVideoChooseResult(Intent data) {

		// Turns the returned URI into a file path and duration for onVideoChoose. A document URI
		// carries an id of the form type:id. For "video:42" the query runs on the external video
		// table with _id = 42; for other types it runs against the document URI itself with the
		// same selection. Other URIs are queried directly.
		Uri videoUri = null;
		Cursor cursor = null;
		try {
			videoUri = data.getData();
			if (isKitKat && DocumentsContract.isDocumentUri(this, videoUri)) {
				String[] wholeID = DocumentsContract.getDocumentId(videoUri).split(":");

				if ("video".equals(wholeID[0])) {
					videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}

				// Split at colon, use second item in the array
				String[] idArgs = {wholeID[1]};
			// where id is equal to
				String sel = MediaStore.Video.Media._ID + "=?";

				cursor = getContentResolver().
						query(videoUri, null, sel, idArgs, null);
			} else {
				cursor = getContentResolver().query(videoUri, null, null, null, null);
			}
			if (cursor != null && cursor.moveToFirst()) {
				String path_max = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
				long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
				onVideoChoose(path_max, duration);
			} else {
				// With no row, a file URI still yields its path, with duration 0. Other URIs give
				// no callback.
				if (videoUri.toString().startsWith("file")) {
					String filePath = videoUri.getPath();
					onVideoChoose(filePath,0);
				}
			}
		} catch (Exception e) {
			// On any failure, the recovery depends on the value returned by
			// CommonUtils.cellphoneIdentityInit. For values other than these two, nothing is
			// reported.
			if (CommonUtils.cellphoneIdentityInit() == 1013){
				try {
				// Throws for a URI that is not a document URI, which skips the path building
				// below.
				DocumentsContract.getDocumentId(videoUri);
				File sdDir = Environment.getExternalStorageDirectory();
				String uriText = videoUri.toString();
				uriText = Uri.decode(uriText);
				String[] split = uriText.split(":");
				String s = split[2];
				s = Uri.decode(s);
				onVideoChoose(sdDir + "/" + s,0);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else if (CommonUtils.cellphoneIdentityInit() == 1014){
				String[] proj = {MediaStore.Images.Media.DATA};
				// Queries only the data column, so the duration is reported as 0.
				cursor = getContentResolver().query(videoUri,proj,null,null,null);
				if (cursor != null && cursor.moveToFirst()) {
					String path_max = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
					long duration = 0;
					onVideoChoose(path_max, duration);
				}
			}
		}
	}
	
	/**
	 * Opens a file with the viewer that matches its extension. With endingUp null, the extension
	 * is taken from filePath. When hasContainDot is false, the extension is lowercased and given a
	 * dot, so "PDF" becomes ".pdf"; with hasContainDot true it is compared exactly as passed. An
	 * empty extension does nothing, not even a toast.
	 */
	protected void openFile(String filePath, String endingUp,
			boolean hasContainDot, String fileName) {
		if (endingUp == null) {
			endingUp = FileHelper.getFileExt(filePath, "");
		}
		if (!TextUtils.isEmpty(endingUp)) {
			if (!hasContainDot) {
				endingUp = "." + endingUp.toLowerCase(Locale.getDefault());
			}
			try {
				File file = new File(filePath);
				// Extension lists are checked in this order, and the first list that contains the
				// extension wins. A failed start, such as no app for the intent, is printed and
				// swallowed.
				if (SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingAudio), endingUp)) {
					startActivity(OpenFileUtils.getAudioFileIntent(file));
				} else if (SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingExcel), endingUp)) {
					startActivity(OpenFileUtils.getExcelFileIntent(file));
				} else if (SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingImage), endingUp)) {
					startActivity(OpenFileUtils.getImageFileIntent(file));
				} else if (SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingPackage), endingUp)) {
					startActivity(OpenFileUtils.getApkFileIntent(file));
				} else if (SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingPdf), endingUp)) {
					startActivity(OpenFileUtils.getPdfFileIntent(file));
				} else if (SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingPPT), endingUp)) {
					startActivity(OpenFileUtils.getPPTFileIntent(file));
				} else if (SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingText), endingUp)) {
					startActivity(OpenFileUtils.getTextFileIntent(file));
				} else if (SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingVideo), endingUp)) {
					startActivity(OpenFileUtils.getVideoFileIntent(file));
				} else if (SystemUtils
						.isArrayContain(getResources().getStringArray(
								R.array.fileEndingWebText), endingUp)) {
					startActivity(OpenFileUtils.getHtmlFileIntent(file));
				} else if (SystemUtils
						.isArrayContain(
								getResources().getStringArray(
										R.array.fileEndingWord), endingUp)) {
					startActivity(OpenFileUtils.getWordFileIntent(file));
				} else if (SystemUtils
						.isArrayContain(getResources().getStringArray(
								R.array.fileEndingXmind), endingUp)) {
					startActivity(OpenFileUtils.getXmindFileIntent(file));
				} else if (SystemUtils
						.isArrayContain(
								getResources().getStringArray(
										R.array.fileEndingZip), endingUp)) {
					// Archives open in the app's own ZipActivity, which receives the path and the
					// display name as extras.
					Intent intent = new Intent(this, ZipActivity.class);
					intent.putExtra("filePath", filePath);
					intent.putExtra("displayName", fileName);
					startActivity(intent);
				} else {
					ToastManager
							.getInstance(getApplicationContext())
							.show(R.string.toast_cannot_open_file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**选择视频回来*/
	protected void onVideoChoose(String path,long nDuration){}
	
	/**
	 * Subclasses may add further crop extras. Both crop launches in this class call this method.
	 */
	protected void onSetCropExtra(Intent intent){//照片裁剪参数
		intent.putExtra("crop", "true");
	}
	
	/**
	 * Overridable. The same path is used when launching the camera and when cropping the result,
	 * so both uses see one override.
	 */
	protected String getCameraSaveFilePath(){
		return FilePaths.getCameraSaveFilePath();
	}
	
	protected void setTag(Object obj){
		mTag = obj;
	}
	
	protected Object getTag(){
		return mTag;
	}
	
	/**
	 * Shared by the title views. The back button and the left text have their own hooks; any other
	 * view, such as one added through addViewInTitleRight, goes to onTitleRightButtonClicked.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == mButtonBack){
				onBackClick();
			} else if (v == mLeftTitle) {
				onTitleLeftTextClicked(v);
			} else {
				onTitleRightButtonClicked(v);
			}
		}
	};
	
	protected void onTitleRightButtonClicked(View v) {
		
	}

	protected void onTitleLeftTextClicked(View v){
		
	}

	protected View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			if(v == mButtonBack){
				onBackLongClick();
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	protected int generateRequestCode(){//生成请求code
		return ++mRequestCodeInc;
	}
	
	protected int generateDialogId(){//生成弹出框id
		return ++mDialogIdInc;
	}
	
	protected boolean mIsCameraVideo;
	protected boolean mIsCustomProgressDialogShowing;
	protected View customProgressDialog;
	protected TextView mTextViewTitle;
	protected int mRequestCodeLaunchCamera;
	protected int mRequestCodeLaunchChoosePicture;
	protected int mRequestCodeClipPicture;
	protected int mRequestCodeLaunchChooseVideo;
	
	/**
	 * Shows an 80dp square overlay, centred and added straight to the window manager rather than
	 * the layout; at density 2.0 that is 160 by 160 pixels. The not-focusable and not-touch-modal
	 * flags let touches outside it reach the screen beneath. The showing flag makes a second call
	 * do nothing until dissmissCustomProgressDialog clears it.
	 */
	protected void showCustomProgressDialog() {
		if (mIsCustomProgressDialogShowing) {
			return;
		}
		customProgressDialog = LayoutInflater
				.from(this).inflate(
						R.layout.custom_progress_dialog, null);
		// Set before the addView attempt, so a failed add still counts as showing until dismissed.
		mIsCustomProgressDialogShowing = true;
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		int i = SystemUtils.dipToPixel(this, 80);
		android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams(i,i, 
				android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                		| android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
		layoutParams.gravity = Gravity.CENTER;
        try {
            if (!customProgressDialog.isAttachedToWindow()) {
            	mWindowManager.addView(customProgressDialog, layoutParams);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same overlay as above, with msg shown in the progress text view, which is made visible here.
	 */
	protected void showCustomProgressDialog(String msg) {
		if (mIsCustomProgressDialogShowing) {
			return;
		}
		customProgressDialog = LayoutInflater
				.from(this).inflate(
						R.layout.custom_progress_dialog, null);
		mIsCustomProgressDialogShowing = true;
		TextView text = (TextView) (customProgressDialog.findViewById(R.id.progress_tv));
		text.setText(msg);
		text.setVisibility(View.VISIBLE);
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		
		int i = SystemUtils.dipToPixel(this, 80);
		android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams(i,i, 
				android.view.WindowManager.LayoutParams.TYPE_APPLICATION,
                android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                		| android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
		layoutParams.gravity = Gravity.CENTER;
        try {
            if (!customProgressDialog.isAttachedToWindow()) {
            	mWindowManager.addView(customProgressDialog, layoutParams);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the overlay only if it is attached, then resets the state so the next show inflates
	 * a new view. With nothing showing, it does nothing.
	 */
	protected void dissmissCustomProgressDialog() {
		
		try {
			if (mIsCustomProgressDialogShowing) {
				WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				if(customProgressDialog != null){
					if(customProgressDialog.isAttachedToWindow()){
						mWindowManager.removeView(customProgressDialog);
					}
				}
				customProgressDialog = null;
				mIsCustomProgressDialogShowing = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a view at the right edge of the title bar, vertically centred, and routes its clicks to
	 * onTitleRightButtonClicked. mRelativeLayoutTitle must already be set, so call this after
	 * setContentView.
	 */
	protected View addViewInTitleRight(View view , int width , int height , int leftMargin , int rightMargin){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.rightMargin = rightMargin;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mRelativeLayoutTitle.addView(view, layoutParams);
		view.setOnClickListener(mOnClickListener);
		return view;
	}
	
	/**
	 * Either overload replaces the mTextViewTitle reference and adds the new view. The title
	 * layout is looked up again first, in case it was not found earlier.
	 */
	protected void addTextInTitle(int resId){
		this.mTextViewTitle = onCreateTitleTextView(resId);
		nullPointerCheck();
		if(mRelativeLayoutTitle != null){
			mRelativeLayoutTitle.addView(mTextViewTitle, onCreateTitleTextViewLayoutParams());
		}
	}
	
	protected void addTextInTitle(String title){
		this.mTextViewTitle = onCreateTitleTextView(title);
		nullPointerCheck();
		if(mRelativeLayoutTitle != null){
			mRelativeLayoutTitle.addView(mTextViewTitle, onCreateTitleTextViewLayoutParams());
		}
	}
	
	protected void addTextInLeft(){						// 在标题左边加字
		mLeftTitle = onCreateTitleLeft();
		mLeftTitle.setOnClickListener(mOnClickListener);
		if(mRelativeLayoutTitle != null){
			mRelativeLayoutTitle.addView(mLeftTitle, onCreateTitleLeftLayoutParams());
		}
	}

	protected TextView onCreateTitleLeft(){
		TextView view = (TextView) LayoutInflater.from(this).inflate(mBaseAttribute.mTitleTextLeftId, null);
		// The left text always reads 关闭 in a fixed blue, whatever the inflated layout sets.
		view.setText("关闭");
		view.setTextColor(Color.parseColor("#13a7ff"));
		return view;
	}
	/**
	 * Looks up the title layout again while it is still null, so title views added later can still
	 * find it.
	 */
	public void nullPointerCheck(){									// 空指针检查
		if (mRelativeLayoutTitle == null) {
			mRelativeLayoutTitle = (RelativeLayout)findViewById(mBaseAttribute.mTitleLayoutId);
			if (mRelativeLayoutTitle == null) {
				return;
			}
		}
		if (mTextViewTitle == null){
			return;
		}
	}
	protected TextView onCreateTitleTextView(int resId){
		// The text colour set here overrides any colour in the inflated layout.
		TextView view = (TextView) LayoutInflater.from(this).inflate(mBaseAttribute.mTitleTextLayoutId, null);
		view.setTextColor(Color.parseColor("#595656"));
		// An invalid resource id, such as the default 0, is ignored and leaves the layout's text
		// in place.
		try{
			view.setText(resId);
		}catch (Exception e) {
		}
		return view;
	}

	protected TextView onCreateTitleTextView(String title){
		TextView view = (TextView) LayoutInflater.from(this).inflate(mBaseAttribute.mTitleTextLayoutId, null);
		view.setText(title);
		view.setTextColor(Color.parseColor("#595656"));
		return view;
	}
	
	/**
	 * Centres the title in the bar, with 80dp kept free on each side for the back button and
	 * right-hand views.
	 */
	protected RelativeLayout.LayoutParams onCreateTitleTextViewLayoutParams(){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		layoutParams.leftMargin = SystemUtils.dipToPixel(this, 80);
		layoutParams.rightMargin = SystemUtils.dipToPixel(this, 80);

		return layoutParams;
	}

	protected RelativeLayout.LayoutParams onCreateTitleLeftLayoutParams(){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// Places the left text 40dp from the left edge, vertically centred.
		layoutParams.leftMargin = SystemUtils.dipToPixel(this, 40);
		return layoutParams;
	}
	
	/**
	 * onBackPressedWeb runs first, so a subclass can act before the default back handling. An
	 * IllegalStateException from onBackPressed is ignored.
	 */
	protected void onBackClick(){
		if (isChat) {
			closeInputKey();
		}
		onBackPressedWeb();
		try{
			onBackPressed();
		}catch (IllegalStateException e) {
		}
	}

	public void closeInputKey(){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A focused view is needed for the window token. Without one, the keyboard is left as it
		// is.
		if (imm.isActive() && this.getCurrentFocus() != null) {
			//获取当前界面获取了焦点的view，并且强制关闭IMM
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	protected void onBackLongClick(){
		
	}

	/** Every screen shows the language chosen on the language screen, else the system's. */
	@Override
	protected void attachBaseContext(Context newBase) {
		// applyOverrideConfiguration has to run before resources are first read, which is why it
		// is done at attach time. With no chosen locale, the system locale stays.
		super.attachBaseContext(newBase);
		Locale locale = LanguageActivity.getChosenLocale();
		if (locale != null) {
			Configuration config = new Configuration();
			config.setLocale(locale);
			applyOverrideConfiguration(config);
		}
	}

	@Override
	public Resources getResources() {
		// Resets any system font scale to 1.0 on every call, so text sizes ignore the user's
		// font-size setting. A scale of 1.3 is written back as 1.0 and the display metrics are
		// reapplied. The layout lookup in onCreate also goes through this method.
		Resources superRes = super.getResources();
		if (superRes != null) {
			Configuration config = superRes.getConfiguration();
			if (config != null && config.fontScale != 1.0f){
				config.fontScale = 1.0f;
				superRes.updateConfiguration(config, superRes.getDisplayMetrics());
			}
		}
		return  superRes;
	}

	/**
	 * Hook called from onBackClick before the back press; empty by default.
	 */
	protected void onBackPressedWeb(){};
}
