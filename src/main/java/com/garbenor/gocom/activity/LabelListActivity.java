/*
 * Shows the user's labels in an expandable list and, when a label is tapped, opens the next screen
 * chosen by the "innerType" extra that the static launcher used to start it put on the intent.
 * onCreate reads every extra into fields, wires the list listeners, registers three events and
 * pushes getlabels. The list is built only when that event ends with a non-empty list. A
 * TRANSFER_MESSAGE event stores a message, which the forward branch pushes again after opening the
 * member picker. CLOSE_LABEL_LIST_PAGE finishes the screen.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.address_books.AddMemberFromLabelActivity;
import com.garbenor.gocom.adapter.MyExtendableListViewAdapter;
import com.garbenor.gocom.improtocol.Label;
import com.garbenor.im.XMessage;

import java.util.ArrayList;
import java.util.List;

public class LabelListActivity extends GCBaseActivity {

	/**
	 * Selects the branch in onClickedChildLabel: "share", "common", "single" or "forward", with
	 * null or any other value falling through to the label member screen.
	 */
	private String innerType = null;
	ExpandableListView expandableListView;
	MyExtendableListViewAdapter adapter;

	private String mId = "";
	/**
	 * Static, so each new instance overwrites it in getIntentData, and the value is shared by
	 * every instance of this screen.
	 */
	public static int mChooseType ;

	protected boolean addOrCreatGrp ;
	protected String mDefaultUserId ;//默认勾选
	protected String mDefaultUserName ;//默认勾选

	protected String sourceClass ="";
	protected boolean islargephototointransit ;
	protected boolean isintransit = false;
	protected boolean isFromJS = false;
	protected boolean isShowInterConectOrg =  false;
	/**
	 * Set when a TRANSFER_MESSAGE event ends, and pushed again by the forward branch of
	 * onClickedChildLabel; it stays null if no such event arrived first.
	 */
	protected XMessage message;

	//工作圈分享
	boolean isFromWebShare;
	String title,body,url,thumbUri,fileUri;
	ArrayList<String> photoUriList;
	protected String userId,userName;

	/**
	 * The progress dialog shown here is dismissed only in onEventRunEnd for getlabels. The
	 * listeners must be registered before the push so that the result is delivered back to this
	 * screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCustomProgressDialog();
		getIntentData();
		initExpandListView();
		addAndManageEventListener(EventCode.getlabels);
		addAndManageEventListener(EventCode.TRANSFER_MESSAGE);
		addAndManageEventListener(EventCode.CLOSE_LABEL_LIST_PAGE);
		mEventManager.pushEvent(EventCode.getlabels);
	}

	/**
	 * Missing extras come back as null, false or 0, so a launcher that omits a key leaves that
	 * field at its empty default.
	 */
	public void getIntentData() {
		Intent intent = getIntent();
		mId = intent.getStringExtra("id");
		innerType = intent.getStringExtra("innerType");
		mChooseType = intent.getIntExtra("chooseType", 0);
		addOrCreatGrp = intent.getBooleanExtra("addOrCreatGrp",false); //是否是从单聊发起、建群、讨论组跳转过来
		sourceClass = intent.getStringExtra("sourceClass");
		islargephototointransit = intent.getBooleanExtra("islargephototointransit",false);
		isFromJS = intent.getBooleanExtra("isFromJS",false);
		isintransit = intent.getBooleanExtra("isintransit",false);
		isShowInterConectOrg =  intent.getBooleanExtra("isShowInterConectOrg",false);

		//工作圈分享
		isFromWebShare = intent.getBooleanExtra("isFromWebShare",false);
		title = intent.getStringExtra("title");
		body = intent.getStringExtra("body");
		url = intent.getStringExtra("url");
		thumbUri = intent.getStringExtra("thumbUri");
		fileUri = intent.getStringExtra("fileUri");
		photoUriList = intent.getStringArrayListExtra("uriPathList");

		mDefaultUserId = intent.getStringExtra("defaultUserId");
		// The default name is read only when an id is present, matching the launchers, which put
		// both extras or neither.
		if(mDefaultUserId != null){
			mDefaultUserName = intent.getStringExtra("defaultUserName");
		}
		
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
	}

	/**
	 * The child and expand listeners read the adapter field, which stays null until getlabels
	 * returns a non-empty list; before that the list has no rows to click or expand.
	 */
	public void initExpandListView() {
		expandableListView = (ExpandableListView) findViewById(R.id.expend_list);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets the list apply its normal expand and collapse on a group
				// tap.
				return false;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Label label = (Label) adapter.getChild(
						groupPosition, childPosition);
				// The shown name gets the member count appended, e.g. a label "Sales" with
				// usercount 5 is passed as "Sales(5)".
				onClickedChildLabel(label.getId(),label.getName()+"("+label.getUsercount()+")");
				return true;
			}
		});
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapsing every other group keeps at most one group open at a time,
						// e.g. expanding group 2 of 4 collapses groups 0, 1 and 3.
						int groupCount = adapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							if (i != groupPosition) {
								expandableListView.collapseGroup(i);
							}
						}
					}
				});
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.labels;
		baseAttribute.mAddBackButton = true;
	}

	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		int eventCode = evt.getEventCode();
		// The dialog is dismissed whatever the result. A null or empty list leaves the view
		// without an adapter, so nothing is shown.
		if (eventCode == EventCode.getlabels) {
			dissmissCustomProgressDialog();
			if (evt.getReturnParamAtIndex(0) != null) {
				List labels = (List) evt.getReturnParamAtIndex(0);
				if (labels != null && labels.size() > 0) {
					adapter = new MyExtendableListViewAdapter(this);
					adapter.setData(labels);
					expandableListView.setAdapter(adapter);
					// Opens the first group once the data is set; this also fires the expand
					// listener, which collapses the rest.
					expandableListView.expandGroup(0);
				}
			}
		} else if (eventCode == EventCode.TRANSFER_MESSAGE) {
			// Only stores the message; it is used later when a label is tapped on the forward
			// path.
			message = (XMessage) evt.getParamAtIndex(0);
		} else if (eventCode == EventCode.CLOSE_LABEL_LIST_PAGE) {
			finish();
		}
	}

	public void onClickedChildLabel(String rootId,String rootName) {
		// Each branch passes its own set of stored extras to a different overload of
		// AddMemberFromLabelActivity.launch, together with the tapped label's id and display name.
		if ("share".equals(innerType)) {
			AddMemberFromLabelActivity.launch(this, true,title, body, url, thumbUri, photoUriList, fileUri,1,rootId,rootName);
		} else if ("common".equals(innerType)) {
			AddMemberFromLabelActivity.launch(this,mId,null,null, 2,"filterGroup",rootId,rootName);
		} else if ("single".equals(innerType)) {
			AddMemberFromLabelActivity.launch(this, null,mDefaultUserId,mDefaultUserName,userId,userName,true, 2,"filterGroup",rootId,rootName);
		} else if ("forward".equals(innerType)) {
			AddMemberFromLabelActivity.launch(this, isintransit,islargephototointransit,mChooseType,isFromJS,null,rootId,rootName);
			// The message is pushed after the next screen has been started, so it can be received
			// there; it may be null if no TRANSFER_MESSAGE event preceded the tap.
			mEventManager.pushEvent(EventCode.TRANSFER_MESSAGE, message);
		}else{
			// Reached when innerType is null, as with launch(Activity, String, int), which sets no
			// innerType.
			LabelMemberActivity.launch(this, rootId,rootName);
		}

	}
	
	/**
	 * The id extra is added only when it is non-null, so getIntentData then reads it back as null.
	 */
	public static void launch(Activity activity, String id, int chooseType) {
		Intent it = new Intent(activity, LabelListActivity.class);
		if(id!=null){
			it.putExtra("id", id);
		}
		it.putExtra("chooseType", chooseType);
		activity.startActivity(it);
	}

	//工作圈分享
	public static void launchWebShare(Activity activity,boolean isFromWebShare,String title,String body,String url,String thumbUri,ArrayList<String> photoUriList,String fileUri, int chooseType) {
		Intent it = new Intent(activity, LabelListActivity.class);
		it.putExtra("isFromWebShare", isFromWebShare);
		it.putExtra("sourceClass", activity.getClass().getName());
		it.putExtra("title", title);
		it.putExtra("body", body);
		it.putExtra("url", url);
		it.putExtra("thumbUri", thumbUri);
		it.putExtra("fileUri", fileUri);
		it.putExtra("chooseType", chooseType);
		it.putStringArrayListExtra("uriPathList",photoUriList);
		// Sends taps down the "share" branch, which passes the title, body, url, thumbnail, photo
		// list and file to the member picker.
		it.putExtra("innerType", "share");
		activity.startActivity(it);

	}

	public static void launch(Activity chooseGroupMemberActivity,
			String id,String defaultUserId,String defaultUserName,
			int chooseType,String filterType) {
		Intent it = new Intent(chooseGroupMemberActivity,
				LabelListActivity.class);
		if(id!=null){
			it.putExtra("id", id);
		}
		if(defaultUserId!=null ){
			it.putExtra("defaultUserId", defaultUserId);
			it.putExtra("defaultUserName", defaultUserName);
		}
		it.putExtra("chooseType", chooseType);
		it.putExtra("filterType", filterType);
		// Both this launcher and launchFromSingleChat set addOrCreatGrp to true, so getIntentData
		// reads true for them and false for every other entry.
		it.putExtra("addOrCreatGrp",true);
		it.putExtra("innerType", "common");
		chooseGroupMemberActivity.startActivity(it);
	}
	
	public static void launchFromSingleChat(Activity chooseGroupMemberActivity,
			String id,String defaultUserId,String defaultUserName,String userId,String userName,boolean isFromSingleChat,
			int chooseType,String filterType) {
		Intent it = new Intent(chooseGroupMemberActivity,
				LabelListActivity.class);
		if(id!=null){
			it.putExtra("id", id);
		}
		if(defaultUserId!=null ){
			it.putExtra("defaultUserId", defaultUserId);
			it.putExtra("defaultUserName", defaultUserName);
		}
		
		it.putExtra("userId", userId);
		it.putExtra("userName", userName);
		it.putExtra("chooseType", chooseType);
		it.putExtra("filterType", filterType);
		it.putExtra("isFromSingleChat",isFromSingleChat);
		it.putExtra("addOrCreatGrp",true);
		it.putExtra("innerType", "single");
		chooseGroupMemberActivity.startActivity(it);
	}
	
	public static void launch(Activity activity, boolean isintransit,
							  boolean islargephototointransit, int chooseType,boolean isFromJS,String filterType) {
		Intent it = new Intent(activity,
				LabelListActivity.class);
		it.putExtra("sourceClass", activity.getClass().getName());
		it.putExtra("isintransit", isintransit);
		it.putExtra("islargephototointransit", islargephototointransit);
		it.putExtra("chooseType", chooseType);
		it.putExtra("isFromJS", isFromJS);
		it.putExtra("filterType", filterType);
		// "forward" makes a tap also push the stored message after opening the picker.
		it.putExtra("innerType", "forward");
		activity.startActivity(it);
	}
}
