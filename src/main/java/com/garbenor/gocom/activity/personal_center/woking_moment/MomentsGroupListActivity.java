/*
 * Loads the groups with IM_GetGroup behind a progress dialog, clears every check mark and shows
 * them. A tap flips a group's mark in place on the shared Group objects. Confirming collects the
 * checked ids and names in matching order, sends them with SELECT_GROUP and finishes the screen.
 * The marks are cleared again when the screen is destroyed.
 */
package com.garbenor.gocom.activity.personal_center.woking_moment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.MomentsGroupListAdapter;
import com.garbenor.gocom.improtocol.Group;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Picks the groups a moment is published to (the range of a moment issued from a group). Tapping
 * a row checks or unchecks its group; the title button hands the checked groups' ids and names
 * to the issue screen through SELECT_GROUP.
 */
public class MomentsGroupListActivity extends GCBaseActivity implements MomentsGroupListAdapter.OnMomtentGroupChildViewClickListener {

	private MomentsGroupListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = (ListView) findViewById(R.id.lv);
		mAdapter = new MomentsGroupListAdapter(this);
		mAdapter.setOnChildViewClickListener(this);
		listView.setAdapter(mAdapter);
		addButtonInTitleRight(R.string.ok);
		addAndManageEventListener(EventCode.IM_GetGroup, true);
		showCustomProgressDialog();
		mEventManager.pushEvent(EventCode.IM_GetGroup);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.issue_range;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The groups are the shared cache of the address book, so their marks are taken off again.
		for (Group group : mAdapter.getAllItem()) {
			group.setChecked(false);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.IM_GetGroup && event.isSuccess()) {
			Collection<Group> groups = (Collection<Group>) event.getReturnParamAtIndex(0);
			// A null collection, or a failed event, leaves the list empty.
			if (groups != null) {
				ArrayList<Group> list = new ArrayList<Group>(groups);
				// Marks left from an earlier pick are cleared so every visit starts with nothing
				// selected.
				for (Group group : list) {
					group.setChecked(false);
				}
				mAdapter.replaceAll(list);
			}
		}
	}

	@Override
	public void onChildViewClicked(Object tag, int viewId, View button) {
		if (tag instanceof Group) {
			Group group = (Group) tag;
			group.setChecked(!group.isChecked());
			// The Group is changed in place, so the adapter is told explicitly to redraw.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// ids and names are filled in the same pass, so the id at position i belongs with the name
		// at position i.
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		for (Group group : mAdapter.getAllItem()) {
			if (group.isChecked()) {
				ids.add(group.getId());
				names.add(group.getName());
			}
		}
		// With nothing checked, a toast asks for a range and the screen stays open with no event
		// sent.
		if (ids.isEmpty()) {
			mToastManager.show(R.string.select_range);
			return;
		}
		mEventManager.pushEvent(EventCode.SELECT_GROUP, ids, names);
		finish();
	}
}
