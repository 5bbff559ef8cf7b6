package com.garbenor.gocom.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.base.baseviews.FloatingWebViewService;
import com.garbenor.base.utils.CharactorUtils;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.address_books.SelectorJsModel;
import com.garbenor.gocom.activity.lightapp_center.LocationDialog;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.activity.message_center.BusinessChatActivity;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.activity.message_center.RecentUserActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.activity.personal_center.ChooseFileActivity;
import com.garbenor.gocom.adapter.MenuItemAdapter;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.improtocol.GroupMember;
import com.garbenor.gocom.parampool.DBReadMessageCountParam;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.WebUtils;
import com.garbenor.gocom.utils.WebViewHelper;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.FileMessageUploadProcessor;
import com.garbenor.im.messageprocessor.PhotoInApplyUploadProcessor;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.KeyBoardListener;
import com.garbenor.utils.NetWorkUtil;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.calendar.CalendarUtil;
import com.garbenor.view.MorePopWindow;
import com.garbenor.view.RelayoutPatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch extras are read in three places. onCreateBackButton reads url and params, onCreate reads
 * istransfer and isshowtools before super.onCreate, and onInitAttribute reads title. A call that
 * expects an answer in the page always answers through one of the callback name fields below. A
 * later command that stores a callback replaces the one an earlier command is still waiting on.
 */
@SuppressLint({"SetJavaScriptEnabled"})
public class NewNetAppWebViewActivity
  extends GCBaseActivity
  implements View.OnClickListener
{
  // Request codes and Handler message codes share one set of small integers. CAMERA_WITH_DATA,
  // CHOOSE_USER, FILECHOOSER_RESULTCODE, H5_FILECHOOSER_RESULTCODE, SCANRESULT and RADIO are
  // compared in onActivityResult. GETLOCTION, GETLOCTIONFAILD and TRANSFER are Message.what values
  // read by handler, so a new code must not clash with either group.
  public static final int CAMERA_WITH_DATA = 3;
  public static final int CHOOSE_USER = 5;
  // The launch methods and onCreate write and read these keys as string literals rather than
  // through the constants, so renaming a key here means editing those literals too.
  protected static final String EXTRA_ISSHOWTOOLS = "isshowtools";
  protected static final String EXTRA_ISTRANSFER = "istransfer";
  protected static final String EXTRA_ISWORKPALACE = "isworkpalace";
  protected static final String EXTRA_MYID = "myid";
  protected static final String EXTRA_NAME = "name";
  protected static final String EXTRA_PARAMS = "params";
  protected static final String EXTRA_TITLE = "title";
  protected static final String EXTRA_URL = "url";
  public static final int FILECHOOSER_RESULTCODE = 10;
  public static final int GETLOCTION = 7;
  public static final int GETLOCTIONFAILD = 6;
  public static final int H5_FILECHOOSER_RESULTCODE = 11;
  // Set to 1 when a selectUsers command asks for selType "0" (single choice); nothing in this
  // class resets it.
  public static int ISRADIO;
  public static final int PHOTO_PICKED_WITH_DATA = 4;
  public static final int RADIO = 8;
  public static final int SCANRESULT = 2;
  public static final int TRANSFER = 9;
  // Static hooks, one per process, replaced by setOnFinishAction and setOnFloatingUIChanged.
  // mFinishAction is called from onPause, onStop, onDestroy and the openWindow command, so it runs
  // several times during one activity's life.
  public static FinishAction mFinishAction;
  public static OnFloatingUIChanged mOnFloatingUIChanged;
  // onCreate and the hint button set this to true before starting FloatingWebViewService; onResume
  // restarts the service only while it is false and tools are shown.
  public static boolean isShowFloat = true;
  // True from onCreate and each onResume until onDestroy; static, so it reflects the most recent
  // instance.
  public static boolean isWebViewOpend;
  // Set by the capture command's "maxlength" and read by onCameraResult and onPictureChooseResult.
  // An empty value means photos are not downsampled. Otherwise it goes through Integer.parseInt,
  // so it must be an integer string. Being static, the last value stays for later captures in any
  // instance.
  public static String maxLength = "";
  // Upload address from the capture command's "posturl"; relative values are joined onto the page
  // URL in onJsPrompt.
  public static String postUrl = "";
  // Selection request from the last selectUsers command. It is first filled by Gson and then its
  // lists are rebuilt by the parse methods; static, so a newer selectUsers in any instance
  // replaces it.
  public static SelectorJsModel selectorJsModel = new SelectorJsModel();
  private ProgressBar bar;
  // Reset to 0 by every prompt; a location result is passed to the page only while this is at most
  // 1.
  int count;
  private ScrollView error_lay;
  private boolean flag;
  protected boolean isWorkPlaceTools;
  private LinearLayout loadingContainer;
  // Created on each GETLOCTION message and dismissed in onDestroy so the window does not outlive
  // the activity.
  LocationDialog locationDialog;
  private PackageManager mPackageManager;
  // Timer for the 6-second location timeout. It is cancelled when a valid location arrives in
  // onEventRunEnd, and cancels itself after posting GETLOCTIONFAILD.
  Timer mTimer;
  // Pending file-chooser callbacks for the older single-Uri API and the Lollipop array API. Each
  // is cleared after it is answered so the WebView can open another chooser.
  private ValueCallback<Uri> mUploadMessage;
  private ValueCallback<Uri[]> mUploadMessageArray;
  // Page address, filled from the launch intent in onCreateBackButton and rewritten by urlToMyUrl.
  // An empty value means the login web window built from the saved credentials.
  protected String mUrl;
  protected ImageView mViewLoad;
  private WebViewHelper mWebViewHelper;
  private WebSettings mWebViewHelperSettings;
  // POST parameters sent with mUrl when isWorkPlaceTools is set; read from the "params" extra.
  protected Map<String, String> params;
  protected View shareViewTitle;
  // Path of the copy made by the last sendPhoto; onEventRunEnd reports it to the page as
  // "filepath".
  String strPhotoPath;
  // Local user name and IM password, read in onCreate. They are used to build the login-window URL
  // and the %gcmd5password% value in urlToMyUrl.
  String strPwd;
  String strUserName;
  private RelativeLayout topReturn;
  LinearLayout topreturnLeft;
  ImageView topreturnLeftChange;
  ImageView topreturnLeftClose;
  ImageView topreturnLeftReturn;
  LinearLayout topreturnRight;
  ImageView topreturnRightChange;
  ImageView topreturnRightClose;
  ImageView topreturnRightReturn;
  protected RelativeLayout viewTitle;
  protected RelativeLayout viewTitleContainer;
  private ImageView zoomIn;
  private ImageView zoomInRight;
  private ImageView zoomOut;
  private ImageView zoomOutRight;
  // Set by onBackPressedWeb so that the next onBackPressed only clears it instead of navigating a
  // second time for the same key press.
  protected Boolean ifBack = false;
  // True before a load that should pass onPageStarted to the base class; onPageStarted sets it
  // false after the first call, and both refresh paths set it true again.
  private boolean isPbShow = true;
  ArrayList<String> outboxids = new ArrayList<>();
  ArrayList<String> uidList = new ArrayList<>();
  // Package names of launcher activities, added on each launchApp command that names a package.
  // The list is never cleared, so it only grows, which does not change the contains() check.
  ArrayList<String> arrPkgList = new ArrayList<>();
  private List<ResolveInfo> mAllApps;
  String pkg = null;
  // Callback names taken from the prompt string. sCallbackMethod serves most commands, and
  // sCallbackMethodSuceed and sCallbackMethodFailed are run on IM send success or failure.
  String sCallbackMethod = null;
  String sCallbackMethodFailed = null;
  String sCallbackMethodSuceed = null;
  String titleString = "";
  protected int mMessageCount = 0;
  // Page title per URL from onReceivedTitle, so onPageFinished can show the title of a page
  // reached by going back; cleared in onDestroy.
  private Map<String, String> titleMap = new Hashtable<>();
  // From the "istransfer" extra. When set, the title-right button opens a MorePopWindow instead of
  // refreshing.
  private boolean isNeedTransfer = false;
  private boolean isLoadFinish = false;
  // Text zoom percent applied with setTextZoom. It starts at 100 and moves in steps of 20, kept
  // between 40 and 200 by onClick and the handler.
  private int defaltSize = 100;
  // True from a selectUsers command until a CHOOSE_USER result or the last group-member event
  // answers it. While true, onEventRunEnd skips its generic upload report.
  private boolean isChooseUser = false;
  byte[] result = null;
  private int MENUID_PHOTO_CAMERA = 1;
  private int MENUID_PHOTO_FILE = 2;
  // File type label per message file path, written by uploadFile and read then removed when
  // SendEmail_File reports that file to the page.
  private HashMap<String, String> mMapPathtoType = new HashMap<>();
  // Passed to RecentUserActivity when a TRANSFER message opens the contact chooser.
  private int mChooseType = 1;
  // Copy of the "once_hint" preference; 1 means the hint screen has not been shown yet.
  private int mOnceStartHint = 1;
  // Set in onCreate from "isshowtools", which defaults to true when the extra is absent; false
  // keeps the floating tool service from starting.
  private boolean isShowTools = false;
  // Created while the activity is constructed on the main thread, so its messages run on the UI
  // thread. That is why the timer thread and FloatingWebViewService post here instead of touching
  // views directly.
  Handler handler = new Handler()
  {
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      // Sent by MorePopWindow, which receives this handler. It closes this page, stores the
      // "intransit" marker and opens the recent-contact chooser with mChooseType.
      case TRANSFER: 
        NewNetAppWebViewActivity.this.finish();
        SharedPreferenceManager.putSPValue("intransit_encrypt", "intransit");
        RecentUserActivity.launchForResult(NewNetAppWebViewActivity.this, true, NewNetAppWebViewActivity.this.mChooseType, false);
        return;
      case GETLOCTIONFAILD: 
        // Posted by the location timer 6 seconds after a getLocation command if no valid location
        // arrived, telling the page through sCallbackMethod.
        NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + NewNetAppWebViewActivity.this.sCallbackMethod + "('get loction faild')");
        return;
      case GETLOCTION: 
        // The message can arrive after the activity began closing; showing a dialog on a finishing
        // activity would fail, so it is dropped.
        if (NewNetAppWebViewActivity.this.isFinishing() || NewNetAppWebViewActivity.this.isDestroyed()) {
          return;
        }
        NewNetAppWebViewActivity.this.locationDialog = new LocationDialog(NewNetAppWebViewActivity.this, R.style.location_dialog_style);
        Window window = NewNetAppWebViewActivity.this.locationDialog.getWindow();
        // Undimmed dialog pinned to the bottom of the screen, 25 dp above the edge, that cannot be
        // dismissed by touching outside.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.x = 0;
        attributes.y = SystemUtils.dipToPixel(GCApplication.getApp().getApplicationContext(), 25);
        window.setAttributes(attributes);
        NewNetAppWebViewActivity.this.locationDialog.setCanceledOnTouchOutside(false);
        NewNetAppWebViewActivity.this.locationDialog.show();
        return;
      // The floating window's exit and full-screen actions both simply close this activity.
      case FloatingWebViewService.FLOATWEB_EXIT: 
        NewNetAppWebViewActivity.this.finish();
        return;
      // Example: at 180 a step gives 200, which reaches the limit, shows the largest-size icon and
      // reports state 2. At 100 a step gives 120 and resets all four zoom icons, reporting state
      // 0.
      case FloatingWebViewService.FLOATWEB_BIGGER: 
        NewNetAppWebViewActivity.this.defaltSize += 20;
        if (NewNetAppWebViewActivity.this.defaltSize >= 200)
        {
          NewNetAppWebViewActivity.this.defaltSize = 200;
          NewNetAppWebViewActivity.this.zoomIn.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.btn_biggest));
          NewNetAppWebViewActivity.this.zoomInRight.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.btn_biggest));
          if (NewNetAppWebViewActivity.mOnFloatingUIChanged != null) {
            NewNetAppWebViewActivity.mOnFloatingUIChanged.onUiChanged(2);
          }
        }
        else
        {
          NewNetAppWebViewActivity.this.zoomIn.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.selector_zoom_in));
          NewNetAppWebViewActivity.this.zoomOut.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.selector_zoom_out));
          NewNetAppWebViewActivity.this.zoomInRight.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.selector_zoom_in));
          NewNetAppWebViewActivity.this.zoomOutRight.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.selector_zoom_out));
          if (NewNetAppWebViewActivity.mOnFloatingUIChanged != null) {
            NewNetAppWebViewActivity.mOnFloatingUIChanged.onUiChanged(0);
          }
        }
        // Text zoom is a percent of the normal size, so 120 draws text 1.2 times larger.
        NewNetAppWebViewActivity.this.mWebViewHelperSettings.setTextZoom(NewNetAppWebViewActivity.this.defaltSize);
        return;
      case FloatingWebViewService.FLOATWEB_SMALLER: 
        // Example: at 60 a step gives 40, which is held at 40, shows the smallest-size icon and
        // reports state 1; otherwise state 0 is reported.
        NewNetAppWebViewActivity.this.defaltSize -= 20;
        if (NewNetAppWebViewActivity.this.defaltSize <= 40)
        {
          NewNetAppWebViewActivity.this.defaltSize = 40;
          NewNetAppWebViewActivity.this.zoomOut.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.btn_smatest));
          NewNetAppWebViewActivity.this.zoomOutRight.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.btn_smatest));
          if (NewNetAppWebViewActivity.mOnFloatingUIChanged != null) {
            NewNetAppWebViewActivity.mOnFloatingUIChanged.onUiChanged(1);
          }
        }
        else
        {
          NewNetAppWebViewActivity.this.zoomIn.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.selector_zoom_in));
          NewNetAppWebViewActivity.this.zoomOut.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.selector_zoom_out));
          NewNetAppWebViewActivity.this.zoomInRight.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.selector_zoom_in));
          NewNetAppWebViewActivity.this.zoomOutRight.setImageDrawable(NewNetAppWebViewActivity.this.getResources().getDrawable(R.drawable.selector_zoom_out));
          if (NewNetAppWebViewActivity.mOnFloatingUIChanged != null) {
            NewNetAppWebViewActivity.mOnFloatingUIChanged.onUiChanged(0);
          }
        }
        NewNetAppWebViewActivity.this.mWebViewHelperSettings.setTextZoom(NewNetAppWebViewActivity.this.defaltSize);
        return;
      case FloatingWebViewService.FLOATWEB_REFRESH: 
        // Same reload logic as onTitleRightButtonClicked without the transfer branch, and without
        // making the progress bar visible first.
        NewNetAppWebViewActivity.this.isPbShow = true;
        NewNetAppWebViewActivity.this.isLoadFinish = false;
        NewNetAppWebViewActivity.this.error_lay.setVisibility(View.GONE);
        if (NewNetAppWebViewActivity.this.isWorkPlaceTools)
        {
          // The POST runs on a new thread because network calls may not run on the main thread.
          // The response body is handed to the web view on the UI thread, and an empty response
          // leaves the current page as it is.
          new Thread()
          {
            @Override
            public void run()
            {
              super.run();
              final String wpResult = HttpUtils.postHttpParam(NewNetAppWebViewActivity.this.mUrl, NewNetAppWebViewActivity.this.params);
              NewNetAppWebViewActivity.this.runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  if (!TextUtils.isEmpty(wpResult)) {
                    NewNetAppWebViewActivity.this.mWebViewHelper.load(wpResult);
                  }
                }
              });
            }
          }.start();
          return;
        }
        // Without a network nothing is reloaded, so the current page stays.
        if (!SystemUtils.isNetworkAvailable(NewNetAppWebViewActivity.this)) {
          return;
        }
        if (TextUtils.isEmpty(NewNetAppWebViewActivity.this.mUrl))
        {
          // With no explicit URL the login window page already in the view is reloaded.
          NewNetAppWebViewActivity.this.mWebViewHelper.reload();
          return;
        }
        try
        {
          // Placeholders are gone after the first substitution, so later calls return mUrl
          // unchanged unless it still holds one.
          NewNetAppWebViewActivity.this.mUrl = NewNetAppWebViewActivity.this.urlToMyUrl(NewNetAppWebViewActivity.this.mUrl);
        }
        catch (NoSuchAlgorithmException e)
        {
          e.printStackTrace();
        }
        NewNetAppWebViewActivity.this.mWebViewHelper.load(NewNetAppWebViewActivity.this.mUrl);
        return;
      case FloatingWebViewService.FLOATWEB_SCREEN: 
        NewNetAppWebViewActivity.this.finish();
        return;
      default: 
        return;
      }
    }
  };
  private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver()
  {
    // Registered in onCreate and unregistered in onDestroy for ACTION_CLOSE_SYSTEM_DIALOGS, whose
    // "reason" extra tells a Home press ("homekey") from the recent-apps key.
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";
    String SYSTEM_HOME_KEY_RECENTAPPS = "recentapps";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
      {
        String reason = intent.getStringExtra(this.SYSTEM_REASON);
        if (!TextUtils.equals(reason, this.SYSTEM_HOME_KEY)) {
          TextUtils.equals(reason, this.SYSTEM_HOME_KEY_RECENTAPPS);
        }
      }
    }
  };
  
  // Opens a page with a title and URL; a null or empty URL starts nothing. The four other launch
  // methods follow the same rule and add one extra each.
  public static void launch(Activity activity, String title, String url)
  {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(activity, NewNetAppWebViewActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    activity.startActivity(intent);
  }
  
  // isTransfer makes the title-right button a "more" menu instead of refresh.
  public static void launch(Activity activity, String title, String url, boolean isTransfer)
  {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(activity, NewNetAppWebViewActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    intent.putExtra("istransfer", isTransfer);
    activity.startActivity(intent);
  }
  
  // The map travels as a Serializable extra and is cast back to Map<String, String> in
  // onCreateBackButton, so the passed map must be serializable.
  public static void launch(Activity activity, String title, String url, boolean isWorkPlace, Map<String, String> params)
  {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(activity, NewNetAppWebViewActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    intent.putExtra("isworkpalace", isWorkPlace);
    if (params != null)
    {
      Bundle bundle = new Bundle();
      bundle.putSerializable("params", (Serializable)params);
      intent.putExtras(bundle);
    }
    activity.startActivity(intent);
  }
  
  // isShowTools false keeps the hint screen and floating tool service off for this page.
  public static void launchByPersoninfo(Activity activity, String title, String url, boolean isShowTools)
  {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(activity, NewNetAppWebViewActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    intent.putExtra("isshowtools", isShowTools);
    activity.startActivity(intent);
  }
  
  // myId is stored under "myid" and compared with the "guid" of a sendGroupInfoMsg command; only a
  // match sends the group message. The last parameter is not used.
  public static void launchForSport(Activity activity, String title, String url, String myId, String unused)
  {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    Intent intent = new Intent(activity, NewNetAppWebViewActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("url", url);
    intent.putExtra("myid", myId);
    activity.startActivity(intent);
  }
  
  // Splits a comma list, dropping repeats and keeping order. Example: "u1,u2,u1" becomes [u1, u2].
  // A missing or empty "banUsers" leaves the model's list as Gson filled it.
  private void parseBanUsers(JSONObject object)
    throws JSONException
  {
    ArrayList<String> list = new ArrayList<>();
    if (object.has("banUsers"))
    {
      String value = object.getString("banUsers");
      if (!TextUtils.isEmpty(value))
      {
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++)
        {
          if ((items[i] != null) && (!list.contains(items[i]))) {
            list.add(items[i]);
          }
        }
        selectorJsModel.setBanUsersList(list);
      }
    }
  }
  
  // Same split-and-dedupe as parseBanUsers for "selectedApp"; the result is also passed to
  // setSelectedListAll.
  private void parseSelectedApp(JSONObject object)
    throws JSONException
  {
    ArrayList<String> list = new ArrayList<>();
    if (object.has("selectedApp"))
    {
      String value = object.getString("selectedApp");
      if (!TextUtils.isEmpty(value))
      {
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++)
        {
          if ((items[i] != null) && (!list.contains(items[i]))) {
            list.add(items[i]);
          }
        }
        selectorJsModel.setSelectedAppsList(list);
        selectorJsModel.setSelectedListAll(list);
      }
    }
  }
  
  // Same pattern for "selectedGrp", also passed to setSelectedListAll.
  private void parseSelectedGrp(JSONObject object)
    throws JSONException
  {
    ArrayList<String> list = new ArrayList<>();
    if (object.has("selectedGrp"))
    {
      String value = object.getString("selectedGrp");
      if (!TextUtils.isEmpty(value))
      {
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++)
        {
          if ((items[i] != null) && (!list.contains(items[i]))) {
            list.add(items[i]);
          }
        }
        selectorJsModel.setSelectedGroupsList(list);
        selectorJsModel.setSelectedListAll(list);
      }
    }
  }
  
  // Reuses the uidList field, cleared first so only this command's users remain, and passes that
  // list to both model setters.
  private void parseSelectedUsers(JSONObject object)
    throws JSONException
  {
    if (object.has("selectedUsers"))
    {
      String value = object.getString("selectedUsers");
      if (!TextUtils.isEmpty(value))
      {
        this.uidList.clear();
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++)
        {
          if ((items[i] != null) && (!this.uidList.contains(items[i]))) {
            this.uidList.add(items[i]);
          }
        }
        selectorJsModel.setSelectedUsersList(this.uidList);
        selectorJsModel.setSelectedListAll(this.uidList);
      }
    }
  }
  
  @Override
  protected View addImageButtonInTitleRight(int resId)
  {
    // Transparent button with 16 dp right padding placed at the right of the title bar. The
    // returned view is the anchor onTitleRightButtonClicked gives to MorePopWindow.
    ImageButton button = new ImageButton(this);
    button.setBackgroundColor(0);
    button.setImageResource(resId);
    button.setPadding(0, 0, SystemUtils.dipToPixel(this, 16), 0);
    addViewInTitleRight(button, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dipToPixel(this, 14), SystemUtils.dipToPixel(this, 8));
    return button;
  }
  
  private void changeButtonToLeft()
  {
    // The floating return bar exists on both sides; exactly one is visible after each change, and
    // the "change" buttons call these to swap sides.
    this.topreturnLeft.setVisibility(View.VISIBLE);
    this.topreturnRight.setVisibility(View.INVISIBLE);
  }
  
  private void changeButtonToRight()
  {
    this.topreturnLeft.setVisibility(View.INVISIBLE);
    this.topreturnRight.setVisibility(View.VISIBLE);
  }
  
  private Dialog createDialog()
  {
    // Two-item menu for the capture command. The click handler uses the row position (0 camera, 1
    // album), which matches the order items are added. The MENUID values are only given to the
    // adapter.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    MenuItemAdapter adapter = new MenuItemAdapter(this);
    adapter.addItem(new MenuItemAdapter.MenuItem(this.MENUID_PHOTO_CAMERA, R.string.photograph));
    adapter.addItem(new MenuItemAdapter.MenuItem(this.MENUID_PHOTO_FILE, R.string.choose_from_albums));
    builder.setAdapter(adapter, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        if (which == 0) {
          NewNetAppWebViewActivity.this.launchCamera(NewNetAppWebViewActivity.this, false);
        } else if (which == 1) {
          NewNetAppWebViewActivity.this.launchPictureChoose(false);
        }
      }
    });
    return builder.create();
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // On KitKat and later a Back key-down asks the page whether it defines customgoback. The down
    // event is consumed here, and key-up and other keys go to the base class.
    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() != KeyEvent.ACTION_UP) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
      this.mWebViewHelper.evaluateJavascript("typeof customgoback == 'function'", new ValueCallback<String>()
      {
        @Override
        public void onReceiveValue(String value)
        {
          // evaluateJavascript returns the result as JSON text, so a defined function yields the
          // string "true"; then the page handles Back itself instead of onBackPressed.
          if (value.equals("true"))
          {
            NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("customgoback();");
            return;
          }
          NewNetAppWebViewActivity.this.onBackPressed();
        }
      });
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
  
  private void finishAnimationLoading()
  {
    this.loadingContainer.setVisibility(View.GONE);
  }
  
  protected String getFileSizeShow(long size)
  {
    // Example: 1023 gives "1023B", while 1536 and 2047 both give "1KB", because the division drops
    // the remainder.
    if (size < 1024L) {
      return size + "B";
    }
    return size / 1024L + "KB";
  }
  
  private void initTopReturnSetting()
  {
    // The return bar starts hidden, and both sides send clicks to onClick. Only the maxWindow
    // command and onCreate change the container's visibility.
    this.topreturnLeftReturn = ((ImageView)findViewById(R.id.topreturn_left_return));
    this.topreturnLeftChange = ((ImageView)findViewById(R.id.topreturn_left_change));
    this.topreturnLeftClose = ((ImageView)findViewById(R.id.topreturn_left_close));
    this.topreturnLeft = ((LinearLayout)findViewById(R.id.topreturn_left));
    this.topreturnRightClose = ((ImageView)findViewById(R.id.topreturn_right_close));
    this.topreturnRightChange = ((ImageView)findViewById(R.id.topreturn_right_change));
    this.topreturnRightReturn = ((ImageView)findViewById(R.id.topreturn_right_return));
    this.topreturnRight = ((LinearLayout)findViewById(R.id.topreturn_right));
    this.topReturn = ((RelativeLayout)findViewById(R.id.topreturn));
    this.topreturnLeftReturn.setOnClickListener(this);
    this.topreturnLeftChange.setOnClickListener(this);
    this.topreturnLeftClose.setOnClickListener(this);
    this.topreturnRightClose.setOnClickListener(this);
    this.topreturnRightChange.setOnClickListener(this);
    this.topreturnRightReturn.setOnClickListener(this);
    this.topReturn.setVisibility(View.GONE);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Dispatches on the request code. File and H5 chooser results return early, and the other
    // codes answer the page through sCallbackMethod.
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == FILECHOOSER_RESULTCODE)
    {
      if (intent != null)
      {
        // Each batch starts with an empty type map. A file still uploading from an earlier batch
        // therefore loses its type label when its result arrives.
        this.mMapPathtoType.clear();
        ArrayList<FileItem> fileItems = (ArrayList<FileItem>)intent.getSerializableExtra("choose_file_items");
        if ((fileItems == null) || (fileItems.size() == 0)) {
          return;
        }
        for (FileItem item : fileItems)
        {
          // Each chosen file becomes a type 5 message. Its display name keeps or gains an
          // extension, and its tag name is the file's MD5 plus that extension.
          GCMessage message = new GCMessage(XMessage.buildMessageId(), 5);
          if (item.getFileType() == 3)
          {
            // A dot at index 0 does not count as an extension. Example: image "photo" becomes
            // display "photo.jpg" and tag "<md5>.jpg", and ".png" becomes ".png.jpg".
            if (item.getName().lastIndexOf(".") > 0)
            {
              message.setDisplayName(item.getName());
              File file = new File(item.getPath());
              if (file.exists()) {
                message.setFileTagName(Encrypter.getFileMD5(file) + "." + item.getName().substring(item.getName().lastIndexOf(".") + 1));
              }
            }
            else
            {
              message.setDisplayName(item.getName() + ".jpg");
              File file = new File(item.getPath());
              if (file.exists()) {
                message.setFileTagName(Encrypter.getFileMD5(file) + ".jpg");
              }
            }
          }
          else if (item.getFileType() == 4)
          {
            // Videos follow the image rule with ".mp4" as the default extension.
            if (item.getName().lastIndexOf(".") > 0)
            {
              message.setDisplayName(item.getName());
              File file = new File(item.getPath());
              if (file.exists()) {
                message.setFileTagName(Encrypter.getFileMD5(file) + "." + item.getName().substring(item.getName().lastIndexOf(".") + 1));
              }
            }
            else
            {
              message.setDisplayName(item.getName() + ".mp4");
              File file = new File(item.getPath());
              if (file.exists()) {
                message.setFileTagName(Encrypter.getFileMD5(file) + ".mp4");
              }
            }
          }
          else
          {
            // Other file types keep their name, and the tag is the bare MD5 without an extension.
            message.setDisplayName(item.getName());
            File file = new File(item.getPath());
            if (file.exists()) {
              message.setFileTagName(Encrypter.getFileMD5(file));
            }
          }
          // The file is copied into the message's own path before uploading, so the upload and the
          // later report use that copy.
          message.setUserId("Mail");
          message.setFileSize(item.getFileSize());
          FileHelper.copyFile(message.getFilePath(), item.getPath());
          uploadFile(item, message);
        }
      }
      return;
    }
    if (requestCode == H5_FILECHOOSER_RESULTCODE)
    {
      // The older single-Uri callback is answered first; the Lollipop array callback is handled
      // only when no older one is pending.
      if (this.mUploadMessage == null)
      {
        if (this.mUploadMessageArray == null) {
          return;
        }
        onActivityResultAboveL(requestCode, resultCode, intent);
        return;
      }
      // A cancelled or empty result still answers the callback with null, which the WebView needs
      // before it will open another chooser.
      Uri uri = (intent != null) && (resultCode == Activity.RESULT_OK) ? intent.getData() : null;
      this.mUploadMessage.onReceiveValue(uri);
      this.mUploadMessage = null;
      return;
    }
    if (requestCode == SCANRESULT)
    {
      if ((intent != null) && (intent.getExtras() != null))
      {
        String scanResult = intent.getExtras().getString("scan_str");
        // JSONObject.quote turns the scan text into a JavaScript string literal. Example: He said
        // "hi" becomes "He said \"hi\"".
        this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethod + "(" + JSONObject.quote(scanResult) + ")");
      }
    }
    else if (requestCode == CAMERA_WITH_DATA)
    {
      Bitmap photo = (Bitmap)intent.getParcelableExtra("data");
    }
    else if (requestCode == CHOOSE_USER)
    {
      // With no result intent the callback is not run and isChooseUser stays true.
      if (intent == null) {
        return;
      }
      ArrayList<String> names = intent.getStringArrayListExtra("names");
      ArrayList<String> ids = intent.getStringArrayListExtra("ids");
      intent.getStringArrayListExtra("groupIds");
      ArrayList<String> groupIds = intent.getStringArrayListExtra("grpids");
      ArrayList<String> groupNames = intent.getStringArrayListExtra("grpnames");
      ArrayList<String> appIds = intent.getStringArrayListExtra("appids");
      ArrayList<String> appNames = intent.getStringArrayListExtra("appnames");
      StringBuilder users = new StringBuilder();
      StringBuilder groups = new StringBuilder();
      StringBuilder apps = new StringBuilder();
      // Nothing chosen ends here without calling the page; isChooseUser then stays true.
      if (((ids == null) || (ids.size() == 0)) && ((groupIds == null) || (groupIds.size() == 0)) && ((appIds == null) || (appIds.size() == 0))) {
        return;
      }
      if ((ids != null) && (ids.size() > 0))
      {
        for (int i = 0; i < ids.size(); i++) {
          // names, grpnames and appnames are read by the same index as their id lists. Each entry
          // ends with a comma, removed below.
          users.append("{userId:'" + ids.get(i) + "',username:'" + names.get(i) + "'},");
        }
      }
      if ((groupIds != null) && (groupIds.size() > 0))
      {
        for (int i = 0; i < groupIds.size(); i++) {
          groups.append("{grpid:'" + groupIds.get(i) + "',grpname:'" + groupNames.get(i) + "'},");
        }
      }
      if ((appIds != null) && (appIds.size() > 0))
      {
        for (int i = 0; i < appIds.size(); i++) {
          apps.append("{appid:'" + appIds.get(i) + "',appname:'" + appNames.get(i) + "'},");
        }
      }
      // Example: "{userId:'u1',username:'A'},{userId:'u2',username:'B'}," loses its last comma so
      // it fits inside [ ].
      if ((!TextUtils.isEmpty(users)) && (users.lastIndexOf(",") == users.length() - 1)) {
        users.replace(users.length() - 1, users.length(), "");
      }
      if ((!TextUtils.isEmpty(groups)) && (groups.lastIndexOf(",") == groups.length() - 1)) {
        groups.replace(groups.length() - 1, groups.length(), "");
      }
      if ((!TextUtils.isEmpty(apps)) && (apps.lastIndexOf(",") == apps.length() - 1)) {
        apps.replace(apps.length() - 1, apps.length(), "");
      }
      // Shape chosen by what was picked. Any group gives users and groups, leaving apps out even
      // if some were chosen. Otherwise apps give users, an empty groups list and apps, and users
      // alone give only users.
      String selection = !TextUtils.isEmpty(groups)
          ? "{users:[" + users.toString() + "],groups:[" + groups.toString() + "]}"
          : !TextUtils.isEmpty(apps)
          ? "{users:[" + users.toString() + "],groups:[" + groups.toString() + "],apps:[" + apps.toString() + "]}"
          : "{users:[" + users.toString() + "]}";
      // The object literal is passed through eval in the page; clearing isChooseUser lets upload
      // reports through onEventRunEnd again.
      this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethod + "(eval(" + selection + "))");
      this.isChooseUser = false;
    }
    else if (requestCode == RADIO)
    {
      if (intent == null) {
        return;
      }
      // The radio pick is wrapped as a one-entry users list, for example
      // {users:[{userId:'7',username:'Li'},]}. A missing extra turns into the text "null", and
      // then no callback is made.
      String user = "{userId:'" + intent.getStringExtra("radioid") + "',username:'" + intent.getStringExtra("radioname") + "'},";
      String selection = new StringBuilder().append("{users:[").append("" + user).append("]}").toString();
      if (!selection.contains("null")) {
        this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethod + "(eval(" + selection + "))");
      }
    }
  }
  
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent)
  {
    // For Lollipop and later the result may be a single data URI or a ClipData list from a
    // multi-select.
    if (this.mUploadMessageArray == null) {
      return;
    }
    Uri[] uris;
    if ((resultCode == Activity.RESULT_OK) && (intent != null))
    {
      String dataString = intent.getDataString();
      ClipData clipData = intent.getClipData();
      Uri[] clipUris;
      if (clipData != null)
      {
        clipUris = new Uri[clipData.getItemCount()];
        for (int i = 0; i < clipData.getItemCount(); i++) {
          clipUris[i] = clipData.getItemAt(i).getUri();
        }
      }
      else
      {
        clipUris = null;
      }
      // A single data URI wins over ClipData; the ClipData items are used only when getDataString
      // is null.
      uris = dataString != null ? new Uri[] { Uri.parse(dataString) } : clipUris;
    }
    else
    {
      uris = null;
    }
    // null is delivered on cancel or failure, and the field is cleared so a later chooser can
    // register.
    this.mUploadMessageArray.onReceiveValue(uris);
    this.mUploadMessageArray = null;
  }
  
  @Override
  public void onBackPressedWeb()
  {
    // A loaded page goes back in history or closes when there is no history. The login-window case
    // reloads that window instead. Both set ifBack so the onBackPressed that follows does nothing.
    if (!TextUtils.isEmpty(this.mUrl))
    {
      if (this.mWebViewHelper.canGoBack()) {
        this.mWebViewHelper.goBack();
      } else {
        finish();
      }
      this.ifBack = true;
      return;
    }
    if ((this.strUserName != null) && (this.strPwd != null))
    {
      // A server prefix containing "null" shows the network-disconnected toast instead of loading.
      if (GCApplication.getAsUrlPrefix().contains("null")) {
        this.mToastManager.show(R.string.toast_network_disconnect);
      } else {
        this.mWebViewHelper.load(GCApplication.getAsUrlPrefix() + "WebAppWindow.jsp?username=" + this.strUserName + "&password=" + Base64.encodeToString(this.strPwd.getBytes(), Base64.DEFAULT));
      }
    }
    this.ifBack = true;
  }
  
  @Override
  public void onBackPressed()
  {
    // The first onBackPressed after onBackPressedWeb only clears ifBack. Otherwise Back goes back
    // in web history, then falls to the base class.
    if (!TextUtils.isEmpty(this.mUrl))
    {
      if (!this.ifBack)
      {
        if (this.mWebViewHelper.canGoBack()) {
          this.mWebViewHelper.goBack();
        } else {
          super.onBackPressed();
        }
      }
      else
      {
        this.ifBack = false;
      }
    }
    else if (!this.ifBack)
    {
      if (this.mWebViewHelper.canGoBack())
      {
        this.mWebViewHelper.goBack();
      }
      else
      {
        // finishSource is reset only when leaving the login-window page, not for pages opened with
        // a URL.
        MainActivity.finishSource = 0;
        super.onBackPressed();
      }
    }
    else
    {
      this.ifBack = false;
    }
  }
  
  @Override
  protected void onCameraResult(Intent intent)
  {
    int degree;
    try
    {
      // The EXIF orientation becomes a clockwise angle. An unreadable file or tag counts as 0, so
      // the image is left unrotated.
      int orientation = new ExifInterface(FilePaths.getCameraSaveFilePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        degree = 180;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        degree = 270;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        degree = 90;
      } else {
        degree = 0;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      degree = 0;
    }
    // Decodes only the size into options, without loading pixels.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(FilePaths.getCameraSaveFilePath(), options);
    if (TextUtils.isEmpty(maxLength))
    {
      // With no size limit the full image is rotated and saved over the camera file. Running out
      // of memory leaves the file unrotated.
      if (degree != 0)
      {
        try
        {
          Bitmap source = BitmapFactory.decodeFile(FilePaths.getCameraSaveFilePath());
          Matrix matrix = new Matrix();
          matrix.preRotate(degree);
          Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
          FileHelper.saveBitmapToFile(FilePaths.getCameraSaveFilePath(), rotated);
        }
        catch (OutOfMemoryError e) {}
      }
    }
    else
    {
      // Example: maxLength "800" and a 3264x2448 photo give 3264/800 = 4 by the longer side. That
      // is passed to nextPowerOf2 to choose the decode step.
      int maxSize = Integer.parseInt(maxLength);
      if (options.outWidth > options.outHeight) {
        options.inSampleSize = SystemUtils.nextPowerOf2(options.outWidth / maxSize);
      } else {
        options.inSampleSize = SystemUtils.nextPowerOf2(options.outHeight / maxSize);
      }
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(FilePaths.getCameraSaveFilePath(), options);
      if (degree != 0)
      {
        try
        {
          Matrix matrix = new Matrix();
          matrix.preRotate(degree);
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e) {}
      }
      // A failed decode leaves the camera file as it was before sendPhoto.
      if (bitmap != null) {
        FileHelper.saveBitmapToFile(FilePaths.getCameraSaveFilePath(), bitmap);
      }
    }
    // sendPhoto reads the EXIF again from the saved file before copying it.
    sendPhoto(FilePaths.getCameraSaveFilePath(), null);
  }
  
  @Override
  public void onClick(View view)
  {
    // The zoom buttons use the same 20-step, 40 to 200 clamping as the handler, but do not notify
    // mOnFloatingUIChanged.
    switch (view.getId())
    {
    case R.id.btn_zoom_in: 
    case R.id.btn_zoom_in_right: 
      this.defaltSize += 20;
      if (this.defaltSize >= 200)
      {
        this.defaltSize = 200;
        this.zoomIn.setImageDrawable(getResources().getDrawable(R.drawable.btn_biggest));
        this.zoomInRight.setImageDrawable(getResources().getDrawable(R.drawable.btn_biggest));
      }
      else
      {
        this.zoomIn.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
        this.zoomOut.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
        this.zoomInRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
        this.zoomOutRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
      }
      this.mWebViewHelperSettings.setTextZoom(this.defaltSize);
      return;
    case R.id.btn_zoom_out: 
    case R.id.btn_zoom_out_right: 
      this.defaltSize -= 20;
      if (this.defaltSize <= 40)
      {
        this.defaltSize = 40;
        this.zoomOut.setImageDrawable(getResources().getDrawable(R.drawable.btn_smatest));
        this.zoomOutRight.setImageDrawable(getResources().getDrawable(R.drawable.btn_smatest));
      }
      else
      {
        this.zoomIn.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
        this.zoomOut.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
        this.zoomInRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_in));
        this.zoomOutRight.setImageDrawable(getResources().getDrawable(R.drawable.selector_zoom_out));
      }
      this.mWebViewHelperSettings.setTextZoom(this.defaltSize);
      return;
    case R.id.topreturn_left_change: 
      changeButtonToRight();
      return;
    case R.id.topreturn_left_close: 
      finish();
      return;
    case R.id.topreturn_left_return: 
      // The return arrow toggles the rest of its bar. When the close button shows, it hides close,
      // change and both zoom buttons on that side, and otherwise shows them.
      if (this.topreturnLeftClose.getVisibility() == View.VISIBLE)
      {
        this.topreturnLeftChange.setVisibility(View.GONE);
        this.topreturnLeftClose.setVisibility(View.GONE);
        this.zoomIn.setVisibility(View.GONE);
        this.zoomOut.setVisibility(View.GONE);
        return;
      }
      this.topreturnLeftChange.setVisibility(View.VISIBLE);
      this.topreturnLeftClose.setVisibility(View.VISIBLE);
      this.zoomIn.setVisibility(View.VISIBLE);
      this.zoomOut.setVisibility(View.VISIBLE);
      return;
    case R.id.topreturn_right_change: 
      changeButtonToLeft();
      return;
    case R.id.topreturn_right_close: 
      finish();
      return;
    case R.id.topreturn_right_return: 
      if (this.topreturnRightClose.getVisibility() == View.VISIBLE)
      {
        this.topreturnRightChange.setVisibility(View.GONE);
        this.topreturnRightClose.setVisibility(View.GONE);
        this.zoomInRight.setVisibility(View.GONE);
        this.zoomOutRight.setVisibility(View.GONE);
        return;
      }
      this.topreturnRightChange.setVisibility(View.VISIBLE);
      this.topreturnRightClose.setVisibility(View.VISIBLE);
      this.zoomInRight.setVisibility(View.VISIBLE);
      this.zoomOutRight.setVisibility(View.VISIBLE);
      return;
    default: 
      return;
    }
  }
  
  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    int orientation = configuration.orientation;
    super.onConfigurationChanged(configuration);
  }
  
  @Override
  protected View onCreateBackButton()
  {
    // mUrl and params are read here from the launch intent. onCreate uses mUrl without reading the
    // extra itself, so it relies on this having run first. An empty URL picks the home-style
    // button layout.
    this.mUrl = getIntent().getStringExtra("url");
    this.params = ((Map<String, String>)getIntent().getSerializableExtra("params"));
    if (TextUtils.isEmpty(this.mUrl)) {
      return LayoutInflater.from(this).inflate(R.layout.textview_home, null);
    }
    return LayoutInflater.from(this).inflate(R.layout.textview_titleclose, null);
  }
  
  @Override
  protected RelativeLayout.LayoutParams onCreateBackButtonLayoutParams()
  {
    // The home layout sits 10 dp from the top and the close layout 5 dp, both 4 dp from the left.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    if (TextUtils.isEmpty(this.mUrl)) {
      layoutParams.topMargin = SystemUtils.dipToPixel(this, 10);
    } else {
      layoutParams.topMargin = SystemUtils.dipToPixel(this, 5);
    }
    layoutParams.leftMargin = SystemUtils.dipToPixel(this, 4);
    return layoutParams;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Read before super.onCreate so these flags are already set for work that runs during it.
    this.isNeedTransfer = getIntent().getBooleanExtra("istransfer", false);
    this.isShowTools = getIntent().getBooleanExtra("isshowtools", true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_newnetappwebview);
    // Events answered in onEventRunEnd: IM send results, location, upload completions, login
    // conflict and group members.
    addAndManageEventListener(EventCode.IM_SendMessageSuccess);
    addAndManageEventListener(EventCode.IM_SENDSPORTMSG);
    addAndManageEventListener(EventCode.IM_SENDFAILD);
    addAndManageEventListener(EventCode.SEND_MY_LOCATION);
    addAndManageEventListener(EventCode.GETLOCATION);
    addAndManageEventListener(EventCode.LOCATIONRESULTFORNETAPP);
    addAndManageEventListener(EventCode.IM_Conflict);
    addAndManageEventListener(EventCode.UploadChatPhoto);
    addAndManageEventListener(EventCode.UploadChatFile);
    addAndManageEventListener(EventCode.SendEmail_File);
    addAndManageEventListener(EventCode.IM_GetGroupMember);
    this.mPackageManager = getPackageManager();
    WebView webView = (WebView)findViewById(R.id.netAppWebView);
    // WebViewHelper wraps the view for loading and JavaScript calls. The clients are set on the
    // raw WebView, and the settings are kept for text zoom.
    this.mWebViewHelper = new WebViewHelper(this.mActivity, webView);
    this.mWebViewHelperSettings = this.mWebViewHelper.getSetting();
    webView.setWebViewClient(new GcWebViewClient());
    webView.setWebChromeClient(new GcWebChromeClient());
    this.viewTitle = ((RelativeLayout)findViewById(R.id.viewTitle));
    this.viewTitleContainer = ((RelativeLayout)findViewById(R.id.viewTitleContainer));
    this.shareViewTitle = findViewById(R.id.shareViewTitle);
    this.loadingContainer = ((LinearLayout)findViewById(R.id.loading_container));
    this.mViewLoad = ((ImageView)findViewById(R.id.netAppViewLoad));
    this.zoomIn = ((ImageView)findViewById(R.id.btn_zoom_in));
    this.zoomOut = ((ImageView)findViewById(R.id.btn_zoom_out));
    this.zoomInRight = ((ImageView)findViewById(R.id.btn_zoom_in_right));
    this.zoomOutRight = ((ImageView)findViewById(R.id.btn_zoom_out_right));
    this.error_lay = ((ScrollView)findViewById(R.id.error_lay));
    initTopReturnSetting();
    this.topReturn.setVisibility(View.GONE);
    this.loadingContainer.setVisibility(View.GONE);
    // Credentials for the login-window URL and for urlToMyUrl.
    GoComIMConfig imConfig = GCApplication.getGoComIMConfig();
    this.strUserName = GCApplication.getLocalUser();
    this.strPwd = imConfig.getPwd();
    RelayoutPatch.assistActivity(this);
    this.bar = ((ProgressBar)findViewById(R.id.myProgressBar));
    isWebViewOpend = true;
    // When isWorkPlaceTools is set, the page comes from POSTing params to mUrl on a background
    // thread, and the response body is loaded.
    if (this.isWorkPlaceTools)
    {
      this.topReturn.setVisibility(View.GONE);
      new Thread()
      {
        @Override
        public void run()
        {
          super.run();
          final String wpResult = HttpUtils.postHttpParam(NewNetAppWebViewActivity.this.mUrl, NewNetAppWebViewActivity.this.params);
          NewNetAppWebViewActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              if (!TextUtils.isEmpty(wpResult)) {
                NewNetAppWebViewActivity.this.mWebViewHelper.load(wpResult);
              }
            }
          });
        }
      }.start();
    }
    else if (TextUtils.isEmpty(this.mUrl))
    {
      if ((this.strUserName != null) && (this.strPwd != null))
      {
        if (GCApplication.getAsUrlPrefix().contains("http://null"))
        {
          this.mToastManager.show(R.string.toast_network_disconnect);
        }
        else
        {
          this.mUrl = (GCApplication.getAsUrlPrefix() + "WebAppWindow.jsp?username=" + this.strUserName + "&password=" + Base64.encodeToString(this.strPwd.getBytes(), Base64.DEFAULT));
          this.mWebViewHelper.load(this.mUrl);
        }
      }
    }
    else
    {
      try
      {
        // Replaces %gcusername% and %gcmd5password% before the first load.
        this.mUrl = urlToMyUrl(this.mUrl);
      }
      catch (NoSuchAlgorithmException e)
      {
        e.printStackTrace();
      }
      this.mWebViewHelper.load(this.mUrl);
      // Downloads started by the page are handed to whatever app views that URI.
      webView.setDownloadListener(new DownloadListener()
      {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
        {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          NewNetAppWebViewActivity.this.startActivity(intent);
        }
      });
    }
    // Transfer mode shows a "more" image button, otherwise a text refresh button; both clicks
    // arrive in onTitleRightButtonClicked.
    if (this.isNeedTransfer) {
      addImageButtonInTitleRight(R.drawable.img_more_btn);
    } else {
      addButtonInTitleRight(R.string.refresh);
    }
    this.zoomIn.setOnClickListener(this);
    this.zoomOut.setOnClickListener(this);
    this.zoomInRight.setOnClickListener(this);
    this.zoomOutRight.setOnClickListener(this);
    final RelativeLayout hintLayout = (RelativeLayout)findViewById(R.id.hint_screen_rl);
    ImageView hintImage = (ImageView)findViewById(R.id.hint_screen_image);
    TextView hintButton = (TextView)findViewById(R.id.hint_screen_bnt);
    if (this.isShowTools)
    {
      // The hint appears once per install. The first run shows it and stores 0, and later runs
      // start the floating tool service at once.
      this.mOnceStartHint = ((Integer)SharedPreferenceManager.getSPValue("once_hint", "once_hint", 1));
      if (this.mOnceStartHint == 1)
      {
        hintLayout.setVisibility(View.VISIBLE);
        SharedPreferenceManager.putSPValue("once_hint", 0);
      }
      else
      {
        isShowFloat = true;
        // The service gets this handler through GCApplication so its buttons reach handleMessage.
        // On Android O and later it must be started as a foreground service.
        Intent intent = new Intent(this, FloatingWebViewService.class);
        ((GCApplication)getApplication()).setSpecialHandler(this.handler);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          startForegroundService(intent);
        } else {
          startService(intent);
        }
      }
    }
    // Rotates the hint image from 0 to 90 degrees over 1.2 s, restarting forever after a 0.5 s
    // delay, until the hint button cancels it.
    final ObjectAnimator animator = ObjectAnimator.ofFloat(hintImage, "rotation", new float[] { 0.0F, 90.0F });
    animator.setDuration(1200L);
    animator.setStartDelay(500L);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.start();
    // Closing the hint starts the floating service the same way as the skipped-hint path.
    hintButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        animator.cancel();
        hintLayout.setVisibility(View.GONE);
        if (NewNetAppWebViewActivity.this.isShowTools)
        {
          NewNetAppWebViewActivity.isShowFloat = true;
          Intent intent = new Intent(NewNetAppWebViewActivity.this, FloatingWebViewService.class);
          ((GCApplication)NewNetAppWebViewActivity.this.getApplication()).setSpecialHandler(NewNetAppWebViewActivity.this.handler);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NewNetAppWebViewActivity.this.startForegroundService(intent);
          } else {
            NewNetAppWebViewActivity.this.startService(intent);
          }
        }
      }
    });
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(this.mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    KeyBoardListener.getInstance(this).init();
  }
  
  @Override
  protected void onDestroy()
  {
    // Loading is stopped before the web view is destroyed. The location dialog is dismissed so its
    // window does not outlive the activity.
    super.onDestroy();
    if (this.mWebViewHelper != null)
    {
      this.mWebViewHelper.stopLoading();
      this.mWebViewHelper.destory();
    }
    if (this.locationDialog != null) {
      this.locationDialog.dismiss();
    }
    this.titleMap.clear();
    try
    {
      // mFinishAction may be null here; the exception handler keeps onDestroy running so the flag
      // and receiver below are still handled.
      mFinishAction.onFinish();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    isWebViewOpend = false;
    unregisterReceiver(this.mHomeKeyEventReceiver);
  }
  
  @Override
  public void onEventRunEnd(Event event)
  {
    // Each branch answers the page through one of the saved callback names. The branches that do
    // not return, and event codes with no branch, fall through to the generic upload report.
    int eventCode = event.getEventCode();
    JSONObject object = new JSONObject();
    // Captured at entry so the report uses the path from the last sendPhoto.
    String photoPath = this.strPhotoPath;
    if (eventCode == EventCode.IM_SendMessageSuccess)
    {
      // The callback name comes from splitting the prompt string, so a page may send the literal
      // text "null"; that is treated as no callback.
      if (!TextUtils.isEmpty(this.sCallbackMethodSuceed) && !"null".equals(this.sCallbackMethodSuceed)) {
        this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethodSuceed + "('suceed')");
      }
      return;
    }
    if (eventCode == EventCode.IM_SENDFAILD)
    {
      if (!TextUtils.isEmpty(this.sCallbackMethodFailed) && !"null".equals(this.sCallbackMethodFailed)) {
        this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethodFailed + "('faild')");
      }
      // A failed send reports to the page and then closes it.
      finish();
      return;
    }
    if (eventCode == EventCode.LOCATIONRESULTFORNETAPP)
    {
      // isHaveBeenRun stops the same location event from answering twice. An event already run
      // falls through to the generic report below.
      if (!event.isHaveBeenRun())
      {
        LatLng latLng = (LatLng)event.getParamAtIndex(0);
        String buildName = (String)event.getParamAtIndex(1);
        String city = (String)event.getParamAtIndex(2);
        String address = (String)event.getParamAtIndex(3);
        // A coordinate of exactly 0 counts as no fix. In that case the timer keeps running, and
        // the timeout may still report failure.
        if ((latLng.latitude != 0.0D) && (latLng.longitude != 0.0D))
        {
          if (this.mTimer != null) {
            this.mTimer.cancel();
          }
          JSONObject location = new JSONObject();
          try
          {
            // The same coordinates go under both the "bd_" keys and the plain keys.
            location.put("bd_latitude", latLng.latitude);
            location.put("bd_longitude", latLng.longitude);
            location.put("latitude", latLng.latitude);
            location.put("longitude", latLng.longitude);
            location.put("city", city);
            location.put("buildname", buildName);
            location.put("address", address);
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
          if (this.count <= 1) {
            this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethod + "(eval(" + location + "))");
          }
        }
        event.setHaveBeenRun(true);
        return;
      }
    }
    else if (eventCode == EventCode.IM_Conflict)
    {
      // A login conflict closes the page, then continues into the generic report below.
      finish();
    }
    else
    {
      if (eventCode == EventCode.UploadChatFile)
      {
        // An upload finishing on the chat path is re-run as SendEmail_File with the same message,
        // so both paths report through the next branch.
        AndroidEventManager.getInstance().runEvent(EventCode.SendEmail_File, (XMessage)event.getParams()[0]);
        return;
      }
      if (eventCode == EventCode.SendEmail_File)
      {
        XMessage message = (XMessage)event.getParams()[0];
        // Reports name, size text, type label, upload path and MD5 tag. The type comes from
        // mMapPathtoType, which is null if the map was cleared by a newer batch.
        String path = (String)event.getReturnParamAtIndex(0);
        try
        {
          object.put("name", message.getDisplayName());
          object.put("size", getFileSizeShow(message.getFileSize()));
          object.put("type", this.mMapPathtoType.get(message.getFilePath()));
          object.put("path", path);
          object.put("md5", message.getFileTagName());
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethod + "(eval(" + object.toString() + "))");
        this.mMapPathtoType.remove(message.getFilePath());
        return;
      }
    }
    // Generic photo-upload report, skipped while a user selection is pending. A String return
    // value is sent as uploaded with the server response, and a null return value as not uploaded.
    Object returnParam = event.getReturnParamAtIndex(0);
    if ((returnParam != null) && (!this.isChooseUser))
    {
      if ((returnParam instanceof String))
      {
        String response = (String)returnParam;
        try
        {
          object.put("filepath", photoPath);
          object.put("uploaded", true);
          object.put("response", response);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethod + "(eval(" + object.toString() + "))");
      }
    }
    else if (!this.isChooseUser)
    {
      try
      {
        object.put("filepath", photoPath);
        object.put("uploaded", false);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
      this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethod + "(eval(" + object.toString() + "))");
    }
    if (eventCode == EventCode.IM_GetGroupMember)
    {
      // Group members arrive one group per event. The caller passes a shared StringBuilder plus
      // the current and last group ids, and the page is answered when the current id equals the
      // last.
      String groupId = (String)event.getParamAtIndex(0);
      Object builderParam = event.getParamAtIndex(1);
      Object currentParam = event.getParamAtIndex(2);
      Object lastParam = event.getParamAtIndex(3);
      if (((builderParam instanceof StringBuilder)) && ((currentParam instanceof String)) && ((lastParam instanceof String)))
      {
        StringBuilder builder = (StringBuilder)builderParam;
        String current = (String)currentParam;
        String last = (String)lastParam;
        List members = (List)event.getReturnParamAtIndex(0);
        // Example: group g1 with members u1 and u2 appends
        // {groupId:'g1',{userId:'u1',username:'A'},{userId:'u2',username:'B'}}, with a trailing
        // comma that is kept until the last group.
        builder.append("{groupId:'" + groupId + "',");
        for (int i = 0; i < members.size(); i++) {
          builder.append("{userId:'" + ((GroupMember)members.get(i)).getId() + "',username:'" + ((GroupMember)members.get(i)).getName() + "'},");
        }
        if (builder.lastIndexOf(",") == builder.length() - 1) {
          builder.replace(builder.length() - 1, builder.length(), "");
        }
        builder.append("},");
        if (current.equals(last))
        {
          if (builder.lastIndexOf(",") == builder.length() - 1) {
            builder.replace(builder.length() - 1, builder.length(), "");
          }
          String selection = "{users:[" + builder.toString() + "]}";
          this.mWebViewHelper.evaluateJavascript("javascript:" + this.sCallbackMethod + "(eval(" + selection + "))");
          this.isChooseUser = false;
        }
      }
    }
  }
  
  @Override
  protected void onInitAttribute(BaseActivity.BaseAttribute attribute)
  {
    // Title text comes from the "title" extra. These are set before the base class applies them.
    attribute.mAddBackButton = true;
    attribute.mTitleText = getIntent().getStringExtra("title");
    attribute.mSetContentView = true;
    super.onInitAttribute(attribute);
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    if (this.mWebViewHelper != null)
    {
      // pauseTimers stops JavaScript timers for every WebView in the process, so it is paired with
      // resumeTimers in onResume.
      this.mWebViewHelper.pauseTimers();
      this.mWebViewHelper.onPause();
    }
    if (mFinishAction != null) {
      mFinishAction.onFinish();
    }
  }
  
  @Override
  protected void onPictureChooseResult(Intent intent)
  {
    super.onPictureChooseResult(intent);
    // The chosen picture is read through the content resolver, decoded and saved to one fixed
    // file, "picture_of_vote", in the message folder. That file is overwritten on every pick.
    Uri data = intent.getData();
    ContentResolver contentResolver = getContentResolver();
    try
    {
      Bitmap picture = SystemUtils.getPicFromBytes(SystemUtils.readStream(contentResolver.openInputStream(Uri.parse(data.toString()))), new BitmapFactory.Options());
      String path = IMFilePathManager.getInstance().getMessageFolderPath() + File.separator + "picture_of_vote";
      FileHelper.saveBitmapToFile(path, picture);
      int degree;
      try
      {
        // EXIF orientation is read from the re-saved file and mapped to an angle; an error counts
        // as 0.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
          degree = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
          degree = 270;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
          degree = 90;
        } else {
          degree = 0;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        degree = 0;
      }
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);
      // Downsampling uses the same maxLength rule as onCameraResult; without it the picture is
      // decoded at full size.
      if (!TextUtils.isEmpty(maxLength))
      {
        int maxSize = Integer.parseInt(maxLength);
        if (options.outWidth > options.outHeight) {
          options.inSampleSize = SystemUtils.nextPowerOf2(options.outWidth / maxSize);
        } else {
          options.inSampleSize = SystemUtils.nextPowerOf2(options.outHeight / maxSize);
        }
      }
      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(path, options);
      if (degree != 0)
      {
        try
        {
          Matrix matrix = new Matrix();
          matrix.preRotate(degree);
          // If rotation runs out of memory, the unrotated bitmap is saved instead.
          bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e) {}
      }
      FileHelper.saveBitmapToFile(path, bitmap);
      sendPhoto(path, null);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.mWebViewHelper != null)
    {
      this.mWebViewHelper.resumeTimers();
      this.mWebViewHelper.onResume();
    }
    isWebViewOpend = true;
    // Restarts the floating tool service when returning to a page that shows tools while
    // isShowFloat is false.
    if ((!isShowFloat) && (this.isShowTools))
    {
      Intent intent = new Intent(this, FloatingWebViewService.class);
      ((GCApplication)getApplication()).setSpecialHandler(this.handler);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
        startForegroundService(intent);
        return;
      }
      startService(intent);
    }
  }
  
  public void onSendInformation1(String title, String subject, String url, String iconUrl, String sourceId, String source, String extra, String receivers)
  {
    // Closes any open BusinessChatActivity before sending the information card.
    if (BusinessChatActivity.sInstance != null) {
      BusinessChatActivity.sInstance.finish();
    }
    // Information cards are type 15 messages, and null inputs become empty strings. The content
    // line is the bracketed "newsofinfo" label followed by the title.
    GCMessage message = new GCMessage(XMessage.buildMessageId(), 15);
    if (title == null) {
      title = "";
    }
    String subjectText = subject == null ? "" : subject;
    String sourceIdText = sourceId == null ? "" : sourceId;
    String sourceText = source == null ? "" : source;
    String extraText = extra == null ? "" : extra;
    String urlText = url == null ? "" : url;
    message.setContent("[" + getResources().getString(R.string.newsofinfo) + "]" + title);
    message.setExtString(title);
    // setExtStringNext is called four times in this order: subject, sourceId, source, extra.
    message.setExtStringNext(subjectText);
    message.setExtStringNext(sourceIdText);
    message.setExtStringNext(sourceText);
    message.setExtStringNext(extraText);
    message.setExtString2(urlText);
    message.setWebUrl(urlText);
    message.setExtString2Next(iconUrl == null ? "" : iconUrl);
    message.setUserId(receivers);
    message.setFromType(1);
    message.setUserName("");
    message.setFromSelf(true);
    message.setSendTime(System.currentTimeMillis());
    // The message is saved first, then the recent-chat update and the send are pushed. The send
    // result comes back as IM_SendMessageSuccess or IM_SENDFAILD.
    this.mEventManager.runEvent(EventCode.DB_SaveMessage, message);
    this.mEventManager.pushEvent(EventCode.HandleRecentChat, message);
    this.mEventManager.pushEvent(EventCode.IM_SendMessage, message);
  }
  
  protected void onSendMessage(XMessage message)
  {
    // Only photo messages (type 3) are uploaded, and only while the IM connection is up; otherwise
    // nothing is sent.
    if ((GCApplication.isIMConnectionSuccess()) && (message.getType() == 3)) {
      PhotoInApplyUploadProcessor.getInstance().requestUpload(message);
    }
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    if (mFinishAction != null) {
      mFinishAction.onFinish();
    }
  }
  
  @Override
  protected void onTitleRightButtonClicked(View view)
  {
    // Refresh clears the error view and allows one onPageStarted pass again, then reloads by the
    // same rules as the handler's refresh.
    this.isPbShow = true;
    this.isLoadFinish = false;
    this.error_lay.setVisibility(View.GONE);
    if (this.isWorkPlaceTools)
    {
      new Thread()
      {
        @Override
        public void run()
        {
          super.run();
          final String wpResult = HttpUtils.postHttpParam(NewNetAppWebViewActivity.this.mUrl, NewNetAppWebViewActivity.this.params);
          NewNetAppWebViewActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              if (!TextUtils.isEmpty(wpResult)) {
                NewNetAppWebViewActivity.this.mWebViewHelper.load(wpResult);
              }
            }
          });
        }
      }.start();
      return;
    }
    if (!this.isNeedTransfer)
    {
      if (!SystemUtils.isNetworkAvailable(this)) {
        return;
      }
      // The progress bar is shown at once; GcWebChromeClient hides it again at 100 percent.
      this.bar.setVisibility(View.VISIBLE);
      if (TextUtils.isEmpty(this.mUrl))
      {
        this.mWebViewHelper.reload();
      }
      else
      {
        try
        {
          this.mUrl = urlToMyUrl(this.mUrl);
        }
        catch (NoSuchAlgorithmException e)
        {
          e.printStackTrace();
        }
        this.mWebViewHelper.load(this.mUrl);
      }
    }
    else
    {
      // In transfer mode the URL is normalised and a popup opens below the title bar. Example: a
      // title at screen y 72 with height 144 gives popupY 216.
      if (!TextUtils.isEmpty(this.mUrl)) {
        try
        {
          this.mUrl = urlToMyUrl(this.mUrl);
        }
        catch (NoSuchAlgorithmException e)
        {
          e.printStackTrace();
        }
      }
      int[] location = new int[2];
      this.viewTitle.getLocationOnScreen(location);
      int popupY = location[1] + this.viewTitle.getHeight();
      new MorePopWindow(this).showPopupWindow(this, addImageButtonInTitleRight(R.drawable.img_more_btn), popupY, this.mUrl, this.mWebViewHelper.getWebView(), this.handler);
    }
  }
  
  public void requestPermission() {}
  
  protected void saveAndSendMessage(XMessage message)
  {
    // Saves, updates recent chats, then uploads if it is a photo; unlike onSendInformation1 no
    // send event is pushed.
    this.mEventManager.runEvent(EventCode.DB_SaveMessage, message);
    this.mEventManager.pushEvent(EventCode.HandleRecentChat, message);
    onSendMessage(message);
  }
  
  protected void sendPhoto(String path, String displayName)
  {
    // A bounds-only decode sets outWidth to -1 when the file is not an image, which shows a toast
    // and sends nothing.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    if (options.outWidth < 0)
    {
      this.mToastManager.show(R.string.toast_cannot_send_photo);
      return;
    }
    // Photos are type 3 messages. A display name, if given, also sets the tag name to the file's
    // MD5.
    GCMessage message = new GCMessage(XMessage.buildMessageId(), 3);
    message.setUserId("user05");
    if (!TextUtils.isEmpty(displayName))
    {
      message.setDisplayName(displayName);
      File file = new File(path);
      if (file.exists()) {
        message.setFileTagName(Encrypter.getFileMD5(file));
      }
    }
    int degree = 0;
    try
    {
      // EXIF orientation picks the angle; any error leaves 0 and the file is copied unchanged.
      int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        degree = 180;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        degree = 270;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        degree = 90;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The photo is copied to the message photo path plus ".png". strPhotoPath keeps that path for
    // the later upload report.
    this.strPhotoPath = (message.getPhotoFilePath() + ".png");
    if (degree == 0)
    {
      FileHelper.copyFile(this.strPhotoPath, path);
    }
    else
    {
      try
      {
        Bitmap source = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.preRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        FileHelper.saveBitmapToFile(this.strPhotoPath, rotated);
      }
      catch (OutOfMemoryError e)
      {
        // If rotating runs out of memory, the original is copied without rotation.
        FileHelper.copyFile(this.strPhotoPath, path);
      }
    }
    onSendMessage(message);
  }
  
  public static void setOnFinishAction(FinishAction finishAction)
  {
    mFinishAction = finishAction;
  }
  
  public static void setOnFloatingUIChanged(OnFloatingUIChanged onFloatingUIChanged)
  {
    mOnFloatingUIChanged = onFloatingUIChanged;
  }
  
  public void showDialog(Context context, String message)
  {
    // Simple notice dialog that cannot be cancelled; the positive button only closes it.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("提示");
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });
    builder.create().show();
  }
  
  public void showDialog(Context context, final ValueCallback<Boolean> callback)
  {
    // SSL-error prompt that cannot be cancelled. Confirm passes true to callback and cancel passes
    // false, and GcWebViewClient turns that into proceed or cancel.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.ssl_error);
    builder.setMessage(R.string.is_ignore_tip);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        callback.onReceiveValue(true);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        callback.onReceiveValue(false);
      }
    });
    builder.create().show();
  }
  
  private void startAnimationLoading()
  {
    this.loadingContainer.setVisibility(View.VISIBLE);
  }
  
  public void uploadFile(FileItem item, XMessage message)
  {
    // Files are uploaded only while the IM connection is up. The file type number maps to the
    // label reported later: 1 office, 2 pdf, 3 pic, 4 media, 5 other.
    if (GCApplication.isIMConnectionSuccess())
    {
      if (item.getFileType() == 1) {
        this.mMapPathtoType.put(message.getFilePath(), "office");
      } else if (item.getFileType() == 2) {
        this.mMapPathtoType.put(message.getFilePath(), "pdf");
      } else if (item.getFileType() == 3) {
        this.mMapPathtoType.put(message.getFilePath(), "pic");
      } else if (item.getFileType() == 4) {
        this.mMapPathtoType.put(message.getFilePath(), "media");
      } else if (item.getFileType() == 5) {
        this.mMapPathtoType.put(message.getFilePath(), "other");
      }
      FileMessageUploadProcessor.getInstance().requestUpload(message);
    }
  }
  
  // Replaces the %gcusername% and %gcmd5password% placeholders in the url
  private String urlToMyUrl(String url)
    throws NoSuchAlgorithmException
  {
    // %gcusername% gets the stored "user_encrypt" value, or an empty string when none is stored.
    String replaced = url.replace("%gcusername%", (String)SharedPreferenceManager.getSPValue("user_encrypt", "user", ""));
    // MD5 of the password bytes; a null password is hashed as an empty string.
    byte[] digest = MessageDigest.getInstance("MD5").digest((this.strPwd == null ? "" : this.strPwd).getBytes());
    StringBuffer buffer = new StringBuffer("");
    for (int i = 0; i < digest.length; i++)
    {
      // Each byte becomes two lowercase hex digits. Example: -1 becomes 255, giving "ff", and 10
      // becomes "0a" through the leading zero. So the 16-byte digest always yields 32 characters.
      int value = digest[i];
      if (value < 0) {
        value += 256;
      }
      if (value < 16) {
        buffer.append("0");
      }
      buffer.append(Integer.toHexString(value));
    }
    return replaced.replace("%gcmd5password%", buffer.toString());
  }
  
  // Handles progress, titles, file choosers and the prompt-based command bridge from the page.
  public class GcWebChromeClient
    extends WebChromeClient
  {
    @Override
    public void onProgressChanged(WebView view, int progress)
    {
      // At 100 the bar is hidden; any lower value shows it again and sets its progress.
      if (progress == 100)
      {
        NewNetAppWebViewActivity.this.bar.setVisibility(View.INVISIBLE);
      }
      else
      {
        if (View.INVISIBLE == NewNetAppWebViewActivity.this.bar.getVisibility()) {
          NewNetAppWebViewActivity.this.bar.setVisibility(View.VISIBLE);
        }
        NewNetAppWebViewActivity.this.bar.setProgress(progress);
      }
      super.onProgressChanged(view, progress);
    }
    
    // Commands from the page arrive as "gocom_exec###<command>###<base64 json>###<callback>###<error callback>"
    @Override
    public boolean onJsPrompt(WebView view, String pageUrl, String message, String defaultValue, JsPromptResult result)
    {
      // i is the loop index shared by the tdcode and launchApp loops. It starts at 0 on every
      // prompt because it is local.
      int i = 0;
      NewNetAppWebViewActivity.this.count = 0;
      if (defaultValue.startsWith("gocom_exec"))
      {
        // Example: "gocom_exec###selectUsers###<base64 json>###onPick###onErr" splits into five
        // parts. The command name is part 1, the JSON is part 2, the success callback is part 3
        // and the error callback is part 4.
        final String[] commandParts = defaultValue.split("###");
        // Fewer than three parts, or a payload that is not Base64, cancels the prompt.
        if (commandParts.length < 3)
        {
          result.cancel();
          return true;
        }
        final byte[] payload;
        try
        {
          payload = Base64.decode(commandParts[2], Base64.DEFAULT);
        }
        catch (IllegalArgumentException e)
        {
          result.cancel();
          return true;
        }
        // The prompt is confirmed before the command runs, so the page's prompt() returns at once.
        // Results arrive later through callbacks.
        result.confirm();
        // Opens a one-to-one chat with the given userId and optional username.
        if (commandParts[1].equals("chatWithUser"))
        {
          try
          {
            JSONObject object = new JSONObject(new String(payload));
            if (object.has("userId"))
            {
              String userId = object.getString("userId");
              String userName = object.optString("username");
              SingleChatActivity.launch(NewNetAppWebViewActivity.this, userId, userName);
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        else if (commandParts[1].equals("getLocation"))
        {
          // Location needs fine or coarse permission. Once it is granted, the callback is stored,
          // a 6 s timeout is armed and GETLOCTION shows the location dialog.
          if (!AndPermissionUtils.hasPermission(NewNetAppWebViewActivity.this, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"))
          {
            AndPermissionUtils.requestPermission(NewNetAppWebViewActivity.this, new AndPermissionUtils.PermissiontListener()
            {
              @Override
              public void onSuccess()
              {
                NewNetAppWebViewActivity.this.sCallbackMethod = commandParts[3];
                NewNetAppWebViewActivity.this.mTimer = new Timer();
                TimerTask timeoutTask = new TimerTask()
                {
                  @Override
                  public void run()
                  {
                    // TimerTask runs on the timer thread, so it only posts to handler; the page is
                    // told on the UI thread.
                    NewNetAppWebViewActivity.this.mTimer.cancel();
                    NewNetAppWebViewActivity.this.handler.sendEmptyMessage(GETLOCTIONFAILD);
                  }
                };
                NewNetAppWebViewActivity.this.mTimer.schedule(timeoutTask, 6000L);
                NewNetAppWebViewActivity.this.handler.sendEmptyMessage(GETLOCTION);
              }
              
              @Override
              public void onFail() {}
              
              @Override
              public String onReject()
              {
                return null;
              }
            }, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
          }
          else
          {
            NewNetAppWebViewActivity.this.sCallbackMethod = commandParts[3];
            NewNetAppWebViewActivity.this.mTimer = new Timer();
            TimerTask timeoutTask = new TimerTask()
            {
              @Override
              public void run()
              {
                NewNetAppWebViewActivity.this.mTimer.cancel();
                NewNetAppWebViewActivity.this.handler.sendEmptyMessage(GETLOCTIONFAILD);
              }
            };
            NewNetAppWebViewActivity.this.mTimer.schedule(timeoutTask, 6000L);
            NewNetAppWebViewActivity.this.handler.sendEmptyMessage(GETLOCTION);
          }
        }
        else if (commandParts[1].equals("openWindow"))
        {
          // Opens the given URL in a new page activity, resolved against the current page.
          // Example: "c.html" on a page at path /a/b.html becomes /a/c.html.
          try
          {
            URL baseUrl = new URL(pageUrl);
            JSONObject object = new JSONObject(new String(payload));
            if (object.has("url"))
            {
              if (NewNetAppWebViewActivity.mFinishAction != null) {
                NewNetAppWebViewActivity.mFinishAction.onFinish();
              }
              String target = object.getString("url");
              String absoluteUrl = new URL(baseUrl, target).toString();
              NewNetAppWebViewActivity.launch(NewNetAppWebViewActivity.this, "", absoluteUrl);
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
          catch (MalformedURLException e)
          {
            e.printStackTrace();
          }
        }
        else
        {
          // showInfo opens the user detail screen for userId.
          boolean isShowInfo = commandParts[1].equals("showInfo");
          String text = null;
          if (isShowInfo)
          {
            try
            {
              JSONObject object = new JSONObject(new String(payload));
              if (object.has("userId"))
              {
                String userId = object.getString("userId");
                DetailUserActivity.launch(NewNetAppWebViewActivity.this, userId, null);
              }
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("selectUsers"))
          {
            // Starts contact selection. The callback is stored, and isChooseUser blocks upload
            // reports until the selection returns through onActivityResult.
            NewNetAppWebViewActivity.this.sCallbackMethod = commandParts[3];
            NewNetAppWebViewActivity.this.isChooseUser = true;
            try
            {
              JSONObject object = new JSONObject(new String(payload));
              // Gson fills the whole model first, then the parse methods rebuild its lists. The
              // chooser is opened only when the JSON has "selType".
              NewNetAppWebViewActivity.selectorJsModel = new Gson().fromJson(new String(payload), SelectorJsModel.class);
              if (object.has("selType"))
              {
                NewNetAppWebViewActivity.this.parseSelectedUsers(object);
                NewNetAppWebViewActivity.this.parseSelectedGrp(object);
                NewNetAppWebViewActivity.this.parseSelectedApp(object);
                NewNetAppWebViewActivity.this.parseBanUsers(object);
                // selType "0" opens the chooser in mode 1 and sets ISRADIO; any other value uses
                // mode 2.
                if (NewNetAppWebViewActivity.selectorJsModel.getSelType().equals("0"))
                {
                  NewNetAppWebViewActivity.ISRADIO = 1;
                  RecentUserActivity.launchForResult(NewNetAppWebViewActivity.this, true, CHOOSE_USER, true, 1);
                }
                else
                {
                  RecentUserActivity.launchForResult(NewNetAppWebViewActivity.this, true, CHOOSE_USER, true, 2);
                }
              }
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("capture"))
          {
            // Capture stores the callback, upload URL and size limit, then picks the source: type
            // "1" camera, "2" album, and "0" or anything else shows the menu dialog.
            NewNetAppWebViewActivity.this.sCallbackMethod = commandParts[3];
            JSONObject object = null;
            try
            {
              object = new JSONObject(new String(payload));
              if (object.has("posturl"))
              {
                NewNetAppWebViewActivity.postUrl = object.getString("posturl");
                if (!NewNetAppWebViewActivity.postUrl.contains("http")) {
                  // A posturl without "http" loses its first character and is appended to the page
                  // URL. Example: "/upload" becomes the page URL followed by "upload".
                  NewNetAppWebViewActivity.postUrl = pageUrl + NewNetAppWebViewActivity.postUrl.substring(1, NewNetAppWebViewActivity.postUrl.length());
                }
              }
              if (object.has("maxlength")) {
                NewNetAppWebViewActivity.maxLength = object.getString("maxlength");
              }
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
            String type;
            if (object.has("type"))
            {
              try
              {
                type = object.getString("type");
              }
              catch (JSONException e)
              {
                e.printStackTrace();
                type = "";
              }
            }
            else
            {
              type = "";
            }
            if (type.equals("0")) {
              NewNetAppWebViewActivity.this.createDialog().show();
            } else if (type.equals("1")) {
              NewNetAppWebViewActivity.this.launchCamera(NewNetAppWebViewActivity.this, false);
            } else if (type.equals("2")) {
              NewNetAppWebViewActivity.this.launchPictureChoose(false);
            } else {
              NewNetAppWebViewActivity.this.createDialog().show();
            }
          }
          else if (commandParts[1].equals("tdcode"))
          {
            // The scanner opens only if a camera not facing the front exists. Its text returns
            // with request code SCANRESULT.
            NewNetAppWebViewActivity.this.sCallbackMethod = commandParts[3];
            for (; i < Camera.getNumberOfCameras(); i++)
            {
              Camera.CameraInfo info = new Camera.CameraInfo();
              Camera.getCameraInfo(i, info);
              if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT)
              {
                CaptureActivity.launch(NewNetAppWebViewActivity.this, true, "new", SCANRESULT);
                break;
              }
            }
          }
          else if (commandParts[1].equals("launchApp"))
          {
            try
            {
              JSONObject object = new JSONObject(new String(payload));
              if (object.has("app"))
              {
                String app = object.getString("app");
                // A value with "://" after its first character is treated as a URI. It is opened
                // if an activity can handle it; otherwise the error callback gets 'no activity
                // deal scheme' when the prompt has five parts.
                if ((app != null) && (app.indexOf("://") > 0))
                {
                  Uri uri = Uri.parse(object.getString("app"));
                  PackageManager packageManager = NewNetAppWebViewActivity.this.getPackageManager();
                  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                  if (!packageManager.queryIntentActivities(intent, 0).isEmpty()) {
                    NewNetAppWebViewActivity.this.startActivity(intent);
                  } else if ((commandParts.length >= 5) && (commandParts[4] != null)) {
                    NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[4] + "('no activity deal scheme')");
                  }
                }
                else
                {
                  Intent intent = new Intent(Intent.ACTION_MAIN, null);
                  intent.addCategory(Intent.CATEGORY_LAUNCHER);
                  // Any other value is a package name. It is launched only if it appears among
                  // launcher activities, otherwise the error callback receives it.
                  NewNetAppWebViewActivity.this.mAllApps = NewNetAppWebViewActivity.this.mPackageManager.queryIntentActivities(intent, 0);
                  for (; i < NewNetAppWebViewActivity.this.mAllApps.size(); i++)
                  {
                    ResolveInfo info = NewNetAppWebViewActivity.this.mAllApps.get(i);
                    NewNetAppWebViewActivity.this.pkg = info.activityInfo.packageName;
                    NewNetAppWebViewActivity.this.arrPkgList.add(NewNetAppWebViewActivity.this.pkg);
                  }
                  if (NewNetAppWebViewActivity.this.arrPkgList.contains(app))
                  {
                    Intent launchIntent = NewNetAppWebViewActivity.this.getPackageManager().getLaunchIntentForPackage(app);
                    // CLEAR_TOP brings the target app's task to its launch activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NewNetAppWebViewActivity.this.startActivity(launchIntent);
                  }
                  else
                  {
                    NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[4] + "('" + app + "')");
                  }
                }
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("sendInfoMsg"))
          {
            try
            {
              // All seven keys must be present; otherwise nothing is sent and the stored success
              // callback is not called.
              NewNetAppWebViewActivity.this.sCallbackMethodSuceed = commandParts[3];
              JSONObject object = new JSONObject(new String(payload));
              if ((object.has("receivers")) && (object.has("sourceId")) && (object.has("source")) && (object.has("title")) && (object.has("subject")) && (object.has("url")) && (object.has("iconUrl")))
              {
                String receivers = object.getString("receivers");
                String sourceId = object.getString("sourceId");
                String source = object.getString("source");
                String title = object.getString("title");
                String subject = object.getString("subject");
                String url = object.getString("url");
                String iconUrl = object.getString("iconUrl");
                NewNetAppWebViewActivity.this.onSendInformation1(title, subject, url, iconUrl, sourceId, source, "", receivers);
              }
            }
            catch (JSONException e)
            {
              e.getMessage();
            }
          }
          else if (commandParts[1].equals("openAppMsgList"))
          {
            Intent intent = new Intent(NewNetAppWebViewActivity.this, BusinessChatActivity.class);
            try
            {
              JSONObject object = new JSONObject(new String(payload));
              if (object.has("appId"))
              {
                String appId = object.getString("appId");
                if (!TextUtils.isEmpty(appId))
                {
                  DBReadMessageCountParam param = new DBReadMessageCountParam(0, appId, NewNetAppWebViewActivity.this.getIntent().getStringExtra("name"));
                  // DB_ReadMessageCount fills mReturnCount and mName in the param. They are read
                  // right after runEvent, so this depends on the event finishing before it
                  // returns.
                  AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageCount, param);
                  NewNetAppWebViewActivity.this.mMessageCount = param.mReturnCount;
                  // The app message list opens only when it has messages. Zero messages or an
                  // empty appId call the error callback with an empty string.
                  if (NewNetAppWebViewActivity.this.mMessageCount > 0)
                  {
                    intent.putExtra("id", appId);
                    intent.putExtra("name", param.mName);
                    NewNetAppWebViewActivity.this.startActivity(intent);
                  }
                  else
                  {
                    NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[4] + "('')");
                  }
                }
                else
                {
                  NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[4] + "('')");
                }
              }
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("getAppUUID"))
          {
            // Device id goes to the success callback; an empty id sends a fixed message to the
            // error callback instead.
            String udid = SystemUtils.getUDIDNum(GCApplication.getInstance());
            if (TextUtils.isEmpty(udid)) {
              NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[4] + "('没有获取到设备标识')");
            } else {
              NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[3] + "('" + udid + "')");
            }
          }
          else if (commandParts[1].equals("startLogin"))
          {
            try
            {
              JSONObject object = new JSONObject(new String(payload));
              if (object.has("port")) {
                object.getString("port");
              }
              if (object.has("user"))
              {
                text = object.getString("user");
                text.substring(text.lastIndexOf("@") + 1);
              }
              if (object.has("ip")) {
                object.getString("ip");
              }
              if (object.has("smartid"))
              {
                // The smartid is decoded with CharactorUtils and split on "/-/". The first part
                // becomes the login name, and with more than two parts it is also stored as
                // "user_encrypt", which urlToMyUrl uses for %gcusername%.
                String[] smartIdParts = CharactorUtils.decodeSmartId("<smart-id-key>", "<smart-id-iv>", object.getString("smartid")).split("/-/");
                text = smartIdParts[0];
                if (smartIdParts.length > 2) {
                  SharedPreferenceManager.putSPValue("user_encrypt", text);
                }
              }
              // Opens the login screen filled with the last name found, or null when neither
              // "user" nor "smartid" is present.
              NewLoginActivity.launchFromResetPassWord(NewNetAppWebViewActivity.this, text);
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("sendGroupInfoMsg"))
          {
            // Both callbacks are stored for IM_SendMessageSuccess and IM_SENDFAILD. The group
            // message is pushed only when guid equals the "myid" extra given to launchForSport,
            // and missing fields are passed as null.
            NewNetAppWebViewActivity.this.sCallbackMethodSuceed = commandParts[3];
            NewNetAppWebViewActivity.this.sCallbackMethodFailed = commandParts[4];
            try
            {
              JSONObject object = new JSONObject(new String(payload));
              String guid = object.has("guid") ? object.getString("guid") : null;
              String title = object.has("title") ? object.getString("title") : null;
              String body = object.has("body") ? object.getString("body") : null;
              String url = object.has("url") ? object.getString("url") : null;
              String srcId = object.has("srcid") ? object.getString("srcid") : null;
              if (object.has("srcname")) {
                text = object.getString("srcname");
              }
              if ((guid != null) && guid.equals(NewNetAppWebViewActivity.this.getIntent().getStringExtra("myid"))) {
                AndroidEventManager.getInstance().pushEvent(EventCode.IM_SENDSPORTMSG, title, body, url, srcId, text);
              }
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("closeWebWindow"))
          {
            try
            {
              JSONObject object = new JSONObject(new String(payload));
              // closeWebWindow closes only when the JSON repeats "cmd":"closeWebWindow";
              // closeWindow below closes without checking.
              if ((object.has("cmd")) && ("closeWebWindow".equals(object.getString("cmd")))) {
                NewNetAppWebViewActivity.this.finish();
              }
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("closeWindow"))
          {
            NewNetAppWebViewActivity.this.finish();
          }
          else if (commandParts[1].equals("maxWindow"))
          {
            // The title bar is hidden and replaced by a spacer as tall as the status bar, from the
            // top of the visible frame. Example: top 63 px gives a 63 px spacer.
            NewNetAppWebViewActivity.this.viewTitle.setVisibility(View.GONE);
            Rect rect = new Rect();
            NewNetAppWebViewActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int top = rect.top;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, top);
            NewNetAppWebViewActivity.this.shareViewTitle.setLayoutParams(layoutParams);
            NewNetAppWebViewActivity.this.shareViewTitle.setVisibility(View.VISIBLE);
            NewNetAppWebViewActivity.this.topReturn.setVisibility(View.GONE);
            NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[3] + "('success')");
          }
          else if (commandParts[1].equals("getSmartKeys"))
          {
            // Returns the two smart-id constants to the page in Base64 as {key, vector}, the same
            // values used to decode smartid in startLogin.
            String key = Base64.encodeToString("<smart-id-key>".getBytes(), 0);
            String vector = Base64.encodeToString("<smart-id-iv>".getBytes(), 0);
            JSONObject object = new JSONObject();
            try
            {
              object.put("key", key);
              object.put("vector", vector);
            }
            catch (JSONException e)
            {
              e.printStackTrace();
            }
            NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[3] + "(eval(" + object.toString() + "))");
            for (; i < commandParts.length; i++) {}
          }
          else if (commandParts[1].equals("uploadFile"))
          {
            // Opens the in-app file chooser. Each chosen file is uploaded, then reported through
            // UploadChatFile or SendEmail_File in onEventRunEnd.
            NewNetAppWebViewActivity.this.sCallbackMethod = commandParts[3];
            try
            {
              ChooseFileActivity.launchForResult(NewNetAppWebViewActivity.this, FILECHOOSER_RESULTCODE);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("getWifiSSIDs"))
          {
            NewNetAppWebViewActivity.this.sCallbackMethod = commandParts[3];
            StringBuilder builder = new StringBuilder();
            try
            {
              // A connected Wi-Fi gives {ssid, bssid} to the callback; no SSID calls the error
              // callback with an empty string.
              if (!TextUtils.isEmpty(NetWorkUtil.getWifiSsid(NewNetAppWebViewActivity.this)))
              {
                StringBuilder wifiInfo = builder.append("{ssid:'" + NetWorkUtil.getWifiSsid(NewNetAppWebViewActivity.this) + "',bssid:'" + NetWorkUtil.getWifiBssid(NewNetAppWebViewActivity.this) + "'}");
                NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + NewNetAppWebViewActivity.this.sCallbackMethod + "(eval(" + wifiInfo.toString() + "))");
              }
              else
              {
                NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[4] + "('')");
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("getNetworkStatus"))
          {
            NewNetAppWebViewActivity.this.sCallbackMethod = commandParts[3];
            try
            {
              // The network type text is passed straight to the success callback.
              String networkType = NetWorkUtil.getCurrentNetworkType(NewNetAppWebViewActivity.this);
              NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[3] + "('" + networkType + "')");
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          else if (commandParts[1].equals("createCalendarEvent"))
          {
            // A calendar entry needs read and write calendar permission. addCalendarEvent
            // returning 0 means success; any other code is turned into a message for the error
            // callback.
            if (!AndPermissionUtils.hasPermission(NewNetAppWebViewActivity.this, "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"))
            {
              AndPermissionUtils.requestPermission(NewNetAppWebViewActivity.this, new AndPermissionUtils.PermissiontListener()
              {
                @Override
                public void onSuccess()
                {
                  try
                  {
                    JSONObject eventObject = new JSONObject(new String(payload));
                    int resultCode = CalendarUtil.getInstance().addCalendarEvent(NewNetAppWebViewActivity.this, eventObject);
                    if (resultCode == 0)
                    {
                      NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[3] + "('')");
                    }
                    else
                    {
                      String errorMessage = CalendarUtil.getInstance().getErrorMessage(resultCode);
                      NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[4] + "('" + errorMessage + "')");
                    }
                  }
                  catch (Exception e)
                  {
                    e.printStackTrace();
                  }
                }
                
                @Override
                public void onFail() {}
                
                @Override
                public String onReject()
                {
                  return null;
                }
              }, "android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
            }
            else
            {
              try
              {
                JSONObject object = new JSONObject(new String(payload));
                int resultCode = CalendarUtil.getInstance().addCalendarEvent(NewNetAppWebViewActivity.this, object);
                if (resultCode == 0)
                {
                  NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[3] + "('')");
                }
                else
                {
                  String errorMessage = CalendarUtil.getInstance().getErrorMessage(resultCode);
                  NewNetAppWebViewActivity.this.mWebViewHelper.evaluateJavascript("javascript:" + commandParts[4] + "('" + errorMessage + "')");
                }
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }
          else if (commandParts[1].equals("startMeeting"))
          {
            try
            {
              JSONObject object = new JSONObject(new String(payload));
              // startMeeting reports by loading a javascript: URL instead of evaluateJavascript.
              // An exception sends its message to the error callback.
              WebUtils.startMeeting(NewNetAppWebViewActivity.this, object);
              NewNetAppWebViewActivity.this.mWebViewHelper.load("javascript:" + commandParts[3] + "('')");
            }
            catch (Exception e)
            {
              e.printStackTrace();
              String errorMessage = e.getMessage();
              NewNetAppWebViewActivity.this.mWebViewHelper.load("javascript:" + commandParts[4] + "('" + errorMessage + "')");
            }
          }
        }
        // Every gocom_exec prompt is handled here, whatever the command name, including unknown
        // ones.
        return true;
      }
      return super.onJsAlert(view, pageUrl, defaultValue, result);
    }
    
    @Override
    public void onReceivedTitle(WebView view, String title)
    {
      super.onReceivedTitle(view, title);
      // The title is stored per page URL so onPageFinished can restore it for that URL.
      NewNetAppWebViewActivity.this.titleMap.put(view.getUrl(), title);
      NewNetAppWebViewActivity.this.titleString = title;
    }
    
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams)
    {
      // The Lollipop-and-later chooser asks for any openable file. Its answer comes through
      // onActivityResultAboveL, so only one chooser can be pending.
      NewNetAppWebViewActivity.this.mUploadMessageArray = callback;
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("*/*");
      NewNetAppWebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Browser"), H5_FILECHOOSER_RESULTCODE);
      return true;
    }
    
    /**
     * The openFileChooser overloads are the hidden hooks older WebViews call; all end in the
     * single-Uri chooser answered in onActivityResult.
     */
    public void openFileChooser(ValueCallback<Uri> callback)
    {
      openFileChooser(callback, "");
    }
    
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType)
    {
      NewNetAppWebViewActivity.this.mUploadMessage = callback;
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("*/*");
      NewNetAppWebViewActivity.this.startActivityForResult(Intent.createChooser(intent, "File Browser"), H5_FILECHOOSER_RESULTCODE);
    }
    
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture)
    {
      openFileChooser(callback, acceptType);
    }
  }
  
  public class GcWebViewClient
    extends WebViewClient
  {
    @Override
    public void onPageFinished(WebView view, String url)
    {
      // Reaching the end of any load hides the loading view. An empty URL closes the activity.
      NewNetAppWebViewActivity.this.isLoadFinish = true;
      NewNetAppWebViewActivity.this.finishAnimationLoading();
      if (TextUtils.isEmpty(url))
      {
        NewNetAppWebViewActivity.this.finish();
        return;
      }
      // A title stored for this URL wins unless isWorkPlaceTools is set.
      if ((!TextUtils.isEmpty(NewNetAppWebViewActivity.this.titleMap.get(url))) && (!NewNetAppWebViewActivity.this.isWorkPlaceTools)) {
        NewNetAppWebViewActivity.this.titleString = NewNetAppWebViewActivity.this.titleMap.get(url);
      }
      if (NewNetAppWebViewActivity.this.mTextViewTitle != null)
      {
        if (TextUtils.isEmpty(NewNetAppWebViewActivity.this.titleString)) {
          NewNetAppWebViewActivity.this.mTextViewTitle.setText("");
        } else if ((!NewNetAppWebViewActivity.this.titleString.contains("/")) && (!NewNetAppWebViewActivity.this.titleString.contains("http")) && (!NewNetAppWebViewActivity.this.titleString.contains("https"))) {
          NewNetAppWebViewActivity.this.mTextViewTitle.setText(NewNetAppWebViewActivity.this.titleString);
        } else {
          NewNetAppWebViewActivity.this.mTextViewTitle.setText("");
        }
        if (!"400 Bad Request".equals(NewNetAppWebViewActivity.this.titleString)) {
          "网页无法打开".equals(NewNetAppWebViewActivity.this.titleString);
        }
      }
      // Images are switched on again after the page finishes if loading was off.
      if (!view.getSettings().getLoadsImagesAutomatically()) {
        view.getSettings().setLoadsImagesAutomatically(true);
      }
      CookieManager cookieManager = CookieManager.getInstance();
      // The cookies for the finished URL are stored in GCApplication.Cookies, replacing the
      // previous value.
      if (!TextUtils.isEmpty(cookieManager.getCookie(url))) {
        GCApplication.Cookies = cookieManager.getCookie(url);
      }
      super.onPageFinished(view, url);
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      // The base class is called only for the first start after a refresh or creation, then
      // isPbShow is cleared.
      if (NewNetAppWebViewActivity.this.isPbShow)
      {
        try
        {
          super.onPageStarted(view, url, favicon);
        }
        catch (Exception e)
        {
          e.toString();
        }
        NewNetAppWebViewActivity.this.isPbShow = false;
      }
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      // Both error callbacks, old and API 23, go through receivedError; the old one has no request
      // or error object.
      receivedError(view, errorCode, description, failingUrl, null, null);
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
      receivedError(view, error.getErrorCode(), null, null, request, error);
    }
    
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error)
    {
      // A finishing activity cancels at once; otherwise the user decides through the dialog.
      if (NewNetAppWebViewActivity.this.isFinishing())
      {
        sslHandler.cancel();
        return;
      }
      NewNetAppWebViewActivity.this.showDialog(NewNetAppWebViewActivity.this, new ValueCallback<Boolean>()
      {
        @Override
        public void onReceiveValue(Boolean ignoreError)
        {
          if (Boolean.TRUE.equals(ignoreError)) {
            sslHandler.proceed();
          } else {
            sslHandler.cancel();
          }
        }
      });
    }
    
    private void receivedError(WebView view, int errorCode, String description, String failingUrl, WebResourceRequest request, WebResourceError error)
    {
      // Unsupported-scheme, timeout and connect errors only hide the loading view. A failed host
      // lookup shows the error layout.
      NewNetAppWebViewActivity.this.finishAnimationLoading();
      if ((errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) || (errorCode == WebViewClient.ERROR_TIMEOUT) || (errorCode == WebViewClient.ERROR_CONNECT)) {
        return;
      }
      switch (errorCode)
      {
      case WebViewClient.ERROR_HOST_LOOKUP: 
        NewNetAppWebViewActivity.this.error_lay.setVisibility(View.VISIBLE);
        break;
      case WebViewClient.ERROR_UNKNOWN: 
        // An unknown error reloads mUrl unless it starts with "https"; other codes go to the base
        // class for the matching API.
        if ((!TextUtils.isEmpty(NewNetAppWebViewActivity.this.mUrl)) && (NewNetAppWebViewActivity.this.mUrl.startsWith("https"))) {
          break;
        }
        NewNetAppWebViewActivity.this.mWebViewHelper.load(NewNetAppWebViewActivity.this.mUrl);
        break;
      default: 
        if (request == null)
        {
          super.onReceivedError(view, errorCode, description, failingUrl);
          break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          super.onReceivedError(view, request, error);
        }
        break;
      }
    }
    
    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
      // Only "local" scheme requests are intercepted on Lollipop and later. The rest go to the
      // base class.
      if (request == null) {
        return null;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        String url = request.getUrl().toString();
        if ((!TextUtils.isEmpty(url)) && (request.getUrl().getScheme().toLowerCase().equals("local")))
        {
          InputStream stream;
          try
          {
            String assetPath = url.replace("local://", "");
            stream = NewNetAppWebViewActivity.this.getAssets().open(assetPath);
          }
          catch (FileNotFoundException e)
          {
            e.printStackTrace();
            stream = null;
          }
          catch (IOException e)
          {
            e.printStackTrace();
            stream = null;
          }
          // The MIME type comes from the URL, and an empty result falls back to text/html; UTF-8
          // is always declared.
          String mimeType = CommonUtils.getMimeType(url);
          String responseType = TextUtils.isEmpty(mimeType) ? "text/html" : mimeType;
          return new WebResourceResponse(responseType, "UTF-8", stream);
        }
        return super.shouldInterceptRequest(view, request);
      }
      return super.shouldInterceptRequest(view, request);
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      // Download URLs open in an outside app, and tel: and mailto: go to AppUtils. Every other URL
      // loads in this view, and true is returned in every case.
      if (AppUtils.isFileUrlToDownLoad(url))
      {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        NewNetAppWebViewActivity.this.startActivity(intent);
        return true;
      }
      if ((!TextUtils.isEmpty(url)) && (url.startsWith("tel:")))
      {
        AppUtils.callPhone(NewNetAppWebViewActivity.this, url);
        return true;
      }
      if ((!TextUtils.isEmpty(url)) && (url.startsWith("mailto:")))
      {
        AppUtils.sendEmail(NewNetAppWebViewActivity.this, url);
        return true;
      }
      view.loadUrl(url);
      return true;
    }
  }
  
  // Hook run on pause, stop, destroy and before openWindow starts a new page.
  public interface FinishAction
  {
    void onFinish();
  }
  
  public interface OnFloatingUIChanged
  {
    /**
     * state 2 means maximum text size reached, 1 minimum reached, and 0 in between; only the
     * handler's zoom messages send it.
     */
    void onUiChanged(int state);
  }
}
