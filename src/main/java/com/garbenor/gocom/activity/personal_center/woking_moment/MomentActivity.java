/*
 * Shows the work-circle moment feed: a list under a profile header, read first from the local
 * database and then refreshed or paged from the IM server. Results come back through
 * onEventRunEnd, which fills the adapter and two lookup maps, one keyed by server id and one by
 * UUID, so later delete, comment and praise events can find and redraw the matching item. Adapter
 * clicks build a GComment in mGcomment, which onSendComment or the long-press menu then sends or
 * deletes. The largest and smallest moment ids seen are merged into per-user shared preferences.
 * When opened from a group chat, reads and requests are limited to that group.
 */
package com.garbenor.gocom.activity.personal_center.woking_moment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.adapter.MomentsAdapter;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.GComment;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.parampool.DBReadMomentsParam;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.XComment;
import com.garbenor.utils.ImageResizer;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.CustomDialog;
import com.garbenor.view.GCmomentChatEditView;
import com.garbenor.view.MomentsPullToRefreshListView;
import com.garbenor.view.dialog.MenuDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MomentActivity extends GCBaseActivity implements MomentsAdapter.OnChildViewClickListener,MomentsAdapter.OnChildViewLongClickListener,
																			MomentsPullToRefreshListView.RefreshListener,MomentsPullToRefreshListView.LoadListener,GCmomentChatEditView.OnEditListener{
	
	/**
	 * Menu ids passed to MenuDialog and matched again in onMenuItemClick.
	 */
	private static final int MENUID_DELETE_COMMENT = 1;
	private static final int MENUID_COPY= 2;
	/**
	 * Pull-to-refresh list whose refresh and load callbacks are this activity's onRefresh and
	 * onLoad.
	 */
	protected MomentsPullToRefreshListView mListView;
	protected TextView tvAccept;
	/**
	 * Comment input panel, looked up lazily on the first comment or reply click and hidden again
	 * on scroll or send.
	 */
	private GCmomentChatEditView gcmomentChatEditView;
	private MomentsAdapter mAdapter;
	private View headerView;
	private LinearLayout ll_tip_newComment;
	private LinearLayout ll_sending_moment;
	private ImageView iv_headGround = null;
	private ImageView iv_local_head = null;
	private ImageView iv_replay_head = null;
	private LayoutInflater inflater;
	/**
	 * Comment being written or targeted. A comment click fills it for sending, and a long press on
	 * an own comment sets it for deletion.
	 */
	private GComment mGcomment;
	protected TextView tv_local_name;
	protected TextView tv_replay_content;
	/**
	 * Read parameter shared with the database event: it carries the group filter, the mMoments
	 * result buffer, the mLastPosition paging offset and the mReadCount page size, and it is
	 * replaced by the instance returned in DB_ReadMoments.
	 */
	private DBReadMomentsParam mp = new DBReadMomentsParam(GCApplication.getLocalUser());
	/**
	 * Id of the last moment in the most recent database page or server load-more, merged into
	 * preferences by saveMaxMinId.
	 */
	private int minMomentId;
	private int maxMomentId;
	/**
	 * Both maps hold the same GCMoments objects as the adapter; every add and delete path updates
	 * them together so a lookup by either key finds the displayed item.
	 */
	private LinkedHashMap<String, GCMoments> mMapIdToMomentList = new LinkedHashMap<String, GCMoments>();
	private LinkedHashMap<String, GCMoments> mMapUUIdToMomentList = new LinkedHashMap<String, GCMoments>();
	/**
	 * Moment chosen for deletion; the confirm dialog reads it when the delete button is pressed.
	 */
	private GCMoments mgGcMoments;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static  Activity momentActivity;
	private String copyContent= "";
	/**
	 * Set by a long press on moment text so the next menu offers only copy; showMenuDialog resets
	 * it after use.
	 */
	private boolean ifonlyshowwcopy;
	private String groupIdString;
	/**
	 * Set by IM_ChangeGroupName; the publish button then takes the group name from preferences
	 * instead of the intent extra.
	 */
	private boolean ifGroupNameChange = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mNotifyConnection = true;
		super.onCreate(savedInstanceState);
		momentActivity = this;
		inflater = inflater;
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_momentheader, null);
		// The caller's class name, put into the intent by launch, decides whether the feed is
		// filtered to the group whose id is in "mgid".
		if(TextUtils.isEmpty(getIntent().getStringExtra("classname"))){
			mp.isFromGroup = false;
		}else {
			if (getIntent().getStringExtra("classname").equals(
					GroupChatActivity.class.getName())) {
				mp.isFromGroup = true;
				mp.groupId = getIntent().getStringExtra("mgid");
			} else {
				mp.isFromGroup = false;
			}
		}
		mListView = (MomentsPullToRefreshListView)findViewById(R.id.lv);
		tv_local_name = (TextView) headerView.findViewById(R.id.tv_local_name);
		iv_local_head = (ImageView)headerView.findViewById(R.id.iv_local_head);
		iv_headGround = (ImageView)headerView.findViewById(R.id.iv_header_background);
		ll_tip_newComment = (LinearLayout) headerView.findViewById(R.id.ll_tip_newComment);
		ll_sending_moment = (LinearLayout) headerView.findViewById(R.id.ll_sending_moment);
		tv_replay_content = (TextView) headerView.findViewById(R.id.tv_replay_content);
		iv_replay_head = (ImageView) headerView.findViewById(R.id.iv_replay_head);
		initHeader();
		// Tapping the unread-comment tip opens the reply list and hides the tip at once.
		ll_tip_newComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MomentReplayActivity.launch(MomentActivity.this);
				ll_tip_newComment.setVisibility(View.GONE);
			}
		});
		// Prefers the stored true name and falls back to the user-info provider when that is
		// empty.
		String curTrueName = (String) SharedPreferenceManager.getSPValue("truename_encrypt", "truename", "");
		String truename = TextUtils.isEmpty(curTrueName) ? GCUserBaseInfoProvider
				.getInstance().loadUserName(GCApplication.getLocalUser())
				: curTrueName;
		tv_local_name.setText(truename);
		AvatarHttpPresenter presenter = new AvatarHttpPresenter();
		presenter.displayAvatarWithRefresh(this, GCApplication.getLocalUser(),truename,null,iv_local_head, false);
		//头部背景
		//预先获取图片的size，而不是decode
		BitmapFactory.Options options = ImageResizer.getOptionsFromResource(this.getResources(), R.drawable.workcirecle_header_bg);
		int screenWidth = XApplication.getScreenWidth();
		// Height keeps the image's aspect ratio at screen width, e.g. a 720x406 image on a 1080 px
		// screen gives 1080*406/720 = 609 px, so the decoder can subsample instead of decoding
		// full size.
		int screenHeight = screenWidth * options.outHeight/options.outWidth;
		//高效加载
		Bitmap bm = ImageResizer.decodeSampledBitmapFromResource(getResources(), R.drawable.workcirecle_header_bg, XApplication.getScreenWidth(), screenHeight);
		iv_headGround.setImageBitmap(bm);
		// The view itself is fixed at a 720:406 width-to-height ratio of the screen width.
		RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(XApplication.getScreenWidth(), XApplication.getScreenWidth()*406/720);
		iv_headGround.setLayoutParams(params);
		mListView.setDivider(null);
		// A null listener still leaves the header clickable, so taps on it are consumed without
		// any action.
		headerView.setOnClickListener(null);
		mListView.addHeaderView(headerView);
		mAdapter = new MomentsAdapter(this);
		mAdapter.setOnChildViewClickListener(this);
		mAdapter.setOnChildViewLongClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
		
		addImageButtonInTitleRight(R.drawable.btn_lssue_selector);
		// The result buffer must exist before the first DB_ReadMoments is pushed, since the event
		// handler reads its size.
		mp.mMoments = new ArrayList<GCMoments>();
		// Pushed ahead of the first read; the read is pushed with refresh set to true so that,
		// once local moments are shown, onRefresh asks the server for newer ones.
		mEventManager.pushEvent(EventCode.DB_MomentsTableCheck, "uuid");
		// Clears this user's moment red-dot flag, since the feed is now open.
		SharedPreferenceManager.putSPValue(GCApplication.getLocalUser()+"momentdot", false);
		//元素上的小红点
		mEventManager.pushEvent(EventCode.ClearUnreadNewMonentDot);
		mEventManager.pushEvent(EventCode.DB_ReadMoments, mp, true);
		//工作圈
		addAndManageEventListener(EventCode.DB_ReadWhitelistValidate);
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.DB_ReadMoments);
		addAndManageEventListener(EventCode.IM_GetMoments);
		addAndManageEventListener(EventCode.IM_GetMomentsEnd);
		addAndManageEventListener(EventCode.IM_GetMonentsMsg_DOWN);
		addAndManageEventListener(EventCode.DB_DeleteMoments);
		addAndManageEventListener(EventCode.DB_SaveComments);
		addAndManageEventListener(EventCode.DB_DeleteComments);
		addAndManageEventListener(EventCode.IM_PublishComment);
		addAndManageEventListener(EventCode.IM_Praise);
		addAndManageEventListener(EventCode.IM_DeleteComment);
		addAndManageEventListener(EventCode.IM_DeleteMoment);
		addAndManageEventListener(EventCode.Comments_Changed);
		addAndManageEventListener(EventCode.ISSUE_SUCEED);
		addAndManageEventListener(EventCode.START_ISSUE_MOMENT);
		addAndManageEventListener(EventCode.IM_ChangeGroupName);
		
		
	}
	/**
	 * Shows the tip when unread comments exist, using the first unread comment's sender avatar;
	 * the count is capped in the text, e.g. 150 shows "99+" and 5 shows "5".
	 */
	private void initHeader(){
		// 新评论提示
		if(MomentsManager.getInstance().getUnreadCommentsTotalCount()>0){
			XComment  comment = (XComment)MomentsManager.getInstance().getUnreadComments().get(0);
			ll_tip_newComment.setVisibility(View.VISIBLE);
			AvatarHttpPresenter presenter = new AvatarHttpPresenter();
			presenter.displayAvatarWithRefresh(this, comment.getFrom_userid(),comment.getFrom_username(),null,iv_replay_head, true);
			int unreadCount = MomentsManager.getInstance().getUnreadCommentsTotalCount();
			//如果大于99 显示99+
			if (unreadCount>99) {
				tv_replay_content.setText("99+"+getString(R.string.moments_new_comment));
			}else {
			tv_replay_content.setText(""+unreadCount+getString(R.string.moments_new_comment));
			}
		}else {
			ll_tip_newComment.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Empties the maps, adapter and read buffer and resets the paging offset to 0 so the database
	 * is read again from the top. Passing false keeps this reload from starting another server
	 * refresh, which would come back to initData through IM_GetMomentsEnd.
	 */
	private void initData(){
		mMapIdToMomentList.clear();
		mMapUUIdToMomentList.clear();
		mAdapter.clear();
		mp.mLastPosition = 0;
		if (mp.mMoments == null) {
			mp.mMoments = new ArrayList<GCMoments>();
		}else {
			mp.mMoments.clear();
		}
		mEventManager.pushEvent(EventCode.DB_ReadMoments, mp, false);
		mListView.onRefreshFinish(false);
	}
	
	protected void onDestroy() {
		momentActivity = null;
		super.onDestroy();
		momentActivity = null;
	}
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Any scroll state change closes the comment panel and the keyboard.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if(gcmomentChatEditView != null){
			gcmomentChatEditView.hideAllPullUpView(true); 
			 gcmomentChatEditView.hideInputMethod(); 
			 gcmomentChatEditView.setVisibility(View.GONE); 
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * Sends up to about eleven sent moments from the top of the list with flag "0"; the answer
	 * arrives as IM_GetMomentsEnd. Without a connection the refresh spinner is stopped and a toast
	 * is shown.
	 */
	@Override
	public void onRefresh() {
		mListView.reset();
		if (GCApplication.isIMConnectionSuccess()) {
			mEventManager.pushEvent(EventCode.ClearUnreadNewMonentDot);
			mEventManager.pushEvent(EventCode.IM_GetMoments, getTenFromList(0, mAdapter.getAllItem()),"0",mp.isFromGroup,mp.groupId);
		}else {
			mListView.onRefreshFinish(false);
			mToastManager.show(R.string.toast_network_disconnect);
		}
	}
	/**
	 * Re-derives the group flag from the intent, then asks for older moments with flag "1",
	 * passing the tail of the current list.
	 */
	@Override
	public void onLoad() {
		if (TextUtils.isEmpty(getIntent().getStringExtra("classname"))) {
			mp.isFromGroup = false;
		} else {
			if (getIntent().getStringExtra("classname").equals(
					GroupChatActivity.class.getName())) {
				mp.isFromGroup = true;
			} else {
				mp.isFromGroup = false;
			}
		}
		mEventManager.pushEvent(EventCode.IM_GetMoments, getTenFromList(1, mAdapter.getAllItem()), "1",mp.isFromGroup,mp.groupId);
	}

	/**
	 * Builds a one-item menu: copy when the long press was on moment text, otherwise delete.
	 */
	public void showMenuDialog() {
		try {
			MenuDialog menuDialog = new MenuDialog(this);
			if (ifonlyshowwcopy) {
				menuDialog.addItem(MENUID_COPY, getResources().getString(
						R.string.copy));
				ifonlyshowwcopy = false;
			}else {
				menuDialog.addItem(MENUID_DELETE_COMMENT, getResources().getString(
						R.string.delete));
			}
			menuDialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
				
				@Override
				public void onMenuItemClickListener(int menuId) {
					onMenuItemClick(menuId);
				}
			});
			menuDialog.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Delete sends the mGcomment set by the long press; copy uses the text captured there.
	 */
	public void onMenuItemClick(int menuId) {
		try {
			if (menuId == MENUID_DELETE_COMMENT) {
				// 删除评论
				mEventManager.pushEvent(EventCode.IM_DeleteComment, mGcomment);
			}else if(menuId == MENUID_COPY){
				//复制文本
				SystemUtils.copyToClipBoard(this, copyContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onChildViewLongClicked(Object data, int attrId, View view) {
		if (attrId == R.id.layout_comment) {
			mGcomment = (GComment) data;
			if (mGcomment.getFrom_userid().equals(GCApplication.getLocalUser())) {
				if(!(view instanceof LinearLayout)){
					return;
				}
				showMenuDialog();
			}
		} else if(attrId == R.id.tvMomentsContent){
			ifonlyshowwcopy = true;
			if(!(view instanceof TextView)){
				return;
			}
			copyContent = ((TextView) view).getText().toString();
			showMenuDialog();
		}
		
	}
	/**
	 * A moment that reached the server is deleted through IM; one that never sent is removed from
	 * the database by UUID with an empty id, which later lands in the UUID branch of
	 * DB_DeleteMoments.
	 */
	protected void showDialog(String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this,
				1);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if(mgGcMoments.getSendSuccess()){
							mEventManager.pushEvent(EventCode.IM_DeleteMoment, mgGcMoments);
						}else {
							mEventManager.runEvent(EventCode.DB_DeleteMoments, GCApplication.getLocalUser(),"",mgGcMoments.getUUID());
						}
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		 CustomDialog cd = builder.create();
		 cd.setCanceledOnTouchOutside(false);
		 cd.show();
	}
	@Override
	public void onChildViewClicked(Object data, int attrId, View view) {
		GCMoments item = null;
		GComment mcoments = null;
		if(data instanceof GCMoments){
			item = (GCMoments) data;
		}else {
			mcoments = (GComment) data;
		}
		// ll_delete, ll_comment and a praise click need item; a cancel-praise click and
		// layout_comment need mcoments.
		if (attrId == R.id.ll_delete) {
			mgGcMoments= item;
			showDialog(getResources().getString(R.string.confirm_delete));
		} else if (attrId == R.id.ll_comment) {
			if (gcmomentChatEditView == null) {
				gcmomentChatEditView = (GCmomentChatEditView) findViewById(R.id.gcmomentChatEditView);
			}
			gcmomentChatEditView.setVisibility(View.VISIBLE);
			gcmomentChatEditView.setInputEditHint("");
			gcmomentChatEditView.showInputMethod();
			gcmomentChatEditView.setOnEditListener(this);
			// A new comment aimed at the moment's author, tied to the moment by its numeric id,
			// with type 1 as the file's own comments call a plain comment.
			mGcomment = new GComment(0);
			mGcomment.setFrom_userid(GCApplication.getLocalUser());
			mGcomment.setM_id(Integer.parseInt(item.getId()));
			mGcomment.setFrom_userid(GCApplication.getLocalUser());
			String truename = (String) SharedPreferenceManager.getSPValue("truename_encrypt", "truename", "");
			mGcomment.setFrom_username(truename);
			mGcomment.setIsfromself(true);
			mGcomment.setIsReaded(true);
			mGcomment.setTo_userid(item.getUserId());
			mGcomment.setTo_username(item.getUserName());
			mGcomment.setM_rContent(item.getContent());
			//评论
			mGcomment.setCommentType(1);
		} else if(attrId == R.id.ll_praise){
			TextView tv_praise = (TextView) view.findViewById(R.id.tv_praise);
			// The praise label text decides the action: the praise string sends a new praise, the
			// cancel string deletes the praise comment passed as data.
			if(getResources().getString(R.string.primse).equals(tv_praise.getText().toString())){
				if(item!=null){
					mEventManager.pushEvent(EventCode.IM_Praise,GCApplication.getLocalUser(),item.getId());
				}
			}else if(getResources().getString(R.string.cancel).equals(tv_praise.getText().toString())){
				//删除点赞
				mEventManager.pushEvent(EventCode.IM_DeleteComment, mcoments);
			}
		}else if(attrId == R.id.layout_comment){
			//回复
			if (gcmomentChatEditView == null) {
				gcmomentChatEditView = (GCmomentChatEditView) findViewById(R.id.gcmomentChatEditView);
			}
			gcmomentChatEditView.setVisibility(View.VISIBLE);
			gcmomentChatEditView.showInputMethod();
			gcmomentChatEditView.setOnEditListener(this);
			// Reply to a comment; the true name here falls back to the user id instead of an empty
			// string.
			mGcomment = new GComment(0);
			mGcomment.setFrom_userid(GCApplication.getLocalUser());
			mGcomment.setTo_userid(mcoments.getFrom_userid());
			mGcomment.setTo_username(mcoments.getFrom_username());
			mGcomment.setM_id(mcoments.getM_id());
			mGcomment.setIsfromself(true);
			mGcomment.setIsReaded(true);
			String truename = (String) SharedPreferenceManager.getSPValue("truename_encrypt", "truename", GCApplication.getLocalUser());
			mGcomment.setFrom_username(truename);
			
			// Clicking one's own comment starts a plain comment (type 1) with no hint; clicking
			// someone else's starts a reply (type 3) hinted with their name.
			if(GCApplication.getLocalUser().equals(mcoments.getFrom_userid())){
				//评论
				mGcomment.setCommentType(1);
				gcmomentChatEditView.setInputEditHint("");
			}else {
				//回复
				mGcomment.setCommentType(3);
				gcmomentChatEditView.setInputEditHint(getString(R.string.comment_replay)+" "+mcoments.getFrom_username());
			}
		}
	}
	
	@Override
	public boolean onSendCheck() {
		return true;
	}

	@Override
	public void onSendPlugin(int attrId) {
	}

	/**
	 * Relies on mGcomment having been built by a comment or reply click; the panel is hidden
	 * before the comment is published.
	 */
	@Override
	public void onSendComment(CharSequence text) {
		if (gcmomentChatEditView != null) {
			gcmomentChatEditView.hideAllPullUpView(true);
			gcmomentChatEditView.hideInputMethod();
			gcmomentChatEditView.setVisibility(View.GONE);
		}
		mGcomment.setContent(String.valueOf(text));
		mEventManager.pushEvent(EventCode.IM_PublishComment, mGcomment);
	}

	@Override
	public void onSendVoice(String file) {
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		// Server result: param 0 is the flag sent by onRefresh or onLoad, param 1 new moments,
		// param 2 updated ones.
		if(eventCode == EventCode.IM_GetMomentsEnd){
			String flag = (String) event.getParamAtIndex(0);
			List<GCMoments> mNewMomentsList = (List<GCMoments>) event
					.getParamAtIndex(1);
			List<GCMoments> mUpdateMomentsList = (List<GCMoments>) event
					.getParamAtIndex(2);
			// On refresh, any change reloads everything from the database through initData; with
			// nothing new the spinner stops, and an empty adapter also marks the list as complete.
			if ("0".equals(flag)) {
				//刷新
				if (mNewMomentsList.size() > 0 || mUpdateMomentsList.size() > 0) {
					// 清空原来列表
					initData();
				} else {
					// 已经是最新数据了
					mListView.onRefreshFinish(false);
					if(mAdapter.getCount() == 0){
						// 数据为空
						mListView.loadComplete();
					}
				}
			} else if ("1".equals(flag)) {
				// down
				if (mNewMomentsList.size() > 0) {
					mAdapter.addAll(mNewMomentsList);
					addToMap(mNewMomentsList);
					minMomentId = Integer.parseInt(mNewMomentsList.get(mNewMomentsList.size() - 1).getId());
				} else {
					// 没有更多数据
					mListView.loadComplete();
				}
				// 加载更多结束
				mListView.loadingFinish();
			}
			// 需要更新的数据
			if (mUpdateMomentsList.size() > 0) {
				for (GCMoments item : mUpdateMomentsList) {
					GCMoments mUpdateMoment = mMapIdToMomentList.get(item.getId());
					if (mUpdateMoment != null) {
						int index = mAdapter.getAllItem().indexOf(mUpdateMoment);
						mAdapter.replaceItem(index, item);
					}
				}
			}
			saveMaxMinId();
		}else if(eventCode == EventCode.DB_ReadMoments){
			//时刻数据
			mp = (DBReadMomentsParam) event.getParamAtIndex(0);
			Boolean refresh = (Boolean) event.getParamAtIndex(1);
			List<GCMoments> mDbMomentList = mp.mMoments;
			if (mDbMomentList.size() > 0) {
				mp.mLastPosition = mp.mLastPosition + mDbMomentList.size();
				// The first and last items of the page give the max and min ids.
				maxMomentId = Integer.parseInt(mDbMomentList.get(0).getId());
				minMomentId = Integer.parseInt(mDbMomentList.get(mDbMomentList.size() - 1).getId());
				//id小于2147483547时才保存
				if(maxMomentId < 2147483547){
					saveMaxMinId();
				}
				mAdapter.addAll(mDbMomentList);
				addToMap(mDbMomentList);
			}
			// True only for the first read and after a publish, so a server refresh follows the
			// local data.
			if(refresh){
				onRefresh();
			}
			// A page shorter than mReadCount means the database has no older moments.
			if (mDbMomentList.size() < mp.mReadCount) {
				// 没有更多数据
				mListView.loadComplete();
			}
			
		}else if(eventCode == EventCode.DB_DeleteMoments){
			// Param 1 is the server id and param 2 the UUID; the id is used when present,
			// otherwise the UUID, and the entry is removed from both maps.
			String momentId = (String) event.getParamAtIndex(1);
			String momentUUID =(String) event.getParamAtIndex(2);
			if(!TextUtils.isEmpty(momentId)){
				if (mMapIdToMomentList.get(momentId) != null) {
					mAdapter.removeItem(mMapIdToMomentList.get(momentId));
					mMapUUIdToMomentList.remove(mMapIdToMomentList.get(momentId).getUUID());
					mMapIdToMomentList.remove(momentId);
				}
			}else if(mMapUUIdToMomentList.get(momentUUID) != null){
				mAdapter.removeItem(mMapUUIdToMomentList.get(momentUUID));
				mMapIdToMomentList.remove(mMapUUIdToMomentList.get(momentUUID).getId());
				mMapUUIdToMomentList.remove(momentUUID);
				
			}
		}else if(eventCode == EventCode.DB_SaveComments){
			// Adds the saved comment to its moment unless one with the same id is already there,
			// updates the timestamp when positive, persists the moment and redraws its row.
			GComment comment = (GComment) event.getParamAtIndex(0);
			Long timestemp = (Long)event.getParamAtIndex(1);
			GCMoments moment  = mMapIdToMomentList.get(comment.getM_id() + "");
			if (moment != null) {
				//刷新item
				int index = mAdapter.getAllItem().indexOf(moment);
				if(timestemp > 0){
					moment.setTimestemp(timestemp);
				}
				if(moment.getCommentById(comment.getId()) == null){
					moment.addComment(comment);
				}
				mEventManager.pushEvent(EventCode.DB_SaveMoments, moment);
				mAdapter.replaceItem(index, moment);
			}
		}else if(eventCode == EventCode.DB_DeleteComments){
			// Removes the comment by parsed id from its moment; a non-numeric id or other failure
			// is caught and printed.
			try{
			String commentId = (String) event.getParamAtIndex(1);
			String momentId = (String)event.getParamAtIndex(2);
			Long timestemp = (Long)event.getParamAtIndex(3);
			GCMoments moment  = mMapIdToMomentList.get(momentId);
			if (moment != null) {
				//刷新item
				int index = mAdapter.getAllItem().indexOf(moment);
				if(timestemp > 0){
					moment.setTimestemp(timestemp);
				}
				moment.removeComment(moment.getCommentById(Integer.parseInt(commentId)));
				mEventManager.pushEvent(EventCode.DB_SaveMoments, moment);
				mAdapter.replaceItem(index, moment);
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if(eventCode == EventCode.Comments_Changed){
			//显示未读的评论
			initHeader();
		}else if(eventCode == EventCode.ISSUE_SUCEED){
			//发布成功，刷新界面
			mEventManager.pushEvent(EventCode.DB_ReadMoments, mp, true);
			
		}else if(eventCode == EventCode.START_ISSUE_MOMENT){
		}else if(eventCode == EventCode.Moment_SendStart){
			// A moment being sent goes to the top of the list when it has a receiver id, and in
			// group mode only when that receiver id contains the group id.
			GCMoments moment = (GCMoments) event.getParamAtIndex(0);
			if(!TextUtils.isEmpty(moment.getReceiverid())){
					if (!TextUtils.isEmpty(mp.groupId)) {
						if (moment.getReceiverid().contains(mp.groupId)) {
							mAdapter.addItemToFirst(moment);
							mMapIdToMomentList.put(moment.getId(), moment);
							mMapUUIdToMomentList.put(moment.getUUID(), moment);
						}
					}else {
						mAdapter.addItemToFirst(moment);
						mMapIdToMomentList.put(moment.getId(), moment);
						mMapUUIdToMomentList.put(moment.getUUID(), moment);
					}
				}
			
		}else if(eventCode == EventCode.IM_ChangeGroupName){
			ifGroupNameChange = true;
		}
	}

	/**
	 * Indexes each moment by server id and by UUID; a duplicate key replaces the earlier entry.
	 */
	private void addToMap(List<GCMoments> mMomentsList) {
		for (int i = 0; i < mMomentsList.size(); i++) {
			mMapIdToMomentList.put(mMomentsList.get(i).getId(), mMomentsList.get(i));
			mMapUUIdToMomentList.put(mMomentsList.get(i).getUUID(), mMomentsList.get(i));
		}
	}

	/**
	 * Merges the current ids into per-user preferences, passing the current value as the default.
	 * E.g. stored max 120 and maxMomentId 135 stores 135; stored min 40 and minMomentId 30 stores
	 * 30.
	 */
	private void saveMaxMinId() {
		// 比较,若大于之前的id将其保存在shareprefence，
		int maxId = Integer.parseInt(""
				+ SharedPreferenceManager.getSPValue(null,GCApplication.getLocalUser()+"momentmaxid", maxMomentId));
		// 比较,若小于之前的id将其保存在shareprefence
		int minId = Integer.parseInt(""
				+ SharedPreferenceManager.getSPValue(null,GCApplication.getLocalUser()+"momentminid", minMomentId));
		// 更新
		if (maxId < maxMomentId) {
			SharedPreferenceManager.putSPValue(GCApplication.getLocalUser()+"momentmaxid", maxMomentId);
		}
		if (minId > minMomentId) {
			SharedPreferenceManager.putSPValue(GCApplication.getLocalUser()+"momentminid", minMomentId);
		}
	}
	
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mTitleText = getResources().getString(R.string.tab_moments);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// From a group chat the publish screen is limited to that group. If its name changed, the
		// stored range text is used; otherwise the intent's name and id are stored first.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("classname"))
				&& getIntent().getStringExtra("classname").equals(
						GroupChatActivity.class.getName())) {
			SharedPreferenceManager.putSPValue("iffromgroup_encrypt", "GroupChatActivity");
			if (ifGroupNameChange) {
				MomentIssueActivity.launch(this,getIntent().getStringExtra("mgid"),
						(String) SharedPreferenceManager.getSPValue(
								GCApplication.getLocalUser() + "rangetext_encrypt",GCApplication.getLocalUser() + "rangetext",""),true);
			}else {
				String mgName = getIntent().getStringExtra("mgname");
				SharedPreferenceManager.putSPValue(GCApplication.getLocalUser() + "rangetext_encrypt", mgName);
				String mgId = getIntent().getStringExtra("mgid");
				SharedPreferenceManager.putSPValue(GCApplication.getLocalUser() + "rangetextid_encrypt", mgId);
				MomentIssueActivity.launch(this,getIntent().getStringExtra("mgid"),
						getIntent().getStringExtra("mgname"),true);
			}
			
		} else {
			// Outside a group the group marker is cleared and the publish screen opens without a
			// range.
			SharedPreferenceManager.putSPValue(GCApplication.getLocalUser() + "iffromgroup_encrypt", "");
			MomentIssueActivity.launch(this,"","",false);
		}
	}
	
	
	/**
	 * Records the caller's class name, which onCreate, onLoad and the publish button compare with
	 * GroupChatActivity to enable group mode.
	 */
	public static void launch(Activity activity,String mgid,String mgname) {
		Intent intent = new Intent(activity,MomentActivity.class);
		intent.putExtra("classname", activity.getClass().getName());
		intent.putExtra("mgid",mgid);
		intent.putExtra("mgname", mgname);
		activity.startActivity(intent);
	}
	
	protected View addImageButtonInTitleRight(int resId){
		ImageButton ib = new ImageButton(this);
		ib.setBackgroundResource(resId);
		// -2 is WRAP_CONTENT for both sizes; the two dip values are converted to pixels for this
		// screen.
		addViewInTitleRight(ib,-2,-2,SystemUtils.dipToPixel(this, 14),SystemUtils.dipToPixel(this, 10));
		return ib;
	}
	
	/**
	 * Flag 0 (refresh): when the list holds no more than mReadCount items, every sent moment is
	 * returned; otherwise the loop runs while fewer than 11 are collected, so at most 11 sent
	 * moments from the top. Flag 1 (load more): a short list is returned as the adapter's own
	 * list, a longer one as a copy of its last 10 items. Any other flag gives an empty list.
	 */
	private List<GCMoments> getTenFromList(int flag ,List<GCMoments> mAllMoments){
		List<GCMoments> mTenMoments = new ArrayList<GCMoments>();
		if(flag ==0){
			//下拉刷新
			if(mAllMoments.size() <= mp.mReadCount){
				for(GCMoments item : mAllMoments){
					if(item.getSendSuccess()){
						mTenMoments.add(item);
					}
				}
			}else {
				for (int i = 0; i < mAllMoments.size()&&(mTenMoments.size()<= 10); i++) {
					if(mAllMoments.get(i).getSendSuccess()){
						mTenMoments.add(mAllMoments.get(i));
					}
				}
			}
		}else if(flag ==1){
			//上拉加载更多
			if(mAllMoments.size() <= mp.mReadCount){
				return mAllMoments;
			}else {
				mTenMoments.addAll(mAllMoments.subList(mAllMoments.size()-10, mAllMoments.size()));
			}
		}
		
		return mTenMoments;
	}
	@Override
	public void onRecordFail(boolean isfail) {
		
	}

}
