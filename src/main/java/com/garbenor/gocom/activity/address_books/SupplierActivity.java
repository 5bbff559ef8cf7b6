/*
 * Shows the page at the intent's url in a WebView under the intent's title, and turns prompt calls
 * from the page into app navigation. launch builds the intent, onCreate reads it, and initView
 * applies WebViewUtils settings and attaches two clients before loading the url. Prompts whose
 * default value starts with gocom_exec are answered at once and parsed into a command and a Base64
 * JSON argument; openWindow opens a resolved url in NewNetAppWebViewActivity, and showInfo opens a
 * user's details. Links load inside the same WebView, and SSL errors cancel the load.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.utils.WebViewUtils;
import com.garbenor.utils.LogUtil;

import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求企业通讯录中的“供应商”的，只需要一个webview即可
 */
public class SupplierActivity extends GCBaseActivity {

	WebView webview;
	String title;
	String url;
	private boolean isloadError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");

		initView();
	}
	
	public void initView() {
		webview = (WebView) findViewById(R.id.webView);
		initWebView();
		// mTextViewTitle comes from the base class; the title is set only after the WebView is
		// configured.
		mTextViewTitle.setText(title);
	}

	public void initWebView() {
		WebViewUtils.setSetings(webview);
		webview.setWebViewClient(new GcWebViewClient());
		webview.setWebChromeClient(new WebChromeClientProgress());
		// Loaded after both clients are attached, so the first page's links and prompts already go
		// through them.
		webview.loadUrl(url);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	}

	public static void launch(Activity activity, String title, String url) {
		Intent it = new Intent(activity, SupplierActivity.class);
		it.putExtra("title", title);
		it.putExtra("url", url);
		activity.startActivity(it);
	}

	private class WebChromeClientProgress extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// Page commands arrive as "gocom_exec###<command>###<base64 json>"
			if (defaultValue != null && defaultValue.startsWith("gocom_exec")) {
				String[] showStr = defaultValue.split("###");

				// The prompt is answered before any parsing, so the page is released even when the
				// command is malformed.
				result.confirm();

				// Fewer than three parts means no argument; returning true still marks the prompt
				// as handled.
				if (showStr.length < 3) {
					return true;
				}

				byte[] bytes;
				try {
					bytes = Base64.decode(showStr[2], Base64.DEFAULT);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return true;
				}

				if (showStr[1].equals("openWindow")) {

					try {
						long curTime = Calendar.getInstance().getTimeInMillis();
						// Debounce: with lastClickTime 0, a first openWindow runs and stores its
						// time; a second one 1500 ms later is dropped because 1500 is not over
						// 2000.
						if ((curTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
							lastClickTime = curTime;
							URL urlArea = new URL(url);
							JSONObject object = new JSONObject(new String(bytes));
			                if (object.has("url")) {
			                    String turl = object.getString("url");
			                    // A relative url is resolved against the calling page's url, so a
			                    // page under /a/ asking for c.html opens /a/c.html; an absolute
			                    // url is kept as it is.
			                    turl = new URL(urlArea,turl).toString();
			                    LogUtil.e("zck_openWindow", turl);
			                    NewNetAppWebViewActivity.launch(SupplierActivity.this, "", turl);
			                }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (showStr[1].equals("showInfo")) {
					try {
						JSONObject object = new JSONObject(new String(bytes));
						if (object.has("userId")) {
							String userId = object.getString("userId");
							// Only JSON with a userId opens the detail screen; a missing key or
							// invalid JSON does nothing.
							DetailUserActivity.launch(SupplierActivity.this, userId, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				return true;
			}

			return super.onJsAlert(view, url, defaultValue, result);
		}
	}
	
	

	private class GcWebViewClient extends WebViewClient {
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling makes the WebView stop loading any page whose certificate check fails
			// instead of proceeding.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded in this same WebView instead of being handed to another
			// app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.e("zck", "加载错误");
			isloadError = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtil.e("zck", "加载完成11111");
		}
	}

	/**
	 * Time of the last accepted openWindow command, compared against MIN_CLICK_DELAY_TIME in
	 * milliseconds.
	 */
	private long lastClickTime = 0;
	private final int MIN_CLICK_DELAY_TIME = 2000;
}
