/*
 * Manages the user's custom emotion set in a grid built from XChatEditView.faceCustom, skipping
 * the entry with id "first" and ending with a "last" placeholder that draws as an add tile. In
 * normal mode, tapping the placeholder picks a gallery image. The image is cropped to 512x512
 * unless it is a GIF, checked for a duplicate by its MD5-based name, queued for upload and
 * inserted before the placeholder. In edit mode, whose state is read back from the title button's
 * text, the placeholder is removed and taps mark or unmark tiles through Handler messages. The
 * delete button then pushes the marked emotions in a DELETE_EMOTION event. ADD_EMOTION_SUCCESS and
 * DELETE_EMOTION_SUCCESS refresh the grid and toast only when this screen's own flag for that
 * action is set.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.ImageCutUtil;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;
import com.garbenor.utils.EmotionUtil;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.GoComToast;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.XChatEditView;

import java.io.File;
import java.util.ArrayList;

public class EditExpressionActivity extends GCBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request code for the crop screen, checked in onActivityResult.
	 */
	private final static int PHOTO_CROP_CODE = 3;
	/**
	 * Request code for the gallery pick started from the placeholder tile.
	 */
	private final static int IMAGE = 1;

	/**
	 * Kept from the gallery result so a crop result with no output Uri can fall back to the
	 * originally picked image.
	 */
	private Uri selectedImage;
	/**
	 * Shared with the adapter as the same list instance; in normal mode its last element is the
	 * placeholder, in edit mode the placeholder is taken out.
	 */
	private ArrayList<Emotion> mEmotionData = new ArrayList<Emotion>();
	/**
	 * Emotions marked for deletion, appended by NOTIFY_ADAPTER and removed by RESET_ADAPTER, so
	 * its size tracks delNumber.
	 */
	private ArrayList<Emotion> mDelPosition = new ArrayList<Emotion>();
	/**
	 * Marked grid positions as decimal strings; getView reads it to redraw the cover, because
	 * every redraw inflates fresh views.
	 */
	private ArrayList<String> mReadyPositon = new ArrayList<String>();
	private int delNumber;
	private EmotionEditGridViewAdapter emotionAdapter;
	private TextView emotionTitleName;
	private TextView emotionTitleClose;
	private TextView emotionTitleEdit;
	private RelativeLayout viewTitleContainer;
	private RelativeLayout emotionTitleBg;
	private GridView emotionGridview;
	/**
	 * Set only when an upload is queued here, so ADD_EMOTION_SUCCESS events from elsewhere show no
	 * toast.
	 */
	private boolean isAddEmotion;
	private boolean isDeleteEmotion;
	private RelativeLayout delRoot;
	private TextView delTotal;
	private TextView delDone;
	/**
	 * True in edit mode; getView then shows the selection circle on every tile.
	 */
	private boolean circleShow;
	/**
	 * Reused for each delete: cleared first, filled from mDelPosition, then passed to
	 * DELETE_EMOTION.
	 */
	private ArrayList<Emotion> mDelEmotion = new ArrayList<Emotion>();// 需要删除的
																		// 表情列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		emotionTitleName = (TextView) findViewById(R.id.emotion_title_name);
		emotionTitleClose = (TextView) findViewById(R.id.emotion_title_close);
		emotionTitleEdit = (TextView) findViewById(R.id.emotion_title_edit);
		viewTitleContainer = (RelativeLayout) findViewById(R.id.viewTitleContainer);
		emotionTitleBg = (RelativeLayout) findViewById(R.id.emotion_title_bg);
		emotionGridview = (GridView) findViewById(R.id.emotion_gridview);
		delRoot = (RelativeLayout) findViewById(R.id.del_root);
		delTotal = (TextView) findViewById(R.id.del_total);
		delDone = (TextView) findViewById(R.id.del_done);

		// Only the entry with id "first" is skipped; all others are copied in their existing
		// order.
		for (Emotion emotion : XChatEditView.faceCustom) {
			if (!"first".equals(emotion.getId())) {
				mEmotionData.add(emotion);
			}
		}
		// The placeholder must be the last element, since onItemClick and setImageShowing both
		// treat the last index as the add tile.
		addLastData();
		emotionAdapter = new EmotionEditGridViewAdapter(this, mEmotionData);
		emotionGridview.setAdapter(emotionAdapter);
		emotionGridview.setOnItemClickListener(this);

		setScene();
		// Registering these codes is what makes onEventRunEnd receive the add and delete success
		// events.
		addAndManageEventListener(EventCode.ADD_EMOTION_SUCCESS);
		addAndManageEventListener(EventCode.DELETE_EMOTION_SUCCESS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mReadyPositon.clear();
	}

	/**
	 * Reads the activity's own mEmotionData, so list changes made by the activity appear after
	 * notifyDataSetChanged.
	 */
	public class EmotionEditGridViewAdapter extends BaseAdapter {

		private final Context mContext;
		private final ArrayList<Emotion> mData;

		public EmotionEditGridViewAdapter(Context context,
				ArrayList<Emotion> data) {
			this.mContext = context;
			this.mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so all per-tile state (cover, circle, background) must be
			// reapplied on every call.
			View view = View.inflate(mContext, R.layout.item_emotionedit, null);
			ImageView emotionImage = (ImageView) view
					.findViewById(R.id.emotion_item_image);
			RelativeLayout emotionCover = (RelativeLayout) view
					.findViewById(R.id.emotion_cover);
			ImageView circle = (ImageView) view
					.findViewById(R.id.emotion_item_cicle);
			ImageView ok = (ImageView) view.findViewById(R.id.emotion_item_ok);
			RelativeLayout ItemBg = (RelativeLayout) view
					.findViewById(R.id.emotion_item_bg);
			for (int i = 0; i < mReadyPositon.size(); i++) {
				// Positions are compared as strings, e.g. position 7 matches the entry "7".
				if (mReadyPositon.get(i).equals(position + "")) {
					emotionCover.setVisibility(View.VISIBLE);
				}
			}
			// Every fifth tile gets a gray background: positions 4, 9, 14 give (position + 1) % 5
			// == 0.
			if ((position + 1) % 5 == 0) {
				ItemBg.setBackgroundResource(R.drawable.face_1gray);
			}
			if (circleShow) {
				circle.setVisibility(View.VISIBLE);
			}

			Emotion emotion = mData.get(position);
			// The placeholder has a null icon, so it shows the add drawable instead of loading a
			// URL.
			if (!"last".equals(emotion.getId())) {
				String emotionSrc = EmotionUtil.getEmotionUrl(emotion.getIcon());
				ApplicationPresenter.displayEmotionImage(EditExpressionActivity.this,
						emotionSrc, emotionImage);
			} else {
				emotionImage.setBackgroundResource(R.drawable.face_add);
			}
			return view;
		}

	}

	public void setScene() {
		emotionTitleEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode is read from the button text: "编辑" means normal mode, anything else
				// means edit mode.
				if (emotionTitleEdit.getText().toString().equals("编辑")) {
					circleShow = true;
					mDelPosition.clear();
					// Drops the placeholder, relying on it being the last element.
					mEmotionData.remove(mEmotionData.size() - 1);
					delRoot.setVisibility(View.VISIBLE);
					// The count excludes the placeholder, as it was removed just above.
					delTotal.setText("共" + mEmotionData.size() + "个表情");
					emotionTitleEdit.setText("取消");
					emotionAdapter.notifyDataSetChanged();
				}

				else {
					// Cancelling clears the marks and counter; mDelPosition is only cleared on the
					// next entry into edit mode.
					circleShow = false;
					mReadyPositon.clear();
					delNumber = 0;
					// Puts the placeholder back at the end so adding works again.
					addLastData();
					delRoot.setVisibility(View.GONE);
					delTotal.setText("");
					delDone.setText("删除");
					delDone.setTextColor(getResources().getColor(
							R.color.hint_black));
					emotionTitleEdit.setText("编辑");
					emotionAdapter.notifyDataSetChanged();

				}
			}
		});
		emotionTitleClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		delDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When offline, nothing is removed and only the failure toast is shown.
				if (SystemUtils
						.isNetworkAvailable(EditExpressionActivity.this)) {

					mDelEmotion.clear();
					mReadyPositon.clear();
					// With nothing marked, the tap only clears the two lists.
					if (delNumber > 0) {
						for (int i = 0; i < mDelPosition.size(); i++) {
							Emotion mEmotion = mDelPosition.get(i);
							mDelEmotion.add(mEmotion);
							// List.remove(Object) removes the first element equal to the marked
							// emotion.
							mEmotionData.remove(mEmotion);
						}
						isDeleteEmotion = true;
						for (int i = 0; i < mDelEmotion.size(); i++) {
							Emotion mEmotion = mDelEmotion.get(i);
							// Emotions with an empty id are looked up by icon name; if no match is
							// found, the id stays empty.
							if (TextUtils.isEmpty(mEmotion.getId())) {
								Event event = mEventManager.runEvent(
										EventCode.READ_EMOTION_BYICON,
										mEmotion.getIcon());
								Emotion emotions = (Emotion) event
										.getReturnParamAtIndex(0);
								if (emotions != null) {
									mEmotion.setId(emotions.getId());
								}
							}
						}
						AndroidEventManager.getInstance().pushEvent(
								EventCode.DELETE_EMOTION, mDelEmotion);
						emotionAdapter.notifyDataSetChanged();
						mDelPosition.clear();
						delNumber = 0;

						// Resets the delete label and the total count through the handler once the
						// request is pushed.
						Message message = Message.obtain(mHandler);
						message.what = DELETE_SUCCESS;
						mHandler.sendMessage(message);
					}

				} else {
					GoComToast.makeText(EditExpressionActivity.this, "删除失败", 0,
							1).show();
				}
			}
		});

	}

	private static final int NOTIFY_ADAPTER = 1;
	private static final int RESET_ADAPTER = 2;
	private static final int DELETE_SUCCESS = 3;

	/**
	 * Built while the activity is constructed on the main thread, so messages are handled there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_ADAPTER:
				// obj is the [tile view, emotion] pair built in onItemClick.
				ArrayList<Object> vAndE = (ArrayList<Object>) msg.obj;
				RelativeLayout ok = (RelativeLayout) ((View) vAndE.get(0))
						.findViewById(R.id.emotion_cover);
				ok.setVisibility(View.VISIBLE);
				// delNumber and mDelPosition change together so the "删除(n)" label matches the
				// marked list.
				delNumber++;
				delDone.setText("删除(" + delNumber + ")");
				delDone.setTextColor(getResources()
						.getColor(R.color.blue_text));
				mDelPosition.add((Emotion) vAndE.get(1));
				break;
			case RESET_ADAPTER:
				ArrayList<Object> vAndE1 = (ArrayList<Object>) msg.obj;
				RelativeLayout ok1 = (RelativeLayout) ((View) vAndE1.get(0))
						.findViewById(R.id.emotion_cover);
				ok1.setVisibility(View.GONE);
				delNumber--;
				delDone.setText("删除(" + delNumber + ")");
				// The button goes back to the hint colour once no tile is marked.
				if (delNumber == 0) {
					delDone.setTextColor(getResources().getColor(
							R.color.hint_black));
				} else {
					delDone.setTextColor(getResources().getColor(
							R.color.blue_text));
				}
				mDelPosition.remove(vAndE1.get(1));
				break;
			case DELETE_SUCCESS:
				// Counted after removal in edit mode, so the total has no placeholder to exclude.
				delTotal.setText("共" + mEmotionData.size() + "个表情");
				delDone.setText("删除");
				delDone.setTextColor(getResources().getColor(
						R.color.hint_black));
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the content Uri is resolved to a file path through the MediaStore DATA
		// column.
		if (requestCode == IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			// Convert Uri to FilePath
			selectedImage = data.getData();
			if (selectedImage != null) {
				String[] filePath = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePath, null, null, null);
				cursor.moveToFirst();
				String path = cursor.getString(cursor
						.getColumnIndex(filePath[0]));
				cursor.close();
				// Paths ending in ".gif" skip cropping; e.g. "a.gif" has length 5 > 4 and ends
				// with ".gif". The check is case-sensitive. A null path also goes to
				// setImageShowing, which reports the failure.
				if (path == null || (path.length() > 4
						&& path.substring(path.length() - 4).equals(".gif"))) {
					setImageShowing(path);
				} else {
					try {
						startPhotoZoom(selectedImage, PHOTO_CROP_CODE);
					} catch (ActivityNotFoundException e) {
						// No crop screen on the phone: the picked image goes on as it is.
						setImageShowing(path);
					}
				}
			} else {
				GoComToast.makeText(EditExpressionActivity.this, "添加失败", 0,
						1).show();
			}
		} else if (requestCode == PHOTO_CROP_CODE) {
			// No data means the crop was abandoned, so any crop output file is deleted.
			if (data == null) {
				actFileDeleted();
			} else {
				// For these two brands the crop result is accepted even when the intent carries
				// neither data nor extras.
				String MANUFACTURER = android.os.Build.BRAND.toLowerCase();
				if (data.getData() != null || data.getExtras() != null
						|| MANUFACTURER.equals("smartisan")
						|| MANUFACTURER.equals("xiaomi")) {
					String path = "";
					// Prefers the crop output set by startPhotoZoom; otherwise the uncropped pick
					// is used.
					if (ImageCutUtil.cropImageUri != null) {
						path = getRealPathFromURI(ImageCutUtil.cropImageUri);
						setImageShowing(path);
					} else {
						setImageShowing(uriToFilePath(selectedImage));
					}
				} else {
					actFileDeleted();
				}
			}
		}
	}

	private void actFileDeleted() {
		// Nothing to delete when no crop output Uri was created.
		if (ImageCutUtil.cropImageUri == null) {
			return;
		}
		// Both storage states delete the same Uri through the content resolver.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			ContentResolver mECR = getContentResolver();
			mECR.delete(ImageCutUtil.cropImageUri, null, null);
		} else {
			ContentResolver mICR = getContentResolver();
			mICR.delete(ImageCutUtil.cropImageUri, null, null);
		}
	}

	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery hands the cursor to the activity to manage, so it is not closed here; the
		// first row's DATA column is returned.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void setImageShowing(final String filePath) {
		// A null path, e.g. from an unresolvable pick, ends with the failure toast.
		if (filePath == null) {
			GoComToast.makeText(EditExpressionActivity.this, "添加失败", 0,
					1).show();
			return;
		}
		if (SystemUtils.isNetworkAvailable(EditExpressionActivity.this)) {
			// The upload name is MD5 plus the original extension, so identical content always maps
			// to the same name for the duplicate check.
			String fileMD5 = Encrypter.getFileMD5(new File(filePath));
			// An empty MD5 ends the method with no message.
			if (!TextUtils.isEmpty(fileMD5)) {
				String fileName = null;
				// E.g. "/sd/a.png" becomes "<md5>.png"; with no dot past index 0 the ".jpg"
				// extension is used.
				if (filePath.lastIndexOf(".") > 0) {
					fileName = fileMD5
							+ "."
							+ filePath.substring(filePath.lastIndexOf(".") + 1);
				} else {
					fileName = fileMD5 + ".jpg";
				}
				// 检测用户是否已经有此表情
				Event event = AndroidEventManager.getInstance().runEvent(EventCode.READ_EMOTION_BYICON, fileName);
				Emotion emotions = (Emotion) event.getReturnParamAtIndex(0);
				if (emotions == null) {
					BitmapFactory.Options options = new BitmapFactory.Options(); // 限制图片大小
					// 只读取图片尺寸，不加载到内存中
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, options); // 加载文件
					// Only the bounds are decoded; a side over 512 is rejected, e.g. 600x400 fails
					// on width.
					if (options.outHeight > 512 || options.outWidth > 512) {
						Toast.makeText(EditExpressionActivity.this, "表情的格式超过512*512",
								Toast.LENGTH_LONG).show();
					} else {
						if (uploadEmotionPics(filePath, fileName)) {
							Emotion emotion = new Emotion(fileName);
							// Inserting at size - 1 keeps the placeholder last: with size 5, the
							// new emotion goes to index 4.
							int position = mEmotionData.size() - 1;
							mEmotionData.add(position, emotion);
							emotionAdapter.notifyDataSetChanged();
						} else {
							GoComToast.makeText(EditExpressionActivity.this,
									"添加失败", 0, 1).show();
						}
					}

				} else {
					mToastManager.show(getString(R.string.emoiton_exist));
				}
			}
		} else {
			GoComToast.makeText(EditExpressionActivity.this, "添加失败", Toast.LENGTH_SHORT, 1).show();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Each flag is reset before refreshing, so a repeated success event toasts only once.
		if (event.getEventCode() == EventCode.ADD_EMOTION_SUCCESS) {
			if (isAddEmotion) {
				isAddEmotion = false;
				emotionAdapter.notifyDataSetChanged();
				GoComToast.makeText(EditExpressionActivity.this, "添加成功", 0,
						0).show();
			}
		} else if (event.getEventCode() == EventCode.DELETE_EMOTION_SUCCESS) {
			if (isDeleteEmotion) {
				isDeleteEmotion = false;
				emotionAdapter.notifyDataSetChanged();
				GoComToast.makeText(EditExpressionActivity.this, "删除成功", 0,
						0).show();
			}
		}
	}

	private String uriToFilePath(Uri selectedImage) {
		String[] filePath = { MediaStore.Images.Media.DATA };
		// Same DATA-column lookup as getRealPathFromURI, used for the uncropped picked image.
		Cursor cursor = managedQuery(selectedImage, filePath, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(filePath[0]);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		return path;
	}

	private void startPhotoZoom(Uri uri, int PHOTO_CROP_CODE) {
		// The output Uri is stored in the static ImageCutUtil.cropImageUri, which onActivityResult
		// and actFileDeleted read back.
		ImageCutUtil.cropImageUri = ImageCutUtil.createImagePathUri(this);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		String MANUFACTURER = android.os.Build.MANUFACTURER;
		// Huawei devices get a 9998:9999 aspect ratio instead of 1:1.
		if (MANUFACTURER.contains("HUAWEI")) {
			intent.putExtra("aspectX", 9998);
			intent.putExtra("aspectY", 9999);
		} else {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		// A 512x512 output stays within the size limit checked in setImageShowing.
		intent.putExtra("outputX", 512);
		intent.putExtra("outputY", 512);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageCutUtil.cropImageUri);
		// The cropped image is written to EXTRA_OUTPUT instead of being returned in the result
		// intent.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_CROP_CODE);
	}

	public boolean uploadEmotionPics(String imagePath, String emotionName) {
		boolean isScuess = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// BitmapFactory leaves outWidth at -1 when the file cannot be decoded, so the upload is
		// refused.
		if (options.outWidth < 0) {
			isScuess = false;
			ToastManager.getInstance(this).show(
					R.string.toast_cannot_send_photo);
		} else {
			GCMessage message = new GCMessage(XMessage.buildMessageId(),
					3);
			message.setDisplayName(emotionName);
			File originFile = new File(imagePath);
			if (originFile.exists()) {
				message.setFileTagName(Encrypter.getFileMD5(originFile));
			}
			message.setUserId(GCApplication.getLocalUser());

			// The image is copied to the message's upload emotion path before the upload request.
			String mSavePath = message.getUploadEmotionPath();
			try {
			    FileHelper.copyFile(mSavePath, imagePath);
			} catch (OutOfMemoryError e) {
			    FileHelper.copyFile(mSavePath, imagePath);
			}

			message.setIfNeedSend("onlyupload");
			message.setUpLoadEmotion(true);

			// Set before the request so the later ADD_EMOTION_SUCCESS is recognised as this
			// screen's.
			isAddEmotion = true;
			PhotoMessageUploadProcessor.getInstance().requestUpload(message);
		}
		return isScuess;
	}

	private void showImage(String filePath) {
		Bitmap smap = BitmapFactory.decodeFile(filePath);
		((ImageView) findViewById(R.id.image)).setImageBitmap(smap);
	}

	private void addLastData() {
		// The "last" id is what getView checks to draw the add tile.
		Emotion mEmotion = new Emotion("last", null);
		mEmotionData.add(mEmotion);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (emotionTitleEdit.getText().toString().equals("编辑")) {
			// In normal mode, only the last tile (the placeholder) reacts.
			if (position == mEmotionData.size() - 1) {
				// The limit counts the placeholder: a size of 149 (148 emotions) still allows a
				// pick, so at most 149 emotions can be added this way.
				if (mEmotionData.size() < 150) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(photoPickerIntent, IMAGE);
				} else {
					mToastManager.show(getString(R.string.emoiton_limit));
				}
			}
		} else {
			RelativeLayout ok = (RelativeLayout) view
					.findViewById(R.id.emotion_cover);

			// A visible cover means the tile is already marked, so the tap unmarks it.
			if (ok.isShown()) {
				Message message = Message.obtain(mHandler);
				message.obj = view;
				message.what = RESET_ADAPTER;
				Emotion mEmotion = mEmotionData.get(position);
				// Removes the matching string, not the entry at that index, since the argument is
				// a String.
				mReadyPositon.remove(position + "");
				ArrayList<Object> vAndE = new ArrayList<Object>();
				vAndE.add(view);
				vAndE.add(mEmotion);
				message.obj = vAndE;
				mHandler.sendMessage(message);
			} else {
				Message message = Message.obtain(mHandler);
				message.what = NOTIFY_ADAPTER;
				Emotion mEmotion = mEmotionData.get(position);
				mReadyPositon.add(position + "");
				ArrayList<Object> vAndE = new ArrayList<Object>();
				vAndE.add(view);
				vAndE.add(mEmotion);
				message.obj = vAndE;
				mHandler.sendMessage(message);
			}

		}

	}
}
