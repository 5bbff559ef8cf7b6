/*
 * Shows a reply thread: a root message as a list header followed by paged replies, all fetched
 * through the event manager. onCreate reads the intent extras, asks for the first page and loads
 * the group info. onEventRunEnd then takes each page, builds the adapter and header on the first
 * page, appends rows and moves the fromId cursor that onLoadMore sends for the next page. When the
 * root message is a file, the header shows a download or view button whose state comes from files
 * on disk and from progress events. Tapping the header or a row stores that reply in the static
 * mReplyModelAlone and opens a group or single chat.
 */
package com.garbenor.gocom.activity.message_center;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.ShowChatPhotosActivity;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.GrpFile;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.messageprocessor.ReplyFileListDownloadProcessor;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundProgressBar;
import com.garbenor.view.custom_listview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ReplyBoardActivity extends GCBaseActivity implements
		XListView.IXListViewListener,AdapterView.OnItemClickListener{
	
	/**
	 * Group info looked up in dataAction; while it is null, taps that lead to a group chat do
	 * nothing.
	 */
	Group group;
	/**
	 * Paging cursor: "0" means the first page is still to come, and later it holds the id of the
	 * last reply received. onEventRunEnd only builds the adapter and header while it is "0".
	 */
	private String fromId = "0";
	/**
	 * Size of the most recent page as received, counting the root message if it was included;
	 * compared with PAGENUM to decide whether more pages may exist.
	 */
	private int returnPageCount = 0;
	private static final int PAGENUM = 20;
	private XListView replyListView;
	//header
	private View replyHeader;
	/**
	 * Passed to the adapter's constructor when it is created.
	 */
	public ArrayList <ReplyModel> mListData = new ArrayList<ReplyModel>();
	/**
	 * All filled from intent extras in intitIntent; guid empty or null selects the one-to-one
	 * reply path instead of the group path.
	 */
	private String rootid,sender,guid,guidName,senderName,sid;
	private List<ReplyModel> mReplyWholeList;
	private ReplyListViewAdapter replyListViewAdapter;
	private View progressBar;
	/**
	 * Static, so it outlives this activity. It is cleared in onCreate and set to the tapped reply
	 * just before a chat activity is launched.
	 */
	public static ReplyModel mReplyModelAlone;
	private long mTimeCreate;
	
	ImageView mImageViewIcon;
	TextView mTextViewName,mTextViewSize;
	RoundProgressBar mProgressLoading;
	RelativeLayout download;
	ImageView pause;
	FrameLayout frLoading;
	TextView tvButton;
	GrpFile grpFile;
	com.garbenor.gocom.improtocol.Message.MFile mFile;
	
	/**
	 * Runs on the main thread. what 0 hides the loading spinner and is sent by the timer in
	 * onCreate. what 1 shows a download-failed toast; this handler is also given to the download
	 * processor in downloadFile.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					progressBar.setVisibility(View.GONE);
					break;
				case 1:
					mToastManager.show(R.string.file_downloading_failed);
					break;
				default:
					break;
			}
			return true;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears any reply selected during an earlier visit so a stale one is not carried into
		// this screen.
		mReplyModelAlone = null;
		mTimeCreate = System.currentTimeMillis();
		replyListView = findView(R.id.reply_listview);
		progressBar = findView(R.id.progressbar_reply);
		// The spinner stays visible and the list invisible until showViewsAction runs for the
		// first page.
		progressBar.setVisibility(View.VISIBLE);
		replyListView.setVisibility(View.INVISIBLE);
		replyListView.setPullLoadEnable(true);
		replyListView.setPullRefreshEnable(false);
		replyListView.setXListViewListener(this);
		replyListView.setOnItemClickListener(this);
		addAndManageEventListener(EventCode.GET_REPLY_LIST);
		// Must run before dataAction, which reads rootid, sender and guid from these extras.
		intitIntent();
		dataAction();
		// Hides the spinner after 5 seconds whatever happens. If the first page comes back empty,
		// showViewsAction never runs and this timer is the only thing that hides the spinner.
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 5000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for download progress 1 second after each resume; onDestroy removes the
		// listener.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mEventManager.addEventListener(EventCode.DOWNLOAD_FILE_PROGRESS, ReplyBoardActivity.this, false);
			}
		}, 1000);
	}
	
	//显示顶部headerview 内容
	private void intitHeader(View replyHeader,final ReplyModel replyModelHeader ){
		final ImageView rh_icon = (ImageView) replyHeader.findViewById(R.id.rh_icon);
		final TextView rh_name = (TextView) replyHeader.findViewById(R.id.rh_name);
		final TextView rh_time = (TextView) replyHeader.findViewById(R.id.rh_time);
		final TextView rh_content = (TextView) replyHeader.findViewById(R.id.rh_content);
		RelativeLayout rh_three = (RelativeLayout) replyHeader.findViewById(R.id.rh_three);
		
		RelativeLayout file_lay = (RelativeLayout) replyHeader.findViewById(R.id.file_lay);
		RelativeLayout rh_two = (RelativeLayout) replyHeader.findViewById(R.id.rh_two);
		
		AvatarHttpPresenter ap = new AvatarHttpPresenter();
		ap.displayAvatarWithRefresh(this, replyModelHeader.getOriId(), replyModelHeader.getOriName(), null, rh_icon, false);
		rh_name.setText(replyModelHeader.getOriName());
		String time = replyModelHeader.getOriTime();
		// A null time leaves the time view empty. A parse failure is caught and printed, so the
		// header still renders.
		if (time!=null) {
			try {
				// A 10-digit value is treated as seconds and padded to milliseconds, e.g.
				// "1234567890" becomes "1234567890000" before parsing.
				if (time.length() == 10) {
					time = time + "000";
				}
				rh_time.setText(DateUtils.importantMsgTime(Long.parseLong(time)));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		String content = replyModelHeader.getContent();
		if (!TextUtils.isEmpty(content)) {
			// File messages carry their content as JSON. It is parsed into mFile and shown in the
			// file layout instead of the text layout.
			if (StringUitls.isMessageFileJson(content)) {
				file_lay.setVisibility(View.VISIBLE);
				rh_two.setVisibility(View.GONE);
				 mFile = new Gson().fromJson(replyModelHeader.getContent(), com.garbenor.gocom.improtocol.Message.MFile.class);
				 initFileViewData(replyHeader, replyModelHeader, mFile);
			}else {
				file_lay.setVisibility(View.GONE);
				rh_two.setVisibility(View.VISIBLE);
				// Everything from the first "!*~*!" onward is dropped before display.
				if (content.contains("!*~*!")) {
					content = content.substring(0, content.indexOf("!*~*!"));
				}
				rh_content.setLinkTextColor(Color.BLACK);
				rh_content.setText(TextViewLeftProvider.getClickableHtml(ReplyBoardActivity.this,
						ExpressionCoding.spanMessage(ReplyBoardActivity.this,
								content, 0.7f, 0, false, false), rh_content, null));
			}
		}
		rh_three.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//群组回复
				if (guid != null) {
					if (group != null) {
						if ("1".equals(group.isMute()) && !group.isManager()) {
							mToastManager.show(R.string.group_mute_style);
                        } else {
                        	mReplyModelAlone = replyModelHeader;
							// For a file root, the stored model's content is replaced by the file
							// name, so the chat screen gets a readable name instead of the JSON.
							// This changes replyModelHeader itself, since it is the same object.
							if(mFile!=null){
								 mReplyModelAlone.setContent(mFile.getFilename());
							}
							GroupChatActivity.launch(ReplyBoardActivity.this, guid, guidName, "2", sid);

                        }
					}
				}else{
					mReplyModelAlone = replyModelHeader;
					if(mFile!=null){
						 mReplyModelAlone.setContent(mFile.getFilename());
					}
					//单对单回复
					SingleChatActivity.launch(ReplyBoardActivity.this, sender, senderName, "1", sid);
				}
			}
		});
	}

	/**
	 * Binds the header's file row. It builds grpFile from the parsed message and sets the button:
	 * a progress ring while a reply-list download runs, "查看" (view) when a finished copy exists,
	 * otherwise "下载" (download). The header views are kept in fields so that upDataProgress can
	 * update them later.
	 */
	public void initFileViewData(View view, ReplyModel replyModelHeader, com.garbenor.gocom.improtocol.Message.MFile mFile){
		mImageViewIcon = (ImageView) view.findViewById(R.id.ivIcon);
		mTextViewName = (TextView) view.findViewById(R.id.tvName);
		mTextViewSize = (TextView) view.findViewById(R.id.tvSize);
		mProgressLoading = (RoundProgressBar)view.findViewById(R.id.pb_loading);
		download = (RelativeLayout) view.findViewById(R.id.ll_download);
		tvButton = (TextView) view.findViewById(R.id.tv_button);
		frLoading = (FrameLayout) view.findViewById(R.id.fr_loading);
		pause = (ImageView) view.findViewById(R.id.pause);

		grpFile = new GrpFile();
		grpFile.setFileName(mFile.getFilename());
		grpFile.setFileTag(mFile.getFiletag());
		grpFile.setFileSize(""+mFile.getFilesize());
		// The reply's id becomes the file's message id, which the path helpers below use.
		grpFile.setMsgId(replyModelHeader.getId());

		// One-to-one threads have no guid, so the sender id stands in as the group id for path
		// lookups.
		if(TextUtils.isEmpty(guid)){
			grpFile.setGroupId(sender);
		}else{
			grpFile.setGroupId(guid);
		}

		grpFile.setFrom(sender);
		grpFile.setFromName(senderName);
		grpFile.setUrl(mFile.getUrl());
		grpFile.setFromReplyList(true);
		// The size was stored as a string from getFilesize and is parsed back here. A non-numeric
		// value would throw.
		mTextViewSize.setText(StringUitls.getFileSizeShow(Long.parseLong(grpFile.getFileSize())));
		String grpPreurlPath=IMFilePathManager.getInstance().getGrpFileListPath(grpFile.getFileTag(), grpFile.getGroupId(), grpFile.getFileName(), grpFile.getFileMsgId());
		File fileList = new File(grpPreurlPath);
		//判断是不是在下载回复列表中下载的文件
		if (grpFile.isReplyFileDownLoading()){
			download.setVisibility(View.GONE);
			frLoading.setVisibility(View.VISIBLE);
			mProgressLoading.setVisibility(View.VISIBLE);
			pause.setVisibility(View.VISIBLE);
			mProgressLoading.setProgress(ReplyFileListDownloadProcessor.getInstance().getDownloadPercentage(grpFile));
		}else{
			download.setVisibility(View.VISIBLE);
			frLoading.setVisibility(View.GONE);
			mProgressLoading.setVisibility(View.GONE);
			pause.setVisibility(View.GONE);
			// 判断回复列表文件是否存在 _list
			if (fileList.exists() && fileList.length() == Long.parseLong(grpFile.getFileSize())) {
				download.setBackgroundResource(R.drawable.open);
				tvButton.setText("查看");
				tvButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				//判断是否是在群组中下载的文件  _tag
				String grpPrePath = IMFilePathManager.getInstance().getGrpFileListPathById(grpFile.getGroupId(), grpFile.getFileMsgId());
				File file = new File(grpPrePath);
				// 判断是否存在
				if (file.exists()) {
					download.setBackgroundResource(R.drawable.open);
					tvButton.setText("查看");
					tvButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					download.setBackgroundResource(R.drawable.bg_download);
					tvButton.setText("下载");
					tvButton.setTextColor(getResources().getColor(R.color.blue_download));
				}
			}
		}
		String fileName = grpFile.getFileName();
		mTextViewName.setText(fileName);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				onButtonClick(grpFile);
			}
		});

		// Picks the icon from the numeric type that SystemUtils returns; any unmatched value gets
		// the generic icon.
		int fileType = SystemUtils.getFileType(grpFile.getFileName());
		if (fileType == 1) {
			mImageViewIcon.setImageResource(R.drawable.msg_icon_office);
		} else if (fileType == 2) {
			mImageViewIcon.setImageResource(R.drawable.msg_icon_pdf);
		} else if (fileType == 3) {
			mImageViewIcon.setImageResource(R.drawable.msg_icon_pic);
		} else if (fileType == 4) {
			mImageViewIcon.setImageResource(R.drawable.msg_icon_media);
		} else if (fileType == 6) {
			mImageViewIcon.setImageResource(R.drawable.msg_icon_excel);
		} else if (fileType == 8) {// word
			mImageViewIcon.setImageResource(R.drawable.msg_icon_word);
		} else if (fileType == 7) {// ppt
			mImageViewIcon.setImageResource(R.drawable.msg_icon_ppt);
		} else if (fileType == 9) {
			mImageViewIcon.setImageResource(R.drawable.msg_icon_zip);
		} else {
			mImageViewIcon.setImageResource(R.drawable.msg_icon_other);
		}
	}

	/**
	 * Repeats the state check from initFileViewData using the given progress value. It must run
	 * after initFileViewData, because it uses grpFile and the header views that method stores.
	 */
	public void upDataProgress(int progress){
		String grpPreurlPath=IMFilePathManager.getInstance().getGrpFileListPath(grpFile.getFileTag(), grpFile.getGroupId(), grpFile.getFileName(), grpFile.getFileMsgId());
		File fileList = new File(grpPreurlPath);
		//判断是不是在下载回复列表中下载的文件
		if (grpFile.isReplyFileDownLoading()){
			download.setVisibility(View.GONE);
			frLoading.setVisibility(View.VISIBLE);
			mProgressLoading.setVisibility(View.VISIBLE);
			pause.setVisibility(View.VISIBLE);
			mProgressLoading.setProgress(progress);

		}else{
			download.setVisibility(View.VISIBLE);
			frLoading.setVisibility(View.GONE);
			mProgressLoading.setVisibility(View.GONE);
			pause.setVisibility(View.GONE);
			// 判断回复列表文件是否存在 _list
			if (fileList.exists() && fileList.length() == Long.parseLong(grpFile.getFileSize())) {
				download.setBackgroundResource(R.drawable.open);
				tvButton.setText("查看");
				tvButton.setTextColor(getResources().getColor(R.color.white));
			} else {
				//判断是否是在群组中下载的文件  _tag
				String grpPrePath = IMFilePathManager.getInstance().getGrpFileListPathById(grpFile.getGroupId(), grpFile.getFileMsgId());
				File file = new File(grpPrePath);
				// 判断是否存在
				if (file.exists()) {
					download.setBackgroundResource(R.drawable.open);
					tvButton.setText("查看");
					tvButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					download.setBackgroundResource(R.drawable.bg_download);
					tvButton.setText("下载");
					tvButton.setTextColor(getResources().getColor(R.color.blue_download));
				}
			}
		}
	}

	/**
	 * Decides what a tap on the file button does. A complete, idle reply-list copy is opened as a
	 * photo or file. Otherwise an existing group-and-id copy is opened. Otherwise a download
	 * starts.
	 */
	public void onButtonClick(GrpFile grpClickFile) {
		String fileTag = grpClickFile.getFileTag();
		String ending="";
		// The extension is taken from the file tag after its last dot, e.g. "a.b.pdf" gives "pdf".
		// A tag without a dot gives "".
		if (fileTag.contains(".")) {
			ending = fileTag.substring(fileTag.lastIndexOf(".") + 1);
		}
		String fileUrl = grpClickFile.getUrl();
		String grpPreurlPath=IMFilePathManager.getInstance().getGrpFileListPath(grpClickFile.getFileTag(),
				grpClickFile.getGroupId(), grpClickFile.getFileName(),grpClickFile.getFileMsgId());
		File file = new File(grpPreurlPath);
		// 判断是否系在过
		if (file.exists() && file.length() == Long.parseLong(grpClickFile.getFileSize()) && !grpClickFile.isReplyFileDownLoading()) {
			// 文件存在 打开
			openGrpListFile(grpPreurlPath, ending, fileUrl, grpClickFile.getFileName());
		} else {
			// Unlike initFileViewData, this recomputes the group id from guid or sender rather
			// than reading grpFile's group id.
			String grpPrePath = IMFilePathManager.getInstance().getGrpFileListPathById(TextUtils.isEmpty(guid)?sender:guid, grpClickFile.getFileMsgId());
			file = new File(grpPrePath);
			// 判断是否存在
			if (file.exists()) {
				openFile(grpPrePath, ending, false,"");
			} else {
				// 不存在 下载
				downloadFile(grpClickFile);
			}
		}
	}


	/**
	 * 下载文件
	 *
	 * @param grpClickFile
	 */
	private void downloadFile(final GrpFile grpClickFile) {
		// Skips the request if this file is already downloading, so repeated taps do not queue
		// duplicates.
		if(!grpClickFile.isReplyFileDownLoading()){
			replyListViewAdapter.notifyDataSetChanged();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Called on a background thread. The handler lets the processor post messages,
					// such as the failure code 1, back to the main thread.
					ReplyFileListDownloadProcessor.getInstance().setHandler(mHandler);
					ReplyFileListDownloadProcessor.getInstance().requestDownload(grpClickFile);
				}
			}).start();
		}
	}

	/**
	 * 打开群组文件
	 *
	 * @param grpPreurlPath
	 * @param ending
	 * @param fileUrl
	 * @param fileName
	 */
	private void openGrpListFile(String grpPreurlPath, String ending, String fileUrl, String fileName) {
		// 系统能否识别文件
		if (!TextUtils.isEmpty(ending)) {
			// Normalised to a lowercase ".ext" so it can be matched against the image-extension
			// resource array. An empty ending opens nothing.
			ending = "." + ending.toLowerCase(Locale.getDefault());
			try {
				if (SystemUtils.isArrayContain(getResources().getStringArray(R.array.fileEndingImage), ending)) {
					// 系统能识别 图片
					openPhoto(grpPreurlPath, fileUrl);
				} else {
					//系统不能识别
					openFile(grpPreurlPath, ending, true, fileName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开图片
	 */
	private void openPhoto(String resultPath, String fileUrl) {
		ArrayList<String> arrayList = new ArrayList<String>();
		ArrayList<String> localPathList = new ArrayList<String>();

		localPathList.add(resultPath);
		arrayList.add(fileUrl);
		// Opens the viewer on a single-image list, with index 0 and count 1, pairing the remote
		// URL with its local path.
		ShowChatPhotosActivity.launch(ReplyBoardActivity.this, 0, 1, arrayList, localPathList, true);
	}
	
	private void intitIntent(){
		Intent intent = getIntent();
		rootid = intent.getStringExtra("rootid");
		sender = intent.getStringExtra("sender");
		guid = intent.getStringExtra("guid");
		senderName = intent.getStringExtra("sendername");
		guidName = intent.getStringExtra("guidname");
		sid = intent.getStringExtra("sid");
	}
	
	private void dataAction(){
		if (TextUtils.isEmpty(guid)) {//单对单
			// fromId is still "0" here, so this asks for the first page. The result arrives in
			// onEventRunEnd as GET_REPLY_LIST.
			mEventManager.pushEvent(EventCode.IM_GetReplyListsMessages,rootid , sender,fromId);
		}else {//群组回复
			mEventManager.pushEvent(EventCode.IM_GetReplyGroupMessages,rootid , guid,fromId);
		}
		// Runs synchronously with guid, which is null or empty for one-to-one threads; group is
		// only set when a result comes back.
		Event e=AndroidEventManager.getInstance().runEvent(EventCode.IM_GetGroupInfo, guid);
		Object groupInfo=e.getReturnParamAtIndex(0);
		if (groupInfo != null) {
			group = (Group) groupInfo;
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.reply_topmsg;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the delayed registration in onResume.
		removeEventListener(EventCode.DOWNLOAD_FILE_PROGRESS);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.GET_REPLY_LIST) {
			// The list is later cast to ArrayList, so the event must supply an ArrayList for the
			// cast at the following lines to succeed.
			mReplyWholeList = (List<ReplyModel>) event.getParamAtIndex(0);
			// Counted before the root message may be removed, so a page of 20 that includes the
			// root still counts as full.
			int receivedCount = mReplyWholeList.size();
			if (mReplyWholeList.size()>0) {
				ReplyModel modelHeader = mReplyWholeList.get(0);
				//当为顶部消息时
				if (modelHeader.getReplyType().equals("o")) {
					ArrayList<ReplyModel> arrayList = (ArrayList<ReplyModel>) mReplyWholeList;
					arrayList.remove(0);
					if ("0".equals(fromId)) {
						this.showViewsAction(modelHeader);
					}
					// replyListViewAdapter exists only once a first page with items has arrived
					// through showViewsAction.
					replyListViewAdapter.addAll(arrayList);
				}else{
					ArrayList<ReplyModel> arrayList = (ArrayList<ReplyModel>) mReplyWholeList;
					if ("0".equals(fromId)) {
                        this.showViewsAction(null);
					}
					replyListViewAdapter.addAll(arrayList);
				}
				if (mReplyWholeList.size()>0) {
					 // The next page starts after the last received item. If the root was the only
					 // item, the list is empty by now and fromId stays unchanged.
					 fromId = mReplyWholeList.get(mReplyWholeList.size()-1).getId();
				}
				returnPageCount = receivedCount;
				// A short page means the end of the thread, e.g. 7 received disables pull-to-load,
				// while 20 keeps it enabled.
				if (returnPageCount < PAGENUM) {
					replyListView.setPullLoadEnable(false);
				} else {
					replyListView.setPullLoadEnable(true);
				}
			}else {
				replyListView.setPullLoadEnable(false);
			}
		} else if (code == EventCode.DOWNLOAD_FILE_PROGRESS) {
			try {
				final int progress = (Integer) event.getParamAtIndex(0);
				// Ignores values not above the ring's current progress, so out-of-order or
				// repeated events cannot move it backwards.
				if (progress>mProgressLoading.getProgress()){
					if (progress == 100){
						// At 100 the refresh is delayed by 200 ms before the file state is checked
						// again.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								upDataProgress(progress);
							}
						},200);
					}else{
						upDataProgress(progress);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called once, for the first page. It sets up a fresh adapter, adds the header only when a
	 * root message exists, then swaps the spinner for the list.
	 */
	private void showViewsAction(ReplyModel headerModel ){
		replyListViewAdapter = new ReplyListViewAdapter(mListData);
		replyHeader = View.inflate(this, R.layout.item_replyheader, null);
		replyListView.setAdapter(replyListViewAdapter);
		if (headerModel != null) {
			replyListView.addHeaderView(replyHeader);
			this.intitHeader(replyHeader, headerModel);
		}
		progressBar.setVisibility(View.GONE);
		replyListView.setVisibility(View.VISIBLE);
	}
	
	public class ReplyListViewAdapter extends SetBaseAdapter<ReplyModel>{

		public ReplyListViewAdapter(ArrayList<ReplyModel> listViewArrayList) {
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on each call instead of reusing convertView.
			convertView = View.inflate(ReplyBoardActivity.this, R.layout.item_replylistview,null);
			final ImageView icon = (ImageView) convertView.findViewById(R.id.rlistview_icon);
			TextView name = (TextView) convertView.findViewById(R.id.rlistview_name);
			TextView time = (TextView) convertView.findViewById(R.id.rlistview_time);
			TextView content = (TextView) convertView.findViewById(R.id.rlistview_content);
			
			final TextView replyName = (TextView) convertView.findViewById(R.id.rlist_replyname);
			final TextView contentUP = (TextView) convertView.findViewById(R.id.rlist_replycontent);
			final ImageView openIcon = (ImageView) convertView.findViewById(R.id.open_icon);
			
			RelativeLayout threeLayout = (RelativeLayout) convertView.findViewById(R.id.rlistview_three);
			
			final ReplyModel replyModel = (ReplyModel) getItem(position);
			
			AvatarHttpPresenter ap = new AvatarHttpPresenter();
			ap.displayAvatarWithRefresh(parent.getContext(), replyModel.getOriId(),replyModel.getOriName(), null, icon, false);
			name.setText(replyModel.getOriName());
			//上面回复内容
			String replaycontent = replyModel.getReplayContent();
			if (!TextUtils.isEmpty(replaycontent)) {
				 if(replaycontent.contains("!*~*!")){
					 replaycontent = replaycontent.substring(0, replaycontent.indexOf("!*~*!"));
					 }			
			}
			contentUP.setLinkTextColor(Color
					.parseColor("#999999"));
			contentUP.setText(TextViewLeftProvider.getClickableHtml(
					ReplyBoardActivity.this, ExpressionCoding.spanMessage(
									ReplyBoardActivity.this, replaycontent,
									0.7f, 0, false, false), contentUP, null));
			//根据测量结果决定是否显示展开按钮
			if(SystemUtils.measureTextLength(parent.getContext(),contentUP)<1){
				openIcon.setVisibility(View.GONE);
			}else{
				contentUP.setSingleLine(true);
				openIcon.setVisibility(View.VISIBLE);
			}
			// The per-model shown flag restores the expanded or collapsed state each time a row is
			// rebuilt.
			if (replyModel.isShown()){
				contentUP.setSingleLine(false);
				openIcon.setImageResource(R.drawable.reply_close_icon);
			}else{
				contentUP.setSingleLine(true);
				openIcon.setImageResource(R.drawable.reply_open_icon);
			}
			replyName.setText(replyModel.getFromname()+":");
			String string = replyModel.getContent();
			if (!TextUtils.isEmpty(string)) {
				 if(string.contains("!*~*!")){
					 string = string.substring(0, string.indexOf("!*~*!"));
					 }
			}
			content.setLinkTextColor(Color.BLACK);
			content.setText(TextViewLeftProvider
					.getClickableHtml(
							ReplyBoardActivity.this,
							ExpressionCoding
									.spanMessage(
											ReplyBoardActivity.this,
											string,
											0.7f, 0,
											false, false),
							content, null));
			String timeStr = replyModel.getOriTime();
			// Same seconds-to-milliseconds padding as the header, but here a parse failure is not
			// caught.
			if (timeStr != null && timeStr.length() == 10) {
				timeStr = timeStr + "000";
			}
			if (timeStr != null) {
				time.setText(DateUtils.importantMsgTime(Long.parseLong(timeStr)));
			}
			//回复消息点击 跳转到 指定群组或者聊天窗口
			threeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same rules as the header tap, but the model's content is passed unchanged.
					if (guid != null) {
						if (group != null) {
							if ("1".equals(group.isMute()) && !group.isManager()) {
								mToastManager.show(R.string.group_mute_style);
                            } else {
                            	mReplyModelAlone = replyModel;
                                GroupChatActivity.launch(ReplyBoardActivity.this,
                                        guid, guidName, "2",sid);
                            }
						}
					} else {
						mReplyModelAlone = replyModel;
						SingleChatActivity.launch(ReplyBoardActivity.this, sender,
                                senderName, "1",sid);
					}
				}
			});
			//点开
			openIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the quoted text and stores the new state on the model, so it
					// survives the row being rebuilt.
					if (!replyModel.isShown()) {
						contentUP.setSingleLine(false);
						openIcon.setImageResource(R.drawable.reply_close_icon);
						replyModel.setShown(true);
					} else {
						contentUP.setSingleLine(true);
						replyModel.setShown(false);
						openIcon.setImageResource(R.drawable.reply_open_icon);
					}
				}
			});
			
			return convertView;
		}
	}

	public final <E extends View> E findView(int id) {
		try {
			// Because of type erasure, this cast is checked where the caller assigns the result,
			// so a mismatched view type fails at the call site.
			return (E) findViewById(id);
		} catch (ClassCastException ex) {
			throw ex;
		}
	}

	@Override
	public void onRefresh() {
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		// The previous page was short, so there is nothing more to request; the footer is simply
		// stopped.
		if (returnPageCount < PAGENUM) {
			replyListView.stopLoadMore();
		} else {
			if (SystemUtils.isNetworkAvailable(this)) {
				if (TextUtils.isEmpty(guid)) {// 好友回复
					// Requests the page after fromId; its result is appended in onEventRunEnd.
					mEventManager.pushEvent(
							EventCode.IM_GetReplyListsMessages, rootid, sender,
							fromId);
				} else {// 群组回复
					mEventManager.pushEvent(
							EventCode.IM_GetReplyGroupMessages, rootid, guid,
							fromId);
				}
			} else {
				// With no network, the footer is stopped so it does not keep spinning, and a toast
				// explains why.
				replyListView.stopLoadMore();
				mToastManager.show(R.string.toast_network_disconnect);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
