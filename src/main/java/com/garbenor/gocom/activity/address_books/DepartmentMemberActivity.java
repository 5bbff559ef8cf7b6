/*
 * Lists the direct children of one org node and counts its users. launch puts the node id and its
 * Departmember into the intent, and onCreate pushes GC_GetORG with both while a progress dialog
 * shows. onEventRunEnd passes a successful result to upDateList, which counts users into the title
 * and fills a DepartmemberAdapter. The info button on a child opens a user or a department detail
 * screen, chosen by isUser. A row tap reaches handleUserItemClick only for users, and onDestroy
 * removes the keyed event using the same id extra.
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
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.adapter.DepartmemberAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.Departmember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepartmentMemberActivity extends GCBaseActivity implements OrgListAdapter.OnChildViewClickListener,AdapterView.OnItemClickListener{
	
	private ListView mListView = null;
	/**
	 * Number of children whose isUser() is true, added up in upDateList; onInitAttribute also
	 * reads it to build a title.
	 */
	private int countMember = 0;
	List<Departmember> groupMember = null;
	Departmember mDepartmember = null;
	ArrayList<HashMap<String, Object>> mDataArrayList = null;
	
	public static void launch(Activity activity,String id,Departmember dm){
		Intent intent = new Intent(activity,DepartmentMemberActivity.class);
		// With CLEAR_TOP, an instance already in the task is brought forward and the activities
		// above it are closed, rather than a new one being stacked on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", id);
		intent.putExtra("departmember", dm);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_groupmember);
		mDataArrayList = new ArrayList<HashMap<String,Object>>();
		mListView = (ListView)findViewById(R.id.listdepartmember);
		mListView.setOnItemClickListener(this);
		
		// The node read back here is pushed together with the id, so the lookup gets both the key
		// and the node object.
		mDepartmember = (Departmember) getIntent().getSerializableExtra("departmember");
		
		// The dialog is dismissed in onEventRunEnd when GC_GetORG completes, whether it succeeded
		// or failed.
		showCustomProgressDialog();
		mEventManager.pushEventEx(EventCode.GC_GetORG, this, getIntent().getStringExtra("id"),mDepartmember);
	}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// It removes by the same id extra used when pushing, so the keyed registration made in
			// onCreate is the one dropped.
			mEventManager.removeEventEx(EventCode.GC_GetORG, getIntent().getStringExtra("id"));
		}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		
		baseAttribute.mTitleText = getString(R.string.department_title) + "(" + countMember + ")";
		baseAttribute.mAddBackButton = true;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);	
		if (event.getEventCode() == EventCode.GC_GetORG) {
			dissmissCustomProgressDialog();
			if (event.isSuccess()) {
				// Return slot 0 is cast unchecked to a list of Departmember; the list mixes users
				// and departments.
				groupMember = (List<Departmember>) event.getReturnParamAtIndex(0);
				
				this.upDateList(groupMember);		
			}
		}
	}
			
	private void upDateList(List<Departmember> groupMember){
		// Example: two users and one department add 2, and the title becomes department_title
		// followed by "(2)".
		for (Departmember dmItem : groupMember) {
			if (dmItem.isUser()) {
				countMember++;
			}
		}
		mTextViewTitle.setText(getString(R.string.department_title) + "(" + countMember + ")");
		// A new adapter is built on each call, with this activity as both its context and its
		// listener.
		DepartmemberAdapter mAdapter= new DepartmemberAdapter(this,this);
		mListView.setAdapter(mAdapter);
		mAdapter.addAllItem(groupMember);
		mAdapter.setOnChildViewClickListener(this);
		mAdapter.setShowInfoBtn(true);
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item,
			int viewId, View childView) {
		if (item instanceof Departmember) {
			Departmember dpMember = (Departmember) item;
			if (dpMember.isUser()) {
				DetailUserActivity.launch(this,dpMember.getId(),dpMember.getName());
			} else {
				// These map keys are the ones DetailDepartmentActivity.launch reads to fill its
				// id, name and memo extras.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id",dpMember.getId());
				map.put("name", dpMember.getName());
				map.put("memo", dpMember.getMemo());
				DetailDepartmentActivity.launch(this, map,dpMember);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long l) {
		Object obj =parent.getItemAtPosition(position);
		// Only user rows react to a plain tap; departments open only through the child-view button
		// in onChildViewClicked.
		if (obj != null && obj instanceof Departmember) {
			Departmember dp = (Departmember) obj;
			if (dp.isUser()) {
				handleUserItemClick(dp,dp.getId(), dp.getName());
			}
		}
	}
}
