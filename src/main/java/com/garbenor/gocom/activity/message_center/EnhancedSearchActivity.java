/*
 * Searches contacts, departments, groups, local chat history and local files for a typed keyword,
 * and shows the hits as a stack of one-row sections inside a single ListView. Pressing Enter or
 * picking a history entry pushes an ENHANCED_SEARCH event when the network is up, or runs a
 * local-only search otherwise. The event's result map goes to handleSections, which fills
 * mSectionAdapter on a worker thread and hands it to the list through updateListView on the UI
 * thread. The fields key, map and isSearch are shared by these steps. Recent keywords are kept per
 * local user as a JSON list in shared preferences.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garbenor.adapter.SectionIndexerAdapter;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.DatabaseManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.address_books.DepartmentMemberActivity;
import com.garbenor.gocom.activity.address_books.OrganizationAddressBookActivity;
import com.garbenor.gocom.activity.address_books.UserChooseBaseActivity;
import com.garbenor.gocom.adapter.AdbAdapter;
import com.garbenor.gocom.adapter.AdbDepartAdapter;
import com.garbenor.gocom.adapter.AdbFileAdapter;
import com.garbenor.gocom.adapter.AdbGroupAdapter;
import com.garbenor.gocom.adapter.AdbSearchSectionAdapter;
import com.garbenor.gocom.adapter.AdbUserAdapter;
import com.garbenor.gocom.adapter.ChannelAdapter;
import com.garbenor.gocom.adapter.SearchHistoryItemAdapter;
import com.garbenor.gocom.adapter.SearchHistoryTitleAdapter;
import com.garbenor.gocom.adapter.SearchTipsSectionAdapter;
import com.garbenor.gocom.improtocol.Depart;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.SearchChannel;
import com.garbenor.gocom.improtocol.SearchGroup;
import com.garbenor.gocom.improtocol.SearchUser;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.RcNameId;
import com.garbenor.im.SearchResult;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.EmojiUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.SectionIndexerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Acts as the list's item-click listener, the row adapters' child-view listener and the
 * section-index listener; showInfoDialog, launchDetails, openFile and the check callback used
 * below come from UserChooseBaseActivity.
 */
public class EnhancedSearchActivity extends UserChooseBaseActivity implements AdapterView.OnItemClickListener,AdbAdapter.OnChildViewClickListener,SectionIndexerView.OnSectionListener{

	@BindView(R.id.etSearch)
	EditText etSearch;
	@BindView(R.id.lv)
    ListView mListView;
	@BindView(R.id.ivClear)
	ImageView ivClear;
	@BindView(R.id.ll_search)
	LinearLayout llSearch;
	
	@BindView(R.id.lv_bg)
	LinearLayout mListViewBG;

	@BindView(R.id.ll_noResult)
	LinearLayout mSearchNoResult;
	@BindView(R.id.tv_noResult)
	TextView noResult;
	
	/**
	 * Composite adapter the ListView shows. Every title, result row and "more" entry is added to
	 * it as its own section, in display order, and it is cleared and refilled for each search and
	 * for the idle history view.
	 */
	protected SectionIndexerAdapter mSectionAdapter;
	
	protected InputMethodManager mInputMethodManager;
	
	/**
	 * History title section, recreated by initView whenever stored history is non-empty.
	 */
	protected SearchHistoryTitleAdapter adapter;
	
	/**
	 * Last network result, keyed by section name ("user", "depart", "group", "member"); set to
	 * null at the start of each Enter search so an old result is not reused.
	 */
	protected Map<String, List> map;

	/**
	 * Current trimmed query. Each text change rewrites it, and the builders that run on the worker
	 * thread read it for filtering and highlighting, so it has to hold the query before a search
	 * starts.
	 */
	private String key = "";
	
	/**
	 * Number of distinct chat sessions that matched in the last getChatHistory run; handed to
	 * SearchMoreActivity when a section asks for more.
	 */
	private int chatHistoryItemCount;

	/**
	 * Set when a search starts and cleared in updateListView; while it is true, handleSections and
	 * searchLocalContent return at once, so two builds never fill mSectionAdapter together.
	 */
	boolean isSearch = false;
	
	/**
	 * Message codes for handler. onCreate posts SHOWINPUTMETHOD; the section adapters receive
	 * handler, so they can post the others.
	 */
	private static final int SHOWINPUTMETHOD = 1;
	
	private static final int SEARCHTYPE = 2;
	
	private static final int CLEARSEARCHHISTORY = 3;
	
	private static final int CLICKSEARCHHISORY = 4;

	/** 默认 连续点击间隔 */
    public final static int MIN_CLICK_DELAY_TIME = 1000;
	
	/**
	 * Time of the last accepted network search. A new one is pushed only when more than
	 * MIN_CLICK_DELAY_TIME (1000 ms) has passed, e.g. a second Enter 400 ms after the first is
	 * ignored.
	 */
	private long lastClickTime = 0;	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding needs the layout's views, so it runs after super.onCreate.
		ButterKnife.bind(this);
		mSectionAdapter =  new SectionIndexerAdapter();
		mListView.setOnItemClickListener(this);
		// Results of both events come back through onEventRunEnd.
		addAndManageEventListener(EventCode.ENHANCED_SEARCH);
		addAndManageEventListener(EventCode.UPDATE_SEARCH_RESULT);
		mInputMethodManager = (InputMethodManager) etSearch.getContext().getSystemService(INPUT_METHOD_SERVICE);
		// The soft keyboard is requested half a second later through handler, after the window has
		// had time to take focus.
		handler.sendEmptyMessageDelayed(SHOWINPUTMETHOD, 500);
		mListView.setDivider(null);
		// Builds the idle screen: tips section plus the stored history.
		initView();
		CommonUtils.goAlpha(mListViewBG);
		mListViewBG.setVisibility(View.VISIBLE);
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				// Key events are not filtered by action, so one Enter press can reach this branch
				// as both a down and an up event; the time check below keeps the second from
				// pushing another network search.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					key = etSearch.getText().toString().trim();
					// Empty or emoji-containing queries start nothing; returning false lets the
					// key event continue.
					if(TextUtils.isEmpty(key) || EmojiUtils.isContainsEmoji(key))
						return false;
					mInputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					map = null;
					// Online: network search, throttled. Offline: local chat history and files
					// only, with a warning toast.
					if (SystemUtils.isNetworkAvailable(EnhancedSearchActivity.this)){
						long currentTime = Calendar.getInstance().getTimeInMillis();	
						if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {	
							lastClickTime = currentTime;			
							//上网搜索
							showCustomProgressDialog();
							mEventManager.pushEvent(EventCode.ENHANCED_SEARCH,key);
						}
					}else{
						//本地搜索
						searchLocalContent();
						mToastManager.show("网络异常 搜索可能不完整");
					}
					// The keyword is stored in both branches, also when the throttle skipped the
					// search; saveHistoryList moves a repeated keyword to the front instead of
					// adding it twice.
					saveHistoryList(key);
				}
				return false;
			}
		});
	}
	
	/**
	 * Rebuilds the idle view from scratch. The adapter is detached before the sections are cleared
	 * and reattached only after all of them are added, so the list never shows a half-built
	 * adapter.
	 */
	private void initView() {
		mSectionAdapter.clear();
		mListView.setAdapter(null);
			SearchTipsSectionAdapter headSectionAdapter = new SearchTipsSectionAdapter(this,this);
			headSectionAdapter.setVisible(true);
			mSectionAdapter.addSection(headSectionAdapter);
		// getHistoryList can return null when nothing usable is stored, hence the null check.
		List<String> history = getHistoryList();
		if(history!=null&&history.size()>0){
			// Background colour follows whether history rows are shown.
			llSearch.setBackgroundColor(getResources().getColor(R.color.grp_settings));
			adapter = new SearchHistoryTitleAdapter(this,handler);
			mSectionAdapter.addSection(adapter);
			for(int i =0;i<history.size();i++){
				SearchHistoryItemAdapter itemadapter=null;
				// The last history entry is built with true and the others with false, so the
				// final row is marked apart from the rest.
				if(i == history.size() -1){
					itemadapter = new SearchHistoryItemAdapter(this,history.get(i),handler,true);
				}else{
					itemadapter = new SearchHistoryItemAdapter(this,history.get(i),handler,false);
				}
				mSectionAdapter.addSection(itemadapter);
			}
		}else{
			llSearch.setBackgroundColor(getResources().getColor(R.color.white));
		}
		mListView.setAdapter(mSectionAdapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Static flags set by other screens. isClose closes this screen too; isFromType rebuilds
		// the idle view. Each flag is reset here so it takes effect only once.
		if (com.garbenor.gocom.activity.message_center.SearchMoreActivity.isClose) {
			com.garbenor.gocom.activity.message_center.SearchMoreActivity.isClose = false;
			finish();
		}
		if (SearchTypeActivity.isFromType) {
			initView();
			SearchTypeActivity.isFromType = false;
		}

	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton =true;
		baseAttribute.mTitleTextStringId = R.string.search;
	}
	@OnClick({R.id.btnCancel,R.id.ivClear})
	protected void click(View v){
		// Cancel finishes; clear empties the box, and the resulting text change also keeps the
		// clear icon hidden.
		if(v.getId()==R.id.btnCancel){
			finish();
		}else if(v.getId()==R.id.ivClear){
			ivClear.setVisibility(View.GONE);
			etSearch.setText("");
		}
	}
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Focus must be enabled and requested before showSoftInput, otherwise the keyboard
			// does not open for the field.
			if(msg.what==SHOWINPUTMETHOD){
				etSearch.setFocusable(true);
				etSearch.setFocusableInTouchMode(true);
				etSearch.requestFocus();
				mInputMethodManager.showSoftInput(etSearch, 0);
			}else if(msg.what==SEARCHTYPE){
				// msg.obj must be a String; it is passed on with the current key and chat session
				// count.
				String keyword =(String)msg.obj;
				SearchMoreActivity.launch(EnhancedSearchActivity.this, keyword, key, chatHistoryItemCount);
			}else if(msg.what==CLEARSEARCHHISTORY){
				// Writing an empty value drops all history for this user, so the rebuilt view
				// shows only the tips section.
				SharedPreferenceManager.putSPValue(GCApplication.getLocalUser()+"search_history","");
				initView();
			}else if(msg.what==CLICKSEARCHHISORY){
				// Same flow as Enter, but without its empty and emoji checks. setText fires
				// onTextChanged, which rewrites key with the trimmed box text before the search
				// below reads it.
				key = (String) msg.obj;
				etSearch.setText(key);
				etSearch.setSelection(key.length());
				if (SystemUtils.isNetworkAvailable(EnhancedSearchActivity.this)){
					long currentTime = Calendar.getInstance().getTimeInMillis();	
					if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {	
						lastClickTime = currentTime;	
						//上网搜索
						showCustomProgressDialog();
						mEventManager.pushEvent(EventCode.ENHANCED_SEARCH,key);
					}
					
				}else{
					//本地搜索
					searchLocalContent();
					mToastManager.show("网络异常 搜索可能不完整");
				}
				saveHistoryList(key);
			}
		};
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Rows without an item are ignored; the rest are dispatched on the item's class.
		Object obj = parent.getItemAtPosition(position);
		if(obj==null)
			return;
		if(obj instanceof Departmember){
			Departmember departmember = (Departmember)obj;
			boolean isUser = departmember.isUser();
			// A member that is a user opens the user handling of the base class; any other member
			// opens its department member list.
			if(isUser){
				handleUserItemClick(departmember,departmember.getId(),departmember.getName());
			}else{
				DepartmentMemberActivity.launch(this, departmember.getId(), departmember);
			}
		}else
		if (obj instanceof User) {
			User u = (User) obj;
			// Plain contacts open the chat directly. A search hit with exactly one matching
			// message opens the chat at that message; a hit with several opens
			// SearchDetailActivity with the type string "user", "group" or "channel" and the
			// current key.
			if(!u.isFromSearch()){
				SingleChatActivity.launch(this, u.getId(), u.getName());
			}else{
				if(u.isOnlyOne()){
					SingleChatActivity.launch(this, u.getId(), u.getName(),u.getPosition(),u.getSearchAllMsgCount(),true,u.getSearchMsgId(),u.getSid());
				}else{
					SearchDetailActivity.launch(this, u.getId(), u.getName(), "user", u.getSearchCount(),key,u.getSid());
				}
			}
		} else if (obj instanceof Group) {
			Group g = (Group) obj;
			if(!g.isFromSearch()){
				GroupChatActivity.launch(this, g.getId(), g.getName());
			}else{
				if(g.isOnlyOne()){
					GroupChatActivity.launch(this, g.getId(), g.getName(),g.getPosition(),g.getSearchAllMsgCount(),true,g.getSearchMsgId(),g.getSid());
				}else{
					SearchDetailActivity.launch(this, g.getId(), g.getName(),"group", g.getSearchCount(),key,g.getSid());
				}
			}
		}else if (obj instanceof SearchChannel){
			SearchChannel channel = (SearchChannel) obj;
			if(channel.isOnlyOne()){
				ChannelChatActivity.launch(this, channel.getId(), channel.getName(),channel.getPosition(),channel.getSearchAllMsgCount(),true,channel.getSearchMsgId(),true,channel.getSid());
			}else{
				SearchDetailActivity.launch(this, channel.getId(), channel.getName(), "channel", channel.getSearchCount(),key,channel.getSid());
			}
			
		}else if(obj instanceof FileItem){
			FileItem item = (FileItem) obj;
			// File type 3 is opened as "jpg" and 4 as "mp4"; any other type takes the extension
			// from the file name, e.g. "plan.docx" gives the extension FileHelper returns for that
			// name.
			if (item.getFileType() == 3) {
				openFile(item.getPath(), "jpg", false, "");
			} else if (item.getFileType() == 4) {
				openFile(item.getPath(), "mp4", false, "");
			} else {
				openFile(item.getPath(), FileHelper.getFileExt(item.getName(), ""), false, item.getName());
			}
		}else if(obj instanceof Depart){
			Depart depar = (Depart) obj;
			// The department is wrapped in a Departmember because the address book screen is given
			// that type under the "depart" extra.
			Departmember departmember = new Departmember(depar.getId(), depar.getName(), depar.getDomain(), depar.getMemo(), depar.getFullpath());
			Intent intent = new Intent(this, OrganizationAddressBookActivity.class);
			intent.putExtra("chooseType", 0);
			intent.putExtra("depart", departmember);
			intent.putExtra("isFromSearch", true);
			startActivity(intent);
			return;
		}
	}
	/**
	 * 保存搜索历史
	 * @param key
	 */
	protected void saveHistoryList(String key){
		// Loads the stored list, puts key at the front and keeps at most ten entries. Example: ten
		// stored entries plus a new "k" give eleven, and the last one is dropped; saving an entry
		// already in the list moves it to the front and the size stays the same. A stored list
		// longer than ten entries is written back unchanged.
		ArrayList<String> list = new ArrayList<String>();
		String jsonstr = (String)SharedPreferenceManager.getSPValue(GCApplication.getLocalUser()+"search_history", "", "");
		ArrayList<String> list1 = (ArrayList<String>)(new Gson()).fromJson(jsonstr,new TypeToken<ArrayList<String>>(){}.getType());
		if(list1!=null){
			list.addAll(list1);
		}
		// The existing copy is removed first so the keyword appears only once.
		if(list.size() <=10){
			if(list.contains(key)){
				list.remove(key);
			}
			list.add(0, key);
		}
		
		if(list.size()==11){
			ArrayList<String> subList = new ArrayList<String>();
			subList.addAll(list);
			// remove(Object) deletes the first entry equal to the last one, which is the last
			// entry itself while the list has no duplicates.
			list.remove(subList.get(subList.size()-1));
		}
		
		SharedPreferenceManager.putSPValue(GCApplication.getLocalUser()+"search_history",new Gson().toJson(list));
	}
	/**
	 * 获取历史记录列表
	 * @return
	 */
	protected List<String> getHistoryList(){
		// The history is stored as a JSON string array under the local user's id plus
		// "search_history"; Gson turns it back into a list, which can be null.
		String jsonstr = (String)SharedPreferenceManager.getSPValue(GCApplication.getLocalUser()+"search_history", "", "");
		ArrayList<String> list = (ArrayList<String>)(new Gson()).fromJson(jsonstr,new TypeToken<ArrayList<String>>(){}.getType());
		return list;
	}
	
	@Override
	public void onChildViewClicked(Object tag, int viewId, View view) {
		// Only the info icon is handled: users and departments get the info dialog, any other tag
		// goes to launchDetails.
		if(viewId == R.id.ivInfo){
			if(tag instanceof User){
				showInfoDialog(this, tag);
			}else 
			
			if(tag instanceof Depart) {
				showInfoDialog(this, tag);
			}else{
					launchDetails(tag);
			}
		}
	}

	@Override
	public void onSectionSelected(SectionIndexerView sectionndexerView,
			int sectionIndex) {
		// Maps the index picked in the side index to the first list position of that section.
		int location = mSectionAdapter.getPositionForSection(sectionIndex);
    	mListView.setSelection(location);
	}
	
	@OnTextChanged(value=R.id.etSearch,callback=OnTextChanged.Callback.TEXT_CHANGED)
	protected void onTextChanged(CharSequence s, int start, int before, int count) {
		// key follows every edit; the clear icon appears only for non-empty, emoji-free text.
		key = etSearch.getText().toString().trim();
		if(!TextUtils.isEmpty(key)&&!EmojiUtils.isContainsEmoji(key))
			ivClear.setVisibility(View.VISIBLE);
		else
			ivClear.setVisibility(View.GONE);
	}
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		int eventCode = evt.getEventCode();
		// The progress dialog is closed first; handleSections opens its own for the build.
		if (eventCode == EventCode.ENHANCED_SEARCH) {
			dissmissCustomProgressDialog();
			if (evt.isSuccess()) {
				// Index 0 of the event result holds the section map that handleSections reads.
				map = (Map<String, List>) evt.getReturnParamAtIndex(0);
				if (map != null) {
					List<SearchUser> allusers = map.get("user");
					//初次解析数据用于展示
					handleSections(map);
				}
			} else {
				//本地搜索
				searchLocalContent();
				mToastManager.show("网络异常 搜索可能不完整");
			}
		} else if (eventCode == EventCode.UPDATE_SEARCH_RESULT) {
			if(map==null||map.size()==0)
				return;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	public void handleSections(final Map<String, List> map) {
		// Ignored while another build runs; updateListView clears the flag.
		if(isSearch)
			return;
		isSearch = true;
		showCustomProgressDialog();
		mListView.setAdapter(null);
		mSectionAdapter.clear();
		llSearch.setBackgroundColor(getResources().getColor(R.color.grp_settings));
		// The sections are appended in this order, which is also the order on screen: chat
		// history, users, departments, groups, files. updateListView must come last because it
		// shows the finished adapter.
		new Thread(new Runnable() {
			
			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			@Override
			public void run() {
				getChatHistory();
				getUsers(map);
				getDepartment(map);
				getGrps(map);
				getFile();
				updateListView();
			}
		}).start();
	}
	//本地搜索
	protected void searchLocalContent() {
		// Local variant of handleSections: only chat history and files, which need no network map.
		if(isSearch)
			return;
		isSearch = true;
		showCustomProgressDialog();				
		mListView.setAdapter(null);
		mSectionAdapter.clear();
		llSearch.setBackgroundColor(getResources().getColor(R.color.grp_settings));
		new Thread(new Runnable() {
			
			@RequiresApi(api = Build.VERSION_CODES.KITKAT)
			@Override
			public void run() {
				getChatHistory();
				getFile();
				updateListView();
			}
		}).start();
		
	}
		
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void updateListView() {
		// The flag is cleared before the UI update is posted, so a new search may start as soon as
		// the worker thread is done.
		isSearch = false;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try{
				dissmissCustomProgressDialog();
				// A count of exactly one is treated as no result: getChatHistory always adds its
				// title section, even when it hides it for lack of matches.
				if (mSectionAdapter.getCount() ==1){
					mListView.setVisibility(View.GONE);
					mSearchNoResult.setVisibility(View.VISIBLE);
					//展示无结果提示
					showNoresultTips(key);
				}else{
					mListView.setVisibility(View.VISIBLE);
					mSearchNoResult.setVisibility(View.GONE);
					mListView.setAdapter(mSectionAdapter);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			}
		});
	}
	
	public void showNoresultTips(String key){
		// Long queries are cut for display: a 130-character key shows its first 100 characters
		// followed by "...".
		if (key.length() >100) {
			key = key.substring(0, 100)+"...";
		}
		noResult.setText("没有找到与"+"\""+key+"\"相关的结果");
	}
	
	private void getFile() {
		ArrayList<FileItem> allList = new ArrayList<FileItem>();
		// The event fills allList with all local file entries before it returns, so filtering can
		// follow directly.
		mEventManager.runEvent(EventCode.DB_ReadFolder, allList);
		List<FileItem> searchList = filterFileName(allList, key);
		if (searchList != null && searchList.size() > 0) {
			int i = 0;
			AdbSearchSectionAdapter adapter = new AdbSearchSectionAdapter(this, getString( R.string.file),handler,true);
			adapter.setVisible(true);
			mSectionAdapter.addSection(adapter);
			for (FileItem item : searchList) {
				// Up to three file rows are added; a fourth match adds a "more" section instead
				// and stops. Five matches give three rows plus "more"; exactly three give no
				// "more".
				if (i<3) {
					creatFileAdapter(item, key);
					i++;
				}else{
					AdbSearchSectionAdapter adapter1 = new AdbSearchSectionAdapter(this, getString(R.string.search_more),true,handler ,getString(R.string.file));
					adapter1.setVisible(true);
					mSectionAdapter.addSection(adapter1);
					return;
				}
			}
		}
	}

	/**
	 * Case-insensitive name filter. An empty key returns null, which getFile checks. With spaces,
	 * each term must appear somewhere in the name: "q3 report" keeps "Q3_Sales_Report.pdf" but not
	 * "report.pdf". Without spaces it is a single substring test.
	 */
	public List<FileItem> filterFileName(List<FileItem> list, String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		List<FileItem> newList = new ArrayList<FileItem>();
		// Splitting on single spaces can yield empty terms for doubled spaces; an empty term is
		// contained in every name, so it does not reject anything.
		if (key.contains(" ")) {
			String[] keys = key.split(" ");

			for (FileItem item : list) {
				boolean isFiltered = false;
				for (String k : keys) {
					if (item.getName().toLowerCase().contains(k.toLowerCase())) {
						isFiltered = true;
					} else {
						isFiltered = false;
						break;
					}
				}

				if (isFiltered && !newList.contains(item)) {
					newList.add(item);
				}
			}
		} else {
			for (FileItem item : list) {
				if (item.getName().toLowerCase().contains(key.toLowerCase())) {
					newList.add(item);
				}
			}
		}
		return newList;
	}

	public void getUsers(Map<String, List> map){
		if (map != null) {
			// Users come as SearchUser items and are copied into User objects for the row adapter.
			// getSearchRestult picks the field text shown under each name.
			List<SearchUser> allusers = map.get("user");
			if(allusers!=null&&allusers.size()>0){
				AdbSearchSectionAdapter adapter = new AdbSearchSectionAdapter(this, getString(R.string.user_tip),handler,true);
				adapter.setVisible(true);
				mSectionAdapter.addSection(adapter);
				// More than three users: three rows with dividers plus a "more" section. Otherwise
				// all rows, and only the last one is built without a divider.
				if(allusers.size()>3){
					for(int i=0;i<3;i++){
						String result = getSearchRestult(allusers.get(i), key);
						User user = new User(allusers.get(i).getuId(), allusers.get(i).getuName(), allusers.get(i).getUserType());
						user.setDuty(allusers.get(i).getDuty());
						user.setDept(allusers.get(i).getDept());
						user.setFullpath(allusers.get(i).getFullpath());
						creatUserAdapter(user, null, 0, result, 0, true,true);
					}
					AdbSearchSectionAdapter adapter1 = new AdbSearchSectionAdapter(this, getString(R.string.search_more),true,handler,getString(R.string.user_tip));
					adapter1.setVisible(true);
					mSectionAdapter.addSection(adapter1);
				}else{
					for(int i =0;i<allusers.size();i++){
						String result = getSearchRestult(allusers.get(i), key);
						User user = new User(allusers.get(i).getuId(), allusers.get(i).getuName(), allusers.get(i).getUserType());
						user.setDuty(allusers.get(i).getDuty());
						user.setDept(allusers.get(i).getDept());
						user.setFullpath(allusers.get(i).getFullpath());
						if(i == allusers.size()-1){
							creatUserAdapter(user, null, 0, result, 0, false,true);
						}else{
							creatUserAdapter(user, null, 0, result, 0, true,true);
						}
					}
				}
			}
		}
	}
	
	public void getGrps(Map<String, List> map) {
		if (map != null) {
			List<SearchGroup> allGroups = map.get("group");
			// The "member" list is given to every group row; each group row is rendered with it.
			List<User> allmemers = map.get("member");
			if(allGroups!=null&&allGroups.size()>0){
				AdbSearchSectionAdapter adapter = new AdbSearchSectionAdapter(this, getString(R.string.enhanced_group),handler,true);
				adapter.setVisible(true);
				mSectionAdapter.addSection(adapter);
				if(allGroups.size()>3){
					for(int i=0;i<3;i++){
						// Group names may arrive with "&amp;", which is turned back into "&" for
						// display.
						Group group = new Group(allGroups.get(i).getgId(), allGroups.get(i).getgName().replace("&amp;", "&"));
						// The boolean big-group flag is stored on Group as the string "1" or "0".
						group.setIsBig(allGroups.get(i).getIsBig()?"1":"0");
						creatGroupAdapter(group, "", 0,0, true,allmemers);
					}
					AdbSearchSectionAdapter adapter1 = new AdbSearchSectionAdapter(this, getString(R.string.search_more),true,handler,getString(R.string.enhanced_group));
					adapter1.setVisible(true);
					mSectionAdapter.addSection(adapter1);
				}else{
					for(int i=0;i<allGroups.size();i++){
						Group group = new Group(allGroups.get(i).getgId(), allGroups.get(i).getgName().replace("&amp;", "&"));
						group.setIsBig(allGroups.get(i).getIsBig()?"1":"0");
						if(i == allGroups.size()-1){
							creatGroupAdapter(group, "", 0,0, false,allmemers);
						}else{
							creatGroupAdapter(group, "", 0,0, true,allmemers);
						}
					}
				}
			}
		}
	}
	/**
	 * Searches the message tables of all recent-chat sessions. The chat history title section is
	 * added first in every case and hidden again when nothing matches. Each matching session
	 * yields at most one result row, the first three of them are shown, and a "more" section
	 * follows when more than three sessions matched.
	 */
	public void getChatHistory(){
		List<RcNameId> sessionids = null;
		List<String> otherId = null;
		StringBuffer where = null;
		ArrayList<SearchResult> list = null;
		SearchResult searchresult = null;
		int messcount = 0;
		SQLiteDatabase db = null;
		AdbSearchSectionAdapter adapter = new AdbSearchSectionAdapter(this, getString(R.string.chat_history),handler,true);
		adapter.setVisible(true);
		mSectionAdapter.addSection(adapter);
		int messagecount = 0;
		try {
			// The message tables live in the encrypted database opened through DatabaseManager.
			db = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
			sessionids = getChatIds(db);
			// No sessions: the title is hidden and nothing else is added.
			if(sessionids.size()<=0){
				adapter.setVisible(false);
				return ;
			}
			where = new StringBuffer();
			List<String> whereArgs = new ArrayList<String>();
			// Each space-separated term adds its own LIKE test, all joined with and. "foo bar"
			// gives two "message_content like ?" clauses with "%foo%" and "%bar%", then the
			// msgtype test; a single term gives one clause. Deleted messages (message_isdelete
			// other than null or 0) are excluded in both cases.
			if(!TextUtils.isEmpty(key) && key.contains(" ")){
				String[] keys = key.split(" ");
				for (String k : keys) {
					where.append("message_content like ? and ");
					whereArgs.add("%"+k+"%");
				}
				where.append("message_msgtype == 1 ");
			}else{
				where.append("message_content like ? and message_msgtype == 1 ");
				whereArgs.add("%"+key+"%");
			}
			where.append(" and ( message_isdelete IS NULL or message_isdelete"+"=="+0+" )");
			otherId = new ArrayList<String>();
			list = new ArrayList<SearchResult>();
			
			for(int i=0;i<sessionids.size();i++){
				// Each session's messages are in a table named after its session id; the quotes
				// let that id be used as a table name.
				String sid = sessionids.get(i).getSid();
				Cursor cursor =null;
				searchresult = null;
				try {
					// Errors are caught per session, so a missing or broken table skips only that
					// session.
					cursor = db.query("'"+sid+"'", new String[]{"message_sid","message_content","message_msgid","message_sendtime","message_msgtype"}, where.toString(), whereArgs.toArray(new String[whereArgs.size()]), null, null, null, null);
					if (cursor != null) {
						// messcount starts at the row count and drops by one for every row that
						// fails the re-check below, which leaves the session's number of matching
						// messages; it becomes the result's total count after the loop.
						messcount = cursor.getCount();
						while (cursor.moveToNext()) {
							String serverid = cursor.getString(cursor.getColumnIndex("message_sid"));
							String content = cursor.getString(cursor.getColumnIndex("message_content"));
							String msgid = cursor.getString(cursor.getColumnIndex("message_msgid"));
							long sendtime= cursor.getLong(cursor.getColumnIndex("message_sendtime"));
							List<String> contentList = new ArrayList<String>();
							// Reply messages are stored as JSON; their inner text is searched and
							// shown instead of the raw JSON.
							if (TextViewLeftProvider.isGoodJson(content)) {
								ReplyModel replyModel = new Gson().fromJson(content , ReplyModel.class);
								if (!TextUtils.isEmpty(replyModel.getContent())){
									content = replyModel.getContent();
								}
							}
							// Text from the separator marker onward is dropped before matching and
							// display.
							if (content.contains("!*~*!")) {
								content = content.substring(0,content.indexOf("!*~*!"));
							}
							//校验次content是否符合本次查询
							String[] keys = key.split(" ");
							boolean isright= true;
							for (String k : keys) {
								if(content.toLowerCase().contains(k.toLowerCase())){
									isright = true;
								}else{
									isright = false;
									break;
								}
							}
							if(!isright){
								messcount--;
								continue;
							}
							
							// 1:单聊 2:群聊 10:频道
							int type = sessionids.get(i).getType();
							if(!(type == 1 || type == 2 || type == 10 )){
								continue;
							}
							// otherId collects the ids of sessions that already have a match, so
							// each session contributes at most one result row. The check is an
							// exact match against the collected ids.
							if(otherId.contains(sessionids.get(i).getId())){
								continue;
							}
							// Only the first three matching sessions get a result object, but
							// messagecount keeps counting sessions past three so the "more" entry
							// and chatHistoryItemCount reflect the full number. Sessions come
							// newest first from getChatIds.
							if(messagecount<3){
								searchresult = new SearchResult();
								searchresult.setType(sessionids.get(i).getType());
								searchresult.setAllMsgCount(contentList.size());
								searchresult.setMsgId(msgid);
								searchresult.setUserName(sessionids.get(i).getName());
								searchresult.setUserId(sessionids.get(i).getId());
								searchresult.setTime(sendtime);
								searchresult.setSid(serverid);
								searchresult.setContent(content);
								list.add(searchresult);
							}
							messagecount++;
							otherId.add(sessionids.get(i).getId());
							
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
				// searchresult is reset per session, so only a session that got a result row
				// receives its count.
				if(null!=searchresult)
					searchresult.setTotalCount(messcount);
			}
		if(list.size()>0){
			creatAdapter(list);
		}
		// Example: five sessions match, so three rows are shown, a "more" section is added and
		// chatHistoryItemCount becomes 5.
		this.chatHistoryItemCount = messagecount;
		if(messagecount > 3){
			AdbSearchSectionAdapter adapter1 = new AdbSearchSectionAdapter(this,getString(R.string.search_more),true,handler,getString(R.string.chat_history));
			adapter1.setVisible(true);
			mSectionAdapter.addSection(adapter1);
		}
		if(messagecount == 0){
			adapter.setVisible(false);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**展示部门搜索结果
	 * @param map
	 */
	public void getDepartment(Map<String, List> map) {
		if (map != null) {
			List<Depart> alldeparts = map.get("depart");
			if(alldeparts!=null&&alldeparts.size()>0){
				// The full department list replaces the contents of GCApplication.deperts, while
				// only the first three rows are shown here; onDestroy clears it again.
				GCApplication.deperts.clear();
				GCApplication.deperts.addAll(alldeparts);
				AdbSearchSectionAdapter adapter = new AdbSearchSectionAdapter(this, getString(R.string.depart_tip),handler,true);
				adapter.setVisible(true);
				mSectionAdapter.addSection(adapter);
				// Same row rule as users: three rows plus "more" above three departments,
				// otherwise all rows with no divider after the last.
				if(alldeparts.size()>3){
					for(int i=0;i<3;i++){
						createDepartAdapter(alldeparts.get(i), key, true);
					}
					AdbSearchSectionAdapter adapter1 = new AdbSearchSectionAdapter(this, getString( R.string.search_more),true,handler ,getString(R.string.depart_tip));
					adapter1.setVisible(true);
					mSectionAdapter.addSection(adapter1);
				}else{
					for(int i=0;i<alldeparts.size();i++){
						if(i == alldeparts.size()-1){
							createDepartAdapter(alldeparts.get(i), key, false);
						}else{
							createDepartAdapter(alldeparts.get(i), key, true);
						}
					}
				}
			}
		}
	}
	
	protected void creatAdapter(ArrayList<SearchResult> searchlist) {
		// Newest message first; equal times keep their order because Collections.sort is stable.
		Collections.sort(searchlist,new Comparator<SearchResult>() {
			@Override
			public int compare(SearchResult s1, SearchResult s2) {
				if(s1.getTime()>s2.getTime()){
					return -1;
				}else if(s1.getTime()==s2.getTime()){
					return 0;
				}else{
					return 1;
				}
			}
		});
		for(SearchResult result : searchlist){
			// Type 1 becomes a user row, 2 a group row and 10 a channel row; other types were
			// already skipped in getChatHistory.
			if (result.getType() == 1) {
				User user = new User(result.getUserId(), result.getUserName(), true,result.getTotalCount());
				user.setSid(result.getSid());
				// A single match shows the message text and time and is flagged so onItemClick
				// opens the chat at that message; several matches show only the count, e.g. 4, and
				// open SearchDetailActivity.
				if(result.getTotalCount() == 1){
					user.setIsOnlyOne(true);
					user.setPosition(result.getPosition());
					user.setSearchAllMsgCount(result.getAllMsgCount());
					user.setSearchMsgId(result.getMsgId());
					creatUserAdapter(user,result.getContent(),key,result.getTime());
				}else{
					creatUserAdapter(user, null, 0, null, result.getTotalCount(), true,false);
				}
			} else if (result.getType() == 2) {
				Group group = new Group(result.getUserId(),result.getUserName(),true,result.getTotalCount());
				group.setSid(result.getSid());
				if(result.getTotalCount() == 1){
					group.setIsOnlyOne(true);
					group.setPosition(result.getPosition());
					group.setSearchAllMsgCount(result.getAllMsgCount());
					group.setSearchMsgId(result.getMsgId());
					creatGroupAdapter(group,result.getContent(),key,result.getTime());
				}else{
					creatGroupAdapter(group,null, 0,result.getTotalCount(), true,null);
				}
			}else if (result.getType() == 10) {
				SearchChannel channel = new SearchChannel(result.getUserId(), result.getUserName(), true, result.getTotalCount());
				channel.setSid(result.getSid());
				if(result.getTotalCount() == 1){
					channel.setIsOnlyOne(true);
					channel.setPosition(result.getPosition());
					channel.setSearchAllMsgCount(result.getAllMsgCount());
					channel.setSearchMsgId(result.getMsgId());
					creatChannelAdapter(channel, result.getContent(), key, result.getTime());
				}else{
					creatChannelAdapter(channel,  null, key,0, result.getTotalCount());
				}
			}
		}
	}
	
	/**
	 * Appends every message id in the session's table to ids, in database order; errors leave ids
	 * with what was read so far.
	 */
	protected void getAllids(String sid,SQLiteDatabase db,ArrayList<String> ids) {
			Cursor cursor = null;
			try {
				cursor = db.query("'"+sid+"'", new String[]{"message_msgid"}, null,null, null, null, null);
				if (cursor == null) {
					return;
				}
				while (cursor.moveToNext()) {
					String msgids = cursor.getString(cursor.getColumnIndex("message_msgid"));
					ids.add(msgids);
				}
			

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		
	}
	
	/**
	 * Lists the recent-chat sessions, most recently updated first, as id, name, type and session
	 * id. Returns an empty list when the table does not exist; the "channelfold" and
	 * "systemnotify" entries are skipped so they never take part in the search.
	 */
	public List<RcNameId> getChatIds(SQLiteDatabase db) {
		List<RcNameId> sessionlist = new ArrayList<RcNameId>();
		if (!tabbleIsExist("session_recentchat", db)) {
			return sessionlist;
		}
			Cursor cursor = null;
			String[] columns ;
			String sqlSelection;
			columns = new String[] { "session_id", "session_userid", "session_name","session_activity_type"};
			sqlSelection = null;
			try {
				cursor = db.query("session_recentchat", columns, sqlSelection,null, null,null, "session_updatetime DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String id = cursor.getString(cursor.getColumnIndex("session_userid"));
						String name = cursor.getString(cursor.getColumnIndex("session_name"));
						int type = cursor.getInt(cursor.getColumnIndex("session_activity_type"));
						String sid = cursor.getString(cursor.getColumnIndex("session_id"));
						if (id.equals("channelfold")) {
							continue;
						}
						if("systemnotify".equals(id)){
							continue;
						}
						RcNameId rcNameId = new RcNameId();
						rcNameId.setId(id);
						rcNameId.setName(name);
						rcNameId.setType(type);
						rcNameId.setSid(sid);
						sessionlist.add(rcNameId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		
		return sessionlist;
	}
	
	/**
	 * Picks the contact field text shown under a user hit. With several terms, the first of id,
	 * mobile, email and telephone that contains all terms is returned in lower case. With one
	 * term, id, param1, mobile, email and telephone are tried in that order and the original text
	 * is returned. A matching mobile number is shown as "****" when isopen is "false". Returns
	 * null when no field matches.
	 */
	protected String getSearchRestult(SearchUser user, String searchkey) {
		String isopen = user.getIsopen();
		String result = null;
		if (searchkey.contains(" ")) {
			List<String> fields = new ArrayList<String>();
			if (user != null) {
				if (user.getId() != null) fields.add(user.getId().toLowerCase());
				if (user.getMobile() != null) fields.add(user.getMobile().toLowerCase());
				if (user.getEmail() != null) fields.add(user.getEmail().toLowerCase());
				if (user.getTelphone() != null) fields.add(user.getTelphone().toLowerCase());
			}
			String[] keys = searchkey.split(" ");
			//取第一个包含全部关键字的字段
			for (String field : fields) {
				boolean matched = false;
				for (String k : keys) {
					if (field.contains(k.toLowerCase())) {
						matched = true;
					} else {
						matched = false;
						break;
					}
				}
				if (matched) {
					result = field;
					break;
				}
			}
			//未公开的手机号不显示
			if (result != null && user.getMobile() != null && result.equals(user.getMobile().toLowerCase()) && "false".equals(isopen)) {
				return "****";
			}
			return result;
		}
		if (user.getId() != null && user.getId().toLowerCase().contains(searchkey.toLowerCase())) {
			return user.getId();
		}
		if (user.getParam1() != null && user.getParam1().toLowerCase().contains(searchkey.toLowerCase())) {
			return user.getParam1();
		}
		if (user.getMobile() != null && user.getMobile().toLowerCase().contains(searchkey.toLowerCase())) {
			if ("false".equals(isopen)) {
				return "****";
			}
			return user.getMobile();
		}
		if (user.getEmail() != null && user.getEmail().toLowerCase().contains(searchkey.toLowerCase())) {
			return user.getEmail();
		}
		if (user.getTelphone() != null && user.getTelphone().toLowerCase().contains(searchkey.toLowerCase())) {
			return user.getTelphone();
		}
		return null;
	}
	
	/**
	 * Each call wraps one item in its own adapter and adds it as one section, so every result row
	 * is a separate section. This variant shows a chat snippet with the given key, no count and a
	 * divider.
	 */
	public void creatGroupAdapter(Group group,String searchcontent,String searchkey,long searchtime){
		AdbGroupAdapter adapter = new AdbGroupAdapter(this);
		adapter.addItem(group);
		adapter.showSearchContent(searchcontent,searchkey,searchtime,0,true,null);
		adapter.setOnChildViewClickListener(this);
		adapter.setOnCheckCallback(this);
		adapter.setIsCheck(false);
		mSectionAdapter.addSection(adapter);
	}
	
	/**
	 * Variant used for search rows and count rows: it uses the field key and takes the count,
	 * divider and member list from the caller.
	 */
	public void creatGroupAdapter(Group group,String searchcontent,long searchtime,int searchCount,boolean showdivider,List<User> allmemers){
		AdbGroupAdapter adapter = new AdbGroupAdapter(this);
		adapter.addItem(group);
		adapter.showSearchContent(searchcontent,key,searchtime,searchCount,showdivider,allmemers);
		adapter.setOnChildViewClickListener(this);
		adapter.setOnCheckCallback(this);
		adapter.setIsCheck(false);
		mSectionAdapter.addSection(adapter);
	}
	
	protected void creatFileAdapter(FileItem item,String key) {
		AdbFileAdapter adapter = new AdbFileAdapter(this,key);
		adapter.addItem(item);
		adapter.setOnChildViewClickListener(this);
		adapter.setOnCheckCallback(this);
		adapter.setIsCheck(false);
		mSectionAdapter.addSection(adapter);
	}

	/**
	 * For contact hits (isFromSearch true) the matched field text is shown as well; chat-history
	 * count rows pass false and show only the count.
	 */
	public void creatUserAdapter(User user,String searchcontent,long searchtime,String searchnumberresult,int searchCount,boolean showdivider,boolean isFromSearch ){
		AdbUserAdapter adapter = new AdbUserAdapter(this);
		adapter.addItem(user);
		adapter.setSearchChatHistoryContent(searchcontent, searchtime,key,searchCount,showdivider);
		if(isFromSearch){
			adapter.setShowNumberResult(true,searchnumberresult);
		}
		adapter.setOnChildViewClickListener(this);
		adapter.setOnCheckCallback(this);
		adapter.setIsCheck(false);
		adapter.setFromSearch(isFromSearch);
		mSectionAdapter.addSection(adapter);
	}
	
	/**
	 * Snippet variant for a single chat match: shows the message with the given key and time and
	 * marks the row as a search hit.
	 */
	public void creatUserAdapter(User user,String searchcontent,String searchkey,long searchtime){
		AdbUserAdapter adapter = new AdbUserAdapter(this);
		adapter.addItem(user);
		adapter.setSearchChatHistoryContent(searchcontent, searchtime,searchkey,0,true);
		adapter.setOnChildViewClickListener(this);
		adapter.setOnCheckCallback(this);
		adapter.setIsCheck(false);
		adapter.setFromSearch(true);
		mSectionAdapter.addSection(adapter);
	}
	
	/**
	 * Channel count row; the other overload is the same with a count of 0, used for single-match
	 * snippets.
	 */
	protected void creatChannelAdapter(SearchChannel channel,String content, String searchkey, long time,int searchCount){
		ChannelAdapter adapter = new ChannelAdapter(this,content, searchkey, time,searchCount);
		adapter.addItem(channel);
		adapter.setOnChildViewClickListener(this);
		adapter.setOnCheckCallback(this);
		adapter.setIsCheck(false);
		adapter.notifyDataSetChanged();
		mSectionAdapter.addSection(adapter);
	}
	
	protected void creatChannelAdapter(SearchChannel channel,String content, String searchkey, long time){
		ChannelAdapter adapter = new ChannelAdapter(this,content, searchkey, time,0);
		adapter.addItem(channel);
		adapter.setOnChildViewClickListener(this);
		adapter.setOnCheckCallback(this);
		adapter.setIsCheck(false);
		adapter.notifyDataSetChanged();
		mSectionAdapter.addSection(adapter);
	}
	
	public void createDepartAdapter(Depart depart,String key, boolean ishowdivider) {
		AdbDepartAdapter adapter = new AdbDepartAdapter(this);
		adapter.addItem(depart);
		adapter.setSearchChatHistoryContent(key, ishowdivider);
		adapter.setOnChildViewClickListener(this);
		adapter.setOnCheckCallback(this);
		adapter.setIsCheck(false);
		mSectionAdapter.addSection(adapter);
	}
	
	/**
	 * Counts sqlite_master entries of type table with the trimmed name; any count above 0 means
	 * the table exists, and any error gives false.
	 */
	protected boolean tabbleIsExist(String tableName, SQLiteDatabase db) {
		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name ='"
					+ tableName.trim() + "' ";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * On each touch-down outside the focused text field the keyboard is hidden; the event is still
	 * dispatched normally afterwards.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				View v = getCurrentFocus();
				if (isShouldHideKeyboard(v, ev)){
					hideKeyboard(v.getWindowToken());
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断是否需要隐藏键盘
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent ev) {
		// Only a focused EditText can cause hiding. The bounds test is strict, so a touch exactly
		// on the field's edge counts as outside. Example: a field at left 0 with width 500 keeps
		// the keyboard for rawX 250.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationOnScreen(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (ev.getRawX() > left && ev.getRawX() < right && ev.getRawY() > top && ev.getRawY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			// HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly on screen.
			mInputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops event delivery and drops the handler and the shared department list before the
		// activity goes away.
		removeEventListener(EventCode.ENHANCED_SEARCH);
		removeEventListener(EventCode.ENHANCED_SEARCH_MYGROUPS);
		removeEventListener(EventCode.GC_SearchORG);
		handler = null;
		isSearch = false;
		GCApplication.deperts.clear();
	}

	public static void launch(Activity context){
		Intent it = new Intent(context, EnhancedSearchActivity.class);
		// CLEAR_TOP reuses an instance already in the task and closes the activities above it
		// instead of stacking a second search screen.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
	}
}
