/*
 * Holds a liteapp packet: app groups, banners, panels, app id and name, recipient and badge, as
 * filled by LiteAppPacketProvider. toXML writes only the attributes and appList.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.utils.StringUitls;

import java.util.ArrayList;
import java.util.List;

public class LiteApp extends Msg {

	public List<LiteAppGroup> mAppGroupList=new ArrayList<LiteAppGroup>();
	public List<BannerItem> mBannerList=new ArrayList<BannerItem>();
	public List<PanelItem> mPanelList=new ArrayList<PanelItem>();
	private String appId;
	private String appName;
	private String toUser;
	private int badge;
	public List<String> appList = new ArrayList<String>();
	
	@Override
	public String toXML() {
		StringBuffer sb=new StringBuffer("<liteapp");
		sb.append(mAttris.toAttributeXml());
		sb.append(">");
		for(String appItem : appList){
			// Each id is inserted as is into the id attribute of an app element, and the whole
			// string then goes through StringUitls.replaceStr.
			sb.append("<app id=\"").append(appItem).append("\"").append("/>");
		}
		sb.append("</liteapp>");
		return StringUitls.replaceStr(sb.toString());
	}

	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}


	public String getToUser() {
		return toUser;
	}


	public void setToUser(String toUser) {
		this.toUser = toUser;
	}


	public int getBadge() {
		return badge;
	}


	public void setBadge(int badge) {
		this.badge = badge;
	}
}
