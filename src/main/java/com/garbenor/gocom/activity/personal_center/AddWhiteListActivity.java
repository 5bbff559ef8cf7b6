/*
 * Gives two ways to add whitelist members. One row opens the address-book member picker and the
 * other opens the organization member picker, and each launch passes the mode value 2. Every tap
 * first resets a shared-preference flag. The organization path also writes an "addgroup" marker
 * before it launches.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.address_books.AddMemberFromAdbActivity;
import com.garbenor.gocom.activity.address_books.AddMemberFromOrgActivity;

import java.util.ArrayList;

/**
 * 白名单
 *
 */
public class AddWhiteListActivity extends ChooseBaseActivity implements View.OnClickListener {

	
	public static final int ADD_WHITELIST_FROMADB=1;
	public static final int ADD_WHITELIST_FROMORG=1;
	
	private boolean isMultiSelect;
	ArrayList<String> uidList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_addwhitelist);

		findViewById(R.id.viewAddWhiteListFromAdb).setOnClickListener(this);
		findViewById(R.id.viewAddWhiteListFromOrg).setOnClickListener(this);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.whitelistadd;
		baseAttribute.mAddBackButton = true;
	}
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and closes the screens above
	 * it, instead of stacking a second copy.
	 */
	public static void launch(Activity activity){
		Intent it = new Intent(activity,AddWhiteListActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// This is cleared on every tap, before either picker opens, so a value left over from an
		// earlier flow does not reach the picker.
		SharedPreferenceManager.putSPValue("intransit_encrypt","");
		if(id == R.id.viewAddWhiteListFromAdb){

			// The address-book picker gets the "filterGroup" tag as an argument. The organization
			// picker gets no tag and reads the preference marker written just before its launch.
			AddMemberFromAdbActivity.launch(this,2,"filterGroup");
			
		}else if(id == R.id.viewAddWhiteListFromOrg) {
		    //区分不同界面
			SharedPreferenceManager.putSPValue("addgroup_encrypt", "addgroup");
			AddMemberFromOrgActivity.launch(this,2);
		}
	}
	
}
