/*
 * Wraps runtime permission requests made through the AndPermission library so that callers get
 * results through one listener. requestPermission first checks the current grants with
 * hasPermission and starts a library request only when something is missing. A denial is checked
 * again with hasPermission. If a permission is still missing, showPerDialog opens a dialog that
 * cannot be dismissed by touch or back. Its message names the permission group picked by
 * createPermissionMessage, and its buttons either open the app's settings page through
 * getAppDetailSettingIntent or report onFail. The static normalDialog field is shared by all
 * calls, so a dialog that is already showing blocks a second one.
 */
package com.garbenor.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.view.CustomDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.Arrays;
import java.util.List;

public class AndPermissionUtils {

    /**
     * Callback contract: onSuccess fires when every requested permission is held, or on devices
     * below 6.0; onFail fires when the user cancels the settings dialog.
     */
    public interface PermissiontListener{
        /**
         *同意授权
         */
        void onSuccess();

        /**
         * 拒绝授权
         */
        String onReject();

        /**
         * 不授权
         */
        void onFail();
    }

    /**
     * listener，处理权限回调
     * 多个权限需要申请
     */
    public static void requestPermission(final Context context, final PermissiontListener listener, final String... permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //判断大于等于6.0
                // hasPermission is true only if every listed permission is granted; in that case
                // success is reported at once and no prompt is shown.
                if (hasPermission(context, permission) && listener != null) { //判断是否有该权限
                    listener.onSuccess();
                } else {
                    AndPermission.with(context).permission(permission).rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
                            // The rationale step continues the request immediately, with no
                            // explanation shown to the user.
                            executor.execute();
                        }
                    }).onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }).onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // The grants are checked again across all requested permissions, so
                            // the settings dialog appears only when at least one is really still
                            // missing.
                            if (hasPermission(context, permission)) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                showPerDialog(context,listener,permission);
                            }

                        }
                    }).start();
                }
            } else {
                // Below 6.0, permissions are granted at install time, so success is reported
                // directly.
                if(listener!=null){
                    listener.onSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastManager.getInstance(context).show("权限申请异常，请重试");
        }
    }

    /**
     * Holds the last dialog created so that repeated denials while it is visible do not stack more
     * dialogs.
     */
    private static CustomDialog normalDialog;
    //授权弹窗
    private static void showPerDialog(final Context context,final PermissiontListener listener, String... permission) {
        if (normalDialog != null && normalDialog.isShowing()) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context, 1);
        // For example, a CAMERA request yields a message containing "[相机]" after the app name.
        String permissionMessage = "你已经禁止授予" + GCApplication.getInstance().getString(R.string.app_name) + " [" + createPermissionMessage(permission) + "] ";
        builder.setMessage(permissionMessage + "权限，可能会造成功能不可用，如需使用请到设置中授予相关权限");
        builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Choosing settings only leaves for the settings page; no listener method is
                // called on this path.
                dialog.cancel();
                getAppDetailSettingIntent(context);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
        normalDialog = builder.create();
        normalDialog.setCanceledOnTouchOutside(false);
        // With touch-outside and back dismissal both disabled, the dialog closes only through one
        // of its two buttons.
        normalDialog.setCancelable(false);
        normalDialog.show();
    }

    /**
     * Returns the label for the first matching group in this order. For example, {CAMERA,
     * RECORD_AUDIO} gives "相机", and a list with no known permission gives "未知".
     */
    private static String createPermissionMessage(String... permissions) {
        List<String> list = Arrays.asList(permissions);
        if (list.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                || list.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return "sd卡读写";
        }
        else if (list.contains(Manifest.permission.READ_CALENDAR)
                || list.contains(Manifest.permission.WRITE_CALENDAR)) {
            return "日历读写";
        }
        else if (list.contains(Manifest.permission.CAMERA)) {
            return "相机";
        }
        else if (list.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                || list.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return "位置";
        }
        else if (list.contains(Manifest.permission.RECORD_AUDIO)) {
            return "录音";
        }
        else if (list.contains(Manifest.permission.CALL_PHONE)) {
            return "拨打电话";
        }
        else if (list.contains(Manifest.permission.READ_PHONE_STATE)) {
            return "获取设备信息";
        }
        else if (list.contains(Manifest.permission.SEND_SMS)) {
            return "发送短信";
        }
        return "未知";
    }

    //前往setting设置页面
    public static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9, the public app-details action with a package URI is used; at or below API 8,
        // the settings app's InstalledAppDetails class is addressed by name with the package
        // passed as an extra.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName",
                    context.getPackageName());
        }
        context.startActivity(intent);
    }


    /**
     * 判断权限集合。
     */
    public  static boolean hasPermission(Context context,String... permissions) {
        //6.0以下默认都是有这个权限
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }

            // Returns false as soon as any single permission is not granted; an empty array passes
            // the loop and returns true.
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        //如果没发现未授权则返回权限全部允许
        return true;
    }

}
