/*
 * Shows a service number's details and lets the user subscribe to it or enter its chat. onCreate
 * asks the event manager for the details, and onEventRunEnd fills in the name, intro and button
 * when the reply arrives. A tap before the details are known repeats that request with a "true"
 * flag, so the reply continues into clickedButton. Subscribing pushes an event message, and the
 * UPDATE_SUBSCRIBE_SERVICENUMBER reply marks the number subscribed and turns the button into an
 * enter button. A channel info push for this id renames the title and fetches the details again.
 */
package com.garbenor.gocom.activity.address_books;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.message_center.ChannelChatActivity;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.ServiceNumber;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.gocom.utils.MessageUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务号的详细介绍界面
 * 
 */
public class ServiceNumberInfoActivity extends GCBaseActivity implements
		View.OnClickListener {

	/**
	 * Id from the intent; every details request uses it, and channel pushes are matched against
	 * it.
	 */
	private String serviceId;
	/**
	 * Read from the intent only and never updated here, so onClick's finish branch reflects the
	 * state at launch even after subscribing.
	 */
	private boolean isSubscribed;
	private String serviceName;
	/**
	 * Null until a GET_SERVICENUMBER_INFO reply succeeds with a result; clickedButton dereferences
	 * it, so it is only called once this is set.
	 */
	private ServiceNumber serviceNumber = null;

	private Button subscribeBtn = null;
	private ImageView avatar = null;
	
	/**
	 * When true, the enter path in clickedButton only finishes instead of opening
	 * ChannelChatActivity.
	 */
	private boolean isClikeAvatar =false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		avatar = (ImageView) findViewById(R.id.service_avatar);
		subscribeBtn = (Button) findViewById(R.id.subscribe_btn);
		subscribeBtn.setOnClickListener(this);
		serviceId = getIntent().getStringExtra("serviceId");
		isClikeAvatar = getIntent().getBooleanExtra("isClikeAvatar", false);
		isSubscribed = getIntent().getBooleanExtra("isSubscribed", false);
		addAndManageEventListener(EventCode.GET_SERVICENUMBER_INFO);
		// onEventRunEnd has no branch for SUBSCRIBE_SERVICENUMBER; its reply only dismisses the
		// progress dialog.
		addAndManageEventListener(EventCode.SUBSCRIBE_SERVICENUMBER);
		addAndManageEventListener(EventCode.UPDATE_SUBSCRIBE_SERVICENUMBER);
		addAndManageEventListener(EventCode.PUSH_CHANNEL_UPDATEINFO);
		// Dismissed in onEventRunEnd, which does so for every event code it receives.
		showCustomProgressDialog();
		// 获取服务号的详细信息
		mEventManager.pushEvent(EventCode.GET_SERVICENUMBER_INFO, serviceId);
		
		((TextView) findViewById(R.id.service_name)).setText(serviceName);
		new AvatarHttpPresenter().displayAvatarWithRefreshChannel(this, serviceId, avatar, false);

		// Provisional text from the intent flag; the details reply replaces it or hides the
		// button.
		if (isSubscribed) {
			subscribeBtn.setText(R.string.come_in_subscribe);
		}else {
			subscribeBtn.setText(R.string.subscribe);
		}

	}

	@Override
	protected void addTextInTitle(String text) {
		this.mTextViewTitle = onCreateTitleTextView(text);
		mRelativeLayoutTitle.addView(mTextViewTitle,onCreateTitleTextViewLayoutParams());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		serviceName = getIntent().getStringExtra("serviceName");
		attribute.mTitleTextStringId = R.string.subscription;
		attribute.mAddBackButton = true;
	}

	@Override
	public void onClick(View v) {
		if (isSubscribed) {
			finish();
		} else {
			if (SystemUtils.isNetworkAvailable(this)) {
				// Without details, the fetch is repeated with "true" as an extra parameter;
				// onEventRunEnd reads it back as parameter 1 and calls clickedButton, so one tap
				// both loads and acts.
				if (this.serviceNumber == null) {
					mEventManager.pushEvent(EventCode.GET_SERVICENUMBER_INFO,
							serviceId, "true");
				}else {
					clickedButton();
				}
			} else {
				mToastManager.show("请检查网络配置");
			}
		}
	}

	/**
	 * Builds an event-type message addressed to the service number by id and name, with a new
	 * message id, the current time as send time, and a sid computed from the id by
	 * StringUitls.getMd5String.
	 */
	public GCMessage createEventMessage(ServiceNumber serviceNumber) {
		GCMessage message = new GCMessage(XMessage.buildMessageId(),
				MessageUtils.getMessageType(MessageConfig.MessageType_event));
		message.setGroupAppId(serviceNumber.getId());
		message.setmGroupAppName(serviceNumber.getName());
		message.setSid(StringUitls.getMd5String(10, serviceNumber.getId()));
		message.setFromType(1002);
		message.setSendTime(System.currentTimeMillis());
		return message;
	}

	private void clickedButton() {
		// Subscribe mode "0" on an unsubscribed number makes the tap subscribe; every other
		// combination takes the enter path.
		if (!serviceNumber.isSubscribed()
				&& "0".equals(serviceNumber.getSubscribemod())) {
			this.showCustomProgressDialog();
			// Stays disabled until the UPDATE_SUBSCRIBE_SERVICENUMBER reply re-enables it, so
			// repeated taps cannot push duplicate subscribe messages.
			subscribeBtn.setEnabled(false);
			GCMessage message = createEventMessage(serviceNumber);
			mEventManager.pushEvent(EventCode.SUBSCRIBE_SERVICENUMBER, message);
			SharedPreferencesUtils.getInstance().setRedDotInfo(serviceNumber.getId(), true);
		} else {
			// The same domain, id and name are sent to both analytics services before the chat
			// opens.
			if (!isClikeAvatar) {
				final String uid = GCApplication.getGoComIMConfig().getDomain();

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("domain", uid);
				map.put("appId", serviceNumber.getId());
				map.put("appName", serviceNumber.getName());
				MobclickAgent.onEvent(this, "EnterApp", map);
				
				Map<String, Object> propertyMap = new HashMap<String, Object>();
				propertyMap.put("domain", uid);
				propertyMap.put("appId", serviceNumber.getId());
				propertyMap.put("appName", serviceNumber.getName());
				Appsee.addEvent("EnterApp",propertyMap);
				
				
				Intent mIntent = new Intent(this, ChannelChatActivity.class);
				mIntent.putExtra("id", serviceNumber.getId());
				mIntent.putExtra("name", serviceNumber.getName());
				startActivity(mIntent);
			}
			// Reached on the enter path whether or not the chat was opened.
			finish();
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		this.dissmissCustomProgressDialog();
		int eventCode = event.getEventCode();
		if (eventCode == EventCode.GET_SERVICENUMBER_INFO) {
			if (event.isSuccess()) {
				serviceNumber = (ServiceNumber) event.getReturnParamAtIndex(0);
				// Parameter 1 is "true" only for the request made from onClick; the request from
				// onCreate and the one after a channel push carry no such parameter.
				String isClikeButton = (String) event.getParamAtIndex(1);
				if (serviceNumber != null) {
					if ("true".equals(isClikeButton)) {
						clickedButton();
					} else {
						((TextView) findViewById(R.id.service_name))
								.setText(serviceNumber.getName());
						// An empty or null memo falls back to the service name, so the intro is
						// never left blank.
						if (TextUtils.isEmpty(serviceNumber.getMemo())) {
							((TextView) findViewById(R.id.function_intro))
									.setText(serviceNumber.getName());
						} else {
							((TextView) findViewById(R.id.function_intro))
									.setText(serviceNumber.getMemo());
						}
						// Example: unsubscribed with mode "0" shows subscribe; mode null or "  "
						// hides the button; mode "1", or any mode on a subscribed number, shows
						// enter.
						if (!(serviceNumber.isSubscribed())
								&& "0".equals(serviceNumber.getSubscribemod())) {
							subscribeBtn.setText(R.string.subscribe);
						} else if (serviceNumber.getSubscribemod() == null
								|| serviceNumber.getSubscribemod().trim()
										.length() == 0) {
							subscribeBtn.setVisibility(View.GONE);
						}else{
							subscribeBtn.setText(R.string.come_in_subscribe);
						}
					}
				} else {
					mToastManager.show(R.string.service_number_no_exist);
				}
			}
		} else if (eventCode == EventCode.UPDATE_SUBSCRIBE_SERVICENUMBER) {
			// Marks the cached details subscribed so a later tap takes the enter path in
			// clickedButton.
			serviceNumber.setSubscribed(true);
			mEventManager.pushEvent(EventCode.PUSH_CHANNEL_SUBSCRIBE,
					serviceNumber.getId(), false);
			subscribeBtn.setEnabled(true);
			subscribeBtn.setText(R.string.come_in_subscribe);
		} else if (eventCode == EventCode.PUSH_CHANNEL_UPDATEINFO && serviceId.equals(event.getParamAtIndex(0))) {
			// Parameter 0 is the channel id; only this channel's push applies. Parameter 1 carries
			// the new name; the details are then fetched again so the intro and button state match it.
			serviceName = (String) event.getParamAtIndex(1);
			mTextViewTitle.setText(serviceName);
			dissmissCustomProgressDialog();
			mEventManager.pushEvent(EventCode.GET_SERVICENUMBER_INFO, serviceId);
		}

	}
}
