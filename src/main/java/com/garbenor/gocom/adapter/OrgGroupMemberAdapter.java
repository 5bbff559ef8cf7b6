/*
 * Binds group members in the base list layout, setting each row's name and loading its avatar by
 * member id and name through AvatarHttpPresenter.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;

import com.garbenor.gocom.improtocol.GroupMember;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class OrgGroupMemberAdapter extends OrgListAdapter<GroupMember>{

	public OrgGroupMemberAdapter(Context context,OrgListAdapter.OnChildViewClickListener clickListener){
		super(context,clickListener);
	}

	@Override
	protected void onUpdateView(final ViewHolder viewHolder, final Object object, int index) {
		GroupMember groupMember = (GroupMember) object;
		new AvatarHttpPresenter().displayAvatarWithRefresh(mContext, groupMember.getId(),groupMember.getName(), null,
				viewHolder.mImageViewAvatar, false);
		viewHolder.mTextViewName.setText(groupMember.getName());
	}

}
