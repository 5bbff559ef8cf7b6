/*
 * Screen where a group manager approves or rejects a join request, either one user's application
 * or an invitation that brings in several members. The request data comes from intent extras. A
 * value stored in shared preferences decides the mode: when it is present, the page is in invite
 * mode and shows an avatar grid of the invited members. Approve and Reject do not act at once.
 * First they push IM_GetGroupInfo with an "approve" or "reject" flag. When that lookup returns and
 * confirms the local user manages the group, the page pushes REQUEST_APPROVED or REQUEST_REJECTED.
 * When that result arrives, the page notifies the message list and closes.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gocom.zhixuntong.R;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.CheckGroupAvatarAdapter;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.GroupMember;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class CheckRequestGroupActivity extends GCBaseActivity implements AdapterView.OnItemClickListener
{
	private String groupId;
	private String groupName;
	private String userId;
	private String userName;
	private String msgIdOfSever;
	/**
	 * Starts true, so buttons work before the IM_IsSelfInGroup reply arrives. The reply for this
	 * groupId then sets it.
	 */
	private boolean isIngroup = true;
	
	@BindView(R.id.avatar)
	ImageView applyAvatar;// 申请人头像
	@BindView(R.id.tvName)
	TextView applyName;// 申请人姓名
	@BindView(R.id.apply_detail)
	TextView applyDetail;

	@BindView(R.id.group_name)
	TextView grpName;// 群组名称
	@BindView(R.id.btnAgree)
	Button btnApproved;
	@BindView(R.id.btnDisagree)
	Button btnReject;

	/**
	 * Set by initData: true when a stored invite list exists for this group, user and message.
	 */
	private boolean isInvite;
	/**
	 * Invited members, filled only in invite mode; grid positions index into this list in
	 * onItemClick.
	 */
	private List<GroupMember> requestUsers = new ArrayList<GroupMember>();
	private CheckGroupAvatarAdapter avatarAdapter = null;
	private NoScrollGridView gridView;
	private LinearLayout AvatarGridLayout;
	private LinearLayout.LayoutParams layoutParams = null;
	private int displayWidth;
	private int nameHeight;
	private int maginWidth;
	private int totalWidth;
	private int listSize;
	private boolean isManager = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		userId = getIntent().getStringExtra("userid");
		userName = getIntent().getStringExtra("username");
		groupId = getIntent().getStringExtra("groupid");
		groupName = getIntent().getStringExtra("groupname");
		msgIdOfSever = getIntent().getStringExtra("msgid");
		// When the sender passed the id as the name, the display name is loaded from the user info
		// provider instead.
		if (userId.equals(userName))
		{
			userName = GCUserBaseInfoProvider.getInstance().loadUserName(userId);
		}
		// initData runs before super.onCreate and before anything else reads isInvite and
		// requestUsers. onInitAttribute picks the title from isInvite, and initView sizes the grid
		// from requestUsers.
		initData(groupId, msgIdOfSever);
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		addAndManageEventListener(EventCode.REQUEST_APPROVED);
		addAndManageEventListener(EventCode.REQUEST_REJECTED);
		addAndManageEventListener(EventCode.IM_DismissGroup);
		addAndManageEventListener(EventCode.IM_ExitToDismissGroup);
		addAndManageEventListener(EventCode.IM_SelfKickedDiscussion);
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		addAndManageEventListener(EventCode.IM_IsSelfInGroup);
		addAndManageEventListener(EventCode.NOTIFY_CLOSE_CHECK_PAGE);
		initView();
		initApplyView();

		// Asks whether the local user is still in the group; the answer updates isIngroup in
		// onEventRunEnd.
		mEventManager.pushEvent(EventCode.IM_IsSelfInGroup, groupId);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba)
	{
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		if (isInvite)
		{
			ba.mTitleTextStringId = R.string.request_detail;
		}
		else
		{
			ba.mTitleTextStringId = R.string.apply_detail;
		}
	}

	private void initView()
	{
		AvatarGridLayout = (LinearLayout) findViewById(R.id.avatar_grid_layout);
		if (isInvite)
		{
			AvatarGridLayout.setVisibility(View.VISIBLE);
			displayWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			// Grid width is the display width minus a 60dp margin, split into fifths. For example,
			// on a 1080px display at density 3 the margin is 180px and totalWidth is 900. Three
			// invitees give 3 columns and 900/5*3 = 540px. Seven invitees are capped at 5 columns
			// and 900px.
			maginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, this.getResources()
					.getDisplayMetrics());
			nameHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources()
					.getDisplayMetrics());
			totalWidth = displayWidth - maginWidth;

			avatarAdapter = new CheckGroupAvatarAdapter(this);
			gridView = new NoScrollGridView(this);
			// Vertical spacing is half of the 20dp name height; at density 3 that is 60/2 = 30px.
			gridView.setVerticalSpacing(nameHeight / 2);
			gridView.setGravity(Gravity.CENTER);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setAdapter(avatarAdapter);
			gridView.setOnItemClickListener(this);
			listSize = requestUsers.size();
			if (listSize < 5)
			{
				gridView.setNumColumns(listSize);
				layoutParams = new LinearLayout.LayoutParams(totalWidth / 5 * listSize, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				gridView.setNumColumns(5);
				layoutParams = new LinearLayout.LayoutParams(totalWidth / 5 * 5, LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			if (null != AvatarGridLayout)
			{
				AvatarGridLayout.removeAllViews();
				AvatarGridLayout.addView(gridView, layoutParams);
			}
			// Items are added after the grid is attached. The adapter receives the same list that
			// onItemClick reads by position.
			avatarAdapter.addAll(requestUsers);
		}
		else
		{
			AvatarGridLayout.setVisibility(View.GONE);
		}
	}
	
	/** 初始化申请页面 */
	private void initApplyView()
	{
		AvatarHttpPresenter avatarHttpPresenter = new AvatarHttpPresenter();
		avatarHttpPresenter.displayAvatarWithRefresh(this, userId, userName, null, applyAvatar, true);

		applyName.setText(userName);
		grpName.setText("\"" + groupName + "\"");
		if (isInvite)
		{
			applyDetail.setText(userName + "邀请" + listSize + "人加入本群");
		}
		else
		{
			applyDetail.setText(R.string.request_to_join);
		}
	}

	private void initData(String groupId, String msgId)
	{
		String trueKey = groupId + GCApplication.getLocalUser() + msgId + "add_member_check";
		// Looks up a stored string under the group + local user + message id key with the
		// "_encrypt" suffix, and passes the plain key as the second argument. A non-empty result
		// is deserialized into the invited member list. An empty result means a plain join
		// application.
		String key = (String) SharedPreferenceManager.getSPValue(groupId + GCApplication.getLocalUser() + msgId + "add_member_check_encrypt", trueKey, "");
		if (!TextUtils.isEmpty(key))
		{
			isInvite = true;
			requestUsers = (List<GroupMember>) StringUitls.getObjectFromString(key);
		}
		else
		{
			isInvite = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position maps straight to requestUsers because the adapter was filled from that list.
		GroupMember user = requestUsers.get(position);
		DetailUserActivity.launch(this, user.getId(), user.getName());
	}

	@OnClick({ R.id.btnAgree, R.id.btnDisagree, R.id.avatar })
	protected void click(View v)
	{
		// Every action, even opening the requester's profile, needs a network connection;
		// otherwise only a toast is shown.
		if (SystemUtils.isNetworkAvailable(this))
		{
			if (v.getId() == R.id.btnAgree)
			{
				if (isIngroup)
				{
					showCustomProgressDialog();
					// The flag string in the second parameter comes back in the IM_GetGroupInfo
					// result. It tells onEventRunEnd which action to take once manager rights are
					// confirmed.
					mEventManager.pushEvent(EventCode.IM_GetGroupInfo, groupId, "approve");// 获取群信息并监测是否是管理员（加群申请、邀请加群审核）
				}
				else
				{
					mToastManager.show("请确认群组状态是否正常");
				}
			}
			else if (v.getId() == R.id.btnDisagree)
			{
				if (isIngroup)
				{
					showCustomProgressDialog();
					mEventManager.pushEvent(EventCode.IM_GetGroupInfo, groupId, "reject");
				}
				else
				{
					mToastManager.show("请确认群组状态是否正常");
				}
			}
			else if (v.getId() == R.id.avatar)
			{
				DetailUserActivity.launch(this, userId, userName);
			}
		}
		else
		{
			mToastManager.show("网络中断");
		}
	}

	@Override
	public void onEventRunEnd(Event event)
	{
		super.onEventRunEnd(event);
		int number = event.getEventCode();
		if (number == EventCode.REQUEST_APPROVED)// 管理员在客户端操作入群审核完成，结果在这里回调
		{
			dissmissCustomProgressDialog();
			String str = (String) event.getReturnParamAtIndex(0);
			// A returned "no" marks failure. Any other value, including empty, is treated as
			// success. CHECK_NOTIFY then carries 1 for approval (2 for rejection below) with the
			// server message id.
			if (!TextUtils.isEmpty(str) && "no".equals(str))
			{
				mToastManager.show(R.string.operate_fail);
			}
			else
			{
				mEventManager.pushEvent(EventCode.CHECK_NOTIFY, msgIdOfSever, 1);
				finish();
			}
		}
		else if (number == EventCode.REQUEST_REJECTED)
		{
			dissmissCustomProgressDialog();
			String str = (String) event.getReturnParamAtIndex(0);
			if (!TextUtils.isEmpty(str) && "no".equals(str))
			{
				mToastManager.show(R.string.operate_fail);
			}
			else
			{
				mEventManager.pushEvent(EventCode.CHECK_NOTIFY, msgIdOfSever, 2);
				finish();
			}
		}
		else if (number == EventCode.IM_DismissGroup || number == EventCode.IM_ExitToDismissGroup || number == EventCode.IM_SelfKickedDiscussion)
		{
			finish();
		}
		else if (number == EventCode.IM_IsSelfInGroup)
		{
			String group = (String) event.getParamAtIndex(0);
			// Only replies for this page's group change isIngroup, so replies for other groups are
			// ignored.
			if (group.equals(groupId))
			{
				if (event.isSuccess())
				{
					isIngroup = true;
				}
				else
				{
					isIngroup = false;
				}
			}
		}
		else if (number == EventCode.IM_GetGroupInfo)
		{
			if (event.isSuccess())
			{
				Group group = (Group) event.getReturnParamAtIndex(0);
				if (group != null)
				{
					String gid = (String) event.getParamAtIndex(0);
					String flag = (String) event.getParamAtIndex(1);
					grpName.setText("\"" + group.getName() + "\"");
					// Only lookups that carry this groupId and a non-empty flag were started by
					// click(); other IM_GetGroupInfo results just refresh the displayed group
					// name.
					if (groupId.equals(gid) && !TextUtils.isEmpty(flag))
					{
						if (group.isManager())
						{
							if ("approve".equals(flag))
							{
								if (isInvite)
								{
									// Invite mode sends "true" plus the member list. An
									// application sends "false" and no list, and userId is the
									// person who applied.
									mEventManager.pushEvent(EventCode.REQUEST_APPROVED, "true", userId, groupName, groupId, msgIdOfSever,
											requestUsers);
								}
								else
								{
									mEventManager.pushEvent(EventCode.REQUEST_APPROVED, "false", userId, groupName, groupId, msgIdOfSever);
								}
							}
							else if ("reject".equals(flag))
							{
								if (isInvite)
								{
									mEventManager.pushEvent(EventCode.REQUEST_REJECTED, "true", userId, groupName, groupId, msgIdOfSever,
											requestUsers);
								}
								else
								{
									mEventManager.pushEvent(EventCode.REQUEST_REJECTED, "false", userId, groupName, groupId, msgIdOfSever);
								}
							}
						}
						else
						{
							// The local user is not a manager, so the progress dialog is closed
							// and nothing is sent.
							dissmissCustomProgressDialog();
							mToastManager.show("请确认是否具备管理员权限！");
						}
					}
				}
				else if (groupId.equals(event.getParamAtIndex(0)) && !TextUtils.isEmpty((String) event.getParamAtIndex(1)))
				{
					dissmissCustomProgressDialog();
					mToastManager.show(R.string.operate_fail);
				}
			}
			else if (groupId.equals(event.getParamAtIndex(0)) && !TextUtils.isEmpty((String) event.getParamAtIndex(1)))
			{
				dissmissCustomProgressDialog();
				mToastManager.show(R.string.operate_fail);
			}
		}
		else if (number == EventCode.NOTIFY_CLOSE_CHECK_PAGE)
		{
			finish();
		}
	}

	/**
	 * The extra keys must match the ones onCreate reads. msgid also forms part of the preferences
	 * key in initData, which finds the invite list.
	 */
	public static void launch(Activity activity, String userid, String username, String groupid, String groupname,
			String msgid)
	{
		Intent it = new Intent(activity, CheckRequestGroupActivity.class);
		it.putExtra("userid", userid);
		it.putExtra("username", username);
		it.putExtra("groupid", groupid);
		it.putExtra("groupname", groupname);
		it.putExtra("msgid", msgid);
		activity.startActivity(it);
	}
}
