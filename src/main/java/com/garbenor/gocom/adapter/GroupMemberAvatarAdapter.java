/*
 * Fills OrgListAdapter's shared row holder with a group member: the name, an avatar loaded by user
 * id and name, the info view hidden and the background made transparent. createConvertView
 * supplies the member-avatar layout in which the holder's views are found.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class GroupMemberAvatarAdapter extends OrgListAdapter<User> {

	public GroupMemberAvatarAdapter(Context context,
			OrgListAdapter.OnChildViewClickListener listener) {
		super(context, listener);
	}

	@Override
	protected void onUpdateView(OrgListAdapter.ViewHolder holder, Object data, int position) {
		// The data must be a User, or this cast throws ClassCastException.
		User user = (User) data;
		holder.mTextViewName.setText(user.getName());
		holder.mImageViewAvatar.setVisibility(View.VISIBLE);
		AvatarHttpPresenter avatarPresenter = new AvatarHttpPresenter();
			avatarPresenter.displayAvatarWithRefresh(mContext, user.getId(), user.getName(), null, holder.mImageViewAvatar, false);
			holder.mViewInfo.setVisibility(View.GONE);
		holder.mViewBack.setBackgroundColor(0);
	}

	@Override
	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_group_member_avatar, null);
	}

}
