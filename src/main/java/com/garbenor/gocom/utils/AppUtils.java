/*
 * Stateless static helpers used across the app. A group reads this package's own info: label,
 * version name, version code and package name, each falling back to null, "0.0.0" or 0 on error.
 * The service helpers work together: isServiceRunning decides whether TimerTaskService or
 * GCIMSystem must be started. startTimerService and startGCIMSystemService use
 * startForegroundService on Android O and later. createNotificationChannel provides the
 * notification those services need to go foreground. Other helpers open a vendor-specific
 * autostart settings screen or the app's settings page, decide whether the guide screen should
 * show, and check GPS, overlay and notification-policy access. The rest dial a number, build file
 * URIs, rescan media, test URL suffixes and open email.
 */
package com.garbenor.gocom.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.agora_media.WebRTCFloatingWindowService;
import com.garbenor.gocom.activity.login_step.GuideActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.service.TimerTaskService;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.LogUtil;

import java.io.File;
import java.util.List;

public class AppUtils {
    /**
     * 获取当前app的名称
     *
     * @param context
     */
    public static synchronized String getAppName(Context context) {
        // If the app label is a literal string instead of a resource, labelRes is 0 and getString
        // throws, so the method returns null.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取当前app的版本
     *
     * @param context
     */
    public static String getAppVersion(Context context) {
        String sysVersion;
        try {
            // Any lookup failure returns "0.0.0", which isGuidePhotoExists and startGuideActivity
            // then use like a real version.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            sysVersion = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            sysVersion = "0.0.0";
        }
        return sysVersion;
    }

    /**
     * 获取当前app的版本号 对应build.gradle中的versionCode
     *
     * @param context
     */
    public static int getVersionCode(Context context) {
        int sysVersion;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Returns 0 when the package lookup fails.
            sysVersion = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            sysVersion = 0;
        }
        return sysVersion;
    }
    

    /**
     * 获取当前的包名
     *
     * @param context
     * @return
     */
    public synchronized static String getPackageName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packinfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Returns null on failure instead of throwing; isGuidePhotoExists passes this value to
            // getIdentifier.
            return packinfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android O this deprecated call lists only the caller's own services; that is
        // enough here, because callers check this app's services.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0)
            return false;
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo runningServiceInfo = serviceList
                    .get(i);
            // Matches on the full class name, as callers pass Class.getName(), and stops at the
            // first match.
            if (runningServiceInfo.service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 获取设备品牌
     *
     * @return
     */
    public static String getMobileType() {
        String phoneType="";
        // Returns an empty string when the brand is empty, so the comparisons in
        // jumpStartInterface fall through to the default branch.
        if (!TextUtils.isEmpty(Build.BRAND)){
            phoneType=Build.BRAND;
        }
        return phoneType;
    }

    /**
     * 按设备品牌跳转到自启动管理页面
     *
     * @param context
     */
    public static void jumpStartInterface(Context context) {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName=null;
            LogUtil.e("HLQ_Struggle", "******************当前手机型号为：" + getMobileType());
            // Brand names are compared with case-sensitive equals, so a brand reported in
            // different letter case misses its branch and gets the generic app details screen.
            if (getMobileType().equals("Xiaomi")) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileType().equals("HUAWEI")) {
                if(Build.VERSION. SDK_INT >= Build.VERSION_CODES.O){//8.0及以上
                    componentName=ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
                }else if(Build.VERSION. SDK_INT >= Build.VERSION_CODES.M){//6.0以上
                    componentName=ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
                }else{
                    componentName=ComponentName.unflattenFromString("com.huawei.systemmanager/.com.huawei.permissionmanager.ui.MainActivity");
                }
            } else if (getMobileType().equals("HONOR")) {//华为荣耀
                if(Build.VERSION. SDK_INT >= Build.VERSION_CODES.O){//8.0及以上
                    componentName=ComponentName.unflattenFromString("com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
                }else if(Build.VERSION. SDK_INT >= Build.VERSION_CODES.M){//6.0以上
                    componentName=ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
                }else{
                    componentName=ComponentName.unflattenFromString("com.huawei.systemmanager/.com.huawei.permissionmanager.ui.MainActivity");
                }
            } else if (getMobileType().equals("Letv")) { // 乐视
                // This branch sets an action and leaves componentName null, so setComponent(null)
                // below keeps the intent resolved by its action.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (getMobileType().equals("samsung")) {//三星
                componentName = ComponentName.unflattenFromString("com.samsung.android.sm/.app.dashboard.SmartManagerDashBoardActivity");
            } else if (getMobileType().equals("vivo")){//vivo
                if(Build.VERSION. SDK_INT >= Build.VERSION_CODES.O){//8.0及以上
                    componentName = ComponentName.unflattenFromString("com.vivo.permissionmanager/.activity.PurviewTabActivity");
                }else if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.M){//6.0以上
                    // Below Android M this branch sets neither a component nor an action, so
                    // startActivity fails and the catch opens the system settings instead.
                    componentName = new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.SoftwareManagerActivity");
                }
            }else if (getMobileType().equals("Meizu")) {//魅族
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionTopActivity");
            }else if (getMobileType().equals("OPPO")) {//Oppo
                if(Build.VERSION. SDK_INT >= Build.VERSION_CODES.O){//8.0及以上
                    componentName = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
                }else{
                    componentName = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity");
                }
            } else if (getMobileType().equals("ulong")){//酷派
                componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            } else {
                // Default: open this app's details page in system settings; the URI is "package:"
                // plus the package name.
                if(Build.VERSION. SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                }
                else if(Build. VERSION. SDK_INT <= Build.VERSION_CODES.FROYO){
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
            }
            // Runs for every branch; a null component leaves the action and data set above in
            // charge.
            intent.setComponent(componentName);
            context.startActivity(intent);
        } catch (Exception e) {  //抛出异常就直接打开设置页面
            // Any failure, including an activity missing on this device, ends on the main settings
            // screen.
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * 如果使用引导页则展示引导页
     *
     * @param context
     */
    public static void startGuideActivity(Context context) {
        // The guide shows only when ui_show_guide is "true" and local guide images exist for this
        // version. An empty stored code means the guide has never been shown. Otherwise it shows
        // when the stored version differs from the current one: stored "1.2.0" with current
        // "1.3.0" opens it, an equal value does not. The stored code is not updated here.
        if (AppConfig.getUi_show_guide().equals("true")) {
            if (TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getShowGuideCode())) {//显示描述版本号为空代表第一次安装
                if (isGuidePhotoExists(context)) {//查看引导图是否在本地存在
                    Intent intent = new Intent(context, GuideActivity.class);
                    context.startActivity(intent);
                }
            } else {
                if (!SharedPreferencesUtils.getInstance().getShowGuideCode().equals(String.valueOf(AppUtils.getAppVersion(context)))) {//进过引导页的app版本号和现在对比
                    if (isGuidePhotoExists(context)) {//查看引导图是否在本地存在
                        Intent intent = new Intent(context, GuideActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * 检查当前版本下引导页是否存在，不存在则不显示引导页
     *
     * @param context
     */
    public static boolean isGuidePhotoExists(Context context) {
        int resId = 0;
        int count = 0;
        // Checks indexes 1 to 5. For version "2.1.0" it looks up drawables guide_2_1_0_1 through
        // guide_2_1_0_5. getIdentifier gives 0 for a missing name, and one match is enough to
        // return true.
        for (int i = 1; i < 6; i++) {
            try {
                String name = "guide_" + AppUtils.getAppVersion(context).replace(".", "_") + "_" + i;
                resId = context.getResources().getIdentifier(name, "drawable", getPackageName(context));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (resId > 0) {
                count++;
            }
        }

        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否开启了GPS
     *
     * @param context
     * @return
     */
    public final static boolean isGPSOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
        // Reports only whether the GPS provider is enabled, not whether a fix is available.
        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsStatus;
    }

    /**
     * 打电话
     * @param context
     * @param url
     */
    public static void callPhone(final Context context, final String url) {
        // Without CALL_PHONE the dialer opens only from onSuccess after the user grants it; onFail
        // does nothing, and the early return stops a second dial.
        if (!AndPermissionUtils.hasPermission(context, Manifest.permission.CALL_PHONE)) {
            AndPermissionUtils.requestPermission(context, new AndPermissionUtils.PermissiontListener() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    context.startActivity(intent);
                }

                @Override
                public void onFail() {

                }

                @Override
                public String onReject() {
                    return null;
                }
            }, Manifest.permission.CALL_PHONE);
            return;
        }
        // ACTION_DIAL opens the dialer with the parsed URI filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 获取文件Uri
     * @param file
     * @return
     */
    public static Uri getFileUri(File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(GCApplication.getInstance(), GCApplication.getInstance().getPackageName() + ".fileProvider", file);
        }
    }


    public static void startTimerService(Context context){
        // A service started with startForegroundService must call startForeground within a short
        // time or the system stops the app; TimerTaskService does this in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, TimerTaskService.class));
        } else {
            context.startService(new Intent(context, TimerTaskService.class));
        }
    }

    public static void startGCIMSystemService(Context context,Intent intent){
        // The caller builds the intent, so its target and its extras, such as "login" and
        // "reconnect", pass through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static Notification createNotificationChannel(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel id is the package name, so each call reuses one channel; creating a
            // channel whose id already exists does not make a second one.
            String CHANNEL_ONE_ID = GCApplication.getInstance().getPackageName();
            String CHANNEL_ONE_NAME = GCApplication.getInstance().getString(R.string.app_name)+"数据服务";
            NotificationChannel notificationChannel = null;
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = null;
            notification = new Notification.Builder(context, CHANNEL_ONE_ID).setSmallIcon(R.drawable.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(GCApplication.getInstance().getString(R.string.app_name)+"正在运行").build();
            return notification;
        }
        // Below Android O there are no channels and null is returned, so callers skip
        // startForeground.
        return null;
    }

    //判断是否有悬浮窗权限
    public static boolean canShowOverlays(Context context){
        // Settings.canDrawOverlays exists only from API 23, so this check starts at Marshmallow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                return false;
            }else{
                return true;
            }
        } else { //Android 6.0以下
            // State values 0 and 2 count as no permission and any other value as granted.
            int state = WebRTCFloatingWindowService.checkAlertWindowsPermission(context);
            if (state == 0 || state == 2){
                return false;
            }else{//有悬浮权限
                return true;
            }
        }
    }

    //刷新图片显示
    public static void refreshPic(Context context, File file, String type){
        // Scans the single file with the given MIME type so it shows up in media apps; the
        // callback only logs the path.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{type}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                LogUtil.log("refreshPic","图片已刷新："+path);
            }});
    }

    //判断url后缀是否需要下载
    public static boolean isFileUrlToDownLoad(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The URL is lower-cased first, so "A.PDF" matches, but a trailing query defeats the test:
        // "a.pdf?x=1" returns false.
        if (url.toLowerCase().endsWith(".pdf") || url.toLowerCase().endsWith(".doc") ||
                url.toLowerCase().endsWith(".docx") || url.toLowerCase().endsWith(".xls") ||
                url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".jpg") ||
                url.toLowerCase().endsWith(".gif") || url.toLowerCase().endsWith(".jpeg") ||
                url.toLowerCase().endsWith(".bmp") || url.toLowerCase().endsWith(".apk") ||
                url.toLowerCase().endsWith(".ppt") || url.toLowerCase().endsWith(".pptx") ||
                url.toLowerCase().endsWith(".txt") || url.toLowerCase().endsWith(".xmind")||
                url.toLowerCase().endsWith(".chm") || url.toLowerCase().endsWith(".mp4")||
                url.toLowerCase().endsWith(".3gp") || url.toLowerCase().endsWith(".mp3")||
                url.toLowerCase().endsWith(".wav") || url.toLowerCase().endsWith(".7z")||
                url.toLowerCase().endsWith(".rar") || url.toLowerCase().endsWith(".zip")
        ) {
            return true;
        }
        return false;
    }

    //调用邮箱
    public static void sendEmail(Context context,String mailto){
        // Only strings that begin with a lower-case "mailto:" open a chooser; any other input is
        // ignored silently.
        if (mailto.startsWith("mailto:")){
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(mailto));
            context.startActivity(Intent.createChooser(intent, "Send email tips"));
        }
    }

    //这个方法用来判断当前的app是否能够正常发出消息。
    public static boolean getDoNotDisturb(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below Android N this returns true without a check; from N on it returns whether the user
        // has given this app notification policy access.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || nm.isNotificationPolicyAccessGranted();
    }

}
