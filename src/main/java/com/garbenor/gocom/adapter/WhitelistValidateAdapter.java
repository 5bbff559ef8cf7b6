/*
 * Binds each WhitelistValidate item to a list row that shows an avatar, a display name, the
 * request reason, an accept button and a check box that can be hidden. getView inflates or
 * recycles a row through ViewHolder, tags the accept view and the check box with the current item,
 * then hands off to onUpdateView to fill the row. Clicks on either view reach onClick, which
 * forwards the tagged item, the view id and the view to the OnChildViewClickListener. setIsCheck
 * changes the shared mIsCheck flag that every bound row reads.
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
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.VCardProvider;

public class WhitelistValidateAdapter extends SetBaseAdapter<WhitelistValidate> implements View.OnClickListener{
	protected Context mContext;

	public WhitelistValidateAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Holds the child views that are looked up once when a row is inflated, so a recycled row
	 * reuses them without another findViewById.
	 */
	protected static class ViewHolder {
		public CheckBox mCheckBox;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewValidateInfo;
		public View mViewInfo;
	}

	// 是否显示复选框
	private boolean mIsCheck;//默认false
	// 复选框点击回调
    private OnCheckCallBack mOnCheckCallback;

    // 子view点击监听
    private OnChildViewClickListener mOnChildViewClickListener;
    /**
     * data is the clicked view's tag, which is the row's WhitelistValidate item; what is the view
     * id, so R.id.tvAccept and R.id.cb can be told apart.
     */
    public interface OnChildViewClickListener{
        void onChildViewClicked(Object data , int what, View view);
    }

    // 设置监听
    public void setOnChildViewClickListener(OnChildViewClickListener onChildViewClickListener){
        this.mOnChildViewClickListener = onChildViewClickListener;
    }
    
    // 设置复选框点击监听
    public void setOnCheckCallback(OnCheckCallBack onCheckCallback){
        this.mOnCheckCallback = onCheckCallback;
    }
    
    // 设置显示-隐藏
    public void setIsCheck(boolean isCheck){
        mIsCheck = isCheck;
        // Rebinds the rows on screen so each one re-reads mIsCheck in onUpdateView and shows or
        // hides its check box.
        notifyDataSetChanged();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_validate, null);
			holder = new ViewHolder();
			onSetViewHolder(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Object item = getItem(position);
		// The tag must be refreshed on every bind, because a recycled row would otherwise report
		// the item it showed before. Both the accept view and the check box are tagged, so each
		// click passes its item.
		holder.mViewInfo.setTag(item);
		holder.mCheckBox.setTag(item);
		
		onUpdateView(holder,position);
		return convertView;
	}
	
	protected void onUpdateView(ViewHolder holder, int position){
		WhitelistValidate item = (WhitelistValidate)getItem(position);
        // loadVCard may return null, so both the avatar call and the name choice below check v
        // first.
        GoComVCard v = VCardProvider.getInstance().loadVCard(item.getUserId());
		//设置头像
	    AvatarHttpPresenter presenter = new AvatarHttpPresenter();
	    presenter.displayAvatarWithRefresh(mContext,
	    		item.getUserId(),
	    		v != null ? v.mUsername : null,
	    		null,
	    		holder.mImageViewAvatar,
	    		false);

			// The vCard name is used only when it differs from the user id. If the vCard username
			// equals the user id, for example both are "u1", the row shows item.getFromName()
			// instead.
			if(v != null && !v.mUsername.equals(item.getUserId())){
				holder.mTextViewName.setText(v.mUsername);
			}else{
				holder.mTextViewName.setText(item.getFromName());
			}
		
		holder.mTextViewValidateInfo.setText(item.getReason());
		// Every bind sets the visibility explicitly, so a recycled row never keeps the state from
		// its earlier item.
		holder.mCheckBox.setVisibility(mIsCheck ? View.VISIBLE : View.GONE);
		TextView accept = (TextView) holder.mViewInfo;
		// Only isDone == 1 shows the grey, disabled "accepted" state. Any other value shows the
		// blue accept button.
		if(item.getIsDone() == 1){
			accept.setBackgroundColor(Color.TRANSPARENT);
			accept.setTextColor(Color.parseColor("#b5b5b5"));
			accept.setText(GCApplication.getApplication().getString(R.string.accept_had));
			accept.setEnabled(false);
		}else{
			accept.setBackgroundResource(R.drawable.selector_btn_accept);
			accept.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.login_blue));
			accept.setText(GCApplication.getApplication().getString(R.string.accept));
			// Re-enabling is required because a recycled row may have been disabled by a done item
			// it showed earlier.
			accept.setEnabled(true);
			holder.mViewInfo.setOnClickListener(this);
		}
	}

	protected void onSetViewHolder(ViewHolder holder, View convertView){
		holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb);
		holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
		holder.mTextViewValidateInfo = (TextView) convertView.findViewById(R.id.tvValidateInfo);
		holder.mViewInfo = convertView.findViewById(R.id.tvAccept);
		holder.mViewInfo.setOnClickListener(this);
		holder.mCheckBox.setOnClickListener(this);
		// Keeps the check box from taking focus, so the list row itself can still receive item
		// clicks.
		holder.mCheckBox.setFocusable(false);
	}

	@Override
	public void onClick(View v) {
		if(mOnChildViewClickListener != null){
			// v.getTag() is the item set in getView. It is null only if the view was never bound.
			mOnChildViewClickListener.onChildViewClicked(v.getTag(),v.getId(), v);
		}
	}

}
