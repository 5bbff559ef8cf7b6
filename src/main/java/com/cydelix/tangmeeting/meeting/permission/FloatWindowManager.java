/*
 * Manages the app's overlay windows: a floating ball, a stop-share button, a share pointer, a
 * centred alert and a tip, all added through one lazily fetched WindowManager. The ball,
 * stop-share and pointer show calls first ask a device-specific permission adapter, chosen once in
 * the constructor, whether overlay drawing is allowed; if it is not, a confirm dialog offers to
 * start that adapter's apply flow. Those three views are kept in a map keyed by view type, so a
 * second show of a type already on screen is ignored and dismissWindow can find it again. The
 * alert and tip are held in single fields, and release removes shown map views and clears the
 * singleton.
 */
package com.cydelix.tangmeeting.meeting.permission;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.permission.rom.CommonFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.HuaweiFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.MeizuFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.MiuiFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.OppoFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.QihuFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.permission.rom.VivoFloatPermissionAdapter;
import com.cydelix.tangmeeting.meeting.view.QsFloatView;
import com.cydelix.tangmeeting.meeting.view.QsTipFloatView;
import com.cydelix.tangmeeting.meeting.view.SharePointerFloatView;
import com.cydelix.tangmeeting.meeting.view.StopShareFloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatWindowManager {
    private static final String TAG = "FloatWindowManager";

    /**
     * volatile pairs with the double-checked locking in getInstance, so another thread never sees
     * a partly constructed instance.
     */
    private static volatile FloatWindowManager instance;
    private WindowManager windowManager = null;
    private Dialog dialog;
    /**
     * Keyed by the VIEW_TYPE_* constants; holds at most one view per type.
     */
    private Map<Integer, QsFloatView> floatViewMap = new HashMap<>();
    FrameLayout alertView;
    QsTipFloatView qsTipFloatView;

    public static final int VIEW_TYPE_BALL = 1;
    public static final int VIEW_TYPE_STOP_SHARE = 2;
    public static final int VIEW_TYPE_POINTER = 3;

    /**
     * Used for every check and apply; stays the common adapter when no device-specific adapter
     * reports isVaild.
     */
    private IFloatPermissionAdapter currentPermissionAdapter;

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adapters are tried in list order and the first whose isVaild returns true wins, so order
     * decides the result if more than one matches.
     */
    public FloatWindowManager() {
        currentPermissionAdapter = new CommonFloatPermissionAdapter();
        List<IFloatPermissionAdapter> adapters = new ArrayList<>();
        adapters.add(new HuaweiFloatPermissionAdapter());
        adapters.add(new MeizuFloatPermissionAdapter());
        adapters.add(new MiuiFloatPermissionAdapter());
        adapters.add(new QihuFloatPermissionAdapter());
        adapters.add(new VivoFloatPermissionAdapter());
        adapters.add(new OppoFloatPermissionAdapter());

        for (int i = 0; i < adapters.size(); i++) {
            IFloatPermissionAdapter permissionAdapter = adapters.get(i);
            if (permissionAdapter.isVaild()) {
                currentPermissionAdapter = permissionAdapter;
                break;
            }
        }
    }

    /**
     * 权限检查application, 小球activity
     *
     * @param context
     */
    public void applyOrShowFloatWindow(Context context, IFloatWindowCallback callback) {
        // Permission is checked against the application context; the passed context is only used
        // to build the window or the dialog.
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            showWindow(context, callback, VIEW_TYPE_BALL);
            // Success is reported only after the ball has been added.
            callback.success();

        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }

    /**
     * Only checks permission and reports success; no window is added here.
     */
    public void requestShowFloatView(Context context, IFloatWindowCallback callback) {
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            callback.success();
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }

    public void showStopShareWindow(Context context, IFloatWindowCallback callback) {
        // Here success is reported before the stop-share view is added, unlike the ball and
        // pointer paths.
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            callback.success();
            showWindow(context, callback, VIEW_TYPE_STOP_SHARE);

        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }

    public void showPointerWindow(Context context, IFloatWindowCallback callback) {
        if (currentPermissionAdapter.check(TangSdkApp.getAppContext())) {
            showWindow(context, callback, VIEW_TYPE_POINTER);
            callback.success();
        } else {
            showDialogConfirmToPermissionApply(context);
        }
    }

    /**
     * On confirm, control passes to the adapter's apply with the caller's context; a refusal is
     * only logged, and the caller's callback is not notified in either case.
     */
    private void showDialogConfirmToPermissionApply(final Context context) {
        showConfirmDialog(context, new OnConfirmResult() {
            @Override
            public void confirmResult(boolean confirm) {
                if (confirm) {
                    currentPermissionAdapter.apply(context);
                } else {
                    Log.d(TAG, "user manually refuse OVERLAY_PERMISSION");
                }
            }
        });
    }

    private void showConfirmDialog(Context context, OnConfirmResult result) {
        showConfirmDialog(context, context.getString(R.string.gnet_system_alert_permission), result);
    }

    private void showConfirmDialog(Context context, String message, final OnConfirmResult result) {
        // Keeps a single dialog: any open one is dismissed before the field is replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.gnet_system_alert_permission_open),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result is delivered before the dialog is dismissed.
                                result.confirmResult(true);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getString(R.string.gnet_system_alert_permission_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirmResult(false);
                                dialog.dismiss();
                            }
                        }).create();
        dialog.show();
    }

    private interface OnConfirmResult {
        void confirmResult(boolean confirm);
    }

    /**
     * 显示弹出系统浮动小窗口
     *
     * @param context
     */
    private void showWindow(Context context, IFloatWindowCallback callback, int viewType) {
        // If a view of this type is already showing, returns without creating or adding another.
        QsFloatView floatView = floatViewMap.get(viewType);
        if (floatView != null && floatView.isShowing()) {
            Log.e(TAG, "view is already added here");
            return;
        }

        if (windowManager == null) {
            // Fetched from the application context and cached for all later adds and removals.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }

        // Screen size in pixels, used to place views from the bottom and right edges. For example,
        // a 1080x1920 screen at density 3 puts the ball at x = 1080 - 180 = 900 and y = 1920 - 480
        // = 1440.
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int width = point.x;
        int height = point.y;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // These defaults are overwritten by every branch of the switch below.
        layoutParams.x = width - dp2px(context, 100);
        layoutParams.y = height - dp2px(context, 171);

        switch (viewType) {
            case VIEW_TYPE_POINTER:
                layoutParams.x = dp2px(context, 80);
                layoutParams.y = height - dp2px(context, 70);
                floatView = new SharePointerFloatView(context, callback);
                //入场动画
                layoutParams.windowAnimations = R.style.FloatViewAnim_SharePointer;
                break;
            case VIEW_TYPE_STOP_SHARE:
                // The stop-share button is a fixed 70dp square at the left edge, 48dp above the
                // bottom.
                layoutParams.width = dp2px(context, 70);
                layoutParams.height = dp2px(context, 70);
                layoutParams.x = 0;
                layoutParams.y = height - dp2px(context, 48);


                floatView = new StopShareFloatView(context, callback);
                //入场动画
                layoutParams.windowAnimations = R.style.FloatViewAnim_StopShare;
                break;
            case VIEW_TYPE_BALL:
            // Any unknown viewType falls through to the ball, and that view is stored under the
            // unknown key.
            default:
                layoutParams.x = width - dp2px(context, 60);
                layoutParams.y = height - dp2px(context, 160);
                floatView = new QsFloatView(context, callback);
                ((QsFloatView) floatView).setAnchorSide(true);
        }
        // On API 26 and up, app overlays must use TYPE_APPLICATION_OVERLAY; below that this method
        // uses TYPE_SYSTEM_ERROR, while the alert and tip use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android8.0+
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        floatView.setParams(layoutParams);
        // The showing flag is what the duplicate guard above and dismissWindow rely on, so it is
        // set before the add.
        floatView.setIsShowing(true);

        windowManager.addView(floatView, layoutParams);
        floatViewMap.put(viewType, floatView);
    }

    /**
     * Adds a centred alert with no permission check and no duplicate guard; a second call replaces
     * the alertView reference, so hideAlert then removes only the latest alert.
     */
    public void showAlertWindow(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        layoutParams.width = dp2px(context, 150);
        layoutParams.height = dp2px(context, 140);
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android8.0+
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        // With CENTER gravity, zero offsets keep the 150x140dp window in the middle of the screen.
        layoutParams.x = 0;
        layoutParams.y = 0;
        alertView = new FrameLayout(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a root and then placed inside the FrameLayout that is actually added to
        // the window.
        View contentView = inflater.inflate(R.layout.gnet_start_share_alert_layout, null);
        alertView.addView(contentView);

        windowManager.addView(alertView, layoutParams);
    }

    /**
     * isAttachedToWindow needs API 19, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideAlert() {
        // Removes the alert only while it is attached, then clears the reference so repeated calls
        // do nothing.
        if (alertView != null && alertView.isAttachedToWindow()) {
            windowManager.removeView(alertView);
            alertView = null;
        }
    }

    /**
     * Adds the tip near the bottom-left with no permission check; at density 2 on a 1920px-high
     * screen it sits at x = 300, y = 1920 - 120 = 1800.
     */
    public void showTipWindow(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int height = point.y;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android8.0+
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.windowAnimations = R.style.FloatViewAnim_ShareTip;
        layoutParams.x = dp2px(context, 150);
        layoutParams.y = height - dp2px(context, 60);

        qsTipFloatView = new QsTipFloatView(context);
        qsTipFloatView.setParams(layoutParams);

        windowManager.addView(qsTipFloatView, layoutParams);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideTipWindow() {
        // Same attached check and reference clearing as hideAlert.
        if (qsTipFloatView != null && qsTipFloatView.isAttachedToWindow()) {
            windowManager.removeView(qsTipFloatView);
            qsTipFloatView = null;
        }
    }

    /**
     * 从windowmanager移除显示的view
     */
    public void dismissWindow(int viewType) {
        // Removes the view synchronously and drops it from the map. Whatever type is dismissed,
        // the alert and tip are hidden too.
        QsFloatView floatView = floatViewMap.get(viewType);
        if (floatView != null && floatView.isShowing()) {
            floatView.setIsShowing(false);
            if (windowManager != null && floatView != null) {
                windowManager.removeViewImmediate(floatView);
            }
            floatViewMap.remove(viewType);
            hideAlert();
            hideTipWindow();

        } else {
            // Reached for a type never shown or already dismissed; nothing is removed.
            Log.e(TAG, "window can not be dismiss cause it has not been added");
        }
    }

    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 70dp at density 2.625 gives
        // 183.75 + 0.5 = 184.25, which becomes 184.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Removes every view still showing but leaves the map entries, alert, tip and dialog in place.
     * Clearing instance makes the next getInstance build a new manager and pick its adapter again.
     */
    public void release() {
        for (QsFloatView view : floatViewMap.values()) {
            if (view != null && view.isShowing() && windowManager != null) {
                windowManager.removeViewImmediate(view);
            }
        }
        instance = null;
    }
}
