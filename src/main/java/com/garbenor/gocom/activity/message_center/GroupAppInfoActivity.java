/*
 * Shows one group app's details and adds or removes it from the group. A GET_GROUP_INFO request
 * fills the name, intro, avatar and add/remove button. Pressing the button fetches again with a
 * "checkIsInstalled" or "checkIsUninstalled" tag, and that fresh result decides whether to send
 * INSTALL_GROUP_APP or UNINSTALL_GROUP_APP. If the state already changed elsewhere, it shows a
 * toast and reloads instead. The UPDATE_INSTALL and UPDATE_UNINSTALL results re-enable the button,
 * push GROUP_APP_INSTALL on success and reload. Every GET_GROUP_INFO result overwrites groupApp,
 * which all the handlers share.
 */
package com.garbenor.gocom.activity.message_center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.gocom.utils.MessageUtils;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.ToastManager;

public class GroupAppInfoActivity extends GCBaseActivity implements View.OnClickListener{

	private TextView tvGroupAppName;
	private TextView tvFunctionIntro;
	private TextView tvIfAdd;
	private TextView tvTell;
	private Button   subscribeBtn		= null;
	private ImageView avatar            = null;
	/**
	 * Null until GET_GROUP_INFO returns, and null again whenever a lookup finds no app.
	 */
	private GroupApp groupApp			= null;
	private String groupAppId;
	private String groupId;
	private String userId;
	private String groupAppName;
	private int installSize;
	private boolean isBig = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupAppId = getIntent().getStringExtra("groupAppId");
		groupId = getIntent().getStringExtra("groupId");
		userId = getIntent().getStringExtra("userId");
		installSize = getIntent().getIntExtra("installappsize", 0);
		groupAppName = getIntent().getStringExtra("groupAppName");
		isBig = getIntent().getBooleanExtra("isBig", false);
		
		avatar = (ImageView) findViewById(R.id.groupapp_avatar);
		subscribeBtn = ((Button)findViewById(R.id.groupapp_btn));
 		tvGroupAppName = (TextView)findViewById(R.id.groupapp_name);
		tvFunctionIntro = (TextView)findViewById(R.id.function_intro);
		tvTell = ((TextView) findViewById(R.id.tellTv));
		tvIfAdd = ((TextView) findViewById(R.id.groupapp_no));
		subscribeBtn.setOnClickListener(this);
		showCustomProgressDialog();
		addAndManageEventListener(EventCode.GET_GROUP_INFO);
		addAndManageEventListener(EventCode.UNINSTALL_GROUP_APP);
		addAndManageEventListener(EventCode.UPDATE_INSTALL_GROUP_APP);
		addAndManageEventListener(EventCode.UPDATE_UNINSTALL_GROUP_APP);
		addAndManageEventListener(EventCode.INSTALL_GROUP_APP);
		// Sent without a third param, so the result carries neither check tag and ends in the
		// display branch of onEventRunEnd.
		AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_INFO,groupAppId,groupId);
		addAndManageEventListener(EventCode.GROUP_APP_INFO_UPDATE);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.detail;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		// onEventRunEnd closes the dialog on the next event this screen handles.
		showCustomProgressDialog();
		// The server state is checked again before acting instead of trusting the cached groupApp.
		// A null groupApp takes the install path.
		if(groupApp != null && "1".equals(groupApp.ifInstallEd())){
		   AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_INFO,groupAppId,groupId,"checkIsUninstalled");
		}else{
		   AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_INFO,groupAppId,groupId,"checkIsInstalled");
		}
	}
	
	/**
	 * Needs groupApp to be non-null, and every caller checks this first. The group name is taken
	 * from the groupAppName intent extra. The sid is derived from groupId through
	 * StringUitls.getMd5String, and the send time is the current clock.
	 */
	public GCMessage createEventMessage() {
		// 创建事件消息
		GCMessage message = new GCMessage(XMessage.buildMessageId(),
				MessageUtils.getMessageType(MessageConfig.MessageType_event));

		message.setGroupAppId(groupApp.getId());
		message.setmGroupAppName(groupApp.getName());
		message.setGroupId(groupId);
		message.setGroupName(groupAppName);
		String sid = StringUitls.getMd5String(2,groupId);
		message.setSid(sid);
		message.setFromType(1001);
		long time = System.currentTimeMillis();
		message.setSendTime(time);
		return message;
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Runs for every handled event, including GROUP_APP_INFO_UPDATE, which only starts another
		// request.
		dissmissCustomProgressDialog();
		int evCode = event.getEventCode();
		if(evCode == EventCode.GET_GROUP_INFO){
			// Even the tagged check requests overwrite groupApp, so the branches below act on the
			// newest server state.
			groupApp = (GroupApp) event.getReturnParamAtIndex(0);
			String tag = (String) event.getParamAtIndex(2);
			if(!TextUtils.isEmpty(tag) && "checkIsInstalled".equals(tag)){
			   // No app came back, so a plain reload shows the deleted text.
			   if(groupApp == null){
				  AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_INFO,groupAppId,groupId);
			   }else if("1".equals(groupApp.ifInstallEd())){
				  ToastManager.getInstance(this).show("该应用已被添加");
				  AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_INFO,groupAppId,groupId);
			   }else{
		          GCMessage message = createEventMessage();
			      AndroidEventManager.getInstance().pushEvent(EventCode.INSTALL_GROUP_APP,message);
			      // Stays disabled until an UPDATE_INSTALL_GROUP_APP result re-enables it, so a
			      // second tap can't send another install while one is pending.
			      subscribeBtn.setEnabled(false);
			   }
			}else if(!TextUtils.isEmpty(tag) && "checkIsUninstalled".equals(tag)){
			   // Only an app that is still installed is removed. Otherwise it was removed
			   // elsewhere, so the screen shows a toast and reloads.
			   if(groupApp != null && "1".equals(groupApp.ifInstallEd())){
			      GCMessage message = createEventMessage();
				  AndroidEventManager.getInstance().pushEvent(EventCode.UNINSTALL_GROUP_APP,message);
				  subscribeBtn.setEnabled(false);
			   }else{
				   ToastManager.getInstance(this).show("该应用已被移除");
				   AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_INFO,groupAppId,groupId);
			   }
			}else{
				// Untagged result: fills the screen from groupApp.
				if (groupApp != null) {	
					tvTell.setVisibility(View.VISIBLE);
					tvGroupAppName.setText(""+ groupApp.getName());
					if ("1".equals(groupApp.ifInstallEd())) {
						tvIfAdd.setText(""	+ (getResources().getString(R.string.alreadyadd)));
						subscribeBtn.setVisibility(View.VISIBLE);
						subscribeBtn.setText(""	+ (getResources().getString(R.string.remove)));
					} else {
						tvIfAdd.setText(""	+ (getResources().getString(R.string.noadd)));
						subscribeBtn.setVisibility(View.VISIBLE);
						subscribeBtn.setText(""	+ (getResources().getString(R.string.addapp)));
					}
					// Overrides the visibility set just above, so a closed app hides the button
					// whether or not it is installed.
					if(groupApp.isOpen()){
						subscribeBtn.setVisibility(View.VISIBLE);
					}else{
						subscribeBtn.setVisibility(View.GONE);
					}
					// An empty memo falls back to the app name as the intro.
					if(TextUtils.isEmpty(groupApp.getMemo())){
					   tvFunctionIntro.setText(""+ groupApp.getName());
					}else{
				       tvFunctionIntro.setText(""+ groupApp.getMemo());
					}
					AvatarHttpPresenter presenter = new AvatarHttpPresenter();
					presenter.displayAvatarWithRefreshGroupApp(this,groupApp.getId(),avatar,false);
				}else{
					// INVISIBLE hides the text but keeps its place in the layout.
					tvTell.setVisibility(View.INVISIBLE);
					tvFunctionIntro.setText("    "+ (getResources().getString(R.string.alreadydelete)));
				}
			}
		}else if(evCode == EventCode.UPDATE_UNINSTALL_GROUP_APP){
			// A non-null message means the removal succeeded. The button is re-enabled on both
			// paths.
			Message message = (Message) event.getParamAtIndex(0);
			if(message != null){
			    mToastManager.show(R.string.delete_app_success);
			    subscribeBtn.setText("" + getResources().getString(R.string.addapp));
			    // Tells GROUP_APP_INSTALL listeners which app was removed, then reloads so the
			    // button and labels match the server.
			    AndroidEventManager.getInstance().pushEvent(EventCode.GROUP_APP_INSTALL,groupId,"appuninstall",groupApp);
			    AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_INFO,groupAppId,groupId);
			}else{
			    mToastManager.show(R.string.operate_fail);
			    subscribeBtn.setText("" + getResources().getString(R.string.remove));
			}
			subscribeBtn.setEnabled(true);
		}else if(evCode == EventCode.UPDATE_INSTALL_GROUP_APP){
			Message message = (Message) event.getParamAtIndex(0);
			if(message != null){
			    mToastManager.show(R.string.add_app_success);
			    subscribeBtn.setText("" + getResources().getString(R.string.remove));
			    // Copies the type and key of the reply's event button onto groupApp before
			    // broadcasting it. This relies on groupApp having been set by an earlier
			    // GET_GROUP_INFO.
			    groupApp.setType(message.getEvent().getmButton().getType());
			    groupApp.setKey(message.getEvent().getmButton().getKey());
			    AndroidEventManager.getInstance().pushEvent(EventCode.GROUP_APP_INSTALL,groupId,"appinstall",groupApp);
			    AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_INFO,groupAppId,groupId);
			}else{
			    mToastManager.show(R.string.operate_fail);
			    subscribeBtn.setText("" + getResources().getString(R.string.addapp));
			}
			subscribeBtn.setEnabled(true);
		}else if(evCode == EventCode.GROUP_APP_INFO_UPDATE){
			// Another screen changed this app, so its details are reloaded.
			AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_INFO,groupAppId,groupId);
		}
	}
}
