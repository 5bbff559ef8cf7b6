/*
 * Copies the unread comments into the adapter once at creation and then clears the unread comment
 * dot. The list is therefore a snapshot that later changes do not reach. Tapping a row opens
 * MomentDetailActivity for that comment's moment id, passed as a string.
 */
package com.garbenor.gocom.activity.personal_center.woking_moment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.MomentReplayAdapter;
import com.garbenor.gocom.im.CommentsManager;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.im.MomentsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The new comments and likes on the user's moments, opened from the work circle's "N new" tip.
 * The unread comments are shown once, newest first, and are marked read when the screen opens;
 * a row opens its moment.
 */
public class MomentReplayActivity extends GCBaseActivity implements AdapterView.OnItemClickListener {

	private MomentReplayAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = (ListView) findViewById(R.id.lv);
		mAdapter = new MomentReplayAdapter(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// The list is copied before the comments are marked read, since marking reloads the
		// manager's list without them.
		List<GComment> comments = new ArrayList<GComment>(MomentsManager.getInstance().getUnreadComments());
		mAdapter.replaceAll(comments);
		// Runs after the copy above and before any redraw, so the screen still shows the comments
		// this call marks read.
		CommentsManager.getInstance().clearUnreadCommentDot();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		// The title reuses the same string as the message list.
		baseAttribute.mTitleTextStringId = R.string.message;
		baseAttribute.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, MomentReplayActivity.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof GComment) {
			// The numeric moment id is turned into text for the detail screen.
			MomentDetailActivity.launch(this, String.valueOf(((GComment) item).getM_id()));
		}
	}
}
