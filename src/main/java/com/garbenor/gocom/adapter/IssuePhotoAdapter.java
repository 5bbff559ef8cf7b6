/*
 * Backs a photo picker grid that shows the chosen bitmaps followed by one "add" cell, until
 * MAX_IMAGE_SIZE photos are chosen and the add cell disappears. getCount and isShowAddItem
 * together place the add cell at index size.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;

import java.util.ArrayList;

public class IssuePhotoAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	private Context mContext = null;
	private int MAX_IMAGE_SIZE = 9;
	private ArrayList<Bitmap> photoList;

	public IssuePhotoAdapter(Context context,ArrayList<Bitmap> phoList){
		this.mContext = context;
		this.photoList = phoList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows only the add cell; a full list of 9 shows 9 photos; otherwise e.g. 3
		// photos give 4 cells.
		if(photoList == null){
			return 1;
		}else if(photoList.size() == MAX_IMAGE_SIZE){
			return MAX_IMAGE_SIZE;
		}
		return photoList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
	    if(photoList != null && photoList.size() == MAX_IMAGE_SIZE){
	    	return photoList.get(position);
	    }else if(photoList != null && position-1 >= 0 && position <=photoList.size()){
	    	return photoList.get(position-1);
	    }
	    return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated for every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.issuephoto, null);
		ViewHolder vh = new ViewHolder();
		vh.im = (ImageView)convertView.findViewById(R.id.issuePhoto);
		convertView.setTag(vh);
		if(isShowAddItem(position)){
			vh.im.setImageResource(R.drawable.btn_add_pic);
		}else{
			Bitmap p = photoList.get(position);
		    vh.im.setImageBitmap(p);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView im;
	}

	private boolean isShowAddItem(int position) {
		int size = photoList == null ? 0 : photoList.size();
		// The add cell is the one right after the last photo, e.g. position 3 when 3 photos are
		// chosen; with 9 photos getCount never reaches position 9.
		return position == size ? true : false;
	}

}
