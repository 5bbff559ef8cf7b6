/*
 * Lets the user pick people under a label, starting from the rootId and rootName that every launch
 * overload puts into the Intent; the list and the selection are handled by
 * LabelAddUserBaseActivity. Four launch overloads cover web sharing, group add or create, a
 * single-chat variant with userId, userName and isFromSingleChat, and forwarding or JS requests.
 * Each of them adds the two root extras. onCreate resizes the selection-count bar, onResume
 * refreshes the selector button, and onItemClick turns a row tap into a child-view click.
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

public class AddMemberFromLabelActivity extends LabelAddUserBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 改变选择人数最大限制
		changeSizeBar();

	}

	@Override
	protected void onResume() {
		// isLocalAddress is forced to false before the base resume runs, so the base class always
		// resumes with it false.
		isLocalAddress = false;
		super.onResume();
		updateSelectorButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// No title is set here, unlike the other picker screens, so the title is whatever the base
		// class supplies.
		baseAttribute.mAddBackButton = true;
	}
	
	/**
	 * Web-share entry: fileUrls is stored as fileUri and imgUrls as uriPathList, together with the
	 * label root.
	 */
	public static void launch(final Activity activity,boolean isFromWebShare,String title ,String body,String url,String thumbUri,ArrayList<String> imgUrls,String fileUrls,int chooseType,String rootId,String rootName) {
		Intent intent = new Intent(activity, AddMemberFromLabelActivity.class);
		intent.putExtra("isFromWebShare", isFromWebShare);
		intent.putExtra("sourceClass", activity.getClass().getName());
		intent.putExtra("title", title);
		intent.putExtra("body", body);
		intent.putExtra("url", url);
		intent.putExtra("thumbUri", thumbUri);
		intent.putExtra("fileUri", fileUrls);
		intent.putExtra("chooseType", chooseType);
		intent.putStringArrayListExtra("uriPathList", imgUrls);
		intent.putExtra("rootId", rootId);
		intent.putExtra("rootName", rootName);
		activity.startActivity(intent);
	}
	
	/**
	 * A null id or defaultUserId leaves that key out of the Intent. defaultUserName is stored only
	 * together with defaultUserId.
	 */
	public static void launch(final Activity activity,String id, String defaultUserId, String defaultUserName,int chooseType,String type,String rootId,String rootName) {
		Intent intent = new Intent(activity, AddMemberFromLabelActivity.class);
		if (id != null) {
			intent.putExtra("id", id);
		}
		if (defaultUserId != null) {
			intent.putExtra("defaultUserId", defaultUserId);
			intent.putExtra("defaultUserName", defaultUserName);
		}
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("filterType", type);
		intent.putExtra("addOrCreatGrp", true);
		intent.putExtra("rootId", rootId);
		intent.putExtra("rootName", rootName);
		activity.startActivity(intent);
		
	}
	
	/**
	 * Adds the single-chat peer and the isFromSingleChat flag on top of the group-member extras
	 * and the label root.
	 */
	public static void launch(final Activity activity,String id, String defaultUserId, String defaultUserName,String userId,String userName,boolean isFormSingleChat,int chooseType,String type,String rootId,String rootName) {
		Intent intent = new Intent(activity, AddMemberFromLabelActivity.class);
		if (id != null) {
			intent.putExtra("id", id);
		}
		if (defaultUserId != null) {
			intent.putExtra("defaultUserId", defaultUserId);
			intent.putExtra("defaultUserName", defaultUserName);
		}
		intent.putExtra("userId", userId);
		intent.putExtra("userName", userName);
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("filterType", type);
		intent.putExtra("isFromSingleChat", isFormSingleChat);
		intent.putExtra("addOrCreatGrp", true);
		intent.putExtra("rootId", rootId);
		intent.putExtra("rootName", rootName);
		activity.startActivity(intent);
		
	}
	
	/**
	 * Forwarding or JS entry: isInTransit and isLargePhotoToInTransit go under the lower-case keys
	 * isintransit and islargephototointransit.
	 */
	public static void launch(final Activity activity,boolean isInTransit,boolean isLargePhotoToInTransit,int chooseType,boolean fromjs,String filterType,String rootId,String rootName) {
		Intent intent = new Intent(activity, AddMemberFromLabelActivity.class);
		intent.putExtra("sourceClass", activity.getClass().getName());
		intent.putExtra("isintransit", isInTransit);
		intent.putExtra("islargephototointransit", isLargePhotoToInTransit);
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("isFromJS", fromjs);
		intent.putExtra("filterType", filterType);
		intent.putExtra("rootId", rootId);
		intent.putExtra("rootName", rootName);
		activity.startActivity(intent);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox cb = (CheckBox)view.findViewById(R.id.cb);
		TextView tv = (TextView) view.findViewById(R.id.tvName);
		// Single choice while forwarding, large-photo forwarding or web sharing reports the name
		// view. Any other mode flips the checkbox first, so the handler sees the state after the
		// tap; a row with no cb view reports nothing.
		if(mChooseType == 1&&(boolIsintransit||boolIslargephototointransit||isFromWebShare)){
			onChildViewClicked(tv.getTag(), tv.getId(), tv);
		}else if (cb != null) {// for multi_choose
			cb.setChecked(!cb.isChecked());
			onChildViewClicked(cb.getTag(), cb.getId(), cb);
		}
		
	}
	
}
