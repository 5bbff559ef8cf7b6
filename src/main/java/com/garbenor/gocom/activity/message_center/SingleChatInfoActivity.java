/*
 * Shows the settings page for a one-to-one chat. It has the contact's avatar and name, links to
 * the contact's details, to adding members and to message search, a confirm dialog that clears the
 * chat history, and switches for pinning the chat and muting its notifications. Callers start it
 * through launch, whose intent extras onCreate reads back. Each change is sent as an event through
 * mEventManager, and onEventRunEnd reacts to the results for the mute setting and for pin and
 * unpin, saving the updated RecentChat and keeping TopRecentChatManager in step.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.ConfigManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.CustomDialog;
import com.garbenor.view.SlideSwitch;

/**
 * Acts as click listener for the rows and as slide listener for both switches, telling them apart
 * by view id.
 */
public class SingleChatInfoActivity extends GCBaseActivity implements View.OnClickListener,SlideSwitch.SlideListener{

	/**用户头像部分*/
	@BindView(R.id.user_info)
	RelativeLayout userInfo;
	/**头像*/
	@BindView(R.id.user_avatar)
	ImageView userAvatar;
	/**用户名*/
	@BindView(R.id.user_name)
	TextView tvName;
	/**添加成员*/
	@BindView(R.id.add_member)
	RelativeLayout addMember;
	/**清空聊天记录*/
	@BindView(R.id.viewChatRecord)
	RelativeLayout clearChatRecord;
	/***置顶 */
	@BindView(R.id.topchatswichview)
	SlideSwitch topSwitchView;
	/***免扰 */
	@BindView(R.id.msgnotifyswichview)
	SlideSwitch notifySwitchView;
	@BindView(R.id.search_msg)
	LinearLayout search_msg;
	
	/**
	 * Built on the first click of the clear-history row and reused afterwards.
	 */
	private CustomDialog clearMessageDialog;
	private String userId;
	private String userName;
	/**
	 * Session id of this chat, passed on to message search.
	 */
	private String sid;
	/**
	 * False hides the add-member row; it defaults to true when the extra is absent.
	 */
	private boolean isCreateGroup = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @BindView fields through SingleChatInfoActivity_ViewBinding, so it must run
		// before any of them is touched.
		ButterKnife.bind(this);
		
		userId = getIntent().getStringExtra("id");
		userName = getIntent().getStringExtra("name");
		sid = getIntent().getStringExtra("sid");
		isCreateGroup = getIntent().getBooleanExtra("isCreateGroup", true);
		tvName.setText(userName);
		
		if(!isCreateGroup){
			addMember.setVisibility(View.GONE);
		}
		
		new AvatarHttpPresenter().displayAvatarWithRefresh(
				this, userId, userName, null, userAvatar, true, true);
		addAndManageEventListener(EventCode.GC_SetReciveMessageSetting, false);
		
		addAndManageEventListener(EventCode.DB_DeleteMessage, true);
		addAndManageEventListener(EventCode.ADD_TOP_SUCCESS);
		addAndManageEventListener(EventCode.DELETE_TOP_SUCCESS);
		
		userInfo.setOnClickListener(this);
		addMember.setOnClickListener(this);
		clearChatRecord.setOnClickListener(this);
		topSwitchView.setSlideListener(this);
		notifySwitchView.setSlideListener(this);
		search_msg.setOnClickListener(this);
		// The notify switch is inverted: it is checked when new-message notifications for this
		// user are off, so on means muted.
		if (ConfigManager.getInstance().isReceiveNewMessageNotify("user", userId)) {
			notifySwitchView.setChecked(false);
		} else {
			notifySwitchView.setChecked(true);
		}
		if(TopRecentChatManager.getInstance().isTop(userId)) {
			topSwitchView.setChecked(true);
		} else {
			topSwitchView.setChecked(false);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = getString(R.string.chat_info);
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.user_info) {
			launchUserDetails(userId, userName);
		} else if(view.getId() == R.id.add_member) {
			RecentUserActivity.launch(this, null, userId, userName, true);
		} else if(view.getId() == R.id.viewChatRecord) {
			// Once created, the dialog is kept, so later clicks only show it again.
			if(clearMessageDialog == null){
				showClearMessageDialog();
			}
			clearMessageDialog.show();
		} else if (view.getId() == R.id.search_msg){
			// 搜索聊天记录
			SearchMessageActivity.launch(mActivity, R.id.search_msg, sid);
		}
	}

	public void showClearMessageDialog(){
		
		CustomDialog.Builder builder = new CustomDialog.Builder(this,1);
		builder.setTitle(R.string.chat_info_clear_chat_record);
		builder.setMessage(R.string.chat_info_is_clear_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showCustomProgressDialog();
				
				RecentChat rc = RecentChatManager.getInstance().getRecentChat(userId);
				if(rc != null){
					rc.getUnreadMessageCount();
				}
				
				// Without a recent-chat entry nothing is deleted in the database, yet the two
				// events after this block are still pushed.
				if(rc!=null){
			         // Deletes the stored messages for this contact, scoped by the session id of
			         // its recent chat.
			         mEventManager.pushEvent(EventCode.DB_DeleteMessage, userId, null,"chatinfo",null,null,rc.getSessionId());
					
					String draftText = rc.getDraftText();
					// A non-empty draft is cleared in memory, its stored draft record is deleted,
					// and the recent chat is saved again with the "draft" flag.
					if(!TextUtils.isEmpty(draftText)){
						rc.setDraftText("");

						mEventManager.pushEvent(EventCode.DB_DeleteMessage, userId, "draftid",null,"false",null,rc.getSessionId());
						mEventManager.pushEvent(EventCode.DB_SaveRecentChat,rc,"draft");
					}
			
				}
				// These two events are pushed in every case, whether or not a recent chat was
				// found.
				mEventManager.pushEvent(EventCode.CLEAR_EDITE_DRAFT);
				mEventManager.pushEvent(EventCode.UNREADMARKGONE);
				
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
            }
    });
		clearMessageDialog = builder.create();
		// Only the two buttons close the dialog.
		clearMessageDialog.setCanceledOnTouchOutside(false);
	}
	@Override
	public void open(SlideSwitch slideSwitch) {
		// Sliding a switch on mutes this user by setting receive-notify to "false", or asks to pin
		// the chat.
		switch (slideSwitch.getId()) {
		case R.id.msgnotifyswichview:
			mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting, userId, "user","false");
			break;
		case R.id.topchatswichview:
			// Pins only when the chat is not already pinned, so turning the switch on for a pinned
			// chat sends nothing.
			if(!TopRecentChatManager.getInstance().isTop(userId)) {
				RecentChat rc =  RecentChatManager.getInstance().getRecentChat(userId);
				// A contact with no recent-chat entry gets a new one stamped with the current
				// time, so there is always a RecentChat to send.
				if(rc==null){
					rc = new RecentChat(userId);
					rc.setTime(System.currentTimeMillis());
				}
				// When offline, no request is sent and a failure toast is shown instead.
				if(SystemUtils.isNetworkAvailable(this)) {
					GCApplication.topTag = true;
					mEventManager.pushEvent(EventCode.addTop, rc);
				} else {
					mToastManager.show(R.string.topmessage_faile);
				}
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void close(SlideSwitch slideSwitch) {
		// Mirrors open: unmutes by setting receive-notify back to "true", or unpins only when the
		// chat is currently pinned, with the same fallback RecentChat and network check.
		switch (slideSwitch.getId()) {
		case R.id.msgnotifyswichview:
			mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting, userId, "user","true");
			break;
		case R.id.topchatswichview:
			if(TopRecentChatManager.getInstance().isTop(userId)) {
				RecentChat rc =  RecentChatManager.getInstance().getRecentChat(userId);
				if(rc==null){
					rc = new RecentChat(userId);
					rc.setTime(System.currentTimeMillis());
				}
				if(SystemUtils.isNetworkAvailable(this)) {
					GCApplication.cancelTopTag = true;
					mEventManager.pushEvent(EventCode.deleteTop, rc);
				} else {
					mToastManager.show(R.string.cancel_topmessage_faile);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * The extra keys here must match those read in onCreate; passing false for creteGroup hides
	 * the add-member row.
	 */
	public static void launch(Activity activity,String userId,String userName,String sid,boolean creteGroup) {
		Intent it = new Intent(activity, SingleChatInfoActivity.class);
		it.putExtra("id", userId);
		it.putExtra("name", userName);
		it.putExtra("sid", sid);
		it.putExtra("isCreateGroup", creteGroup);
		activity.startActivity(it);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		final int code = event.getEventCode();
		// After the mute setting returns, the progress dialog is dismissed. On success the local
		// user's receive settings are requested again; on failure a toast is shown and the page
		// closes.
		if (code == EventCode.GC_SetReciveMessageSetting) {
			dissmissCustomProgressDialog();
			if (event.isSuccess()) {
				mToastManager.show(R.string.msg_notify);
				AndroidEventManager.getInstance().pushEvent(EventCode.GC_GetReciveMessageSetting, GCApplication.getLocalUser());
			} else{
				mToastManager.show(R.string.msg_notifyFail);
				finish();
			}
		} else if(event.getEventCode() == EventCode.ADD_TOP_SUCCESS) {
			// Parameter 0 is the RecentChat sent with the pin request. It is flagged top 1, saved,
			// announced as a pinned-list change, and its id is added to TopRecentChatManager.
			RecentChat rc = (RecentChat) event.getParamAtIndex(0);
			rc.setTop(1);
			mEventManager.pushEvent(EventCode.DB_SaveRecentChat,rc);
			mEventManager.pushEvent(EventCode.DB_TopRecentChatChanged);
			TopRecentChatManager.getInstance().addTopRecent(rc.getId());
		} else if(event.getEventCode() == EventCode.DELETE_TOP_SUCCESS) {
			// Unpin mirror of the branch above: top flag 0, saved, announced, and the id removed
			// from TopRecentChatManager.
			RecentChat rc = (RecentChat) event.getParamAtIndex(0);
			rc.setTop(0);
			mEventManager.pushEvent(EventCode.DB_SaveRecentChat,rc);
			mEventManager.pushEvent(EventCode.DB_TopRecentChatChanged);
			TopRecentChatManager.getInstance().deleteTopRecent(rc.getId(),null);
		}
	}
}
