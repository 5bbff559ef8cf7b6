/*
 * Builds a work screen with three sections: an auto-scrolling banner carousel, a paged grid of
 * frequently used lite apps, and a vertical list of panels, each of which is a WebView sized and
 * pointed from a stored panel item. Startup first renders the lists cached in shared preferences,
 * then pushes network events through AndroidEventManager. Their results come back in
 * onEventRunEnd, which re-caches the data and redraws the matching section. App and panel URLs
 * carry placeholders such as %token%, %smartid% and %appid%, filled with a per-app token fetched
 * either synchronously with runEvent or asynchronously with a pushed event. Panel pages open new
 * windows through a JavaScript prompt bridge, and ImageHandler messages drive the carousel over an
 * endless PagerAdapter.
 */
package com.garbenor.gocom.activity.lightapp_center;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbenor.base.utils.CharactorUtils;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.improtocol.AppItem;
import com.garbenor.gocom.improtocol.BannerItem;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.LiteApp;
import com.garbenor.gocom.improtocol.LiteAppGroup;
import com.garbenor.gocom.improtocol.PanelItem;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.utils.ViewClickUtils;
import com.garbenor.view.BannerViewPager;
import com.garbenor.view.DoubleClickListener;
import com.garbenor.view.ViewPagerLauncher;
import com.garbenor.view.WebViewMod;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Grid taps reach this screen through OnGridItemClickListener; every other input arrives as an
 * event result in onEventRunEnd, whose branch is chosen by event code.
 */
public class WorkPanelActivity extends GCBaseActivity implements ViewPagerLauncher.OnGridItemClickListener {

    /**
     * Created in initView and added into app_lay; initAppData later hands it only the apps that
     * have an Android URL.
     */
    ViewPagerLauncher launcher;
    LinearLayout panel_lay, app_lay, app_empty_lay, panel_empty_lay;
    /**
     * Holds the full cached list, including entries without an Android URL; getUserTokens reads
     * this list, while the launcher shows only the filtered copy.
     */
    List<AppItem> appList = new ArrayList<AppItem>(); //常用应用
    /**
     * Replaced on every initPanelData; savePannelData writes fresh tokens into these same objects
     * and persists the list again.
     */
    List<PanelItem> panelList = new ArrayList<PanelItem>();//我的面板
    /**
     * Maps panel id to its WebView so a later token result can reload the right page; cleared
     * together with panel_lay, and a duplicate id keeps only the last view.
     */
    Map<String, WebView> viewMap = new HashMap<String, WebView>();
    /**
     * Panel height unit in dp; a panel's stored height counts how many of these units it spans.
     */
    float dp_size = 30;
    private TextView mViewTitleRight, apps_set_tv;
    private ViewGroup group;
    private BannerViewPager vp_banner;
    private ImageView[] dots;
    private List<BannerItem> bannerList;
    /**
     * Set only from a getsrvars result whose key is workpanel.url; while null or empty, the edit
     * entry stays hidden and its click does nothing.
     */
    private String modifyPannelUrl = null;
    /**
     * True between onResume and onPause; decides whether a panel-list update is applied at once or
     * deferred through delayUpdatePanel.
     */
    boolean isCurrentActivity = false;
    /**
     * Staging list filled by initImageView and emptied once its views are copied into mImageViews,
     * which is the list the pager adapter cycles through.
     */
    private List<ImageView> temp = new ArrayList<ImageView>();
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    /**
     * Holds the activity only weakly, so pending carousel messages do not keep a finished activity
     * reachable.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<>(this));
    /**
     * Separates the image part from the link part of one cached banner entry; entries themselves
     * are separated by ';'.
     */
    private String stringSplit = "!~~~~!";
    /**
     * Set when a panel update arrives while the screen is in the background; onResume consumes it
     * and rebuilds the panels.
     */
    private boolean delayUpdatePanel = false;
    /**
     * Scoped by the server domain and IP, so lite-app group caches from different servers never
     * share one preference entry.
     */
    private String key="lite_app_group_list"+GCApplication.getGoComIMConfig().getDomain()+GCApplication.getGoComIMConfig().getIP();
    /**
     * The key saveAppList writes; getAppList reads with both this and key.
     */
    private String encryptKey="lite_app_group_list"+GCApplication.getGoComIMConfig().getDomain()+GCApplication.getGoComIMConfig().getIP()+"_encrypt";
    /**
     * Set by any panel page load error and cleared in onResume, where it triggers one rebuild of
     * all panels.
     */
    private boolean isloadError = false;
    /**
     * Minimum gap, in milliseconds, between two accepted openWindow requests from panel pages.
     */
    private final int MIN_CLICK_DELAY_TIME = 3 * 1000;
    private long lastClickTime = 0;

    /**
     * The order matters: views must exist before the init*Data methods touch their layouts, and
     * cached data is drawn before initListener pushes the network requests whose results redraw
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCurrentActivity = true;
        initView();
        initAppData();
        initPanelData();
        initListener();
    }

    /**
     * Looks up the layouts, attaches the launcher grid and sizes the banner, and wires the edit
     * entry and the title double-tap.
     */
    public void initView() {
        mViewTitleRight = (TextView) this.addButtonInTitleRight(R.string.apply_center);
        launcher = new ViewPagerLauncher(this);
        panel_lay = (LinearLayout) this.findViewById(R.id.panel_lay);
        app_lay = (LinearLayout) this.findViewById(R.id.app_lay);
        launcher.setDataList(appList);
        app_lay.addView(launcher);
        launcher.setOnGridItemClickLisener(this);
        vp_banner = (BannerViewPager) findViewById(R.id.vp_banner);
        group = (ViewGroup) findViewById(R.id.viewGroup);

        app_empty_lay = (LinearLayout) this.findViewById(R.id.app_empty_lay);
        panel_empty_lay = (LinearLayout) this.findViewById(R.id.panel_empty_lay);
        // Fixes the banner height at 158 dp; the dot row below is placed 143 dp from the top,
        // inside that banner height.
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) vp_banner.getLayoutParams();
        layoutParam.height = CommonUtils.dip2px(this, 158);
        vp_banner.setLayoutParams(layoutParam);
        vp_banner.setScanScroll(true);
        RelativeLayout.LayoutParams layoutParam3 = (RelativeLayout.LayoutParams) group.getLayoutParams();
        layoutParam3.setMargins(0, CommonUtils.dip2px(this, 143), 0, 0);
        group.setLayoutParams(layoutParam3);

        apps_set_tv = (TextView) findViewById(R.id.apps_set_tv);
        apps_set_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(modifyPannelUrl)) {
                    // The HTTP token from the live connection is preferred; when it is empty, the
                    // value stored under "httptoken" is used instead.
                    if (modifyPannelUrl.contains("%httptoken%")) {
                        String token = GoComConnection.getHttpToken();
                        if (TextUtils.isEmpty(token)) {
                            token = (String) SharedPreferenceManager.getSPValue("httptoken", "", "");
                        }
                        String url = modifyPannelUrl.replace("%httptoken%", token);
                        NewNetAppWebViewActivity.launch(WorkPanelActivity.this, "编辑应用", url);
                    } else {
                        NewNetAppWebViewActivity.launch(WorkPanelActivity.this, "编辑应用", modifyPannelUrl);
                    }
                }
            }
        });
        //双击标题刷新
        mTextViewTitle.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                initAppData();
                initPanelData();
                getUserTokens();
            }
        });
    }

    /**
     * Listeners are added before the events are pushed, so the results of these pushes find this
     * screen already registered.
     */
    public void initListener() {
        this.addAndManageEventListener(EventCode.UPDATE_MY_PANEL_LIST);
        this.addAndManageEventListener(EventCode.UPDATE_MY_LITE_APP_LIST);
        this.addAndManageEventListener(EventCode.getsrvars);
        this.addAndManageEventListener(EventCode.getusertokens);
        this.addAndManageEventListener(EventCode.GET_LITE_APP_BANNER);
        this.addAndManageEventListener(EventCode.LITEAPP_BADGE_CHANGE);
        // The login listener is added only after five seconds, so login events before then are not
        // seen here; the fetches pushed below cover startup.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                addAndManageEventListener(EventCode.IM_Login); // 延时5秒监听登录事件
            }
        }, 5000);

        //访问网络事件
        AndroidEventManager.getInstance().pushEvent(EventCode.getsrvars);
        //访问应用中心网络事件
        AndroidEventManager.getInstance().pushEvent(EventCode.GET_LITE_APP_BANNER);
        //访问我的面板网络事件
        AndroidEventManager.getInstance().pushEvent(EventCode.GET_MY_PANEL_LIST);
        //访问我的轻应用网络事件
        AndroidEventManager.getInstance().pushEvent(EventCode.GET_MY_LITE_APP_LIST);
    }

    /**
     * Rebuilds every panel from the cached JSON list: old views and the id map are dropped first,
     * so repeated calls never stack duplicate panels.
     */
    public void initPanelData() {
        panel_lay.removeAllViews();
        viewMap.clear();
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getMyPanelList())) {
            panelList = new Gson().fromJson(SharedPreferencesUtils.getInstance().getMyPanelList(), new TypeToken<List<PanelItem>>() {
            }.getType());
            if (panelList != null && panelList.size() > 0) {
                LogUtil.e("gocom_workpanel_panel", "本地存储的面板数据:" + SharedPreferencesUtils.getInstance().getMyPanelList());
                panel_lay.setVisibility(View.VISIBLE);
                panel_empty_lay.setVisibility(View.GONE);
                for (int i = 0; i < panelList.size(); i++) {
                    PanelItem item = panelList.get(i);
                    // Panels without an Android URL get no view, but they stay in panelList and
                    // are saved back unchanged.
                    if (!TextUtils.isEmpty(item.getmAndroid())) {
                        //获取token
                        AppItem appItem = new AppItem();
                        appItem.setId(item.getId());
                        // A missing token is always fetched synchronously; a stored token is
                        // refreshed only while the IM connection is up, otherwise it is reused as
                        // is. A null result keeps the old value.
                        if (TextUtils.isEmpty(item.getToken())) {
                            Event event = AndroidEventManager.getInstance().runEvent(EventCode.GET_LITE_APP_TOKEN1,
                                    appItem);
                            if (event.getReturnParamAtIndex(0) != null) {
                                item.setToken((String) event.getReturnParamAtIndex(0));
                            }
                        } else if (GCApplication.isIMConnectionSuccess()) {
                            Event event = AndroidEventManager.getInstance().runEvent(EventCode.GET_LITE_APP_TOKEN1,
                                    appItem);
                            if (event.getReturnParamAtIndex(0) != null) {
                                item.setToken((String) event.getReturnParamAtIndex(0));
                            }
                        }

                        View lay = createWebView(item);
                        panel_lay.addView(lay);
                    }
                }
                // Persists the list so tokens fetched in this pass survive for the next rebuild.
                String json = new Gson().toJson(panelList);
                SharedPreferencesUtils.getInstance().setMyPanelList(json);
            }
        } else {
            panel_lay.setVisibility(View.GONE);
            panel_empty_lay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the cached app list into appList and shows the launcher, or shows the empty view when
     * there is nothing to show.
     */
    public void initAppData() {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getMyLiteAppList())) {
            appList = new Gson().fromJson(SharedPreferencesUtils.getInstance().getMyLiteAppList(), new TypeToken<List<AppItem>>() {
            }.getType());
        } else {
            appList.clear();
        }
        if (appList != null && appList.size() > 0) {
            LogUtil.e("gocom_workpanel_app", "本地存储的常用应用数据:" + SharedPreferencesUtils.getInstance().getMyLiteAppList());
            app_lay.setVisibility(View.VISIBLE);
            app_empty_lay.setVisibility(View.GONE);
            // Only apps with an Android URL go to the grid, since a tap needs that URL to open
            // anything.
            List<AppItem> appTemp = new ArrayList<AppItem>();
            for (AppItem appItem : appList) {
                if (!TextUtils.isEmpty(appItem.getmAndroid()))
                    appTemp.add(appItem);
            }
            launcher.setDataList(appTemp);
        } else {
            app_lay.setVisibility(View.GONE);
            app_empty_lay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 生成一个面板视图
     *
     * @return 面板视图
     */
    public View createWebView(final PanelItem item) {
    	// Inflated without a parent; the caller adds the returned layout to panel_lay.
    	View lay = LayoutInflater.from(this).inflate(R.layout.my_panel_item, null);
        final WebView webView = (WebViewMod) lay.findViewById(R.id.webView);
        LinearLayout web_lay = (LinearLayout) lay.findViewById(R.id.web_lay); 
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)web_lay.getLayoutParams();
        // The unit is converted to pixels before multiplying: a height of 4 on a 2.0 density
        // screen gives 4 × 60 = 240 px.
        lp.height = item.getHeight() * CommonUtils.dip2px(this, dp_size);
        web_lay.setLayoutParams(lp);
        setSetings(webView);
        final String url;
        // %token% is filled first (a null token becomes empty), then %appid% is filled in the
        // result.
        if (!TextUtils.isEmpty(item.getmAndroid()) && item.getmAndroid().contains("%token%")) {
            url = item.getmAndroid().replace("%token%", item.getToken() == null ? "" : item.getToken());
        } else {
            url = item.getmAndroid();
        }
        String url_d;
        if (!TextUtils.isEmpty(url) && url.contains("%appid%")) {
            url_d = url.replace("%appid%", item.getId());
        } else {
            url_d = url;
        }
        webView.loadUrl(url_d);
        LogUtil.e("gocom_workpanel_web", "面板打开的url:" + url_d);
        // The tag lets the prompt bridge find which panel asked to open a window; viewMap lets
        // token results find this view later.
        webView.setTag(item);
        viewMap.put(item.getId(), webView);
        return lay;
    }

    @SuppressWarnings("deprecation")
    public void setSetings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Cached copies are served before the network, so panels can render from cache when the
        // server is slow or unreachable.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // JavaScript is needed both for the prompt bridge and for the reloadPage call made after
        // token refreshes.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setDatabaseEnabled(true);
        settings.setAllowContentAccess(true);
        // File-scheme pages cannot read other file or cross-origin content, even though plain file
        // access is allowed above.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setDefaultTextEncodingName("utf-8");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, an HTTPS panel may still load some HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        // Each panel gets its own client instances, but all of them write to the activity's shared
        // fields.
        webView.setWebViewClient(new GcWebViewClient());
        webView.setWebChromeClient(new WebChromeClientProgress());
    }

    /**
     * Turns JavaScript prompt calls whose default value starts with gocom_exec into native
     * actions.
     */
    private class WebChromeClientProgress extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {

            if (defaultValue.startsWith("gocom_exec")) {
                // Expected form is gocom_exec###action###payload, where the payload is Base64 of a
                // JSON object; info[1] is the action.
                String[] info = defaultValue.split("###");
                // Fewer than three parts, or a payload that is not Base64, cancels the prompt.
                if (info.length < 3) {
                    jsPromptResult.cancel();
                    return true;
                }
                byte[] base64;
                try {
                    base64 = Base64.decode(info[2], Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    jsPromptResult.cancel();
                    return true;
                }
                // The prompt is answered before acting, so the page's prompt call returns at once
                // while the native action runs afterwards.
                jsPromptResult.confirm();
                if (info[1].equals("openWindow")) {
                    try {
                        // One gap check covers all panels: after an accepted request at 10000 ms,
                        // a request at 12000 ms is dropped (2000 is not above 3000), one at 13500
                        // ms is accepted.
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                            lastClickTime = currentTime;
                            URL mUrl = new URL(url);
                            JSONObject j = new JSONObject(new String(base64));
                            if (j.has("url")) {
                                String jurl = j.getString("url");
                                URL openUrl = new URL(mUrl, jurl);
                                LogUtil.e("zck_openWindow", openUrl.toString());
                                openNewWebView(openUrl.toString(), (PanelItem) webView.getTag());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                // Every gocom_exec prompt is consumed here; actions other than openWindow are
                // confirmed and then ignored.
                return true;
            }

            return super.onJsAlert(webView, url, defaultValue, jsPromptResult);
        }
    }


    /**
     * Keeps navigation inside each panel and records load failures for onResume.
     */
    private class GcWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling means a page with a certificate error is not shown at all.
            sslErrorHandler.cancel();
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded inside the same panel instead of being handed to another
            // app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.e("zck", "加载错误");
            // The flag is consumed only in onResume, so a failed panel is rebuilt the next time
            // the screen comes to the foreground.
            isloadError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.e("zck", "加载完成11111");
        }
    }

    /**
     * Opens an app either as an intent URI or in the in-app web screen; indept is true only when a
     * token fetch has failed.
     */
    private void openWebView(AppItem appItem, boolean indept) {
        final String url;
        String appUrl = appItem.getmAndroid();
        // Anything other than http, https or local URLs is treated as an intent URI; if parsing or
        // starting it throws, the app's download URL opens in the web screen instead.
        if (!appUrl.startsWith("http://") && !appUrl.startsWith("https://") && !appUrl.startsWith("local://")) {
            try {
                Intent breakfast = Intent.getIntent(appUrl);
                breakfast.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(breakfast);
            } catch (Exception e) {
                e.printStackTrace();
                NewNetAppWebViewActivity.launch(WorkPanelActivity.this, appItem.getName(), appItem.getAdownload());
            }
        } else {
            url = appUrl;
            String tmp_url = url;
            // Token and smartid placeholders become empty and %appid% becomes the app id; with
            // indept false the URL opens exactly as stored.
            if (indept) { // 替换url中的所有参数
                if (tmp_url.contains("%token%")) {
                    tmp_url = tmp_url.replace("%token%", "");
                }
                if (tmp_url.contains("%smartid%")) {
                    tmp_url = tmp_url.replace("%smartid%", "");
                }
                if (tmp_url.contains("%appid%")) {
                    tmp_url = tmp_url.replace("%appid%", appItem.getId());
                }
            }
            NewNetAppWebViewActivity.launch(WorkPanelActivity.this, appItem.getName(), tmp_url);
        }
    }

    @Override
    public void OnGridItemClick(int position, Object object) {
        if (object instanceof AppItem) {
            AppItem appItem = (AppItem) object;
            if (!TextUtils.isEmpty(appItem.getmAndroid()) &&
                    (appItem.getmAndroid().contains("%token%") || appItem.getmAndroid().contains("%smartid%"))) {// ==轻应用内嵌==
                // The result is handled in onEventRunEnd only while this screen is resumed,
                // because the GET_LITE_APP_TOKEN listener exists only between onResume and
                // onPause.
                AndroidEventManager.getInstance().pushEvent(EventCode.GET_LITE_APP_TOKEN, appItem);
            } else { // ==打开web页面==
                openWebView(appItem, false);
            }
        }
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        // The title's right button opens the full app center.
        startActivity(new Intent(WorkPanelActivity.this, AppCenterViewsActivity.class));
    }

    /**
     * Fetches a token for the panel's app id synchronously and fills it into a window URL
     * requested by that panel's page.
     */
    public void openNewWebView(final String url, PanelItem item) {
        String token = "";
        String tmp_url = "";
        AppItem appItem = new AppItem();
        appItem.setId(item.getId());
        Event event = AndroidEventManager.getInstance().runEvent(EventCode.GET_LITE_APP_TOKEN1,
                appItem);
        tmp_url = url;
        // When no token comes back, both replacements are skipped and the URL opens with its
        // placeholders still in it.
        if (event.getReturnParamAtIndex(0) != null) {
            token = (String) event.getReturnParamAtIndex(0);
            if (!TextUtils.isEmpty(tmp_url)) {
                if (tmp_url.contains("%token%")) {
                    tmp_url = tmp_url.replace("%token%", token);
                }
                if (tmp_url.contains("%appid%")) {
                    tmp_url = tmp_url.replace("%appid%", item.getId());
                }
            }
        }

        NewNetAppWebViewActivity.launch(WorkPanelActivity.this, "", tmp_url);
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        // This screen shows no back button in its title bar.
        ba.mAddBackButton = false;
        ba.mTitleTextStringId = R.string.work_panel_center;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCurrentActivity = true;
        addAndManageEventListener(EventCode.MENU_EVENT_GETTOKEN);
        addAndManageEventListener(EventCode.GET_LITE_APP_TOKEN);
        Handler handler = new Handler();
        // Runs 150 ms after resume; if both flags are set, initPanelData runs twice in this one
        // pass.
        handler.postDelayed(new Runnable() {
            public void run() {
                if(isloadError){
                    isloadError = false;
                    initPanelData();
                }
                if (delayUpdatePanel) {
                    delayUpdatePanel = false;
                    initPanelData();
                    getUserTokens();
                }

            }
        }, 150);

    }

    @Override
    protected void onPause() {
        // Removes the listeners added in onResume and marks the screen as background so panel
        // updates are deferred.
        super.onPause();
        isCurrentActivity = false;
        removeEventListener(EventCode.MENU_EVENT_GETTOKEN);
        removeEventListener(EventCode.GET_LITE_APP_TOKEN);
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int code = event.getEventCode();
        if (code == EventCode.UPDATE_MY_PANEL_LIST) {
            // In the foreground the panels rebuild and request tokens at once; otherwise the
            // rebuild waits for onResume.
            if (isCurrentActivity) {
                initPanelData();
                getUserTokens();
            } else {
                delayUpdatePanel = true;
            }
        } else if (code == EventCode.UPDATE_MY_LITE_APP_LIST) {
            initAppData();
        } else if (code == EventCode.getusertokens) {
            if (event.isSuccess()) {
                List<AppItem> list = (List<AppItem>) event.getReturnParamAtIndex(0);
                if (list != null && list.size() > 0) {
                    // Tokens are saved into panelList first, so a later rebuild uses them even if
                    // the reload below fails.
                    savePannelData(list);
                    for (final AppItem appItem : list) {
                        if (viewMap.get(appItem.getId()) != null) {
                            final WebView webview = viewMap.get(appItem.getId());
                            webview.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Calls the page's reloadPage function with the new token
                                    // placed inside single quotes.
                                    webview.loadUrl("javascript:reloadPage('" + appItem.getToken() + "')");
                                }
                            });
                        }
                    }
                }
            }
        } else if (code == EventCode.getsrvars) {
            if (event.isSuccess()) {
                // Return param 1 names the server variable and param 0 is its value; only
                // workpanel.url changes the edit entry, other keys are ignored.
                if (event.getReturnParamAtIndex(0) == null || event.getReturnParamAtIndex(1) == null) {
                    apps_set_tv.setVisibility(View.GONE);
                } else {
                    String s = (String) event.getReturnParamAtIndex(1);
                    if (s.equals("workpanel.url")) {
                        modifyPannelUrl = (String) event.getReturnParamAtIndex(0);
                        if (!TextUtils.isEmpty(modifyPannelUrl)) {
                            apps_set_tv.setVisibility(View.VISIBLE);
                        } else {
                            apps_set_tv.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                apps_set_tv.setVisibility(View.GONE);
            }

        } else if (code == EventCode.GET_LITE_APP_TOKEN) {
            // The run flag lets only one handler act on a token result, so one tap opens one
            // screen.
            if (!event.isHaveBeenRun()) {
                AppItem appItem = (AppItem) event.getParamAtIndex(0);
                String url = appItem.getmAndroid();
                String name = appItem.getName();
                if (event.isSuccess()) {
                    String token = (String) event.getReturnParamAtIndex(0);
                    // Placeholders are filled in the order token, smartid, appid; any URL not
                    // starting with http or https, local ones included, is treated as an intent
                    // URI.
                    if (url.contains("%token%")) {
                        url = url.replace("%token%", token);
                    }
                    if (url.contains("%smartid%")) {
                        url = url.replace("%smartid%", CharactorUtils.compositeSmartIdForUrlEncode());
                    }
                    if (url.contains("%appid%")) {
                        url = url.replace("%appid%", appItem.getId());
                    }
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        //打开内部应用或下载应用
                        try {
                            Intent breakfast = Intent.getIntent(url);
                            breakfast.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(breakfast);
                        } catch (Exception e) {
                            e.printStackTrace();
                            NewNetAppWebViewActivity.launch(WorkPanelActivity.this, name, appItem.getAdownload());
                        }
                    } else {//如果是http链接
                        NewNetAppWebViewActivity.launch(WorkPanelActivity.this, name, url);
                    }
                } else {
                    // On failure the URL still opens, with token and smartid placeholders emptied.
                    openWebView(appItem, true);
                }
                event.setHaveBeenRun(true);
            }
        } else if (code == EventCode.GET_LITE_APP_BANNER) {
            // Banners without an image are dropped; the banner is shown once any entry with an
            // image remains.
            if (event.isSuccess()) {
                bannerList = (List<BannerItem>) event.getReturnParamAtIndex(0);
                if (bannerList != null) {
                    Iterator<BannerItem> iterator = bannerList.iterator();
                    while (iterator.hasNext()) {
                        BannerItem item = iterator.next();
                        if (TextUtils.isEmpty(item.getImg())) {
                            iterator.remove();
                        } else {
                            vp_banner.setVisibility(View.VISIBLE);
                            group.setVisibility(View.VISIBLE);
                        }
                    }
                    // The dots array is sized before initBannerData fills it, and the surviving
                    // list is cached for later failures.
                    dots = new ImageView[bannerList.size()];
                    initBannerData(bannerList);
                    initViewPager();
                    saveBannerImgList(bannerList);
                }

            } else {
                // A failed request falls back to the cached banner list, and the banner hides when
                // that cache is empty.
                bannerList = getBannerImgList();
                if (bannerList != null && bannerList.size() > 0) {
                    vp_banner.setVisibility(View.VISIBLE);
                    group.setVisibility(View.VISIBLE);
                    dots = new ImageView[bannerList.size()];
                    initBannerData(bannerList);
                    initViewPager();
                } else {
                    vp_banner.setVisibility(View.GONE);
                    group.setVisibility(View.GONE);
                }
            }
        } else if (code == EventCode.MENU_EVENT_GETTOKEN) {
            // Return params are token, app id, Android URL and an extra value; the URL is taken
            // from the app id or the Android URL, whichever contains http or local, with the
            // Android URL winning.
            if (event.isSuccess() && !event.isHaveBeenRun()) {
                String token = (String) event.getReturnParamAtIndex(0);
                String appId = (String) event.getReturnParamAtIndex(1);
                String andriod = (String) event.getReturnParamAtIndex(2);
                String ext = (String) event.getReturnParamAtIndex(3);
                String url_tmp = "";
                if (!TextUtils.isEmpty(appId) && appId.contains("http") || appId.contains("local")) {
                    url_tmp = appId;
                }
                if ((!TextUtils.isEmpty(andriod) && andriod.contains("http")) || andriod.contains("local")) {
                    url_tmp = andriod;
                }
                String url = url_tmp;
                if (!TextUtils.isEmpty(url) && url.contains("%token%")) {
                    url = url.replace("%token%", token);
                }
                if (!TextUtils.isEmpty(url) && url.contains("%smartid%")) {
                    url = url.replace("%smartid%", CharactorUtils.compositeSmartIdForUrlEncode());
                }
                if (!TextUtils.isEmpty(url) && url.contains("%groupid%")) {
                    url = url.replace("%groupid%", appId);
                }

                // %groupid% is filled with the app id, while %appid% is always replaced with an
                // empty string.
                if (!TextUtils.isEmpty(url) && url.contains("%appid%")) {
                    url = url.replace("%appid%", "");
                }
                NewNetAppWebViewActivity.launch(WorkPanelActivity.this, "", url);
                event.setHaveBeenRun(true);
            }
        } else if (code == EventCode.LITEAPP_BADGE_CHANGE) {
             // The badge is written into the cached group list, then the grid redraws from its own
             // cache.
             LiteApp mliteApp =  (LiteApp) event.getParamAtIndex(0);
             if(mliteApp!=null) {
                 changeAppList(mliteApp);
                 // A badge of -2 is not saved to the application-level badge store.
                 if (mliteApp.getBadge() != -2) {
                    GCApplication.getInstance().saveLiteAppBadge(mliteApp.getAppId(), mliteApp.getBadge());
                 }
                 initAppData();
             }
        }
        // A login that completes is followed by refetching both lists, and server variables two
        // seconds later; the 2000 ms guard drops repeated logins close together.
        if (code == EventCode.IM_Login && GCApplication.isIMConnectionSuccess()) { // 连接成功进行轻应用同步通知
            if(ViewClickUtils.isPermitExecute(2000)) {
                LogUtil.e("zck_work","login----");
                AndroidEventManager.getInstance().pushEvent(EventCode.GET_MY_PANEL_LIST);
                AndroidEventManager.getInstance().pushEvent(EventCode.GET_MY_LITE_APP_LIST);
                AndroidEventManager.getInstance().pushEventDelayed(EventCode.getsrvars, 2000);
            }
        }
    }

    /**
     * The stored value is ';'-separated serialized groups, so "A;B;" yields two groups because
     * split drops trailing empty parts; blank values give an empty list.
     */
    public List<LiteAppGroup> getAppList() {
        String val = (String) SharedPreferenceManager.getSPValue(encryptKey, key, "");
        List<LiteAppGroup> groupList = new ArrayList<LiteAppGroup>();
        if(!TextUtils.isEmpty(val.trim())){
            String[] vglist = val.split(";");//分组列表
            for (String aVglist : vglist) {
                LiteAppGroup group = (LiteAppGroup) StringUitls.getObjectFromString(aVglist);
                groupList.add(group);
            }
        }
        return groupList;
    }

    //更改应用列表中的应用角标
    private void changeAppList(LiteApp liteApp){
        // Updates the badge of only the first app whose id matches and saves at once; without a
        // match nothing is written.
        List<LiteAppGroup> groupList = getAppList();
        Iterator<LiteAppGroup> iterator = groupList.iterator();
        while (iterator.hasNext()){
            LiteAppGroup item = iterator.next();
            List<AppItem> appList = item.getmAppList();
            for(AppItem appItem:appList){
                if(appItem != null && appItem.getId() != null && appItem.getId().equals(liteApp.getAppId())){
                    appItem.setBadge(liteApp.getBadge());
                    saveAppList(groupList);
                    return;
                }
            }
        }
    }

    /**
     * Serializes each group, appends ';' after each, and stores the result under encryptKey, in
     * the same form getAppList reads.
     */
    public void saveAppList(List<LiteAppGroup>groupList){
        StringBuffer sb = new StringBuffer();
        Iterator iterator = groupList.iterator();
        while (iterator.hasNext()){
            LiteAppGroup item = (LiteAppGroup) iterator.next();
            sb.append(StringUitls.getStringFromObject(item)+";");
        }
        sb.toString();
        SharedPreferenceManager.putSPValue(encryptKey,sb.toString());
    }

    /**
     * Copies fresh tokens into panelList by app id; ids missing from the result, or with null
     * tokens, keep their old token.
     */
    public void savePannelData(List<AppItem> list) {
        Map<String, String> map = new HashMap<String, String>();
        for (AppItem item : list) {
            map.put(item.getId(), item.getToken());
        }
        for (PanelItem pitem : panelList) {
            if (map.get(pitem.getId()) != null) {
                pitem.setToken(map.get(pitem.getId()));
            }
        }
        String json = new Gson().toJson(panelList);
        SharedPreferencesUtils.getInstance().setMyPanelList(json);
    }

    /**
     * Waits one second, then asks for tokens for every app id in appList except app_center; with
     * an empty list no request is pushed.
     */
    public void getUserTokens() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (appList != null && appList.size() > 0) {
                    List<String> arr = new ArrayList<String>();
                    for (AppItem item : appList) {
                        //除去app center
                        if (!item.getId().equals("app_center"))
                            arr.add(item.getId());
                    }
                    AndroidEventManager.getInstance().pushEvent(EventCode.getusertokens, arr);
                }

            }
        }, 1000);


    }

    /**
     * Rebuilds the page dots and the carousel image views for a new banner list.
     */
    private void initBannerData(List<BannerItem> bannerList) {
        group.removeAllViews();
        for (int i = 0; i < bannerList.size(); i++) {
            ImageView image = new ImageView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(10, 10);
            image.setLayoutParams(params);
            // With one banner, autoplay is stopped and the dots hidden; dots is never filled,
            // which is fine because initViewPager calls setImageBackground only for two or more
            // banners.
            if (bannerList.size() == 1) {
                handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
                handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                group.setVisibility(View.GONE);
            } else {
                dots[i] = image;
                if (i == 0) {
                    dots[i].setBackgroundResource(R.drawable.application_switch_c);
                } else {
                    dots[i].setBackgroundResource(R.drawable.application_switch_n);
                }
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                params1.leftMargin = params1.rightMargin = CommonUtils.dip2px(this, 3);
                group.addView(image, params1);
            }
        }
        // Two banners get four views (banner 0, 1, 0, 1), so the current page and the pages kept
        // on either side never need the same ImageView at once.
        if (bannerList.size() == 2) {
            initImageView(4, true);
        } else {
            initImageView(bannerList.size(), false);
        }
    }

    /**
     * 加载网络图片时,默认使用本地加载图片
     */
    private void initImageView(int imgCount, boolean hasTwoImgs) {
        // Creates one ImageView per page, decodes each stored image URL, and lets Glide load it,
        // showing a default picture until it arrives.
        ImageView imageView;
        String url;
        getCacheDir().getPath();
        for (int i = 0; i < imgCount; i++) {
            imageView = new ImageView(this);
            if (imgCount == 4 && hasTwoImgs) {
                url = URLDecoder.decode(bannerList.get(i % 2).getImg());
            } else {
                url = URLDecoder.decode(bannerList.get(i).getImg());
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(GCApplication.getApplication()).load(url).placeholder(R.drawable.default_pic).into(imageView);
            temp.add(imageView);
        }
        // The new views replace the old set in one step, after all of them are built.
        mImageViews.clear();
        for (ImageView image : temp) {
            mImageViews.add(image);
        }
        temp.clear();
    }


    //设置适配器
    private void initViewPager() {
        // The adapter is always replaced; autoplay starts only with two or more banners, while a
        // single banner is fixed with scrolling turned off.
        vp_banner.setAdapter(new MyAdapter());
        if (bannerList.size() > 1) {
            vp_banner.setCurrentItem(0, false);
            // The handler's page counter is reset to 0 so autoplay counts forward from the first
            // page.
            handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, 0, 0));
            setImageBackground(0);
            vp_banner.setScanScroll(true);
            handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
            // Only one delayed advance is ever pending; each one comes from the previous scroll
            // reaching idle, which keeps the loop going.
            handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
            vp_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Keeps the handler's counter in step with manual swipes, and maps the endless
                    // position to a dot: page 7 with 3 banners lights dot 1.
                    handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
                    if (bannerList.size() > 1)
                        setImageBackground(position % bannerList.size());
                }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Dragging removes the pending advance so autoplay never fights the user; when
                    // the pager settles to idle, the next advance is scheduled five seconds out.
                    switch (state) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                            handler.removeMessages(ImageHandler.MSG_UPDATE_IMAGE);
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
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
     * Highlights only dot i and resets all others; callers pass positions already reduced modulo
     * the banner count.
     */
    private void setImageBackground(int i) {
        for (int position = 0; position < dots.length; position++) {
            if (position == i) {
                dots[position].setBackgroundResource(R.drawable.application_switch_c);
            } else {
                dots[position].setBackgroundResource(R.drawable.application_switch_n);
            }
        }
    }

    /**
     * 用来存储缓存图片的uri和超链接的的集合
     * @param list 轮播图列表
     */
    public void saveBannerImgList(List<BannerItem>list) {
        // Writes each banner as serialized image, separator, serialized link, then ';', under the
        // banner key with the _encrypt suffix.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            sb.append(StringUitls.getStringFromObject(list.get(i).getImg()) + stringSplit +
                    StringUitls.getStringFromObject(list.get(i).getUrl()) + ";");
        }
        sb.toString();
        SharedPreferenceManager.putSPValue("bannerImglist"+
                GCApplication.getGoComIMConfig().getDomain()+
                GCApplication.getGoComIMConfig().getIP()+"_encrypt",sb.toString());
    }

    /**
     * Rebuilds banners from the cached string, falling back to the unsuffixed key in sp when the
     * first read is empty.
     */
    public List getBannerImgList(){
        String key = "bannerImglist"
                +GCApplication.getGoComIMConfig().getDomain()
                +GCApplication.getGoComIMConfig().getIP();
        String val = (String) SharedPreferenceManager.getSPValue(key+"_encrypt",key,"");
        if(TextUtils.isEmpty(val)){
            val = sp.getString("bannerImglist"
                    +GCApplication.getGoComIMConfig().getDomain()
                    +GCApplication.getGoComIMConfig().getIP(), "");
        }
        List<BannerItem> imgList = new ArrayList<BannerItem>();
        if(!TextUtils.isEmpty(val.trim())){
            String[] vglist = val.split(";");//分组列表
            for (String aVglist : vglist) {
                // An entry without the separator yields an empty link instead of failing.
                String[] member= aVglist.split(stringSplit);
                String img = (String) StringUitls.getObjectFromString(member[0]);
                String url = "";
                if(member.length>1)
                    url = (String) StringUitls.getObjectFromString(member[1]);
                BannerItem item = new BannerItem();
                item.setImg(img);
                item.setUrl(url);
                imgList.add(item);
            }
        }
        return imgList;
    }

    /**
     * Static so it holds no strong reference to the activity; the page counter lives here, and the
     * pager listener keeps it in step.
     */
    public static class ImageHandler extends Handler {
        /**
         * 请求更新显示的View。
         */
        public static final int MSG_UPDATE_IMAGE = 1;
        /**
         * 请求暂停轮播。
         */
        public static final int MSG_KEEP_SILENT = 2;
        /**
         * 请求恢复轮播。
         */
        public static final int MSG_BREAK_SILENT = 3;
        /**
         * 记录最新的页号，当用户手动滑动时需更新当前页号。
         */
        public static final int MSG_PAGE_CHANGED = 4;

        // 轮播间隔时间
        public static final long MSG_DELAY = 5000;

        /**
         * Endless page index: each advance adds one, and manual swipes overwrite it through
         * MSG_PAGE_CHANGED.
         */
        private int currentItem = 0;

        private WeakReference<WorkPanelActivity> weakReference;

        protected ImageHandler(WeakReference<WorkPanelActivity> reference) {
            weakReference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages left in the queue after the activity is collected are dropped here.
            WorkPanelActivity act = weakReference.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_IMAGE:
                    // Advancing one page triggers onPageSelected and then the idle state, which
                    // schedules the next advance.
                    currentItem++;
                    act.vp_banner.setCurrentItem(currentItem);
                    break;
                case MSG_KEEP_SILENT:
                    //只要页面处于拖拽或者滑动中状态，都不会进行轮播。
                    break;
                case MSG_BREAK_SILENT:
                    // Restarting autoplay only schedules the next advance; it does not move the
                    // page right away.
                    act.handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    currentItem = msg.arg1;
                    break;
            }
        }
    }

    /**
     * Reports an endless page count and maps each position onto mImageViews by modulo, so the
     * carousel wraps forever.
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
        public Object instantiateItem(final View container, int position) {
            try {
                // Position 7 with 3 views shows view 1; with an empty list the modulo throws, is
                // caught below, and the banner is hidden.
                final int urlPosition = position % mImageViews.size();
                final ImageView imageView = mImageViews.get(urlPosition);
                // A view may still belong to another page, so it is detached before being added
                // again.
                ViewParent vp = imageView.getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(imageView);
                }
                ((ViewPager) container).addView(imageView, 0);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemUtils.isNetworkAvailable(WorkPanelActivity.this)) {
                            if (bannerList.size() == 2) {
                                // With two banners the four views map back by index modulo 2: view
                                // 3 opens banner 1.
                                if (bannerList.get((urlPosition % mImageViews.size()) % 2).getUrl() != null) {
                                    String url = URLDecoder.decode(bannerList.get((urlPosition % mImageViews.size()) % 2).getUrl());
                                    if (url.contains("%token%") || url.contains("%smartid%")) {
                                        mEventManager.pushEvent(EventCode.MENU_EVENT_GETTOKEN, "", "", url, "");
                                    } else {
                                        NewNetAppWebViewActivity.launch(WorkPanelActivity.this, "", url);
                                    }
                                }
                            } else {
                                if (bannerList.get(urlPosition % mImageViews.size()).getUrl() != null) {
                                    String url = URLDecoder.decode(bannerList.get(urlPosition % mImageViews.size()).getUrl());
                                    if (url.contains("%token%") || url.contains("%smartid%")) {
                                        mEventManager.pushEvent(EventCode.MENU_EVENT_GETTOKEN, "", "", url, "");
                                    } else {
                                        NewNetAppWebViewActivity.launch(WorkPanelActivity.this, "", url);
                                    }
                                }
                            }
                        } else {
                            ToastManager.getInstance(WorkPanelActivity.this).show("网络中断!");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty image list hides the banner and dots and returns null.
            if (mImageViews.size() != 0) {
                return mImageViews.get(position % mImageViews.size());
            } else {
                vp_banner.setVisibility(View.GONE);
                group.setVisibility(View.GONE);
                return null;
            }
        }

        /**
         * Pages are never removed here; instantiateItem detaches and reuses the views instead.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops every panel WebView, blanks it, and clears its history and cache, including files
     * cached on disk.
     */
    public void clearWebview() {
        if (!viewMap.isEmpty()) {

            for (WebView v : viewMap.values()) {
                if(v == null)
                    continue;
                v.stopLoading();
                v.loadUrl("about:blank");
                v.clearHistory();
                v.clearCache(true);
            }
        }
    }
}
