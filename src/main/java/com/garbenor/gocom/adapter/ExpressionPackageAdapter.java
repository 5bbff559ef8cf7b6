/*
 * Lists emotion packages with an icon, name, description and a subscribe or unsubscribe button,
 * and reports button clicks to a listener set by the caller. Each row's button area carries its
 * Emotion as the view tag and this adapter as its click handler. onClick can therefore pass the
 * listener the item, the view id and the view without looking up a position. The button's
 * background, label and text colours follow the item's subscribed flag.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.utils.EmotionUtil;
import com.garbenor.view.RoundProgressBar;

public class ExpressionPackageAdapter extends SetBaseAdapter<Emotion> implements View.OnClickListener{
	private Context mContext;
	private String mId;
	private OnChildViewClickListener mOnChildViewClickListener;
	public ExpressionPackageAdapter(Context context) {
		mContext = context;
	}

	public void setId(String id){
		mId=id;
	}

	public void setOnChildViewClickListener(OnChildViewClickListener onChildViewClickListener){
		mOnChildViewClickListener=onChildViewClickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expression_package_item, null);
			holder = new ViewHolder();
			holder.mImageViewIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.mExpressionName = (TextView) convertView.findViewById(R.id.expressionName);
			holder.mDescription = (TextView) convertView.findViewById(R.id.description);
			holder.mProgressLoading = (RoundProgressBar) convertView.findViewById(R.id.pb_loading);
			holder.download= (RelativeLayout)convertView.findViewById(R.id.ll_download);
			holder.tvButton= (TextView)convertView.findViewById(R.id.tv_button);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Emotion item = (Emotion) getItem(position);
		// A null item leaves the recycled row showing whatever it held before.
		if(item != null){
			// onClick passes this tag on as the clicked item, so it is set again on every bind;
			// otherwise a recycled row would report the package it last showed.
			holder.download.setTag(item);
			holder.mExpressionName.setText(item.getName());
			holder.mDescription.setText(item.getDescription());
			String emotionUrl = EmotionUtil.getEmotionUrl(item.getIcon());
			ApplicationPresenter.displayEmotionImage(mContext, emotionUrl, holder.mImageViewIcon);
			// Only the exact string "true" counts as subscribed; null, "false" or any other value
			// gets the subscribe style.
			if("true".equals(item.getSubscribed())){
				holder.download.setBackgroundResource(R.drawable.selector_unsubscribe);
				holder.tvButton.setText("取消");

				ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.selector_unsubscribe_text);
				holder.tvButton.setTextColor(colorStateList);
			}else{
				holder.download.setBackgroundResource(R.drawable.selector_subscribe);
				holder.tvButton.setText("订阅");
				ColorStateList colorStateList = mContext.getResources().getColorStateList(R.color.selector_subscribe_text);
				holder.tvButton.setTextColor(colorStateList);
			}
			holder.download.setOnClickListener(this);
		}
		return convertView;
	}
	/**
	 * 动态创建ColorStateList
	 * */
	private ColorStateList createColorStateList(int normal, int pressed, int focused) {
		// Colors and states are paired by index, and a ColorStateList picks the first state set
		// that the view matches, so pressed wins over focused, which wins over merely enabled.
		int[] colors = new int[] { pressed, focused, normal };
		int[][] states = new int[3][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;

	}

	private static class ViewHolder{
		public ImageView mImageViewIcon;
		public TextView mExpressionName;
		public TextView mDescription;
		public RoundProgressBar mProgressLoading;
		public RelativeLayout download;
		public TextView tvButton;
	}

	/**
	 * Receives clicks on a row's button area; the data argument is the Emotion that getView stored
	 * as the clicked view's tag.
	 */
	public interface OnChildViewClickListener {

		/**
		 *
		 * @param data     item
		 * @param viewId   id of the clicked view
		 * @param v    view
		 */
		void onChildViewClicked(Object data, int viewId, View v);

	}

	@Override
	public void onClick(View v) {
		if (mOnChildViewClickListener != null) {
			// With no listener set, the click is dropped.
			mOnChildViewClickListener.onChildViewClicked(v.getTag(), v.getId(), v);
		}
	}
}
