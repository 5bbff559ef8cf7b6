/*
 * Renders department rows in the shared layout. The avatar is hidden, the department name is shown
 * with the first search word highlighted, and the department's full path goes on the second line.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.Depart;
import com.garbenor.utils.StringUitls;

public class AdbDepartAdapter extends AdbAdapter<Depart> {

	public AdbDepartAdapter(Context mContext) {
		super(mContext);
	}
	
	protected String mKey = "";
	protected String name = "";
	protected String fullpath;
	protected boolean mIsShowLine = true;
	/**
	 * name, fullpath and depert are overwritten on each bind, so they only hold the last row
	 * drawn.
	 */
	protected Depart depert;
	
	/**
	 * 设置搜索详情信息
	 * @param key
	 * @param IsShowLine
	 */
	public void setSearchChatHistoryContent(String key,boolean IsShowLine){
		mKey = key;
		mIsShowLine = IsShowLine;
	}
	
	protected String firstKey = "";
	@Override
	protected void onUpdateView(ViewHolder vh, int position) {
		depert = (Depart)getItem(position);
		name = depert.getName();
		fullpath = depert.getFullpath();
		vh.mImageViewAvatar.setVisibility(View.GONE);
		vh.mTextViewDepart.setVisibility(View.VISIBLE);
		if (mIsShowLine) {
			vh.mViewLine.setVisibility(View.VISIBLE);
		} else {
			vh.mViewLine.setVisibility(View.GONE);
		}
		// The search styling is applied only when a key is set and is never reverted here.
		if (!TextUtils.isEmpty(mKey)) {
			vh.mTextViewName.setTextColor(mContext.getResources().getColor(
					R.color.search_black));
			vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			vh.mTextViewDepart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		// With a multi-word key, only the text before the first space is highlighted; e.g. the key
		// "sales east" highlights "sales".
		if(!TextUtils.isEmpty(mKey) && mKey.contains(" ")){
			firstKey = mKey.split(" ")[0];
		}else{
			firstKey = mKey;
		}
		vh.mTextViewName.setText(Html.fromHtml(StringUitls.getAllColorText(firstKey, name)));
		vh.mTextViewDepart.setText(fullpath);
	}

}
