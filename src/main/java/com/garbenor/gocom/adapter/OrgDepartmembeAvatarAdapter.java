/*
 * Shows department members as avatar tiles using the group-member avatar layout. Each row gets the
 * member's name and an avatar loaded by id through AvatarHttpPresenter, with the info view hidden.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class OrgDepartmembeAvatarAdapter extends OrgListAdapter<Departmember>{

	public OrgDepartmembeAvatarAdapter(Context context,OrgListAdapter.OnChildViewClickListener clickListener){
		super(context,clickListener);
	}
	
	@Override
	protected void onUpdateView(final ViewHolder viewHolder, final Object object, int index) {
		Departmember d = (Departmember)object;
		viewHolder.mTextViewName.setText(d.getName());
		{
			viewHolder.mImageViewAvatar.setVisibility(View.VISIBLE);
			new AvatarHttpPresenter().displayAvatarWithRefresh(mContext, d.getId(),d.getName(), null,
					viewHolder.mImageViewAvatar, false);
		}
		viewHolder.mViewInfo.setVisibility(View.GONE);
        
		// Color 0 is fully transparent, so any background the row view had is cleared on every
		// bind.
		viewHolder.mViewBack.setBackgroundColor(0);
	}
	
	@Override
	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_group_member_avatar, null);
	}

}
