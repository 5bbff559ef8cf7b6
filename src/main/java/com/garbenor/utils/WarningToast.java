/*
 * Builds a Toast from the warning_toast layout with a fixed warning icon and the given message,
 * placed in the center of the screen. makeText is the only way to create one, because the
 * constructor is private. show displays it. Duration is passed straight to Toast.setDuration.
 */
package com.garbenor.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;

public class WarningToast {
	private Toast mToast;
	 public static WarningToast makeText(Context context, CharSequence message, int duration,int resId){
		 return new WarningToast(context, message, duration, resId);
	 }
	private WarningToast(Context context, CharSequence message, int duration,int resId){
		View layout = LayoutInflater.from(context).inflate(R.layout.warning_toast, null);
		 TextView content=(TextView)layout.findViewById(R.id.toast_content);
		 ImageView image=(ImageView)layout.findViewById(R.id.toast_image);
		 image.setImageResource(R.drawable.warning_notice);
		 content.setText(message); 
		 mToast = new Toast(context); 
		 mToast.setDuration(duration); 
		 mToast.setView(layout); 
		 mToast.setGravity(Gravity.CENTER, 0 , 0);  
	}
	public void show(){
		if(mToast!=null){
		  mToast.show();
		}
	}
	
}
