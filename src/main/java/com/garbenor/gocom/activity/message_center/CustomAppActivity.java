/*
 * Hosts a portal web page in a WebView and bridges it to native app features. On create and on
 * resume it pushes a GETPORTAL event; onEventRunEnd receives the portal URL, fills %smartid%, and
 * when %token% is present chains a GETPORTALTOKEN event before loading, so mUrl carries the
 * half-filled URL between the two events. Pages call native code through JavaScript prompt
 * messages of the form gocom_exec###command###Base64 JSON###success callback###failure callback,
 * which onJsPrompt dispatches and answers by evaluating JavaScript that calls the named functions.
 * Commands that open another screen store the callback name in sCallbackMethod, and
 * onActivityResult reads it when the result arrives, keyed by request code.
 */
package com.garbenor.gocom.activity.message_center;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.base.utils.CharactorUtils;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.CaptureActivity;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.address_books.SelectorJsModel;
import com.garbenor.gocom.activity.lightapp_center.LocationDialog;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.activity.personal_center.ChooseFileActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.AppPortal;
import com.garbenor.gocom.parampool.DBReadMessageCountParam;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.WebUtils;
import com.garbenor.gocom.utils.WebViewHelper;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.FileMessageUploadProcessor;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.NetWorkUtil;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.calendar.CalendarUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for five event codes, registered in onCreate and removed with the same codes in
 * onDestroy; all of them arrive in onEventRunEnd.
 */
public class CustomAppActivity extends GCBaseActivity implements OnClickListener {
	
	/**
	 * Intent extra compared with the guid of a sendGroupInfoMsg request; the message is sent only
	 * when the two are equal.
	 */
	protected static final String EXTRA_MYID="myid";
	/**
	 * Intent extra passed into DBReadMessageCountParam by the openAppMsgList command.
	 */
	protected static final String EXTRA_NAME = "name";
	
	/**
	 * Request code shared by the WebView file chooser and the uploadFile bridge command;
	 * onActivityResult tells them apart by whether a chooser callback is still pending.
	 */
	public static final int FILECHOOSER_RESULTCODE = 110;
	/**
	 * Request code for CaptureActivity launched by the tdcode command; the scanned text is passed
	 * to sCallbackMethod.
	 */
	public static final int SCANRESULT = 12;
	public static final int CAMERA_WITH_DATA = 13;
	/**
	 * Handler message posted by the getLocation timer after 6 seconds; it calls sCallbackMethod
	 * with a failure string.
	 */
	public static final int GETLOCTIONFAILD = 16;
	/**
	 * Handler message that shows the bottom-anchored LocationDialog.
	 */
	public static final int GETLOCTION = 17;
	/**
	 * Static, so every instance shares it; holds the portal URL from GETPORTAL until
	 * GETPORTALTOKEN fills %token%, and receivedError reloads it on ERROR_UNKNOWN.
	 */
	private static String mUrl;
	private ProgressBar bar;
	private WebViewHelper mWebViewHelper;
	private WebSettings mWebViewHelperSettings;
	private PackageManager mPackageManager;
	private List<ResolveInfo> mAllApps;
	private Button mButtonRefresh;

	private RelativeLayout notConnection;
	private long lastClickTime;
	
	/**
	 * Set by the legacy openFileChooser overloads and cleared in onActivityResult after the single
	 * Uri is delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;//for os version < 5.0
	 /**
	  * Set by onShowFileChooser and cleared in onActivityResult after delivery, so a later chooser
	  * request starts with no stale callback.
	  */
	 private ValueCallback<Uri[]> mUploadMessageArray;//for os version >= 5.0
	
	/**
	 * Text zoom percentage for the WebView, changed in steps of 20 by the zoom buttons and clamped
	 * to 40..200.
	 */
	private int defaltSize = 100;//defalt size of the font in WebView;
	ImageView topreturnLeftReturn;
	ImageView topreturnLeftChange;
	ImageView topreturnLeftClose;
	ImageView topreturnRightReturn;
	ImageView topreturnRightChange;
	private ImageView zoomIn;
	private ImageView zoomInRight;
	private ImageView zoomOut;
	private ImageView zoomOutRight;
	LinearLayout topreturnLeft;
	LinearLayout topreturnRight;
	private RelativeLayout topReturn;
	ImageView topreturnRightClose;
	/**
	 * Set to 1 before the single-select picker opens (selType "0"); nothing in this class resets
	 * it.
	 */
	public static int ISRADIO;//1：单选
	
	/**
	 * Preferences file "Gocom" opened in private mode when the activity object is constructed.
	 */
	public SharedPreferences sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
	
	/**
	 * Maps each page URL to the title reported by onReceivedTitle; titleString keeps only the most
	 * recent title.
	 */
	private Map<String, String> titleMap = new Hashtable<String, String>();
	String titleString = "";
	/**
	 * Name of the page's JavaScript function to call when an asynchronous result (scan, picker,
	 * location, upload) comes back; each new command that sets it replaces the previous name.
	 */
	String sCallbackMethod = null;
	String sCallbackMethodSuceed = null;
	String sCallbackMethodFailed= null;
	
	private boolean isChooseUser = false;
	/**
	 * Reused by parseSelectedUsers, which clears it first; the same list object is handed to the
	 * selector model.
	 */
	ArrayList<String> uidList = new ArrayList<String>();
	LocationDialog locationDialog;
	/**
	 * Created anew on each getLocation call and cancelled by its own task once it fires.
	 */
	Timer mTimer;
	String pkg = null;
	/**
	 * Collects launcher package names for launchApp; it is not cleared in this class, so each call
	 * appends the full launcher list again.
	 */
	ArrayList<String> arrPkgList = new ArrayList<String>();
	/**
	 * Both set by the capture command from its JSON payload and kept in static fields shared
	 * across instances.
	 */
	public static String maxLength = "";
	public static String postUrl = "";
	public static boolean isClicked;
	int count;
	
	/**
	 * Shared event bus; events pushed here are answered asynchronously through onEventRunEnd.
	 */
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	/**
	 * Unread count read synchronously by the openAppMsgList command; above zero the message list
	 * opens.
	 */
	protected int mMessageCount = 0;
	
	/**
	 * Wires the WebView to both clients, sets visibility from the current network state, registers
	 * the event listeners and installs the throttled refresh button; the page itself is loaded
	 * later, when the portal events return.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
        WebView webView = (WebView) findViewById(R.id.customapp_webview);
        zoomIn = (ImageView) findViewById(R.id.btn_zoom_in);
		zoomOut = (ImageView) findViewById(R.id.btn_zoom_out);
		zoomInRight = (ImageView) findViewById(R.id.btn_zoom_in_right);
		zoomOutRight = (ImageView) findViewById(R.id.btn_zoom_out_right);
		notConnection = (RelativeLayout) findViewById(R.id.appcenter_notconnection);
		mButtonRefresh = (Button) findViewById(R.id.customapp_refresh);
		mWebViewHelper = new WebViewHelper(mActivity, webView);
		mWebViewHelperSettings = mWebViewHelper.getSetting();
		webView.setWebViewClient(new MenhuClient());
		webView.setWebChromeClient(new MenhuChromeClient());
		// Offline, the no-connection panel replaces the WebView; onResume repeats the same check
		// every time the activity returns.
		if(CommonUtils.isNetworkAvailable(CustomAppActivity.this)) {
			notConnection.setVisibility(View.INVISIBLE);
			mWebViewHelper.setVisibility(View.VISIBLE);
		}else {
			notConnection.setVisibility(View.VISIBLE);
			mWebViewHelper.setVisibility(View.INVISIBLE);
		}
		
		// Must run before topReturn is used on the next line, since that field is only assigned
		// inside initTopReturnSetting.
		initTopReturnSetting();
		topReturn.setVisibility(View.GONE);

		// Message 1 falls into the handler's no-op case.
		mHandler.sendEmptyMessage(1);
		
		// Only zoomIn is null-checked; when it exists the other three zoom buttons are assumed to
		// exist too, and the page is laid out at overview width.
		if(zoomIn!=null){
			zoomIn.setOnClickListener(this);
			zoomOut.setOnClickListener(this);
			zoomInRight.setOnClickListener(this);
			zoomOutRight.setOnClickListener(this);
			
			mWebViewHelperSettings.setUseWideViewPort(true);
			mWebViewHelperSettings.setLoadWithOverviewMode(true); 
		}
		
		// Each addEventListener here has a matching removeEventListener in onDestroy; adding a
		// code means updating both places.
		AndroidEventManager.getInstance().addEventListener(EventCode.GETPORTAL, this,false);
		AndroidEventManager.getInstance().addEventListener(EventCode.GETPORTALTOKEN, this,false);
		AndroidEventManager.getInstance().addEventListener(EventCode.IS_NOT_REFRESH, this,false);
		AndroidEventManager.getInstance().addEventListener(EventCode.MENU_EVENT_GETTOKEN, this,false);
		AndroidEventManager.getInstance().addEventListener(EventCode.REFRESH_LITE_APP_LIST, this,false);
		if(mButtonRefresh!=null){
			// Throttles refresh to one request per 3 seconds. Trace: first click at time t finds
			// lastClickTime 0, sets it to t, the difference is 0 and it returns; a click at t+3500
			// ms passes (3500 > 3000), resets lastClickTime and requests the portal.
			mButtonRefresh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					long nowClickTime = Calendar.getInstance().getTimeInMillis();
					//避免初始进入时lastClickTime为0
					if(lastClickTime == 0){
						lastClickTime = nowClickTime;
					}
					
					if((nowClickTime - lastClickTime)> 3 * 1000){
						lastClickTime = nowClickTime;
					} else{
						return;
					}
					if(CommonUtils.isNetworkAvailable(CustomAppActivity.this)) {
						// The fallback domain here ("hdkj") differs from the one onResume uses
						// ("lxyt") when no domain is stored.
						String domainappcenter = (String)SharedPreferenceManager.getSPValue("domain_encrypt", "domain", "hdkj");
						AndroidEventManager.getInstance().pushEvent(EventCode.GETPORTAL, "getportal",domainappcenter);
					}else {
						Toast.makeText(CustomAppActivity.this, R.string.noconnection, Toast.LENGTH_SHORT).show();
					}
				};
			});
		}
	}

	/**
	 * Binds the left and right top-return groups and sends all their clicks to onClick; onCreate
	 * calls it before touching topReturn.
	 */
	private void initTopReturnSetting() {
		topreturnLeftReturn = (ImageView) findViewById(R.id.topreturn_left_return);
		topreturnLeftChange = (ImageView) findViewById(R.id.topreturn_left_change);
		topreturnLeftClose = (ImageView) findViewById(R.id.topreturn_left_close);
		topreturnLeft = (LinearLayout) findViewById(R.id.topreturn_left);
		topreturnRightClose = (ImageView) findViewById(R.id.topreturn_right_close);
		topreturnRightChange = (ImageView) findViewById(R.id.topreturn_right_change);
		topreturnRightReturn = (ImageView) findViewById(R.id.topreturn_right_return);
		topreturnRight = (LinearLayout) findViewById(R.id.topreturn_right);
		topReturn = (RelativeLayout) findViewById(R.id.topreturn);
		
		topreturnLeftReturn.setOnClickListener(this);
		topreturnLeftChange.setOnClickListener(this);
		topreturnLeftClose.setOnClickListener(this);
		topreturnRightClose.setOnClickListener(this);
		topreturnRightChange.setOnClickListener(this);
		topreturnRightReturn.setOnClickListener(this);
	}

	/**
	 * Resumes the WebView timers paused in onPause, then, when online, requests the portal again,
	 * so the page reloads on every return while MainActivity.mCustomApps is true.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mWebViewHelper!=null){
			mWebViewHelper.resumeTimers();
			mWebViewHelper.onResume();
		}
		// Uses the same layout rule as onCreate: online shows the WebView, offline shows the
		// no-connection panel.
		if(CommonUtils.isNetworkAvailable(CustomAppActivity.this)) {
			notConnection.setVisibility(View.INVISIBLE);
			mWebViewHelper.setVisibility(View.VISIBLE);
			String domainappcenter = (String)SharedPreferenceManager.getSPValue("domain_encrypt", "domain", "lxyt");
			mEventManager.pushEvent(EventCode.GETPORTAL, "getportal",domainappcenter);
			
		}else {
			notConnection.setVisibility(View.VISIBLE);
			mWebViewHelper.setVisibility(View.INVISIBLE);
		}
		Appsee.startScreen("AppCenterViewsActivity");
	}

	/**
	 * Unregisters every listener added in onCreate before the WebView is stopped and destroyed, so
	 * a late portal event does not reach a destroyed view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(EventCode.GETPORTAL, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.GETPORTALTOKEN, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.IS_NOT_REFRESH, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.MENU_EVENT_GETTOKEN, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.REFRESH_LITE_APP_LIST, this);
		if (mWebViewHelper!=null){
			mWebViewHelper.stopLoading();
			mWebViewHelper.destory();
		}
	}
	
	/**
	 * Pauses the WebView and its JavaScript timers while the activity is hidden; onResume undoes
	 * both.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mWebViewHelper!=null){
			mWebViewHelper.pauseTimers();
			mWebViewHelper.onPause();
		}
	}
	
	/**
	 * Routes results by request code: file chooser or upload batch, QR scan, camera, multi-select
	 * users (5) and single-select user (8); the picker and scan cases reply by calling
	 * sCallbackMethod in the page.
	 */
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent intent) {
	super.onActivityResult(requestCode, resultCode, intent);
	if (requestCode ==FILECHOOSER_RESULTCODE) {
		// A pending chooser callback means the WebView asked for the file; it must always get
		// exactly one onReceiveValue, null on cancel, so both callbacks are answered and cleared.
		if (mUploadMessageArray != null || mUploadMessage != null) {
			Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
			if (mUploadMessageArray != null) {
				// The Android 5.0+ callback expects an array, so a single Uri is wrapped and a
				// missing one is passed as null rather than an empty array.
				mUploadMessageArray.onReceiveValue(result == null ? null : new Uri[]{result});
				mUploadMessageArray = null;
			}
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
			return;
		}
		// Without a pending chooser callback the result comes from the uploadFile command, and
		// ChooseFileActivity returns the picked files under "choose_file_items".
		if (intent == null)
            return;
		
		// The path-to-type map describes only the current batch, so it is emptied before the new
		// files are added.
		mMapPathtoType.clear();
		ArrayList<FileItem> listFileInfo = (ArrayList<FileItem>)intent.getSerializableExtra("choose_file_items");
		if(listFileInfo==null || listFileInfo.size()==0)
			return;
		for(FileItem fii : listFileInfo){
			// Each picked file becomes its own file message of type 5 with a fresh message id.
			GCMessage message = new GCMessage(XMessage.buildMessageId(), 5);
			// Photos keep an existing extension or get ".jpg". Example: "a.png" gives tag
			// "<md5>.png"; "photo" gives display "photo.jpg" and tag "<md5>.jpg"; ".hidden" has
			// its dot at index 0, so it is treated as extension-less and becomes ".hidden.jpg".
			if(fii.getFileType()==3){ //照片
                // 1.如果原始已经带后缀名，保持原始后缀名
                // 2.如果没有，则默认添加.jpg 后缀名
                if (fii.getName().lastIndexOf(".") > 0) {
                    message.setDisplayName(fii.getName());

                    File file = new File(fii.getPath());
                    if (file.exists()) {
                        message.setFileTagName(Encrypter.getFileMD5(file) + "." + fii.getName().substring(fii.getName().lastIndexOf(".") + 1));
                    }
                } else {
                    message.setDisplayName(fii.getName() + ".jpg");

                    File file = new File(fii.getPath());
                    if (file.exists()) {
                        message.setFileTagName(Encrypter.getFileMD5(file) + ".jpg");
                    }
                }
			} else if(fii.getFileType()==4){ //视频
                if (fii.getName().lastIndexOf(".") > 0) {
                    message.setDisplayName(fii.getName());

                    File file = new File(fii.getPath());
                    if (file.exists()) {
                        message.setFileTagName(Encrypter.getFileMD5(file) + "." + fii.getName().substring(fii.getName().lastIndexOf(".") + 1));
                    }
                } else {
                    message.setDisplayName(fii.getName() + ".mp4");

                    File file = new File(fii.getPath());
                    if (file.exists()) {
                        message.setFileTagName(Encrypter.getFileMD5(file) + ".mp4");
                    }
                }
			} else {
				message.setDisplayName(fii.getName());
				File file = new File(fii.getPath());
				if(file.exists()){
					message.setFileTagName(Encrypter.getFileMD5(file));
				}
			}
			
			// The receiver id is the fixed string "Mail" for every file sent from this page.
			message.setUserId("Mail");
			message.setFileSize(fii.getFileSize());
			// Copies between the message's own file path and the picked path before uploadFile
			// runs, which reads message.getFilePath() as the map key.
			FileHelper.copyFile(message.getFilePath(), fii.getPath());
			uploadFile(fii,message);
		}
	} else if(requestCode == SCANRESULT){
		// The scanned text is escaped before being placed inside single quotes in the JavaScript
		// call.
		if(intent!=null && intent.getExtras()!=null){
			String result = intent.getExtras().getString("scan_str");
			mWebViewHelper.evaluateJavascript("javascript:"+sCallbackMethod+"('"+escapeJs(result)+"')");
		} 
	} else if(requestCode == CAMERA_WITH_DATA){
		Bitmap photo = (Bitmap) intent.getParcelableExtra("data");
	} else if(requestCode == 5){
		if(intent==null)
			return;
		
		List<String> nameList = intent.getStringArrayListExtra("names");
		List<String> idList = intent.getStringArrayListExtra("ids");
		List<String> groupArrayIds = intent.getStringArrayListExtra("groupIds");
		
		StringBuilder sb = new StringBuilder();
		
		// Returns only when both the user list and the group list are missing or empty.
		if((null==nameList || nameList.size()==0) && (null==groupArrayIds|| groupArrayIds.size()==0 ))
			return;
		
		if(nameList.size()>0){
			for(int i=0; i<nameList.size(); i++){
				String id = escapeJs(idList.get(i));
				String name = escapeJs(nameList.get(i));
				
				// Each user adds an object literal followed by a comma, for example
				// {userId:'u1',username:'Ann'},
				sb.append("{userId:'"+id+"',username:'"+name+"'},");
			}
		}
		
		//group
		if(groupArrayIds.size()>0){
			final int childSize = groupArrayIds.size()-1;
			
			for(int i=0; i<groupArrayIds.size(); i++){
				final int index = i;
				String strGroupId = groupArrayIds.get(i);
				mEventManager.pushEvent(EventCode.IM_GetGroupMember, strGroupId,sb,String.valueOf(index),String.valueOf(childSize));
			}
		} else{
			//del the last ','
			if(sb.lastIndexOf(",")==sb.length()-1){
				sb.replace(sb.length()-1, sb.length(), "");
			}
			
			String str = "{users:["+sb.toString() + "]}";
			mWebViewHelper.evaluateJavascript("javascript:"+sCallbackMethod+"(eval("+str+"))");
			isChooseUser = false;
		}
	} else if(requestCode == 8) {//单选
		if(intent==null)
			return;
		String str ="";
		String radioid = escapeJs(intent.getStringExtra("radioid"));
		String radioname = escapeJs(intent.getStringExtra("radioname"));
		str = str + "{userId:'"+radioid+"',username:'"+radioname+"'},";
		String radioArray =  "{users:[" + str + "]}";
		// escapeJs returns null for a missing extra and the concatenation turns it into the text
		// "null", so this check skips the callback then; it also skips a real id or name
		// containing "null".
		if(!radioArray.contains("null")){
			mWebViewHelper.evaluateJavascript("javascript:"+sCallbackMethod+"(eval("+radioArray+"))");
		}
	}
	}

	// 转义后拼入 javascript 单引号字符串
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	/**
	 * Runs on the thread that built the activity, so timer threads can post here to reach the
	 * WebView. Messages 1 and 2 do nothing, and returning false lets Handler.handleMessage run as
	 * well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case 1:
				case 2:
					break;
				case GETLOCTIONFAILD:
					// Reached 6 seconds after getLocation, since evaluateJavascript has to run on
					// this handler's thread rather than the timer's.
					mWebViewHelper.evaluateJavascript("javascript:" + sCallbackMethod + "('get loction faild')");
					break;
				// Shows the location dialog at the bottom, offset 25 dp, without dimming the page,
				// and not dismissible by a tap outside it.
				case GETLOCTION: {
					locationDialog = new LocationDialog(CustomAppActivity.this, R.style.location_dialog_style);
					Window dialogWindow = locationDialog.getWindow();
					dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					dialogWindow.setGravity(Gravity.BOTTOM);
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					lp.x = 0;
					lp.y = SystemUtils.dipToPixel(GCApplication.getApp().getApplicationContext(), 25);
					dialogWindow.setAttributes(lp);
					locationDialog.setCanceledOnTouchOutside(false);
					locationDialog.show();
					break;
				}
				case 3:
					topReturn.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			return false;
		}});
	
	/**
	 * Handles the portal URL and token chain, forwards lite-app list refreshes, and opens a page
	 * for the menu token event.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		int eventCode = event.getEventCode();
		if(eventCode==EventCode.GETPORTAL){
			
			AppPortal portal = (AppPortal) event.getReturnParamAtIndex(0);
			if(portal==null){
				return;
			}
			String url = portal.getUrl();
			
			// mUrl is stored with %smartid% filled before GETPORTALTOKEN is pushed, because the
			// token handler replaces %token% inside mUrl and loads it.
			if(url.contains("%token%")){
				mUrl = url;//暂存，获取token后再使用
				
				mUrl = mUrl.contains("%smartid%") ? mUrl.replace("%smartid%", CharactorUtils.compositeSmartIdForUrlEncode()) : mUrl;
				
				String domainappcenter = (String)SharedPreferenceManager.getSPValue("domain_encrypt", "domain", "hdkj");
				AndroidEventManager.getInstance().pushEvent(EventCode.GETPORTALTOKEN, "getportaltoken",domainappcenter);
			}else{
				mUrl = url;
				mUrl = mUrl.contains("%smartid%") ? mUrl.replace("%smartid%", CharactorUtils.compositeSmartIdForUrlEncode()) : mUrl;
				
				// The page loads only while MainActivity.mCustomApps is true; otherwise mUrl is
				// updated but nothing is shown.
				if(MainActivity.mCustomApps){
					if(CommonUtils.isNetworkAvailable(CustomAppActivity.this)) {
						if(notConnection!=null){
							notConnection.setVisibility(View.INVISIBLE);
						}
						mWebViewHelper.setVisibility(View.VISIBLE);
						mWebViewHelper.load(mUrl);
						
						topReturn.setVisibility(View.GONE);
					}else {
					
						if(notConnection!=null){
							notConnection.setVisibility(View.VISIBLE);
						}
						mWebViewHelper.setVisibility(View.INVISIBLE);
						topReturn.setVisibility(View.GONE);
					}
				}
			}
		}else if(eventCode == EventCode.GETPORTALTOKEN){
			AppPortal portal = (AppPortal) event.getReturnParamAtIndex(0);
			if(portal==null){
				return;
			}
			String token = portal.getToken();
			if(mUrl.contains("%token%")){
				mUrl = mUrl.replace("%token%", token);
			}
			
			if(MainActivity.mCustomApps){
				if(CommonUtils.isNetworkAvailable(CustomAppActivity.this)) {
					if(notConnection!=null){
						notConnection.setVisibility(View.INVISIBLE);
					}
					if (mWebViewHelper!=null){
						mWebViewHelper.setVisibility(View.VISIBLE);
						mWebViewHelper.load(mUrl);
					}
					if(topReturn!=null){
						topReturn.setVisibility(View.GONE);
					}
					
				}else {
				
					if(notConnection!=null){
						notConnection.setVisibility(View.VISIBLE);
					}
					if (mWebViewHelper!=null){
						mWebViewHelper.setVisibility(View.INVISIBLE);
					}
					if(topReturn!=null){
						topReturn.setVisibility(View.GONE);
					}
				}
			}
		} else if (eventCode == EventCode.REFRESH_LITE_APP_LIST) {
			AndroidEventManager.getInstance().pushEvent(EventCode.GET_LITE_APP_LIST);
		} else if (eventCode == EventCode.MENU_EVENT_GETTOKEN) {
			if (event.isSuccess() && !event.isHaveBeenRun()) {
				String token = (String) event.getReturnParamAtIndex(0);
				String groupId = (String) event.getReturnParamAtIndex(1);
				String unReadUrl = (String) event.getReturnParamAtIndex(2);
				String urls = (String) event.getReturnParamAtIndex(3);
				String url = "";
				// groupId counts as a URL when it contains "http" or "local"; unReadUrl, checked
				// afterwards, takes its place when both qualify.
				if (!TextUtils.isEmpty(groupId) && (groupId.contains("http") || groupId.contains("local"))) {
					url = groupId;
				}
				if (!TextUtils.isEmpty(unReadUrl) && (unReadUrl.contains("http") || unReadUrl.contains("local"))) {
					url = unReadUrl;
				}
				// Placeholders are filled in a fixed order: token, smartid, then groupid with the
				// raw groupId. The launch happens even when no URL was found and url is still
				// empty.
				if (!TextUtils.isEmpty(url) && url.contains("%token%")) {
					url = url.replace("%token%", token);
				}
				if (!TextUtils.isEmpty(url) && url.contains("%smartid%")) {
					url = url.replace("%smartid%", CharactorUtils.compositeSmartIdForUrlEncode());
				}
				if(!TextUtils.isEmpty(url)&&url.contains("%groupid%")){
					url = url.replace("%groupid%",groupId);
				}
				NewNetAppWebViewActivity.launch(this, "", url);
				event.setHaveBeenRun(true);
			}
		}
	}

	/**
	 * The return buttons toggle their side's change button and zoom pair; the zoom buttons step
	 * defaltSize by 20 and apply it with setTextZoom. Example: from 100, five zoom-in taps reach
	 * 200 and switch both zoom-in icons to the largest-size image; from 100, three zoom-out taps
	 * reach 40.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.topreturn_left_return:
			 // The left toggle shows or hides only the left-side zoom buttons; the right toggle
			 // handles the right-side pair.
			 if (topreturnLeftChange.getVisibility()!=View.VISIBLE) {
					topreturnLeftChange.setVisibility(View.VISIBLE);
					topreturnLeftClose.setVisibility(View.GONE);
					zoomIn.setVisibility(View.VISIBLE);
					zoomOut.setVisibility(View.VISIBLE);
				} else {
					topreturnLeftChange.setVisibility(View.GONE);
					topreturnLeftClose.setVisibility(View.GONE);
					zoomIn.setVisibility(View.GONE);
					zoomOut.setVisibility(View.GONE);
				}
			 break;
		case R.id.topreturn_right_return:
			if (topreturnRightChange.getVisibility()!=View.VISIBLE) {
				
				topreturnRightChange.setVisibility(View.VISIBLE);
				topreturnRightClose.setVisibility(View.GONE);
				zoomInRight.setVisibility(View.VISIBLE);
				zoomOutRight.setVisibility(View.VISIBLE);
				
			} else {
				topreturnRightChange.setVisibility(View.GONE);
				topreturnRightClose.setVisibility(View.GONE);
				zoomInRight.setVisibility(View.GONE);
				zoomOutRight.setVisibility(View.GONE);
			}
			 break;
		case R.id.btn_zoom_in:
			defaltSize +=20;
			// Values at or above 200 are clamped to 200; any step that stays inside the range
			// restores the normal icons on all four buttons.
			if(defaltSize >=200){
				defaltSize = 200;
				zoomIn.setImageDrawable(getResources().getDrawable(R.drawable.btn_biggest));
				zoomInRight.setImageDrawable(getResources().getDrawable(R.drawable.btn_biggest));
			} else {
				zoomIn.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
				zoomOut.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
				zoomInRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
				zoomOutRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
			}
			mWebViewHelperSettings.setTextZoom(defaltSize);
			break;
		case R.id.btn_zoom_in_right:
			defaltSize +=20;
			if(defaltSize >=200){
				defaltSize = 200;
				zoomIn.setImageDrawable(getResources().getDrawable(R.drawable.btn_biggest));
				zoomInRight.setImageDrawable(getResources().getDrawable(R.drawable.btn_biggest));
			} else {
				zoomIn.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
				zoomOut.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
				zoomInRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
				zoomOutRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
			}
			mWebViewHelperSettings.setTextZoom(defaltSize);
			break;
		case R.id.btn_zoom_out:
			defaltSize -=20;
			if(defaltSize <= 40){
				defaltSize = 40;
				zoomOut.setImageDrawable(getResources().getDrawable(R.drawable.btn_smatest));
				zoomOutRight.setImageDrawable(getResources().getDrawable(R.drawable.btn_smatest));
			} else {
				zoomIn.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
				zoomOut.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
				zoomInRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
				zoomOutRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
			}
			mWebViewHelperSettings.setTextZoom(defaltSize);
			break;
		case R.id.btn_zoom_out_right:
			defaltSize -=20;
			if(defaltSize <= 40){
				defaltSize = 40;
				zoomOut.setImageDrawable(getResources().getDrawable(R.drawable.btn_smatest));
				zoomOutRight.setImageDrawable(getResources().getDrawable(R.drawable.btn_smatest));
			} else {
				zoomIn.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
				zoomOut.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
				zoomInRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
				zoomOutRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
			}
			mWebViewHelperSettings.setTextZoom(defaltSize);
			break;
		// Message 2 falls into the handler's no-op case.
		case R.id.topreturn_left_close:
			mHandler.sendEmptyMessage(2);
			break;
		case R.id.topreturn_right_close:
			mHandler.sendEmptyMessage(2);
			break;
		case R.id.topreturn_right_change:
			changeButtonToLeft();
			break;
		case R.id.topreturn_left_change:
			changeButtonToRight();
			break;
		}
	}
	
	/**
	 * Any IllegalStateException thrown by the default back handling is printed instead of crashing
	 * the activity.
	 */
	@Override
	public void onBackPressed() {
		try{
			super.onBackPressed();
		}catch (IllegalStateException e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	

	/**
	 * INVISIBLE, unlike GONE, keeps the hidden group's space, so the visible group stays in place.
	 */
	private void changeButtonToLeft(){
		topreturnLeft.setVisibility(View.VISIBLE);
		topreturnRight.setVisibility(View.INVISIBLE);
	}
	
	private void changeButtonToRight(){
		topreturnLeft.setVisibility(View.INVISIBLE);
		topreturnRight.setVisibility(View.VISIBLE);
	}
	
	class MenhuClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returns true in every branch, so the WebView never navigates by itself; ordinary
			// links are loaded explicitly with view.loadUrl.
			if(AppUtils.isFileUrlToDownLoad(url)) {
				Uri uri = Uri.parse(url);  
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(intent);
			} else if(!TextUtils.isEmpty(url)&&url.startsWith("tel:")) {
				AppUtils.callPhone(CustomAppActivity.this, url);
			} else if(!TextUtils.isEmpty(url)&& url.startsWith("mailto:")) {
				AppUtils.sendEmail(CustomAppActivity.this, url);
			} else {
				view.loadUrl(url);
			}

			return true;
		}

		@Nullable
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			InputStream inputStream;
			if (request != null) {
				// WebResourceRequest.getUrl exists only from Lollipop onward, hence the version
				// check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					String url = request.getUrl().toString();
					if (!TextUtils.isEmpty(url) && request.getUrl().getScheme().toLowerCase().equals("local")) {
						try {
							String path = url.replace("local://", "");
							// A missing asset leaves inputStream null, and the response is still
							// returned with that null stream.
							inputStream = getAssets().open(path);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							inputStream = null;
						} catch (IOException e) {
							e.printStackTrace();
							inputStream = null;
						}

						String mimeType = CommonUtils.getMimeType(url);
						if (TextUtils.isEmpty(mimeType)) {
							mimeType = "text/html";
						}

						// 第二个参数是指编码的类型
						WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", inputStream);

						return webResourceResponse;
					} else {
						return super.shouldInterceptRequest(view, request);
					}
				} else {
					return super.shouldInterceptRequest(view, request);
				}
			} else {
				return null;
			}
		}

		/**
		 * Both error overloads funnel into receivedError; the legacy one passes description and
		 * URL, the API 23 one passes the request and error objects.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			receivedError(view, errorCode, description, failingUrl, null, null);
		}

		@TargetApi(23)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			receivedError(view, error.getErrorCode(), null, null, request, error);
		}

		private void  receivedError(WebView view, int errorCode, String description, String failingUrl, WebResourceRequest request,
																WebResourceError error) {
			// Connect, timeout and unsupported-scheme errors are ignored, host lookup is ignored
			// as well, an unknown error reloads mUrl, and anything else goes to the matching super
			// method.
			if (errorCode == ERROR_CONNECT   //-6
					|| errorCode == ERROR_TIMEOUT    //-8
					|| errorCode == ERROR_UNSUPPORTED_SCHEME   //-10
					) {

			} else {
				switch (errorCode) {
					case ERROR_HOST_LOOKUP:                 // -2
						break;
					case ERROR_UNKNOWN                 :  //-1
						mWebViewHelper.load(mUrl);
						break;

					default:

						if (request == null) {
							super.onReceivedError(view, errorCode, description, failingUrl);
						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								super.onReceivedError(view, request, error);
							}
						}
						break;
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Turns image auto-loading back on after a page finishes if the current settings have
			// it off.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
	            view.getSettings().setLoadsImagesAutomatically(true);
	        }
			super.onPageFinished(view, url);
		}
		
		//证书有问题时由用户决定是否继续
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){
			showDialog(CustomAppActivity.this, new ValueCallback<Boolean>() {
				@Override
				public void onReceiveValue(Boolean value) {
					if (Boolean.TRUE.equals(value)) {
						handler.proceed();
					} else {
						handler.cancel();
					}
				}
			});
		}
		/**
		 * Positive button reports true and negative reports false to the callback; only the
		 * negative path shows a toast.
		 */
		public void showDialog(Context context, ValueCallback<Boolean> callback) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle("连接不安全或证书不受信任");
	        builder.setMessage("是否继续");
	        builder.setCancelable(false);
	        builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                callback.onReceiveValue(true);
	            }
	        });
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	Toast.makeText(CustomAppActivity.this, "无法打开当前页面", Toast.LENGTH_SHORT).show();
	            	callback.onReceiveValue(false);
	            }
	        });
	        builder.create().show();
	    }
		
	}
	
	/**
	 * Drives the progress bar, records page titles and implements file chooser and prompt-based
	 * native calls.
	 */
	class MenhuChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 hides the bar; any lower value shows it again if hidden and updates its
			// level.
			if (newProgress == 100) {
				bar.setVisibility(View.INVISIBLE);
			} else {
				if (View.INVISIBLE == bar.getVisibility()) {
					bar.setVisibility(View.VISIBLE);
				}
				bar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Keyed by view.getUrl() at the moment the title arrives, so each URL keeps its latest
			// title.
			titleMap.put(view.getUrl(), title);
			titleString = title;
			super.onReceivedTitle(view, title);
		}
		
		//for os version < 5.0
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		//for os version < 5.0
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
		}
		
		//for os version < 5.0
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
		
		//for os version >= 5.0
		@Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadMessageArray = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            
            return true;
        }
		
		/**
		 * Example message: gocom_exec###getNetworkStatus###e30=###onNet sends the network type to
		 * onNet. Commands that read parts[3] or parts[4] need the page to supply those callback
		 * segments.
		 */
		@Override
		public boolean onJsPrompt(WebView view, final String url, String message, String defaultValue, JsPromptResult result) {
			count = 0;
			if(message.startsWith("gocom_exec")){
				final String[] parts = message.split("###");
				// Fewer than three parts, or a payload that is not Base64, cancels the prompt.
				if (parts.length < 3) {
					result.cancel();
					return true;
				}
				byte[] data;
				try {
					data = Base64.decode(parts[2], Base64.DEFAULT);
				} catch (IllegalArgumentException e) {
					result.cancel();
					return true;
				}
				// Confirming before dispatch ends the page's prompt call at once; results reach
				// the page only through the callback functions.
				result.confirm();

				// Opens a one-to-one chat; username is required whenever userId is present, or
				// getString throws and the command does nothing.
				if(parts[1].equals("chatWithUser")){

					try {
						JSONObject object = new JSONObject(new String(data));

						if(object.has("userId")){
							String userId = object.getString("userId");
							String username = object.getString("username");
							SingleChatActivity.launch(CustomAppActivity.this, userId, username);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if(parts[1].equals("getLocation")){
					
					if (!AndPermissionUtils.hasPermission(CustomAppActivity.this,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)){
						AndPermissionUtils.requestPermission(CustomAppActivity.this, new AndPermissionUtils.PermissiontListener() {
							@Override
							public void onSuccess() {
								getLocation(parts[3]);
							}

							@Override
							public void onFail() {

							}

							@Override
							public String onReject() {
								return null;
							}
						},Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
					}else{
						getLocation(parts[3]);
					}
					
				} else if(parts[1].equals("openWindow")){
					try{
						URL urlB = new URL(url);
						JSONObject object = new JSONObject(new String(data));

						if(object.has("url")){
							String urlTarget = object.getString("url");

							URL urlC = new URL(urlB, urlTarget);
							String newUrl = urlC.toString();
							NewNetAppWebViewActivity.launch(CustomAppActivity.this, "", newUrl);
						}
					}catch (JSONException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				} else if(parts[1].equals("showInfo")){
					try {
						JSONObject object = new JSONObject(new String(data));

						if(object.has("userId")){
							String userId = object.getString("userId");

							DetailUserActivity.launch(CustomAppActivity.this, userId, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if(parts[1].equals("selectUsers")){
					sCallbackMethod = parts[3];
					isChooseUser = true;
					try {
						JSONObject object = new JSONObject(new String(data));
						Gson gson = new Gson();
						NewNetAppWebViewActivity.selectorJsModel = gson.fromJson(new String(data), SelectorJsModel.class);
						if(object.has("selType")){
							// The first three parsers each also pass their list to
							// setSelectedListAll, so the call order decides what that setter
							// receives last.
							parseSelectedUsers(object);
							parseSelectedGrp(object);
							parseSelectedApp(object);
							parseBanUsers(object);
							
							String endpointStr = NewNetAppWebViewActivity.selectorJsModel.getSelType();
							if(endpointStr.equals("0")){
								ISRADIO =1;
								RecentUserActivity.launchForResult(CustomAppActivity.this, true, 8, true, 1);
							}else{
								RecentUserActivity.launchForResult(CustomAppActivity.this, true, 5, true,  2);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if(parts[1].equals("capture")){	
					sCallbackMethod = parts[3];
					
					JSONObject object = null;
					try {
						object = new JSONObject(new String(data));
						if(object.has("posturl")){
							postUrl= object.getString("posturl");
							
							if(!postUrl.contains("http")){
								postUrl = url+postUrl.substring(1, postUrl.length());
							}
						}
						if (object.has("maxlength")) {
							maxLength = object.getString("maxlength");
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
					
					String strType="";

					if(object.has("type")){
						try {
							strType = object.getString("type");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if(strType.equals("0") || strType.equals("1")){
					} else if(strType.equals("2")){
					}
				} else if(parts[1].equals("tdcode")){
					sCallbackMethod = parts[3];
					
					for(int i=0; i< Camera.getNumberOfCameras(); i++){
						Camera.CameraInfo info = new Camera.CameraInfo();
						Camera.getCameraInfo(i, info);
						
						if(info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT){
							CaptureActivity.launch(CustomAppActivity.this, true, "old", SCANRESULT);
						}
					}
				} else if(parts[1].equals("launchApp")){
					try {
						JSONObject object = new JSONObject(new String(data));
						
						if(object.has("app")){
							String pkg = object.getString("app");
							
							if(pkg!=null  && pkg.indexOf("://")>0){
								Uri uri = Uri.parse(object.getString("app"));  
								PackageManager pManager = getPackageManager();
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
								List<ResolveInfo> schemelist = pManager.queryIntentActivities(intent, 0);
								if (schemelist.isEmpty()) { // 没有应用处理
									if(parts.length>=5 && parts[4]!=null){
										mWebViewHelper.evaluateJavascript("javascript:" +parts[4]+ "('no activity deal scheme')");
									}
								}else{
									startActivity(intent);
								}
							}else{
								final Intent intent = new Intent(Intent.ACTION_MAIN, null);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								mPackageManager = getPackageManager();
								mAllApps = mPackageManager.queryIntentActivities(intent, 0);
								for (int i = 0; i < mAllApps.size(); i++){
									ResolveInfo ri = mAllApps.get(i);
									// Writes the field pkg, while the check below uses the local
									// pkg from the payload, which shadows it here.
									CustomAppActivity.this.pkg = ri.activityInfo.packageName;
									arrPkgList.add(CustomAppActivity.this.pkg);
								}
								// 判断该应用的包名是否存在
								if (arrPkgList.contains(pkg)) {
									/**跳转到应用**/
									Intent intentToResolve = CustomAppActivity.this.getPackageManager().getLaunchIntentForPackage(pkg);
									intentToResolve.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intentToResolve);
								} else {
									mWebViewHelper.evaluateJavascript("javascript:" +parts[4]+ "('"+pkg+"')");

								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				} else if(parts[1].equals("sendInfoMsg")) {
					try {
						sCallbackMethodSuceed = parts[3];
						JSONObject object = new JSONObject(new String(data));
						if(object.has("receivers")&&object.has("sourceId")&&object.has("source")
								&&object.has("title")&&object.has("subject")&&object.has("url")&&object.has("iconUrl")) {
							String receivers = object.getString("receivers");
							String sourceId = object.getString("sourceId");
							String source = object.getString("source");
							String title = object.getString("title");
							String subject = object.getString("subject");
							String infoUrl = object.getString("url");
							String iconUrl = object.getString("iconUrl");
							onSendInformation1(title,subject,infoUrl,iconUrl,sourceId,source,"",receivers);
						}
						
					} catch (JSONException e) {
						e.getMessage();
					}


				} else if(parts[1].equals("openAppMsgList")) {

					Intent intent = new Intent(CustomAppActivity.this,BusinessChatActivity.class);
					try {
						JSONObject jsonObject = new JSONObject(new String(data));
						if(jsonObject.has("appId")){
							String appId = jsonObject.getString("appId");
							if(!TextUtils.isEmpty(appId)) {
								DBReadMessageCountParam param = new DBReadMessageCountParam(0,appId,getIntent().getStringExtra(EXTRA_NAME));
								AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageCount, param);
								mMessageCount = param.mReturnCount;
								if (mMessageCount > 0) {
									intent.putExtra("id",appId);
									intent.putExtra("name",param.mName);
									startActivity(intent);
								}else {
									mWebViewHelper.evaluateJavascript("javascript:" +parts[4]+ "('')");
								}
							}else {
								mWebViewHelper.evaluateJavascript("javascript:" +parts[4]+ "('')");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else if(parts[1].equals("getAppUUID")){
					String macAddress = SystemUtils.getUDIDNum(GCApplication.getInstance());
					if(TextUtils.isEmpty(macAddress)){
						mWebViewHelper.evaluateJavascript("javascript:" +parts[4]+ "('没有获取到设备标识')");
					}else {
						mWebViewHelper.evaluateJavascript("javascript:" + parts[3] + "('"+macAddress+"')");
					}

				}else if(parts[1].equals("startLogin")){
					try {
						JSONObject jsonObject = new JSONObject(new String(data));
						String port = "";
						if(jsonObject.has("port")){
							port = jsonObject.getString("port");
						}

						String domain = "";
						String userIdStr = null;
						if(jsonObject.has("user")){
							userIdStr = jsonObject.getString("user");
							domain = userIdStr.substring(userIdStr.lastIndexOf("@") + 1);
						}

						String ip = "";
						if(jsonObject.has("ip")){
							ip = jsonObject.getString("ip");
						}

						if(jsonObject.has("smartid")){
							String smartIdAll = CharactorUtils.decodeSmartId("SMART_KEY_PLACEHOLDER", "SMART_VECTOR_PLACEHOLDER", jsonObject.getString("smartid"));
							String[] smartIdArr = smartIdAll.split("/-/");
							userIdStr = smartIdArr[0];//用户编号
							if (smartIdArr.length > 2) {
								SharedPreferenceManager.putSPValue("user_encrypt", userIdStr);
							}
						}

						NewLoginActivity.launchFromResetPassWord(CustomAppActivity.this, userIdStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}else if(parts[1].equals("sendGroupInfoMsg")){
					sCallbackMethodSuceed = parts[3];
					sCallbackMethodFailed = parts[4];
					try {
						JSONObject jsonObject = new JSONObject(new String(data));
						String groupUuid = null;
						if(jsonObject.has("guid")) {
							groupUuid = jsonObject.getString("guid");
						}
						String title = null;
						if(jsonObject.has("title")){
							title = jsonObject.getString("title");
						}
						String body = null;
						if(jsonObject.has("body")){
							body = jsonObject.getString("body");
						}
						String msgUrl = null;
						if(jsonObject.has("url")){
							msgUrl = jsonObject.getString("url");
						}
						String svnId = null;
						if(jsonObject.has("srcid")){
							svnId = jsonObject.getString("srcid");
						}
						String svnName = null;
						if(jsonObject.has("srcname")){
							svnName = jsonObject.getString("srcname");
						}

						if(getIntent().getStringExtra(EXTRA_MYID).equals(groupUuid)) {//微讯对象与后台发送消息对象相同时才发送
							AndroidEventManager.getInstance().pushEvent(EventCode.IM_SENDSPORTMSG, title,body,msgUrl,svnId,svnName);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(parts[1].equals("closeWebWindow")){
					//关闭小微应用WEB页
					try{
						JSONObject object = new JSONObject(new String(data));
						if(object.has("cmd")){
							String strCmd = object.getString("cmd");
							if("closeWebWindow".equals(strCmd)){
								finish();
							}
						}
					}catch (JSONException e){
						e.printStackTrace();
					}
				}else if(parts[1].equals("closeWindow")){
					finish();
					
				}else if(parts[1].equals("maxWindow")){
					mWebViewHelper.evaluateJavascript("javascript:" +parts[3]+ "('success')");
					
				}else if(parts[1].equals("getSmartKeys")){
					String smartkey = Base64.encodeToString("SMART_KEY_PLACEHOLDER".getBytes(), Base64.DEFAULT);
					String smartVector = Base64.encodeToString("SMART_VECTOR_PLACEHOLDER".getBytes(), Base64.DEFAULT);
					JSONObject object = new JSONObject();

					try {
						object.put("key", smartkey);
						object.put("vector", smartVector);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					mWebViewHelper.evaluateJavascript("javascript:" + parts[3] + "(eval("+object.toString()+"))");
					
					for(int i=0; i<parts.length; i++){
						
					}
				} else if(parts[1].equals("uploadFile")) {
					sCallbackMethod = parts[3];

					try {

						ChooseFileActivity.launchForResult(CustomAppActivity.this, FILECHOOSER_RESULTCODE);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}else if(parts[1].equals("getWifiSSIDs")) {
					sCallbackMethod = parts[3];
					StringBuilder sb = new StringBuilder();
					try {
						if (!TextUtils.isEmpty(NetWorkUtil.getWifiSsid(CustomAppActivity.this))) {
							sb = sb.append("{ssid:'" + escapeJs(NetWorkUtil.getWifiSsid(CustomAppActivity.this)) + "',bssid:'"
									+ escapeJs(NetWorkUtil.getWifiBssid(CustomAppActivity.this)) + "'}");
							//javascript有回调
							mWebViewHelper.evaluateJavascript("javascript:" + sCallbackMethod + "(eval("+sb.toString()+"))");
						} else {
							mWebViewHelper.evaluateJavascript("javascript:" +parts[4]+ "('')");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(parts[1].equals("getNetworkStatus")){
					sCallbackMethod=parts[3];
					try {
						String NetworkStatus = NetWorkUtil.getCurrentNetworkType(CustomAppActivity.this);
						mWebViewHelper.evaluateJavascript("javascript:" + parts[3] + "('" + NetworkStatus + "')");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if(parts[1].equals("createCalendarEvent")){

					if (!AndPermissionUtils.hasPermission(CustomAppActivity.this,Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR)){
						AndPermissionUtils.requestPermission(CustomAppActivity.this, new AndPermissionUtils.PermissiontListener() {
							@Override
							public void onSuccess() {
								try {
									JSONObject jsonObject = new JSONObject(new String(data));
									int result = CalendarUtil.getInstance().addCalendarEvent(CustomAppActivity.this, jsonObject);
									if (result == 0) {
										mWebViewHelper.evaluateJavascript("javascript:" + parts[3] + "('')");
									} else {
										String errMsg = CalendarUtil.getInstance().getErrorMessage(result);
										mWebViewHelper.evaluateJavascript("javascript:" + parts[4] + "('" + errMsg + "')");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail() {

							}

							@Override
							public String onReject() {
								return null;
							}
						},Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR);
					}else{
						try {
							JSONObject jsonObject = new JSONObject(new String(data));
							int addResult = CalendarUtil.getInstance().addCalendarEvent(CustomAppActivity.this, jsonObject);
							if (addResult == 0) {
								mWebViewHelper.evaluateJavascript("javascript:" + parts[3] + "('')", null);
							} else {
								String errMsg = CalendarUtil.getInstance().getErrorMessage(addResult);
								mWebViewHelper.evaluateJavascript("javascript:" + parts[4] + "('" + errMsg + "')", null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if(parts[1].equals("startMeeting")) {
					try {
						JSONObject jsonObject = new JSONObject(new String(data));

						WebUtils.startMeeting(CustomAppActivity.this, jsonObject);
						mWebViewHelper.evaluateJavascript("javascript:" + parts[3] + "('')");
					} catch (Exception e) {
						e.printStackTrace();
						String errMsg = e.getMessage();
						mWebViewHelper.evaluateJavascript("javascript:" + parts[4] + "('" + errMsg + "')");
					}
				}
				// Every gocom_exec prompt is consumed here, so no prompt dialog appears for it.
				return true;
			}
		
			// Prompts without the gocom_exec prefix get the default WebChromeClient handling.
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	// 6秒后回调定位失败，同时弹出定位对话框
	private void getLocation(String callbackMethod) {
		sCallbackMethod = callbackMethod;
		mTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mTimer.cancel();
				mHandler.sendEmptyMessage(GETLOCTIONFAILD);
			}
		};
		mTimer.schedule(task, 1000 * 6);
		mHandler.sendEmptyMessage(GETLOCTION);
	}

	// 转发发消息
	public void onSendInformation1(String title, String subject, String url, String iconUrl, String sourceId,
			String source, String extra, String receivers) {
		if (BusinessChatActivity.sInstance!=null) {
			BusinessChatActivity.sInstance.finish();
		}
		GCMessage message = new GCMessage(XMessage.buildMessageId(), 15);

		title = title == null ? "" : title;
		subject = subject == null ? "" : subject;
		sourceId = sourceId == null ? "" : sourceId;
		source = source == null ? "" : source;
		extra = extra == null ? "" : extra;
		url = url == null ? "" : url;
		// Content reads "[" plus the newsofinfo string plus "]" plus the title; null fields were
		// replaced with empty strings above.
		message.setContent("[" + getResources().getString(R.string.newsofinfo) + "]" + title);
		message.setExtString(title);// 资讯标题
		message.setExtStringNext(subject); // 资讯内容
		// setExtStringNext is called in a fixed order: subject, sourceId, source, extra.
		message.setExtStringNext(sourceId);// ID
		message.setExtStringNext(source); // 源服务器
		message.setExtStringNext(extra); // 附加信息
		message.setExtString2(url);// URL
		message.setExtString2Next(iconUrl == null ? "": iconUrl); // 图片地址
		message.setUserId(receivers);
		message.setFromType(1);
		message.setUserName("");
		message.setFromSelf(true);
		message.setSendTime(System.currentTimeMillis());
		mEventManager.runEvent(EventCode.DB_SaveMessage,message);
		mEventManager.pushEvent(EventCode.HandleRecentChat, message);

		mEventManager.pushEvent(EventCode.IM_SendMessage, message);
	}

	/**
	 * Maps each message file path to a category string for the current upload batch; cleared at
	 * the start of each batch in onActivityResult.
	 */
	private HashMap<String, String> mMapPathtoType = new HashMap<>();

	/**
	 * Does nothing at all while the IM connection is down; otherwise types 1 to 5 map to office,
	 * pdf, pic, media and other, and any other type is uploaded without a map entry.
	 */
	public void uploadFile(final FileItem item, final XMessage message){
		if(GCApplication.isIMConnectionSuccess()){
			
			if(item.getFileType() == 1){
				mMapPathtoType.put(message.getFilePath(), "office");
			} else if(item.getFileType() == 2){
				mMapPathtoType.put(message.getFilePath(), "pdf");
			}else if(item.getFileType() == 3){
				mMapPathtoType.put(message.getFilePath(), "pic");
			} else if(item.getFileType() == 4){
				mMapPathtoType.put(message.getFilePath(), "media");
			} else if(item.getFileType() == 5){
				mMapPathtoType.put(message.getFilePath(), "other");
			}

			FileMessageUploadProcessor.getInstance().requestUpload(message);
				
		}
		
	}

	/**
	 * Splits on commas and drops repeats while keeping first-seen order. Example: "a,b,a" gives
	 * [a, b]; an empty string leaves the model unchanged.
	 */
	private void parseBanUsers(JSONObject object) throws JSONException {
		ArrayList<String> idList = new ArrayList<String>();
		if (object.has("banUsers")) {
			String selectedUsers = object.getString("banUsers");
			if (!TextUtils.isEmpty(selectedUsers)) {
				String strUids[] = selectedUsers.split(",");
				for (int i = 0; i < strUids.length; i++) {
					if (strUids[i] != null && !idList.contains(strUids[i]))
						idList.add(strUids[i]);
				}
				NewNetAppWebViewActivity.selectorJsModel.setBanUsersList(idList);
			}
		}
	}

	/**
	 * Same comma split and de-duplication; the result goes to both the selected apps list and
	 * setSelectedListAll.
	 */
	private void parseSelectedApp(JSONObject object) throws JSONException {
		ArrayList<String> idList = new ArrayList<String>();
		if (object.has("selectedApp")) {
			String selectedUsers = object.getString("selectedApp");
			if (!TextUtils.isEmpty(selectedUsers)) {
				String strUids[] = selectedUsers.split(",");
				for (int i = 0; i < strUids.length; i++) {
					if (strUids[i] != null && !idList.contains(strUids[i]))
						idList.add(strUids[i]);
				}
				NewNetAppWebViewActivity.selectorJsModel.setSelectedAppsList(idList);
				NewNetAppWebViewActivity.selectorJsModel.setSelectedListAll(idList);
			}
		}
	}

	/**
	 * Same comma split and de-duplication for group ids, stored as selected groups and passed to
	 * setSelectedListAll.
	 */
	private void parseSelectedGrp(JSONObject object) throws JSONException {
		ArrayList<String> idList = new ArrayList<String>();
		if (object.has("selectedGrp")) {
			String selectedUsers = object.getString("selectedGrp");
			if (!TextUtils.isEmpty(selectedUsers)) {
				String Guids[] = selectedUsers.split(",");
				for (int i = 0; i < Guids.length; i++) {
					if (Guids[i] != null && !idList.contains(Guids[i]))
						idList.add(Guids[i]);
				}
				NewNetAppWebViewActivity.selectorJsModel.setSelectedGroupsList(idList);
				NewNetAppWebViewActivity.selectorJsModel.setSelectedListAll(idList);
			}
		}
	}

	/**
	 * Reuses the field uidList, clearing it first, so the model and this activity share the same
	 * list object.
	 */
	private void parseSelectedUsers(JSONObject object) throws JSONException {
		if(object.has("selectedUsers")){
			String selectedUsers = object.getString("selectedUsers");
			if (!TextUtils.isEmpty(selectedUsers)) {
				uidList.clear();
				String Uids[] = selectedUsers.split(",");
				for (int i = 0; i < Uids.length; i++) {
					if (Uids[i] != null && !uidList.contains(Uids[i])) {
						uidList.add(Uids[i]);
					}
				}
				NewNetAppWebViewActivity.selectorJsModel.setSelectedUsersList(uidList);
				NewNetAppWebViewActivity.selectorJsModel.setSelectedListAll(uidList);
			}
		}
	}
}
