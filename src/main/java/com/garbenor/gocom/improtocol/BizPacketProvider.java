/*
 * Parses a biz packet from an XML pull stream into a Biz object. It reads the root tag's
 * attributes first, then walks child events until the closing biz tag. The root's type, msgtype
 * and scope pick one branch that decides how each start tag is read: status steps build an
 * EnhanceServiceNumber with forms and buttons, text messages copy child text into Biz attributes,
 * app lists fill service number lists, menus build a two-level button tree, composite messages
 * collect head and item entries, and app extension replies fill their own lists. End tags close
 * menu nodes and stop the loop, and the collected menu and status objects are then attached to the
 * Biz.
 */
package com.garbenor.gocom.improtocol;

import com.garbenor.im.CompositeMsgItem;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public class BizPacketProvider implements PacketProvider {

	@Override
	public Packet parsePacket(XmlPullParser parser) throws Exception {
		Biz biz = new Biz();
		boolean goon = true;
		// Root attributes must be read before the first next(), while the parser still sits on the
		// biz start tag; type, msgtype and scope come from them and stay fixed for the whole loop.
		biz.mAttris.parserAttribute(parser);
		String type = biz.mAttris.getAttributeValue("type");
		String msgType = biz.mAttris.getAttributeValue("msgtype");
		String scope = biz.mAttris.getAttributeValue("scope");
		// menuMsg is created up front and attached at the end whether or not any button was seen;
		// esn, mainMenu, childrenMenu and btns carry the node being filled from one loop pass to
		// the next.
		ServiceMenuMsg menuMsg = new ServiceMenuMsg();
		EnhanceServiceNumber esn = null;
		ServiceMainMenu mainMenu = null;
		ServiceChildrenMenu childrenMenu = null;
		Btns btns = null;
		while (goon) {
			int eventType = parser.next();
			if(eventType == XmlPullParser.START_TAG){
				// Branch order matters: a b2p status packet is caught here before the general b2p
				// branch, and a b2p composite packet skips the next branch so that it reaches the
				// composite branch further down.
				if(type.equals("b2p") && msgType.equals("status")){
					String name = parser.getName();
					// Each begin, middle or finish tag replaces esn with a new object tagged with
					// its own process code, so the last such tag before the closing biz tag is the
					// one attached to the Biz.
					if(name.equals("begin")){
						esn = new EnhanceServiceNumber(parser);
						esn.setProcess(61);
					}else if(name.equals("middle")){
						esn = new EnhanceServiceNumber(parser);
						esn.setProcess(62);
					}else if(name.equals("finish")){
						esn = new EnhanceServiceNumber(parser);
						esn.setProcess(63);
					}else if(name.equals("li")){
						// The li, btns, btn and ext tags all add to the esn created by an earlier
						// begin, middle or finish tag.
						esn.formList.add(new Form(parser));
					}else if(name.equals("btns")){
						AttributeHelper helper = new AttributeHelper();
						helper.parserAttribute(parser);
						esn.setDirection(helper.getAttributeValue("direction"));
					}else if(name.equals("btn")){
						// btns keeps the latest button so that a following ext tag sets that
						// button's extension text.
						btns = new Btns(parser);
						esn.btnsList.add(btns);
					}else if(name.equals("ext")){
						btns.setExt(parser.nextText());
					}
				}else if(type.equals("b2p") && !msgType.equals("composite")){
					if(parser.getName().equals("title")){
						// One next() moves the parser onto the text event inside the element, and
						// that content is stored under the same name as the tag.
						parser.next();
						biz.mAttris.addAttribute("title", parser.getText());
					}else if(parser.getName().equals("description")){
						parser.next();
						biz.mAttris.addAttribute("description", parser.getText());
					}else if(parser.getName().equals("href")){
						parser.next();
						biz.mAttris.addAttribute("href", parser.getText());
					}else if(parser.getName().equals("thumb")){
						parser.next();
						biz.mAttris.addAttribute("thumb", parser.getText());
					}else if(parser.getName().equals("body")){
						parser.next();
						biz.mAttris.addAttribute("body", parser.getText());
					}
				}else if(type.equals("p2b")){
					if(parser.getName().equals("title")){
						parser.next();
						biz.mAttris.addAttribute("title", parser.getText());
					}else if(parser.getName().equals("description")){
						parser.next();
						biz.mAttris.addAttribute("description", parser.getText());
					}else if(parser.getName().equals("href")){
						parser.next();
						biz.mAttris.addAttribute("href", parser.getText());
					}else if(parser.getName().equals("thumb")){
						parser.next();
						biz.mAttris.addAttribute("thumb", parser.getText());
					}else if(parser.getName().equals("body")){
						parser.next();
						biz.mAttris.addAttribute("body", parser.getText());
					}else if(parser.getName().equals("event")){
						// subscribe stores fromPC as true and unsubscribe stores it as false; any
						// other event type adds nothing.
						if (parser.getAttributeValue("", "type").equals("subscribe")) {
							biz.mAttris.addAttribute("fromPC", "true");
						}else if (parser.getAttributeValue("", "type").equals("unsubscribe")) {
							biz.mAttris.addAttribute("fromPC", "false");
						}
					}else if("text".equals(parser.getName()) || "url".equals(parser.getName())){
						biz.mBtnBackData.add(parser.nextText());
					}
				}else if("getapplist".equals(type) || "search".equals(type)){
					if("app".equals(parser.getName())){
						// With scope all, each app goes to mAllServiceNumbers; any other scope,
						// including a missing one, fills mServiceNumbers.
						if("all".equals(scope)){
							biz.mAllServiceNumbers.add(new ServiceNumber(parser));
						}else{
							biz.mServiceNumbers.add(new ServiceNumber(parser));
						}
					}
				}else if("getappmenu".equals(type) || "updateappmenu".equals(type)){ //获取班B业务号自定义菜单
					// Menu fields are routed by whether a sub_button is open: while childrenMenu
					// is null, name, key, type and url go to the current top-level button,
					// otherwise to the open sub-button. For example, button, name A, sub_button,
					// name B, end of sub_button sets A on the button and B on its child.
					if(!"menu".equals(parser.getName())){
					  if("button".equals(parser.getName())){
					    mainMenu = new ServiceMainMenu();
					  }else if("name".equals(parser.getName())){
					    if(childrenMenu == null)
					      mainMenu.mAttris.addAttribute("name", parser.nextText());
					    else
					      childrenMenu.mAttris.addAttribute("name", parser.nextText());
					  }else if("key".equals(parser.getName())){
					    if(childrenMenu == null)
					      mainMenu.mAttris.addAttribute("key", parser.nextText());
					    else
					      childrenMenu.mAttris.addAttribute("key", parser.nextText());
					  }else if("type".equals(parser.getName())){
					    if(childrenMenu == null)
					      mainMenu.mAttris.addAttribute("type", parser.nextText());
					    else
					      childrenMenu.mAttris.addAttribute("type", parser.nextText());
					  }else if("url".equals(parser.getName())){
					    if(childrenMenu == null)
					      mainMenu.mAttris.addAttribute("url", parser.nextText());
					    else
					      childrenMenu.mAttris.addAttribute("url", parser.nextText());
					  }else if("sub_button".equals(parser.getName())){
					    childrenMenu = new ServiceChildrenMenu();
					  }
					}
				}else if(type.equals("composite") || "composite".equals(msgType)){
					if(parser.getName().equals("head") || 
							parser.getName().equals("item")){
						// Each head or item tag adds one CompositeMsgItem, built only from its
						// attributes and appended in document order to the Biz's composite list.
						List<CompositeMsgItem> citems = biz.compositeMsgItem.getCompositeMsgItems();
						CompositeMsgItem cmi = new CompositeMsgItem(parser.getName(),
								parser.getAttributeValue("", "title"),
								parser.getAttributeValue("", "imageurl"),
								parser.getAttributeValue("", "url"),
								parser.getAttributeValue("", "android"),
								parser.getAttributeValue("", "body"),
								parser.getAttributeValue("", "ios"));
						citems.add(cmi);
					}
				}else if("getappext".equals(type)){
					if("ext".equals(parser.getName())){
						// The parser is moved past the ext start tag before AppExt reads from it.
						parser.next();
						AppExt appExt = new AppExt(parser);
						biz.mChannelAppExt.add(appExt);
					}
				}else if("sendappext".equals(type)){
					if("text".equals(parser.getName()) || "url".equals(parser.getName())){
						biz.mAppExtResult.add(parser.nextText());
					}
				}
			}else if(eventType == XmlPullParser.END_TAG){
				// The closing biz tag ends the loop; esn is attached only if some status step tag
				// created one.
				if(parser.getName().equals("biz")){
					goon = false;
					if(esn != null)
						biz.setEsn(esn);
				} else {
					// Closing sub_button appends the child to the current top-level button and
					// clears childrenMenu, so later fields go back to the parent; closing button
					// appends the top-level button to the menu.
					if (parser.getName().equals("sub_button")) {
						if(mainMenu != null)
							mainMenu.getServiceChildrenMeunMsgs().add(childrenMenu);
						childrenMenu = null;
					} else if (parser.getName().equals("button")) {
						if(menuMsg != null)
							menuMsg.getServiceMainMeunMsgs().add(mainMenu);
					}
				}
			}
		}
		if (menuMsg != null) {
			biz.setServiceMenuMsg(menuMsg);
		}
		return biz;
	}

	/**
	 * Reads one btns element with the parser on its start tag: it stores the direction on esn,
	 * adds a button if the next event is a btn tag, and sets that button's extension if the event
	 * after it is an ext tag. It checks only those one or two events, so it handles at most one
	 * btn.
	 */
	protected void parserBtns(EnhanceServiceNumber esn, XmlPullParser parser) throws Exception {
		AttributeHelper helper = new AttributeHelper();
		helper.parserAttribute(parser);
		esn.setDirection(helper.getAttributeValue("direction"));
		parser.next();
		if (parser.getName().equals("btn")) {
			Btns btns = new Btns(parser);
			esn.btnsList.add(btns);
			parser.next();
			if (parser.getName().equals("ext")) {
				btns.setExt(parser.nextText());
			}
		}
	}

}
