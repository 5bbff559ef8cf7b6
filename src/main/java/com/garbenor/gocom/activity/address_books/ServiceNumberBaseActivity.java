/*
 * Holds the screen logic shared by the service-number screens. It inflates the common layout,
 * wires the search field, clear button, side index and list, and owns the lists the subclasses
 * draw from. Subclasses push GET_ALLSERVICENUMBER; onEventRunEnd stores the result in
 * mAllServicesNumber, filterServiceNumber splits it, and the abstract setListViewAdapter draws it.
 * The same handler reacts to session events: an IM conflict or a password error shows a blocking
 * dialog that leads to login, and the creation of the login activity finishes this screen.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.MainActivity;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.improtocol.ServiceNumber;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceNumberBaseActivity extends UserChooseBaseActivity 
	implements SectionIndexerView.OnSectionListener,TextView.OnEditorActionListener, TextWatcher,AdapterView.OnItemClickListener {
	
	protected ListView mListView;
	protected View view;
	
	protected TextView mTextViewLetter;
	protected SectionIndexerView mSectionIndexerView;
	
	protected ImageView ivClear;
	protected TextView mSearch;
	protected EditText mEditText;
	public TextView mTextViewNoresult;
	protected SectionIndexerAdapter mSectionAdapter;
	ImageView subscribe_iv;
	/**
	 * Parameter of the last IM_Conflict event: 1 selects the update-password dialog, and 3 selects
	 * the login-error message inside the conflict dialog.
	 */
	int typeDialog;
	/**
	 * filterServiceNumber fills this with unsubscribed entries only; ServiceNumberAddActivity
	 * replaces it with search results.
	 */
	protected List<ServiceNumber> allServiceNumber=null;
	protected List<ServiceNumber> alreadyServiceNumber=null;//已关注服务号
	protected List<ServiceNumber> mAllServicesNumber = new ArrayList<ServiceNumber>();//所有服务号
	/**
	 * These two hold the subscribed and unsubscribed entries whose subscribe mode is "0". Both are
	 * cleared in place and never reassigned, so references to them stay valid.
	 */
	protected List<ServiceNumber> mSubfilterServicesNumber = new ArrayList<ServiceNumber>();//已经订阅服务号
	protected List<ServiceNumber> mUnsubfilterServicesNumber = new ArrayList<ServiceNumber>();//未关注服务号
	/**
	 * When true, a GC_LoginActivityCreated event finishes this screen.
	 */
	protected boolean mDestroyWhenLoginActivityLaunch = true;
	
	/**
	 * Each dialog id is 0 until generateDialogId assigns it once; it is then reused so showDialog
	 * and onCreateDialog agree.
	 */
	public int mDialogIdConflict;
	public int mDialogIdUpdatePassWord;
	public int mDialogIdPwdError;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set here because onInitAttribute turns off the base class's
		// setContentView; all the findViewById calls below depend on it.
		setContentView(R.layout.activity_servicenumberbase);
		mTextViewLetter=(TextView)findViewById(R.id.tvLetter);
		mSectionIndexerView=(SectionIndexerView)findViewById(R.id.si);
		mSectionIndexerView.setOnSectionListener(this);
		mSectionIndexerView.setTextViewPrompt(mTextViewLetter);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		mSearch=(TextView) findViewById(R.id.btnSearch);
		mSearch.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
		mListView=(ListView)findViewById(R.id.lv);
		mTextViewNoresult=(TextView)findViewById(R.id.tv_noResult);
		subscribe_iv = (ImageView) findViewById(R.id.subscribe_iv);
		mListView.setOnItemClickListener(this);
		view = findViewById(R.id.view);
		mListView.setDivider(null);
		// Dismissed in onEventRunEnd when the GET_ALLSERVICENUMBER result arrives, whether or not
		// it succeeded.
		showCustomProgressDialog();
		
		addAndManageEventListener(EventCode.PUSH_CHANNEL_SUBSCRIBE);
		addAndManageEventListener(EventCode.PUSH_CHANNEL_UNSUBSCRIBE);
		addAndManageEventListener(EventCode.GET_ALLSERVICENUMBER);
		addAndManageEventListener(EventCode.PUSH_CHANNEL_UPDATEINFO);
		addAndManageEventListener(EventCode.IM_Conflict);
		addAndManageEventListener(EventCode.GC_LoginActivityCreated);
		addAndManageEventListener(EventCode.IM_Pwd_Error);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon shows only while the trimmed text is non-empty, so spaces alone keep it
		// hidden.
		if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
			ivClear.setVisibility(View.VISIBLE);
		} else {
			ivClear.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mSetContentView=false;
		baseAttribute.mAddBackButton=true;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ivClear:
			// Setting null text fires the TextWatcher, so a subclass's afterTextChanged sees an
			// empty string; ServiceNumberActivity rebuilds its full list from that.
			mEditText.setText(null);
			mListView.setVisibility(View.VISIBLE);
			mTextViewNoresult.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Default is to consume no editor action; subclasses override this and the empty text, section
	 * and item callbacks below as needed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onSectionSelected(SectionIndexerView v, int section) {
	}
	
	protected void hideKeybord() {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
		m.hideSoftInputFromWindow(mEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog creates a dialog once per id and caches it, so the conflict message
		// picked from typeDialog is the one in effect when that id was first shown.
		if(id==mDialogIdConflict){
			int msgid;
			AlertDialog.Builder buildier = new AlertDialog.Builder(this);
			msgid=typeDialog==3?R.string.login_error:R.string.dialogmessage_logout;
			buildier.setMessage(msgid)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									GCApplication.loginOut();
									MainActivity.finishSource=1;
									NewLoginActivity.launch(AddressBooksNewActivity.group);
								}
							});
			return buildier.create();
		}else if(id==mDialogIdUpdatePassWord){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialogmessage_updatepwd)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									GCApplication.loginOut();
									MainActivity.finishSource=1;
									SharedPreferenceManager.putSPValue("getislocked"+GCApplication.getLocalUser(), false);
									NewLoginActivity.launch(ServiceNumberBaseActivity.this);
								}
							});
			return builder.create();
		}else if(id==mDialogIdPwdError){
			AlertDialog.Builder buildier = new AlertDialog.Builder(this);
			buildier.setMessage(R.string.login_pwd_error)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									NewLoginActivity.launch(AddressBooksNewActivity.group);
								}
							});
			return buildier.create();
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		int eventCode = event.getEventCode();
		if(eventCode==EventCode.PUSH_CHANNEL_SUBSCRIBE){
		}else if(eventCode==EventCode.PUSH_CHANNEL_UNSUBSCRIBE){
		}else if(eventCode==EventCode.PUSH_CHANNEL_UPDATEINFO){
		} else if(eventCode==EventCode.GET_ALLSERVICENUMBER){
			// Dismissed before the success check, so a failed request does not leave the spinner
			// up; a null result is treated as an empty list.
			dissmissCustomProgressDialog();
			if(event.isSuccess()){
				mAllServicesNumber = (List<ServiceNumber>) event.getReturnParamAtIndex(0);
				if(mAllServicesNumber==null){
					mAllServicesNumber = new ArrayList<ServiceNumber>();
				}
				filterServiceNumber();
			}
		}else if(eventCode==EventCode.IM_Conflict){
			// The first parameter is cast to Integer; 1 shows the update-password dialog, and any
			// other value shows the conflict dialog.
			typeDialog=(Integer)event.getParamAtIndex(0);
			if(typeDialog==1){
				if (mDialogIdUpdatePassWord == 0) {
					mDialogIdUpdatePassWord = generateDialogId();
				}
					showDialog(mDialogIdUpdatePassWord);
			}else{
				if (mDialogIdConflict == 0) {
					mDialogIdConflict = generateDialogId();
				}
				showDialog(mDialogIdConflict);
			} 
		} else if(eventCode==EventCode.GC_LoginActivityCreated){
			if (mDestroyWhenLoginActivityLaunch) {
				finish();
			}
		}else if(eventCode==EventCode.IM_Pwd_Error){
			if (mDialogIdPwdError == 0) {
				mDialogIdPwdError = generateDialogId();
			}
			showDialog(mDialogIdPwdError);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeEventListener(EventCode.GET_SERVICENUMBER);
		removeEventListener(EventCode.GET_ALLSERVICENUMBER);
		removeEventListener(EventCode.SEARCH_SERVICENUMBER);
		removeEventListener(EventCode.UNSUBSCRIBE_SERVICENUMBER);
		removeEventListener(EventCode.PUSH_CHANNEL_SUBSCRIBE);
		removeEventListener(EventCode.PUSH_CHANNEL_UNSUBSCRIBE);
		removeEventListener(EventCode.PUSH_CHANNEL_UPDATEINFO);
		SystemUtils.fixInputMethodManagerLeak(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
	}
	
	protected abstract void setListViewAdapter();
	
	/**
	 * Same request the subclasses push in onResume; its result goes through onEventRunEnd and
	 * filterServiceNumber.
	 */
	protected void refreshServiceNumber() {
		//所有服务号（包括已关注和非关注）
		mEventManager.pushEvent(EventCode.GET_ALLSERVICENUMBER);
	}
	
	/**
	 * Rebuilds every derived list from mAllServicesNumber, then redraws through
	 * setListViewAdapter. For example, take A subscribed with mode "0", B unsubscribed with mode
	 * "1", and C unsubscribed with mode "0". They give alreadyServiceNumber [A], allServiceNumber
	 * [B, C], mSubfilterServicesNumber [A] and mUnsubfilterServicesNumber [C]. The first two are
	 * new lists on each call, so older references do not see later results.
	 */
	protected void filterServiceNumber(){
		//所有未关注服务号
		allServiceNumber = new ArrayList<ServiceNumber>();
		//所有已关注服务号
		alreadyServiceNumber = new ArrayList<ServiceNumber>();
		alreadyServiceNumber=new ArrayList<ServiceNumber>();
		mSubfilterServicesNumber.clear();
		mUnsubfilterServicesNumber.clear();
		for (ServiceNumber sn : mAllServicesNumber) {
			boolean isSunbscribed = sn.isSubscribed();
			if(isSunbscribed){
				alreadyServiceNumber.add(sn);
			}else{
				allServiceNumber.add(sn);
			}
			if("0".equals(sn.getSubscribemod())){
				if(isSunbscribed){
					mSubfilterServicesNumber.add(sn);
				}else{
					mUnsubfilterServicesNumber.add(sn);
				}
			}
		}
		setListViewAdapter();
	}

}
