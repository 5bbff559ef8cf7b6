/*
 * Group profile screen: it shows the group's name, avatar, member count and first page of member
 * avatars, and offers chat, the full member list and an address-book save or remove button.
 * onCreate binds the views through ButterKnife, and initView sets the save button from the current
 * address-book state. initListener registers four event codes and asks for page 0 of up to 15
 * members. A save tap first pushes IM_IsSelfInGroup, and GC_AddAddressBooks is pushed only when
 * that check succeeds for a pending tap. A remove tap pushes GC_DeleteAddressBooks directly, and
 * each add or delete result sets isInAddress and swaps the icon and label.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.GroupMemberActivity;
import com.garbenor.gocom.adapter.GroupMemberAvatarAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends GCBaseActivity implements View.OnClickListener,OrgListAdapter.OnChildViewClickListener,AdapterView.OnItemClickListener{

	/**
	 * These fields are filled by GroupDetailActivity_ViewBinding when ButterKnife.bind runs, and
	 * stay null before that.
	 */
	@BindView(R.id.gridview_avatar)
	NoScrollGridView mGridView;
	@BindView(R.id.msg_send)
	RelativeLayout senMsg;
	@BindView(R.id.save_address)
	RelativeLayout saveAddress;
	@BindView(R.id.save_address_icon)
	ImageView saveAddressIcon;
	@BindView(R.id.save_address_text)
	TextView tvSaveAddress;
	@BindView(R.id.group_name)
	TextView tvName;
	@BindView(R.id.member_size)
	TextView groupMemberSize;
	@BindView(R.id.group_avatar)
	ImageView groupAvatar;
	
	@BindView(R.id.more_group_members_lay)
	LinearLayout more_group_members_lay;
	
	/**
	 * Whether the group is saved in the address book; it decides if the save button adds or
	 * removes, and every add or delete result rewrites it.
	 */
	private boolean isInAddress;
	/**
	 * Set by a save tap and cleared by the first IM_IsSelfInGroup result for this group, so a
	 * membership check started elsewhere never triggers an add.
	 */
	private boolean isClicked;
	private GroupMemberAvatarAdapter mAdapter;
	private String groupId ="";
	private String groupName = "";
	/**
	 * Only passed on to GroupMemberActivity.launch.
	 */
	boolean isBig;
	
	/**
	 * Page number and page size sent with each IM_GetGroupMembersForDetail request; loadMoreData
	 * raises pageIndex by one.
	 */
	protected int pageIndex = 0;
	protected int pageCount = 15;
	
	//存放群成员的list
	private List<User> memberList = new ArrayList<User>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding has to come first, because initView uses the bound views right away.
		ButterKnife.bind(this);
		groupId = getIntent().getStringExtra("id");
		groupName = getIntent().getStringExtra("name");
		isBig = getIntent().getBooleanExtra("isBig", false);
		
		initView();
		
		// Dismissed when IM_GetGroupMembersForDetail completes.
		showCustomProgressDialog();
		
		initListener();
	}
	
	public void initView() {
		
		// Stays hidden until a result reports more than 15 members.
		more_group_members_lay.setVisibility(View.GONE);
		more_group_members_lay.setOnClickListener(this);
		senMsg.setOnClickListener(this);
		saveAddress.setOnClickListener(this);
		
		// The address-book entry for a group is keyed by its id and the Discussion class name, as
		// in the add and delete pushes.
		if(GCApplication.isInAddressBooks(groupId, Discussion.class.getName())){
			isInAddress = true;
			saveAddressIcon.setImageResource(R.drawable.remove_icon);
			tvSaveAddress.setText(getString(R.string.remove_from_address));
		}else{
			isInAddress = false;
			saveAddressIcon.setImageResource(R.drawable.save_icon);
			tvSaveAddress.setText(getString(R.string.save_to_address));
		}
		mAdapter = new GroupMemberAvatarAdapter(this,this);
		
		tvName.setText(groupName);
		
		new AvatarHttpPresenter().displayAvatarWithRefreshGroup(this, groupId, groupAvatar, true);
		
		
		mGridView.setAdapter(mAdapter);
		mGridView.setVerticalScrollBarEnabled(false);
		mGridView.setOnItemClickListener(this);

	}
	public void initListener() {
		addAndManageEventListener(EventCode.IM_GetGroupMembersForDetail);
		addAndManageEventListener(EventCode.GC_AddAddressBooks);
		addAndManageEventListener(EventCode.GC_DeleteAddressBooks);
		addAndManageEventListener(EventCode.IM_IsSelfInGroup);
		mEventManager.runEvent(EventCode.GC_GetAddressBooks);
		// Requests the first page (pageIndex 0, pageCount 15) keyed by this group's id.
		mEventManager.pushEventEx(EventCode.IM_GetGroupMembersForDetail, this, groupId,pageIndex,pageCount);
	}
	
	public void loadMoreData(){
		pageIndex ++;
		mEventManager.pushEventEx(EventCode.IM_GetGroupMembersForDetail, this, groupId,pageIndex,pageCount);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// The title is a fixed literal instead of a string resource.
		ba.mTitleText = "群资料";
		ba.mAddBackButton = true;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.msg_send){
			GroupChatActivity.launch(this,groupId,groupName);
		}else if(view.getId() == R.id.save_address){
			if(isInAddress){
				mEventManager.pushEvent(EventCode.GC_DeleteAddressBooks, groupId, Discussion.class.getName(),"fromUser");
			}else{
				// Adding waits for IM_IsSelfInGroup; isClicked ties its result back to this tap.
				isClicked = true;
				mEventManager.pushEvent(EventCode.IM_IsSelfInGroup,groupId);
			}
		}else if(view.getId() == R.id.more_group_members_lay){
			GroupMemberActivity.launch(this,groupId, groupName,isBig);
			// Stops member-page results reaching this screen once the full member list has been
			// opened.
			removeListener();
		}
	}
	public void removeListener() {
		mEventManager.removeEventListener(EventCode.IM_GetGroupMembersForDetail, this);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int code = event.getEventCode();
		if(code == EventCode.IM_GetGroupMembersForDetail){
			dissmissCustomProgressDialog();
			if(event.isSuccess()){
				List<User> datas = null;
				int fmGroupSize = 0;
				datas = (List<User>) event.getReturnParamAtIndex(0);
				// Return slot 2 holds the total count as a String, and a null leaves it at 0.
				// Example: "23" shows 23 plus the people string in parentheses and reveals the
				// more-members row, since 23 is over 15.
				if(event.getReturnParamAtIndex(2) != null){
					fmGroupSize = Integer.parseInt((String) event.getReturnParamAtIndex(2));
				}
				groupMemberSize.setText("(" + fmGroupSize + getString(R.string.people) +")");
				// 15 is the page size, so the row appears only when some members don't fit on the
				// first page.
				if(fmGroupSize > 15){
					more_group_members_lay.setVisibility(View.VISIBLE);
				}else{
					more_group_members_lay.setVisibility(View.GONE);
				}
				// Each result replaces the shown members rather than adding to them.
				memberList.clear();
				memberList.addAll(datas);
				mAdapter.replaceAll(memberList);
			}
		}else if(code == EventCode.GC_AddAddressBooks){
			if(event.isSuccess()){
				isInAddress = true;
				saveAddressIcon.setImageResource(R.drawable.remove_icon);
				tvSaveAddress.setText(getString(R.string.remove_from_address));
				mToastManager.show(R.string.save_success);
			}else{
				// A failed save restores the unsaved icon and label.
				isInAddress = false;
				saveAddressIcon.setImageResource(R.drawable.save_icon);
				tvSaveAddress.setText(getString(R.string.save_to_address));
				mToastManager.show(R.string.save_fail);
			}
		}else if(code == EventCode.IM_IsSelfInGroup){
			// This local groupId shadows the field, and the field is reached through this.groupId.
			String groupId = (String) event.getParamAtIndex(0);
			if(groupId.equals(this.groupId) && isClicked){
				// The flag is cleared before the success check, so one tap leads to at most one
				// add request.
				isClicked = false;
				if(event.isSuccess()){
				mEventManager.pushEvent(EventCode.GC_AddAddressBooks, this.groupId, Discussion.class.getName());
				}else{
					mToastManager.show("请确认群组状态是否正常");
				}
			}
		}else if (code == EventCode.GC_DeleteAddressBooks) {
			if(event.isSuccess()){
				isInAddress = false;
				saveAddressIcon.setImageResource(R.drawable.save_icon);
				tvSaveAddress.setText(getString(R.string.save_to_address));
				mToastManager.show(R.string.cancelsave_success);
			}else{
				// A failed removal keeps the saved state and its remove label.
				isInAddress = true;
				saveAddressIcon.setImageResource(R.drawable.remove_icon);
				tvSaveAddress.setText(getString(R.string.remove_from_address));
				mToastManager.show(R.string.cancelsave_fail);
			}
		}
	}
	
	
	public static void launch(Activity activity, String id,String name,boolean isBig){
		Intent intent = new Intent(activity,GroupDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("isBig", isBig);
		activity.startActivity(intent);
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object item,
			int viewId, View childView) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if (obj != null && obj instanceof User) {
			User user = (User) obj;
			// Uses the two-argument handleUserItemClick, because a User is not a Departmember.
			handleUserItemClick(user.getId(), user.getName());
		}
		
	}
}
