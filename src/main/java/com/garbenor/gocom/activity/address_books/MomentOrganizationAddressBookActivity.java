/*
 * Browses departments one level per load and hands back the checked one. mPath is the only
 * navigation state: onItemClick pushes a department, onBackPressed pops one, and each change
 * pushes get_moment_departs with the parent object. onEventRunEnd compares that parent with
 * mPath's last entry before it fills the adapter. The adapter asks isCheck, by id, which row to
 * tick, so the department passed in at launch shows checked.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.DepartmemberAdapter;
import com.garbenor.gocom.adapter.OnCheckCallBack;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.Departmember;

import java.util.LinkedList;
import java.util.List;

/**
 * Picks the department a moment is published to. The departments the server lets the user post
 * to are browsed level by level (get_moment_departs); tapping a row opens its sub-departments,
 * checking one hands it to the issue screen through select_org. Back climbs one level.
 */
public class MomentOrganizationAddressBookActivity extends GCBaseActivity implements AdapterView.OnItemClickListener,
		OrgListAdapter.OnChildViewClickListener, OnCheckCallBack {

	private DepartmemberAdapter mAdapter;
	private Departmember mSelectDepartment;
	/** The opened departments, the current one last; empty at the top level. */
	private LinkedList<Departmember> mPath = new LinkedList<Departmember>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null when nothing was chosen before; isCheck then ticks no row.
		mSelectDepartment = (Departmember) getIntent().getSerializableExtra("selectDepartment");
		ListView listView = (ListView) findViewById(R.id.lv);
		mAdapter = new DepartmemberAdapter(this, this);
		mAdapter.setOnCheckCallback(this);
		mAdapter.setIsCheck(true);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// Registered before the first load below, so that load's answer reaches onEventRunEnd.
		addAndManageEventListener(EventCode.get_moment_departs, true);
		loadDeparts(null);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.issue_range;
		baseAttribute.mAddBackButton = true;
	}

	public static void launch(Activity activity, Departmember selectDepartment) {
		Intent intent = new Intent(activity, MomentOrganizationAddressBookActivity.class);
		intent.putExtra("selectDepartment", selectDepartment);
		activity.startActivity(intent);
	}

	/** Loads the children of the department (the top level for null). */
	private void loadDeparts(Departmember parent) {
		showCustomProgressDialog();
		// The parent goes along as the event's second parameter; onEventRunEnd reads it back at
		// index 1 to tell which level answered.
		mEventManager.pushEvent(EventCode.get_moment_departs, parent == null ? null : parent.getId(), parent);
	}

	@Override
	public void onBackPressed() {
		if (mPath.isEmpty()) {
			super.onBackPressed();
		} else {
			mPath.removeLast();
			// Example: with path [A, B], B is removed, A becomes the level, the title shows A's
			// name and A's children load; with path [A], the top level and the issue_range title
			// come back.
			Departmember parent = mPath.isEmpty() ? null : mPath.getLast();
			mTextViewTitle.setText(parent == null ? getString(R.string.issue_range) : parent.getName());
			loadDeparts(parent);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.get_moment_departs) {
			// This is the same instance that was stored in mPath, so the reference check below
			// matches; for the top level both are null.
			Departmember parent = (Departmember) event.getParamAtIndex(1);
			Departmember current = mPath.isEmpty() ? null : mPath.getLast();
			// A late answer for a level the user has already left is dropped.
			if (parent != current) {
				return;
			}
			List<Departmember> departs = event.isSuccess() ? (List<Departmember>) event.getReturnParamAtIndex(0) : null;
			if (departs != null) {
				// On failure or a null list, the rows of the previous level stay shown.
				mAdapter.replaceAll(departs);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// User rows do not open; only departments are descended into.
		if (item instanceof Departmember && !((Departmember) item).isUser()) {
			Departmember depart = (Departmember) item;
			mPath.add(depart);
			mTextViewTitle.setText(depart.getName());
			loadDeparts(depart);
		}
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object tagObj, int viewid, View view) {
		// Only the checkbox chooses; a tap elsewhere on the row goes to onItemClick and opens the
		// department instead.
		if (viewid == R.id.cb && tagObj instanceof Departmember) {
			mSelectDepartment = (Departmember) tagObj;
			mEventManager.pushEvent(EventCode.select_org, mSelectDepartment);
			finish();
		}
	}

	@Override
	public boolean isCheck(Object member) {
		// Ids are compared, not objects, because each load brings new Departmember instances.
		return mSelectDepartment != null && member instanceof Departmember
				&& mSelectDepartment.getId().equals(((Departmember) member).getId());
	}
}
