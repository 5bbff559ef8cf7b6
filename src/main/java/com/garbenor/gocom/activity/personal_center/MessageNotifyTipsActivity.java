/*
 * Shows device-specific help for letting the app start automatically, with a title button that
 * calls AppUtils.jumpStartInterface. The lowercased value of AppUtils.getMobileType picks a
 * bundled HTML page under assets/help for the WebView. For unlisted types, the WebView is hidden
 * and the ll_sc scroll view is shown instead.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.utils.AppUtils;

public class MessageNotifyTipsActivity extends GCBaseActivity{
	WebView webview;
	TextView mViewTitleRight;
	ScrollView ll_sc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webview = (WebView) findViewById(R.id.webView);
		mViewTitleRight = (TextView) addButtonInTitleRight(R.string.set_auto_start);
		ll_sc = (ScrollView) findViewById(R.id.ll_sc);
		
		// JavaScript is on for the help pages. The wide viewport with overview mode fits page
		// width to the screen, and zoom stays available.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setSupportZoom(true); 
		webview.getSettings().setUseWideViewPort(true);
		
		// pick the auto-start help page for the device maker, or show the generic text
		if(!AppUtils.getMobileType().toLowerCase().equals("huawei") && !AppUtils.getMobileType().toLowerCase().equals("honor")){
			if(AppUtils.getMobileType().toLowerCase().equals("xiaomi")){
				webview.loadUrl("file:///android_asset/help/xiaomi.htm");
			}else if(AppUtils.getMobileType().toLowerCase().equals("samsung")){
				webview.loadUrl("file:///android_asset/help/sanxing.htm");
			}else if(AppUtils.getMobileType().toLowerCase().equals("meizu")){
				webview.loadUrl("file:///android_asset/help/meizu.htm");
			}else if(AppUtils.getMobileType().toLowerCase().equals("vivo")){
				webview.loadUrl("file:///android_asset/help/vivo.htm");
			}else if(AppUtils.getMobileType().toLowerCase().equals("oppo")){
				webview.loadUrl("file:///android_asset/help/oppo.htm");
			}else{
				// This is the only path that changes ll_sc. Listed devices leave it as the layout
				// defines it.
				ll_sc.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
			}
		}else{
			webview.loadUrl("file:///android_asset/help/huawei.htm");
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// The title button, labelled set_auto_start in onCreate, only calls this helper.
		AppUtils.jumpStartInterface(MessageNotifyTipsActivity.this);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.msg_notify_tips;
		baseAttribute.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
	    Intent intent = new Intent(activity, MessageNotifyTipsActivity.class);
	    activity.startActivity(intent);
	}
}
