/*
 * Fills in the user's name and avatar and sets the work-circle dot on every resume, and again
 * whenever a matching event finishes. The dot shows when the per-user "momentdot" preference is
 * set or when MomentsManager counts any unread comment. Both sources are read fresh each time, so
 * updateMomentDot keeps no state of its own. onClick maps each row's view id to the screen it
 * opens.
 */
package com.garbenor.gocom.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.personal_center.PersonalInformationActivity;
import com.garbenor.gocom.activity.personal_center.SystemSetActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

/**
 * 我的 (the main screen's last tab): the user's own card opening the profile, the work circle
 * (with a dot for new moments or comments), the settings, switching the enterprise domain (when
 * ui_switch_domain allows it) and the about page.
 */
public class MineActivity extends GCBaseActivity implements View.OnClickListener {

	private ImageView mAvatar;
	private TextView mName;
	private View mMomentDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAvatar = (ImageView) findViewById(R.id.mine_avatar);
		mName = (TextView) findViewById(R.id.mine_name);
		mMomentDot = findViewById(R.id.mine_moment_dot);
		findViewById(R.id.mine_info).setOnClickListener(this);
		findViewById(R.id.mine_moment).setOnClickListener(this);
		findViewById(R.id.mine_setting).setOnClickListener(this);
		findViewById(R.id.mine_about).setOnClickListener(this);
		View domains = findViewById(R.id.mine_domains);
		domains.setOnClickListener(this);
		// The domain row is hidden, not just disabled, unless the config value equals "true".
		domains.setVisibility(AppConfig.getUi_switch_domain().equals("true") ? View.VISIBLE : View.GONE);
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.UnreadNewMonent);
		addAndManageEventListener(EventCode.ClearUnreadNewMonentDot);
		addAndManageEventListener(EventCode.Comments_Changed);
		addAndManageEventListener(EventCode.ClearUnreadCommentDot);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.tab_mine;
	}

	@Override
	protected void onResume() {
		super.onResume();
		showSelf();
		updateMomentDot();
	}

	private void showSelf() {
		String name = GCApplication.getLocalUserName();
		mName.setText(name);
		// The avatar is looked up by the local user's id, and the name is passed along with it.
		new AvatarHttpPresenter().displayAvatarWithRefresh(this, GCApplication.getLocalUser(), name, null, mAvatar, false);
	}

	private void updateMomentDot() {
		// The key is the local user id followed by "momentdot", e.g. user "u1" reads
		// "u1momentdot"; a missing value counts as false.
		boolean newMoment = (Boolean) SharedPreferenceManager.getSPValue(null, GCApplication.getLocalUser() + "momentdot", false);
		// Either source alone is enough to show the dot; it hides only when the flag is false and
		// the count is 0.
		boolean show = newMoment || MomentsManager.getInstance().getUnreadCommentsTotalCount() > 0;
		mMomentDot.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mine_info) {
			PersonalInformationActivity.launch(this);
		} else if (id == R.id.mine_moment) {
			MomentActivity.launch(this, null, null);
		} else if (id == R.id.mine_setting) {
			SystemSetActivity.launch(this);
		} else if (id == R.id.mine_domains) {
			MyDoMainsActivity.launch(this);
		} else if (id == R.id.mine_about) {
			AboutGoComActivity.launch(this);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_LoadVCard) {
			// Only successful loads of the local user's own card trigger a redraw; cards loaded
			// for other users are ignored.
			if (event.isSuccess() && GCApplication.isLocalUser((String) event.getParamAtIndex(0))) {
				showSelf();
			}
		} else if (code == EventCode.UnreadNewMonent || code == EventCode.ClearUnreadNewMonentDot
				|| code == EventCode.Comments_Changed || code == EventCode.ClearUnreadCommentDot) {
			// MainActivity keeps the "momentdot" flag for the new moments.
			updateMomentDot();
		}
	}
}
