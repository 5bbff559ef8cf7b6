/*
 * Crops the bitmap held by the application object into an avatar and uploads it as a personal or a
 * group picture, chosen by the "from" extra. Pressing OK locks both buttons, shows a
 * non-cancelable dialog and clips on a worker thread. loadHead writes the crop to a small file and
 * a big file, shrinks each one, and pushes the small and big upload events from separate threads.
 * onEventRunEnd reacts to their results, and the screen closes once the big upload event ends,
 * whether it succeeded or failed. Group info is requested at start so that a group upload can use
 * the freshest Group.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.message_center.GroupChatInfoActivity;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.FileHelper;
import com.garbenor.view.ClipImageLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureBigClipActivity extends GCBaseActivity implements
		View.OnClickListener {
	private ClipImageLayout clipimagelayout;
	private Button btn,cancelBtn;
	private ImageView BigImageView = null;
	private int fromFlag;
	private String id,type;
	private ProgressDialog dialog;
	/**
	 * Filled by the IM_GetGroupInfo reply; mGroup comes from the intent and is used when this is
	 * still null.
	 */
	private Group group;
	private Group mGroup;
	private boolean isFirstCancel = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_picturebigclip);
		clipimagelayout = (ClipImageLayout) findViewById(R.id.clipimagelayout);
		clipimagelayout.setBitmap(GCApplication.getApp().getBitmap());
		
		BigImageView = (ImageView) findViewById(R.id.img);
		btn = (Button) findViewById(R.id.ok);
		btn.setClickable(true);
		btn.setOnClickListener(this);
		
		cancelBtn = (Button) findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setClickable(true);
		
		addAndManageEventListener(EventCode.GC_UploadAvatar, true);
		addAndManageEventListener(EventCode.GC_UploadBigAvatar);
		addAndManageEventListener(EventCode.GC_UploadGroupAvatar, true);
		addAndManageEventListener(EventCode.GC_UploadGroupBigAvatar);
		//获取群组信息的
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		
		fromFlag = getIntent().getIntExtra("from", 0);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		mGroup = (Group)getIntent().getSerializableExtra("group");
		//获取最新的群组信息数据
		mEventManager.pushEvent(EventCode.IM_GetGroupInfo, id);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			isFirstCancel = true;
			//不能重复点击（重复上传）
			btn.setClickable(false);
			btn.setBackgroundColor(0xff888888);
			if(isFirstCancel){
				cancelBtn.setClickable(false);
				cancelBtn.setBackgroundColor(0xff888888);
			}
			// The dialog is closed only in onEventRunEnd, when a big upload event ends.
			dialog = ProgressDialog.show(this, null, "头像正在上传...", false, true);
			dialog.setCancelable(false);
			new Thread() {
				public void run() {
					super.run();
					// Clipping and file work run off the UI thread, and loadHead is called from
					// this thread.
					Bitmap clipimage = clipimagelayout.clip();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					clipimage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
					BigImageView.setDrawingCacheEnabled(false);
					loadHead(clipimage);
				};
			}.start();
			// Pushed straight away, before the worker thread has saved or uploaded anything.
			mEventManager.pushEvent(EventCode.UPDATE_TIMESTAMP,GCApplication.getLocalUser());
			break;
		case R.id.cancel:
			btn.setClickable(true);
			cancelBtn.setClickable(true);
			//返回群聊天信息界面
			if ("type".equals(type)) {
				Intent intent = new Intent(this, GroupChatInfoActivity.class);
				startActivity(intent);
			}
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 保存裁剪后的头像（小图和大图）并上传
	 */
	protected void loadHead(Bitmap clipimage) {
		if (clipimage != null) {
			// Both files start as the same full crop and are then overwritten in place with
			// downsampled PNGs.
			final String filePath = FilePaths.getAvatarTempFilePath();
			final String fileBigPath = FilePaths.getAvatarBigFilePath();
			FileHelper.saveBitmapToFile(filePath, clipimage);
			FileHelper.saveBitmapToFile(fileBigPath, clipimage);
			try {
				// 1.进行压缩的步骤
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first decode reads only the size. inSampleSize is the larger of width/150
				// and height/150 when both are at least 1. Example: 600x450 gives ratios 4 and 3,
				// so the image decodes at a quarter of each side. 600x100 gives a height ratio of
				// 0, so it stays full size.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				int minLen = 150;// 150宽高值
				int xRatio = (int) (options.outWidth / minLen);
				int yRatio = (int) (options.outHeight / minLen);
				if (xRatio >= 1 && yRatio >= 1) {
					options.inSampleSize = xRatio <= yRatio ? yRatio : xRatio;
				} else {
					options.inSampleSize = 1;
				}
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(filePath, options);
				// 将图片保存到手机上
				File file = new File(filePath);
				try {
					FileOutputStream out = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// 1.进行压缩的步骤
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileBigPath, options);
				// Same sizing as the small file but with 800 as the base. For example, 1600x1200
				// gives ratios 2 and 1, so the image decodes at half of each side.
				int minLen = 800;// 800宽高值
				int xRatio = (int) (options.outWidth / minLen);
				int yRatio = (int) (options.outHeight / minLen);
				if (xRatio >= 1 && yRatio >= 1) {
					options.inSampleSize = xRatio <= yRatio ? yRatio : xRatio;
				} else {
					options.inSampleSize = 1;
				}
				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(fileBigPath, options);
				// 将图片保存到手机上
				File file = new File(fileBigPath);
				try {
					FileOutputStream out = new FileOutputStream(file);
					bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// fromFlag: 0 个人头像，1 群组头像
			new Thread() {
				public void run() {
					if (fromFlag == 0){
						mEventManager.pushEvent(EventCode.GC_UploadAvatar, filePath);
					} else if (fromFlag == 1){
						mEventManager.pushEvent(EventCode.GC_UploadGroupAvatar, PictureBigClipActivity.this.id, filePath);
					}
				};
			}.start();
			
			new Thread() {
				public void run() {
					if (fromFlag == 0){
						mEventManager.pushEvent(EventCode.GC_UploadBigAvatar, fileBigPath);
					} else if (fromFlag == 1){
						mEventManager.pushEvent(EventCode.GC_UploadGroupBigAvatar, PictureBigClipActivity.this.id, fileBigPath);
					}
				};
			}.start();
		}
	}

	
	/**
	 * Starts without the group and type extras, so cancel only closes the screen.
	 */
	public static void launch(Activity activity,int from,String id){
		Intent intent = new Intent(activity, PictureBigClipActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}
	public static void launch(Activity activity,int from,String id,Group group,String type){
		Intent intent = new Intent(activity, PictureBigClipActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("id", id);
		intent.putExtra("group", group);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		// A successful personal upload bumps the timestamp and saves the local user's vCard again
		// when loadVCard returns one.
		if(eventCode == EventCode.GC_UploadAvatar){
			if(event.isSuccess()){
				AndroidEventManager.getInstance().pushEvent(EventCode.UPDATE_TIMESTAMP,"");
				GoComVCard vCard = VCardProvider.getInstance().loadVCard(GCApplication.getLocalUser());
				if (vCard!=null) AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard, vCard);
			}
		}else if(eventCode == EventCode.GC_UploadGroupAvatar){
			if(event.isSuccess()){
				// Prefers the freshly fetched group and falls back to the one passed in the
				// intent.
				if (group!=null) {
					mEventManager.pushEvent(EventCode.IM_ChangeGroupInfo, group.getName(), group, "0");				
				} else {
					mEventManager.pushEvent(EventCode.IM_ChangeGroupInfo, mGroup.getName(), mGroup, "0");
				}
				AndroidEventManager.getInstance().pushEvent(EventCode.UPDATE_TIMESTAMP,id);
			}
		}else if(eventCode == EventCode.GC_UploadBigAvatar || eventCode == EventCode.GC_UploadGroupBigAvatar){
			if(event.isSuccess()){
				dialog.dismiss();
				finish();
			}else{
				dialog.dismiss();
				finish();
				mToastManager.show(R.string.toast_upload_avatar_fail);
			}
		}else if (eventCode == EventCode.IM_GetGroupInfo){
			if(event.isSuccess()){
				group = (Group)event.getReturnParamAtIndex(0);
			}
		}
	}
	
}
