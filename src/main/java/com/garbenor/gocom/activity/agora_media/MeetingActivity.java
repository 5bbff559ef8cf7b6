/*
 * Hosts the shared MeetingWindowService.meetingView inside parent_lay and records itself in
 * GCApplication.meeting_activity, ignoring the back button.
 */
package com.garbenor.gocom.activity.agora_media;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;

public class MeetingActivity  extends GCBaseActivity{

	LinearLayout parent_lay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GCApplication.meeting_activity = this;
		parent_lay = (LinearLayout) this.findViewById(R.id.parent_lay);
		parent_lay.removeAllViews();
		if (MeetingWindowService.meetingView != null) {
			// A view can have only one parent, so the meeting view is detached from its previous
			// container before being added here.
			if (MeetingWindowService.meetingView.getParent() instanceof ViewGroup) {
				((ViewGroup) MeetingWindowService.meetingView.getParent()).removeView(MeetingWindowService.meetingView);
			}
			parent_lay.addView(MeetingWindowService.meetingView);
			MeetingWindowService.meetingView.setActivity(this);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * Left empty, so Back does not finish the activity.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
}
