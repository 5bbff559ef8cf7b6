/*
 * Shows the group list with a title-bar button that launches RecentUserActivity, and opens a
 * group's detail screen when a row is tapped. Loading, search and the letter index come from
 * GroupListBaseActivity; this class sets the title, back button and button image, and clears the
 * shared isRefresh flag before leaving.
 */
package com.garbenor.gocom.activity.address_books;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.activity.message_center.RecentUserActivity;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.utils.SystemUtils;

public class GroupListActivity extends GroupListBaseActivity implements View.OnClickListener{
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		addImageButtonInTitleRight(R.drawable.selector_creategrp);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.group;
		attribute.mAddBackButton =true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		// Launches RecentUserActivity with no preset arguments; the button's image is the
		// create-group drawable set in onCreate.
		RecentUserActivity.launch(this, null, null, null, false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemClick(adapterView, view, position, id);
		Object object = adapterView.getItemAtPosition(position);
		if(object!=null && object instanceof Group){
			// Cleared first so the base class's onResume skips the IM_GetGroup reload when the
			// user returns from the detail screen.
			isRefresh = false;
			Group group = (Group) object;
			GroupDetailActivity.launch(this, group.getId(),group.getName(),group.getIsBig());
		}
		
			
	}

	@Override
	protected View addImageButtonInTitleRight(int resId){
    	ImageButton btn = new ImageButton(this);
    	btn.setBackgroundColor(Color.TRANSPARENT);
    	btn.setImageResource(resId);
    	// The left padding is in raw pixels, while the two sizes passed below are converted from
    	// dip.
    	btn.setPadding(60, 0, 0, 0);
    	addViewInTitleRight(btn,-2,-2,SystemUtils.dipToPixel(this,14), SystemUtils.dipToPixel(this, 11));
    	return btn;
    }

	
	
	
}
