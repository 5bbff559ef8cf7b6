/*
 * Renders each department-member row with the department avatar cut to a rounded rectangle and the
 * member's name.
 */
package com.garbenor.gocom.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.utils.BitmapUtil;

public class AdbDepartmemberAdapter extends AdbAdapter<Departmember>{

	public AdbDepartmemberAdapter(Context context) {
		super(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onUpdateView(ViewHolder vh, int position) {
		// The drawable is cast to BitmapDrawable and rounded again on every bind, so
		// avatar_department must resolve to a bitmap drawable.
		vh.mImageViewAvatar.setImageBitmap(BitmapUtil.toRoundRectBitmap(((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.avatar_department)).getBitmap()));
		Departmember departmember = (Departmember)getItem(position);
		vh.mTextViewName.setText(departmember.getName());
	}

}
