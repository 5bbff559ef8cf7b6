/*
 * Builds a popup menu for a web page screen. Forward, refresh, bigger text and smaller text each
 * send an empty message to the screen's Handler with the matching what code. Copy link and open in
 * browser act directly, using the WebView's current URL when it has one. Every row dismisses the
 * popup before its action runs, and the content is rebuilt on each show.
 */
package com.garbenor.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.base.baseviews.FloatingWebViewService;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

/**
 * The "more" menu of a web page: forward, refresh, bigger or smaller text, copy the link and open
 * it in the browser. Page actions go to the page's handler as messages.
 */
public class MorePopWindow extends MenuPopWindow {

	/** Handled by the web page screen: forward the page to a chat. */
	private static final int MSG_FORWARD = 9;

	public MorePopWindow(Activity activity) {
		super();
		// A fixed width of 160 dp with the height following the rows. Focusable and
		// outside-touchable let a touch outside close it.
		setWidth(SystemUtils.dipToPixel(activity, 160));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void showPopupWindow(final Activity activity, View anchor, int y, final String url, final WebView webView,
			final Handler handler) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		addMessageItem(activity, layout, "转发", handler, MSG_FORWARD);
		// The refresh and text-size codes come from FloatingWebViewService, so the receiving
		// handler must use those same values.
		addMessageItem(activity, layout, "刷新", handler, FloatingWebViewService.FLOATWEB_REFRESH);
		addMessageItem(activity, layout, "字体放大", handler, FloatingWebViewService.FLOATWEB_BIGGER);
		addMessageItem(activity, layout, "字体缩小", handler, FloatingWebViewService.FLOATWEB_SMALLER);
		addItem(activity, layout, "复制链接", new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the URL as plain text labelled url, then confirms with a toast.
				cm.setPrimaryClip(ClipData.newPlainText("url", getPageUrl(url, webView)));
				ToastManager.getInstance(activity).show("已复制");
			}
		});
		addItem(activity, layout, "在浏览器中打开", new Runnable() {
			@Override
			public void run() {
				String pageUrl = getPageUrl(url, webView);
				// Nothing is started when neither the WebView nor the caller gave a URL.
				if (!TextUtils.isEmpty(pageUrl)) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
				}
			}
		});
		setContentView(layout);
		showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, y);
	}

	/**
	 * The page shown now, else the address the screen opened.
	 */
	private static String getPageUrl(String url, WebView webView) {
		// Prefers the address the WebView is on now, which can differ from the opening url after
		// links or redirects.
		if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
			return webView.getUrl();
		}
		return url;
	}

	private void addMessageItem(Activity activity, LinearLayout layout, String text, final Handler handler,
			final int what) {
		addItem(activity, layout, text, new Runnable() {
			@Override
			public void run() {
				// The handler is used without a null check, so the caller must pass one for these
				// rows to work.
				handler.sendEmptyMessage(what);
			}
		});
	}

	private void addItem(Activity activity, LinearLayout layout, String text, final Runnable action) {
		TextView tv = new TextView(activity);
		int padding = SystemUtils.dipToPixel(activity, 14);
		tv.setPadding(padding, padding, padding, padding);
		tv.setTextColor(Color.BLACK);
		tv.setText(text);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				action.run();
			}
		});
		layout.addView(tv);
	}
}
