/*
 * Shows a dialog while the AMap client gets one high-accuracy location fix, then reports it
 * through AndroidEventManager. onCreate starts the client and schedules run() as a 10-second
 * timeout. onLocationChanged takes the first fix with nonzero latitude and longitude, sets
 * isLocationSuccess so the timeout does nothing, then stops the client and dismisses. With an
 * Event given, the coordinates are pushed as LOCATIONRESULT with that event. Without one, a
 * reverse geocode query is sent, and onRegeocodeSearched pushes LOCATIONRESULTFORNETAPP with
 * coordinates, place name, city and address.
 */
package com.garbenor.gocom.activity.lightapp_center;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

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

import java.util.List;

public class LocationDialog extends Dialog implements AMapLocationListener, Runnable, GeocodeSearch.OnGeocodeSearchListener {
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private GeocodeSearch geocoderSearch;
	private Handler handler = new Handler();
	/**
	 * Set only by a usable fix; run() reads it to decide whether the timeout shows the failure
	 * toast.
	 */
	private boolean isLocationSuccess = false;
	private LatLng curLatLng;
	private Context context;
	private Event mEvent;

	/**
	 * Leaves mEvent null, so a fix takes the reverse geocode path; the second constructor does the
	 * same.
	 */
	public LocationDialog(Context context, int theme) {
		super(context, theme);
		this.context =context;
	}

	public LocationDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
		this.context = context;
	}

	public LocationDialog(Context context, int theme, Event mEvent) {
		super(context, theme);
		this.context = context;
		this.mEvent = mEvent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_dialog);
		// Builds and starts the client only if none exists; stopLocation sets the field back to
		// null.
		if (mlocationClient == null) {
			// 初始化定位
			mlocationClient = new AMapLocationClient(context);
			// 初始化定位参数
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置定位模式为高精度模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 启动定位
			mlocationClient.startLocation();
		}

		// 10秒后检查是否定位成功
		handler.postDelayed(this, 10 * 1000);

	}
	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (mlocationClient != null) {
			mlocationClient.stopLocation(); 
			mlocationClient.onDestroy();
		}
		// Setting null makes a second call skip the stop and destroy calls on a client already
		// destroyed.
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		Double geoLat = aMapLocation.getLatitude();
		Double geoLng = aMapLocation.getLongitude();
		// A fix with latitude or longitude exactly 0 counts as no fix; the dialog stays open for
		// the next callback or the timeout.
		if (geoLat != 0 && geoLng != 0) {
			isLocationSuccess = true;
			curLatLng = new LatLng(geoLat, geoLng);

			if (mEvent == null) {
				// The answer arrives asynchronously in onRegeocodeSearched, after this method has
				// already stopped the client and dismissed the dialog; stopLocation does not touch
				// the geocoder.
				geocoderSearch = new GeocodeSearch(context.getApplicationContext());
				geocoderSearch.setOnGeocodeSearchListener(this);
				// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
				RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(geoLat, geoLng), 200,
						GeocodeSearch.AMAP);
				// 设置异步逆地理编码请求
				geocoderSearch.getFromLocationAsyn(query);
			}else{
				AndroidEventManager.getInstance().pushEvent(EventCode.LOCATIONRESULT, curLatLng, mEvent);
			}
			// Destroys the client after the first usable fix, so a single fix is used.
			stopLocation();
			dismiss();
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Without an address the page still gets the coordinates, with no name, city or address.
		if (result == null || result.getRegeocodeAddress() == null) {
			AndroidEventManager.getInstance().pushEvent(EventCode.LOCATIONRESULTFORNETAPP, curLatLng, null, null, null);
			return;
		}
		String city = result.getRegeocodeAddress().getProvince();
		// A switch on a null String throws NullPointerException, so a missing province maps to the
		// empty string and falls to default.
		switch (city == null ? "" : city) {
		// For the four province names in the constants below, the province itself is kept as the
		// city; e.g. province SHANG_HAI is sent as the city, while any other province is replaced
		// by getCity().
		case TIAN_JIN:
		case CHONG_QING:
		case SHANG_HAI:
		case BEI_JING:
			break;
		default:
			city = result.getRegeocodeAddress().getCity();
			break;
		}

		List<PoiItem> poiItems = result.getRegeocodeAddress().getPois();
		String name = null;
		String address = null;
		if (poiItems != null && poiItems.size() > 0) {
			// Only the first POI with a non-empty title is used; its snippet becomes the address
			// even if empty.
			for (int i = 0; i < poiItems.size(); i++) {
				if (!TextUtils.isEmpty(poiItems.get(i).getTitle())) {
					name = poiItems.get(i).getTitle();
					address = poiItems.get(i).getSnippet();
					AndroidEventManager.getInstance().pushEvent(EventCode.LOCATIONRESULTFORNETAPP, curLatLng, name,
							city, address);
					return;
				}
			}
		}
		// Reached when there are no POIs or none has a title: name and address stay null, so only
		// coordinates and city are sent.
		AndroidEventManager.getInstance().pushEvent(EventCode.LOCATIONRESULTFORNETAPP, curLatLng, name, city, address);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void run() {

		// Runs once, 10 seconds after onCreate; it still runs after a successful fix, but then
		// does nothing.
		if (!isLocationSuccess) {
			Toast.makeText(context, R.string.location_fail, Toast.LENGTH_LONG).show();
			stopLocation();
			dismiss();
		}

	}

	private static final String BEI_JING = "北京市";
	private static final String SHANG_HAI = "上海市";
	private static final String TIAN_JIN = "天津市";
	private static final String CHONG_QING = "重庆市";

}
