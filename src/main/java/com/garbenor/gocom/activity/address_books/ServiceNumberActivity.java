/*
 * Shows the user's subscribed service numbers as a list split into alphabetical sections with a
 * side index, filters that list locally as the user types, and opens a channel chat when a row is
 * tapped. Each onResume requests the full service-number list. The base class handles the result
 * and splits it in filterServiceNumber, then calls setListViewAdapter here, which groups the
 * subscribed entries through getSectionAdapter. The subscribe icon leads to
 * ServiceNumberAddActivity, where subscriptions are changed.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.umeng.analytics.MobclickAgent;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.message_center.ChannelChatActivity;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.ServiceNumberAdapter;
import com.garbenor.gocom.improtocol.ServiceNumber;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ServiceNumberActivity extends ServiceNumberBaseActivity{
	
	private final static int MENU_ID_DELETE =1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the R.id.view area that ServiceNumberAddActivity shows, and sends subscribe-icon
		// taps to the title-right handler.
		view.setVisibility(View.GONE);
		subscribe_iv.setVisibility(View.VISIBLE);
		subscribe_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onTitleRightButtonClicked(v);
			}
		});
	}


	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId=R.string.subscription;
	}

	@Override
	public void onSectionSelected(SectionIndexerView v, int section) {
		// Section indices follow the order of letters given to setSections in getSectionAdapter,
		// so the adapter can map an index straight to the position of that letter's header.
		int position = mSectionAdapter.getPositionForSection(section);
		mListView.setSelection(position);
	}


	@Override
	public void afterTextChanged(Editable s) {
		String key = s.toString();
		searchChange(key);
	}

	/**
	 * Filtering is local and case-sensitive: a name matches when it contains the key anywhere. An
	 * empty key rebuilds the full subscribed list only when there is something to show; with no
	 * subscriptions the current list is left as it is.
	 */
	private void searchChange(String key){
		if(TextUtils.isEmpty(key)){
			//重新显示整个列表
			if(alreadyServiceNumber!=null&&alreadyServiceNumber.size()>0){
				mSectionAdapter = getSectionAdapter(alreadyServiceNumber);
				mListView.setAdapter(mSectionAdapter);
				mListView.setVisibility(View.VISIBLE);
				mTextViewNoresult.setVisibility(View.GONE);
			}
		}else{
			List<ServiceNumber> serviceNumberList=new ArrayList<ServiceNumber>();
			if(alreadyServiceNumber!=null){
				for (ServiceNumber serviceNumber : alreadyServiceNumber) {
					if(serviceNumber.getName().indexOf(key)!=-1){
						serviceNumberList.add(serviceNumber);
					}
				}
			}
			if(serviceNumberList.size()>0){
				mSectionAdapter = getSectionAdapter(serviceNumberList);
				mListView.setAdapter(mSectionAdapter);
				mListView.setVisibility(View.VISIBLE);
				mTextViewNoresult.setVisibility(View.GONE);
			}else{
				// getSectionAdapter is not called on this path, so the side index is cleared here
				// to drop the old letters.
				mSectionIndexerView.setSections(new ArrayList<String>());
				mListView.setAdapter(null);
				mListView.setVisibility(View.GONE);
				mTextViewNoresult.setVisibility(View.VISIBLE);
				mTextViewNoresult.setText("没有找到\""+key+"\"的相关结果");
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on every resume so that subscriptions changed on the add screen show up on
		// return; the result arrives in the base onEventRunEnd.
		mEventManager.pushEvent(EventCode.GET_ALLSERVICENUMBER);
	}
	
	/**
	 * Buckets entries by PinyinUtils.getFirstSpell of the name, keeping keys in first-seen order,
	 * then sorts the keys in natural String order. For example, keys "B", "A", "B" give letters
	 * ["A", "B"]: an "A" header with one entry, then a "B" header with two entries in input order.
	 * The letters are also pushed to the side index.
	 */
	private SectionIndexerAdapter getSectionAdapter(List<ServiceNumber> serviceNumbers){
		SectionIndexerAdapter adapter = new SectionIndexerAdapter();
		HashMap<String, List<ServiceNumber>> serviceNumberMap = new HashMap<String, List<ServiceNumber>>();
		List<String> letters = new LinkedList<String>();
		for(ServiceNumber serviceNumber : serviceNumbers){
			String firstSpell = PinyinUtils.getFirstSpell(serviceNumber.getName());
			List<ServiceNumber> serviceNumberList = serviceNumberMap.get(firstSpell);
			if(serviceNumberList == null){
				serviceNumberList = new LinkedList<ServiceNumber>();
				serviceNumberMap.put(firstSpell, serviceNumberList);
				letters.add(firstSpell);
			}
			serviceNumberList.add(serviceNumber);
		}
		Collections.sort(letters);
		for(String letter : letters){
			adapter.addSection(letter, new AdbSectionAdapter(this, letter));
			ServiceNumberAdapter<ServiceNumber> adapter1 = new ServiceNumberAdapter<ServiceNumber>(this,false);
			adapter1.addAll(serviceNumberMap.get(letter));
			adapter.addSection(adapter1);
		}
		mSectionIndexerView.setSections(letters);
		return adapter;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		hideKeybord();
		ServiceNumberAddActivity.launch(this);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public static void launch(Activity activity){
		Intent intent = new Intent(activity, ServiceNumberActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long id) {
		super.onItemClick(adapterview, view, position, id);
		ServiceNumber serviceNumber = (ServiceNumber) adapterview.getItemAtPosition(position);
		// Only subscribed entries react. The key "domain:id:name" is sent to both Umeng and Appsee
		// as "EnterApp", and the entry's red-dot flag is cleared before the chat opens.
		if(serviceNumber!=null){
			if(serviceNumber.isSubscribed()){
				String nameStr = GCApplication.getGoComIMConfig().getDomain() + ":" + serviceNumber.getId()
						+ ":" + serviceNumber.getName();
				Map<String, String> map = new HashMap<String, String>();
				map.put("app", nameStr);
				MobclickAgent.onEvent(this, "EnterApp", map);
				
				Map<String, Object> appseeMap = new HashMap<String, Object>();
				appseeMap.put("app", nameStr);
				Appsee.addEvent("EnterApp",appseeMap);
				
				SharedPreferencesUtils.getInstance().setRedDotInfo(serviceNumber.getId(), false);
				Intent intent=new Intent(this, ChannelChatActivity.class);
				intent.putExtra("id", serviceNumber.getId());
				intent.putExtra("name", serviceNumber.getName());
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void setListViewAdapter() {
		// Called from the base filterServiceNumber, which always assigns alreadyServiceNumber
		// first, so it is non-null here.
		if(alreadyServiceNumber.size()>0){
			mSectionAdapter = getSectionAdapter(alreadyServiceNumber);
			mListView.setAdapter(mSectionAdapter);
		}else{
			mListView.setAdapter(null);
		}
	}
}
