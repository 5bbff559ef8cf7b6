/*
 * Lists groups from the adapter_group layout, each showing a label of its trimmed name plus total
 * count and its group avatar loaded by group id through AvatarHttpPresenter.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class OrgGroupListAdapter extends OrgListAdapter<Group> {
	
	public OrgGroupListAdapter(Context context,OrgListAdapter.OnChildViewClickListener clickListener){
		super(context,clickListener);
	}

	@Override
	protected void onUpdateView(final ViewHolder viewHolder, final Object object, int index) {
		Group departmember = (Group) object;
		int totalCount = departmember.getTotalCount();
		// Trimming drops surrounding spaces, so " Team " with 8 members shows "Team(8)"; a null
		// name throws.
		viewHolder.mTextViewName.setText(departmember.getName().toString().trim()+"("+totalCount+")");
		new AvatarHttpPresenter().displayAvatarWithRefreshGroup(mContext, departmember.getId(),
				viewHolder.mImageViewAvatar, false);
	}
	
	@Override
	protected View createConvertView(){
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_group, null);
	}
}
