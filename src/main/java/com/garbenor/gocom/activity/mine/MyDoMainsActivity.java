/*
 * Lists the enterprise domains the user can switch to and carries out the switch. On start it
 * requests the domain list. A tap on a domain other than the stored one pushes changedomain. On
 * success the session is logged out, badges and message queues are reset, and two seconds later
 * new tokens are saved, the IM config is pointed at the new domain and a login is pushed. The
 * matching IM_Login result finishes the switch and opens the main screen. isChangedRunning blocks
 * the back key during the switch, and isChange marks the login result that belongs to it.
 */
package com.garbenor.gocom.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.BadgeUtil;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.ShareActivity;
import com.garbenor.gocom.adapter.MyDoMainsAdapter;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.improtocol.DoMainItem;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.utils.GetMessageQueue;
import com.garbenor.gocom.utils.ReceiveMessageQueue;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.gocom.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class MyDoMainsActivity extends GCBaseActivity implements AdapterView.OnItemClickListener{

	ListView listView;
	MyDoMainsAdapter myDoMainsAdapter = null;
	/**
	 * Kept in step with the adapter's items, so a tapped position maps to a domain id.
	 */
	List<DoMainItem> doMainItemList = new ArrayList<DoMainItem>();
	/**
	 * True from a domain tap until the switch fails or its login completes; while set, the back
	 * key is refused.
	 */
	private boolean isChangedRunning = false;
	/**
	 * Set just before the switch login is pushed, so only that IM_Login result is acted on, and
	 * then cleared.
	 */
	boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listView = (ListView) findViewById(R.id.listView);
		myDoMainsAdapter = new MyDoMainsAdapter(this);
		listView.setAdapter(myDoMainsAdapter);
		listView.setOnItemClickListener(this);
		addAndManageEventListener(EventCode.getdomains);
		addAndManageEventListener(EventCode.changedomain);
		addAndManageEventListener(EventCode.IM_Login, true);
		mEventManager.pushEvent(EventCode.getdomains);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.select_domain;
		baseAttribute.mAddBackButton = true;
	}

	public static void launch(Activity activity){
		Intent intent = new Intent(activity, MyDoMainsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int id = event.getEventCode();
		if (id == EventCode.getdomains){
			if(event.isSuccess()){
				Sys data = (Sys) event.getReturnParamAtIndex(0);
				// A null or empty result leaves the earlier list in place.
				if(data!=null && data.getDoMainList().size()>0){
					doMainItemList.clear();
					doMainItemList.addAll(data.getDoMainList());
					myDoMainsAdapter.addAllItem(data.getDoMainList());
				}
			}
		} else if (id == EventCode.changedomain){
			if (event.isSuccess()) {
				final Sys sys = (Sys) event.getReturnParamAtIndex(0);
				// The target domain is the first parameter of the event itself, the value pushed
				// in onItemClick.
				final String domain = (String) event.getParamAtIndex(0);	//要切换到的企业域
				if (sys != null) {
					ShareActivity.sharedData=null;
					GCApplication.loginOut();
					BadgeUtil.setBadgeCount(null, GCApplication.getApp(), 0);
					MainActivity.finishSource = 1;
					GetMessageQueue.getInstance().clear();
					ReceiveMessageQueue.getInstance().clear();
					MainActivity.mCustomApps = false;
					// The Handler is tied to the main thread's looper, so this runs on the UI
					// thread 2000 ms later, after the logout steps above.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mEventManager.runEvent(EventCode.finishMainActivity);
							String attributeValue = sys.mAttris.getAttributeValue("accesstoken");
							String attributeValue1 = sys.mAttris.getAttributeValue("refreshtoken");
							SharedPreferenceManager.putSPValue("accesstoken",attributeValue);
							SharedPreferenceManager.putSPValue("refreshtoken",attributeValue1);
							GoComIMConfig goComIMConfig = GCApplication.getGoComIMConfig();
							goComIMConfig.setDomain(domain);
							String userAccount = UserUtils.getUserAccount(goComIMConfig);
							if (!TextUtils.isEmpty(userAccount)) {
								// The user id becomes account@domain; for example, account user1
								// with domain d1 gives user1@d1. With an empty account the old id
								// is kept.
								goComIMConfig.setUserId(userAccount+ "@" + domain);
							}
							isChange = true;
							mEventManager.pushEvent(EventCode.GC_Login,goComIMConfig.getUsername(), goComIMConfig.getPwd(), goComIMConfig.getIP(), goComIMConfig.getPort());
						}
					}, 2000);
				} else {
					dissmissCustomProgressDialog();
					isChangedRunning = false;
				}
			} else {
				dissmissCustomProgressDialog();
				isChangedRunning = false;
			}
		} else if (id == EventCode.IM_Login){
			dissmissCustomProgressDialog();
			String loginType = (String) event.getParamAtIndex(1);
			// The dialog is closed before this check, so it closes for every login event. Events
			// whose second parameter is set to anything other than "login" are then ignored, while
			// a null or empty type counts as a normal login.
			if (!TextUtils.isEmpty(loginType) && !"login".equals(loginType)) {
				return;
			}
			if (isChange){
				isChange = false;
				// A failed login ends the switch and leaves the user on this list.
				if (!event.isSuccess()) {
					isChangedRunning = false;
					return;
				}
				mEventManager.pushEvent(EventCode.GC_GetReciveMessageSetting, GCApplication.getLocalUser());
				SharedPreferenceManager.putSPValue("ifnotfirstlogin_encrypt","successlogin");
				isChangedRunning = false;
				MainActivity.launch(MyDoMainsActivity.this);
				finish();
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long itemId) {
		String domain = SharedPreferencesUtils.getInstance().getDoMain();
		String newDomain = doMainItemList.get(position).getId();
		// A tap on the current domain does nothing; with no stored domain, any tap starts a
		// switch.
		if (TextUtils.isEmpty(domain) || !domain.equals(newDomain)){
			showCustomProgressDialog();
			isChangedRunning = true;
			mEventManager.pushEvent(EventCode.changedomain,newDomain);
		}
	}

	@Override
	public void onBackPressed() {
		if (!isChangedRunning) {
			super.onBackPressed();
		} else {
			mToastManager.show("正在切换企业，不能退出");
		}
	}

}
