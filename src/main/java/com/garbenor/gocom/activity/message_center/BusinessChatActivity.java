/*
 * Chat screen for a business account built on BaseChatActivity, with photo, video and file
 * plugins. On creation it requests the account's menu. When the menu XML returns,
 * getRightButtonMSG parses its patulous element into the patulous field, and the icon named by
 * icon_url is then requested. Once that image is on disk at the account's path, it becomes a
 * title-bar button whose click opens the element's url through START_WEBVIEW. Outgoing messages
 * carry this account's id, name and from-type.
 */
package com.garbenor.gocom.activity.message_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.BaseChatActivity;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.improtocol.Patulous;
import com.garbenor.im.XMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BusinessChatActivity extends BaseChatActivity {

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static BusinessChatActivity sInstance;	

	/**
	 * Null until a menu reply containing a patulous element is parsed; each such element replaces
	 * it.
	 */
	Patulous patulous;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updataMeun();
		addAndManageEventListener(EventCode.BIZ_DownloadMeun);
		addAndManageEventListener(EventCode.START_WEBVIEW);
		addAndManageEventListener(EventCode.BIZ_DownloadRightImage);
		sInstance = this;
		List<GroupApp> pluginList = new ArrayList<GroupApp>();
		// Plugin ids 1 to 3 map to photo, video and file.
		pluginList.add(new GroupApp(1, "照片"));
		pluginList.add(new GroupApp(2, "视频"));
		pluginList.add(new GroupApp(3, "文件"));
		mEditView.setPluginList(pluginList);
	}

	@Override
	protected int getFromType() {
		// 5 marks a business account's messages, as they are stored.
		return 5;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void updataMeun(){
		AndroidEventManager.getInstance().pushEvent(EventCode.BIZ_DownloadMeun,mId);
	}

	@Override
	protected void onInit() {
		super.onInit();
		// 添加事件监听器，监听自定义的EventCode
		addAndManageEventListener(EventCode.BIZ_DownloadImage);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onInitMessage(XMessage xmsg, long msgId) {
		super.onInitMessage(xmsg, msgId);
		// Uses the same from-type as getFromType and stores the account id and name as the group
		// fields.
		xmsg.setFromType(5);
		xmsg.setGroupId(mId);
		xmsg.setGroupName(mName);
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = mName;
	}
	
	/**
	 * 打开BusinessChatActivity
	 */
	public static void launch(Activity activity, String id,String name) {
		Intent it = new Intent(activity, BusinessChatActivity.class);
		it.putExtra("id", id);
		it.putExtra("name", name == null ? "" : name);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(it);
	}
	
	@Override
	public void onEventRunEnd(Event evt) {
		super.onEventRunEnd(evt);
		if (evt.getEventCode() == EventCode.BIZ_DownloadMeun) {
			// XML parse errors are only logged, leaving any earlier patulous in place.
			String result = (String) evt.getReturnParamAtIndex(0);
			try {
				getRightButtonMSG(result);
				// The icon is requested only when a patulous element was parsed; icon_url is
				// passed as read, even if that attribute was absent.
				if (patulous != null) {
					AndroidEventManager.getInstance().pushEvent(
							EventCode.BIZ_DownloadRightImage,
							patulous.mAttris.getAttributeValue("icon_url"),mId);
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if (evt.getEventCode() == EventCode.BIZ_DownloadRightImage) {
			// Reads the image from the path derived from mId rather than from the event; if no
			// file exists there, the title bar is left as it is.
			File file = new File(FilePaths.getBizImageFilePath(mId));
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(FilePaths.getBizImageFilePath(mId));
				addImageButtonInTitleRight(bitmap);
			}
		}
		if (mNotifyConnection && evt.getEventCode() == EventCode.IM_Login) {
			GCApplication.isIMConnectionSuccess();
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The web view opens only when the element carried a non-empty url.
		if (!TextUtils.isEmpty(patulous.mAttris.getAttributeValue("url"))) {
			AndroidEventManager.getInstance().pushEvent(EventCode.START_WEBVIEW,
					"", patulous.mAttris.getAttributeValue("url"));
		}
	}
	
	private void getRightButtonMSG(String xmlResult)
			throws XmlPullParserException, IOException {
		// Null or empty input leaves patulous unchanged.
		if (!TextUtils.isEmpty(xmlResult)) {
			XmlPullParser xmlParser = Xml.newPullParser();
			xmlParser.setInput(new ByteArrayInputStream(xmlResult.getBytes()),
					"UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();
					// Each patulous start tag creates a new object, so with several elements the
					// last one wins. Only non-empty attributes are copied into it.
					if (tag.equals("patulous")) {
						patulous = new Patulous();
						if (!TextUtils.isEmpty(xmlParser.getAttributeValue(null, "name"))) {
							patulous.mAttris.addAttribute(
									"name",
									xmlParser.getAttributeValue(null,
											"name"));	
						}
			
						if (!TextUtils.isEmpty(xmlParser.getAttributeValue(null, "zh_value"))) {
							patulous.mAttris.addAttribute(
									"zh_value",
									xmlParser.getAttributeValue(null,
											"zh_value"));
						}
						if (!TextUtils.isEmpty(xmlParser.getAttributeValue(null, "en_value"))) {
							patulous.mAttris.addAttribute(
									"en_value",
									xmlParser.getAttributeValue(null,
											"en_value"));
						}
						if (!TextUtils.isEmpty(xmlParser.getAttributeValue(null, "ct_value"))) {
					
							patulous.mAttris.addAttribute(
									"ct_value",
									xmlParser.getAttributeValue(null,
											"ct_value"));
						}
						if (!TextUtils.isEmpty(xmlParser.getAttributeValue(null, "icon_url"))) {
							patulous.mAttris.addAttribute(
									"icon_url",
									xmlParser.getAttributeValue(null,
											"icon_url"));
						}
						if (!TextUtils.isEmpty(xmlParser.getAttributeValue(null, "url"))) {
							patulous.mAttris.addAttribute(
									"url",
									xmlParser.getAttributeValue(null,
											"url"));
						}
					}
					break;
				}
				// Walks every parser event up to END_DOCUMENT; only start tags are examined.
				evtType = xmlParser.next();
			}
		}
	}
	
}
