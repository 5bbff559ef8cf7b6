/*
 * Settings screen that links to the notification, privacy, general and tip-settings screens, saves
 * two switches to shared preferences, and logs the user out after a confirmation dialog. The
 * switches write the "shakeclear" and "channelfold" keys through open and close. "shakeclear" is
 * read again at logout to decide whether stored messages are deleted, and a "channelfold" change
 * re-initialises the recent-chat manager. Tapping the title eight times within 1.5 seconds toggles
 * a debug mode kept in static application flags. The logout dialog is built once, reused on later
 * taps and cancelled in onDestroy.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.BadgeUtil;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.VersionManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.ShareActivity;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.activity.message_center.MessageNotificationActivity;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.utils.GetMessageQueue;
import com.garbenor.gocom.utils.ReceiveMessageQueue;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.CustomDialog;
import com.garbenor.view.SlideSwitch;

/**
 * 系统设置界面
 *
 */
public class SystemSetActivity extends GCBaseActivity implements View.OnClickListener,SlideSwitch.SlideListener{

	private CustomDialog mShowingDialog;  //弹出对话框管理类
	private SlideSwitch mSlideSwitchViewClearAllMsg;
	private SlideSwitch mSlideSwitchViewChannelFold;
	
	private RelativeLayout newMsgRelativelayout=null; //新消息通信提醒
	private RelativeLayout privacyLayout=null;
	private RelativeLayout setupCommon = null;
	private RelativeLayout setTips;

	private Button loginout=null; //注销
	/**
	 * Together these define the hidden gesture: mHits holds the uptime of the last COUNTS title
	 * taps, oldest first, and the gesture fires when all of them fall within DURATION ms. The
	 * array starts as zeros, which count as taps long in the past.
	 */
	private int COUNTS = 8; //点击次数
	private long DURATION = 1500; //规定有效时间
	private long[] mHits = new long[COUNTS];


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemset);
		initControl();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attr) {
		super.onInitAttribute(attr);
		attr.mTitleTextStringId = R.string.syssetup;
		attr.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		Intent it = new Intent(activity, SystemSetActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
	}
	
	
	
	private void initControl(){
		//新消息通信提醒模块
		newMsgRelativelayout = (RelativeLayout) findViewById(R.id.new_msg_relativelayout);
		//隐私
		privacyLayout=(RelativeLayout)findViewById(R.id.setup_privacy);
		// 摇一摇清除
		mSlideSwitchViewClearAllMsg = (SlideSwitch) this.findViewById(R.id.mSlideSwitchViewClearAllMsg);

		// 消息列表合并
		mSlideSwitchViewChannelFold = (SlideSwitch) this.findViewById(R.id.mSlideSwitchViewChannelFold);
		//注销按钮
		loginout=(Button)findViewById(R.id.btnloginout);
		setTips = (RelativeLayout)findViewById(R.id.msg_notify_tips);
		//设定开关状态
		mSlideSwitchViewClearAllMsg.setChecked((Boolean) SharedPreferenceManager.getSPValue(null, "shakeclear", true));
		mSlideSwitchViewChannelFold.setChecked((Boolean) SharedPreferenceManager.getSPValue(null, "channelfold", true));
		//添加通用
		setupCommon = (RelativeLayout)findViewById(R.id.setup_common);
		newMsgRelativelayout.setOnClickListener(this);
		privacyLayout.setOnClickListener(this);
		loginout.setOnClickListener(this);
		setupCommon.setOnClickListener(this);
		setTips.setOnClickListener(this);
		mSlideSwitchViewClearAllMsg.setSlideListener(this);
		mSlideSwitchViewChannelFold.setSlideListener(this);
		//连续点击标题切换调试模式
		mTextViewTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continuousClick();
			}
		});
	}

	/**
	 * 描述：连续点击切换调试模式
	 */
	private void continuousClick(){
		// Shifts every entry one slot left, dropping the oldest tap, then stores the current tap
		// at the end.
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1) ;
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		// Fires when the tap eight taps back happened within the last 1500 ms. For example, eight
		// taps spread over 1200 ms put the first one at now - 1200, which passes.
		if(mHits[0] >= (SystemClock.uptimeMillis() - DURATION)){
			// Clearing the history makes the next toggle need eight fresh taps. Without it, a
			// ninth quick tap would find mHits[0] still inside the window and flip the mode
			// straight back.
			mHits = new long[COUNTS];
			if ("releaseStatus"!=null&&"releaseStatus".equals("releaseStatus")) {
                // XApplication.mLogToggle and GCApplication.isOpenTestModel are flipped together
                // with the Smack log; the log file is saved only when debug mode is turned off.
                if (XApplication.mLogToggle) {
					XApplication.mLogToggle = false;
					GCApplication.isOpenTestModel = false;
					GoComConnection.closeSmackLog();
					ToastManager.getInstance(this).show("关闭调试模式");
					LogUtil.saveLogToFile(); //保存log文件
				}else {
					XApplication.mLogToggle=true;
					GCApplication.isOpenTestModel = true;
					GoComConnection.openSmackLog();
					ToastManager.getInstance(this).show("开启调试模式");
				}
			}
			}
		}


	@Override
	protected void onDestroy() {
		// Cancelling here keeps a dialog that is still open from outliving the activity.
		if(mShowingDialog != null)
			mShowingDialog.cancel();
		super.onDestroy();
	}


	/**
	 * 功能描述：处理布局控件点击事件
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_msg_relativelayout: //新消息通信提醒
				MessageNotificationActivity.launch(this);
				break;
			case R.id.setup_privacy://隐私
				SetUpPrivacyActivity.launch(this);
				break;
			case R.id.btnloginout://注销
				// Logout is refused with a toast while VersionManager reports a download in
				// progress.
				if(VersionManager.getVersionManager().isIsdownloading()){
					mToastManager.show(R.string.downloding_not_stop);
				} else
					showNewDialog();
				break;
			case R.id.setup_common: //通用
				CommonSettingActivity.launch(SystemSetActivity.this);
				break;
			case R.id.msg_notify_tips: //消息提醒设置
				MessageNotifyTipsActivity.launch(SystemSetActivity.this);
				break;
		}
	}

	private void showNewDialog() {
		// The dialog is built only on first use and reused afterwards; touching outside it does
		// not dismiss it.
		if(mShowingDialog == null){
			CustomDialog.Builder builder = new CustomDialog.Builder(this, 1);
			builder.setMessage(R.string.setup_exit);
			builder.setPositiveButton(R.string.sure_logout, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The message deletion is requested before GCApplication.loginOut runs. The
					// login screen is launched before the message queues are cleared and the main
					// activity is finished.
					ShareActivity.sharedData = null;
					// 退出时清除所有消息: no user id deletes the messages of every chat
					if ((Boolean) SharedPreferenceManager.getSPValue(null, "shakeclear", true)) {
						mEventManager.runEvent(EventCode.DB_DeleteMessage);
					}
					GCApplication.loginOut();
					RecentChatManager.getInstance().clearAdapter();
					BadgeUtil.setBadgeCount(null,GCApplication.getApp(),0);
					MainActivity.finishSource = 1;
					NewLoginActivity.launch(SystemSetActivity.this);
					GetMessageQueue.getInstance().clear();
					ReceiveMessageQueue.getInstance().clear();
					MainActivity.mCustomApps = false;
					GCApplication.getMainActivity().finish();
					dialog.cancel();

				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			mShowingDialog = builder.create();
			mShowingDialog.setCanceledOnTouchOutside(false);
		}
		mShowingDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void open(SlideSwitch ss) {
		// Only the "channelfold" switch does more than write the preference: the recent-chat
		// manager is re-initialised and a RecentChatChanged event is pushed after 500 ms.
		if(ss.getId() == R.id.mSlideSwitchViewClearAllMsg){
			SharedPreferenceManager.putSPValue("shakeclear", true);
		}else if(ss.getId() == R.id.mSlideSwitchViewChannelFold){
			SharedPreferenceManager.putSPValue("channelfold", true);
			RecentChatManager.getInstance().initial();
			mEventManager.pushEventDelayed(EventCode.RecentChatChanged, 500);
		}
		
	}

	@Override
	public void close(SlideSwitch ss) {
		// Mirrors open, writing false to the same keys with the same follow-up for "channelfold".
		if(ss.getId() == R.id.mSlideSwitchViewClearAllMsg){
			SharedPreferenceManager.putSPValue("shakeclear", false);
		}else if(ss.getId() == R.id.mSlideSwitchViewChannelFold){
			SharedPreferenceManager.putSPValue("channelfold", false);
			RecentChatManager.getInstance().initial();
			mEventManager.pushEventDelayed(EventCode.RecentChatChanged, 500);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
