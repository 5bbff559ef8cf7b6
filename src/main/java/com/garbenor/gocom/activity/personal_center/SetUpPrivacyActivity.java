/*
 * Shows the local user's privacy settings and writes each change straight back to their VCard.
 * initControl loads the card once and uses two stored preferences to decide which rows are
 * visible. onResume then sets the two switches and their labels from the card's string flags, so
 * they are refreshed each time the screen comes back to the front. Each switch move edits the same
 * cached card in memory and pushes an IM_SaveVCard event, and onEventRunEnd reports the result as
 * a toast. The whitelist and lock-password rows open other screens.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.login_step.PassWordActivity;
import com.garbenor.gocom.activity.personal_center.whitelists.WhiteListActivity;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.im.VCardProvider;
import com.garbenor.view.SlideSwitch;

import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：隐私设置<br>
 */
public class SetUpPrivacyActivity extends GCBaseActivity implements View.OnClickListener,
        SlideSwitch.SlideListener  {

    private TextView passwordTextView = null;
    
    /**
     * Loaded once in initControl and shared by onResume, open and close. Its mNeedapprove and
     * mIsopen flags are strings compared with "true", not booleans.
     */
    private GoComVCard ownGoComVCard  = null;
    private TextView ifMyInfoTv = null;
    private TextView openVerificationTv = null;
    private SlideSwitch mSlideSwitchViewOpenMyInfo;
    private SlideSwitch mSlideSwitchViewOpenVerify;
    private RelativeLayout passwordSet;
    private View line1;
    private View line2;
    private View line3;
    private TextView addWhiteList = null;
    public SharedPreferences sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
	
	
    /**
     * The layout must be set before initControl, because its findViewById calls depend on it.
     * Registering for IM_SaveVCard lets onEventRunEnd receive the save results pushed by the
     * switches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setprivacy);
        initControl();

        addAndManageEventListener(EventCode.IM_SaveVCard);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the exact string "true" turns verification on; null or any other value counts as
        // off. The whitelist button is shown only while verification is on.
        if(ownGoComVCard != null){
            if(ownGoComVCard.mNeedapprove != null){
                if(ownGoComVCard.mNeedapprove.equals("true")){
                    mSlideSwitchViewOpenVerify.setChecked(true);
                    addWhiteList.setVisibility(View.VISIBLE);
                    openVerificationTv.setText(R.string.setup_openverification);
                }else{
                    mSlideSwitchViewOpenVerify.setChecked(false);
                    addWhiteList.setVisibility(View.GONE);
                    openVerificationTv.setText(R.string.setup_closeverification);
                }
            }else{
                mSlideSwitchViewOpenVerify.setChecked(false);
                addWhiteList.setVisibility(View.GONE);
                openVerificationTv.setText(R.string.setup_closeverification);
            }


            // The my-info flag is the inverse of the switch: mIsopen "true" leaves the switch
            // unchecked, while "false" or any other non-null value checks it. Null is treated like
            // "true".
            if(ownGoComVCard.mIsopen != null){
                if(ownGoComVCard.mIsopen.equals("true")){
                    mSlideSwitchViewOpenMyInfo.setChecked(false);
                    ifMyInfoTv.setText(R.string.setup_openmyinfo);
                }else{
                    mSlideSwitchViewOpenMyInfo.setChecked(true);
                    ifMyInfoTv.setText(R.string.setup_myinfo);
                }
            }else{
                mSlideSwitchViewOpenMyInfo.setChecked(false);
                ifMyInfoTv.setText(R.string.setup_openmyinfo);
            }
        }else{
            // Without a card both switches are shown off, and the label texts are left as the
            // layout set them.
            mSlideSwitchViewOpenMyInfo.setChecked(false);
            mSlideSwitchViewOpenVerify.setChecked(false);
            addWhiteList.setVisibility(View.GONE);
        }
        // Re-read on every resume so that a lock password set in the password screen shows up on
        // return.
        if(TextUtils.isEmpty(GCApplication.getLockPwd())){
            passwordTextView.setText(R.string.setup_not_set);
        }else{
            passwordTextView.setText(R.string.setup_setuped);
        }
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleTextStringId = R.string.setup_privacy;
        baseAttribute.mAddBackButton    = true;
    }

    /**
     * Row visibility is decided only here, once per creation, from preferences; the switch states
     * are set later in onResume.
     */
    private void initControl(){

        ownGoComVCard = VCardProvider.getInstance().loadVCard(GCApplication.getLocalUser());

        passwordTextView = (TextView) findViewById(R.id.setup_password);
        ifMyInfoTv = (TextView)findViewById(R.id.ifmyinfo);
        openVerificationTv = (TextView)findViewById(R.id.ifopentextview);
        addWhiteList = (TextView) findViewById(R.id.addwhitelist);
        passwordSet = (RelativeLayout) findViewById(R.id.pass_relativeLayout);
        mSlideSwitchViewOpenMyInfo = (SlideSwitch)findViewById(R.id.mSlideSwitchViewOpenMyInfo);
        mSlideSwitchViewOpenVerify = (SlideSwitch)findViewById(R.id.mSlideSwitchViewOpenVerify);
        line1 = (View) findViewById(R.id.line1);
        line2 = (View) findViewById(R.id.line2);
        line3 = (View) findViewById(R.id.line3);
        // Both values come from SharedPreferenceManager, and the flag defaults to "false". Rights
        // is a comma-separated list matched by exact token, so "10,11" gives "10" and "11", while
        // " 10" with a leading space would not match.
        String ifwhiteisOpen = (String) SharedPreferenceManager.getSPValue("ifwhiteisopen_encrypt", "ifwhiteisopen", "false");
        List<String> rightsValues = Arrays.asList(((String) SharedPreferenceManager.getSPValue("rights_encrypt", "rights", "")).split(","));
        // The verification row and its three divider lines are shown only when the flag is not
        // "false" and the rights contain "10". For example, flag "true" with rights "11" hides
        // them. An empty flag leaves their visibility as the layout set it.
        if(!TextUtils.isEmpty(ifwhiteisOpen)){
            if(ifwhiteisOpen.equals("false")) {
                findViewById(R.id.open_relativeLayout).setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
            } else {
                if(rightsValues.contains("10")){
                    findViewById(R.id.open_relativeLayout).setVisibility(View.VISIBLE);
                    line1.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.open_relativeLayout).setVisibility(View.GONE);
                    line1.setVisibility(View.GONE);
                    line2.setVisibility(View.GONE);
                    line3.setVisibility(View.GONE);
                }
            }
        }

        // The my-info row depends only on right "11" and not on the whitelist flag.
        if(rightsValues.contains("11")){
            findViewById(R.id.ifopenmyinfo_relativeLayout).setVisibility(View.VISIBLE);
            ifMyInfoTv.setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ifopenmyinfo_relativeLayout).setVisibility(View.GONE);
            ifMyInfoTv.setVisibility(View.GONE);
        }
        // Listeners are attached last, after every view field is assigned, because the callbacks
        // use those fields.
        addWhiteList.setOnClickListener(this);
        mSlideSwitchViewOpenMyInfo.setSlideListener(this);
        mSlideSwitchViewOpenVerify.setSlideListener(this);
        passwordSet.setOnClickListener(this);
    }
    
    /**
     * Starts this screen with no extras; the screen loads the card itself.
     */
    public static void launch(Activity activity) {

        Intent intent = new Intent(activity, SetUpPrivacyActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        super.onEventRunEnd(event);
        // Only save results are handled: a toast reports success or failure, and the progress
        // dialog is dismissed either way. The switch stays where the user moved it, even on
        // failure.
        if (event.getEventCode() == EventCode.IM_SaveVCard) {
                if (event.isSuccess()) {
                    mToastManager.show(R.string.set_savesuccess);
                } else {
                    mToastManager.show(R.string.set_savefail);
                }
                dissmissCustomProgressDialog();
        }
    }


	
	@Override
	public void onClick(View v) {
		// Both rows leave this screen; the password label is refreshed in onResume when the user
		// comes back.
		switch(v.getId()){
		case R.id.addwhitelist : {
			WhiteListActivity.launch(SetUpPrivacyActivity.this);
		}
		    break;
		case R.id.pass_relativeLayout : {
		    PassWordActivity.launch(SetUpPrivacyActivity.this);
		}
		    break;
		}
	}


    /**
     * Called by a SlideSwitch when it is turned on; the two switches are told apart by view id.
     */
    @Override
    public void open(SlideSwitch slideSwitchView) {
        if(slideSwitchView.getId()==R.id.mSlideSwitchViewOpenMyInfo){//我的信息开关打开
            // Turning my info on stores mIsopen "false", the inverse of the switch, which matches
            // how onResume reads it back. The card is updated only if one was loaded, but the save
            // event is pushed in either case.
            if(ownGoComVCard != null){
                ownGoComVCard.mIsopen = "false";
                ifMyInfoTv.setText(R.string.setup_myinfo);
            }
            AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard,ownGoComVCard);
        }else if (slideSwitchView.getId()==R.id.mSlideSwitchViewOpenVerify) {//开启验证开关打开
            // Turning verification on stores "true" in mNeedapprove and reveals the whitelist
            // entry.
            if(ownGoComVCard != null){
                ownGoComVCard.mNeedapprove = "true";
                openVerificationTv.setText(R.string.setup_openverification);
                addWhiteList.setVisibility(View.VISIBLE);//开启了验证设置添加白名单按钮出现
            }
            AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard,ownGoComVCard);
        }
    }


    /**
     * Mirror of open: my info writes mIsopen "true", and verification writes mNeedapprove "false"
     * and hides the whitelist button. Each then pushes the save event, whether or not a card was
     * loaded.
     */
    @Override
    public void close(SlideSwitch slideSwitchView) {
        if(slideSwitchView.getId()==R.id.mSlideSwitchViewOpenMyInfo){//我的信息开关关闭
            if(ownGoComVCard != null){
                ownGoComVCard.mIsopen = "true";
                ifMyInfoTv.setText(R.string.setup_openmyinfo);
            }
            AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard,ownGoComVCard);
        }else if (slideSwitchView.getId()==R.id.mSlideSwitchViewOpenVerify) {//开启验证开关关闭
            if(ownGoComVCard != null){
                ownGoComVCard.mNeedapprove = "false";
                openVerificationTv.setText(R.string.setup_closeverification);
                addWhiteList.setVisibility(View.GONE);//关闭了验证设置添加白名单按钮消失
            }
            AndroidEventManager.getInstance().pushEvent(EventCode.IM_SaveVCard,ownGoComVCard);
        }
    }
}
