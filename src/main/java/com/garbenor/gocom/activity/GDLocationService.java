/*
 * Takes a single location fix, hands it on through the event manager and then stops the service.
 * Each start reads an optional Event from the "event" extra, starts a high-accuracy location
 * client if none exists, and schedules itself as a Runnable 10 seconds later to report failure if
 * no fix has arrived. On the first fix with nonzero coordinates the client is stopped. With an
 * Event, the coordinates go out in LOCATIONRESULT; without one, a reverse geocode runs and
 * onRegeocodeSearched sends LOCATIONRESULTFORNETAPP with the coordinates, the first titled nearby
 * POI, the city and the POI address.
 */
package com.garbenor.gocom.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.utils.ToastManager;

import java.util.List;

/**
 * 高德定位后台服务. 
 * 
 */
public class GDLocationService extends Service implements AMapLocationListener,Runnable , GeocodeSearch.OnGeocodeSearchListener {
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private Event mEvent;
    private int count = 0;
    private LatLng curLatLng;//定位到周围的坐标
    private Handler handler = new Handler();
    /**
     * Set by the first usable fix; the timeout reports failure and stops the service only while
     * this is false.
     */
    private boolean isLocationSuccess = false;
    private static final String BEI_JING = "北京市";
    private static final String SHANG_HAI = "上海市";
    private static final String TIAN_JIN = "天津市";
    private static final String CHONG_QING = "重庆市";

    private GeocodeSearch geocoderSearch;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart without an intent clears mEvent, so the result goes through reverse geocoding.
        mEvent = intent != null ? (Event) intent.getSerializableExtra("event") : null;

        // An existing client is reused, so a repeat start only replaces mEvent and schedules
        // another timeout.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //开始定位
            mlocationClient.startLocation();
        }
        //10秒内未定位成功则提示失败并停止定位
        handler.postDelayed(this, 10 * 1000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 停止定位.
     */
    private void stopLocation(){
        // The client is destroyed and set to null so the next start builds a new one; stopSelf
        // then ends the service.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        stopSelf();
    }

    @Override
    public void run() {
        if (!isLocationSuccess) {
            ToastManager.getInstance(getApplicationContext()).show(R.string.location_fail);
            stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Double latitude = aMapLocation.getLatitude();
        Double longitude = aMapLocation.getLongitude();
        // A zero latitude or longitude is treated as no fix and ignored, which leaves the timeout
        // to report failure.
        if (latitude != 0 && longitude != 0) {
            isLocationSuccess = true;
            curLatLng = new LatLng(latitude, longitude);
            //当有事件要处理时，不进行逆解析，直接发送坐标出去，由事件去逆解析
            if (mEvent == null) {
                geocoderSearch = new GeocodeSearch(getApplicationContext());
                geocoderSearch.setOnGeocodeSearchListener(this);
                // The query covers a 200-meter radius and uses the AMAP coordinate type.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
            } else {
                AndroidEventManager.getInstance().pushEvent(EventCode.LOCATIONRESULT, curLatLng, mEvent);

            }
            // The client is stopped right after the first usable fix, so no more fixes are
            // handled.
            stopLocation();
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        //根据逆编码的结果获取当前所在城市名
        //直辖市取省名，其余取城市名
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            // A failed lookup still sends the coordinates, with null name, city and address, so
            // listeners always get a result.
            AndroidEventManager.getInstance().pushEvent(EventCode.LOCATIONRESULTFORNETAPP, curLatLng, null, null, null);
            return;
        }
        String city = regeocodeResult.getRegeocodeAddress().getProvince();
        // In municipalities the province name is the city; elsewhere (and without a province)
        // getCity is used.
        switch (city == null ? "" : city) {
            //直辖市直接使用省名
            case BEI_JING:
            case SHANG_HAI:
            case TIAN_JIN:
            case CHONG_QING:
                break;
            //对于非直辖市，按照定位来的数据，取城市名
            default:
                city = regeocodeResult.getRegeocodeAddress().getCity();
                break;
        }
        // The first POI with a non-empty title wins, and its snippet is used as the address; both
        // stay null if no POI has a title.
        String poiName = null;
        String poiAddress = null;
        List<PoiItem> list = regeocodeResult.getRegeocodeAddress().getPois();

        if(null != list && list.size() > 0){
            for(int i = 0 ; i < list.size() ; i ++){
                if (!TextUtils.isEmpty(list.get(i).getTitle())) {
                    poiName = list.get(i).getTitle();
                    poiAddress = list.get(i).getSnippet();
                    break;
                }
            }
        }
        // The argument order is coordinates, POI name, city, then POI address.
        AndroidEventManager.getInstance().pushEvent(EventCode.LOCATIONRESULTFORNETAPP,curLatLng,poiName,city,poiAddress);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

    }
}
