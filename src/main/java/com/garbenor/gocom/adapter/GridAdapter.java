/*
 * Shows users in a grid of avatar cells, each labelled with the user's name. The cell layout also
 * holds an info icon, a checkbox and a background view. Every bind hides or clears these, so each
 * cell shows only the name and the avatar area.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
	
	List<User> list = new ArrayList<User>();
	Context context;
	public GridAdapter(Context context,List<User> list) {
		this.context = context;
		// The caller's list replaces the empty default and is read by reference, so changes to it
		// appear only after notifyDataSetChanged.
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row reports the same id, 0.
		return 0;
	}
	
	static class ViewHolder {
		       public ImageView imageView;
		       public TextView name;
		       public CheckBox mCheckBox;
	   		    public View mViewInfo;
	   		    public View mViewBack;
		   }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder = null;
		 if( convertView == null ) {
		    holder = new ViewHolder();
		    convertView = LayoutInflater.from(context).inflate(
		    		R.layout.adapter_group_member_avatar, null);
		    holder.imageView = (ImageView) convertView.findViewById(R.id.ivAvatar);
		    holder.name = (TextView) convertView.findViewById(R.id.tvName);

   		    holder.mViewBack = convertView.findViewById(R.id.viewBack);
   		    holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.cb);
   		    holder.mViewInfo = convertView.findViewById(R.id.ivInfo);
		    //存入缓存
		    convertView.setTag(holder);
		  } else {
		   holder = (ViewHolder) convertView.getTag();
		  }
         // Rows are read straight from the list, so the position must be within its current size.
         User user = list.get(position);
		  holder.name.setText(user.getName());
		    holder.imageView.setVisibility(View.VISIBLE);
		    new AvatarHttpPresenter();
			    // These resets run on every bind because a recycled cell would otherwise keep
			    // another user's visibility or background; colour 0 is fully transparent.
			    holder.mViewInfo.setVisibility(View.GONE);
			    holder.mCheckBox.setVisibility(View.GONE);
			    holder.mViewBack.setBackgroundColor(0);
		return convertView;
	}
	



}
