/*
 * Extends DepartmemberAdapter so that, while mIsLv1Back is set, only department entries
 * (non-users) are counted and returned by position; otherwise the parent's full list is used.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;

import com.garbenor.gocom.improtocol.Departmember;

import java.util.ArrayList;
import java.util.List;

public class OrgDepartmemberAdapter extends DepartmemberAdapter{

	public OrgDepartmemberAdapter(Context context,OrgListAdapter.OnChildViewClickListener clickListener){
		super(context,clickListener);
	}
	
	@Override
	public int getCount() {
		if(mIsLv1Back){
			int cnt = 0;
			for(Departmember d:mListObject){
				if(!d.isUser()){
					cnt++;
				}
			}
			return cnt;
		}
		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Rebuilds the filtered list on every call. Example: with [dept A, user, dept B], position
		// 1 returns dept B.
		if(mIsLv1Back){
			List<Departmember> listDepartmember = new ArrayList<Departmember>();
			for(Departmember d:mListObject){
				if(!d.isUser()){
					listDepartmember.add(d);
				}
			}
			return listDepartmember.get(position);
		}
		return super.getItem(position);
	}

	
	
}
