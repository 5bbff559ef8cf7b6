/*
 * Shows a target place on an AMap 2D map and offers to hand navigation to an installed map app.
 * onCreate reads the target coordinates, zoom and an address string from the intent, and init
 * builds the views, the marker and the map. The first location fix, received through the
 * LocationSource/AMapLocationListener pair, is stored in latLng and ends location updates. The
 * navigation button checks which of two map packages are installed and opens a sliding drawer
 * listing them. Choosing one builds a deep-link URI from the target and, for the BAIDU entry, the
 * stored fix.
 */
package com.garbenor.gocom.activity.message_center;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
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
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.gocom.zhixuntong.R;
import com.garbenor.gocom.activity.personal_center.ConnectBaseActivity;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示地图页面
 */

public class ShowMapActivity extends ConnectBaseActivity implements LocationSource, AMapLocationListener, View.OnClickListener {
    private AMap aMap;
    /**
     * x is passed as the first LatLng argument (latitude), and y as the second (longitude).
     */
    private double x;
    private double y;
    /**
     * Zoom level passed to zoomTo in setUpMap; it is 0 when the intent has no scale extra.
     */
    private float scale;
    private Point point = null;
    private boolean isClickMap = false;
    private boolean isClickLocationIcon = false;
    private LinearLayout backArea = null;
    private LinearLayout gaodeMapView;
    private LinearLayout baiduMapView;
    private Button navigationBtn;
    private TextView locationTitle;
    private TextView locationAdr;
    private SlidingDrawer sd;
    private Button cancelBtn;//取消按钮
    private ImageView gaodeIcon;
    private TextView gaodeName;
    private ImageView baiduIcon;
    private TextView baiduName;
    private Handler handler = new Handler();
    private boolean isLocationSuccess = false;
    /**
     * Expected form is "title||detail", and init and onClick both split it on the literal "||".
     */
    private String adressStr = "";
    /**
     * Stays true until the first onLocationChanged call, which therefore never forwards the fix to
     * the map's location layer. Every later call forwards it.
     */
    private boolean autoLocation = true;
    private UiSettings mUiSettings;
    private LinearLayout mapContainer = null;
    private View cutOffLine = null;
    private LinearLayout noMapAppTip = null;
    private static final String GAODE = "gaode";
    private static final String BAIDU = "baidu";
    /**
     * Index 0 is looked up under the GAODE key and index 1 under the BAIDU key in getMapAppList,
     * so their order matters.
     */
    private String[] packageArray = new String[]{
            "com.autonavi.minimap",
            "com.baidu.BaiduMap"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_showmap);
        SystemUtils.setStatusBar(this);
        // A missing extra yields 0, which places the marker at latitude 0, longitude 0.
        x = Double.valueOf(getIntent().getDoubleExtra("x", 0));
        y = Double.valueOf(getIntent().getDoubleExtra("y", 0));
        scale = Float.valueOf(getIntent().getFloatExtra("scale", 0));
        adressStr = getIntent().getStringExtra("adress");
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        backArea = (LinearLayout) findViewById(R.id.back_area);
        backArea.setOnClickListener(this);
        navigationBtn = (Button) findViewById(R.id.navigation_btn);
        navigationBtn.setOnClickListener(this);
        locationTitle = (TextView) findViewById(R.id.location_title);
        locationAdr = (TextView) findViewById(R.id.location_detail_adr);
        // Example: "Cafe||12 Main St" gives title "Cafe" and detail "12 Main St". "Cafe" alone, or
        // "Cafe||null", hides the detail line.
        String[] adressStrArr = adressStr.split("\\|\\|");
        locationTitle.setText(adressStrArr[0] + "");
        if (adressStrArr.length > 1 && !adressStrArr[1].equals("null")) {
            locationAdr.setVisibility(View.VISIBLE);
            locationAdr.setText(adressStrArr[1]);
        } else {
            locationAdr.setVisibility(View.GONE);
        }
        sd = (SlidingDrawer) findViewById(R.id.sd);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        //高德地图Icon区
        gaodeMapView = (LinearLayout) findViewById(R.id.gaode_map);
        gaodeMapView.setOnClickListener(this);
        gaodeIcon = (ImageView) findViewById(R.id.gaode_icon);
        gaodeName = (TextView) findViewById(R.id.gaode_name);
        //百度地图Icon区
        baiduMapView = (LinearLayout) findViewById(R.id.baidu_map);
        baiduMapView.setOnClickListener(this);
        baiduIcon = (ImageView) findViewById(R.id.baidu_icon);
        baiduName = (TextView) findViewById(R.id.baidu_name);
        //分割线
        cutOffLine = findViewById(R.id.cut_off_line);
        //手机未安装可用地图时提示
        noMapAppTip = (LinearLayout) findViewById(R.id.no_map_app);
        // Returning true consumes every touch on the tip, so touches never reach the map or the
        // drawer beneath it.
        noMapAppTip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The map, its camera, the marker and the UI controls are set up only while aMap is still
        // null, and setUpMap needs aMap to be assigned first.
        if (aMap == null) {
            aMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            setUpMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setScaleControlsEnabled(false);//设置比例尺不显示
            mUiSettings.setZoomControlsEnabled(false);//设置缩放按钮不显示
        }
        mapContainer = (LinearLayout) findViewById(R.id.map_container);
        // Closes an open drawer when the map area is touched, but returns false so the map still
        // handles the same gesture.
        mapContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sd.isOpened()) {
                    sd.animateClose();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The destination name is the title part of adressStr. For "Cafe||12 Main St" it is
        // "Cafe".
        String[] adressStrArr = adressStr.split("\\|\\|");
        String adressName = adressStrArr[0] + "";
        switch (id) {
            case R.id.back_area:
                this.finish();
                break;
            case R.id.navigation_btn:
                // Each key is always present in the map. A null value means that package is not
                // installed, which is why get is checked for null rather than for a missing key.
                Map<String, MapAppInfo> appMap = getMapAppList();
                MapAppInfo appInfo4GaoDe = appMap.get(GAODE);
                MapAppInfo appInfo4Baidu = appMap.get(BAIDU);
                if (appInfo4GaoDe == null && appInfo4Baidu == null) {
                    noMapAppTip.setVisibility(View.VISIBLE);
                    gaodeMapView.setVisibility(View.GONE);
                    baiduMapView.setVisibility(View.GONE);
                } else {
                    noMapAppTip.setVisibility(View.GONE);
                    if (appInfo4GaoDe != null) {
                        gaodeMapView.setVisibility(View.VISIBLE);
                        gaodeIcon.setImageDrawable(appInfo4GaoDe.getIcon());
                        gaodeName.setText(appInfo4GaoDe.getAppName());
                    } else {
                        gaodeMapView.setVisibility(View.GONE);
                    }
                    if (appInfo4Baidu != null) {
                        baiduMapView.setVisibility(View.VISIBLE);
                        baiduIcon.setImageDrawable(appInfo4Baidu.getIcon());
                        baiduName.setText(appInfo4Baidu.getAppName());
                    } else {
                        baiduMapView.setVisibility(View.GONE);
                    }
                }
                // The divider is shown only when both entries are visible, since it separates the
                // two rows.
                if (appInfo4GaoDe != null && appInfo4Baidu != null) {
                    cutOffLine.setVisibility(View.VISIBLE);
                } else {
                    cutOffLine.setVisibility(View.GONE);
                }
                if (!sd.isOpened()) {
                    sd.animateOpen();
                }
                break;
            case R.id.gaode_map:
                if (SystemUtils.isNetworkAvailable(this)) {
                    // Passes "0" for both dev and style, and uses x and y as the destination
                    // latitude and longitude.
                    goToGaoDeMap("gocom", adressName, String.valueOf(x), String.valueOf(y), "0", "0");
                }
                break;
            case R.id.baidu_map:
                // The BAIDU route starts from the stored fix, so nothing happens until
                // onLocationChanged has set latLng.
                if (SystemUtils.isNetworkAvailable(this) && latLng != null) {
                    goBaiDuDeMap(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), adressName, String.valueOf(x), String.valueOf(y));
                }
                break;
            case R.id.cancel_btn:
                if (sd.isOpened()) {
                    sd.animateClose();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调用百度地图进行导航
     *
     * @param selfLat 导航起点纬度
     * @param selfLng 导航起点经度
     * @param endName 终点名称
     * @param endLat  导航终点纬度
     * @param endLng  导航终点经度
     */
    public void goBaiDuDeMap(String selfLat, String selfLng, String endName, String endLat, String endLng) {
        Intent i = new Intent();
        try {
            // Origin uses the current fix and destination uses the target, both declared as gcj02
            // coordinates. The names and values are joined into the query without escaping.
            i.setData(Uri.parse("baidumap://map/direction?" +
                    "origin=name:我的位置|latlng:" + selfLat + "," + selfLng
                    + "&destination=name:" + endName + "|latlng:" + endLat + "," + endLng
                    + "&mode=transit&sy=3&index=0&target=1&coord_type=gcj02"));
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用高德地图进行导航
     *
     * @param sourceApplication 第三方调用应用名称
     * @param poiName           终点名称，可选
     * @param lat               终点纬度
     * @param lon               终点经度
     * @param dev               是否偏移
     * @param style             导航方式
     */
    public void goToGaoDeMap(String sourceApplication, String poiName, String lat, String lon, String dev, String style) {
        try {
            StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=");
            stringBuffer.append(sourceApplication);
            if (!TextUtils.isEmpty(poiName)) {
                stringBuffer.append("&poiname=");
                stringBuffer.append(poiName);
            }
            stringBuffer.append("&lat=").append(lat)
                    .append("&lon=").append(lon)
                    .append("&dev=").append(dev)
                    .append("&style=").append(style);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
            // Limits the intent to the package stored as packageArray[0], so no other app can
            // receive it.
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断手机是否安装了 packageArray 中的地图应用
     *
     * @return 以 GAODE、BAIDU 为键的应用信息，未安装的为 null
     */
    public Map<String, MapAppInfo> getMapAppList() {
        MapAppInfo appInfo4GaoDe;
        MapAppInfo appInfo4Baidu;
        Map<String, MapAppInfo> mapAppList = new HashMap<>();
        // Each call to isAppInstalled queries the full installed-package list again.
        appInfo4GaoDe = isAppInstalled(packageArray[0]);
        appInfo4Baidu = isAppInstalled(packageArray[1]);
        mapAppList.put(GAODE, appInfo4GaoDe);
        mapAppList.put(BAIDU, appInfo4Baidu);
        return mapAppList;
    }

    /**
     * 判断该包名的应用是否在手机中安装
     *
     * @param packageName 要判断应用的包名
     * @return 已安装时返回应用信息，否则返回 null
     */
    public MapAppInfo isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        // Walks the whole list, even after a match. Only an exact package-name match fills
        // mapAppInfo with name, version and icon.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        MapAppInfo mapAppInfo = null;
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                PackageInfo packageInfo = pinfo.get(i);
                if (packageName.equals(packageInfo.packageName)) {
                    mapAppInfo = new MapAppInfo();
                    String pName = packageInfo.packageName;
                    String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();//获得应用程序的名称
                    mapAppInfo.setPackageName(pName);
                    mapAppInfo.setAppName(appName);
                    mapAppInfo.setVersion(packageInfo.versionName);
                    mapAppInfo.setIcon(packageInfo.applicationInfo.loadIcon(packageManager));
                }
            }
        }
        // Stays null when no package matches or when the list is null.
        return mapAppInfo;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.location_bluedot1));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0,0,0,180));
        // The accuracy circle is invisible, because its stroke is transparent and its fill has
        // alpha 0.
        aMap.setMyLocationStyle(myLocationStyle);
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        aMap.setMyLocationEnabled(true);
        // The centre is moved first, then the zoom is applied as a separate update.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(x, y)));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(scale));
        // 目标位置标记
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(x, y));
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_pin)));
        // The pin marks the intent's target, not the device, and it cannot be dragged.
        aMap.addMarker(markerOption);

    }
    /**
     * Set by activate and cleared by deactivate; onLocationChanged acts only while it is non-null.
     */
    private OnLocationChangedListener mListener;//定位监听
    private AMapLocationClient mlocationClient;//定位
    private AMapLocationClientOption mLocationOption;
    /**
     * The first fix received. It is only read when the BAIDU entry is tapped, where it becomes the
     * route origin.
     */
    private LatLng latLng;//当前经纬度

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Without a network, a listener or a location, the fix is ignored. Even then, autoLocation
        // is still set to false below.
        if (SystemUtils.isNetworkAvailable(this) && mListener != null && amapLocation != null) {
            latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            if (!autoLocation) {//手动定位在地图上加载图标
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            }
            isLocationSuccess = true;
            if (isClickMap) {
                isClickLocationIcon = true;
            }
            // Location stops after the first accepted fix, so latLng holds that first fix until
            // activate runs again and a new one arrives.
            deactivate();
        }
        autoLocation = false;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // mListener must be set first, because a fix arriving before it is set would be dropped by
        // onLocationChanged.
        initLocationClient();
    }

    private void initLocationClient() {
        // A client is created only when none exists. Because deactivate sets the field to null,
        // each later activate starts a fresh client.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 开始定位，首次定位成功后在 onLocationChanged 中调用 deactivate() 停止
            mlocationClient.startLocation();
        }
    }


    /**
     * 取消定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            // The client is destroyed, not just stopped. That makes deactivate safe to call twice,
            // as happens after a fix and again in onDestroy.
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deactivate();
    }

    /**
     * Holds one installed map app's package name, label, version and icon. isAppInstalled fills
     * it, and onClick shows its icon and name in the drawer.
     */
    class MapAppInfo {
        String packageName;//包名
        String appName;//应用名称
        String version;//版本
        Drawable icon;//应用图标

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
    }

}
