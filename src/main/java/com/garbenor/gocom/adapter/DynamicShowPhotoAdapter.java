/*
 * Shows a grid of photos, one per string in the list, each loaded by Glide into a recycled image
 * cell with a loading placeholder and a failure image. The constructor also initialises the
 * Universal Image Loader singleton with the app's configuration before any cell is drawn.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gocom.zhixuntong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DynamicShowPhotoAdapter extends BaseAdapter {

	private ArrayList<String> photoList;
	private LayoutInflater inflater = null;
	private Context mContext = null;
	private ImageLoader imageLoade;
	private GridView gridView;

	/**
	 * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged
	 * before the grid shows the change.
	 */
	public DynamicShowPhotoAdapter(Context context,ArrayList<String> arrayList,GridView gridView) {
		mContext  = context;
		photoList = arrayList;
		inflater = LayoutInflater.from(context);
		imageLoade = ImageLoader.getInstance();
		imageLoade.init(com.garbenor.utils.ImageLoader.getImageLoaderConfiguration(mContext));
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}
	

	@Override
	public Object getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row's id is its position, so ids move with the items if the list is reordered.
		return position ;

	}
	

	private class ViewHolder{
		ImageView im;
	}
	
   

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dynamic_photoiv, null);
			viewHolder = new ViewHolder();
			viewHolder.im = (ImageView) convertView.findViewById(R.id.dynamicPhoto);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Glide ties each request to its image view, so a recycled cell's earlier load gives way
		// to the photo for this position.
		Glide.with(viewHolder.im.getContext()).load(photoList.get(position)).placeholder(R.drawable.ic_picture_loading).error(R.drawable.ic_picture_loadfailed).into(viewHolder.im);
		return convertView;
	}



}
