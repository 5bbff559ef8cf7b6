/*
 * Shows a group list for choosing chat recipients, with the list and the selection state handled
 * by GroupListBaseActivity. The two static launch methods put the caller's class name, a choose
 * type and either forwarding flags or web-share content into Intent extras for the new screen.
 * onItemClick turns a row tap into a child-view click. onResume refreshes the selector button
 * while forwarding or a JS request is in progress.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;

import java.util.ArrayList;

public class AddFromGroupActivity extends GroupListBaseActivity  implements
		View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The selector button is refreshed only in the forwarding or JS-request modes; every other
		// mode skips the refresh.
		if (isFromJS||boolIsintransit) {
			updateSelectorButton();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// This is cleared after the base handler has run, so the value left for later code is
		// false whatever that handler did.
		isRefresh = false;
		
		CheckBox cb = (CheckBox)view.findViewById(R.id.cb);
		TextView tv = (TextView) view.findViewById(R.id.tvName);
		// With single choice (mChooseType 1) during forwarding, large-photo forwarding or web
		// sharing, the tap goes on as a click on the name view. In every other case the row
		// checkbox is flipped first, so the handler gets it already in its new state.
		if(mChooseType == 1&&(boolIsintransit||boolIslargephototointransit||isFromWebShare)){
			onChildViewClicked(tv.getTag(), tv.getId(), tv);
		}else if (cb != null) {// for multi_choose
			cb.setChecked(!cb.isChecked());
			onChildViewClicked(cb.getTag(), cb.getId(), cb);
		} 

	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.group;
		baseAttribute.mAddBackButton = true;
	}


	/**
	 * Forwarding or JS entry: the two booleans are stored under the lower-case keys isintransit
	 * and islargephototointransit.
	 */
	public static void launch(Activity activity,boolean isInTransit,boolean isLargePhotoToInTransit,int chooseType,boolean fromjs) {
		Intent intent = new Intent(activity, AddFromGroupActivity.class);

		intent.putExtra("isintransit", isInTransit);
		intent.putExtra("islargephototointransit", isLargePhotoToInTransit);
		intent.putExtra("sourceClass", activity.getClass().getName());
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("isFromJS", fromjs);
		activity.startActivity(intent);

	}


	/**
	 * Web-share entry: fileUrls is stored under the key fileUri and imgUrls under uriPathList.
	 */
	public static void launch(Activity activity, boolean isFromWebShare,String title ,String body,String url,String thumbUri,ArrayList<String> imgUrls,String fileUrls,int chooseType) {
		Intent intent = new Intent(activity, AddFromGroupActivity.class);
		intent.putExtra("isFromWebShare", isFromWebShare);
		intent.putExtra("title", title);
		intent.putExtra("body", body);
		intent.putExtra("url", url);
		intent.putExtra("thumbUri", thumbUri);
		intent.putExtra("fileUri", fileUrls);
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("sourceClass", activity.getClass().getName());
		intent.putStringArrayListExtra("uriPathList", imgUrls);
		activity.startActivity(intent);
	}
	
	
	

}
