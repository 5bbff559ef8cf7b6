/*
 * Publishes a notice by reusing ChatActivity's screen: the chat list and input are hidden and a
 * form for title and content is shown instead. The title-right button sends both fields to the
 * sendNotice endpoint on a background thread. When the JSON reply carries a url, the title,
 * content and url go back to the caller with RESULT_OK. Callers start the screen with
 * launchForResult so the result reaches them, and messages built through onInitMessage are tagged
 * with the group id and name from the myDataShare preferences.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.im.XMessage;
import com.garbenor.utils.HttpUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**发布通知
 * 
 */

public class NotifyActivity extends ChatActivity {
	EditText notifytitleEd,notifycontentEd;
	SharedPreferences myShare;
	String userId,userName;
	@Override
	protected void onCreate(Bundle data) {
		super.onCreate(data);
		try{
			setContentView(R.layout.activity_notify);
		}catch (Exception e){

		}
		addButtonInTitleRight(R.string.issue);
		myShare = getSharedPreferences("myDataShare", Context.MODE_PRIVATE);
		// Missing mid or mname entries give empty strings, which onInitMessage then writes as the
		// group id and name.
		userId = myShare.getString("mid", "");
		userName = myShare.getString("mname", "");
		// The inherited chat input and list are hidden so that only the notice form is visible.
		mEditView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		initWidget();
		// Multi-line input together with setSingleLine(false) lets the title and content wrap over
		// several lines.
		notifytitleEd.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		notifycontentEd.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		notifytitleEd.setSingleLine(false);
		notifycontentEd.setSingleLine(false);

	}

	public void initWidget(){
		notifytitleEd = (EditText) findViewById(R.id.ed_notifytitle);
		notifycontentEd = (EditText) findViewById(R.id.ed_notifycontent);
	}
	@Override
	protected void onTitleRightButtonClicked(View v) {
		// Both fields must be non-empty. Otherwise nothing is sent and a toast asks for a title
		// and content.
		if(notifytitleEd.getText().toString() != null && !"".equals(notifytitleEd.getText().toString()) && notifycontentEd.getText().toString() != null && !"".equals(notifycontentEd.getText().toString())){
			showCustomProgressDialog();
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						// The one-argument URLEncoder.encode uses the platform default charset,
						// and the sender is appended without encoding.
						String url = URLEncoder.encode(notifytitleEd.getText().toString());
						String bodyUrl = URLEncoder.encode(notifycontentEd.getText().toString());
						String result = HttpUtils.doGetString(GCApplication.getAsUrlPrefix() + "Bless/restful/bless/sendNotice?title="
								+ url
								+"&body="
								+bodyUrl
								+"&sender="
								+GCApplication.getLocalUser()
						);

						if(result != null){
							dissmissCustomProgressDialog();

							JSONObject mjsonObj = new JSONObject(result);
							// Only a reply with a url field closes the screen. Without one, the
							// dialog is gone but the form stays open, and a non-JSON reply lands
							// in the catch and is only printed.
							if(mjsonObj.has("url")){
								String notifyurl = mjsonObj.getString("url");
								Intent intent = new Intent();
								intent.putExtra("notifytitle", notifytitleEd.getText().toString());
								intent.putExtra("notifycontent",notifycontentEd.getText().toString());
								intent.putExtra("notifyurl", notifyurl);
								setResult(Activity.RESULT_OK,intent);
								finish();
							}

						}else{
							dissmissCustomProgressDialog();
							mToastManager.show("发布通知失败");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			thread.start();
		}else{
			mToastManager.show("标题或内容不能为空");
		}

	}
	
	@Override
	protected void onInitMessage(XMessage xm, long timestamp) {
		super.onInitMessage(xm, timestamp);
		xm.setGroupId(userId);
		xm.setGroupName(userName);
	}
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
	}
	/**
	 * requestcode comes back to the caller's onActivityResult along with the notice data.
	 */
	public static void launchForResult(Activity activity, int requestcode) {
		activity.startActivityForResult(new Intent(activity, NotifyActivity.class),requestcode);

	}

}
