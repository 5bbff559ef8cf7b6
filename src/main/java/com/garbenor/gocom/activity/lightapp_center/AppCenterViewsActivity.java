/*
 * Shows a center of light apps as a pull-to-refresh list of app groups, topped by a banner
 * carousel that scrolls by itself. Data moves through the event manager: the app list is requested
 * on every resume and on refresh, and the banners are requested at start and on refresh.
 * onEventRunEnd builds the views from each result, caches successful results in shared preferences
 * and reads that cache back when a request fails. A banner whose link holds placeholders triggers
 * MENU_EVENT_GETTOKEN, whose result fills them in before a web page opens. ImageHandler advances
 * the carousel every five seconds, and the page listener keeps its position in step with manual
 * swipes.
 */
package com.garbenor.gocom.activity.lightapp_center;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.appsee.Appsee;
import com.bumptech.glide.Glide;
import com.gocom.zhixuntong.R;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.base.utils.CharactorUtils;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.config.AppConfig;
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
 * 常用应用中心
 */
public class AppCenterViewsActivity extends GCBaseActivity {

	/**
	 * One indicator per banner, indexed like bannerList; sized in onEventRunEnd before
	 * initBannerData fills it, and left unfilled when there is only one banner.
	 */
	private ImageView[] dots;

	/**
	 * Holds the dot indicators; initView places it 143dp from the top, inside the 158dp banner, so
	 * the dots sit over the banner's lower edge.
	 */
	private ViewGroup group;

	public static String maxLength = "";

	private BannerViewPager vp_banner;

	/**
	 * Raw preferences, read only as the second source for cached banners in getBannerImgList.
	 */
	public SharedPreferences sp = XApplication.getApplication()
			.getSharedPreferences("Gocom", Context.MODE_PRIVATE);
	private LinearLayout tips = null;

	/**
	 * Separates a banner's image from its link inside one cached entry; entries themselves are
	 * joined with ';'.
	 */
	private String stringSplit = "!~~~~!";

	/**
	 * Staging list that initImageView fills, copies into mImageViews and then clears.
	 */
	private List<ImageView> temp = new ArrayList<ImageView>();
	/**
	 * Pages the adapter cycles through; with two banners it holds four views alternating the two
	 * images, so adjacent pages kept by the pager map to different views.
	 */
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	/**
	 * Reaches the activity only through a weak reference and ignores messages once the activity is
	 * gone.
	 */
	private ImageHandler handler = new ImageHandler(
			new WeakReference<AppCenterViewsActivity>(this));
	/**
	 * Current banners, replaced on each banner result and read by the page listener and the click
	 * handler.
	 */
	private List<BannerItem> bannerList;

	private PullDownScrollView refreshableView;
	/**
	 * Minimum gap in milliseconds between two pull-down refreshes that hit the network.
	 */
	private static final int INTERVAL_TIME_1 = 20000;
	private LinearLayout appGridContainer;
	private ScrollView appScrollView;
	private ProgressBar progressBar;
	/**
	 * Static, so the 20-second throttle also holds across new instances of this screen.
	 */
	public static long lastClickTime;

	public static boolean isClicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		// Must run before the refresh setup below, because it assigns refreshableView and
		// vp_banner.
		initView();
		refreshableView
				.setPullDownElastic(new PullDownElasticImp(
						this));
		refreshableView.setRefreshListener(new PullDownScrollView.RefreshListener() {
			@Override
			public void onRefresh(PullDownScrollView view) {
				// Online and more than 20 s since the last accepted pull: both lists are reloaded.
				// Example: lastClickTime 0 lets the first pull through, and a second pull 5000 ms
				// later only stops the spinner.
				if (SystemUtils.isNetworkAvailable(AppCenterViewsActivity.this)) {
					long currentTime = Calendar.getInstance().getTimeInMillis();
					if (currentTime - lastClickTime > INTERVAL_TIME_1) {
						lastClickTime = currentTime;
						mEventManager
								.pushEvent(EventCode.GET_LITE_APP_LIST);
						mEventManager.pushEvent(EventCode.GET_LITE_APP_BANNER);
					} else {
						refreshableView.finishRefresh();
					}
				} else {
					// Offline, the banner event is still pushed; if it fails, onEventRunEnd falls
					// back to the cached banners.
					mEventManager.pushEvent(EventCode.GET_LITE_APP_BANNER);
					refreshableView.finishRefresh();
					Toast.makeText(AppCenterViewsActivity.this,
							R.string.toast_network_disconnect, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		vp_banner.setFocusable(false);
		// Registers the listeners and asks for banners; the app list is requested in onResume.
		addListenerOnStart();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// The back button appears only when the config value is exactly the string "true".
		if (AppConfig.getUi_show_workpanel().equals("true")) {
			attribute.mAddBackButton = true;
		} else {
			attribute.mAddBackButton = false;
		}
		attribute.mTitleTextStringId = R.string.apply_center;
	}

	public void addListenerOnStart() {
		// Listeners are added before the banner push, so its result comes back to onEventRunEnd.
		addAndManageEventListener(EventCode.GET_LITE_APP_LIST);
		addAndManageEventListener(EventCode.GET_LITE_APP_BANNER);
		mEventManager.pushEvent(EventCode.GET_LITE_APP_BANNER);
		addAndManageEventListener(EventCode.MENU_EVENT_GETTOKEN);
		addAndManageEventListener(EventCode.REFRESH_LITE_APP_LIST);
	}

	private void initView() {
		refreshableView = (PullDownScrollView) findViewById(R.id.refreshable_view);
		appScrollView = (ScrollView) findViewById(R.id.app_scroll_view);
		appGridContainer = (LinearLayout) findViewById(R.id.app_grid_container);
		progressBar = (ProgressBar) findViewById(R.id.netAppViewLoad);
		progressBar.setVisibility(View.GONE);
		tips = (LinearLayout) findViewById(R.id.no_result_tips);

		vp_banner = (BannerViewPager) findViewById(R.id.vp_banner);
		group = (ViewGroup) findViewById(R.id.viewGroup);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vp_banner
				.getLayoutParams();
		// Banner height is 158dp; the dot group's 143dp top margin below depends on this value.
		params.height = dip2px(this, 158);
		vp_banner.setLayoutParams(params);
		vp_banner.setScanScroll(true);
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) group
				.getLayoutParams();
		para.setMargins(0, dip2px(this, 143), 0, 0);
		group.setLayoutParams(para);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requested on every resume, so coming back from an opened app reloads the list.
		AndroidEventManager.getInstance().pushEvent(
				EventCode.GET_LITE_APP_LIST);
		Appsee.startScreen("AppCenterViewsActivity");
	}

	/**
	 * Scales by densityDpi/160 and rounds to nearest; e.g. 158dp at 480 dpi gives 158*3+0.5 =
	 * 474.5, cast to 474.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		return (int) (dpValue * (scale / 160) + 0.5f);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event evt) {
		int code = evt.getEventCode();
		// A refresh request simply re-requests the list, and the list result rebuilds the page.
		if (code == EventCode.REFRESH_LITE_APP_LIST) {
			AndroidEventManager.getInstance().pushEvent(
					EventCode.GET_LITE_APP_LIST);
		} else if (code == EventCode.MENU_EVENT_GETTOKEN) {
			// The haveBeenRun flag, set after launching, makes a token result open a page only
			// once even if it is delivered again.
			if (evt.isSuccess() && !evt.isHaveBeenRun()) {
				String token = (String) evt.getReturnParamAtIndex(0);
				String keyword = (String) evt.getReturnParamAtIndex(1);
				String url = (String) evt.getReturnParamAtIndex(2);
				String name = (String) evt.getReturnParamAtIndex(3);

				// fallback address taken from the keyword when it looks like a link
				String keywordUrl = "";
				if (!TextUtils.isEmpty(keyword) && keyword.contains("http")
						|| keyword.contains("local")) {
					keywordUrl = keyword;
				}
				// A url that is not an http or local link is replaced by the keyword fallback,
				// which may be the empty string.
				if (!(!TextUtils.isEmpty(url) && url.contains("http")) && !url.contains("local")) {
					url = keywordUrl;
				}
				// Placeholders are filled in order; e.g. "a?t=%token%" with token "abc" becomes
				// "a?t=abc", and %groupid% takes the keyword.
				if (!TextUtils.isEmpty(url) && url.contains("%token%")) {
					url = url.replace("%token%", token);
				}
				if (!TextUtils.isEmpty(url) && url.contains("%smartid%")) {
					url = url.replace("%smartid%",
							CharactorUtils.compositeSmartIdForUrlEncode());
				}
				if (!TextUtils.isEmpty(url) && url.contains("%groupid%")) {
					url = url.replace("%groupid%", keyword);
				}

				// Opened with an empty title.
				NewNetAppWebViewActivity.launch(this, "", url);
				evt.setHaveBeenRun(true);
			}
		} else if (code == EventCode.GET_LITE_APP_LIST) {
			List<LiteAppGroup> huiyuGroupList = null;
			// A success is cached for later; a failure shows the last cached list, which is empty
			// if nothing was saved.
			if (evt.isSuccess()) {
				huiyuGroupList = (List<LiteAppGroup>) evt
						.getReturnParamAtIndex(0);

				saveAppList(huiyuGroupList);
			} else {
				huiyuGroupList = getAppList();
			}
			int count = 0;
			// Old views are cleared only when a list arrives; on an empty list the container is
			// instead hidden below.
			if (huiyuGroupList.size() > 0) {
				appGridContainer.removeAllViews();
				for (LiteAppGroup app : huiyuGroupList) {
					if (app.getmAppList() != null
							&& app.getmAppList().size() > 0) {
						int androidCount = 0;
						for (AppItem appItem : app.getmAppList()) {
							if (!TextUtils.isEmpty(appItem.getmAndroid())) {
								androidCount++;
							}
						}
						// A group is shown only if at least one of its apps has a non-empty
						// android value; count holds the number of groups shown.
						if (androidCount > 0) {
							count++;
							LiteAppGroupView mAppGroupView = new LiteAppGroupView(
									this, app);
							appGridContainer.addView(mAppGroupView);
						}
					}
				}
			}
			// With no group shown, the no-result tips replace the grid.
			if (count <= 0) {
				tips.setVisibility(View.VISIBLE);
				appGridContainer.setVisibility(View.GONE);
			} else {
				tips.setVisibility(View.GONE);
				appGridContainer.setVisibility(View.VISIBLE);
			}

			mEventManager.pushEvent(EventCode.NOTIFY_MAIN_TAB, false);
			refreshableView.finishRefresh();
			appGridContainer.setFocusable(false);
			// Returns to the top after the grid is rebuilt.
			appScrollView.smoothScrollTo(0, 0);
		} else if (code == EventCode.GET_LITE_APP_BANNER) {
			if (evt.isSuccess()) {

				bannerList = (List<BannerItem>) evt.getReturnParamAtIndex(0);
				if (bannerList != null) {
					// Entries without an image are dropped through the iterator, which lets them
					// be removed while iterating; one valid entry is enough to show the banner.
					Iterator<BannerItem> itbl = bannerList.iterator();
					while (itbl.hasNext()) {
						String str = itbl.next().getImg();
						if (TextUtils.isEmpty(str)) {
							itbl.remove();
						} else {
							vp_banner.setVisibility(View.VISIBLE);
							group.setVisibility(View.VISIBLE);
						}
					}
					// Sized after filtering, so dot indexes match bannerList.
					dots = new ImageView[bannerList.size()];
					initBannerData(bannerList);
					initViewPager();

					// Only the filtered list is cached.
					saveBannerImgList(bannerList);
				}
			} else {
				// On failure the cached banners are shown, or the banner area is hidden when there
				// are none.
				bannerList = getBannerImgList();
				if (bannerList == null || bannerList.size() <= 0) {
					vp_banner.setVisibility(View.GONE);
					group.setVisibility(View.GONE);
				} else {
					vp_banner.setVisibility(View.VISIBLE);
					group.setVisibility(View.VISIBLE);
					dots = new ImageView[bannerList.size()];
					initBannerData(bannerList);
					initViewPager();
				}
			}
			refreshableView.finishRefresh();
		}
	}

	public void saveAppList(List<LiteAppGroup> list) {
		StringBuffer sb = new StringBuffer();
		for (LiteAppGroup bean : list) {
			sb.append(StringUitls.getStringFromObject(bean) + ";");
		}
		String value = sb.toString();
		SharedPreferenceManager.putSPValue("lite_app_group_list"
				+ GCApplication.getGoComIMConfig().getDomain()
				+ GCApplication.getGoComIMConfig().getIP() + "_encrypt", value
				.toString());
	}

	public List<LiteAppGroup> getAppList() {

		String key = "lite_app_group_list"
				+ GCApplication.getGoComIMConfig().getDomain()
				+ GCApplication.getGoComIMConfig().getIP();
		String value = (String) SharedPreferenceManager.getSPValue(key + "_encrypt", key, "");

		List<LiteAppGroup> list = new ArrayList<LiteAppGroup>();
		if (!TextUtils.isEmpty(value.trim())) {
			String[] entries = value.split(";");
			for (String entry : entries) {
				LiteAppGroup bean = (LiteAppGroup) StringUitls
						.getObjectFromString(entry);
				list.add(bean);
			}
		}

		return list;
	}

	/**
	 * Rebuilds the dots: a single banner gets none, stops the auto-scroll and hides the group; the
	 * first of several dots starts selected.
	 */
	private void initBannerData(List<BannerItem> list) {
		group.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView1 = new ImageView(this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(10, 10);
			imageView1.setLayoutParams(lp);
			if (list.size() == 1) {
				handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
				handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
				group.setVisibility(View.GONE);
			} else {
				dots[i] = imageView1;
				if (i == 0) {
					dots[i].setBackgroundResource(R.drawable.application_switch_c);
				} else {
					dots[i].setBackgroundResource(R.drawable.application_switch_n);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
				params.leftMargin = params.rightMargin = CommonUtils.dip2px(
						this, 3);
				group.addView(imageView1, params);
			}
		}
		// Two banners get four pages so each view appears only once among neighbouring pages.
		if (list.size() == 2) {
			initImageView(4, true);
		} else {
			initImageView(list.size(), false);
		}
	}

	/**
	 * The parameter is a page count; each image url is URL-decoded and loaded by Glide with a
	 * placeholder. For two banners i runs 0..3 and i % 2 picks banners 0,1,0,1.
	 */
	private void initImageView(int list, boolean isListSizeTwo) {
		getCacheDir().getPath();
		for (int i = 0; i < list; i++) {
			ImageView imageView2 = new ImageView(this);
			String url;

			if (list != 4 || !isListSizeTwo) {
				url = bannerList.get(i).getImg();
			} else {
				url = bannerList.get(i % 2).getImg();
			}
			url = URLDecoder.decode(url);
			imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(GCApplication.getApplication()).load(url)
					.placeholder(R.drawable.default_pic).into(imageView2);
			temp.add(imageView2);
		}
		mImageViews.clear();
		for (ImageView imageView : temp) {
			mImageViews.add(imageView);
		}
		temp.clear();
	}

	/**
	 * A new adapter is set on every banner result.
	 */
	private void initViewPager() {
		vp_banner.setAdapter(new MyAdapter());
		if (bannerList.size() > 1) {
			vp_banner.setCurrentItem(0, false);
			// Resets the handler's page counter to 0 so the next tick moves to page 1.
			handler.sendMessage(Message.obtain(handler,
					ImageHandler.MSG_PAGE_CHANGED, 0, 0));

			setImageBackground(0);

			vp_banner.setScanScroll(true);
			// Pending ticks are removed before one new tick is posted, so repeated results do not
			// stack timers.
			handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
			handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
					ImageHandler.MSG_DELAY);
			vp_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					handler.sendMessage(Message.obtain(handler,
							ImageHandler.MSG_PAGE_CHANGED, position, 0));
					if (bannerList.size() > 1) {
						// Dot index is the page modulo the banner count; e.g. three banners on
						// page 7 select dot 1.
						setImageBackground(position % bannerList.size());
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// Dragging cancels the pending tick; reaching idle, including after an
					// automatic move, posts the next one, which keeps the carousel going.
					switch (state) {
					case ViewPager.SCROLL_STATE_DRAGGING:
						handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
						handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
						break;

					case ViewPager.SCROLL_STATE_IDLE:
						handler.sendEmptyMessageDelayed(
								ImageHandler.MSG_UPDATE_IMAGE,
								ImageHandler.MSG_DELAY);
						break;

					default:
						break;
					}

				}
			});
		} else if (bannerList.size() == 1) {
			vp_banner.setCurrentItem(0);
			vp_banner.setOnPageChangeListener(null);

			vp_banner.setScanScroll(false);

		} else {
			vp_banner.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
		}

	}

	/**
	 * Reports Integer.MAX_VALUE pages and maps each position onto mImageViews by modulo;
	 * destroyItem leaves views attached because the same views are reused across positions.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			try {
				// E.g. position 6 with four views gives view 2.
				final int urlPosition = position % mImageViews.size();
				ImageView image = mImageViews.get(urlPosition);
				// A reused view may still sit in the pager at another position, so it is detached
				// before being added again.
				ViewParent vp = image.getParent();
				if (vp != null) {
					ViewGroup parent = (ViewGroup) vp;
					parent.removeView(image);
				}
				((ViewPager) container).addView(image, 0);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SystemUtils
								.isNetworkAvailable(AppCenterViewsActivity.this)) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("key", "default");
							MobclickAgent.onEvent(AppCenterViewsActivity.this,
									"BannerClick", map);
							Map<String, Object> map2 = new HashMap<String, Object>();
							map2.put("key", "default");
							Appsee.addEvent("BannerClick", map2);
							// With two banners the view index modulo 2 gives the banner; e.g. view
							// 3 opens banner 1. A banner with a null link does nothing.
							if (bannerList.size() == 2) {
								if (bannerList.get(
										urlPosition % mImageViews.size() % 2)
										.getUrl() != null) {
									String keyword = URLDecoder
											.decode(bannerList
													.get(urlPosition
															% mImageViews
																	.size() % 2)
													.getUrl());
									// Links with token or smartid placeholders go through
									// MENU_EVENT_GETTOKEN with the link as third parameter; others
									// open directly.
									if (keyword.contains("%token%")
											|| keyword.contains("%smartid%")) {
										mEventManager.pushEvent(
												EventCode.MENU_EVENT_GETTOKEN,
												"", "", keyword, "");
									} else {
										NewNetAppWebViewActivity
												.launch(AppCenterViewsActivity.this, "", keyword);
									}
								}
							} else {
								if (bannerList.get(
										urlPosition % mImageViews.size())
										.getUrl() != null) {
									String keyword = URLDecoder
											.decode(bannerList.get(
													urlPosition
															% mImageViews
																	.size())
													.getUrl());
									if (keyword.contains("%token%")
											|| keyword.contains("%smartid%")) {
										mEventManager.pushEvent(
												EventCode.MENU_EVENT_GETTOKEN,
												"", "", keyword, "");
									} else {
										NewNetAppWebViewActivity
												.launch(AppCenterViewsActivity.this, "", keyword);
									}
								}
							}
						} else {
							ToastManager.getInstance(AppCenterViewsActivity.this).show("网络中断!");
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mImageViews.size() != 0) {
				return mImageViews.get(position % mImageViews.size());
			}
			vp_banner.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			return null;
		}
	}

	/**
	 * Selects dot selectItems and clears the rest; needs every dot filled, which holds only when
	 * there are two or more banners.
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

	/**
	 * currentItem mirrors the pager page; MSG_UPDATE_IMAGE moves one page forward, and the page
	 * listener posts the next tick once that move settles.
	 */
	public static class ImageHandler extends Handler {

		public static final int MSG_UPDATE_IMAGE = 1;
		/**
		 * Has no effect in handleMessage; removing MSG_UPDATE_IMAGE is what stops the scrolling.
		 */
		public static final int MSG_KEEP_SILENT = 2;
		/**
		 * Posts a new update tick after MSG_DELAY.
		 */
		public static final int MSG_BREAK_SILENT = 3;
		public static final int MSG_PAGE_CHANGED = 4;

		/**
		 * Auto-scroll period in milliseconds.
		 */
		public static final long MSG_DELAY = 5000;

		private int currentItem = 0;

		private WeakReference<AppCenterViewsActivity> weakReference;

		protected ImageHandler(WeakReference<AppCenterViewsActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AppCenterViewsActivity myAdsAct = weakReference.get();
			if (myAdsAct == null) {
				return;
			}

			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				currentItem++;
				myAdsAct.vp_banner.setCurrentItem(currentItem);
				break;
			case MSG_KEEP_SILENT:
				break;
			case MSG_BREAK_SILENT:
				myAdsAct.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// Taken from arg1 so automatic moves continue from the page the user swiped to.
				currentItem = msg.arg1;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each entry is the serialized image, the separator, the serialized link and ';', stored under
	 * a key that includes the server domain and IP.
	 */
	public void saveBannerImgList(List<BannerItem> list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append(StringUitls.getStringFromObject(list.get(i).getImg())
					+ stringSplit
					+ StringUitls.getStringFromObject(list.get(i).getUrl())
					+ ";");
		}
		String value = sb.toString();
		SharedPreferenceManager.putSPValue("bannerImglist"
				+ GCApplication.getGoComIMConfig().getDomain()
				+ GCApplication.getGoComIMConfig().getIP() + "_encrypt", value
				.toString());
	}

	/**
	 * Tries the key through SharedPreferenceManager first, then the plain preferences; blank data
	 * yields an empty list. An entry without a link part gets an empty link.
	 */
	public List getBannerImgList() {
		String key = "bannerImglist"
				+ GCApplication.getGoComIMConfig().getDomain()
				+ GCApplication.getGoComIMConfig().getIP();
		String values = (String) SharedPreferenceManager.getSPValue(key + "_encrypt", key, "");
		if (TextUtils.isEmpty(values)) {
			values = sp.getString(
					"bannerImglist"
							+ GCApplication.getGoComIMConfig().getDomain()
							+ GCApplication.getGoComIMConfig().getIP(), "");
		}

		List list = new ArrayList();
		if (!TextUtils.isEmpty(values.trim())) {
			String[] entries = values.split(";");
			for (String entry : entries) {
				final String[] parts = entry.split(stringSplit);

				String icon = (String) StringUitls
						.getObjectFromString(parts[0]);

				String url = "";
				if (parts.length > 1) {
					url = (String) StringUitls
							.getObjectFromString(parts[1]);
				}

				BannerItem item = new BannerItem();
				item.setImg(icon);
				item.setUrl(url);
				list.add(item);
			}
		}

		return list;
	}

	@Override
	public void onBackPressed() {
		// An IllegalStateException thrown while leaving is printed instead of propagating.
		try {
			// These two go on back; the list and banner listeners go when the page is destroyed.
			AndroidEventManager.getInstance().removeEventListener(
					EventCode.MENU_EVENT_GETTOKEN, this);
			AndroidEventManager.getInstance().removeEventListener(
					EventCode.REFRESH_LITE_APP_LIST, this);
			super.onBackPressed();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
