/*
 * Shows a small popup at a long-press point whose whole content acts as one delete action for a
 * top message. showPopupWindow stores the activity, guid and message and then places the popup, or
 * dismisses it if it is already showing. Tapping the content pushes a DELETE_TOP_MESSAGE event
 * through AndroidEventManager when the network is up, shows a toast when it is not, and closes the
 * popup either way.
 */
package com.garbenor.view;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.TopMessage;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;

public class ImportMsgPopWindow extends PopupWindow implements View.OnClickListener{

	private View conentView;
	private Activity activity;
	private String guid;
	private TopMessage curLongClickTopMsg;
	
	/**
	 * Calling again while shown dismisses instead, so the same call toggles the popup; the stored
	 * guid and message are replaced even then.
	 */
	public void showPopupWindow(Activity mActivity, View parent,int x,int y, String mGuid, TopMessage longclickTopmsg, int gravity){
		activity = mActivity;
		guid = mGuid;
		curLongClickTopMsg = longclickTopmsg;
		if (!this.isShowing()) {
			// Measuring with UNSPECIFIED gives the content's natural size before layout, and half
			// of it is subtracted so the popup is centred on the press point: a 200x80 view
			// pressed at (500,900) appears at (400,860).
			conentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int popupWidth = conentView.getMeasuredWidth() / 2;  
	        int popupHeight = conentView.getMeasuredHeight() / 2;  
			// On API level 24 the popup is centred in the parent's window instead of at the press
			// point.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
				showAtLocation(parent,Gravity.CENTER, 0,0);
				
			}else {
				//显示在长按的位置
		        showAtLocation(parent, Gravity.NO_GRAVITY, x-popupWidth, y-popupHeight);
			}
			
		} else {
			dismiss();
		}
	}
	
	/**
	 * Looks up the status_bar_height dimension by name; returns 0 if the identifier is not found
	 * or the lookup throws.
	 */
	private int getStatusBarHeight(){
		int result = 0;
		 
		try {
			Resources resources = XApplication.getApplication().getResources();
		    int resourceId = resources.getIdentifier("status_bar_height", "dimen", "Android");
		    if (resourceId != 0) {
		        result = resources.getDimensionPixelSize(resourceId);
		    }
		} catch (Exception e) {
		}
	 
	    return result;
	}
	
	public ImportMsgPopWindow(Activity context) {    
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
        conentView = inflater.inflate(R.layout.delete_importmsg_popwindow, null);  
  
        // 设置弹出窗体的View  
        this.setContentView(conentView);  
        // 设置弹出窗体的宽  
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);  
        // 设置弹出窗体的高  
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        // 设置弹出窗体可点击  
        this.setFocusable(true);  
        // Focusable and outside-touchable with a background drawable set, so a touch outside the
        // popup dismisses it.
        this.setOutsideTouchable(true);  
        // 刷新状态  
        this.update();  
        // 实例化一个ColorDrawable颜色为透明  
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);  
  
        conentView.setOnClickListener(this);  
    }
	@Override
	public void onClick(View v) {
		// Relies on showPopupWindow having stored the activity, guid and message before the tap.
		if(SystemUtils.isNetworkAvailable(activity)){
			AndroidEventManager.getInstance().pushEvent(
					EventCode.DELETE_TOP_MESSAGE,
					GCApplication.getLocalUser(),
					GCApplication.getLocalUserName(),
					guid,
                    curLongClickTopMsg.getStateId());
		}else{
			ToastManager.getInstance(activity).show(R.string.toast_network_disconnect);
		}
		dismiss();
	}

	
}
