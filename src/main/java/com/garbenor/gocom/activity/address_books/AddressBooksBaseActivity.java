/*
 * Shows the address book as one sectioned list of orgs, groups and users grouped by first letter,
 * and routes row and checkbox taps into the selection helpers inherited from
 * UserChooseBaseActivity. onResume requests the address book through the event manager until one
 * fetch has succeeded. onEventRunEnd stores the result in mAdb, falls back to the copy in shared
 * preferences on failure, and saves a fresh copy on success. handleSections rebuilds the whole
 * adapter from mAdb each time it runs, so it runs again on every search keystroke and on resume
 * while the static isRefresh is true. The filterType extra picks which blocks appear, and
 * mChooseType 2 turns on row checkboxes.
 */
package com.garbenor.gocom.activity.address_books;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbOnlineSectionAdapter;
import com.garbenor.gocom.adapter.AdbOrgAdapter;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.adapter.ImageSectionAdapter;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.Org;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.utils.StringUitls;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AddressBooksBaseActivity extends UserChooseBaseActivity implements
		AdapterView.OnItemClickListener, AdbAdapter.OnChildViewClickListener, SectionIndexerView.OnSectionListener,
		TextWatcher, View.OnTouchListener {
	
	/**
	 * Static, so every instance shares it; onCreate sets it true, and onResume rebuilds the list
	 * from the cached address book only while it is true.
	 */
	public static boolean isRefresh = true;

	protected FrameLayout addressTips;
	protected ListView mListView;
	protected SectionIndexerView mSectionIndexerView;
	/**
	 * Last loaded address book, taken from the event result or from the preferences cache; it
	 * stays null until a GC_GetAddressBooks event brings data, and it is the object saveAdbToSD
	 * serializes.
	 */
	private AddressBooks mAdb;
	protected TextView mTextViewLetter;
	/**
	 * True only after a successful network fetch; a cache fallback leaves it false, so the next
	 * onResume fetches again.
	 */
	public boolean mGetSuccess = false;
	/**
	 * Top-level adapter that holds every header and row adapter in display order; handleSections
	 * clears and refills it, and onSectionSelected maps indexer taps through it.
	 */
	private SectionIndexerAdapter mSectionAdapter;
	private AdbSectionAdapter mGroupSectionAdapter;
	private AdbSectionAdapter mOrganizationSectionAdapter;
	/**
	 * Number of org, group and user rows added by the last handleSections pass; fixed entry rows
	 * are not counted.
	 */
	protected int totalCount;
	protected EditText mEditText;
	protected ImageView ivClear;
	/**
	 * Group that the IM_GetGroupMember handler adds to the selection when that event succeeds.
	 */
	protected Group g;
	/**
	 * With mChooseType 0 this adds the fixed entry rows at the top; it also enables the image
	 * placeholder when nothing matches.
	 */
	protected boolean isLocalAddress = true;
	/**
	 * From the filterType extra: "filterOrg" turns the org block on, "filterGroup" hides groups,
	 * and "filterUser" hides users.
	 */
	protected String filterType;
	protected AdbOnlineSectionAdapter orgSection;
	
	private RelativeLayout searchImage;
	private String largePath; //临时变量，用于存储大图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filterType = getIntent().getStringExtra("filterType");
		// chooseType defaults to 1 when the extra is absent.
		mChooseType = getIntent().getIntExtra("chooseType", 1);
		mListView = (ListView) findViewById(R.id.lv);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		mSectionIndexerView = (SectionIndexerView) findViewById(R.id.si);
		mSectionIndexerView.setOnSectionListener(this);
		mTextViewLetter = (TextView) findViewById(R.id.tvLetter);
		mSectionIndexerView.setTextViewPrompt(mTextViewLetter);
		this.searchImage=(RelativeLayout)findViewById(R.id.search_image);
		addressTips = (FrameLayout) findViewById(R.id.address_tips);
		// Created once and reused, so each rebuild only clears and refills it.
		mSectionAdapter = new SectionIndexerAdapter();
		mGroupSectionAdapter = new AdbSectionAdapter(this,
				getString(R.string.address_groups));
		mOrganizationSectionAdapter = new AdbSectionAdapter(this,
				"常用组织号");
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
		mEditText.setOnTouchListener(this);
		// The results of these events arrive in onEventRunEnd.
		addAndManageEventListener(EventCode.GC_GetAddressBooks);
		addAndManageEventListener(EventCode.GC_UploadGroupAvatar);
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.IM_Login);
		isRefresh = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeEventListener(EventCode.IM_Login);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume, or after a failed fetch, this shows progress and pushes the fetch;
		// later resumes only rebuild from mAdb.
		if (!mGetSuccess) {
			showCustomProgressDialog();
			mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
		} else {
			if(mAdb!=null){
				if(isRefresh){  
					handleSections(mAdb);
				}
			}	
		}
	}
	
	@Override
	public void onClick(View v) {
		    super.onClick(v);
			switch (v.getId()) {
			case R.id.ivClear:
				// Clearing the text fires onTextChanged, which rebuilds the list without a filter.
				mEditText.setText(null);
				break;
			}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
	}

	@Override
	public void onChildViewClicked(Object item, int viewId, View v) {
		if (viewId == R.id.ivInfo) {
			launchDetails(item);
		} else if (viewId == R.id.cb) {
			// Returns early when the checkbox is not clickable, so no selection changes.
			CheckBox cb = (CheckBox) v;
			if(!cb.isClickable()){
				return;
			}
			if (v instanceof CheckBox) {
				// Single-choice mode opened from JS: a checked item is added after the limit
				// check, and any tap that passes the checks closes the screen, checked or not. For
				// groups the limit is only checked in transit mode.
				if(mChooseType==1 && isFromJS){
					if (cb.isChecked()) {
						if (item instanceof Group) {
							Group g = (Group) item;
							if(boolIsintransit&&isLimit()){
								cb.setChecked(false);
								mToastManager.show(getString(R.string.transform_adduser_limit));
								return;
							}
							addSelectorGroup(g);
						} else if (item instanceof User) {
							if(isLimit()){
								cb.setChecked(false);
								if(boolIsintransit){
									mToastManager.show(getString(R.string.transform_adduser_limit));
								}else{
									mToastManager.show(getString(R.string.selector_adduser_limit));
								}
								return;
							}
							addSelectorUser((User)item);
						}
					}
					isFinish = true;
					finish();
				} else {
					// Multi-choice path: checking adds the item, but past the limit the box is
					// unchecked again and a toast is shown. Unchecking removes the item.
					if(cb.isChecked()){
						if(isLimit()){
							cb.setChecked(false);
							if(boolIsintransit){
								mToastManager.show(getString(R.string.transform_adduser_limit));
							}else{
								mToastManager.show(getString(R.string.selector_adduser_limit));
							}
							return;
						}
						if(item instanceof Group){
							addSelectorGroup((Group)item);
						}else if(item instanceof User){
							addSelectorUser((User)item);
						}
					}else{
						if(item instanceof Group){
							removeSelectorGroup((Group)item);
						}else if(item instanceof User){
							removeSelectorUser((User)item);
						}
					}
				} 
			}
		}else if (viewId == R.id.tvName && boolIsintransit){
			if(item instanceof Group){
				Group g = (Group)item;
				largePath = (String) SharedPreferenceManager.getSPValue("largephotopath_encrypt","largephotopath", "");
				dissmissCustomProgressDialog();
				showIntransitDialogIsFriend(this, g.getId(), g.getName(),false);
			}else if(item instanceof User){
				User u = (User)item;
				largePath = (String) SharedPreferenceManager.getSPValue("largephotopath_encrypt","largephotopath", "");
				showIntransitDialogIsFriend(this, u.getId(), u.getName(),true);
			}
			SharedPreferenceManager.putSPValue("intransit_encrypt", "");
		}else if (viewId == R.id.tvName && isFromWebShare){
		    if(item instanceof User){
				User u = (User)item;
		        // A user cannot share to themselves; groups need no such check.
		        if(GCApplication.isLocalUser(u.getId())){
		            mToastManager.show(R.string.toast_cannot_chat_with_self);
		        }else{
		            showWebShareDialog(this, u.getId(), u.getName(), "user", "AddressBooksBaseActivity");
		        }
			}else if(item instanceof Group){
			    Group g = (Group)item;
			    showWebShareDialog(this, g.getId(), g.getName(), "group", "AddressBooksBaseActivity");
			}
			SharedPreferenceManager.putSPValue("intransit_encrypt", "");
		}else{
			// Any other view adds the item only when the screen was opened from JS.
			if (isFromJS) {
				if (item instanceof Group) {
					addSelectorGroup((Group) item);
				} else if (item instanceof User) {
					addSelectorUser((User) item);
				}
			}
		}
	}

	
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimmed, so a box holding only spaces still hides the clear icon.
		if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
			ivClear.setVisibility(View.VISIBLE);
		} else {
			ivClear.setVisibility(View.GONE);
		}
		// Rebuilds on every keystroke; handleSections reads the untrimmed text as its filter.
		if (mAdb != null) {
			handleSections(mAdb);
		}
	}

	@Override
	public void onSectionSelected(SectionIndexerView v, int sectionIndex) {
		int position = mSectionAdapter.getPositionForSection(sectionIndex);
		mListView.setSelection(position);
	}

	protected void changeTitleText() {
		mTextViewTitle.setText(getResources().getString(R.string.friend) + "("
				+ totalCount + ")");
	}
    
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int id = event.getEventCode();
		// A failed fetch shows the cached copy if there is one but keeps mGetSuccess false. A
		// successful fetch replaces mAdb and saves it.
		if (id == EventCode.GC_GetAddressBooks) {
			dissmissCustomProgressDialog();
			if (!event.isSuccess()) {
				AddressBooks adb = getAdbFromSD();
				if(adb!=null){
					mAdb = adb;
					handleSections(mAdb);
					mGetSuccess = false;
				}
			} else {
				mAdb = (AddressBooks) event.getReturnParamAtIndex(0);
				handleSections(mAdb);
				mGetSuccess = true;
				saveAdbToSD();
			}
			// The title is updated only for choose types 1 and 2.
			if (mChooseType == 1
					|| mChooseType == 2) {
				changeTitleText();
			}
		} else if (id == EventCode.GC_GetORG) {
			event.isSuccess();
		} else if (id == EventCode.IM_GetGroupMember) {
			if (event.isSuccess()) {
				addSelectorGroup(g);
			}
		} else if (id == EventCode.IM_LoadVCard) {
			if (event.isSuccess()) {
				mListView.invalidateViews();
			}
		} else if (id == EventCode.GC_UploadGroupAvatar) {
			event.isSuccess();
		}else if (id == EventCode.IM_Login) {
			// After a login event with a live connection, the address book is fetched again.
			if(GCApplication.isIMConnectionSuccess()){
				mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
			}
		}
	}

	/**
	 * Rebuilds the whole list in a fixed order: fixed entry rows, orgs, groups, then users grouped
	 * by letter. Each header name is also added to sections for the side indexer.
	 */
	protected void handleSections(AddressBooks adb) {
		String filterName  = mEditText.getText().toString();
		// IDs in the ban list make their rows not clickable. IDs already selected are locked when
		// getSelectedChange is false.
		ArrayList<String> filterGroups = NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
		ArrayList<String> selectedListAll = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
		// Detaches the adapter before clearing it, so the list is not bound while sections are
		// rebuilt.
		mListView.setAdapter(null);
		mSectionAdapter.clear();
		totalCount = 0;
		// Suppliers get only the subscription row, plus the org row when smartOrg is set. These
		// rows do not go into totalCount or the indexer sections.
		if(mChooseType == 0 && isLocalAddress){
			if(!GCApplication.isSupplier())
			    mSectionAdapter.addSection(new AdbOnlineSectionAdapter(this, getString(R.string.addressbooks_online)));
			if(!GCApplication.isSupplier())
			    mSectionAdapter.addSection(new AdbOnlineSectionAdapter(this, getString(R.string.group)));
			mSectionAdapter.addSection(new AdbOnlineSectionAdapter(this, getString(R.string.subscription)));
			if (!TextUtils.isEmpty(GCApplication.smartOrg)) {
				orgSection = new AdbOnlineSectionAdapter(this,getString(R.string.org_description));
				mSectionAdapter.addSection(orgSection);
			}
			if(!TextUtils.isEmpty(GCApplication.supplierUrl)){
			    if(!GCApplication.isSupplier())
			    mSectionAdapter.addSection(new AdbOnlineSectionAdapter(this, getString(R.string.supplier)));
			}
			if(AppConfig.getUi_show_label().equals("true")){
			    if(!GCApplication.isSupplier())
			    mSectionAdapter.addSection(new AdbOnlineSectionAdapter(this, getString(R.string.labels)));
			}
		}
		Collection<Group> groups = filterGroups(adb.getGroups(), filterName);
		Collection<User> users = filterUsers(adb.getUsers(), filterName);
		Collection<Org> orgs = filterOrgs(adb.getmOrgs(), filterName);
		List<String> sections = new LinkedList<String>();
		// The org block appears only when filterType is "filterOrg"; each org gets its own
		// one-item adapter.
		if (orgs.size() > 0&& "filterOrg".equals(filterType)) {
			sections.add("组");
			mSectionAdapter.addSection("组", mOrganizationSectionAdapter);
			for (Org org : orgs) {
				AdbOrgAdapter adapter = new AdbOrgAdapter(this);
				adapter.addItem(org);
				adapter.setOnChildViewClickListener(this);
				adapter.setOnCheckCallback(this);
				if (mChooseType == 2) {
					adapter.setIsCheck(true);
				} else {
					adapter.setIsCheck(false);
				}
				mSectionAdapter.addSection(adapter);
				totalCount++;
			}

		}

		// Each group is its own one-item adapter, so totalCount rises once per group.
		if (groups.size() > 0&& !"filterGroup".equals(filterType)) {
			sections.add("群");
			mSectionAdapter.addSection("群", mGroupSectionAdapter);
			for (Group group : groups) {
				AdbGroupAdapter adapter = new AdbGroupAdapter(this);
				adapter.addItem(group);
				adapter.setOnChildViewClickListener(this);
				adapter.setOnCheckCallback(this);
				if(mChooseType == 2){
					adapter.setIsCheck(true);
				}else{
					adapter.setIsCheck(false);
				}
				// A group already in the selected list is locked only when getSelectedChange is
				// false, not when it is null.
				if(selectedListAll!=null && selectedListAll.contains(group.getId())){
					if(NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()!=null&&
						!NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()){
						adapter.setNoChange(true);
					}
				}
				if(filterGroups!=null && filterGroups.contains(group.getId())){
					adapter.setNoClick(true);
				}
				mSectionAdapter.addSection(adapter);
				totalCount++;
			}
		}
		
		// Users are keyed by the first character of their pinyin spelling. An empty spelling, or
		// one starting with a non-letter such as "7", goes under "#".
		if(!"filterUser".equals(filterType)){
			HashMap<String, List<User>> letterUsersMap = new HashMap<String, List<User>>();
			List<String> keys = new LinkedList<String>();
			for (User user : users) {
				String spell = PinyinUtils.getFirstSpell(user.getName());
				if(spell.length()==0){
					spell = "#";
				}else{
					if(!Character.isLetter(spell.charAt(0))) {
						spell = "#";
					}
				}
				List<User> letterUsers = letterUsersMap.get(spell);
				if (letterUsers == null) {
					letterUsers = new LinkedList<User>();
					letterUsersMap.put(spell, letterUsers);
					keys.add(spell);
				}
				// This changes the User objects held in mAdb, not copies.
				user.setHideInfoView(true);
				letterUsers.add(user);
				totalCount++;
			}
			// Natural string order puts "#" (0x23) before "A" (0x41), so the "#" section is listed
			// first.
			Collections.sort(keys);
			for (String key : keys) {
				mSectionAdapter.addSection(key, new AdbSectionAdapter(this, key));
				sections.add(key);
				List<User> letterUsers = letterUsersMap.get(key);
				for (User user : letterUsers) {
					AdbUserAdapter adapter = new AdbUserAdapter(this);
					adapter.addItem(user);
					adapter.setOnChildViewClickListener(this);
					adapter.setOnCheckCallback(this);
					if(mChooseType == 2){
						adapter.setIsCheck(true);
					}else{
						adapter.setIsCheck(false);
					}
					// Users already picked locally are locked so they cannot be unchecked.
					if(mMapLocalSelectedUsers.containsKey(user.getId())){
						adapter.setNoChange(true);
					}
					if(selectedListAll!=null && selectedListAll.contains(user.getId())){
						if(NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()!=null&&
							!NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()){
							adapter.setNoChange(true);
						}
					}
					
					if(filterGroups!=null && filterGroups.contains(user.getId())){
						adapter.setNoClick(true);
					}
					mSectionAdapter.addSection(adapter);
				}
			}
		}
		// The indexer is shown only when at least one org, group or letter header exists.
		if (sections.size() > 0) {
			if (mSectionIndexerView.getVisibility() == View.INVISIBLE)
				mSectionIndexerView.setVisibility(View.VISIBLE);
			mSectionIndexerView.setSections(sections);
		} else {
			mSectionIndexerView.setVisibility(View.INVISIBLE);
		}
		// The count includes fixed entry rows. So a search with no match can still reach here, and
		// in local mode it adds the image placeholder row and a light background.
		if (mSectionAdapter.getCount() > 0) {
			if(addressTips!=null)
				addressTips.setVisibility(View.GONE);
			if(isLocalAddress){
				if(users.size()==0&&groups.size()==0&&orgs.size()==0){
					mSectionAdapter.addSection(new ImageSectionAdapter(this));
					mListView.setBackgroundColor(Color.parseColor("#F9F9F9"));
				}
			}
			mListView.setAdapter(mSectionAdapter);
		} else {
			// With nothing to show the adapter stays detached. The empty-book tips appear only
			// when no search text is entered.
			if(TextUtils.isEmpty(filterName)){
			    if(addressTips!=null)
				addressTips.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Counts the unfiltered data, so mAdb must already be loaded.
	 */
	protected int getGroupSectionItemCount() {
		return mAdb.getGroups().size();
	}

	protected int getUserSectionItemCount() {
		return mAdb.getUsers().size();
	}

	/**
	 * With an empty filter it returns the same collection after flagging each group; otherwise it
	 * returns a new list of case-sensitive name matches and leaves the flags as they are.
	 */
	protected Collection<Group> filterGroups(Collection<Group> groups,
			String filterName) {
		if (TextUtils.isEmpty(filterName)) {
			for (Group g : groups) {
				g.setHideInfoView(true);
				g.setShowSize(true);
			}
			return groups;
		} else {
			Collection<Group> tmp = new ArrayList<Group>();
			for (Group g : groups) {
				if (g.getName().contains(filterName)) {
					tmp.add(g);
				}
			}
			return tmp;
		}
	}

	/**
	 * Always returns a new list. In transit mode every matching user is kept; otherwise choose
	 * type 2 drops supplier users.
	 */
	protected Collection<User> filterUsers(Collection<User> users,
			String filterName) {
		Collection<User> tmp = new ArrayList<User>();
		for (User user : users) {
			if (TextUtils.isEmpty(filterName)) {
				if(boolIsintransit){
					tmp.add(user);
				}else
					if (mChooseType == 2){
						//多选时不显示供应商用户
						if(!user.isSupplier()){
							tmp.add(user);
						}
					}else{
						tmp.add(user);
					}
			} else {
				if (user.getName().contains(filterName)) {
					if(boolIsintransit){
						tmp.add(user);
					}else
						if (mChooseType == 2){
							//多选时不显示供应商用户
							if(!user.isSupplier()){
								tmp.add(user);
							}
						}else{
							tmp.add(user);
						}
				}
			}
		}
		return tmp;
	}

	/**
	 * An empty filter returns the input collection itself; otherwise it returns a new list of orgs
	 * whose names contain the text.
	 */
	protected Collection<Org> filterOrgs(Collection<Org> orgs,
			String filterName) {
		if (TextUtils.isEmpty(filterName)) {
			return orgs;
		} else {
			Collection<Org> tmp = new ArrayList<Org>();
			for (Org o : orgs) {
				if (o.getName().contains(filterName)) {
					tmp.add(o);
				}
			}
			return tmp;
		}
	}

	/**
	 * May return null; the caller in onEventRunEnd checks for null before using it.
	 */
	protected AddressBooks getAdbFromSD() {
		String s = (String) SharedPreferenceManager.getSPValue("addressbooks_encrypt",
				"addressbooks", "");
		return (AddressBooks) StringUitls.getObjectFromString(s);
	}

	/**
	 * Serializes mAdb to a string and stores it so getAdbFromSD can read it back.
	 */
	protected void saveAdbToSD() {
		SharedPreferenceManager.putSPValue("addressbooks_encrypt",
				StringUitls.getStringFromObject(mAdb));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the search image on the first touch-down. Returning false lets the EditText still
		// take focus and place the cursor.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			searchImage.setVisibility(View.GONE);
		}
		return false;
	}
}
