/*
 * Shared list-row adapter. getView inflates one row layout and caches its child views in a
 * ViewHolder stored as the row's tag. It then applies the checkbox mode flags and hands the row to
 * the subclass's onUpdateView, which fills in the content. The clickable children are tagged with
 * the row's item, so onClick can pass that item, the view id and the view to the registered child
 * listener. Each of the three flag setters calls notifyDataSetChanged so that visible rows redraw
 * in the new mode.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;

public abstract class AdbAdapter<T> extends SetBaseAdapter<T> implements View.OnClickListener{
	
	/**
	 * Filled once per inflated row by onSetViewHolder, so recycled rows skip the findViewById
	 * lookups.
	 */
	protected static class ViewHolder{
		public CheckBox mCheckBox;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mSearchResult;
		public TextView mSearchContent;
		public TextView mSearchCount;		
		public TextView mTextViewDepart;
		public View mViewInfo;
		public TextView mViewSearchTime;
		public TextView big_tv;
		public TextView supplier_tv;
		public View mViewLine;
	}

	/**
	 * Receives the item tagged on the clicked child as data, plus that child's id, so one listener
	 * can tell the info view from the checkbox.
	 */
	public interface OnChildViewClickListener{
		public void onChildViewClicked(Object data, int viewid,View v);
	}
	
	private OnChildViewClickListener mOnChildViewClickListener;
	private OnCheckCallBack mOnCheckCallback;
	/**
	 * When true, rows show the checkbox and take its checked state from mOnCheckCallback.
	 */
	private boolean mIsCheck;
	private boolean mNoClick;//控制能否取消选择
	/**
	 * When true, the checkbox becomes unclickable and unchecked with the ok-deny background;
	 * mNoClick is applied after it, so if both are set, the no-deny background is the one shown.
	 */
	private boolean mNoChange;
	protected Context mContext;

	public AdbAdapter(Context context){
		mContext = context;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener l){
		mOnChildViewClickListener = l;
	}
	
	public void setOnCheckCallback(OnCheckCallBack callback){
		mOnCheckCallback = callback;
	}

	
	public void setIsCheck(boolean isCheck){
		mIsCheck = isCheck;
		notifyDataSetChanged();
	}
	
	public void setNoClick(boolean noClick){
		mNoClick = noClick;
		notifyDataSetChanged();
	}
	
	public void setNoChange(boolean noChange){
		mNoChange = noChange;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// holder kept in its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_adb,null);
			vh = new ViewHolder();
			onSetViewHolder(vh,convertView);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		// The tags must be reset on every bind, because a recycled row still carries the previous
		// item and a click would otherwise report the wrong data.
		Object t = getItem(position);
		vh.mViewInfo.setTag(t);
		vh.mCheckBox.setTag(t);
		vh.mTextViewName.setTag(t);
		if(mIsCheck){
			vh.mCheckBox.setVisibility(View.VISIBLE);
			// Without a callback, a recycled checkbox keeps whatever checked state it last had.
			if(mOnCheckCallback != null){
				vh.mCheckBox.setChecked(mOnCheckCallback.isCheck(t));
			}
			// The white background is not reset in the else branch, so a recycled row keeps it.
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}else{
			vh.mCheckBox.setVisibility(View.GONE);
		}
		if(mNoChange){
			vh.mCheckBox.setClickable(false);
			vh.mCheckBox.setChecked(false);
			vh.mCheckBox.setBackgroundResource(R.drawable.org_selector_ok_deny);
		}
		if(mNoClick){
			//如果不能再次选择
			vh.mCheckBox.setClickable(false);
			vh.mCheckBox.setChecked(false);
			vh.mCheckBox.setBackgroundResource(R.drawable.org_selector_no_deny);
		}
		onUpdateView(vh,position);
		return convertView;
	}
	
	protected void onSetViewHolder(ViewHolder holder,View convertView){
		holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.cb);
		holder.mImageViewAvatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
		holder.mSearchResult = (TextView)convertView.findViewById(R.id.search_result);
		holder.mSearchContent = (TextView)convertView.findViewById(R.id.tvSearchContent);
		holder.mSearchCount = (TextView)convertView.findViewById(R.id.tvSearchCount);
		holder.mTextViewDepart = (TextView)convertView.findViewById(R.id.tvDepart);
		holder.mViewInfo = convertView.findViewById(R.id.ivInfo);
		holder.mViewSearchTime = (TextView)convertView.findViewById(R.id.ivSearchTime);
		holder.big_tv = (TextView) convertView.findViewById(R.id.big_tv);
		holder.supplier_tv = (TextView) convertView.findViewById(R.id.supplier_tv);
		// Only the info view and the checkbox forward clicks; the name view is tagged but gets no
		// listener here.
		holder.mViewInfo.setOnClickListener(this);
		holder.mCheckBox.setOnClickListener(this);
		// Not focusable, so the checkbox does not take focus away from the list row itself.
		holder.mCheckBox.setFocusable(false);
		// The department line starts hidden; subclasses that need it make it visible in
		// onUpdateView.
		holder.mTextViewDepart.setVisibility(View.GONE);
		holder.mViewLine = convertView.findViewById(R.id.view_line);
	}
	
	@Override
	public void onClick(View v) {
		if(mOnChildViewClickListener != null){
			mOnChildViewClickListener.onChildViewClicked(v.getTag(), v.getId(),v);
		}
	}

	/**
	 * Called at the end of every getView, after the tags and checkbox state are set, to fill in
	 * the row's content for that position.
	 */
	protected abstract void onUpdateView(ViewHolder vh,int position);
}
