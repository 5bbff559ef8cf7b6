/*
 * Lets the user edit the mobile number on their own vCard and save it. The card comes from the
 * launching intent; if it is missing, a load request for the local user is pushed and a progress
 * dialog stays up until onEventRunEnd receives the result. Saving, from the title's right button
 * or a keyboard action, writes the field's text into the card and pushes a save event. The reply
 * either closes the screen or shows a failure toast. The clear icon's visibility follows whether
 * the field has text.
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

public class CellphoneActivity extends GCBaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, TextWatcher{

	private EditText cellphoneEditText = null;
	private ImageView cellphoneclearImageView = null;
	private GoComVCard ownGoComVCard = null;
	private TextView cellphoneCancle;
	
	/**
	 * Passes the card as a serializable extra under the key "GoComVCard", which initControl reads
	 * back. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and clears the
	 * activities above it.
	 */
	public static void launch(Activity activity, GoComVCard ownGoComVCard) {
		Intent it = new Intent(activity, CellphoneActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("GoComVCard", ownGoComVCard);
		activity.startActivity(it);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setup_cellphone;
		baseAttribute.mAddBackButton = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();
		// Registering both codes routes their completions to onEventRunEnd.
		addAndManageEventListener(EventCode.IM_SaveVCard);
		addAndManageEventListener(EventCode.IM_LoadVCard);
		cellphoneEditText.setFocusable(true);
		CommonUtils.openInput(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initControl()
	{
		// Null when the extra was not supplied; the else branch below then requests the card.
		ownGoComVCard = (GoComVCard)getIntent().getSerializableExtra("GoComVCard");
		this.cellphoneEditText = (EditText)this.findViewById(R.id.cellphoneEdit);
		this.cellphoneclearImageView = (ImageView)this.findViewById(R.id.cellphoneClear);
		this.cellphoneCancle = (TextView)this.findViewById(R.id.cellphone_cancle);
		this.cellphoneclearImageView.setOnClickListener(this);

		if(ownGoComVCard != null)
		{
			this.cellphoneEditText.setText(ownGoComVCard.mMobile);
			if(TextUtils.isEmpty(ownGoComVCard.mMobile))
			{
				cellphoneclearImageView.setVisibility(View.GONE);
			}else
			{
				cellphoneclearImageView.setVisibility(View.VISIBLE);
				// Places the cursor after the last character, so an 11-character number gets
				// selection index 11.
				cellphoneEditText.setSelection(ownGoComVCard.mMobile.length());
			}
		}else
		{
			// Until the load result arrives, ownGoComVCard stays null, and a save in that window
			// shows cellphone_fail and closes the screen.
			mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
			showCustomProgressDialog();
		}	
		
		cellphoneEditText.setOnEditorActionListener(this);
		cellphoneEditText.addTextChangedListener(this);

		// A tap on this button reaches onTitleRightButtonClicked, which saves.
		addButtonInTitleRight(R.string.name_save);
		cellphoneCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	@Override
	protected void onTitleRightButtonClicked(View view) {
		super.onTitleRightButtonClicked(view);
		onSvaeCellPhoneNumber();
	}

	@Override
	public void onClick(View v) {
		
		// Only the clear icon is given this activity as its click listener; the cancel text has
		// its own listener.
		if(v.getId() == cellphoneclearImageView.getId())
		{
			this.cellphoneEditText.setText(null);
			cellphoneclearImageView.setVisibility(View.GONE);
		
		}
			
	}

	/**
	 * Mutates the card in memory before the save result is known. The success or failure toast for
	 * the save comes later, from onEventRunEnd.
	 */
	private void onSvaeCellPhoneNumber() {
		
		if(isMobileNO(this.cellphoneEditText.getText().toString()))
		{
			if(ownGoComVCard == null)
			{
				mToastManager.show(R.string.cellphone_fail);
				finish();
				return;
			}
			ownGoComVCard.mMobile = this.cellphoneEditText.getText().toString();
			AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard,ownGoComVCard);
			showCustomProgressDialog();
		}else
		{
			mToastManager.show(R.string.cellphone_changefail);
		}
		
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		// Every editor action triggers a save, including the Enter key. Returning false leaves the
		// event unconsumed, so the system's default handling still runs.
		onSvaeCellPhoneNumber();
		
		return false;
	}

	
	public boolean isMobileNO(String mobiles) {

		return true;
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		// In both branches the dialog is dismissed after the toast; only a successful save closes
		// the screen.
		if (eventCode == EventCode.IM_SaveVCard) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.cellphone_savesuccess);
				finish();
			} else {
				mToastManager.show(R.string.cellphone_savefail);
			}
			dissmissCustomProgressDialog();
		}else if (eventCode == EventCode.IM_LoadVCard) {	
			// IM_LoadVCard is fired for any user; only the local user's card is kept.
			if (event.isSuccess() && GCApplication.isLocalUser((String) event.getParamAtIndex(0))) {
				// Kept so that a later save has a card to update.
				ownGoComVCard = (GoComVCard)event.getReturnParamAtIndex(0);
			}
			dissmissCustomProgressDialog();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Also runs for programmatic setText calls, such as the prefill in initControl, so the
		// icon shows only while the field holds at least one character.
		if(TextUtils.isEmpty(cellphoneEditText.getText().toString()))
			cellphoneclearImageView.setVisibility(View.GONE);
		else
			cellphoneclearImageView.setVisibility(View.VISIBLE);
	}
}
