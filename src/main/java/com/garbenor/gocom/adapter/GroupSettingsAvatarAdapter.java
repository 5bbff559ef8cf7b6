/*
 * Shows member avatars in the group settings grid. One special entry, whose id is "addUser", shows
 * the add-member image instead of a member's avatar. Items are read as User objects even though
 * the base adapter is raw.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class GroupSettingsAvatarAdapter extends SetBaseAdapter {

	private Context context;

	public GroupSettingsAvatarAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grp_settings_avatar_cell, null);
			holder = new ViewHolder();
			holder.mImageViewAvatar = (ImageView) convertView
					.findViewById(R.id.avatar_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User item = (User) getItem(position);
		// Because the constant comes first, a null id falls through to the avatar branch, and the
		// add entry can sit anywhere in the list.
		if ("addUser".equals(item.getId())) {
			// The bitmap is decoded from the application's resources again on every bind of the
			// add cell.
			Bitmap bitmap = BitmapFactory.decodeResource(XApplication.getApplication().getResources(), R.drawable.add_member);
			holder.mImageViewAvatar.setImageBitmap(bitmap);
		} else {
			AvatarHttpPresenter avatarPresenter = new AvatarHttpPresenter();
			avatarPresenter.displayAvatarWithRefresh(context, item.getId(), item.getName(), null, holder.mImageViewAvatar, false);
		}
		return convertView;
	}

	private static class ViewHolder {
		public ImageView mImageViewAvatar;
	}
}
