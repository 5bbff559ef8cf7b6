/*
 * A plain ListView with both standard constructors, plus a listener type whose onStartRun receives
 * the list itself; nothing in this class calls that listener.
 */
package com.garbenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of the moment editor; its pull-down listener is told when a pull-down run starts.
 */
public class PulldownableListView extends ListView {

	public PulldownableListView(Context context) {
		super(context);
	}

	public PulldownableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnPullDownListener {

		public void onStartRun(PulldownableListView pulldownableListView);
	}
}
