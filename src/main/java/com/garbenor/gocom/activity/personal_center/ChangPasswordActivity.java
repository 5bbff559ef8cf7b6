/*
 * Changes the user's password using three fields: the old password, the new one and a
 * confirmation. A click on the confirm layout checks that no field is blank and that the two new
 * entries match. It then pushes Chang_PWD with the new and old passwords, raw when the configured
 * password type is null and MD5-hashed when it is "md5". The reply arrives as Result_Chang_PWD in
 * onEventRunEnd, which closes the screen on "ok" and otherwise shows a dialog. One shared watcher
 * and three focus listeners keep each clear icon visible only while its field has focus and text.
 */
package com.garbenor.gocom.activity.personal_center;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.base.baseviews.SelfDialog;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.GoComToast;

public class ChangPasswordActivity extends GCBaseActivity implements
		View.OnClickListener, TextWatcher {
	EditText old_Edit, new_Edit, re_new_Edit;
	ProgressDialog progressDialog;
	ImageView old_Clear, new_Clear, re_new_Clear;
	private SelfDialog selfDialog;
	private TextView pwdOkText;
	RelativeLayout sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// The request goes out as Chang_PWD but the reply comes back under Result_Chang_PWD, so
		// this is the only code the screen listens for.
		addAndManageEventListener(EventCode.Result_Chang_PWD);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.chang_paw;
		baseAttribute.mAddBackButton = true;
	}

	public static void launch(Activity activity) {
		Intent it = new Intent(activity, ChangPasswordActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
	}

	@Override
	public void onClick(View v) {
		// The blank check uses trimmed text, but the match test and the values sent use the raw
		// text, so "abc " and "abc" count as different passwords.
		if (v == sure) {
			if (!TextUtils.isEmpty(old_Edit.getText().toString().trim())
					&& !TextUtils.isEmpty(new_Edit.getText().toString().trim())
					&& !TextUtils.isEmpty(re_new_Edit.getText().toString()
							.trim())) {
				// The dialog is shown before the match test. The mismatch branch dismisses it at
				// once. After a push it stays up until onEventRunEnd handles the reply.
				progressDialog.show();
				if (new_Edit.getText().toString()
						.equals(re_new_Edit.getText().toString())) {
					// The new password is the first parameter and the old password the second; the
					// MD5 branch keeps the same order.
					if (GCApplication.getGoComIMConfig().getmPwdType() == null) {
						AndroidEventManager.getInstance().pushEvent(
								EventCode.Chang_PWD,
								re_new_Edit.getText().toString(),
								old_Edit.getText().toString());
					} else if (GCApplication.getGoComIMConfig().getmPwdType()
							.equals("md5")) {
						AndroidEventManager.getInstance().pushEvent(
								EventCode.Chang_PWD,
								Encrypter.encryptByMD5(re_new_Edit.getText()
										.toString()),
								Encrypter.encryptByMD5(old_Edit.getText()
										.toString()));
					}
				} else {
					setDialog("你两次输入的新密码不一样");
					progressDialog.dismiss();
				}
			}
		} else if (v == old_Clear) {
			old_Edit.setText(null);
		} else if (v == new_Clear) {
			new_Edit.setText(null);
		} else if (v == re_new_Clear) {
			re_new_Edit.setText(null);
		}
	}

	/**
	 * Each call builds a new SelfDialog and stores it in the field, so the yes listener dismisses
	 * the dialog that was just shown.
	 */
	private void setDialog(String body) {
		selfDialog = new SelfDialog(ChangPasswordActivity.this);
		selfDialog.setMessage(body);
		selfDialog.setYesOnclickListener("确定",
				new SelfDialog.onYesOnclickListener() {
					@Override
					public void onYesClick() {
						selfDialog.dismiss();
					}
				});
		selfDialog.show();
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.Result_Chang_PWD) {
			// Index 0 holds the status flag, and only the exact string "ok" counts as success;
			// index 1 holds the server message used by the failure branch.
			String flag = (String) event.getParamAtIndex(0);
			String message = (String) event.getParamAtIndex(1);
			if (flag.equals("ok")) {
				progressDialog.dismiss();
				SharedPreferences preferences = XApplication.getApplication()
						.getSharedPreferences("Gocom", Context.MODE_PRIVATE);
				Encrypter.encryptByAes("YOUR_AES_KEY", new_Edit.getText()
						.toString());
				String AES_newpwd = new_Edit.getText().toString();
				GCApplication.getGoComIMConfig();
				GoComToast.makeText(ChangPasswordActivity.this, "修改密码成功",
						0, 0).show();
				ChangPasswordActivity.this.finish();
			} else {
				progressDialog.dismiss();
				if (message.equals("password error")) {
					setDialog("旧密码不正确");
				} else {
					setDialog("旧密码不正确");
				}
			}
		}
	}

	private void init() {
		// 清空各个编辑框按钮
		old_Clear = (ImageView) this.findViewById(R.id.old_Clear);
		new_Clear = (ImageView) this.findViewById(R.id.new_Clear);
		re_new_Clear = (ImageView) this.findViewById(R.id.re_new_Clear);
		pwdOkText = (TextView)this.findViewById(R.id.pwd_ok);
		
		old_Clear.setOnClickListener(this);
		new_Clear.setOnClickListener(this);
		re_new_Clear.setOnClickListener(this);
		// 输入框
		old_Edit = (EditText) this.findViewById(R.id.old_Edit);
		new_Edit = (EditText) this.findViewById(R.id.new_Edit);
		re_new_Edit = (EditText) this.findViewById(R.id.re_new_Edit);

		// 确认按钮
		sure = (RelativeLayout) this.findViewById(R.id.sure);
		sure.setOnClickListener(this);

		// Created once here and shared by onClick and onEventRunEnd; touches outside it do not
		// dismiss it while a request is pending.
		progressDialog = new ProgressDialog(ChangPasswordActivity.this);
		progressDialog.setMessage(getString(R.string.commit_pwd));
		progressDialog.setCanceledOnTouchOutside(false);
		
		// All three fields share this one watcher, which is not told which field changed, so its
		// callbacks re-evaluate every field.
		old_Edit.addTextChangedListener(this);
		new_Edit.addTextChangedListener(this);
		re_new_Edit.addTextChangedListener(this);
		// 添加焦点事件
		old_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus
						&& !TextUtils.isEmpty(old_Edit.getText().toString())) {
					old_Clear.setVisibility(View.VISIBLE);
				} else {
					old_Clear.setVisibility(View.GONE);
				}
			}
		});
		new_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus
						&& !TextUtils.isEmpty(new_Edit.getText().toString())) {
					new_Clear.setVisibility(View.VISIBLE);
				} else {
					new_Clear.setVisibility(View.GONE);
				}
			}
		});
		re_new_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus
						&& !TextUtils.isEmpty(re_new_Edit.getText().toString())) {
					re_new_Clear.setVisibility(View.VISIBLE);
				} else {
					re_new_Clear.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the focused field can show its icon, so after any edit at most one clear icon is
		// visible.
		if (old_Edit.hasFocus()
				&& !TextUtils.isEmpty(old_Edit.getText().toString())) {
			old_Clear.setVisibility(View.VISIBLE);
		} else {
			old_Clear.setVisibility(View.GONE);
		}
		if (new_Edit.hasFocus()
				&& !TextUtils.isEmpty(new_Edit.getText().toString())) {
			new_Clear.setVisibility(View.VISIBLE);
		} else {
			new_Clear.setVisibility(View.GONE);
		}
		if (re_new_Edit.hasFocus()
				&& !TextUtils.isEmpty(re_new_Edit.getText().toString())) {
			re_new_Clear.setVisibility(View.VISIBLE);
		} else {
			re_new_Clear.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The label turns blue only when all three fields hold text, with spaces counting as text
		// here. It is a colour hint only, since onClick runs its own blank check.
		if(TextUtils.isEmpty(old_Edit.getText().toString()) || TextUtils.isEmpty(new_Edit.getText().toString()) || TextUtils.isEmpty(re_new_Edit.getText().toString()))
		{
			pwdOkText.setTextColor(getResources().getColor(R.color.text_gray));
		}else
		{
			pwdOkText.setTextColor(getResources().getColor(R.color.blue_text));
		}
	}
}
