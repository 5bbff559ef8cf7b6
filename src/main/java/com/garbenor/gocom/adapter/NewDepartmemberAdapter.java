/*
 * Binds search-result rows of members and departments for a SearchActivity, using
 * OrgListNewAdapter's view holder. ChooseBaseActivity.mChooseType decides whether checkboxes show
 * and which view id a tap reports. For user rows, the checkbox style comes from the static
 * selectorJsModel on NewNetAppWebViewActivity, and checkbox and row taps are routed to the
 * activity's onChildViewClicked. The static helpers clickableCheckedDeny and checkStatusChange
 * work only on their arguments and that shared static state.
 */
package com.garbenor.gocom.adapter;

import android.text.TextUtils;
import android.view.View;

import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.address_books.OrganizationAddressBookActivity;
import com.garbenor.gocom.activity.address_books.SearchActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.activity.personal_center.ChooseBaseActivity;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

import java.util.ArrayList;

public class NewDepartmemberAdapter extends OrgListNewAdapter<Departmember>{
	
	/**
	 * Typed as SearchActivity because taps are reported through its onChildViewClicked and it is
	 * the context passed to SingleChatActivity.launch.
	 */
	private SearchActivity mContext;

	public NewDepartmemberAdapter(SearchActivity context,OrgListNewAdapter.OnChildViewClickListener clickListener){
		super(context,clickListener);
		mContext = context;
	}
	
	@Override
	protected void onUpdateView(final ViewHolder viewHolder, final Object object, int index) {
		Departmember d = (Departmember)object;
		viewHolder.mTextViewName.setText(d.getName());
		if(TextUtils.isEmpty(d.getDuty())){
			viewHolder.mTextViewTitle.setVisibility(View.GONE);
		}else{
			viewHolder.mTextViewTitle.setVisibility(View.VISIBLE);
			viewHolder.mTextViewTitle.setText(d.getDuty());
		}
		if(d.isSupplier()){
			viewHolder.supplier_tv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.supplier_tv.setVisibility(View.GONE);
		}
		// The info view is hidden for every row in this list.
		viewHolder.mViewInfo.setVisibility(View.GONE);
		//选择类型为0或1时,不显示CheckBox
		if(ChooseBaseActivity.mChooseType == 1 || ChooseBaseActivity.mChooseType == 0){
			viewHolder.mCheckBox.setVisibility(View.GONE);
		}else{
			viewHolder.mCheckBox.setVisibility(View.VISIBLE);
		}
		// Only user rows get an avatar, checkbox state and click handlers; department rows show
		// the drill-down triangle instead and drop a recycled user row's handlers, so a tap
		// reaches the list's item click, which opens the department.
		if (d.isUser()) {
			viewHolder.mImageViewAvatar.setVisibility(View.VISIBLE);
			new AvatarHttpPresenter().displayAvatarWithRefresh(mContext, d.getId(),d.getName(), null,
					viewHolder.mImageViewAvatar, false);
			viewHolder.mViewTriangle.setVisibility(View.GONE);
			
			//这段代码的作用就是判断界面上每个人是什么样的状态
			//获取搜索子项id
			String id = d.getId();
			//获取所有选中人的信息
			if(NewNetAppWebViewActivity.selectorJsModel != null){
				ArrayList<String> allCheckList = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
				ArrayList<String>allDenyList = NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
				//判断是否包括当前的id
				if(allCheckList != null && allCheckList.contains(id)){
					// When the selection may change, a preselected id gets the same style 0 as a
					// local pick; otherwise it gets style 2.
					if(NewNetAppWebViewActivity.selectorJsModel.getSelectedChange() != null && NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()){
						OrganizationAddressBookActivity.checkBoxSelecorFour(viewHolder.mCheckBox, 0);
					}else{
						OrganizationAddressBookActivity.checkBoxSelecorFour(viewHolder.mCheckBox, 2);
					}
				}else{
					// getLocalSelectedUserMap() is read without a null check, so it must be
					// non-null whenever selectorJsModel is set.
					if(NewNetAppWebViewActivity.selectorJsModel.getLocalSelectedUserMap().containsKey(id)){
						//本地已选中的人显示为选中
						OrganizationAddressBookActivity.checkBoxSelecorFour(viewHolder.mCheckBox, 0);
					}else{
						OrganizationAddressBookActivity.checkBoxSelecorFour(viewHolder.mCheckBox, 1);
					}
				}
				
				// Applied last, so a banned id gets style 3 even if it is also preselected or
				// locally picked.
				if(allDenyList != null && allDenyList.contains(id)){
					OrganizationAddressBookActivity.checkBoxSelecorFour(viewHolder.mCheckBox, 3);
				}
				
			}
			
			// Listeners are attached on every bind so they capture this row's object and holder
			// rather than a recycled row's.
			setOnClickAction(viewHolder,object);
		} else {
			viewHolder.mImageViewAvatar.setVisibility(View.GONE);
			viewHolder.mViewTriangle.setVisibility(View.VISIBLE);
			viewHolder.mViewBack.setOnClickListener(null);
			viewHolder.mViewBack.setClickable(false);
			// The department row's checkbox falls back to the base adapter's own click handling.
			viewHolder.mCheckBox.setOnClickListener(this);
		}
	}
	
	//给viewHolder设置单击事件
	private void setOnClickAction(final ViewHolder viewHolder,final Object object) {

		// A CheckBox toggles itself before this listener runs; every path here starts with the ban
		// check in clickableCheckedDeny.
		viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//禁选人不响应点击
				if(clickableCheckedDeny((Departmember)object)){
					return;
				}
				//判断选择类型
				if(ChooseBaseActivity.mChooseType == 2){
					//判断checkBox是否被选中
					if(viewHolder.mCheckBox.isChecked()){
						viewHolder.mCheckBox.setChecked(false);
					}else{
						viewHolder.mCheckBox.setChecked(true);
					}
					mContext.onChildViewClicked(NewDepartmemberAdapter.this, object,
							viewHolder.mCheckBox.getId(), viewHolder.mCheckBox);
					checkStatusChange(viewHolder);
				}else{
					mContext.onChildViewClicked(NewDepartmemberAdapter.this, object,
							viewHolder.mViewBack.getId(), viewHolder.mViewBack);
					checkStatusChange(viewHolder);
				}
			}
		});
		
		// The row background does not toggle anything itself, so checkStatusChange flips the box
		// once after reporting. In choose type 2 the tap is reported with the checkbox's id, as if
		// the box had been tapped.
		viewHolder.mViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickableCheckedDeny((Departmember)object)){
					return;
				}
				//判断选择类型
				if(ChooseBaseActivity.mChooseType == 2){
					mContext.onChildViewClicked(NewDepartmemberAdapter.this, object,
							viewHolder.mCheckBox.getId(), viewHolder.mCheckBox);
					checkStatusChange(viewHolder);
				}else{
					mContext.onChildViewClicked(NewDepartmemberAdapter.this, object,
							viewHolder.mViewBack.getId(), viewHolder.mViewBack);
					checkStatusChange(viewHolder);
				}
			}
		});
	}
	
	/**
	 * Returns true when a tap must be ignored. A null model or a null change flag always allows
	 * the tap; with the flag true only banned ids are blocked, and with it false banned or
	 * preselected ids are blocked. Example: flag false and id in selectedListAll gives true.
	 */
	public static boolean clickableCheckedDeny(Departmember d) {
		if(NewNetAppWebViewActivity.selectorJsModel == null){
			return false;
		}
		String id = d.getId();
		 ArrayList<String> banUsersList = NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
		 ArrayList<String> selectedListAll = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
		 Boolean isChange = NewNetAppWebViewActivity.selectorJsModel.getSelectedChange();
		if(isChange == null){
			return false;
		}else{
			if(isChange){
				if(banUsersList != null && banUsersList.contains(id)){
					//点击了禁选人,直接返回true,不做操作
					return true;
				}
			}else{
				//点击到禁选人或者已经选中的人，直接不做操作
				if((banUsersList != null && banUsersList.contains(id)) 
						|| (selectedListAll != null && selectedListAll.contains(id))){
					return true;
				}
			}
		}
		return false;
		
	}

	/**
	 * Opens a one-to-one chat, passing s and s1 unchanged to SingleChatActivity.launch with the
	 * search activity as context.
	 */
	protected void handleUserItemClick(String s, String s1) {
		SingleChatActivity.launch(mContext, s, s1);
	}
	
	//此方法主要用来修改UI上的checkBox的状态
	public static void checkStatusChange(ViewHolder viewHolder) {
		//如果checkBox还是选择状态,   那么把他设置为未选状态
		if(viewHolder.mCheckBox.isChecked()){
			// Style 1 always goes with unchecked and style 0 with checked, matching the styles
			// onUpdateView binds for unselected and locally selected users.
			OrganizationAddressBookActivity.checkBoxSelecorFour(viewHolder.mCheckBox, 1);
			viewHolder.mCheckBox.setChecked(false);
		}else{
			//如果checkBox还是未选状态,那么设置其为选择状态
			OrganizationAddressBookActivity.checkBoxSelecorFour(viewHolder.mCheckBox, 0);
			viewHolder.mCheckBox.setChecked(true);
		}
	}
	
}
