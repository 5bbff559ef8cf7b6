/*
 * Shows the app center: a pull-to-refresh view holding a rotating banner and a list of app groups.
 * The constructor and the refresh handler push list and banner requests through the shared event
 * manager, and onEventRunEnd draws each result. On success it saves the data to a
 * SharedPreferences cache, and on failure it draws from that cache. The banner pager reports an
 * effectively endless page count and wraps each position onto a small set of image views.
 * ImageHandler drives the rotation with delayed page-advance messages. Listeners are added at
 * construction and removed when the view leaves the window.
 */
package com.garbenor.gocom.activity.lightapp_center;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.gocom.zhixuntong.R;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.adapter.AppCenterGridAdapter;
import com.garbenor.gocom.improtocol.AppItem;
import com.garbenor.gocom.improtocol.BannerItem;
import com.garbenor.gocom.improtocol.LiteAppGroup;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.BannerViewPager;
import com.garbenor.view.LiteAppGroupView;
import com.garbenor.view.scrollviewrefresh.PullDownElasticImp;
import com.garbenor.view.scrollviewrefresh.PullDownScrollView;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 移动应用实现
 */
public class AppCenterView extends LinearLayout  implements EventManager.OnEventListener {
    /**
     * Gets one LiteAppGroupView for each group that has at least one Android app; it is cleared
     * and rebuilt on each non-empty list result.
     */
    private LinearLayout appGridContainer;
    private ProgressBar progressBar;
    private AppCenterGridAdapter adapter;
    /**
     * One indicator per banner, counted after empty-image entries are dropped. Slots stay null for
     * a single banner, and setImageBackground is only reached on the multi-banner path.
     */
    private ImageView[] dots;
    private View  titleBar;
    private BannerViewPager vp_banner;
    private ViewGroup group;
    /**
     * Current banner data with blank-image entries removed; both dot selection and banner click
     * targets index into it.
     */
    private List<BannerItem> bannerList;
    private final Activity mContext;
    private LinearLayout tips=null;
    /**
     * Holds the view only weakly, so queued rotation messages do not keep a detached view
     * reachable.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<AppCenterView>(this));
    /**
     * Pages shown by the pager; this can hold more views than there are banners (four views for
     * two banners).
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    /**
     * Scratch list filled by initImageView and then copied into mImageViews.
     */
    private List<ImageView> temp = new ArrayList<ImageView>();
    /**
     * Minimum gap in milliseconds between two network refreshes triggered by pull-down.
     */
    private static final int INTERVAL_TIME_1 = 20 * 1000;
    /**
     * Static, so the 20-second throttle is shared by every instance; it starts at 0, so the first
     * pull always passes.
     */
    public static long lastClickTime;
    private final View                      mViewRoot;
    private PullDownScrollView refreshableView;
    private ScrollView appScrollView;
    private AndroidEventManager mEventManager;
    public SharedPreferences sp;
    /**
     * Separator between the image part and the URL part of each cached banner entry.
     */
    private String   stringSplit = "!~~~~!";
    /**
     * The context must be an Activity, because it is cast and kept as mContext.
     */
    public AppCenterView(Context context, AttributeSet attrs, boolean versionType) {
        super(context, attrs);
        mEventManager = AndroidEventManager.getInstance();
        sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
        this.mContext = (Activity) context;
        mViewRoot = View.inflate(context, R.layout.activity_appcenterviews, null);
        this.addView(mViewRoot);

        LinearLayout litle_pager = (LinearLayout)mViewRoot.findViewById(R.id.lite_app_page);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)litle_pager.getLayoutParams();
        float main_tab_layout_height=mContext.getResources().getDimension(R.dimen.main_activity_tab_height);
        // Page height is the display height minus the tab bar, plus the status bar and 80 extra
        // units, each passed through dip2px.
        lp.height =SystemUtils.getDisplayHeight(mContext) - SystemUtils.dip2px(mContext, main_tab_layout_height)
        		+SystemUtils.dip2px(mContext, getStatusBarHeight() + 80);
        litle_pager.setLayoutParams(lp);
        
        // Must run before progressBar is used on the next line, because initView is what looks it
        // up.
        initView();
        progressBar.setVisibility(View.VISIBLE);
        titleBar = mViewRoot.findViewById(R.id.appcenter_titlebar);
        TextView title_text = (TextView)mViewRoot.findViewById(R.id.title_name);
        ImageView title_back = (ImageView)mViewRoot.findViewById(R.id.title_back);
        title_text.setText(mContext.getString(R.string.apply_center));
        title_back.setVisibility(View.INVISIBLE);
        
        refreshableView=(PullDownScrollView)mViewRoot.findViewById(R.id.refreshable_view);
        appScrollView = (ScrollView)mViewRoot.findViewById(R.id.app_scroll_view);
     // 下拉弹起控件设置
        refreshableView.setPullDownElastic(new PullDownElasticImp(mContext));
        refreshableView.setRefreshListener(new PullDownScrollView.RefreshListener() {  
            	
            @Override	
            public void onRefresh(PullDownScrollView view) {
            	if(SystemUtils.isNetworkAvailable(mContext)){
            		// For example, a pull at 15 s after the last accepted one only ends the
            		// refresh animation; a pull at 25 s sends both requests and moves the stamp
            		// forward.
            		long nowClickTime = Calendar.getInstance().getTimeInMillis();
        			if (nowClickTime - lastClickTime > INTERVAL_TIME_1) {
        				lastClickTime = nowClickTime;
	            		// Both results arrive later in onEventRunEnd, which also ends the refresh
	            		// animation.
	            		mEventManager.pushEvent(EventCode.GET_LITE_APP_LIST,new Object[]{  });//获取移动应用列表
	                    mEventManager.pushEvent(EventCode.GET_LITE_APP_BANNER,new Object[]{  });//获取移动应用Banner
        			}else {
        				refreshableView.finishRefresh();
					}
            	}else{
            		// Even offline the banner request is sent, so its failure branch can fill the
            		// banner from the cache.
            		mEventManager.pushEvent(EventCode.GET_LITE_APP_BANNER,new Object[]{  });//获取移动应用Banner
            		refreshableView.finishRefresh();
 				 	Toast.makeText(mContext, R.string.toast_network_disconnect, Toast.LENGTH_SHORT).show();
            	}
            }

        });
		
		vp_banner.setFocusable(false);
		
        // Registers for both results and asks for the banner; the app list is only requested from
        // the refresh handler shown here.
        addListenerOnStart();
    }
    
    //注册列表和Banner事件监听，并请求Banner
    public void addListenerOnStart(){
    	mEventManager.addEventListener(EventCode.GET_LITE_APP_LIST, this, false);
    	mEventManager.addEventListener(EventCode.GET_LITE_APP_BANNER, this, false);
    	mEventManager.pushEvent(EventCode.GET_LITE_APP_BANNER,new Object[]{  });//获取移动应用Banner
    }

	/**
	 * Looks the platform dimension up by name and returns its value in pixels, or 0 when the
	 * resource is not found.
	 */
	public float getStatusBarHeight() {
		int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		float statusBarHeight = 0;
		if (resourceId > 0) {
			// 根据资源ID获取响应的尺寸值
			statusBarHeight = mContext.getResources().getDimension(resourceId);
		}
		return statusBarHeight;
	}
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops rotation messages still queued and drops the handler, so no page advance runs on a
        // detached view.
        removeListenerOnFinish();
	    handler.removeCallbacksAndMessages(null);
		handler = null;
        mEventManager.removeEventListener(EventCode.GET_LITE_APP_BANNER, this);
    }
    /**
     * 取消事件监听
     */
    private void removeListenerOnFinish() {
        mEventManager.removeEventListener(EventCode.GET_LITE_APP_LIST, this);
        mEventManager.removeEventListener(EventCode.GET_LITE_APP_BANNER, this);
    }
    
    /**
     * Sets the banner to 158 dp high and places the dot row over it. The progress bar starts
     * hidden, and the constructor shows it right after this call.
     */
    private void initView() {
        // 初始化数据
        
        appGridContainer = (LinearLayout) mViewRoot.findViewById(R.id.app_grid_container);
        progressBar = (ProgressBar) mViewRoot.findViewById(R.id.netAppViewLoad);
        progressBar.setVisibility(View.GONE);
        tips=(LinearLayout) mViewRoot.findViewById(R.id.no_result_tips);
        
        vp_banner = (BannerViewPager)mViewRoot.findViewById(R.id.vp_banner);
        group = (ViewGroup)mViewRoot.findViewById(R.id.viewGroup);
        FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams)vp_banner.getLayoutParams();
        rl.height = dip2px(mContext, 158f);//设置banner的高度
        vp_banner.setLayoutParams(rl);
        vp_banner.setScanScroll(true);
        
        RelativeLayout.LayoutParams pointRl = (RelativeLayout.LayoutParams)group.getLayoutParams();
        // A top margin of 158 − 15 = 143 dp puts the dots 15 dp above the banner's bottom edge.
        pointRl.setMargins(0, dip2px(mContext, 158f-15f), 0, 0);//设置小点的位置
        group.setLayoutParams(pointRl);

    }
    
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     */  
    public static int dip2px(Context context, float dpValue) {  
           // Scale is densityDpi / 160, rounded to the nearest pixel: at 480 dpi, 158 dp gives 158
           // × 3 + 0.5 = 474.5, which truncates to 474.
           final float scale = context.getResources().getDisplayMetrics().densityDpi/160f;  
           return (int) (dpValue * scale + 0.5f);  
    }
    
    /**
     * Marks the dot at selectItems as active and all others as inactive; any index outside the
     * array leaves every dot inactive.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < dots.length; i++) {
            if (i == selectItems) {
                dots[i].setBackgroundResource(R.drawable.application_switch_c);
            } else {
                dots[i].setBackgroundResource(R.drawable.application_switch_n);
            }
        }
    }
    
    
	@Override
	public void onEventRunEnd(Event event) {
		// Any finished request ends the loading indicator, whether it is a list or a banner
		// result.
		progressBar.setVisibility(View.GONE);
		int id = event.getEventCode();
        if (id == EventCode.GET_LITE_APP_LIST) {
        	
            List<LiteAppGroup> liteAppGroup;
            if(event.isSuccess()){
            	// On success the fresh groups replace the cache; on failure the cached groups are
            	// decoded and drawn instead.
            	liteAppGroup = (List<LiteAppGroup>)event.getReturnParamAtIndex(0);
            	saveAppList(liteAppGroup);
            }else {//请求失败时，获取sp中的数据
            	liteAppGroup = getAppList();
            }
            
            // Counts displayed groups. A group is shown only if at least one of its items has a
            // non-empty Android field; a group of web-only items is skipped.
            int customerApp=0;//自定义里面，有android应用的数量
            // With an empty result the old views are not removed, but customerApp stays 0, so the
            // container is hidden and the tips shown.
            if (liteAppGroup.size() > 0) {// 列表有数据
            	appGridContainer.removeAllViews();
            	for (LiteAppGroup appGroup : liteAppGroup) {
                    if (null != appGroup.getmAppList() && appGroup.getmAppList().size() > 0) {
                    	int i=0;
                    	for (AppItem appItem : appGroup.getmAppList()) {
                        	if(!TextUtils.isEmpty(appItem.getmAndroid())){//有android
                        		++i;
                        	}
						}
                    
                    	if(i>0){//有android
                    		customerApp++;
    						LiteAppGroupView view = new LiteAppGroupView(this.mContext, appGroup);
    						appGridContainer.addView(view);
    					}
                    }
                }
            }
            
            if (customerApp <= 0) {
                tips.setVisibility(View.VISIBLE);
                appGridContainer.setVisibility(View.GONE);
            } else {
                tips.setVisibility(View.GONE);
                appGridContainer.setVisibility(View.VISIBLE);
            }
            
            // Tells the main tab host the list has loaded; the false argument is passed as is.
            mEventManager.pushEvent(EventCode.NOTIFY_MAIN_TAB, false);
            refreshableView.finishRefresh();
            appGridContainer.setFocusable(false);
            // Scrolls back to the top so the freshly built list starts from its first group.
            appScrollView.smoothScrollTo(0, 0);
        }else if (id == EventCode.GET_LITE_APP_BANNER) {
        	  // A successful call with a null list leaves the banner untouched and only ends the
        	  // refresh.
        	  if(event.isSuccess()){
        		  bannerList = (List<BannerItem>) event.getReturnParamAtIndex(0);
        		  if(bannerList!=null){//不为空
        			  Iterator<BannerItem> iterator = bannerList.iterator();
        			  // Entries without an image are dropped in place; the banner is made visible
        			  // as soon as one entry with an image is found.
        			  while (iterator.hasNext()) {//剔除图片为空的数据
        				  if(TextUtils.isEmpty(iterator.next().getImg())){
        					  iterator.remove();
        				  }else {
        					  vp_banner.setVisibility(VISIBLE);
			           		  titleBar.setVisibility(View.VISIBLE);
			           		  group.setVisibility(VISIBLE);
        				  }
    		     	  }
        			  // The dot array is sized after filtering, so it matches the banners that
        			  // will actually be shown.
        			  dots = new ImageView[bannerList.size()];
        			  initBannerData(bannerList);
        	          initViewPager();
        	          saveBannerImgList(bannerList);
        	          // When every entry was filtered out, initViewPager has already hidden the
        	          // pager; the title bar is still shown.
        	          if(bannerList.size()<=0){
        	          	titleBar.setVisibility(View.VISIBLE);
        	          }
        			  
        		  }
        	  }else{//请求失败时，读取缓存
        		  // The cache read here is the one written by saveBannerImgList on an earlier
        		  // success.
        		  bannerList = getBannerImgList();
        		  
        		  if(bannerList!=null&&bannerList.size()>0){
        			  titleBar.setVisibility(View.VISIBLE);
        			  vp_banner.setVisibility(View.VISIBLE);
        			  group.setVisibility(VISIBLE);
        			  dots = new ImageView[bannerList.size()];
        			  initBannerData(bannerList);
        	          initViewPager();
        		  }else{
        			  titleBar.setVisibility(View.VISIBLE);
        			  vp_banner.setVisibility(View.GONE);
        			  group.setVisibility(View.GONE);
        		  }
        	  }
        	  refreshableView.finishRefresh();
		}
	}
	
	/**
	 * Builds the dot row and the page views for the given banners. It must run before
	 * initViewPager, whose adapter reads mImageViews.
	 */
	private void initBannerData(List<BannerItem> list){
		//添加小点
        group.removeAllViews();
        for(int i=0;i<list.size();i++){
        	ImageView point = new ImageView(mContext);
        	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(10, 10);
        	point.setLayoutParams(layoutParams);//设置小点的大小，或者xml里设置
        	// A single banner gets no dots; rotation is stopped by removing any pending
        	// page-advance message.
        	if(list.size()==1){//一张图片时，不需要点，暂停轮播
        		handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
        		handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
        		group.setVisibility(View.GONE);
        	}else {
        		dots[i] = point;
                if(i== 0) {
                	dots[i].setBackgroundResource(R.drawable.application_switch_c);
                }else{
                	dots[i].setBackgroundResource(R.drawable.application_switch_n);
                }
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                param.leftMargin = param.rightMargin = CommonUtils.dip2px(mContext, 3);
                group.addView(point,param);
        	}
            
        }
      //设置图片
        if (list.size() == 2) {
        	// Two banners are laid out as four views, A B A B. The pager keeps the pages beside
        	// the current one alive, so with only two views one view would be needed on both sides
        	// at once.
        	initImageView(4, true);
		} else {
			initImageView(list.size(), false);
		}
	}
	
	/**
	 * Creates size image views and loads each banner image asynchronously with Glide, showing a
	 * placeholder until it arrives. With showSame, view i shows banner i % 2.
	 */
	private void initImageView(int size, boolean showSame) {
		mContext.getCacheDir().getPath();
		for(int i = 0;i < size; i++){
			ImageView imageView = new ImageView(mContext);
			String url;
			if (size == 4 && showSame) {
				url = URLDecoder.decode(bannerList.get(i % 2).getImg());
			} else {
				url = URLDecoder.decode(bannerList.get(i).getImg());
			}
		    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); //将图片设置缩放类型
		    //将图片加载进imageView
		    Glide.with(mContext)
		    .load(url)
		    .placeholder(R.drawable.default_pic)
		    .into(imageView);
		    
		    temp.add(imageView);
		}
		// The new views replace the old set entirely, so a second banner result does not add to
		// the previous pages.
		mImageViews.clear();
		for (ImageView img : temp) {
			mImageViews.add(img);
		}
		temp.clear();
	}

	/**
	 * Sets up the pager for the banner count: several banners rotate, one is shown still, none
	 * hides the banner.
	 */
	private void initViewPager() {
		vp_banner.setAdapter(new MyAdapter());
		if(bannerList.size()>1){//多张时
			vp_banner.setCurrentItem(0, false);// setCurrentItem 默认为0
			// Sets the handler's page counter to 0, so the first automatic advance goes to page 1.
			handler.sendMessage(Message.obtain(handler,ImageHandler.MSG_PAGE_CHANGED, 0, 0));
			setImageBackground(0);
			vp_banner.setScanScroll(true);
		      //发送延时消息
			handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
            // Old advance messages are removed first, so repeated results do not stack several
            // timers and speed up rotation.
            handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
	        vp_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				//下面手动滑动的方法
				@Override
				public void onPageSelected(int position) {
					// Keeps the handler's counter equal to the shown page, so a manual swipe is
					// followed by an advance from where the user left off.
					handler.sendMessage(Message.obtain(handler,ImageHandler.MSG_PAGE_CHANGED, position, 0));
					if(bannerList.size()>1) {
						// Positions grow without wrapping, so the dot comes from the modulo: page
						// 7 with 3 banners lights dot 1.
						int selectedPosition = position % (bannerList.size());
						setImageBackground(selectedPosition);
					}
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					switch (state) {
			            // Each time the pager settles, the next advance is scheduled; this is what
			            // keeps automatic rotation going after every step.
			            case ViewPager.SCROLL_STATE_IDLE:
			                //开始计时滚动
			                handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
			                break;
			            // While the user drags, pending advances are dropped, so the timer does
			            // not jump a page mid-gesture.
			            case ViewPager.SCROLL_STATE_DRAGGING:
			                //停止滚动
			            	handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
			            	 handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
			                break;
			        }
				}
			});
		}else if(bannerList.size()==1){//一张时
	           // With one banner, the page listener is removed and swiping is turned off.
	           vp_banner.setCurrentItem(0);
	           vp_banner.setOnPageChangeListener(null);
	           vp_banner.setScanScroll(false);
		}else{
			// Reached when the filtered list is empty.
			vp_banner.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
		}
	}
	  
	
	/**
	 * Pages whose views are taken from mImageViews by position modulo the view count. Views are
	 * moved between positions instead of being created per page.
	 */
	public class MyAdapter extends PagerAdapter{
		
		
		@Override
		public int getCount() {
			// An effectively endless count, so forward swiping and automatic advance never reach a
			// last page.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Intentionally left empty. Views stay attached until instantiateItem moves them to a new
		 * position.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
		
		
		@Override
		public Object instantiateItem(View container, final int finalPosition) {
			try {
			// Wraps the endless position onto the view set. If mImageViews is empty, the modulo
			// throws ArithmeticException, which the catch below absorbs.
			final int position = finalPosition%mImageViews.size();
			ImageView image = mImageViews.get(position);
			//防止图片重复添加记得移除
			ViewParent parent = image.getParent();
			// A view can belong to only one parent, so it is detached from its old position before
			// being added here.
			if (parent != null) {
				ViewGroup group = (ViewGroup) parent;
				group.removeView(image);
			}
			((ViewPager)container).addView(image, 0);
			image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(SystemUtils.isNetworkAvailable(getContext())){
						Map<String, String> map = new HashMap<String, String>();
						map.put("key", "default");
						MobclickAgent.onEvent(mContext, "BannerClick", map);//统计轮播图点击情况
						
						Map<String, Object> appsee = new HashMap<String, Object>();
						appsee.put("key", "default");
						Appsee.addEvent("BannerClick", appsee);//统计轮播图点击情况
						
						// With two banners, position is in 0..3 over four views, and % 2 picks the
						// banner: view 3 opens banner 1.
						if(bannerList.size()==2){
							if(bannerList.get(position % mImageViews.size()%2).getUrl()!=null){
								String url = URLDecoder.decode(bannerList.get(position % mImageViews.size()%2).getUrl());
								// URLs containing a %token% or %smartid% placeholder go through
								// the token event first; other URLs open directly in the web view.
								if(url.contains("%token%") || url.contains("%smartid%")){
									mEventManager.pushEvent(EventCode.MENU_EVENT_GETTOKEN,"","",url,"");
								}else{
									NewNetAppWebViewActivity.launch(mContext,"",url);
								}
							}
						}else{
							if(bannerList.get(position % mImageViews.size()).getUrl() !=null){
								String url = URLDecoder.decode(bannerList.get(position % mImageViews.size()).getUrl());
								if(url.contains("%token%") || url.contains("%smartid%")){
									mEventManager.pushEvent(EventCode.MENU_EVENT_GETTOKEN,"","",url,"");
								}else{
									NewNetAppWebViewActivity.launch(mContext,"",url);
								}
							}
						}
					}else{
						ToastManager.getInstance(getContext()).show("网络中断!");
					}
				}
			});
			} catch (Exception e) {
				// Any failure while building a page is only printed. The page is still looked up
				// below, which also covers an empty view set.
				e.printStackTrace();
			}
			
			// With no views, the banner area and dots are hidden and no page object is returned.
			if(mImageViews.size()!=0){
				return mImageViews.get(finalPosition % mImageViews.size());
			}else{
				vp_banner.setVisibility(GONE);
				group.setVisibility(GONE);
				return null;
			}
		}
	}
	
	/**
	 * Static so it holds no implicit reference to the view; it reaches the view only through the
	 * weak reference. It runs rotation by moving the pager one page per message.
	 */
	public static class ImageHandler extends Handler{

	    /**
	     * 请求更新显示的View。
	     */
	    public static final int MSG_UPDATE_IMAGE  = 1;
	    /**
	     * 请求暂停轮播。
	     */
	    public static final int MSG_KEEP_SILENT   = 2;
	    /**
	     * 请求恢复轮播。
	     */
	    public static final int MSG_BREAK_SILENT  = 3;
	    /**
	     * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
	     * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
	     * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
	     */
	    public static final int MSG_PAGE_CHANGED  = 4;

	    /**
	     * Delay in milliseconds between automatic page advances.
	     */
	    public static final long MSG_DELAY = 5000;
	    
	    /**
	     * Page counter for automatic rotation; MSG_PAGE_CHANGED overwrites it with the page
	     * actually shown.
	     */
	    private    int       currentItem;
	    private WeakReference<AppCenterView> weakReference;

	    protected ImageHandler(WeakReference<AppCenterView> wk) {
	    	weakReference = wk;
		}
	    

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        // Once the view has been garbage-collected, messages are ignored.
	        AppCenterView appCenterView = weakReference.get();
	        if (appCenterView == null) {
	            //View已经回收，无需再处理UI了
	            return ;
	        }
	        switch (msg.what) {
	            case MSG_UPDATE_IMAGE:
	                // Advances one page and does not reschedule itself; the next advance is posted
	                // by the pager's idle callback.
	                currentItem++;
	                appCenterView.vp_banner.setCurrentItem(currentItem);
	                break;
	            // Pausing works because senders remove pending advance messages; this case itself
	            // does nothing.
	            case MSG_KEEP_SILENT:
	                //只要不发送消息就暂停了
	                break;
	            // Resumes rotation by posting one delayed advance.
	            case MSG_BREAK_SILENT:
	            	appCenterView.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
	                break;
	            // arg1 carries the selected page position.
	            case MSG_PAGE_CHANGED:
	                //记录当前的页号，避免播放的时候页面显示不正确。
	                currentItem = msg.arg1;
	                break;
	            default:
	                break;
	        }
	    }

	   
	}


	/**
	 * Serializes each group with StringUitls and appends ';' after each one. getAppList splits on
	 * ';', so the format holds only while the serialized text contains no ';'.
	 */
	public void saveAppList(List<LiteAppGroup> liteAppGroup) {
		StringBuffer stringBuffer = new StringBuffer();
		for (LiteAppGroup app : liteAppGroup) {
			stringBuffer.append(StringUitls.getStringFromObject(app) + ";" );
		}
		String string = stringBuffer.toString();
		// The key includes the configured domain and IP, so each server has its own cache; the
		// value is stored under the "_encrypt" variant.
		String key = "lite_app_group_list"+GCApplication.getGoComIMConfig().getDomain()+GCApplication.getGoComIMConfig().getIP();
		String keyEncrypt = key+"_encrypt";
		string = stringBuffer.toString();
		SharedPreferenceManager.putSPValue(keyEncrypt, string);
	}
	
	/**
	 * Reads the cached list for the current domain and IP, passing both the "_encrypt" key and the
	 * plain key with an empty default. No cache gives an empty list, which onEventRunEnd shows as
	 * the no-apps tip.
	 */
	public List<LiteAppGroup> getAppList() {
		String key = "lite_app_group_list"+GCApplication.getGoComIMConfig().getDomain()+GCApplication.getGoComIMConfig().getIP();
		String keyEncrypt = key+"_encrypt";
		String string = (String) SharedPreferenceManager.getSPValue(keyEncrypt, key,"");
		
		List<LiteAppGroup> list = new ArrayList<LiteAppGroup>();
		if (!TextUtils.isEmpty(string.trim())) {
			// String.split drops trailing empty parts, so "A;B;" yields just A and B.
			String[] subStr = string.split(";");
			for (String objectString : subStr) {
				Object object = StringUitls.getObjectFromString(objectString);
				LiteAppGroup app = (LiteAppGroup) object;
				list.add(app);
			}
		}
		return list;
	}
	
	/**
	 * 保存
	 * @param bannerImgList void
	 */
	public void saveBannerImgList(List<BannerItem> bannerImgList) {
		// Each banner is stored as image + "!~~~~!" + URL + ";", for example
		// "I1!~~~~!U1;I2!~~~~!U2;" for two items.
		StringBuffer stringBuffer = new StringBuffer();
		for(int i=0;i<bannerImgList.size();i++){
			stringBuffer.append(StringUitls.getStringFromObject(bannerImgList.get(i).getImg()) + stringSplit );
			stringBuffer.append(StringUitls.getStringFromObject(bannerImgList.get(i).getUrl() ) + ";");
		}
		String string = stringBuffer.toString();
		// Uses the same domain-and-IP key scheme and "_encrypt" suffix as the app list cache.
		String key = "bannerImglist" + GCApplication.getGoComIMConfig().getDomain()+GCApplication.getGoComIMConfig().getIP();
		String keyEncrypt = key+"_encrypt";
        string = stringBuffer.toString();
        SharedPreferenceManager.putSPValue(keyEncrypt, string);
	}
	
    /**
     * 获取
     * @return List<BannerItem>
     */
    public List getBannerImgList() {
    	// Decodes the cache written by saveBannerImgList into BannerItem objects; the raw List is
    	// cast to List<BannerItem> by its caller.
    	String key = "bannerImglist" + GCApplication.getGoComIMConfig().getDomain()+GCApplication.getGoComIMConfig().getIP();
		String keyEncrypt = key+"_encrypt";
		String string = (String) SharedPreferenceManager.getSPValue(keyEncrypt, key,"");
		
		//加密被删除后，再次登录时，执行过程
		if (TextUtils.isEmpty(string)) {
			string = sp.getString("bannerImglist" + GCApplication.getGoComIMConfig().getDomain()+GCApplication.getGoComIMConfig().getIP(), "");
		}
		// An empty or blank stored string gives an empty list, which the banner failure branch
		// treats as no banner.
		List list = new ArrayList();
		if (!TextUtils.isEmpty(string.trim())) {
			String[] subStr = string.split(";");
			for (String objectString : subStr) {
				// Splits each entry into its image part and URL part on the separator.
				String[] str = objectString.split(stringSplit);
				String img = (String)StringUitls.getObjectFromString(str[0]);
				String url = "";
				// An entry without a URL part keeps an empty URL instead of failing.
				if(str.length>1){
					url = (String)StringUitls.getObjectFromString(str[1]);
				}
				BannerItem imgitem = new BannerItem();
				imgitem.setImg(img);
				imgitem.setUrl(url);
				list.add(imgitem);
			}
		}
		return list;
	}
    
}
