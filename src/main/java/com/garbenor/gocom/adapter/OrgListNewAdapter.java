/*
 * Base list adapter for organisation rows that recycles row views and applies the state shared by
 * every row before handing off to a subclass. getView creates a row only when no convert view is
 * given, calling createConvertView, onCreateViewHolder and onSetViewHolder in that order, and
 * stores the holder as the view's tag. It then sets the check mode, selection highlight and
 * info-button visibility, and finally calls onUpdateView so the subclass can fill in or override
 * those settings. Clicks on the info view and checkbox come back to onClick, which forwards the
 * tagged row item and view id to the OnChildViewClickListener.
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
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.Departmember;

public abstract class OrgListNewAdapter<E> extends SetBaseAdapter<E> implements View.OnClickListener{
	
	public static int TAG_KEY_ADAPTER = 1;
	
	protected Context mContext;
	protected boolean mIsLv1Back;
	protected boolean mIsShowInfoBtn;
	protected boolean mIsCheck;
	protected Object mSelectItem;
	
	private OnCheckCallBack mOnCheckCallback;
	private OnChildViewClickListener mOnChildViewClickListener;
	
	public OrgListNewAdapter(Context context,OnChildViewClickListener listener){
		mContext = context;
		mOnChildViewClickListener = listener;
	}
	
	/**
	 * Storing the selected item and refreshing redraws every visible row, so the old highlight is
	 * cleared and the new one applied in one pass.
	 */
	public void setSelectItem(Object obj) {
		mSelectItem = obj;
		notifyDataSetChanged();
	}
	
	public Object getSelectItem() {
		return mSelectItem;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener l) {
		mOnChildViewClickListener = l;
	}
	
	public void setOnCheckCallback(OnCheckCallBack callback) {
		mOnCheckCallback = callback;
	}
	
	public void setIsLv1Back(boolean is) {
		mIsLv1Back = is;
		notifyDataSetChanged();
	}
	
	public void setShowInfoBtn(boolean b) {
		mIsShowInfoBtn = b;
		notifyDataSetChanged();
	}
	
	/**
	 * Refreshes only when the mode actually changes, avoiding a redraw for repeated calls with the
	 * same value.
	 */
	public void setIsCheck(boolean isCheck) {
		if (mIsCheck != isCheck) {
			mIsCheck = isCheck;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = createConvertView();
			vh = onCreateViewHolder();
			onSetViewHolder(vh, convertView);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}

		Object obj = getItem(position);

		// The row item is written to the info view's and checkbox's tags on every bind, since
		// recycled rows would otherwise report the previous item to onClick.
		vh.mViewInfo.setTag(obj);
		
		if (vh.mCheckBox != null) {
			vh.mCheckBox.setTag(obj);
			if (mIsCheck) {
				vh.mCheckBox.setVisibility(View.VISIBLE);
				if (mOnCheckCallback != null) {
					boolean isCheck = mOnCheckCallback.isCheck(obj);
					vh.mCheckBox.setChecked(isCheck);
				}
			}else {
				vh.mCheckBox.setVisibility(View.GONE);
			}
		}
		
		// Selection matching depends on type: any PluginItem row is highlighted when the selection
		// is a PluginItem, while a Departmember row is highlighted only when both id and domain
		// equal the selected one's; every other case gets black text on a transparent background.
		// Because getClass().equals is used, subclasses of either type never match.
		if (mSelectItem != null) {
			if (mSelectItem.getClass().equals(RootOrgAdapter.PluginItem.class)
					&& obj.getClass().equals(RootOrgAdapter.PluginItem.class)) {

				vh.mViewBack.setBackgroundResource(R.drawable.multilevel_selected_190);
				vh.mTextViewName.setTextColor(Color.WHITE);
				
			}else if (obj.getClass().equals(Departmember.class)
					&& mSelectItem.getClass().equals(Departmember.class)) {
				Departmember dm = (Departmember) obj;
				Departmember ds = (Departmember) mSelectItem;
				if (dm.getId().equals(ds.getId())
						&& dm.getDomain().equals(ds.getDomain())) {
					vh.mViewBack.setBackgroundResource(R.drawable.multilevel_selected_190);
					vh.mTextViewName.setTextColor(Color.WHITE);
				}else {
					vh.mTextViewName.setTextColor(Color.BLACK);
					vh.mViewBack.setBackgroundColor(GCApplication.getApplication().getResources().getColor(R.color.transparent));
				}

			}else{
				vh.mTextViewName.setTextColor(Color.BLACK);
				vh.mViewBack.setBackgroundColor(GCApplication.getApplication().getResources().getColor(R.color.transparent));
			}
		}else {
			vh.mTextViewName.setTextColor(Color.BLACK);
			vh.mViewBack.setBackgroundColor(GCApplication.getApplication().getResources().getColor(R.color.transparent));
		}
		
		if (mIsShowInfoBtn) {
			vh.mViewInfo.setVisibility(View.VISIBLE);
		}else {
			vh.mViewInfo.setVisibility(View.GONE);
		}
		
		// Called last so the subclass sees, and may change, the visibility and colours set above.
		onUpdateView(vh, obj,position);

		return convertView;
	}
	
	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_departmember_new, null);
	}
	
	protected ViewHolder onCreateViewHolder() {
		return new ViewHolder();
	}
	
	protected void onSetViewHolder(ViewHolder holder, View view) {
		holder.mViewBack = view.findViewById(R.id.viewBack);
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.cb);
		holder.mViewTriangle = view.findViewById(R.id.ivTriangle);
		holder.mImageViewAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) view.findViewById(R.id.tvName);
		holder.mTextViewTitle = (TextView) view.findViewById(R.id.tvTitle);
		holder.mTextViewMember = (TextView) view.findViewById(R.id.tvMember);
		holder.supplier_tv = (TextView) view.findViewById(R.id.supplier_tv);
		holder.mViewInfo = view.findViewById(R.id.ivInfo);
		
		holder.mViewInfo.setOnClickListener(this);
		holder.mCheckBox.setOnClickListener(this);
		holder.mCheckBox.setFocusable(false);
	}
	
	@Override
	public void onClick(View v) {
		if (mOnChildViewClickListener != null) {
			mOnChildViewClickListener.onChildViewClicked(OrgListNewAdapter.this, v.getTag(), v.getId(), v);
		}
	}
	
	protected abstract void onUpdateView(ViewHolder holder, Object obj,int position);
	
	protected static class ViewHolder {
		public CheckBox mCheckBox;
		public View mViewBack;
		public View mViewTriangle;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewTitle;
		public TextView mTextViewMember;
		public TextView supplier_tv;
		public View mViewInfo;
	}
	
	public interface OnChildViewClickListener {
		
		public void onChildViewClicked(OrgListNewAdapter adapter,Object tagObj,int viewid,View view);
	}

}
