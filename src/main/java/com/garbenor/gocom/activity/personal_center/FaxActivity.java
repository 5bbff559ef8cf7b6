/*
 * Lets the local user edit the fax number on their vCard and save it through the event manager.
 * The card arrives as an intent extra from launch; when it is absent, initControl requests it with
 * IM_LoadVCard and onEventRunEnd keeps the result. Saving, from the title button or an editor
 * action, writes the text into the card, pushes IM_SaveVCard and shows a progress dialog that
 * onEventRunEnd dismisses. A successful save closes the screen. The clear icon tracks the field
 * and is visible only while it holds text.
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
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.utils.EmojiUtils;

public class FaxActivity extends GCBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher{


	private EditText faxEdit = null;
	private ImageView faxClear = null;
	
	/**
	 * The card being edited. Its field is changed in place and the whole object is sent with
	 * IM_SaveVCard. It stays null if neither the extra nor a successful load supplies it.
	 */
	private GoComVCard ownGoComVCard = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
		addAndManageEventListener(EventCode.IM_SaveVCard);
		addAndManageEventListener(EventCode.IM_LoadVCard);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setup_fax;
		baseAttribute.mAddBackButton = true;
	}
	
	public static void launch(Activity activity, GoComVCard goComVCard){
		Intent intent = new Intent(activity, FaxActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("GoComVCard", goComVCard);
		activity.startActivity(intent);
	}
	
	private void initControl() {
		ownGoComVCard = (GoComVCard) getIntent().getSerializableExtra("GoComVCard");

		faxEdit = (EditText) findViewById(R.id.faxEdit);
		faxClear = (ImageView) findViewById(R.id.faxClear);
		faxClear.setOnClickListener(this);

		if(ownGoComVCard!=null){
			faxEdit.setText(ownGoComVCard.mFaxNum);
			// isEmpty covers both null and "", so a card without a number starts with the clear
			// icon hidden.
			if (TextUtils.isEmpty(ownGoComVCard.mFaxNum)) {
				faxClear.setVisibility(View.GONE);
			}else{
				faxClear.setVisibility(View.VISIBLE);
			}
		}else{
			// Requests the local user's card. The dialog stays up until the IM_LoadVCard result
			// reaches onEventRunEnd.
			mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
			showCustomProgressDialog();
		}
		
		faxEdit.setOnEditorActionListener(this);
		faxEdit.addTextChangedListener(this);
		addButtonInTitleRight(R.string.name_save);
	}
	
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		this.onSavebirthday();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.faxClear:
			faxEdit.setText(null);
			faxClear.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * There are three outcomes. With no card, it shows cellphone_fail and closes without saving.
	 * With emoji in the text, it shows the failure toast and the screen stays open. Otherwise the
	 * text becomes mFaxNum, even when empty, so an empty field clears the number.
	 */
	private void onSavebirthday() {
		if(ownGoComVCard==null){
			mToastManager.show(R.string.cellphone_fail);
			this.finish();
			return;
		}
		
		String str = faxEdit.getText().toString();
		
		if(EmojiUtils.isContainsEmoji(str)){
			mToastManager.show("传真更改失败");
			return;
		}
		
		// The card is changed before the save result is known, so after a failed save
		// ownGoComVCard already holds the new value.
		ownGoComVCard.mFaxNum = str;
		AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard, ownGoComVCard);
		showCustomProgressDialog();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Saves for every editor action, whatever actionId or event is passed. Returning false
		// leaves the default handling in place.
		onSavebirthday();
		return false;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();

		// On success it shows a toast and finishes. On failure the screen stays open for another
		// try. The dialog is dismissed either way.
		if(eventCode == EventCode.IM_SaveVCard){
			if(event.isSuccess()){
				mToastManager.show("传真更改成功");
				
				finish();
			}else{
				mToastManager.show("传真更改失败");
			}
			dissmissCustomProgressDialog();
		}else if(eventCode == EventCode.IM_LoadVCard){
			
			// On failure the card stays null, so a later save goes down the null branch in
			// onSavebirthday. IM_LoadVCard is fired for any user; only the local user's card is kept.
			if (event.isSuccess() && GCApplication.isLocalUser((String) event.getParamAtIndex(0))) {
				ownGoComVCard = (GoComVCard) event.getReturnParamAtIndex(0);
			}
			
			dissmissCustomProgressDialog();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(TextUtils.isEmpty(faxEdit.getText().toString())){
			faxClear.setVisibility(View.GONE);
		}else{
			faxClear.setVisibility(View.VISIBLE);
		}
		
	}


	@Override
	public void afterTextChanged(Editable s) {
	}
}
