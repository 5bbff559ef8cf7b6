/*
 * Shows a paged, searchable list of one group's shared files and lets the user open, download or
 * delete them. onCreate reads the group id, name and manager flag from the intent, wires the views
 * and event listeners, then pushes GET_GROUPFILE_LIST for the first page. onEventRunEnd receives
 * the list pages and the replies to the delete, group-info and download events. Paging state is
 * startIndex (offset of the next page) and returnPageCount (size of the last page); the search
 * box, the cancel button, load-more and deletion each reset or adjust them before asking for rows
 * again. Tapping a row's download area either opens a local copy or starts a background download
 * whose failures come back through mHandler.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.ShowChatPhotosActivity;
import com.garbenor.gocom.adapter.GrpFileListAdapter;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.GrpFile;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.messageprocessor.GroupFileListDownloadProcessor;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.EmojiUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.custom_listview.XListView;
import com.garbenor.view.dialog.MenuDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity itself serves as the adapter's child-click listener, the long-click listener, the
 * list's load-more listener and the buttons' click listener.
 */
public class GroupFileListActivity extends GCBaseActivity implements
		GrpFileListAdapter.OnChildViewClickListener, AdapterView.OnItemLongClickListener,
		XListView.IXListViewListener,View.OnClickListener {

	/**
	 * Page size sent with every list request; a page that comes back with exactly this many rows
	 * is taken to mean more may exist.
	 */
	private static final int PAGE_COUNT = 15;
	
	/**
	 * Id of the only menu entry added in showMenuDialog, checked again in onMenuItemClick.
	 */
	private static final int MENU_DELETE_GROUPFILE_MESSAGE = 1;
	
	/**
	 * File chosen by the last long click; it is both the target of the delete request and the row
	 * removed when DELETE_GROUPFILE succeeds.
	 */
	private GrpFile grpFile;
	
	private XListView mListView;
	
	private LinearLayout noResult;
	
	private List<GrpFile> fileList;

	/**
	 * Every file whose download area was tapped, with repeats on repeated taps; onDestroy walks it
	 * to record unfinished downloads.
	 */
	private List<GrpFile> donwnloadFileList;
	/**
	 * Static, so one adapter instance is shared by later instances of this activity; initListView
	 * resets its group id and listener and clears its rows.
	 */
	private static GrpFileListAdapter mAdapter;
	
	private String grpId = "";
	private String grpName = "";
	
	/**
	 * Starts from the intent extra and is then replaced by each IM_GetGroupInfo reply for this
	 * group.
	 */
	private boolean isManager = false;
	
	/**
	 * Row just below grpFile, or null for the last row; on delete it can inherit grpFile's date
	 * header.
	 */
	private GrpFile nextGroupFile;
	
	/**
	 * Example: after two full pages this is 30, and after one delete it is 29, so the next request
	 * starts at offset 29.
	 */
	private int startIndex = 0;
	private int returnPageCount = 0;
	
	/**
	 * A row gets a date header only when its label differs from this one, so same-day files share
	 * one header even across pages.
	 */
	private String lastDateType = "";
	
	private EditText etSearch;
	private TextView btnCancel;
	private ImageView ivClear;

	/**
	 * Null or empty means no filter; it is passed as the last argument of every list request.
	 */
	private String key;

	/**上次点击时间，防止快速点击事件重复处理*/
	private long lastClickTime = 0;

	/**最小点击间隔时间*/
	public static final int MIN_CLICK_DELAY_TIME = 1000;
	
	protected InputMethodManager mInputMethodManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		grpId = getIntent().getStringExtra("id");
		grpName = getIntent().getStringExtra("name");
		isManager = getIntent().getBooleanExtra("isManager", false);
		initView();
		initListener();
		// initView must run first because initListView uses mListView, and the listeners are
		// registered before the first request so its reply is received.
		initListView();

		mInputMethodManager = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// Without a network no request is made, so the list stays empty and load-more stays off.
		if (SystemUtils.isNetworkAvailable(GroupFileListActivity.this)) {
			showCustomProgressDialog();
			mEventManager.pushEvent(EventCode.GET_GROUPFILE_LIST, grpId,
					startIndex, PAGE_COUNT,key);
		} else {// 网络异常
			mToastManager.show(R.string.filelist_getfailed);
		}
	}

	public void initView() {
		mListView = (XListView) findViewById(R.id.lv_grpfile);
		mListView.setDivider(null);
		// Only pull-up loading is used; onRefresh does nothing.
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemLongClickListener(this);
		noResult = (LinearLayout) findViewById(R.id.fileList_empty);
		
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Cancel stays hidden until the search field first gains focus.
		btnCancel.setVisibility(View.GONE);
		setSearchListener();
	}
	
	public void initListener() {
		mEventManager.addEventListener(EventCode.GET_GROUPFILE_LIST, this,false);
		mEventManager.addEventListener(EventCode.IM_GetGroupInfo, this,false);
		mEventManager.addEventListener(EventCode.DELETE_GROUPFILE, this,false);
		mEventManager.addEventListener(EventCode.GROUP_MANAGER_CHANGED, this,false);
		mEventManager.addEventListener(EventCode.DB_SaveToFolder, this,false);
	}
	
	public void initListView() {
		if (mAdapter == null) {
			mAdapter = new GrpFileListAdapter(GroupFileListActivity.this);
		}
		mAdapter.setId(grpId);
		mAdapter.setOnChildViewClickListener(this);
		mListView.setAdapter(mAdapter);
		// Load-more stays off until a full page has arrived.
		mListView.setPullLoadEnable(false);
		donwnloadFileList = new ArrayList<GrpFile>();
		// Clears rows left in the shared adapter by an earlier instance.
		mAdapter.clear();
	}
	
	public void setSearchListener(){
		etSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v,
                                 int keyCode, KeyEvent event) {
                // Enter starts a search only for a non-empty key with no emoji; otherwise the key
                // is left to the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    key = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(key) || EmojiUtils.isContainsEmoji(key)){
                        return false;
                    }
                    //隐藏键盘
					mInputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(),0);
                    if (SystemUtils.isNetworkAvailable(GroupFileListActivity.this)) {
                    	// 防止频繁点击
						long currentTime = Calendar.getInstance().getTimeInMillis();
						// Example: two Enter presses 400 ms apart send one request, since 400 is
						// not above 1000.
						if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
							lastClickTime = currentTime;
							// A new search restarts paging from offset zero and empties the list
							// before asking.
							startIndex=0;
	            			mAdapter.clear();
	            			showCustomProgressDialog();
	    					mEventManager.pushEvent(EventCode.GET_GROUPFILE_LIST, grpId, startIndex,
	    							PAGE_COUNT, key);	
						}
					}else {
						mToastManager.show("网络异常 搜索可能不完整");
					}
                }
                // Always returns false, so the EditText still gets the key event.
                return false;
            }
        });
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is shown only while the text is non-empty and emoji-free.
				key = etSearch.getText().toString().trim();
				if (TextUtils.isEmpty(key) || EmojiUtils.isContainsEmoji(key)){
					ivClear.setVisibility(View.GONE);
					return ;
				}
				ivClear.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnCancel.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume; the matching reply only refreshes rows whose file is
		// currently visible.
		mEventManager.addEventListener(EventCode.DOWNLOAD_GROUPFILE, this,false);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mAddBackButton = true;
		attribute.mTitleTextStringId = R.string.group_file;
	}


	/**
	 * Only the download area of a row is handled; other view ids are ignored.
	 */
	public void onChildViewClicked(Object obj, int viewId, View view) {
		if(viewId == R.id.ll_download){
			if(obj instanceof GrpFile){
				GrpFile grpClickFile = (GrpFile) obj;
				
				donwnloadFileList.add(grpClickFile);
				String fileTag = grpClickFile.getFileTag();
				String fileEnding = "";
				// The ending is the text after the last dot of the file tag, e.g. "a.b.pdf" gives
				// "pdf"; a tag with no dot gives an empty ending.
				if(fileTag.contains(".")){
					fileEnding = fileTag.substring(fileTag.lastIndexOf(".")+1);
				}
				String fileDownloadUrl = grpClickFile.getUrl();
				// With no url on the file, the connection's host and port are used as the base.
				if(TextUtils.isEmpty(fileDownloadUrl)){
					fileDownloadUrl = GoComConnection.httpAndPort;
				}
				if(!TextUtils.isEmpty(fileDownloadUrl) && fileDownloadUrl.startsWith("https")){
					fileDownloadUrl += "/groupfile/" + grpClickFile.getFileTag();
				}else{
					fileDownloadUrl = "http://" +  fileDownloadUrl + "/groupfile/" + grpClickFile.getFileTag();
				}
				
				String path = IMFilePathManager.getInstance().getGrpFileListPath(grpClickFile.getFileTag(), grpId, grpClickFile.getFileName(), grpClickFile.getFileMsgId());
				File localFile = new File(path);
				// The file is opened directly only if its length equals the reported size and no
				// download is running. A partial file from an interrupted download therefore falls
				// through to the id-based path or a new download. getFileSize must be a decimal
				// number, or parseLong throws.
				if(localFile.exists() && localFile.length() == Long.parseLong(grpClickFile.getFileSize()) && !grpClickFile.isDownLoading()){
					//已经下载到本地。直接打开
					openGrpListFile(path, fileEnding,
							fileDownloadUrl,grpClickFile.getFileName());
				}else{
					
					// Second place a finished copy can be found, keyed only by group id and
					// message id; it is opened with the flag false and an empty name.
					String id_path = IMFilePathManager.getInstance().getGrpFileListPathById(grpId, grpClickFile.getFileMsgId());
					if(new File(id_path).exists()){
						openFile(id_path, fileEnding,false,"");
					}else{
						downloadFile(grpClickFile);
					}
				}
			}
		}
	}
	
	/**
	 * Nothing happens while the file is already downloading; otherwise the list is redrawn and the
	 * request runs on a new thread, with the handler set before each request so failures reach
	 * this activity.
	 */
	private void downloadFile(final GrpFile grpClickFile){
		if(!grpClickFile.isDownLoading()){
			mAdapter.notifyDataSetChanged();
			new Thread(new Runnable() {
				@Override
				public void run() {
					GroupFileListDownloadProcessor.getInstance().setHandler(mHandler);
					GroupFileListDownloadProcessor.getInstance().requestDownload(grpClickFile);
				}
			}).start();
		}
	}
	private static final int DOWNLOAD_FAIL = 1;
	/**
	 * Bound to the thread that built the activity; only DOWNLOAD_FAIL shows a toast, and returning
	 * false still lets the Handler's own handleMessage run.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == DOWNLOAD_FAIL){
				mToastManager.show(R.string.file_downloading_failed);
			}
			return false;
		}
	});

	/**
	 * An empty ending opens nothing. The ending is lowercased with a dot added and looked up in
	 * the image endings array; images go to the photo viewer, everything else to openFile with the
	 * flag true and the file name, which callers pass as the last argument. Exceptions are logged
	 * and dropped.
	 */
	private void openGrpListFile(final String filePath,String fileEnding,final String url,String fileTag){
		if(!TextUtils.isEmpty(fileEnding)){
			String finalEnding = "." + fileEnding.toLowerCase(Locale.getDefault());
			try {
				if(SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingImage), finalEnding)){
					openPhoto(filePath,url);
				}else{
					openFile(filePath, finalEnding,true,fileTag);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void openPhoto(final String filePath,String url){
		ArrayList<String> uriList = new ArrayList<String>();
		ArrayList<String> filePathList = new ArrayList<String>();
		filePathList.add(filePath);
		uriList.add(url);
		// The viewer gets one-element lists pairing the remote url with the local path, starting
		// at index 0 with a count of 1.
		ShowChatPhotosActivity.launch(this, 0, 1, uriList, filePathList, true);
	}
	

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position minus one because the list has a header row at position 0, which also makes
		// getItem(position) the row below.
		grpFile = (GrpFile) mAdapter.getItem(position-1);//由于listView不再只包含布局还有一个item是head
		try {
			// For the last row there is no next item; the exception is caught and nextGroupFile
			// becomes null.
			nextGroupFile = (GrpFile) mAdapter.getItem(position);
		} catch (Exception e) {
			e.printStackTrace();
			nextGroupFile = null;
		}
		// Only a manager or the uploader sees the menu; returning false leaves the long click
		// unconsumed.
		if(isManager || GCApplication.getLocalUser().equals(grpFile.getFrom())){	//群主或者自己才能删除消息
			showMenuDialog();
		}

		return false;
	}

	public void showMenuDialog() {
		try {
			final MenuDialog dialog = new MenuDialog(this);
			dialog.addItem(MENU_DELETE_GROUPFILE_MESSAGE, getResources().getString(R.string.delete_grpfile));
			dialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
				
				@Override
				public void onMenuItemClickListener(final int menuItemId) {
					onMenuItemClick(menuItemId);
					
				}
			});
			dialog.showDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void onMenuItemClick(final int  menuItemId){
		try {
			if(menuItemId == MENU_DELETE_GROUPFILE_MESSAGE && grpFile != null){
				if(SystemUtils.isNetworkAvailable(GroupFileListActivity.this)){
					// Permission is checked again at click time because isManager can change while
					// the dialog is open, through IM_GetGroupInfo replies.
					if(isManager || GCApplication.getLocalUser().equals(grpFile.getFrom())){
						String from = grpFile.getFrom();
						String fromName = grpFile.getFromName();
						String mFileMessageId = grpFile.getFileMsgId();
						mEventManager.pushEvent(EventCode.DELETE_GROUPFILE, from, fromName,
								grpId, mFileMessageId);
					}else{
						mToastManager.show(R.string.file_delete_reject);
					}
				}else{
					mToastManager.show(R.string.toast_network_disconnect);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int eventCode = event.getEventCode();
		if (eventCode == EventCode.GET_GROUPFILE_LIST) {
			// The progress dialog and load-more footer are closed before the isHaveBeenRun check,
			// so an event already handled still ends the loading state.
			dissmissCustomProgressDialog();
			onLoad();
			if (event.isHaveBeenRun()){
				return;
			}
			if (event.isSuccess()) {
				fileList = (List<GrpFile>) event.getReturnParamAtIndex(0);
				if (fileList != null) {
					if (fileList.size() > 0) {
						noResult.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						for(int i=0;i<fileList.size();i++){
							String grpFilePreDateStr = DateUtils.getGroupFileTimeShow(Long.parseLong(DateUtils.stringtoLong(fileList.get(i).getUpTime())));
							if(!lastDateType.equals(grpFilePreDateStr)){
								fileList.get(i).setFileDateText(grpFilePreDateStr);
								lastDateType = grpFilePreDateStr;
							}
						}
						// Example: a first page of 15 rows gives startIndex 15 and turns load-more
						// on; a next page of 7 gives startIndex 22 and turns it off.
						mAdapter.addAll(fileList);
						returnPageCount = fileList.size();
						startIndex += fileList.size();
					} else {
						
						returnPageCount = 0;
						// An empty first page shows the empty view; an empty later page only turns
						// load-more off.
						if(startIndex == 0){
							noResult.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
					
					// The literal 15 has the same value as PAGE_COUNT.
					if(returnPageCount < 15){
						mListView.setPullLoadEnable(false);
					}else{
						mListView.setPullLoadEnable(true);
					}
					
				} else {
					mToastManager.show(R.string.filelist_getfailed);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				mToastManager.show(R.string.filelist_getfailed);
			}
			// Marks the event handled, so a later pass over the same event returns at the check
			// above.
			event.setHaveBeenRun(true);
		}else if(eventCode == EventCode.DELETE_GROUPFILE){
			if (event.isSuccess()) {
				if (grpFile != null) {
					// The header moves down only if the deleted row had one and the next row has
					// none, keeping a day's files under a header.
					if(!TextUtils.isEmpty(grpFile.getFileDateText()) && nextGroupFile != null && TextUtils.isEmpty(nextGroupFile.getFileDateText())){
						nextGroupFile.setFileDateText(grpFile.getFileDateText());
					}
					mAdapter.removeItem(grpFile);
					// The server list is one shorter, so the offset drops by one and the next page
					// skips no file.
					startIndex=startIndex-1;
					// Fetches the next page at once when the last page was full but the rows no
					// longer fill the screen.
					autoLoadMore();
					if (mAdapter.getCount() == 0) {
						noResult.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						noResult.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				mToastManager.show(R.string.toast_delete_fail);
			}
		} else if (eventCode == EventCode.IM_GetGroupInfo) {
			// Only replies for this group change the flag; a null group counts as not manager.
			String id = (String) event.getParamAtIndex(0);
			if(grpId.equals(id)){
				Group group = (Group) event.getReturnParamAtIndex(0);
				if (group != null && group.isManager()) {
					isManager = true;
				}else{
					isManager=false;
				}
			}
			
		
		}else if(eventCode == EventCode.GROUP_MANAGER_CHANGED){
			// Requests fresh group info; its reply lands in the IM_GetGroupInfo branch above.
			mEventManager.pushEvent(EventCode.IM_GetGroupInfo, grpId);
		}else if(eventCode == EventCode.DOWNLOAD_GROUPFILE){
			if(mAdapter.isGrpFileViewVisible((GrpFile) event.getParamAtIndex(0))){
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
    private void autoLoadMore() {
		// Loads only after a full last page and while all rows fit on screen.
		if(returnPageCount==PAGE_COUNT && !isFullScreen()){
			if (SystemUtils.isNetworkAvailable(GroupFileListActivity.this)) {
				showCustomProgressDialog();
				mEventManager.pushEvent(EventCode.GET_GROUPFILE_LIST, grpId, startIndex,
						PAGE_COUNT,key);
			}else{
				mToastManager.show(R.string.toast_network_disconnect);
			}
		}
	}

	private boolean isFullScreen() {
        int itemCount=mListView.getCount();
        // Example: 20 rows with positions 3 to 12 visible gives 10 shown, and 20 above 10 means
        // the screen is full.
        int itemShowCount=mListView.getLastVisiblePosition()-mListView.getFirstVisiblePosition()+1;
        return itemCount>itemShowCount;
    }

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// After a short last page the footer is just closed and no request is sent.
		if(returnPageCount < PAGE_COUNT){
			onLoad();
		}else{
			showCustomProgressDialog();
			mEventManager.pushEvent(EventCode.GET_GROUPFILE_LIST, grpId, startIndex,
					PAGE_COUNT,key);
		}
	}

	private void onLoad() {
		mListView.stopLoadMore();
	}
	
	/**
	 * Extra keys must match those read in onCreate; with CLEAR_TOP an instance already in the task
	 * has the activities above it finished.
	 */
	public static void launch(Activity activity, String grpId, String grpName,boolean isManager) {

		Intent intent = new Intent(activity, GroupFileListActivity.class);
		intent.putExtra("id", grpId);
		intent.putExtra("name", grpName);
		intent.putExtra("isManager", isManager);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each tracked file still downloading has its id saved as true in shared preferences;
		// commit writes it before returning.
		if(donwnloadFileList.size()>0){
			for(GrpFile file : donwnloadFileList){
				if(file.isDownLoading()){
					SharedPreferenceManager.getSharedPreferences(this).edit().putBoolean(file.getId(), true).commit();
				}
			}
		}
		removeEventListener(EventCode.GET_GROUPFILE_LIST);
		removeEventListener(EventCode.IM_GetGroupInfo);
		removeEventListener(EventCode.DELETE_GROUPFILE);
		removeEventListener(EventCode.GROUP_MANAGER_CHANGED);
		removeEventListener(EventCode.DB_SaveToFolder);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnCancel){
			key = null;
			// setText fires onTextChanged, which hides the clear icon.
			etSearch.setText("");
			etSearch.clearFocus();
			mInputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(),0); //強制隱藏鍵盤
			// Cancel drops the filter and reloads the full list from offset zero.
			startIndex=0;
			mAdapter.clear();
			showCustomProgressDialog();
			mEventManager.pushEvent(EventCode.GET_GROUPFILE_LIST, grpId, startIndex,
					PAGE_COUNT, key);
			btnCancel.setVisibility(View.GONE);
		}else if(v.getId() == R.id.ivClear){
			ivClear.setVisibility(View.GONE);
			// Clearing only empties the text and key; the list keeps its current rows until a new
			// search or Cancel.
			key = null;
			etSearch.setText("");
		}
	}
}
