/*
 * Main application delegate that launches the app's engines through ApplicationPresenter. It also
 * offers static helpers for avatar URLs and image display. Each display helper uses the shared
 * mImageLoader and crops the loaded bitmap to a top-left square before putting it on the view. The
 * round variant also rounds the bitmap and, on failure, shows a rounded default avatar.
 */
package com.garbenor.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.presenter.interfaces.ApplicationPresenterInterface;
import com.garbenor.utils.BitmapUtil;

public class MainApplicationDelegate extends DefaultApplicationDelegate {


    /**
     * Shared loader used by every display helper. It must be assigned before any of them runs, or
     * they throw NullPointerException.
     */
    public static ImageLoader mImageLoader;

    private ImageLoaderConfiguration.Builder builder;
    public MainApplicationDelegate(Application application) {
        super(application);
        this.mApplication = application;
        // Engines are launched here and again in onCreate. BaseApplicationRevision calls onCreate
        // right after constructing the delegate.
        lauchEngine(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lauchEngine(mApplication);
    }

    /**
     * 启动各个引擎
     * @param application
     */
    private void lauchEngine(Application application) {
        // A new presenter is created on each call and runs its four launch steps in this fixed
        // order: configuration, image loading, view binding, then HTTP.
        ApplicationPresenterInterface api = new ApplicationPresenter(application);
        api.lauchConfig();
        api.lauchImageEngine();
        api.lauchButterKnife();
        api.lauchOkHttpEngine();
    }

    /**
     * 从IP+port获取Avatar URL
     * @param accountId
     * @param file_type
     * @return
     */
    public static String avatarUrl(String accountId, String file_type) {
        String httpAndPort = GoComConnection.httpAndPort;
        // Returns null while no server address is known, so callers must handle a null URL.
        if (httpAndPort == null)return null;
        String url = null;
        if (file_type == null) {
            url = "http://" + httpAndPort + "/userpic/" + accountId
                    + ".head";
        } else if (file_type.equals("biz")) {
            url = "http://" + httpAndPort + "/biz/" + accountId + ".png";
        } else if (file_type.equals("channel")) {
            url = "http://" + httpAndPort + "/biz/" + accountId + ".png";
        }
        return url;
    }

    /**
     * 显示网络头像
     * @param path
     * @param imageView
     */
    public static void displayImage(String path, final ImageView imageView) {
        mImageLoader.displayImage(path, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A null bitmap leaves the view unchanged.
                if(loadedImage == null){
                    return;
                }
                Bitmap mSquareThumbnail = loadedImage;
                // Crops a square from the top-left corner using the shorter side. A 100 wide by
                // 150 high image becomes 100x100 from rows 0 to 99. A 150 wide by 100 high image
                // keeps columns 0 to 99. A square image is used as is.
                if(loadedImage.getHeight() > loadedImage.getWidth()){
                    mSquareThumbnail = Bitmap.createBitmap(loadedImage, 0, 0,  loadedImage.getWidth(),  loadedImage.getWidth(), null, false);
                }else if(loadedImage.getHeight() < loadedImage.getWidth()){
                    mSquareThumbnail = Bitmap.createBitmap(loadedImage, 0, 0,  loadedImage.getHeight(),  loadedImage.getHeight(), null, false);
                }
                // Uses the view handed back by the loader rather than the captured imageView
                // parameter.
                ImageView imageView=(ImageView)view;
                imageView.setImageBitmap(mSquareThumbnail);
            }
        });
    }


    public static void displayAvatarVideo(String path, final ImageView imageView) {
        // Both an empty URI and a failed load show the default avatar. Images are cached in memory
        // only. RGB_565 uses 2 bytes per pixel, so a 200x200 avatar takes 80,000 bytes instead of
        // 160,000 with ARGB_8888.
        DisplayImageOptions options= new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar_user)
                .showImageOnFail(R.drawable.avatar_user)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true) // 对jpg图片支持exif读取
                .bitmapConfig(Bitmap.Config.RGB_565) // 解决OOM
                .build();
        mImageLoader.displayImage(path, imageView,options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Unlike displayImage, this dereferences loadedImage directly, so it relies on the
                // loader delivering a non-null bitmap.
                Bitmap mSquareThumbnail = loadedImage;
                if(loadedImage.getHeight() > loadedImage.getWidth()){
                    mSquareThumbnail = Bitmap.createBitmap(loadedImage, 0, 0,  loadedImage.getWidth(),  loadedImage.getWidth(), null, false);
                }else if(loadedImage.getHeight() < loadedImage.getWidth()){
                    mSquareThumbnail = Bitmap.createBitmap(loadedImage, 0, 0,  loadedImage.getHeight(),  loadedImage.getHeight(), null, false);
                }

                ImageView imageView=(ImageView)view;
                imageView.setImageBitmap(mSquareThumbnail);
            }
        });
    }


    public static void displayAvatarVideoRound(final Context context, String path, final ImageView imageView) {
        // Same options as displayAvatarVideo, plus the default avatar shown while loading.
        DisplayImageOptions options= new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_user)
                .showImageForEmptyUri(R.drawable.avatar_user)
                .showImageOnFail(R.drawable.avatar_user)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true) // 对jpg图片支持exif读取
                .bitmapConfig(Bitmap.Config.RGB_565) // 解决OOM
                .build();
        mImageLoader.displayImage(path, imageView,options, new SimpleImageLoadingListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Bitmap mSquareThumbnail = loadedImage;
                if(loadedImage.getHeight() > loadedImage.getWidth()){
                    mSquareThumbnail = Bitmap.createBitmap(loadedImage, 0, 0,  loadedImage.getWidth(),  loadedImage.getWidth(), null, false);
                }else if(loadedImage.getHeight() < loadedImage.getWidth()){
                    mSquareThumbnail = Bitmap.createBitmap(loadedImage, 0, 0,  loadedImage.getHeight(),  loadedImage.getHeight(), null, false);
                }
                ImageView imageView=(ImageView)view;
                // The square crop is rounded before display, so non-square sources come out as
                // circles of the shorter side.
                imageView.setImageBitmap(BitmapUtil.toRoundBitmap(mSquareThumbnail));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // After the base handler runs, the default avatar resource is decoded and shown
                // rounded, matching successful loads. This is the only use of context.
                super.onLoadingFailed(imageUri, view, failReason);
                ((ImageView)view).setImageBitmap(BitmapUtil.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_user)));
            }
        });
    }

    public static PauseOnScrollListener listenerOfImageLoaderR;
    public static void imageLoaderConfigRound(Context context){
        // Turns off the image loader's internal logging.
        L.writeLogs(false);

        // Uses rounded corners of radius 20 pixels and caches on disk as well as in memory. The
        // view is reset before each load, so recycled views do not briefly show an old image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_user)  //默认覆盖的图片
                .showImageForEmptyUri(R.drawable.avatar_user)  //사용하지 않더라도 로딩시와 동일하게
                .showImageOnFail(R.drawable.avatar_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数(旋转,翻转)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)  //设置图片在下载前是否重置，复位
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

}
