/*
 * Lists the users returned for one rootId, grouped into sorted first-letter sections with a side
 * letter index, and lets the user pick them one at a time or all at once. onCreate reads the id
 * and the choose mode from the intent and pushes a getlabelusers event. onEventRunEnd stores the
 * result in labelUsers and builds the list through handleSections, and each search keystroke
 * rebuilds it from labelUsers. Checkbox clicks go through onChildViewClicked or allSelect into the
 * inherited add and remove selector methods, with isLimit guarding additions. isAllSelect keeps
 * the header checkbox in step with mMapSelectorUsers.
 */
package com.garbenor.gocom.activity.address_books;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.adapter.ImageSectionAdapter;
import com.garbenor.gocom.improtocol.AddressBooks;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * One instance serves as the listener for list rows, row child views, the side index, search text
 * changes and touches on the search box; onCreate wires all of them.
 */
public class LabelAddUserBaseActivity extends UserChooseBaseActivity implements 
        AdapterView.OnItemClickListener, 
        AdbAdapter.OnChildViewClickListener,SectionIndexerView.OnSectionListener,
        TextWatcher,View.OnTouchListener{
    protected ImageView ivClear;
    protected ListView mListView; 
    protected SectionIndexerView mSectionIndexerView;
    protected Group g;
    protected EditText mEditText;
    protected FrameLayout addressTips;
    private SectionIndexerAdapter mSectionAdapter;
    protected TextView mTextViewLetter;
    /**
     * When this equals "filterUser", handleSections builds no sections at all, so the list stays
     * empty and addressTips shows while the search box is empty.
     */
    protected String filterType;
    /**
     * Reset to 0 on each handleSections run and incremented once per user placed in a section.
     */
    protected int totalCount;
    
    private RelativeLayout header_con,recycler_allchoose;
    CheckBox header_cb;
    private RelativeLayout searchImage;
    String rootName,rootId;
    /**
     * Null until a getlabelusers event succeeds; each successful result replaces it.
     */
    List<User> labelUsers;
    protected boolean isLocalAddress = true;
    private String largePath;
    private AddressBooks mAdb;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // chooseType defaults to 1. A value above 1 shows the select-all bar once users arrive,
        // and a value of 2 puts every row adapter into check mode.
        filterType = getIntent().getStringExtra("filterType");
        mChooseType=getIntent().getIntExtra("chooseType", 1);
        rootId=getIntent().getStringExtra("rootId");
        rootName=getIntent().getStringExtra("rootName");
        
        mListView = findViewById(R.id.lv);
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mSectionIndexerView=findViewById(R.id.si);
        mSectionIndexerView.setOnSectionListener(this);
        mTextViewLetter=findViewById(R.id.tvLetter);
        mSectionIndexerView.setTextViewPrompt(mTextViewLetter);
        searchImage = (RelativeLayout) findViewById(R.id.search_image);
        header_con = findViewById(R.id.header_con);
        recycler_allchoose = findViewById(R.id.recycler_allchoose);
        addressTips = findViewById(R.id.address_tips);
        header_cb = findViewById(R.id.header_cb);
        header_con.setOnClickListener(this);
        header_cb.setOnClickListener(this);
        
        mSectionAdapter=new SectionIndexerAdapter();
        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivClear.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.etSearch);
        mEditText.addTextChangedListener(this);
        mEditText.setOnTouchListener(this);
        // The listener is registered before the push so that onEventRunEnd receives the result,
        // and onEventRunEnd dismisses the progress dialog on both success and failure.
        addAndManageEventListener(EventCode.getlabelusers);
        showCustomProgressDialog();
        mEventManager.pushEvent(EventCode.getlabelusers,rootId);
        changeTitleText();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeEventListener(EventCode.IM_Login);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rows are redrawn on return so checkbox states follow the current selection map, and then
        // the header checkbox is resynced.
        mSectionAdapter.notifyDataSetChangedList();
        isAllSelect();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id=v.getId();
        if(id==R.id.ivClear){
            mEditText.setText(null);
        }else if(id==R.id.header_con){
            allSelect();
        }else if(id==R.id.header_cb){
            // The click has already toggled the checkbox. Flipping it back here lets allSelect
            // apply the single toggle, which is the same path a click on header_con takes.
            header_cb.setChecked(!header_cb.isChecked());
            allSelect();
        }
    }
    /**
     * Toggles the header checkbox and applies the new state to every label user, and does nothing
     * in single-choice JS mode. When the box turns on, isLimit is checked first: if the limit is
     * already reached, nothing is added and the box reverts. Otherwise addAllLabelUser adds users,
     * and isAllSelect then unchecks the header again if only some of them fit.
     */
    public void allSelect(){
        if(mChooseType == 1 && isFromJS){
            return;
        }
        header_cb.setChecked(!header_cb.isChecked());
        if(header_cb.isChecked()){
            if (isLimit()) {
                header_cb.setChecked(false);
                header_cb.setBackgroundResource(R.drawable.org_selector_no);
                if(boolIsintransit){
                    mToastManager.show(this.getString(R.string.transform_adduser_limit));
                }else{
                    mToastManager.show(this.getString(R.string.selector_adduser_limit));
                }
                return;
            }else{
                header_cb.setChecked(true);
                header_cb.setBackgroundResource(R.drawable.org_selector_ok);
                addAllLabelUser();
                isAllSelect();
            }
        }else{
            header_cb.setChecked(false);
            header_cb.setBackgroundResource(R.drawable.org_selector_no);
            removeAllLabelUser();
        }
        mSectionAdapter.notifyDataSetChangedList();
    }
    
    /**
     * Adds users in list order. Already-selected users go to addSelectorUser without a limit
     * check. The loop stops, with one toast, at the first unselected user met once isLimit reports
     * true. For example, if the limit is reached after three new additions, the fourth unselected
     * user ends the loop.
     */
    public void addAllLabelUser(){
        for(Iterator<User> iter = labelUsers.iterator();iter.hasNext();){
            User user = iter.next();
            if (mMapSelectorUsers.get(user.getId()) == null && isLimit()) {
                mToastManager.show(this.getString(boolIsintransit
                        ? R.string.transform_adduser_limit : R.string.selector_adduser_limit));
                break;
            }
            addSelectorUser(user);
        }
    }
    public void removeAllLabelUser(){
        for(Iterator<User> iter = labelUsers.iterator();iter.hasNext();){
            User user = iter.next();
            removeSelectorUser(user);
        }
    }
    /**
     * The header shows checked only if every label user's id is a key in mMapSelectorUsers, and
     * the loop stops at the first missing id. An empty list counts as all checked. While
     * labelUsers is null, nothing changes.
     */
    public void isAllSelect() {
        if (labelUsers != null) {
            boolean isAllChecked = true;
            for(Iterator<User> iter = labelUsers.iterator();iter.hasNext();){
                User user = iter.next();
                if (mMapSelectorUsers.get(user.getId()) == null) {
                    isAllChecked = false;
                    break;
                }
            }
            if (isAllChecked) {
                header_cb.setChecked(true);
                header_cb.setBackgroundResource(R.drawable.org_selector_ok);
            } else {
                header_cb.setChecked(false);
                header_cb.setBackgroundResource(R.drawable.org_selector_no);
            }
        }
    }
    
    /**
     * Dispatches on the clicked child's id. ivInfo opens details, and cb changes the selection.
     * tvName opens the in-transit or web-share dialog depending on the mode flags. Any other case,
     * while in JS mode, adds the clicked group or user.
     */
    @Override
    public void onChildViewClicked(Object obj, int id, View view) {
        if(id == R.id.ivInfo){
            launchDetails(obj);
        }else if(id == R.id.cb){
            CheckBox cb = (CheckBox)view;
            // A checkbox that is not clickable causes no selection change and no header update.
            if(!cb.isClickable()) {
                return;
            }
            if(view instanceof CheckBox){
                // Single-choice JS mode: a checked box adds the one group or user if it is under
                // the limit, then the screen finishes and CLOSE_LABEL_LIST_PAGE is pushed. An
                // unchecked box closes the screen without adding anything. For groups, the limit
                // applies only when in transit.
                if(mChooseType == 1 && isFromJS) {
                    if(cb.isChecked()) {
                        if (obj instanceof Group) {
                            Group group=(Group)obj;
                            if(boolIsintransit && isLimit()){
                                cb.setChecked(false);
                                mToastManager.show(this.getString(R.string.transform_adduser_limit));
                                return;
                            }
                            addSelectorGroup(group);
                        } else if (obj instanceof User) {
                            if (isLimit()) {
                                cb.setChecked(false);
                                if(boolIsintransit){
                                    mToastManager.show(this.getString(R.string.transform_adduser_limit));
                                }else{
                                    mToastManager.show(this.getString(R.string.selector_adduser_limit));
                                }
                                return;
                            }
                            addSelectorUser((User)obj);
                        }
                    }
                    isFinish=true;
                    finish();
                    mEventManager.pushEvent(EventCode.CLOSE_LABEL_LIST_PAGE);
                }else{
                    // Multi-choice mode: the limit is checked before adding a group or user, while
                    // unchecking removes it without any check.
                    if(cb.isChecked()){
                        if (isLimit()) {
                            cb.setChecked(false);
                            if(boolIsintransit){
                                mToastManager.show(this.getString(R.string.transform_adduser_limit));
                            }else{
                                mToastManager.show(this.getString(R.string.selector_adduser_limit));
                            }
                            return;
                        }
                        if (obj instanceof Group) {
                            addSelectorGroup((Group)obj);
                        } else if (obj instanceof User) {
                            addSelectorUser((User)obj);
                        }
                    }else{
                        if (obj instanceof Group) {
                            removeSelectorGroup((Group)obj);
                        } else if (obj instanceof User) {
                            removeSelectorUser((User)obj);
                        }
                    }
                }
                isAllSelect();
            }
            
        }else if(id == R.id.tvName && boolIsintransit){
            if (obj instanceof Group) {
                Group g = (Group)obj;
                // The large photo path is read from shared preferences before the in-transit
                // dialog opens.
                largePath = (String)SharedPreferenceManager.getSPValue("largephotopath_encrypt", "largephotopath", "");
                dissmissCustomProgressDialog();
                showIntransitDialogIsFriend(this, g.getId(), g.getName(), false);
            } else if (obj instanceof User) {
                User u = (User)obj;
                largePath = (String)SharedPreferenceManager.getSPValue("largephotopath_encrypt", "largephotopath", "");
                showIntransitDialogIsFriend(this, u.getId(), u.getName(), true);
            }
            // The intransit_encrypt preference is cleared after the dialog opens, in both tvName
            // branches.
            SharedPreferenceManager.putSPValue("intransit_encrypt", "");
        }else if(id == R.id.tvName && isFromWebShare ){
            if(obj instanceof User){
                User user=(User)obj;
                // Sharing to the logged-in user's own id is refused with a toast instead of
                // opening the dialog.
                if(GCApplication.isLocalUser(user.getId())){
                    mToastManager.show(R.string.toast_cannot_chat_with_self);
                }else{
                    showWebShareDialog(this, user.getId(), user.getName(),"user","AddressBooksBaseActivity");
                }
            }else if(obj instanceof Group){
                Group group=(Group)obj;
                showWebShareDialog(this, group.getId(), group.getName(),"group","AddressBooksBaseActivity");
            }
            SharedPreferenceManager.putSPValue("intransit_encrypt", "");
        }else if(isFromJS){
            if (obj instanceof Group) {
                addSelectorGroup((Group)obj);
            } else if (obj instanceof User) {
                addSelectorUser((User)obj);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button shows only when the trimmed text is non-empty. Every change rebuilds
        // the whole list from labelUsers, and handleSections reads the current search text itself.
        if(!TextUtils.isEmpty(mEditText.getText().toString().trim())){
            ivClear.setVisibility(View.VISIBLE);
        }else{
            ivClear.setVisibility(View.GONE);
        }
        if(labelUsers!=null){
            // The read-only wrapper means handleSections and filterUsers cannot add to or remove
            // from labelUsers itself.
            handleSections( Collections.unmodifiableCollection(labelUsers));
        }
    }

    @Override
    public void onSectionSelected(SectionIndexerView sectionIndexerView,
            int index) {
        // Turns the index of the touched letter into the adapter position of that section's header
        // row.
        int position=mSectionAdapter.getPositionForSection(index);
        mListView.setSelection(position);
    }
    protected void changeTitleText(){
        mTextViewTitle.setText(rootName);
    }
    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int eventCode=event.getEventCode();
        if(eventCode == EventCode.getlabelusers){
            dissmissCustomProgressDialog();
            if(event.isSuccess()){
                // The first return parameter is cast to a user list without a check.
                labelUsers=(List<User>)event.getReturnParamAtIndex(0);
                if(labelUsers!=null&&labelUsers.size()>0){
                    handleSections( Collections.unmodifiableCollection(labelUsers));
                    // The select-all bar appears only in multi-choice modes, and only when at
                    // least one user came back.
                    if(mChooseType > 1) {
                        recycler_allchoose.setVisibility(View.VISIBLE);
                        isAllSelect();
                    }
                }
            }else{
                mToastManager.show("获取标签用户列表失败");
            }
        }else if(eventCode == EventCode.IM_Login){
            // After an IM login event, the user list is fetched again only if the connection
            // succeeded.
            if(GCApplication.isIMConnectionSuccess()){
                mEventManager.pushEvent(EventCode.getlabelusers,rootId);
            }
        }
    }

    /**
     * Rebuilds the adapter from scratch. It detaches the adapter, clears the sections, filters by
     * the search text, and buckets users by first spelling letter. It then sorts the letters and
     * adds each letter's header adapter followed by one single-user row adapter per user. The ban
     * and selected lists from the shared selectorJsModel mark rows as unclickable or locked.
     */
    protected void handleSections(Collection<User> users){
        String searchStr=mEditText.getText().toString();
        ArrayList<String> banUsersList = NewNetAppWebViewActivity.selectorJsModel.getBanUsersList();
        ArrayList<String> selectedListAll = NewNetAppWebViewActivity.selectorJsModel.getSelectedListAll();
        mListView.setAdapter(null);
        mSectionAdapter.clear();
        totalCount=0;
        users=filterUsers(users,searchStr);
        List<String> listSection=new LinkedList<String>();
        if(!"filterUser".equals(filterType)){
            HashMap<String, List<User>> mapSection=new HashMap<String, List<User>>();
            List<String> listFirstLetter=new LinkedList<String>();
            for(User user:users){
                String firstSpell = PinyinUtils.getFirstSpell(user.getName());
                //如果是空字符串，设为#号
                if(firstSpell.length() == 0){
                    firstSpell = "#";
                }else{
                    //首字母非字母，设为#号
                    boolean isLetter = Character.isLetter(firstSpell.charAt(0));
                    if(!isLetter){
                        firstSpell = "#";
                    }
                }
                // The first user of a bucket creates it and records its letter, so each letter
                // appears once in listFirstLetter.
                List<User> listUser=mapSection.get(firstSpell);
                if(listUser==null){
                    listUser=new LinkedList<User>();
                    mapSection.put(firstSpell, listUser);
                    listFirstLetter.add(firstSpell);
                }
                // Each User object placed here is flagged to hide its info view.
                user.setHideInfoView(true);
                listUser.add(user);
                totalCount++;
            }
            // A plain string sort puts "#" before letters because its code is lower. For example,
            // ["M", "#", "A"] becomes ["#", "A", "M"], which matches the order the side index
            // receives.
            Collections.sort(listFirstLetter);
            for(String letter:listFirstLetter){
                mSectionAdapter.addSection(letter, new AdbSectionAdapter(this,letter));
                listSection.add(letter);
                List<User> listUser=mapSection.get(letter);
                for(User user:listUser){
                    AdbUserAdapter adapter=new AdbUserAdapter(this);
                    adapter.addItem(user);
                    adapter.setOnChildViewClickListener(this);
                    adapter.setOnCheckCallback(this);
                    if (mChooseType == 2) {
                        adapter.setIsCheck(true);
                    } else {
                        adapter.setIsCheck(false);
                    }
                    // Users already chosen locally are shown locked.
                    if(mMapLocalSelectedUsers.containsKey(user.getId())){
                        adapter.setNoChange(true);
                    }
                    // Ids preselected by the JS model are locked only when getSelectedChange is
                    // explicitly false; a null value leaves them changeable.
                    if(selectedListAll != null
                            && selectedListAll.contains(user.getId())
                            && NewNetAppWebViewActivity.selectorJsModel.getSelectedChange() != null
                            && !NewNetAppWebViewActivity.selectorJsModel.getSelectedChange()){
                        adapter.setNoChange(true);
                    }
                    // Banned ids keep their row but are marked unclickable.
                    if(banUsersList != null
                            && banUsersList.contains(user.getId())){
                        adapter.setNoClick(true);
                    }
                    mSectionAdapter.addSection(adapter);
                }
            }
        }
        // The side index shows only when at least one section was built; otherwise it is hidden
        // but keeps its space.
        if(listSection.size()>0){
            if(mSectionIndexerView.getVisibility()==View.INVISIBLE){
                mSectionIndexerView.setVisibility(View.VISIBLE);
            }
            mSectionIndexerView.setSections(listSection);
        }else{
            mSectionIndexerView.setVisibility(View.INVISIBLE);
        }
        // The count includes section header rows as well as user rows.
        if (mSectionAdapter.getCount() > 0) {
            if(addressTips!=null){
                addressTips.setVisibility(View.GONE);
            }
            if(users.size()==0){
                mSectionAdapter.addSection(new ImageSectionAdapter(this));
                int color = Color.parseColor("#F9F9F9");
                mListView.setBackgroundColor(color);
            }
            mListView.setAdapter(mSectionAdapter);
        } else if(TextUtils.isEmpty(searchStr)){
            if(addressTips!=null){
                addressTips.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Keeps users whose name contains the keyword as a case-sensitive substring. For example, "an"
     * keeps "Zhang" but not "AN". An empty or null keyword returns the given collection itself
     * rather than a new one.
     */
    protected Collection<User> filterUsers(Collection<User> users, String keyword){
        if(TextUtils.isEmpty(keyword)){
            return users;
        }else{
            Collection<User> result= new ArrayList<User>();
            for(User user:users){
                    if(user.getName().contains(keyword)){
                        result.add(user);
                    }
            }
            return result;
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides searchImage on the first touch down. Returning false leaves the touch to the
        // EditText, so focus and the cursor still work.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            searchImage.setVisibility(View.GONE);
        }
        return false;
    }
}
