/*
 * Address book screen layered on AddressBooksBaseActivity: it listens for address-book,
 * group-rename, org-URL and function-setting events, and keeps a right title button hidden until a
 * getfunction result turns it on. A tap on the search field slides the title, search bar and
 * search icon away, then launches EnhancedSearchActivity after a short delay; the static
 * moveAddressTag tells the next onResume to slide them back. Item clicks open user, group or org
 * details, or a section screen picked by the row's tvName text. Long clicks store the item with
 * setTag and offer a delete menu that pushes GC_DeleteAddressBooks.
 */
package com.garbenor.gocom.activity.address_books;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.LabelListActivity;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.activity.message_center.EnhancedSearchActivity;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.IDObject;
import com.garbenor.gocom.improtocol.Org;
import com.garbenor.gocom.improtocol.Sys;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.dialog.MenuDialog;

public class AddressBooksActivity extends AddressBooksBaseActivity implements AdapterView.OnItemLongClickListener{
	/**
	 * Title view slid up by its own height when search opens and slid back to 0 in onResume.
	 */
	private View titleMessage; 
	private View searchBar;
	private RelativeLayout searchImage;
	private Animator mAnimationSearch;
	/**
	 * Time of the current search tap; lastTouchTime holds the last accepted one, for debouncing.
	 */
	private long nowTouchTime;
	private long lastTouchTime; 	
	/**
	 * Static so it survives the trip to the search screen: set true after the slide-away, cleared
	 * in onResume once the views are restored.
	 */
	public static boolean moveAddressTag ;
	public static float searchAddressXOringe; //记录搜索地址的X坐标
	private EditText etSearch;
	private float titleHeight; 
	/**
	 * Read from the search_height dimension; the search bar slides back in from minus this value
	 * to 0.
	 */
	private float searchHeight; 

	private View mViewTitleRight;
	/**
	 * Last getfunction result with a non-empty isdisabledmanage; supplies the manage URL for the
	 * title button and stays null until then.
	 */
	private Sys manageSys = null;
	/**
	 * Set when the restore animation starts in onResume; search taps within 450 ms of it are
	 * ignored.
	 */
	private long startMoveTime;
	/**
	 * Id of the only entry in the long-click menu.
	 */
	private static final int MENU_ID_DELETE = 1;

	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Long clicks go to onItemLongClick below; plain clicks go to onItemClick.
		mListView.setOnItemLongClickListener(this);
		addAndManageEventListener(EventCode.GC_AddressBooksChanged);
		addAndManageEventListener(EventCode.IM_ChangeGroupName);
		// Registered straight on AndroidEventManager, so these listeners are removed by hand in
		// onDestroy.
		AndroidEventManager.getInstance().addEventListener(EventCode.GET_ORG_READ_URL, this,false); // 智慧党建未读状态
		// 智慧党建官网
		AndroidEventManager.getInstance().addEventListener(EventCode.GET_ORG_TOOLS_URL, this,false);
		addAndManageEventListener(EventCode.getfunction);// 通讯录管理

		// Hidden until a getfunction result reports isdisabledmanage as "0".
		mViewTitleRight = addImageButtonInTitleRight(R.drawable.renyuanguanli);
		mViewTitleRight.setVisibility(View.GONE);
		
		
		etSearch = (EditText) findViewById(R.id.etSearch);
		titleMessage = this.findViewById(R.id.address_title);
		searchBar = this.findViewById(R.id.search_bar);
		searchImage = (RelativeLayout) this.findViewById(R.id.search_image);
		// The field cannot take focus; the touch listener below decides what a tap does.
		etSearch.setFocusable(false);
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			private Thread actionThread;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                     nowTouchTime = System.currentTimeMillis();

                     // Debounce example: last accepted tap at 0 ms, new tap at 800 ms gives 800 >
                     // 1000 false, so it is ignored; a tap 200 ms after startMoveTime also fails,
                     // since 200 > 450 is false.
                     if((nowTouchTime-lastTouchTime>1000)&&((nowTouchTime-startMoveTime)>450)){
                    	 lastTouchTime = nowTouchTime;
                    	 Rect rect = new Rect();
                    	 // rect.top is the top of the visible window frame, used as the search
                    	 // bar's translation target.
                    	 getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
 							 CommonUtils.goTranslateUP(titleMessage,
                                         -titleMessage.getHeight());
                             CommonUtils.goTranslateUP(searchBar, (float)(rect.top)); 
                             //记录搜索地址的X坐标
                             searchAddressXOringe = searchImage.getX();
                             CommonUtils.goTranslateRight(searchImage, AddressBooksActivity.this,0); 
                             // Tells onResume to undo the slide when the user comes back.
                             moveAddressTag = true;
                             // Cuts short the sleep of a launch thread started by an earlier tap.
                             if(actionThread!=null){
                                 actionThread.interrupt();
                             }
                            
                             actionThread = new Thread(new Runnable(){

                                 @Override
                                 public void run() {
                                     try {
                                         Thread.currentThread();
                                         // Waits 350 ms after the slide calls are issued, then
                                         // enables the field and opens the search screen.
                                         Thread.sleep(350);
                                     } catch (InterruptedException e) {
                                         e.printStackTrace();
                                     }
                                     etSearch.setEnabled(true);
                                     EnhancedSearchActivity.launch(AddressBooksActivity.this);
                                 }                                
                             });
                             actionThread.start();
                     }
                     break;
                }
                // Every touch event is consumed, so the EditText's own touch handling never runs.
                return true; 
			}
		}); 

	}
	@Override
	protected View addImageButtonInTitleRight(int imageRes){
		ImageButton ib = new ImageButton(this); 
		ib.setBackgroundColor(Color.TRANSPARENT);
		ib.setImageResource(imageRes);
		ib.setPadding(SystemUtils.dipToPixel(this, 10), 0, 0, 0);
		addViewInTitleRight(ib, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,SystemUtils.dipToPixel(this, 14),SystemUtils.dipToPixel(this, 11));
		return ib;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {

		// Opens the manage page only when its URL contains the %httptoken% placeholder, which is
		// replaced with the current HTTP token; any other URL does nothing.
		if(manageSys!=null && !TextUtils.isEmpty(manageSys.getManageurl())){
			String httpurl = manageSys.getManageurl();
			if (!TextUtils.isEmpty(httpurl) && httpurl.contains("%httptoken%")) {
				NewNetAppWebViewActivity.launch(this, "",httpurl.replace("%httptoken%", GoComConnection.getHttpToken()));

			}


		}

	}

	@Override
	protected void onResume() {
		// Set before super.onResume so the base class sees this screen's mode.
		isLocalAddress = true;
		mChooseType = 0;
		if(mTextViewTitle!=null){
			mTextViewTitle.setText(getString(R.string.addressbooks));
		}
		super.onResume();
		// Asks for the org tools URL, the read status and the function settings; the getfunction
		// result is handled in onEventRunEnd.
		mEventManager.pushEvent(EventCode.GET_ORG_TOOLS_URL);
		mEventManager.pushEvent(EventCode.GET_ORG_READ_URL);
		mEventManager.pushEvent(EventCode.getfunction);

		if(moveAddressTag){
			// Starts the 450 ms window in which search taps are ignored.
			startMoveTime = System.currentTimeMillis();
			titleHeight = this.getResources().getDimension(R.dimen.title_height);
			searchHeight = this.getResources().getDimension(R.dimen.search_height);
			Rect rect = new Rect();
   	 	getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			CommonUtils.goTranslateUP(titleMessage,
					0);
			
			// Slides the search bar down from minus searchHeight to its resting position.
			mAnimationSearch = ObjectAnimator
					.ofFloat(
							searchBar, "translationY", 
							-searchHeight,0.0f);
			mAnimationSearch.start(); 
			// Returns the search icon to the X position saved before the slide.
			CommonUtils.goTranslateRight(searchImage, this,searchAddressXOringe); 
			moveAddressTag = false;
		}
		// The unread badge is refreshed only when the smartOrg URL is known and the org section
		// exists.
		if(!TextUtils.isEmpty(GCApplication.smartOrg)&& orgSection!=null){
			orgSection.doForReadStatus(orgSection.mViewHolder);  // 设置智慧党建未读状态
		} 
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidEventManager.getInstance().removeEventListener(EventCode.GET_ORG_READ_URL, this); // 智慧党建未读状态
		// 智慧党建官网
		AndroidEventManager.getInstance().removeEventListener(EventCode.GET_ORG_TOOLS_URL, this);
		AndroidEventManager.getInstance().removeEventListener(EventCode.getfunction, this);// 通讯录管理

	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
	    baseAttribute.mTitleTextStringId = R.string.addressbooks;
	}
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		int code = evt.getEventCode();
		// A change triggers a reload; the reload's completion closes the progress dialog; a group
		// rename does both.
		if (code == EventCode.GC_AddressBooksChanged) {
			mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
		} else if (code == EventCode.GC_GetAddressBooks) {
			dissmissCustomProgressDialog();
		} else if (code == EventCode.IM_ChangeGroupName) {
			dissmissCustomProgressDialog();
			mEventManager.pushEvent(EventCode.GC_GetAddressBooks);
		}
		 else if (code == EventCode.getfunction) {
			    // Result index 0 is a Sys. Only "0" shows the manage button; any other non-empty
			    // value hides it. A null or empty value also hides it and leaves the previous
			    // manageSys in place.
			    Sys sys = (Sys) evt.getReturnParamAtIndex(0);
			    if(sys!=null&&!TextUtils.isEmpty(sys.getIsdisabledmanage())){
			    	manageSys = sys;
					if (sys.getIsdisabledmanage().equals("0")) {
						mViewTitleRight.setVisibility(View.VISIBLE);

					} else {
						mViewTitleRight.setVisibility(View.GONE);
					}

			    }
			    else{

			    	mViewTitleRight.setVisibility(View.GONE);
			    }
				
		 }
	}

	@Override
	public void onBackPressed() {
		// Resets finishSource to 0; the logout dialogs below set it to 1 instead.
		MainActivity.finishSource = 0;
		super.onBackPressed();
	}

	// 需要判断点击的是哪个item
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Two stages run in turn: first routing by the item's type, then by the row's tvName
		// label; rows without tvName stop after the first.
		Object obj = parent.getItemAtPosition(position);
		if(obj!=null) {
			isRefresh = false;
			if (obj instanceof User) {
				User user = (User) obj;
				DetailUserActivity.launch(this, user.getId(), user.getName());
			} else if (obj instanceof Group) {
				Group group = (Group) obj;
				GroupDetailActivity.launch(this, group.getId(), group.getName(), group.getIsBig());
			} else if (obj instanceof Org) {

				Org org = (Org) obj;
				String httpurl = org.getUrl();
				// Org rows open only when their URL carries the %httptoken% placeholder.
				if (!TextUtils.isEmpty(httpurl) && httpurl.contains("%httptoken%")) {
					NewNetAppWebViewActivity.launch(this, "", httpurl.replace("%httptoken%", GoComConnection.getHttpToken()));

				}

			}
		}
		if (view.findViewById(R.id.tvName)==null){
			return;
		}



		// Section rows are matched by their visible label against string resources, so changing a
		// resource string changes this routing.
		if(getString(R.string.addressbooks_online).equals(((TextView)view.findViewById(R.id.tvName)).getText())) {
			Intent intent=new Intent(this,OrganizationAddressBookActivity.class);
			intent.putExtra("chooseType", 0);
			startActivity(intent);
		}else if(getString(R.string.group).equals(((TextView)view.findViewById(R.id.tvName)).getText())){
			Intent intent=new Intent(this,GroupListActivity.class);
			startActivity(intent);
		}else if(getString(R.string.subscription).equals(((TextView)view.findViewById(R.id.tvName)).getText())){
			ServiceNumberActivity.launch(this);
		}
		else if(getString(R.string.org_description).equals(((TextView)view.findViewById(R.id.tvName)).getText())){ // 点击跳转智慧党建官网
			// No network and an empty smartOrg URL both show the same disconnect toast.
			if (SystemUtils.isNetworkAvailable(this)){
				if(!TextUtils.isEmpty(GCApplication.smartOrg)){
					NewNetAppWebViewActivity.launch(this, "",GCApplication.smartOrg);
					// 点击后设置为已读
					if(orgSection!=null){
						orgSection.doForReadStatus(orgSection.mViewHolder);
					}
				}else{
					mToastManager.show(R.string.toast_disconnect);
				}
			}else{
				mToastManager.show(R.string.toast_disconnect);
			}
		}
		else if(getString(R.string.labels).equals(((TextView)view.findViewById(R.id.tvName)).getText())){
			LabelListActivity.launch(mActivity, mId, 0);
		}
		else if(getString(R.string.supplier).equals(((TextView)view.findViewById(R.id.tvName)).getText())){
			NewNetAppWebViewActivity.launchByPersoninfo(mActivity, getString(R.string.supplier), GCApplication.supplierUrl, false);
		}

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// All three dialogs use AddressBooksNewActivity.group as their context and cannot be
		// cancelled, so the user must press OK. Conflict and password-update dialogs log out, set
		// finishSource to 1 and open login; the password-error dialog only opens login.
		if (id == mDialogIdConflict) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AddressBooksNewActivity.group);
			builder.setMessage(R.string.dialogmessage_logout)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									GCApplication.loginOut();
									MainActivity.finishSource=1;    //清空主界面堆栈
									NewLoginActivity.launch(AddressBooksNewActivity.group);
								}
							});
			return builder.create();
		}else if (id == mDialogIdUpdatePassWord) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AddressBooksNewActivity.group);
			builder.setMessage(R.string.dialogmessage_updatepwd)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									GCApplication.loginOut();
									MainActivity.finishSource=1;    //清空主界面堆栈
									NewLoginActivity.launch(AddressBooksNewActivity.group);
								}
							});
			return builder.create();
		}else if (id == mDialogIdPwdError) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AddressBooksNewActivity.group);
			builder.setMessage(R.string.login_pwd_error)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									NewLoginActivity.launch(AddressBooksNewActivity.group);
								}
							});
			return builder.create();
		}
		return super.onCreateDialog(id);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
			View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Empty positions are consumed without a menu; returning true also stops the plain click
		// from firing.
		if(obj == null){
			return true;
		}
		setTag(obj);
		showMenuDialog();
		return true;
	}

	public void showMenuDialog() {
		try {
			// The menu is hosted by the parent activity; any exception while building or showing
			// it is printed and swallowed.
			MenuDialog md = new MenuDialog(this.getParent());
			md.addItem(MENU_ID_DELETE, this.getResources().getString(R.string.adb_delete));
			md.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {

				@Override
				public void onMenuItemClickListener(int menuId) {
					onMenuItemClick(menuId);
				}
			});
			md.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the item saved by setTag in onItemLongClick, sending its id, class name and the
	 * object itself. IDObject is checked first and Org has its own branch; any other tag is
	 * ignored with no progress dialog.
	 */
	public void onMenuItemClick( int id) {
		try {
			if(id == MENU_ID_DELETE){
				Object tag = getTag();
				if(tag instanceof IDObject){
					IDObject obj = (IDObject)tag;
					showCustomProgressDialog();
					mEventManager.pushEvent(EventCode.GC_DeleteAddressBooks, obj.getId(),tag.getClass().getName(),tag);
				}else if(tag instanceof Org){
					Org obj = (Org)tag;
					showCustomProgressDialog();
					mEventManager.pushEvent(EventCode.GC_DeleteAddressBooks, obj.getId(),tag.getClass().getName(),tag);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
