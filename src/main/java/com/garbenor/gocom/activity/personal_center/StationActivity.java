/*
 * Edits the work-station field, mWorkCell, of the local user's VCard. The card normally arrives as
 * a serializable intent extra. When it is missing, an IM_LoadVCard request is pushed for the local
 * user, and the result fills ownGoComVCard. Saving, from the title button or any editor action,
 * writes the field's text into the card and pushes IM_SaveVCard, and onEventRunEnd finishes the
 * screen on success. A clear icon is shown only while the field has text.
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

public class StationActivity extends GCBaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher {

    private EditText     stationEdit     = null;
    private ImageView    stationClear    = null;

    /**
     * Holds either the extra passed to launch or the card loaded later; onSavebirthday writes into
     * this object and saves it.
     */
    private GoComVCard ownGoComVCard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initControl();

        // Both events are needed: the load covers a missing extra, and the save reports the edit.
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
        baseAttribute.mTitleTextStringId = R.string.setup_station;
        baseAttribute.mAddBackButton    = true;
    }
    
    public static void launch(Activity activity, GoComVCard goComVCard) {
        Intent intent = new Intent(activity, StationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The card is passed as a Serializable extra under the class's simple name, the same key
        // initControl reads it back with.
        intent.putExtra(GoComVCard.class.getSimpleName(), goComVCard);
        activity.startActivity(intent);
    }

    private void initControl() {

        ownGoComVCard = (GoComVCard) getIntent()
                .getSerializableExtra(GoComVCard.class.getSimpleName());
        stationEdit    = (EditText)     findViewById(R.id.stationEdit);
        stationClear   = (ImageView)    findViewById(R.id.stationClear);

        stationClear.setOnClickListener(this);
        
        // With a card, the field and clear icon are set from mWorkCell. Without one, the field
        // stays empty and a dialog covers the load until onEventRunEnd dismisses it.
        if(ownGoComVCard != null){
            stationEdit.setText(ownGoComVCard.mWorkCell);
            if (TextUtils.isEmpty(ownGoComVCard.mWorkCell)) {
                stationClear.setVisibility(View.GONE);
            } else {
                stationClear.setVisibility(View.VISIBLE);
            }
        }else{
            mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
            showCustomProgressDialog();
        }
        

        // Listeners are added after the initial setText, so that first fill does not reach
        // onTextChanged; this is why the clear icon is set by hand above.
        stationEdit.setOnEditorActionListener(this);
        stationEdit.addTextChangedListener(this);

        addButtonInTitleRight(R.string.name_save);
    }

    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        onSavebirthday();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.stationClear:
            // Clearing the text fires onTextChanged, which then hides this icon.
            stationEdit.setText(null);
            break;
        default:
            break;
        }

    }

    private void onSavebirthday() {
        // Without a card there is nothing to save into, so a toast is shown and the screen closes.
        if (ownGoComVCard == null) {
            mToastManager.show(R.string.cellphone_fail);
            finish();
        } else {
        		String str = stationEdit.getText().toString();
        		// Emoji text is refused with a failure toast and no request. Otherwise the card is
        		// changed in memory before the save is pushed, so it keeps the new text even if
        		// the save fails.
        		if(!EmojiUtils.isContainsEmoji(str)){
        			ownGoComVCard.mWorkCell = str;
        			AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard, ownGoComVCard);
        			showCustomProgressDialog();
        		}else{
        			mToastManager.show("工位更改失败");
        		}
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        onSavebirthday();
        return false;
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int eventCode = event.getEventCode();
        if (EventCode.IM_SaveVCard == eventCode) {
    
                // Success closes the screen; failure keeps it open for another try. The dialog is
                // dismissed in both cases.
                if (event.isSuccess()) {
                    mToastManager.show("工位更改成功");
                    finish();
                } else {
                    mToastManager.show("工位更改失败");
                }
                dissmissCustomProgressDialog();
          
        } else if (EventCode.IM_LoadVCard == eventCode) {
            if (event.isSuccess() && GCApplication.isLocalUser((String) event.getParamAtIndex(0))) {
                // A loaded card only fills the save target; the edit field is not filled from it.
                // IM_LoadVCard is fired for any user; only the local user's card is kept.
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
        // Reads the field itself rather than s; an empty field hides the clear icon.
        if (TextUtils.isEmpty(stationEdit.getText().toString())) {
            stationClear.setVisibility(View.GONE);
        } else {
            stationClear.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
