/*
 * Hosts the address book list as an embedded child activity. onCreate starts AddressBooksActivity
 * with filterType "filterOrg" through the local activity manager and adds its decor view to the
 * container layout. The static group and container references are set on create and cleared on
 * destroy, so other code sees them only while this host is alive.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.garbenor.gocom.activity.MainActivity;

public class AddressBooksNewActivity extends ActivityGroup {
	public static ActivityGroup group;
	public static LinearLayout container;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.group = this;
		this.setContentView(R.layout.activity_addressbooksnew);
		Appsee.start("test");
		Appsee.startScreen("AddressBooksNewActivity");
		this.container = (LinearLayout) findViewById(R.id.container);
		Intent i = new Intent(this,AddressBooksActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		i.putExtra("filterType", "filterOrg");
		// Starts the child under the id "AddressBooksActivity"; its window is what gets embedded.
		Window subActivity =this.group.getLocalActivityManager().startActivity("AddressBooksActivity", i);  
		View view = subActivity.getDecorView();   
		container.addView(view);  
	}
	
	@Override
	public void onBackPressed() {
		// When finishSource is 1 the back press is ignored; otherwise it goes to the current
		// child.
		if(MainActivity.finishSource!=1){
			this.group.getLocalActivityManager().getCurrentActivity().onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Appsee.startScreen("AddressBooksNewActivity");
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		group = null;
		container = null;
	}
	
}
