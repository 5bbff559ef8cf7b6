/*
 * Shows a user's or group's avatar full screen in a view that can be dragged and zoomed.
 * AvatarHttpPresenter first displays the normal avatar. The large "userbigpic" image for the id is
 * then downloaded through the shared ImageLoader with an authenticating downloader, with the
 * percentage shown as it loads. When it arrives it replaces the avatar in a rounded-corner form. A
 * layout listener measures the status bar once so the zoom view knows the usable screen size. The
 * type value "single" picks the personal avatar path, and any other value picks the group path.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.glidemodule.AuthImageDownloader;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.utils.BitmapUtil;
import com.garbenor.view.DragImageView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.proxy.DirectSocketFactory;

public class BigAvatarActivity extends Activity{
    GoComVCard vcard=null;
    /**屏幕的宽度*/
    private int window_width;
    /**屏幕的高度*/
    private int window_height;
    /**状态栏的高度*/
    private int state_height;
    /**用户id*/
    private String mId=null;
    /**
     * Used only by the single-user avatar display.
     */
    private String mName=null;
    private String mType=null;
    /**显示头像，是自定义的ImageView可以放大缩小*/
    private DragImageView dragImageView;
    private ViewTreeObserver viewTreeObserver;
    private ImageLoader mImageLoader;
    private GoComConnection mConnection;
    private ProgressBar pBar;
    private TextView mTextPercent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance returns the loader shared by the whole app, which is configured again
        // further down.
        mImageLoader= ImageLoader.getInstance();
        mId=getIntent().getStringExtra("mId");
        mName=getIntent().getStringExtra("mName");
        mType=getIntent().getStringExtra("mType");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bigavatar);
        Appsee.start("test");
        //获取屏幕的宽高
        WindowManager manager=getWindowManager();
        // These are the full display sizes; the status-bar height is subtracted from the height
        // once layout has run.
        window_width=manager.getDefaultDisplay().getWidth();
        window_height=manager.getDefaultDisplay().getHeight();
        pBar=(ProgressBar)findViewById(R.id.bigAvatar_progressbars);
        mTextPercent=(TextView)findViewById(R.id.txt_bigAvartar_percent);
        //从指定的layout中找到dragImageView
        dragImageView=(DragImageView) findViewById(R.id.detaildepartmember_avatar);
        AvatarHttpPresenter mAvatarHttpPresenter=new AvatarHttpPresenter();
        // The constant is on the left, so a missing type extra (null) takes the group path instead
        // of throwing.
        if("single".equals(mType)){//如果是个人头像
            mAvatarHttpPresenter.displayAvatarWithRefreshBigSingle(this, mId, mName, window_width, dragImageView, false);
        }else{
            //如果是群组头像
            mAvatarHttpPresenter.displayAvatarWithRefreshGroup(this, mId,dragImageView, false);
        }
        dragImageView.setmActivity(BigAvatarActivity.this);
        //获取状态栏高度
        viewTreeObserver=dragImageView.getViewTreeObserver();
        // The listener runs on every layout pass, and the state_height check makes the measurement
        // happen once. For example, a display height of 1920 with a status-bar top of 72 gives
        // setScreen_H(1848).
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(state_height==0){
                    //获取状态高度
                    Rect rect=new Rect();
                    BigAvatarActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    state_height=rect.top;
                    dragImageView.setScreen_H(window_height-state_height);
                    dragImageView.setScreen_W(window_width);
                }
            }
        });
        // Memory and disk caching are off for this load, so each opening fetches the large image
        // again.
        DisplayImageOptions options=new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        GoComIMConfig imConfig = GCApplication.getGoComIMConfig();
        // If mapIp holds an entry for the configured IM host, that address is used; otherwise the
        // configured host is used unchanged.
        String  ip = DirectSocketFactory.mapIp.get(imConfig.getIP());
        ConnectionConfiguration connConfig = new ConnectionConfiguration(TextUtils.isEmpty(ip) ? imConfig.getIP():ip, imConfig.getPort());
        mConnection = new GoComConnection(connConfig,BigAvatarActivity.this);
        String uri = GCApplication.getUrlPrefix();
        String aimUrl = "userbigpic/";
        // Example: mId "u1" gives prefix + "userbigpic/u1.head" (the prefix ends with a slash).
        String uri_temp = uri + aimUrl + mId+".head";
        // The loader is shared, so clearing its caches here empties them for every other screen
        // that uses it too.
        mImageLoader.clearDiskCache();
        mImageLoader.clearMemoryCache();
        mImageLoader.init(new ImageLoaderConfiguration.Builder(BigAvatarActivity.this)
        .imageDownloader(new AuthImageDownloader(BigAvatarActivity.this,5000,3000)).build());
        mImageLoader.displayImage(uri_temp, dragImageView, options, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
               // Both callbacks hide the progress views. If loading fails, the avatar the
               // presenter displayed stays in place.
               pBar.setVisibility(View.GONE);
               mTextPercent.setVisibility(View.GONE);
               
               if(loadedImage!= null){
                   
                   dragImageView.setImageBitmap(BitmapUtil.toRoundRectBitmap(loadedImage));
               }
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
                pBar.setVisibility(View.GONE);
                mTextPercent.setVisibility(View.GONE);
            }

        },
        new ImageLoadingProgressListener()
        {
          @Override
          public void onProgressUpdate(String imageUri, View view, int current,
                  int total) {
            if (total>0) {
                // With current 30000 and total 120000 this shows "25%". When total is 0 or unknown
                // the text is left as it was.
                int progress = current*100/total;
                mTextPercent.setText(progress+"%");
            }
            
          }
        });
        
    }
    
    /**
     * No flags are added, so each call starts a new instance on top of the stack.
     */
    public static void launch(Activity activity,String id,String name,String type){
        Intent it = new Intent(activity,BigAvatarActivity.class);

        it.putExtra("mId", id);
        it.putExtra("mName", name);
        it.putExtra("mType", type);
        activity.startActivity(it);
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's class name to the analytics session each time the screen returns
        // to the foreground.
        Appsee.startScreen(GCApplication.getInstance().getClassName(this));
    }
    
}
