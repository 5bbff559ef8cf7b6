/*
 * Lets the user pick people or groups from recent contacts, in single or multiple selection, for
 * callers such as chats, group creation, a white list, forwarding or a web page. The static launch
 * helpers encode each caller's mode as intent extras. onCreate reads those extras into fields
 * before the base setup runs, and initTitle then picks a title from them. The title button
 * switches between single and multiple choice and reloads the list. onResume either completes a
 * pending finish, sending the result to the web page first in some modes, or refreshes the
 * selector button and the recent-user list.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.address_books.AddressBooksBaseActivity;
import com.garbenor.gocom.activity.address_books.GroupListBaseActivity;
import com.garbenor.gocom.improtocol.Group;

public class RecentUserActivity extends RecentUserBaseActivity{

    private boolean isIntransit, islargephototointransit;
    private String strIntransit;
    public static boolean isNeedFresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The extras are read before super.onCreate, so these fields already hold the caller's
    	// mode when the base setup runs.
    	mChooseType =  getIntent().getIntExtra("chooseType", 1);
        isIntransit = getIntent().getBooleanExtra("isintransit", false);
        addOrCreatGrp = getIntent().getBooleanExtra("addOrCreatGrp", false);
        isWhiteList = getIntent().getBooleanExtra("iswhiteList", false);

        // Adding to or creating a group overrides the passed chooseType: only users can be chosen,
        // and choice type 2 is the multi-select mode that the title button also sets.
        if(addOrCreatGrp){
        	onlySelectUser = true;
        	mChooseType = 2;
        }
        islargephototointransit = getIntent().getBooleanExtra("islargephototointransit",false);
        strIntransit =  (String) SharedPreferenceManager.getSPValue("intransit_encrypt", "intransit","");
        super.onCreate(savedInstanceState);
        initTitle();
    }
    
    /**
     * The button's current label decides the direction of the switch. Each branch clears both
     * selection maps, so nothing chosen in the old mode carries over. It then swaps the label and
     * reloads the recent users.
     */
    @Override
    protected void onTitleRightButtonClicked(View v) {
        super.onTitleRightButtonClicked(v);
        if(v instanceof TextView){
            TextView tv = (TextView) v;
            if (getString(R.string.multiselect).equals(tv.getText())) {
            	mChooseType = 2;
                mIsMultiSelect = true;
                mMapSelectorUsers.clear();
                mMapSelectorGroups.clear();
                tv.setText(getString(R.string.singlechoose));
                changeSizeBar();
                updateSelectorButton();
                getRecentUsers();
            } else if( getString(R.string.singlechoose).equals(tv.getText())){
               
            	mChooseType = 1;
                mIsMultiSelect = false;
                mMapSelectorUsers.clear();
                mMapSelectorGroups.clear();
                tv.setText(getString(R.string.multiselect));
                changeSizeBar();
                updateSelectorButton();
                getRecentUsers();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both transit flags are cleared, and onItemClick stops taking its direct single-click
        // path.
        isIntransit = false;
        islargephototointransit = false;
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        // A title supplied by the web page's selector model wins; otherwise the default
        // recent-select string is used.
        if(!TextUtils.isEmpty(NewNetAppWebViewActivity.selectorJsModel.getTitle())){
            baseAttribute.mTitleText = NewNetAppWebViewActivity.selectorJsModel.getTitle();
        }else {
            baseAttribute.mTitleTextStringId = R.string.recent_select;
        }
        baseAttribute.mAddBackButton = true;
    }

    protected void initTitle(){
        // This unbraced if governs the whole if/else below, so nothing runs when the web page set
        // a title. Combinations that match no branch, such as a caller that is not in transit, not
        // a web share and not the white list, keep the title from onInitAttribute.
        if(TextUtils.isEmpty(NewNetAppWebViewActivity.selectorJsModel.getTitle()))
            if (TextUtils.isEmpty(sourceClass)) {
                if (isFromSingleChat || !TextUtils.isEmpty(mId)) {
                    mTextViewTitle.setText(getResources().getString(R.string.recentuser_text1));
                } else {
                    mTextViewTitle.setText(getResources().getString(R.string.recentuser_text2));
                }
            } else {
                if (boolIsintransit || isFromWebShare) {
                    mTextViewTitle.setText(getResources().getString(R.string.recentuser_text3));
                } else {
                    if (isWhiteList) {
                        mTextViewTitle.setText(getResources().getString(R.string.recentuser_text5));
                    }
                }
            }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flags the address book and group list screens to reload, since choices made here may
        // have changed them.
        AddressBooksBaseActivity.isRefresh = true;
        GroupListBaseActivity.isRefresh = true;
        // When isFinish is set, the screen closes instead of refreshing; the result goes to the
        // web page first unless the mode is white list or boolIsintransit. The flag is then
        // cleared.
        if(isFinish){
            if (!RecentUserActivity.this.isWhiteList&&!boolIsintransit) {
                sendDatatoJS();
            }
            finish();
            isFinish = false;
        }else{
        updateSelectorButton();
        getRecentUsers();
        }
    }

    @Override
    protected void onOKButtonClicked(View v) {
        // Callers from a web page get the selection through sendDatatoJS and the screen closes;
        // all other callers use the base OK handling.
        if (isFromJS) {
            sendDatatoJS();
            finish();
        }else{
            super.onOKButtonClicked(v);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the request with this code clears the search text.
        if(requestCode == mRequestCodeAddAddressBook){
            mEditText.setText(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
        TextView textView = (TextView) view.findViewById(R.id.tvName);
        // Single-choice forwarding goes straight to onChildViewClicked with the name view's tag
        // and does not toggle a checkbox. Every other mode flips the row's checkbox first, and
        // rows without one are ignored.
        if((isIntransit || islargephototointransit) && mChooseType == 1){
            onChildViewClicked(textView.getTag(), textView.getId(), textView);
        }else {
            if(cb != null){
                cb.setChecked(!cb.isChecked());
                onChildViewClicked(cb.getTag(), cb.getId(), cb);
            }
        }
    }

    private int mRequestCodeAddAddressBook;
    /**
     * Passes the transit flag, choice type, caller class name and a multi flag, and starts the
     * screen with startActivity.
     */
    public static void launchForResult(Activity activity, boolean isintransit,int chooseType,boolean boolIsMul){
        Intent intent = new Intent(activity,RecentUserActivity.class);
        intent.putExtra("isintransit", isintransit);
	    intent.putExtra("chooseType",chooseType);
	    intent.putExtra("sourceClass",activity.getClass().getName());
	    intent.putExtra("ismulti",boolIsMul);
        activity.startActivity(intent);
    }
    /**
     * Starts the screen for a result under requestCode, marking mail and web page callers through
     * the extras.
     */
    public static void launchForResult(Activity activity,boolean isMail,int requestCode,boolean isFromJS,int chooseType) {
        Intent intent = new Intent(activity,RecentUserActivity.class);
        intent.putExtra("ismail",isMail);
        intent.putExtra("isFromJS",isFromJS);
        intent.putExtra("sourceClass",activity.getClass().getName());
        intent.putExtra("chooseType",chooseType);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void launch(Activity activity, boolean largephototointransit, int singleChoose) {
        Intent intent = new Intent(activity,RecentUserActivity.class);
        intent.putExtra("islargephototointransit", largephototointransit);
        // isintransit is always true here, so onItemClick uses its direct single-click path
        // whenever singleChoose is 1.
        intent.putExtra("isintransit", true);
        intent.putExtra("chooseType",singleChoose);
        intent.putExtra("sourceClass",activity.getClass().getName());
        activity.startActivity(intent);
    }
    
    public static void launch(Activity activity,String id,String userId,String name,boolean isFromSingleChat){
        Intent intent = new Intent(activity,RecentUserActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("userId",userId);
        intent.putExtra("userName",name);
        intent.putExtra("isFromSingleChat",isFromSingleChat);
        intent.putExtra("chooseType",2);
        // With addOrCreatGrp, onCreate forces user-only multi selection regardless of the
        // chooseType passed here.
        intent.putExtra("addOrCreatGrp",true);
        activity.startActivity(intent);
    }

    public static void launch(Activity activity,String id,String name,Group group) {
        Intent intent = new Intent(activity,RecentUserActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("name",name);
        intent.putExtra("group",group);
        intent.putExtra("chooseType",2);
        intent.putExtra("addOrCreatGrp",true);
        activity.startActivity(intent);
    }

    /**
     * Opens the white list mode. The second sourceClass put replaces the first, so the extra holds
     * "WhiteListActivity" and initTitle takes its non-empty source branch.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity,RecentUserActivity.class);
        intent.putExtra("sourceClass",activity.getClass().getName());
        intent.putExtra("chooseType",2);
        intent.putExtra("addOrCreatGrp",true);
        intent.putExtra("iswhiteList",true);
        intent.putExtra("sourceClass","WhiteListActivity");
        activity.startActivity(intent);
    }
}
