/*
 * Lists Group rows showing an avatar, the name, the total count in brackets and a check mark drawn
 * from each group's own isChecked flag. Each row's container carries its Group as its tag, and
 * onClick passes that tag, the view id and the view to the OnMomtentGroupChildViewClickListener. A
 * separate string-keyed map stores checked flags that callers set and read, but rows are drawn
 * from the Group itself.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

import java.util.HashMap;
import java.util.Map;

public class MomentsGroupListAdapter extends SetBaseAdapter<Group> implements
		android.view.View.OnClickListener {
	protected Context mContext;
	public boolean mIsAllCheck;
	protected boolean mIsCheck;
	/**
	 * Kept apart from Group.isChecked, which is what decides the drawn check mark.
	 */
	Map<String, Boolean> mMapPostionToChecked = new HashMap<String, Boolean>();
	private OnMomtentGroupChildViewClickListener mOnChildViewClickListener;
	/**
	 * When true, the first row hides its member count. ifAllCompany reports this flag.
	 */
	private boolean ifHaveRights = false;
	public MomentsGroupListAdapter(Context context) {
		mContext = context;
	}

	public void setOnChildViewClickListener(
			OnMomtentGroupChildViewClickListener l) {
		mOnChildViewClickListener = l;
	}
	
	public boolean ifAllCompany(){
		return ifHaveRights;
	}
	
	/**
	 * Stores the flag and redraws the list.
	 */
	public void setItemCheck(String position, Boolean checked) {
		mMapPostionToChecked.put(position, checked);
		notifyDataSetChanged();
	}

	/**
	 * A key that was never set reads as false.
	 */
	public boolean getItemChecked(String position) {
		return mMapPostionToChecked.get(position) == null ? false
				: mMapPostionToChecked.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_momentsgroup, null);
			holder = new ViewHolder();
			// Views are looked up and the click listener attached only once per inflated row.
			// Recycled rows reuse them.
			onSetViewHolder(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		onUpdateView(holder, obj, position);
		return convertView;
	}

	protected void onSetViewHolder(ViewHolder holder, View view) {
		holder.mViewBack = (LinearLayout) view.findViewById(R.id.viewBack);
		holder.mImageViewAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) view.findViewById(R.id.tvName);
		holder.mTextViewMember = (TextView) view.findViewById(R.id.tvMember);
		holder.mViewSelect = view.findViewById(R.id.cbSelect);
		holder.mViewBack.setOnClickListener(this);
	}

	protected void onUpdateView(ViewHolder holder, Object obj, int position) {
		Group group = (Group) obj;
		// INVISIBLE hides the first row's count but keeps its space, so the name does not shift.
		if(position == 0 && ifHaveRights){
			holder.mTextViewMember.setVisibility(View.INVISIBLE);
		}else{
			holder.mTextViewMember.setVisibility(View.VISIBLE);
		}
		int allCount = group.getTotalCount();
		holder.mTextViewName.setText(group.getName());
		holder.mTextViewMember.setText("("+allCount+")");
		new AvatarHttpPresenter().displayAvatarWithRefreshGroup(mContext,
				group.getId(), holder.mImageViewAvatar,false);
		if (!group.isChecked()) {
			holder.mViewSelect.setBackgroundResource(R.drawable.org_selector_no);
		} else {
			holder.mViewSelect.setBackgroundResource(R.drawable.org_selector_ok);
		}
		
		// onClick forwards this tag, so the listener receives the Group of the tapped row.
		holder.mViewBack.setTag(group);
	}

	@Override
	public void onClick(View v) {
		if (mOnChildViewClickListener != null) {
			mOnChildViewClickListener.onChildViewClicked(v.getTag(),
					v.getId(), v);
		}
	}

	public interface OnMomtentGroupChildViewClickListener {
		void onChildViewClicked(Object tag, int viewId, View button);
	}

	protected static class ViewHolder {
		public LinearLayout mViewBack;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewMember;
		public View mViewSelect;
	}
}
