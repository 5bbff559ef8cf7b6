/*
 * Binds group members into avatar cells: each new row inflates check_avatar_cell and keeps its
 * image and name views in a ViewHolder, and each bind loads the member's avatar by id and sets the
 * name.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.improtocol.GroupMember;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class CheckGroupAvatarAdapter extends SetBaseAdapter {
	private Context context;
	public CheckGroupAvatarAdapter(Context context) {
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.check_avatar_cell, null);
			holder = new ViewHolder();
			holder.mImageViewAvatar = (ImageView) convertView
					.findViewById(R.id.avatar_image);
			holder.mTextViewName = (TextView) convertView
					.findViewById(R.id.avatar_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupMember groupMember = (GroupMember) getItem(position);
		// A fresh presenter per bind loads the avatar by member id, with the name passed
		// alongside.
		AvatarHttpPresenter presenter = new AvatarHttpPresenter();
		presenter.displayAvatarWithRefresh(context, groupMember.getId(), groupMember.getName(), null, holder.mImageViewAvatar, false);
		holder.mTextViewName.setText(groupMember.getName());
		return convertView;
	}
	private static class ViewHolder {
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
	}
}
