/*
 * Edits the user's signature text. The current text arrives in the "msg" extra, and a counter
 * shows how many of 50 characters are left. The Save title button sends the text as a GC_SetSign
 * event, but text containing emoji is refused locally and nothing is sent. onEventRunEnd finishes
 * the screen once the signature is saved.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.utils.EmojiUtils;

public class SignActivity extends GCBaseActivity {

    private TextView signCancle;
    private EditText       signEditText = null; // 签名输入框
    private TextView       countTextView = null; // 计数
    /**
     * Used only for the counter display. This code does not stop typing past it, so the counter
     * can go negative: 52 characters show -2.
     */
    int 				   num = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initControl();
        addButtonInTitleRight(R.string.save);
        // The extra must be non-null because its length is read straight away. The cursor goes to
        // the end, and the counter starts at 50 minus that length, so a 12-character signature
        // shows 38.
        String msg = getIntent().getStringExtra("msg");
        signEditText.setText(msg);
        signEditText.setSelection(msg.length());
        countTextView.setText(""+(num-msg.length()));
        addAndManageEventListener(EventCode.GC_SetSign,true);
        
        // Only afterTextChanged does any work: after each edit it recomputes the remaining count
        // from the full text.
        signEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int str = s.length();
				
				int ss = num - str;
				countTextView.setText(ss+"");
			}
		});
        signEditText.setFocusable(true);
        CommonUtils.openInput(this);
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleTextStringId = R.string.setup_autograph;
        // No back button is added; the sign_cancle view closes the screen instead.
        baseAttribute.mAddBackButton    = false;
    }
    
    
    public static void launch(Activity activity, String msg) {
    	Intent intent = new Intent(activity, SignActivity.class);
    	// FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and removes the
    	// activities above it.
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.putExtra("msg", msg);
    	activity.startActivity(intent);
	}

	private void initControl() {
        signEditText = (EditText) findViewById(R.id.signEdit);
        countTextView = (TextView) findViewById(R.id.count_tv);
        signCancle = (TextView) findViewById(R.id.sign_cancle);
        signCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    private void setSign(){
    		String str = signEditText.getText().toString();
    		// Emoji text is rejected here. The progress dialog shown by the caller is dismissed,
    		// because no event will come back to end it.
    		if(!EmojiUtils.isContainsEmoji(str)){
    			AndroidEventManager.getInstance().pushEvent(EventCode.GC_SetSign, str);
    		}else{
    			dissmissCustomProgressDialog();
    			mToastManager.show(R.string.sign_signFail);
    		}
    }

    /**
     * The dialog is shown before setSign so it covers the request.
     */
    @Override
    protected void onTitleRightButtonClicked(View v) {
        showCustomProgressDialog();
        setSign();
    }
    
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // Success shows a toast and closes the screen; failure keeps the screen open with the
        // typed text.
        if (event.getEventCode() == EventCode.GC_SetSign) {
			if (event.isSuccess()) {
				mToastManager.show(R.string.sign_signSuccess);
				finish();
			} else {
				mToastManager.show(R.string.sign_signFail);
			}
		}
    }
    
}
