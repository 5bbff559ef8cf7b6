/*
 * Shows one contact's profile, identified by the "id" and "name" extras, either as native rows or,
 * for a supplier card viewed by a non-supplier, as a page in a WebView. onCreate binds the views,
 * subscribes to events, draws whatever card VCardProvider returns at once, then pushes
 * IM_LoadVCard. onEventRunEnd receives that result and redraws through updateVCardUI, which also
 * sets the save/remove and chat buttons. The save/remove button sends GC_AddAddressBooks or
 * GC_DeleteAddressBooks depending on isSaved, and the result of each event sets isSaved again. The
 * phone, SMS and email icons act on the text that updateVCardUI put into their rows.
 */
package com.garbenor.gocom.activity.message_center;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.personal_center.BigAvatarActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.WhitelistValidate;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.Label;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.UrlUtils;
import com.garbenor.gocom.utils.WebViewUtils;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.SystemUtils;

public class DetailUserActivity extends GCBaseActivity implements View.OnClickListener{
	
	private ImageView avatarImageView = null;
	private TextView nameTextView = null;
	private TextView tv_expandDepart = null;
	private TextView dutyTextView = null;
	private TextView descriptionTextView = null;
	private TextView cellPhoneTextView = null;
	private TextView accountTextView = null;
	private TextView birthDateTextView = null;
	private TextView telePhoneTextView = null ; 
	private TextView faxTextView = null ;
	private TextView stationTextView = null ;
	private TextView departmentTextView = null ;
	private ImageView cellPhoneImageView = null;
	private ImageView smsImageView = null;
	private TextView emailTextView = null;
	private TextView validate_content = null;
	private ImageView emailImageView = null;
	private LinearLayout llValidateContent = null;
	private LinearLayout llExpandDepart = null;
	private LinearLayout llDuty = null ;
	private LinearLayout ll_cellphone = null ;
	private LinearLayout ll_email = null ; 
	private LinearLayout ll_account = null ; 
	private ImageView expandImageButton = null;
	private RelativeLayout sendButton = null;
	private RelativeLayout saveAndRemoveButton ;
	/**
	 * Contact id from the "id" extra. It keys the avatar, the card lookups and the address book
	 * events, and IM_LoadVCard results are accepted only when their first parameter equals it.
	 */
	private String mId = null;
	private String mName = null;
	private String mDepartFullPath = null;
	/**
	 * Only the value 4 matters: it makes updateVCardUI show the pending-validation layout instead
	 * of checking address book membership.
	 */
	private int flag =0;
	private WebView user_detail_webview;
	/**
	 * Last card drawn. setSupplierViewShow and the GC_RequestWhitelist redraw read this field
	 * rather than a parameter.
	 */
	GoComVCard vcard = null;
	private ScrollView error_lay;
	private LinearLayout org_info_tip;
	private TextView label_tv;
	private LinearLayout webview_lay;
	
	private ProgressBar bar;
	private ScrollView user_detail_scrollview;
	/**
	 * Set to true in updateVCardUI when any organisation row is visible. That method never sets it
	 * back to false, so once the tip is shown, later redraws keep it shown.
	 */
	private boolean isShowOrgTip;
	
	private ImageView maleIcon;
	private ImageView birthIcon;
	private LinearLayout ll_department;
	private ImageView saveIcon;
	private TextView saveText;
	private RelativeLayout llsign;
	private LinearLayout label_lay;
	/**
	 * Text placed in the validation row by buttonVisable case 4.
	 */
	private String mValidateContent;
	RelativeLayout viewTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either extra may be absent. A null name defers the avatar until a card supplies the user
		// name.
		mId = getIntent().getStringExtra("id");
		mName  = getIntent().getStringExtra("name");
		initControl();
		
		// Listeners are registered before the IM_LoadVCard push at the end of onCreate, so its
		// result reaches onEventRunEnd.
		addAndManageEventListener(EventCode.IM_LoadVCard);
		addAndManageEventListener(EventCode.GC_AddressBooksChanged);//监听通讯录改变
		addAndManageEventListener(EventCode.GC_WhitelistApprove);
		addAndManageEventListener(EventCode.GC_RequestWhitelist);
		addAndManageEventListener(EventCode.GC_DeleteAddressBooks);
		addAndManageEventListener(EventCode.NOTIFY_CHAT_AVATAR);
		addAndManageEventListener(EventCode.GC_GetAddressBooks);
		
		// With a name from the launcher, the avatar is drawn now. Otherwise updateVCardUI draws it
		// once the card gives a user name.
		if(mName != null){
			AvatarHttpPresenter presenter = new AvatarHttpPresenter();
			presenter.displayAvatarWithRefresh(this, mId, mName, null, avatarImageView, true, true);
		}
		
		if (GCApplication.isIMConnectionSuccess()) {
			if (vcard != null)
				vcard = VCardProvider.getInstance().loadVCardAllways(mId);
		} else {
			// When the IM connection is down, the card comes from VCardProvider.loadVCard so the
			// screen is filled before the event below returns.
			if (vcard == null)
				vcard = VCardProvider.getInstance().loadVCard(mId);
		}
		
		// With no card yet, only the save button is reset to its "save" state. The rows keep their
		// layout defaults until a card arrives.
		if(vcard!=null){
			updateVCardUI(vcard);
		}else{
			isSaved = false;
			saveIcon.setImageResource(R.drawable.save_icon);
			saveText.setText(getString(R.string.save_to_address));
			
		}
		// The dialog stays up until onEventRunEnd, which dismisses it for every event it receives.
		showCustomProgressDialog();
		mEventManager.pushEvent(EventCode.IM_LoadVCard, mId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the pushEventEx call in onClick that starts GC_AddAddressBooks with this
		// activity and mId.
		mEventManager.removeEventEx(EventCode.GC_AddAddressBooks, mId);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.personal_other_detail;
		baseAttribute.mAddBackButton = true;
	}
	
	/**
	 * Opens the screen for a contact id and display name. The name may be null; the card then
	 * supplies it.
	 */
	public static void launch(Activity activity,String id,String name){
		Intent it = new Intent(activity, DetailUserActivity.class);
		it.putExtra("id", id);
		it.putExtra("name", name);
		activity.startActivity(it);
	}
	
	/**
	 * Like the plain launcher, but FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task
	 * and clears the activities above it. It also carries the validation object as the "buddy"
	 * extra.
	 */
	public static void launch(Activity activity,WhitelistValidate whitelistValidate,String id,String name)
	{	
		Intent it = new Intent(activity,DetailUserActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);       
		it.putExtra("buddy",whitelistValidate);
		it.putExtra("id", id);
		it.putExtra("name", name);
		activity.startActivity(it);
	}
	
	/**
	 * Every view is bound before initWebView runs, because initWebView configures
	 * user_detail_webview and may hide ll_account.
	 */
	private void initControl() {
		viewTitle = (RelativeLayout)findViewById(R.id.viewTitle);
		webview_lay = (LinearLayout)findViewById(R.id.webview_lay);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		avatarImageView = (ImageView) findViewById(R.id.detaildepartmember_avatar);
		nameTextView = (TextView) findViewById(R.id.detaildepartmember_name);
		dutyTextView = (TextView) findViewById(R.id.detaildepartmember_textviewduty);
		descriptionTextView = (TextView) findViewById(R.id.detaildepartmember_textviewdescription);
		cellPhoneTextView = (TextView) findViewById(R.id.detaildepartmember_textviewcellphone);
		telePhoneTextView = (TextView)findViewById(R.id.detaildepartmember_textviewbp);
		cellPhoneImageView = (ImageView) findViewById(R.id.detaildepartmember_imageviewcellphone);
		smsImageView = (ImageView) findViewById(R.id.detaildepartmember_imageviewesms);
		emailTextView = (TextView) findViewById(R.id.detaildepartmember_textviewemail);
		validate_content = (TextView)findViewById(R.id.validate_content);
		emailImageView = (ImageView) findViewById(R.id.detaildepartmember_imageviewemail);
		llValidateContent = (LinearLayout) findViewById(R.id.ll_validateContent);
		llExpandDepart = (LinearLayout) findViewById(R.id.ll_expandDepart);
		tv_expandDepart = (TextView) findViewById(R.id.tv_expandDepart) ; 
		sendButton = (RelativeLayout) findViewById(R.id.detaildepartmember_send);
		saveAndRemoveButton = (RelativeLayout)findViewById(R.id.save_or_cancel);
		expandImageButton = (ImageView) findViewById(R.id.ib_expandDepart);
		accountTextView = (TextView)findViewById(R.id.detaildepartmember_account);
		birthDateTextView = (TextView)findViewById(R.id.detaildepartmember_birthdate);
		faxTextView = (TextView)findViewById(R.id.detaildepartmember_fax);
		stationTextView = (TextView)findViewById(R.id.detaildepartmember_station);
		departmentTextView = (TextView)findViewById(R.id.detaildepartmember_textviewdepartment);
		maleIcon = (ImageView)findViewById(R.id.male_icon);
		llsign = (RelativeLayout)findViewById(R.id.ll_sign);
		birthIcon = (ImageView)findViewById(R.id.birth_icon);
		ll_department = (LinearLayout)findViewById(R.id.ll_department);
		saveIcon = (ImageView)findViewById(R.id.save_address_icon);
		saveText = (TextView)findViewById(R.id.save_address_text);
		llDuty = (LinearLayout)findViewById(R.id.ll_duty);
		ll_cellphone = (LinearLayout) findViewById(R.id.ll_cellphone) ; 
		ll_email = (LinearLayout) findViewById(R.id.ll_email) ; 
		ll_account = (LinearLayout) findViewById(R.id.ll_account) ; 
		ll_station = (LinearLayout) findViewById(R.id.ll_station) ; 
		ll_telnumber = (LinearLayout) findViewById(R.id.ll_telnumber) ; 
		ll_fax = (LinearLayout) findViewById(R.id.ll_fax);
		label_lay = (LinearLayout)findViewById(R.id.label_lay);
		label_tv = (TextView)findViewById(R.id.label_tv);
		user_detail_webview = (WebView) findViewById(R.id.user_detail_webview);
		user_detail_scrollview = (ScrollView) findViewById(R.id.user_detail_scrollview);
		org_info_tip = (LinearLayout)findViewById(R.id.org_info_tip);
		 error_lay = (ScrollView)findViewById(R.id.error_lay);
		cellPhoneImageView.setOnClickListener(this);
		smsImageView.setOnClickListener(this);
		emailImageView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		saveAndRemoveButton.setOnClickListener(this);
		avatarImageView.setOnClickListener(this);
		expandImageButton.setOnClickListener(this);
		initWebView();
	}

	public void initWebView() {
		WebViewUtils.setSetings(user_detail_webview);
		user_detail_webview.setWebViewClient(new GcWebViewClient());
		user_detail_webview.setWebChromeClient(new WebChromeClientProgress());
		
		
		// The account row is hidden when the config value is exactly "false". updateVCardUI
		// repeats this check, because it turns the row visible again when the card has an account.
		if("false".equals(AppConfig.getUi_userinfo_id())){
			ll_account.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches on the clicked view's id. Phone, SMS and email read the text that updateVCardUI
	 * placed in their rows, so they act on the last card drawn.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == cellPhoneImageView.getId()) {
			AppUtils.callPhone(this, "tel:"+ cellPhoneTextView.getText().toString());
		} else if (id == smsImageView.getId()) {
			sendSms(cellPhoneTextView.getText().toString());
		} else if (id == emailImageView.getId()) {
			SendEmail(emailTextView.getText().toString());
		} else if (id == avatarImageView.getId()) {
			BigAvatarActivity.launch(this, mId, mName,"single");
		} else if (id ==  expandImageButton.getId()) {
			// Toggles the full department path row. The arrow icon and the department row
			// background are swapped in step, so the two visual states stay consistent.
			if (llExpandDepart.isShown()) {
				expandImageButton.setImageResource(R.drawable.down_icon);
				ll_department.setBackgroundResource(R.drawable.list_bg_124);
				llExpandDepart.setVisibility(View.GONE);
			} else {
				expandImageButton.setImageResource(R.drawable.up_icon);
				ll_department.setBackground(null);
				llExpandDepart.setVisibility(View.VISIBLE);
			}
		} else if (id == sendButton.getId()) {
			// The chat button refuses the local user's own id; any other id opens a single chat
			// titled with the displayed name.
			if (GCApplication.isLocalUser(mId)) {
				mToastManager.show(R.string.toast_cannot_chat_with_self);
			} else {
					SingleChatActivity.launch(this, mId,nameTextView.getText().toString());
			}
		}else if(v.getId() == R.id.save_or_cancel){
			// isSaved decides the action: false adds the contact, true removes it. Either way the
			// outcome comes back through onEventRunEnd, which sets isSaved again.
			if(!isSaved){
				if(GCApplication.isLocalUser(mId)){//添加自己
					mToastManager.show(R.string.toast_cannot_add_self_adb);
				}else{
					showCustomProgressDialog();
					// Adding one's own id is refused before any event is sent. The add event is
					// tied to this activity and mId, matching the removeEventEx call in onDestroy.
					mEventManager.pushEventEx(EventCode.GC_AddAddressBooks, this, mId,User.class.getName());
				}
			}else{//移除通讯录
				showCustomProgressDialog();
				mEventManager.pushEvent(EventCode.GC_DeleteAddressBooks, mId,User.class.getName(),"fromUser");
			}
			
		}
	}

	/**
	 * Opens the messaging app on an smsto: URI for the given number. When SEND_SMS is missing, the
	 * composer opens only after the permission request succeeds; a failure or rejection opens
	 * nothing.
	 */
	private void sendSms(final String sms) {
		boolean hasSmsPermission = AndPermissionUtils.hasPermission(this, Manifest.permission.SEND_SMS);
		if(!hasSmsPermission){
			AndPermissionUtils.requestPermission(this, new AndPermissionUtils.PermissiontListener() {

				@Override
				public void onSuccess() {
					Uri uri = Uri.parse("smsto:" + sms);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
				}

				@Override
				public void onFail() {

				}

				@Override
				public String onReject() {
					return null;
				}
			},  Manifest.permission.SEND_SMS);
		}else{
			Uri uri = Uri.parse("smsto:" + sms);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);
		}


	}

	/**
	 * Builds a mailto: URI and lets the user pick a mail app through a chooser.
	 */
	private void SendEmail(String email) {
		String uriString = "mailto:" + email;
		Intent chooserIntent = new Intent(Intent.ACTION_SENDTO);
		chooserIntent.setData(Uri.parse(uriString));
		startActivity(Intent.createChooser(chooserIntent, "Send email tips"));
	}
	
	

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Dismisses for every event code, including ones with no branch below.
		dissmissCustomProgressDialog();
		int eventCode = event.getEventCode();
		if(eventCode == EventCode.IM_LoadVCard){
			String vid = (String)event.getParamAtIndex(0);
			// Results for other ids and failed loads are ignored, so the current card stays on
			// screen.
			if(mId.equals(vid) && event.isSuccess()){
				vcard = (GoComVCard)event.getReturnParamAtIndex(0);
				if (vcard != null)
					updateVCardUI(vcard);
			}
		}else if(eventCode == EventCode.GC_RequestWhitelist){
			// Redraws from the stored card, which re-runs the flag and address book checks that
			// pick the buttons.
			if(vcard != null)
				updateVCardUI(vcard);
		}else if(eventCode == EventCode.GC_AddressBooksChanged){
			// nothing to update here
		}else if(eventCode == EventCode.GC_AddAddressBooks){
			dissmissCustomProgressDialog();
			// The button shows the state the server reports. A failed add leaves "save", and a
			// failed delete leaves "remove".
			if(event.isSuccess()){//添加成功
				isSaved = true;
				saveIcon.setImageResource(R.drawable.remove_icon);
				saveText.setText(getString(R.string.remove_from_address));
				mToastManager.show(R.string.save_success);
			}else{//添加失败
				isSaved = false;
				saveIcon.setImageResource(R.drawable.save_icon);
				saveText.setText(getString(R.string.save_to_address));
				mToastManager.show(R.string.save_fail);
			}
		}else if(eventCode == EventCode.GC_DeleteAddressBooks){
			dissmissCustomProgressDialog();
			if(event.isSuccess()){//删除成功
				isSaved = false;
				saveIcon.setImageResource(R.drawable.save_icon);
				saveText.setText(getString(R.string.save_to_address));
				mToastManager.show(R.string.cancelsave_success);
			}else{//删除失败
				isSaved = true;
				saveIcon.setImageResource(R.drawable.remove_icon);
				saveText.setText(getString(R.string.remove_from_address));
				mToastManager.show(R.string.cancelsave_fail);
				
			}
		}
	}
	
	private LinearLayout ll_station ;
	private LinearLayout ll_telnumber ;
	
	private LinearLayout ll_fax;
	/**
	 * True means the save button currently reads "remove from address book"; onClick uses it to
	 * choose delete over add.
	 */
	private boolean isSaved;//是否已经添加到通讯录
	
	/**
	 * Redraws the whole screen from one card. The order matters: the page choice, then the network
	 * check, then the buttons, then each row. setSupplierViewShow comes last, so its hiding
	 * overrides the rows set here. A null card only resets the save button.
	 */
	private void updateVCardUI(GoComVCard vcard) {
		if(vcard == null){
			isSaved = false;
			saveIcon.setImageResource(R.drawable.save_icon);
			saveText.setText(getString(R.string.save_to_address));
			return;
		}
		// A non-supplier viewing a supplier card with a non-empty exturl sees the supplier page in
		// the WebView, and the native rows and title are hidden. Every other combination shows the
		// native scroll view.
		if(!GCApplication.isSupplier()){
			if(vcard.isSupplier()){
				 if(!TextUtils.isEmpty(vcard.exturl)){//供应商
					 error_lay.setVisibility(View.GONE);
 					 webview_lay.setVisibility(View.VISIBLE);
		        	 user_detail_scrollview.setVisibility(View.GONE);
		        	 viewTitle.setVisibility(View.GONE);
		        	 String userUrl = UrlUtils.getSupplierUrl(vcard);
		        	 user_detail_webview.loadUrl(userUrl);
		         }else{
					 webview_lay.setVisibility(View.GONE);
					 error_lay.setVisibility(View.GONE);
					 user_detail_scrollview.setVisibility(View.VISIBLE);
				 }
			}else{
				error_lay.setVisibility(View.GONE);
				webview_lay.setVisibility(View.GONE);
				user_detail_scrollview.setVisibility(View.VISIBLE);
			}
		}else{
			webview_lay.setVisibility(View.GONE);
			error_lay.setVisibility(View.GONE);
			user_detail_scrollview.setVisibility(View.VISIBLE);
		}
		// With no network, the error layout replaces both the page and the rows, and the title
		// comes back even if the supplier branch hid it.
		if(!SystemUtils.isNetworkAvailable(this)){
			 webview_lay.setVisibility(View.GONE);
	    	 user_detail_scrollview.setVisibility(View.GONE);
	    	 error_lay.setVisibility(View.VISIBLE);
	    	 viewTitle.setVisibility(View.VISIBLE);
		}
		// Button state: 4 means pending validation. Otherwise membership in the address book picks
		// case 1 ("remove", chat shown) or case 3 ("save", chat shown).
		if(flag == 4){//待验证
			buttonVisable(4);
		}else{
			if(isInAddressBooks(mId)){//已经保存
				buttonVisable(1);
			}else{//未保存
				buttonVisable(3);
			}
		}
		
		mEventManager.pushEvent(EventCode.NOTIFY_CHAT_AVATAR);
		nameTextView.setText(vcard.mUsername);
		// Only when no name came from the launcher is it taken from the card, and the avatar is
		// drawn with it once. After that mName is non-null, so later redraws skip this.
		if(mName == null){
			mName = vcard.mUsername;
			AvatarHttpPresenter presenter = new AvatarHttpPresenter();
			presenter.displayAvatarWithRefresh(this, mId, vcard.mUsername, null, avatarImageView, true);
		}
		//账号
		String[] accountStrings = vcard.mId.split("@");
		// The account is the part of the card id before the first "@". For example, "u123@host"
		// shows "u123", while "@host" gives an empty first part and hides the row.
		if(TextUtils.isEmpty(accountStrings[0])){
			ll_account.setVisibility(View.GONE);
		}else{
			ll_account.setVisibility(View.VISIBLE);
			if("false".equals(AppConfig.getUi_userinfo_id())){
				ll_account.setVisibility(View.GONE);
			}
			accountTextView.setText(accountStrings[0]);
		}
		//生日
		if(TextUtils.isEmpty(vcard.birthday)){
			birthIcon.setVisibility(View.GONE);
		}else{
			birthIcon.setVisibility(View.VISIBLE);
			birthDateTextView.setText(vcard.birthday);
		}
		//传真
		if(TextUtils.isEmpty(vcard.mFaxNum)){
			ll_fax.setVisibility(View.GONE);
		}else{
			ll_fax.setVisibility(View.VISIBLE);
			faxTextView.setText(vcard.mFaxNum);
		}
		//工位
		if(TextUtils.isEmpty(vcard.mWorkCell)){
			ll_station.setVisibility(View.GONE);
		}else{
			ll_station.setVisibility(View.VISIBLE);
			stationTextView.setText(vcard.mWorkCell);
		}
		//部门
		if(TextUtils.isEmpty(vcard.mDepart)){
			ll_department.setVisibility(View.GONE);
		}else{
			ll_department.setVisibility(View.VISIBLE);
			departmentTextView.setText(vcard.mDepart);
		}
		//个性签名
		if(TextUtils.isEmpty(vcard.mSign)){
			llsign.setVisibility(View.GONE);
		}else{
			llsign.setVisibility(View.VISIBLE);
			descriptionTextView.setText(vcard.mSign);
		}
		// A null or "0" gender hides the icon, "1" shows the male icon, and any other value shows
		// the female icon.
		if(vcard.mGender == null || vcard.mGender.equals("0")){
			String sex = getResources().getString(R.string.setup_secrecy);//0
			maleIcon.setVisibility(View.GONE);
			
		}else if(vcard.mGender.equals("1")){
			String sex = getResources().getString(R.string.setup_man);//1
			maleIcon.setVisibility(View.VISIBLE);
			maleIcon.setImageResource(R.drawable.male_icon);
		}else{
			String sex = getResources().getString(R.string.setup_woman);//2
			maleIcon.setVisibility(View.VISIBLE);
			maleIcon.setImageResource(R.drawable.female_icon);
		}
		
		// This first pass shows or hides the cellphone row from mIsopen. The mobile block below
		// decides again, so the row ends up visible only when mMobile is non-empty and mIsopen is
		// "true".
		if (vcard.mIsopen != null) {
			LinearLayout ll_cellphone = (LinearLayout)findViewById(R.id.ll_cellphone);
			ll_cellphone.setVisibility(vcard.mIsopen.equals("true")?View.VISIBLE:View.GONE);
		}
		if(TextUtils.isEmpty(vcard.mDuty)) {
			llDuty.setVisibility(View.GONE);
		} else {
			llDuty.setVisibility(View.VISIBLE);
			dutyTextView.setText(vcard.mDuty);
		}
		// The telephone row is filled from mFaxNumber, while the fax row above uses mFaxNum.
		if(TextUtils.isEmpty(vcard.mFaxNumber)) {
			ll_telnumber.setVisibility(View.GONE);
		} else {
			ll_telnumber.setVisibility(View.VISIBLE);
			telePhoneTextView.setText(vcard.mFaxNumber);
		}
		
		
		if(TextUtils.isEmpty(vcard.mMobile))  {
			ll_cellphone.setVisibility(View.GONE);
		} else {
			String status = vcard.mIsopen;
			if("true".equals(status)) {
				ll_cellphone.setVisibility(View.VISIBLE);
				cellPhoneTextView.setText(vcard.mMobile);
			} else 
				ll_cellphone.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(vcard.mEmail))  {
			ll_email.setVisibility(View.GONE);
		} else {
			ll_email.setVisibility(View.VISIBLE);
			emailTextView.setText(vcard.mEmail);  
		}
		

		
		// A null path becomes "", and commas become slashes. For example, "A,B,C" shows "A/B/C".
		mDepartFullPath = vcard.mFullPath;
		mDepartFullPath = mDepartFullPath==null?"":mDepartFullPath;
		if(mDepartFullPath.contains(",")){
			mDepartFullPath = mDepartFullPath.replace(",", "/");
			tv_expandDepart.setText(mDepartFullPath);
		}else{
			tv_expandDepart.setText(mDepartFullPath);
		}

		// The call and SMS icons follow whatever text the cellphone view holds. INVISIBLE rather
		// than GONE keeps their space in the row.
		if (cellPhoneTextView.getText().length() != 0) {
			cellPhoneImageView.setVisibility(View.VISIBLE);
			smsImageView.setVisibility(View.VISIBLE);
		} else {
			cellPhoneImageView.setVisibility(View.INVISIBLE);
			smsImageView.setVisibility(View.INVISIBLE);
		}
		// With no email text, the text view is removed from layout while the icon keeps its space.
		if (emailTextView.getText().length() != 0) {
			emailImageView.setVisibility(View.VISIBLE);
		} else {
			emailTextView.setVisibility(View.GONE);
			emailImageView.setVisibility(View.INVISIBLE);
		}
		// Label names are joined one per line. For example, labels "X" and "Y" show "X\nY"; an
		// empty or null list hides the block.
		if(vcard.getLabelList() != null && vcard.getLabelList().size()>0){
			label_lay.setVisibility(View.VISIBLE);
			StringBuilder labels = new StringBuilder();
			for(int i=0;i<vcard.getLabelList().size();i++){
				if(i!= 0){
					labels.append("\n");
				}
				labels.append(((Label) vcard.getLabelList().get(i)).getName());
			}
			label_tv.setText(labels.toString());
		}else{
			label_lay.setVisibility(View.GONE);
		}
		
		
		// These checks read the visibility set just above, including the account row the config
		// check may have hidden.
		if(ll_account.getVisibility() == View.VISIBLE){
			isShowOrgTip = true;
		}
		 if(ll_station.getVisibility() == View.VISIBLE){
			isShowOrgTip = true;
		 }
		 if(ll_telnumber.getVisibility() == View.VISIBLE){
			isShowOrgTip = true;
		 }
		 if(ll_fax.getVisibility() == View.VISIBLE){
			 isShowOrgTip = true;
		 }
		 if(isShowOrgTip){
			 org_info_tip.setVisibility(View.VISIBLE);
		 }else{
			 org_info_tip.setVisibility(View.GONE);
		 }
		// Runs after every row is set, so its GONE calls win over the visibility chosen above.
		setSupplierViewShow();
	}
	
	/**
	 * When the local user is a supplier and the stored card is not, hides the contact,
	 * organisation and label rows. Other combinations leave the rows as updateVCardUI set them.
	 */
	public void setSupplierViewShow(){
		if(GCApplication.isSupplier()){
			 if(!vcard.isSupplier()){
				 llDuty.setVisibility(View.GONE);
				 ll_cellphone.setVisibility(View.GONE);
				 ll_email.setVisibility(View.GONE);
				 org_info_tip.setVisibility(View.GONE);
				 ll_account.setVisibility(View.GONE);
				 ll_station.setVisibility(View.GONE);
				 ll_telnumber.setVisibility(View.GONE);
				 ll_fax.setVisibility(View.GONE);
				 label_lay.setVisibility(View.GONE);
			 }
			
		}
	}
	
	/**
	 * Sets isSaved together with the save icon and text so the two never disagree. Only cases 1
	 * and 3 show the chat button; case 4 also reveals the validation text.
	 */
	private void buttonVisable(int flag){
		switch (flag) {
		case 1:// 已经保存
			isSaved = true;
			saveIcon.setImageResource(R.drawable.remove_icon);
			saveText.setText(getString(R.string.remove_from_address));
			sendButton.setVisibility(View.VISIBLE);
			break;

		case 3:// 未保存
			isSaved = false;
			saveIcon.setImageResource(R.drawable.save_icon);
			saveText.setText(getString(R.string.save_to_address));
			sendButton.setVisibility(View.VISIBLE);
			break;
		case 4:
			isSaved = false;
			saveIcon.setImageResource(R.drawable.save_icon);
			saveText.setText(getString(R.string.save_to_address));
			sendButton.setVisibility(View.GONE);
			llValidateContent.setVisibility(View.VISIBLE);
			validate_content.setText(mValidateContent);//验证信息
			break;
		default:
			isSaved = false;
			saveIcon.setImageResource(R.drawable.save_icon);
			saveText.setText(getString(R.string.save_to_address));
			sendButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 判断通讯录是否已经保存
	 */
	private boolean isInAddressBooks(String id) {
		// Asks the application with the User class name as the type, the same type string the add
		// and delete events carry.
		return GCApplication.isInAddressBooks(id,User.class.getName());
	}

	/**
	 * Keeps navigation inside this WebView. Any SSL error cancels the load, and errors and
	 * finished pages are only logged.
	 */
	private class GcWebViewClient extends WebViewClient{
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loadUrl stops the system from handing the link to another app,
			// because this view loads it itself.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtil.e("DetailUserActivity", "加载错误");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtil.e("DetailUserActivity", "加载完成11111");
		}
	}
	
		private class WebChromeClientProgress extends WebChromeClient{
			// 设置网页加载的进度条
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value makes it visible again and updates its
				// progress, so a new page load brings it back.
				if (newProgress == 100) {
					bar.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
				bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
				// Prompts whose default value starts with "gocom_exec" are commands split on
				// "###": index 1 is the action and index 2 is a Base64 payload. Fewer than three
				// parts, or a payload that is not Base64, cancels the prompt. "closeWindow" closes the screen.
				if(defaultValue.startsWith("gocom_exec")){
					String [] command = defaultValue.split("###");
					if (command.length < 3) {
						result.cancel();
						return true;
					}
					try {
						Base64.decode(command[2], Base64.DEFAULT);
					} catch (IllegalArgumentException e) {
						result.cancel();
						return true;
					}
					// The prompt is confirmed once the command has passed both checks; only
					// "closeWindow" then acts, by finishing this activity.
					result.confirm();
					if (command[1].equals("openWindow")) {
						
					}else if(command[1].equals("closeWindow")){
						finish();
					}
					return true;
				}
				return super.onJsAlert(view, message, defaultValue, result);
			}
		}
}
