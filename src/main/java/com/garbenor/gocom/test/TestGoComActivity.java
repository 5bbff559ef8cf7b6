/*
 * Screen with a version label: a click shows a toast and pushes an APP_Updata event. When that
 * event finishes, onEventRunEnd prints the returned Sys object as XML to standard output. The
 * event listener is added in onCreate and removed in onDestroy, so results only reach a live
 * screen.
 */
package com.garbenor.gocom.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.utils.ToastManager;

public class TestGoComActivity extends GCBaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.app_version_tv).setOnClickListener(this);
		// Without this registration, onEventRunEnd would never see the APP_Updata result pushed by
		// the click handler.
		addAndManageEventListener(EventCode.APP_Updata);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.setup_about;
	}
	
	public static void launch(Activity activity){
		Intent intent = new Intent(activity, TestGoComActivity.class);
		// If this screen is already in the task, the activities above it are closed and that
		// instance is reused instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.app_version_tv) {
			ToastManager.getInstance(this).show("开始检查当前版本");
			mEventManager.pushEvent(EventCode.APP_Updata);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.APP_Updata){
			// Expects the event handler to put a Sys object at return index 0; any other type
			// there makes the cast throw.
			Sys sys = (Sys) event.getReturnParamAtIndex(0);
			System.out.println(sys.toXML());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeEventListener(EventCode.APP_Updata);
	}
}
