/*
 * Lists groups as text rows from the adapter_group layout, each showing its name and total member
 * count with the avatar hidden.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.Group;

public class OrgGroupAdapter extends OrgListAdapter<Group> {
	
	public OrgGroupAdapter(Context context,OrgListAdapter.OnChildViewClickListener clickListener){
		super(context,clickListener);
	}

	@Override
	protected void onUpdateView(final ViewHolder viewHolder, final Object object, int index) {
		viewHolder.mImageViewAvatar.setVisibility(View.GONE);
		 Group departmember = (Group) object;
		int totalCount = departmember.getTotalCount();
		
		// Example: a group named "Team" with a total of 8 shows "Team(8)".
		viewHolder.mTextViewName.setText(departmember.getName()+"("+totalCount+")");
	}
	
	@Override
	protected View createConvertView(){
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_group, null);
	}
}
