/*
 * Runs the group chat screen on top of BaseChatActivity, with membership, mute and manager state,
 * a reply-to bar, @-mentions and a cached list of group plugins. onCreate builds the default
 * plugin list, registers event codes and restores the @-mention draft. Results come back through
 * onEventRunEnd, which shows or hides the input area, title controls and plugins for the group
 * whose id matches mId. onResume sends any content that a launch method put in the intent, then
 * clears the intent so it is not sent again. The static launch methods build that intent, always
 * deriving the session id from the group id. The installed plugin list is cached in shared
 * preferences as a delimited string and is reloaded only when the server's md5 differs from the
 * stored one.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.BaseChatActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.AppExt;
import com.garbenor.gocom.improtocol.AppExtResult;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.parampool.DBReadMessageCountParam;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.ChatMenuPopWindow;
import com.garbenor.view.XChatEditView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnEditFocusListener so the edit view can report its cursor index through
 * onFocusCheck, which keeps mFocusIndex current for @-mention insertion.
 */
public class GroupChatActivity extends BaseChatActivity implements XChatEditView.OnEditFocusListener {

	protected RelativeLayout viewTitle;
	private TextView mReturnName,mReturnContent;
	private RelativeLayout mReturnRL;
	private ImageView mReturnClose;
	private View backThree;
	/**
	 * Static group id of the open chat screen: set from getGroupId in onCreate and set back to
	 * null in onDestroy.
	 */
	public static String mGroupIdOfGroupChatActivity;
	private ImageView importMsgIcon;
	private View mViewTitleRight;
	EditText mEditText;
	/**
	 * Cursor offset shared by the TextWatcher and onActivityResult: the watcher compares the new
	 * cursor against it to detect a typed '@', and picked names are inserted at it.
	 */
	int mFocusIndex = 0;
	/**
	 * onActivityResult treats a RESULT_OK with this request code as an @-member selection carrying
	 * an "atMap" extra.
	 */
	protected int mRequestCodeSelectAtUser = 10086;
	/**
	 * Guards updateViewAddMoment so it pushes CHECK_GROUP_APP_LIST at most once for each activity
	 * instance.
	 */
	private boolean isShowMomentBtn = false;
	/**
	 * Returned as-is by getStates and getMedia. This class never assigns either field.
	 */
	private String states = null;
	private String media = null;
	/**
	 * True from onResume until onDestroy.
	 */
	public static boolean mAnalysisGroupEntryTag = false;
	/**
	 * These four keys are built again in onCreate, from the mId the base class has set by then.
	 * Later changes to mId do not change them.
	 */
	private String spAppListKey = mId + "_applist";
	private String spAppListEncryptKey = mId + "_applist_encrypt";
	private String spListmd5Key = mId + "_listmd5";
	private String spListmd5EncryptKey = mId + "_listmd5_encrypt";
	/**
	 * Static flag that every branch locking the input area resets to false.
	 */
	public static boolean isBlueBarShow = false;
	/**
	 * True only while importMsgIcon shows the highlighted drawable. It is passed to
	 * ChatMenuPopWindow when the title menu opens.
	 */
	private boolean mGroupHeaderSurvive = false;
	private TextView mUnreadUpCount;
	private View mUnreadUpListView;
	/**
	 * Handler on the thread that constructed the activity. what 2 hides the unread banner when
	 * UNREADMARKGONE arrives. what 3 shows the backThree layer when arg1 is 1 and hides it for any
	 * other value, as posted by backgroundAlpha.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (mUnreadUpListView != null) {
					mUnreadUpListView.setVisibility(View.GONE);
				}
				break;			
			case 3:
				if(msg.arg1==1){
					backThree.setVisibility(View.VISIBLE);
				}else{
					backThree.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	/**
	 * Public static field that this class neither reads nor writes.
	 */
	public static String userIdFromWantJoin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because everything below reads mId, mName, mEditView and
		// mListView as the base class sets them.
		super.onCreate(savedInstanceState);
		spAppListKey = mId + "_applist";
		spAppListEncryptKey = mId + "_applist_encrypt";
		spListmd5Key = mId + "_listmd5";
		spListmd5EncryptKey = mId + "_listmd5_encrypt";
		isChat = true;
		// The returned button is the anchor for the title menu in onTitleRightButtonClicked, and
		// updateViewTitleRight toggles its visibility.
		mViewTitleRight = addImageButtonInTitleRight(R.drawable.groupchat_titleedit_selector);
		viewTitle = (RelativeLayout) findViewById(R.id.viewTitleContainer);
		backThree = findViewById(R.id.popup_back_three);

		// The icon starts in the normal state; isShowTopMessageRedPoint in onResume may switch it
		// to the highlighted one.
		importMsgIcon = (ImageView) findViewById(R.id.import_msg_icon);
		importMsgIcon.setImageResource(R.drawable.selector_importmsg_normal);
		mGroupHeaderSurvive = false;
		// A click records a "VIPMsg" event with a fixed "default" value in both MobclickAgent and
		// Appsee, then opens ImportMessageActivity for this group and session.
		importMsgIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 友盟统计
				 */
				Map<String, String> map = new HashMap<String, String>() ;
				map.put("key", "default");
				MobclickAgent.onEvent(GroupChatActivity.this, "VIPMsg",map);
				/**
				 * Appsee统计
				 */
				Map<String, Object> infoMap = new HashMap<String, Object>() ;
				infoMap.put("key", "default");
				Appsee.addEvent("VIPMsg", infoMap);
				ImportMessageActivity.launch(GroupChatActivity.this, mId,mSid);
			}
		});

		// Every code registered here is handled in onEventRunEnd. IM_GetGroupInfo is added again
		// in onResume, and SEND_CHANNEL_APP_EXT and SEND_APP_EXT are added only in onResume and
		// removed in onPause.
		addAndManageEventListener(EventCode.IM_IsSelfInGroup);
		addAndManageEventListener(EventCode.IM_ExitGroup);
		addAndManageEventListener(EventCode.IM_ExitToDismissGroup);
		addAndManageEventListener(EventCode.IM_DismissGroup);
		addAndManageEventListener(EventCode.IM_SelfKickedDiscussion);
		addAndManageEventListener(EventCode.IM_SelfInvitedDiscussion);
		addAndManageEventListener(EventCode.IM_ChangeGroupName);
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		addAndManageEventListener(EventCode.ISSUE_SUCEED_FROMGROUP);
		addAndManageEventListener(EventCode.CHECK_GROUP_APP_LIST);
		addAndManageEventListener(EventCode.GROUP_APP_INSTALL);
		addAndManageEventListener(EventCode.GROUP_APP_INFO_UPDATE);
		addAndManageEventListener(EventCode.GROUP_BUTTON_INFO_UPDATE);
		addAndManageEventListener(EventCode.GETALLGROUPAPP);
		addAndManageEventListener(EventCode.SEND_PHOTO);
		addAndManageEventListener(EventCode.IM_UpdateGM, true);
		addAndManageEventListener(EventCode.SHOW_IMPORT_MSG_ICON);
		addAndManageEventListener(EventCode.UPDATE_IMPORT_MSG_ICON);
		addAndManageEventListener(EventCode.SEND_LOCATION_INFO);
		addAndManageEventListener(EventCode.SAVE_TRANSFER_Draft);
		addAndManageEventListener(EventCode.UNREADMARKGONE); // UnReadMark消失事件
		addAndManageEventListener(EventCode.PUSH_CHANNEL_SUBSCRIBE);
		addAndManageEventListener(EventCode.PUSH_CHANNEL_UNSUBSCRIBE);
		addAndManageEventListener(EventCode.GET_GROUP_APP_EXT);
		addAndManageEventListener(EventCode.GET_CHANNEL_APP_EXT);
		addAndManageEventListener(EventCode.SEND_EMOTION_MESSAGE);
		addAndManageEventListener(EventCode.MULTITRANSFORM);
		mEditText = (EditText) findViewById(R.id.etTalk);
		mEditView.setOnEditFocusListener(this);
		// The watcher tracks the cursor to detect a typed '@', and it drops mentions whose text
		// has been deleted.
		mEditText.addTextChangedListener(mTextChangedListener());
		// Default plugins with ids 1, 2, 3 and 11. openAgora then appends id 7 to this same list,
		// so setPluginList receives five entries.
		List<GroupApp> installedAppList = new ArrayList<GroupApp>();
		installedAppList.add(new GroupApp(1, "照片"));
		installedAppList.add(new GroupApp(2, "视频"));
		installedAppList.add(new GroupApp(3, "文件"));
		installedAppList.add(new GroupApp(11, "位置"));
		openAgora(installedAppList);
		mEditView.setPluginList(installedAppList);
		mGroupIdOfGroupChatActivity = getGroupId();
		// Asks for the installed group apps; the reply is handled in the GETALLGROUPAPP branch,
		// which acts only on the "installed" status.
		mEventManager.pushEvent(EventCode.GETALLGROUPAPP, mId,
				"installed");

		// Restores @-mentions saved with the draft under mId + "at_somebody_map". The preference
		// is then emptied so the same mentions are not restored twice; getAtDraftMap returns null
		// when nothing was saved.
		Map<String, String> map = getAtDraftMap();
		if (map != null) {
			for (String pUserId : map.keySet()) {
				atMapKeyToUserid.put(pUserId, map.get(pUserId));
			}
			map.clear();
			SharedPreferenceManager.putSPValue(mId + "at_somebody_map", "");
		}
		
		mUnreadUpListView = findViewById(R.id.listview_unread_up);
		mUnreadUpCount = (TextView) findViewById(R.id.unreadup_count);
		
		// Posted so it runs after the list view has been laid out. The banner appears only when
		// more than 12 messages are unread, so the first test adds nothing. The count is capped in
		// the text: 40 unread shows "40条新消息" and 150 shows "99+条新消息".
		mListView.post(new Runnable() {
			
			@Override
			public void run() {
				
				mListView.getFirstVisiblePosition();
				if (nUnreadMessageCount > 0 && nUnreadMessageCount > 12) {
					mUnreadUpListView.setVisibility(View.VISIBLE);
					
					String text;
					if(nUnreadMessageCount > 99){
						text = "99+条新消息";												
					}else{						
						text = nUnreadMessageCount + "条新消息";
					}
					
					mUnreadUpCount.setText(text);
					mUnreadUpListView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// A tap does nothing when no recent chat exists for this group.
							// Otherwise loading starts nUnreadMessageCount below the chat's latest
							// sequence id: seqId 500 with 40 unread loads from 460.
							RecentChat recentChat = RecentChatManager.getInstance().getRecentChat(mId);
							if(recentChat!=null){
								mUnreadUpListView.setVisibility(View.GONE);
								loadUnreadMessage(mId, recentChat.getSessionId(), getFromType(), recentChat.getSeqId()-nUnreadMessageCount);
							}
						}
					});
				} else {
					mUnreadUpListView.setVisibility(View.GONE);
				}
			}
		});
		
		// Must run before the reply extras below, because doReturnMessageDialog writes into the
		// reply bar views bound here.
		dealWithReturnMessageLogic();
		
		Intent intent = getIntent();
		// "2" replies to the model held in ReplyBoardActivity.mReplyModelAlone using display type
		// "1". "3" replies to the pinned message held in
		// ImportMessageActivity.topMessageReplyModel using type "0". Each applies only when its
		// static model is non-null.
		String replyalone = intent.getStringExtra("replyalone"); 
		if(!TextUtils.isEmpty(replyalone) && replyalone.equals("2")){
			if(ReplyBoardActivity.mReplyModelAlone != null){
				doReturnMessageDialog(ReplyBoardActivity.mReplyModelAlone,"1");
			}
		}
		if("3".equals(replyalone)){//回复置顶消息到聊天窗口
			if(ImportMessageActivity.topMessageReplyModel != null){
				doReturnMessageDialog(ImportMessageActivity.topMessageReplyModel,"0");
			}
		}
	}
	
	/**
	 * Binds the reply bar and starts it hidden. The close button clears the texts and mReplyModel,
	 * so doReturnMessageAdding goes back to returning plain text.
	 */
	private void dealWithReturnMessageLogic(){
		mReturnRL = (RelativeLayout) findViewById(R.id.return_rl);
		mReturnName = (TextView) findViewById(R.id.return_name);
		mReturnClose = (ImageView) findViewById(R.id.return_close);
		mReturnContent = (TextView) findViewById(R.id.return_content);
		mReturnRL.setVisibility(View.GONE);
		
		mReturnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mReturnRL.setVisibility(View.GONE);
				mReturnName.setText("");
				mReturnContent.setText("");
				mReplyModel = null;
			}
		});
	}
	
	@Override
	protected void doReturnMessageDialog(ReplyModel replyModel,String type){
		super.doReturnMessageDialog(replyModel,type);
		mReturnRL.setVisibility(View.VISIBLE);
		
		if(type.equals("1")){
			mReturnName.setText(replyModel.getOriName() + ":");
			mReturnContent.setLinkTextColor(Color.parseColor("#999999"));
			String content = replyModel.getContent();
			if(!TextUtils.isEmpty(content) && content.contains("!*~*!")){
				content = content.substring(0, content.indexOf("!*~*!"));
			}
			mReturnContent.setText(TextViewLeftProvider.getClickableHtml(this,
					ExpressionCoding.spanMessage(this, content, 0.7f, 0, false,false),mReturnContent,null));
			// Stores the full content, marker included; doReturnMessageAdding trims it when the
			// reply is sent.
			replyModel.setReplayContent(replyModel.getContent());
			replyModel.setFromname(replyModel.getOriName());
		}else{
			mReturnName.setText(replyModel.getFromname() + ":");
			mReturnContent.setLinkTextColor(Color.parseColor("#999999"));
			String replayContent = replyModel.getReplayContent();
			if(!TextUtils.isEmpty(replayContent) && replayContent.contains("!*~*!")){
				replayContent = replayContent.substring(0, replayContent.indexOf("!*~*!"));
			}
			mReturnContent.setText(TextViewLeftProvider.getClickableHtml(this,ExpressionCoding.spanMessage(this, replayContent, 0.7f, 0, false,false),
					mReturnContent,null));
		}
		// Once set, the model makes doReturnMessageAdding wrap each outgoing text as a reply until
		// replySendingOver or the close button clears it.
		mReplyModel = replyModel;
		mEditView.setEditText(this, "");
	}
	
	@Override
	protected String doReturnMessageAdding(String content) {
		if(mReplyModel != null){
			mReplyModel.setContent(content);
			String replayContent = mReplyModel.getReplayContent();
			if(!TextUtils.isEmpty(replayContent) && replayContent.contains("!*~*!")){
				replayContent = replayContent.substring(0, replayContent.indexOf("!*~*!"));
				mReplyModel.setReplayContent(replayContent);
			}
			Gson gson=new Gson();
			return gson.toJson(mReplyModel);
		}
		return content;
	}
	
	/**
	 * Runs after a reply is sent; it hides the bar and drops the model so the next message is sent
	 * as plain text.
	 */
	protected void replySendingOver(){
		super.replySendingOver();
		mReturnRL.setVisibility(View.GONE);
		mReturnName.setText("");
		mReturnContent.setText("");
		mReplyModel = null;
	}
	
	/**
	 * Appends the entry with id 7 to the given list in place. onCreate relies on this change
	 * before it calls setPluginList.
	 */
	public void openAgora(List<GroupApp> installedAppList) {
		String mRightsCode = SharedPreferenceManager.getSPValue(
				"rights_encrypt", "rights", "").toString();
		List<String> rightsList = Arrays.asList(mRightsCode.split(","));
		rightsList.contains("12");
		rightsList.contains("13");
		installedAppList.add(new GroupApp(7, "工作圈"));
	}

	private TextWatcher mTextChangedListener() {

		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = s.toString();
				// When the text no longer contains a mention's stored display text, that user's
				// entry is removed from atMapKeyToUserid. Deleting "@Ann " therefore stops Ann
				// from being mentioned on send.
				if (atMapKeyToUserid.size() > 0) {
					for (String pUserId : atMapKeyToUserid.keySet()) {
						if (!content.contains(atMapKeyToUserid.get(pUserId))) {
							atMapKeyToUserid.remove(pUserId);
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// When a range is selected, its start is remembered, because the new text replaces
				// the range from that position.
				if (mEditText.getSelectionEnd() > mEditText
						.getSelectionStart()) {
					mFocusIndex = mEditText.getSelectionStart();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Detects a single typed '@'. With the cursor at 5, typing '@' moves it to 6; 6 -
				// 5 == 1 and charAt(5) is '@', so the member picker opens. mFocusIndex then
				// becomes 6, which is where onActivityResult inserts names or removes the '@'.
				if (mEditText.getSelectionStart() - mFocusIndex == 1
						&& s.charAt(mFocusIndex) == '@') {

					AtMemberActivity.launchForResult(GroupChatActivity.this,
							mId, mName, isManager,isBig);

				}
				mFocusIndex = mEditText.getSelectionStart();
			}
		};
	}

	@Override
	protected View addImageButtonInTitleRight(int resId) {
		ImageButton ib = new ImageButton(this);
		ib.setBackgroundColor(Color.TRANSPARENT);
		ib.setImageResource(resId);
		ib.setPadding(SystemUtils.dipToPixel(this, 10), 0, 0, 0);
		addViewInTitleRight(ib, CommonUtils.dip2px(GroupChatActivity.this, 30),
				CommonUtils.dip2px(GroupChatActivity.this, 25),
				SystemUtils.dipToPixel(this, 14),
				SystemUtils.dipToPixel(this, 11));
		return ib;
	}

	@Override
	public String getGroupId() {
		return mId;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getStates() {
		return states;
	}

	@Override
	public String getMedia() {
		return media;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAnalysisGroupEntryTag = false;
		mGroupIdOfGroupChatActivity = null;
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		removeEventLis();	
		SystemUtils.fixInputMethodManagerLeak(this);
	}
	
	/**
	 * Removes only these four event codes.
	 */
	public void removeEventLis() {
		mEventManager.removeEventListener(EventCode.IM_GetGroupInfo, this);
		mEventManager.removeEventListener(EventCode.SEND_PHOTO, this);
		mEventManager.removeEventListener(EventCode.SEND_EMOTION_MESSAGE, this);
		mEventManager.removeEventListener(EventCode.SEND_LOCATION_INFO, this);
	}

	@Override
	protected void onResume() {
		// Membership is checked again on every resume. The IM_IsSelfInGroup branch re-enables
		// input when the reply is a success.
		mAnalysisGroupEntryTag = true;
		mEventManager.pushEvent(EventCode.IM_IsSelfInGroup, mId);
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		addAndManageEventListener(EventCode.SEND_CHANNEL_APP_EXT);
		addAndManageEventListener(EventCode.SEND_APP_EXT);
		Intent intent = getIntent();
		// Consumes forwarded content. With non-null content and a non-zero type, the type selects
		// the send: 1 text, 2 voice, 3 photo, 17 location, 7/8/9/11/15 an information card, 20 an
		// emotion. Non-null content with type 0 is sent as a photo, and a file list with no
		// content goes to buildFileMsg.
		if (intent != null) {
			String content = intent.getStringExtra("content");
			String downloadUrl = intent.getStringExtra("downloadUrl");
			String title = intent.getStringExtra("title");
			String description = intent.getStringExtra("description");
			String appUrl = intent.getStringExtra("appUrl");
			String thumb = intent.getStringExtra("thumb");
			String sourceid = intent.getStringExtra("sourceid");
			String source = intent.getStringExtra("source");
			String from = intent.getStringExtra("from");
			String memo = intent.getStringExtra("memo");
			String appid = intent.getStringExtra("appid");
			String weburl = intent.getStringExtra("weburl");
			String androidurl = intent.getStringExtra("androidurl");
			String iosurl = intent.getStringExtra("iosurl");
			boolean isintransit = intent.getBooleanExtra("isintransit", false);
			int type = intent.getIntExtra("type", 0);
			boolean bool = intent.getBooleanExtra("bool", false);
			String path = intent.getStringExtra("path");
			String displayName = intent.getStringExtra("displayName");
			double x = intent.getDoubleExtra("x", 0);
			double y = intent.getDoubleExtra("y", 0);
			String adr = intent.getStringExtra("adr");
			// Read as an int with default 14 and widened to float for sendLocation.
			float zoom = intent.getIntExtra("zoom", 14);
			ArrayList<FileItem> filelist = (ArrayList<FileItem>) intent
					.getSerializableExtra("filelist");
			if (content != null && type != 0) {
				isTransfer = true;
				if (type == 1) {
					onSendText(content, null);
				} else if (type == 2) {
					onSendVoice(content, null);
				} else if (type == 3) {
					if (bool) {
						sendPhoto(content, downloadUrl, isintransit, null);
					} else {
						sendPhoto(content, downloadUrl, isintransit, null);
					}
				} else if (type == 17) {
					sendLocation(path, displayName, x, y, title, adr, zoom,
							isintransit, null);
				} else if (type == 9
						|| type == 8
						|| type == 7
						|| type == 15
						|| type == 11) {
					// Both branches set sourceid to "posts" or "news" when appid has that value,
					// and they cut a trailing ".myurl=android" at its last dot:
					// "a/b.myurl=android" becomes "a/b". They differ only in the source argument:
					// source when it is non-empty, otherwise from.
					if (source != null && !source.equals("")) {
						if (!TextUtils.isEmpty(appid)) {
							if (appid.equals("posts")) {
								sourceid = "posts";
							} else if (appid.equals("news")) {
								sourceid = "news";
							}
						}
						//cut off "MYURL=ANDROID"
						if(!TextUtils.isEmpty(appUrl) && appUrl.endsWith(".myurl=android")){
							int index = appUrl.lastIndexOf(".");
							appUrl = appUrl.substring(0, index);
						}
						onSendInformation(title, description, appUrl, thumb,
								sourceid, source, memo, weburl, androidurl,
								iosurl, "false", null);
					} else {
						if (!TextUtils.isEmpty(appid)) {
							if (appid.equals("posts")) {
								sourceid = "posts";
							} else if (appid.equals("news")) {
								sourceid = "news";
							}
						}
						//cut off "MYURL=ANDROID"
						if(!TextUtils.isEmpty(appUrl) && appUrl.endsWith(".myurl=android")){
							int index = appUrl.lastIndexOf(".");
							appUrl = appUrl.substring(0, index);
						}
						onSendInformation(title, description, appUrl, thumb,
								sourceid, from, memo, weburl, androidurl,
								iosurl, "false", null);
					}
				}else if (type == 20) {
					// Rebuilds the forwarded emotion from the id, icon and name extras that
					// launchIntransitForEmotion writes.
					String emotionId = intent.getStringExtra("emotionId");
					String emotionIcon = intent.getStringExtra("emotionIcon");
					String emotionName = intent.getStringExtra("emotionName");
					Emotion mCurEmotion = new Emotion(emotionId, emotionIcon);
					mCurEmotion.setName(emotionName);
					onSendEmotion(mCurEmotion, null);
				}
			} else if (content != null) {
				isTransfer = true;
				if (bool) {
					sendPhoto(content, downloadUrl, isintransit, null);
				} else {
					sendPhoto(content, downloadUrl, isintransit, null);
				}
			} else if (filelist != null) {
				buildFileMsg(filelist);
			}
		}
		// setIntent(null) comes before super.onResume, so a later resume finds no intent and does
		// not send the same forwarded content again.
		mEventManager.pushEvent(EventCode.GET_CHANNEL_APP_EXT, mId);
		mEventManager.pushEvent(EventCode.IM_GetGroupInfo, mId);
		setIntent(null);
		super.onResume();
		mEditView.requestFocus();
		// Only after a forward does the draft get reloaded.
		if(isTransfer){
			initDraftText();
		}
		isShowTopMessageRedPoint();
	}
	
	/**
	 * Compares the recent chat's pinned message id, parsed as a long, with the last one seen for
	 * this group. With pinned id 120 and seen id 118 the icon is highlighted; with 118 and 118 it
	 * returns to normal. Without a recent chat or a pinned id the icon stays as it is.
	 */
	public void isShowTopMessageRedPoint() {
		RecentChat recent = RecentChatManager.getInstance().getRecentChat(mId);
		if(recent != null && !TextUtils.isEmpty(recent.getTopMsgId())){
			if(Long.parseLong(recent.getTopMsgId()) > SharedPreferencesUtils.getInstance().getTopMessageId(mId)){
				importMsgIcon.setImageResource(R.drawable.selector_importmsg_icon);
				mGroupHeaderSurvive = true;
			}else{
				importMsgIcon.setImageResource(R.drawable.selector_importmsg_normal);
				mGroupHeaderSurvive = false;
			}
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		removeEventListener(EventCode.SEND_CHANNEL_APP_EXT);
		removeEventListener(EventCode.SEND_APP_EXT);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleText = mName;
	}

	/**
	 * Does nothing for an empty id and returns for an id that GCApplication.isLocalUser accepts. A
	 * given mSid is kept only when it equals getMd5String(2, id), so the session id sent is always
	 * the one derived from the id. seqid is the session's last sequence id, and
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an open chat screen.
	 */
	public static void launch(Activity activity, String id, String name,
			String replyAlone, String mSid) {
		if (!TextUtils.isEmpty(id)) {
			// 检查群id是否为本地ID
			if (GCApplication.isLocalUser(id)) {
				return;
			}
			if(TextUtils.isEmpty(mSid)){
				mSid = StringUitls.getMd5String(2,id);
			}else{//检查mSid是否符合
				String tmsid = StringUitls.getMd5String(2,id);
				if(!mSid.equals(tmsid)){
					mSid = tmsid;
				}
			}
			Intent intent = new Intent(activity, GroupChatActivity.class);
			long sequid = GCApplication.getMessageLastSeqId("", mSid, 0,"");
			intent.putExtra("sid", mSid);
			intent.putExtra("seqid", sequid);
			intent.putExtra("id", id);
			intent.putExtra("replyalone", replyAlone);
			intent.putExtra("name", name == null ? "" : name);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	/**
	 * Same checks as the launch overload above, without the reply extra; the session id is always
	 * derived from the group id.
	 */
	public static void launch(Activity activity, String id, String name) {
		if (!TextUtils.isEmpty(id)) {
			// 检查群id是否为本地ID
			if (GCApplication.isLocalUser(id)) {
				return;
			}
			Intent intent = new Intent(activity, GroupChatActivity.class);
			String sid = StringUitls.getMd5String(2,id);
			long sequid = GCApplication.getMessageLastSeqId("", sid, 0,"");
			intent.putExtra("sid", sid);
			intent.putExtra("seqid", sequid);
			intent.putExtra("id", id);
			intent.putExtra("name", name == null ? "" : name);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	/**
	 * Opens the chat at a given message. The seqid extra is that message's sequence id in the
	 * session, or 0 when getMessageByTg finds nothing.
	 */
	public static void launch(Activity activity, String id, String name,
			int position, int msgCount, boolean seeHimRefrshOnceAtSendingMsg,
			String msgId,String mSid) {
		if (!TextUtils.isEmpty(id)) {
			// 检查群id是否为本地ID
			if (GCApplication.isLocalUser(id)) {
				return;
			}
			if(TextUtils.isEmpty(mSid)){
				mSid = StringUitls.getMd5String(2,id);
			}else{//检查mSid是否符合
				String tmsid = StringUitls.getMd5String(2,id);
				if(!mSid.equals(tmsid)){
					mSid = tmsid;
				}
			}
			Intent intent = new Intent(activity, GroupChatActivity.class);
			XMessage newMsg = GCApplication.getMessageByTg(mSid, msgId);
			long sequid = 0l;
			if(newMsg !=null){
				sequid = Long.parseLong(newMsg.getSeqId());
			}
			intent.putExtra("id", id);
			intent.putExtra("name", name == null ? "" : name);
			intent.putExtra("position", position);
			intent.putExtra("msgCount", msgCount);
			intent.putExtra("seeHimRefrshOnceAtSendingMsg", seeHimRefrshOnceAtSendingMsg);
			intent.putExtra("msgId", msgId);
			intent.putExtra("sid", mSid);
			intent.putExtra("seqid", sequid);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	/**
	 * Like the message-positioned launch, plus the "ishidelight" flag.
	 */
	public static void launchForSearchBydate(Activity activity, String id,
			String name, int position, int msgCount,
			boolean seeHimRefrshOnceAtSendingMsg, String msgId,
			boolean isHideLight,String mSid) {
		if (!TextUtils.isEmpty(id)) {
			// 检查群id是否为本地ID
			if (GCApplication.isLocalUser(id)) {
				return;
			}
			if(TextUtils.isEmpty(mSid)){
				mSid = StringUitls.getMd5String(2,id);
			}else{//检查mSid是否符合
				String tmsid = StringUitls.getMd5String(2,id);
				if(!mSid.equals(tmsid)){
					mSid = tmsid;
				}
			}
			Intent intent = new Intent(activity, GroupChatActivity.class);
			XMessage newMsg = GCApplication.getMessageByTg(mSid, msgId);
			long sequid = 0l;
			if(newMsg != null){
				sequid = Long.parseLong(newMsg.getSeqId());
			}
			intent.putExtra("id", id);
			intent.putExtra("name", name == null ? "" : name);
			intent.putExtra("position", position);
			intent.putExtra("msgCount", msgCount);
			intent.putExtra("seeHimRefrshOnceAtSendingMsg", seeHimRefrshOnceAtSendingMsg);
			intent.putExtra("msgId", msgId);
			intent.putExtra("ishidelight", isHideLight);
			intent.putExtra("sid", mSid);
			intent.putExtra("seqid", sequid);
			intent.putExtra("position", 0);
			activity.startActivity(intent);
		}
	}

	/**
	 * Forwards content into this group; onResume reads the extras and sends it. Empty androidurl
	 * or iosurl falls back to weburl, because the later putExtra replaces the earlier value.
	 */
	public static void launchIntransit(
			Activity activity,
			String id,
			String name,
			String content,
			int type,
			boolean bool,
			String title,
			String description,
			String appUrl,
			String thumb,
			String sourceid,
			String source,
			String from,
			String memo,
			String appid,
			String weburl,
			String androidurl,
			String iosurl,
			boolean isintransit,
			String mFromShare,
			String downloadUrl) {
		if (!TextUtils.isEmpty(id)) {
			// 检查群id是否为本地ID
			if (GCApplication.isLocalUser(id)) {
				return;
			}
			Intent intent = new Intent(activity, GroupChatActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("name", name == null ? "" : name);
			String sid = StringUitls.getMd5String(2,id);
			long sequid = GCApplication.getMessageLastSeqId("", sid, 0,"");
			intent.putExtra("sid", sid);
			intent.putExtra("seqid", sequid);
			// Forwarded replies arrive as ReplyModel JSON; only the quoted content is sent. The
			// JSON is kept when the model's content is empty, and the text is cut before the
			// "!*~*!" marker.
			if(TextViewLeftProvider.isGoodJson(content)){
				Gson gson=new Gson();
				String originalContent = content;
				ReplyModel replyModel = gson.fromJson(content, ReplyModel.class);
				content = replyModel.getContent();
				if(TextUtils.isEmpty(content)){
					content = originalContent;
				}
				if(!TextUtils.isEmpty(content) && content.contains("!*~*!")){
					content = content.substring(0, content.indexOf("!*~*!"));
				}
			}
			intent.putExtra("content", content);
			intent.putExtra("type", type);
			intent.putExtra("bool", bool);
			intent.putExtra("title", title);
			intent.putExtra("description", description);
			intent.putExtra("appUrl", appUrl);
			intent.putExtra("thumb", thumb);
			intent.putExtra("sourceid", sourceid);
			intent.putExtra("source", source);
			intent.putExtra("from", from);
			intent.putExtra("memo", memo);
			intent.putExtra("appid", appid);
			intent.putExtra("weburl", weburl);
			intent.putExtra("androidurl", androidurl);
			intent.putExtra("iosurl", iosurl);
			if(TextUtils.isEmpty(androidurl)){
				intent.putExtra("androidurl", weburl);
			}
			if(TextUtils.isEmpty(iosurl)){
				intent.putExtra("iosurl", weburl);
			}
			intent.putExtra("isintransit", isintransit);
			intent.putExtra("mFromShare", mFromShare);
			intent.putExtra("downloadUrl", downloadUrl);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	/**
	 * content is "" rather than null, so onResume takes the typed branch and sends a location only
	 * when the message type is 17.
	 */
	public static void launchIntransitForLocation(Activity activity, String id,
			String name, XMessage msg) {
		if (!TextUtils.isEmpty(id)) {
			// 检查群id是否为本地ID
			if (GCApplication.isLocalUser(id)) {
				return;
			}
			Intent intent = new Intent(activity, GroupChatActivity.class);
			String sid = StringUitls.getMd5String(2,id);
			long sequid = GCApplication.getMessageLastSeqId("", sid, 0,"");
			intent.putExtra("sid", sid);
			intent.putExtra("seqid", sequid);
			intent.putExtra("id", id);
			intent.putExtra("name", name == null ? "" : name);
			intent.putExtra("isintransit", true);
			intent.putExtra("type", msg.getType());
			intent.putExtra("content", "");
			intent.putExtra("path", msg.getPhotoFilePath());
			intent.putExtra("displayName", msg.getDisplayName());
			intent.putExtra("x", msg.getLatitude_x());
			intent.putExtra("y", msg.getLongitude_y());
			// Splits the stored address on "||": "Plaza||1 Main St" gives title "Plaza" and adr "1
			// Main St". With no second part, adr is "".
			String[] mAddrs = msg.getLocationAdress().split("\\|\\|");
			intent.putExtra("title", mAddrs[0]);
			if (mAddrs.length > 1 && mAddrs[1] != null) {
				intent.putExtra("adr", mAddrs[1]);
			} else {
				intent.putExtra("adr", "");
			}
			intent.putExtra("zoom", msg.getMap_scale());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * onResume sends an emotion from these extras only when the message type is 20.
	 */
	public static void launchIntransitForEmotion(Activity activity, String id,
			String name, XMessage msg) {
		if (!TextUtils.isEmpty(id)) {
			// 检查群id是否为本地ID
			if (GCApplication.isLocalUser(id)) {
				return;
			}
			Intent intent = new Intent(activity, GroupChatActivity.class);
			String sid = StringUitls.getMd5String(2,id);
			long sequid = GCApplication.getMessageLastSeqId("", sid, 0,"");
			intent.putExtra("sid", sid);
			intent.putExtra("seqid", sequid);
			intent.putExtra("id", id);
			intent.putExtra("name", name == null ? "" : name);
			intent.putExtra("isintransit", true);
			intent.putExtra("content", msg.getContent());
			intent.putExtra("emotionId", msg.getEmotionId());
			intent.putExtra("emotionIcon", msg.getEmotionIcon());
			intent.putExtra("emotionName", msg.getExtString2(0));
			intent.putExtra("type", msg.getType());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * No content or type is set, so onResume reaches the file list branch and calls buildFileMsg.
	 */
	public static void launchIntransitForFile(Activity activity, String id,
			String name,ArrayList<FileItem> filelist) {
		if (!TextUtils.isEmpty(id)) {
			// 检查群id是否为本地ID
			if (GCApplication.isLocalUser(id)) {
				return;
			}
			Intent intent = new Intent(activity, GroupChatActivity.class);
			String sid = StringUitls.getMd5String(2,id);
			long sequid = GCApplication.getMessageLastSeqId("", sid, 0,"");
			intent.putExtra("sid", sid);
			intent.putExtra("seqid", sequid);
			intent.putExtra("id", id);
			intent.putExtra("name", name == null ? "" : name);
			intent.putExtra("isintransit", true);
			Bundle b = new Bundle();
			b.putSerializable("filelist", filelist);
			intent.putExtras(b);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onInitMessage(XMessage msg, long time) {
		super.onInitMessage(msg, time);
		msg.setFromType(2);
		if (time != 0) {
			msg.setSendTime(time);
		} else {
			msg.setSendTime(System.currentTimeMillis());
		}
		msg.setGroupId(mId);
		msg.setGroupName(mName);
	}

	@Override
	public boolean onViewLongClicked(XMessage message, int id, View view,
			int position) {
		if (id == R.id.ivAvatar
				&& !TextUtils.isEmpty(message.getUserId())
				&& !message.getUserId().equals(GCApplication.getLocalUser())
				&& (TextUtils.isEmpty(message.getSceneType()) || "msg"
						.equals(message.getSceneType()))) {
			createPopupWindowForGroupChatAvatar(this, view, message);
		} else {
			super.onViewLongClicked(message, id, view, 0);
		}
		return true;
	}
	
	@Override
	public boolean onViewLongClicked(XMessage message, int id, View view, Object obj) {
		if (id == R.id.ivAvatar
				&& !TextUtils.isEmpty(message.getUserId())
				&& !message.getUserId().equals(GCApplication.getLocalUser())
				&& (TextUtils.isEmpty(message.getSceneType()) || "msg"
						.equals(message.getSceneType()))) {
			createPopupWindowForGroupChatAvatar(this, view, message);
		} else {
			super.onViewLongClicked(message, id, view, 0);
		}
		return true;
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		int[] location = new int[2];
		viewTitle.getLocationOnScreen(location);
		int y = location[1] + viewTitle.getHeight();
		ChatMenuPopWindow pw = new ChatMenuPopWindow(this,
				getFromType(), isManager, mGroupHeaderSurvive);
		pw.showPopupWindow(this, mViewTitleRight, y, mId, mName, mSid);
		pw.setBig(isBig);
		backgroundAlpha(1);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(0);
			}
		});
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A successful exit or dismissal locks the screen: panels, keyboard and input are hidden,
		// sending is disabled, the title controls and icon are reset, and the app-extension list
		// and reply bar are cleared. On failure the input area stays visible.
		if (event.getEventCode() == EventCode.IM_ExitGroup
				|| event.getEventCode() == EventCode.IM_DismissGroup) {
			String groupId = (String) event.getParamAtIndex(0);
			if (mId.equals(groupId)) {
				if (event.isSuccess()) {
					mEditView.hideAllPullUpView(true);
					mEditView.isShowMoreSet = false;
					mEditView.isHide = true;
					mEditView.hideInputMethod();
					isBlueBarShow = false;
					mEditView.setVisibility(View.GONE);
					mCanSend = false;
					setTitleRightFalse(event);
					importMsgIcon
							.setImageResource(R.drawable.selector_importmsg_normal);
					mGroupHeaderSurvive = false;
					if (mGroupAppExtList != null
							&& mGroupAppExtList.size() > 0) {
						mGroupAppExtList.clear();
					}
					if (mReturnRL != null) {
						mReturnRL.setVisibility(View.GONE);
					}
				} else {
					mEditView.setVisibility(View.VISIBLE);
				}
			}

		} else if (event.getEventCode() == EventCode.IM_ExitToDismissGroup) {
			String groupId = (String) event.getParamAtIndex(0);
			if (mId.equals(groupId)) {
				mCanSend = false;
				mEditView.hideAllPullUpView(true);
				mEditView.isShowMoreSet = false;
				mEditView.isHide = true;
				mEditView.hideInputMethod();
				isBlueBarShow = false;
				importMsgIcon.setImageResource(R.drawable.selector_importmsg_normal);
				mGroupHeaderSurvive = false;
				mEditView.setVisibility(View.GONE);
				setTitleRightFalse(event);
				if(mGroupAppExtList != null && mGroupAppExtList.size()>0){
					mGroupAppExtList.clear();
				}
				if (mReturnRL != null) {
					mReturnRL.setVisibility(View.GONE);
				}
				/**
				 *查询自己是否在群中
				 */
				mEventManager.runEvent(EventCode.IM_IsSelfInGroup, mId);
			}
		} else if (event.getEventCode() == EventCode.IM_IsSelfInGroup) {
			// Only a success re-enables sending and shows the input and title controls. It then
			// requests the group's app extensions, which are stored in the GET_GROUP_APP_EXT
			// branch.
			String groupId = (String) event.getParamAtIndex(0);
			if (mId.equals(groupId)) {
				if (event.isSuccess()) {
					mCanSend = true;
					isSelfInGroup = true;
					mEditView.setVisibility(View.VISIBLE);
					mViewTitleRight.setVisibility(View.VISIBLE);
					importMsgIcon.setVisibility(View.VISIBLE);
					mEventManager.pushEvent(EventCode.GET_GROUP_APP_EXT, mId);
				}
			}
		} else if (event.getEventCode() == EventCode.IM_SelfKickedDiscussion) {
			// Locks input. setTitleRightFalse hides the title controls only when param 0 matches
			// mId.
			mCanSend = false;
			mEditView.hideAllPullUpView(true);
			mEditView.isShowMoreSet = false;
			mEditView.isHide = true;
			mEditView.hideInputMethod();
			isBlueBarShow = false;
			mEditView.setVisibility(View.GONE);
			setTitleRightFalse(event);
			if(mReturnRL != null){
				mReturnRL.setVisibility(View.GONE);
			}
		} else if (event.getEventCode() == EventCode.IM_SelfInvitedDiscussion) {
			String groupId = (String) event.getParamAtIndex(0);
			if (mId.equals(groupId)) {
				updateViewTitleRight(true);
				updateViewAddMoment(true);
			}
		} else if (event.getEventCode() == EventCode.IM_ChangeGroupName) {
			// A successful rename triggers a new group info request, whose branch updates the
			// title and the recent chat name.
			if (event.isSuccess()) {
				String groupId = (String) event.getParamAtIndex(0);
				if (mId.equals(groupId)) {
					mEventManager.pushEvent(EventCode.IM_GetGroupInfo, groupId);
				}

			}
		} else if (event.getEventCode() == EventCode.IM_GetGroupInfo) {
			// Param 0 is the group id and return param 0 the Group. A non-null group the user
			// belongs to sets isBig, the manager flag and the mute state. A null group or a
			// non-member gets the same lockdown as an exit.
			if (event.isSuccess()) {

				String groupid = (String) event.getParamAtIndex(0);
				String groupname = (String) event.getParamAtIndex(2);
				Group group = (Group) event.getReturnParamAtIndex(0);
				if (mId.equals(groupid)) {
					if (group != null) {
						if (group.isSelfIngroup()) {
							isSelfInGroup = true;
							isBig = group.getIsBig();
							// A group that is not big gets the plugin with id 14 through
							// changePlugin.
							if(!isBig){
								GroupApp app = new GroupApp(14, "确认消息");
								mEditView.changePlugin(app);
							}
							mEditView.setVisibility(View.VISIBLE);
							updateViewTitleRight(true);
							if (group.isManager()) {
								isManager = true;
								// A manager gets the entry with id 8 only while the edit view is
								// hidden.
								if (mEditView.isHide) {
									List<GroupApp> mInstalledAppList = new ArrayList<GroupApp>();
									GroupApp addbutton = new GroupApp(
											8, "添加应用",
											"addapp");
									mInstalledAppList.add(addbutton);
									isManager = true;
									mEditView.changePlugins(mInstalledAppList);
								}
							} else {
								isManager = false;
							}
							// Mute applies only when isMute() is "1" and the user is not a
							// manager. Input is cleared, listeners are detached and the mute hint
							// is shown. Every other case restores listeners and clears the hint.
							if("1".equals(group.isMute())){
								if(!isManager){
									isMute = true;
									mEditView.hideInputMethod();
									mEditView.hideAllPullUpView(true);
									mEditView.isHide = true;
									mEditView.isShowMoreSet = false;
									mEditView.setListenerNull();
									mEditView.getEditTextView().setText("");
									mEditView.getEditTextView().setHint(R.string.group_mute_hint);
									mEditView.getEditTextView().setHintTextColor(getResources().getColor(R.color.text_gray));
								}else{
									isMute = false;
									isConfirmMsg = false;
									mEditView.getEditTextView().setHint("");
									mEditView.initListener();
									// Any pending confirm plugin is reset to the confirm_ok label
									// and unconfirmed state, the adapter is refreshed, and the
									// reference is dropped.
									if(confirmApp != null){
										mEditView.hideInputMethod();
										mEditView.getEditTextView().setHint(null);
										confirmApp.setName(getString(R.string.confirm_ok));
										confirmApp.setConfirm(false);
										mEditView.getPluginAdapter().notifyDataSetChanged();
										confirmApp = null;
									}
								}
							}else{
								isMute = false;
								isConfirmMsg = false;
								mEditView.getEditTextView().setHint("");
								mEditView.initListener();
								if(confirmApp != null){
									mEditView.hideInputMethod();
									mEditView.getEditTextView().setHint(null);
									confirmApp.setName(getString(R.string.confirm_ok));
									confirmApp.setConfirm(false);
									mEditView.getPluginAdapter().notifyDataSetChanged();
									confirmApp = null;
								}
							}
						} else {
							isSelfInGroup = false;
							mEditView.hideInputMethod();
							mEditView.hideAllPullUpView(true);
							mEditView.isShowMoreSet = false;
							mEditView.isHide = true;
							mEditView.setVisibility(View.GONE);
							isBlueBarShow = false;
							importMsgIcon
									.setImageResource(R.drawable.selector_importmsg_normal);
							mGroupHeaderSurvive = false;
							updateViewTitleRight(false);
							if(mGroupAppExtList != null && mGroupAppExtList.size()>0){
								mGroupAppExtList.clear();
							}
							if (mReturnRL != null) {
								mReturnRL.setVisibility(View.GONE);
							}
						}
						// Set only for a non-null group: "Team" with 8 members shows "Team(8"
						// followed by the people string and ")". The recent chat name is updated
						// as well.
						mName = group.getName();
						mTextViewTitle.setText(group.getName() + "("
								+ group.getTotalCount()
								+ getString(R.string.people) + ")");
						RecentChatManager.getInstance().changeName(mId,
								group.getName());
					} else {
						isSelfInGroup = false;
						mEditView.hideInputMethod();
						mEditView.hideAllPullUpView(true);
						mEditView.isShowMoreSet = false;
						mEditView.isHide = true;
						mEditView.setVisibility(View.GONE);
						isBlueBarShow = false;
						importMsgIcon
								.setImageResource(R.drawable.selector_importmsg_normal);
						mGroupHeaderSurvive = false;
						updateViewTitleRight(false);
						if(mGroupAppExtList != null && mGroupAppExtList.size()>0){
							mGroupAppExtList.clear();
						}
						if (mReturnRL != null) {
							mReturnRL.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (event.getEventCode() == EventCode.IM_UpdateGM) {
			// Param 0 is the manager list and param 1 the group id. Ids are joined with commas,
			// and the local user id is searched for in that string. A manager gets the entry with
			// id 8; anyone else has it removed. Group info is then requested again.
			List<User> managerlsit = (List<User>) event.getParamAtIndex(0);
			String groupId = (String) event.getParamAtIndex(1);
			if (groupId.equals(mId)) {
				List<GroupApp> mInstalledAppList = new ArrayList<GroupApp>();
				StringBuilder user = new StringBuilder();
				for (int i = 0; i < managerlsit.size(); i++) {
					user.append(managerlsit.get(i).getId()).append(",");
				}
				if (user.toString().contains(GCApplication.getLocalUser())) {
					GroupApp addbutton = new GroupApp(8,
							"添加应用", "addapp");
					mInstalledAppList.add(addbutton);
					mEditView.changePlugins(mInstalledAppList);
					isManager = true;
				} else {
					isManager = false;
					mEditView.removeButtonOfAddApp();
				}
				mEventManager.pushEvent(EventCode.IM_GetGroupInfo, mId);
			}

		} else if (event.getEventCode() == EventCode.ISSUE_SUCEED_FROMGROUP) {
			mToastManager.show(R.string.issue_moment_suceed);
		} else if (event.getEventCode() == EventCode.CHECK_GROUP_APP_LIST) {
			// With checkFail true only the server's md5 is stored. Otherwise an empty or different
			// local md5 fetches the full list through GETALLGROUPAPP, and a matching md5 loads the
			// cached list from preferences. A cached list that parses to no entries leaves the
			// plugins unchanged.
			if (event.isSuccess()) {
				String groupId = (String) event.getParamAtIndex(0);
				Boolean checkFail = (Boolean) event.getParamAtIndex(1);
				if (mId.equals(groupId)) {
					String md5AppListFromServe = (String) event
							.getReturnParamAtIndex(0);
					String md5AppListFromLocal = (String) SharedPreferenceManager
							.getSPValue(spListmd5EncryptKey,
									spListmd5Key, "");
					if (checkFail) {
						SharedPreferenceManager.putSPValue(spListmd5EncryptKey, md5AppListFromServe);
					} else {
						if (TextUtils.isEmpty(md5AppListFromLocal)) { // 本地没有数据
							AndroidEventManager.getInstance().pushEvent(
									EventCode.GETALLGROUPAPP, mId,
									"installed", md5AppListFromServe);
						} else if (!md5AppListFromLocal
								.equals(md5AppListFromServe)) { // 本地 与 服务器md5加密后app列表不匹配，从服务器拉取
							AndroidEventManager.getInstance().pushEvent(
									EventCode.GETALLGROUPAPP, mId,
									"installed", md5AppListFromServe);
						} else { // 从本地加载
							String appListFromLocal = (String) SharedPreferenceManager
									.getSPValue(spAppListEncryptKey,
											spAppListKey, "");
							if (!TextUtils.isEmpty(appListFromLocal)) {
								List<GroupApp> mInstalledAppList = parseAppListString(appListFromLocal);
								if (mInstalledAppList.size() > 0) {
									mEditView.clearInstalledAppList();
									mEditView.changePlugins(mInstalledAppList);
								}
							}
						}
					}
				}
			}
		} else if (event.getEventCode() == EventCode.SEND_PHOTO) {

			// Acts only when param 2 names this class, so a photo meant for another chat screen
			// class is not sent here.
			String className = GroupChatActivity.this.getClass().getName();
			if (className.equals((String) event.getParams()[2])) {
				sendPhoto((String) event.getParams()[0], // mPhotoPath,
						(String) event.getParams()[1], // mImageUri
						false, null);
			}
		} else if(event.getEventCode() == EventCode.SEND_LOCATION_INFO){
			String className = GroupChatActivity.this.getClass().getName();
			// Param 3 must name this class. Param 0 is passed as both path and display name, the
			// PoiItem supplies the coordinates, title and snippet, and param 2 is the Float map
			// scale.
			if (className.equals((String) event.getParamAtIndex(3))) {
				PoiItem poi = (PoiItem) event.getParamAtIndex(1);
				sendLocation((String) event.getParamAtIndex(0), // Path
						(String) event.getParamAtIndex(0), // Path
						poi.getLatLonPoint().getLatitude(), // Latitude
						poi.getLatLonPoint().getLongitude(), // Longitude
						poi.getTitle(), // Title
						poi.getSnippet(), // Address
						(Float)event.getParamAtIndex(2), // MapView Scale
						false, null); // isIntransit
			}
		} else if (event.getEventCode() == EventCode.GETALLGROUPAPP) { // 获取群应用列表
			if (event.isSuccess()) {
				String groupId = (String) event.getParamAtIndex(0);
				String status = (String) event.getParamAtIndex(1);
				// Saves the md5 from param 2 together with the serialized list, so the next
				// CHECK_GROUP_APP_LIST finds a matching md5 and loads from the cache.
				if (mId.equals(groupId)
						&& "installed".equals(status)) {
					String md5 = (String) event.getParamAtIndex(2);
					SharedPreferenceManager.putSPValue(spListmd5EncryptKey,
							md5);
					mEditView.clearInstalledAppList();
					List<GroupApp> mExtAppList = (List<GroupApp>) event
							.getReturnParamAtIndex(0);
					String appListStr = appListToString(mExtAppList);
					SharedPreferenceManager.putSPValue(spAppListEncryptKey,
							appListStr);
					mEditView.changePlugins(mExtAppList);
				}
			}
		} else if (event.getEventCode() == EventCode.GROUP_APP_INSTALL) { // 应用安装回调
			// Edits the cached list in place. Tag "appinstall" appends the app; any other tag
			// removes the first cached app with the same id. The stored md5 is left unchanged.
			String groupId = (String) event
					.getParamAtIndex(0);
			if (mId.equals(groupId)) {
				mEventManager.pushEvent(EventCode.GET_GROUP_APP_EXT, mId);
				String tag = (String) event
						.getParamAtIndex(1);
				GroupApp app = (GroupApp) event
						.getParamAtIndex(2);
				String appListFromLocal = (String) SharedPreferenceManager
						.getSPValue(spAppListEncryptKey,
								spAppListKey, "");
				List<GroupApp> mInstalledAppList = parseAppListString(appListFromLocal);
				if (!tag.equals("appinstall")) {
					for (GroupApp localapp : mInstalledAppList) { 
						if (localapp.getId().equals(app.getId())) {
							mInstalledAppList.remove(localapp);
							break;
						}
					}
				} else {
					mInstalledAppList.add(app);
				}
				mEditView.clearInstalledAppList();
				mEditView.changePlugins(mInstalledAppList);
				String appListStr = appListToString(mInstalledAppList);
				SharedPreferenceManager.putSPValue(spAppListEncryptKey, appListStr);
			}
		} else if (event.getEventCode() == EventCode.GROUP_APP_INFO_UPDATE) { // 应用名称更新
			// Renames the first cached app with a matching id, then redraws the plugins and saves
			// the list again.
			GroupApp updateApp = (GroupApp) event
					.getParamAtIndex(0);
			String appListFromLocal = (String) SharedPreferenceManager
					.getSPValue(spAppListEncryptKey, spAppListKey, "");
			List<GroupApp> mInstalledAppList = parseAppListString(appListFromLocal);
			for (GroupApp app : mInstalledAppList) {
				if (app.getId().equals(updateApp.getId())) {
					app.setName(updateApp.getName());
					break;
				}
			}
			mEditView.clearInstalledAppList();
			mEditView.changePlugins(mInstalledAppList);
			String appListStr = appListToString(mInstalledAppList);
			SharedPreferenceManager.putSPValue(spAppListEncryptKey, appListStr);
		}
		else if (event.getEventCode() == EventCode.GROUP_BUTTON_INFO_UPDATE) { // 应用type、key更新
			// Copies type and key onto the first cached app with a matching id, then redraws the
			// plugins and saves the list again.
			GroupApp updateApp = (GroupApp) event
					.getParamAtIndex(0);
			String appListFromLocal = (String)SharedPreferenceManager.getSPValue(spAppListEncryptKey, spAppListKey, "");
			List<GroupApp> mInstalledAppList = parseAppListString(appListFromLocal);
			for (GroupApp app : mInstalledAppList) {
				if (app.getId().equals(updateApp.getId())) {
					app.setType(updateApp.getType());
					app.setKey(updateApp.getKey());
					break;
				}
			}
			mEditView.clearInstalledAppList();
			mEditView.changePlugins(mInstalledAppList);
			String appListStr = appListToString(mInstalledAppList);
			SharedPreferenceManager.putSPValue(spAppListEncryptKey, appListStr);
		} else if (event.getEventCode() == EventCode.SHOW_IMPORT_MSG_ICON) {
			importMsgIcon.setImageResource(R.drawable.selector_importmsg_icon);
			mGroupHeaderSurvive = true;
		} else if (event.getEventCode() == EventCode.UPDATE_IMPORT_MSG_ICON) {
			// Recomputes the icon only for an event about this group.
			String groupId = (String) event
					.getParamAtIndex(0);
			if (!TextUtils.isEmpty(groupId)) {
				if(groupId.equals(mId)){
					isShowTopMessageRedPoint();
				}
			}
		} else if (event.getEventCode() == EventCode.SAVE_TRANSFER_Draft) {
			saveDraftContent();
		} else if (event.getEventCode() == EventCode.UNREADMARKGONE) {
			// Goes through the handler so the banner is hidden on the handler's thread.
			mHandler.sendEmptyMessage(2);
		} else if (event.getEventCode() == EventCode.PUSH_CHANNEL_SUBSCRIBE
				|| event.getEventCode() == EventCode.PUSH_CHANNEL_UNSUBSCRIBE) {
			// A change in channel subscription refreshes the channel app extensions.
			mEventManager.pushEvent(EventCode.GET_CHANNEL_APP_EXT, mId);
		} else if (event.getEventCode() == EventCode.GET_GROUP_APP_EXT) {
			mGroupAppExtList = (List<AppExt>) event
					.getReturnParamAtIndex(0);
		} else if (event.getEventCode() == EventCode.GET_CHANNEL_APP_EXT) {
			mChannelAppExtList = (List<AppExt>) event
					.getReturnParamAtIndex(0);
		} else if (event.getEventCode() == EventCode.SEND_APP_EXT
				|| event.getEventCode() == EventCode.SEND_CHANNEL_APP_EXT) {
			// Hands the server's result and the requesting AppExt to handleResult; a failure shows
			// a toast instead.
			if (event.isSuccess()) {
				handleResult(
						((AppExtResult) event.getReturnParamAtIndex(0)),
						(AppExt) event.getParamAtIndex(0));
			} else {
				mToastManager.show("无法完成该操作");
			}
		} else if(event.getEventCode() == EventCode.SEND_EMOTION_MESSAGE){
			String className = GroupChatActivity.this.getClass().getName();
			// Param 1 must name this class; a null emotion is ignored.
			if (className.equals((String) event.getParams()[1])) {
				Emotion curEmotion = (Emotion)event.getParamAtIndex(0);
				if(curEmotion != null){
					onSendEmotion(curEmotion, null);
				}
			}
		} else if(event.getEventCode() == EventCode.MULTITRANSFORM){
			GCMessage msg = (GCMessage) event.getParamAtIndex(0);
			// A message forwarded into this group advances mLastReadPosition and is shown through
			// onNewMessageEdited.
			if(mId.equals(msg.getGroupId())){
				mLastReadPosition++;
				onNewMessageEdited(msg,true,0);
			}
		}
		// Checked apart from the chain above: after a successful IM login, while mNotifyConnection
		// is set, membership and group info are requested again.
		if (mNotifyConnection && event.getEventCode() == EventCode.IM_Login
				&& GCApplication.isIMConnectionSuccess()) {
			mEventManager.pushEvent(EventCode.IM_IsSelfInGroup, mId);
			mEventManager.pushEvent(EventCode.IM_GetGroupInfo, mId);
		}
	}
	/**************************app列表缓存***************************/
	/**
	 * app列表转换成字符串
	 * 
	 * @param appList
	 * @return
	 */
	public String appListToString(List<GroupApp> appList) {
		if (appList == null)
			return "";
		StringBuffer appSbl = new StringBuffer();
		for (GroupApp app : appList) {
			if (TextUtils.isEmpty(app.getId())) {
				appSbl.append(" |");
			} else {
				appSbl.append(app.getId() + "|");
			}

			if (TextUtils.isEmpty(app.getName())) {
				appSbl.append(" |");
			} else {
				appSbl.append(app.getName() + "|");
			}

			if (TextUtils.isEmpty(app.getType())) {
				appSbl.append(" |");
			} else {
				appSbl.append(app.getType() + "|");
			}

			if (TextUtils.isEmpty(app.getKey())) {
				appSbl.append(" |;");
			} else {
				appSbl.append(app.getKey() + "|;");
			}
		}
		if(TextUtils.isEmpty(appSbl.toString())){
			return "";
		}
		return appSbl.toString();
	}

	/**
	 * 将字符串转化为app列表
	 * 
	 * @param appListStr
	 * @return
	 */
	public List<GroupApp> parseAppListString(String appListStr) {
		List<GroupApp> appList = new ArrayList<GroupApp>();
		if (!TextUtils.isEmpty(appListStr.trim())) {
			// Temporarily drops the ';' of "&amp;" so the split on ';' keeps escaped ampersands,
			// then restores it per entry.
			appListStr = appListStr.replace("&amp;", "&amp");
			String[] appStrArr = appListStr.split(";");
			for (String appStr : appStrArr) {
				appStr = appStr.replace("&amp", "&amp;");
				String[] elementArr = appStr.split("\\|");
				GroupApp app = new GroupApp();
				app.setLocaltionType(0);
				for (int i = 0; i < elementArr.length; i++) {
					switch (i) {
					case 0:
						app.setmId(elementArr[i]);
						break;
					case 1:
						app.setName(elementArr[i]);
						break;
					case 2:
						app.setType(elementArr[i]);
						break;
					case 3:
						app.setKey(elementArr[i]);
						break;
					}
				}

				appList.add(app);
			}
		}
		return appList;
	}

	/**
	 * Hides the title controls only for an event whose param 0 is this group.
	 */
	private void setTitleRightFalse(Event event) {
		String groupId = (String) event.getParamAtIndex(0);
		if (mId.equals(groupId)) {
			updateViewTitleRight(false);
			updateViewAddMoment(false);
		}

	}

	/**
	 * The menu button and the important-message icon always share the same visibility.
	 */
	protected void updateViewTitleRight(boolean show) {
		mViewTitleRight.setVisibility(show ? View.VISIBLE : View.GONE);
		importMsgIcon.setVisibility(show?View.VISIBLE:View.GONE);
	}

	/**
	 * On the first show it pushes CHECK_GROUP_APP_LIST with checkFail false, which starts the md5
	 * comparison in that branch. Later calls do nothing because of isShowMomentBtn.
	 */
	protected void updateViewAddMoment(boolean show) {
		if (show && !isShowMomentBtn) {
			List<GroupApp> mInstalledAppList = new ArrayList<GroupApp>();
			GroupApp addbutton = new GroupApp(7, "工作圈");
			mInstalledAppList.add(addbutton);
			isShowMomentBtn = true;
			AndroidEventManager.getInstance().pushEvent(EventCode.CHECK_GROUP_APP_LIST,
					mId, false);
		}
	}

	@Override
	public void onFocusCheck(int index) {
		mFocusIndex = index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == mRequestCodeSelectAtUser) {
				HashMap<String, String> map = (HashMap<String, String>) data
						.getSerializableExtra("atMap");
				StringBuffer sbMsg = new StringBuffer();
				for (String pUserId : map.keySet()) {
					if (!atMapKeyToUserid.containsKey(pUserId)) {
						atMapKeyToUserid.put(pUserId, map.get(pUserId));
						if (!sbMsg.toString().contains(" ")) {
							sbMsg.append(map.get(pUserId) + " ");
						} else {
							sbMsg.append("@" + map.get(pUserId) + " ");
						}

					}
				}
				if (!TextUtils.isEmpty(sbMsg.toString())) {
					mEditText.getEditableText().insert(mFocusIndex,
							sbMsg.toString());
				} else {
					mEditText.getEditableText().replace(mFocusIndex - 1, mFocusIndex, "");
				}
			}
		}
	}

	/**
	 * Reads a JSON array of objects and merges every key and value into one map, with later keys
	 * overwriting earlier ones. A JSONException keeps the entries read before it, and a missing or
	 * empty preference returns null.
	 */
	public Map<String, String> getAtDraftMap() {
		Map<String, String> atMap = new HashMap<String, String>();
		String content = (String) SharedPreferenceManager.getSPValue(mId
				+ "at_somebody_map", "", "");
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONArray array = new JSONArray(content);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					JSONArray names = obj.names();
					if (names != null) {
						for (int j = 0; j < names.length(); j++) {
							String key = names.getString(j);
							atMap.put(key, obj.getString(key));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return atMap;
		} else {
			return null;
		}
	}

	/**
	 * Shows a wrap-content popup beside the avatar with two actions, mention the user and list
	 * that user's messages.
	 */
	public void createPopupWindowForGroupChatAvatar(final Context context,
			View parShow, final XMessage message) {
		// 一个自定义的布局，作为显示的内容
		View contentView = View.inflate(this,
				R.layout.popupwindow_seehim, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				-2, -2, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView tvSeeHim = (TextView) contentView
				.findViewById(R.id.window_seehim);
		tvSeeHim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only for group members. A muted non-manager gets a toast. Otherwise "@name
				// " is appended once for each user, and the text input is brought up by pressing
				// the switch button when it is hidden.
				if (isSelfInGroup) {
					if (isMute && !isManager) {
						mToastManager
								.show(R.string.group_mute_style);
					} else {
						if (!atMapKeyToUserid.containsKey(message.getUserId())) {
							atMapKeyToUserid.put(message.getUserId(),
									message.getUserName());
							mEditText.getText().append("@" + message.getUserName() + " ");
						}
						if(findViewById(R.id.viewInput).getVisibility()!=View.VISIBLE){
							findViewById(R.id.btnSwitch).performClick();
						}else{
							mEditText.requestFocus();
							mEditText.performClick();
						}
					}
					popupWindow.dismiss();
				}
			}
		});
		TextView tvJustHim = (TextView) contentView
				.findViewById(R.id.window_justhim);
		tvJustHim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageLocationActivity.launch(GroupChatActivity.this, message.getUserId(),
						message.getUserName());
				popupWindow.dismiss();
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		parShow.getLocationOnScreen(location);
		float y = location[1];
		int x = parShow.getRight();
		int h = CommonUtils.getScreenWH(this)[1];
		int offY = CommonUtils.dip2px(this,
				50);
		// Near the bottom of the screen the popup is raised by 50dp. With a screen height of 1920
		// the limit is 1440, so an avatar at 1500 opens upward.
		if(y>0.75*h){
			popupWindow.showAsDropDown(parShow, x, -offY);
		}else{
			popupWindow.showAsDropDown(parShow, x, 0);
		}
	}
	
	

	@Override
	protected void onSendMessage(XMessage message) {
		if(seeHimRefrshOnceAtSendingMsg){
			DBReadMessageCountParam param = new DBReadMessageCountParam(getFromType(),mId,mName,mSid);
			mEventManager.runEvent(EventCode.DB_ReadMessageCount, param);
			mMessageCount = param.mReturnCount;
			loadLastPage(GCApplication.getMessageLastSeqId(mId, mSid, getFromType(),""),message);
			seeHimRefrshOnceAtSendingMsg = false;
		}
		super.onSendMessage(message);
	}
	
	/**
	 * Goes through the handler: 1 shows the backThree layer and any other value hides it.
	 */
	public void backgroundAlpha(int type) {
		Message msg = mHandler.obtainMessage();
		msg.what = 3;
		msg.arg1 = type;
		mHandler.sendMessage(msg);
	}
	
	@Override
	protected int getFromType() {
		return 2;
	}

}
