/*
 * Base for contact and group picker screens, holding the selection counters and the size bar with
 * its OK button and count label. onCreate reads the launch options from the intent, binds the
 * views and shows the bar only in choose type 2. Subclasses call addChooseView and
 * removeChooseView to change the per-instance counts shown by updateButton. They call
 * updateSelectorButton to show the static counters, labelled by launch mode: adding to a group,
 * creating one, the white list, or the web selector's object type and limit. The static fields are
 * shared by every instance and are not reset here.
 */
package com.garbenor.gocom.activity.personal_center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;

import java.util.HashMap;

public class ChooseBaseActivity  extends GCBaseActivity implements View.OnClickListener
{
	//目前显示选择个数
	protected static int selectorUserCount = 0; //选择联系人个数
	/**
	 * Static, like selectorUserCount, so the counts are shared by all picker instances; they are
	 * read by getSelectorTotalCount and updateSelectorButton but never changed in this class.
	 */
	protected static int selectorGroupCount = 0; //选择群组个数
	
	protected TextView mSelectedSize;
	protected Button mButtonOK;
	protected int mChooseCount;
	protected int mChooseGroup;
	protected RelativeLayout mSizeBar;
	protected String mId;  //群组ID
	protected boolean isFromSingleChat;	//单聊里面加人进群
	
	/**
	 * Members already in the group; in updateSelectorButton its size is subtracted from, or added
	 * to, the 500 cap.
	 */
	protected static HashMap<String, String> mMapLocalSelectedUsers = new HashMap<String, String>();//本地已选成员
	/**
	 * Public and static, so it must be set before onCreate runs, because changeSizeBar reads it
	 * there.
	 */
	public static int mChooseType;
	
	protected String sourceClass = ""; //类名
	protected boolean addOrCreatGrp;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addOrCreatGrp = getIntent().getBooleanExtra("addOrCreatGrp", false);
		sourceClass = getIntent().getStringExtra("sourceClass");
		mId = getIntent().getStringExtra("id");
		isFromSingleChat = getIntent().getBooleanExtra("isFromSingleChat", false);
		// The field's initializer has already run by now, so this intent value replaces the
		// default false.
		boolIsintransit = getIntent().getBooleanExtra("isintransit", false);
		mSelectedSize = (TextView) findViewById(R.id.selectedSize);
		mButtonOK = (Button) findViewById(R.id.btnOK);
		mSizeBar = (RelativeLayout) findViewById(R.id.size_bar);
		// Must run after the views are found; a layout without size_bar leaves mSizeBar null, and
		// then the bar is left untouched.
		changeSizeBar();
	}
	
	protected void changeSizeBar(){
		if(mSizeBar != null){
			// 2: multi-choose mode
			if(mChooseType == 2){
				mSizeBar.setVisibility(View.VISIBLE);
				// Click listeners are attached only in multi-choose mode; onClick here does
				// nothing, so subclasses must override it to react.
				mButtonOK.setOnClickListener(this);
				mSelectedSize.setOnClickListener(this);
				mButtonOK.setText(getString(R.string.sure));
			}else{
				mSizeBar.setVisibility(View.GONE);
			}
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only the type strings "user" and "group" change a count; any other value just refreshes the
	 * labels.
	 */
	protected void addChooseView(String type) {
		if("user".equals(type)){
			++mChooseCount;
		}else if("group".equals(type)){
			++mChooseGroup;
		}
		updateButton();
	}
	
	protected void removeChooseView(String type) {
		if("user".equals(type)){
			--mChooseCount;
		}else if("group".equals(type)){
			--mChooseGroup;
		}
		updateButton();
	}
	
	protected void updateButton() {
		if(mButtonOK == null || mSelectedSize == null)
			return;
		
		// Users and groups are summed for the button, e.g. 3 users and 1 group give "(4)", while
		// the label lists them separately.
		int IChooseCount = mChooseCount + mChooseGroup;	//用来显示数量
		mButtonOK.setText(getString(R.string.sure) + "(" + IChooseCount + ")");
		mSelectedSize.setText("已选择:" + mChooseCount + "人," +mChooseGroup+ "群组");
	}
	protected int getSelectorTotalCount(){
		return selectorUserCount+selectorGroupCount;
	}
	protected int getChooseShowCount(){
		return mChooseCount;
	}
	
	protected void updateSelectorButton() {
		if(mButtonOK == null || mSelectedSize == null)
			return;
		
		//选择总数
		int total = selectorUserCount + selectorGroupCount;
		
		if(total == 0){
			mSelectedSize.setTextColor(getResources().getColor(R.color.text_999));
			mButtonOK.setBackgroundResource(R.drawable.disable_select);
		}else{
			mSelectedSize.setTextColor(getResources().getColor(R.color.blue_text));
			mButtonOK.setBackgroundResource(R.drawable.select_choose_ok);
		}
		
		if(addOrCreatGrp){
			
			if(TextUtils.isEmpty(sourceClass)){
				
				
				if(!TextUtils.isEmpty(mId)){
					
					int positionMax = 0;	//最多可邀请数量
					// For an existing group, e.g. 480 members already in the map gives a maximum
					// of 20 more; the value is clamped at 0 once the map holds more than 500.
					positionMax = 500 - mMapLocalSelectedUsers.size();
					if(positionMax<0)
						positionMax=0;
					
					mButtonOK.setText(getString(R.string.sure) + "(" + total + "/"+positionMax+")");

					if(total == 0){
						mSelectedSize.setText("已选择:");
					}else{
						mSelectedSize.setText("已选择:" + selectorUserCount + "人");
					}
				}else{	
					int positionMax = 0;	//最多可邀请数量
				
					positionMax = 500;
					
					// When creating a group, members already chosen are counted too, e.g. 2 in the
					// map plus 3 picked shows "(5/500)" and "5" people.
					int currentPositionCount = total + mMapLocalSelectedUsers.size();	//当前数量：选择数+已选成员数
					
					mButtonOK.setText(getString(R.string.sure) + "(" + currentPositionCount + "/"+positionMax+")");	//显示总数
					mSelectedSize.setText("已选择:" + currentPositionCount + "人");								//显示总人数
					mSelectedSize.setTextColor(getResources().getColor(R.color.blue_text));
					if(isFromSingleChat){
						mButtonOK.setBackgroundResource(R.drawable.select_choose_ok);
					}
				}
			}else if("WhiteListActivity".equals(sourceClass)){
				//白名单可使用设置界面
				int positionMax = 0;	//最多可邀请数量
				positionMax = 500;
				
				mButtonOK.setText(getString(R.string.sure) + "(" + total + "/"+positionMax+")");

				if(total == 0){
					mSelectedSize.setText("已选择:");
				}else{
					mSelectedSize.setText("已选择:" + selectorUserCount + "人");
				}
			}
			
			
			
			
		}else{
			mButtonOK.setText(getString(R.string.sure) + "(" + total + ")");
		
			// Requires NewNetAppWebViewActivity.selectorJsModel to be set. Object type "0" labels
			// users only, "1" labels groups only, and any other value labels both.
			String objType = NewNetAppWebViewActivity.selectorJsModel.getSelObjType();	
			
			if("0".equals(objType)){
				if(total == 0){
					mSelectedSize.setText("已选择:");
				}else{
					mSelectedSize.setText("已选择:" + selectorUserCount + "人");
				}
			}else if("1".equals(objType)){
				if(total == 0){
					mSelectedSize.setText("已选择:");
				}else{
					mSelectedSize.setText("已选择:" + selectorGroupCount + "群组");
				}
			}else{
				if(total == 0){
					mSelectedSize.setText("已选择:");
				}else{
					mSelectedSize.setText("已选择:" + selectorUserCount + "人,"+selectorGroupCount+"群组");
				}
			}
			
			// In-transit mode always shows a limit of 9. Otherwise a non-empty selLimit replaces
			// the button text set above, e.g. total 2 with limit "5" gives "(2/5)".
			if(boolIsintransit){
				mButtonOK.setText(getString(R.string.sure) + "(" + total + "/"+9+")");
			}else{
				String selLimit = NewNetAppWebViewActivity.selectorJsModel.getSelLimit();	//选择数量限制
				if(!TextUtils.isEmpty(selLimit)){
					mButtonOK.setText(getString(R.string.sure) + "(" + total + "/"+selLimit+")");
				}
			}
		}
	
	}
	
	protected void onChooseViewRemoved(Object obj) {
	}
	
	
	/**
	 * Boxed Boolean, initialized to false and overwritten from the "isintransit" extra in
	 * onCreate.
	 */
	protected Boolean boolIsintransit=false;
	@Override
	public void onClick(View v) {
		
	}
}
