/*
 * Lets the user pick a nearby place on an AMap 2D map and then either send it as a location or
 * send a map screenshot. Once GPS is on, init wires up the views and the map, and the map asks
 * this activity for a single location fix. Each fix or finished camera move sets curLp, starts a
 * reverse geocode that enables keyword search, and may start a paged POI search within 2000 m of
 * curLp. Results fill the list, with the first item selected. Scrolling to the end loads more
 * pages, and tapping an item moves the camera there without searching again.
 */
package com.garbenor.gocom.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.personal_center.ConnectBaseActivity;
import com.garbenor.gocom.adapter.POIListAdapter;
import com.garbenor.gocom.improtocol.POIItemWrap;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.utils.AMapUtil;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**附近地址搜索*/
public class POIAroundSearchActivity extends ConnectBaseActivity implements PoiSearch.OnPoiSearchListener,
        LocationSource, AMapLocationListener,
        AdapterView.OnItemClickListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnCameraChangeListener, AbsListView.OnScrollListener {

    private AMap aMap;
    private ProgressDialog progDialog = null;// 搜索时进度条

    private PoiResult poiResult; // poi返回的结果
    private List<PoiItem> poiItems;// 当前页的poi结果
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private LatLonPoint curLp = null;
    private ListView poiListView = null;
    /**
     * Pipe-separated POI category names passed as the type filter of every nearby search, so all
     * of these categories are searched together under an empty keyword.
     */
    private String deepType = "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务"
            + "|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务"
            + "|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施";

    protected ImageView clearKey;
    /**
     * Upper bound on items per results page; each page is appended to the adapter, so the list
     * grows in steps of at most 30.
     */
    private static final int PAGE_SIZE = 30;
    private POIListAdapter adapter = null;

    private AbsoluteLayout absoluteLayout = null;

    /**
     * Adapter position of the item currently flagged as selected; onItemClick unflags this index
     * before flagging the tapped one, so it must stay within the adapter's current range.
     */
    private int curIndex = 0;

    /**
     * Set by the touch listener on the map overlay and cleared at the end of every camera-finish
     * callback, so only camera moves that follow a touch count as user-driven.
     */
    private boolean isClickMap = false;// 判断是点击的地图还是地标
    /**
     * Set when a location fix arrives while isClickMap is true, so the next zoom-changing camera
     * move still runs a search it would otherwise skip.
     */
    private boolean isClickLocationIcon = false;
    private boolean isFirst = true;// 是否首次获取地图中心位置
    private boolean isZoomInit = true;// 地图视界是否是初始化状态
    private float lastZoom = 0;// 最后的地图级别

    private String curCity = null;
    private TextView sendBtn = null;

    private PoiItem selectPoiItem = null;// 选中的poiItem

    private LinearLayout backArea = null;

    protected LinearLayout waitingPanel;

    protected TextView mSearch;// 搜索按钮
    protected EditText searchEditText;// 搜索框内容

    private ProgressBar progressBar = null;

    private ImageView pinImg = null;// 选点标志
    private Animation translateAnimation = null;

    /**
     * True until the first pre-draw pass has placed the pin image; after that the pre-draw
     * listener does nothing.
     */
    private boolean hasMeasured = true;

    private Handler handler = new Handler();

    private String appId;
    private String type;
    private String key;

    private boolean isLocationSuccess = false;

    private LatLonPoint locationLatlng = null;// 我的经纬度

    /**
     * Marks that the next results page is the first page of a new search, so the list is scrolled
     * back to the top only then and not when later pages are appended.
     */
    private boolean isRefresh = false;// 是否是搜索触发的第一次

    private boolean isShareLocation = false;// 是否共享位置

    /**
     * Holds the wrapped items built from the latest results page before they are appended to the
     * adapter.
     */
    private List<POIItemWrap> onePagelist = null;

    // 截图图片文件目录
    private static final String GOCOM_MAP_SCREENSHOT = "/gocom_map_pic";
    // 打开定位设置
    private int REQUEST_CODE_LOCATION_SETTINGS = 10000;
    // 来源Activity
    private String sourceClass;
    // 地图子功能
    private UiSettings mUiSettings;//定义一个UiSettings对象

    // POI搜索
    private PoiSearch poiSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_poi_around_search);

        SystemUtils.setStatusBar(this);

        appId = getIntent().getStringExtra("appid");
        type = getIntent().getStringExtra("type");
        key = getIntent().getStringExtra("key");
        isShareLocation = getIntent().getBooleanExtra("location_share", false);

        // When the caller gives no source class, a fixed placeholder string is used, so the
        // screenshot event always carries a non-null value.
        sourceClass = getIntent().getExtras().getString("sourceClass");
        if (sourceClass == null) {
            sourceClass = "sourceClass";
        }

        // Views and map are only set up once GPS is on; otherwise the dialog either sends the user
        // to settings, with setup done in onActivityResult, or closes the activity.
        gpsIsOpen(); // 开启定位
    }


    // GPS是否开启，未开启时提示前往设置
    public void gpsIsOpen() {
        if (!AppUtils.isGPSOPen(this)) {
            // The dialog cannot be dismissed by touching outside it or by the back key, so the
            // user must choose between opening settings and leaving.
            CustomDialog.Builder builder = new CustomDialog.Builder(this, 1);
            builder.setMessage(GCApplication.getInstance().getString(R.string.app_name) + "不能确定你的位置，请在设置动打开GPS");
            builder.setPositiveButton("前往设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The request code lets onActivityResult recognise the return from the
                            // location settings screen and check GPS again.
                            startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
                        }
                    });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            finish();
                        }
                    });

            CustomDialog mGpsAlertDialog = builder.create();
            mGpsAlertDialog.setCanceledOnTouchOutside(false);
            mGpsAlertDialog.setCancelable(false);
            mGpsAlertDialog.show();
        } else {
            init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        waitingPanel = (LinearLayout) findViewById(R.id.wating_panel);

        clearKey = (ImageView) findViewById(R.id.ivClear);
        clearKey.setOnClickListener(this);

        mSearch = (TextView) findViewById(R.id.btnSearch);
        // Search button and box start disabled; a reverse geocode result enables the button, and
        // the first location fix enables the box.
        mSearch.setEnabled(false);
        mSearch.setOnClickListener(this);

        searchEditText = (EditText) findViewById(R.id.etSearch);
        searchEditText.setEnabled(false);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the box opens the keyword search screen instead of accepting typing,
                // but only when there is a network, a known own location and a city code from
                // reverse geocoding. Otherwise focus is dropped so a later tap can try again.
                if (hasFocus) {
                    if (SystemUtils.isNetworkAvailable(POIAroundSearchActivity.this)) {
                        if (locationLatlng != null && curCity != null) {
                            Intent intent = new Intent(POIAroundSearchActivity.this, POIKeySearchActivity.class);
                            intent.putExtra("city", curCity);
                            intent.putExtra("point", locationLatlng);
                            startActivityForResult(intent, 100);
                        } else {
                            searchEditText.clearFocus();
                            ToastManager.getInstance(getApplicationContext()).show(R.string.no_search_location);
                        }
                    } else {
                        searchEditText.clearFocus();
                    }
                }
            }
        });

        pinImg = (ImageView) findViewById(R.id.pin_img);
        // 创建Tween动画，定义图片的移动
        translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                -2);
        translateAnimation.setDuration(500);

        backArea = (LinearLayout) findViewById(R.id.back_area);
        backArea.setOnClickListener(this);

        sendBtn = (TextView) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);

        absoluteLayout = (AbsoluteLayout) findViewById(R.id.red_point_linear);

        absoluteLayout.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {


                    @Override
                    public boolean onPreDraw() {
                        if (hasMeasured) {
                            int width = absoluteLayout.getMeasuredWidth();
                            int height = absoluteLayout.getMeasuredHeight();

                            // 选点标志放在布局中心，底部对准中心点
                            pinImg.setX(width / 2 - pinImg.getMeasuredWidth() / 2);
                            pinImg.setY(height / 2 - pinImg.getMeasuredHeight());

                            hasMeasured = false;
                        }
                        // Returning true lets the current frame draw; the measured flag limits the
                        // repositioning to the first pass.
                        return true;
                    }
                });

        absoluteLayout.setOnTouchListener(new View.OnTouchListener() {// 设置触碰监听事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isClickMap = true;
                // Returning false leaves the touch for the map underneath, so dragging and zooming
                // still work while the touch is recorded.
                return false;
            }
        });

        poiListView = (ListView) findViewById(R.id.poiList);
        poiListView.setOnItemClickListener(this);
        adapter = new POIListAdapter(this);
        poiListView.setAdapter(adapter);
        poiListView.setOnScrollListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Map setup runs only once, because init can run a second time after the user returns from
        // the GPS settings screen.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            setUpMap();

            mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
            mUiSettings.setScaleControlsEnabled(false);
            mUiSettings.setZoomControlsEnabled(false);
        }

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_area:
                finish();
                break;
            case R.id.ivClear: // 清除内容
                searchEditText.setText(null);
                break;
            case R.id.send_btn:
                if (isShareLocation) { //截取地图
                    // In sharing mode a screenshot is only taken once at least one nearby place is
                    // listed, so selectPoiItem has normally been set by the first results page.
                    if (adapter.getCount() == 0) {
                        ToastManager.getInstance(getApplicationContext()).show(R.string.select_location_tip);
                    } else {
                        screenShot();
                    }
                } else {
                    if (selectPoiItem != null) {
                        // 发送位置信息
                        AndroidEventManager.getInstance().runEvent(EventCode.SEND_MY_LOCATION, selectPoiItem, appId,
                                type, key);
                        finish();
                    } else {
                        ToastManager.getInstance(getApplicationContext()).show(R.string.error_location);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 200 is read as a place chosen on the keyword search screen. Its point
        // becomes the new search centre when present, and the camera is moved there after the
        // search starts.
        if (resultCode == 200) {
            searchEditText.clearFocus();
            PoiItem poiItem = (PoiItem) data.getParcelableExtra("item");
            if (poiItem.getLatLonPoint() != null) {
                curLp = poiItem.getLatLonPoint();
            }
            doSearchQuery();
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(AMapUtil
                    .convertToLatLng(curLp)));
        } else if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            if (AppUtils.isGPSOPen(this)) {
                init();
            }
        }
    }

    /*
     * 功能:对地图进行截屏
     */
    public void screenShot() {
        // Clears overlays from the map before the capture is requested.
        aMap.clear();
        // 截图回调函数
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

                if (null == bitmap) {
                    return;//bitmap为null，直接返回
                }
                // Screenshots go into a fixed folder under external storage, which is created on
                // first use.
                String longBmpPath = Environment
                        .getExternalStorageDirectory() + GOCOM_MAP_SCREENSHOT;

                File foder = new File(longBmpPath);
                if (!foder.exists()) {
                    foder.mkdirs();
                }

                // 截图保存的文件名
                String longBmpName = longBmpPath + "/map_" + dateFormat.format(new Date()) + ".png";

                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(longBmpName);
                    boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    StringBuffer buffer = new StringBuffer();
                    if (isSuccess) {
                        buffer.append("截屏成功 ");
                    } else {
                        buffer.append("截屏失败 ");
                    }

                    // 发送截屏图片留言
                    if (SystemUtils.isNetworkAvailable(POIAroundSearchActivity.this)) {
                        AndroidEventManager.getInstance().pushEvent(EventCode.SEND_LOCATION_INFO,
                                longBmpName, selectPoiItem, aMap.getCameraPosition().zoom, sourceClass);
                        finish();
                    }
                } catch (FileNotFoundException e) {
                    // Only failure to open the output file produces a toast; flush and close
                    // errors are just printed.
                    e.printStackTrace();
                    ToastManager.getInstance(getApplicationContext()).show("截屏失败");
                }
            }
        });
    }


    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_bluedot1)); // 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 180));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        // Registering this activity as the location source makes the map call activate, and
        // setMyLocationEnabled(true) below turns the location layer on.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // Camera-finish callbacks drive the reverse geocode and the nearby search whenever the map
        // stops moving.
        aMap.setOnCameraChangeListener(this);
    }


    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Without a network the fix is ignored, so the blue dot, curLp and the search box stay
        // unchanged.
        if (!SystemUtils.isNetworkAvailable(this)) {
            return;
        }

        if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);// 显示系统小蓝点

            // The fix becomes both the search centre and the user's own location, which is later
            // passed to the keyword search screen.
            isLocationSuccess = true;
            LatLng latLng = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
            curLp = AMapUtil.convertToLatLonPoint(latLng);
            locationLatlng = curLp;

            if (isClickMap) {
                isClickLocationIcon = true;
            }
            searchEditText.setEnabled(true);
            // Only one fix is used. Stopping and destroying the client here makes location
            // one-shot, and because the client is nulled, any later activate call builds a new
            // one.
            deactivate();
            point = aMap.getProjection().toScreenLocation(latLng);

            // The map zooms to level 17 only on the first fix, so later fixes keep the zoom the
            // user chose.
            if (isZoomInit) {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(17));// 设置缩放比例为17
                isZoomInit = false;
            }

            // Reverse geocoding the fix fills curCity, which the keyword search screen needs.
            getAddress(curLp);
        }
    }

    private Point point = null;

    private GeocodeSearch geocoderSearch;// 地理编码查询类

    /**
     * 响应逆地理编码
     */
    public void getAddress(LatLonPoint latLonPoint) {
        // Reverse geocode within a 200 m radius using AMap coordinates; the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!SystemUtils.isNetworkAvailable(this)) {
            return;
        }

        // The map centre, which is where the pin points, becomes the new search centre, and it is
        // reverse geocoded on every finished move.
        LatLng center = cameraPosition.target;
        curLp = new LatLonPoint(center.latitude, center.longitude);
        getAddress(curLp);

        // The first finished move always searches. Later moves search only after a touch: a zoom
        // change updates lastZoom and searches only if a fix arrived during the touch, while a
        // move at the same zoom (a drag) bounces the pin and searches. For example, pinching from
        // 17 to 18 gives no search, and dragging at 18 gives one.
        if (isFirst) { // 首次进入状态
            isFirst = false;
            doSearchQuery();
            lastZoom = cameraPosition.zoom;
        } else { // 用户拖动地图后的响应
            if (isClickMap) {
                if (lastZoom != cameraPosition.zoom) {
                    lastZoom = cameraPosition.zoom;
                    if (isClickLocationIcon) {
                        doSearchQuery();
                        isClickLocationIcon = false;
                    }
                } else {
                    pinImg.startAnimation(translateAnimation);
                    doSearchQuery();
                }
            }
        }
        // Cleared here so a later camera move not started by a touch, such as the one started by a
        // list tap, does not search.
        isClickMap = false;
    }


    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // Every new search resets paging to page 0, empties the list and hides it behind the
        // progress bar until results arrive.
        isRefresh = true;
        currentPage = 0;
        adapter.clearList();
        progressBar.setVisibility(View.VISIBLE); // 显示加载进图条
        poiListView.setVisibility(View.GONE);
        // Clears any map click listener while the search runs.
        aMap.setOnMapClickListener(null);// 进行poi搜索时设置为null。
        query = new PoiSearch.Query("", deepType, "");// 第一个参数表示所要搜索的问题查询，默认为空，第二个参数表示poi搜索类型
        query.setPageSize(PAGE_SIZE);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // No request is sent until a search centre exists.
        if (curLp != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(curLp, 2000, true));// 设置搜索区域为以curLp点为圆心，其周围2000米范围
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 下一页查询
     */
    private void nextPageQuery(int pagenum) {
        // Reuses the query and search object built by doSearchQuery, so that method must have run
        // first. currentPage already counts the loaded pages, so it names the next page: after
        // page 0 loads, currentPage is 1 and page 1 is requested.
        query.setPageNum(pagenum);
        poiSearch.searchPOIAsyn();// 异步搜索
    }


    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        progressBar.setVisibility(View.GONE);

        // 1000 表示成功
        if (rCode == 1000) {
            // Results are used only when their query equals the current query, so results for a
            // query that has since been replaced are ignored.
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    poiItems = poiResult.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        // currentPage rises only when a page has items, so an empty page leaves
                        // the next request pointing at the same page.
                        currentPage++;
                        onePagelist = new ArrayList<POIItemWrap>();
                        for (int i = 0; i < poiItems.size(); i++) {
                            if (i == 0) {
                                // Only the first item of a fresh list is flagged and becomes the
                                // selected place; items of appended pages start unflagged.
                                if (adapter.getCount() == 0) {
                                    onePagelist.add(new POIItemWrap(poiItems.get(i), true));
                                    selectPoiItem = poiItems.get(i);
                                    curIndex = 0;
                                } else {
                                    onePagelist.add(new POIItemWrap(poiItems.get(i), false));
                                }
                            } else {
                                onePagelist.add(new POIItemWrap(poiItems.get(i), false));

                            }
                        }
                        adapter.appendPoiList(onePagelist);

                        poiListView.setVisibility(View.VISIBLE);

                        if (isRefresh) {
                            poiListView.setSelection(0);
                            isRefresh = false;
                        }

                    } else {
                        // An empty first page means nothing was found, while an empty later page
                        // means paging has reached the end.
                        if (adapter.getCount() == 0) {
                            ToastManager.getInstance(getApplicationContext()).show(R.string.no_result);

                        } else if (adapter.getCount() > 0) {
                            ToastManager.getInstance(getApplicationContext()).show(R.string.no_more_result);
                        }
                    }
                }
            } else {
                ToastManager.getInstance(getApplicationContext()).show(R.string.no_result);
            }
        } else if (rCode == 1101) {
            ToastManager.getInstance(getApplicationContext()).show(R.string.error_network);
        } else if (rCode == 1002
                || rCode == 1008
                || rCode == 1013) {
            ToastManager.getInstance(getApplicationContext()).show(R.string.error_key);
        } else {
            ToastManager.getInstance(getApplicationContext()).show(getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing the touch flag keeps the camera move below from starting a new search, which
        // would replace the list the user is choosing from.
        isClickMap = false;
        ((POIItemWrap) adapter.getItem(curIndex)).setFlag(false);
        ((POIItemWrap) adapter.getItem(position)).setFlag(true);
        adapter.notifyDataSetChanged();
        curIndex = position;
        PoiItem item = ((POIItemWrap) parent.getAdapter().getItem(position)).getItem();
        LatLng latLng = AMapUtil.convertToLatLng(item.getLatLonPoint());
        selectPoiItem = item;
        // Moving the camera to the item over 1000 ms also fires onCameraChangeFinish, which
        // updates curLp and reverse geocodes the point without searching.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 1000,
                new AMap.CancelableCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is always replaced, but a client is only built when none exists, so
        // repeated calls do not start a second location request.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位，定位成功后在onLocationChanged中停止
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Nulling the listener before the client stops means any fix delivered afterwards is
        // ignored by onLocationChanged.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client if the activity closes before a fix arrives.
        deactivate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == SCROLL_STATE_IDLE){
            // When scrolling stops with the last row visible, the next results page is requested.
            if(poiListView.getLastVisiblePosition() == poiListView.getCount() - 1){
                nextPageQuery(currentPage);
            }
        }
    }


    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null) {
                // The city code, not the city name, is stored and later passed to the keyword
                // search screen, and a successful reverse geocode enables the search button.
                curCity = result.getRegeocodeAddress().getCityCode();
                mSearch.setEnabled(true);
            } else {
                ToastManager.getInstance(getApplicationContext()).show(R.string.no_result);
            }

        } else if (rCode == 1101) {
            ToastManager.getInstance(getApplicationContext()).show(R.string.error_network);
        } else if (rCode == 1002
                || rCode == 1008
                || rCode == 1013) {
            ToastManager.getInstance(getApplicationContext()).show(R.string.error_key);
        } else {
            ToastManager.getInstance(getApplicationContext()).show(getString(R.string.error_other) + rCode);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }
}
