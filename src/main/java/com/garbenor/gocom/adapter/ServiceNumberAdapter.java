/*
 * Binds ServiceNumber items held by SetBaseAdapter into subscription rows, each with an avatar, a
 * name, a red dot and a subscribe/cancel button. The isAdd flag is fixed at construction and picks
 * the mode. In add mode the red dot is hidden and the button is left alone. Otherwise the red dot
 * follows a per-id flag in SharedPreferencesUtils and the button container is hidden. Taps on the
 * button container carry the row's ServiceNumber as their tag and are forwarded to the optional
 * OnChildViewClickListener.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.improtocol.ServiceNumber;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.gocom.utils.SharedPreferencesUtils;

public class ServiceNumberAdapter<E extends ServiceNumber> extends
		SetBaseAdapter<E> implements View.OnClickListener {
	private String TAG = "ServiceNumberAdapter";
	private Context context;
	private boolean isAdd;
	/**
	 * For a button tap, obj is the row's ServiceNumber, id is the llSub view id, and child is that
	 * view.
	 */
	public interface OnChildViewClickListener {
		public void onChildViewClicked(Object obj, int id, View child);
	}
	
	public void setOnChildViewClickListener(
			OnChildViewClickListener onChildViewClickListener) {
		this.mOnChildViewClickListener = onChildViewClickListener;
	}

	private OnChildViewClickListener mOnChildViewClickListener;

	public ServiceNumberAdapter(Context context,boolean isAdd) {
		super();
		this.context = context;
		this.isAdd = isAdd;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_subcried, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.sub_icon);
			holder.name = (TextView) convertView.findViewById(R.id.sub_name);
			holder.redDot = (TextView) convertView
					.findViewById(R.id.tv_Dot);
			holder.tvButton = (TextView) convertView
					.findViewById(R.id.tv_button);
			holder.llSub = (RelativeLayout) convertView
					.findViewById(R.id.ll_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceNumber number = (ServiceNumber) getItem(position);
		
		String id = number.getId();
		boolean hasRedDot = SharedPreferencesUtils.getInstance().getRedDotInfoFromId(id);
		// isAdd never changes for an adapter, so a recycled row always takes the same branch it
		// took before. The red-dot flag is read on every bind but is used only outside add mode.
		if (isAdd) {
			holder.redDot.setVisibility(View.GONE);
		}else{
			holder.redDot.setVisibility(hasRedDot?View.VISIBLE:View.GONE);
			holder.llSub.setVisibility(View.GONE);
		}
		// The tag is reset on every bind because rows are recycled. Without this, a tap could
		// report the item that a reused row showed earlier.
		holder.llSub.setTag(number);
		holder.llSub.setOnClickListener(this);
		// A subscribed row shows a cancel label in blue on the download background. An
		// unsubscribed row shows a subscribe label in white on the open background.
		if (number.isSubscribed()) {
			holder.llSub.setBackgroundResource(R.drawable.bg_download);
			holder.tvButton.setText("取消");
			holder.tvButton.setTextColor(context.getResources().getColor(
					R.color.blue_download));
		} else {
			holder.llSub.setBackgroundResource(R.drawable.open);
			holder.tvButton.setText("订阅");
			holder.tvButton.setTextColor(context.getResources().getColor(
					R.color.white));
		}
		// A new presenter is made for each bind. The service number id is used as the avatar key.
		new AvatarHttpPresenter().displayAvatarWithRefreshChannel(context,
				number.getId(), holder.icon, false);
		holder.name.setText(number.getName());

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView tvButton;
		RelativeLayout llSub;
		TextView redDot;
	}

	/**
	 * With no listener set, taps are dropped.
	 */
	@Override
	public void onClick(View v) {
		if (mOnChildViewClickListener != null) {
			mOnChildViewClickListener.onChildViewClicked(v.getTag(),
					v.getId(), v);
		}
	}

}
