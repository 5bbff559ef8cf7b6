/*
 * Requests a high-accuracy location from the AMap client and prints either the fix or its error
 * code and text into a TextView. The client is created on start, and again by the button only
 * while none exists. stopLocation destroys the client and clears the field, so onPause, a fix with
 * both coordinates non-zero, or run() each end the request, and the next button tap starts a fresh
 * one.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.utils.AMapUtil;

public class LocationNetworkActivity extends Activity implements AMapLocationListener,Runnable {

	private TextView myLocation;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	private Button locationBtn;
	/**
	 * Last successful fix; run() reads it, so run() depends on onLocationChanged having stored one
	 * first.
	 */
	private AMapLocation aMapLocation;
	private int k = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationnetwork_activity);
		Appsee.start("test");
		Appsee.startScreen(GCApplication.getInstance().getClassName(this));
		myLocation =(TextView) findViewById(R.id.myLocation);
		locationBtn = (Button) findViewById(R.id.location_btn);
		locationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initLocationClient();
			}
		});
		initLocationClient();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Appsee.startScreen(GCApplication.getInstance().getClassName(this));
	}

	/**
	 * The null check keeps repeated button taps from starting a second client while one is
	 * running.
	 */
	private void initLocationClient(){
		if(mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
	}


	private void stopLocation(){
		//停止定位
		if (mlocationClient!=null){
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}

		// Nulling the field lets initLocationClient build a new client on the next request.
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// An error code of 0 means success; any other non-null result shows the code and error
		// text instead.
		if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
			this.aMapLocation = aMapLocation;
			Double geoLat = aMapLocation.getLatitude();
			Double geoLng = aMapLocation.getLongitude();
			// The request ends only when both latitude and longitude are non-zero; if either is
			// exactly 0, updates keep arriving.
			if(geoLat!=0 && geoLng!=0){
				//stop location
				stopLocation();
			}

			String cityCode = "";
			String desc = "";
			Bundle bundle = aMapLocation.getExtras();
			// Without extras, the city code and description stay empty in the output.
			if(bundle!=null){
				cityCode  = bundle.getString("citycode");
				desc  = bundle.getString("desc");
			}
			StringBuffer sb = new StringBuffer();
			sb.append("定位成功:(" + geoLng + "," + geoLat + ")\n");
			sb.append("精    度    :" + aMapLocation.getAccuracy() + "米" + "\n");
			sb.append("定位方式:" + aMapLocation.getProvider() + "\n");
			sb.append("定位时间:" + AMapUtil.convertToTime(aMapLocation.getTime()) + "\n");
			sb.append("城市编码:" + cityCode + "\n");
			sb.append("位置描述:" + desc + "\n");
			sb.append("省:" + aMapLocation.getProvince() + "\n");
			sb.append("市:" + aMapLocation.getCity() + "\n");
			sb.append("区(县):" + aMapLocation.getDistrict() + "\n");
			sb.append("区域编码:" + aMapLocation.getAdCode());
			myLocation.setText(sb.toString());
		} else if (aMapLocation != null) {
			myLocation.setText("定位失败:" + aMapLocation.getErrorCode() + "," + aMapLocation.getErrorInfo());
		}
	}

	@Override
	public void run() {
		Double geoLat = aMapLocation.getLatitude();
		Double geoLng = aMapLocation.getLongitude();
		// Gives up only when the stored fix has both coordinates at 0.
		if(geoLat==0 && geoLng==0){
			myLocation.setText("12秒内还没有定位成功，停止定位");
			stopLocation();
		}
	}
}
