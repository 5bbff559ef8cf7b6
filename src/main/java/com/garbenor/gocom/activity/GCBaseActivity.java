/*
 * Base activity for the app's screens that connects each screen to the shared AndroidEventManager.
 * onCreate registers the activity as listener for IM connection, conflict, password-error,
 * meeting-join and dialog-dismiss codes, and onEventRunEnd turns each finished event into dialogs,
 * a floating disconnection banner, title text and any runnables bound per code. Subclasses set the
 * protected flags in onSetParam, which onCreate calls before registering listeners, to opt into
 * the banner or the title connection state. onStop and onStart together implement a screen lock:
 * onStop records the background time when the app's process has left the foreground, and onStart
 * or a screen-unlock callback launches InputPasswordActivity once a lock password exists and five
 * minutes have passed. The static fields carry this lock state across all activities, and further
 * helpers route contact objects to detail or chat screens and add title-bar buttons.
 */
package com.garbenor.gocom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.base.ScreenListener;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.address_books.DetailDepartmentActivity;
import com.garbenor.gocom.activity.address_books.GroupDetailActivity;
import com.garbenor.gocom.activity.login_step.InputPasswordActivity;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.activity.login_step.StartActivity;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.improtocol.Depart;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.GroupMember;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.utils.UpdateMessageToServerUtils;
import com.garbenor.utils.GoComMeeting;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.dialog.CommomDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GCBaseActivity extends BaseActivity implements EventManager.OnEventListener{
	
	/**
	 * Shared by every activity and set true when the lock screen is launched, so later onStart
	 * calls do not launch it again; nothing in this class sets it back to false.
	 */
	public static boolean isClicked = false;
	/**
	 * Kept so that a later successful IM_Login event can dismiss it; passwordChangeDialog below is
	 * kept for the same reason.
	 */
	protected AlertDialog conflictDialog;
	protected AlertDialog passwordChangeDialog;
	/**
	 * Dialog ids stay 0 until the first matching event, when onEventRunEnd assigns one with
	 * generateDialogId; onCreateDialog compares the requested id against them.
	 */
	public int mDialogIdConflict;
	public int mDialogIdPwdError;
	public int mDialogIdUpdatePassWord;
	/**
	 * Static, so the flags are shared by all activities; each is set when its dialog is built and
	 * cleared on OK or on a successful login.
	 */
	protected static boolean isShowConflictDialog = false;
	protected static boolean isShowPwdChangeDialog = false;
	/**
	 * When true, onStop inspects the running processes to decide whether the app went to the
	 * background.
	 */
	protected boolean mCheckProcessInfo = true;
	/**
	 * Set by a subclass in onSetParam to get the disconnection banner; it must be set there
	 * because onCreate reads it right after that call.
	 */
	protected boolean mNotifyConnection = false;
	/**
	 * When true, the activity finishes itself on GC_LoginActivityCreated.
	 */
	protected boolean mDestroyWhenLoginActivityLaunch = true;
	/**
	 * When true, the title text follows IM_LoginStart and IM_Login events.
	 */
	protected boolean mTitleShowConnectState = false;
	/**
	 * Built by a field initializer, so it is available before onCreate runs; stores the background
	 * time per local user.
	 */
	public SharedPreferences sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
	/**
	 * Updated both on screen off and when onStop detects backgrounding.
	 */
	protected static long sBackgroundTime;
	/**
	 * Fetched once from the application context by the first activity created, then shared.
	 */
	private static ActivityManager sActivityManager;
	/**
	 * Records which codes this activity has registered, always with itself as value; it prevents
	 * double registration and drives removal in onDestroy.
	 */
	private SparseArray<EventManager.OnEventListener> mMapCodeToListener;
	/**
	 * Runnables to run at the end of onEventRunEnd, kept per event code in insertion order.
	 */
	private SparseArray<List<Runnable>> mMapCodeToEventEndRunnable;
	/**
	 * Membership set of codes whose completion dismisses the progress dialog; key and value are
	 * the same code, and lookups use -1 as the missing marker.
	 */
	private SparseIntArray mMapDismissProgressDialogEventCode;
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	protected ToastManager mToastManager;
	/**
	 * Set false by onScreenOff and true by the first onUserPresent after it, so the unlock check
	 * runs once per screen-off cycle; its default false also lets the very first unlock run the
	 * check.
	 */
	protected static boolean mIsScreenOff;
	/**
	 * One listener shared by all activities; onStart creates it when null and onStop stops and
	 * clears it when the app goes to the background.
	 */
	private static ScreenListener screenListener;
	/**
	 * Only initialized here; when false, IM_LoginStart leaves the title unchanged.
	 */
	private boolean canTitleChang = true;
	/**
	 * [0]布局上的对象，显示正常的View;[1]后期加上去的对象
	 */
	private View mViewNormal,mViewPromptConnection; 
	/**
	 * Looked up from the banner each time startUnConnectionAnimation runs.
	 */
	private ImageView mImageViewPromptConnection;//断线显示的提示图标
	
	protected interface EventRunnable{
		void onEventRunEnd(Event e);
	}
	
	/**
	 * Hook that runs inside onCreate before any listener is registered; subclasses override it to
	 * set the behaviour flags.
	 */
	protected void onSetParam(){
		
	}
	/**
	 * Order matters: onSetParam must run before the flag checks, and when IM is not connected the
	 * banner is added and an IM_Login event pushed. If both mNotifyConnection and
	 * mTitleShowConnectState are set, IM_Login and IM_LoginStart are requested twice, but
	 * addAndManageEventListener registers each code only once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToastManager = ToastManager.getInstance(getApplicationContext());
		if(sActivityManager == null){
			sActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		}
		
		onSetParam();
		if(mNotifyConnection){
			addAndManageEventListener(EventCode.IM_ConnectionInterrupt);
			addAndManageEventListener(EventCode.IM_Login);
			addAndManageEventListener(EventCode.IM_LoginStart);
			if(!GCApplication.isIMConnectionSuccess()){
				addConnectionPromptView();
				mEventManager.pushEvent(EventCode.IM_Login, 0);
			}
		}
		if(mTitleShowConnectState){
			addAndManageEventListener(EventCode.IM_Login);
			addAndManageEventListener(EventCode.IM_LoginStart);
		}
		addAndManageEventListener(EventCode.IM_Conflict);
		addAndManageEventListener(EventCode.GC_LoginActivityCreated);
		addAndManageEventListener(EventCode.IM_Pwd_Error);
		addAndManageEventListener(EventCode.JOIN_MEETING);
		addAndManageEventListener(EventCode.dissmiss_dialog);
	
	}

	/**
	 * Removes the banner, unregisters every code recorded in the map, then clears the bound
	 * runnables. removeAllListener runs after the map is cleared; its calls still reach the event
	 * manager because removeEventListener returns early only when the map is null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mViewPromptConnection != null){
			removeConnectionPromptView();
		}
		if(mMapCodeToListener != null){
			int size = mMapCodeToListener.size();
			for(int i = 0;i < size;++i){
				int eventCode = mMapCodeToListener.keyAt(i);
				mEventManager.removeEventListener(eventCode, mMapCodeToListener.get(eventCode));
			}
			mMapCodeToListener.clear();
		}
		if(mMapCodeToEventEndRunnable != null){
			mMapCodeToEventEndRunnable.clear();
		}
		
		removeAllListener();
	}

	/**
	 * Covers six fixed codes; JOIN_MEETING and dissmiss_dialog are removed only by the map loop in
	 * onDestroy.
	 */
	private void removeAllListener() {
		removeEventListener(EventCode.IM_ConnectionInterrupt);
		removeEventListener(EventCode.IM_Login);
		removeEventListener(EventCode.IM_LoginStart);
		removeEventListener(EventCode.IM_Conflict);
		removeEventListener(EventCode.GC_LoginActivityCreated);
		removeEventListener(EventCode.IM_Pwd_Error);
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute attr) {
		// Sets the title container, title text layouts and back icon; the back button left margin
		// is 0dp converted to pixels.
		attr.mTitleLayoutId = R.id.viewTitleContainer;
		attr.mTitleTextLayoutId = R.layout.textview_title;
		attr.mTitleTextLeftId = R.layout.textview_title_left;
		attr.mBackButtonResId = R.drawable.select_back_icon;
		attr.mBackButtonLeftMargin = SystemUtils.dipToPixel(this, 0);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
	
	@Override
	protected String getCameraSaveFilePath() {
		return FilePaths.getCameraSaveFilePath();
	}
	
	@Override
	protected View onCreateBackButton() {
		// The back button is inflated from a text-view layout, which setBackButtonText relies on
		// when it casts mButtonBack to TextView.
		return LayoutInflater.from(this).inflate(R.layout.textview_titleback, null);
	}
	
	@Override
	protected RelativeLayout.LayoutParams onCreateBackButtonLayoutParams() {
		// The back button sits at the parent's left edge, centred vertically, offset by the margin
		// from onInitAttribute.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = mBaseAttribute.mBackButtonLeftMargin;
		return lp;
	}
	
	/**
	 * 添加按钮
	 */
	protected View addButtonInTitleRight(int strID) {
		// Text button sized wrap width by full title height, given the title-right colour and 14dp
		// and 6dp converted to pixels for addViewInTitleRight.
		TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.textview_titleright, null);
		tv.setText(strID);
		tv.setTextColor(GCBaseActivity.this.getResources().getColor(R.color.title_right_text_color));
		addViewInTitleRight(tv, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT, SystemUtils.dipToPixel(this, 14), SystemUtils.dipToPixel(this, 6));
		return tv;
	}

	/**
	 * Transparent background with 60dp of left padding, so the clickable area extends well to the
	 * left of the icon.
	 */
	protected View addImageButtonInTitleRight(int image) {
		ImageButton ib = new ImageButton(this);
		ib.setBackgroundColor(0);
		ib.setImageResource(image);
		ib.setPadding(SystemUtils.dipToPixel(this, 60), 0, 0, 0);
		addViewInTitleRight(ib, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dipToPixel(this, 14),
				SystemUtils.dipToPixel(this, 8));
		return ib;
	}
	
	/**
	 * View.setBackground needs API 16, hence the NewApi suppression; the bitmap is the background,
	 * so it is scaled to the button's size.
	 */
	@SuppressLint("NewApi")
	protected View addImageButtonInTitleRight(Bitmap bitmap) {
		ImageButton ib = new ImageButton(this);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		ib.setBackground(bitmapDrawable);
		addViewInTitleRight(ib, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dipToPixel(this, 14),
				SystemUtils.dipToPixel(this, 6));
		return ib;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * The lock check runs only when the app was flagged as backgrounded, and the flag is cleared
	 * first so other activities starting afterwards skip it. Example: backgrounded at 10:00:00 and
	 * started at 10:06:00 gives 360000 ms, at least the 300000 ms limit, so the lock screen opens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(GCApplication.getIsBackGround()){
			SharedPreferenceManager.putSPValue("GET_ISBACKGROUND"+GCApplication.getLocalUser(), false);
			if (!TextUtils.isEmpty(GCApplication.getLockPwd()) && GCApplication.getGoComIMConfig().canLogin(this)) {
				long time = System.currentTimeMillis() - GCApplication.getBackGroundTime();
					if (time >= 1000 * 60 * 5) {
						// isClicked makes the launch happen once even if several activities start;
						// the share flow is skipped entirely.
						if(!isClicked){
						isClicked = true;
						SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), true);
							
						if(ShareActivity.mFromShare==false){
							// The splash flag is consumed here, so mode 4 is used at most once per
							// time it is set.
							if(StartActivity.isFromSplash){
								StartActivity.isFromSplash = false;
								InputPasswordActivity.launch(this,4);
							}else{
								InputPasswordActivity.launch(this,0);
							}
						}
							
						
						}
				}

			}
				
		}
		
		// Reuses the static listener if another activity already created it; each onStart passes a
		// new callback bound to this activity.
		if (screenListener == null) {
			screenListener = new ScreenListener(this);
		}
		screenListener.requestScreenStateUpdate(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {
				// Runs the same five-minute lock check on unlock, but without the background-flag
				// or isClicked guards used in onStart.
				if(!mIsScreenOff){
					mIsScreenOff = true;
					if (!TextUtils.isEmpty(GCApplication.getLockPwd()) && GCApplication.getGoComIMConfig().canLogin(GCBaseActivity.this)) {
						long time = System.currentTimeMillis() - GCApplication.getBackGroundTime();
							if (time >= 1000 * 60 * 5) {
						SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), true);
							isClicked = true;
							if(StartActivity.isSplashForSceen){
								StartActivity.isSplashForSceen = false;
								InputPasswordActivity.launch(GCBaseActivity.this,4);
							}else{
								InputPasswordActivity.launch(GCBaseActivity.this,0);
							}
								
							
						
						}
					}
				}
			}

			@Override
			public void onScreenOff() {
				mIsScreenOff = false;
				sBackgroundTime = System.currentTimeMillis();
				sp.edit().putLong("GET_BACKGROUNDTIME"+GCApplication.getLocalUser(), sBackgroundTime).commit();
			}

			@Override
			public void onScreenOn() {
			}
		});
	}
	
	/**
	 * Finds this package's process and treats the background, service, perceptible or visible
	 * importance levels as backgrounded; foreground importance matches none of them, so nothing is
	 * recorded while another of the app's activities is on screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(mCheckProcessInfo){
			List<ActivityManager.RunningAppProcessInfo> appProcesses = sActivityManager.getRunningAppProcesses();
			// A null process list ends the check with nothing recorded.
			if(appProcesses == null){
				return;
			}
			String packageName = getPackageName();
			for(ActivityManager.RunningAppProcessInfo rpi:appProcesses){
				if(rpi.processName.equals(packageName)){
					if(rpi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
							|| rpi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
							|| rpi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
							|| rpi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
						SharedPreferenceManager.putSPValue("GET_ISBACKGROUND"+GCApplication.getLocalUser(), true);
						// The listener is static, so another activity may already have stopped and
						// cleared it; the resulting NullPointerException is swallowed by the
						// catch.
						try {
							screenListener.stopScreenStateUpdate();
							screenListener = null;
						} catch (Exception e) {
						}
						sBackgroundTime = System.currentTimeMillis();
						sp.edit().putLong("GET_BACKGROUNDTIME"+GCApplication.getLocalUser(), sBackgroundTime).commit();
						// AppBackground is fired once per backgrounding, and the loop stops after
						// the first matching process.
						mEventManager.runEvent(EventCode.AppBackground);
						break;
					}
				}
			}
		}
	
	}
	
	/**网络错误提示可见时，开始断线提示动画*/
	protected void startUnConnectionAnimation() {
		// Animates only when the banner exists and its normal view is visible; clearing the
		// background first makes setBackgroundResource install a new AnimationDrawable to start.
		if(mViewPromptConnection != null && mViewNormal.getVisibility() == View.VISIBLE){
			mImageViewPromptConnection = (ImageView) mViewPromptConnection.findViewById(R.id.imageView);
			if (mImageViewPromptConnection != null) {
				mImageViewPromptConnection.setBackgroundDrawable(null);
				mImageViewPromptConnection.setBackgroundResource(R.drawable.animlist_prompt_connection);
				AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewPromptConnection.getBackground();
				animationDrawable.start();
			}
		}
		
	}
	
	/**网络断开的提示信息的View*/
	private void addConnectionPromptView(){
		// The banner is a separate window that is neither touchable nor focusable, placed at the
		// top with a 45dp offset, and starts with its normal view hidden until an event reveals
		// it.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		mViewPromptConnection = LayoutInflater.from(this).inflate(R.layout.prompt_connection, null);
		mViewNormal = mViewPromptConnection.findViewById(R.id.viewNormal);
		mViewNormal.setVisibility(View.GONE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.RGBA_8888);
		params.y = SystemUtils.dipToPixel(this, 45);
		params.gravity = Gravity.TOP;
		// When finishing, the view is not added, but the fields are still set, so later event
		// handling sees a non-null banner.
		if(!isFinishing()){
			wm.addView(mViewPromptConnection, params);
		}
	}
	
	/**
	 * The field is cleared in all cases, while the window manager is asked to remove the view only
	 * when the activity is not finishing.
	 */
	private void removeConnectionPromptView(){
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		if(!isFinishing()){
			wm.removeView(mViewPromptConnection);
		}
		mViewPromptConnection = null;
	}
	
	/**
	 * Dispatches by runtime type; a Depart is copied into a Departmember and routed through
	 * handleUserItemClick, and any other type is ignored.
	 */
	protected void launchDetails(Object obj){
		if(obj instanceof Departmember){
			Departmember member = (Departmember) obj;
			if(member.isUser()){
				launchUserDetails(member.getId(), member.getName());
			}else{
				launchDepartmemberDetails(member);
			}
		}else if(obj instanceof GroupMember){
			GroupMember groupMember = (GroupMember) obj;
			launchUserDetails(groupMember.getId(), groupMember.getName());
		}else if(obj instanceof User){
			User user = (User) obj;
			launchUserDetails(user.getId(), user.getName());
		}else if(obj instanceof Group){
			Group group = (Group)obj;
			GroupDetailActivity.launch(this, group.getId(), group.getName(), group.getIsBig());
		}else if(obj instanceof Depart){
			Depart depart = (Depart)obj;
			Departmember member = new Departmember(depart.getId(), depart.getName(), depart.getDomain(), depart.getMemo(), depart.getFullpath());
			handleUserItemClick(member,member.getId(), member.getName());
		}
	}
	
	/**
	 * @param member
	 * 
	 * @see #launchDetails(Object)
	 */
	protected void launchDepartmemberDetails(Departmember member){
		// Department details receive id, name, memo and domain as a string map plus the member
		// itself.
		if(member.isUser()){ //是用户就进到用户详情界面
			launchUserDetails(member.getId(), member.getName());
		}else{ //否则进入进到部门详情页面
			HashMap<String, String> departments = new HashMap<String , String>();
			departments.put("id",member.getId());
			departments.put("name",member.getName());
			departments.put("memo",member.getMemo());
			departments.put("domain",member.getDomain());
			DetailDepartmentActivity.launch(this, departments,member);
		}
	}
	
	/**
	 * Data is set after show(); on confirm the dialog closes and launchDetails opens the screen
	 * for obj, while a negative click is ignored here.
	 */
	public void showInfoDialog(Context context,Object obj){
		CommomDialog dialog = new CommomDialog(context, new CommomDialog.OnButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog, boolean confirm) {
				if(confirm){
					dialog.dismiss();
					launchDetails(obj);
				}
			}
		});
		dialog.show();
		dialog.setData(obj);
	}
	
	protected void launchUserDetails(String userId, String userName){
		DetailUserActivity.launch(this, userId, userName);
	}
	
	
	/**
	 * Opens a one-to-one chat with the given user.
	 */
	protected void handleUserItemClick(String userId, String userName) {
		SingleChatActivity.launch(this, userId, userName);
	}
	
	/**
	 * The userId and userName arguments are not used; the member's own id and name decide the
	 * target.
	 */
	protected void handleUserItemClick(Departmember member,String userId, String userName) {
		if(member.isUser()){
			launchUserDetails(member.getId(), member.getName());
		}else{
			launchDepartmemberDetails(member);
		}
	}
	
	protected void handleGroupItemClick(String groupId, String groupName) {
		GroupChatActivity.launch(this, groupId, groupName);
	}
	
	// 取到单个人userId，然后判断是不是自己
	protected void handleUserItemClickRadio(String userId, String userName) {
		// Shows a toast when the chosen user is the local user; otherwise this base version does
		// nothing.
		if(GCApplication.isLocalUser(userId)){
			mToastManager.show(R.string.toast_cannot_chat_with_self);
		}
	}

	protected void setBackButtonText(int textId){
		((TextView)mButtonBack).setText(textId);
		((TextView)mButtonBack).setTextColor(Color.BLACK);
	}
	
	protected void addAndManageEventListener(int eventCode){
		addAndManageEventListener(eventCode,false);
	}
	
	/**
	 * The first call creates the map; a code is registered with the event manager only once, and a
	 * true flag adds it to the dismiss set, where it stays even if a later call passes false.
	 */
	protected void addAndManageEventListener(int eventCode,boolean removeProgressDialogWhenRunEnd){
		if(mMapCodeToListener == null){
			mMapCodeToListener = new SparseArray<EventManager.OnEventListener>();
		}
		if(mMapCodeToListener.get(eventCode) == null){
			mMapCodeToListener.put(eventCode, this);
			mEventManager.addEventListener(eventCode, this, false);
		}
		if(removeProgressDialogWhenRunEnd){
			if(mMapDismissProgressDialogEventCode == null){
				mMapDismissProgressDialogEventCode = new SparseIntArray();
			}
			mMapDismissProgressDialogEventCode.put(eventCode, eventCode);
		}
	}
	
	/**
	 * Returns early if nothing was ever registered; the dismiss set and bound runnables for the
	 * code are left as they are.
	 */
	protected void removeEventListener(int eventCode){
		if(mMapCodeToListener == null){
			return;
		}
		
		mMapCodeToListener.remove(eventCode);
		mEventManager.removeEventListener(eventCode, this);
	}
	
	/**
	 * Several runnables may be bound to one code, and the same one may be added twice; they run in
	 * insertion order.
	 */
	protected void bindEventListenerRunnable(int eventCode,Runnable r){
		if(mMapCodeToEventEndRunnable == null){
			mMapCodeToEventEndRunnable = new SparseArray<List<Runnable>>();
		}
		List<Runnable> list = mMapCodeToEventEndRunnable.get(eventCode);
		if(list == null){
			list = new LinkedList<Runnable>();
			mMapCodeToEventEndRunnable.put(eventCode, list);
		}
		list.add(r);
	}
	
	/**
	 * List.remove drops only the first equal occurrence, so a runnable bound twice needs two
	 * calls.
	 */
	protected void unbindEventListenerRunnable(int eventCode,Runnable r){
		if(mMapCodeToEventEndRunnable == null){
			return;
		}
		
		List<Runnable> list = mMapCodeToEventEndRunnable.get(eventCode);
		if(list != null){
			list.remove(r);
		}
	}
	/**
	 * Set from the first parameter of IM_Conflict: 1 picks the password-changed dialog, 3 gives
	 * the conflict dialog the login-error message, and any other value the logout message. Because
	 * showDialog reuses an id's created dialog, the message is fixed when the conflict dialog is
	 * first built.
	 */
	int typeDialog =0;
	/**
	 * Handles each completed event in this order: progress-dialog dismissal, code-specific
	 * handling, banner state, onNetChanged, title text, and last the bound runnables.
	 */
	public void onEventRunEnd(Event event) {
		int eventCode = event.getEventCode();
		if(mMapDismissProgressDialogEventCode != null && mMapDismissProgressDialogEventCode.get(eventCode, -1) != -1){
			dissmissCustomProgressDialog();
		}
		
		if(eventCode == EventCode.IM_Conflict){
			//判断推送为被挤掉（显示被挤掉对话框）还是被修改密码了（显示被修改密码对话框）
			typeDialog = (Integer)event.getParamAtIndex(0);
			if(1 == typeDialog){
				if(mDialogIdUpdatePassWord == 0){
					mDialogIdUpdatePassWord = generateDialogId();
				}
				showDialog(mDialogIdUpdatePassWord);
			}else{
				if(mDialogIdConflict == 0){
					mDialogIdConflict = generateDialogId();
				}
				showDialog(mDialogIdConflict);
			}

		}else if(eventCode == EventCode.GC_LoginActivityCreated){
			if(mDestroyWhenLoginActivityLaunch){
				finish();
			}
		}else if(eventCode == EventCode.IM_Pwd_Error){
			if(mDialogIdPwdError == 0){
				mDialogIdPwdError = generateDialogId();
			}
			showDialog(mDialogIdPwdError);
		}else if(eventCode == EventCode.IM_Login){
			// A successful login closes any open conflict or password-change dialog and clears its
			// flag.
			if(GCApplication.isIMConnectionSuccess()){
				if(conflictDialog!=null){
					conflictDialog.dismiss();
					isShowConflictDialog = false;
				}
				if(passwordChangeDialog!=null){
					passwordChangeDialog.dismiss();
					isShowPwdChangeDialog = false;
				}
			}
		}else if(eventCode == EventCode.JOIN_MEETING){
			// GCApplication.isjoin blocks repeat joins until the posted runnable clears it 1000 ms
			// later, so events arriving within that second are dropped.
			if(GCApplication.isjoin==false){
				GCApplication.isjoin = true;
				showCustomProgressDialog();
				String param = (String) event.getParamAtIndex(0);
				// The parameter arrives XML-escaped; the five standard entities are turned back
				// into characters before the string is split as a URL query, for example
				// "a=1&amp;b=2" becomes "a=1&b=2".
				param = param.replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'");
				// The decoded parameter is split into key/value pairs, from which meetingid,
				// userid, password and username are read; the meeting type comes from the whole
				// string.
				Map<String, String>  map = StringUitls.urlSplit(param);
				String meetingid = map.get("meetingid");
				String userid = map.get("userid");
				String password = map.get("password");
				String username = map.get("username");
				GoComMeeting.joinMeeting(this, StringUitls.getMeetingType(param), meetingid, userid, username, password);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						GCApplication.isjoin = false;
					}
				}, 1000);
			}
			
		}else if(eventCode == EventCode.dissmiss_dialog){
			dissmissCustomProgressDialog();
		}
		
		// Banner states: successful login removes it, failed login shows the normal view,
		// interruption adds it or shows the normal view, and login start adds it if needed but
		// hides the normal view.
		if(mNotifyConnection){
			if(eventCode == EventCode.IM_Login){
				if(GCApplication.isIMConnectionSuccess()){
					if(mViewPromptConnection != null){
						removeConnectionPromptView();
					}
				}else{
					if(mViewPromptConnection != null){
						mViewNormal.setVisibility(View.VISIBLE);
					}
				}
			}else if(eventCode == EventCode.IM_ConnectionInterrupt){
				if (mViewPromptConnection == null) {
					addConnectionPromptView();
				}else{
					mViewNormal.setVisibility(View.VISIBLE);
				} 
			}else if(eventCode == EventCode.IM_LoginStart){
				if (mViewPromptConnection == null) {
					addConnectionPromptView();
				}
				mViewNormal.setVisibility(View.GONE);
			}
		}
		// Runs for every event, not only connection events, so the message sequence update can
		// start on whichever event first sees the connection restored.
		onNetChanged();
		if(mTitleShowConnectState){
			if( EventCode.IM_LoginStart == eventCode){
				if(canTitleChang){
					mTextViewTitle.setText(R.string.connecting);
				}
			}else if(EventCode.IM_Login == eventCode){
				if(event.isSuccess()){
					// The stored title text wins; when it is empty the title string resource is
					// used.
					if(TextUtils.isEmpty(mBaseAttribute.mTitleText)){
						mTextViewTitle.setText(mBaseAttribute.mTitleTextStringId);
					}else{
						mTextViewTitle.setText(mBaseAttribute.mTitleText);
					}
					
				}else{
					// On a failed login the title shows disconnect when there is no network,
					// connecting when the IM system reports no usable connection, and the message
					// title otherwise.
					if(!SystemUtils.isNetworkAvailable(this)){
						mTextViewTitle.setText(R.string.disconnect);
					}else{
						if (!GCIMSystem.mIsConnectionAvailable) {
							
							mTextViewTitle.setText(R.string.connecting);
						}else { 
							
							mTextViewTitle.setText(R.string.message);
						}
					}
				}
			}
		}
		
		// Bound runnables run after all built-in handling, so they see the dialog, banner and
		// title already updated.
		if(mMapCodeToEventEndRunnable != null){
			List<Runnable> list = mMapCodeToEventEndRunnable.get(eventCode);
			if(list != null){
				for(Runnable r:list){
					r.run();
				}
			}
		}
	}
	
	/**
	 * Set while IM is disconnected and cleared once the sequence upload starts.
	 */
	protected boolean mUpMessageConnection = false;//推送连接断开时置位，重连成功后更新一次消息序号
	/**推送连接断开后重连成功时，把最后的消息序号更新到服务器*/
	public void onNetChanged() {
			// Example: an event arriving while disconnected sets the flag; the next event arriving
			// while connected starts one upload and clears it, and later connected events start
			// none.
			if(GCApplication.isIMConnectionSuccess()){
				if (mUpMessageConnection) {
					LogUtil.e("zck_netChange", "=======true");
					UpdateMessageToServerUtils.getInstance().startUpdateLastSeqIdToServer();
					mUpMessageConnection = false;
				}
			}else{
				LogUtil.e("zck_netChange", "=======false");
				mUpMessageConnection = true;
			}
		}
	
	/**
	 * Called once per dialog id by the platform's managed-dialog mechanism. All three dialogs
	 * cannot be cancelled, and their OK logs out, sets MainActivity.finishSource to 1, clears the
	 * lock flag and opens the login screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id == mDialogIdConflict){
			isShowConflictDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(typeDialog==3?R.string.login_error:R.string.dialogmessage_logout)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							GCApplication.loginOut();
							MainActivity.finishSource = 1;
							isShowConflictDialog = false;
							SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), false);
							NewLoginActivity.launch(GCBaseActivity.this);
						}
					});
			conflictDialog = builder.create();
			return conflictDialog;
		}else if(id == mDialogIdUpdatePassWord){
			isShowPwdChangeDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialogmessage_updatepwd)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							GCApplication.loginOut();
							MainActivity.finishSource = 1;
							isShowPwdChangeDialog = false;
							SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), false);
							NewLoginActivity.launch(GCBaseActivity.this);
						}
					});
			passwordChangeDialog = builder.create();
			return passwordChangeDialog;
		}else if(id == mDialogIdPwdError){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.login_pwd_error)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							GCApplication.loginOut();
							MainActivity.finishSource = 1;
							SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), false);
							NewLoginActivity.launch(GCBaseActivity.this);
						}
					});
			return builder.create();
		}else {
			return super.onCreateDialog(id);
		}
	}
	
	/** 如果dialog的显示必须要activity，则用这个方法 */
	protected Dialog onCreateDialogActivity(int id, final Context context) {
		// Builds the same dialogs on a given context, which is cast to Activity for the login
		// launch and so must be one. These dialogs set none of the static flags or dialog fields,
		// the conflict message is always the logout text, and the password-error OK only launches
		// the login screen.
		if (id == mDialogIdConflict) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.dialogmessage_logout)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							GCApplication.loginOut();
							MainActivity.finishSource = 1;
							SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), false);
							NewLoginActivity.launch((Activity) context);
						}
					});
			return builder.create();
		} else if (id == mDialogIdUpdatePassWord) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.dialogmessage_updatepwd)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							GCApplication.loginOut();
							MainActivity.finishSource = 1;
							SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), false);
							NewLoginActivity.launch((Activity) context);
						}
					});
			return builder.create();
		}else if(id == mDialogIdPwdError){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(R.string.login_pwd_error)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							NewLoginActivity.launch((Activity) context);
						}
					});
			return builder.create();
		} else {
			return super.onCreateDialog(id);
		}
	}
	
}
