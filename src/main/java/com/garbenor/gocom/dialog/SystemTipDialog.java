/*
 * Shows a tip strip, full screen width and 45dp tall, as a PopupWindow dropped below a given
 * anchor view. The popup is held in a static field, so at most one strip exists across all
 * callers. showSysTisView does nothing while one is held, and closing it through its close area or
 * DismissView sets the field back to null so it can be shown again. The Activity used to inflate
 * and measure the strip is the one from the latest getInstance call.
 */
package com.garbenor.gocom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gocom.zhixuntong.R;
import com.garbenor.utils.SystemUtils;

public class SystemTipDialog {
    /**
     * Shared by every caller; non-null means a strip was created here and hasn't been closed
     * through this class.
     */
    private static  PopupWindow popupWindow = null;
    private static SystemTipDialog instance = null;
    private static Activity activity;

    /**
     * Each call keeps the Activity passed; showSysTisView uses the latest one.
     */
    public static SystemTipDialog getInstance(Activity act) {
        activity = act;
        if (instance == null) {
            instance = new SystemTipDialog();
        }
        return instance;
    }

    public void showSysTisView(View mRecentChatActivity_all) {
        try {
            // Skips the build when there is no anchor or Activity, when the Activity is finishing,
            // or when a popup is already held; a finishing Activity may no longer be able to host
            // a popup window.
            if(mRecentChatActivity_all !=null&& activity !=null && activity !=null && !activity.isFinishing()&&popupWindow ==null) {
                // Inflated without a parent, so the popup's width and height are given explicitly
                // below.
                View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.system_tip, null);
                LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.close_lay);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the field lets a later showSysTisView create a fresh strip.
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels; // 屏幕宽度
                int screenHeight45 = SystemUtils.dipToPixel(activity, 45); // 提示条高度
                popupWindow = new PopupWindow(layout, screenWidth, screenHeight45);
                // Not focusable and not closed by outside touches, so the screen beneath keeps
                // receiving input and the strip stays until its close area or DismissView is used.
                popupWindow.setFocusable(false);
                popupWindow.setOutsideTouchable(false);
                // PopupWindow on older platforms handles outside touches and the back key only
                // when it has a background drawable.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(mRecentChatActivity_all);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void DismissView(){
        // Returns quietly when nothing is showing.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public boolean isViewShowing(){
        return  popupWindow !=null && popupWindow.isShowing();
    }

}
