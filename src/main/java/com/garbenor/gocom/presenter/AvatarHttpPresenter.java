/*
 * Shows avatars and media thumbnails in ImageViews through the shared image loader in
 * ApplicationPresenter, each public display method choosing a placeholder drawable and an avatar
 * URL before handing off to avatarDisplay. With refresh false the image is shown at once on the
 * calling thread; with refresh true a task on the static shared pool fetches the URL, compares its
 * ETag with one kept in the "oldetag" preferences and, when it differs, deletes the cached file
 * and clears the loader's memory cache so the image is downloaded again. Background work returns
 * to the Handler's thread as a what-2 message carrying a four-item list of url, view, drawable and
 * type, which the Handler passes to displayAvatarVideoRound. Because mHandler is made without a
 * Looper argument, an instance must be built on a thread that has a Looper, normally the main
 * thread.
 */
package com.garbenor.gocom.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garbenor.base.utils.EncryptSHAUtils;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.presenter.interfaces.AvatarInterface;
import com.garbenor.im.XMessage;
import com.garbenor.utils.AvatarUtil;
import com.garbenor.utils.BitmapUtil;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class AvatarHttpPresenter {
	
	/**
	 * One client shared by every refresh request: SSL socket factory and hostname verifier come
	 * from HttpUtils, failed connections are retried, and timeouts are 10 s to connect and 20 s to
	 * read or write.
	 */
	private static OkHttpClient httpClient = new OkHttpClient.Builder()
			.sslSocketFactory(HttpUtils.getSSlContext().getSocketFactory())
			.hostnameVerifier(new HttpUtils.MyHostnameVerifier())
			.retryOnConnectionFailure(true)
			.connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
			.writeTimeout(20, TimeUnit.SECONDS)
			.build();
	
	/**
	 * Only carries the base URL chosen inside a refresh task into that task's Retrofit builder.
	 */
	private String baseUrl;

	/**
	 * Static, so one pool serves every instance; the first constructor creates it with poolLimit
	 * threads, and later changes to poolLimit do not resize it.
	 */
	public static ExecutorService fixedThreadPool;
	public static int poolLimit = 5;

	public AvatarHttpPresenter() {
		super();
		try {
			if(fixedThreadPool == null){
				fixedThreadPool = Executors.newFixedThreadPool(poolLimit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created during construction with no explicit Looper, so messages are handled on the thread
	 * that built this presenter.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Only what 2 is handled; returning false also lets the Handler's own handleMessage
			// run, which does nothing by default.
			if(msg.what == 2){
				// Items are read by index in the order sendMessageCombine adds them; the drawable
				// is null when the message comes from avatarDisplayGlide.
				ArrayList<Object> arrayList = (ArrayList<Object>) msg.obj;
				String url = (String) arrayList.get(0);
				ImageView imageView = (ImageView) arrayList.get(1);
				Drawable drawable = (Drawable) arrayList.get(2);
				String type = (String) arrayList.get(3);
				
				displayAvatarVideoRound(url, imageView, drawable, type);
			}
			return false;
		}
	});

	/**
	 * Chooses the avatar kind from param: empty, null or containing "@" (for example "a@b") means
	 * a person, with a generated default bitmap given rounded corners; "all" means the at-all
	 * icon; anything else is treated as a channel code.
	 */
	public void displayAvatarWithRefresh(Context context, String param,
			String name, String userId, ImageView view, boolean refresh) {
		if (TextUtils.isEmpty(param) || param.contains("@")) {
			Bitmap bp_avatar = BitmapUtil.defaultAvatar(param, name, 100);

			Drawable draw = getDefaltImg(bp_avatar);
			// With no network the refresh flag is forced to false, so no HTTP request is queued
			// and only cached or placeholder images are shown.
			if(SystemUtils.isNetworkAvailable(context)){
				String avatarUrl = AvatarUtil.getAvatarUrl(context, param, userId);
				avatarDisplay(context, avatarUrl, view, draw, userId, refresh, false, "normal");
			}else{
				//如果没有网络，则不发送http请求，refresh设置为false
				String avatarUrl = AvatarUtil.getAvatarUrl(context, param, userId);
				avatarDisplay(context, avatarUrl, view, draw, userId, false, false, "normal");
			}
		} else if("all".equals(param)){
			displayAvatarWithRefreshAtAll(context, view);
		} else {
			if(SystemUtils.isNetworkAvailable(context)){
				displayAvatarWithRefreshChannel(context, param, view, refresh);
			}else{
				displayAvatarWithRefreshChannel(context, param, view, false);
			}
		}
	}
	
	/**
	 * Same routing as the overload above, except isDefaultAvatar is passed on and there is no
	 * "all" branch, so "all" is loaded as a channel avatar.
	 */
	public void displayAvatarWithRefresh(Context context, String param,
			String name, String userId, ImageView view, boolean refresh, boolean isDefaultAvatar){
		if (TextUtils.isEmpty(param) || param.contains("@")) {
			Bitmap bp_avatar = BitmapUtil.defaultAvatar(param, name, 100);

			Drawable draw = getDefaltImg(bp_avatar);
			if(SystemUtils.isNetworkAvailable(context)){
				String avatarUrl = AvatarUtil.getAvatarUrl(context, param, userId);
				avatarDisplay(context, avatarUrl, view, draw, userId, refresh, isDefaultAvatar, "normal");
				
			}else{
				//如果没有网络，则不发送http请求，refresh设置为false
				String avatarUrl = AvatarUtil.getAvatarUrl(context, param, userId);
				avatarDisplay(context, avatarUrl, view, draw, userId, false, isDefaultAvatar, "normal");
			}
		} 
		else {
			if(SystemUtils.isNetworkAvailable(context)){
				displayAvatarWithRefreshChannel(context, param, view, refresh);
			}else{
				displayAvatarWithRefreshChannel(context, param, view, false);
			}
		}
	}

	/**
	 * 加载群组头像
	 * @param context 上下文
	 * @param param 群id
	 * @param view imageview
	 * @param refresh true 从服务器获取
	 */
	public void displayAvatarWithRefreshGroup(Context context, String param, ImageView view, boolean refresh){
		// Decodes the bundled group placeholder on each call; the null third argument selects the
		// group form of the avatar URL.
		Resources res = XApplication.getApplication().getResources();
		Bitmap img_default_group = BitmapFactory.decodeResource(res,
				R.drawable.head_pic_group);

		Drawable drawable = new BitmapDrawable(img_default_group);
		if(SystemUtils.isNetworkAvailable(context)){
			String avatarUrl = AvatarUtil.getAvatarUrl(context, param, null);
			avatarDisplay(context, avatarUrl, view, drawable, null, refresh, false, "normal");
		}else{
			String avatarUrl = AvatarUtil.getAvatarUrl(context, param, null);
			avatarDisplay(context, avatarUrl, view, drawable, null, false, false, "normal");
		}
	}

	/**
	 * 加载组织头像
	 * @param context 上下文
	 * @param param 组织Id
	 * @param view imageview
	 * @param refresh true 从服务器获取
	 */
	public void displayAvatarWithRefreshOrganization(Context context, String param, ImageView view, boolean refresh){
		Resources res = XApplication.getApplication().getResources();
		Bitmap img_default_group = BitmapFactory.decodeResource(res,
				R.drawable.head_pic_group);

		Drawable drawable = new BitmapDrawable(img_default_group);
		// The params argument only matters when refresh is true: online it is null, so the refresh
		// task looks up its base URL with null; offline it is "org", but refresh is false, so it
		// is ignored.
		if(SystemUtils.isNetworkAvailable(context)){
			String avatarUrl = AvatarUtil.getAvatarUrl(context, param, "org");
			avatarDisplay(context, avatarUrl, view, drawable, null, refresh, false, "normal");
		}else{
			String avatarUrl = AvatarUtil.getAvatarUrl(context, param, "org");
			avatarDisplay(context, avatarUrl, view, drawable, "org", false, false, "normal");
		}
	}


	/**
	 * 加载业务号头像
	 * @param context 上下文
	 * @param param   业务号的code
	 * @param view    imageview
	 * @param refresh true 从服务器获取
	 */
	public void displayAvatarWithRefreshBiz(Context context, String param, ImageView view, boolean refresh){
		// There is no network check here, so refresh is passed through as given even when offline.
		Resources res = XApplication.getApplication().getResources();
		Bitmap img_default_group = BitmapFactory.decodeResource(res,
				R.drawable.head_pic_single);

		Drawable drawable = new BitmapDrawable(img_default_group);
		String avatarUrl = AvatarUtil.getAvatarUrl(context, param, "biz");
		avatarDisplay(context, avatarUrl, view, drawable, "biz", refresh, false, "normal");
	}
	
	/**
	 * 渠道号头像
	 * @param param
	 * @param view
	 */
	public void displayAvatarWithRefreshChannel(Context context,
			String param, ImageView view,boolean refresh) {
		// The channel URL and the "channel" params share one key, so the refresh task asks for the
		// channel base URL.
		Resources res = XApplication.getApplication().getResources();
		Bitmap bp_avatar = BitmapFactory.decodeResource(res,R.drawable.icon_portrait_normal);

		Drawable drawable = new BitmapDrawable(bp_avatar);
		avatarDisplay(context, AvatarUtil.getAvatarUrl(context, param, "channel"), view, drawable,"channel", refresh,false,"normal");
	}
	
	/**
	 * 渠道folder，自定义
	 * @param context
	 * @param view
	 * @param refresh
	 */
	public void displayAvatarWithRefreshChannelFold(Context context, ImageView view,boolean refresh) {
		Resources res = XApplication.getApplication().getResources();
		Bitmap bp_avatar = BitmapFactory.decodeResource(res,R.drawable.default_channelfold);

		Drawable drawable = new BitmapDrawable(bp_avatar);
		// With a null URL the loader shows the placeholder as its empty-URI image, so this always
		// shows the bundled fold icon.
		avatarDisplay(context, null, view, drawable,"", refresh,false,"normal");
	}
	
	/**
	 * 系统通知，自定义
	 * @param context
	 * @param view
	 * @param refresh
	 */
	public void displayAvatarWithRefreshSystemNotifyFold(Context context, ImageView view,boolean refresh) {
		Resources res = XApplication.getApplication().getResources();
		Bitmap bp_avatar = BitmapFactory.decodeResource(res,R.drawable.default_systemnotify);

		Drawable drawable = new BitmapDrawable(bp_avatar);
		// Same as the channel fold: a null URL, so the bundled system-notify icon is what appears.
		avatarDisplay(context, null, view, drawable,"", refresh,false,"normal");
	}
	
	/**
	 * 所有人，自定义
	 * @param context
	 * @param view
	 */
	public void displayAvatarWithRefreshAtAll(Context context, ImageView view) {
		Resources res = XApplication.getApplication().getResources();
		Bitmap bp_avatar = BitmapFactory.decodeResource(res,R.drawable.atall);

		Drawable drawable = new BitmapDrawable(bp_avatar);
		// Refresh is always false, so this never queues a network task and shows only the bundled
		// at-all icon.
		avatarDisplay(context, null, view, drawable,"", false,false,"normal");
	}
	
	/**
	 * 子应用头像,默认使用团队号头像
	 * @param context
	 * @param param
	 * @param view
	 * @param refresh
	 */
	public void displayAvatarWithRefreshGroupApp(Context context,
			String param, ImageView view, boolean refresh){
		// Uses the same placeholder, URL kind and base as a channel avatar.
		Resources res = XApplication.getApplication().getResources();
		Bitmap bp_avatar = BitmapFactory.decodeResource(res,R.drawable.icon_portrait_normal);

		Drawable drawable = new BitmapDrawable(bp_avatar);
		avatarDisplay(context, AvatarUtil.getAvatarUrl(context, param, "channel"), view, drawable,"channel", refresh,false,"normal");
	}
	
	/**
	 *    小程序头像，使用团队号头像
	 * @param context
	 * @param param
	 * @param view
	 * @param refresh
	 */
	public void displayAvatarWithRefreshLiteApp(Context context,
                                                String param, ImageView view, boolean refresh){
		// Identical to the sub-app and channel paths, so it uses the channel URL kind and
		// placeholder.
		Resources res = XApplication.getApplication().getResources();
		Bitmap bp_avatar = BitmapFactory.decodeResource(res,R.drawable.icon_portrait_normal);

		Drawable drawable = new BitmapDrawable(bp_avatar);
		avatarDisplay(context, AvatarUtil.getAvatarUrl(context, param, "channel"), view, drawable,"channel", refresh,false,"normal");
	}

	public void displayAvatarWithRefreshBigSingle(Context context,
			String param, String userName, int size, ImageView view,
			boolean refresh) {
		// size sets the pixel size of the generated default bitmap, which is then given rounded
		// corners like other personal avatars.
		Bitmap bitmap = BitmapUtil.defaultAvatar(param, userName, size);

		Drawable drawable = getDefaltImg(bitmap);
		avatarDisplay(context, AvatarUtil.getAvatarUrl(context, param, null), view, drawable,null, refresh,false,"normal");
	}
	
	public void displayAvatarWithRefreshApps(Context context,
			String param, ImageView view, XMessage message, boolean refresh) {
		// Both placeholders are decoded on every call; a null message selects head_pic_single, and
		// any message selects the app icon.
		Resources res = XApplication.getApplication().getResources();
		Bitmap img_default_app = BitmapFactory.decodeResource(res,
				R.drawable.icon_portrait_app);
		Bitmap img_default_notify = BitmapFactory.decodeResource(res,
				R.drawable.head_pic_single);
		Bitmap bp_avatar = message == null ? img_default_notify
				: img_default_app;

		Drawable drawable = new BitmapDrawable(bp_avatar);
		avatarDisplay(context, AvatarUtil.getAvatarUrl(context, param, null), view, drawable,null, refresh,false,"normal");
	}
	
	/**
	 * 显示视频缩略图
	 * @param context
	 * @param param
	 * @param name
	 * @param view
	 * @param refresh
	 */
	public void displayVideoImage(Context context, String param,
			String name, ImageView view, boolean refresh) {
		// The placeholder is not rounded, and type "video" applies no rounding displayer, so
		// thumbnails stay square.
		Drawable draw = new BitmapDrawable(BitmapUtil.defaultAvatar(param, name, 100));
		avatarDisplay(context, AvatarUtil.getAvatarUrl(context, param, null), view, draw,null, refresh,false,"video");
	}
	
	/**
	 * 显示音频发送者头像
	 * @param context
	 * @param param
	 * @param name
	 * @param view
	 * @param refresh
	 */
	public void displayAudioCircleAvatarImage(Context context, String param,
			String name, ImageView view, boolean refresh) {

		// The placeholder is rounded with toRoundBitmap, and type "audio" applies a 200-pixel
		// corner radius to the loaded image as well.
		Drawable draw = new BitmapDrawable(BitmapUtil.toRoundBitmap(BitmapUtil.defaultAvatar(param, name, 100)));
		avatarDisplay(context, AvatarUtil.getAvatarUrl(context, param, null), view, draw,null, refresh,false,"audio");
	}

	/**
	 * Rounds the bitmap's corners with BitmapUtil before wrapping it, unlike getDefaltDrawable,
	 * which wraps the bitmap unchanged.
	 */
	public Drawable getDefaltImg(Bitmap bitmap) {
		return new BitmapDrawable(BitmapUtil.toRoundRectBitmap(bitmap));
	}
	
	public Drawable getDefaltDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Central display path: params picks the base URL used by the refresh request, isDefaultAvatar
	 * forces a cache purge even when the ETag is unchanged, and type selects the display options
	 * in displayAvatarVideoRound.
	 */
	public void avatarDisplay(final Context context, final String url, final ImageView view,
							  final Drawable defaltDrawable, final String params, boolean refresh, final boolean isDefaultAvatar, final String type) {
		
		if(refresh){
			// The returned Future is not kept, so the caller never learns the outcome; every shown
			// path ends by posting a display message to mHandler.
			fixedThreadPool.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {

					// baseUrl is an instance field written from pool threads, so it holds whichever
					// base was set last.
					baseUrl = AvatarUtil.getBaseAvatarUrl(context, params);
					Retrofit retrofit = new Retrofit.Builder()
							.baseUrl(baseUrl)
							.client(httpClient)
							.build();
					Call<ResponseBody> responseCall = retrofit.create(AvatarInterface.class).getAvatarResponse(url);
					try {
						Response<ResponseBody> response = responseCall.execute();
						// Only the first ETag header is used; with none, newEtag stays an empty
						// string.
						List<String> eTags = response.raw().headers("ETag");
						String newEtag = "";
						if(eTags.size()>0){
							newEtag = eTags.get(0);
						}
						// The cache key is the decimal text of url.hashCode(), for example a hash
						// of -123 gives "-123"; the same key names the stored ETag preference and
						// the cached file under Android/data/<package>/cache.
						String photoName = ""+(url.hashCode());
						String storedEtag = context.getSharedPreferences("oldetag", Context.MODE_PRIVATE).getString(photoName,"");
						// With no ETag, newEtag is still the literal assigned above, so this
						// reference test fails and the else branch runs; on a first fetch the
						// stored value is "", so any received ETag counts as new.
						if(newEtag != "" && !newEtag.equals(storedEtag)){
                            File file_old = getExternalCacheImage(context, photoName);
                            deleteFile(file_old);
                            // The memory cache is cleared after the file is deleted, so the loader
                            // cannot serve a stale copy from either cache when the display message
                            // runs.
                            ApplicationPresenter.mImageLoader.clearMemoryCache();
                            sendMessageCombine(url, view, defaltDrawable, type);
							// The new ETag is stored only after the display message is posted;
							// commit writes synchronously on the pool thread.
							context.getSharedPreferences("oldetag", Context.MODE_PRIVATE).edit().putString(photoName, newEtag).commit();
						}else {
                            //主动更新头像为原有默认头像
                            if(isDefaultAvatar){
                                // Purges exactly as for a changed ETag but does not store any tag.
                                File file_old = getExternalCacheImage(context, photoName);
                                deleteFile(file_old);
                                ApplicationPresenter.mImageLoader.clearMemoryCache();
                                sendMessageCombine(url, view, defaltDrawable, type);
                            }else{
                                sendMessageCombine(url, view, defaltDrawable, type);
                            }
                        }

					} catch (IOException e) {
						e.printStackTrace();
						sendMessageCombine(url, view, defaltDrawable, type);
					}
					return true;
				}
			});
		}else{
			// Without refresh nothing is fetched here, and the loader displays from its caches or
			// downloads on its own.
			displayAvatarVideoRound(url, view, defaltDrawable,type);
		}
	}

	/**
	 * 显示图像,用于头像、视频缩略图、语音圆点头像
	 * @param url
	 * @param imageView
	 * @param defaltDrawable
	 * @param type "normal", "video", "audio"规定三种类型
	 */
	public void displayAvatarVideoRound(String url, ImageView imageView, Drawable defaltDrawable, String type) {
		// Stays null if type is not "normal", "video" or "audio", and the null options are then
		// passed to the loader.
		DisplayImageOptions displayOptions = null;

		if("normal".equals(type)){
			displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaltDrawable)		//设置图片在下载期间显示的图片
                    .showImageForEmptyUri(defaltDrawable)	//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(defaltDrawable)	    //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)					//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)						//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)				//是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565)	//设置图片的解码类型
                    .displayer(new RoundedBitmapDisplayer(16))     // 设置圆角图像,设为四个角的角读设置一样
                    .build();								//构建完成
		}else if("video".equals(type)){
			displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaltDrawable)		//设置图片在下载期间显示的图片
                    .showImageForEmptyUri(defaltDrawable)	//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(defaltDrawable)	    //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)					//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)						//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)				//是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565)	//设置图片的解码类型
                    .build();								//构建完成
		}else if("audio".equals(type)){
			displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaltDrawable)		//设置图片在下载期间显示的图片
                    .showImageForEmptyUri(defaltDrawable)	//设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(defaltDrawable)	    //设置图片加载/解码过程中错误时候显示的图片
                    .cacheInMemory(true)					//设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)						//设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)				//是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565)	//设置图片的解码类型
                    .displayer(new RoundedBitmapDisplayer(200))     // 设置圆角图像,设为四个角的角读设置一样
                    .build();								//构建完成
		}

		// The view is checked only after the options are built, so a null view simply shows
		// nothing.
		if (imageView == null)
			return;

		// Options cache in memory and on disk, which is why avatarDisplay must delete the cached
		// file and clear the memory cache before a changed avatar can appear.
		ApplicationPresenter.mImageLoader.displayImage(url, imageView, displayOptions);
	}

	/**
	 * Runs on a bare thread using the Retrofit default client and the personal avatar base; the
	 * url itself is absolute.
	 */
	public void avatarDisplayGlide(final Context context, final String url, final ImageView view) {

		// Uses a new thread per call rather than the shared pool, and a default Retrofit client
		// instead of httpClient.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Retrofit retrofit = new Retrofit.Builder()
						.baseUrl(AvatarUtil.getBaseAvatarUrl(context, null))
						.build();
				Call<ResponseBody> responseCall = retrofit.create(AvatarInterface.class).getAvatarResponse(url);
				try {
					Response<ResponseBody> response = responseCall.execute();
					List<String> eTags = response.raw().headers("ETag");
					String newEtag = "";
					if(eTags.size()>0){
						newEtag = eTags.get(0);
					}
					// Any ETag received triggers a re-download; it is not compared with a stored
					// one, and the empty test repeats the reference check above.
					if(newEtag != "" && !newEtag.equals("")){
						// The old copy is looked for under /gocomeeee/ in external storage, named
						// with the SHA-256 of the URL plus ".0".
						String photoName = EncryptSHAUtils.SHA256(url);
						File file_old = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/gocomeeee/"+ photoName+".0");
						deleteFile(file_old);
						File file = ApplicationPresenter.displayNewAvatarImage(context, url);

						Message msg = mHandler.obtainMessage();
						msg.what = 2;
						ArrayList<Object> arrayList = new ArrayList<>();
						// handleMessage reads url, view, drawable and type, as sendMessageCombine adds them.
						arrayList.add("file://" + file.getAbsolutePath());
						arrayList.add(view);
						arrayList.add(null);
						arrayList.add("normal");
						msg.obj = arrayList;
						mHandler.sendMessage(msg);
						// Stored by file name in the "avatar_etag" preferences, a different store
						// from the "oldetag" one used by avatarDisplay.
						context.getSharedPreferences("avatar_etag", Context.MODE_PRIVATE).edit().putString(file.getName(), newEtag).commit();

					}else {
						// Without an ETag, the URL is shown as a common image, posted to the
						// Handler's thread because this runs on a background thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ApplicationPresenter.displayCommonImage(context, url, view);
							}
						});
					}

				} catch (IOException e) {
					// On an I/O failure nothing is displayed.
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Packs the four display arguments in the fixed order handleMessage reads them, so the
	 * Handler's thread, not the pool thread, touches the view.
	 */
	private void sendMessageCombine(String url, ImageView view, Drawable defaltDrawable,String type){
        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        ArrayList<Object> arrayList = new ArrayList<>();
        arrayList.add(url);
        arrayList.add(view);
        arrayList.add(defaltDrawable);
        arrayList.add(type);
        msg.obj = arrayList;
        mHandler.sendMessage(msg);
    }

	//删除外部缓存的文件和文件夹
	public void deleteFile(File dir) {
		if (dir.exists()) {
			if(dir.isFile())
				dir.delete();
			else if(dir.isDirectory()){
				File[] files = dir.listFiles();
				for(int i=0;i<files.length;i++)
					deleteFile(files[i]);
			}
			dir.delete();
		}
	}

	//获取指定URL文件的路径
	private static File getExternalCacheImage(Context context, String fileName) {
		// Builds <external storage>/Android/data/<package>/cache/<fileName> without checking that
		// it exists; callers pass the hash-code key from avatarDisplay.
		File file = new File(Environment.getExternalStorageDirectory(), "Android");
		file = new File(file, "data");
		file = new File(file, context.getPackageName());
		file = new File(file, "cache");

		file = new File(file, fileName);
		return file;
	}

	/**
	 * 压缩图片
	 * @param image
	 * @return
	 */
	public Bitmap composeImageWithBytes(Bitmap image) {
			// Encodes the bitmap as JPEG at quality 100, then decodes it back with a sample size
			// picked from the encoded byte count.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();// 新建一个流,用来存放压缩后的图片
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 将压缩的结果放到流里面
			// size is the JPEG byte length, not pixel dimensions; each toByteArray call returns
			// its own copy of the buffer.
			int size = baos.toByteArray().length;
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());// 将刚才的所得的图片再转如流里面
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// 减少编码的内容, 可以把内存消耗降低一半
			newOpts.inJustDecodeBounds = false;// 解码完整图片，而不只是读取宽高
			// For example, a 100 KB encoding is 102400 bytes, between 71680 and 204800, so
			// inSampleSize is 4 and width and height are each quartered. BitmapFactory rounds
			// other values down to a power of two, so 10, 40 and 100 act as 8, 32 and 64.
			if (size < 1024 * 40) {// 小于40k
				newOpts.inSampleSize = 1;
			} else if (size > 1024 * 40 && size < 70 * 1024) {// 大于40k 小于70k
				newOpts.inSampleSize = 2;
			} else if (size > 70 * 1024 && size < 200 * 1024) {// 大于70k 小于200k
				newOpts.inSampleSize = 4;
			}  else if (size > 200 * 1024 && size < 600 * 1024) {//大于 200k小于600k
				newOpts.inSampleSize = 10;
			} else if (size > 600 * 1024 && size <2048 * 1024) {//大于600k小于2M
				newOpts.inSampleSize = 40;
			} else {// 其余情况
				newOpts.inSampleSize = 100;
			}

			Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

			return bitmap;
		
	}
}
