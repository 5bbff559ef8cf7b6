/*
 * Lets the user edit the e-mail on their GoComVCard. The card comes in as a Serializable extra
 * from launch; when it is missing, it is requested through an IM_LoadVCard event while a progress
 * dialog shows. A save can start from the title-bar button or from any editor action on the field.
 * It rejects text containing emoji, writes the text into the card and pushes IM_SaveVCard, and
 * onEventRunEnd then reacts to the outcome of both events.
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

/**
 * Screen for editing the e-mail address on the user's vCard (the profile's e-mail row). It saves
 * through an IM_SaveVCard event and closes itself only once the save succeeds.
 */
public class EmailActivity extends GCBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher{


	private EditText emailEdit = null;
	private ImageView emailClear = null;
	
	/**
	 * The card being edited. It stays null until it comes from the intent or from a successful
	 * IM_LoadVCard for the local user, and onSaveEmail refuses to save while it is null.
	 */
	private GoComVCard ownGoComVCard = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
		// onEventRunEnd tells these two events apart by their event code.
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
		baseAttribute.mTitleTextStringId = R.string.email;
		baseAttribute.mAddBackButton = true;
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if an EmailActivity is already on the back stack, the
	 * activities above it are cleared and it is started with this intent. The card travels under
	 * the key "GoComVCard", which initControl reads back.
	 */
	public static void launch(Activity activity, GoComVCard goComVCard){
		Intent intent = new Intent(activity, EmailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("GoComVCard", goComVCard);
		activity.startActivity(intent);
	}
	
	private void initControl() {
		ownGoComVCard = (GoComVCard) getIntent().getSerializableExtra("GoComVCard");

		emailEdit = (EditText) findViewById(R.id.emailEdit);
		emailClear = (ImageView) findViewById(R.id.emailClear);
		emailClear.setOnClickListener(this);

		// Without a card the field stays blank until IM_LoadVCard finishes.
		if(ownGoComVCard!=null){
			emailEdit.setText(ownGoComVCard.mEmail);
			// The text watcher is attached only after setText, so the clear icon's first
			// visibility has to be set here by hand.
			if (TextUtils.isEmpty(ownGoComVCard.mEmail)) {
				emailClear.setVisibility(View.GONE);
			}else{
				emailClear.setVisibility(View.VISIBLE);
			}
		}else{
			// The local user is the event's first parameter; onEventRunEnd checks that parameter
			// to keep only the local user's card.
			mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
			showCustomProgressDialog();
		}
		
		emailEdit.setOnEditorActionListener(this);
		emailEdit.addTextChangedListener(this);
		addButtonInTitleRight(R.string.name_save);
	}
	
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		this.onSaveEmail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emailClear:
			emailEdit.setText(null);
			emailClear.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * With no card there is nothing to write into, so the screen shows the failure toast and
	 * closes at once.
	 */
	private void onSaveEmail() {
		if(ownGoComVCard==null){
			mToastManager.show(R.string.cellphone_fail);
			this.finish();
			return;
		}
		
		String str = emailEdit.getText().toString();
		
		// An empty field passes and is saved as an empty e-mail; only emoji are rejected, and the
		// screen stays open for another try.
		if(EmojiUtils.isContainsEmoji(str)){
			mToastManager.show("邮箱更改失败");
			return;
		}
		
		// The card is updated in place before the save result is known, and the progress dialog
		// stays up until IM_SaveVCard ends.
		ownGoComVCard.mEmail = str;
		AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard, ownGoComVCard);
		showCustomProgressDialog();
	}

	/**
	 * Any editor action saves, whatever its actionId; returning false leaves the action's default
	 * handling in place.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		onSaveEmail();
		return false;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();

		// Success closes the screen. Failure keeps the edited text on screen so the user can
		// retry, and the dialog is dismissed in both cases.
		if(eventCode == EventCode.IM_SaveVCard){
			if(event.isSuccess()){
				mToastManager.show("邮箱更改成功");
				
				finish();
			}else{
				mToastManager.show("邮箱更改失败");
			}
			dissmissCustomProgressDialog();
		}else if(eventCode == EventCode.IM_LoadVCard){
			
			// IM_LoadVCard is fired for any user; only the local user's card is kept.
			if (event.isSuccess() && GCApplication.isLocalUser((String) event.getParamAtIndex(0))) {
				ownGoComVCard = (GoComVCard) event.getReturnParamAtIndex(0);
			}
			
			// Dismissed whatever the outcome, including when the loaded card belonged to another
			// user.
			dissmissCustomProgressDialog();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Keeps the clear icon in step with the text, including after setText(null) from the clear
		// button.
		if(TextUtils.isEmpty(emailEdit.getText().toString())){
			emailClear.setVisibility(View.GONE);
		}else{
			emailClear.setVisibility(View.VISIBLE);
		}
		
	}


	@Override
	public void afterTextChanged(Editable s) {
	}
}
