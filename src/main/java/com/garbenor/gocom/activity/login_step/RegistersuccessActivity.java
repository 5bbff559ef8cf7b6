/*
 * Shows the result of a successful registration: launch passes the account number as the
 * "accountNum" extra, and onCreate shows it under the success text. The login button hands that
 * same account number to the login screen and closes this one.
 */
package com.garbenor.gocom.activity.login_step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.activity.GCBaseActivity;

public class RegistersuccessActivity extends GCBaseActivity implements View.OnClickListener{
	
	private TextView mEtRegSuccessStatus;
	private TextView  mEtRegSuccessAccountNum;
	private Button mBtRegGoLogin;
	
	private String accountNum;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEtRegSuccessStatus = (TextView) findViewById(R.id.tvRegSuccessStatus);  

		mEtRegSuccessStatus.setText(getResources().getString(R.string.register_success));
		// Null when the activity was started without the extra, which launch always adds.
		accountNum = this.getIntent().getStringExtra("accountNum");
		mEtRegSuccessAccountNum= (TextView) findViewById(R.id.etRegSuccessAccountNum);   
		mEtRegSuccessAccountNum.setText(accountNum);
		mBtRegGoLogin = (Button)findViewById(R.id.btnRegGoLogin);
		mBtRegGoLogin.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnRegGoLogin)
		{
			// Passes the account on so the login screen can be opened with it, and finish removes
			// this screen from the back stack.
			NewLoginActivity.launchFromRegister(this, accountNum);
			finish();
		}

	}
    public static void launch(Activity activity, String accountNum) {
    	Intent intent = new Intent(activity, RegistersuccessActivity.class);
    	intent.putExtra("accountNum", accountNum);
    	activity.startActivity(intent);
	}    
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.register_success;
		baseAttribute.mAddBackButton = true;
	}
}
