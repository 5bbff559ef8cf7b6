/*
 * Lets the user search service numbers on the server, subscribe to or unsubscribe from them, and
 * open a detail screen for a tapped entry. On resume the full list is fetched. Through the base
 * filterServiceNumber, only entries with subscribe mode "0" are shown, with subscribed entries
 * first. A search replaces that data with server results, filtered the same way. Toggling a row
 * pushes a subscribe or unsubscribe event and remembers the row in serviceNumber; the row's flag
 * flips only when the matching UPDATE_* event comes back.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.adapter.ServiceNumberAdapter;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.ServiceNumber;
import com.garbenor.gocom.utils.MessageUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.List;

public class ServiceNumberAddActivity extends ServiceNumberBaseActivity implements ServiceNumberAdapter.OnChildViewClickListener {

	private ServiceNumberAdapter<ServiceNumber> subscritionAdapter ;
	/**
	 * Last tapped or toggled entry. UPDATE_SUBSCRIBE and UPDATE_UNSUBSCRIBE results are applied to
	 * it, so it must be set before those events arrive.
	 */
	ServiceNumber serviceNumber =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSearch.setVisibility(View.VISIBLE);
		mEditText.setOnEditorActionListener(this);
		view.setVisibility(View.VISIBLE);
		addAndManageEventListener(EventCode.SEARCH_SERVICENUMBER);
		addAndManageEventListener(EventCode.UNSUBSCRIBE_SERVICENUMBER);
		addAndManageEventListener(EventCode.SUBSCRIBE_SERVICENUMBER);
		addAndManageEventListener(EventCode.UPDATE_UNSUBSCRIBE_SERVICENUMBER);
		addAndManageEventListener(EventCode.UPDATE_SUBSCRIBE_SERVICENUMBER);
		
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId=R.string.subscription;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mEventManager.pushEvent(EventCode.GET_ALLSERVICENUMBER);
	}
	
	private void searchChange(){
		// The key is trimmed, so a key of only spaces sends no request and shows no progress
		// dialog.
		String key = mEditText.getText().toString().trim();
		if(!TextUtils.isEmpty(key)){
			hideKeybord();
			this.showCustomProgressDialog();
			mEventManager.pushEvent(EventCode.SEARCH_SERVICENUMBER, key);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSearch:
			
			searchChange();
			
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onEventRunEnd(final Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		// On a failed search the dialog is dismissed and the current list stays as it was.
		if(eventCode==EventCode.SEARCH_SERVICENUMBER){
			dissmissCustomProgressDialog();
			if(event.isSuccess()){
				// Search results replace allServiceNumber, and the sub/unsub lists that the list is
				// drawn from are rebuilt from these results, with subscribe mode "0" only, as in
				// filterServiceNumber.
				allServiceNumber = (List<ServiceNumber>) event.getReturnParamAtIndex(0);
				if(allServiceNumber==null){
					allServiceNumber = new ArrayList<ServiceNumber>();
				}
				mSubfilterServicesNumber.clear();
				mUnsubfilterServicesNumber.clear();
				for (ServiceNumber number : allServiceNumber) {
					if (!"0".equals(number.getSubscribemod())) {
						continue;
					}
					if (number.isSubscribed()) {
						mSubfilterServicesNumber.add(number);
					} else {
						mUnsubfilterServicesNumber.add(number);
					}
				}
				// The no-result text depends on the raw result count, so results that all fail the
				// "0" filter give an empty list rather than the message.
				if(allServiceNumber.size()>0){
					setListViewAdapter();
				}else{
					mListView.setAdapter(null);
				}
				if(allServiceNumber.size()>0){
					mListView.setVisibility(View.VISIBLE);
					mTextViewNoresult.setVisibility(View.GONE);
				}else{
					mListView.setVisibility(View.GONE);
					mTextViewNoresult.setVisibility(View.VISIBLE);
					// Uses the untrimmed field text, so surrounding spaces appear in the message.
					mTextViewNoresult.setText("没有找到\""+mEditText.getEditableText().toString()+"\"的相关结果");
				}
			}
		}else if(eventCode==EventCode.UPDATE_UNSUBSCRIBE_SERVICENUMBER){
			dissmissCustomProgressDialog();
			// Flips the entry remembered by the last toggle or tap, then redraws the list.
			serviceNumber.setSubscribed(false);
			mToastManager.show(R.string.cancel_service_success);
			if (subscritionAdapter!=null) {
				subscritionAdapter.notifyDataSetChanged();
			}
		}else if(eventCode==EventCode.UPDATE_SUBSCRIBE_SERVICENUMBER){
			serviceNumber.setSubscribed(true);
			mToastManager.show(R.string.subscribe_service_success);
			if (subscritionAdapter!=null) {
				subscritionAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		super.onItemClick(adapterview, view, position, id);
		// Also records the tapped entry in serviceNumber, the same field that the subscription
		// results act on.
		serviceNumber = (ServiceNumber) adapterview.getItemAtPosition(position);
		if(serviceNumber!=null){
			startActivity(new Intent(this, ServiceNumberInfoActivity.class).
					putExtra("serviceId", serviceNumber.getId()).putExtra("serviceName", serviceNumber.getName()));
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Acts only on the keyboard's search action or an Enter key event; anything else returns
		// false so the system handles it.
		if(actionId != EditorInfo.IME_ACTION_SEARCH 
			     && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)){
			    return false;
			   }
		searchChange();
		return true;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Typing never searches here; a server search starts only from the search button or the
		// keyboard action.
		String key = s.toString().trim();
		if(!TextUtils.isEmpty(key)){
			
		}
	}
	
	public static void launch(Activity activity){
		Intent intent=new Intent(activity,ServiceNumberAddActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	@Override
	protected void setListViewAdapter() {
		// Subscribed entries are added before unsubscribed ones, so they come first. The
		// child-click listener is attached only when there are rows.
		if(mSubfilterServicesNumber.size()>0||mUnsubfilterServicesNumber.size()>0){
			subscritionAdapter = new ServiceNumberAdapter<ServiceNumber>(this,true);
			subscritionAdapter.setOnChildViewClickListener(this);
			subscritionAdapter.addAll(mSubfilterServicesNumber);
			subscritionAdapter.addAll(mUnsubfilterServicesNumber);
			mListView.setAdapter(subscritionAdapter);
		}else{
			subscritionAdapter = new ServiceNumberAdapter<ServiceNumber>(this, true);
			subscritionAdapter.addAll(null);
			mListView.setAdapter(subscritionAdapter);
		}
	}

	@Override
	public void onChildViewClicked(Object obj, int id, View childView) {
		// Only clicks on the R.id.ll_sub child toggle a subscription. The red-dot flag changes at
		// once (true on subscribe, false on unsubscribe), while isSubscribed changes later in
		// onEventRunEnd.
		if(id==R.id.ll_sub){
			if(obj instanceof ServiceNumber){
				serviceNumber = (ServiceNumber) obj;
				GCMessage message = null;
				if(serviceNumber.isSubscribed()){
					message = createEventMessage(serviceNumber);
					mEventManager.pushEvent(EventCode.UNSUBSCRIBE_SERVICENUMBER, message);
					SharedPreferencesUtils.getInstance().setRedDotInfo(serviceNumber.getId(), false);
				}else{
					message = createEventMessage(serviceNumber);
					mEventManager.pushEvent(EventCode.SUBSCRIBE_SERVICENUMBER, message);
					SharedPreferencesUtils.getInstance().setRedDotInfo(serviceNumber.getId(), true);
				}
			}
		}
	}
	
	public GCMessage createEventMessage(ServiceNumber serviceNumber) {
		// Each call gets a new message id; the group fields and the sid are taken from the entry,
		// and the send time is the current time in milliseconds.
		GCMessage message = new GCMessage(XMessage.buildMessageId(), 
				MessageUtils.getMessageType(MessageConfig.MessageType_event));
		message.setGroupAppId(serviceNumber.getId());
		message.setmGroupAppName(serviceNumber.getName());
		String groupIdMD5 = StringUitls.getMd5String(10,serviceNumber.getId());
		message.setSid(groupIdMD5);
		message.setFromType(1002);
		message.setSendTime(System.currentTimeMillis());
		return message;
	}
	
}
