/*
 * Shows the users and groups already picked in the chooser as a sectioned, checkable list so they
 * can be reviewed and unticked. onCreate turns the selection maps inherited from
 * UserChooseBaseActivity, and in @-member mode the static AtMemberActivity.mMapAtUsers, into User
 * and Group rows. getSectionAdapter puts all groups under one header and buckets users by the
 * first pinyin letter of their name. Ticking or unticking a row in onChildViewClicked writes
 * straight back into those maps, so the title-bar button only has to go back.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.message_center.AtMemberActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SelectedUsersActivity extends UserChooseBaseActivity implements SectionIndexerView.OnSectionListener,AdapterView.OnItemClickListener, AdbAdapter.OnChildViewClickListener {

	@BindView(R.id.lv)
	ListView mListView;
	@BindView(R.id.si)
	SectionIndexerView mSectionIndexerView;
	@BindView(R.id.tvLetter)
	TextView mTextViewLetter;

	protected SectionIndexerAdapter mSectionAdapter;
	
	/**
	 * Filled once in onCreate; toggling a checkbox changes the selection maps, not these lists, so
	 * an unticked row stays on screen.
	 */
	protected ArrayList<User> users = new ArrayList<User>();
	protected ArrayList<Group> groups = new ArrayList<Group>();
	/**
	 * True only when the "sourceClass" extra equals "AtMemberActivity"; user ticks then go to
	 * AtMemberActivity.mMapAtUsers instead of the base-class selection, while group ticks still
	 * use the base class.
	 */
	private boolean isAtMember = false;
	private String sourceClass;
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		// Filled from the "id" extra, which launch sets from its url argument; here it is only
		// tested for emptiness.
		mId = getIntent().getStringExtra("id");
		sourceClass = getIntent().getStringExtra("sourceClass");
		if ("AtMemberActivity".equals(sourceClass)){
			isAtMember = true;
		}
		// Map keys are ids and values are display names, the same id-to-name layout that
		// onChildViewClicked writes into mMapAtUsers.
		for (String key : mMapSelectorUsers.keySet()) {
		    User u = new User(key, mMapSelectorUsers.get(key));
		    u.setHideInfoView(true);
		    users.add(u);
		}
		for (String key : mMapSelectorGroups.keySet()) {
			Group g = new Group(key, mMapSelectorGroups.get(key));
			g.setHideInfoView(true);
			g.setShowSize(false);
			groups.add(g);
		}

		// Locally preselected users are added only when both the sourceClass and id extras are
		// absent. They are flagged noChange, which getSectionAdapter passes to each row adapter.
		// For example, launch(activity, null, false, null) with two local picks adds two locked
		// rows.
		if (TextUtils.isEmpty(sourceClass) && TextUtils.isEmpty(mId) && mMapLocalSelectedUsers.size() > 0){
			for (String key : mMapLocalSelectedUsers.keySet()) {
				User u = new User(key, mMapLocalSelectedUsers.get(key));
				u.setHideInfoView(true);
				u.setNoChange(true);
				users.add(u);
			}
		}

		if (isAtMember && AtMemberActivity.mMapAtUsers.size() > 0){
			for (String key : AtMemberActivity.mMapAtUsers.keySet()) {
				User u = new User(key, AtMemberActivity.mMapAtUsers.get(key));
				u.setHideInfoView(true);
				users.add(u);
			}
		}
		// Counts users and groups together, so three users and one group give a title ending in
		// "(4)".
		changeTitleText(users.size() + groups.size());
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		addButtonInTitleRight(R.string.ok);

		mSectionIndexerView.setOnSectionListener(this);
		mSectionIndexerView.setTextViewPrompt(mTextViewLetter);

		// With nothing selected, the list gets no adapter and the index bar gets no sections.
		if (users.size() > 0 || groups.size() > 0){
			mSectionAdapter = getSectionAdapter(groups, users);
			mListView.setAdapter(mSectionAdapter);
			mListView.setTag(mSectionAdapter);
		}else {
			mListView.setAdapter(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.selected_users;
	}
	
	protected void changeTitleText(int size){
		mTextViewTitle.setText(getResources().getString(R.string.selected_users)+ "("+size+")");
	}
	
	@Override
	public void onChildViewClicked(Object data, int id, View childView) {
		// Only the checkbox view (id cb) changes the selection. A checkbox that is not clickable
		// is ignored. isChecked is read after the toggle, so it already holds the new state,
		// whether the box was clicked directly or flipped by onItemClick.
		if(id == R.id.cb){
			if(childView instanceof CheckBox){
				CheckBox cb = (CheckBox)childView;
				if(!cb.isClickable()){
					return;
				}
				boolean check = cb.isChecked();
				if(check){
					if(data instanceof Group){
						Group g = (Group)data;
						addSelectorGroup(g);
					}else if(data instanceof User){
						User u = (User)data;
						// In @-member mode the user is put straight into the static map, keyed by
						// id with the name as value, bypassing addSelectorUser.
						if(isAtMember){
							if(AtMemberActivity.mMapAtUsers != null){
								AtMemberActivity.mMapAtUsers.put(u.getId(),u.getName());
							}
						}else {
							addSelectorUser(u);
						}
					}
				}else{
					if(data instanceof Group){
						final Group g = (Group)data;
						removeSelectorGroup(g);
					}else if(data instanceof User){
						final User u = (User)data;
						if(isAtMember){
							if(AtMemberActivity.mMapAtUsers != null){
								AtMemberActivity.mMapAtUsers.remove(u.getId());
							}
						}else {
							removeSelectorUser(u);
						}
					}
				}
			}
		}

	}
	/**
	 * Builds one flat adapter: a group header followed by one adapter per group, then, for each
	 * sorted letter, a header followed by one adapter per user. It reads the shared
	 * NewNetAppWebViewActivity.selectorJsModel. Ids in the ban list become unclickable. Ids in
	 * selectedListAll are locked only when selectedChange is explicitly false; if it is null or
	 * true they stay editable.
	 */
	private SectionIndexerAdapter getSectionAdapter(List<Group> groups, List<User> users){
		ArrayList<String> banUsersList = NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
		ArrayList<String> selectedListAll = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
		SectionIndexerAdapter sectionAdapter = new SectionIndexerAdapter();
		if (groups.size() > 0) {
			sectionAdapter.addSection(getString(R.string.group),new AdbSectionAdapter(SelectedUsersActivity.this,
					getString(R.string.group)));
			for (Group g : groups) {
				AdbGroupAdapter ga = new AdbGroupAdapter(this);
				ga.setOnCheckCallback(this);
				ga.setOnChildViewClickListener(this);
				ga.setIsCheck(true);
				if (selectedListAll != null && selectedListAll.contains(g.getId())
						&& NewNetAppWebViewActivity.selectorJsModel.getSelectedChange() != null
						&& !NewNetAppWebViewActivity.selectorJsModel.getSelectedChange())
					ga.setNoChange(true);
				if (banUsersList != null && banUsersList.contains(g.getId()))
					ga.setNoClick(true);
				ga.addItem(g);
				sectionAdapter.addSection(ga);
			}
		}
		if (users.size() > 0) {
			HashMap<String, List<User>> sectionMap = new HashMap<String, List<User>>();
			List<String> sections = new LinkedList<String>();
			for (final User i : users) {
				// A name whose first spell is empty, or starts with a non-letter, is filed under
				// "#".
				String sectionName = PinyinUtils.getFirstSpell(i.getName());
				if (sectionName.length() == 0)
					sectionName = "#";
				else {
					if (!Character.isLetter(sectionName.charAt(0)))
						sectionName = "#";
				}
				List<User> list = sectionMap.get(sectionName);
				if (list == null) {
					list = new LinkedList<User>();
					sectionMap.put(sectionName, list);
					// The key is recorded once, on first sight, so sections holds each bucket
					// exactly once before sorting.
					sections.add(sectionName);
				}
				list.add(i);
			}
			// Natural String order puts "#" (code 35) ahead of every letter, so that bucket comes
			// first.
			Collections.sort(sections);
			for (String section : sections) {
				sectionAdapter.addSection(section, new AdbSectionAdapter(SelectedUsersActivity.this,section));
				List<User> list = sectionMap.get(section);
				for (final User i : list) {
					AdbUserAdapter ua = new AdbUserAdapter(this);
					ua.setOnCheckCallback(this);
					ua.setOnChildViewClickListener(this);
					ua.setIsCheck(true);
					ua.addItem(i);
					// The user's own noChange flag is applied first, so the selectedListAll check
					// below can only add a lock, never remove one.
					ua.setNoChange(i.isNoChange());
					if (selectedListAll != null && selectedListAll.contains(i.getId())
							&& NewNetAppWebViewActivity.selectorJsModel.getSelectedChange() != null
							&& !NewNetAppWebViewActivity.selectorJsModel.getSelectedChange())
						ua.setNoChange(true);
					if (banUsersList != null && banUsersList.contains(i.getId()))
						ua.setNoClick(true);
					sectionAdapter.addSection(ua);
				}
			}
			// The index bar receives only the letter sections; the group header is not among them.
			mSectionIndexerView.setSections(sections);
		}

		return sectionAdapter;

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In transit, large-photo-transit or web-share mode, the tap is forwarded with the name
		// view. Its id is not cb, so onChildViewClicked changes nothing. Otherwise the checkbox is
		// flipped first, and its tag carries the row's User or Group.
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
		TextView mName = view.findViewById(R.id.tvName);
		if(boolIsintransit || boolIslargephototointransit || isFromWebShare){
			onChildViewClicked(mName.getTag(),mName.getId(),mName);
		}else
		if(cb != null){
			cb.setChecked(!cb.isChecked());
			onChildViewClicked(cb.getTag(),cb.getId(),cb);
		}
	}
	
	/**
	 * Selections were already saved as each box was toggled, so confirming simply leaves the
	 * screen.
	 */
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		onBackPressed();
	}


	/**
	 * The url is stored under the "id" extra that onCreate reads back as mId. Passing a null
	 * sourceClass and url enables the locked local-selection rows.
	 */
	public static void launch(Activity activity, String sourceClass, boolean isFromJS, String url){
		Intent intent = new Intent(activity, SelectedUsersActivity.class);
		intent.putExtra("isFromJS",isFromJS);
		intent.putExtra("sourceClass",sourceClass);
		intent.putExtra("id",url);
		activity.startActivity(intent);
	}
	@Override
	public void onSectionSelected(SectionIndexerView siv, int section) {
		int position = mSectionAdapter.getPositionForSection(section);
		mListView.setSelection(position);
	}
}
