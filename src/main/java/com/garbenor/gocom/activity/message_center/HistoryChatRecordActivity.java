/*
 * Turns the launching intent into a history-page URL and loads it in the web view it inherits.
 * launch packs the peer id, a numeric source type and an optional message id as extras. onCreate
 * reads them, maps the source type to the page's peertype value, builds the query on the
 * application's URL prefix, and loads it straight away.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.WebViewActivity;

import java.net.URLEncoder;

public class HistoryChatRecordActivity extends WebViewActivity{
	
	private String mId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		// A missing extra defaults to 1, giving peertype "0"; only 2 changes it, so any other
		// value such as 3 also falls back to "0".
		int fromType = getIntent().getIntExtra("fromtype", 1);
		String msgid = getIntent().getStringExtra("msgid");
		String peertype = "0";//默认为个人		
		if (fromType == 1) 
		{	
			peertype = "0";
		}
		else if(fromType == 2)
		{
			peertype = "2";
		}
		// The local user and peer ids are URL-encoded, so an id like "a b" is sent as "a+b"; msgid
		// is added only when non-empty.
		mUrl = GCApplication.getAsUrlPrefix()+ "message_history.jsp?userid="
				+ URLEncoder.encode(GCApplication.getLocalUser())
				+"&peertype=" +peertype
				+ "&peerid=" +  URLEncoder.encode(mId);
		if(!TextUtils.isEmpty(msgid)){
			mUrl += "&msgid="+msgid;
		}
		
        mWebView.loadUrl(mUrl);
	}
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.history_chat_record;
	}
	
	public static void launch(Activity activity,String id,int fromType,String msgid){
		Intent it = new Intent(activity, HistoryChatRecordActivity.class);
        it.putExtra("id", id);
        it.putExtra("fromtype", fromType);
        it.putExtra("msgid", msgid);
        activity.startActivity(it);
	}
}
