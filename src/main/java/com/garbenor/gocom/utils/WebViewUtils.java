/*
 * Applies a shared set of settings to a caller's WebView: wide viewport, JavaScript, DOM storage,
 * databases, an 8 MB app cache in the application cache directory, and UTF-8 default encoding.
 */
package com.garbenor.gocom.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garbenor.gocom.GCApplication;

public class WebViewUtils {
	//配置webview
	public static void setSetings(WebView mWebView){
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		// 设置缩放至屏幕的大小
		settings.setLoadWithOverviewMode(true);
		
		// Cached content is used whenever present, even if expired, and the network only on a
		// miss, unlike WebViewHelper, which bypasses the cache.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		
		settings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，8M
		settings.setAllowFileAccess(true);
		
		settings.setAppCacheEnabled(true);// 启用应用缓存
		String appCacheDir = GCApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCacheDir);
		settings.setDatabaseEnabled(true);
		
		settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        
        settings.setDefaultTextEncodingName("utf-8");
	}

}
