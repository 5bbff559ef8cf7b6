/*
 * Binds organisation list entries for OrgListAdapter. Each entry shows its name. User entries show
 * an avatar loaded by id and name and hide the triangle; all other entries hide the avatar and
 * show the triangle.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.View;

import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class DepartmemberAdapter extends OrgListAdapter<Departmember>{

	public DepartmemberAdapter(Context context, OnChildViewClickListener listener) {
		super(context, listener);
	}

	@Override
	protected void onUpdateView(ViewHolder vh, Object item, int position) {
		Departmember departmember = (Departmember) item;
		vh.mTextViewName.setText(departmember.getName());
		// Both branches set the avatar and triangle visibility, since a recycled row may hold the
		// other kind of entry.
		if (departmember.isUser()) {
			vh.mImageViewAvatar.setVisibility(View.VISIBLE);
			AvatarHttpPresenter presenter = new AvatarHttpPresenter();
			presenter.displayAvatarWithRefresh(mContext, departmember.getId(), departmember.getName(), null, vh.mImageViewAvatar, false);
			vh.mViewTriangle.setVisibility(View.GONE);
		}else {
			vh.mImageViewAvatar.setVisibility(View.GONE);
			vh.mViewTriangle.setVisibility(View.VISIBLE);
		}
	}

}
