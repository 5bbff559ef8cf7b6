/*
 * Wraps one WebView: the constructor applies JavaScript, storage, cache and zoom settings and
 * enables cookies, after which callers load URLs, run scripts, bind a JavaScript bridge named
 * "jsObj" and forward lifecycle calls. destory detaches and destroys the view and nulls the field,
 * so evaluateJavascript and canGoBack become no-ops while the other forwarding methods must not be
 * called afterwards, as they dereference it unchecked.
 */
package com.garbenor.gocom.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewHelper {
	private WebView mWebView;
	private WebSettings mWebViewSettings;
	private Object mHtmlObject;
	private Context mContext;
	public WebViewHelper(Context context,WebView webview){
		mContext = context;
		mWebView = webview;
		// The fields are assigned first because initWebView reads mWebView and mContext.
		initWebView();
		setAcceptThirdPartyCookies();
	}
	
	@SuppressLint("JavascriptInterface")
	public WebViewHelper initWebView() {
		mWebViewSettings = mWebView.getSettings();
		mWebViewSettings.setUseWideViewPort(true);
		// 设置缩放至屏幕的大小
		mWebViewSettings.setLoadWithOverviewMode(true);
		// 设置支持缩放，默认为true。是下面那个的前提。
		mWebViewSettings.setSupportZoom(false);
		// 设置内置的缩放控件。若为false，则该WebView不可缩放
		mWebViewSettings.setBuiltInZoomControls(false);
		// On-screen zoom controls only appear with built-in zoom enabled, so this has no visible
		// effect here.
		mWebViewSettings.setDisplayZoomControls(true);
		mWebViewSettings.setJavaScriptEnabled(true);
		mWebViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebViewSettings.setAllowFileAccess(true);
		
		mWebViewSettings.setAppCacheEnabled(true);// 启用应用缓存
		String appCacheDir = mContext.getApplicationContext().getCacheDir().getAbsolutePath();
		mWebViewSettings.setAppCachePath(appCacheDir);
		mWebViewSettings.setDatabaseEnabled(true);
		
		mWebViewSettings.setAllowContentAccess(true);

        mWebViewSettings.setAllowFileAccessFromFileURLs(false);// 这两个设置禁止file页面中的Js获取跨域资源
        mWebViewSettings.setAllowUniversalAccessFromFileURLs(false);// 这两个设置禁止file页面中的Js获取跨域资源

        // 开启DOM storage API功能
        mWebViewSettings.setDomStorageEnabled(true);
        mWebViewSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，8M
        mWebViewSettings.setDefaultTextEncodingName("utf-8");
        // Pages are always fetched from the network rather than served from the HTTP cache.
        mWebViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//LOAD_NO_CACHE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images.
            mWebViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
		return this;
	}

    /**
     * 解决cookie问题
     */
    public final void setAcceptThirdPartyCookies(){
        CookieManager.getInstance().setAcceptCookie(true);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            // From Lollipop third-party cookies are set per WebView, so they are enabled for this
            // view specifically.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,true);
            CookieManager.getInstance().acceptThirdPartyCookies(mWebView);
        }
    }

	@SuppressLint("JavascriptInterface")
	public WebViewHelper ss(Object htmlObject){
		// A null object leaves any earlier bridge in place; page scripts reach the object as the
		// global "jsObj", and destory removes it by that same name.
		if(htmlObject != null){
			mHtmlObject = htmlObject;
			mWebView.addJavascriptInterface(mHtmlObject, "jsObj");
		}
		return this;
	}
	
	public void evaluateJavascript(String script){
		// Empty or null scripts are skipped, and no callback is registered.
		if(!TextUtils.isEmpty(script)){
			evaluateJavascript(script, null);
		}
	}
	
	public void evaluateJavascript(String script,ValueCallback callback){
		// Below KitKat or after destory the script is not run and the callback is never invoked.
		if(mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			mWebView.evaluateJavascript(script, callback);
	}
	
	public void load(String url){
		if(!TextUtils.isEmpty(url))mWebView.loadUrl(url);
	}
	
	/**
	 * The view is removed from its parent first because a WebView should be out of the view
	 * hierarchy before destroy is called.
	 */
	public void destory(){
		try {
			if(mWebView != null){
				ViewParent parent = mWebView.getParent();
				if (parent != null) {  
		            ((ViewGroup) parent).removeView(mWebView);  
		        }  
				mWebView.stopLoading();
				mWebView.getSettings().setJavaScriptEnabled(false);
				mWebView.clearHistory();
				mWebView.clearView(); 
                mWebView.removeJavascriptInterface("jsObj"); 
                mWebView.removeAllViews();
				mWebView.destroy();
				mWebView = null;
			}			
		} catch (Exception e) {
			// A teardown failure is only logged; the bridge object reference below is still
			// released.
			e.printStackTrace();
		}
		if (mHtmlObject != null) {
			mHtmlObject = null;
		}
	}
	
	//----warp----
	public WebSettings getSetting(){
		return mWebViewSettings;
	}
	
	public void setVisibility(int visibility){
		mWebView.setVisibility(visibility);
	}
	
	public void resumeTimers(){
		mWebView.resumeTimers();
	}
	public void pauseTimers(){
		mWebView.pauseTimers();
	}
	//reload
	public void reload(){
		mWebView.reload();
	}
	
	public void onPause(){
		mWebView.onPause();
	}
	
	//----warp end

	public boolean canGoBack() {
		try {
			if (mWebView != null) {
				return mWebView.canGoBack();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public void goBack() {
		mWebView.goBack();
	}

	public void onResume() {
		mWebView.onResume();
	}

    public WebView getWebView() {
        return mWebView;
    }

    public void stopLoading() {
		mWebView.stopLoading();
    }
}
