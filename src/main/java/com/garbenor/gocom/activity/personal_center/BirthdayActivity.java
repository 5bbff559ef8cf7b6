/*
 * Edits the birthday in the local user's vCard. The card normally comes from the launching intent.
 * When it is missing, an IM_LoadVCard event for the local user is pushed and a progress dialog
 * stays up until onEventRunEnd stores the returned card. Saving can start from the title button or
 * from the keyboard action. It accepts text only if it has no emoji and DateUtils.isDate accepts
 * it, then writes it into the card and pushes IM_SaveVCard. The screen closes only after that
 * event reports success. The clear icon is shown only while the field has text.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.EmojiUtils;

/**
 * 出生日期
 */
public class BirthdayActivity extends GCBaseActivity implements View.OnClickListener,TextView.OnEditorActionListener,TextWatcher{
	private EditText		    birthdayEdit = null;	
	private ImageView			birthdayClear = null;
	private GoComVCard	    ownGoComVCard = null;//LocalUser
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		initControl();
		// Registers for both codes so that the results of the load and the save reach
		// onEventRunEnd.
		this.addAndManageEventListener(EventCode.IM_SaveVCard);
		this.addAndManageEventListener(EventCode.IM_LoadVCard);
		birthdayEdit.setFocusable(true);
		CommonUtils.openInput(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setup_birthdate;
		baseAttribute.mAddBackButton = true;
	}
	
	public static void launch(Activity activity,GoComVCard card){
		Intent it = new Intent(activity,BirthdayActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("GoComVCard", card);
		activity.startActivity(it);
	}
	
	private void initControl(){
		ownGoComVCard = (GoComVCard) getIntent().getSerializableExtra("GoComVCard");
		birthdayEdit = (EditText) findViewById(R.id.birthdayEdit);
		birthdayClear = (ImageView) findViewById(R.id.birthdayClear);
		birthdayClear.setOnClickListener(this);
		if(ownGoComVCard != null){
			// A stored birthday that DateUtils rejects is not shown; the field starts empty and
			// the clear icon is hidden.
			if( DateUtils.isDate(ownGoComVCard.birthday)){
				birthdayEdit.setText(ownGoComVCard.birthday);
				if(TextUtils.isEmpty(ownGoComVCard.birthday)){
					birthdayClear.setVisibility(View.GONE);
				}else{
					birthdayClear.setVisibility(View.VISIBLE);
					// Places the cursor after the prefilled date so typing continues at the end.
					birthdayEdit.setSelection(ownGoComVCard.birthday.length());
				}
				
			}else{
				birthdayEdit.setText(null);
				birthdayClear.setVisibility(View.GONE);
			}
			
		}else{
			// Without a card, the local user's card is requested and input waits behind the
			// progress dialog.
			mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
			showCustomProgressDialog();
		}
		
		birthdayEdit.setOnEditorActionListener(this);
		birthdayEdit.addTextChangedListener(this);
		addButtonInTitleRight(R.string.name_save);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		onSavebirthday();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.birthdayClear:
			birthdayEdit.setText(null);
			birthdayClear.setVisibility(View.GONE);
			
			break;
		}
		
	}
	
	private void onSavebirthday(){
		// If no card has arrived, because the load has not finished or has failed, saving shows a
		// failure message and closes the screen.
		if(ownGoComVCard == null){
			mToastManager.show(R.string.cellphone_fail);
			finish();
			return;
		}
		String newBirthDay = birthdayEdit.getText().toString();
		// Emoji are checked first, and such text stays in the field. Text that is not a valid date
		// is cleared instead, and birthday_error is shown.
		if(!EmojiUtils.isContainsEmoji(newBirthDay)){
			if( DateUtils.isDate(newBirthDay)){
				// The card object is changed before the save event is pushed, so after a failed
				// save it still holds the new date while the screen stays open.
				ownGoComVCard.birthday = newBirthDay;
				AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard, ownGoComVCard);
				showCustomProgressDialog();
			}else{
				birthdayEdit.setText(null);
				birthdayClear.setVisibility(View.GONE);
				mToastManager.show(getString(R.string.birthday_error));
			}
		}else{
			mToastManager.show("出生日期更改失败");
		}
		
	}

	/**
	 * Any editor action triggers a save. Returning false leaves the action unconsumed, so the
	 * default handling still runs.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		onSavebirthday();
		return false;
	}
	

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if(code == EventCode.IM_SaveVCard){
			if( event.isSuccess()){
				mToastManager.show("出生日期更改成功");
				finish();
			}else{
				mToastManager.show("出生日期更改失败");
			}
			// The dialog is dismissed whether the save succeeded or failed.
			dissmissCustomProgressDialog();
		}else if(code == EventCode.IM_LoadVCard){
			if(event.isSuccess() && GCApplication.isLocalUser((String) event.getParamAtIndex(0))){
				// A failed load leaves the vCard null, so a later save takes the failure path.
				// IM_LoadVCard is fired for any user; only the local user's card is kept.
				ownGoComVCard = (GoComVCard) event.getReturnParamAtIndex(0);
			}
			dissmissCustomProgressDialog();
		}
		
	}

	public void afterTextChanged(Editable s) {	
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * This also fires on the setText(null) calls in onClick and onSavebirthday, so the clear icon
	 * stays in step with the field.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(TextUtils.isEmpty(birthdayEdit.getText().toString())){
			birthdayClear.setVisibility(View.GONE);
		}else{
			birthdayClear.setVisibility(View.VISIBLE);
		}
	}
	
	
	
}
