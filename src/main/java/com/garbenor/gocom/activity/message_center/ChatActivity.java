/*
 * Shows and drives one conversation. onCreate reads the launch extras (through onInitAttribute),
 * derives the session id, registers for IM, upload and download events, loads the last page and
 * clears the unread count. A sent message passes through onNewMessageEdited (shown),
 * saveAndSendMessage (stored, recent chat) and onSendMessage (sent or handed to an uploader).
 * Results come back through onEventRunEnd, which finds the shown row by message id and redraws.
 * mFirstSeqId and mNoMoreOld carry the paging state between scroll callbacks. Subclasses change
 * the chat kind, providers, menu entries and reply handling through the protected hooks.
 */
package com.garbenor.gocom.activity.message_center;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.parampool.DBReadMessageCountParam;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.gocom.utils.UpdateMessageToServerUtils;
import com.garbenor.im.ConfigManager;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.FileMessageUploadProcessor;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VideoMessageUploadProcessor;
import com.garbenor.im.messageprocessor.VoiceMessageUploadProcessor;
import com.garbenor.im.messageviewprovider.EmotionViewLeftProvider;
import com.garbenor.im.messageviewprovider.EmotionViewRightProvider;
import com.garbenor.im.messageviewprovider.EnhanceMsgViewProvider;
import com.garbenor.im.messageviewprovider.FileViewLeftProvider;
import com.garbenor.im.messageviewprovider.FileViewRightProvider;
import com.garbenor.im.messageviewprovider.HistoryViewProvider;
import com.garbenor.im.messageviewprovider.InfoViewLeftProvider;
import com.garbenor.im.messageviewprovider.InfoViewRightProvider;
import com.garbenor.im.messageviewprovider.LocationViewLeftProvider;
import com.garbenor.im.messageviewprovider.LocationViewRightProvider;
import com.garbenor.im.messageviewprovider.BizViewProvider;
import com.garbenor.im.messageviewprovider.PhotoViewLeftProvider;
import com.garbenor.im.messageviewprovider.PhotoViewRightProvider;
import com.garbenor.im.messageviewprovider.PromptViewProvider;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.im.messageviewprovider.TextViewRightProvider;
import com.garbenor.im.messageviewprovider.VideoViewLeftProvider;
import com.garbenor.im.messageviewprovider.VideoViewRightProvider;
import com.garbenor.im.messageviewprovider.VoiceViewLeftProvider;
import com.garbenor.im.messageviewprovider.VoiceViewRightProvider;
import com.garbenor.gocom.improtocol.Ack;
import com.garbenor.gocom.improtocol.Btns;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.parse.AmrParse;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.ImageResizer;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.TimeUtils;
import com.garbenor.view.CustomDialog;
import com.garbenor.view.XChatEditView;
import com.garbenor.view.dialog.MenuDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the chat screens: the messages of one conversation (read a page at a time from the
 * conversation's table, the older ones when the list is scrolled to the top), each drawn by the
 * IMMessageViewProvider that accepts it, and the input bar (XChatEditView) that sends text and
 * voice. A message is shown at once, stored, put into the recent chats and sent; photos, voice,
 * video and files go through their upload processors first. Messages arriving for this
 * conversation are added while it is open and count as read. A long press offers copy, reply,
 * forward, recall and delete. Opening the chat clears its unread count.
 */
public class ChatActivity extends GCBaseActivity implements XChatEditView.OnEditListener,
		IMMessageViewProvider.OnViewClickListener, AbsListView.OnScrollListener {

	/** A long press on a text has just shown the menu; the click that follows it is dropped. */
	public static boolean tagOfNotClick;
	/** The message being answered; the text typed next is sent as the reply to it. */
	public static ReplyModel mReplyModel;

	/** The messages are recalled only within this time of sending. */
	private static final long REVOKE_TIME_LIMIT = 2 * 60 * 1000;

	/**
	 * The menu ids are also the dialog item ids: onContextMenuClicked dispatches on them and hands
	 * any other id to onContextMenuItemClicked, so a subclass's own entries need different
	 * numbers.
	 */
	private static final int MENUID_COPY = 1;
	private static final int MENUID_REPLY = 2;
	/**
	 * onContextMenuClicked has no branch for this id, so a forward falls through to
	 * onContextMenuItemClicked, and the subclass that offers it must handle it there.
	 */
	protected static final int MENUID_FORWARD = 3;
	private static final int MENUID_REVOKE = 4;
	private static final int MENUID_DELETE = 5;

	protected String mId;
	protected String mName;
	protected String mSid;
	/**
	 * Used for storage, read receipts and matching incoming messages; it comes from the sid extra
	 * or from an MD5 of the chat kind and id.
	 */
	protected String currentSessionId;
	protected ListView mListView;
	protected XChatEditView mEditView;
	protected MessageAdapter mMessageAdapter;
	/** The chat's unread messages when it was opened. */
	protected int nUnreadMessageCount;
	/** The list position of the last message read. */
	protected int mLastReadPosition;
	/** How many messages the conversation has stored. */
	protected int mMessageCount;
	/** Opened at an older message: the first send goes back to the latest page. */
	protected boolean seeHimRefrshOnceAtSendingMsg;
	/** Content handed over by the launch (forward, share) is being sent. */
	protected boolean isTransfer;
	/**
	 * Checked by onSendCheck before the input bar sends anything; clearing it blocks every kind of
	 * sending.
	 */
	protected boolean mCanSend = true;

	/** The sequence id of the oldest message shown, for the next older page. */
	private long mFirstSeqId;
	/**
	 * Once set, reaching the top of the list no longer reads from storage.
	 */
	private boolean mNoMoreOld;
	/** The recall sent for a message, by the recall's local id: the message recalled. */
	private Map<String, XMessage> mMapRevokeIdToMessage = new HashMap<String, XMessage>();
	/** Messages whose file is already on the file server under the given name. */
	private Map<String, String> mMapIdToServerFileName = new HashMap<String, String>();

	@Override
	protected void onSetParam() {
		super.onSetParam();
		mNotifyConnection = true;
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		// The title is the chat's name, so the launch extras are read before the title is built.
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		mSid = getIntent().getStringExtra("sid");
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		// Set after the base call, so these values are the ones left in place.
		baseAttribute.mTitleText = mName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		seeHimRefrshOnceAtSendingMsg = getIntent().getBooleanExtra("seeHimRefrshOnceAtSendingMsg", false);
		// mEditView and mListView are filled only by setContentView, so the layout must already be
		// set when super.onCreate returns.
		mEditView.setOnEditListener(this);
		// The providers are built here with this activity as their listener, and the adapter picks
		// one of them per row.
		mMessageAdapter = new MessageAdapter(onCreateViewProviders());
		mListView.setAdapter(mMessageAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// This goes to the overload that takes an Object, which passes the row position on
				// as the viewId.
				return item instanceof XMessage && onViewLongClicked((XMessage) item, position, view, item);
			}
		});
		// A screen opened with no conversation (publishing a notice) shows no messages.
		if (TextUtils.isEmpty(mId)) {
			onInit();
			return;
		}
		// Without a sid, the MD5 of the chat kind and the id gives the same session id every time
		// the same chat is opened.
		currentSessionId = TextUtils.isEmpty(mSid) ? StringUitls.getMd5String(getFromType(), mId) : mSid;

		// Registered only for a real conversation, after currentSessionId is set, because
		// onEventRunEnd matches incoming messages against it.
		addAndManageEventListener(EventCode.IM_ReceiveMessage);
		addAndManageEventListener(EventCode.IM_SendMessageSuccess);
		addAndManageEventListener(EventCode.UploadChatPhoto);
		addAndManageEventListener(EventCode.UploadChatVoice);
		addAndManageEventListener(EventCode.UploadChatVideo);
		addAndManageEventListener(EventCode.UploadChatFile);
		addAndManageEventListener(EventCode.UploadChatPhotoPercentChanged);
		addAndManageEventListener(EventCode.DownloadChatPhoto);
		addAndManageEventListener(EventCode.DownloadChatThumbPhoto);
		addAndManageEventListener(EventCode.revokeMessage);
		addAndManageEventListener(EventCode.SEND_CONFIRM);

		RecentChat chat = RecentChatManager.getInstance().getRecentChat(mId);
		if (chat != null) {
			// Read before markRead clears it; it places mLastReadPosition below.
			nUnreadMessageCount = chat.getUnreadMessageCount();
		}
		DBReadMessageCountParam countParam = new DBReadMessageCountParam(getFromType(), mId, mName, currentSessionId);
		// The count is taken from the param as soon as runEvent returns.
		mEventManager.runEvent(EventCode.DB_ReadMessageCount, countParam);
		mMessageCount = countParam.mReturnCount;
		// A seqid extra opens the chat at that message; 0 or a missing extra means the
		// conversation's latest.
		long seqId = getIntent().getLongExtra("seqid", 0);
		if (seqId <= 0) {
			seqId = GCApplication.getMessageLastSeqId(mId, currentSessionId, getFromType(), "");
		}
		loadLastPage(seqId, null);
		// Example: with 30 rows shown and 5 unread this gives 24, the last row read before the
		// unread ones; more unread messages than rows stays at 0.
		mLastReadPosition = Math.max(0, mMessageAdapter.getCount() - 1 - nUnreadMessageCount);
		markRead();
		initDraftText();
		onInit();
	}

	/** The list and the input bar are those of the layout set last (a screen may set its own). */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mListView = (ListView) findViewById(R.id.lv);
		mEditView = (XChatEditView) findViewById(R.id.xChatEditView);
	}

	/** For the subclasses: runs last in onCreate, once the messages are shown. */
	protected void onInit() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!TextUtils.isEmpty(mId)) {
			saveDraftContent();
		}
		MessageActivity.isFromChat = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mListView.setOnScrollListener(null);
	}

	/** 1 single chat, 2 group chat, 3 channel, 5 business account; NotifyActivity and others are single chats. */
	protected int getFromType() {
		return 1;
	}

	/** Marks a message read from storage as belonging to this kind of chat. */
	protected void setFrom(XMessage message) {
		message.setFromType(getFromType());
	}

	protected IMMessageViewProvider[] onCreateViewProviders() {
		return new IMMessageViewProvider[]{
				new TextViewLeftProvider(this), new TextViewRightProvider(this),
				new VoiceViewLeftProvider(this, this), new VoiceViewRightProvider(this, this),
				new PhotoViewLeftProvider(this), new PhotoViewRightProvider(this),
				new VideoViewLeftProvider(this), new VideoViewRightProvider(this),
				new FileViewLeftProvider(this), new FileViewRightProvider(this),
				new LocationViewLeftProvider(this), new LocationViewRightProvider(this),
				new EmotionViewLeftProvider(this), new EmotionViewRightProvider(this),
				new InfoViewLeftProvider(this, this), new InfoViewRightProvider(this, this),
				new HistoryViewProvider(this, this), new PromptViewProvider(this),
				new BizViewProvider(this, this), new EnhanceMsgViewProvider(this)};
	}

	/************************** 消息读取 **************************/

	private List<XMessage> readPage(long seqId) {
		DBReadMessageParam param = new DBReadMessageParam(mId, getFromType(), currentSessionId, seqId);
		param.mMessages = new ArrayList<XMessage>();
		mEventManager.runEvent(EventCode.DB_ReadMessage, param, true);
		if (getFromType() == 5) {
			// A business account's messages have seqid 0 (and end the paging): its newest 20 join the
			// page in the order they were sent, by send time, then by the server's message id.
			param.mMessages.addAll((List<GCMessage>) mEventManager.runEvent(EventCode.DB_ReadOldMessageByAutoId, currentSessionId).getReturnParamAtIndex(0));
			Collections.sort(param.mMessages, new Comparator<XMessage>() {
				@Override
				public int compare(XMessage a, XMessage b) {
					int byTime = Long.compare(a.getSendTime(), b.getSendTime());
					// Messages with equal send times are ordered by server id; a missing server id
					// counts as 0 and sorts first.
					return byTime != 0 ? byTime : Long.compare(serverId(a), serverId(b));
				}
			});
		}
		List<XMessage> shown = new ArrayList<XMessage>();
		for (XMessage m : param.mMessages) {
			// Rows marked deleted, such as recalled ones, are dropped here and never reach the
			// list.
			if (!m.isMsgDelete()) {
				setFrom(m);
				shown.add(m);
			}
		}
		return shown;
	}

	private static long serverId(XMessage m) {
		// An empty or missing server id counts as 0.
		return TextUtils.isEmpty(m.getMsgIdOfServer()) ? 0 : Long.parseLong(m.getMsgIdOfServer());
	}

	/** The smallest sequence id of the messages, or the fallback when none has one. */
	private long firstSeqId(List<XMessage> messages, long fallback) {
		// -1 means nothing found yet. Example: seq ids "12", "9" and "x" give 9; a list with no
		// all-digit seq id gives the fallback.
		long first = -1;
		for (XMessage m : messages) {
			if (!TextUtils.isEmpty(m.getSeqId()) && TextUtils.isDigitsOnly(m.getSeqId())
					&& (first < 0 || Long.parseLong(m.getSeqId()) < first)) {
				first = Long.parseLong(m.getSeqId());
			}
		}
		return first < 0 ? fallback : first;
	}

	/**
	 * Shows the page of messages that ends at seqId; the message given is added when the page
	 * does not hold it yet.
	 */
	protected void loadLastPage(long seqId, XMessage message) {
		List<XMessage> page = readPage(seqId);
		// replaceAll drops any older pages that scrolling had loaded before.
		mMessageAdapter.replaceAll(page);
		if (message != null && mMessageAdapter.findItem(message.getId()) == null) {
			mMessageAdapter.addItem(message);
		}
		// When the page has no usable seq id, the requested seqId stays the boundary for the next
		// older read.
		mFirstSeqId = firstSeqId(page, seqId);
		// Paging stops at 1 or below. Example: an oldest shown seq id of 1 sets mNoMoreOld.
		mNoMoreOld = mFirstSeqId <= 1;
		// The last row is selected, so the newest message is in view.
		mListView.setSelection(mMessageAdapter.getCount() - 1);
	}

	/** Shows the messages from the first unread one (seqId) on, the first of them at the top. */
	protected void loadUnreadMessage(String id, String sid, int fromType, long seqId) {
		DBReadMessageParam param = new DBReadMessageParam(id, fromType, sid, seqId);
		param.mMessages = new ArrayList<XMessage>();
		param.lastSeqId = seqId;
		mEventManager.runEvent(EventCode.DB_ReadMessageFromSeqId, param);
		List<XMessage> shown = new ArrayList<XMessage>();
		for (XMessage m : param.mMessages) {
			if (!m.isMsgDelete()) {
				setFrom(m);
				shown.add(m);
			}
		}
		mMessageAdapter.replaceAll(shown);
		mFirstSeqId = firstSeqId(shown, seqId);
		mNoMoreOld = mFirstSeqId <= 1;
		// The first row is selected rather than the last, so the first unread message is what the
		// user sees.
		mListView.setSelection(0);
	}

	private void loadOlderPage() {
		if (mNoMoreOld) {
			return;
		}
		// Reads the page that ends just before the oldest message shown.
		List<XMessage> older = readPage(mFirstSeqId - 1);
		long first = firstSeqId(older, mFirstSeqId);
		// An empty page, or one that is not older, ends paging so the same rows are not added
		// again. Example: the oldest shown is 40 and the page's smallest seq id is 40 again.
		if (older.isEmpty() || first >= mFirstSeqId) {
			mNoMoreOld = true;
			return;
		}
		mFirstSeqId = first;
		mNoMoreOld = mFirstSeqId <= 1;
		// The page goes straight into the adapter's list at the front, followed by a single
		// notify.
		mMessageAdapter.getAllItem().addAll(0, older);
		mMessageAdapter.notifyDataSetChanged();
		// Selecting the number of rows added keeps the message that was first in view. Example: 20
		// older rows select position 20.
		mListView.setSelection(older.size());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling has stopped on the first row, so each reach of the top reads
		// one page.
		if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0) {
			loadOlderPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** The chat's messages count as read: its unread count goes and the server hears how far. */
	private void markRead() {
		RecentChat chat = RecentChatManager.getInstance().getRecentChat(mId);
		if (chat != null) {
			if (chat.getUnreadMessageCount() > 0) {
				RecentChatManager.getInstance().clearUnreadMessageCount(chat);
			}
			if (chat.getSeqId() > 0) {
				// Reports the chat's stored seqId to the server as the last one read in this
				// session.
				UpdateMessageToServerUtils.getInstance().updateLastSeqIdToServer(currentSessionId, String.valueOf(chat.getSeqId()));
			}
		}
	}

	/************************** 草稿 **************************/

	private static final String DRAFT_MARK = "!~~~~!_draft";

	/** Puts the chat's draft back into the input bar. */
	protected void initDraftText() {
		RecentChat chat = RecentChatManager.getInstance().getRecentChat(mId);
		if (chat != null && !TextUtils.isEmpty(chat.getDraftText())) {
			// The draft marker is stripped before the text goes back into the input bar.
			mEditView.setEditText(this, chat.getDraftText().replace(DRAFT_MARK, ""));
		}
	}

	/** Keeps what is typed and not sent as the chat's draft, shown in the recent chats. */
	protected void saveDraftContent() {
		RecentChat chat = RecentChatManager.getInstance().getRecentChat(mId);
		if (chat == null || mEditView == null) {
			return;
		}
		String text = mEditView.getEditText();
		// A non-empty draft is stored with DRAFT_MARK in front, which initDraftText strips again;
		// empty input stores "" and clears the draft.
		String draft = TextUtils.isEmpty(text) ? "" : DRAFT_MARK + text;
		String old = chat.getDraftText() == null ? "" : chat.getDraftText();
		// Saved only when it changed, so a pause without typing writes nothing.
		if (!draft.equals(old)) {
			chat.setDraftText(draft);
			mEventManager.pushEvent(EventCode.DB_SaveRecentChat, chat, "draft");
		}
	}

	/************************** 回复 **************************/

	/**
	 * Opens the answer to a message; type "1" comes from the reply board (the model names the
	 * original), "0" from a message of this chat.
	 */
	protected void doReturnMessageDialog(ReplyModel model, String type) {
		// The base version only focuses the input; chats that override it use the model and type.
		mEditView.requestFocus();
	}

	/** The text to send: the reply model as JSON while a reply is open, else the text itself. */
	protected String doReturnMessageAdding(String chatContent) {
		// The base version returns the text unchanged.
		return chatContent;
	}

	/** A reply has been sent. */
	protected void replySendingOver() {
		mReplyModel = null;
	}

	/************************** 发送 **************************/

	/**
	 * Fills in a message this screen creates: the send time (0: now), the conversation and its
	 * writer, the local user (a single chat names the peer instead).
	 */
	protected void onInitMessage(XMessage message, long sendTime) {
		// A sendTime of 0 takes the current clock time.
		message.setSendTime(sendTime != 0 ? sendTime : System.currentTimeMillis());
		message.setSid(currentSessionId);
		message.setUserId(GCApplication.getLocalUser());
	}

	/** Shows a message just written (or forwarded here) at the end of the list. */
	protected void onNewMessageEdited(XMessage message, boolean fromSelf, long sendTime) {
		message.setFromSelf(fromSelf);
		onInitMessage(message, sendTime);
		// A resend reuses the old id, and this check keeps it from adding a second row.
		if (mMessageAdapter.findItem(message.getId()) == null) {
			mMessageAdapter.addItem(message);
		}
		mListView.setSelection(mMessageAdapter.getCount() - 1);
	}

	/** Stores the message, puts it at the head of the recent chats and sends it. */
	protected void saveAndSendMessage(XMessage message, XMessage oldMessage) {
		// Runs only when the old message is a different object that is still shown.
		// onNewMessageEdited did not add the new object because the old row had the same id, so
		// the old row is removed (from the list only) and the new object is added at the end.
		if (oldMessage != null && oldMessage != message && mMessageAdapter.containIMMessage(oldMessage)) {
			// the re-sent message takes over the old one's row (the same message id)
			onDeleteMessage(oldMessage, false);
			message.setStoraged();
			mMessageAdapter.addItemId(message);
		}
		message.setSid(currentSessionId);
		// The message gets the session's latest seq id now; on IM_SendMessageSuccess the shown row
		// takes the seq id that comes back.
		message.setSeqId(String.valueOf(GCApplication.getMessageLastSeqId("", currentSessionId, 0, "")));
		// runEvent saves the message before the recent-chat update and the send are pushed.
		mEventManager.runEvent(EventCode.DB_SaveMessage, message);
		mEventManager.pushEvent(EventCode.HandleRecentChat, message);
		onSendMessage(message);
	}

	/** Sends (or uploads first) by the message's type; without a connection it is marked failed. */
	protected void onSendMessage(XMessage message) {
		// Without a connection nothing is sent or uploaded; the row is marked failed and can be
		// resent from its warning icon.
		if (!GCApplication.isIMConnectionSuccess()) {
			message.setSended();
			message.setSendSuccess(false);
			message.updateDB();
			redrawMessage(message);
			return;
		}
		int type = message.getType();
		// remove makes the server name count once; a later resend of the same id uploads normally.
		String serverFile = mMapIdToServerFileName.remove(message.getId());
		if (serverFile != null) {
			// The picture is on the file server already (a forward): it is only named.
			mEventManager.pushEvent(EventCode.IM_SendMessage, message, serverFile);
		} else if (type == 3 || type == 17) {
			PhotoMessageUploadProcessor.getInstance().requestUpload(message);
		} else if (type == 2) {
			VoiceMessageUploadProcessor.getInstance().requestUpload(message);
		} else if (type == 4) {
			VideoMessageUploadProcessor.getInstance().requestUpload(message);
		} else if (type == 5) {
			FileMessageUploadProcessor.getInstance().requestUpload(message);
		} else {
			mEventManager.pushEvent(EventCode.IM_SendMessage, message);
		}
		redrawMessage(message);
	}

	@Override
	public boolean onSendCheck() {
		if (!mCanSend) {
			// Returning false stops the input bar from sending, and the toast says why.
			mToastManager.show(R.string.toast_cannot_send_message);
		}
		return mCanSend;
	}

	@Override
	public void onSendText(CharSequence text, XMessage xMessage) {
		GCMessage message;
		if (xMessage == null) {
			// A new id every time; the content goes through doReturnMessageAdding so an open reply
			// can wrap it.
			message = new GCMessage(XMessage.buildMessageId(), 1);
			message.setContent(doReturnMessageAdding(String.valueOf(text)));
		} else {
			// A resend keeps the message's id and content.
			message = new GCMessage(xMessage.getId(), 1);
			message.setResendTimes("1");
			message.setContent(String.valueOf(text));
		}
		onNewMessageEdited(message, true, 0);
		saveAndSendMessage(message, xMessage);
		// Cleared after sending, so the next text goes out without the reply.
		if (mReplyModel != null) {
			replySendingOver();
		}
	}

	@Override
	public void onSendVoice(String voiceFilePath, XMessage removeMessage) {
		GCMessage message;
		if (removeMessage == null) {
			message = new GCMessage(XMessage.buildMessageId(), 2);
		} else {
			message = new GCMessage(removeMessage.getId(), 2);
			message.setResendTimes("1");
		}
		// The frame count is read from the recorded file before anything is shown or stored.
		message.setVoiceFrameCount(AmrParse.parseFrameCount(voiceFilePath));
		// No AMR frames means the recording failed.
		if (message.getVoiceFrameCount() == 0) {
			mToastManager.show(R.string.prompt_record_fail);
			return;
		}
		onNewMessageEdited(message, true, 0);
		if (removeMessage == null) {
			// Only a new recording is copied to the message's own voice path; a resend is passed
			// the old message's voice path already.
			FileHelper.copyFile(message.getVoiceFilePath(), voiceFilePath);
		}
		saveAndSendMessage(message, removeMessage);
	}

	@Override
	public void onRecordFail(boolean fail) {
		mToastManager.show(fail ? R.string.prompt_record_timeout : R.string.prompt_record_fail);
	}

	@Override
	public void onSendPlugin(Object object) {
	}

	/**
	 * Sends a picture. fileName is the name (or url) it comes with, whose extension the message
	 * keeps; a picture sent on in place (isPreSend) is copied as it is, else compressed when the
	 * transfer setting asks for it. A picture already on the file server (an http url for
	 * fileName) is not uploaded again.
	 */
	public void sendPhoto(String filePath, String fileName, boolean isPreSend, XMessage removeMessage) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// inJustDecodeBounds reads only the size; an outWidth below 0 means the file could not be
		// decoded, and nothing is sent.
		if (options.outWidth < 0) {
			mToastManager.show(R.string.toast_cannot_send_photo);
			return;
		}
		GCMessage message;
		if (removeMessage != null) {
			message = new GCMessage(removeMessage.getId(), 3);
			message.setResendTimes("1");
		} else if (TextUtils.isEmpty(fileName) || fileName.lastIndexOf(".") < 0) {
			// Example: the name "a.png" gives the new id followed by ".png"; no name, or a name
			// without a dot, gives ".jpg". The copy step reads this extension back from
			// getPhotoFilePath.
			message = new GCMessage(XMessage.buildMessageId() + ".jpg", 3);
		} else {
			message = new GCMessage(XMessage.buildMessageId() + "." + fileName.substring(fileName.lastIndexOf(".") + 1), 3);
		}
		if (!TextUtils.isEmpty(fileName)) {
			message.setDisplayName(new File(fileName).getName());
		}
		File file = new File(filePath);
		if (file.exists()) {
			// The MD5 is taken from the source file, before any compression.
			message.setFileTagName(Encrypter.getFileMD5(file));
		}
		onNewMessageEdited(message, true, 0);
		if (removeMessage == null) {
			String newPath = message.getPhotoFilePath();
			String ext = newPath.substring(newPath.lastIndexOf(".") + 1);
			try {
				// Compressed only when the setting is on, the picture is not sent on in place and
				// it is not a GIF, which would lose its animation as a scaled bitmap.
				if (ConfigManager.getInstance().isPictureTransferCompressed() && !isPreSend && !"gif".equalsIgnoreCase(ext)) {
					Bitmap bitmap = ImageResizer.decodeScaledBitmapFromFile(filePath, 800, 600, false);
					FileHelper.saveBitmapToFile(newPath, bitmap, false);
				} else {
					FileHelper.copyFile(newPath, filePath);
				}
			} catch (OutOfMemoryError e) {
				FileHelper.copyFile(newPath, filePath);
			}
			// For a picture already on the server, the last path segment of its url is kept so
			// that onSendMessage names the file instead of uploading it. Example: ".../x/abc.jpg"
			// gives "abc.jpg".
			if (isPreSend && fileName != null && fileName.startsWith("http")) {
				mMapIdToServerFileName.put(message.getId(), fileName.substring(fileName.lastIndexOf("/") + 1));
			}
		}
		saveAndSendMessage(message, removeMessage);
		// Closes the input bar's pull-up panels once the picture has been sent.
		mEditView.hideAllPullUpView(true);
		mEditView.isShowMoreSet = false;
		mEditView.isHide = true;
	}

	/** Adds a message made here (a notice) to the conversation, stored and shown. */
	protected void onReceiveMessageForDB(GCMessage message) {
		message.setSid(currentSessionId);
		// Takes the session's latest seq id, as a sent message does.
		message.setSeqId(String.valueOf(GCApplication.getMessageLastSeqId("", currentSessionId, 0, "")));
		// Marked read because it was made on this device.
		message.setReaded(true);
		mEventManager.runEvent(EventCode.DB_SaveMessage, message);
		mMessageAdapter.addItem(message);
		mListView.setSelection(mMessageAdapter.getCount() - 1);
	}

	/** Takes the message off the list, and out of the conversation's storage when asked. */
	protected void onDeleteMessage(XMessage message, boolean fromDB) {
		mMessageAdapter.removeItem(message);
		if (fromDB) {
			mEventManager.pushEvent(EventCode.DB_DeleteMessage, mId, message.getId(), null, null, null, currentSessionId);
		}
	}

	protected void redrawMessage(XMessage message) {
		// The whole list is redrawn whatever message is given, and null is allowed.
		mMessageAdapter.notifyDataSetChanged();
	}

	private boolean isOfThisChat(XMessage message) {
		// The session id decides first; a message without one is matched by the other side's id.
		if (!TextUtils.isEmpty(message.getSid())) {
			return message.getSid().equals(currentSessionId);
		}
		return mId != null && mId.equals(message.getOtherSideId());
	}

	/** A recall notice takes the message it names off the list (its row is marked deleted already). */
	private void removeRecalled(XMessage notice) {
		// Only a notice whose content holds the recall tip and whose extra string is set is read
		// as a recall.
		if (TextUtils.isEmpty(notice.getmExtString()) || notice.getContent() == null
				|| !notice.getContent().contains(getString(R.string.revoke_message_tip))) {
			return;
		}
		String recalled = new Gson().fromJson(notice.getmExtString(), Message.MRevoke.class).getMsgid();
		// Loops over a copy, because rows are removed during the loop.
		for (XMessage m : new ArrayList<XMessage>(mMessageAdapter.getAllItem())) {
			if (recalled != null && recalled.equals(m.getMsgIdOfServer())) {
				mMessageAdapter.removeItem(m);
			}
		}
	}

	/************************** 点击 **************************/

	@Override
	public void onViewClicked(XMessage message, int viewId) {
		if (message == null) {
			return;
		}
		if (viewId == R.id.ivAvatar) {
			onAvatarClicked(message);
		} else if (viewId == R.id.ivWarning) {
			showResendDialog(message);
		} else if (viewId == R.id.confirm_text) {
			onConfirmTextClicked(message);
		} else {
			onContentViewClicked(message);
		}
	}

	public void onAvatarClicked(XMessage message) {
		if (message.isFromSelf()) {
			DetailUserActivity.launch(this, GCApplication.getLocalUser(), GCApplication.getLocalUserName());
		} else if (!TextUtils.isEmpty(message.getUserId())) {
			DetailUserActivity.launch(this, message.getUserId(), message.getUserName());
		}
	}

	/** The sender sees who confirmed; the receiver confirms. */
	private void onConfirmTextClicked(XMessage message) {
		if (message.isFromSelf()) {
			ConfirmMessageListActivity.launch(this, message.getContent(), String.valueOf(message.getSendTime()),
					message.getMsgIdOfServer(), true, mId);
		} else if (!"true".equals(message.isMessageConfirmed())) {
			// The result comes back through onEventRunEnd under SEND_CONFIRM.
			mEventManager.pushEvent(EventCode.SEND_CONFIRM, message);
		}
	}

	/** Opens what the message holds; the chat screens decide for their kinds of message. */
	protected void onContentViewClicked(XMessage message) {
		// The base screen handles only picture messages.
		if (message.getType() == 3) {
			onPhotoContentViewClicked(message);
		}
	}

	/** A picture message was tapped. */
	protected void onPhotoContentViewClicked(XMessage item) {
	}

	private void showResendDialog(final XMessage message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, 1);
		builder.setMessage(R.string.resend_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				resend(message);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void resend(XMessage message) {
		int type = message.getType();
		// Text, voice and picture are rebuilt through their send paths with the old message, so
		// they keep its id; other kinds go to onSendMessage as they are, without being stored
		// again or given a new seq id.
		if (type == 1) {
			onSendText(message.getContent(), message);
		} else if (type == 2) {
			onSendVoice(message.getVoiceFilePath(), message);
		} else if (type == 3) {
			sendPhoto(message.getPhotoFilePath(), message.getDisplayName(), false, message);
		} else {
			onSendMessage(message);
		}
	}

	@Override
	public void onStatusMsgButtonClicked(Btns btn, XMessage message) {
		// Business-account messages (from type 5) go to one event and all others to the group
		// event, with the button and the message.
		mEventManager.pushEvent(message.getFromType() == 5 ? EventCode.SEND_BIZ_STATUS_EXT : EventCode.SEND_GROUP_STATUS_EXT,
				btn, message, message.getFromType());
	}

	/************************** 长按菜单 **************************/

	@Override
	public boolean onViewLongClicked(XMessage message, int viewId, View view, int position) {
		// A long press on the avatar is left to the caller (false).
		if (message == null || viewId == R.id.ivAvatar) {
			return false;
		}
		if (message.getType() == 1) {
			tagOfNotClick = true;
		}
		showContextMenu(message);
		return true;
	}

	/** A long press on a row outside the message's own views. */
	public boolean onViewLongClicked(XMessage message, int position, View view, Object item) {
		return onViewLongClicked(message, position, view, 0);
	}

	/** Whether the message may be answered with a reply (the chats with the reply bar say yes). */
	protected boolean canReply(XMessage message) {
		return false;
	}

	/** Whether the message may be forwarded (the chats that can forward say yes). */
	protected boolean canForward(XMessage message) {
		return false;
	}

	/** Adds the chat's own entries to a message's menu. */
	protected void onAddContextMenu(ContextMenuManager menu, XMessage message) {
	}

	/** An entry added by onAddContextMenu was chosen. */
	protected void onContextMenuItemClicked(int menuId, XMessage message) {
	}

	private void showContextMenu(final XMessage message) {
		ContextMenuManager menu = new ContextMenuManager(this);
		// Copy is offered only for text messages.
		if (message.getType() == 1) {
			menu.add(0, MENUID_COPY, 0, R.string.copy);
		}
		if (canReply(message)) {
			menu.add(0, MENUID_REPLY, 1, R.string.comment_replay);
		}
		if (canForward(message)) {
			menu.add(0, MENUID_FORWARD, 2, R.string.forward);
		}
		// Recall is offered only for the user's own messages that have a server id and were sent
		// less than two minutes ago: 90 s ago shows it, 150 s ago does not.
		if (message.isFromSelf() && !TextUtils.isEmpty(message.getMsgIdOfServer())
				&& System.currentTimeMillis() - message.getSendTime() < REVOKE_TIME_LIMIT) {
			menu.add(0, MENUID_REVOKE, 3, R.string.revoke);
		}
		// Delete is always offered.
		menu.add(0, MENUID_DELETE, 4, R.string.delete);
		// A subclass's entries are added after the base entries.
		onAddContextMenu(menu, message);
		MenuDialog dialog = new MenuDialog(this);
		for (ContextMenuModel model : menu.getmList()) {
			dialog.addItem(model.getMenuId(), model.getTitle());
		}
		dialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClickListener(int menuId) {
				onContextMenuClicked(menuId, message);
			}
		});
		dialog.showDialog();
	}

	/** A reply keeps its own text in the JSON it is stored as; that text is what is copied or quoted. */
	protected static String getTextOf(XMessage message) {
		String content = message.getContent() == null ? "" : message.getContent();
		if (TextViewLeftProvider.isGoodJson(content)) {
			ReplyModel reply = new Gson().fromJson(content, ReplyModel.class);
			if (reply != null && !TextUtils.isEmpty(reply.getContent())) {
				content = reply.getContent();
			}
		}
		// Everything from the "!*~*!" marker on is cut off. Example: "hello!*~*!x" gives "hello".
		if (content.contains("!*~*!")) {
			content = content.substring(0, content.indexOf("!*~*!"));
		}
		return content;
	}

	private void onContextMenuClicked(int menuId, XMessage message) {
		if (menuId == MENUID_COPY) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText(null, getTextOf(message)));
			mToastManager.show(R.string.copy_success);
		} else if (menuId == MENUID_REPLY) {
			// The root is the server id of the message being answered, unless that message is
			// itself a reply; then its root is kept, so a chain points to its first message.
			String rootId = message.getMsgIdOfServer();
			String content = message.getContent();
			if (!TextUtils.isEmpty(content) && TextViewLeftProvider.isGoodJson(content)) {
				ReplyModel old = new Gson().fromJson(content, ReplyModel.class);
				if (old != null && !TextUtils.isEmpty(old.getRootid())) {
					rootId = old.getRootid();
				}
			}
			String name = message.isFromSelf() ? GCApplication.getLocalUserName() : message.getUserName();
			// When the stored name is only the user id, the name is looked up instead.
			if (!message.isFromSelf() && message.getUserId() != null && message.getUserId().equals(name)) {
				name = GCUserBaseInfoProvider.getInstance().loadUserName(message.getUserId());
			}
			ReplyModel model = new ReplyModel(message.getMsgIdOfServer(), rootId,
					message.isFromSelf() ? GCApplication.getLocalUser() : message.getUserId(), name,
					TimeUtils.getDateToString(message.getSendTime(), "yyyy-MM-dd HH:mm:ss"), getTextOf(message), "");
			doReturnMessageDialog(model, "0");
		} else if (menuId == MENUID_REVOKE) {
			// A type 16 message carries the recalled message's server id. The recalled message is
			// remembered under this request's local id until the ack arrives as revokeMessage; the
			// request itself is neither stored nor shown.
			GCMessage revoke = new GCMessage(XMessage.buildMessageId(), 16);
			onInitMessage(revoke, 0);
			revoke.setFromSelf(true);
			revoke.setMsgIdOfServer(message.getMsgIdOfServer());
			mMapRevokeIdToMessage.put(revoke.getId(), message);
			mEventManager.pushEvent(EventCode.IM_SendMessage, revoke);
		} else if (menuId == MENUID_DELETE) {
			onDeleteMessage(message, true);
		} else {
			onContextMenuItemClicked(menuId, message);
		}
	}

	/************************** 事件 **************************/

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_ReceiveMessage) {
			XMessage message = (XMessage) event.getParamAtIndex(0);
			// Messages already shown under the same id are ignored, so a message is not added
			// twice.
			if (message != null && isOfThisChat(message) && mMessageAdapter.findItem(message.getId()) == null) {
				// A recall notice first takes away the message it recalls.
				removeRecalled(message);
				setFrom(message);
				mMessageAdapter.addItem(message);
				mListView.setSelection(mMessageAdapter.getCount() - 1);
				mLastReadPosition = mMessageAdapter.getCount() - 1;
				// The recent chats counted it as unread before the chat saw it.
				markRead();
			}
		} else if (code == EventCode.IM_SendMessageSuccess) {
			XMessage message = (XMessage) event.getParamAtIndex(0);
			if (message != null) {
				XMessage shown = mMessageAdapter.findItem(message.getId());
				// The message in the event is another object than the shown row, so success,
				// server id and seq id are copied onto the row.
				if (shown != null && shown != message) {
					shown.setSendSuccess(true);
					shown.setMsgIdOfServer(message.getMsgIdOfServer());
					shown.setSeqId(message.getSeqId());
				}
			}
			// The list is redrawn even when the message is null or not shown.
			redrawMessage(message);
		} else if (code == EventCode.revokeMessage) {
			Ack ack = (Ack) event.getParamAtIndex(0);
			// remove handles each ack once; acks for recalls not sent from this screen find
			// nothing and are ignored.
			XMessage recalled = mMapRevokeIdToMessage.remove(ack.getLocalid());
			if (recalled != null) {
				// Marks the message deleted in storage, takes its row away, then stores and shows
				// a type 10 notice with the recalled message's kind, user and group.
				mEventManager.runEvent(EventCode.updateDeleteMessage, currentSessionId, recalled.getMsgIdOfServer());
				mMessageAdapter.removeItem(recalled);
				GCMessage notice = new GCMessage(XMessage.buildMessageId(), 10);
				onInitMessage(notice, 0);
				notice.setFromType(recalled.getFromType());
				notice.setUserId(recalled.getUserId());
				notice.setGroupId(recalled.getGroupId());
				notice.setContent(getString(R.string.you_revoke_message));
				onReceiveMessageForDB(notice);
			}
		} else if (code == EventCode.SEND_CONFIRM) {
			if (event.getParamAtIndex(0) instanceof XMessage && event.isSuccess()) {
				XMessage message = (XMessage) event.getParamAtIndex(0);
				// The confirmation is written to storage only when the event succeeded.
				message.setMsgConfirmed("true");
				message.updateDB();
			}
			redrawMessage(null);
		} else if (code == EventCode.UploadChatPhoto || code == EventCode.UploadChatVoice
				|| code == EventCode.UploadChatVideo || code == EventCode.UploadChatFile
				|| code == EventCode.UploadChatPhotoPercentChanged || code == EventCode.DownloadChatPhoto
				|| code == EventCode.DownloadChatThumbPhoto) {
			// Upload and download progress only redraws the list.
			redrawMessage(null);
		}
	}

	/************************** 消息列表 **************************/

	/**
	 * The messages of the list; each row comes from the first view provider that accepts its
	 * message.
	 */
	public static class MessageAdapter extends SetBaseAdapter<XMessage> {

		/**
		 * Order matters: the first provider whose acceptHandle is true draws the row.
		 */
		private final IMMessageViewProvider[] mProviders;

		public MessageAdapter(IMMessageViewProvider[] providers) {
			mProviders = providers;
		}

		private int getProviderIndex(XMessage message) {
			for (int i = 0; i < mProviders.length; i++) {
				if (mProviders[i].acceptHandle(message)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			// One view type per provider plus one for messages that no provider takes. Example:
			// the base screen's 20 providers give 21 types.
			return mProviders.length + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// A missing provider (-1) becomes type 0, and provider i becomes type i + 1, so a
			// recycled view always comes from the same provider.
			return getProviderIndex((XMessage) getItem(position)) + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			XMessage message = (XMessage) getItem(position);
			int index = getProviderIndex(message);
			if (index < 0) {
				// A kind of message no provider draws takes no room.
				return convertView != null ? convertView : new View(parent.getContext());
			}
			// The recycled view is of the same type, and therefore comes from the same provider.
			return mProviders[index].getView(message, convertView, parent);
		}

		public XMessage findItem(String id) {
			for (XMessage m : mListObject) {
				// Scans every row, comparing local message ids.
				if (m.getId().equals(id)) {
					return m;
				}
			}
			return null;
		}

		public boolean containIMMessage(XMessage message) {
			return findItem(message.getId()) != null;
		}

		/** Adds the message unless one of its id is shown already. */
		public void addItemId(XMessage message) {
			if (findItem(message.getId()) == null) {
				addItem(message);
			}
		}
	}
}
