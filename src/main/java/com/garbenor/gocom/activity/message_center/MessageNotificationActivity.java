/*
 * Lets the user switch sound and vibration alerts for new messages on and off, keeping the two
 * switches in step with ConfigManager and telling the server through GC_SetReciveMessageSetting
 * events. Turning either switch on stores the flag and pushes a global true setting. Turning one
 * off stores the flag but pushes false only when the other alert is also off. When the set event
 * finishes, success pushes GC_GetReciveMessageSetting for the local user, and failure shows a
 * toast and closes the screen.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.im.ConfigManager;
import com.garbenor.view.SlideSwitch;

public class MessageNotificationActivity extends GCBaseActivity implements SlideSwitch.SlideListener{
	
	private SlideSwitch mSlideSwitchViewVoice;
	private SlideSwitch mSlideSwitchViewVibrate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering for GC_SetReciveMessageSetting is what routes that event's completion to
		// onEventRunEnd.
		addAndManageEventListener(EventCode.GC_SetReciveMessageSetting);
		mSlideSwitchViewVoice = (SlideSwitch) findViewById(R.id.mSlideSwitchViewVoice);
		mSlideSwitchViewVibrate = (SlideSwitch) findViewById(R.id.mSlideSwitchViewVibrate);
		mSlideSwitchViewVoice.setSlideListener(this);
		mSlideSwitchViewVibrate.setSlideListener(this);
		// The switches take the stored flags before the user can touch them.
		if(ConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
			mSlideSwitchViewVoice.setChecked(true);
		}else{
			mSlideSwitchViewVoice.setChecked(false);
		}
		if(ConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
			mSlideSwitchViewVibrate.setChecked(true);
		}else{
			mSlideSwitchViewVibrate.setChecked(false);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setup_msg_notify;
		baseAttribute.mAddBackButton = true;
	}
	
	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, MessageNotificationActivity.class));
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		if(event.getEventCode() == EventCode.GC_SetReciveMessageSetting){
			dissmissCustomProgressDialog();
			if(event.isSuccess()){
				AndroidEventManager.getInstance().pushEvent(EventCode.GC_GetReciveMessageSetting, GCApplication.getLocalUser());
			}else{
				mToastManager.show(R.string.msg_notifyFail);
				finish();
			}
		}
	}

	@Override
	public void open(SlideSwitch ss) {	
		// The server setting is pushed before the local flag is stored. The setting is global, so
		// either switch turning on sends the same request.
		mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting,GCApplication.getLocalUser(),"global","true");
		final int id=ss.getId();
		if(id == R.id.mSlideSwitchViewVoice){
			ConfigManager.getInstance().setReceiveNewMessageSoundNotify(true);
		}else if(id == R.id.mSlideSwitchViewVibrate){
			ConfigManager.getInstance().setReceiveNewMessageVibrateNotify(true);
		}
	}

	@Override
	public void close(SlideSwitch ss) {
		final int id=ss.getId();
		if(id == R.id.mSlideSwitchViewVoice){
			ConfigManager.getInstance().setReceiveNewMessageSoundNotify(false);
			// Server notification is switched off only once both alerts are off. For example,
			// turning off sound while vibration stays on changes only the local flag.
			if(!ConfigManager.getInstance().isReceiveNewMessageVibrateNotify()){
				mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting,GCApplication.getLocalUser(),"global","false");
			}
		}else if(id == R.id.mSlideSwitchViewVibrate){
			ConfigManager.getInstance().setReceiveNewMessageVibrateNotify(false);
			if(!ConfigManager.getInstance().isReceiveNewMessageSoundNotify()){
				mEventManager.pushEvent(EventCode.GC_SetReciveMessageSetting,GCApplication.getLocalUser(),"global","false");
			}
		}	
	}
}
