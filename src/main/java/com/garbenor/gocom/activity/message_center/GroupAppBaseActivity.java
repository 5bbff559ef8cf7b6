/*
 * Lists a group's apps and leaves the list's look to a subclass. onCreate and onResume each
 * request GETALLGROUPAPP for the groupId from the intent. When the result arrives, entries with a
 * repeated id are dropped, the rest are split into installed and not-installed lists, and the
 * subclass builds the adapter through setListViewAdapter. A GROUP_APP_INFO_UPDATE event repeats
 * the request. Tapping a row opens GroupAppInfoActivity with the user, group and app ids and the
 * installed count.
 */
package com.garbenor.gocom.activity.message_center;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.address_books.UserChooseBaseActivity;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupAppBaseActivity extends UserChooseBaseActivity implements
		SectionIndexerView.OnSectionListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {
	protected ListView mListView = null;
	protected TextView mTextViewLetter = null;
	protected SectionIndexerView mSectionIndexerView = null;// A-Z排序
	protected SectionIndexerAdapter mSectionAdapter = null;

	protected String userId = null;
	protected String groupId = null;
	protected boolean isBig = false;

	/**
	 * Starts as an empty list so it is non-null before the first result, and is then replaced by
	 * the deduplicated list.
	 */
	protected List<GroupApp> mAllGroupAppList = new ArrayList<GroupApp>();
    /**
     * The four lists below stay null until the first successful GETALLGROUPAPP result is handled.
     */
    protected List<GroupApp> unInstalledAppList = null;
    protected List<GroupApp> installedAppList = null;
    protected List<GroupApp> checkRepeatList = null;
    protected List<String>   allAppId = null;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here because onInitAttribute turns off the base class's own
		// setContentView.
		setContentView(R.layout.activity_groupapp);

		mTextViewLetter = (TextView) findViewById(R.id.tvLetter);
		mSectionIndexerView = (SectionIndexerView) findViewById(R.id.si_groupapp);
		mSectionIndexerView.setOnSectionListener(this);
		mSectionIndexerView.setTextViewPrompt(mTextViewLetter);

		mListView = (ListView) findViewById(R.id.lv_groupapp);
		mListView.setOnItemClickListener(this);
		// Closed in onEventRunEnd when GETALLGROUPAPP finishes, on success or failure.
		showCustomProgressDialog();
		userId = getIntent().getStringExtra("userId");
		groupId = getIntent().getStringExtra("groupId");
		isBig = getIntent().getBooleanExtra("isBig", false);
        // The listener is registered before the push so the result reaches onEventRunEnd.
        addAndManageEventListener(EventCode.GETALLGROUPAPP);
		mEventManager.pushEvent(EventCode.GETALLGROUPAPP, groupId,"all");
		addAndManageEventListener(EventCode.GROUP_APP_INFO_UPDATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches each time the screen returns, so changes made on the detail screen appear in
		// the list.
		mEventManager.pushEvent(EventCode.GETALLGROUPAPP, groupId,"all");
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mSetContentView = false;
		baseAttribute.mAddBackButton = true;
	}

	/**
	 * Subclasses build the adapter from the lists filled by filterGroupApp. It is called only when
	 * at least one app was returned.
	 */
	protected abstract void setListViewAdapter();

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onSectionSelected(SectionIndexerView sectionIndexerView, int section) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    GroupApp groupApp = (GroupApp) parent.getItemAtPosition(position);
		if (groupApp != null) {
			Intent intent = new Intent(GroupAppBaseActivity.this, GroupAppInfoActivity.class);
            // Relies on filterGroupApp having run, since installedAppList is null before the first
            // successful load.
            intent.putExtra("installappsize", installedAppList.size());
			intent.putExtra("userId", userId);
			intent.putExtra("groupId", groupId);
			intent.putExtra("groupAppId", groupApp.getId());
			intent.putExtra("groupAppName", groupApp.getName());
			intent.putExtra("isBig", isBig);
			startActivity(intent);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	    int evCode = event.getEventCode();
		if (evCode == EventCode.GETALLGROUPAPP) {
			dissmissCustomProgressDialog();
			if (event.isSuccess()) {
				// Return param 0 holds the app list, and a null list is treated as empty.
				mAllGroupAppList = (List<GroupApp>) event.getReturnParamAtIndex(0);
				if (mAllGroupAppList == null) {
					mAllGroupAppList = new ArrayList<GroupApp>();
				}
				allAppId = new ArrayList<String>();
				checkRepeatList = new ArrayList<GroupApp>();
				// Keeps the first app for each id. For example, ids A, B, A give allAppId [A, B]
				// and keep the first A. contains is a linear scan, so the cost grows with the
				// square of the list size.
				for (int i = 0; i < mAllGroupAppList.size(); i++) {
					if(!allAppId.contains(mAllGroupAppList.get(i).getId())){
						allAppId.add(mAllGroupAppList.get(i).getId());
						checkRepeatList.add(mAllGroupAppList.get(i));
					}
				}
				mAllGroupAppList = checkRepeatList;
				filterGroupApp();
			}
		}else if(evCode == EventCode.GROUP_APP_INFO_UPDATE){
			// Another screen changed an app, so the whole list is reloaded.
			mEventManager.pushEvent(EventCode.GETALLGROUPAPP,groupId,"all");
		}
	}
	
	/**
	 * Only an ifInstallEd value of "1" counts as installed, and null or any other value goes to
	 * the not-installed list. An empty result clears the adapter instead of calling the subclass.
	 */
	protected void filterGroupApp() {
        installedAppList   = new ArrayList<GroupApp>();
        unInstalledAppList = new ArrayList<GroupApp>();
		for(GroupApp app : mAllGroupAppList){
           if("1".equals(app.ifInstallEd())){
        	   installedAppList.add(app);
           }else{
        	   unInstalledAppList.add(app);
           }
		}
		if(mAllGroupAppList.size() > 0){
			setListViewAdapter();
		}else{
			mListView.setAdapter(null);
		}
	}

}
