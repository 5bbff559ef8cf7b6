/*
 * UserAvatar data is held in avatarList, and viewsHolderList records the cell last built for each
 * position. muteImage posts a message to mHandler. Because mHandler is built with the no-Looper
 * Handler constructor, it runs on the thread that created the adapter. There it finds the recorded
 * cell's ImageView and calls CommonUtils.mutableDrawable with 1 to grey it or 0 to restore it.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of call participants' avatars. It keeps the latest view built for each position so muteImage
 * can grey or restore that avatar later.
 */
public class VoiceAvatarAdapter extends BaseAdapter {
	private List<UserAvatar> avatarList = new ArrayList<UserAvatar>();
	/**
	 * Indexed by position. A slot is written only when getView binds that position.
	 */
	private ArrayList<View> viewsHolderList = new ArrayList<View>();
	private Context context;
	private int cellWidth = 0 ;
	
	public VoiceAvatarAdapter(Context cn) {
		this.context = cn;
	}

	public void setCellWidth(int width){
		this.cellWidth = width;
	}
	
	public void setListForGridView(List<UserAvatar> list) {
		// The caller's list is stored by reference, so appendPoiList and clearList then change
		// that same list.
		avatarList = list;
		notifyDataSetChanged();
	}

	public void appendPoiList(List<UserAvatar> avts) {
		this.avatarList.addAll(avts);
		notifyDataSetChanged();
	}
	
	/**
	 * No notifyDataSetChanged here, so the grid keeps showing old cells until something else
	 * refreshes it.
	 */
	public void clearList(){
		this.avatarList.clear();
	}
	

	@Override
	public int getCount() {
		return avatarList.size();
	}

	@Override
	public Object getItem(int position) {
		return avatarList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so a fresh cell is inflated on every call.
		View view = LayoutInflater.from(context).inflate(R.layout.voice_avatar_cell, null);
		// Only a call whose position equals the parent's current child count binds data and
		// records the view. Any other call returns an unbound cell.
		if (parent.getChildCount() == position) {
			UserAvatar ua = avatarList.get(position);
			ImageView imgv = (ImageView) view.findViewById(R.id.avatar_image);
			new AvatarHttpPresenter().displayAudioCircleAvatarImage(this.context, ua.getGocomId(), ua.getName(), imgv,true);
			TextView name = (TextView) view.findViewById(R.id.avatar_name);
			name.setText(ua.getName());
			
			//如果对应用户处于离线状态，将他的头像变为灰色
			String mute = ua.getMute();
			// Only a drawable that is already set when the presenter call returns can be greyed
			// here.
			if(mute!=null && mute.equals("offline")){
				if (imgv.getDrawable()!=null) {
					CommonUtils.mutableDrawable(imgv.getDrawable(), 1);
				}				
			}
			// add at an index throws if the index is past the end, so positions must first arrive
			// in order. For example, with size 2, position 2 is appended, while position 3 would
			// throw IndexOutOfBoundsException.
			if (position < viewsHolderList.size()) {
				viewsHolderList.set(position, view);
			} else {
				viewsHolderList.add(position, view);
			}
		}
		return view;
	}
	
	private static final int ALTERNATE_IMAGE = 8001;
	/** 处理头像变灰或恢复 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			// obj carries the boxed position and arg1 carries the grey flag. A position with no
			// recorded cell is ignored.
			if (msg.what == ALTERNATE_IMAGE) {
				int pos = (Integer) msg.obj;
				int off = msg.arg1;
				if(pos<viewsHolderList.size()){
					ImageView mImageView = (ImageView)(viewsHolderList.get(pos)).findViewById(R.id.avatar_image) ;
					Drawable drawable = mImageView.getDrawable();
					if (drawable != null) {
						CommonUtils.mutableDrawable(drawable, off);
					}
				}
			}
			return true;
		}
	});
	/**
	 * 设置指定位置的头像是否变灰
	 */
	public void muteImage(int position,boolean off) {
		// Before any cell has been recorded, the request is dropped rather than queued.
		if(this.viewsHolderList.size()==0){
			return;
		}
		Message msg = mHandler.obtainMessage(ALTERNATE_IMAGE);
		msg.obj = position;
		// true maps to 1, the same value getView uses to grey an offline participant.
		if(off){
			msg.arg1 = 1;
		}else{
			msg.arg1 = 0;
		}
		mHandler.sendMessage(msg);
	}

}
