/*
 * Grid adapter for the app center, where each cell shows a lite app's icon, name and badge and is
 * a quarter of the screen width. Tapping a cell logs analytics events and then opens the app's
 * address. If the address holds %token% or %smartid%, the tap instead pushes a GET_LITE_APP_TOKEN
 * event. The constructor registers this adapter for that event, and onEventRunEnd fills the
 * placeholders from the returned token before opening. Every launch calls changeAppBadge first,
 * and opening falls back to the download address when an Intent cannot be built or started.
 */
package com.garbenor.gocom.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.base.utils.CharactorUtils;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.lightapp_center.SpecialGridView;
import com.garbenor.gocom.improtocol.AppItem;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCenterGridAdapter extends SetBaseAdapter<AppItem> implements
		EventManager.OnEventListener {

	private ArrayList<String> arrPkgList = new ArrayList<String>();
	private PackageManager mPackageManager;
	private List<ResolveInfo> mAllApps;
	private int displayWidth = 0;
	private Context mContext;
	/**
	 * Static, so these are shared by all instances and reset by each constructor.
	 */
	private static String webUrlBefore = "";
	private static int positionBefore = -99;
	private String webUrlNow = "";
	private int positionNow;
	private int hashCodeNow;
	private double hashCodeBefore;
	private boolean mSamePosition;
	private boolean mSameWebUrl;
	private boolean mSameGridView;
	public SharedPreferences sp = XApplication.getApplication().getSharedPreferences("Gocom", 0);
    /**
     * Incremented on each getView that is not in a measure pass, across all instances; nothing in
     * this class resets it.
     */
    public static int count = 0;
	private final ArrayList<AppItem> appItems;
	/**
	 * Used by identifySameQuery: appItems records items already seen, and limitedTime counts
	 * repeat sightings.
	 */
	private int limitedTime;//lite app不刷新,可刷新次数
	private int countAppAdapter;
	
	public AppCenterGridAdapter(Context context, int countAppAdapter) {
		mContext = context;
		mPackageManager = mContext.getPackageManager();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		displayWidth = d.getWidth();
		// Registered here; the group view that holds the adapter removes it when detached.
		AndroidEventManager.getInstance().addEventListener(EventCode.GET_LITE_APP_TOKEN, this, false);
		webUrlBefore = "";
		positionBefore = -99;
		appItems = new ArrayList<>();
		limitedTime = 0;
		this.countAppAdapter = countAppAdapter;
	}

	/*
	 * @param item 点击事件的产生者
	 * @param target    上方显示徽章小红点的图标（可以有也可以为无，若为无则传null）
	 */
	public  void changeAppBadge(final AppItem item, final View target ){
		int itemBadge = -99;
		if(item.getBadge() == -2){//没推送过,则查询本地徽章
			itemBadge = GCApplication.getInstance().getLiteAppBadge(item.getId());
		}else{//点击之前先获取其徽章数量
			itemBadge = item.getBadge();
		}
		if(itemBadge == -1 && target != null){
			target.setVisibility(View.GONE);//将点击的对应位置的图标去掉
			AndroidEventManager.getInstance().pushEvent(EventCode.NOTIFY_MAIN_TAB,false);//通知主tab
		}
	}

	@Override
	@TargetApi(16)
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A fresh view is inflated for every cell, and convertView is ignored.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item_view, null);
		/**每格宽高均为屏幕宽度的四分之一**/
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(displayWidth / 4, displayWidth / 4);		
		convertView.setLayoutParams(lp);
		// During the grid's measure pass the sized empty cell is enough, so binding and click
		// setup are skipped.
		if(((SpecialGridView)parent).isOnMeasure){
			return convertView;
		}
		count ++;
		final AppItem item = (AppItem) getItem(position);

		parent.getId();
		parent.hashCode();
		LinearLayout sizeLay = (LinearLayout) convertView
				.findViewById(R.id.image_container);
		ImageView image = (ImageView) convertView.findViewById(R.id.btnPhoto);
		TextView appName = (TextView) convertView.findViewById(R.id.btnName);
		final TextView redDotNum = (TextView) convertView.findViewById(R.id.tv_Number);
		final TextView redDotImage = (TextView) convertView.findViewById(R.id.tv_Dot);
		if (!TextUtils.isEmpty(item.getId())) {
			sizeLay.setVisibility(View.VISIBLE);
			image.setVisibility(View.VISIBLE);
			appName.setVisibility(View.VISIBLE);
			int badge = GCApplication.getInstance().getLiteAppBadge(item.getId());
			// -1 shows a dot, and 0 or other negative values show nothing. Positive values show a
			// number capped at "99+", so 150 shows "99+".
			switch (badge) {
				case -1:
					redDotNum.setVisibility(View.GONE);
					redDotImage.setVisibility(View.VISIBLE);
					break;
				case 0:
					redDotNum.setVisibility(View.GONE);
					redDotImage.setVisibility(View.GONE);
					break;
				default:
					if (badge > 0) {
						if (badge > 99) {
							redDotNum.setText("99+");
						} else {
							redDotNum.setText(String.valueOf(badge));
						}
						redDotNum.setVisibility(View.VISIBLE);
						redDotImage.setVisibility(View.GONE);
					} else {
						redDotNum.setVisibility(View.GONE);
						redDotImage.setVisibility(View.GONE);
					}
					break;
			}
			ViewGroup.LayoutParams lpImage = image.getLayoutParams();
			// The icon is 1/11 of the screen width: 1080 px gives a 98 px square inside a 270 px
			// cell.
			lpImage.height = displayWidth / 11;
			lpImage.width = displayWidth / 11;
			image.setLayoutParams(lpImage);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String model = GCApplication.getGoComIMConfig().getDomain()+":"+item.getId() +":"+ item.getName() ;
					Map<String, String> m = new HashMap<String, String>();
					m.put("app", model);
					MobclickAgent.onEvent(mContext, "AppClick", m);
					Map<String, Object> m1 = new HashMap<String, Object>();
					m1.put("app", model);
					Appsee.addEvent("AppClick", m1);

					//判断是否是某个特殊的LiteApp,若是则需要进行特殊的内部跳转
					String webUrl = item.getmAndroid();
					// Placeholder addresses need a token first. The event carries the item, true
					// as the special flag, and the dot view, and onEventRunEnd reads them back at
					// indexes 0, 1 and 2.
					if (webUrl.contains("%token%") || webUrl.contains("%smartid%")) {
						AndroidEventManager.getInstance().pushEvent(EventCode.GET_LITE_APP_TOKEN, item, true, redDotImage);
					} else {
						openWebView(item, redDotImage, false);
					}
				}

			});

			// 动态加载主tab轻应用图标
			if (!CommonUtils.isNetworkAvailable((Activity) mContext)) {
				new AvatarHttpPresenter().displayAvatarWithRefreshLiteApp(mContext,
						item.getId(), image, false);
			} else {
				new AvatarHttpPresenter().displayAvatarWithRefreshLiteApp(mContext,
						item.getId(), image, true);
			}
			appName.setText(StringUitls.dealDetailString(appName, item.getName().trim(), displayWidth / 4));//控制名字的显示长度
		} else {
			// Items without an id are blank cells with the default background and no click
			// handler.
			sizeLay.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			appName.setVisibility(View.GONE);

			Drawable drawable = mContext.getResources().
					getDrawable(R.drawable.lite_app_default);
			convertView.setBackground(drawable);

		}
		return convertView;
	}

	/**
	 * With countUmengAdapter at 0, the first sighting of an item records it and returns false.
	 * Later sightings raise limitedTime and return true once it passes 22. Any other count returns
	 * true.
	 */
	private boolean identifySameQuery(int countUmengAdapter, AppItem item, ViewGroup parent) {
		if(countUmengAdapter == 0) {
			if(!appItems.contains(item)) {
				appItems.add(item);//判断是不是同一个item
				return false;
			}
			else {
				limitedTime++;
				return limitedTime > 22;
			}
		}
		return true;
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == EventCode.GET_LITE_APP_TOKEN) {
			// The event is marked as run at the end, so a repeated delivery of the same event is
			// ignored.
			if (!event.isHaveBeenRun()) {
				AppItem item = (AppItem) event.getParamAtIndex(0);
				boolean isSpecial = false;
				if (event.getParamAtIndex(1) != null) {
					isSpecial = (Boolean) event.getParamAtIndex(1);
				}
				TextView dotView = (TextView) event.getParamAtIndex(2);
				String webUrl = item.getmAndroid();
				String title = item.getName();
				if (event.isSuccess()) {
					// %token% is replaced with the returned token, %smartid% with a composed id,
					// and %appid% with the item id.
					String token = (String) event.getReturnParamAtIndex(0);
					if (webUrl.contains("%token%")) {
						webUrl = webUrl.replace("%token%", token);
					}
					if (webUrl.contains("%smartid%")) {
						webUrl = webUrl.replace("%smartid%", CharactorUtils.compositeSmartIdForUrlEncode());
					}
					if (webUrl.contains("%appid%")) {
						webUrl = webUrl.replace("%appid%", item.getId());
					}
					// Special items open http and https addresses in the web view. Any other
					// address is parsed as an Intent, and if that fails the download address
					// opens.
					if (isSpecial) {
						if (webUrl.startsWith("http://")
								|| webUrl.startsWith("https://")) {
							changeAppBadge(item, dotView);
							NewNetAppWebViewActivity.launch((Activity) mContext,
									title, webUrl);
						} else {
							try {
								Intent intent = Intent.getIntent(webUrl);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								changeAppBadge(item, dotView);
								mContext.startActivity(intent);
							} catch (Exception exception) {
								exception.printStackTrace();
								changeAppBadge(item, dotView);
								NewNetAppWebViewActivity.launch(
										(Activity) mContext, title,
										item.getAdownload());
							}
						}
					} else {
						//其他特殊的lite app跳转到内部链接
						changeAppBadge(item, dotView);

						NewNetAppWebViewActivity
								.launch((Activity) mContext, title, webUrl);
					}
				} else {
					// On failure the address is opened with its placeholders removed.
					openWebView(item, dotView, true);
				}
				event.setHaveBeenRun(true);
			}
		}
	}

	/**
	 * 打开app的webview页面
	 *
	 * @param item   app信息
	 */
	private void openWebView(final AppItem item, TextView dotView, boolean isSpecial) {
		// http, https and local addresses open in the web view, and with isSpecial their
		// placeholders become empty strings. Any other address is parsed as an Intent with its
		// placeholders left in place.
		String webUrl = item.getmAndroid();
		if (webUrl.startsWith("http://") || webUrl.startsWith("https://")
				|| webUrl.startsWith("local://")) {
			changeAppBadge(item, dotView);

			if (isSpecial) {//token/id替换为空字符
				webUrl = webUrl.replace("%token%", "").replace("%smartid%", "")
						.replace("%appid%", "");
			}
			NewNetAppWebViewActivity
					.launch((Activity) mContext, item.getName(), webUrl);
		} else {
			try {
				Intent intent = Intent.getIntent(webUrl);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				changeAppBadge(item, dotView);

				mContext.startActivity(intent);
			} catch (Exception exception) {
				// If parsing or starting the Intent throws, the download address opens in the web
				// view instead.
				exception.printStackTrace();
				changeAppBadge(item, dotView);

				NewNetAppWebViewActivity.launch((Activity) mContext, item.getName(),
						item.getAdownload());
			}
		}
	}
}
