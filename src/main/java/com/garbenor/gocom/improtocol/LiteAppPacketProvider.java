/*
 * Parses a liteapp element into LiteApp. The element's attributes are read first. A group tag then
 * starts a LiteAppGroup named after its first attribute, app tags are added to the open group, and
 * each closing group tag stores it. Panels, banners and a badge are read along the way, and the
 * closing liteapp tag ends the loop.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.xmlpull.v1.XmlPullParser;

public class LiteAppPacketProvider extends BaseMsgPacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		LiteApp msg=new LiteApp();
		msg.mAttris.parserAttribute(parser);
		String type=msg.mAttris.getAttributeValue("type");
		msg.setAppId(msg.mAttris.getAttributeValue("appid"));
		msg.setAppName(msg.mAttris.getAttributeValue("appname"));
		msg.setToUser(msg.mAttris.getAttributeValue("to"));
		boolean done=false;
		LiteAppGroup currentAppGroup=null;
		while(!done){
			int event=parser.next();
			if(event==XmlPullParser.START_TAG){
				String tag=parser.getName();
				if(tag.equals("group")){
					currentAppGroup=new LiteAppGroup();
					currentAppGroup.setGroupName(parser.getAttributeValue(0));
				}else if(tag.equals("app")){
					// An app that comes before any group gets an unnamed group. That group is
					// stored only by a closing group tag or, for getusertokens, at the end.
					if(currentAppGroup==null){
						currentAppGroup=new LiteAppGroup();
					}
					currentAppGroup.mAppList.add(new AppItem(parser));
				}else if(tag.equals("panel")){
					msg.mPanelList.add(new PanelItem(parser));
				}else if(tag.equals("banner")){
					msg.mBannerList.add(new BannerItem(parser));
				}else if(tag.equals("payload")){
					int badge = 0;
					try {
						// A missing or non-numeric badge throws here, and the exception is caught,
						// so the badge stays 0.
						badge = Integer.parseInt(parser.getAttributeValue("", "badge"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.setBadge(badge);
				}
			}else if(event==XmlPullParser.END_TAG){
				if(parser.getName().equals("group")){
					msg.mAppGroupList.add(currentAppGroup);
				}else if(parser.getName().equals("liteapp")){
					done=true;
					// The group still open at the end is added too, which keeps apps listed
					// without a closing group tag.
					if("getusertokens".equals(type)){
						msg.mAppGroupList.add(currentAppGroup);
					}
				}
			}
		}
		return msg;
	}

}
