/*
 * Lets the user pick group members to mention and hands the chosen ids and names back to the
 * caller. On creation it shows a progress dialog and requests the group's members through the
 * event manager. The reply arrives in onEventRunEnd, which prepends an "all" entry for managers
 * and passes the list to upDateList. upDateList filters by the search text, and buildUserAdapter
 * groups the matches by first letter on a background thread, then installs the new adapter on the
 * UI thread. Check-box clicks edit the static mMapAtUsers, and handleResult returns that map and
 * finishes.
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
import android.widget.Button;
import android.widget.CheckBox;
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
import com.garbenor.gocom.activity.address_books.SelectedUsersActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.adapter.OnCheckCallBack;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.UserBaseInfo;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AtMemberActivity extends GCBaseActivity implements TextWatcher
,AdapterView.OnItemClickListener,SectionIndexerView.OnSectionListener,AdbAdapter.OnChildViewClickListener,OnCheckCallBack,View.OnTouchListener,View.OnClickListener{

	/**
	 * Full member list from the last load, with the "all" entry at index 0 for managers; searches
	 * filter a copy of it and never change it.
	 */
	List<User> groupMember = new ArrayList<User>();
	ArrayList<HashMap<String, Object>> mDataArrayList = null;
	protected SectionIndexerAdapter mSectionAdapter;
	
	protected ImageView ivClear;
	protected EditText mEditText;
	protected TextView mTextViewLetter;
	protected SectionIndexerView mSectionIndexerView;
	protected RelativeLayout searchImage;
	protected TextView textSize;
	protected Button mButtonOK;
	LinearLayout error_lay;
	RelativeLayout layoutListView;
	protected TextView error_tv;
	private ListView mListView;
	private String mId,mName;
	/**
	 * Selection keyed by user id, with the display name as value. Being static, it outlives this
	 * activity instance, so it is cleared on back press and after a result is set, which makes the
	 * next open start empty.
	 */
	public static HashMap<String, String> mMapAtUsers = new HashMap<String, String>();
	/**
	 * true为管理员
	 */
	private boolean isManager = false;
	/**
	 * true为大群
	 */
	private boolean isBig = false;
	/**
	 * Sent with each member request; pageIndex is never advanced here, so every reload asks for
	 * the first page of AppConfig.maxGroupMemberSize members.
	 */
	private int pageIndex = 0;
	private int pageCount = AppConfig.maxGroupMemberSize;
	/**
	 * Incremented by each adapter build so that only the newest build installs its result. For
	 * example, typing "a" then "ab" starts builds 1 and 2; if build 1 finishes last, it sees 1 !=
	 * 2 and drops its adapter.
	 */
	private int mBuildGeneration = 0;
	
	List<User> localList = new ArrayList<User>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dismissed once the first adapter is installed, or when the load fails or yields no
		// members.
		showCustomProgressDialog("加载中...");
		initIntentData();
		initView();
		initListener();
	}
	
	public void initIntentData(){
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		isManager = getIntent().getBooleanExtra("isManager", false);
		isBig = getIntent().getBooleanExtra("isBig", false);
	}
	
	public void initView(){
		mListView = (ListView) findViewById(R.id.listdepartmember);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(this);
		
		layoutListView = (RelativeLayout) findViewById(R.id.layoutListView);
		error_lay = (LinearLayout) findViewById(R.id.error_lay);
		mTextViewLetter = (TextView)findViewById(R.id.tvLetter);
		error_tv = (TextView)findViewById(R.id.error_tv);
		mSectionIndexerView = (SectionIndexerView)findViewById(R.id.si);
		mSectionIndexerView.setOnSectionListener(this);
		mSectionIndexerView.setTextViewPrompt(mTextViewLetter);
		mDataArrayList = new ArrayList<HashMap<String, Object>>();
		mSectionAdapter = new SectionIndexerAdapter();
		
		searchImage = (RelativeLayout)findViewById(R.id.search_image);
		textSize = (TextView) findViewById(R.id.selectedSize);
		mButtonOK = (Button) findViewById(R.id.btnOK);
		textSize.setOnClickListener(this);
		mButtonOK.setOnClickListener(this);
        ivClear = (ImageView)findViewById(R.id.ivClear);
        ivClear.setOnClickListener(this);
        mEditText = (EditText)findViewById(R.id.etSearch);
        mEditText.addTextChangedListener(this);
        mEditText.setOnTouchListener(this);
	}
	
	public void initListener(){
		// The member reply is handled in onEventRunEnd; the delete, dismiss and exit listeners
		// only trigger reloads or closing.
		mEventManager.pushEventEx(EventCode.IM_GetGroupMembersForDetail, this, mId, pageIndex, pageCount, isBig);
		addAndManageEventListener(EventCode.IM_DeleteGroupMember, true);
		addAndManageEventListener(EventCode.IM_ExitToDismissGroup, true);
		addAndManageEventListener(EventCode.OTHERS_EXIT_GROUP);
	}
	@Override
	protected void onResume() {
		super.onResume();
		updateTextSize();
	}
	
	public static void launch(Activity activity,String groupId,String name) {
		Intent it = new Intent(activity, GroupMemberActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("id", groupId);
		it.putExtra("name", name);
		activity.startActivity(it);
	}
	
	public static void launchForResult(Activity activity,String groupId,String name,boolean isManager,boolean isBig){
		Intent intent = new Intent(activity,AtMemberActivity.class);
		intent.putExtra("id", groupId);
		intent.putExtra("name", name);
		intent.putExtra("isManager", isManager);
		intent.putExtra("isBig", isBig);
		// Callers must check request code 10086 in onActivityResult and read the "atMap" extra set
		// by handleResult.
		activity.startActivityForResult(intent, 10086);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the member request registered under this group id when the screen goes away.
		mEventManager.removeEventEx(EventCode.IM_GetGroupMembersForDetail, mId);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mMapAtUsers.clear();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = mName;
		baseAttribute.mAddBackButton = true;
	}
	
	/**
	 * Rebuilds groupMember from scratch on each load. The id "all" is what buildUserAdapter and
	 * onChildViewClicked test to treat this entry specially.
	 */
	public void createGroupMemberView(List<User> members){
		groupMember.clear();
		if (isManager) {
			User user = new User("all", "全体成员");
			groupMember.add(0, user);
		}
		groupMember.addAll(members);
		upDateList(groupMember);
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		int code = evt.getEventCode();
		if (code == EventCode.IM_GetGroupMembersForDetail) {
			if (evt.isSuccess()) {
				List<User> members = (List<User>)evt.getReturnParamAtIndex(0);
				// An empty reply leaves the current list on screen and only closes the dialog.
				if(members != null && members.size() > 0){
					createGroupMemberView(members);
				}else{
					dissmissCustomProgressDialog();
				}
			}else{
				mToastManager.show(R.string.toast_get_member_fail);
				dissmissCustomProgressDialog();
			}
		}else if(code == EventCode.IM_DeleteGroupMember) {
			if (evt.isSuccess()) {
				// A User stored as this activity's tag marks who was deleted. It is removed
				// locally, the list is reloaded, and the tag is reset on success or failure so it
				// cannot match a later event.
				Object tag = getTag();
				if (null != tag && tag instanceof User) {
					User user = (User) tag;
					groupMember.remove(user);
					mEventManager.pushEventEx(EventCode.IM_GetGroupMembersForDetail, AtMemberActivity.this, mId, pageIndex, pageCount,isBig);
				}
			}
			setTag(null);
		}else if(code == EventCode.IM_ExitToDismissGroup){
			String groupId = (String)evt.getParamAtIndex(0);
			// Closes only when the dismissed group is the one shown here.
			if(mId.equals(groupId)){
				finish();
			}
		}else if(code == EventCode.OTHERS_EXIT_GROUP){
			mEventManager.pushEventEx(EventCode.IM_GetGroupMembersForDetail, AtMemberActivity.this, mId, pageIndex, pageCount,isBig);
		}
	}
	
	private void saveuUsersBaseInfo(List<User> list){
		
		for(User user : list){
			UserBaseInfo info = new UserBaseInfo(user.getId());
			info.setName(user.getName());
			GCUserBaseInfoProvider.getInstance().saveUserBaseInfo(info);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimming here means whitespace-only input hides the clear button, while the filter below
		// uses the raw, untrimmed text.
		if(!TextUtils.isEmpty(mEditText.getText().toString().trim())){
			ivClear.setVisibility(View.VISIBLE);
		}else {
			ivClear.setVisibility(View.GONE);
		}
		// Every keystroke rebuilds the whole adapter from the full member list.
		if (groupMember != null) {
			upDateList(groupMember);
		}
	}
	
	private void upDateList(Collection<User> list){
		// The list stays empty from here until the background build posts its adapter.
		mListView.setAdapter(null);
		mSectionAdapter.clear();
		String key = mEditText.getText().toString();
		// With no search text, all members are shown; an empty list shows the error text and
		// closes the dialog.
		if(TextUtils.isEmpty(key)){
			if (list.size() >0) {
				buildUserAdapter(list);
				layoutListView.setVisibility(View.VISIBLE);
				error_lay.setVisibility(View.GONE);
			}else {
				layoutListView.setVisibility(View.GONE);
				error_lay.setVisibility(View.VISIBLE);
				error_tv.setText("没有找到相关的结果");
				dissmissCustomProgressDialog();
			}
		}else {
			Collection<User> listSearch = new ArrayList<User>();
			for(User user : list){
				// This is a case-sensitive substring match on the display name: key "Li" matches
				// "Li Ming" but not "li ming".
				if(user.getName().contains(key)){
					listSearch.add(user);
				}
			}
			
			if(listSearch.size() > 0){
				buildUserAdapter(listSearch);
				layoutListView.setVisibility(View.VISIBLE);
				error_lay.setVisibility(View.GONE);
			}else{
				layoutListView.setVisibility(View.GONE);
				error_lay.setVisibility(View.VISIBLE);
				error_tv.setText("没有找到与"+key+"相关的结果");
			}
		}
	}
	
	/**
	 * synchronized only covers starting the build and taking the generation number; the grouping
	 * work runs on a new thread.
	 */
	protected synchronized void buildUserAdapter(final Collection<User> list){
		final Collection<User> tempList = list;
		final int generation = ++mBuildGeneration;
		final SectionIndexerAdapter adapter = new SectionIndexerAdapter();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, List<User>> mLetterIndexMap = new HashMap<String, List<User>>();
					final List<String> sections = new LinkedList<String>();
					for(User user : tempList){
						String key ;
						// The "all" entry gets its own one-row block with no header and no key in
						// sections. It sits above the letter groups because createGroupMemberView
						// puts it first in the list.
						if ("all".equals(user.getId())) {
							user.setHideInfoView(true);
							AdbUserAdapter ua = new AdbUserAdapter(AtMemberActivity.this);
							ua.addItem(user);
							ua.setOnChildViewClickListener(AtMemberActivity.this);
		                    ua.setOnCheckCallback(AtMemberActivity.this);
		                    ua.setIsCheck(true);
		                    adapter.addSection(ua);
							continue;
						}else{
							// Names with an empty first spell or a non-letter first character go
							// under "#". Letter-named managers go under the manager group, while a
							// manager whose name does not start with a letter stays under "#".
							key = PinyinUtils.getFirstSpell(user.getName());
							if (key.length() == 0) {
								key = "#";
							} else {
								if (!Character.isLetter(key.charAt(0))) {
									key = "#";
								}else {
									if (user.isManager()) {
										key = "管理员";
									}
								}
							}
						}
						// The first user with a given key creates its list and records the key in
						// sections, in the order met; ordering happens afterwards.
						List<User> l = mLetterIndexMap.get(key);
	                    if (l == null) {
	                    	l = new LinkedList<User>();
	                    	mLetterIndexMap.put(key, l);
	                        sections.add(key);
	                    }
	                    user.setHideInfoView(true);
	                    l.add(user);
					}
					// Plain String order puts "#" (0x23) before uppercase letters and CJK keys
					// after ASCII. For example, [Z, #, A] becomes [#, A, Z].
					Collections.sort(sections);
					// If present, the manager group is moved to the front and its members are
					// re-sorted by first spell; a null or empty sort result keeps their original
					// order.
					match: {
						if(sections.contains("管理员")){
							sections.remove("管理员");
							sections.add(0, "管理员");
							List<User> mentor = mLetterIndexMap.get("管理员");
							List<User> sortList = PinyinUtils.sortListByFirstSpell(mentor);
							if (sortList != null && sortList.size() > 0) {
								mentor.clear();
								mentor.addAll(sortList);
							}
							break match;
						}
					}
					
					for (String s : sections) {
	                	// Each key adds a header adapter followed by one single-row adapter per
	                	// member, so section order matches the sections list passed to the
	                	// indexer.
	                	AdbSectionAdapter section = new AdbSectionAdapter(AtMemberActivity.this, s);
	                	adapter.addSection(s, section);
						final List<User> list = mLetterIndexMap.get(s);
						for(User member:list){
							AdbUserAdapter peopleAdapter = new AdbUserAdapter(AtMemberActivity.this);
							peopleAdapter.addItem(member);
							peopleAdapter.setOnChildViewClickListener(AtMemberActivity.this);
		                    peopleAdapter.setOnCheckCallback(AtMemberActivity.this);
		                    peopleAdapter.setIsCheck(true);
		            		// The row whose id equals the local user's id is marked no-click.
		            		if(GCApplication.getLocalUser().equals(member.getId())){
		            			peopleAdapter.setNoClick(true);
		            		}
		        			adapter.addSection(peopleAdapter);
						}
					}
	    			runOnUiThread(new Runnable() {
						public void run() {
							// A stale build drops its result here; only the newest generation
							// replaces mSectionAdapter.
							if (generation != mBuildGeneration) {
								return;
							}
							mSectionAdapter = adapter;
							// The indexer gets the same sections list the adapter was built from,
							// so section numbers line up with getPositionForSection.
							mSectionIndexerView.setSections(sections);
							mListView.setAdapter(mSectionAdapter);
							dissmissCustomProgressDialog();
						}
	    			});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	    Object obj = parent.getItemAtPosition(position);
	    // A row tap toggles its check box and goes through the same handler as a direct check-box
	    // click; rows without a check box, such as headers, are ignored.
	    CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
	    if (null != cb) {
	        cb.setChecked(!cb.isChecked());
	        onChildViewClicked(obj, cb.getId(),cb);
	    }
	}
    
	@Override
	public void onSectionSelected(SectionIndexerView sideIndexer, int section) {
		int position = mSectionAdapter.getPositionForSection(section);
		mListView.setSelection(position);
	}
	
	@Override
	public void onChildViewClicked(Object obj, int viewId, View childView) {
		if (viewId == R.id.cb) {
            if (childView instanceof CheckBox) {
                CheckBox cb = (CheckBox) childView;
                // Non-clickable check boxes are ignored, so their state never reaches the
                // selection.
                if (!cb.isClickable()) {
                    return;
                }
                User user = (User)obj;
                if (cb.isChecked()) {
                	// Choosing "all" returns at once, with "all" plus anything already selected.
                	if("all".equals(user.getId())){
                		mMapAtUsers.put(user.getId(), user.getName());
                		handleResult();
                	}else if (mMapAtUsers.size() > AppConfig.maxAtCount - 1) {
                		cb.setChecked(false);
                		mToastManager.show(R.string.size_limit);
					}else {
						mMapAtUsers.put(user.getId(), user.getName());
					}
                } else {
                    mMapAtUsers.remove(user.getId());
                }
                updateTextSize();
            }
        }
	}
	
	protected void updateTextSize(){
		// Runs in onResume too, so the label matches the static selection after returning to this
		// screen.
		int size = mMapAtUsers.size();
		if (size == 0) {
			textSize.setTextColor(getResources().getColor(R.color.text_999));
			textSize.setText("已选择:");
			mButtonOK.setBackgroundResource(R.drawable.disable_select);
		}else {
			textSize.setTextColor(getResources().getColor(R.color.blue_text));
			textSize.setText("已选择:" + size + "人");
			mButtonOK.setBackgroundResource(R.drawable.select_choose_ok);
		}
	}
	
	@Override
	public boolean isCheck(Object obj) {
		User user = (User) obj;
		// Adapters call this to draw check state from the map, so selections survive search
		// rebuilds.
		return mMapAtUsers.containsKey(user.getId());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			searchImage.setVisibility(View.GONE);
		}
		// Returning false lets the EditText still handle the touch and take focus.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.selectedSize) {
			SelectedUsersActivity.launch(this, "AtMemberActivity", false, mId);
		}else if (v.getId() == R.id.btnOK) {
			handleResult();
		}else if (v.getId() == R.id.ivClear) {
			// Clearing the text fires onTextChanged, which restores the full list.
			mEditText.setText(null);
		}
	}
	
	protected void handleResult() {
		// With nothing selected, the OK button does nothing.
		if (mMapAtUsers.size()>0) {
			Intent intent = new Intent();
			intent.putExtra("atMap", mMapAtUsers);
			setResult(RESULT_OK, intent);
			finish();
			mMapAtUsers.clear();
		}
	}
	
}
