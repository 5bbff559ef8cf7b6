/*
 * Builds and publishes a work-moment post made of text, up to nine photos and a chosen range,
 * which is either groups or one department. listPath holds the selected photos; every change to it
 * is sent through the SELECT_PHOTO_FROMWORKCICLE or SELECT_PHOTO_FROMWORKCICLECHANGE event, and
 * onEventRunEnd then rebuilds the thumbnail list and the path list from it. The range arrives
 * through the SELECT_GROUP or select_org events, which fill the parallel id, name and domain lists
 * and set selectType. The title-right button checks the input, turns these lists into a GCMoments,
 * hands it to MomentsManager and closes the screen.
 */
package com.garbenor.gocom.activity.personal_center.woking_moment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.PhotoInterfaceActivity;
import com.garbenor.gocom.activity.ShowChatPhotosActivity;
import com.garbenor.gocom.activity.address_books.MomentOrganizationAddressBookActivity;
import com.garbenor.gocom.adapter.IssuePhotoAdapter;
import com.garbenor.gocom.adapter.MenuItemAdapter;
import com.garbenor.gocom.im.GCMoments;
import com.garbenor.gocom.im.MomentsManager;
import com.garbenor.gocom.improtocol.Departmember;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.BitMapLRU;
import com.garbenor.utils.BitmapUtil;
import com.garbenor.utils.ImageResizer;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.utils.ToastManager;
import com.garbenor.view.IssueChatEditView;
import com.garbenor.view.PulldownableListView;
import com.garbenor.view.sendmorephoto.PhotoModel;
import com.garbenor.view.sendmorephoto.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * The editor-view and click callbacks carry the behaviour; the scroll, pull-down and long-click
 * callbacks have empty bodies or return false.
 */
public class MomentIssueActivity extends GCBaseActivity implements AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, PulldownableListView.OnPullDownListener, View.OnClickListener, IssueChatEditView.OnIssueEditListener{

	/**用于显示选择的图片*/
	private GridView mGridView;
	/**装选择的图片*/
	private ArrayList<Bitmap> mPhotoList = new ArrayList<Bitmap>();
	/**装选择的图片路径*/
	private ArrayList<String> mPhotoPathList = new ArrayList<String>();
    /**mAdapter用于加载gridview*/
    private IssuePhotoAdapter mAdapter;
    /**发帖框*/
    private IssueChatEditView issueEditView;
    /**
     * Holds the publish button that addButtonInTitleRight adds; its taps arrive in
     * onTitleRightButtonClicked.
     */
    private View mViewTitleRight;
    private EditText issueEd;
	public static final StringBuffer mTextRangeSB = new StringBuffer();
	/**选择发布大讨论的群ID*/
	private ArrayList<String> mGroupIdList = new ArrayList<String>();
	/**
	 * Parallel to mGroupIdList index by index; joined with commas it becomes the receiver name,
	 * and the exact joined text "全公司" changes the receiver type to "2".
	 */
	private ArrayList<String> mGroupNameList = new ArrayList<String>();
	/**
	 * Filled only by a department selection (select_org) and sent as the receiver domain only when
	 * selectType is 1.
	 */
	private ArrayList<String> mGroupDomainList=new ArrayList<>();
	
	/**
	 * Set only by a successful IM_GetGroup event and null before that; the range button blocks
	 * group posting only when this is known to be empty and the rights flag is false.
	 */
	private Collection<Group> mGroups;
	
	/**
	 * Request code handled in onActivityResult; the camera flow in this class uses request code
	 * 998 instead.
	 */
	private final static int TAKE_PICTURE = 0;
	/**
	 * Last thumbnail decoded in onEventRunEnd; it is also added to mPhotoList, so onDestroy checks
	 * isRecycled before recycling it.
	 */
	private Bitmap issueBmp;
	/**
	 * Source list of the selected photos: the nine-photo limit, the add-cell position and the
	 * saved instance state all use it, and the thumbnail and path lists are rebuilt from it.
	 */
	private ArrayList<PhotoModel> listPath = new ArrayList<PhotoModel>();
	/**
	 * A photo is added from this path only when it is non-empty, in the TAKE_PICTURE result and in
	 * onSaveInstanceState.
	 */
	private String path = "";
	private String textString;
	public String APPLICATION_NAME = "myApp";
	public String PREF_TEMP_IMAGES = "pref_temp_images";
	private SharedPreferences sp = XApplication.getApplication().getSharedPreferences("Gocom", MODE_PRIVATE);//存储文件，可以自己设置

	
	/**
	 * Counts onResume calls, so a value above 1 means the screen is returning from another screen
	 * rather than opening for the first time.
	 */
	public int count = 0;
	/**
	 * Becomes true only when one comma-separated entry of the stored rights string equals "9".
	 */
	private boolean ifHaveRights = false;//是否有权限加入多个群并发布工作圈
	
	/**
	 * 0 means groups were chosen and 1 means a department; at publish time 1 forces receiver type
	 * "1" and adds the domain.
	 */
	private int selectType;
	/**
	 * Passed to the organization picker each time the range is opened from a non-group launch.
	 */
	private Departmember selectDepartment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_momentissue);
		mTextViewTitle.setText(getResources().getString(R.string.post));
		mViewTitleRight=addButtonInTitleRight(R.string.issuecircle);
		
		if(issueEditView == null){
			issueEditView = (IssueChatEditView) findViewById(R.id.issueChatEditView);
		}
		issueEditView.setOnIssueEditListener(this);
		issueEd = (EditText) findViewById(R.id.issueed);
		issueEd.setOnClickListener(this);
        issueEditView.showInputMethod();
        
        mGridView = (GridView) findViewById(R.id.photoGridView);
        mGridView.setVerticalSpacing(5);
        mGridView.setHorizontalSpacing(5);
        
        initListener();
        // Each registered event code is delivered to onEventRunEnd.
        addAndManageEventListener(EventCode.SELECT_PHOTO_FROMWORKCICLE);
        addAndManageEventListener(EventCode.SELECT_PHOTO_FROMWORKCICLECHANGE);
        addAndManageEventListener(EventCode.Upload_MomentPhotos);
		addAndManageEventListener(EventCode.SELECT_GROUP);
		addAndManageEventListener(EventCode.IM_GetGroup,true);
		addAndManageEventListener(EventCode.select_org);
		// Requests the group list early so that mGroups is usually loaded before the range button
		// is tapped.
		mEventManager.pushEvent(EventCode.IM_GetGroup);
		
		// With the default "" the split gives one empty entry and the flag stays false. With
		// "3,9,12" it becomes true; with "19" it stays false, since entries are compared whole.
		String rights=(String) SharedPreferenceManager.getSPValue("rights_encrypt", "rights", "");
		String[] rightList=rights.split(",");
		for(int i=0;i<rightList.length;i++){
			if("9".equals(rightList[i])){
				ifHaveRights=true;
			}
		}
        
        
        // After recreation, the text comes back and listPath is read from the bundle. The restored
        // bitmap list is the empty list that was saved, and pushing the event rebuilds the
        // thumbnails from listPath.
        if(savedInstanceState != null) {
        	String temp = savedInstanceState.getString("textString");
        	if(temp != null) {
        		issueEd.setText(temp);
        	}
            listPath = (ArrayList<PhotoModel>) savedInstanceState.getSerializable("photoUri");
            mPhotoList = (ArrayList<Bitmap>) savedInstanceState.getSerializable("mPhotoList");
            AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLE, listPath);
		} 
        
        
        // A group launch with both id and name preselects that group. If either extra is empty,
        // nothing is preselected and selectType keeps its default of 0. Any other launch starts in
        // department mode with a prompt.
        if(getIntent().getBooleanExtra("iffromgroup", false)){
        	if(!TextUtils.isEmpty(getIntent().getStringExtra("mgid"))&&!TextUtils.isEmpty(getIntent().getStringExtra("mgname"))){
		        selectType=0;
		        issueEditView.setRangeText(getIntent().getStringExtra("mgname"));
		        mGroupIdList.clear();
		        mGroupNameList.clear();
				mGroupIdList.add(getIntent().getStringExtra("mgid"));
				mGroupNameList.add(getIntent().getStringExtra("mgname"));
        	}
        }else{
        	selectType=1;
        	issueEditView.setRangeText("请选择发布范围");
        }
        
        
	}
    
	
	@Override
	protected void onResume() {
		super.onResume();
		count++;
        // Puts focus and the keyboard back on the text box when returning to the screen, unless
        // the expression panel is showing.
        if (!IssueChatEditView.ifShowExpression&&count>1) {
            issueEd.requestFocus();
            InputMethodManager imm =  (InputMethodManager)issueEd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        addAndManageEventListener(EventCode.SELECT_GROUP);
	}


	@Override
	public EditText onInitEd() {
		issueEd = (EditText) findViewById(R.id.issueed);
		return issueEd;
	}

	@Override
	public void onSendPlugin(int plugin_id) {
		if (plugin_id == R.id.btnAddPhoto) {
			if(getDataSize() >= 9){
				Toast.makeText(this, "最多选择9张照片", Toast.LENGTH_SHORT).show();
			}else{
				if (mChoosePhotoDialogId == 0) {
					mChoosePhotoDialogId = generateDialogId();
				}
				showDialog(mChoosePhotoDialogId);
			}
		} else if (plugin_id == R.id.tv_range) {
			mEventManager.pushEvent(EventCode.IM_GetGroup);
			if(getIntent().getBooleanExtra("iffromgroup", false)){
				// A null mGroups, meaning not loaded yet, lets the group list open.
				if(mGroups!=null&&mGroups.size()==0&&ifHaveRights==false){
					mToastManager.show("您没有加入群组，不可发布工作圈");
				}else{
					startActivity(new Intent(MomentIssueActivity.this,MomentsGroupListActivity.class));
				}
			}else{
				MomentOrganizationAddressBookActivity.launch(this, selectDepartment);
			}
		}
	}
	
	/**
	 * Each call appends one thumbnail and builds a new adapter over the whole list.
	 */
	private void setData(Bitmap photo){
    	mPhotoList.add(photo);
        mAdapter = new IssuePhotoAdapter(this, mPhotoList);
        mGridView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

	@Override
	protected void onSetCropExtra(Intent aIntent) {
		// Sends crop output to the chat picture path from FilePaths.
		aIntent.putExtra("output", AppUtils.getFileUri(new File(FilePaths.getChatPictureChooseFilePath())));
	}
	
	/**
	 * 选择图片
	 */
	protected static final int MENUID_PHOTO_CAMERA  = 1;
	protected static final int MENUID_PHOTO_FILE = 2;
	private int mChoosePhotoDialogId;
	@Override
	protected Dialog onCreateDialog(int aId) {
		if (aId == mChoosePhotoDialogId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this); 
            
            MenuItemAdapter menuAdapter = new MenuItemAdapter(this);
            menuAdapter.addItem(new MenuItemAdapter.MenuItem(MENUID_PHOTO_CAMERA, R.string.photograph));
            menuAdapter.addItem(new MenuItemAdapter.MenuItem(MENUID_PHOTO_FILE, R.string.choose_from_albums));
            
            builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						// The camera path needs mounted external storage; without it only a toast
						// is shown.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							// When the camera permission is missing, the same launch runs in
							// onSuccess once it is granted; a denial or rejection does nothing.
							if (!AndPermissionUtils.hasPermission(MomentIssueActivity.this, Manifest.permission.CAMERA)) {
								AndPermissionUtils.requestPermission(MomentIssueActivity.this, new AndPermissionUtils.PermissiontListener(){

									@Override
									public void onSuccess() {
										Intent i = new Intent(MomentIssueActivity.this,PhotoInterfaceActivity.class);
										File file = new File(Environment.getExternalStorageDirectory()+"/myimage");
										if(!file.exists()){
											file.mkdir();
										}
										// The photo is named by the current time in milliseconds
										// under /myimage; the result comes back under request 998
										// as a "photoUri" extra.
										i.putExtra("filePath", Environment.getExternalStorageDirectory()+"/myimage/"+String.valueOf(System.currentTimeMillis())+".jpg");
										 startActivityForResult(i,998);
									}

									@Override
									public void onFail() {
										
									}

									@Override
									public String onReject() {
										return null;
									}
									
								}, Manifest.permission.CAMERA);
							}else{
								Intent i = new Intent(MomentIssueActivity.this,PhotoInterfaceActivity.class);
								File file = new File(Environment.getExternalStorageDirectory()+"/myimage");
								if(!file.exists()){
									file.mkdir();
								}
								i.putExtra("filePath", Environment.getExternalStorageDirectory()+"/myimage/"+String.valueOf(System.currentTimeMillis())+".jpg");
								 startActivityForResult(i,998);
							}
						        
						} else {
						        Toast.makeText(MomentIssueActivity.this, "没有SD卡！请选择本地图片", Toast.LENGTH_LONG).show();
                        }
					}else if(which==1){
						//多图选取
						PhotoSelectorActivity.launch(MomentIssueActivity.this, 9-listPath.size());
					}
					
				}
			});
            return builder.create();
		}
		return super.onCreateDialog(aId);
	}
    
    @Override
    protected void onTitleRightButtonClicked(View aView) {
    	
		// Checks run in order: network, content, range, network again (this one closes the
		// screen), then the key check in StringUitls.isContainKeys, which returns silently on a
		// match.
		if (!SystemUtils.isNetworkAvailable(this)) {
			ToastManager.getInstance(this).show("网络连接错误！");
			return;
		}
    	super.onTitleRightButtonClicked(aView);
    	// A post needs either non-blank text or at least one photo.
    	if(TextUtils.isEmpty(issueEd.getText().toString().trim())&&mPhotoPathList.size()<=0){
			mToastManager.show(R.string.content_not_null);
			return;
		}
    	if (mGroupIdList.size() == 0) {
    		mToastManager.show(R.string.select_range);
			return;
		}
    	
    	if(!CommonUtils.isNetworkAvailable(this)){
    		Toast.makeText(this, R.string.stopping_publish, Toast.LENGTH_SHORT).show();
    		this.finish();
    		return;
    	}
    	if(StringUitls.isContainKeys(issueEd.getText().toString().trim(), GCApplication.getInstance().getKeys())){
    		return ;
    	}

		// The local id comes from the manager's counter, turned into a string.
		GCMoments moment = new GCMoments(MomentsManager.getInstance()
						.getMomentIdCount() + "");
		// Receiver type starts at "3" and becomes "2" when the joined names are exactly "全公司". A
		// department choice sets it to "1" afterwards, so that rule wins even if the department is
		// named "全公司".
		moment.setReceiverType("3");
		moment.setUserId(GCApplication.getLocalUser());
		moment.setUserName(GCApplication.getLocalUserName());
		moment.setContent(issueEd.getText().toString().trim());
		moment.setFromSelf(true);
		moment.setReleaseTime(System.currentTimeMillis());
		moment.setUUID(UUID.randomUUID().toString());
		moment.setSendSuccess(false);
		moment.setMomentType("1");
		if("全公司".equals(StringUitls.getStringFromList(
				mGroupNameList, ","))){
			moment.setReceiverType("2");
		}
		moment.setReceiverId(StringUitls.getStringFromList(
				mGroupIdList, ","));
		moment.setReceiverName(StringUitls.getStringFromList(
				mGroupNameList, ","));
		// Photo paths are joined with commas, and only when there is at least one.
		if(mPhotoPathList.size()>0){
			moment.setPicUrlString(StringUitls.getStringFromList(mPhotoPathList, ","));
		}
		if(selectType==1){
			moment.setReceiverType("1");//发部门讨论
			moment.setReceiverDomain(StringUitls.getStringFromList(
					mGroupDomainList, ","));
		}
		// The screen finishes right after handing over the moment and does not wait for the send
		// result.
		MomentsManager.getInstance().startMomentSendTask(moment);
		finish();
    }
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute aAttribute) {
		super.onInitAttribute(aAttribute);
		// Asks the base activity to add a back button to the title bar.
		aAttribute.mAddBackButton = true;
	}
	
	
	/**
	 * The extras are read in onCreate and again as the fallback for an empty SELECT_GROUP.
	 * fromGroup is unboxed to a boolean extra, so it must not be null.
	 */
	public static void launch(Activity act,String groupid,String groupname,Boolean fromGroup){
		final Intent intent = new Intent(act,
				MomentIssueActivity.class);
		intent.putExtra("classname", act.getClass().getName());
		intent.putExtra("mgid", groupid);
		intent.putExtra("mgname", groupname);
		intent.putExtra("iffromgroup", fromGroup);
		act.startActivity(intent);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the text box brings the keyboard back, for example after the expression panel
		// was shown.
		case R.id.issueed:
			issueEditView.showInputMethod();
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onPause() {
            super.onPause();
            // Hides the keyboard whenever the screen leaves the foreground.
            issueEditView.hideInputMethod();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Recycles every thumbnail plus the static bitmaps held by BitmapUtil and ImageResizer;
		// none of them may be drawn after this.
		if(mPhotoList.size()>0){
			for (int i = 0; i < mPhotoList.size(); i++) {
				if(!mPhotoList.get(i).isRecycled()){
					mPhotoList.get(i).recycle();
				}
			}
		}
		if(BitmapUtil.bmp!=null&&!BitmapUtil.bmp.isRecycled()){
			BitmapUtil.bmp.recycle();
		}
		if(ImageResizer.resultBitmap!=null&&!ImageResizer.resultBitmap.isRecycled()){
			ImageResizer.resultBitmap.recycle();
		}
		if(issueBmp!=null&&!issueBmp.isRecycled()){
			issueBmp.recycle();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEventRunEnd(Event aEvent) {
		super.onEventRunEnd(aEvent);
		// New photos are merged into listPath, skipping duplicates by PhotoModel equality. When
		// the event carries listPath itself, as onActivityResult and onCreate send it, nothing is
		// added and only the rebuild runs.
		if (aEvent.getEventCode() == EventCode.SELECT_PHOTO_FROMWORKCICLE) {
			ArrayList<PhotoModel> paths = (ArrayList<PhotoModel>) aEvent.getParams()[0];
			for (PhotoModel photoModel : paths) {
				if(!listPath.contains(photoModel)){
					listPath.add(photoModel);
				}
			}
			issueBmp = null;
			mPhotoPathList.clear();
			mPhotoList.clear();
			for (int i = 0; i < listPath.size(); i++) {
				// Thumbnails are decoded at 100 by 100. The path is kept even when decoding
				// returns null, but no thumbnail is added for it.
				issueBmp = BitMapLRU.createBitmap(listPath.get(i).getOriginalPath(), 100, 100);
				mPhotoPathList.add(listPath.get(i).getOriginalPath());
				if(issueBmp!=null){
					setData(issueBmp);
				}
			}
		}else if(aEvent.getEventCode() == EventCode.SELECT_PHOTO_FROMWORKCICLECHANGE){
			listPath = (ArrayList<PhotoModel>) aEvent.getParams()[0];
			issueBmp = null;
			mPhotoList = new ArrayList<>();
			mPhotoPathList.clear();
			for (int i = 0; i < listPath.size(); i++) {
				issueBmp = BitMapLRU.createBitmap(listPath.get(i).getOriginalPath(), 100, 100);
				mPhotoPathList.add(listPath.get(i).getOriginalPath());
				if(issueBmp!=null){
					setData(issueBmp);
				}
			}
			if(listPath.size()==0){
				mGridView.setAdapter(null);
			}
		}else if(aEvent.getEventCode() == EventCode.SELECT_GROUP){
			// Param 0 holds the ids and param 1 the names; both lists replace the current ones.
			// When no names arrive, the range falls back to the group from the launch extras.
			mGroupIdList = (ArrayList<String>) aEvent.getParams()[0];
			mGroupNameList = (ArrayList<String>) aEvent.getParams()[1];
			selectType=0;
			if(mGroupNameList==null||mGroupNameList.size()==0){
				issueEditView.setRangeText(getIntent().getStringExtra("mgname"));
				mGroupIdList.add(getIntent().getStringExtra("mgid"));
				mGroupNameList.add(getIntent().getStringExtra("mgname"));
			}else{
				if (mGroupNameList.size() > 0) {
					// Shows the first name and the count, so names A, B and C show as "A等3个群".
					issueEditView
							.setRangeText(mGroupNameList
									.get(0) + "等"
									+ mGroupNameList
											.size() + "个群");
				} else {
					issueEditView
							.setRangeText(mGroupNameList
									.get(0));
				}
				// Ids are stored with a trailing comma per user, for example "g1,g2,"; names are
				// stored with "|||" separators, for example "A|||B|||C".
				StringBuilder idBuilder = new StringBuilder();
				for (int i = 0; i < mGroupIdList.size(); i++) {
					idBuilder.append(mGroupIdList.get(i));
					idBuilder.append(",");
				}
				SharedPreferenceManager.putSPValue(
						GCApplication.getLocalUser()
								+ "rangetextid_encrypt",
						idBuilder.toString());
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < mGroupNameList.size(); i++) {
					if (i == mGroupNameList.size() - 1) {
						builder.append(mGroupNameList.get(i));
					} else {
						builder.append(mGroupNameList.get(i));
						builder.append("|||");
					}
				}
				SharedPreferenceManager.putSPValue(
						GCApplication.getLocalUser()
								+ "rangetext_encrypt",
						builder.toString());
			}
			
		}else if (aEvent.getEventCode() == EventCode.IM_GetGroup) {
			// A failed group request keeps the previous mGroups.
			if (aEvent.isSuccess()) {
				mGroups = (Collection<Group>) aEvent.getReturnParamAtIndex(0);
			}
		}else if(aEvent.getEventCode()==EventCode.select_org){
			// selectType becomes 1 even when no department arrives; the lists are replaced only
			// for a non-null department.
			selectDepartment = (Departmember) aEvent.getParamAtIndex(0);
			selectType=1;
			if(selectDepartment!=null){
				issueEditView.setRangeText(selectDepartment.getName());
				mGroupIdList.clear();
				mGroupNameList.clear();
				mGroupDomainList.clear();
				mGroupIdList.add(selectDepartment.getId());
				mGroupNameList.add(selectDepartment.getName());
				mGroupDomainList.add(selectDepartment.getDomain());
			}
		}
	}
	
	/**
	 * Counts listPath rather than the thumbnails; this count drives the nine-photo limit and the
	 * position of the add cell.
	 */
	private int getDataSize(){
		return listPath.size();
	}

	public void initListener() {

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// A tap on the cell just after the last photo opens the picker dialog; any other
				// cell opens the preview with the whole list and the tapped index.
				if (index == getDataSize()) {
					if (mChoosePhotoDialogId == 0) {
						mChoosePhotoDialogId = generateDialogId();
					}
					showDialog(mChoosePhotoDialogId);
				} else {
					Intent in = new Intent(MomentIssueActivity.this, ShowChatPhotosActivity.class);
					in.putExtra("showSelectPhotos", listPath);
					in.putExtra("showSelectPhotosPosition", index);
					in.putExtra("className", MomentIssueActivity.this.getClass().getName());
					startActivity(in);
				}
			}

		});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case TAKE_PICTURE:
				// The photo is added only if there is room, the result is OK and a path exists,
				// but the event is pushed in every case and rebuilds the thumbnails.
				if (listPath.size() < 9 && resultCode == Activity.RESULT_OK
						&& !TextUtils.isEmpty(path)) {
					PhotoModel photo = new PhotoModel(path);
					if(!listPath.contains(photo)){
						listPath.add(photo);
					}
				}
				AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLE, listPath);
				break;
			case 998:
				// A cancelled camera result or one without extras leaves the list untouched and
				// pushes no event.
				if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
					break;
				}
				PhotoModel photoModel = (PhotoModel) data.getExtras().get("photoUri");
				// A tenth photo or a duplicate is dropped.
				if(photoModel!=null&&listPath.size()<9&&!listPath.contains(photoModel)){
					listPath.add(photoModel);
				}
				AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLE, listPath);
				break;
			default:
				break;
		}
}
	
	/**
	 * Queries the media DATA column of the URI and returns null when the cursor has no row.
	 */
	public String getRealPathFromURI(Uri contentUri) {        
        String[] proj = { MediaStore.Images.Media.DATA };        
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);        
        String res = null;        
        if (cursor.moveToFirst()) {
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            res = cursor.getString(column_index);        
        }  
        cursor.close();        
        return res;    
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
       // A pending camera path is added before saving, so a recreation does not lose it.
       if (listPath.size()<9&&!TextUtils.isEmpty(path)) {
		   PhotoModel photo = new PhotoModel(path);
		   if (!listPath.contains(photo)) {
			   listPath.add(photo);
		   }
       }
       outState.putString("textString", issueEd.getText().toString());
       outState.putSerializable("photoUri", listPath);
       // An empty list is saved in place of the thumbnails, so no bitmaps go into the bundle;
       // onCreate rebuilds them from listPath.
       outState.putSerializable("mPhotoList", new ArrayList<Bitmap>());
       super.onSaveInstanceState(outState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restoration happens in onCreate; this only delegates.
        super.onRestoreInstanceState(savedInstanceState);
    }


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long click unconsumed.
		return false;
	}


	/**
	 * The scroll and pull-down callbacks below do nothing on this screen.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}


	@Override
	public void onStartRun(PulldownableListView pulldownableListView) {
	
	}


	/**
	 * Changes to the plugin open state are ignored here.
	 */
	@Override
	public void onSendPluginCheck(int plugin_id, boolean pluginIsOpen) {
	
	}
	
}
