/*
 * Hosts a web page in a WebView and bridges it to native pickers, file uploads and a JavaScript
 * callback protocol. In normal mode the URL's user placeholders are filled in and the page is
 * loaded; in work-place mode a URL-encoded JSON body is posted instead. The page asks for native
 * work by navigating to URLs containing choosePeople, choosefile or getFile, which
 * shouldOverrideUrlLoading intercepts. Picker results come back through onActivityResult, and file
 * uploads finish through the UploadChatFile then SendEmail_File event chain. Both paths report
 * back by calling the page's sendChoosePeople or sendChooseFile JavaScript functions.
 */
package com.garbenor.gocom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.personal_center.ChooseFileActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.FileMessageUploadProcessor;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends GCBaseActivity {

	/**
	 * Intent extra keys, written by the launch overloads and read in onCreate and onInitAttribute.
	 */
	protected static final String EXTRA_URL = "url";
	protected static final String EXTRA_TITLE = "title";
	protected static final String EXTRA_PARAMS = "params";
	protected static final String EXTRA_ISWORKPALACE = "isworkpalace";

	protected WebView mWebView;
	protected View mViewLoad;

	protected String mUrl;

	ProgressDialog dialog; // Progress Dialog

	protected boolean isWorkPlaceTools;
	protected Map<String, String> params;

	String sendtype;
	String filetype;

	/**
	 * Set by onBackPressedWeb; the next onBackPressed only clears it instead of navigating.
	 */
	protected Boolean ifBack = false;

	/**
	 * Pending uploads of the current batch, keyed by message file path and mapped to the type
	 * label sent to the page; the progress dialog closes when it becomes empty.
	 */
	private HashMap<String, String> mMapPathtoType = new HashMap<String, String>();

	ArrayList<String> outboxNames = new ArrayList<String>();
	ArrayList<String> copyNames = new ArrayList<String>();
	ArrayList<String> bccNames = new ArrayList<String>();

	ArrayList<String> outboxids = new ArrayList<String>();
	ArrayList<String> copyids = new ArrayList<String>();
	ArrayList<String> bccids = new ArrayList<String>();

	String sendnames;
	/**
	 * Ids from the last people pick, joined with #!# separators, and passed back into choosePeople
	 * on the next request.
	 */
	String chooseUser = "";

	protected byte[] result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		mUrl = getIntent().getStringExtra(EXTRA_URL);
		isWorkPlaceTools = getIntent().getBooleanExtra(EXTRA_ISWORKPALACE,false);
		// Null when started through the three-argument launch, which never sets the work-place
		// flag, so params is only read when it was supplied.
		params = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_PARAMS);

		addButtonInTitleRight(R.string.refresh);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setBackgroundColor(0);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(new

		WebChromeClient());

		mViewLoad = findViewById(R.id.viewLoad);
		mViewLoad.setVisibility(View.GONE);

		if (isWorkPlaceTools) {
			mWebView.getSettings().setSupportZoom(true);
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("type", params.get("type"));
				jsonObj.put("to", params.get("to"));
				jsonObj.put("content", params.get("content"));
				// The JSON of type, to and content is URL-encoded and its bytes become the POST
				// body; if params is null the NullPointerException lands in the outer catch and
				// nothing loads.
				StringEntity postData = new StringEntity(URLEncoder.encode(jsonObj.toString(), "utf-8"));  
				try {
					result = EntityUtils.toByteArray(postData);
					mWebView.postUrl(mUrl, result);
				}  catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (!TextUtils.isEmpty(mUrl)) {
				try {
					// If MD5 is unavailable the original URL, placeholders included, is loaded
					// unchanged.
					mUrl=urlToMyUrl(mUrl);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				mWebView.loadUrl(mUrl);
			}
		}
		
		// One dialog is reused for every upload batch and is configured in onActivityResult.
		dialog = new ProgressDialog(this);

		// Registered here and removed in onDestroy so events stop reaching a destroyed activity.
		addAndManageEventListener(EventCode.UploadChatFile);
		addAndManageEventListener(EventCode.SendEmail_File);
	}

	@Override
	protected void onDestroy() {
		removeEventListener(EventCode.UploadChatFile);
		removeEventListener(EventCode.SendEmail_File);
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleText = getIntent().getStringExtra(EXTRA_TITLE);
		// the content view is set in onCreate
		attribute.mSetContentView = false;
	}

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.contains("choosePeople")) {
				// 收件选择联系人或者组织架构
				String sendtype = url.split("&")[0].split("=")[1];
				if (sendtype != null) {
					choosePeople(sendtype, chooseUser);
				}
			} else if (url.contains("choosefile")) {
				// 选择文件
				chooseFile();
			} else if (url.contains("getFile")) {
				// 打开文件
				String[] values = url.split("&");
				// The path comes from the first parameter and the type from the second, both taken
				// by position rather than by name.
				String path = values[0].split("=")[1];
				String typestring = values[1].split("=")[1];

				getFile(path, typestring);
			} else {
				HashMap<String, String> extraHeaders = new HashMap<String, String>();
				mWebView.loadUrl(url, extraHeaders);
			}

			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mViewLoad.setVisibility(View.GONE);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mViewLoad.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	};

	public static void launch(Activity from, String title, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(from, WebViewActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		from.startActivity(intent);
	}
	
	/**
	 * The map travels as a Serializable extra, so a map class that does not implement Serializable
	 * fails the cast here.
	 */
	public static void launch(Activity from, String title, String url,boolean isworkpalace,Map<String,String> params) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(from, WebViewActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_ISWORKPALACE, isworkpalace);
		Bundle b = new Bundle();  
		b.putSerializable(EXTRA_PARAMS, (Serializable) params); 
		intent.putExtras(b);
		from.startActivity(intent);
	}

	private String urlToMyUrl(String url) throws NoSuchAlgorithmException {
		// 获取MD5加密类实例
		String encoderName = "MD5";

		// Replaces %gcusername% with the stored user value, or with an empty string when none is
		// stored.
		String rsult = url.replace("%gcusername%",
				(String) SharedPreferenceManager.getSPValue("user_encrypt",
						"user", ""));

		String pwd = GCApplication.getGoComIMConfig().getPwd();
		// A null password is hashed as an empty string.
		byte[] uniqueKey = MessageDigest.getInstance(encoderName).digest((pwd == null ? "" : pwd).getBytes());
		StringBuffer hexString = new StringBuffer("");
		int halfbyte;
		// Each digest byte becomes two lowercase hex digits; a negative byte is lifted into 0–255
		// first, so -1 becomes 255 and prints ff, and 10 gets a leading zero and prints 0a.
		for (int i = 0; i < uniqueKey.length; i++) {
			halfbyte = uniqueKey[i];
			if (halfbyte < 0) {
				halfbyte = 256 + halfbyte;
			}
			if (halfbyte < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(halfbyte));
		}

		rsult = rsult.replace("%gcmd5password%", hexString.toString());

		return rsult;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		mWebView.reload();
	}

	@Override
	public void onBackPressed() {
		if (ifBack == false) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				super.onBackPressed();
			}
		} else {

			ifBack = false;

		}

	}

	@Override
	// 执行网页的回退事件
	protected void onBackPressedWeb() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}

		ifBack = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 carries the people pick and 1 the ChooseFileActivity result started by
		// chooseFile.
		if (requestCode == 0) {
			if (data != null) {
				StringBuilder sb = new StringBuilder("#!#");
				// sendtype was stored by choosePeople and selects which recipient list the pick
				// replaces; ids u1 and u2 build #!#u1#!#u2#!#.
				if (sendtype.equals("outbox")) {
					outboxNames = data.getStringArrayListExtra("names");
					outboxids = data.getStringArrayListExtra("ids");
					for (String sId : outboxids) {
						sb.append(sId);
						sb.append("#!#");
					}
				} else if (sendtype.equals("copy")) {
					copyNames = data.getStringArrayListExtra("names");
					copyids = data.getStringArrayListExtra("ids");
					for (String sId : copyids) {
						sb.append(sId);
						sb.append("#!#");
					}
				} else if (sendtype.equals("bcc")) {
					bccNames = data.getStringArrayListExtra("names");
					bccids = data.getStringArrayListExtra("ids");
					for (String sId : bccids) {
						sb.append(sId);
						sb.append("#!#");
					}
				}

				// Backslashes are escaped before single quotes, so the backslash added before a
				// quote is not doubled; a'b becomes a\'b inside the single-quoted JS string.
				mWebView.loadUrl("javascript:sendChoosePeople('"
						+ sb.toString().replace("\\", "\\\\").replace("'", "\\'")
						+ "','"
						+ sendtype.replace("\\", "\\\\").replace("'", "\\'")
						+ "')");
				chooseUser = sb.toString();
			}
		} else if (requestCode == 1) {
			if (data != null) {
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setMessage(getResources().getString(
						R.string.upload_file));
				// The listener is empty, but an AlertDialog button still dismisses the dialog,
				// after which finished uploads skip the JS callback while still clearing their map
				// entries.
				dialog.setButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				dialog.show();

				// Entries for the new batch are added by uploadFile as each request is made.
				mMapPathtoType.clear();

				ArrayList<FileItem> files = (ArrayList<FileItem>) data
						.getSerializableExtra("choose_file_items");

				for (FileItem fileitem : files) {

					GCMessage item = new GCMessage(XMessage.buildMessageId(),
							5);
					item.setUserId("Mail");
					item.setDisplayName(fileitem.getName());
					File mfile = new File(fileitem.getPath());
					if (mfile.exists()) {
						// The file's MD5 is set as the tag name only when the chosen path exists
						// on disk.
						item.setFileTagName(Encrypter.getFileMD5(mfile));
					}
					item.setFileSize(fileitem.getFileSize());
					FileHelper.copyFile(item.getFilePath(),
							fileitem.getPath());
					uploadFile(fileitem, item);
				}
			}
		}
	}

	protected String getFileSizeShow(long filesize) {

		// Integer division truncates: 512 gives 512B and 1500 gives 1KB.
		if (filesize < 1024) {
			return String.valueOf(filesize) + "B";
		}

		return String.valueOf((filesize / 1024)) + "KB";
	}

	public void uploadFile(FileItem file, XMessage iMessage) {

		// Without a reported IM connection no type is registered and no upload is requested.
		if (GCApplication.isIMConnectionSuccess()) {
			// 1 office, 2 pdf, 3 图片, 4 媒体, 5 其他
			if (file.getFileType() == 1) {
				mMapPathtoType.put(iMessage.getFilePath(), "office");
			} else if (file.getFileType() == 2) {
				mMapPathtoType.put(iMessage.getFilePath(), "pdf");
			} else if (file.getFileType() == 3) {
				mMapPathtoType.put(iMessage.getFilePath(), "pic");
			} else if (file.getFileType() == 4) {
				mMapPathtoType.put(iMessage.getFilePath(), "media");
			} else if (file.getFileType() == 5) {
				mMapPathtoType.put(iMessage.getFilePath(), "other");
			}

			FileMessageUploadProcessor.getInstance().requestUpload(
					iMessage);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {

		super.onEventRunEnd(event);

		int eventCode = event.getEventCode();
		// A finished chat-file upload immediately triggers the SendEmail_File event for the same
		// message.
		if (eventCode == EventCode.UploadChatFile) {
			AndroidEventManager.getInstance().runEvent(
					EventCode.SendEmail_File, (XMessage) event.getParams()[0]);
		} else if (eventCode == EventCode.SendEmail_File) {
			XMessage iMessage = (XMessage) event.getParams()[0];
			// The first return value of SendEmail_File is passed to the page as the uploaded
			// file's id.
			String uplodefileId = (String) event.getReturnParamAtIndex(0);
			if (dialog.isShowing())
				mWebView.loadUrl("javascript:sendChooseFile('"
						+ String.valueOf(iMessage.getDisplayName())
								.replace("\\", "\\\\").replace("'", "\\'") + "','"
						+ getFileSizeShow(iMessage.getFileSize()) + "','"
						+ mMapPathtoType.get(iMessage.getFilePath()) + "','"
						+ uplodefileId + "')");
			// Removal happens even when the dialog was cancelled, so the map still drains toward
			// empty.
			mMapPathtoType.remove(iMessage.getFilePath());
			if (mMapPathtoType.size() == 0) {
				dialog.dismiss();
			}
		}

	}

	// 记录收件类型并拆分已选联系人
	public void choosePeople(String sendtype, String sendnames) {

		this.sendtype = sendtype;

		ArrayList<String> arrayNames = new ArrayList<String>();
		// Splitting #!#u1#!#u2#!# yields empty leading pieces, which are skipped, leaving u1 and
		// u2.
		String [] allnames = sendnames.split("#!#");
		for (int i = 0; i < allnames.length; i++) {
			if(!TextUtils.isEmpty(allnames[i])){
				arrayNames.add(allnames[i]);
			}
		}
	}

	// 打开文件
	public void getFile(String path, String typestring) {

		FileDetailActivity.launch(WebViewActivity.this, path, typestring);
	}

	// 选择文件
	public void chooseFile() {

		ChooseFileActivity.launchForResult(WebViewActivity.this, 1);
	}

}
