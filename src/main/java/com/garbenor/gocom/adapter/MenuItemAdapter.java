/*
 * Shows menu entries as single TextViews, each entry holding an id and a string resource id.
 * Entries can be inserted at an index, found or removed by id, and every lookup scans the list and
 * stops at the first matching id.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;

public class MenuItemAdapter extends SetBaseAdapter<MenuItemAdapter.MenuItem>{
	private Context mContext;
	public MenuItemAdapter(Context context){
		super();
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView)convertView;
		if(tv == null){
			tv = (TextView)(LayoutInflater.from(mContext).inflate(R.layout.textview_menuitem, null));
		}
		MenuItem i = (MenuItem) getItem(position);
		// mTextStringId is an int, so setText treats it as a string resource id.
		tv.setText(i.mTextStringId);
		return tv;
	}
	
	public void addItem(int position,MenuItem i){
		mListObject.add(position, i);
	}
	
	public void removeItem(int id){
		for (MenuItem item : mListObject) {
			if(item.getId() == id){
				// The break exits the loop right after the removal, so the for-each never advances
				// over the changed list and only the first item with this id is removed.
				mListObject.remove(item);
				break;
			}
		}
	}
	
	public MenuItem getMenuItem(int id){
		for(MenuItem item : mListObject){
			if(item.getId() == id){
				return item;
			}
		}
		return null;
	}
	
	public static class MenuItem{
		private final int mId;
		private final int mTextStringId;
		
		public MenuItem(int id,int textStringId){
			mId = id;
			mTextStringId = textStringId;
		}
		
		public int getId(){
			return mId;
		}
	}
}
