/*
 * Builds a contact picker that lists recent single and group chats and offers rows that open
 * organization, local contact, group and label pickers. onCreate reads intent flags and, for web
 * callers, the shared static NewNetAppWebViewActivity.selectorJsModel, which decides which rows
 * are visible and seeds the selection. getRecentUsers loads and type-filters recent chats, and
 * handleSections rebuilds the list from them; both run again on text changes and on
 * RecentChatChanged or SELECTED_USERS events. Checkbox taps update the selection maps, and in
 * forward mode a name tap opens a confirm dialog that pushes a forward event. onDestroy clears the
 * static selector state and saves the group id cache to preferences, where filterRecent can read
 * it later.
 */
package com.garbenor.gocom.activity.message_center;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.LabelListActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.ShowChatPhotosActivity;
import com.garbenor.gocom.activity.address_books.AddFromGroupActivity;
import com.garbenor.gocom.activity.address_books.AddMemberFromAdbActivity;
import com.garbenor.gocom.activity.address_books.AddMemberFromOrgActivity;
import com.garbenor.gocom.activity.address_books.UserChooseBaseActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.MsgRevoke;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.VCardProvider;
import com.garbenor.im.XMessage;
import com.garbenor.view.CustomDialog;
import com.garbenor.view.NoScrollListView;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the list, adapter-child, section, text and touch listener, so
 * every callback below is routed through this one instance.
 */
public class RecentUserBaseActivity extends UserChooseBaseActivity implements
		AdapterView.OnItemClickListener, AdbAdapter.OnChildViewClickListener,
		SectionIndexerView.OnSectionListener, TextWatcher, View.OnTouchListener {
	/**
	 * Header section titled with the recent_chat string; handleSections always adds it first,
	 * before any chat rows.
	 */
	private AdbSectionAdapter mGroupSectionAdapter;
	/**
	 * Composite adapter that is cleared and refilled on every handleSections call;
	 * onSectionSelected maps an index to a list position through it.
	 */
	private SectionIndexerAdapter mSectionAdapter;
	private LinearLayout addressBooksOnline;
	private LinearLayout groupLayout;
	private LinearLayout localLayout;
	private LinearLayout labels_lay;
	private RelativeLayout searchImage;
	protected LinearLayout fileHelper;
	protected NoScrollListView mListView;
	protected EditText mEditText;
	protected ImageView ivClear;
	/**
	 * Large-photo path read from preferences when a name is tapped, then passed along with the
	 * large-photo forward events.
	 */
	private String largePath;
	protected View orgLine;
	protected View groupLine;
	protected View localAddressLine;
	protected View labelLine;
	
	protected String mName;
	/* 选择操作需要在子页面的情况下使用此标志 */
	public boolean isIntransit;
	/**
	 * Picks LARGE_INTRANSIT_FROMSINGLE over nothing in the single-chat dialog, and is handed on to
	 * every sub picker launched from here.
	 */
	public boolean islargephototointransit;
	/**
	 * When true, parserJsData applies the web selector model, and in single choice a checked box
	 * returns results and finishes at once.
	 */
	protected boolean isFromJS;
	protected boolean onlySelectUser;// 通讯录组联系人过滤标示
	protected boolean onlySelectGroup;// 通讯录组群过滤标示
	protected boolean onlySelectApp;// 通讯录APP过滤标示
	/**
	 * When true in add-to-group mode, the org and local pickers are launched through the overloads
	 * that take no group id.
	 */
	protected boolean isWhiteList;
	protected boolean hideRecent;// 不显示最近聊天
	protected boolean isTransformMulti;// 转发界面是否多选
	/**
	 * Set from mChooseType in onCreate and passed to every row adapter's setIsCheck, so checkboxes
	 * show only in multi choice.
	 */
	protected boolean mIsMultiSelect;
	/**
	 * Raw selector object type from the web model: "0" users, "1" groups, "2" apps, as handled in
	 * parserJsData.
	 */
	protected String selObjType;
	/**
	 * Compared with the pending message's server id; on a match, every navigation row and forward
	 * confirm shows a revoke toast instead.
	 */
	protected MsgRevoke msgRevoke;
	/**
	 * Type-filtered result of the last getRecentUsers call; it stays null until that call runs, so
	 * onTextChanged skips the rebuild before then.
	 */
	List<RecentChat> recentChats = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets onEventRunEnd receive the users chosen in sub pickers and lock them in this list.
		addAndManageEventListener(EventCode.SELECTED_USERS);
		isIntransit = getIntent().getBooleanExtra("isintransit", false);
		islargephototointransit = getIntent().getBooleanExtra("islargephototointransit", false);
		// Defaults to 1 (single choice); 2 means multi choice, see the mIsMultiSelect check below.
		mChooseType = getIntent().getIntExtra("chooseType", 1);
		userName = getIntent().getStringExtra("userName");
		mListView = (NoScrollListView) findViewById(R.id.lv);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mSectionAdapter = new SectionIndexerAdapter();
		mGroupSectionAdapter = new AdbSectionAdapter(this, getString(R.string.recent_chat));
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
		addressBooksOnline = (LinearLayout) findViewById(R.id.addressbooks_org);
		addressBooksOnline.setOnClickListener(this);
		localLayout = (LinearLayout) findViewById(R.id.address_local);
		localLayout.setOnClickListener(this);
		searchImage = (RelativeLayout) findViewById(R.id.search_image);
		fileHelper = (LinearLayout) findViewById(R.id.address_filehelper);
		labels_lay = (LinearLayout) findViewById(R.id.label_lay);
		labelLine = findViewById(R.id.line_label);
		fileHelper.setOnClickListener(this);
		labels_lay.setOnClickListener(this);
		orgLine = findViewById(R.id.line_org);
		groupLine = findViewById(R.id.line_grp);
		localAddressLine = findViewById(R.id.line_local);
		groupLayout = (LinearLayout) findViewById(R.id.address_group);
		groupLayout.setOnClickListener(this);
		
		mEditText.setOnTouchListener(this);
		// The label row is hidden only when the config value is exactly the string "false".
		if(AppConfig.getUi_show_label().equals("false")){
			labels_lay.setVisibility(View.GONE);
			labelLine.setVisibility(View.GONE);
		}
		isFromJS = getIntent().getBooleanExtra("isFromJS", false);
		isTransformMulti = getIntent().getBooleanExtra("ismulti",false);
		// parserJsData can overwrite mChooseType from selType, so it must run before the
		// mIsMultiSelect decision below.
		if(isFromJS){//处理NewNetAppWebViewActivity.selectorJsModel 数据
			parserJsData();
			changeSizeBar();
		}
		if(mChooseType == 2){
			mIsMultiSelect = true;
		}else{
			mIsMultiSelect = false;
		}
		// In the boolIsintransit flow the file helper row is hidden, and a multi-select title
		// button is added only when the ismulti extra was true.
		if(boolIsintransit){
			if (isTransformMulti) {		
				addButtonInTitleRight(R.string.multiselect);
			}
			fileHelper.setVisibility(View.GONE);
		}
		// In add-or-create-group mode the local user, and for a single chat the other party, are
		// put into mMapLocalSelectedUsers, so handleSections shows them locked. For example, from
		// a chat with "u2" the list becomes [local user, u2], provided the local user was not
		// already in the map.
		if(addOrCreatGrp){
			groupLayout.setVisibility(View.GONE);
			groupLine.setVisibility(View.GONE);
			ArrayList<String> selectedArrayList = new ArrayList<String>();
			if(!mMapLocalSelectedUsers.containsKey(GCApplication.getLocalUser())){
				mMapLocalSelectedUsers.put(GCApplication.getLocalUser(), GCApplication.getLocalUserName());
				if(!selectedArrayList.contains(GCApplication.getLocalUser())){
					selectedArrayList.add(GCApplication.getLocalUser());
				}
			}
		     
			if(isFromSingleChat && !TextUtils.isEmpty(userId)){
				mMapLocalSelectedUsers.put(userId, userName);//排除选择与操作的人
				if(!selectedArrayList.contains(userId)){
					selectedArrayList.add(userId);
				}
			}
			// The model's selected list is replaced only when something was added here; otherwise
			// its previous content stays.
			if (selectedArrayList.size() > 0) {
				NewNetAppWebViewActivity.selectorJsModel.setSelectedListAll(selectedArrayList);
			}
		}
		// These events are registered before the first getRecentUsers call, which fills the list
		// initially.
		addAndManageEventListener(EventCode.RecentChatChanged);
		addAndManageEventListener(EventCode.TRANSFER_MESSAGE);
		getRecentUsers();
		// Supplier accounts keep only the local contacts, file helper and recent chat parts of the
		// screen.
		if(GCApplication.isSupplier()){
			addressBooksOnline.setVisibility(View.GONE);
			groupLayout.setVisibility(View.GONE);
			labels_lay.setVisibility(View.GONE);
			orgLine.setVisibility(View.GONE);
			groupLine.setVisibility(View.GONE);
			labelLine.setVisibility(View.GONE);
		}
		
	}
	
	//设置NewNetAppWebViewActivity.selectorJsModel 属性
	protected void parserJsData() {
		// Every read here goes through the static selector model; if it is null nothing changes,
		// and mChooseType keeps its intent value.
		if (NewNetAppWebViewActivity.selectorJsModel != null) {
			String selType = NewNetAppWebViewActivity.selectorJsModel.getSelType();
			selObjType = NewNetAppWebViewActivity.selectorJsModel.getSelObjType();
			/* 选人或者选组 */
			if ("0".equals(selType)) {
				mChooseType = 1; // single
			} else if ("1".equals(selType)) {
				mChooseType = 2; // multi
			} else if ("2".equals(selType)) {
				// selType "2" starts in single choice but puts a multi-select button in the title;
				// "0" is single and "1" is multi.
				mChooseType = 1;
				addButtonInTitleRight(R.string.multiselect);
			}
			/* 用户，群，应用 */
			if ("0".equals(selObjType)) {
				// Object type "0" keeps users only: getRecentUsers then keeps just activity type 1
				// chats.
				groupLayout.setVisibility(View.GONE);
				groupLine.setVisibility(View.GONE);
				fileHelper.setVisibility(View.GONE);
				onlySelectUser = true;
			} else if ("1".equals(selObjType)) {
				// Object type "1" keeps groups only: getRecentUsers then keeps just activity type
				// 2 chats.
				addressBooksOnline.setVisibility(View.GONE);
				orgLine.setVisibility(View.GONE);
				fileHelper.setVisibility(View.GONE);
				onlySelectGroup = true;
				labels_lay.setVisibility(View.GONE);
				labelLine.setVisibility(View.GONE);
			} else if ("2".equals(selObjType)) {
				// Object type "2" leaves only the file helper; onlySelectApp makes getRecentUsers
				// skip the recent list entirely.
				groupLayout.setVisibility(View.GONE);
				groupLine.setVisibility(View.GONE);
				addressBooksOnline.setVisibility(View.GONE);
				orgLine.setVisibility(View.GONE);
				localLayout.setVisibility(View.GONE);
				localAddressLine.setVisibility(View.GONE);
				fileHelper.setVisibility(View.VISIBLE);
				onlySelectApp = true;
				labels_lay.setVisibility(View.GONE);
				labelLine.setVisibility(View.GONE);
			}
			/* 组织架构是否显示 */
			if (NewNetAppWebViewActivity.selectorJsModel.getFromContacts() != null&& !NewNetAppWebViewActivity.selectorJsModel.getFromContacts()) {
				// The from* flags are Boolean objects: null leaves a row as it is, and only an
				// explicit false hides it.
				addressBooksOnline.setVisibility(View.GONE);
				orgLine.setVisibility(View.GONE);
			}
			/* 群列表是否显示 */
			if (NewNetAppWebViewActivity.selectorJsModel.getFromGroup() != null&& !NewNetAppWebViewActivity.selectorJsModel.getFromGroup()) {
				groupLayout.setVisibility(View.GONE);
				groupLine.setVisibility(View.GONE);
			}
			/* 通讯录本地联系人是否显示 */
			if (NewNetAppWebViewActivity.selectorJsModel.getFromLink() != null
					&& !NewNetAppWebViewActivity.selectorJsModel.getFromLink()) {
				localLayout.setVisibility(View.GONE);
				localAddressLine.setVisibility(View.GONE);
			}
			/* 最近联系人是否显示 */
			if (NewNetAppWebViewActivity.selectorJsModel.getFromRecent() != null
					&& !NewNetAppWebViewActivity.selectorJsModel.getFromRecent()) {
				// hideRecent stops getRecentUsers from loading any recent chats, so the list stays
				// empty.
				hideRecent = true;
			}
			/* 文件助手是否显示 */
			if (NewNetAppWebViewActivity.selectorJsModel.getFromApp() != null
					&& NewNetAppWebViewActivity.selectorJsModel.getFromApp()) {
				// This flag works the other way round: an explicit true forces the file helper row
				// visible.
				fileHelper.setVisibility(View.VISIBLE);
			}
			
			if (NewNetAppWebViewActivity.selectorJsModel.getFromLabel() != null
					&& !NewNetAppWebViewActivity.selectorJsModel.getFromLabel()) {
				labels_lay.setVisibility(View.GONE);
				labelLine.setVisibility(View.GONE);
			}
			/* 已经选中的联系人 */
			ArrayList<String> userList = NewNetAppWebViewActivity.selectorJsModel.getSelectedUsersList();
			// Each preselected id not already selected gets its vcard name (or the id if no vcard
			// is found) and raises the count once. For example, [a, b, a] adds 2.
			if (userList != null && userList.size() > 0) {
				for (String id : userList) {
					if (!mMapSelectorUsers.containsKey(id)) {
						GoComVCard gcUser = VCardProvider.getInstance().loadUserVcard(id);
						if (gcUser != null)
							mMapSelectorUsers.put(id, gcUser.getName());
						else
							mMapSelectorUsers.put(id, id);
						NewNetAppWebViewActivity.selectorJsModel.getLocalSelectedUserMap().put(id, id);
						selectorUserCount++;
						updateSelectorButton();
					}
				}
			}
			/* 已经选中的群 */
			ArrayList<String> groupList = NewNetAppWebViewActivity.selectorJsModel
					.getSelectedGroupsList();
			if (groupList != null && groupList.size() > 0) {
				for (String id : groupList) {
					if (!mMapSelectorGroups.containsKey(id)) {
						// Groups are stored with the id as both key and value, so sendDatatoJS
						// reports the id as the name of these groups.
						mMapSelectorGroups.put(id, id);
						selectorGroupCount++;
						updateSelectorButton();
					}
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static selector model so the next picker launch does not inherit this
		// selection.
		releseJsData();
		// The in-memory group cache is written only when it is non-empty, so an empty cache keeps
		// the previously saved value.
		if(GCIMSystem.mMapCacheGroupId.size()>0){
			saveGroupIdMap(GCIMSystem.mMapCacheGroupId);
		}
	}
	
	/**
	 * Writes all entries into one JSON object inside a single-element array, e.g. {g1=a} becomes
	 * [{"g1":"a"}], which is the format getGroupId reads back. A JSONException on one entry skips
	 * only that entry, and the saved value replaces the old one.
	 */
	private void saveGroupIdMap(Map<String, String> mapCacheGroupId) {
		JSONArray array = new JSONArray();
		Set<Map.Entry<String, String>> set = mapCacheGroupId.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator();
		JSONObject jsonObject = new JSONObject();
		while (it.hasNext()) {
			Map.Entry<String, String> es = it.next();
			try {
				jsonObject.put(es.getKey(), es.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		array.put(jsonObject);
		SharedPreferenceManager.putSPValue("group_id", array.toString());
	}
	
	/**
	 * Resets the selection maps and counters, then empties the model's lists in place, so any
	 * other holder of the same list objects also sees them empty. setSelLimit(null) clears the
	 * selection limit.
	 */
	protected void releseJsData(){
		mMapSelectorUsers.clear();
		mMapSelectorGroups.clear();
		selectorUserCount = 0;
		selectorGroupCount = 0;
		mMapIdToName.clear();
		repeatUserList.clear();
		mMapLocalSelectedUsers.clear();
		if (NewNetAppWebViewActivity.selectorJsModel.getLocalSelectedUserMap() != null) {
			NewNetAppWebViewActivity.selectorJsModel.getLocalSelectedUserMap().clear();
		}
		if (NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll() != null) {
			NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll().clear();
		}
		if (NewNetAppWebViewActivity.selectorJsModel.getSelectedUsersList() != null) {
			NewNetAppWebViewActivity.selectorJsModel.getSelectedUsersList().clear();
		}
		if (NewNetAppWebViewActivity.selectorJsModel.getBanUsersList() != null) {
			NewNetAppWebViewActivity.selectorJsModel.getBanUsersList().clear();
		}
		if (NewNetAppWebViewActivity.selectorJsModel.getSelectedGroupsList() != null) {
			NewNetAppWebViewActivity.selectorJsModel.getSelectedGroupsList().clear();
		}
		if (NewNetAppWebViewActivity.selectorJsModel != null) {
			NewNetAppWebViewActivity.selectorJsModel.setSelLimit(null);
		}
	}

	/**
	 * Returns null when nothing is stored; otherwise it merges the keys of every object in the
	 * array, and later objects override earlier ones. For example, [{"g1":"a","g2":"b"}] gives
	 * {g1=a, g2=b}. A parse error returns whatever was collected before it.
	 */
	public Map<String, String> getGroupId() {
		String userJsonStr = (String) SharedPreferenceManager.getSPValue(
				"group_id", "", "");
		Map<String, String> mapGroupId = new HashMap<String, String>();
		if (!TextUtils.isEmpty(userJsonStr)) {
			try {
				JSONArray array = new JSONArray(userJsonStr);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					JSONArray jsonArray = jsonObject.names();
					if (jsonArray != null) {
						for (int j = 0; j < jsonArray.length(); j++) {
							String id = jsonArray.getString(j);
							mapGroupId.put(id, jsonObject.getString(id));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mapGroupId;
		} else {
			return null;
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks on other ids are left to the base class.
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.ivClear) {
			// Clearing the text triggers onTextChanged, which hides this icon and rebuilds the
			// list unfiltered.
			mEditText.setText(null);
		} else if (id == R.id.addressbooks_org) {
			// Every navigation row first checks whether the pending message was revoked; type 5
			// messages get the file_revoke toast, and all others get message_revoke.
			if(message != null && msgRevoke!=null
					&& msgRevoke.getTarget().equals(message.getMsgIdOfServer())){
				if (message.getType() == 5) {				
					mToastManager.show(getString(R.string.file_revoke));
				}else
					mToastManager.show(getString(R.string.message_revoke));
			}else{
				if(!addOrCreatGrp){
					Intent intent = new Intent(RecentUserBaseActivity.this,
							AddMemberFromOrgActivity.class);
					intent.putExtra("chooseType", mChooseType);
					intent.putExtra("sourceClass", this.getClass().getName());
					intent.putExtra("isintransit", isIntransit);
					intent.putExtra("islargephototointransit", islargephototointransit);
					intent.putExtra("isFromJS", isFromJS);
					// Launched with request code 0; in forward mode the pending message is
					// broadcast again right after the launch.
					startActivityForResult(intent, 0);
					
					if(isIntransit){
						
						// Marks the forward flow in preferences; onBackPressed and
						// intransitMessageToGroup reset the value to empty.
						SharedPreferenceManager.putSPValue("intransit_encrypt", "intransit"); 
						mEventManager.pushEvent(EventCode.TRANSFER_MESSAGE, message);
					}
				}else{
					// In group add mode the overload depends on the caller: from a single chat
					// both parties are passed, for the whitelist no group is passed, and otherwise
					// only mId is passed.
					if(isFromSingleChat){
						AddMemberFromOrgActivity.launch(RecentUserBaseActivity.this, null,mId,mName,userId,userName,isFromSingleChat,2);
					}else if(isWhiteList){
						AddMemberFromOrgActivity.launch(RecentUserBaseActivity.this, 2);
					}else{
						AddMemberFromOrgActivity.launch(RecentUserBaseActivity.this, mId,null,null,2);
					}
				}
			}
		} else if (id == R.id.address_local) {
			if(message != null && msgRevoke!=null
					&& msgRevoke.getTarget().equals(message.getMsgIdOfServer())){
				if (message.getType() == 5) {				
					mToastManager.show(getString(R.string.file_revoke));
				}else
					mToastManager.show(getString(R.string.message_revoke));
			}else{
				if(!addOrCreatGrp){
					// Maps the object filter onto the local picker: users-only sends
					// "filterGroup", groups-only sends "filterUser", and anything else sends an
					// empty string.
					String usertype = "";
					if(onlySelectUser){
						usertype= "filterGroup";
					}else if(onlySelectGroup){
						usertype= "filterUser";
					}
					AddMemberFromAdbActivity.launch(RecentUserBaseActivity.this, isIntransit,	
							islargephototointransit,mChooseType,isFromJS,usertype);
					if(isIntransit){
						SharedPreferenceManager.putSPValue("intransit_encrypt", "intransit"); 
						mEventManager.pushEvent(EventCode.TRANSFER_MESSAGE, message);
					}
				}else{
					if(isFromSingleChat){
						AddMemberFromAdbActivity.launch(RecentUserBaseActivity.this, null,mId,mName,userId,userName,isFromSingleChat,2,"filterGroup");
					}else if(isWhiteList){
						AddMemberFromAdbActivity.launch(RecentUserBaseActivity.this, 2,"filterGroup");
					}else{
						AddMemberFromAdbActivity.launch(RecentUserBaseActivity.this, mId,null,null,2,"filterGroup");
					}
				}
			}
		} else if (id == R.id.address_group) {
			if(message != null && msgRevoke!=null
					&& msgRevoke.getTarget().equals(message.getMsgIdOfServer())){
				if (message.getType() == 5) {					
					mToastManager.show(getString(R.string.file_revoke));
				}else
					mToastManager.show(getString(R.string.message_revoke));
			}else{
				// The group row is launched without checking addOrCreatGrp; onCreate hides the row
				// in that mode.
				AddFromGroupActivity.launch(RecentUserBaseActivity.this,
						isIntransit, islargephototointransit, mChooseType,isFromJS);
				if(isIntransit){
					SharedPreferenceManager.putSPValue("intransit_encrypt", "intransit"); 
					mEventManager.pushEvent(EventCode.TRANSFER_MESSAGE, message);
				}
			}
		} else if (id == R.id.address_filehelper) {
			// Apart from the revoke toast, this row does nothing here; any other handling is left
			// to super.onClick.
			if(message != null && msgRevoke!=null
					&& msgRevoke.getTarget().equals(message.getMsgIdOfServer())){
				if (message.getType() == 5) {					
					mToastManager.show(getString(R.string.file_revoke));
				}else
					mToastManager.show(getString(R.string.message_revoke));
			}
		} else if (id == R.id.label_lay) {
			// Unlike the other rows, the label row skips the revoke check.
			if(!addOrCreatGrp){
				LabelListActivity.launch(RecentUserBaseActivity.this,isIntransit,islargephototointransit,mChooseType,isFromJS,"filterGroup");
				if(isIntransit){
					SharedPreferenceManager.putSPValue("intransit_encrypt", "intransit"); 
					mEventManager.pushEvent(EventCode.TRANSFER_MESSAGE, message);
				}
			}else{
				if(isFromSingleChat){
					LabelListActivity.launchFromSingleChat(RecentUserBaseActivity.this, null,mId,mName,userId,userName,isFromSingleChat,2,"filterGroup"); 
				}else{
					LabelListActivity.launch(RecentUserBaseActivity.this, mId,null,null,2,"filterGroup");
				}
			}
		}
	}
	
	@Override
	public void onChildViewClicked(Object item, int id, View view) {
		if (id == R.id.ivInfo) {
			launchDetails(item);
		} else if (id == R.id.cb) {
			if (view instanceof CheckBox) {// 如果不是CheckBox，忽略此事件
				CheckBox cb = (CheckBox) view;
				// Taps on a checkbox made unclickable are ignored, so its selection cannot change.
				if (!cb.isClickable()) {
					return;
				}
				// In web single choice a checked item is added, and then results are sent and the
				// screen closes. An uncheck also sends the current selection and closes.
				if (mChooseType == 1 && isFromJS) {
					if (cb.isChecked()) {
						if (item instanceof Group) {
							addSelectorGroup(((Group) item));
						} else if (item instanceof User) {
							addSelectorUser(((User) item));
						}
					}
					sendDatatoJS();
					finish();
				} else {
					if (cb.isChecked()) {
						// isLimit is checked before an item is added; at the limit the box is
						// unchecked again, and the toast depends on the forward flow.
						if (isLimit()) {
							cb.setChecked(false);
                            if(boolIsintransit){
                                mToastManager.show(getString(R.string.transform_adduser_limit));
                            }else{
                                mToastManager.show(getString(R.string.selector_adduser_limit));
                            }
							return;
						}
						if (item instanceof Group) {
							addSelectorGroup(((Group) item));
						} else if (item instanceof User) {
							addSelectorUser(((User) item));
						}
					} else {
						if (item instanceof Group) {
							removeSelectorGroup(((Group) item));
						} else if (item instanceof User) {
							removeSelectorUser(((User) item));
						}
					}
				}
			}
		}else if (id == R.id.tvName) {
			// A name tap acts only in a forward mode; a Group goes to the group dialog and a User
			// to the single-chat dialog.
			if(isIntransit || islargephototointransit){
				if(item instanceof Group){
					intransitMessageToGroup((Group)item);
				}else if (item instanceof User){
					User user = (User) item;
					largePath = (String) SharedPreferenceManager.getSPValue("largephotopath_encrypt", "largephotopath", "");
					String userName = user.getName();
					String userId = user.getId();
					// When the stored name is just the id, the display name is looked up so the
					// dialog shows a readable name.
					if (userId.equals(userName)) {
						//名称与id相同时重新获取名称
						userName = GCUserBaseInfoProvider.getInstance().loadUserName(userId);
					}
					showIntransitDialog(RecentUserBaseActivity.this, user.getId(),userName);
				}
			}
		}
	}
	
	/**
	 * Copies the selected users and groups into matching id and name lists, clears all selection
	 * state, and sets the activity result.
	 */
	protected void sendDatatoJS(){
		ArrayList<String> name = new ArrayList<String>();
		ArrayList<String> id = new ArrayList<String>();
		ArrayList<String> grpName = new ArrayList<String>();
		ArrayList<String> grpId = new ArrayList<String>();
		Set<String> userKey = mMapSelectorUsers.keySet();
		for (String key : userKey) {
			name.add(mMapSelectorUsers.get(key));
			id.add(key);
		}
		Set<String> grpKey = mMapSelectorGroups.keySet();
		for (String key : grpKey) {
			grpName.add(mMapSelectorGroups.get(key));
			grpId.add(key);
		}
		selectorUserCount = 0;
		selectorGroupCount = 0;
		mMapSelectorUsers.clear();
		mMapSelectorGroups.clear();
		mMapIdToName.clear();
		mMapLocalSelectedUsers.clear();
		NewNetAppWebViewActivity.selectorJsModel.getLocalSelectedUserMap().clear();
		Intent intent = new Intent(RecentUserBaseActivity.this, NewNetAppWebViewActivity.class);
		// Only the last setResult call takes effect, so the caller receives code 0 together with
		// this intent.
		setResult(5, intent);
		intent.putStringArrayListExtra("names", name);
		intent.putStringArrayListExtra("ids", id);
		intent.putStringArrayListExtra("groupIds", grpId);
		// Group ids go out under both the "groupIds" and the "grpids" keys.
		intent.putStringArrayListExtra("grpids", grpId);
		intent.putStringArrayListExtra("grpnames", grpName);
		setResult(0, intent);
	}
	
	/**
	 * Reference to the most recently shown single-chat forward dialog.
	 */
	CustomDialog singleChatForwardDialog = null;
	/**
	 * Reference to the most recently shown group forward dialog.
	 */
	CustomDialog groupChatForwardDialog = null;
	
	/**
	 * 转发到单聊的确认对话框
	 */
	public void showIntransitDialog(Context ctx,final String userId,final String userName) {
		// The dialog cannot be cancelled by back or by an outside touch, so only the two buttons
		// close it.
		CustomDialog.Builder builder = new CustomDialog.Builder(this, 1);
		builder.setMessage(getResources().getString(R.string.forward_info) + userName);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The revoke check runs again on confirm, because a revoke may have
						// arrived while the dialog was open.
						if(message != null && msgRevoke!=null
								&& msgRevoke.getTarget().equals(message.getMsgIdOfServer()) ){
							if (message.getType() == 5) {
								mToastManager.show(getString(R.string.file_revoke));	
							}else
								mToastManager.show(getString(R.string.message_revoke));
						}else{
							// isIntransit takes priority over the large-photo flag; the screen
							// closes after confirm even when neither flag is set.
							if(isIntransit){
								AndroidEventManager.getInstance().pushEvent(EventCode.INTRANSIT_FROMSINGLE, userId,userName);
							}else if(islargephototointransit){
								AndroidEventManager.getInstance().pushEvent(EventCode.LARGE_INTRANSIT_FROMSINGLE, userId,userName,largePath);
							}
							finish();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		singleChatForwardDialog = builder.create();
		singleChatForwardDialog.setCanceledOnTouchOutside(false);
		singleChatForwardDialog.setCancelable(false);
		singleChatForwardDialog.show();
	}
	
	/**
	 * Reads the large-photo path, dismisses any progress dialog, then shows the confirm dialog.
	 * The forward marker in preferences is cleared as soon as the dialog is shown, not on confirm.
	 */
	private void intransitMessageToGroup(Group group){
		largePath = (String) SharedPreferenceManager.getSPValue(
				"largephotopath_encrypt", "largephotopath", "");
			dissmissCustomProgressDialog();
			showIntransitDialogList(RecentUserBaseActivity.this, group.getId(),group.getName());
			SharedPreferenceManager.putSPValue("intransit_encrypt", "");
	}
	
	/**
	 * 转发到群聊的确认对话框
	 */
	public void showIntransitDialogList(Context ctx,final String groupId,final String groupName) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, 1);
		builder.setMessage(getResources().getString(R.string.forward_info) + groupName);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(message != null && msgRevoke!=null
								&& msgRevoke.getTarget().equals(message.getMsgIdOfServer()) ){
							if (message.getType() == 5) {
								mToastManager.show(getString(R.string.file_revoke));	
							}else
								mToastManager.show(getString(R.string.message_revoke));
						}else{
							// The large-photo variant is chosen by the static
							// ShowChatPhotosActivity marker, not by islargephototointransit; the
							// marker is reset afterwards, so the next forward is a plain one.
							if(ShowChatPhotosActivity.LARGEPHOTOTOINTRANSIT.equals("largephototointransit")){
								AndroidEventManager.getInstance().pushEvent(EventCode.LARGE_INTRANSIT_FROMGROUP, groupId,groupName,largePath);
							}else{
								AndroidEventManager.getInstance().pushEvent(EventCode.INTRANSIT_FROMGROUP, groupId,groupName);
							}
							ShowChatPhotosActivity.LARGEPHOTOTOINTRANSIT = "";
							finish();
						}
					}
				});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		groupChatForwardDialog = builder.create();
		groupChatForwardDialog.setCanceledOnTouchOutside(false);
		groupChatForwardDialog.setCancelable(false);
		groupChatForwardDialog.show();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon uses the trimmed text, but handleSections filters with the untrimmed
		// text. So "  " shows no icon and only matches names that contain two spaces.
		if(!TextUtils.isEmpty(mEditText.getText().toString().trim())){
			ivClear.setVisibility(View.VISIBLE);
		}else{
			ivClear.setVisibility(View.GONE);
		}
		if(recentChats!=null) {
			handleSections(recentChats);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onSectionSelected(SectionIndexerView view, int index) {
		// Converts the index tapped on the side index bar into the first list position of that
		// section.
		int position = mSectionAdapter.getPositionForSection(index);
		mListView.setSelection(position);
	}

	/**
	 * Row taps do nothing here; all actions arrive through onChildViewClicked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == EventCode.RecentChatChanged){
			// A change to recent chats dismisses any progress dialog and reloads the list.
			dissmissCustomProgressDialog();
			/* 最近聊天界面更改 */
			getRecentUsers();
		} else if(code == EventCode.TRANSFER_MESSAGE) {
			/* 保存要转发的消息 */
			message = (XMessage) event.getParamAtIndex(0);
		} else if (code == EventCode.SELECTED_USERS) {
			/*单聊，加操作，集合已选择的用户*/
			List<User> myUsers = (ArrayList<User>) event.getParamAtIndex(0);
			ArrayList<String> selectedArrayList = new ArrayList<String>();
			if(myUsers != null && myUsers.size()>0){
				for (User user : myUsers) {
					mMapLocalSelectedUsers.put(user.getId(), user.getName());
					if(!selectedArrayList.contains(user.getId())){
						selectedArrayList.add(user.getId());
					}
				}
			}
			if (selectedArrayList.size() > 0) {
				NewNetAppWebViewActivity.selectorJsModel.setSelectedListAll(selectedArrayList);
			}
			getRecentUsers();
			updateSelectorButton();
		}
	}

	/**
	 * 处理过滤需要显示的列表
	 * @param data 显示的有序的所有最近联系人
	 */
	protected void handleSections(List<RecentChat> data) {
		// The filter is read directly from the search box, untrimmed, every time the list is
		// rebuilt.
		String filter = mEditText.getText().toString();
		// The list is detached while its sections are rebuilt and reattached at the end.
		mListView.setAdapter(null);
		Collection<RecentChat> filtered = filterRecent(data, filter);
		ArrayList<String> black = NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
		ArrayList<String> selectedListAll = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
		mSectionAdapter.clear();
		mSectionAdapter.addSection(mGroupSectionAdapter);
		// Each chat becomes its own single-item section after the header: activity type 2 becomes
		// a group row and type 1 a user row, and other types are skipped.
		for (RecentChat chat : filtered) {
			if(chat.getActivityType() == 2){
				AdbGroupAdapter adapter = new AdbGroupAdapter(this);
				Group group = new Group(chat.getId(), chat.getName());
				group.setHideInfoView(true);
				adapter.addItem(group);
				adapter.setOnChildViewClickListener(this);
				adapter.setOnCheckCallback(this);
 				adapter.setIsCheck(mIsMultiSelect);
 				// A group is locked only when it is preselected and the model's selectedChange
 				// flag is explicitly false.
 				if (selectedListAll != null && selectedListAll.contains(group.getId()) 
 						&& NewNetAppWebViewActivity.selectorJsModel.getSelectedChange() != null && !NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()) {
 					adapter.setNoChange(true);
				}
				// Ids on the model's ban list are shown but made unclickable.
				if(black != null && black.contains(group.getId())){
					adapter.setNoClick(true);
				}
				mSectionAdapter.addSection(adapter);
			}else if(chat.getActivityType() == 1){
				AdbUserAdapter adapter = new AdbUserAdapter(this);
				User user = new User(chat.getId(), chat.getName());
				user.setHideInfoView(true);
				adapter.addItem(user);
				user.setmUsertype(chat.getUserType());
				adapter.setOnChildViewClickListener(this);
				adapter.setOnCheckCallback(this);
				adapter.setIsCheck(mIsMultiSelect);
				// Users in mMapLocalSelectedUsers are always locked, whatever the selectedChange
				// flag says.
				if (mMapLocalSelectedUsers.containsKey(user.getId())) {
					adapter.setNoChange(true);
				}
				if(selectedListAll!= null && selectedListAll.contains(chat.getId()) 
						&& NewNetAppWebViewActivity.selectorJsModel.getSelectedChange() != null && !NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()){
					adapter.setNoChange(true);
				}
				if(black != null && black.contains(chat.getId())){
					adapter.setNoClick(true);
				}
				mSectionAdapter.addSection(adapter);
			}
		}
		mListView.setAdapter(mSectionAdapter);
	}

	/**
	 * 过滤最近联系人需要显示的数据--- 供子类使用
	 * @param data 最近联系人
	 * @param filter 过滤条件
	 * @return 过滤后的列表
	 */
	protected Collection<RecentChat> filterRecent(
			Collection<RecentChat> data, String filter) {
		// Group chats are kept only if their id is in the group cache, while user chats always
		// pass. Supplier chats are dropped unless isIntransit is set.
		Collection<RecentChat> filtered = new ArrayList<RecentChat>();
		Map<String, String> map = GCIMSystem.mMapCacheGroupId;
		if (data.size() > 0) {
			// The preference fallback is read only when data is non-empty; if it also returns
			// null, every group chat is dropped.
			if (map == null || map.size() == 0) {
				// 如果从内存中拿不到数据，则从SP中取
				map = getGroupId();
			}
		}
		if (TextUtils.isEmpty(filter)) {
			for (RecentChat chat : data) {
				if ((map != null && map.containsKey(chat.getId()))
						|| chat.getActivityType() == 1) {
					if(isIntransit){
						filtered.add(chat);
					}else{
						if(!chat.isSupplier()){
							filtered.add(chat);
						}
					}
				}
			}
		} else {
			// The filter is a case-sensitive substring match on the chat name, so "Li" matches
			// "Lily" but not "lily".
			for (RecentChat chat : data) {
				if ((map != null && map.containsKey(chat.getId()) || chat.getActivityType() == 1)
						&& chat.getName().contains(filter)) {
					if(isIntransit){
						filtered.add(chat);
					}else{
						if(!chat.isSupplier()){
							filtered.add(chat);
						}
					}
				}
			}
		}
		return filtered;
	}

	/**
	 * 按选择对象类型过滤最近联系人并刷新列表
	 */
	protected void getRecentUsers(){
		//显示最近联系人
		if (!onlySelectApp && !hideRecent) {
			// The full recent list is fetched on every call and then narrowed by the only* flags.
			// When onlySelectApp or hideRecent is set, recentChats keeps its old value and the
			// list is not rebuilt.
			recentChats = RecentChatManager.getInstance()
					.getAllRecentChat();
			List<RecentChat> filterRecentChats = new ArrayList<RecentChat>();
			for (int i = 0; i < recentChats.size(); i++) {
				if (onlySelectUser) {/*仅保留单聊*/
					if (recentChats.get(i).getActivityType() == 1) {
						filterRecentChats.add(recentChats.get(i));
					}
				} else if (onlySelectGroup){
					if (recentChats.get(i).getActivityType() == 2) {
						filterRecentChats.add(recentChats.get(i));
					}
				} else {
					if (recentChats.get(i).getActivityType() == 2
							|| recentChats.get(i).getActivityType() == 1) {
						filterRecentChats.add(recentChats.get(i));
					}
				}
			}
			recentChats = filterRecentChats;
			// handleSections then applies the text filter, the group cache check and the supplier
			// check on top of this list.
			handleSections(recentChats);
		} 
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with back clears the forward marker in preferences.
		SharedPreferenceManager.putSPValue("intransit_encrypt", ""); 
	}
	/** 按下搜索框时获取焦点并隐藏搜索图标 */
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {

		// On touch-down the search box takes focus and the search icon is hidden; the icon is not
		// shown again here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mEditText.setFocusable(true);
			mEditText.requestFocus();
			mEditText.findFocus();
			searchImage.setVisibility(View.GONE);
		}
		// Returning false lets the EditText still handle the touch itself, for example placing the
		// cursor.
		return false;
	}
}
