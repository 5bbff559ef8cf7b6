/*
 * Receives content that other apps share into this one (text, one image, another file, or several
 * images), extracts text, title, link and file or image locations from the incoming intent, and
 * lets the user pick a contact or group to forward them to. onResume decides where the data comes
 * from: a fresh share intent is parsed and its raw fields saved in the static sharedData, while a
 * relaunch with isFromMain reads the same fields back from sharedData. Confirming a recipient
 * either opens a chat with a link card, uploads a photo first and continues through the
 * UploadChatPhoto and SEND_WEBSHARE_INFOMATION events, or forwards files after size checks. File
 * URIs that resolve into the app's own data directory are dropped before use.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FileItem;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.address_books.AddFromGroupActivity;
import com.garbenor.gocom.activity.address_books.AddMemberFromAdbActivity;
import com.garbenor.gocom.activity.address_books.AddMemberFromOrgActivity;
import com.garbenor.gocom.activity.login_step.InputPasswordActivity;
import com.garbenor.gocom.activity.login_step.NewLoginActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.RecentUserBaseActivity;
import com.garbenor.gocom.activity.message_center.SingleChatActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.SharedData;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.im.XMessage;
import com.garbenor.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds on the recent-user list, so a recipient is chosen either by tapping a list item or
 * through one of the address-book, group or label buttons.
 */
public class ShareActivity extends RecentUserBaseActivity {
	private String actionIntent;
	private String typeIntent;
	private String sharedText = "";
	private String sharedTitle = "";
	/**
	 * A stream URI string, or for text and image shares the text or title when no stream came; set
	 * to null when it resolves into the app's data directory.
	 */
	protected String filePath;
	/**
	 * Everything from the first "http" in the shared text to its end, or empty if there is none; a
	 * non-empty value makes the confirm dialog send a link card instead of files.
	 */
	private String webUrl = "";
	/**
	 * Filled only by a multi-image share; imageUri below is filled only by a single-image share.
	 */
	private ArrayList<Uri> imageUris;
	private Uri imageUri;
	/**
	 * True when started with isFromMain, meaning every handler reads sharedData instead of the
	 * intent's extras.
	 */
	private boolean mFromMain;
	private CustomDialog mShowingDialog;
	private Intent intent;
	/**
	 * Time of the last confirmed share; list taps within 3000 ms after it open no dialog.
	 */
	private long lastTime = 0l;
	/**
	 * Set when listeners are registered and cleared by back, by a sent share, and when handing off
	 * to an address-book or label screen.
	 */
	public static boolean mFromShare; // 标识应用分享

	/**
	 * Static so the parsed share outlives this instance between a fresh launch and a relaunch with
	 * isFromMain; nulled once a share is sent or back is pressed.
	 */
	public static SharedData sharedData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is put on the intent before super.onCreate, so it is already present for any
		// read made during the base setup.
		this.getIntent().putExtra("isintransit", true);
		super.onCreate(savedInstanceState);
		if (mSizeBar != null) {
			mSizeBar.setVisibility(View.GONE);
		}
		fileHelper.setVisibility(View.GONE);
		// When either inherited flag is set, only the logout prompt appears and no event listeners
		// are registered.
		if (isShowConflictDialog) {
			showDialog(getString(R.string.dialogmessage_logout));// 帐号冲突
		} else if (isShowPwdChangeDialog) {
			showDialog(getString(R.string.dialogmessage_updatepwd));// 密码已修改
		} else {
			// The login screen is launched here, but this activity is not finished and goes on
			// registering its listeners.
			if (!GCApplication.getGoComIMConfig().canLogin(this)) {
				NewLoginActivity.launch(this);
			}
			mFromShare = true;
			// These events are delivered to onEventRunEnd, which acts on SEND_WEBSHARE_INFOMATION
			// and UploadChatPhoto.
			addAndManageEventListener(EventCode.INTRANSIT_FROMSINGLE);
			addAndManageEventListener(EventCode.INTRANSIT_FROMGROUP);
			addAndManageEventListener(EventCode.SEND_WEBSHARE_INFOMATION);
			addAndManageEventListener(EventCode.UploadChatPhoto);
		}
	}
	
	/**
	 * OK logs out, resets both flags, clears the lock preference and opens login; cancel only
	 * dismisses. The dialog is kept in mShowingDialog so onDestroy can cancel it.
	 */
	protected void showDialog(String desciption) {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				this, 1);
		builder.setMessage(desciption);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GCApplication.loginOut();
						MainActivity.finishSource = 1;
						isShowConflictDialog = false;
						isShowPwdChangeDialog = false;
						// The key includes the local user, so the lock flag is stored per user; it
						// is cleared before the login screen starts.
						SharedPreferenceManager
								.putSPValue(
										"getislocked"
												+ GCApplication
														.getLocalUser(),
										false);
						NewLoginActivity.launch(ShareActivity.this);
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		mShowingDialog = builder.create();
		mShowingDialog.setCanceledOnTouchOutside(false);
		mShowingDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The field is re-read on every resume, and setLogicProcess passes it to the handlers, so
		// they always read the current intent.
		intent = getIntent();
		mFromMain = intent.getBooleanExtra("isFromMain", false);
		// A fresh share replaces any earlier sharedData, then the intent is parsed again on each
		// resume.
		if (!mFromMain) {
			sharedData = new SharedData();
			holdIntentData();
			setLogicProcess(actionIntent, typeIntent);
		} else {
			// After back or a finished share sharedData is null, so a relaunch parses nothing.
			if (sharedData != null) {
				setLogicProcess(sharedData.getActionIntent(),
						sharedData.getTypeIntent());
			}
		}
		// With the app lock on, the password screen appears for fresh shares only.
		if(GCApplication.getIsLocked() && !mFromMain){
			InputPasswordActivity.launch(this, 5);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps the dialog window from outliving the activity.
		if (mShowingDialog != null) {
			mShowingDialog.cancel();
		}
		super.onDestroy();
	}
	
	@Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mAddBackButton = true;
        ba.mTitleTextStringId = R.string.recentuser_text3;
    }
	
	@Override
	public void onBackPressed() {
		// Dropping the saved share before finishing means a later relaunch with isFromMain finds
		// nothing to parse.
		ShareActivity.sharedData = null;
		ShareActivity.mFromShare = false;
		finish();
	}

	/**
	 * The action and type go into sharedData as well, so a relaunch can pick the same handler.
	 */
	private void holdIntentData() {
		actionIntent = intent.getAction();
		typeIntent = intent.getType();
		sharedData.setActionIntent(actionIntent);
		sharedData.setTypeIntent(typeIntent);
	}

	public void setLogicProcess(String actionForIntent, String typeForIntent) {
		if (Intent.ACTION_SEND.equals(actionForIntent)
				&& typeForIntent != null) {
			if ("text/plain".equals(typeForIntent)) {
				handleSendText(intent);
			} else if (typeForIntent.startsWith("image/")) {
				handleSendImage(intent);
			} else {// 其他类型作为文件转发
				Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				// A private or missing stream is treated as absent; on a relaunch the saved URI is
				// used instead.
				if (uri != null && !isPrivateFile(uri)) {
					filePath = uri.toString();
				} else {
					if (mFromMain) {
						filePath = sharedData.getSharedFileUri();
					}
				}
				// Only a fresh share writes to sharedData, so a relaunch never overwrites the
				// saved value.
				if (!mFromMain) {
					sharedData.setSharedFileUri(filePath);
				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(actionForIntent)
				&& typeForIntent != null) {
			handleSendMultipleImages(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivClear) {
			mEditText.setText(null);
		} else {
			// Each button passes the same share fields; imageUri becomes a path (null if private
			// or unresolvable), and the image list goes through getUriListPath.
			String path = "";
			if (id == R.id.addressbooks_org) {
				if (imageUri != null) {
					path = getUriPath(imageUri);
				}
				AddMemberFromOrgActivity.launch(this, true,sharedTitle,sharedText,webUrl,path,getUriListPath(imageUris),filePath,1);
				mFromShare = false;
			} else if (id == R.id.address_local) {
				if (imageUri != null) {
					path = getUriPath(imageUri);
				}
				AddMemberFromAdbActivity.launch(this, true,sharedTitle,sharedText,webUrl,path,getUriListPath(imageUris),filePath,1);
				mFromShare = false;
			} else if (id == R.id.address_group) {
				if (imageUri != null) {
					path = getUriPath(imageUri);
				}
				AddFromGroupActivity.launch(this, true,sharedTitle,sharedText,webUrl,path,getUriListPath(imageUris),filePath,1);
				mFromShare = false;
			} else if (id == R.id.label_lay) {
				if (imageUri != null) {
					path = getUriPath(imageUri);
				}
				LabelListActivity.launchWebShare(this, true,sharedTitle,sharedText,webUrl,path,getUriListPath(imageUris),filePath,1);
				mFromShare = false;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		final Object obj = parent.getItemAtPosition(position);
		if (obj != null) {
			if (obj instanceof User) {
				User user = (User) obj;
				// Picking oneself shows a toast and opens no dialog.
				if (GCApplication.isLocalUser(user.getId())) {
					mToastManager
							.show(R.string.toast_cannot_chat_with_self);
					return;
				} else {
					long currentTime = System.currentTimeMillis();
					// lastTime starts at 0, so the first tap always passes; after a confirm at
					// time T, taps before T+3000 are ignored.
					if (currentTime - lastTime > 3000) {
						showWebShareDialog(this, user.getId(), user.getName(), "user", "ShareActivity");
					}
				}
			} else if (obj instanceof Group) {
				final Group group = (Group) obj;
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastTime > 3000) {
					showWebShareDialog(this, group.getId(), group.getName(), "group", "ShareActivity");
				}
			}
		}
	}

	/**
	 * Example with text "news httpABC" and no subject, title or stream: webUrl becomes "httpABC",
	 * sharedTitle falls back to webUrl, sharedText stays as given, and filePath takes the text.
	 */
	public void handleSendText(Intent intent) {
		sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		// On a relaunch each saved value replaces the one read from the intent.
		if (mFromMain) {
			sharedText = sharedData.getSharedText();
		}
		if (!TextUtils.isEmpty(sharedText)) {
			int position = sharedText.indexOf("http");
			if (position != -1) {
				webUrl = sharedText.substring(position);
			}
		}

		sharedTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		if (mFromMain) {
			sharedTitle = sharedData.getSharedSubject();
		}
		String title = intent.getStringExtra(Intent.EXTRA_TITLE);
		if (mFromMain) {
			title = sharedData.getSharedTitle();
		}
		// Title priority: subject first, then EXTRA_TITLE, then webUrl.
		if (!TextUtils.isEmpty(sharedTitle)) {
			title = sharedTitle;
		} else {
			if (TextUtils.isEmpty(title)) {
				title = webUrl;
			}
		}
		sharedTitle = title;
		// Text falls back to the title and then to webUrl, so it is non-empty whenever any of the
		// three is.
		sharedText = !TextUtils.isEmpty(sharedText) ? sharedText
				: (!TextUtils.isEmpty(sharedTitle) ? sharedTitle : webUrl);

		Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			filePath = uri.toString();
		} else {
			if (mFromMain) {
				filePath = sharedData.getSharedFileUri();
			}
		}
		// With no stream, filePath takes the text or the title; the confirm dialog only uses it
		// when webUrl is empty.
		if (TextUtils.isEmpty(filePath)) {
			if (!TextUtils.isEmpty(sharedText)) {
				filePath = sharedText;
			} else {
				if (!TextUtils.isEmpty(sharedTitle)) {
					filePath = sharedTitle;
				}
			}
		}
		// Plain text parses to a URI without the "file" scheme, so only file paths inside the data
		// directory are cleared here.
		if (!TextUtils.isEmpty(filePath) && isPrivateFile(Uri.parse(filePath))) {
			filePath = null;
		}
		// The raw extras are saved rather than the derived values, so a relaunch derives them
		// again by the same rules.
		if (!mFromMain) {
			sharedData.setSharedTitle(intent
					.getStringExtra(Intent.EXTRA_TITLE));
			sharedData.setSharedText(intent.getStringExtra(Intent.EXTRA_TEXT));
			sharedData.setSharedSubject(intent
					.getStringExtra(Intent.EXTRA_SUBJECT));
			sharedData.setSharedFileUri(filePath);
		}
	}

	/**
	 * Derives text, title, webUrl and filePath exactly as handleSendText does, and also keeps the
	 * stream as imageUri.
	 */
	public void handleSendImage(Intent intent) {
		sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (mFromMain) {
			sharedText = sharedData.getSharedText();
		}
		if (!TextUtils.isEmpty(sharedText)) {
			int position = sharedText.indexOf("http");
			if (position != -1) {
				webUrl = sharedText.substring(position);
			}
		}

		sharedTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		if (mFromMain) {
			sharedTitle = sharedData.getSharedSubject();
		}
		String title = intent.getStringExtra(Intent.EXTRA_TITLE);
		if (mFromMain) {
			title = sharedData.getSharedTitle();
		}

		if (!TextUtils.isEmpty(sharedTitle)) {
			title = sharedTitle;
		} else {
			if (TextUtils.isEmpty(title)) {
				title = webUrl;
			}
		}
		sharedTitle = title;
		sharedText = !TextUtils.isEmpty(sharedText) ? sharedText
				: (!TextUtils.isEmpty(sharedTitle) ? sharedTitle : webUrl);

		imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// On a relaunch a saved thumbnail replaces the intent's stream; a null saved value keeps
		// what the intent held.
		if (mFromMain && sharedData.getSharedThumbUrl() != null) {
			imageUri = Uri.parse(sharedData.getSharedThumbUrl());
		}
		Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			filePath = uri.toString();
		} else {
			if (mFromMain) {
				filePath = sharedData.getSharedFileUri();
			}
		}
		if (TextUtils.isEmpty(filePath)) {
			if (!TextUtils.isEmpty(sharedText)) {
				filePath = sharedText;
			} else {
				if (!TextUtils.isEmpty(sharedTitle)) {
					filePath = sharedTitle;
				}
			}
		}
		if (!TextUtils.isEmpty(filePath) && isPrivateFile(Uri.parse(filePath))) {
			filePath = null;
		}
		if (!mFromMain) {
			sharedData.setSharedTitle(intent
					.getStringExtra(Intent.EXTRA_TITLE));
			sharedData.setSharedText(intent.getStringExtra(Intent.EXTRA_TEXT));
			sharedData.setSharedSubject(intent
					.getStringExtra(Intent.EXTRA_SUBJECT));
			// A missing EXTRA_STREAM leaves the saved thumbnail empty.
			sharedData.setSharedThumbUrl(imageUri != null ? imageUri.toString() : null);
			sharedData.setSharedFileUri(filePath);
		}
	}

	/**
	 * A relaunch rebuilds the list from the saved strings, reusing an existing list; if none were
	 * saved, imageUris keeps its current value.
	 */
	public void handleSendMultipleImages(Intent intent) {
		if (mFromMain) {
			ArrayList<String> strUris = sharedData.getImageUris();
			if (strUris != null) {
				if (imageUris != null) {
					imageUris.clear();
				} else {
					imageUris = new ArrayList<Uri>();
				}
				for (int i = 0; i < strUris.size(); i++) {
					Uri uri = Uri.parse(strUris.get(i));
					imageUris.add(uri);
				}
			}
		} else {
			// Entries are removed from the end backwards so a removal does not shift entries not
			// yet checked; e.g. [a, p, b] with p private: b kept, p removed, a kept.
			imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			for (int i = imageUris.size() - 1; i >= 0; i--) {
				if (isPrivateFile(imageUris.get(i))) {
					imageUris.remove(i);
				}
			}
			// Stored as strings because sharedData holds the list that way.
			ArrayList<String> strUris = new ArrayList<String>();
			for (int i = 0; i < imageUris.size(); i++) {
				strUris.add(imageUris.get(i).toString());
			}
			sharedData.setImageUris(strUris);
		}
	}
	
	/**
	 * The new intent carries no action or type, so the instance started here relies on isFromMain
	 * to read sharedData.
	 */
	public static void launch(Activity activity, boolean isFromMain) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("isFromMain", isFromMain);
        activity.startActivity(intent);
    }
	
	@Override
	public void onEventRunEnd(Event event) {
		// Parameters are image URL, type and origin; only events from "ShareActivity" are handled,
		// and the chat opens with the webShareId and webShareName stored at confirm time.
		if (event.getEventCode() == EventCode.SEND_WEBSHARE_INFOMATION) {
			// 获得图片的url
			String ImageUrl = (String) event.getParamAtIndex(0);
			String type = (String)event.getParamAtIndex(1);
			String fromClazz  = (String)event.getParamAtIndex(2);
			if("ShareActivity".equals(fromClazz)){
				if (!TextUtils.isEmpty(type)&&"user".equals(type)) {
					SingleChatActivity.launchIntransit(this, webShareId,
							webShareName, "", 15, false, sharedTitle,
							sharedText, webUrl, ImageUrl, null, null, "外部应用", null,
							null, true, webUrl, webUrl, webUrl,"true", null);
				} else if ("group".equals(type)) {
					GroupChatActivity.launchIntransit(this, webShareId,
							webShareName, "", 15, false, sharedTitle,
							sharedText, webUrl, ImageUrl, null, null, "外部应用", null,
							null, webUrl, webUrl, webUrl, false,"true",null);
				}
				// Once the chat is opened the progress dialog is closed and the share state is
				// cleared, so nothing is sent twice.
				dissmissCustomProgressDialog();
				ShareActivity.sharedData = null;
				ShareActivity.mFromShare = false;
			}
		}else if(event.getEventCode() == EventCode.UploadChatPhoto){
			String fromClazz  = (String)event.getParamAtIndex(2);
			if("ShareActivity".equals(fromClazz)){
				XMessage msg = (XMessage)event.getParamAtIndex(0);
				if("true".equals(msg.getIsFromWebShare())){
					String fileName  = msg.getFileName();
					StringBuilder updateUrl = new StringBuilder();
					updateUrl.append(getUrlPrefix()).append("custompics/").append(fileName);
					msg.setPhotoDownloadUrl(updateUrl.toString());
					msg.setThumbPhotoDownloadUrl(updateUrl.toString());
					String ImageUrl = ((GCMessage)msg).getExtString(0);
					String type = (String)event.getParamAtIndex(1);
					mEventManager.pushEvent(EventCode.SEND_WEBSHARE_INFOMATION, ImageUrl, type, fromClazz);
				}
			}
		}
	}

	@Override
	public void showWebShareDialog(Context context,final String id, final String name,final String type, final String fromClazz) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, 1);
		String alert = getResources().getString(R.string.share_info);
		builder.setMessage(alert + name);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming starts the 3000 ms tap window; id and name are kept in fields
						// because the event handler reads them after the upload.
						lastTime = System.currentTimeMillis();
						webShareId = id;
						webShareName = name;
						if(!TextUtils.isEmpty(webUrl)){
							// The single image is preferred over the first of several.
							if (imageUri != null && getUriPath(imageUri) != null) {
								String filePath = getUriPath(imageUri);
								String imgPath = getUriPath(imageUri);
								// This branch leaves the progress dialog and share state alone;
								// onEventRunEnd clears them when the matching
								// SEND_WEBSHARE_INFOMATION arrives.
								onlyUploadPhotos(filePath, imgPath, type, fromClazz);
							} else if (imageUris != null && getUriPath(imageUris.get(0)) != null) {
								String filePath = getUriPath(imageUris.get(0));
								String imgPath = getUriPath(imageUris.get(0));
								onlyUploadPhotos(filePath, imgPath, type, fromClazz);
							} else {
								if ("user".equals(type)) {
									SingleChatActivity.launchIntransit(
											ShareActivity.this, id, name, "", 15, false, sharedTitle,
											sharedText, webUrl, "", null, null, "外部应用", null,
											null, true, webUrl, webUrl, webUrl,"true", null);
								} else if ("group".equals(type)) {
									GroupChatActivity.launchIntransit(
											ShareActivity.this, id, name, "", 15, false,
											sharedTitle, sharedText, webUrl, "", null,
											null, "外部应用", null, null, webUrl, webUrl,
											webUrl, false,"true",null);
								}
								dissmissCustomProgressDialog();
								ShareActivity.sharedData = null;
								ShareActivity.mFromShare = false;
							}
						}else if(!TextUtils.isEmpty(filePath)){
							// The single file is wrapped in a list so it goes through the same
							// parseFileUri path as several images.
							Uri uri = Uri.parse(filePath);
							List<Uri> uris = new ArrayList<Uri>();
							uris.add(uri);
							ArrayList<FileItem> items = parseFileUri(uris);
							if (items != null && items.size() > 0) {
								StringBuilder sb = new StringBuilder();
								// The server limit is given in megabytes; e.g. "20" gives
								// 20*1024*1024 = 20971520 bytes. A zero-size file or one at or
								// above the limit ends the loop, and one failure cancels the whole
								// batch.
								long offlineFileSize = Integer.parseInt(GoComConnection.getOfflineFileSize()) * 1024 * 1024;
								for (int i = 0; i < items.size(); i++) {
									long fileSize = items.get(i).getFileSize();
									if (fileSize == 0) {
										sb.append(getString(R.string.filesize_limit));
										break;
									} else if (fileSize >= offlineFileSize) {
										sb.append("文件大小超过最大限制( "
												+ GoComConnection.getOfflineFileSize()
												+ "M" + " ),已取消上传");
										break;
									}
								}
								String errorInfo = sb.toString();
								if (!TextUtils.isEmpty(errorInfo)) {
									mToastManager.show(errorInfo);
								} else {
									if ("user".equals(type)) {
										SingleChatActivity.launchIntransitForFile(ShareActivity.this,webShareId, webShareName,items);
									} else if ("group".equals(type)) {
										GroupChatActivity.launchIntransitForFile(ShareActivity.this,webShareId, webShareName,items);
									}
								}
							} else {
								mToastManager.show(R.string.toast_cannot_send_photo);
							}
							// State is cleared whether the files were forwarded or rejected.
							dissmissCustomProgressDialog();
							ShareActivity.sharedData = null;
							ShareActivity.mFromShare = false;
						} else {
							if (imageUris == null){
								ShareActivity.this.dissmissCustomProgressDialog();
								mToastManager.show(R.string.toast_cannot_send_photo);
								return;
							}
							// All shared images are forwarded as files under the same size checks.
							ArrayList<FileItem> items = parseFileUri(imageUris);
							if (items != null && items.size() > 0) {
								StringBuilder sb = new StringBuilder();
								long offlineFileSize = Integer.parseInt(GoComConnection.getOfflineFileSize()) * 1024 * 1024;
								for (int i = 0; i < items.size(); i++) {
									long fileSize = items.get(i).getFileSize();
									if (fileSize == 0) {
										sb.append(getString(R.string.filesize_limit));
										break;
									} else if (fileSize >= offlineFileSize) {
										sb.append("文件大小超过最大限制( "
												+ GoComConnection.getOfflineFileSize()
												+ "M" + " ),已取消上传");
										break;
									}
								}
								String errorInfo = sb.toString();
								if (!TextUtils.isEmpty(errorInfo)) {
									mToastManager.show(errorInfo);
								} else {
									if ("user".equals(type)) {
										SingleChatActivity.launchIntransitForFile(ShareActivity.this,webShareId, webShareName,items);
									} else if ("group".equals(type)) {
										GroupChatActivity.launchIntransitForFile(ShareActivity.this,webShareId, webShareName,items);
									}
								}
							} else {
								mToastManager.show(R.string.toast_cannot_send_photo);
							}
							dissmissCustomProgressDialog();
							ShareActivity.sharedData = null;
							ShareActivity.mFromShare = false;
						}
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		mShowingDialog = builder.create();
		mShowingDialog.setCanceledOnTouchOutside(false);
		mShowingDialog.setCancelable(false);
		mShowingDialog.show();
	}
	
	@Override
	public String getUriPath(Uri uri) {
		String filePath = null;
		if (isPrivateFile(uri)) {
			return null;
		}
		try {
			filePath = uri.toString();
			// This check runs before the scheme check, so a content URI whose text contains
			// "storage" is cut rather than queried.
			if (filePath.contains("storage")) {
				filePath = "/"
						+ filePath.substring(filePath.indexOf("storage"));
			} else {
				if ("content".equals(uri.getScheme())) {
					Cursor cursor = managedQuery(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// With no cursor or no row the URI string itself is decoded and returned.
					if (cursor == null
							|| !cursor.moveToFirst()) {
					} else {
						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						filePath = cursor.getString(columnIndex);
					}
				} else {
					// URI.create plus File accepts only an absolute file URI; any other throws and
					// yields null.
					filePath = new File(URI.create(uri.toString()))
							.getAbsolutePath();
				}
			}
			filePath = Uri.decode(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			filePath = null;
		}
		return filePath;
	}

	public ArrayList<String> getUriListPath(ArrayList<Uri> uris) {
		ArrayList<String> imgPathList = new ArrayList<String>();
		if (uris != null) {
			for (int i = 0; i < uris.size(); i++) {
				if (isPrivateFile(uris.get(i))) {
					continue;
				}
				String imgPath = uris.get(i).toString();
				try {
					if ("content".equals(uris.get(i).getScheme())) {
						Cursor cur = managedQuery(uris.get(i),
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// With no cursor or no row, the raw URI string is decoded and added.
						if (cur == null || !cur.moveToFirst()) {
						} else {
							int index = cur
									.getColumnIndex(MediaStore.Images.Media.DATA);
							imgPath = cur.getString(index);
							if (imgPath == null) {
								// 无_data列时从uri本身解析路径
								File path = Environment
										.getExternalStorageDirectory();
								imgPath = uris.get(i).toString().replace("%3A", ":");
								imgPath = imgPath.replace("%2F", "/");
								String[] strArray = imgPath.split(":");
								imgPath = Uri.decode(strArray[2]);
								imgPath = path + "/" + imgPath;
							}
						}
					} else {
						imgPath = new File(URI.create(uris.get(i).toString()))
								.getAbsolutePath();
					}
					imgPath = Uri.decode(imgPath);
					imgPathList.add(imgPath);
				} catch (Exception e) {
					e.printStackTrace();
					// For a failed content URI, the text from the first "/storage" on is kept when
					// present, otherwise the raw string; failures on other schemes drop the entry.
					if (uris.get(i) != null) {
						if ("content".equals(uris.get(i).getScheme())) {
							if (imgPath.contains("/storage")) {
								String[] strArray = imgPath.split("/storage");
								imgPath = "/storage" + strArray[1];
							}
							File fileTemp = new File(imgPath);
							if (fileTemp != null) {
								imgPathList.add(imgPath);
							} else {
								return null;
							}
						}
					}
				}
			}
		} else {
			return null;
		}
		return imgPathList;
	}
	
	@Override
	public String getUrlPrefix() {
		// Base used when building upload download URLs.
		return "http://" + GoComConnection.httpAndPort + "/";
	}

	/**
	 * Only "file" URIs with a path are checked, so content URIs are never treated as private.
	 * Canonical paths resolve ".." and links before comparing; the separator keeps a sibling such
	 * as dataDir+"x" from matching; a path that cannot be resolved counts as private.
	 */
	private boolean isPrivateFile(Uri uri) {
		if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
			return false;
		}
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = new File(uri.getPath()).getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
}
