/*
 * Lists a group's apps in two titled blocks, installed apps first and the rest after. Each block
 * is split into sections keyed by PinyinUtils.getFirstSpell of the app name and sorted by that
 * key. The list view, mAllGroupAppList and mSectionAdapter come from GroupAppBaseActivity;
 * setListViewAdapter builds the sectioned adapter, and onSectionSelected uses it to jump to a
 * section. Long presses open the context menu registered in onCreate.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.GroupAppAdapter;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GroupAppActivity extends GroupAppBaseActivity implements AdapterView.OnItemLongClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView.setOnItemLongClickListener(this);
		// groupId comes from the intent extra that launch writes.
		groupId = getIntent().getStringExtra("groupId");
		registerForContextMenu(mListView);
	}

	

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.groupapp;
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance in the task instead
	 * of stacking a second copy.
	 */
	public static void launch(Activity activity, String groupId,String userId,boolean b) {
		Intent intent = new Intent(activity, GroupAppActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("userId", userId);
		intent.putExtra("isBig", b);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	public void onSectionSelected(SectionIndexerView sectionIndexerView,
			int section) {
		// No adapter exists until setListViewAdapter has built one from a non-empty list.
		if(mSectionAdapter == null){
			return;
		}
		// Maps the index picked in the indexer view to the adapter position of that section's
		// first row.
		int position = mSectionAdapter.getPositionForSection(section);
		mListView.setSelection(position);
	}
	
	private SectionIndexerAdapter getSectionAdapter(List<GroupApp> appList){
		SectionIndexerAdapter adapter = new SectionIndexerAdapter();
		Map<String, List<GroupApp>> appSpellMap1 = new HashMap<String, List<GroupApp>>();
		Map<String, List<GroupApp>> appSpellMap2 = new HashMap<String, List<GroupApp>>();
		List<String> spellList1 = new LinkedList<String>();
		List<String> spellList2 = new LinkedList<String>();
		for(GroupApp app : appList){
			// Only ifInstallEd() equal to "1" counts as added; any other value, including null,
			// goes to the second block.
			if("1".equals(app.ifInstallEd())){
				String spell = PinyinUtils.getFirstSpell(app.getName());
				List<GroupApp> list = appSpellMap1.get(spell);
				if(list == null){
					list = new LinkedList<GroupApp>();
					appSpellMap1.put(spell, list);
					// Each key is recorded once, the first time it appears, so every spell gets
					// one sub-list and apps keep their input order within it. For example, two
					// installed apps with the same first spell share one GroupAppAdapter.
					spellList1.add(spell);
				}
				list.add(app);
			}else{
				String spell = PinyinUtils.getFirstSpell(app.getName());
				List<GroupApp> list = appSpellMap2.get(spell);
				if(list == null){
					list = new LinkedList<GroupApp>();
					appSpellMap2.put(spell, list);
					spellList2.add(spell);
				}
				list.add(app);
			}
		}
		Collections.sort(spellList1);
		// The header is added even when no app is installed, so both titles always appear in the
		// built adapter.
		adapter.addSection("已添加的应用", new AdbSectionAdapter(this, "已添加的应用"));
		for(String spell: spellList1){
			GroupAppAdapter sectionAdapter = new GroupAppAdapter(this);
			sectionAdapter.addAll(appSpellMap1.get(spell));
			adapter.addSection(sectionAdapter);
		}
		Collections.sort(spellList2);
		adapter.addSection("未添加的应用", new AdbSectionAdapter(this, "未添加的应用"));
		for(String spell: spellList2){
			GroupAppAdapter sectionAdapter = new GroupAppAdapter(this);
			sectionAdapter.addAll(appSpellMap2.get(spell));
			adapter.addSection(sectionAdapter);
		}
		return adapter;
	}

	@Override
	protected void setListViewAdapter() {
	    if(mAllGroupAppList.size()>0){
	    	mSectionAdapter = getSectionAdapter(mAllGroupAppList);
	    	mListView.setAdapter(mSectionAdapter);
	    }else{
	    	// An empty list clears the adapter instead of showing two empty headers.
	    	mListView.setAdapter(null);
	    }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Returning false leaves the long press unconsumed, so Android goes on to show the context
		// menu registered for mListView.
		return false;
	}
	
	
}
