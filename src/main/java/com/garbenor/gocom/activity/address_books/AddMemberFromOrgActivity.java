/*
 * Shows organization units and their employees for picking users, built on
 * OrganizationAddressBookActivity and its organizationRecyclerAdapter. onCreate reads the mail
 * flag and the choose type: 1, the default, is single choice. onChildViewClicked handles the taps.
 * In single choice it opens a forwarding or web-share dialog, or, for a JS request, adds the
 * picked user and closes. For type 0 it passes a tapped user to handleUserItemClick; for other
 * types a checkbox tap adds or removes users against a selection limit. Static launch overloads
 * fill Intent extras for white-list, mail, web-share and group-member entry.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.personal_center.whitelists.WhiteListActivity;
import com.garbenor.gocom.adapter.DepartmemberAdapter;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.MsgRevoke;
import com.garbenor.im.XMessage;

import java.util.ArrayList;

/**
 * 组织单元列表
 */
public class AddMemberFromOrgActivity extends OrganizationAddressBookActivity {
	DepartmemberAdapter adapter;
	ArrayList<String> ids;
	ArrayList<String> namelist;
	
	boolean isFromMail = false;
	String sourceClass = "";
	
	protected Boolean boolIslargephototointransit = false;
	private String largePath;
	
	protected XMessage message;
	
	protected MsgRevoke msgRevoke;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent().getBooleanExtra("ismail", false)) {
			isFromMail = true;
		}
		
		// When the extra is absent the default is 1 (single choice). The mail launch overload sets
		// no chooseType, so it always opens in single choice.
		mChooseType = getIntent().getIntExtra("chooseType", 1);// 1为单选
		changeSizeBar();
		
		addAndManageEventListener(EventCode.IM_CreateGroup, true);// 创建讨论组
		addAndManageEventListener(EventCode.IM_AddGroupMember, true); // 添加讨论组成员
		addAndManageEventListener(EventCode.MODIFYWHITELIST);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// isFinish is set when a JS request picks a user in single choice. A resumed instance in
		// that state closes instead of refreshing the list and the selector button.
		if(isFinish){
			finish();
		}else{
			if(organizationRecyclerAdapter!=null){
				organizationRecyclerAdapter.notifyDataSetChanged();
			}
			updateSelectorButton();
		}
	}
	
	@Override
	public void onChildViewClicked(Object item, int viewId, View view,ArrayList<Departmember> data) {
		// Single choice on a user row: in forwarding and web share, the local user is refused with
		// a toast and anyone else gets the matching dialog. A JS request adds the user and
		// finishes. This block does not return, so the viewId checks below still run for the same
		// tap.
		if(item instanceof Departmember && ((Departmember)item).isUser() && mChooseType == 1) {
			Departmember temp = (Departmember)item;
			if(boolIsintransit){
				if (GCApplication.isLocalUser(temp.getId())) {
					mToastManager.show(R.string.toast_cannot_chat_with_self);
				} else {
					// largePath is read from shared preferences before the forwarding dialog
					// opens, and intransit_encrypt is cleared right after it.
					largePath = (String) SharedPreferenceManager.getSPValue("largephotopath_encrypt", "largephotopath", "");
					showIntransitDialogIsFriend(this, temp.getId(), temp.getName(), true);
					SharedPreferenceManager.putSPValue("intransit_encrypt", "");
				}
			}else if(isFromWebShare){
				if (GCApplication.isLocalUser(temp.getId())) {
					mToastManager.show(R.string.toast_cannot_chat_with_self);
				} else {
					showWebShareDialog(this, temp.getId(), temp.getName(),"user","AddMemberFromOrgActivity");
				}
				// This runs even when the tap was on the local user, so the web-share path clears
				// intransit_encrypt in both cases.
				SharedPreferenceManager.putSPValue("intransit_encrypt", "");
			}else if(isFromJS){
				addSelectorUser(temp);
				isFinish = true;
				finish();
			}

		}
		// For mChooseType 0 a user tap goes straight to handleUserItemClick. For any other type, a
		// CheckBox view toggles the user's place in the selection.
		if (viewId == R.id.orgab_employee ) {
			if(mChooseType == 0){
				if(item instanceof Departmember && ((Departmember)item).isUser()){
					Departmember temp = (Departmember)item;
						handleUserItemClick(temp,temp.getId(), temp.getName());
				} 
			}else{
				if (view instanceof CheckBox) {
					CheckBox cb = (CheckBox) view;
					Departmember user = (Departmember) item;
					// A box that is already checked when it arrives means the user is being
					// removed. If the first row of data is a choose-all row still marked
					// all-chosen, that mark is cleared and the list is redrawn.
					if (cb.isChecked()) {// 不选中
						removeSelectorUser(user);
						updateSelectorButton();
						Departmember obj = data.get(0);
						if(obj.ismChooseTypeItem()) {
							if(obj.isAllChoose()) {
								obj.setAllChoose(false);
								organizationRecyclerAdapter.notifyDataSetChanged();
							}
						}
					} else {//选中
						// If isLimit() reports the cap, the box is unchecked again and restyled by
						// checkBoxSelecorFour. A forwarding-specific or generic limit toast is
						// shown, and the method returns before addSelectorUser.
						if (isLimit()) {
							cb.setChecked(false);// 选中超过上限
							checkBoxSelecorFour(cb, 0);
							if(boolIsintransit){
								mToastManager.show(getString(R.string.transform_adduser_limit));
							}else{
								mToastManager.show(getString(R.string.selector_adduser_limit));
							}
							return;
						}
						addSelectorUser(user);
						updateSelectorButton();
					}	
				}
			}
			
		} else if (viewId == R.id.orgab_employee || viewId == R.id.cb && mChooseType == 2) {
			// Reached only for the cb view with mChooseType 2, because && binds tighter than ||
			// and the first branch already took orgab_employee. It repeats the remove, choose-all
			// and limit handling above.
			if (view instanceof CheckBox) {
				CheckBox cb = (CheckBox) view;
				Departmember user = (Departmember) item;
				if (cb.isChecked()) {// 不选中
					removeSelectorUser(user);
					updateSelectorButton();
					Departmember obj = data.get(0);
					if(obj.ismChooseTypeItem()) {
						if(obj.isAllChoose()) {
							obj.setAllChoose(false);
							organizationRecyclerAdapter.notifyDataSetChanged();
						}
					}
				} else {//选中
					if (isLimit()) {
						cb.setChecked(false);// 选中超过上限
						checkBoxSelecorFour(cb, 0);
						if(boolIsintransit){
							mToastManager.show(getString(R.string.transform_adduser_limit));
						}else{
							mToastManager.show(getString(R.string.selector_adduser_limit));
						}
						return;
					}
					addSelectorUser(user);
					updateSelectorButton();
				}	
			}
		}
	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// The back button is turned off here, while the other picker screens turn it on.
		baseAttribute.mAddBackButton = false;

		if(TextUtils.isEmpty(sourceClass)){
			if(sourceClass.equals(WhiteListActivity.class.getName())){
				baseAttribute.mTitleTextStringId = R.string.whitelistadd;
			}
		}else{
			baseAttribute.mTitleTextStringId = R.string.add_discussion_member;
		}
	}

	

	/**
	 * White-list entry: it stores the literal sourceClass WhiteListActivity and sets
	 * addOrCreatGrp.
	 */
	public static void launch(final Activity activity,int chooseType) {
		Intent intent = new Intent(activity, AddMemberFromOrgActivity.class);
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("addOrCreatGrp", true);
		intent.putExtra("sourceClass", "WhiteListActivity");
		activity.startActivity(intent);
	}
	
	/**
	 * Mail or JS entry started for a result. The int ids argument is the request code, and list1,
	 * list2 and list3 are stored as names, ids and groupIds.
	 */
	public static void launch(final Activity activity,boolean s,ArrayList<String> list1,ArrayList<String> list2,ArrayList<String> list3,int ids,boolean f,int chooseType) {
		Intent intent = new Intent(activity, AddMemberFromOrgActivity.class);
		intent.putExtra("ismail", s);
		intent.putExtra("isFromJS", f);
		intent.putStringArrayListExtra("names", list1);
		intent.putStringArrayListExtra("ids", list2);
		intent.putStringArrayListExtra("groupIds", list3);
		intent.putExtra("sourceClass", activity.getClass().getName());
		intent.putExtra("chooseType", chooseType);
		activity.startActivityForResult(intent, ids);
	}

	/**
	 * Web-share entry: unlike the web-share launches of the other picker screens, it stores no
	 * sourceClass.
	 */
	public static void launch(final Activity activity,boolean isFromWebShare,String title ,String body,String url,String thumbUri,ArrayList<String> imgUrls,String fileUrls,int chooseType) {
		Intent intent = new Intent(activity, AddMemberFromOrgActivity.class);
		intent.putExtra("isFromWebShare", isFromWebShare);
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
	 * A null id or defaultUserId leaves that key out of the Intent. defaultUserName is stored only
	 * together with defaultUserId.
	 */
	public static void launch(final Activity activity,String id, String defaultUserId, String defaultUserName,int chooseType) {
		Intent intent = new Intent(activity, AddMemberFromOrgActivity.class);
		if (id != null) {
			intent.putExtra("id", id);
		}
		if (defaultUserId != null) {
			intent.putExtra("defaultUserId", defaultUserId);
			intent.putExtra("defaultUserName", defaultUserName);
		}
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("addOrCreatGrp", true);
		activity.startActivity(intent);
	}
	
	/**
	 * Adds the single-chat peer and isFromSingleChat on top of the group-member extras. A null id
	 * or defaultUserId still leaves those keys out.
	 */
	public static void launch(final Activity activity,String id, String defaultUserId, String defaultUserName,String userId,String userName,boolean isFromSingleChat,int chooseType) {
		Intent intent = new Intent(activity, AddMemberFromOrgActivity.class);
		if (id != null) {
			intent.putExtra("id", id);
		}
		if (defaultUserId != null) {
			intent.putExtra("defaultUserId", defaultUserId);
			intent.putExtra("defaultUserName", defaultUserName);
		}
		intent.putExtra("userId", userId);
		intent.putExtra("userName", userName);
		intent.putExtra("isFromSingleChat", isFromSingleChat);
		intent.putExtra("chooseType", chooseType);
		intent.putExtra("addOrCreatGrp", true);
		activity.startActivity(intent);
		
	}
	

	/**
	 * 用于邮件中 打开地址列表 以单选形式出现
	 */
	
	public static void launch(final Activity activity,String id,boolean ismail, String defaultUserId) {
		Intent intent = new Intent(activity, AddMemberFromOrgActivity.class);
		if (id != null) {
			intent.putExtra("id", id);
		}
		if (defaultUserId != null) {
			intent.putExtra("defaultUserId", defaultUserId);
		}
		intent.putExtra("ismail", ismail);
		activity.startActivity(intent);

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog creation is handed to onCreateDialogActivity, with this activity passed along.
		return onCreateDialogActivity(id, this);
	}

	@Override
	protected void onTitleRightButtonClicked(View view) {
		// The screen closes after the base title-button handling has run.
		super.onTitleRightButtonClicked(view);
		finish();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only the end of an organization search dismisses the progress dialog; other events get
		// only the base handling.
		if(event.getEventCode() == EventCode.GC_SearchORG){
			dissmissCustomProgressDialog();
		}
	}
}
