/*
 * Lists the user's IM groups in alphabetical sections with a side letter index and a search box,
 * and routes taps on a group either to its detail screen or to a pick flow (message forwarding,
 * web sharing or a JS-driven selector). onCreate binds the views, shows a progress dialog and
 * registers event listeners. onResume pushes IM_GetGroup while the static isRefresh flag is set,
 * and onEventRunEnd stores the result in mGroups and rebuilds the adapter. Search text filters
 * mGroups and rebuilds through getSectionAdapter, which also resets the sidebar letters.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.MsgRevoke;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.XMessage;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupListBaseActivity extends UserChooseBaseActivity implements AdapterView.OnItemClickListener, AdbAdapter.OnChildViewClickListener, TextWatcher, View.OnTouchListener, SectionIndexerView.OnSectionListener{ 
	
	private ListView mListView;
	protected EditText mEditText;
	protected ImageView ivClear;
	protected TextView mTextViewLetter;
	protected SectionIndexerView mSectionIndexerView;
	protected SectionIndexerAdapter mSectionAdapter ;
	private Collection<Group> mGroups;
	protected View titleBar;
	protected RelativeLayout searchImage;
	protected RelativeLayout sizeBar;
	protected XMessage message;
	protected MsgRevoke msgRevoke;
	protected View listContainer;
	private String largePath;
	protected int chooseType;
	public static boolean isRefresh = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the intent has no extra; only the value 2 changes anything here,
		// turning on check boxes in getSectionAdapter.
		chooseType = getIntent().getIntExtra("chooseType", 0);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setOnItemClickListener(this);
		mListView.setDivider(null);
		mEditText = (EditText) findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
		
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		titleBar = findViewById(R.id.viewTitle);
		listContainer=findViewById(R.id.ll_content);
		searchImage = (RelativeLayout) findViewById(R.id.search_image);
		sizeBar = (RelativeLayout) findViewById(R.id.size_bar);
		findViewById(R.id.selectedSize).setOnClickListener(this);
		mTextViewLetter = (TextView) findViewById(R.id.tvLetter);
		mSectionIndexerView=(SectionIndexerView) findViewById(R.id.si);
		mSectionIndexerView.setOnSectionListener(this);
		mSectionIndexerView.setTextViewPrompt(mTextViewLetter);
		
		// The dialog stays up until an IM_GetGroup result reaches onEventRunEnd, which dismisses
		// it whether or not the fetch succeeded.
		showCustomProgressDialog();
		mEditText.setOnTouchListener(this);
		addAndManageEventListener(EventCode.IM_GetGroup,true);
		
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		
		addAndManageEventListener(EventCode.IM_CreateGroup);
		addAndManageEventListener(EventCode.IM_ExitGroup);
		addAndManageEventListener(EventCode.IM_ExitToDismissGroup);
		addAndManageEventListener(EventCode.IM_DismissGroup);
		addAndManageEventListener(EventCode.IM_ChangeGroupName);
		addAndManageEventListener(EventCode.GC_UploadGroupAvatar);
		
		// isRefresh is static and so shared by every instance of this class and its subclasses;
		// setting it here makes a new screen load on its first onResume.
		isRefresh = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-added on each resume and removed in onPause, so a group list that arrives while the
		// screen is paused is not applied here.
		addAndManageEventListener(EventCode.IM_GetGroup,true);
		if(isRefresh){
			mEventManager.pushEvent(EventCode.IM_GetGroup);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		removeEventListener(EventCode.IM_GetGroup);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return onCreateDialogActivity(id,AddressBooksNewActivity.group == null ?this : AddressBooksNewActivity.group);
	}
    
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_GetGroup) {
			dissmissCustomProgressDialog();
			if(event.isSuccess()){
				// The first return parameter is taken as the full group collection; search
				// filtering later reads from mGroups.
				mGroups = (Collection<Group>) event.getReturnParamAtIndex(0);
				setGroupCount(mGroups.size());
				if(mGroups != null && mGroups.size() > 0){
					mSectionAdapter = getSectionAdapter(mGroups);
					mListView.setAdapter(mSectionAdapter);
					mListView.setTag(mSectionAdapter);
				}else{
					mListView.setAdapter(null);
				}
			}
			
		} else if (code == EventCode.IM_CreateGroup
		|| code == EventCode.IM_ExitGroup
		|| code == EventCode.IM_DismissGroup
		|| code == EventCode.IM_ChangeGroupName){
			if(event.isSuccess()){
				mEventManager.pushEvent(EventCode.IM_GetGroup);
			}
		
		} else if (code == EventCode.IM_ExitToDismissGroup){
			// Unlike the four events above, this one refetches whether or not it succeeded.
			mEventManager.pushEvent(EventCode.IM_GetGroup);
		
		} else if (code == EventCode.GC_UploadGroupAvatar){
			// Skipped if no adapter has been built yet, which is the case when no non-empty group
			// list has arrived.
			if (mSectionAdapter != null) {
				mSectionAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void setGroupCount(int count) {
		// For five groups the title becomes the text of R.string.group followed by "(5)".
		mTextViewTitle.setText(getResources().getString(R.string.group) + "(" + count + ")");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole field rather than s; because of the trim, a query of only spaces shows
		// the full list.
		String text = mEditText.getText().toString().trim();
		if (mSectionAdapter != null) {
			mSectionAdapter.clear();
		}
		if (!TextUtils.isEmpty(text) && mGroups != null) {
			ivClear.setVisibility(View.VISIBLE);
			Collection<Group> groups = new ArrayList<Group>();
			for (Group group : mGroups) {
				// A case-sensitive substring test: for the query "dev", "devops" matches but "Dev
				// team" does not.
				if (group.getName().contains(text)) {
					groups.add(group);
				}
			}
			if(groups.size() > 0){
				mSectionIndexerView.setVisibility(View.VISIBLE);
				mSectionAdapter = getSectionAdapter(groups);
				mListView.setAdapter(mSectionAdapter);
				mListView.setTag(mSectionAdapter);
			}else {
				// With no matches the index is hidden too, so it shows no letters from an earlier
				// result.
				mSectionIndexerView.setVisibility(View.GONE);
				mListView.setAdapter(null);
			}
		} else {
			ivClear.setVisibility(View.GONE);
			// If no fetch has succeeded yet, mGroups is null and only the clear icon is hidden.
			if(mGroups != null){
				Collection<Group> groups = new ArrayList<Group>();
				groups.addAll(mGroups);
				if(groups.size() > 0){
					mSectionIndexerView.setVisibility(View.VISIBLE);
					mSectionAdapter = getSectionAdapter(groups);
					mListView.setAdapter(mSectionAdapter);
					mListView.setTag(mSectionAdapter);
				}else {
					mSectionIndexerView.setVisibility(View.GONE);
					mListView.setAdapter(null);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ivClear:{
				// Emptying the text fires onTextChanged with an empty query, which hides this icon
				// and rebuilds the full list.
				mEditText.setText(null);
			}break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			searchImage.setVisibility(View.GONE);
		}
		// Returning false leaves the touch unconsumed, so the EditText still handles it normally
		// after the search image is hidden.
		return false;
	}

	@Override
	public void onSectionSelected(SectionIndexerView sectionIndexerView, int sectionIndex) {
		int position = mSectionAdapter.getPositionForSection(sectionIndex);
		mListView.setSelection(position);
	}
	
	/**
	 * Groups are bucketed by the first letter PinyinUtils gives for their names, with an empty
	 * result or a non-letter first character going under "#". Keys are sorted in String order, so
	 * "#" (code 35) precedes every ASCII letter, and groups keep input order within a bucket. Each
	 * group gets its own one-item AdbGroupAdapter added after its bucket's header adapter.
	 */
	private SectionIndexerAdapter getSectionAdapter(Collection<Group> groups){
		SectionIndexerAdapter adapter = new SectionIndexerAdapter();
		// Both lists come from the shared selector model; when either is null, its check below is
		// skipped.
		ArrayList<String> imNoallList =NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
		ArrayList<String> mSelectedListAll = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
		
		Map<String,List<Group>> map = new HashMap<String, List<Group>>();
		List<String> nameList = new LinkedList<String>();
		for(Group group : groups){
			String name = group.getName();
			name = PinyinUtils.getFirstSpell(name);
			if(name.length() == 0){
				name = "#";
			}else{
				if(!Character.isLetter(name.charAt(0))){
					name = "#";
				}
			}
			List<Group> list = map.get(name);
			if(list == null){
				list = new LinkedList<Group>();
				map.put(name, list);
				nameList.add(name);
			}
			
			// These flags are set on the Group objects themselves, so they persist in mGroups
			// across rebuilds.
			group.setHideInfoView(true);
			group.setShowSize(true);
			list.add(group);
		}
		
		Collections.sort(nameList);
		
		for(String str : nameList){
			adapter.addSection(str, new AdbSectionAdapter(this,str));
			List<Group> list = map.get(str);
			for(Group group : list){
				AdbGroupAdapter groupAdapter = new AdbGroupAdapter(this);
				groupAdapter.setOnChildViewClickListener(this);
				groupAdapter.setOnCheckCallback(this);
				groupAdapter.addItem(group);
				if(chooseType == 2){
				    groupAdapter.setIsCheck(true);
				}else{
					groupAdapter.setIsCheck(false);
				}
				if(mSelectedListAll!=null && mSelectedListAll.contains(group.getId())){
					// A preselected group gets setNoChange only when the model's change flag is
					// explicitly false; a null flag leaves it unmarked.
					if(NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()!=null && !NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()){
						groupAdapter.setNoChange(true);
					}
				}
				if(imNoallList!=null && imNoallList.contains(group.getId())){
					groupAdapter.setNoClick(true);
				}
				adapter.addSection(groupAdapter);
			}
		}
		
		// Runs on every rebuild, including filtered ones, so the sidebar lists only the letters of
		// the rows shown.
		mSectionIndexerView.setSections(nameList);
		
		return adapter;
	}

	@Override
	public void onChildViewClicked(Object data, int viewId, View view) {
		switch (viewId) {
			case R.id.ivInfo:{
				Group group = (Group) data;
				GroupDetailActivity.launch(this, group.getId(),group.getName(),group.getIsBig());
			}break;
			case R.id.tvName:{
				if(boolIsintransit){//向其他人转发消息
					if(data instanceof Group){
						Group group = (Group) data;
						largePath=(String) SharedPreferenceManager.getSPValue("largephotopath_encrypt", "largephotopath", "");
						dissmissCustomProgressDialog();
						showIntransitDialogIsFriend(this, group.getId(),group.getName(), false);
					}
					// The stored value is blanked whether or not data was a Group.
					SharedPreferenceManager.putSPValue("intransit_encrypt", "");
				}else if(isFromWebShare){
					if(data instanceof Group){
						Group group = (Group) data;
						showWebShareDialog(this, group.getId(),group.getName(),"group","GroupListBaseActivity");
					}
					SharedPreferenceManager.putSPValue("intransit_encrypt", "");
				}else if(isFromJS && data instanceof Group){
					Group group = (Group) data;
					addSelectorGroup(group);
				}
			}break;
			
			case R.id.cb:{
				if(view instanceof CheckBox){
					CheckBox box = (CheckBox) view;
					// Check boxes that are not clickable are ignored entirely.
					if(!box.isClickable()){
						return;
					}
					// mChooseType is a separate field from chooseType; in this mode one tap ends
					// the choice, adding the item only if it is now checked and finishing either
					// way.
					if(mChooseType == 1 && isFromJS){

						if(box.isChecked()){
							if(data instanceof Group){
								Group group = (Group) data;
								addSelectorGroup(group);
							}else if(data instanceof User){
								User user = (User) data;
								addSelectorUser(user);
							}
						}
						isFinish = true;
						finish();
					}else{
						if(box.isChecked()){
							// At the limit the tick is undone and a toast explains why, with a
							// forwarding-specific message when forwarding.
							if(isLimit()){
								box.setChecked(false);
								if(boolIsintransit){
									mToastManager.show(getString(R.string.transform_adduser_limit));
								}else{
									mToastManager.show(getString(R.string.selector_adduser_limit));
								}
								
								return;
							}
							if(data instanceof Group){
								Group group = (Group) data;
								addSelectorGroup(group);
							}
						}else{
							if(data instanceof Group){
								Group group = (Group) data;
								removeSelectorGroup(group);
							}
						}
					}
				}
				
			}break;
			default:
				// Taps on any other child view add the group only in JS mode.
				if(isFromJS && data instanceof Group){
					Group group = (Group) data;
					addSelectorGroup(group);
				}
				break;
		}
		
	}

}
