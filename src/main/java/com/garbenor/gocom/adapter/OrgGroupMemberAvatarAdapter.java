/*
 * Shows group members as avatar tiles with an edit mode that reveals a delete button on each
 * member except the local user. It supplies its own holder subclass and fills it in
 * onSetViewHolder, making the adapter itself the click listener of the info view, the checkbox and
 * the delete button. Each bind sets the bound User as the delete button's tag.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

public class OrgGroupMemberAvatarAdapter extends OrgListAdapter<User>{

	/**
	 * Read on every bind; setIsEdit refreshes all rows so the delete buttons appear or hide
	 * together.
	 */
	private boolean mIsEdit;
	
	public OrgGroupMemberAvatarAdapter(Context context,OrgListAdapter.OnChildViewClickListener clickListener){
		super(context,clickListener);
	}
	
	public void setIsEdit(boolean isEdit){
		mIsEdit = isEdit;
		notifyDataSetChanged();
	}
	
	public boolean isEdit(){
		return mIsEdit;
	}
	
	@Override
	protected void onUpdateView(final ViewHolder viewHolder, final Object object, int index) {
		
		// The cast relies on holders coming from onCreateViewHolder, which here returns
		// MemberViewHolder.
		MemberViewHolder memberHolder = (MemberViewHolder)viewHolder;
		// Reset on every bind so a recycled delete button carries the current row's User.
		memberHolder.mViewDelete.setTag(object);
		
		 User user = (User) object;
		 new AvatarHttpPresenter().displayAvatarWithRefresh(mContext, user.getId(),user.getName(), null,
				viewHolder.mImageViewAvatar, false);
		viewHolder.mTextViewName.setText(user.getName());
		viewHolder.mViewInfo.setVisibility(View.GONE);
        
		viewHolder.mViewBack.setBackgroundColor(0);
		
		if(mIsEdit){
			// The local user never gets a delete button, even in edit mode.
			if(GCApplication.isLocalUser(user.getId())){
				memberHolder.mViewDelete.setVisibility(View.GONE);
			}else{
				memberHolder.mViewDelete.setVisibility(View.VISIBLE);
			}
		}else{
			memberHolder.mViewDelete.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_group_member_avatar, null);
	}

	@Override
	protected ViewHolder onCreateViewHolder() {
		return new MemberViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(ViewHolder holder, View convertView) {
		MemberViewHolder memberHolder = (MemberViewHolder)holder;
		
		// The checkbox may be missing from the layout, hence the null check below; the info view
		// and delete button are used without one.
		holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb);
		holder.mViewBack = convertView.findViewById(R.id.viewBack);
		
		holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		
		holder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
		holder.mViewInfo = convertView.findViewById(R.id.ivInfo);
		holder.mViewInfo.setOnClickListener(this);
		
		if(holder.mCheckBox != null){
			holder.mCheckBox.setOnClickListener(this);
			// Kept unfocusable so the checkbox does not stop the list row from receiving item
			// clicks.
			holder.mCheckBox.setFocusable(false);
			
		}
		
		memberHolder.mViewDelete = convertView.findViewById(R.id.btnDelete);
		
		memberHolder.mViewDelete.setOnClickListener(this);
		
		
	}

	/**
	 * Adds the delete button to the base holder's views.
	 */
	private static class MemberViewHolder extends ViewHolder{
		public View mViewDelete;
	}
	
}
