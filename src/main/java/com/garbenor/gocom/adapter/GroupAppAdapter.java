/*
 * Lists group apps as an icon plus a name, for any item type that extends GroupApp. Each bind
 * creates an AvatarHttpPresenter and asks it to load the icon, by the app's id, into the row's
 * image view.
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
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class GroupAppAdapter<E extends GroupApp> extends SetBaseAdapter<E> {

	private Context context;

	public GroupAppAdapter(Context context) {
		this.context = context;
	}
	class ViewHolder {
		ImageView icon;
		TextView name;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_groupapp, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.groupapp_icon);
			holder.name = (TextView) convertView.findViewById(R.id.groupapp_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is cast to GroupApp rather than E because only GroupApp's id and name are read.
		GroupApp item = (GroupApp) getItem(position);
		AvatarHttpPresenter avatarPresenter = new AvatarHttpPresenter();
		avatarPresenter.displayAvatarWithRefreshGroupApp(context, item.getId(), holder.icon, false);
		holder.name.setText(item.getName());
		return convertView;
	}
	
}
