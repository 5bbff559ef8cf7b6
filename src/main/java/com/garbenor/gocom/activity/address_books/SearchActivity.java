/*
 * Searches the organization directory by keyword and lets the user act on the matching people and
 * departments. onCreate fills a list adapter with departments passed in the launching intent.
 * Pressing Enter posts a GC_SearchORG event with the trimmed query, and onEventRunEnd puts the
 * returned members into the same adapter and switches between the list and a no-result view. Taps
 * on a row or on a row's child view branch on the inherited flags for transit, web sharing and
 * script-driven selection, and on mChooseType, where type 2 turns the rows into multi-select
 * checkboxes capped by isLimit. The static launch method builds the intent carrying the query, the
 * initial list and these mode flags.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.adapter.NewDepartmemberAdapter;
import com.garbenor.gocom.adapter.OrgListNewAdapter;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.utils.EmojiUtils;
import com.garbenor.utils.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends UserChooseBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,OrgListNewAdapter.OnChildViewClickListener,
                TextWatcher
{
    /**
     * Shown instead of the list when a search returns nothing. It is hidden whenever the query is
     * cleared.
     */
    private RelativeLayout mTextViewNoresult;
    
    /**
     * One adapter serves both the departments passed at launch and the search results. replaceAll
     * swaps results in, and clear empties it.
     */
    private NewDepartmemberAdapter mDepartmemberAdapter;
    
    protected ImageView ivClear;
    private EditText mEditText;
    
    private ListView lv = null;
    /**
     * Last trimmed query sent with GC_SearchORG. It stays empty until Enter is pressed with
     * non-blank text.
     */
    private  String keyEntry ="";
    protected  Map<String, List> map;
    protected InputMethodManager mInputMethodManager;
    private ImageView noResultImage;
    /**
     * Points at this activity from onCreate until onDestroy sets it back to null.
     */
    private  SearchActivity sInstance;
    private TextView noResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sInstance = this;

        // The initial query and member list come from the extras written by launch. When the
        // activity is started through launch, departs is never null, because launch substitutes an
        // empty list.
        String key = getIntent().getStringExtra("key");
        List<Departmember> lsDeparts = (List<Departmember>) getIntent().getSerializableExtra("departs");
        mEditText = (EditText)findViewById(R.id.etSearch);
        mTextViewNoresult =  (RelativeLayout) findViewById(R.id.tv_noResult);
        noResultImage = (ImageView) findViewById(R.id.noResult_image);
        noResultText = (TextView) findViewById(R.id.noResult_text);
        
        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivClear.setOnClickListener(this);
        
        if(!TextUtils.isEmpty(key))
            ivClear.setVisibility(View.VISIBLE);
        
        findViewById(R.id.btnSearch).setOnClickListener(this);
        
        // The text is set before the watcher is attached. An empty key therefore does not reach
        // onTextChanged, which would otherwise clear the adapter and drop the passed-in
        // departments.
        mEditText.setText(key);
        mEditText.addTextChangedListener(this);
        
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        
        lv = (ListView) findViewById(R.id.lv);
        lv.setDivider(null);
        lv.setOnItemClickListener(this);
        
        mDepartmemberAdapter = new NewDepartmemberAdapter(this,this);
        mDepartmemberAdapter.addAll(lsDeparts);
        mDepartmemberAdapter.setIsLv1Back(true);
        mDepartmemberAdapter.setShowInfoBtn(true);
        lv.setAdapter(mDepartmemberAdapter);
        
        // Registers for GC_SearchORG so the completed search is delivered to onEventRunEnd.
        addAndManageEventListener(EventCode.GC_SearchORG, true);
        
        mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Enter key starts the organization search
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down event is handled, and false is returned so the key still reaches
                // the EditText. Blank text and text containing emoji start no search.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The query is trimmed before checking, so text made only of spaces counts as
                    // empty and starts nothing.
                    keyEntry = mEditText.getText().toString().trim();
                    if(!TextUtils.isEmpty(keyEntry)){
                        if(!EmojiUtils.isContainsEmoji(keyEntry)){
                            mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                            // Offline, no event is pushed and only a toast appears. Online, a
                            // progress dialog is shown before the search event is posted.
                            if (SystemUtils.isNetworkAvailable(SearchActivity.this)){
                                showCustomProgressDialog();
                                mEventManager.pushEvent(EventCode.GC_SearchORG, keyEntry);
                            }else
                                mToastManager.show("网络异常 搜索可能不完整");
                        }
                    }
                }
                return false;
            }
        });
        initSizeBar();
    }

    /**
     * Shows the selection bar with the OK button only in choose type 2, and hides it for every
     * other type. The null check lets layouts without a size_bar view skip this step entirely.
     */
    private void initSizeBar(){
        mSizeBar = (RelativeLayout) findViewById(R.id.size_bar);
        mSelectedSize  = (TextView) findViewById(R.id.selectedSize);
        mButtonOK = (Button) findViewById(R.id.btnOK);
        if(mSizeBar!=null){
            if(mChooseType==2){
                mSizeBar.setVisibility(View.VISIBLE);
                mButtonOK.setOnClickListener(this);
                mButtonOK.setText(getString(R.string.sure));
            }else{
                mSizeBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the activity returns to the foreground, then refreshes the
        // selection controls through updateSelectorButton.
        if (mDepartmemberAdapter != null) {
            mDepartmemberAdapter.notifyDataSetChanged();
        }
        updateSelectorButton();
        // Requests the soft keyboard for the search box 800 ms later from a Timer thread. A new
        // Timer is created on every resume.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mEditText, 1);
            }
        }, 800);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sInstance = null;
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mAddBackButton = true;
        ba.mTitleTextStringId = R.string.search;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the trimmed text matters. Blank text empties the list and hides both the no-result
        // view and the clear icon. Non-blank text only shows the clear icon and leaves the current
        // results until the next Enter.
        if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            ivClear.setVisibility(View.VISIBLE);
        } else {
            mDepartmemberAdapter.clear();
            mTextViewNoresult.setVisibility(View.GONE);
            ivClear.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    /**
     * Starts the search screen. A null lsDeparts becomes an empty list, and a list that is not
     * Serializable is copied into an ArrayList so it can travel as an extra. For example, passing
     * null gives an empty departs extra and an empty list on screen.
     */
    public static void launch(Activity act, String key, List<Departmember> lsDeparts,String src, boolean bisinTransit,boolean isFromWebShare,String title,String intro,String targetUrl,String thumbUri,ArrayList<String> uriPaths,String fileUri,boolean addOrCreateGroup,boolean isFromJS,String id,String defaultUserId,String defaultUserName,boolean isFromSingChat,String userId,String userName) {
        Intent i = new Intent(act, SearchActivity.class);
        i.putExtra("key", key);
        i.putExtra("sourceClass", src);
        if (lsDeparts == null) {
            lsDeparts = new ArrayList<Departmember>();
        }
        i.putExtra("departs", lsDeparts instanceof Serializable ? (Serializable) lsDeparts :new ArrayList<>(lsDeparts));
        i.putExtra("isintransit", bisinTransit);
        i.putExtra("isFromWebShare", isFromWebShare);
        i.putExtra("title", title);
        i.putExtra("body", intro);
        i.putExtra("url", targetUrl);
        i.putExtra("thumbUri", thumbUri);
        i.putExtra("fileUri", fileUri);
        i.putStringArrayListExtra("uriPathList", uriPaths);
        i.putExtra("addOrCreatGrp", addOrCreateGroup);
        i.putExtra("isFromJS", isFromJS);
        i.putExtra("id", id);
        i.putExtra("defaultUserId", defaultUserId);
        i.putExtra("defaultUserName", defaultUserName);
        i.putExtra("isFromSingleChat", isFromSingChat);
        i.putExtra("userId", userId);
        i.putExtra("userName", userName);
        act.startActivity(i);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSearch:
                // The search button closes the screen rather than searching; searching happens
                // only on Enter.
                finish();
                break;
            case R.id.ivClear:
                mDepartmemberAdapter.clear();
                mTextViewNoresult.setVisibility(View.GONE);
                // Clearing the text also triggers onTextChanged, which hides the clear icon.
                mEditText.setText(null);
                break;
       }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        if (event.getEventCode() == EventCode.GC_SearchORG) {
                // Failed searches change nothing on screen. On success the results replace the
                // list. With zero results, the list is hidden and the no-result view shows a
                // message quoting the current text; with three results, the list is shown and the
                // no-result view hidden.
                if (event.isSuccess()) {
                    List<Departmember> lss = (List<Departmember>) event.getReturnParamAtIndex(0);
                    mDepartmemberAdapter.replaceAll(lss);
                    if(lss.size() >0) {
                        lv.setVisibility(View.VISIBLE);
                        mTextViewNoresult.setVisibility(View.GONE);
                    }else {
                        lv.setVisibility(View.GONE);
                        mTextViewNoresult.setVisibility(View.VISIBLE);
                        noResultText.setText("没有找到与\"" + mEditText.getEditableText().toString() + "\"相关的结果");
                    }
                }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // User rows are handled by mode. In transit mode the forward dialog is shown. In web-share
        // mode the local user is refused and anyone else gets the share dialog. Otherwise the
        // user's details open. Both the transit and web-share branches reset the intransit_encrypt
        // preference to an empty string.
        Object obj = parent.getItemAtPosition(position);
        if (obj != null && obj instanceof Departmember) {
            Departmember mDepartmember = (Departmember) obj;
            if (mDepartmember.isUser()) {
                if (boolIsintransit) {
                    showIntransitDialogIsFriend(SearchActivity.this, mDepartmember.getId(), mDepartmember.getName(), true);
                    SharedPreferenceManager.putSPValue("intransit_encrypt", "");
                } else if (isFromWebShare) {
                    if (GCApplication.isLocalUser(mDepartmember.getId())){
                        mToastManager.show(com.gocom.zhixuntong.R.string.toast_cannot_chat_with_self);
                    }else {
                        showWebShareDialog(SearchActivity.this, mDepartmember.getId(), mDepartmember.getName(), "user", "SearchActivity");
                    }
                    SharedPreferenceManager.putSPValue("intransit_encrypt", "");
                } else {
                    launchUserDetails(mDepartmember.getId(),mDepartmember.getName());
                }
            } else {
                // Department rows open that department's member list, passing the row object along
                // with its id.
                DepartmentMemberActivity.launch(this, mDepartmember.getId(), mDepartmember);
            }
        }
    }

    @Override
    public void onChildViewClicked(OrgListNewAdapter adapter, Object obj, int viewId, View v) {
        // Types 0 and 1 act on a single tapped user, as onItemClick does, but here the local user
        // is also refused in transit mode. When isFromJS is set, the user is added to the
        // selection and the screen finishes with isFinish set.
        if(mChooseType == 0||mChooseType==1) {
            if (obj instanceof Departmember) {
                Departmember departmember = (Departmember) obj;
                if (departmember.isUser()) {
                    if (departmember.isUser()) {
                        if (boolIsintransit) {
                            if (GCApplication.isLocalUser(departmember.getId())) {
                                mToastManager.show(com.gocom.zhixuntong.R.string.toast_cannot_chat_with_self);
                            } else {
                                showIntransitDialogIsFriend(SearchActivity.this, departmember.getId(),departmember.getName(), true);
                                SharedPreferenceManager.putSPValue("intransit_encrypt", "");
                            }
                        } else if (isFromWebShare) {
                            if (GCApplication.isLocalUser(departmember.getId())){
                                mToastManager.show(com.gocom.zhixuntong.R.string.toast_cannot_chat_with_self);
                            }else {
                                showWebShareDialog(SearchActivity.this, departmember.getId(), departmember.getName(), "user", "SearchActivity");
                            }
                            SharedPreferenceManager.putSPValue("intransit_encrypt", "");
                        } else if(isFromJS){
                            addSelectorUser(departmember);
                            isFinish = true;
                            finish();
                        }else{
                            launchUserDetails(departmember.getId(), departmember.getName());
                        }
                    } else {
                        handleUserItemClick(departmember, departmember.getId(),departmember.getName());
                    }
                }
            }
        }else if(mChooseType==2){
            // Type 2 treats the child view as the row's CheckBox. A checked box removes the member
            // from the selection; an unchecked one adds it unless isLimit reports that the cap is
            // reached.
            CheckBox cb  = (CheckBox) v;
            Departmember dm = (Departmember) obj;
            if(cb.isChecked()){
                //Remove
                removeSelectorUser(dm);
            }else{
                //Add
                if(!isLimit()){
                    addSelectorUser(dm);
                }else{
                    // At the cap the box is forced unchecked and restyled through
                    // checkBoxSelecorFour with 0. The toast text depends on whether the screen is
                    // in transit mode.
                    cb.setChecked(false);
                    OrganizationAddressBookActivity.checkBoxSelecorFour(cb, 0);
                    if(boolIsintransit){
                        mToastManager.show(getString(R.string.transform_adduser_limit));
                    }else{
                        mToastManager.show(getString(R.string.selector_adduser_limit));
                    }
                }
            }
        }
    }
}
