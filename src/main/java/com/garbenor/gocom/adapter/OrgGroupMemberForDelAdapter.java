/*
 * Builds each group-member row: inflates the member layout, wires the row's child views once per
 * new row, then on every bind shows the member's avatar and name, hides the info, delete,
 * set-manager and is-manager views, and fills the duty line. The delete and set-manager buttons
 * carry the bound User as their tag, and both buttons and the checkbox report clicks to this
 * adapter as their listener.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.VCardProvider;

public class OrgGroupMemberForDelAdapter extends OrgListAdapter<User>{
	
	public OrgGroupMemberForDelAdapter(Context context,OnChildViewClickListener listener) {
		super(context, listener);
	}
	@Override
	protected void onUpdateView(ViewHolder holder, Object obj,int position) {
		
		MemberViewHolder vh = (MemberViewHolder) holder;
		// Tagging the buttons with the row's User lets the click listener tell which member was
		// tapped; the tag is reset on every bind because rows are recycled.
		vh.mViewDelete.setTag(obj);
		vh.mViewSetManager.setTag(obj);
		
		User user = (User) obj;
		
		AvatarHttpPresenter ahp = new AvatarHttpPresenter();
		ahp.displayAvatarWithRefresh(mContext, user.getId(), user.getName(), null, 
				holder.mImageViewAvatar, false);
		
		holder.mTextViewName.setText(user.getName());
		
		// All four optional controls start hidden on every bind, so a recycled row never keeps a
		// button shown for an earlier member.
		holder.mViewInfo.setVisibility(View.GONE);
		vh.mViewDelete.setVisibility(View.GONE);
		vh.mViewSetManager.setVisibility(View.GONE);
		vh.mViewIsManager.setVisibility(View.GONE);
		
		// A duty on the User wins; otherwise the cached vCard's duty is used. If no vCard is
		// cached, tvDepart is hidden.
		if (TextUtils.isEmpty(user.getDuty())) {
			GoComVCard card=VCardProvider.getInstance().loadVCard(user.getId());
			if(card!=null){
				if(TextUtils.isEmpty(card.mDuty)){
					vh.tvDepart.setVisibility(View.GONE);
				}else{
					String duty = card.mDuty;
					// Long vCard duties are cut to 18 characters plus an ellipsis, e.g. a
					// 25-character duty shows as its first 18 characters followed by "...", 21
					// characters in all.
					if (duty.length() > 18) {
						duty = duty.substring(0, 18);
						duty += "...";
					}
					vh.tvDepart.setVisibility(View.VISIBLE);
					vh.tvDepart.setText(duty);
				}
			}else{
				vh.tvDepart.setVisibility(View.GONE);
			}
		}else{
			vh.tvDepart.setVisibility(View.VISIBLE);
			vh.tvDepart.setText(user.getDuty());
		}
	}
	
	@Override
	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_all_group_member, null);
	}
	
	@Override
	protected ViewHolder onCreateViewHolder() {
		return new MemberViewHolder();
	}
	
	@Override
	protected void onSetViewHolder(ViewHolder holder, View view) {
		MemberViewHolder vh = (MemberViewHolder) holder;
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.cb);
		holder.mViewBack = view.findViewById(R.id.viewBack);
		holder.mImageViewAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) view.findViewById(R.id.tvName);
		holder.mViewInfo = view.findViewById(R.id.ivInfo);
		
		holder.mViewInfo.setVisibility(View.GONE);
		holder.mViewInfo.setOnClickListener(this);
		
		// The checkbox is looked up but may be absent from this layout, so it is wired only when
		// found.
		if (holder.mCheckBox != null) {
			holder.mCheckBox.setOnClickListener(this);
			holder.mCheckBox.setFocusable(false);
		}
		
		vh.mViewDelete = view.findViewById(R.id.btnDelete);
		vh.mViewSetManager = view.findViewById(R.id.btnSetGrpManager);
		vh.mViewIsManager = view.findViewById(R.id.ivIsManager);
		
		vh.mViewDelete.setOnClickListener(this);
		vh.mViewSetManager.setOnClickListener(this);
		
		vh.tvDepart=(TextView) view.findViewById(R.id.tvDepart);
	}
	
	private static class MemberViewHolder extends ViewHolder {
		public View mViewDelete;
		public View mViewSetManager;
		public View mViewIsManager;
		public TextView tvDepart;
	}

}
