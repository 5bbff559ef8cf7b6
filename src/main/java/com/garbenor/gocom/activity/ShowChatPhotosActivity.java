/*
 * Shows images full screen in a pager, in one of two modes chosen by comparing the caller class
 * name from the intent with MomentIssueActivity. In the moment mode it pages through a serialized
 * list of selected PhotoModel items and lets the user delete them, then publishes the edited list
 * through an event when the screen closes. In the other (chat) mode it pages through download URLs
 * and save paths that launch hands over through static GCApplication fields. In that mode a
 * sliding drawer offers saving to the album, forwarding and QR-code scanning of the current image.
 * The position field, updated by onPageSelected, picks the item that every drawer action works on.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.message_center.RecentUserActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentIssueActivity;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.im.XMessage;
import com.garbenor.utils.FileUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.sendmorephoto.PhotoModel;
import com.garbenor.view.sendmorephoto.PhotoPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

@SuppressWarnings("unused")
public class ShowChatPhotosActivity extends GCBaseActivity implements ViewPager.OnPageChangeListener ,View.OnClickListener {
	private ArrayList<String> mFileSavePathList;
	private ArrayList<String> mDownloadUrlList;
	private ArrayList<PhotoModel> showSelectPhotosPathList;
	private int position;
	private int allPhotosSize;
	private int showSelectPhotosPosition;
	/**
	 * Static and empty until the forward button sets it to a marker string; it keeps that value
	 * after this screen closes.
	 */
	public static String LARGEPHOTOTOINTRANSIT = "";

	private static final String EXTRA_ALLPHOTOS_LIST = "allphotos";
	private static final String EXTRA_POSITION = "position";
	private static final String EXTRA_DOWNLOADURL_LIST = "downloadurl";
	private static final String EXTRA_FILESAVEPATH_LIST = "filesavepath";
	
	private ViewPager mViewPager;
	private ImageView menuImage;
	private ImageView imMore;
	private ImageView btnBack;// 返回按钮
	private RelativeLayout topBarRL;// 整个顶栏
	private TextView tvCount;
	
	// 滑动布局
	private SlidingDrawer sd;
	// 保存、识别二维码、转发、取消按钮
	Button save, qrcode_btn, intransit,cancle;
	/**
	 * Passed unchanged to RecentUserActivity.launchForResult when forwarding.
	 */
	private int mChooseType = 1;
	private View qrcode_line, intransitLine;
	
	// 大图文件是否
	private boolean isFile = false;
	/**
	 * Caller class name from the intent, compared in every mode branch below; onCreate swaps null
	 * for a placeholder so those equals calls never throw.
	 */
	String sourceClass;
	
	/**
	 * One adapter serves both modes; getCount and instantiateItem branch on sourceClass exactly as
	 * onCreate did when it filled the lists.
	 */
	public PagerAdapter mPagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		// For the chat path the count comes from the intent's allPhotosSize, capped at the list
		// sizes so instantiateItem never reads past the end.
		@Override
		public int getCount() {
			if(sourceClass.equals(MomentIssueActivity.class.getName())){
				return (showSelectPhotosPathList.size() == 0) ? 0:showSelectPhotosPathList.size();
			}else{
				return Math.min(allPhotosSize, Math.min(mDownloadUrlList.size(), mFileSavePathList.size()));
			}
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoPreview preview = new PhotoPreview(getApplicationContext());
			((ViewPager)container).addView(preview);
			
			if(sourceClass.equals(MomentIssueActivity.class.getName())){
				preview.loadImageLocal(showSelectPhotosPathList.get(position).getOriginalPath());
			}else {
				// With no download URL the saved file is shown only if it exists on disk;
				// otherwise the page stays blank.
				if (TextUtils.isEmpty(mDownloadUrlList.get(position))) {
					File FileSavePath = new File(mFileSavePathList.get(position));
					if(FileSavePath.exists()){
						preview.loadImageLocal(mFileSavePathList.get(position));
					}
				}else{
					// The adapter, the save path and the URL are all handed to the preview for the
					// online load.
					preview.loadImageOnline(mPagerAdapter,mFileSavePathList.get(position),mDownloadUrlList.get(position));
				}
			}

			// Tapping a page closes the drawer if it is open; otherwise it leaves the screen,
			// publishing the moment list first in that mode.
			preview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(sd.isOpened()){
						sd.animateClose();
					}else{
						finishAndSave();
					}
				}
			});
			return preview;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		// POSITION_NONE makes every page rebuild on notifyDataSetChanged, so after a deletion the
		// pager shows the shortened list instead of stale images.
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showchatphotos);

		Appsee.start("test");
		Appsee.startScreen(GCApplication.getInstance().getClassName(this));

		topBarRL = (RelativeLayout) findViewById(R.id.layout_top_app);
		btnBack = (ImageView) findViewById(R.id.btn_show_back);
		imMore = (ImageView) findViewById(R.id.im_more);
		sd = (SlidingDrawer) findViewById(R.id.sd);
		save = (Button) findViewById(R.id.save_btn);
		qrcode_btn = (Button) findViewById(R.id.qrcode_btn);
		cancle = (Button) findViewById(R.id.cancel_btn);
		intransit = (Button) findViewById(R.id.intransit_btn);
		intransitLine = findViewById(R.id.intransit_btn_line);
		qrcode_line = findViewById(R.id.qrcode_line);
		menuImage = (ImageView) findViewById(R.id.menu_image);
		tvCount = (TextView) findViewById(R.id.tv_count);
		
		sourceClass = getIntent().getStringExtra("className");
		isFile = getIntent().getBooleanExtra("isFile", false);

		addAndManageEventListener(EventCode.TRANSFER_MESSAGE);

		topBarRL.setVisibility(View.GONE);
		// Any value other than the MomentIssueActivity name, including this placeholder, selects
		// the chat mode.
		if(sourceClass == null){
			sourceClass = "sourceClass";
		}
		
		// 当图片为文件时，不能转发
		if (isFile) {
			intransit.setVisibility(View.GONE);
			intransitLine.setVisibility(View.GONE);
		} else {
			intransit.setVisibility(View.VISIBLE);
			intransitLine.setVisibility(View.VISIBLE);
		}
		if(sourceClass.equals(MomentIssueActivity.class.getName())){
			// Moment mode: the menu icon becomes a delete button, and the drawer buttons get no
			// listeners.
			showSelectPhotosPathList = (ArrayList<PhotoModel>) getIntent().getSerializableExtra("showSelectPhotos");
			showSelectPhotosPosition = getIntent().getIntExtra("showSelectPhotosPosition", 0);
			menuImage.setImageResource(R.drawable.menu_issue_del);
		}else{
			imMore.setImageDrawable(getResources().getDrawable(R.drawable.img_more_btn));

			save.setOnClickListener(this);
			cancle.setOnClickListener(this);
			intransit.setOnClickListener(this);
			qrcode_btn.setOnClickListener(this);

			// A missing static list becomes empty, so getCount returns 0 instead of throwing.
			mDownloadUrlList = GCApplication.strDownloadUrlList;
			if (mDownloadUrlList == null) {
				mDownloadUrlList = new ArrayList<String>();
			}
			mFileSavePathList = GCApplication.strFileSavePathList;
			if (mFileSavePathList == null) {
				mFileSavePathList = new ArrayList<String>();
			}

			allPhotosSize = getIntent().getIntExtra(EXTRA_ALLPHOTOS_LIST, 0);
			position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		}
		btnBack.setOnClickListener(this);
		imMore.setOnClickListener(this);
		mViewPager = (ViewPager)findViewById(R.id.vp_showchatphotos);
		mViewPager.setOnPageChangeListener(this);
		overridePendingTransition(R.anim.activity_alpha_action_in, 0);
		// Called only after the lists are filled, because the adapter reads them as soon as it is
		// attached.
		bindData();
		
		menuImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sourceClass.equals(MomentIssueActivity.class.getName())){
					// With one photo left, deleting empties the list and closes, so the published
					// list is empty; otherwise the visible index is removed and all pages are
					// rebuilt.
					if(showSelectPhotosPathList.size() == 1){
						removeImgs();
						finishAndSave();
						finish();
					}else{
						removeImg(showSelectPhotosPosition);
						mViewPager.removeAllViews();
						mPagerAdapter.notifyDataSetChanged();
					}
				}else{
				if (!sd.isOpened()) {
					sd.animateOpen();
				}
				// 初始化二维码菜单
				
				if (!decodeImage(false)) {
					qrcode_btn.setVisibility(View.GONE);
					qrcode_line.setVisibility(View.GONE);
				} else {
					// 当为供应商时，不显示二维码，其余版本显示
					if (GCApplication.isSupplier()) {
						qrcode_btn.setVisibility(View.GONE);
						qrcode_line.setVisibility(View.GONE);
					} else {
						qrcode_btn.setVisibility(View.VISIBLE);
						qrcode_line.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void bindData() {
		mViewPager.setAdapter(mPagerAdapter);
		if(sourceClass.equals(MomentIssueActivity.class.getName())){
			mViewPager.setCurrentItem(showSelectPhotosPosition);
		}else{
			mViewPager.setCurrentItem(position);
		}
	}
	
	// 大图的下载地址和保存路径列表通过 GCApplication 传递
	public static void launch(Activity context ,int position,int allPhotosSize,ArrayList<String> downloadurl,ArrayList<String> filesavepath,boolean isFile){
		Intent intent = new Intent(context, ShowChatPhotosActivity.class);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra(EXTRA_ALLPHOTOS_LIST, allPhotosSize);
		GCApplication.strDownloadUrlList = downloadurl;
		GCApplication.strFileSavePathList = filesavepath;
		intent.putExtra("className",context.getClass().getName());
		intent.putExtra("isFile",isFile);
		context.startActivity(intent);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
		if(sourceClass.equals(MomentIssueActivity.class.getName())){
			// The counter is 1-based: position 0 of 5 shows "(1/5)". In chat mode the total is the
			// intent count, which can differ from getCount.
			tvCount.setText("(" + (position+1) + "/"
					+ showSelectPhotosPathList.size() + ")");
		}else{
			tvCount.setText("(" + (position+1) + "/"
					+ allPhotosSize + ")");
		}
	}
	@Override
	public void onPageSelected(int position) {
		// Both fields follow the visible page so either mode's actions use it.
		this.showSelectPhotosPosition = position;
		this.position = position;
	}
	
	private void removeImgs(){
		showSelectPhotosPathList.clear();
	}
	private void removeImg(int Position){
		// An out-of-range index removes nothing.
		if(Position+1 <= showSelectPhotosPathList.size()){
			showSelectPhotosPathList.remove(Position);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back press closes an open drawer; only a second one leaves.
		if(sd.isOpened()){
			sd.animateClose();
		}else{
			finishAndSave();
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_show_back:
			finishAndSave();
			break;
		case R.id.cancel_btn:
			if (sd.isOpened()) {
				sd.animateClose();
			}
			break;
		case R.id.save_btn:
			// The first branch applies when the save path is a web address and the second when the
			// download URL is; otherwise the local file is copied. Any exception, including an
			// index past the list end, is only logged, and the drawer still closes.
			try {
				// 保存路径为网络地址时，下载保存到相册
				if (mFileSavePathList.get(position).startsWith("http")
						|| mFileSavePathList.get(position).startsWith("https")) {
					String savePath = FileUtils.getGoComAlbumSDCardPath();
					FileUtils.saveFileToSDCard(this,
							System.currentTimeMillis() + ".png", mFileSavePathList
									.get(position), savePath, "图片已保存成功，请到手机相册查询");
				} else if (mDownloadUrlList.get(position).startsWith("http")
						|| mDownloadUrlList.get(position).startsWith("https")) {
					String savePath = FileUtils.getGoComAlbumSDCardPath();
					FileUtils.saveFileToSDCard(this,
							System.currentTimeMillis() + ".png", mDownloadUrlList
									.get(position), savePath, "图片已保存成功，请到手机相册查询");
				} else {
					// 本机已存在大图，复制至相册
					File sourceFile = new File(mFileSavePathList.get(position));
					String filePath = FileUtils.CopyFileToAlbum(mFileSavePathList
							.get(position), sourceFile.getName());
					if (!TextUtils.isEmpty(filePath)) {
						ToastManager.getInstance(this).show(
								"图片已保存成功，请到手机相册查询");
						AppUtils.refreshPic(this, new File(filePath),
								"image/png");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sd.isOpened()) {
				sd.animateClose();
			}
			break;
		// 转发
		case R.id.intransit_btn:
			// Stores the current save path in shared preferences, sets the marker, starts the
			// recipient picker, then pushes TRANSFER_MESSAGE. The pushed message is whatever the
			// last TRANSFER_MESSAGE event delivered, or null before any.
			SharedPreferenceManager.putSPValue("largephotopath_encrypt",
					mFileSavePathList.get(position));
			ShowChatPhotosActivity.LARGEPHOTOTOINTRANSIT = "largephototointransit";
			RecentUserActivity.launchForResult(this, true, mChooseType, true);
			mEventManager.pushEvent(EventCode.TRANSFER_MESSAGE, message);
			if (sd.isOpened()) {
				sd.animateClose();
			}
			break;
		// 二维码
		case R.id.qrcode_btn:
			// With getData true a found code can open a web view and finish this screen.
			decodeImage(true);
			if (sd.isOpened()) {
				sd.animateClose();
			}
			break;
		}
	}

	protected com.google.zxing.Result scanningImage(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 先获取原大小
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false; // 获取新的大小
		// Aims for a decoded height near 200 pixels: an outHeight of 1000 gives 5, and images
		// under 200 pixels give 0, which is raised to 1.
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
		if (scanBitmap == null) {
			return null;
		}
		// 将像素数据转换为亮度数据
		RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap
				.getWidth(), scanBitmap.getHeight(), rgb2YUV(scanBitmap));

		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		com.google.zxing.Result re = null;
		// Each of the three decode failures is logged and null is returned.
		try {
			re = reader.decode(bitmap1, hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return re;
	}

	// 图片必须为本地路径path
	public boolean decodeImage(boolean getData) {
		// The scan runs on the album copy returned by CopyFileToAlbum, not on the original path;
		// an empty copy result returns false.
		try {
			// 预览的时候，本机已存在大图，将本机大图复制至公共存放大图路径
			File sourceFile = new File(mFileSavePathList.get(position));
			String filePath = FileUtils.CopyFileToAlbum(mFileSavePathList
					.get(position), sourceFile.getName());
			if (!TextUtils.isEmpty(filePath)) {
				com.google.zxing.Result r = scanningImage(filePath);
				// Returns true only when a code is found; with getData false nothing else happens.
				if (r == null) {
					return false;
				} else if (getData) {
					String data = r.getText();
					if (!TextUtils.isEmpty(data)) {
						// Without a base URL the text opens as is. With one, the token is appended
						// only to URLs that pass isUnderBaseUrl, and this screen then finishes.
						if (TextUtils.isEmpty(GCApplication.qrcode_baseurl)) {
							NewNetAppWebViewActivity.launch(this, "", data);
						} else {
							if (isUnderBaseUrl(data, GCApplication.qrcode_baseurl)) {
								data += "?token="
										+ GoComConnection.getHttpToken();
							}
							NewNetAppWebViewActivity.launch(this, "", data);
						}
						finish();
					}
				}
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static boolean isUnderBaseUrl(String url, String baseUrl) {
		// The prefix test alone would accept a URL whose host only starts with the base host name.
		// The scheme and authority comparison rejects that, and a base without a scheme or
		// authority always gives false.
		if (!url.startsWith(baseUrl)) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(baseUrl);
		String baseAuthority = base.getAuthority();
		String baseScheme = base.getScheme();
		return baseAuthority != null && baseScheme != null
				&& baseScheme.equalsIgnoreCase(target.getScheme())
				&& baseAuthority.equalsIgnoreCase(target.getAuthority());
	}

	// 将图片像素转换为亮度(Y)数据
	public int[] rgb2YUV(Bitmap bmp) {
		// Only Y is stored per pixel, clamped to 16..255. A white pixel (255,255,255) gives 235
		// and black gives 16. The array has size*3/2 entries, and everything after the first size
		// entries stays zero.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int size = width * height;
		int pixels[] = new int[size];
		int U, V, Y;
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] data = new int[size * 3 / 2];
		for (int i = 0; i < size; i++) {
			int r, g, b;
			r = (pixels[i] & 0xff0000) >> 16;
			g = (pixels[i] & 0xff00) >> 8;
			b = (pixels[i] & 0xff);
			Y = ((66 * b + 129 * g + 25 * r + 128) >> 8) + 16;
			U = ((-38 * b - 74 * g + 112 * r + 128) >> 8) + 128;
			V = ((112 * b - 94 * g - 18 * r + 128) >> 8) + 128;
			Y = Y < 16 ? 16 : (Y > 255 ? 255 : Y);
			data[i] = Y;
		}

		return data;
	}

	private void finishAndSave() {
		// Moment mode publishes the current list, possibly empty, as
		// SELECT_PHOTO_FROMWORKCICLECHANGE before finishing; the chat mode just finishes.
		if(sourceClass.equals(MomentIssueActivity.class.getName())){
			AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLECHANGE, showSelectPhotosPathList);
		}
		finish();
	}
	
	/**
	 * Set only by onEventRunEnd for TRANSFER_MESSAGE events, and read when forwarding.
	 */
	protected XMessage message;
	
	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == EventCode.TRANSFER_MESSAGE) {
			message = (XMessage) event.getParamAtIndex(0);
		}
	}	
}
