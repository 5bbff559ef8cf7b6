/*
 * Shows one department's name, memo and member avatars, and can start a group chat with its users.
 * onCreate reads the extras, builds the views, then pushes GC_GetORG keyed by the department id.
 * onEventRunEnd keeps the full child list in departs, while the grid gets only the users. The send
 * button makes createGroup build a member list from departs, add the local user and push
 * IM_CreateGroup; a successful result opens GroupChatActivity. createGroup depends on departs,
 * which is null until a matching GC_GetORG result arrives.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.adapter.OrgDepartmembeAvatarAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.utils.BitmapUtil;
import com.garbenor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class DetailDepartmentActivity extends GCBaseActivity implements OrgListAdapter.OnChildViewClickListener,AdapterView.OnItemClickListener,View.OnClickListener{
	
	private TextView nameTextView = null;
	private ImageView departmentImage = null;
	private TextView descriptionTextView = null;
	private LinearLayout sendButton = null;
	private String mId = null;
	private String mName = null;
	private String mMemo = null;
	private String mDomain = null;
	private OrgDepartmembeAvatarAdapter mAdapter;
	private NoScrollGridView mGridView = null;
	
	Collection<Departmember> departmember = null;
	private Boolean flag = false;
	/**
	 * The unfiltered children from the last GC_GetORG result for mId, users and departments mixed;
	 * createGroup picks the users out of it.
	 */
	List<Departmember> departs = null;
	Departmember dm = null;
	public static void launch(Activity activity,HashMap<String, String> map,Departmember dm){
		Intent intent = new Intent(activity,DetailDepartmentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("id", map.get("id"));
		intent.putExtra("name", map.get("name"));
		intent.putExtra("memo", map.get("memo"));
		intent.putExtra("depart", dm);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mId = intent.getStringExtra("id");
		mName = intent.getStringExtra("name");
		mMemo = intent.getStringExtra("memo");
		
		// An empty or missing memo falls back to the name, so for memo "" and name "Sales" the
		// description reads "Sales".
		if (TextUtils.isEmpty(mMemo)){
			mMemo = intent.getStringExtra("name");
		} 
		
		mDomain = intent.getStringExtra("domain");
		// The node passed to launch is sent with the id in the GC_GetORG push.
		dm = (Departmember) intent.getSerializableExtra("depart");
		// initControl assigns the text views and the grid, so it must run before the setText calls
		// and the adapter setup below.
		initControl();
		
		descriptionTextView.setText(mMemo);
		nameTextView.setText(mName);
		
		mAdapter = new OrgDepartmembeAvatarAdapter(this, this);
		mAdapter.setIsLv1Back(true);
		mAdapter.setShowInfoBtn(true);
		mAdapter.setIsCheck(false);
		mGridView.setAdapter(mAdapter);
		showCustomProgressDialog();
		// The progress dialog shown here is dismissed in onEventRunEnd once GC_GetORG completes.
		mEventManager.pushEventEx(EventCode.GC_GetORG, this, mId,dm);
		
		// Registers for IM_CreateGroup, so the result of the push in createGroup reaches
		// onEventRunEnd.
		addAndManageEventListener(EventCode.IM_CreateGroup, true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeListener();
	}
	
	private void removeListener(){
		mEventManager.removeEventEx(EventCode.GC_GetORG, mId);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mTitleTextStringId = R.string.detail;
		ba.mAddBackButton = true;
	}
	
	private void initControl() {
		nameTextView = (TextView) findViewById(R.id.detaildepartment_name);
		departmentImage = (ImageView) findViewById(R.id.detaildepartment_image);
		// The drawable is cast to BitmapDrawable to get a bitmap, which is then shown with rounded
		// corners.
		Drawable orgDP = getResources().getDrawable(
				R.drawable.avatar_department);
		departmentImage.setImageBitmap(BitmapUtil
				.toRoundRectBitmap(((BitmapDrawable) orgDP).getBitmap()));
		descriptionTextView = (TextView) findViewById(R.id.detaildepartment_description);
		
		sendButton = (LinearLayout) findViewById(R.id.detaildepartment_send);
		
		mGridView = (NoScrollGridView) findViewById(R.id.gridview_avatar);
		mGridView.setOnItemClickListener(this);
		mGridView.setVerticalScrollBarEnabled(false);
		
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item,
			int viewId, View childView) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj != null && obj instanceof Departmember) {
			Departmember dm = (Departmember) obj;
			// After the filtering in onEventRunEnd the grid holds only users, so each tap goes to
			// handleUserItemClick.
			handleUserItemClick(dm,dm.getId(), dm.getName());			
		}
	}
	
	
	@Override
	public void onClick(View view) {
		if (view.getId() == sendButton.getId()){
			flag = true;
			this.createGroup();
		}
	}
	
	
	public void createGroup() {
		List<String> members = new ArrayList<String>();
		HashMap<String, String> displayNames = new HashMap<String, String>();
		// If no GC_GetORG result has arrived, departs is null, members stays empty and the no-user
		// toast is shown.
		if (departs != null && departs.size()>0) {
			for (Departmember dMember : departs) {
				if (dMember.isUser()) {
					members.add(dMember.getId());
					displayNames.put(dMember.getId(), dMember.getName());
				}
			}
		}
		// The limit is checked before the local user is added, so 500 department users who don't
		// include the local user give a request with 501 members.
		if(members.size()>0 && members.size()<=500){
			showCustomProgressDialog();
			// The local user is added only when absent, and the name comes from
			// GCUserBaseInfoProvider because no department entry supplies one.
			if (!members.contains(GCApplication.getLocalUser())) {
				String uid = GCApplication.getLocalUser();
				members.add(uid);
				displayNames.put(uid,
						GCUserBaseInfoProvider.getInstance().loadUserName(uid));
			}
			// The group is named after the department plus the discussions string. That name is
			// request parameter 0, which onEventRunEnd later passes to GroupChatActivity.
			mEventManager.pushEvent(EventCode.IM_CreateGroup,mName +getString(R.string.discussions), members, displayNames);
		}else if(members.size()==0){
			mToastManager.show(R.string.detail_departmember_toast_no_user);
		}else{
			// In this over-limit branch no dialog was shown in createGroup, and the toast says too
			// many members.
			dissmissCustomProgressDialog();
			mToastManager.show(R.string.toast_add_member_toomore);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		if (code == EventCode.GC_GetORG) {
			dissmissCustomProgressDialog();
			if (event.isSuccess()) {
				String id = (String) event.getParamAtIndex(0);
				// Results for any other org id are ignored, so this screen only takes the children
				// of its own department.
				if (mId.equals(id)) {
					departs = (List<Departmember>) event
							.getReturnParamAtIndex(0);
					// The list is copied and then stripped of non-users, so departs keeps both
					// kinds while the grid shows only users. Example: [userA, deptB, userC] leaves
					// the grid with [userA, userC].
					List<Departmember> users = new ArrayList<Departmember>();
					users.addAll(departs);
					List<Departmember> depart = new ArrayList<Departmember>();
					for (Departmember dMember : users) {
						if (!dMember.isUser()) {
							depart.add(dMember);
						}
					}
					users.removeAll(depart);
					mAdapter.replaceAll(users);
				}
			}
		} else if (code == EventCode.IM_CreateGroup) {
			dissmissCustomProgressDialog();
			if (event.isSuccess()) {
				// Return slot 0 is the new group's id; request parameter 0 is the name built in
				// createGroup.
				GroupChatActivity.launch(this, (String)event.getReturnParamAtIndex(0), (String) event.getParamAtIndex(0));
			}
		} 
	}
	/**
	 * Looks the id up in the app's address book under the Departmember class name.
	 */
	private boolean isInAddressBooks(String id) {
		return GCApplication.isInAddressBooks(id, Departmember.class
				.getName());
	}
}
