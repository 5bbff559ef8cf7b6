/*
 * Base list adapter whose getView builds a row through overridable steps, binds the shared parts
 * and then calls onUpdateView. Each row's item becomes the tag of its info view and of its
 * checkbox, so onClick can pass the item, with the view's id, to mOnChildViewClickListener. The
 * flag setters refresh the list so that every row is bound again.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;

/**
 * Base adapter for organisation, group and member rows: row recycling, the checkbox mode and the
 * info button; subclasses fill the rest in onUpdateView. Clicks on the info view and the checkbox
 * reach the listener with the row's item.
 */
public abstract class OrgListAdapter<E> extends SetBaseAdapter<E> implements View.OnClickListener {

	protected Context mContext;
	protected boolean mIsLv1Back;
	protected boolean mIsShowInfoBtn;
	protected boolean mIsCheck;

	private OnCheckCallBack mOnCheckCallback;
	private OnChildViewClickListener mOnChildViewClickListener;

	public OrgListAdapter(Context context, OnChildViewClickListener listener) {
		mContext = context;
		mOnChildViewClickListener = listener;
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

	public void setIsCheck(boolean isCheck) {
		// Refreshes only on a real change, so repeated calls with the same value don't rebind
		// every row.
		if (mIsCheck != isCheck) {
			mIsCheck = isCheck;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// The holder is built after the view, whose children it looks up, and is stored as the
			// tag so that a reused row skips all three steps.
			convertView = createConvertView();
			vh = onCreateViewHolder();
			onSetViewHolder(vh, convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Object obj = getItem(position);
		// The item rides on the clickable views as their tag, so onClick, which receives only the
		// view, can still tell which row was tapped.
		vh.mViewInfo.setTag(obj);
		if (vh.mCheckBox != null) {
			vh.mCheckBox.setTag(obj);
			if (mIsCheck) {
				vh.mCheckBox.setVisibility(View.VISIBLE);
				if (mOnCheckCallback != null) {
					// The checked state is taken from the callback on each bind, since a reused
					// checkbox still shows the state of its last row.
					vh.mCheckBox.setChecked(mOnCheckCallback.isCheck(obj));
				}
			} else {
				vh.mCheckBox.setVisibility(View.GONE);
			}
		}
		vh.mViewInfo.setVisibility(mIsShowInfoBtn ? View.VISIBLE : View.GONE);

		onUpdateView(vh, obj, position);
		return convertView;
	}

	protected View createConvertView() {
		return LayoutInflater.from(mContext).inflate(R.layout.adapter_departmember_new, null);
	}

	protected ViewHolder onCreateViewHolder() {
		return new ViewHolder();
	}

	/**
	 * The checkbox is optional: layouts without one show no check mode.
	 */
	protected void onSetViewHolder(ViewHolder holder, View view) {
		holder.mViewBack = view.findViewById(R.id.viewBack);
		holder.mCheckBox = (CheckBox) view.findViewById(R.id.cb);
		holder.mViewTriangle = view.findViewById(R.id.ivTriangle);
		holder.mImageViewAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) view.findViewById(R.id.tvName);
		// The layout must contain ivInfo, since it is used below without a null check.
		holder.mViewInfo = view.findViewById(R.id.ivInfo);

		holder.mViewInfo.setOnClickListener(this);
		if (holder.mCheckBox != null) {
			holder.mCheckBox.setOnClickListener(this);
			// A focusable child in a ListView row stops the row itself from receiving item clicks,
			// so the checkbox is made non-focusable.
			holder.mCheckBox.setFocusable(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnChildViewClickListener != null) {
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}

	protected abstract void onUpdateView(ViewHolder holder, Object obj, int position);

	protected static class ViewHolder {
		public CheckBox mCheckBox;
		public View mViewBack;
		public View mViewTriangle;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public View mViewInfo;
	}

	public interface OnChildViewClickListener {

		public void onChildViewClicked(OrgListAdapter adapter, Object tagObj, int viewid, View view);
	}
}
