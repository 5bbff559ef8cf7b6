/*
 * Lets the user pick people from the friend address book, with the list and the selection handled
 * by AddressBooksBaseActivity. onCreate resizes the selection-count bar and registers listeners
 * for organization lookups and group events. The GC_GetORG listener is also added in onResume and
 * removed in onPause. Five static launch overloads fill Intent extras for web sharing, group add
 * or create (addOrCreatGrp true), a single-chat variant, the white list, and forwarding or JS
 * requests. onItemClick maps a row tap to a child-view click.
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
import com.garbenor.gocom.EventCode;

import java.util.ArrayList;

public class AddMemberFromAdbActivity extends AddressBooksBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 改变选择人数最大限制
		changeSizeBar();

		addAndManageEventListener(EventCode.GC_GetORG, true);
		addAndManageEventListener(EventCode.IM_GetGroupMember, true);
		addAndManageEventListener(EventCode.IM_GetGroupMembersForDetail, true);
		addAndManageEventListener(EventCode.IM_CreateGroup, true);
		addAndManageEventListener(EventCode.IM_AddGroupMember, true);
	}

	@Override
	protected void onResume() {
		// This is set before super.onResume so that the base class sees it as false during its own
		// resume.
		isLocalAddress = false;
		super.onResume();
		updateSelectorButton();
		// It is added again on every resume because onPause removes it, and it is the only one of
		// the listeners added in onCreate that onPause removes.
		addAndManageEventListener(EventCode.GC_GetORG,true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeEventListener(EventCode.GC_GetORG);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = getResources().getString(R.string.friend);
		baseAttribute.mAddBackButton = true;
	}
	
	public static void launch(final Activity activity,boolean isFromWebShare,String title ,String body,String url,String thumbUri,ArrayList<String> imgUrls,String fileUrls,int chooseType) {
		Intent intent = new Intent(activity, AddMemberFromAdbActivity.class);
		intent.putExtra("isFromWebShare", isFromWebShare);
		intent.putExtra("sourceClass", activity.getClass().getName());
		intent.putExtra("title", title);
		intent.putExtra("body", body);
		intent.putExtra("url", url);
		intent.putExtra("thumbUri", thumbUri);
		intent.putExtra("fileUri", fileUrls);
		intent.putExtra("chooseType", chooseType);
		intent.putStringArrayListExtra("uriPathList", imgUrls);
		activity.startActivity(intent);
	}
	
	/**
	 * Group-member entry: id and the default user are stored only when they are non-null.
	 * defaultUserName is stored only together with a non-null defaultUserId, so a name passed with
	 * a null id is dropped.
	 */
	public static void launch(final Activity activity,String id, String defaultUserId, String defaultUserName,int chooseType,String type) {
		Intent intent = new Intent(activity, AddMemberFromAdbActivity.class);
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
		activity.startActivity(intent);
		
	}
	
	/**
	 * Same as the previous overload, plus the single-chat peer (userId, userName). The parameter
	 * isFormSingleChat is stored under the key isFromSingleChat.
	 */
	public static void launch(final Activity activity,String id, String defaultUserId, String defaultUserName,String userId,String userName,boolean isFormSingleChat,int chooseType,String type) {
		Intent intent = new Intent(activity, AddMemberFromAdbActivity.class);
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
		activity.startActivity(intent);
		
	}
	
	/**
	 * White-list entry: sourceClass is the literal WhiteListActivity, not the caller's full class
	 * name that the other overloads store.
	 */
	public static void launch(final Activity activity,int chooseType,String type){
		Intent intent = new Intent(activity, AddMemberFromAdbActivity.class);
		intent.putExtra("sourceClass", "WhiteListActivity");
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("filterType", type);
		intent.putExtra("addOrCreatGrp", true);
		activity.startActivity(intent);
	}
	
	/**
	 * Forwarding or JS entry; isInTransit and isLargePhotoToInTransit become "isintransit" and "islargephototointransit".
	 */
	public static void launch(final Activity activity,boolean isInTransit,boolean isLargePhotoToInTransit,int chooseType,boolean fromjs,String filterType) {
		Intent intent = new Intent(activity, AddMemberFromAdbActivity.class);
		intent.putExtra("sourceClass", activity.getClass().getName());
		intent.putExtra("isintransit", isInTransit);
		intent.putExtra("islargephototointransit", isLargePhotoToInTransit);
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("isFromJS", fromjs);
		intent.putExtra("filterType", filterType);
		activity.startActivity(intent);
		
	}

	/**
	 * Unlike AddFromGroupActivity, this does not call the base onItemClick. In single choice
	 * during forwarding, large-photo forwarding or web share, the name view is reported. Otherwise
	 * the checkbox is toggled first and reported in its new state, and a row without a cb view
	 * reports nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckBox cb = (CheckBox)view.findViewById(R.id.cb);
		TextView tv = (TextView) view.findViewById(R.id.tvName);
		if(mChooseType == 1&&(boolIsintransit||boolIslargephototointransit||isFromWebShare)){
			onChildViewClicked(tv.getTag(), tv.getId(), tv);
		}else if (cb != null) {// for multi_choose
			cb.setChecked(!cb.isChecked());
			onChildViewClicked(cb.getTag(), cb.getId(), cb);
		}
	}
}
