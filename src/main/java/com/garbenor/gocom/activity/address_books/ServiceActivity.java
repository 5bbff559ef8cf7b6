/*
 * Lets the user edit the server address held in the shared GoComIMConfig. initControl shows the
 * current IP in the edit box. The save button in the title bar calls set with the existing
 * username, password and port plus the edited text, so only the address changes. The clear icon
 * empties the box.
 */
package com.garbenor.gocom.activity.address_books;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.improtocol.GoComVCard;

public class ServiceActivity extends GCBaseActivity implements View.OnClickListener{
	
	ImageView serviceClear = null;
	EditText serviceEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initControl();

	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
	}
	
	private void initControl(){
		serviceClear = (ImageView) findViewById(R.id.serviceClear);
		serviceEdit = (EditText) findViewById(R.id.serviceEdit);
		GoComIMConfig g = GCApplication.getGoComIMConfig();
		serviceEdit.setText(g.getIP());
		addButtonInTitleRight(R.string.name_save);
	}

	public static void launch(Activity activity,GoComVCard vcard) {
		Intent intent = new Intent(activity, ServiceActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The text is saved as typed, so an empty box stores an empty address.
		GCApplication.getGoComIMConfig().set(GCApplication.getGoComIMConfig().getUsername(), GCApplication.getGoComIMConfig().getPwd(), serviceEdit.getText().toString(), GCApplication.getGoComIMConfig().getPort());
	}

	@Override
	public void onClick(View v) {
		
		// Matches the clicked view against the clear icon by view id.
		if(v.getId() == serviceClear.getId()){
			serviceEdit.setText(null);
		}
	}
}
