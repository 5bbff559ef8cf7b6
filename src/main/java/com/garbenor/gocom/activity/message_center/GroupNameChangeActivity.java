/*
 * Lets the user edit a group's name and save it. onCreate fills the field from the intent, blocks
 * space and newline input, and registers for IM_ChangeGroupName. The save button checks the text
 * and pushes IM_ChangeGroupInfo with the group and "1". A successful IM_ChangeGroupName result
 * closes the screen, and a failed one shows a toast.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.utils.EmojiUtils;
import com.garbenor.utils.SystemUtils;

public class GroupNameChangeActivity extends GCBaseActivity{
    
	private String groupName;
    private String mId;
    private EditText mEditText;
    private Group mGroup;
    
    /**
     * 群组名称过滤掉空格和换行
     */
	private InputFilter filter = new InputFilter() {  
        @Override  
        public CharSequence filter(CharSequence source, int start, int end,  
                Spanned dest, int dstart, int dend) {  
            // Only input that is exactly one space or a newline is dropped; returning null keeps
            // any other input as typed, so pasted text with inner spaces gets through.
            if (source.equals(" ") || source.toString().contentEquals("\n"))  
                return "";  
            return null;  
        }  
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		mId = getIntent().getStringExtra("id");
		mEditText = (EditText) findViewById(R.id.et);
		groupName = getIntent().getStringExtra("name");
		mEditText.setText(groupName);
		// The cursor is placed at the end of the name; the "name" extra must be non-null here.
		mEditText.setSelection(groupName.length());
		mEditText.setFilters(new InputFilter[]{ filter });
		mGroup  = (Group) getIntent().getSerializableExtra("group");
		
		addButtonInTitleRight(R.string.name_save);
		addAndManageEventListener(EventCode.IM_ChangeGroupName,true);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.chat_info_discussion_name;
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		int eventCode = evt.getEventCode();
		if (eventCode == EventCode.IM_ChangeGroupName) {
			if (evt.isSuccess()) {
				finish();
			} else {
			    mToastManager.show(R.string.toast_change_name_fail);
			}
		}
	}
	
	public static void launch(Activity activity,String id,String name,Group group){
		Intent it = new Intent(activity,GroupNameChangeActivity.class);
		it.putExtra("id", id);
		it.putExtra("name", name);
		it.putExtra("group", group);
		activity.startActivity(it);
	}
	
    @Override
    protected void onTitleRightButtonClicked(View v) {
    	String tempName = mEditText.getText().toString();
    	
    	// A name is accepted when it is non-empty, at most 50 characters and free of emoji; a
    	// 51-character name gets the too-long toast.
    	if (!TextUtils.isEmpty(tempName) && tempName.length() <= 50 && !EmojiUtils.isContainsEmoji(tempName)) {
			
    		if(SystemUtils.isNetworkAvailable(this)){
				// An unchanged name closes the screen without sending a request.
				if (groupName.equals(tempName)) {
					finish();
				} else {
					showCustomProgressDialog();
					mEventManager.pushEvent(EventCode.IM_ChangeGroupInfo, tempName,mGroup,"1");
				}
			} else {
				dissmissCustomProgressDialog();
				mToastManager.show(R.string.toast_change_name_fail);
			}
		} else {
			// Emoji is checked first, so a long name that contains emoji gets the emoji message.
			if (EmojiUtils.isContainsEmoji(tempName)) {
				mToastManager.show("群组名称不能包含表情");
			} else if (tempName.length() > 50) {
				mToastManager.show("群组名称太长，请重新输入");
			}else {
				mToastManager.show("群组名称不能为空");
			}
		}
    }


}
