/*
 * Shared base for chat settings pages. It reads the conversation id, name, sid and isBig flag from
 * the launching intent, then wires the clear-history row, the save-to-address-book switch and the
 * search-by-date row; each lookup is null-checked, so a layout may omit any of them. Confirming
 * the clear dialog pushes delete and cleanup events through the event manager. Results of
 * address-book add and delete events come back through onEventRunEnd and are shown as toasts.
 */
package com.garbenor.gocom.activity.message_center;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.Discussion;
import com.garbenor.view.CustomDialog;
import com.garbenor.view.SlideSwitch;

/**聊天记录一些公有选项*/
public abstract class ChatInfoActivity extends GCBaseActivity implements OnClickListener{
	/**
	 * Conversation id from the "id" extra; it is the key for recent-chat lookup, address-book
	 * checks and every delete event pushed here.
	 */
	protected String mId;
	protected String mName;
	/**
	 * Passed with each delete event and to the search-by-date page alongside mId.
	 */
	protected String mSid;
	protected boolean isBig;
	
	protected View clearRecord;

	protected int mDialogIdClearMessage;
	protected SlideSwitch mSlideSwitchViewSaveOrCancel;
	
	/**
	 * Kept so onDestroy can cancel a dialog that is still open.
	 */
	protected CustomDialog mShowingDialog;
	protected int mDialogIdCheckMember;
	protected LinearLayout etSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		mSid = getIntent().getStringExtra("sid");
		isBig = getIntent().getBooleanExtra("isBig", false);
		//清空聊天记录
		clearRecord = findViewById(R.id.viewClearChatRecord);
		if(clearRecord != null){
			clearRecord.setOnClickListener(this);
		}
		//是否保存为常用
		mSlideSwitchViewSaveOrCancel = (SlideSwitch) findViewById(R.id.mSlideSwitchViewSaveOrCancel);
		if(mSlideSwitchViewSaveOrCancel != null){
			// The switch starts in the state of the stored address book: it is on only if mId is
			// already saved under the type returned by getAddressBooksTypeClassName, which is
			// Discussion unless a subclass overrides it.
			if(GCApplication.isInAddressBooks(mId, getAddressBooksTypeClassName())){
				mSlideSwitchViewSaveOrCancel.setChecked(true);
			}else{
				mSlideSwitchViewSaveOrCancel.setChecked(false);
			}
		}			
		// Registers this page for DB_DeleteMessage events.
		addAndManageEventListener(EventCode.DB_DeleteMessage, true);
		
		//按日期查询聊天记录
		etSearch = (LinearLayout) findViewById(R.id.search_bydate);
		if(etSearch != null){
			etSearch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SearchByDateActivity.launch(ChatInfoActivity.this, mId,mName,mSid);
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling here keeps an open confirmation dialog from outliving its activity window.
		if(mShowingDialog != null){
			mShowingDialog.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.chat_info;
		
	}
	
	@Override
	public void onClick(View v) {
		// The clear-history row is the only view that uses this activity as its listener; the
		// search row has its own listener.
		if(v.getId() == R.id.viewClearChatRecord){
			showDialogForClearInfo();
		}
	}
	/**展示dialog确认是否清空聊天记录*/
	protected void showDialogForClearInfo(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this,1);
		builder.setTitle(R.string.chat_info_clear_chat_record);
		builder.setMessage(R.string.chat_info_is_clear_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shows progress, then pushes the message deletion for mId tagged "chatinfo". A
				// second deletion for the "draftid" entry is pushed only when a recent chat exists
				// and its draft text is non-empty. Then it pushes events that clear the edit draft
				// and hide unread marks.
				showCustomProgressDialog();
				RecentChat rcc = RecentChatManager.getInstance().getRecentChat(mId);
				if(rcc != null){
					rcc.getUnreadMessageCount();
				}
				mEventManager.pushEvent(EventCode.DB_DeleteMessage, mId,null,"chatinfo",null,null,mSid);
				if(rcc != null&&!TextUtils.isEmpty(rcc.getDraftText())){
					mEventManager.pushEvent(EventCode.DB_DeleteMessage, mId,"draftid",null,"false",null,mSid);
				}
				mEventManager.pushEvent(EventCode.CLEAR_EDITE_DRAFT);
				mEventManager.pushEvent(EventCode.UNREADMARKGONE);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		mShowingDialog = builder.create();
		// Turning off outside-touch cancel means only OK or Cancel can close this dialog.
		mShowingDialog.setCanceledOnTouchOutside(false);
		mShowingDialog.show();
	}
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int number = event.getEventCode();
		// On a successful add, save_success is shown only if mId now appears in the address book
		// of this page's type; save_fail is shown when the event fails.
		if(number == EventCode.GC_AddAddressBooks){
			if(event.isSuccess()){
				if(GCApplication.isInAddressBooks(mId, getAddressBooksTypeClassName())){
					mToastManager.show(R.string.save_success);
				}
				mToastManager.show(R.string.saved_adb);
			}else{
				mToastManager.show(R.string.save_fail);
			}		
		}else if(number == EventCode.GC_DeleteAddressBooks){
			if(event.isSuccess()){
				mToastManager.show(R.string.cancelsave_success);
			}else{
				mToastManager.show(R.string.cancelsave_fail);
			}
		}
	}

	protected abstract int getFromType();
	/**
	 * Default address-book type used for the membership check; subclasses for other chat kinds can
	 * return a different class name.
	 */
	protected String getAddressBooksTypeClassName(){
		return Discussion.class.getName();
	} 
}
