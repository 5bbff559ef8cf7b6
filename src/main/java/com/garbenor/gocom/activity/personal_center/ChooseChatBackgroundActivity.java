/*
 * Shows a grid of chat background images, marks the one in use, and saves a new choice when a tile
 * is tapped. onCreate fills the adapter from ChatBackgroundProvider's list of resource ids and its
 * current id. onItemClick saves the tapped id through the provider and hands it to the adapter,
 * which redraws so that tiles with a matching id show the selected marker.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.ChatBackgroundProvider;
import com.garbenor.gocom.activity.GCBaseActivity;

public class ChooseChatBackgroundActivity extends GCBaseActivity implements AdapterView.OnItemClickListener{

	private ChatBgAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setOnItemClickListener(this);
		
		mAdapter = new ChatBgAdapter(this);
		mAdapter.setSelectResId(ChatBackgroundProvider.getCurrentBackgroundResId());
		for(Integer resId : ChatBackgroundProvider.getBackgroundResIds()){
			mAdapter.addItem(resId);
		}
		
		gv.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleTextStringId = R.string.choose_chat_background;

	}
	
	public static void launch(Activity activity){
		Intent it = new Intent(activity,ChooseChatBackgroundActivity.class);
		activity.startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// The item is the adapter's entry at that position; anything that is not an Integer
		// resource id is ignored.
		if(obj != null && obj instanceof Integer){
			Integer resId = (Integer) obj;
			ChatBackgroundProvider.saveBackground(resId);
			// The save happens before the redraw, so the marker follows the choice just stored.
			mAdapter.setSelectResId(resId);
		}
	}
	
	private static class ChatBgAdapter extends SetBaseAdapter<Integer>{
		
		private Context mContext;
		
		/**
		 * Holds 0 until setSelectResId is first called.
		 */
		private int mSelectResId;
		
		public ChatBgAdapter(Context context){
			mContext = context;
		}
		
		/**
		 * notifyDataSetChanged makes the visible tiles rebind through getView, which moves the
		 * marker to the new id.
		 */
		public void setSelectResId(int resId){
			mSelectResId = resId;
			notifyDataSetChanged();
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is passed in; its two child views
			// are cached in a ViewHolder tag so reused rows skip the findViewById lookups.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_chatbg, null);
				viewHolder = new ViewHolder();
				viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.mViewSelected = convertView.findViewById(R.id.viewSelected);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			int resId = (Integer) getItem(position);
			Glide.with(mContext).load(Integer.valueOf(resId)).into(viewHolder.mImageView);
			// Visibility is set in both branches because a recycled row may still show the marker
			// from its previous position.
			if(mSelectResId == resId){
				viewHolder.mViewSelected.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mViewSelected.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		private static class ViewHolder{
			public ImageView mImageView;
			public View mViewSelected;
		}
	}

}
