/*
 * Shows the members of one group as an alphabetically sectioned, searchable list, and lets a group
 * manager promote, demote or remove members through a long-press menu. onCreate reads the intent
 * extras and sets up the views, then addListener requests the member list and the group info. Both
 * results come back through onEventRunEnd, which fills groupMember and mGrpManagers and calls
 * upDateList. upDateList filters by the search text and passes the result to buildUserAdapter,
 * which builds the sections on a worker thread and installs them on the UI thread only if no newer
 * rebuild has started since, as tracked by mBuildGeneration. Manager actions store the chosen
 * member with setTag so that the matching completion event can update the local lists.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.OrgGroupMemberForDelAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.UserBaseInfo;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;
import com.garbenor.view.dialog.MenuDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GroupMemberActivity extends GCBaseActivity implements TextWatcher,
OrgListAdapter.OnChildViewClickListener, AdapterView.OnItemClickListener, SectionIndexerView.OnSectionListener, AdapterView.OnItemLongClickListener,View.OnTouchListener,View.OnClickListener {

	/**
	 * Menu item ids given to MenuDialog and switched on in onMenuItemClick, where set and cancel
	 * share one branch that toggles on the member's current flag.
	 */
	private static final int MENU_SET_MANAGER = 1;
	private static final int MENU_CANCEL_MANAGER = 2;
	private static final int MENU_REMOVE_MEMBER = 3;
	
	private ListView mListView = null;

	/**
	 * Members as last loaded; every list rebuild and search starts from this list, and it is
	 * edited in place after delete and manager changes.
	 */
	List<User> groupMember = new ArrayList<User>();
	ArrayList<HashMap<String, Object>> mDataArrayList = null;

	List<String> idList = null;
	/**
	 * Members flagged as managers, rebuilt together with groupMember; the local user's id must be
	 * in this list before a manager action is sent.
	 */
	final List<User> mGrpManagers = new ArrayList<User>();
	
	/**
	 * Starts as the intent extra and is replaced by the group's own flag when group info arrives;
	 * it controls the title-right button and is sent with each member request.
	 */
	private boolean isBig;
	private TextView mViewTitleRight;
	private String mId;
	
	LinearLayout error_lay;
	RelativeLayout layoutListView;
	protected TextView error_tv,mTextViewLetter;
	protected ImageView ivClear;
	protected EditText mEditText;
	
	private boolean isAt = false;
	
	private boolean isManager = false;
	
	protected SectionIndexerView mSectionIndexerView;
	protected RelativeLayout searchImage;
	protected SectionIndexerAdapter mSectionAdapter;
	/**
	 * Incremented by each upDateList call; a background build captures the value and installs its
	 * result only if it is unchanged, so a slower build started by earlier typing cannot overwrite
	 * a newer one.
	 */
	private int mBuildGeneration = 0;
	
	private ArrayList<User> groupMembers = new ArrayList<User>();
	/**
	 * Full member list from the last successful non-empty load, posted with SELECTED_USERS when
	 * the title-right button opens the next screen.
	 */
	private ArrayList<User>allGroupMembers = new ArrayList<User>();
	/**
	 * Member chosen by the last long press; the menu actions act on it.
	 */
	private User user;
	/**
	 * Page requested from the server; it is reset to 0 before each reload, and pageCount sets the
	 * page size from AppConfig.
	 */
	private int pageIndex = 0;
	private int pageCount = AppConfig.maxGroupMemberSize;
	private String mName;
	List<User> localList = new ArrayList<User>();
	Group mGroup = null;

	/**
	 * Shown in the title; it is set from the list size, then overridden by the server-reported
	 * count when the server sends one.
	 */
	private int membercount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmember);
		// The dialog is dismissed when a list build finishes, when the load fails or returns no
		// users, or when an unfiltered list is empty.
		showCustomProgressDialog("加载中...");
		
		// initIntentData runs first because initView reads isBig. addListener runs last because
		// the results of its requests touch the views set up before it.
		initIntentData();
		initView();
		initListView();
		addListener();
	}
	
	public void initIntentData(){
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		isBig = getIntent().getBooleanExtra("isBig", false);
		isAt = getIntent().getBooleanExtra("isAt", false);
		isManager = getIntent().getBooleanExtra("isManager", false);
	}

	public void initView(){

		// The button stays hidden unless the group is big; the IM_GetGroupInfo result may later
		// show or hide it.
		mViewTitleRight = (TextView) addButtonInTitleRight(R.string.add_manager); 
		if (!isBig) {
			mViewTitleRight.setVisibility(View.GONE); 
		}
	}
	
	public void initListView(){

		mListView = (ListView) findViewById(R.id.listdepartmember);
		mListView.setDivider(null);
		
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		layoutListView = (RelativeLayout)findViewById(R.id.layoutListView);
		error_lay = (LinearLayout) findViewById(R.id.error_lay);
		mTextViewLetter = (TextView)findViewById(R.id.tvLetter);
		error_tv = (TextView) findViewById(R.id.error_tv);
        mSectionIndexerView = (SectionIndexerView) findViewById(R.id.si);
        mSectionIndexerView.setOnSectionListener(this);
        mSectionIndexerView.setTextViewPrompt(mTextViewLetter);
        
		mDataArrayList = new ArrayList<HashMap<String, Object>>();
		// An empty adapter, so long press and section lookup have an object to use before the
		// first background build is installed.
		mSectionAdapter = new SectionIndexerAdapter();
		
		searchImage = (RelativeLayout)findViewById(R.id.search_image);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		
		mEditText = (EditText) findViewById(R.id.etSearch);
		mEditText.addTextChangedListener(this);
		mEditText.setOnTouchListener(this);
	}

	public void addListener(){

		// The "groupmember" tag travels as parameter 4, and onEventRunEnd accepts only member
		// results that carry it.
		mEventManager.pushEvent(EventCode.IM_GetGroupMembersForDetail, 
				mId, pageIndex, pageCount, isBig, "groupmember");
		addAndManageEventListener(EventCode.IM_GetGroupMembersForDetail);
		
		addAndManageEventListener(EventCode.IM_DeleteGroupMember,true);
		addAndManageEventListener(EventCode.IM_SetGrpManager,true);
		addAndManageEventListener(EventCode.IM_UpdateGM,true);
		addAndManageEventListener(EventCode.IM_ExitToDismissGroup, true);
		addAndManageEventListener(EventCode.IM_GetGroupInfo);
		
		addAndManageEventListener(EventCode.OTHERS_EXIT_GROUP);
		addAndManageEventListener(EventCode.IM_SelfKickedDiscussion);
		
		// Group info is requested after its listener is registered, so the result is handled.
		mEventManager.pushEvent(EventCode.IM_GetGroupInfo, mId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Only id, name and isBig are passed, so isAt and isManager read as false in the new activity.
	 */
	public static void launch(Activity activity,String id,String name,boolean isBig){
		Intent it = new Intent(activity,GroupMemberActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("id", id);
		it.putExtra("name", name);
		it.putExtra("isBig", isBig);
		activity.startActivity(it);
	}

	@Override
	public void onChildViewClicked(OrgListAdapter adapter, Object data,
			int res, View child) {		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		user = (User) mSectionAdapter.getItem(position);
		// Only a manager of the loaded group gets a menu; while mGroup is still null the press is
		// consumed and nothing is shown.
		if(mGroup != null && mGroup.isManager()){
			showMenuDialog();
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
	
	public void showMenuDialog(){
		try {
			MenuDialog menuDialog = new MenuDialog(this);
			// The local user and the row named 全体成员 get no menu: returning here skips showDialog.
			if(GCApplication.isLocalUser(user.getId()) || "全体成员".equals(user.getName())){
				return;
			}else{
				// The first item toggles: a manager is offered cancel, anyone else is offered set.
				if(user.isManager()){
					menuDialog.addItem(MENU_CANCEL_MANAGER, getResources().getString(R.string.cancel_manager));
				}else{
					menuDialog.addItem(MENU_SET_MANAGER, getResources().getString(R.string.set_to_manager));
				}
				menuDialog.addItem(MENU_REMOVE_MEMBER, getResources().getString(R.string.remove_member));
			}
			menuDialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClickListener(int which) {
					onMenuItemClick(which);
				}
			});
			menuDialog.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onMenuItemClick(int which){
		
		try {
			
			switch (which) {
			
			case MENU_SET_MANAGER:
			case MENU_CANCEL_MANAGER:
				
				boolean isCheck = false;
				// The local user's id must be in mGrpManagers, or only a toast is shown and
				// nothing is sent.
				for (int i = 0; i < mGrpManagers.size(); i++) {
					if(mGrpManagers.get(i).getId().equals(GCApplication.getLocalUser())){
						isCheck = true;
						break;
					}
				}
				
				if(isCheck){
					showCustomProgressDialog();
					// The chosen member is stored as the tag so the IM_SetGrpManager result knows
					// whom to toggle.
					setTag(user);
					// The full new manager list is sent. Example: managers [A, B] and a long press
					// on non-manager C gives [A, B, C]; a long press on B gives [A].
					List<User> users = new ArrayList<User>(mGrpManagers);
					if(user.isManager()){
						users.remove(user);
					}else {
						users.add(user);
					}
					
					mEventManager.pushEvent(EventCode.IM_SetGrpManager, users, mId);
				}else {
					mToastManager.show("请确认管理员身份");
				}
				
				break;
				
			case MENU_REMOVE_MEMBER:
				
				boolean isCK = false;
				for (int i = 0; i < mGrpManagers.size(); i++) {
					if(mGrpManagers.get(i).getId().equals(GCApplication.getLocalUser())){
						isCK = true;
						break;
					}
				}
				
				if (isCK) {
					// Stored so the IM_DeleteGroupMember result knows which member to drop from
					// the local lists.
					setTag(user);
					showCustomProgressDialog();
					mEventManager.pushEvent(EventCode.IM_DeleteGroupMember, mId, user.getId(),
							user.getName());
				}else {
					mToastManager.show("请确认管理员身份");
				}
				
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = getString(R.string.group_title);
		ba.mAddBackButton = true;
	}
	
	/**
	 * An empty list leaves the current lists and view unchanged; otherwise both lists are rebuilt
	 * from scratch before the view is refreshed.
	 */
	public void createGroupMemberView(List<User> members) {

		if (members.size() > 0) {

			membercount = members.size();
			groupMember.clear();
			mGrpManagers.clear();
			
			for (User groupMembers : members) {
				groupMember.add(groupMembers);
				if (groupMembers.isManager()) {
					mGrpManagers.add(groupMembers);
				}
			}
			upDateList(groupMember);
		}
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		int eventCode = evt.getEventCode();
		if (eventCode == EventCode.IM_GetGroupMembersForDetail) {
			if (evt.isSuccess()) {
				// Only results whose request carried the "groupmember" tag at parameter 4 are
				// used.
				if(evt.getParamAtIndex(4) != null && evt.getParamAtIndex(4).toString().equals("groupmember")){
					List<User> users = (List<User>) evt.getReturnParamAtIndex(0);
					if (users != null && users.size() > 0) {
						allGroupMembers.clear();
						allGroupMembers.addAll(users);
						createGroupMemberView(users);
					} else {
						// An empty result keeps the old list and only closes the progress dialog.
						dissmissCustomProgressDialog();
					}
					if (evt.getReturnParamAtIndex(2) != null) {
						// The server count wins over members.size(), so it is applied after
						// createGroupMemberView has set membercount. The value must
						// be a numeric String, or parseInt throws.
						membercount = Integer.parseInt((String) evt.getReturnParamAtIndex(2));
						updateTitle();
					}
					
				}
			} else {
				mToastManager.show(R.string.toast_get_member_fail);
				dissmissCustomProgressDialog();
			}
		} else if (eventCode == EventCode.IM_DeleteGroupMember) {
			dissmissCustomProgressDialog();
			if (evt.isSuccess()) { 
				// Removal from each list uses the lists' equals-based remove; the tag is cleared
				// whether the call succeeded or not.
				Object obj = getTag();
				if(obj != null && obj instanceof User){
					User temp2 = (User)obj;
					if(groupMember.size()>0){
						groupMember.remove(temp2);
					}
					if(groupMembers.size()>0){
						groupMembers.remove(temp2);
					}
					if(mGrpManagers.size()>0){
						mGrpManagers.remove(temp2);
					}
				}
			}
			setTag(null);
		} else if (eventCode == EventCode.IM_SetGrpManager) {
			dissmissCustomProgressDialog();
			if (evt.isSuccess()) { 
				Object obj = getTag();
				if(obj != null && obj instanceof User){
					User user = (User)obj;
					// The stored member's flag is flipped, then mGrpManagers is brought in line
					// with the new value.
					user.setManager(!user.isManager());
					groupMember.set(groupMember.indexOf(user), user);
					if(user.isManager()){
						mGrpManagers.add(user);
						mToastManager.show(user.getName() + getString(R.string.become_master));
					}else {
						mGrpManagers.remove(user);
						mToastManager.show(user.getName() + getString(R.string.del_master));
					}
					
				}
			} else {
				mToastManager.show(R.string.set_savefail);
			}
			setTag(null);
		}else if (eventCode == EventCode.IM_GetGroupInfo) {
			// Stored even on failure, so a failed result can leave mGroup null, which turns off
			// the long-press menu.
			mGroup = (Group)evt.getReturnParamAtIndex(0);
			if (evt.isSuccess() && mGroup != null) {
				isBig = mGroup.getIsBig();
				// The title-right button shows only for big groups, matching
				// initView.
				if(isBig){
					mViewTitleRight.setVisibility(View.VISIBLE);
				}else {
					mViewTitleRight.setVisibility(View.GONE);
				}
			}
		}else if(eventCode == EventCode.IM_UpdateGM){
			// A member update starts a full reload from page 0 after emptying the local lists.
			pageIndex = 0;
			groupMember.clear();
			groupMembers.clear();
			mGrpManagers.clear();
			mEventManager.pushEvent(EventCode.IM_GetGroupMembersForDetail, 
					mId, pageIndex, pageCount, isBig, "groupmember");
		}else if (eventCode == EventCode.IM_ExitToDismissGroup) {
			// Parameter 0 is the group id; the screen closes only when the dismissed group is this
			// one.
			String groupId = (String) evt.getParamAtIndex(0);
			if (mId.equals(groupId)) { 
				finish();
			}
		}else if (eventCode == EventCode.OTHERS_EXIT_GROUP) {
			// A member leaving triggers the same full reload as IM_UpdateGM.
			pageIndex = 0;
			groupMember.clear();
			groupMembers.clear();
			mGrpManagers.clear();
			mEventManager.pushEvent(EventCode.IM_GetGroupMembersForDetail, 
					mId, pageIndex, pageCount, isBig, "groupmember");
		}else if (eventCode == EventCode.IM_SelfKickedDiscussion) {
			finish();
		}
	}

	@SuppressWarnings("unused")
	private void saveuUsersBaseInfo(List<User> groupMember){
		for (User userModel : groupMember) {
			UserBaseInfo userBaseInfo = new UserBaseInfo(userModel.getId());
			userBaseInfo.setName(userModel.getName());
			GCUserBaseInfoProvider.getInstance().saveUserBaseInfo(userBaseInfo);
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// The next screen is started first, then the full member list is posted with
		// SELECTED_USERS.
		RecentUserActivity.launch(this,mId,mName,mGroup);
		mEventManager.pushEvent(EventCode.SELECTED_USERS, allGroupMembers);
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button shows only while the trimmed text is non-empty, and each text change
		// rebuilds the list from groupMember.
		if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
			ivClear.setVisibility(View.VISIBLE);
		} else {
			ivClear.setVisibility(View.GONE);
		}
		if (groupMember != null) {
			upDateList(groupMember);
		}
	}
	
	private void upDateList(Collection<User> users) {
		// The adapter is detached and cleared, and the generation is bumped before any build
		// starts, so any build still running is discarded.
		updateTitle();
		mListView.setAdapter(null);
		mSectionAdapter.clear();
		mBuildGeneration++;
		
		String keyString = mEditText.getText().toString();
		// With no search text, all members are listed; an empty list shows the no-results message
		// instead.
		if(TextUtils.isEmpty(keyString)) {
			if (users.size() > 0) {
				buildUserAdapter(users);
				layoutListView.setVisibility(View.VISIBLE);
				error_lay.setVisibility(View.GONE);
			} else {
				layoutListView.setVisibility(View.GONE);
				error_lay.setVisibility(View.VISIBLE);
				error_tv.setText("没有找到相关的结果");
				// No build runs in this branch, so the progress dialog has to be dismissed here.
				dissmissCustomProgressDialog();
			}
		} else {
			Collection<User> searchUsers = new ArrayList<User>();
			for (User user : users) {
				// Case-sensitive substring match on the name: the key "Li" keeps "Li Lei" but not
				// "li lei".
				if(user.getName().contains(keyString)) {
					searchUsers.add(user);
				}
			}
			if (searchUsers.size() > 0) {
				buildUserAdapter(searchUsers);
				layoutListView.setVisibility(View.VISIBLE);
				error_lay.setVisibility(View.GONE);
			} else {
				layoutListView.setVisibility(View.GONE);
				error_lay.setVisibility(View.VISIBLE);
				error_tv.setText("没有找到与" + keyString + "相关的结果");
			}
		}

	}
	
	/**
	 * Only the thread launch is inside the lock; the grouping runs on a new thread and the result
	 * is handed to the UI thread.
	 */
	protected synchronized void buildUserAdapter(final Collection<User> users) {
		final int generation = mBuildGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, List<User>> groupsMap = new HashMap<String, List<User>>();
                    final SectionIndexerAdapter sectionAdapter = new SectionIndexerAdapter();
                    final List<String> sections = new LinkedList<String>();
                    for(User u : users) {
                    	// The member with id "all" gets its own row with no section header, placed
                    	// ahead of every section.
                    	if("all".equals(u.getId())) {
                    		u.setHideInfoView(true);
                    		OrgGroupMemberForDelAdapter adapter = new OrgGroupMemberForDelAdapter(GroupMemberActivity.this,GroupMemberActivity.this);
                    		adapter.addItem(u);
                    		sectionAdapter.addSection(adapter);
                    		continue;
                    	}
                        // Section key: a manager always goes under 管理员; anyone else goes under "#"
                        // when the first spell is empty or does not start with a letter, and
                        // otherwise under the first spell itself.
                        String groupName = PinyinUtils.getFirstSpell(u.getName());  
                        if (groupName.length() == 0) {
                            groupName = "#";
                            if (u.isManager()) {
								groupName = "管理员";
							}
                        } else {
                            if (!Character.isLetter(groupName.charAt(0))) {
                                groupName = "#";
                                if (u.isManager()) {
                                	groupName = "管理员";
                                }
                            }else if(u.isManager()){
                            	groupName = "管理员";
                            }
                        }
                        List<User> groupUsers = groupsMap.get(groupName);
                        // Each key is added to sections once, on its first member, so sections
                        // holds distinct keys.
                        if(groupUsers == null) {
                            groupUsers = new LinkedList<User>();
                            groupsMap.put(groupName, groupUsers);
                            sections.add(groupName);
                        }
                        u.setHideInfoView(true);
                        groupUsers.add(u);
                    }
                    // Keys are sorted, then 管理员 is moved to the front and its members are
                    // re-sorted by pinyin; that order is kept only if the sort returns a non-empty
                    // list.
                    Collections.sort(sections);
                    if(sections.contains("管理员")){
                    	sections.remove("管理员");
                    	sections.add(0, "管理员");
                    	List<User> list = groupsMap.get("管理员");
                    	List<User> result = PinyinUtils.sortListByFirstSpell(list);
                    	if (result != null && result.size() >0) {
                    		list.clear();
                    		list.addAll(result);
						}
                    }
                    for (String key : sections) {
                        // Each section adds a header adapter followed by one single-item adapter
                        // per member.
                        sectionAdapter.addSection(key, new AdbSectionAdapter(GroupMemberActivity.this, key));
                        List<User> list = groupsMap.get(key);
                        for (User u : list){
                            OrgGroupMemberForDelAdapter adapter = new OrgGroupMemberForDelAdapter(GroupMemberActivity.this,GroupMemberActivity.this);
                            adapter.addItem(u);
                            sectionAdapter.addSection(adapter);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is installed only if no newer upDateList has run; the
                            // dialog is dismissed either way.
                            if (generation == mBuildGeneration) {
                                mSectionAdapter = sectionAdapter;
                                mSectionIndexerView.setSections(sections);
                                mListView.setAdapter(mSectionAdapter);
                            }
                            dissmissCustomProgressDialog();
                         }
                    });
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
	
	protected void updateTitle() {
		// Example: with membercount 12, the title reads the group title followed by "(12人)".
		mTextViewTitle.setText(getString(R.string.group_title) + "(" + membercount +"人)");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only User rows open the detail screen; header rows are ignored.
		Object obj = parent.getItemAtPosition(position);
    	if(obj != null && obj instanceof User) {
    		User u = (User) obj;
    		DetailUserActivity.launch(this,u.getId(),u.getName());
    	}
	}

	@Override
	public void onSectionSelected(SectionIndexerView siv, int section) {
		// The section index is mapped to its first list position by the current adapter.
		int selectionIndex =mSectionAdapter.getPositionForSection(section);
		mListView.setSelection(selectionIndex);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			searchImage.setVisibility(View.GONE);
		}
		// Returning false lets the EditText still handle the touch for focus and the cursor.
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivClear){
			// Clearing the text fires onTextChanged, which hides this button and rebuilds the full
			// list.
			mEditText.setText(null);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the back press, the member-list and group-info listeners are removed.
		removeEventListener(EventCode.IM_GetGroupMembersForDetail);
		removeEventListener(EventCode.IM_GetGroupInfo);
	}
}
