/*
 * Opens a web list page chosen by the id extra, after clearing that recent chat's unread count,
 * and titles the page with the name extra. The ids posts, news, email and systemmsg each map to a
 * page under the app URL prefix for the local user, and email also sends the MD5 of the stored
 * password. Any other id loads mUrl unchanged.
 */
package com.garbenor.gocom.activity.message_center;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.WebViewActivity;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.SystemUtils;

public class MessageWebViewActivity extends WebViewActivity{
	private String mId;
	private String mName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that mName is already set when onInitAttribute uses it for
		// the title.
		mId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		RecentChatManager.getInstance().clearUnreadMessageCount(RecentChatManager.getInstance().getRecentChat(mId));
		super.onCreate(savedInstanceState);
		if(!SystemUtils.isNetworkAvailable(this)){
			// offline: prefer cached pages
			mWebView.getSettings().setCacheMode(1);
		}
		if("posts".equals(mId)){
			mUrl = GCApplication.getAsUrlPrefix() + "mMsgPlacardList.jsp?username="+ GCApplication.getLocalUser()+"&page=1";
		}else if("news".equals(mId)){
			mUrl = GCApplication.getAsUrlPrefix() + "mMsgNewsList.jsp?username="+ GCApplication.getLocalUser()+"&page=1";
		}else if("email".equals(mId)){
			mUrl = GCApplication.getAsUrlPrefix() + "mail/list.jsp?username="+ GCApplication.getLocalUser()+"&password="
					+ Encrypter.encryptByMD5(GCApplication.getGoComIMConfig().getPwd())+"&page=1";
		}else if("systemmsg".equals(mId)){
			mUrl = GCApplication.getAsUrlPrefix() + "mSysMsgList.jsp?username="+ GCApplication.getLocalUser();
		}
		mWebView.loadUrl(mUrl);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = mName;
	}
	
}
