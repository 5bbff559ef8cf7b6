/*
 * List adapter showing whitelist users, where each row has an avatar, a name and an info icon.
 * getView binds a row and stores the row's User as the icon's tag, and the adapter itself is the
 * icon's click listener. onClick passes that tag, the view id and the view to the listener set
 * through setOnChildViewClickListener. Clicks are ignored while no listener is set.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

import java.util.ArrayList;

public class AddWhiteListAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * The list is held by reference; changes made to it appear once the adapter is notified.
	 */
	private ArrayList<User> arrayList;
	private LayoutInflater inflater = null;
	private Context mContext;
	public AddWhiteListAdapter(Context context,ArrayList<User> arrayList){
		this.arrayList = arrayList;
		inflater = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so an id follows the slot rather than the user when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_whitelist, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Child views are looked up on each bind, for new and reused rows alike.
		holder.imAvatar = (ImageView) convertView.findViewById(R.id.iv_whiteAvatar);
		holder.tvName = (TextView) convertView.findViewById(R.id.tvwhitelistname);
		holder.imWhiteListInfo = (ImageView) convertView.findViewById(R.id.ivwhitelistinfo);
		holder.tvName.setText(arrayList.get(position).getName());
		holder.imWhiteListInfo.setVisibility(View.VISIBLE);
		holder.imWhiteListInfo.setOnClickListener(this);
		new AvatarHttpPresenter().displayAvatarWithRefresh(mContext, arrayList.get(position).getId(), arrayList.get(position).getName(), null, holder.imAvatar, false);
		// The row's User becomes the icon's tag, which onClick passes on as the data argument.
		Object mOnClickListener = getItem(position);
		holder.imWhiteListInfo.setTag(mOnClickListener);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView imAvatar;
		TextView tvName;
		ImageView imWhiteListInfo;
	}
	
	private OnChildViewClickListener mOnChildViewClickListener;
	
	public void setOnChildViewClickListener(OnChildViewClickListener mOnChildViewClickListener){
		this.mOnChildViewClickListener = mOnChildViewClickListener;
	}
	
	/**
	 * action receives the clicked view's id, so one listener can tell child views apart.
	 */
	public interface OnChildViewClickListener{
		void onChildViewClicked(Object data,int action,View view);
	}

	@Override
	public void onClick(View v) {
        if (mOnChildViewClickListener != null) {
            mOnChildViewClickListener.onChildViewClicked(v.getTag(),v.getId(),v);
        }
    }

}
