/*
 * Keeps one picking's selection in static maps and counters, so every picker screen reads and
 * changes the same state. onCreate reads the launch extras into fields and seeds the fixed
 * members. The add and remove methods keep each counter equal to its map's size and refresh the
 * size bar. onOKButtonClicked pushes the event for the current mode, and onEventRunEnd closes the
 * picking when the answer comes. Sharing from another app runs as a chain: the confirm dialog,
 * onlyUploadPhotos, the UploadChatPhoto answer, SEND_WEBSHARE_INFOMATION, then sendWebShare, with
 * mWebShareFrom matching each answer to this picker.
 */
package com.garbenor.gocom.activity.address_books;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.adapter.OnCheckCallBack;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageUploadProcessor;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of the user and group pickers (recent chats, address book, organisation, groups, labels,
 * search, the selected list). The selection is shared by every picker screen open at a time, so
 * a user can pick from several screens and see all of it in SelectedUsersActivity. The launch
 * extras say what the picking is for: forwarding a message (isintransit), sharing a web page or
 * files from another app (isFromWebShare), answering a web page (isFromJS), creating a group or
 * adding members to one (addOrCreatGrp, with "id" the group), or the whitelist. In multi choice
 * (chooseType 2) the size bar shows the count and its OK button ends the picking.
 */
public class UserChooseBaseActivity extends GCBaseActivity implements View.OnClickListener, OnCheckCallBack {

	/** 最多可转发人数 */
	private static final int MAX_TRANSFORM_COUNT = 9;
	/** 群组最多人数 */
	private static final int MAX_GROUP_COUNT = 500;

	/**
	 * Linked maps keep pick order, which decides the first names in a new group's name and the
	 * order in which forwards are pushed.
	 */
	protected static HashMap<String, String> mMapSelectorUsers = new LinkedHashMap<String, String>(); //选择的联系人 id - 名称
	protected static HashMap<String, String> mMapSelectorGroups = new LinkedHashMap<String, String>(); //选择的群组 id - 名称
	/**
	 * Members a group already has, or the single chat's pair; isCheck reports them as ticked, but
	 * addSelectorUser never adds them to the selection or counts them.
	 */
	protected static HashMap<String, String> mMapLocalSelectedUsers = new HashMap<String, String>(); //本地已选成员(不可再选)
	protected static HashMap<String, String> mMapIdToName = new HashMap<String, String>(); //所选成员的显示名称
	protected static List<String> repeatUserList = new ArrayList<String>(); //已在本地已选成员中又被选择的联系人
	/**
	 * Kept equal to the sizes of mMapSelectorUsers and mMapSelectorGroups by the add and remove
	 * methods; clearSelection sets both back to zero.
	 */
	protected static int selectorUserCount = 0; //选择联系人个数
	protected static int selectorGroupCount = 0; //选择群组个数
	/** A picking answered from a sub-screen: the picker screens below close as they come back. */
	protected static boolean isFinish;

	protected int mChooseType; //0 浏览 1 单选 2 多选
	protected boolean boolIsintransit; //转发
	protected boolean boolIslargephototointransit; //转发大图
	protected boolean isFromWebShare; //外部应用分享
	protected boolean isFromJS; //网页选人
	protected boolean isFromSingleChat; //单聊里面加人建群
	protected boolean addOrCreatGrp; //建群或加群成员
	protected boolean isFromSearch; //从搜索打开某部门
	protected Departmember searchDepart;
	protected String sourceClass;
	protected String mId; //群组ID
	protected String mDefaultUserId;
	protected String mDefaultUserName;
	protected String userId; //单聊对方
	protected String userName;
	protected String sharedTitle, sharedText, webUrl, thumbUri, fileUri;
	protected ArrayList<String> uriList;
	protected String webShareId, webShareName;
	protected XMessage message; //要转发的消息
	protected static Group group; //要加成员的群: handed on by the screen that opened the picking, shared by its picker screens

	protected RelativeLayout mSizeBar;
	protected TextView mSelectedSize;
	protected Button mButtonOK;

	/** The screen name given with the web share this picker is uploading a picture for. */
	private String mWebShareFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new picking starts, so an answer of an earlier one no longer closes screens.
		isFinish = false;
		mChooseType = getIntent().getIntExtra("chooseType", 0);
		boolIsintransit = getIntent().getBooleanExtra("isintransit", false);
		boolIslargephototointransit = getIntent().getBooleanExtra("islargephototointransit", false);
		isFromWebShare = getIntent().getBooleanExtra("isFromWebShare", false);
		isFromJS = getIntent().getBooleanExtra("isFromJS", false);
		isFromSingleChat = getIntent().getBooleanExtra("isFromSingleChat", false);
		addOrCreatGrp = getIntent().getBooleanExtra("addOrCreatGrp", false);
		isFromSearch = getIntent().getBooleanExtra("isFromSearch", false);
		searchDepart = (Departmember) getIntent().getSerializableExtra("depart");
		sourceClass = getIntent().getStringExtra("sourceClass");
		mId = getIntent().getStringExtra("id");
		mDefaultUserId = getIntent().getStringExtra("defaultUserId");
		mDefaultUserName = getIntent().getStringExtra("defaultUserName");
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		sharedTitle = getIntent().getStringExtra("title");
		sharedText = getIntent().getStringExtra("body");
		webUrl = getIntent().getStringExtra("url");
		thumbUri = getIntent().getStringExtra("thumbUri");
		fileUri = getIntent().getStringExtra("fileUri");
		uriList = getIntent().getStringArrayListExtra("uriPathList");
		// Only overwritten when the extra is present, so a picker screen opened without it keeps
		// the group an earlier screen set.
		if (getIntent().hasExtra("group")) {
			group = (Group) getIntent().getSerializableExtra("group");
		}
		// The map is static, so fixed members put here stay until a create, add or whitelist
		// answer clears them.
		if (addOrCreatGrp && !TextUtils.isEmpty(mDefaultUserId)) {
			mMapLocalSelectedUsers.put(mDefaultUserId, mDefaultUserName);
		}
		addAndManageEventListener(EventCode.IM_CreateGroup, true);
		addAndManageEventListener(EventCode.IM_AddGroupMember, true);
		addAndManageEventListener(EventCode.MODIFYWHITELIST, true);
		addAndManageEventListener(EventCode.UploadChatPhoto);
		addAndManageEventListener(EventCode.SEND_WEBSHARE_INFOMATION);
		changeSizeBar();
	}

	protected void changeSizeBar() {
		// The views are looked up once; a layout without a size bar leaves mSizeBar null, and the
		// lookup is tried again on the next call.
		if (mSizeBar == null) {
			mSizeBar = (RelativeLayout) findViewById(R.id.size_bar);
			mSelectedSize = (TextView) findViewById(R.id.selectedSize);
			mButtonOK = (Button) findViewById(R.id.btnOK);
		}
		if (mSizeBar != null) {
			// 2: multi-choose mode
			if (mChooseType == 2) {
				mSizeBar.setVisibility(View.VISIBLE);
				mButtonOK.setOnClickListener(this);
				mSelectedSize.setOnClickListener(this);
				mButtonOK.setText(getString(R.string.sure));
				updateSelectorButton();
			} else {
				mSizeBar.setVisibility(View.GONE);
			}
		}
	}

	protected int getSelectorTotalCount() {
		return selectorUserCount + selectorGroupCount;
	}

	/** How many may be picked in all; the members a new or edited group already has count against its size. */
	private int getMaxCount() {
		if (boolIsintransit) {
			return MAX_TRANSFORM_COUNT;
		}
		if (addOrCreatGrp) {
			// Example: editing a group whose 480 members are in mMapLocalSelectedUsers allows 20
			// more picks; Math.max keeps the result at 0 when there are already more than 500.
			return Math.max(0, MAX_GROUP_COUNT - mMapLocalSelectedUsers.size());
		}
		String selLimit = NewNetAppWebViewActivity.selectorJsModel.getSelLimit();
		// An empty or non-numeric limit from the web page means no limit.
		if (!TextUtils.isEmpty(selLimit) && TextUtils.isDigitsOnly(selLimit)) {
			return Integer.parseInt(selLimit);
		}
		return Integer.MAX_VALUE;
	}

	/** The selection is full: nothing more may be picked. */
	protected boolean isLimit() {
		// Uses >=, so once the count reaches the limit (for example 9 when forwarding), no further
		// pick is allowed.
		return getSelectorTotalCount() >= getMaxCount();
	}

	/** Picking every user of the list that is not picked yet would go over the limit. */
	protected boolean isAllChooseLimit(ArrayList<Departmember> list) {
		int add = 0;
		for (Departmember member : list) {
			// Only users that have an id and are not already ticked would be added; fixed members
			// read as ticked and are skipped.
			if (member.isUser() && !TextUtils.isEmpty(member.getId()) && !isCheck(member)) {
				add++;
			}
		}
		// Uses >, so filling the selection exactly to the limit is allowed: 7 picked plus 2 new
		// against a limit of 9 gives 9, which passes.
		return getSelectorTotalCount() + add > getMaxCount();
	}

	protected void addSelectorUser(User user) {
		addSelectorUser(user.getId(), user.getName());
	}

	protected void addSelectorUser(Departmember member) {
		addSelectorUser(member.getId(), member.getName());
	}

	private void addSelectorUser(String id, String name) {
		// A fixed member is never counted; picking it again is only recorded, once, in
		// repeatUserList.
		if (mMapLocalSelectedUsers.containsKey(id)) {
			if (!repeatUserList.contains(id)) {
				repeatUserList.add(id);
			}
			return;
		}
		// A repeated pick leaves the maps and counter unchanged, though the size bar is still
		// refreshed.
		if (!mMapSelectorUsers.containsKey(id)) {
			mMapSelectorUsers.put(id, name);
			mMapIdToName.put(id, name);
			selectorUserCount++;
		}
		updateSelectorButton();
	}

	protected void removeSelectorUser(User user) {
		removeSelectorUser(user.getId());
	}

	protected void removeSelectorUser(Departmember member) {
		removeSelectorUser(member.getId());
	}

	private void removeSelectorUser(String id) {
		// The counter is lowered only when the id was in the map, so removing an id that was never
		// picked changes nothing.
		if (mMapSelectorUsers.remove(id) != null) {
			mMapIdToName.remove(id);
			selectorUserCount--;
		}
		updateSelectorButton();
	}

	protected void addSelectorGroup(Group group) {
		// Groups get no entry in mMapIdToName, which holds user names only.
		if (!mMapSelectorGroups.containsKey(group.getId())) {
			mMapSelectorGroups.put(group.getId(), group.getName());
			selectorGroupCount++;
		}
		updateSelectorButton();
	}

	protected void removeSelectorGroup(Group group) {
		if (mMapSelectorGroups.remove(group.getId()) != null) {
			selectorGroupCount--;
		}
		updateSelectorButton();
	}

	@Override
	public boolean isCheck(Object member) {
		// User and Departmember are matched by id in the same way, and fixed members read as
		// ticked so the lists show them checked.
		if (member instanceof User) {
			String id = ((User) member).getId();
			return mMapSelectorUsers.containsKey(id) || mMapLocalSelectedUsers.containsKey(id);
		} else if (member instanceof Departmember) {
			String id = ((Departmember) member).getId();
			return mMapSelectorUsers.containsKey(id) || mMapLocalSelectedUsers.containsKey(id);
		} else if (member instanceof Group) {
			return mMapSelectorGroups.containsKey(((Group) member).getId());
		}
		return false;
	}

	protected void updateSelectorButton() {
		if (mButtonOK == null || mSelectedSize == null) {
			// The views are missing when changeSizeBar found no size bar; then only the maps and
			// counters change.
			return;
		}
		//选择总数
		int total = getSelectorTotalCount();
		// Creating a group from a single chat keeps the button looking active with nothing picked,
		// matching the same exception in onOKButtonClicked.
		if (total == 0 && !(addOrCreatGrp && isFromSingleChat)) {
			mSelectedSize.setTextColor(getResources().getColor(R.color.text_999));
			mButtonOK.setBackgroundResource(R.drawable.disable_select);
		} else {
			mSelectedSize.setTextColor(getResources().getColor(R.color.blue_text));
			mButtonOK.setBackgroundResource(R.drawable.select_choose_ok);
		}
		if (addOrCreatGrp) {
			// A new group counts the members it starts with (the user, the single chat's peer).
			int current = TextUtils.isEmpty(mId) ? total + mMapLocalSelectedUsers.size() : total;
			int max = TextUtils.isEmpty(mId) ? MAX_GROUP_COUNT : getMaxCount();
			mButtonOK.setText(getString(R.string.sure) + "(" + current + "/" + max + ")");
			mSelectedSize.setText(current == 0 ? "已选择:" : "已选择:" + current + "人");
		} else {
			// The web page's object type picks the text: "0" counts users, "1" counts groups, and
			// anything else shows both.
			String objType = NewNetAppWebViewActivity.selectorJsModel.getSelObjType();
			if (total == 0) {
				mSelectedSize.setText("已选择:");
			} else if ("0".equals(objType)) {
				mSelectedSize.setText("已选择:" + selectorUserCount + "人");
			} else if ("1".equals(objType)) {
				mSelectedSize.setText("已选择:" + selectorGroupCount + "群组");
			} else {
				mSelectedSize.setText("已选择:" + selectorUserCount + "人," + selectorGroupCount + "群组");
			}
			int max = getMaxCount();
			// With no limit, only the count follows the label, e.g. (4); otherwise it shows count
			// and limit, e.g. (4/9).
			if (max == Integer.MAX_VALUE) {
				mButtonOK.setText(getString(R.string.sure) + "(" + total + ")");
			} else {
				mButtonOK.setText(getString(R.string.sure) + "(" + total + "/" + max + ")");
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonOK) {
			onOKButtonClicked(v);
		} else if (v == mSelectedSize) {
			// Opens the list of everything picked across screens, passing whether the picking
			// serves a web page.
			SelectedUsersActivity.launch(this, null, isFromJS, null);
		}
	}

	/**
	 * Ends a multi choice: answers the web page, creates the group or adds the members, adds to the
	 * whitelist, or forwards the message to everyone picked.
	 */
	protected void onOKButtonClicked(View v) {
		// With nothing picked the tap does nothing, except when creating a group from a single
		// chat, where the fixed members may already be enough.
		if (getSelectorTotalCount() == 0 && !(addOrCreatGrp && isFromSingleChat)) {
			return;
		}
		if (isFromJS) {
			// Unlike the other branches, the selection is not cleared here; it stays in the static
			// maps while the screens close.
			isFinish = true;
			finish();
		} else if (addOrCreatGrp) {
			// Only the new picks, in pick order; fixed members are added below, and only for a new
			// group.
			ArrayList<String> ids = new ArrayList<String>(mMapSelectorUsers.keySet());
			if ("WhiteListActivity".equals(sourceClass)) {
				showCustomProgressDialog();
				// The whitelist receives only the new picks.
				mEventManager.pushEvent(EventCode.MODIFYWHITELIST, ids, null);
			} else if (!TextUtils.isEmpty(mId)) {
				showCustomProgressDialog();
				// A copy of the name map is sent, so clearing the selection afterwards does not
				// change what the event carries.
				mEventManager.pushEvent(EventCode.IM_AddGroupMember, mId, ids, new HashMap<String, String>(mMapIdToName), group);
			} else {
				HashMap<String, String> names = new HashMap<String, String>(mMapIdToName);
				// Fixed members not already picked join the ids; the local user is named from
				// GCApplication, the others by the name stored when they were seeded.
				for (String id : mMapLocalSelectedUsers.keySet()) {
					if (!ids.contains(id)) {
						ids.add(id);
						names.put(id, GCApplication.isLocalUser(id) ? GCApplication.getLocalUserName() : mMapLocalSelectedUsers.get(id));
					}
				}
				// A group of two would be the single chat itself.
				if (ids.size() < 3) {
					mToastManager.show(R.string.select_more_member);
					return;
				}
				// Named after its first members, e.g. "a,b,c的讨论组".
				StringBuilder name = new StringBuilder();
				// Example: ids [u1, u2, u3, u4] with names A, B and no name for u3 give "A,B,u3",
				// and the discussions string is appended when pushing.
				for (int i = 0; i < ids.size() && i < 3; i++) {
					if (i > 0) {
						name.append(",");
					}
					String n = names.get(ids.get(i));
					name.append(TextUtils.isEmpty(n) ? ids.get(i) : n);
				}
				showCustomProgressDialog();
				mEventManager.pushEvent(EventCode.IM_CreateGroup, name + getString(R.string.discussions), ids, names);
			}
		} else if (boolIsintransit || boolIslargephototointransit) {
			// Read once and used for every target of a large photo forward.
			String largePath = (String) SharedPreferenceManager.getSPValue("largephotopath_encrypt", "largephotopath", "");
			// Each target gets the message on its own; the third parameter marks the forward as
			// one of several, so the chat sends it in place.
			for (String id : mMapSelectorUsers.keySet()) {
				if (boolIsintransit) {
					mEventManager.pushEvent(EventCode.INTRANSIT_FROMSINGLE, id, mMapSelectorUsers.get(id), true);
				} else {
					mEventManager.pushEvent(EventCode.LARGE_INTRANSIT_FROMSINGLE, id, mMapSelectorUsers.get(id), largePath, true);
				}
			}
			for (String id : mMapSelectorGroups.keySet()) {
				if (boolIsintransit) {
					mEventManager.pushEvent(EventCode.INTRANSIT_FROMGROUP, id, mMapSelectorGroups.get(id), true);
				} else {
					mEventManager.pushEvent(EventCode.LARGE_INTRANSIT_FROMGROUP, id, mMapSelectorGroups.get(id), largePath, true);
				}
			}
			// Once every forward is pushed, the selection and the held forward preference are
			// emptied and the picker screens close.
			clearSelection();
			SharedPreferenceManager.putSPValue("intransit_encrypt", "");
			isFinish = true;
			finish();
		}
	}

	/**
	 * Fixed members are kept; only the create, add and whitelist answers clear
	 * mMapLocalSelectedUsers.
	 */
	private void clearSelection() {
		mMapSelectorUsers.clear();
		mMapSelectorGroups.clear();
		mMapIdToName.clear();
		selectorUserCount = 0;
		selectorGroupCount = 0;
	}

	/**
	 * 转发确认对话框: forwards the held message (or the large photo) to the user or group after
	 * the user confirms.
	 */
	public void showIntransitDialogIsFriend(Context context, final String id, final String name, final boolean isUser) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, 1);
		builder.setMessage(getString(R.string.forward_info) + name);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Unlike the multi forward, no trailing flag is pushed for this single target.
				if (boolIslargephototointransit) {
					String largePath = (String) SharedPreferenceManager.getSPValue("largephotopath_encrypt", "largephotopath", "");
					mEventManager.pushEvent(isUser ? EventCode.LARGE_INTRANSIT_FROMSINGLE : EventCode.LARGE_INTRANSIT_FROMGROUP, id, name, largePath);
				} else {
					mEventManager.pushEvent(isUser ? EventCode.INTRANSIT_FROMSINGLE : EventCode.INTRANSIT_FROMGROUP, id, name);
				}
				isFinish = true;
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		// The dialog closes only through its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 分享确认对话框: sends what another app shared (a web page with its picture, a file, or
	 * pictures as files) to the user or group. fromClazz names the picker for the upload's answer.
	 */
	public void showWebShareDialog(Context context, final String id, final String name, final String type, final String fromClazz) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, 1);
		builder.setMessage(getString(R.string.share_info) + name);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				webShareId = id;
				webShareName = name;
				// With a web url a card is sent: with a thumbnail the picture is uploaded first
				// and the card follows the upload's answer; otherwise the card goes at once with
				// an empty image url.
				if (!TextUtils.isEmpty(webUrl)) {
					if (!TextUtils.isEmpty(thumbUri)) {
						onlyUploadPhotos(thumbUri, thumbUri, type, fromClazz);
					} else {
						sendWebShare("", type);
					}
				} else {
					List<Uri> uris = new ArrayList<Uri>();
					// A single fileUri wins over uriList; with neither, the empty list leads to
					// the toast below.
					if (!TextUtils.isEmpty(fileUri)) {
						uris.add(Uri.parse(fileUri));
					} else if (uriList != null) {
						for (String path : uriList) {
							uris.add(Uri.fromFile(new File(path)));
						}
					}
					ArrayList<FileItem> items = parseFileUri(uris);
					if (items == null || items.isEmpty()) {
						mToastManager.show(R.string.toast_cannot_send_photo);
					} else if ("user".equals(type)) {
						SingleChatActivity.launchIntransitForFile(UserChooseBaseActivity.this, id, name, items);
					} else {
						GroupChatActivity.launchIntransitForFile(UserChooseBaseActivity.this, id, name, items);
					}
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/** The web card goes to the chat, which sends it (type 15) with the uploaded picture's url. */
	private void sendWebShare(String imageUrl, String type) {
		if ("user".equals(type)) {
			// Types other than "user" and "group" send nothing.
			SingleChatActivity.launchIntransit(this, webShareId, webShareName, "", 15, false, sharedTitle,
					sharedText, webUrl, imageUrl, null, null, "外部应用", null, null, true, webUrl, webUrl, webUrl, "true", null);
		} else if ("group".equals(type)) {
			GroupChatActivity.launchIntransit(this, webShareId, webShareName, "", 15, false, sharedTitle,
					sharedText, webUrl, imageUrl, null, null, "外部应用", null, null, webUrl, webUrl, webUrl, false, "true", null);
		}
	}

	/**
	 * Uploads the shared picture alone (no chat message); UploadChatPhoto answers with the type
	 * and fromClazz given here.
	 */
	protected void onlyUploadPhotos(String filePath, String imgPath, String type, String fromClazz) {
		// The file is checked before any upload state is set, so a missing file leaves
		// mWebShareFrom unchanged.
		if (!new File(filePath).exists()) {
			mToastManager.show(R.string.toast_cannot_send_photo);
			return;
		}
		// The new message's file name takes the shared file's extension: "/sdcard/a.png" gives
		// ".png", and a path with no dot gets ".jpg".
		String ext = filePath.contains(".") ? filePath.substring(filePath.lastIndexOf(".")) : ".jpg";
		GCMessage msg = new GCMessage(XMessage.buildMessageId() + ext, 3);
		msg.setUserId(GCApplication.getLocalUser());
		msg.setDisplayName(new File(imgPath).getName());
		msg.setIsFromWebShare("true");
		FileHelper.copyFile(msg.getPhotoFilePath(), filePath);
		// Set before the request so the upload's answer, which carries fromClazz, can be matched
		// in onEventRunEnd.
		mWebShareFrom = fromClazz;
		showCustomProgressDialog();
		PhotoMessageUploadProcessor.getInstance().requestShareUpload(msg, type, fromClazz);
	}

	/** The local files the uris point at; uris with no readable file are left out. */
	protected ArrayList<FileItem> parseFileUri(List<Uri> uris) {
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		for (Uri uri : uris) {
			String path = getUriPath(uri);
			// A uri whose path is null, empty or not an existing file is skipped, so the list may
			// be shorter than uris, or empty.
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				String name = new File(path).getName();
				items.add(new FileItem(path, name, SystemUtils.getFileType(name)));
			}
		}
		return items;
	}

	/** The file path of a file: or content: uri, or null. */
	public String getUriPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				// For content uris, the MediaStore DATA column of the first row is taken as the
				// path; an empty result or any exception gives null, and the cursor is closed
				// either way.
				cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
		// Other schemes, file: among them, use the uri's own path.
		return uri.getPath();
	}

	public String getUrlPrefix() {
		// Built from the connection's current host and port on each call.
		return "http://" + GoComConnection.httpAndPort + "/";
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		int code = event.getEventCode();
		if (code == EventCode.IM_CreateGroup) {
			// A success without a group id does nothing and shows no toast.
			if (event.isSuccess() && event.getReturnParamAtIndex(0) != null) {
				clearSelection();
				mMapLocalSelectedUsers.clear();
				// The group chat opens with the new id and the name that was pushed as the event's
				// first parameter.
				GroupChatActivity.launch(this, (String) event.getReturnParamAtIndex(0), (String) event.getParamAtIndex(0));
				isFinish = true;
				finish();
			} else if (!event.isSuccess()) {
				mToastManager.show(R.string.toast_disconnect);
			}
		} else if (code == EventCode.IM_AddGroupMember || code == EventCode.MODIFYWHITELIST) {
			// The whitelist runner always answers false; its list is read again by the screen.
			if (event.isSuccess() || code == EventCode.MODIFYWHITELIST) {
				clearSelection();
				mMapLocalSelectedUsers.clear();
				isFinish = true;
				finish();
			} else {
				mToastManager.show(R.string.toast_disconnect);
			}
		} else if (code == EventCode.UploadChatPhoto) {
			// Uploads started by other pickers carry another fromClazz and are ignored here.
			String fromClazz = (String) event.getParamAtIndex(2);
			if (mWebShareFrom != null && mWebShareFrom.equals(fromClazz)) {
				dissmissCustomProgressDialog();
				if (event.isSuccess()) {
					XMessage msg = (XMessage) event.getParamAtIndex(0);
					String imageUrl = getUrlPrefix() + "custompics/" + msg.getFileName();
					// mWebShareFrom is kept so this event's own answer still matches below; the
					// type goes along at index 1.
					mEventManager.pushEvent(EventCode.SEND_WEBSHARE_INFOMATION, imageUrl, event.getParamAtIndex(1), fromClazz);
				} else {
					mWebShareFrom = null;
					mToastManager.show(R.string.toast_cannot_send_photo);
				}
			}
		} else if (code == EventCode.SEND_WEBSHARE_INFOMATION) {
			String fromClazz = (String) event.getParamAtIndex(2);
			if (mWebShareFrom != null && mWebShareFrom.equals(fromClazz)) {
				// Cleared first so a repeated answer cannot send the card twice.
				mWebShareFrom = null;
				sendWebShare((String) event.getParamAtIndex(0), (String) event.getParamAtIndex(1));
			}
		}
	}
}
