/*
 * Shows photos from a list of image URLs, one ImageView per entry, loading each through
 * ApplicationPresenter.displayCommonImage. The adapter keeps a reference to the caller's list, so
 * its count and images follow later changes to that list.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.presenter.ApplicationPresenter;

import java.util.ArrayList;

public class MomentDetailPhotoAdapter extends BaseAdapter{
	private ArrayList<String> photoList;
	private LayoutInflater inflater = null;
	private Context mContext = null;
	
	public MomentDetailPhotoAdapter(Context c,ArrayList<String> list){
		this.mContext = c;
		this.photoList = list;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the URL; getView reads the URL from photoList directly.
		return position ;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// The ImageView is inflated and cached only when no recycled row is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dynamic_photoiv, null);
			viewHolder = new ViewHolder();
			viewHolder.im = (ImageView) convertView.findViewById(R.id.dynamicPhoto);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ApplicationPresenter.displayCommonImage(mContext, photoList.get(position), viewHolder.im);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder{
		ImageView im;
	}
}
