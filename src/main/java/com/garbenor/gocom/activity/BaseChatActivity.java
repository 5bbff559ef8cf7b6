/*
 * Extends the chat screen with extra message types and plug-ins, and runs forwarding across
 * screens. A forward starts in the context menu or the picture viewer. Either one holds the
 * message in mTransferMessage and pushes TRANSFER_MESSAGE, so any other open chat drops its own.
 * The picker's answer comes back as an INTRANSIT event to onEventRunEnd, which either opens the
 * target's chat or, for a multi-choice, sends a copy from here. Events that every open chat
 * receives act only in the resumed chat, and app extension menu items carry their list index in
 * their menu id.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.core.Event;
import com.garbenor.gocom.ChatBackgroundProvider;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.message_center.ChatActivity;
import com.garbenor.gocom.activity.message_center.ContextMenuManager;
import com.garbenor.gocom.activity.message_center.GroupAppActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.RecentUserActivity;
import com.garbenor.gocom.activity.message_center.ShowMapActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.activity.personal_center.ChooseFileActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentActivity;
import com.garbenor.gocom.config.MessageConfig;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.AppExt;
import com.garbenor.gocom.improtocol.AppExtResult;
import com.garbenor.gocom.improtocol.Emotion;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.parampool.DBReadMessageParam;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;
import com.garbenor.im.messageprocessor.VideoMessageDownloadProcessor;
import com.garbenor.im.messageprocessor.VoicePlayProcessor;
import com.garbenor.base.utils.CharactorUtils;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.dialog.MenuDialog;
import com.garbenor.view.sendmorephoto.PhotoSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the conversation screens (single, group, channel and business chats): the "+" panel's
 * plug-ins (photo from the album, camera photo or video, file, location, confirm mode, the group's
 * moments and apps), the kinds of message beyond text and voice (video, file, location, emotion,
 * information card), opening a message's content, forwarding a message to picked users or groups
 * (RecentUserActivity answers with INTRANSIT_FROMSINGLE / INTRANSIT_FROMGROUP), and handing a
 * message to the group's or channel's app extensions. Fields the subclasses keep their state in
 * (group membership, call rights, the peer's card) live here too.
 */
public class BaseChatActivity extends ChatActivity {

	/**
	 * App extension items take 100 plus their index in the group list, or 200 plus their index in
	 * the channel list, so the click handler recovers the index by subtraction. The group list
	 * must stay under 100 items for the two ranges to stay apart.
	 */
	private static final int MENUID_TOP_MESSAGE = 6;
	private static final int MENUID_GROUP_APP_EXT = 100;
	private static final int MENUID_CHANNEL_APP_EXT = 200;

	protected GoComVCard vcard;
	protected boolean isSupplier;
	/** The peer may be called. */
	protected boolean mVAWhiteList;
	protected long lastClickTime;
	/** The users @-mentioned in the text being written: id to display name. */
	protected HashMap<String, String> atMapKeyToUserid = new HashMap<String, String>();
	/** The confirm plug-in while confirm mode is on. */
	protected GroupApp confirmApp;
	/** The next text messages need the receivers' confirmation. */
	protected boolean isConfirmMsg;
	protected boolean isBig;
	protected boolean isManager;
	protected boolean isMute;
	protected boolean isSelfInGroup;
	protected boolean isChannel;
	protected boolean mFromChannel;
	protected List<AppExt> mGroupAppExtList;
	protected List<AppExt> mChannelAppExtList;

	/** The message being forwarded. */
	private XMessage mTransferMessage;
	/**
	 * Stays 0 until the file plug-in is first used, then is fixed for this screen, so
	 * onActivityResult can tell the file picker's result apart.
	 */
	private int mRequestCodeChooseFile;
	/**
	 * Lets only the chat in front react to events that every open chat receives.
	 */
	private boolean mIsResumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The background is read once, here, so a change made elsewhere shows the next time a chat
		// screen is created.
		mListView.setBackground(ChatBackgroundProvider.getCurrentBackground(this));
		mFromChannel = getIntent().getBooleanExtra("isFromChannel", false);
		// These listeners last for the screen's life: the forward answers, the token answer,
		// top-message results, menu links and other chats' TRANSFER_MESSAGE.
		addAndManageEventListener(EventCode.INTRANSIT_FROMSINGLE);
		addAndManageEventListener(EventCode.INTRANSIT_FROMGROUP);
		addAndManageEventListener(EventCode.LARGE_INTRANSIT_FROMSINGLE);
		addAndManageEventListener(EventCode.LARGE_INTRANSIT_FROMGROUP);
		addAndManageEventListener(EventCode.GET_GROUP_APP_TOKEN);
		addAndManageEventListener(EventCode.ADD_TOP_MESSAGE);
		addAndManageEventListener(EventCode.START_WEBVIEW);
		addAndManageEventListener(EventCode.TRANSFER_MESSAGE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsResumed = false;
	}

	public String getGroupId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/** The state of the group's talk (voice or video call); none here. */
	public String getStates() {
		return null;
	}

	/** The kind of the group's talk; none here. */
	public String getMedia() {
		return null;
	}

	/** The service number of a channel chat; none here. */
	protected String getServiceNumberId() {
		return null;
	}

	protected String getServiceNumberName() {
		return null;
	}

	/** The channel of a channel chat; none here. */
	protected String getChnnelId() {
		return null;
	}

	@Override
	protected void onInitMessage(XMessage message, long sendTime) {
		super.onInitMessage(message, sendTime);
		// Only text (type 1) is marked, and only while confirm mode, toggled by plug-in 14, is on.
		if (isConfirmMsg && message.getType() == 1) {
			message.setConfirmMessage("true");
		}
	}

	/**
	 * The users @-mentioned go with the text, after the mark "!*~*!", by their ids: the receivers'
	 * recent chats read them there (XMessageRecentChatProvider.isAtMessage).
	 */
	@Override
	public void onSendText(CharSequence text, XMessage xMessage) {
		// Mentions ride only on a new message (null xMessage). Example: text "hi" with mentions of
		// u1 and u2 goes out as "hi!*~*!u1,u2", with the id order following the HashMap. The map
		// is then emptied, so the next message carries none.
		if (xMessage == null && !atMapKeyToUserid.isEmpty()) {
			text = text + "!*~*!" + TextUtils.join(",", atMapKeyToUserid.keySet());
			atMapKeyToUserid.clear();
		}
		super.onSendText(text, xMessage);
	}

	/** The draft keeps its @-mentions, restored with it (see GroupChatActivity.getAtDraftMap). */
	@Override
	protected void saveDraftContent() {
		super.saveDraftContent();
		// Written only when the draft has both text and mentions, as one JSON array holding a
		// single object of id to name, under the conversation id plus "at_somebody_map".
		if (!atMapKeyToUserid.isEmpty() && !TextUtils.isEmpty(mEditView.getEditText())) {
			SharedPreferenceManager.putSPValue(mId + "at_somebody_map", new JSONArray().put(new JSONObject(atMapKeyToUserid)).toString());
		}
	}

	/************************** "+" 面板 **************************/

	@Override
	public void onSendPlugin(Object item) {
		super.onSendPlugin(item);
		// The base class handles its own items first; only group apps go on from here.
		if (!(item instanceof GroupApp)) {
			return;
		}
		GroupApp app = (GroupApp) item;
		switch (app.getLocaltionType()) {
			case 0: // 已安装的群应用: a click app sends its click event, as a channel menu's click item does
				if ("click".equals(app.getType())) {
					mEventManager.pushEvent(EventCode.MENU_EVENT_CLICK, app.getType(), app.getKey(), app.getId());
				} else {
					openAppUrl(app.getName(), app.getKey(), app);
				}
				break;
			case 1: // 照片
				PhotoSelectorActivity.launch(this, 9);
				break;
			case 2: // 拍照或拍摄视频
				MenuDialog dialog = new MenuDialog(this);
				dialog.addItem(1, getString(R.string.photograph));
				dialog.addItem(2, getString(R.string.shoot_video));
				dialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClickListener(int which) {
						launchCamera(BaseChatActivity.this, which == 2);
					}
				});
				dialog.showDialog();
				break;
			case 3: // 文件
				if (mRequestCodeChooseFile == 0) {
					mRequestCodeChooseFile = generateRequestCode();
				}
				ChooseFileActivity.launchForResult(this, mRequestCodeChooseFile);
				break;
			case 7: // 工作圈
				MomentActivity.launch(this, mId, mName);
				break;
			case 8: // 添加应用
				GroupAppActivity.launch(this, mId, GCApplication.getLocalUser(), isBig);
				break;
			case 11: // 位置
				Intent intent = new Intent(this, POIAroundSearchActivity.class);
				intent.putExtra("sourceClass", getClass().getName());
				intent.putExtra("location_share", true);
				startActivity(intent);
				break;
			case 14: // 确认消息
				// A second click turns confirm mode off. The plug-in's label shows the action the
				// next click takes, confirmApp is cleared when the mode is off, and the panel then
				// redraws the changed item.
				isConfirmMsg = !isConfirmMsg;
				app.setConfirm(isConfirmMsg);
				app.setName(getString(isConfirmMsg ? R.string.confirm_cancel : R.string.confirm_ok));
				confirmApp = isConfirmMsg ? app : null;
				mEditView.getPluginAdapter().notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	/** Opens a group app's page; a page that wants the app's token (%token%) asks for it first. */
	private void openAppUrl(String title, String url, GroupApp app) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The page's address waits for the token: onEventRunEnd opens it when GET_GROUP_APP_TOKEN
		// succeeds in the chat in front. Without the placeholder, the page opens at once with only
		// %smartid% replaced.
		if (url.contains("%token%")) {
			mEventManager.pushEvent(EventCode.GET_GROUP_APP_TOKEN, app);
		} else {
			NewNetAppWebViewActivity.launch(this, title, url.replace("%smartid%", CharactorUtils.compositeSmartIdForUrlEncode()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful answer to this screen's file request, with data, is handled, and each
		// file picked becomes a message.
		if (resultCode == RESULT_OK && requestCode == mRequestCodeChooseFile && data != null) {
			@SuppressWarnings("unchecked")
			ArrayList<FileItem> items = (ArrayList<FileItem>) data.getSerializableExtra(ChooseFileActivity.EXTRA_RETURN_CHOOSE_FILEITEMS);
			if (items != null) {
				buildFileMsg(items);
			}
		}
	}

	@Override
	protected void onCameraResult(Intent data) {
		// A video from the camera takes the same path as a chosen video; a photo is read from the
		// fixed file the camera was told to write.
		if (mIsCameraVideo) {
			onVideoChooseResult(data);
		} else {
			sendPhoto(FilePaths.getCameraSaveFilePath(), null, false, null);
		}
	}

	@Override
	protected void onVideoChoose(String path, long nDuration) {
		sendVideo(path, nDuration);
	}

	/************************** 各类消息 **************************/

	/** Type 4 video: the video stays where it is, only its first frame is kept as the thumbnail. */
	public XMessage sendVideo(String videoPath, long time) {
		GCMessage message = new GCMessage(XMessage.buildMessageId(), 4);
		onNewMessageEdited(message, true, 0);
		message.setVideoFilePath(videoPath);
		// Milliseconds become whole seconds, e.g. 65300 ms gives 65.
		message.setVideoSeconds((int) time / 1000);
		Bitmap bt = SystemUtils.getVideoThumbnail(videoPath);
		// Without a thumbnail, no thumbnail file is written, and the message is still sent.
		if (bt != null) {
			FileHelper.saveBitmapToFile(message.getVideoThumbFilePath(), bt);
		}
		saveAndSendMessage(message, null);
		return message;
	}

	/** One type 5 message a file, the file copied to the message's own path. */
	protected void buildFileMsg(ArrayList<FileItem> fileItems) {
		for (FileItem item : fileItems) {
			File file = new File(item.getPath());
			// Files gone from the phone are skipped silently; every other file becomes its own
			// message, tagged by the MD5 of its content.
			if (!file.exists()) {
				continue;
			}
			GCMessage message = new GCMessage(XMessage.buildMessageId(), 5);
			message.setDisplayName(item.getName());
			message.setFileTagName(Encrypter.getFileMD5(file));
			message.setFileSize(item.getFileSize());
			onNewMessageEdited(message, true, 0);
			// The copy goes to the message's own path, which is read after onNewMessageEdited has
			// set the message up.
			FileHelper.copyFile(message.getFilePath(), item.getPath());
			saveAndSendMessage(message, null);
		}
	}

	/**
	 * Type 17 location: the map picture at path (uploaded first), the point, the zoom and the
	 * place as "title||address".
	 */
	protected void sendLocation(String path, String displayName, double x, double y, String title, String adr,
			float zoom, boolean isIntransit, XMessage oldMessage) {
		GCMessage message;
		// A new location gets a fresh id ending in ".jpg"; a resend of oldMessage keeps its id and
		// is marked as resent.
		if (oldMessage == null) {
			message = new GCMessage(XMessage.buildMessageId() + ".jpg", 17);
		} else {
			message = new GCMessage(oldMessage.getId(), 17);
			message.setResendTimes("1");
		}
		message.setDisplayName(displayName);
		message.setLatitude_x(x);
		message.setLongitude_y(y);
		message.setMap_scale(zoom);
		// Example: title "Cafe" and a null address give "Cafe||", which keeps the separator in
		// place for splitting.
		message.setLocationAdress((title == null ? "" : title) + "||" + (adr == null ? "" : adr));
		onNewMessageEdited(message, true, 0);
		// Only a new message copies the map picture, and only when the file exists; a resend
		// copies nothing.
		if (oldMessage == null && !TextUtils.isEmpty(path) && new File(path).exists()) {
			FileHelper.copyFile(message.getPhotoFilePath(), path);
		}
		saveAndSendMessage(message, oldMessage);
	}

	/** Type 20 emotion, named by its id, picture and name. */
	protected void onSendEmotion(Emotion emotion, XMessage oldMessage) {
		GCMessage message;
		if (oldMessage == null) {
			// Same id rule as sendLocation, without the ".jpg".
			message = new GCMessage(XMessage.buildMessageId(), 20);
		} else {
			message = new GCMessage(oldMessage.getId(), 20);
			message.setResendTimes("1");
		}
		message.setEmotionId(emotion.getId());
		message.setEmotionIcon(emotion.getIcon());
		message.setExtString2(emotion.getName());
		message.setContent(emotion.getName());
		onNewMessageEdited(message, true, 0);
		saveAndSendMessage(message, oldMessage);
	}

	/**
	 * Type 15 information card: title, description, source id, source and memo, the page's
	 * addresses and its thumbnail.
	 */
	protected void onSendInformation(String title, String description, String appUrl, String thumb, String sourceid,
			String source, String memo, String weburl, String androidurl, String iosurl, String mFromShare,
			XMessage oldMessage) {
		GCMessage message;
		if (oldMessage == null) {
			message = new GCMessage(XMessage.buildMessageId(), 15);
		} else {
			message = new GCMessage(oldMessage.getId(), 15);
			message.setResendTimes("1");
		}
		// Nulls become empty strings, so every slot stays filled. forward reads the slots back by
		// position, from the title at 0 to the memo at 4, so their order must stay as it is.
		message.setExtString(title == null ? "" : title);
		message.setExtStringNext(description == null ? "" : description);
		message.setExtStringNext(sourceid == null ? "" : sourceid);
		message.setExtStringNext(source == null ? "" : source);
		message.setExtStringNext(memo == null ? "" : memo);
		message.setExtString2(appUrl == null ? "" : appUrl);
		message.setExtString2Next(thumb == null ? "" : thumb);
		// The web address falls back to appUrl when none is given.
		message.setWebUrl(TextUtils.isEmpty(weburl) ? appUrl : weburl);
		message.setAndroidUrl(androidurl);
		message.setIosUrl(iosurl);
		message.setContent(title);
		onNewMessageEdited(message, true, 0);
		saveAndSendMessage(message, oldMessage);
	}

	/************************** 查看消息 **************************/

	@Override
	protected void onContentViewClicked(XMessage message) {
		switch (message.getType()) {
			case 2:
				// A second click on a playing voice message stops it; the redraw shows the new
				// play state.
				if (VoicePlayProcessor.getInstance().isPlaying(message)) {
					VoicePlayProcessor.getInstance().stop();
				} else {
					VoicePlayProcessor.getInstance().play(message);
				}
				redrawMessage(message);
				break;
			case 4:
				// A video not on the phone is downloaded by the first click and opened by a later
				// one.
				if (new File(message.getVideoFilePath()).exists()) {
					openFile(message.getVideoFilePath(), null, false, message.getDisplayName());
				} else {
					VideoMessageDownloadProcessor.getInstance().requestDownload(message, false);
					redrawMessage(message);
				}
				break;
			case 5:
				// A file not on the phone opens its detail screen with the download address
				// instead. The extension, taken from the display name, tells openFile the kind of
				// file.
				if (message.isFileExists()) {
					openFile(message.getFilePath(), FileHelper.getFileExt(message.getDisplayName(), ""), false, message.getDisplayName());
				} else {
					FileDetailActivity.launch(this, message.getDisplayName(), message.getFileDownloadUrl());
				}
				break;
			case 15:
				// The web address wins; a card without one uses the app address kept in the second
				// extension string.
				String url = TextUtils.isEmpty(message.getWebUrl()) ? message.getExtString2(0) : message.getWebUrl();
				if (!TextUtils.isEmpty(url)) {
					NewNetAppWebViewActivity.launch(this, message.getExtString(0), StringUitls.reverseEscapeStr(url));
				}
				break;
			case 17:
				Intent intent = new Intent(this, ShowMapActivity.class);
				intent.putExtra("x", message.getLatitude_x());
				intent.putExtra("y", message.getLongitude_y());
				intent.putExtra("scale", message.getMap_scale());
				intent.putExtra("adress", message.getLocationAdress());
				startActivity(intent);
				break;
			default:
				super.onContentViewClicked(message);
				break;
		}
	}

	@Override
	protected void onPhotoContentViewClicked(XMessage item) {
		// The viewer opens on the full or the thumbnail picture. With neither, the thumbnail
		// download starts once, and not while it is already running.
		if (item.isPhotoFileExists() || item.isThumbPhotoFileExists()) {
			viewDetailPhoto(item, null);
		} else if (!item.isThumbPhotoDownloading()) {
			PhotoMessageDownloadProcessor.getInstance().requestDownload(item, true);
			redrawMessage(item);
		}
	}

	/**
	 * Opens the picture viewer on the message's picture, swiping through the pictures given (null:
	 * every picture of the conversation). The viewer may forward the picture, so the message is
	 * held as the one to forward.
	 */
	protected void viewDetailPhoto(XMessage item, ArrayList<XMessage> photos) {
		if (photos == null) {
			// runEvent fills param.mMessages before returning, so the copy taken next holds every
			// picture message of the session.
			DBReadMessageParam param = new DBReadMessageParam(mId, getFromType(), currentSessionId, 0);
			param.mMessages = new ArrayList<XMessage>();
			mEventManager.runEvent(EventCode.DB_ReadPhotosMessage, param);
			photos = new ArrayList<XMessage>(param.mMessages);
		}
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> paths = new ArrayList<String>();
		int position = 0;
		for (XMessage m : photos) {
			// position is the item's index in the list, e.g. photos a, b, c with item b give 1; an
			// item not in the list leaves 0.
			if (m.getId().equals(item.getId())) {
				position = urls.size();
			}
			// A file message (type 5) in the list is shown from its file address and path.
			urls.add(m.getType() == 5 ? m.getFileDownloadUrl() : m.getPhotoDownloadUrl());
			paths.add(m.getType() == 5 ? m.getFilePath() : m.getPhotoFilePath());
		}
		// An empty list still shows the clicked picture alone.
		if (urls.isEmpty()) {
			urls.add(item.getPhotoDownloadUrl());
			paths.add(item.getPhotoFilePath());
		}
		// The viewer may forward the picture, so it is held first. Pushing TRANSFER_MESSAGE makes
		// other open chats drop theirs, while this chat keeps its own, since it pushed the same
		// object.
		mTransferMessage = item;
		ShowChatPhotosActivity.launch(this, position, urls.size(), urls, paths, false);
		mEventManager.pushEvent(EventCode.TRANSFER_MESSAGE, item);
	}

	/************************** 转发、应用扩展 **************************/

	@Override
	protected boolean canReply(XMessage message) {
		// A reply needs a text message with a server id, in a single (1) or group (2) chat.
		return message.getType() == 1 && !TextUtils.isEmpty(message.getMsgIdOfServer())
				&& (getFromType() == 1 || getFromType() == 2);
	}

	@Override
	protected boolean canForward(XMessage message) {
		int type = message.getType();
		// A picture can be forwarded with either a local file or a download address, and a file
		// only when it is on the phone. Text, cards, places and emotions always can; any other
		// type, voice and video included, never can.
		if (type == 3) {
			return fileExists(message.getPhotoFilePath()) || !TextUtils.isEmpty(message.getPhotoDownloadUrl());
		} else if (type == 5) {
			return message.isFileExists();
		}
		return type == 1 || type == 15 || type == 17 || type == 20;
	}

	private static boolean fileExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	@Override
	protected void onAddContextMenu(ContextMenuManager menu, XMessage message) {
		// A group's message may be made one of its important messages (ImportMessageActivity).
		if (getFromType() == 2 && !TextUtils.isEmpty(message.getMsgIdOfServer())) {
			menu.add(0, MENUID_TOP_MESSAGE, 4, R.string.group_topmsg);
		}
		// Only the types getTypeName names can go to an extension, so cards and emotions get no
		// extension items.
		String typeName = getTypeName(message.getType());
		if (typeName == null) {
			return;
		}
		if (mGroupAppExtList != null) {
			for (int i = 0; i < mGroupAppExtList.size(); i++) {
				AppExt ext = mGroupAppExtList.get(i);
				if (ext.getsupportType() != null && ext.getsupportType().contains(typeName)) {
					menu.add(1, MENUID_GROUP_APP_EXT + i, 5, ext.getextName());
				}
			}
		}
		if (mChannelAppExtList != null) {
			for (int i = 0; i < mChannelAppExtList.size(); i++) {
				AppExt ext = mChannelAppExtList.get(i);
				if (ext.getsupportType() != null && ext.getsupportType().contains(typeName)) {
					menu.add(1, MENUID_CHANNEL_APP_EXT + i, 5, ext.getextName());
				}
			}
		}
	}

	private static String getTypeName(int type) {
		switch (type) {
			case 1: return MessageConfig.MessageType_text;
			case 2: return MessageConfig.MessageType_sound;
			case 3: return MessageConfig.MessageType_image;
			case 4: return MessageConfig.MessageType_movie;
			case 5: return MessageConfig.MessageType_file;
			case 17: return MessageConfig.MessageType_location;
			default: return null;
		}
	}

	@Override
	protected void onContextMenuItemClicked(int menuId, XMessage message) {
		if (menuId == MENUID_TOP_MESSAGE) {
			mEventManager.pushEvent(EventCode.ADD_TOP_MESSAGE, GCApplication.getLocalUser(), GCApplication.getLocalUserName(),
					mId, message.getMsgIdOfServer());
		} else if (menuId == MENUID_FORWARD) {
			mTransferMessage = message;
			RecentUserActivity.launchForResult(this, true, 1, true);
			mEventManager.pushEvent(EventCode.TRANSFER_MESSAGE, message);
		} else if (menuId >= MENUID_CHANNEL_APP_EXT && mChannelAppExtList != null) {
			mEventManager.pushEvent(EventCode.SEND_CHANNEL_APP_EXT, buildAppExt(mChannelAppExtList.get(menuId - MENUID_CHANNEL_APP_EXT), message));
		} else if (menuId >= MENUID_GROUP_APP_EXT && mGroupAppExtList != null) {
			mEventManager.pushEvent(EventCode.SEND_APP_EXT, buildAppExt(mGroupAppExtList.get(menuId - MENUID_GROUP_APP_EXT), message));
		}
	}

	/** The message as handed to an app extension. */
	private AppExt buildAppExt(AppExt target, XMessage message) {
		AppExt ext = new AppExt();
		ext.setAppId(target.getAppId());
		ext.setAppName(target.getappName());
		ext.setExtId(target.getExtId());
		ext.setExtName(target.getextName());
		// A channel chat names its channel; any other chat names its own id.
		ext.setGroupId(getChnnelId() != null ? getChnnelId() : mId);
		ext.setMsgType(getTypeName(message.getType()));
		// Each type hands over what an extension can use: the text, or a download address with a
		// length or file name. A location adds its address text to the map picture.
		switch (message.getType()) {
			case 1:
				ext.setContent(getTextOf(message));
				break;
			case 2:
				ext.setFileUrl(message.getVoiceDownloadUrl());
				ext.setLength(String.valueOf(message.getVoiceSeconds()));
				break;
			case 3:
				ext.setFileName(message.getFileName());
				ext.setFileUrl(message.getPhotoDownloadUrl());
				break;
			case 4:
				ext.setFileUrl(message.getVideoDownloadUrl());
				ext.setVideoThumb(message.getVideoThumb());
				ext.setLength(String.valueOf(message.getVideoSeconds()));
				break;
			case 5:
				ext.setFileName(message.getDisplayName());
				ext.setFileUrl(message.getFileDownloadUrl());
				break;
			case 17:
				ext.setContent(message.getLocationAdress());
				ext.setFileUrl(message.getPhotoDownloadUrl());
				break;
		}
		return ext;
	}

	/** What an app extension answered: a page to open, or a text to show. */
	protected void handleResult(AppExtResult result, AppExt ext) {
		// Null means no answer came, so the disconnect toast is shown.
		if (result == null) {
			mToastManager.show(R.string.toast_disconnect);
		} else if ("url".equals(result.getResultType()) && !TextUtils.isEmpty(result.getContent())) {
			NewNetAppWebViewActivity.launch(this, ext == null ? "" : ext.getextName(), result.getContent());
		} else if (!TextUtils.isEmpty(result.getContent())) {
			mToastManager.show(result.getContent());
		} else if (!TextUtils.isEmpty(result.getReason())) {
			mToastManager.show(result.getReason());
		}
	}

	/**
	 * Forwards the held message to a user or group: the picker's single choice opens the target's
	 * chat with the content to send, one of a multi choice (more) is sent from here.
	 */
	private void forward(String id, String name, boolean group, String largePath, boolean more) {
		XMessage m = mTransferMessage;
		// Nothing held (never set, or dropped when another chat took over) means the answer is not
		// for this chat.
		if (m == null) {
			return;
		}
		// Forwarding to the signed-in user is refused with a toast.
		if (GCApplication.isLocalUser(id)) {
			mToastManager.show(R.string.toast_cannot_chat_with_self);
			return;
		}
		if (more) {
			forwardHere(m, id, name, group, largePath);
			return;
		}
		Activity a = this;
		int type = m.getType();
		// A large picture path, from the LARGE_ events, takes the place of the held message's own
		// picture. Either one goes to the target's chat as type 3 with the picture's download
		// address.
		if (largePath != null || type == 3) {
			String path = largePath != null ? largePath : m.getPhotoFilePath();
			if (group) {
				GroupChatActivity.launchIntransit(a, id, name, path, 3, true, null, null, null, null, null, null, null, null, null, null, null, null, true, null, m.getPhotoDownloadUrl());
			} else {
				SingleChatActivity.launchIntransit(a, id, name, path, 3, true, null, null, null, null, null, null, null, null, null, true, null, null, null, null, m.getPhotoDownloadUrl());
			}
		} else if (type == 17) {
			if (group) {
				GroupChatActivity.launchIntransitForLocation(a, id, name, m);
			} else {
				SingleChatActivity.launchIntransitForLocation(a, id, name, m);
			}
		} else if (type == 20) {
			if (group) {
				GroupChatActivity.launchIntransitForEmotion(a, id, name, m);
			} else {
				SingleChatActivity.launchIntransitForEmotion(a, id, name, m);
			}
		} else if (type == 5) {
			// A file goes over as a one-item list, as if it had been picked in that chat.
			ArrayList<FileItem> items = new ArrayList<FileItem>();
			items.add(new FileItem(m.getFilePath(), m.getDisplayName(), SystemUtils.getFileType(m.getDisplayName())));
			if (group) {
				GroupChatActivity.launchIntransitForFile(a, id, name, items);
			} else {
				SingleChatActivity.launchIntransitForFile(a, id, name, items);
			}
		} else if (type == 15) {
			String url = m.getWebUrl();
			if (group) {
				GroupChatActivity.launchIntransit(a, id, name, m.getExtString(0), 15, false, m.getExtString(0), m.getExtString(1),
						m.getExtString2(0), m.getExtString2(1), m.getExtString(2), m.getExtString(3), null, m.getExtString(4), null,
						url, m.getAndroidUrl(), m.getIosUrl(), true, null, null);
			} else {
				SingleChatActivity.launchIntransit(a, id, name, m.getExtString(0), 15, false, m.getExtString(0), m.getExtString(1),
						m.getExtString2(0), m.getExtString2(1), m.getExtString(2), m.getExtString(3), null, m.getExtString(4), null,
						true, url, m.getAndroidUrl(), m.getIosUrl(), null, null);
			}
		} else {
			// Anything else goes as text, using its content.
			if (group) {
				GroupChatActivity.launchIntransit(a, id, name, m.getContent(), 1, false, null, null, null, null, null, null, null, null, null, null, null, null, true, null, null);
			} else {
				SingleChatActivity.launchIntransit(a, id, name, m.getContent(), 1, false, null, null, null, null, null, null, null, null, null, true, null, null, null, null, null);
			}
		}
	}

	/**
	 * Sends a copy of the message to the user or group without opening that chat; a chat of the
	 * target that is open shows it (MULTITRANSFORM). A picture is named by its file on the server.
	 */
	private void forwardHere(XMessage m, String id, String name, boolean group, String largePath) {
		// A large picture path makes the copy a picture, whatever the held message's type.
		int type = largePath != null ? 3 : m.getType();
		GCMessage copy = new GCMessage(XMessage.buildMessageId(), type);
		copy.setFromSelf(true);
		// No chat screen fills in this copy, so it is given its sender side, its time and its chat
		// kind here: 2 for a group, 1 for a user.
		copy.setSendTime(System.currentTimeMillis());
		copy.setFromType(group ? 2 : 1);
		if (group) {
			copy.setGroupId(id);
			copy.setGroupName(name);
		} else {
			copy.setUserId(id);
			copy.setUserName(name);
		}
		// The session id comes from the chat kind and the target, and the sequence id continues
		// from that session's last one.
		copy.setSid(StringUitls.getMd5String(group ? 2 : 1, id));
		copy.setSeqId(String.valueOf(GCApplication.getMessageLastSeqId("", copy.getSid(), 0, "")));
		String serverFile = null;
		if (type == 3) {
			String url = m.getPhotoDownloadUrl();
			if (TextUtils.isEmpty(url)) {
				mToastManager.show(R.string.toast_cannot_send_photo);
				return;
			}
			// The server's name for the picture is the last part of its address, e.g.
			// .../img/abc.jpg gives abc.jpg. It is handed to IM_SendMessage along with the copy.
			serverFile = url.substring(url.lastIndexOf("/") + 1);
			String path = largePath != null ? largePath : m.getPhotoFilePath();
			// The local picture is copied only when it exists, so the copy may have no file on the
			// phone.
			if (fileExists(path)) {
				FileHelper.copyFile(copy.getPhotoFilePath(), path);
			}
			copy.setDisplayName(m.getDisplayName());
		} else if (type == 15) {
			copy.setExtString(m.getmExtString());
			copy.setExtString2(m.getExtString2(0));
			copy.setExtString2Next(m.getExtString2(1));
			copy.setWebUrl(m.getWebUrl());
			copy.setAndroidUrl(m.getAndroidUrl());
			copy.setIosUrl(m.getIosUrl());
			copy.setContent(m.getContent());
		} else if (type == 20) {
			copy.setEmotionId(m.getEmotionId());
			copy.setEmotionIcon(m.getEmotionIcon());
			copy.setExtString2(m.getExtString2(0));
			copy.setContent(m.getContent());
		} else if (type == 1) {
			copy.setContent(getTextOf(m));
		} else {
			// Files and places are forwarded one at a time, through the target's chat.
			mToastManager.show(R.string.forward_one_at_a_time);
			return;
		}
		// The copy is saved with runEvent before the pushes, so it is stored before recent chats,
		// sending and open chats handle it.
		mEventManager.runEvent(EventCode.DB_SaveMessage, copy);
		mEventManager.pushEvent(EventCode.HandleRecentChat, copy);
		if (serverFile != null) {
			mEventManager.pushEvent(EventCode.IM_SendMessage, copy, serverFile);
		} else {
			mEventManager.pushEvent(EventCode.IM_SendMessage, copy);
		}
		mEventManager.pushEvent(EventCode.MULTITRANSFORM, copy);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		// Boolean.TRUE.equals reads a missing or null multi-choice flag as a single choice.
		if (code == EventCode.INTRANSIT_FROMSINGLE || code == EventCode.INTRANSIT_FROMGROUP) {
			forward((String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1),
					code == EventCode.INTRANSIT_FROMGROUP, null, Boolean.TRUE.equals(event.getParamAtIndex(2)));
		} else if (code == EventCode.LARGE_INTRANSIT_FROMSINGLE || code == EventCode.LARGE_INTRANSIT_FROMGROUP) {
			// The large variants carry the picture path at index 2 and move the flag to index 3.
			forward((String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1),
					code == EventCode.LARGE_INTRANSIT_FROMGROUP, (String) event.getParamAtIndex(2),
					Boolean.TRUE.equals(event.getParamAtIndex(3)));
		} else if (code == EventCode.TRANSFER_MESSAGE) {
			// Another chat now holds the message to forward; this one lets its own go. A picker
			// that hands on no message (null) leaves it.
			if (event.getParamAtIndex(0) != null && event.getParamAtIndex(0) != mTransferMessage) {
				mTransferMessage = null;
			}
		} else if (code == EventCode.START_WEBVIEW) {
			// A menu's link (XBizChatEditView, the business chat's title button): the chat in front opens it.
			if (mIsResumed) {
				NewNetAppWebViewActivity.launch(this, (String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1));
			}
		} else if (code == EventCode.ADD_TOP_MESSAGE) {
			// Only the chat in front reports; any answer other than true, a missing one included,
			// counts as a failure.
			if (mIsResumed && !Boolean.TRUE.equals(event.getReturnParamAtIndex(0))) {
				mToastManager.show(R.string.topmessage_faile);
			}
		} else if (code == EventCode.GET_GROUP_APP_TOKEN) {
			// Only the chat in front opens the page it asked for.
			if (mIsResumed && event.isSuccess()) {
				GroupApp app = (GroupApp) event.getParamAtIndex(0);
				String token = (String) event.getReturnParamAtIndex(0);
				// The placeholders are filled as openAppUrl fills %smartid%, now with the token
				// the event returned.
				String url = app.getKey().replace("%token%", token)
						.replace("%smartid%", CharactorUtils.compositeSmartIdForUrlEncode());
				NewNetAppWebViewActivity.launch(this, app.getName(), url);
			}
		}
	}
}
