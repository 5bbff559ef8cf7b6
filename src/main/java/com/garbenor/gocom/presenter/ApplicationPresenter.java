/*
 * Sets launch-time switches, configures the Universal Image Loader singleton, and offers static
 * Glide helpers that put avatars, chat pictures, emotions and GIFs into ImageViews. Most helpers
 * load a path with fixed placeholder and error drawables and swallow any exception thrown while
 * the request is built. Chat and emotion helpers use custom targets. Once the image arrives, these
 * targets resize the ImageView's layout params through the algorithmFor* methods, using the static
 * pixel limits computed when the class loads. GIF helpers decode once to learn the size, reload
 * the raw bytes into the view, and fall back to a bitmap chat loader on failure. mImageLoader
 * stays null until lauchImageEngine has run.
 */
package com.garbenor.gocom.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.gocom.zhixuntong.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.glidemodule.AuthImageDownloader;
import com.garbenor.gocom.presenter.interfaces.ApplicationPresenterInterface;
import com.garbenor.utils.BitmapUtil;
import com.garbenor.utils.SystemUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;

/*
 *@description:  启动加载类
 */

public class ApplicationPresenter implements ApplicationPresenterInterface {

    /**
     * Kept from the constructor and read by lauchConfig and imageLoaderConfig, so those calls need
     * an instance built with a non-null context.
     */
    private Context mContext;
    /** ImageLoader引擎 */
    public static ImageLoader mImageLoader;
    /** 图片最长边 */
    public static int mLimitedLong = CommonUtils.dip2px(XApplication.getApplication(), 160);
    /** 图片最短边 */
    public static int mLimitedShort= CommonUtils.dip2px(XApplication.getApplication(), 41);

    /** EMOTION图片最长边 */
    public static int mLimitedEmotionLong = CommonUtils.dip2px(XApplication.getApplication(), 115);




    /**
     * Holds the UIL configuration builder. It is replaced on every imageLoaderConfig call and read
     * only inside that method.
     */
    private ImageLoaderConfiguration.Builder builder ;

    /** Popup图片最长边 */
    public static int mLimitedPopupLong = CommonUtils.dip2px(XApplication.getApplication(), 150);

    /**
     * Only stores the context; nothing is configured until the lauch* methods are called.
     */
    public ApplicationPresenter(Context context){
        this.mContext = context;
    }


    /**
     * Sets the crash-handler toggle on GCApplication and the log toggle on XApplication.
     */
    @Override
    public void lauchConfig() {
        mContext.getResources();
        // Both parts of the condition test a string literal against an equal literal, so the first
        // branch always runs and mFabricAndCrashHandlerToggle becomes true.
        if ( "releaseStatus" != null & "releaseStatus".equals("releaseStatus")) {
            GCApplication.mFabricAndCrashHandlerToggle = true;
        }else{
            GCApplication.mFabricAndCrashHandlerToggle = false;
        }
        // Same constant test as above, so mLogToggle is always set to false here and the else
        // branch never runs.
        if ("releaseStatus" != null & "releaseStatus".equals("releaseStatus")) {

            XApplication.mLogToggle = false;
        } else {

            XApplication.mLogToggle = true;
        }
    }

    /**
     * Initializes UIL through imageLoaderConfig. It must run before any code reads mImageLoader,
     * which is null until then.
     */
    @Override
    public void lauchImageEngine() {
        //UIL配置
        imageLoaderConfig(mContext);


    }

    @Override
    public void lauchButterKnife() {

    }

    @Override
    public void lauchOkHttpEngine() {

    }

    /**
     * Builds a UIL configuration from fixed values and initializes the library singleton with it.
     * The default display options built here apply to every UIL display call that doesn't pass its
     * own.
     */
    public void imageLoaderConfig(Context context){

        // Switches off UIL's internal logging for the whole process.
        L.writeLogs(false);

        // 通用图片缓存设置
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_pic)
                .showImageOnFail(R.drawable.default_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // A new builder on each call, so no setting carries over from an earlier configuration.
        builder = new ImageLoaderConfiguration.Builder(
                context);
        // Decoded images larger than 480 by 800 px are scaled down before they enter the memory
        // cache.
        builder.memoryCacheExtraOptions(480, 800);
        // Images are also resized to at most 480 by 800 before being saved to disk; the null
        // argument means no extra bitmap processing before saving.
        builder.diskCacheExtraOptions(480, 800, null);
        // Three threads decode and download images.
        builder.threadPoolSize(3);
        // NORM_PRIORITY - 2 is 3 on Java's 1 to 10 scale, so image work yields to the UI thread.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        // LIFO serves the newest request first, so images for views that just scrolled into sight
        // load before older queued ones.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // 2 * 1024 * 1024 = 2,097,152 bytes. With RGB_565 at 2 bytes per pixel, a 480 by 800 image
        // takes 768,000 bytes, so about two such images fit before the least recently used ones
        // are evicted.
        builder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        builder.memoryCacheSize(2 * 1024 * 1024);
        builder.memoryCacheSizePercentage(5);
        // Downloaded files go into the app cache directory chosen by StorageUtils.
        File cacheDir = StorageUtils.getCacheDirectory(mContext);
        // UnlimitedDiscCache itself evicts nothing by size or count.
        builder.diskCache(new UnlimitedDiscCache(cacheDir));
        // 80 * 1024 * 1024 = 83,886,080 bytes.
        builder.diskCacheSize(80 * 1024 * 1024);
        builder.diskCacheFileCount(100);
        // Cache file names are MD5 hashes of the image URI, so any URI maps to a fixed-length name
        // that is valid on the filesystem.
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.imageDownloader(new BaseImageDownloader(context));
        builder.writeDebugLogs();
        // This is set after BaseImageDownloader, so AuthImageDownloader is the downloader the
        // built configuration ends up with.
        builder.imageDownloader(new AuthImageDownloader(context));
        // Attaches the options built above: default_pic for empty URIs and failures, memory and
        // disk caching, EXIF orientation honoured, and RGB_565 bitmaps that take half the memory
        // of ARGB_8888.
        builder.defaultDisplayImageOptions(defaultOptions);
        // ImageLoader is a process-wide singleton, and UIL keeps the configuration from its first
        // init, so calling this method again does not change the settings.
        mImageLoader = ImageLoader.getInstance();//UIL是单例的
        mImageLoader.init(builder.build());

    }

    /**
     * Plain still-image load with the loading drawable as both placeholder and error image. SOURCE
     * disk caching keeps only the original download, and each display size is decoded again from
     * it. asBitmap shows a GIF as its first frame.
     */
    public static void displayCommonImage(Context context, String imagePath,
                                          ImageView img) {

        // The catch only covers exceptions thrown while the request is built or started, such as
        // Glide.with on a destroyed Activity. Load failures arrive later as the error drawable,
        // not here.
        try {

            // Glide.with(context) ties the request to the lifecycle of the Activity or Fragment
            // behind context when there is one, so the request pauses and clears with that screen.
            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as displayCommonImage plus fitCenter, so the bitmap is scaled to fit inside the view
     * without cropping.
     */
    public static void displayCommonEmotionImage(Context context, String imagePath,
                                          ImageView img) {

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .fitCenter()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emotion still image with defult_emotion as both placeholder and error image.
     */
    public static void displayEmotionImage(Context context, String imagePath,
                                                ImageView img) {

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(R.drawable.defult_emotion)
                    .error(R.drawable.defult_emotion)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the context argument and uses the application instead. The request is therefore
     * never paused or cleared with an Activity lifecycle; it runs until it finishes or the view
     * gets a new request.
     */
    public static void displayEmotionBoardImage(Context context, String imagePath,
                                                ImageView img) {

        try {

            Glide.with(GCApplication.getApplication())
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(R.drawable.defult_board)
                    .error(R.drawable.defult_board)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * asGif makes the request fail to the loading drawable when the data isn't a GIF.
     */
    public static void displayCommonGifImage(Context context, String imagePath,
                                             ImageView img) {

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asGif()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(img);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a bitmap generated by BitmapUtil.defaultAvatar from nickname and fixedId (size
     * argument 100) both while loading and on failure. No disk strategy is set, so Glide's default
     * applies.
     */
    public static void displayVideoImage(Context context, String imagePath,String nickname,String fixedId,
                                                ImageView img) {
        try {

            // The placeholder bitmap is built on the calling thread on every call, before the
            // request starts.
            Drawable holder = new BitmapDrawable(BitmapUtil.defaultAvatar(nickname, fixedId, 100));
            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(holder)
                    .error(holder)
                    .into(img);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty path loads the ic_picture_loading resource directly instead of issuing a
     * request for a blank path.
     */
    public static void displayInfoImage(Context context,String imagePath,ImageView img,String nickname){
        try {
            // TextUtils.isEmpty is true for both null and empty paths, so both take this branch,
            // which needs no placeholder or error image.
            if (TextUtils.isEmpty(imagePath)){
                Glide.with(context)
                        .load(R.drawable.ic_picture_loading)
                        .asBitmap()
                        .into(img);
            }else{
                Glide.with(context)
                        .load(imagePath)
                        .asBitmap()
                        .placeholder(R.drawable.ic_picture_loading)
                        .error(R.drawable.ic_picture_loading)
                        .into(img);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same branching as displayInfoImage, with SOURCE disk caching on both paths.
     */
    public static void displayGroupInfoImage(Context context,String imagePath,ImageView img){

        try {
            if (TextUtils.isEmpty(imagePath)){
                Glide.with(context)
                        .load(R.drawable.ic_picture_loading)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(img);
            }else{
                Glide.with(context)
                        .load(imagePath)
                        .asBitmap()
                        .placeholder(R.drawable.ic_picture_loading)
                        .error(R.drawable.ic_picture_loading)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(img);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Chat picture without a loading indicator. After the bitmap arrives, algorithmForImages
     * resizes the ImageView to the picture's aspect ratio within the mLimitedLong and
     * mLimitedShort bounds.
     */
    public static void displayChatImage(Context context,String imagePath,ImageView img){

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .into(new BitmapImageViewTarget(img) {

                        @Override

                        protected void setResource(Bitmap resource) {

                            // super.setResource puts the bitmap into the view first; the sizing
                            // below then changes the layout params.
                            super.setResource(resource);
                            // Guards the sizing code, which reads the bitmap's width and height.
                            if (resource == null) {
                                return;
                            }
                            // view is the target's ImageView, img; the new size takes effect
                            // through a posted layout-params update.
                            algorithmForImages(view, resource);
                            // 设置imageView
                            view.setImageBitmap(resource);

                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the three-argument displayChatImage, but with SOURCE disk caching and an optional
     * loading view that is hidden on success or failure. Every remote GIF helper calls this when
     * its GIF load fails.
     */
    public static void displayChatImage(Context context,String imagePath,ImageView img,final View loadingView){
        try {

            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new BitmapImageViewTarget(img) {

                        @Override

                        protected void setResource(Bitmap resource) {

                            super.setResource(resource);
                            if (resource == null) {
                                return;
                            }
                            algorithmForImages(view, resource);
                            // 设置imageView
                            view.setImageBitmap(resource);
                            // loadingView is optional; null simply skips the hide.
                            if(loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {

                            // super keeps the default failure handling, which puts the error
                            // drawable into the view, before the loading view is hidden.
                            super.onLoadFailed(e, errorDrawable);
                            if(loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emotion picture sized by algorithmForGIF, whose long side is mLimitedEmotionLong rather than
     * mLimitedLong.
     */
    public static void displayEmotionChatImage(Context context,String imagePath,ImageView img,final View loadingView){

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new BitmapImageViewTarget(img) {

                        @Override

                        protected void setResource(Bitmap resource) {

                            super.setResource(resource);
                            if (resource == null) {
                                return;
                            }
                            // The Bitmap overload of algorithmForGIF is chosen here by the static
                            // type of resource.
                            algorithmForGIF(view, resource);
                            // 设置imageView
                            view.setImageBitmap(resource);
                            if(loadingView != null)
                                loadingView.setVisibility(View.GONE);

                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a local File as a bitmap into the view without touching its layout params; no disk
     * strategy is set.
     */
    public static void displayChatLocationInfoImage(Context context,File imageFile,ImageView img){
        try {

            Glide.with(context)
                    .load(imageFile)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .into(new BitmapImageViewTarget(img) {

                        @Override

                        protected void setResource(Bitmap resource) {

                            super.setResource(resource);
                            if (resource == null) {
                                return;
                            }
                            // 设置imageView
                            view.setImageBitmap(resource);

                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GIF shown without resizing the view. The first request only decodes the GIF, then its bytes
     * are loaded again into img. A failed GIF load falls back to the bitmap displayChatImage, so
     * data that isn't a GIF still appears.
     */
    public static void displayRightScaleImageGif(final Context context,final String imagePath,final ImageView img,final View loadingView){
        try {

            Glide.with(context)
                    .load(imagePath)
                    .asGif()
                    .error(R.drawable.ic_picture_loadfailed)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ViewTarget<ImageView,GifDrawable>(img) {
                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation glideAnimation) {

                            // onResourceReady receives the decoded GifDrawable; this ViewTarget
                            // subclass never puts it into the view itself.
                            if (resource == null) {
                                return;
                            }

                            // getData returns the GIF's source bytes, so the second request
                            // decodes from memory and Glide's own ImageView target runs the
                            // animation in img.
                            Glide.with(context)
                                    .load(resource.getData())
                                    .asGif()
                                    .error(R.drawable.ic_picture_loading)
                                    .into(img);

                            if(loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // Retries the same path through the bitmap chat loader, which also
                            // hides loadingView when it finishes.
                            displayChatImage(context,imagePath,img,loadingView);
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like displayRightScaleImageGif, but with a placeholder, with fitCenter on the reload, and
     * with algorithmForImages sizing the view to the GIF's aspect ratio before the reload.
     */
    public static void displayChatImageGif(final Context context,final String imagePath,final ImageView img,final View loadingView){

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asGif()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loadfailed)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ViewTarget<ImageView,GifDrawable>(img) {
                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation glideAnimation) {

                            if (resource == null) {
                                return;
                            }
                            GifDrawable gifDrawable = resource;
                            // Drawable overload: the ratio comes from the intrinsic width and
                            // height, here the GIF's frame size.
                            algorithmForImages(img,gifDrawable);

                            Glide.with(context)
                                    .load(gifDrawable.getData())
                                    .asGif()
                                    .fitCenter()
                                    .placeholder(R.drawable.ic_picture_loading)
                                    .error(R.drawable.ic_picture_loading)
                                    .into(img);

                            if(loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // A failed GIF decode falls back to the bitmap chat loader for the
                            // same path.
                            displayChatImage(context,imagePath,img,loadingView);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emotion GIF variant. algorithmForGIF sizes the view with the smaller mLimitedEmotionLong
     * bound, and fitCenter applies to both requests.
     */
    public static void displayEmotionImageGif(final Context context,final String imagePath,final ImageView img,final View loadingView){

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asGif()
                    .fitCenter()
                    .error(R.drawable.ic_picture_loadfailed)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ViewTarget<ImageView,GifDrawable>(img) {

                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation glideAnimation) {

                            if (resource == null) {
                                return;
                            }
                            GifDrawable gifDrawable = resource;
                            algorithmForGIF(img,gifDrawable);

                            Glide.with(context)
                                    .load(gifDrawable.getData())
                                    .asGif()
                                    .fitCenter()
                                    .error(R.drawable.ic_picture_loading)
                                    .into(img);

                            if(loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            displayChatImage(context,imagePath,img,loadingView);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as displayChatImageGif, but with no placeholder on either request.
     */
    public static void displayNormalImageGif(final Context context,final String imagePath,final ImageView img,final View loadingView){

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asGif()
                    .fitCenter()
                    .error(R.drawable.ic_picture_loadfailed)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ViewTarget<ImageView,GifDrawable>(img) {

                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation glideAnimation) {

                            if (resource == null) {
                                return;
                            }
                            GifDrawable gifDrawable = resource;
                            algorithmForImages(img,gifDrawable);

                            Glide.with(context)
                                    .load(gifDrawable.getData())
                                    .asGif()
                                    .fitCenter()
                                    .error(R.drawable.ic_picture_loading)
                                    .into(img);

                            if(loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            displayChatImage(context,imagePath,img,loadingView);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * String-path counterpart of the File overload, with SOURCE disk caching; the view keeps its
     * layout params.
     */
    public static void displayChatLocationInfoImage(Context context,String imagePath,ImageView img){
        try {

            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new BitmapImageViewTarget(img) {

                        @Override

                        protected void setResource(Bitmap resource) {

                            super.setResource(resource);
                            if (resource == null) {
                                return;
                            }

                            // 设置imageView
                            view.setImageBitmap(resource);
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same behaviour as the String displayChatLocationInfoImage: SOURCE caching, and no resizing
     * of the view.
     */
    public static void displayEnhanceInfoImage(Context context,String imagePath,ImageView img){
        try {

            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new BitmapImageViewTarget(img) {

                        @Override

                        protected void setResource(Bitmap resource) {

                            super.setResource(resource);
                            if (resource == null) {
                                return;
                            }
                            // 设置imageView
                            view.setImageBitmap(resource);
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local GIF file. It uses the same decode-then-reload flow as the remote GIF helpers, but on
     * failure falls back to displayChatLocalImage for the same File.
     */
    public static void displayChatLocalImageGif(final Context context, final File imagePath, final ImageView img, final View loadingView){

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asGif()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .into(new ViewTarget<ImageView,GifDrawable>(img) {

                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation glideAnimation) {

                            if (resource == null) {
                                return;
                            }
                            GifDrawable gifDrawable = resource;
                            algorithmForImages(img,gifDrawable);

                            Glide.with(context)
                                    .load(gifDrawable.getData())
                                    .asGif()
                                    .fitCenter()
                                    .into(img);

                            if(loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // Falls back to the bitmap local loader, so a file that isn't a GIF
                            // still shows and the loading view gets hidden.
                            displayChatLocalImage(context,imagePath,img,loadingView);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local File as a bitmap, sized by algorithmForImages; loadingView is hidden once the bitmap
     * is set.
     */
    public static void displayChatLocalImage(Context context,File imageFile,ImageView img,final View loadingView){
        try {

            Glide.with(context)
                    .load(imageFile)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .into(new BitmapImageViewTarget(img) {

                        @Override

                        protected void setResource(Bitmap resource) {

                            super.setResource(resource);
                            if (resource == null) {
                                return;
                            }

                            algorithmForImages(view, resource);
                            // 设置imageView
                            view.setImageBitmap(resource);
                            if(loadingView != null)
                                loadingView.setVisibility(View.GONE);
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales a bitmap by width only, keeping its aspect ratio. A bitmap wider than minimumWidth
     * shrinks to it, one narrower than maximumWidth grows to it, and anything in between, or null,
     * comes back unchanged.
     */
    public static Bitmap scaleImage(Bitmap bitmap) {

        // minimumWidth (80 dp) acts as the upper width bound and maximumWidth (40 dp) as the lower
        // one.
        int minimumWidth = SystemUtils.dipToPixel(XApplication.getApplication(), 80);
        int maximumWidth = SystemUtils.dipToPixel(XApplication.getApplication(), 40);
        Bitmap bmp = bitmap;
        if (bitmap != null) {
            if (bitmap.getWidth() > minimumWidth) {
                // The height keeps the aspect ratio using integer division. A 400 by 300 bitmap
                // with minimumWidth at 160 px gives 160 * 300 / 400 = 120 px; multiplying first
                // means the result is truncated only once.
                int height = minimumWidth * bitmap.getHeight()
                        / bitmap.getWidth();
                // createScaledBitmap returns a new filtered bitmap; the input bitmap is left as it
                // is.
                bmp = Bitmap.createScaledBitmap(bitmap, minimumWidth, height,
                        true);
            } else if (bitmap.getWidth() < maximumWidth) {
                int height = maximumWidth * bitmap.getHeight()
                        / bitmap.getWidth();
                bmp = Bitmap.createScaledBitmap(bitmap, maximumWidth, height,
                        true);
            }
        }

        // Returns the input itself when no scaling was needed, so callers can't count on a new
        // instance.
        return bmp;
    }

    /**
     * Rounded avatar: the given drawable serves as placeholder and error image, and the loaded
     * bitmap goes through BitmapUtil.toRoundRectBitmap before it is shown.
     */
    public static void displayRoundAvatarImage(Context context, String imagePath,
                                                ImageView img,final Drawable drawable, final boolean isSetBackground) {

        try {

            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(drawable)
                    .error(drawable)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new BitmapImageViewTarget(img) {

                        @Override

                        protected void setResource(Bitmap resource) {

                            super.setResource(resource);
                            // When isSetBackground is false, the rounded bitmap replaces the
                            // image. When it is true, the rounded bitmap becomes the view's
                            // background, and the image keeps what super.setResource put there.
                            if (!isSetBackground) {
                                view.setImageBitmap(BitmapUtil.toRoundRectBitmap(resource));
                            } else {
                                view.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toRoundRectBitmap(resource)));
                            }

                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads with centerCrop into a SimpleTarget that hands the drawable to img. The target isn't a
     * ViewTarget, so Glide doesn't tie the request to img. A later request on the same view
     * doesn't clear this one, and with no size given the image loads at its original size.
     */
    public static void displayComposedImage(Context context,String imagePath,final ImageView img){

        try {

            Glide.with(context)
                    .load(imagePath)
                    .centerCrop()
                    .into((new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            img.setImageDrawable(resource);
                        }
                    }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listener callbacks return false, which lets Glide carry on with its normal handling:
     * the error drawable on failure and the resource into img on success.
     */
    public static void listenerImage(Context context,String imagePath,ImageView img){
        try {

            Glide.with(context)
                    .load(imagePath)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(img);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * asBitmap decodes a single still image, so a GIF path shows its first frame; failure shows
     * ic_picture_loadfailed.
     */
    public static void displayGifAsImage(Context context,String imagePath,ImageView img){

        try {
            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loadfailed)
                    .into(img);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Animated GIF into img with the loading drawable as both placeholder and error; data that
     * isn't a GIF fails to the error drawable.
     */
    public static void displayGif(Context context,String imagePath,ImageView img){

        try {
            Glide.with(context)
                    .load(imagePath)
                    .asGif()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .into(img);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Glide requires clearDiskCache to run off the main thread, so it runs on a new thread. The
     * method returns before clearing finishes and never reports completion.
     */
    public static void clearDiskCache(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {

                Glide.get(context).clearDiskCache();
            }
        }).start();

    }

    /**
     * Glide requires clearMemory to run on the main thread, so it is called directly and callers
     * must be on that thread.
     */
    public static void clearMemory(final Context context){

        Glide.get(context).clearMemory();

    }

    /**
     * Blocking download: future.get waits until the file is in Glide's disk cache and returns that
     * File. Glide rejects get on the main thread, so callers must be on a background thread. The
     * 800 by 800 size doesn't alter the downloaded data. Returns null on interruption or a failed
     * download.
     */
    public static File displayNewAvatarImage(Context context, String avatarUrl){
        FutureTarget<File> future = Glide.with(context)
                .load(avatarUrl)
                .downloadOnly(800, 800);
        try {

            return future.get();

        }catch (InterruptedException e){
            e.printStackTrace();
        }catch (ExecutionException e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Sizes the ImageView to the bitmap's aspect ratio. The long side becomes mLimitedLong (160
     * dp), and the short side scales with it but never drops below mLimitedShort (41 dp). With 320
     * and 82 px, a 600 by 300 bitmap gives 320 by 160. A 900 by 100 one gives 320 by 35, raised to
     * 82. A 300 by 600 one gives 160 by 320.
     */
    private static void algorithmForImages(final ImageView view, Bitmap resource) {
        // 实际创建的bitmap的宽高的比例值
        float ratio = (float) resource.getWidth() / resource.getHeight();
        // 作用在imageView图片
        final ViewGroup.LayoutParams ll = view.getLayoutParams();
        // 处理显示
        if (ratio == 1 || ratio > 1) {
            // Landscape or square: the width is fixed and the height follows; the int cast
            // truncates.
            ll.width = mLimitedLong;
            ll.height = (int) (mLimitedLong / ratio);
            // 缩得太小了
            if (ll.height < mLimitedShort) {
                ll.height = mLimitedShort;
            }
        } else if (ratio < 1) {
            // Portrait: the height is fixed at the long limit and the width follows.
            ll.height = mLimitedLong;
            ll.width = (int) (mLimitedLong * ratio);
            if (ll.width < mLimitedShort)
                ll.width = mLimitedShort;
        }
        // The params object was changed in place above; posting setLayoutParams makes the view
        // request a new layout after the current callback returns. getLayoutParams must not be
        // null, so the view needs layout params before this runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(ll);
            }
        });
    }

    /**
     * Drawable version, used for GifDrawables, with the ratio from intrinsic width and height. A
     * drawable with no intrinsic size reports -1 for both, giving ratio 1, so the view becomes an
     * mLimitedLong square.
     */
    private static void algorithmForImages(final ImageView view, Drawable resource) {
        // 实际创建的drawable的宽高的比例值
        float ratio = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
        // 作用在imageView图片
        final ViewGroup.LayoutParams ll = view.getLayoutParams();
        // 处理显示
        if (ratio == 1 || ratio > 1) {
            ll.width = mLimitedLong;
            ll.height = (int) (mLimitedLong / ratio);
            // 缩得太小了
            if (ll.height < mLimitedShort) {
                ll.height = mLimitedShort;
            }
        } else if (ratio < 1) {
            // A ratio of NaN, from zero intrinsic width and height, matches neither branch, so the
            // posted params are unchanged.
            ll.height = mLimitedLong;
            ll.width = (int) (mLimitedLong * ratio);
            if (ll.width < mLimitedShort)
                ll.width = mLimitedShort;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(ll);
            }
        });
    }

    /**
     * Same sizing with mLimitedEmotionLong (115 dp) as the long side, while mLimitedShort stays
     * the lower bound. With 230 and 82 px, a 200 by 100 GIF gets 230 by 115, and a 100 by 400 one
     * gets 57 wide, raised to 82, by 230 high.
     */
    private static void algorithmForGIF(final ImageView view, Drawable resource) {
        // 实际创建的drawable的宽高的比例值
        float ratio = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
        // 作用在imageView图片
        final ViewGroup.LayoutParams ll = view.getLayoutParams();
        // 处理显示
        if (ratio == 1 || ratio > 1) {
            ll.width = mLimitedEmotionLong;
            ll.height = (int) (mLimitedEmotionLong / ratio);
            // 缩得太小了
            if (ll.height < mLimitedShort) {
                ll.height = mLimitedShort;
            }
        } else if (ratio < 1) {
            ll.height = mLimitedEmotionLong;
            ll.width = (int) (mLimitedEmotionLong * ratio);
            if (ll.width < mLimitedShort)
                ll.width = mLimitedShort;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(ll);
            }
        });
    }

    /**
     * Bitmap overload of the emotion sizing; the ratio comes from the bitmap's pixel size.
     */
    private static void algorithmForGIF(final ImageView view, Bitmap resource) {
        // 实际创建的bitmap的宽高的比例值
        float ratio = (float) resource.getWidth() / resource.getHeight();
        // 作用在imageView图片
        final ViewGroup.LayoutParams ll = view.getLayoutParams();
        // 处理显示
        if (ratio == 1 || ratio > 1) {
            ll.width = mLimitedEmotionLong;
            ll.height = (int) (mLimitedEmotionLong / ratio);
            // 缩得太小了
            if (ll.height < mLimitedShort) {
                ll.height = mLimitedShort;
            }
        } else if (ratio < 1) {
            ll.height = mLimitedEmotionLong;
            ll.width = (int) (mLimitedEmotionLong * ratio);
            if (ll.width < mLimitedShort)
                ll.width = mLimitedShort;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(ll);
            }
        });
    }

    /**
     * Same sizing with mLimitedPopupLong (150 dp) as the long side and mLimitedShort as the lower
     * bound.
     */
    private static void algorithmForPopupGIF(final ImageView view, Drawable resource) {
        // 实际创建的drawable的宽高的比例值
        float ratio = (float) resource.getIntrinsicWidth() / resource.getIntrinsicHeight();
        // 作用在imageView图片
        final ViewGroup.LayoutParams ll = view.getLayoutParams();
        // 处理显示
        if (ratio == 1 || ratio > 1) {
            ll.width = mLimitedPopupLong;
            ll.height = (int) (mLimitedPopupLong / ratio);
            // 缩得太小了
            if (ll.height < mLimitedShort) {
                ll.height = mLimitedShort;
            }
        } else if (ratio < 1) {
            ll.height = mLimitedPopupLong;
            ll.width = (int) (mLimitedPopupLong * ratio);
            if (ll.width < mLimitedShort)
                ll.width = mLimitedShort;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setLayoutParams(ll);
            }
        });
    }

    /**
     * Same as displayInfoImage: a null or empty path shows ic_picture_loading directly, and other
     * paths load with it as placeholder and error image.
     */
    public static void loadImage(Context context, String imagePath, ImageView img) {
        try {
            if (TextUtils.isEmpty(imagePath)) {
                Glide.with(context).load(R.drawable.ic_picture_loading).asBitmap().into(img);
            } else {
                Glide.with(context)
                        .load(imagePath)
                        .asBitmap()
                        .placeholder(R.drawable.ic_picture_loading)
                        .error(R.drawable.ic_picture_loading)
                        .into(img);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
