/*
 * Lists map points of interest, each row showing the item's title, its snippet as an address line
 * when one exists, and a selection mark when the wrapper's flag is set. Rows are recycled through
 * a holder kept in the view's tag.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.POIItemWrap;
import com.garbenor.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

public class POIListAdapter extends BaseAdapter {
	private List<POIItemWrap> poiList=new ArrayList<POIItemWrap>();
	private Context context;

	public POIListAdapter(Context context) {

		this.context = context;
	}
	/**
	 * The given list becomes the backing list itself, so later appendPoiList or clearList calls
	 * change the caller's list too.
	 */
	public void setPoiList(List<POIItemWrap> poiList) {
		this.poiList = poiList;
		this.notifyDataSetChanged();
	}
	public void appendPoiList(List<POIItemWrap> poiList) {
		this.poiList.addAll(poiList);
		this.notifyDataSetChanged();
	}
	/**
	 * Unlike the other setters this does not notify the list, so rows change only on the next
	 * notifyDataSetChanged.
	 */
	public void clearList(){
		this.poiList.clear();
	}
	@Override
	public int getCount() {

		return poiList.size();
	}

	@Override
	public Object getItem(int position) {

		return poiList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.poi_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.pointName = (TextView) convertView
					.findViewById(R.id.point_name);
			viewHolder.pointAddress = (TextView) convertView
					.findViewById(R.id.point_address);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.select_img);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Binding is skipped for an empty list, leaving the recycled row as it was.
		if (poiList.size() > 0) {

			viewHolder.pointName.setText(poiList.get(position).getItem()
					.getTitle());


			String snippet=poiList.get(position).getItem().getSnippet();

			if(AMapUtil.IsEmptyOrNullString(snippet)){

				viewHolder.pointAddress.setVisibility(View.GONE);
			}else{
				viewHolder.pointAddress.setVisibility(View.VISIBLE);
				viewHolder.pointAddress.setText(snippet);
			}
			if (poiList.get(position).isFlag()) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the mark's space, so titles stay aligned
				// whether or not a row is selected.
				viewHolder.imageView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView pointName;
		TextView pointAddress;
		ImageView imageView;

	}
}
