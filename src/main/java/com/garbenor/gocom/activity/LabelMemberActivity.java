/*
 * Lists the users of one label, grouped under letter headers with a side index, and filters them
 * through a search box. onCreate shows a progress dialog, reads rootId and rootName, wires the
 * views and pushes getlabelusers. A successful non-empty result is copied into groupMember and
 * passed to upDateList. Each text change reruns upDateList over groupMember, which filters by name
 * and hands the matches to buildUserAdapter. Its background thread builds a new section adapter
 * and swaps it in on the UI thread unless a later build has started. Tapping a user row opens that
 * user's detail screen.
 */
package com.garbenor.gocom.activity;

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
import com.garbenor.gocom.activity.message_center.DetailUserActivity;
import com.garbenor.gocom.adapter.AdbSectionAdapter;
import com.garbenor.gocom.adapter.OrgGroupMemberForDelAdapter;
import com.garbenor.gocom.adapter.OrgListAdapter;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.utils.PinyinUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LabelMemberActivity extends GCBaseActivity implements TextWatcher,OrgListAdapter.OnChildViewClickListener,AdapterView.OnItemClickListener,SectionIndexerView.OnSectionListener,View.OnTouchListener,  android.view.View.OnClickListener{

	private String rootId;
	private String rootName;
	private ListView mListView = null;
    /**
     * Holds the full, unfiltered result of the last non-empty getlabelusers event; each search
     * filters from this list.
     */
    List<User> groupMember = new ArrayList<User>();
    RelativeLayout layoutListView;
    LinearLayout error_lay;
    protected SectionIndexerView mSectionIndexerView;
    protected TextView mTextViewLetter;
    protected ImageView ivClear;
    protected RelativeLayout searchImage;
    protected EditText mEditText;
    protected SectionIndexerAdapter mSectionAdapter;
    /**
     * Counts calls to buildUserAdapter, so a worker can tell whether its result is still the
     * newest one before installing it.
     */
    private int mBuildGeneration;
    protected TextView error_tv;
    
	/**
	 * The event is pushed in addListener, after initListView, so every view that the result
	 * handler touches already exists when the result arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCustomProgressDialog("加载中...");
        initIntentData();
        initListView();
		addListener();
		updateTitle();
    }
	public void initIntentData() {
        rootId = getIntent().getStringExtra("rootId");
        rootName = getIntent().getStringExtra("rootName");
    }
	
	public void initListView() {
		    mListView = (ListView) findViewById(R.id.listdepartmember);
		    mListView.setDivider(null);
	        mListView.setOnItemClickListener(this);
	        
	        layoutListView = (RelativeLayout) findViewById(R.id.layoutListView);
	        error_lay = (LinearLayout) findViewById(R.id.error_lay);
			mTextViewLetter = (TextView) findViewById(R.id.tvLetter);
	        error_tv = (TextView) findViewById(R.id.error_tv);
			mSectionIndexerView = (SectionIndexerView) findViewById(R.id.si);
			mSectionIndexerView.setOnSectionListener(this);
			mSectionIndexerView.setTextViewPrompt(mTextViewLetter);
			mSectionAdapter = new SectionIndexerAdapter();
			searchImage = (RelativeLayout) findViewById(R.id.search_image);
			ivClear = (ImageView) findViewById(R.id.ivClear);
			ivClear.setOnClickListener(this);
			mEditText = (EditText) findViewById(R.id.etSearch);
			mEditText.addTextChangedListener(this);
			mEditText.setOnTouchListener(this);
			
	}
	
	public void addListener() {
		addAndManageEventListener(EventCode.getlabelusers);
		// rootId is sent as the event parameter; the reply arrives in onEventRunEnd.
		mEventManager.pushEvent(EventCode.getlabelusers, rootId);
	}
	
	public static void launch(Activity activity, String rootId,String rootName) {
        Intent it = new Intent(activity, LabelMemberActivity.class);
        // CLEAR_TOP reuses an instance of this screen that is already in the task and closes the
        // screens above it, instead of stacking a second copy.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtra("rootId", rootId);
        it.putExtra("rootName", rootName);
        activity.startActivity(it);
    }
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
	}
	
	/**
	 * An empty list is ignored, so the previous members and list stay as they were.
	 */
	public void createGroupMemberView(List<User> userInfoList) {
		if( userInfoList.size() > 0 ){
			groupMember.clear();
			groupMember.addAll(userInfoList);
			upDateList(groupMember);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		int eventCode = evt.getEventCode();
		if( eventCode == EventCode.getlabelusers){
			if( evt.isSuccess() ){
				List<User> userInfoList = (List<User>) evt.getReturnParamAtIndex(0);
				// A null or empty result only dismisses the dialog; the error layout is not shown.
				if( userInfoList != null && userInfoList.size() > 0 ){
					createGroupMemberView(userInfoList);
				}else{
					dissmissCustomProgressDialog();
				}
			}else{
				mToastManager.show("获取标签用户列表失败");
				dissmissCustomProgressDialog();
			}
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button uses the trimmed text, but upDateList filters on the untrimmed text, so
		// a query of only spaces hides the button yet still filters on the spaces.
		if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
			ivClear.setVisibility(View.VISIBLE);
		} else {
			ivClear.setVisibility(View.GONE);
		}
		
		// Rebuilds from the full member list on every keystroke, so deleting characters widens the
		// results again.
		if (groupMember != null) {
			upDateList(groupMember);
		}
	}
    @Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	private void upDateList(Collection<User> users) {
		// The adapter is detached first because buildUserAdapter replaces mSectionAdapter once its
		// worker thread finishes.
		mListView.setAdapter(null);
		mSectionAdapter.clear();
	    // With an empty keyword the full collection is shown; otherwise only users whose name
	    // contains the keyword, compared case-sensitively, are kept.
	    final String keyword = mEditText.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			if( users.size() > 0 ){
				buildUserAdapter(users);
				layoutListView.setVisibility(View.VISIBLE);
				error_lay.setVisibility(View.GONE);
			}else{
				layoutListView.setVisibility(View.GONE);
				error_lay.setVisibility(View.VISIBLE);
				error_tv.setText("没有找到相关的结果");
				// Dismissed here because no build will run to dismiss it on this path.
				dissmissCustomProgressDialog();
			}
		} else {
			Collection<User> select = new ArrayList<User>();
			for (User user : users) {
				if (user.getName().contains(keyword)) {
					select.add(user);
				}
			}
			if( select.size() > 0 ){
				buildUserAdapter(select);
				layoutListView.setVisibility(View.VISIBLE);
				error_lay.setVisibility(View.GONE);
			}else{
				layoutListView.setVisibility(View.GONE);
				error_lay.setVisibility(View.VISIBLE);
				// The message names the keyword, e.g. typing "Li" with no matching names shows
				// that no results were found for "Li".
				error_tv.setText("没有找到与" +keyword+"相关的结果" );
			}

		}

	}
	protected synchronized void buildUserAdapter(final Collection<User> users) {
		// Each call takes a new number, e.g. two quick keystrokes start builds 1 and 2; if build 1
		// finishes after build 2 has started, its result is dropped.
		final int generation = ++mBuildGeneration;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, List<User>> sess_item = new HashMap<String, List<User>>();
					final SectionIndexerAdapter sectionAdapter = new SectionIndexerAdapter();
					final List<String> sections = new LinkedList<String>();
		            for (User user : users) {
		            	// Users with id "all" skip letter grouping and are added as single rows in
		            	// input order, ahead of every letter section, because the sections are
		            	// appended only after this loop.
		            	if (!"all".equals(user.getId())) {
		                    String headWord = PinyinUtils.getFirstSpell(user.getName());
		                    // An empty first spell, or one whose first character is not a letter,
		                    // goes under "#". For example, a name whose spell starts with "7" is
		                    // grouped under "#".
		                    if ("".equals(headWord)) {
		                        headWord = "#";
		                    } else {
		                        if (!Character.isLetter(headWord.charAt(0))) {
		                            headWord = "#";
		                        }
		                    }
		                    List<User> items = sess_item.get(headWord);
		                    if (items == null) {
		                        items = new LinkedList<User>();
		                        sess_item.put(headWord, items);
		                        // sections records each header once, the first time it appears, so
		                        // duplicate headers cannot occur.
		                        sections.add(headWord);
		                    }
		                    user.setHideInfoView(true);
			            	items.add(user);
		            	}else{
		            		user.setHideInfoView(true);
		            		OrgGroupMemberForDelAdapter adapter = new OrgGroupMemberForDelAdapter(
		            				LabelMemberActivity.this, LabelMemberActivity.this);
		                    adapter.addItem(user);
		                    sectionAdapter.addSection( adapter);
		            	}
					}

					// Plain string sort puts "#" before letter headers, since '#' has a lower char
					// code than the ASCII letters.
					Collections.sort(sections);
					for (String section : sections) {
						// Each section gets one header row followed by one single-item row adapter
						// per user, in the order the users were met in the input.
						sectionAdapter.addSection(section, new AdbSectionAdapter(
				                LabelMemberActivity.this, section));
						List<User> items = sess_item.get(section);
						
						for (User user : items) {
			                OrgGroupMemberForDelAdapter adapter = new OrgGroupMemberForDelAdapter(
			                		LabelMemberActivity.this, LabelMemberActivity.this);
			                adapter.addItem(user);
			                sectionAdapter.addSection( adapter);
			            }
					}
					runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                	// A newer build has started since this one began, so its result is
		                	// discarded and the newer build installs the adapter and dismisses the
		                	// dialog.
		                	if (generation != mBuildGeneration) {
		                		return;
		                	}
		                	mSectionAdapter = sectionAdapter;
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

	protected void updateTitle() {
		mTextViewTitle.setText(rootName);

	}

	@Override
	public void onChildViewClicked(OrgListAdapter orgListAdapter, Object key,
			int resId, View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows that are not User objects, such as section headers, are ignored.
		Object item = parent.getItemAtPosition(position);
        if( item != null && item instanceof User) {
        	User user = (User)item;
        	DetailUserActivity.launch(this,user.getId(),user.getName());
        }
	}

	@Override
	public void onSectionSelected(SectionIndexerView sectionIndexerView,
			int section) {
		// Maps the index chosen on the side bar to a row of the currently installed adapter.
		int position = mSectionAdapter.getPositionForSection(section);
	    mListView.setSelection(position);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			searchImage.setVisibility(View.GONE);
		// Returning false lets the EditText still handle the touch, e.g. take focus, after the
		// search icon is hidden.
		return false;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivClear) {
			// Clearing the text fires onTextChanged, which hides the clear button and rebuilds the
			// full list.
			mEditText.setText(null);
		}
		
	}
}
