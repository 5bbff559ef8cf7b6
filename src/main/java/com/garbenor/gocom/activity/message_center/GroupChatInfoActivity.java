/*
 * Runs the group settings page: it loads a group's details and members through the shared event
 * manager and lets the user change the group. It also handles exiting or dismissing the group,
 * saving it to the address books, pinning, notifications, join verification, muting and the group
 * avatar. The initial group-info request pushed from intListener comes back in onEventRunEnd,
 * which sets mGroup, shows or hides the manager-only rows, and then requests the first page of
 * members that fills the avatar grid. The static flag ties the exit and dismiss dialogs to the
 * later address-book deletion result. mGroup stays null until group info arrives, and until then
 * the join-verification and mute switches send nothing.
 */
package com.garbenor.gocom.activity.message_center;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.PictureBigClipActivity;
import com.garbenor.gocom.activity.QrCodeActivity;
import com.garbenor.gocom.activity.personal_center.BigAvatarActivity;
import com.garbenor.gocom.adapter.GroupSettingsAvatarAdapter;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.im.TopRecentChatManager;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.im.ConfigManager;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.CustomDialog;
import com.garbenor.view.SlideSwitch;
import com.garbenor.view.dialog.MenuDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupChatInfoActivity extends ChatInfoActivity
		implements SlideSwitch.SlideListener, AdapterView.OnItemClickListener{
	
	/**
	 * These menu ids are reused as request codes for startActivityForResult, so onActivityResult
	 * can tell a camera shot from an album pick.
	 */
	private final static int MENUID_CAMERA = 1;
	private final static int MENUID_ALBUMS = 2;
	private final static int MENUID_CANCEL = 5;
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
    
	private TextView mTextViewName;
	private View mViewName,mViewHead,mViewJoinVerify;
	private String isFromUser = "";
	private ImageView avatarImageView = null;
	private Group mGroup;
	private Button btnDismissgroup = null;
	/**
	 * Starts as the fixed temp-file Uri and is replaced by the Uri from AppUtils.getFileUri
	 * whenever that returns non-null, both before taking the photo and when reading it back.
	 */
	private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);
	/**
	 * Raw bytes of the last camera or album picture, decoded into the bitmap handed to
	 * dealHeadPhoto.
	 */
	private byte[] mContent;
	
	private int displayWidth;
	private int totalWidth;
	private int maginWidth;

	private LinearLayout.LayoutParams layoutParams = null;
	
	private GridView gridView;

	private GroupSettingsAvatarAdapter avatarAdapter = null;
	
	private AvatarHttpPresenter avatarHttpPresenter;
	
	/**
	 * photoList is exactly what the avatar grid shows: at most 7 members plus an "addUser"
	 * placeholder, or 8 members for a big group. groupMembers holds the last fetched page, and
	 * allGroupMembers holds the full list passed to the member picker.
	 */
	private List<User> photoList = new ArrayList<User>();
	private ArrayList<User> groupMembers = new ArrayList<User>();
	private ArrayList<User> allGroupMembers = new ArrayList<User>();
	
	/**
	 * First page (index 0) of 15 members is requested for the avatar strip, both after group info
	 * loads and after another member leaves.
	 */
	protected int pageIndex = 0;
	protected int pageCount = 15;
	
	protected SlideSwitch mSlideSwitchButtonTopChat;
	protected SlideSwitch mSlideSwitchButtonMsgNotify;
	protected SlideSwitch mSlideSwitchButtonJoinVerify;
	protected SlideSwitch mSlideSwitchButtonIsMute;
	
	protected View managerView;
	private LinearLayout muteView;
	LinearLayout search_msg, qrcode_lay;
	
	private View line1,line4;
	/**
	 * 0 after the exit dialog, 1 after the dismiss dialog, 2 after the save switch is turned off.
	 * The GC_DeleteAddressBooks result reads it to decide whether to go on to exit or dismiss.
	 * Because it is static, every instance of this page shares it.
	 */
	private static int flag;
	
	private TextView textViewMemberSize;
	private View mViewNameLine, mViewPhotoLine;
	private LinearLayout memberphotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		intListener(); 
		// The progress dialog stays up until the IM_GetGroupInfo result arrives, where it is
		// dismissed whether the request succeeded or not.
		showCustomProgressDialog();
	}
	
	public void initView(){
		findViewById(R.id.btnDelete).setOnClickListener(this);
		avatarImageView = (ImageView) findViewById(R.id.groupHeadPicture);
		avatarImageView.setOnClickListener(this);
		avatarHttpPresenter = new AvatarHttpPresenter();
		avatarHttpPresenter.displayAvatarWithRefreshGroup(this, mId, avatarImageView, true);
		
		btnDismissgroup = (Button) findViewById(R.id.btnDismissgroup);
		btnDismissgroup.setOnClickListener(this);
		mSlideSwitchButtonTopChat = (SlideSwitch) findViewById(R.id.topchatswichview);
		mSlideSwitchButtonMsgNotify = (SlideSwitch) findViewById(R.id.msgnotifyswichview);
		mSlideSwitchButtonJoinVerify = (SlideSwitch) findViewById(R.id.checkgrpswichview);
		mSlideSwitchButtonIsMute = (SlideSwitch) findViewById(R.id.mutegrpswichview);
		line1 = findViewById(R.id.line1);
		line4 = findViewById(R.id.line4);
		muteView = (LinearLayout) findViewById(R.id.ll_mute);
		managerView =  findViewById(R.id.managerview);
		avatarAdapter = new GroupSettingsAvatarAdapter(this);
		
		if (mSlideSwitchViewSaveOrCancel != null) {
			mSlideSwitchViewSaveOrCancel.setSlideListener(this);
		}
		
		if (mSlideSwitchButtonTopChat != null) {
			mSlideSwitchButtonTopChat.setSlideListener(this);
		}
		if (mSlideSwitchButtonMsgNotify != null) {
			mSlideSwitchButtonMsgNotify.setSlideListener(this);
		}
		
		if (mSlideSwitchButtonJoinVerify != null) {
			mSlideSwitchButtonJoinVerify.setSlideListener(this);
		}
		
		if (mSlideSwitchButtonIsMute != null) {
			mSlideSwitchButtonIsMute.setSlideListener(this);
		}
		
		mTextViewName = (TextView) findViewById(R.id.tvName);
		mTextViewName.setText(getIntent().getStringExtra("name"));
		// The switch is inverted relative to the stored setting: receiving notifications shows it
		// off, so "on" means notifications are muted. This matches open() sending "false" and
		// close() sending "true".
		if(ConfigManager.getInstance().isReceiveNewMessageNotify("group", mId)){
			mSlideSwitchButtonMsgNotify.setChecked(false);
		}else{
			mSlideSwitchButtonMsgNotify.setChecked(true);
		}
		
		if(TopRecentChatManager.getInstance().isTop(mId)){
			mSlideSwitchButtonTopChat.setChecked(true);
		}else{
			mSlideSwitchButtonTopChat.setChecked(false);
		}
		
		mViewName = findViewById(R.id.ll_group_name);
		mViewName.setOnClickListener(this);
		findViewById(R.id.ll_member).setOnClickListener(this);
		
		mViewHead = findViewById(R.id.ll_group_photo);
		
		memberphotos = (LinearLayout) findViewById(R.id.ll_member_photo);
		mViewHead.setOnClickListener(this);
		
		textViewMemberSize = (TextView) findViewById(R.id.tv_membersize);
	
		mViewJoinVerify = findViewById(R.id.ll_join_verify);
		
		mViewNameLine = findViewById(R.id.nameLine);
		mViewPhotoLine = findViewById(R.id.photoline);
		mTextViewTitle.setText(getString(R.string.group_settings));
		
		search_msg = (LinearLayout) findViewById(R.id.search_msg);
		search_msg.setOnClickListener(this);
		
		qrcode_lay = (LinearLayout) findViewById(R.id.qrcode_lay);
		qrcode_lay.setOnClickListener(this);
	}
	
	public void intListener(){
		addAndManageEventListener(EventCode.GC_AddAddressBooks, true);
		addAndManageEventListener(EventCode.IM_ChangeGroupName);
		addAndManageEventListener(EventCode.IM_AddGroupMember);
		addAndManageEventListener(EventCode.GC_DeleteAddressBooks, true);
		addAndManageEventListener(EventCode.IM_ExitGroup,true);
		
		addAndManageEventListener(EventCode.IM_ExitToDismissGroup,true);
		addAndManageEventListener(EventCode.IM_DismissGroup, true);
		addAndManageEventListener(EventCode.GC_SetReciveMessageSetting, false);
		addAndManageEventListener(EventCode.GC_AddressBooksChanged);
		addAndManageEventListener(EventCode.GC_UploadGroupAvatar, true);
		addAndManageEventListener(EventCode.GC_UploadGroupBigAvatar);
		addAndManageEventListener(EventCode.NOTIFY_CHAT_AVATAR);
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		addAndManageEventListener(EventCode.NOTIFY_CLOSE_GROUP_INFO_PAGE);
		addAndManageEventListener(EventCode.IM_Login);
		addAndManageEventListener(EventCode.IM_GetGroupMembersForDetail);
		addAndManageEventListener(EventCode.IM_GetGroupAllMembersForDetail);
		addAndManageEventListener(EventCode.IM_ChangeGroupInfo);
		addAndManageEventListener(EventCode.ADD_TOP_SUCCESS);
		addAndManageEventListener(EventCode.DELETE_TOP_SUCCESS);
		addAndManageEventListener(EventCode.OTHERS_EXIT_GROUP);
		
		// First group-info request, pushed with only the id, so its result takes the normal path
		// that fills the page and then chains the member fetch.
		mEventManager.pushEvent(EventCode.IM_GetGroupInfo, mId);

	}
	
	@Override
	public void onBackPressed() {
		// The three listeners are removed after leaving, so late group-info or member results no
		// longer reach this page's handler.
		super.onBackPressed();
		removeEventListener(EventCode.IM_GetGroupMembersForDetail);
		removeEventListener(EventCode.IM_GetGroupAllMembersForDetail);
		removeEventListener(EventCode.IM_GetGroupInfo);

	}
	
	public static void launch(Activity activity,String id,String name,String sid,boolean isBig){
		// The extras are written under the keys "sourceClass", "id", "name", "sid" and "isBig";
		// any reader of them must use the same keys.
		Intent intent = new Intent(activity,GroupChatInfoActivity.class);
		intent.putExtra("sourceClass", activity.getClass().getName());
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		intent.putExtra("sid", sid);
		intent.putExtra("isBig", isBig);
		activity.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// The superclass sees every click first. The second if-chain is separate from the first,
		// and every id it tests differs from those in the first chain.
		super.onClick(v);
		int id = v.getId();
		if(id==R.id.ll_group_name){
			GroupNameChangeActivity.launch(this, mId, mTextViewName.getText().toString(), mGroup);
		}else if(id == R.id.ll_group_photo){
			showMenuDialog();
		}else if(id == R.id.groupHeadPicture){
			BigAvatarActivity.launch(this, mId,mName,"group");
		}else if(id==R.id.ll_member){
			GroupMemberActivity.launch(this, mId, mName, isBig);
		}
		
		if(id==R.id.btnDelete){
			// The chosen action is remembered in flag so that, if the group must first be removed
			// from the address books, the GC_DeleteAddressBooks result can continue the same
			// action.
			flag = 0;
			showDialogs(flag);//退出群
		}else if (id==R.id.btnDismissgroup){
			flag = 1;
			showDialogs(flag);//解散群
		}else if (id==R.id.search_msg) {
			SearchMessageActivity.launch(mActivity, R.id.search_msg, mSid);
		}else if (id==R.id.qrcode_lay) {
			QrCodeActivity.launch(this, mId, mName, AppConfig.group_qrcode_type);
		}
	}
	
	/**
	 * Type 0 builds the exit confirmation and type 1 builds the dismiss confirmation; any other
	 * value gives a dialog with neither title nor buttons.
	 */
	public void showDialogs(final int type){
		CustomDialog.Builder builder = new CustomDialog.Builder(this,1);
		if(type == 0){
			builder.setTitle(R.string.chat_info_gruop_exit);
			builder.setMessage(R.string.chat_info_is_exit);
			builder.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
						
						@Override 
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							showCustomProgressDialog();
							mEventManager.pushEvent(EventCode.IM_ExitGroup, mId);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		}else if(type == 1){
			builder.setTitle(R.string.chat_info_group_dismissgroup);
			builder.setMessage(R.string.chat_info_is_dismisgroup);
			builder.setPositiveButton(R.string.ok,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							// A group saved in the address books is not dismissed here. Group info
							// is re-fetched with the "dissmissgroup" marker, and its handler
							// removes the address-book entry only for a manager. The deletion
							// result, with flag 1, then pushes IM_DismissGroup.
							if(GCApplication.isInAddressBooks(mId, getAddressBooksTypeClassName())){
								showCustomProgressDialog();
								mEventManager.pushEvent(EventCode.IM_GetGroupInfo, mId,"dissmissgroup");
								return;
							}
							showCustomProgressDialog();
							mEventManager.pushEvent(EventCode.IM_DismissGroup, mId);
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		}
		mShowingDialog = builder.create();
		mShowingDialog.setCanceledOnTouchOutside(false);
		mShowingDialog.show();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		int eventCode = event.getEventCode();
		if(eventCode == EventCode.IM_GetGroupInfo){
			// Every group-info result closes the progress dialog, including failed ones and ones
			// for another group.
			dissmissCustomProgressDialog();
			Group group = (Group) event.getReturnParamAtIndex(0);
			if(event.isSuccess() && group !=null){
				// Param 0 is the group id, param 1 the "way" marker ("dissmissgroup" from the
				// dismiss dialog) and param 2 the "where" marker ("grpsettings"). A request pushed
				// with only the id leaves both markers null.
				String gid = (String) event.getParamAtIndex(0);
        		String way = (String) event.getParamAtIndex(1);
        		String where = (String) event.getParamAtIndex(2);
        		
        		if(mId.equals(gid)){
        			// On the dismiss path, the return skips both the page refresh and the member
        			// fetch below.
        			if("dissmissgroup".equals(way)){
        				if(group.isManager()){
        					mEventManager.pushEvent(EventCode.GC_DeleteAddressBooks, mId, Discussion.class.getName());
        				}else{
        					mToastManager.show("解散失败");
        				}
        				return;
        			}else if("grpsettings".equals(where)){
        				if(!group.isManager()){
        					mToastManager.show("请确认是否具备管理员权限!");
        				}
        				return;
        			}
        			// isBig is refreshed from the server here, so the grid size and the add tile
        			// follow the group's current type rather than the launch extra.
        			isBig = group.getIsBig();
        			mTextViewName.setText(group.getName());
        			mGroup = group;
        			if(group.isManager()){
        				showView(group);
        			}else{
        				hideView();
        			}
        		}
			}
			// Reached for every group-info result that did not return early, including failures
			// and other groups' ids, so a member fetch is always requested for mId.
			mEventManager.pushEvent(EventCode.IM_GetGroupMembersForDetail, mId, this.pageIndex, this.pageCount);
		}else if(eventCode == EventCode.IM_ChangeGroupName){
			dissmissCustomProgressDialog();
			
			if(event.isSuccess()){
				String gid = (String) event.getParamAtIndex(0);
        		if(mId.equals(gid)){
	        		String name = (String) event.getParamAtIndex(1);
	        		mName = name;
	        		((TextView)findViewById(R.id.tvName)).setText(name);
        		}
			}
		}else if(eventCode == EventCode.IM_AddGroupMember){
			dissmissCustomProgressDialog();
			
			if(event.isSuccess()){
				String gid = (String) event.getParamAtIndex(0);
				if(mId.equals(gid)){
					// Re-fetching group info also re-fetches the members, so newly added people
					// appear in the avatar grid.
					mEventManager.pushEvent(EventCode.IM_GetGroupInfo, mId);
				}
			}
		}else if(eventCode == EventCode.GC_DeleteAddressBooks){
			dissmissCustomProgressDialog();

			if(event.isSuccess()){
				mSlideSwitchViewSaveOrCancel.setChecked(false);
				
				// Param 2 is "fromUser" when another page removed the entry; exit and dismiss then
				// do not run. A removal pushed by close() has no param 2, and with flag 2 neither
				// branch below runs.
				isFromUser = (String) event.getParamAtIndex(2);
				//来自其他页面时不执行退出或解散
				if(flag == 0 && !"fromUser".equals(isFromUser)){
					showCustomProgressDialog();
					mEventManager.pushEvent(EventCode.IM_ExitGroup, mId);
				}else if(flag == 1 && !"fromUser".equals(isFromUser)){
					showCustomProgressDialog();
					mEventManager.pushEvent(EventCode.IM_DismissGroup, mId);
				}
			}else{
				mToastManager.show(R.string.toast_delete_fail);
			}
		}else if(eventCode == EventCode.IM_ExitGroup){
			
			if(event.isSuccess()){
				finish();
			}else{
				String failStr= event.getFailMessage();
				dissmissCustomProgressDialog();
				// The server sends this text when the one leaving must first hand the manager role
				// to someone else, and it gets its own message.
				if("must specify another manager".equals(failStr)){
					mToastManager.show(R.string.creater_exit_group);
				}else{
					mToastManager.show("退出失败");
				}
			}
		}else if(eventCode == EventCode.IM_ExitToDismissGroup){
			String ID  = (String)event.getParamAtIndex(0);
			// Only a dismissal of this page's group closes the page; others are ignored.
			if(ID.equals(mId)){
				dissmissCustomProgressDialog();
				finish();
			}
		}else if(eventCode == EventCode.IM_DismissGroup){
			
			if(event.isSuccess()){
				finish();
			}else{
				dissmissCustomProgressDialog();
				mToastManager.show(R.string.toast_dismis_fail);
			}
		}else if(eventCode == EventCode.GC_SetReciveMessageSetting){
			
			if(event.isSuccess()){
				 mToastManager.show(R.string.msg_notify);
				 // After a successful change, the local user's receive settings are re-fetched. A
				 // failure shows a toast and closes the page.
				 AndroidEventManager.getInstance().pushEvent(EventCode.GC_GetReciveMessageSetting, GCApplication.getLocalUser());
			}else{
				mToastManager.show(R.string.msg_notifyFail);
				finish();
			}
		}else if(eventCode == EventCode.GC_AddressBooksChanged){
			dissmissCustomProgressDialog();
			mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
		}else if(eventCode==EventCode.GC_UploadGroupAvatar||eventCode == EventCode.GC_UploadGroupBigAvatar){
			if(event.isSuccess()){
				String gid = (String) event.getParamAtIndex(0);
        		if(mId.equals(gid)){
        			// A new presenter reloads the group avatar with refresh on, and
        			// NOTIFY_CHAT_AVATAR then tells the other listeners that the picture changed.
        			new AvatarHttpPresenter().displayAvatarWithRefreshGroup(this, gid, avatarImageView, true);
					mEventManager.pushEvent(EventCode.NOTIFY_CHAT_AVATAR);
        		}
			}
		}else if(eventCode==EventCode.NOTIFY_CLOSE_GROUP_INFO_PAGE){
			finish();
		}else if(eventCode==EventCode.IM_GetGroupMembersForDetail){
			
			dissmissCustomProgressDialog();
			
			if(event.isSuccess()){
				List<User> list = (List<User>) event.getReturnParamAtIndex(0);
				
				int totalNum = 0;
				// Return index 2 carries the total member count as a string; when it is absent,
				// the label shows 0 members.
				if(event.getReturnParamAtIndex(2)!=null){
					totalNum = Integer.parseInt((String)event.getReturnParamAtIndex(2));
				}
				
				groupMembers.clear();
				groupMembers.addAll(list);
				
				textViewMemberSize.setText("共" + totalNum + "名成员");
				
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				displayWidth = wm.getDefaultDisplay().getWidth();
				
				// Width example: a 1080 px display at density 3 gives a 60 px margin and
				// totalWidth 1020. Then 1020/8 = 127 per column, so the grid is 127*8 = 1016 px
				// wide, and the integer division drops the remainder so all eight columns are
				// equal.
				maginWidth = (int)TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						20,
						getResources().getDisplayMetrics());
				
				totalWidth = displayWidth - maginWidth;
				
				// A new GridView is built on every result, and removeAllViews below swaps out the
				// previous one instead of stacking them.
				gridView = new GridView(this);
				gridView.setGravity(Gravity.CENTER);  
				gridView.setVerticalScrollBarEnabled(false);
				gridView.setAdapter(avatarAdapter);
				gridView.setNumColumns(8);
				gridView.setOnItemClickListener(this);
				layoutParams = new LinearLayout.LayoutParams(totalWidth/8 * 8,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams = new LinearLayout.LayoutParams(totalWidth/8 * 8,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				if(memberphotos!=null){
					memberphotos.removeAllViews();
					memberphotos.addView(gridView,layoutParams);
				}
				photoList.clear();
				// Example: a normal group whose first page holds 15 members shows members 0 to 6
				// plus the add tile, 8 cells in one row. With 5 members it shows 5 plus the add
				// tile. A big group shows up to 8 members and no add tile.
				int maxIconNum = 7;
				//如果群像大群，那么久显示8个，并且最后一个不显示添加按钮
				if(isBig){
					maxIconNum=8;
				}
				if(list.size() > maxIconNum){//显示第一页的所有头像+最后的添加号，如果有
					for(int i = 0;i < maxIconNum;i++){
						photoList.add(list.get(i));
					}
				}else{
					photoList.addAll(list);
				}
				
				if(!isBig){
					User user = new User("addUser","");
					photoList.add(user);
				}
				
			}
			
			// This refill also runs when the fetch failed. photoList is only cleared on success,
			// so the grid then shows the previous members again.
			avatarAdapter.clear();
			avatarAdapter.addAll(photoList);
			
		}else if(eventCode==EventCode.IM_GetGroupAllMembersForDetail){
			if(event.isSuccess()){
				List<User> list = (List<User>) event.getReturnParamAtIndex(0);
				
				// An empty result keeps the previously loaded full list.
				if(list.size()>0){
					allGroupMembers.clear();
					allGroupMembers.addAll(list);
				}
			}
		}else if(eventCode == EventCode.IM_ChangeGroupInfo){
			String ok =(String) event.getReturnParamAtIndex(0);
			// Param 2 is "2" for join-verification changes and "3" for mute changes, as sent from
			// open() and close(). Only verification changes produce a success or failure toast.
			if("ok".equals(ok)&&"2".equals(event.getParamAtIndex(2))){//是否开启验证
				mToastManager.show("设置成功");
			}else{
				if("2".equals(event.getParamAtIndex(2))){
					mToastManager.show("设置失败");
				}
			}
		}else if(eventCode == EventCode.ADD_TOP_SUCCESS){
			RecentChat recentChat = (RecentChat) event.getParamAtIndex(0);
			recentChat.setTop(1);
			TopRecentChatManager.getInstance().addTopRecent(recentChat.getId());
			
			/* 新添加置顶成功后入库 */
			mEventManager.pushEvent(EventCode.DB_SaveRecentChat, recentChat);
			
			/* 在DB存储成功后再刷新列表  */
			mEventManager.pushEvent(EventCode.DB_TopRecentChatChanged);
		}else if(eventCode == EventCode.DELETE_TOP_SUCCESS){
			RecentChat recentChat = (RecentChat) event.getParamAtIndex(0);
			recentChat.setTop(0);
			/* 删除置顶成功后入库，先更新数据，再刷新列表 */
			mEventManager.pushEvent(EventCode.DB_SaveRecentChat, recentChat);
			mEventManager.pushEvent(EventCode.DB_TopRecentChatChanged);
			
			// The top-chat manager entry is removed only after the save and refresh events have
			// been pushed.
			TopRecentChatManager.getInstance().deleteTopRecent(recentChat.getId(),null);
		}else if(eventCode==EventCode.OTHERS_EXIT_GROUP){
			// Only the first page is re-fetched, which is enough for the avatar strip and the
			// member count.
			mEventManager.pushEvent(EventCode.IM_GetGroupMembersForDetail, mId, this.pageIndex, this.pageCount);
			
		}
		
		// This is a separate if, so after a successful IM login the group info is reloaded and the
		// save switch is re-synced with the address books.
		if(eventCode==EventCode.IM_Login && GCApplication.isIMConnectionSuccess()){
			//获取群信息，进行界面设置
			mEventManager.pushEvent(EventCode.IM_GetGroupInfo, mId);
			if (mSlideSwitchViewSaveOrCancel != null) {
				if(GCApplication.isInAddressBooks(mId, getAddressBooksTypeClassName())){
					mSlideSwitchViewSaveOrCancel.setChecked(true);
				}else{
					mSlideSwitchViewSaveOrCancel.setChecked(false);
				}
			}
		}
	}

	
	//显示管理员可见的设置项
	private void showView(Group group){
		// Big groups hide the dismiss button even for managers. The QR row is shown here, and both
		// switches are set from the group's current state.
		if(isBig){//大群，不显示解散群
			btnDismissgroup.setVisibility(View.GONE);
		}else{
			btnDismissgroup.setVisibility(View.VISIBLE);
		}
		qrcode_lay.setVisibility(View.VISIBLE);
		mViewHead.setVisibility(View.VISIBLE);
		mViewName.setVisibility(View.VISIBLE);
		mViewJoinVerify.setVisibility(View.VISIBLE);
		
		mViewNameLine.setVisibility(View.VISIBLE);
		mViewPhotoLine.setVisibility(View.VISIBLE);
		managerView.setVisibility(View.VISIBLE);
		
		line1.setVisibility(View.VISIBLE);
		line4.setVisibility(View.VISIBLE);
		muteView.setVisibility(View.VISIBLE);
		
		// "true" means anyone can join, so the verification switch is off; any other value,
		// including null, turns it on.
		if("true".equals(group.getOpen())){//群开放时不需验证
			mSlideSwitchButtonJoinVerify.setChecked(false);
		}else{
			mSlideSwitchButtonJoinVerify.setChecked(true);
		}
		//设置全员禁言
		if(TextUtils.isEmpty(group.isMute())||"0".equals(group.isMute())){
			mSlideSwitchButtonIsMute.setChecked(false);
		}else{
			mSlideSwitchButtonIsMute.setChecked(true);
		}
	}
	private void hideView(){
		// Hides the same manager-only rows that showView reveals, apart from the QR row.
		btnDismissgroup.setVisibility(View.GONE);
		mViewHead.setVisibility(View.GONE);
		mViewName.setVisibility(View.GONE);
		mViewJoinVerify.setVisibility(View.GONE);
		mViewNameLine.setVisibility(View.GONE);
		mViewPhotoLine.setVisibility(View.GONE);
		managerView.setVisibility(View.GONE);
		
		line1.setVisibility(View.GONE);
		line4.setVisibility(View.GONE);
		muteView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		String fileSaveName = "";
		Bitmap bitmap;
		switch (requestCode) {
		case MENUID_CAMERA:
			try {
				//保存在本地的路径
				File file = new File(getCameraSaveFilePath());
		        if(!file.exists()){
		        	file.getParentFile().mkdirs();
		        }
		        if (AppUtils.getFileUri(file)!=null) {
					cameraImgUri=AppUtils.getFileUri(file);
				}
				InputStream input = resolver.openInputStream(Uri
						.parse(cameraImgUri.toString()));
				mContent = SystemUtils.readStream(input);
			    bitmap =  SystemUtils.getPicFromBytes(mContent, null);
				// EXIF orientation is read from the path returned by
				// FilePaths.getCameraSaveFilePath, not from the stream just decoded.
				fileSaveName = FilePaths.getCameraSaveFilePath();
				dealHeadPhoto(fileSaveName, bitmap, resultCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MENUID_ALBUMS:
			try {
				Uri selectedImage = data.getData();
				InputStream input = resolver.openInputStream(Uri
						.parse(selectedImage.toString()));
				mContent = SystemUtils.readStream(input);
			    bitmap =  SystemUtils.getPicFromBytes(mContent, null);
				// The picked picture's filesystem path comes from the MediaStore DATA column,
				// because ExifInterface in dealHeadPhoto needs a file path.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver()
						.query(selectedImage, filePathColumn, null, null, null);
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();	
				fileSaveName = cursor.getString(columnIndex);
				dealHeadPhoto(fileSaveName, bitmap, resultCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the EXIF orientation from fileSaveName and rotates the bitmap to match. It then stores
	 * the result in the application object for PictureBigClipActivity, which is launched with
	 * request code MENUID_CAMERA for both sources.
	 */
	public void dealHeadPhoto(String fileSaveName,Bitmap bitmap,int resultCode){
		try {
			ExifInterface exifInterface = new ExifInterface(fileSaveName);
			int degree = 0;
			int o = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (o == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			} else if (o == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			}
			Bitmap resizeBitmap = bitmap;
			// Example: EXIF ROTATE_90 gives degree 90, so a 3000x4000 bitmap becomes 4000x3000. If
			// the rotated copy cannot be allocated, the unrotated bitmap is used instead.
			if (degree!=0) {
				try {
					Matrix matrix = new Matrix();
					matrix.preRotate(degree);
					resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix,
							true);
				} catch (OutOfMemoryError e) {
					resizeBitmap = bitmap;
					e.printStackTrace();
				}
			}
			GCApplication.getApp().setBitmap(resizeBitmap);
			// Activity.RESULT_CANCELED is 0, so a cancelled capture or pick stores the bitmap but
			// opens no crop screen.
			if (resultCode != 0) {
				PictureBigClipActivity.launch(this, MENUID_CAMERA, mId, mGroup, "group");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 弹出dialog
	 */
	public void showMenuDialog(){
		try {
			// The two item ids added here come back unchanged to onMenuItemClick.
			MenuDialog menuDialog=new MenuDialog(this);
			menuDialog.addItem(MENUID_CAMERA, getResources().getString(R.string.photograph));
			menuDialog.addItem(MENUID_ALBUMS, getResources().getString(R.string.choose_from_albums));
			menuDialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
						
						@Override
						public void onMenuItemClickListener(int id) {
							onMenuItemClick(id);
						}
					});
			menuDialog.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onMenuItemClick(int tag) {
		try {
			// The camera needs mounted external storage and the CAMERA permission. When permission
			// is missing, it is requested and doTakePhoto runs only from the success callback; a
			// refusal does nothing.
			if (tag == MENUID_CAMERA) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					//调用系统的拍照  
					if(!AndPermissionUtils.hasPermission(this, Manifest.permission.CAMERA)){
						AndPermissionUtils.requestPermission(this, new AndPermissionUtils.PermissiontListener() {
							@Override
							public void onSuccess() {
								doTakePhoto();
							}

							@Override
							public void onFail() {

							}

							@Override
							public String onReject() {
								return null;
							}
						},Manifest.permission.CAMERA);
					}else {
						doTakePhoto();
					}
				} else {
					Toast.makeText(this, "没有SD卡！请选择本地图片", Toast.LENGTH_LONG).show();
				}
			} else if (tag == MENUID_ALBUMS) {
				doSelectImageFromLoacal();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doTakePhoto() {
		try {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// EXTRA_OUTPUT makes the camera write the full image to this file. onActivityResult
			// rebuilds the same Uri to read it back.
			File file = new File(getCameraSaveFilePath());
	        if(!file.exists()){
	        	file.getParentFile().mkdirs();
	        }
	        if (AppUtils.getFileUri(file)!=null) {
				cameraImgUri=AppUtils.getFileUri(file);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImgUri);
			startActivityForResult(intent, MENUID_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private void doSelectImageFromLoacal() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Picks from the external MediaStore image collection; the result returns under
		// MENUID_ALBUMS.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, MENUID_ALBUMS);
    }
	
	@Override
		protected void onSetCropExtra(Intent intent) {
			super.onSetCropExtra(intent);
			// Asks the crop step for a square 1:1 image of 500x500 px, returned in the result
			// Intent.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 500);
			intent.putExtra("outputY", 500);
			intent.putExtra("return-data", true);
		}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The "addUser" placeholder opens the member picker, and allGroupMembers is pushed
		// alongside as SELECTED_USERS. That list is loaded in onResume only for non-big groups,
		// which are the only ones showing the tile.
		if("addUser".equals(photoList.get(position).getId())){
			//跳转到选择群成员界面
			RecentUserActivity.launch(this, mId, mName, mGroup);
			mEventManager.pushEvent(EventCode.SELECTED_USERS, allGroupMembers);
		}else{//进入查看界面
			GroupMemberActivity.launch(this, mId, mName, isBig);
		}
		
	}

	@Override
	public void open(SlideSwitch slideSwitch) {
		switch (slideSwitch.getId()) {
            case  R.id.mSlideSwitchViewSaveOrCancel:  
            	mEventManager.pushEvent(EventCode.GC_AddAddressBooks, mId, getAddressBooksTypeClassName());
            	break;  
            case  R.id.topchatswichview:  
            	//置顶
            	if(!TopRecentChatManager.getInstance().isTop(mId)){
		            RecentChat recentChat =	RecentChatManager.getInstance().getRecentChat(mId);
		            if(recentChat==null){
		            	recentChat = new RecentChat(mId);
		            	recentChat.setTime(System.currentTimeMillis());
		            }
					if (SystemUtils.isNetworkAvailable(this)) {
						GCApplication.topTag =true;
						mEventManager.pushEvent(EventCode.addTop, recentChat);
					}else{
						mToastManager.show(R.string.topmessage_faile);
					}
				}
	              break;    
            case  R.id.msgnotifyswichview:
            	// "false" turns off message reception, matching the inverted switch set in
            	// initView.
            	mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting, mId,"group","false");
            	break;
            	
            case  R.id.checkgrpswichview:	//群验证
            	if(mGroup!=null){
            		// mGroup is changed in place before it is sent, so it already holds the new
            		// value whether or not the server accepts it.
            		mGroup.setIsOpen("false");
            		mEventManager.pushEvent(EventCode.IM_ChangeGroupInfo, mGroup.getName(), mGroup,"2");
            	}
            	break;
            case  R.id.mutegrpswichview:	//禁言
            	if(mGroup!=null){
            		mGroup.setMute("1");
            		mEventManager.pushEvent(EventCode.IM_ChangeGroupInfo, mGroup.getName(), mGroup,"3");
            	}
            	break;
		}
	}

	@Override
	public void close(SlideSwitch slideSwitch) {
		switch (slideSwitch.getId()) {
	        case  R.id.mSlideSwitchViewSaveOrCancel:  
	        	// Turning off the save switch removes the group from the address books using the
	        	// Discussion class name as the type.
	        	flag = 2;//以后每次都应该不为1，也不为0，为了预防之前点击过解散或者退出而记录了之前的操作
	        	mEventManager.pushEvent(EventCode.GC_DeleteAddressBooks, mId,Discussion.class.getName());
	            	break;
	        case  R.id.topchatswichview: 
	        	// This mirrors open(): it unpins only a pinned chat, needs the network, and sets
	        	// the global cancelTopTag before pushing deleteTop.
	        	if(TopRecentChatManager.getInstance().isTop(mId)){
		            RecentChat recentChat =	RecentChatManager.getInstance().getRecentChat(mId);
		            if(recentChat==null){
		            	recentChat = new RecentChat(mId);
		            	recentChat.setTime(System.currentTimeMillis());
		            }
					if (SystemUtils.isNetworkAvailable(this)) {
						GCApplication.cancelTopTag=true;
						mEventManager.pushEvent(EventCode.deleteTop, recentChat);
					}else{
						mToastManager.show(R.string.cancel_topmessage_faile);
					}
				}
	              break;   
	        case  R.id.msgnotifyswichview:  
            	mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting, mId,"group","true");  
	            break; 
            case  R.id.checkgrpswichview:
            	if(mGroup!=null){
            		mGroup.setIsOpen("true");
            		mEventManager.pushEvent(EventCode.IM_ChangeGroupInfo, mGroup.getName(), mGroup,"2");
            	}
	            break; 
            case  R.id.mutegrpswichview:
            	if(mGroup!=null){
            		mGroup.setMute("0");
            		mEventManager.pushEvent(EventCode.IM_ChangeGroupInfo, mGroup.getName(), mGroup,"3");
            	}
            	break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//获取全部群成员数据
		if(!isBig){
			// The full member list for the picker is fetched on every resume with page size
			// AppConfig.maxGroupMemberSize; big groups skip it because they show no add tile.
			mEventManager.pushEvent(EventCode.IM_GetGroupAllMembersForDetail, mId, this.pageIndex, AppConfig.maxGroupMemberSize);
		}
	}

	@Override
	protected int getFromType() {
		return 2;
	}
}
