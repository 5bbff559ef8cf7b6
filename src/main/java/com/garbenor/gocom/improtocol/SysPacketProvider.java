/*
 * Turns a sys element into a Sys packet, choosing how to read the body from the element's type
 * attribute. For getnotifysettings it builds a Notify from the u, g and group2 ids and a global
 * flag, then hands it to Notify.setInstance. For getuserinfo it fills a GoComVCard from the sys
 * element's own attributes plus its l label children. Every other type goes through one loop that
 * dispatches each child start tag on that type. Each branch reads events with parser.next() until
 * the closing sys tag, and two helpers consume nested emotion lists up to their own closing tag
 * before the main loop resumes.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class SysPacketProvider implements PacketProvider{

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Sys packet=new Sys();
		// The sys element's attributes are captured first because every branch below, and the
		// per-tag dispatch in the generic loop, keys off the type value read here.
		packet.mAttris.parserAttribute(parser);
		if(packet.mAttris.getAttributeValue("type").equals("getnotifysettings")){
			Notify notify=new Notify();
			// Notify also reads the sys element's attributes, so it carries the request attributes
			// alongside the parsed lists.
			notify.mAttris.parserAttribute(parser);
			boolean flag=true;
			while(flag){
				int type=parser.next();
				
				if(type==XmlPullParser.START_TAG){
					if(parser.getName().equals("global")){
						AttributeHelper helper=new AttributeHelper(parser);
						// Boolean.valueOf yields true only for the text true, in any letter case;
						// a missing or other value gives false.
						notify.mGlobal=Boolean.valueOf(helper.getAttributeValue("notify"));
					}else if(parser.getName().equals("u")){
						AttributeHelper helper=new AttributeHelper(parser);
						// u, g and group2 children each add their id to a separate list, in
						// document order.
						notify.mUserids.add(helper.getAttributeValue("id"));
					}else if(parser.getName().equals("g")){
						AttributeHelper helper=new AttributeHelper(parser);
						notify.mGroupids.add(helper.getAttributeValue("id"));
					}else if(parser.getName().equals("group2")){
						AttributeHelper helper=new AttributeHelper(parser);
						notify.mGroup2ids.add(helper.getAttributeValue("id"));
					}
				}else if(type==XmlPullParser.END_TAG){
					// Only the closing sys tag ends the loop; closing tags of the children are
					// passed over.
					if(parser.getName().equals("sys"))
						flag=false;
				}
			}
			// The parsed settings go to Notify.setInstance rather than onto the returned packet,
			// which in this branch carries only the sys attributes.
			Notify.setInstance(notify);
		}else if("getuserinfo".equals(packet.mAttris.getAttributeValue("type"))){
			// All user fields come from attributes of the sys element itself, not from child
			// elements; only l children are read in the loop below.
			GoComVCard vCard = new GoComVCard(packet.mAttris.getAttributeValue("uid"));
			vCard.mUsername=packet.mAttris.getAttributeValue("name");
			vCard.mDepart=packet.mAttris.getAttributeValue("depart");
			vCard.mDuty=packet.mAttris.getAttributeValue("duty");
			vCard.mMobile=packet.mAttris.getAttributeValue("mobile");
			vCard.mEmail=packet.mAttris.getAttributeValue("email");
			vCard.mWorkCell=packet.mAttris.getAttributeValue("officepos");
			vCard.mFaxNum=packet.mAttris.getAttributeValue("faxnumber");
			vCard.mCPhone=packet.mAttris.getAttributeValue("cphone");
			vCard.mSex=packet.mAttris.getAttributeValue("sex");
			String userDetail = packet.mAttris.getAttributeValue("userdetail");
			
			vCard.mType=packet.mAttris.getAttributeValue("type");
			vCard.mResult=packet.mAttris.getAttributeValue("result");
			vCard.mUid=packet.mAttris.getAttributeValue("uid");
			
			//再添加几个field
			vCard.mUsername = packet.mAttris.getAttributeValue("username") != null ?
					packet.mAttris.getAttributeValue("username") : vCard.mUsername;
			// As with username just above, a present department attribute replaces the depart
			// value, and an absent one leaves it unchanged.
			vCard.mDepart = packet.mAttris.getAttributeValue("department") != null ?
					packet.mAttris.getAttributeValue("department") : vCard.mDepart;
			vCard.mSign = packet.mAttris.getAttributeValue("sign");
			vCard.mTimestamp = packet.mAttris.getAttributeValue("timestamp");
			vCard.mGender = packet.mAttris.getAttributeValue("gender");
			vCard.mNeedapprove = packet.mAttris.getAttributeValue("needapprove");
			vCard.mFaxNumber = packet.mAttris.getAttributeValue("bp");
			vCard.mIsopen = packet.mAttris.getAttributeValue("isopen");
			vCard.mCansearch = packet.mAttris.getAttributeValue("cansearch");
			
			vCard.mGender = packet.mAttris.getAttributeValue("gender");
			// An empty or missing needapprove becomes the string true. For example, no attribute
			// gives true, while needapprove="false" stays false.
			vCard.mNeedapprove = TextUtils.isEmpty(packet.mAttris.getAttributeValue("needapprove"))?
					"true":packet.mAttris.getAttributeValue("needapprove");
			vCard.mIsopen = packet.mAttris.getAttributeValue("isopen");
			vCard.mCansearch = packet.mAttris.getAttributeValue("cansearch");
			vCard.mFullPath = packet.mAttris.getAttributeValue("fullpath");
			vCard.birthday = packet.mAttris.getAttributeValue("birthday");
			vCard.exturl = packet.mAttris.getAttributeValue("exturl");
			vCard.usertype = packet.mAttris.getAttributeValue("usertype");
			vCard.param1 = packet.mAttris.getAttributeValue("param1");
			vCard.param2 = packet.mAttris.getAttributeValue("param2");
			vCard.param3 = packet.mAttris.getAttributeValue("param3");
			vCard.setUserDetail(userDetail);
			
			
			 
			boolean flag = true;
			while(flag){
				int type=parser.next();
				
				if(type==XmlPullParser.START_TAG){
					if("l".equals(parser.getName())){
						// Each l child becomes a Label with its id and name, appended to the
						// vCard's label list in document order.
						Label label = new Label();
						AttributeHelper attributeHelper = new AttributeHelper();
						attributeHelper.parserAttribute(parser);
						label.setId(attributeHelper.getAttributeValue("id"));
						label.setName(attributeHelper.getAttributeValue("name"));
						vCard.getLabelList().add(label);
					}
					
				}else if(type==XmlPullParser.END_TAG){
					if(parser.getName().equals("sys")){
						// The vCard is attached to the packet only when the closing sys tag
						// arrives, after all labels have been collected.
						packet.setVcard(vCard);
						flag=false;
						
					}
				}
				
				
			}
		}else{
			// rootLabel and label persist across loop iterations, so getlabels can assemble a
			// domain/label tree from separate start and end events.
			RootLabel rootLabel = null;
			Label label = null;
			boolean flag=true;
			while(flag){
				int type=parser.next();
				
				if(type==XmlPullParser.START_TAG){
					// The type check is repeated for every start tag, so each child is read under
					// the packet's type; child names not listed for that type are skipped.
					if("sync".equals(packet.mAttris.getAttributeValue("type"))){
						//同步相关的
						if("emotion".equals(parser.getName())){
							//表情同步时间戳
							AttributeHelper attributeHelper = new AttributeHelper(parser);
							// Each sync child stores only its timestamp in its own field, so a
							// repeated child name overwrites the earlier value.
							packet.emotionTimestamp = (attributeHelper.getAttributeValue("timestamp"));
						}else if("top".equals(parser.getName())){
							//置顶同步时间戳
							AttributeHelper attributeHelper = new AttributeHelper(parser);
							packet.topListTimestamp = ((attributeHelper.getAttributeValue("timestamp")));
						}else if("group".equals(parser.getName())){
							//群列表
							AttributeHelper attributeHelper = new AttributeHelper(parser);							
							packet.groupTimeStamp = ((attributeHelper.getAttributeValue("timestamp")));
							
						}else if("addressbook".equals(parser.getName())){
							//通讯录
							AttributeHelper attributeHelper = new AttributeHelper(parser);							
							packet.addressBookTimeStamp = ((attributeHelper.getAttributeValue("timestamp")));
							
						}else if("app".equals(parser.getName())){
							//应用
							AttributeHelper attributeHelper = new AttributeHelper(parser);							
							packet.appTimeStamp = ((attributeHelper.getAttributeValue("timestamp")));
						}else if("myapp".equals(parser.getName())){
							//轻应用
							AttributeHelper attributeHelper = new AttributeHelper(parser);							
							packet.myLiteAppTimeStamp = ((attributeHelper.getAttributeValue("timestamp")));
						}else if("apppanel".equals(parser.getName())){
							//应用属性
							AttributeHelper attributeHelper = new AttributeHelper(parser);							
							packet.myPanelTimeStamp = ((attributeHelper.getAttributeValue("timestamp")));
						}
					}else if("emotions".equals(packet.mAttris.getAttributeValue("type"))){
						//正常表情
						if("group".equals(parser.getName())){
							// A group becomes one Emotion, and parserPackgeEmotion then consumes
							// everything up to the matching closing group tag, adding the emotion
							// children after it, each tagged with the group's id. For example,
							// <group id="5"><emotion/><emotion/></group> adds three entries, with
							// the group first.
							Emotion emotion = new Emotion(parser, "group");
							packet.getEmotionList.add(emotion);
							AttributeHelper attributeHelper = new AttributeHelper();
							attributeHelper.parserAttribute(parser);
							String packageId = attributeHelper.getAttributeValue("id");
							parserPackgeEmotion(parser, "group",packageId,packet.getEmotionList);
						}else if("custom".equals(parser.getName())){
							String tag = "custom";
							// parserCustomEmotion reads until the closing custom tag and adds each
							// emotion child as a custom Emotion.
							parserCustomEmotion(parser,packet,tag);
						}
					}else if("emotionlib".equals(packet.mAttris.getAttributeValue("type"))){
						//表情库分类,只处理表情分组
						if("group".equals(parser.getName())){
							Emotion emotion = new Emotion(parser, "group");
							// The paging attributes come from the sys element, so every group in
							// one response gets the same fromid, direction, total, first and last.
							String fromId = packet.mAttris.getAttributeValue("fromid");
							String direction = packet.mAttris.getAttributeValue("direction");
							String totalCount = packet.mAttris.getAttributeValue("total");
							String firstId = packet.mAttris.getAttributeValue("first");
							String lastId = packet.mAttris.getAttributeValue("last");
							emotion.setFromId(fromId);
							emotion.setDirection(direction);
							emotion.setTotalCount(totalCount);
							emotion.setFirstId(firstId);
							emotion.setLastId(lastId);
							packet.getEmotionLibList.add(emotion);
						}
					}else if("uploademotion".equals(packet.mAttris.getAttributeValue("type"))){
						//上传表情完成
						if("emotion".equals(parser.getName())){
							Emotion emotion = new Emotion(parser, "custom");
							packet.uploadEmotionList.add(emotion);
						}
					}else if("addemotion".equals(packet.mAttris.getAttributeValue("type"))){
						//收藏
						if("group".equals(parser.getName())){
							// Same group-then-members pattern as the emotions branch, but the
							// entries go into receiveAddEmotionList; a bare emotion child is added
							// as a custom entry.
							Emotion emotion = new Emotion(parser, "group");
							packet.receiveAddEmotionList.add(emotion);
							AttributeHelper attributeHelper = new AttributeHelper();
							attributeHelper.parserAttribute(parser);
							String packageId = attributeHelper.getAttributeValue("id");
							parserPackgeEmotion(parser, "group",packageId,packet.receiveAddEmotionList);
						}else if("emotion".equals(parser.getName())){
							Emotion emotion = new Emotion(parser, "custom");
							packet.receiveAddEmotionList.add(emotion);
						}
					}else if("deleteemotion".equals(packet.mAttris.getAttributeValue("type"))){
						//删除表情
						if("group".equals(parser.getName())){
							// Unlike addemotion, a group's members are not consumed here, so any
							// emotion inside a group is read by this same loop and added as a
							// custom entry.
							Emotion emotion = new Emotion(parser, "group");
							packet.receiveDeleteEmotionList.add(emotion);
						}else if("emotion".equals(parser.getName())){
							Emotion emotion = new Emotion(parser, "custom");
							packet.receiveDeleteEmotionList.add(emotion);
						}
					}else if("toplist".equals(packet.mAttris.getAttributeValue("type"))){
						//置顶群列表同步
						if("top".equals(parser.getName())){
							Top top = new Top(parser);
							packet.topList.add(top);
						}
					}
					
					else if("getsrvar".equals(packet.mAttris.getAttributeValue("type"))){
						//公司地址等配置信息
						if("var".equals(parser.getName())){
							// getsrvar and getsrvars both collect their var children into the same
							// srvarsList.
							SrvarsItem srvarsItem = new SrvarsItem(parser);
							packet.srvarsList.add(srvarsItem);
						}
					}else if("getsrvars".equals(packet.mAttris.getAttributeValue("type"))){
						//公司地址等配置信息(批量)
						if("var".equals(parser.getName())){
							SrvarsItem srvarsItem = new SrvarsItem(parser);
							packet.srvarsList.add(srvarsItem);
						}
					}else if("getdomains".equals(packet.mAttris.getAttributeValue("type"))) {
						//域列表
						if("domain".equals(parser.getName())){
							DoMainItem srvarsItem = new DoMainItem(parser);
							packet.doMainList.add(srvarsItem);
						}
					}else if("getfunction".equals(packet.mAttris.getAttributeValue("type"))) {
						//管理后台地址信息
						if("department".equals(parser.getName())){
							// Only the department child is read; its isdisabledmanage and
							// manageurl attributes are stored on the packet as strings.
							AttributeHelper attributeHelper = new AttributeHelper();
							attributeHelper.parserAttribute(parser);
							String isDisabledManage= attributeHelper.getAttributeValue("isdisabledmanage");
							String manageUrl= attributeHelper.getAttributeValue("manageurl");
							packet.setIsdisabledmanage(isDisabledManage);
							packet.setManageurl(manageUrl);
						}
					}else if("getlabels".equals(packet.mAttris.getAttributeValue("type"))) {
						//标签列表
						if("domain".equals(parser.getName())){
							// A domain start tag opens a new RootLabel, which is added to the
							// packet only at the closing domain tag handled below.
							rootLabel = new RootLabel();
							AttributeHelper attributeHelper = new AttributeHelper();
							attributeHelper.parserAttribute(parser);
							String domainId= attributeHelper.getAttributeValue("id");
							String domainName= attributeHelper.getAttributeValue("name");
							rootLabel.setDomainId(domainId);
							rootLabel.setDomainName(domainName);
						}else if("label".equals(parser.getName())){
							// Each label start tag replaces the current label, which is appended
							// to the open RootLabel at its closing tag.
							label = new Label();
							AttributeHelper attributeHelper = new AttributeHelper();
							attributeHelper.parserAttribute(parser);
							String id= attributeHelper.getAttributeValue("id");
							String name= attributeHelper.getAttributeValue("name");
							String usercount= attributeHelper.getAttributeValue("usercount");
							label.setId(id);
							label.setName(name);
							label.setUsercount(usercount);
						}
					}else if("getlabelusers".equals(packet.mAttris.getAttributeValue("type"))) {
						//标签下的用户
						if("u".equals(parser.getName())){
							// Attributes are read straight from the parser. As written, domain
							// feeds the third User argument and duty feeds the fourth.
							String userId= parser.getAttributeValue("", "id");
							String userName= parser.getAttributeValue("", "name");
							String roleCode= parser.getAttributeValue("", "domain");
							String department= parser.getAttributeValue("", "duty");
							User user = new User(userId, userName, roleCode, department);
							packet.getLabelUserList().add(user);
						}
					} 									
				}else if(type==XmlPullParser.END_TAG){
					// Besides ending the loop at the closing sys tag, closing label and domain
					// tags drive the assembly of the label tree.
					if(parser.getName().equals("sys"))
						flag=false;
					else if(parser.getName().equals("label")){
						// A label closed while no domain is open is dropped. For example, <domain
						// id="d"><label id="a"/><label id="b"/></domain> yields one RootLabel with
						// children a and b.
						if(rootLabel!=null){
							rootLabel.getChildLabel().add(label);
						}
					} else if(parser.getName().equals("domain")){
						if(rootLabel!=null){
							packet.getRootLabelList().add(rootLabel);
						}
					}
				}
			}
		}
		return packet;
	}
	
	/**
	 * Reads from just after the custom start tag up to the closing tag named by tag, adding each
	 * emotion start tag to getEmotionList as an Emotion of kind tag; other elements are skipped.
	 */
	private void parserCustomEmotion(XmlPullParser parser, Sys packet,
			String tag) throws Exception {
		boolean flag=true;
		while(flag){
			int type=parser.next();
			if(type==XmlPullParser.START_TAG){
				if("emotion".equals(parser.getName())){
					Emotion emotionGroup = new Emotion(parser,tag);
					packet.getEmotionList.add(emotionGroup);
				}
			}else if(type==XmlPullParser.END_TAG){
				if(parser.getName().equals(tag))
					flag=false;
			}
		}
	}

	/**
	 * Consumes the rest of a group element up to its closing tag, adding each emotion child to
	 * list with packageId set. The caller adds the group itself first, so in list the group comes
	 * before its members.
	 */
	private void parserPackgeEmotion(XmlPullParser parser, String tag, String packageId, List<Emotion> list) throws Exception{
		boolean flag=true;
		while(flag){
			int type=parser.next();
			if(type==XmlPullParser.START_TAG){
				if("emotion".equals(parser.getName())){
					Emotion emotionGroup = new Emotion(parser,tag);
					emotionGroup.setPackageId(packageId);
					list.add(emotionGroup);
				}
			}else if(type==XmlPullParser.END_TAG){
				// Stops at the first closing tag named tag; closing emotion tags do not match and
				// are passed over.
				if(parser.getName().equals(tag))
					flag=false;
			}
		}
	}

		
}
