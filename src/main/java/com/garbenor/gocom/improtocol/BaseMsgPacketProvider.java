/*
 * Base for Smack packet providers that turn pull-parser events for msg and grp stanzas into Msg or
 * Grp objects. parserMsg and parserGrpMsg each read the outer element's attributes, then call
 * parser.next() in a loop and dispatch on tag names until the matching closing tag. Nested
 * filelist elements go to parseFileList. richmsg, ranges, range and reply go to parserPlainDom,
 * which links ranges and range nodes into their parent as it builds them. The collected richmsg
 * and reply trees are attached to the message only after the loop ends; subclasses supply the
 * PacketProvider entry point that calls these helpers.
 */
package com.garbenor.gocom.improtocol;

import android.text.TextUtils;

import com.garbenor.im.CompositeMsgItem;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;

public abstract  class BaseMsgPacketProvider implements PacketProvider {

	/**
	 * Must be called with the parser on the filelist start tag. It consumes events up to and
	 * including the matching end tag, so the caller's loop resumes after the list; tags other than
	 * trs are skipped.
	 */
	protected List<BaseMsg.Trs> parseFileList(XmlPullParser parser) throws Exception{
		
		List<BaseMsg.Trs> result = new ArrayList<BaseMsg.Trs>();
		boolean done = false;
		while(!done){

			int type = parser.next();
			
			if(type == XmlPullParser.START_TAG){

				if(parser.getName().equals("trs")){
					
					BaseMsg.Trs trs = new BaseMsg.Trs();
					trs.mAttris.parserAttribute(parser);
					
					result.add(trs);

				}

			}else if((type == XmlPullParser.END_TAG && parser.getName().equals("filelist"))){
				done = true;
			}
			
		}
		return result;
		
	}
	
	/**
	 * Expects the parser on the outer msg start tag and leaves it on that element's end tag.
	 */
	protected Msg parserMsg(XmlPullParser parser)throws Exception{
		
		Msg msg = new Msg();
		msg.mAttris.parserAttribute(parser);
		
		boolean done = false;
		// A nested msg start tag is an unread message and clears this flag, so the next msg end
		// tag closes that nested element instead of ending the loop. For an outer msg containing a
		// self-closing inner msg, the inner end tag resets the flag and the outer end tag sets
		// done.
		boolean newUnreadMsg = true;


		// ranges can only be linked if richmsg was seen first, and range only if ranges was,
		// because each node is attached to the node before it as it is parsed.
		PlainDomStruct richmsg = null,reply = null,ranges = null;
		
		while(!done){

			int type = parser.next();
			
			if(type == XmlPullParser.START_TAG){

				if(parser.getName().equals("body")){
					msg.setBody(ParseUtils.parseContent(parser));
				}else if(parser.getName().equals("msg")){
					
					Msg unreadMsg = new Msg();
					unreadMsg.mAttris.parserAttribute(parser);
					
					msg.addUnreadMsg(unreadMsg);
					newUnreadMsg = false;
					
				}else if(parser.getName().equals("filelist")){
					
					msg.addAllTrs(parseFileList(parser));

				}
				else if(parser.getName().equals("autoreply")){
					msg.setBody(parser.getAttributeValue("", "text"));
				}else if(parser.getName().equals("richmsg")){
					richmsg = parserPlainDom(null,parser);
				}else if(parser.getName().equals("ranges")){
					ranges = parserPlainDom(richmsg,parser);
				}else if(parser.getName().equals("range")){
					parserPlainDom(ranges,parser);
				}else if(parser.getName().equals("reply")){
					reply = parserPlainDom(null,parser);
				}else{
					
					PlainDomStruct pd = new PlainDomStruct(parser.getName());

					// Any other tag is treated as a leaf whose text becomes a child of the body
					// tree; nextText moves the parser to that tag's end.
					pd.setTextValue(parser.nextText());

					msg.addSubElement(pd);
				}

			}else if(type == XmlPullParser.END_TAG && parser.getName().equals("msg")){

				if(newUnreadMsg){
					done = true;
				}else{
					newUnreadMsg = true;
				}

			}
			
		}
		// Attached after the loop, so the richmsg subtree already holds every ranges and range
		// node.
		if(richmsg != null)
			msg.addSubElement(richmsg);
		if(reply != null)
			msg.addSubElement(reply);
		return msg;
	}
	
	/**
	 * Reads only the start tag's attributes and does not move the parser past it.
	 */
	protected Msg parserBuddyMsg(XmlPullParser parser) throws Exception{
		
		Msg msg = new Msg();
		msg.mAttris.parserAttribute(parser);

		return msg;
	}
	
	/**
	 * Returns a Grp typed as Msg. The type and msgtype attributes read up front set how the whole
	 * loop behaves. For type b2g, tags are read as composite items or as service-number content;
	 * for any other type, the dispatch matches parserMsg, with nested grp tags counted as unread
	 * messages.
	 */
	protected Msg parserGrpMsg(XmlPullParser parser)throws  Exception{
		
		Grp grp = new Grp();
		grp.mAttris.parserAttribute(parser);
		
		boolean done = false;
		boolean newUnreadMsg = true;
		PlainDomStruct richmsg = null,reply = null,ranges = null;
		Btns btn = null;
		EnhanceServiceNumber esn = null;
		String currentType = grp.mAttris.getAttributeValue("type");
		String currentMsgType = grp.mAttris.getAttributeValue("msgtype");
		while(!done){

			int type = parser.next();
			// The name is read before the type check so that the end-tag branch can match grp.
			String name = parser.getName();
			if(type == XmlPullParser.START_TAG){
				if ("b2g".equals(currentType))
				{
					if (!TextUtils.isEmpty(currentMsgType))
					{
						if(currentMsgType.equals("composite")) {
							// Each head or item tag becomes one CompositeMsgItem built from its
							// attributes, appended in document order.
							if (parser.getName().equals("head")||parser.getName().equals("item")){
								grp.compositeMsgItem.getCompositeMsgItems().add(new CompositeMsgItem(parser.getName(),
										parser.getAttributeValue("","title"),
										parser.getAttributeValue("","imageurl"),
										parser.getAttributeValue("","url"),
										parser.getAttributeValue("","android"),
										parser.getAttributeValue("","body"),
										parser.getAttributeValue("","ios")));
							}
						}else{
							if (parser.getName().equals("title"))
							{
								// Steps onto the text event to read it; the outer loop then passes
								// over the tag's end as an end tag that is not grp.
								parser.next();
								grp.mAttris.addAttribute("title", parser.getText());
							} else if (parser.getName().equals("description"))
							{
								parser.next();
								grp.mAttris.addAttribute("description", parser.getText());
							} else if (parser.getName().equals("href"))
							{
								parser.next();
								grp.mAttris.addAttribute("href", parser.getText());
							} else if (parser.getName().equals("thumb"))
							{
								parser.next() ;
								grp.mAttris.addAttribute("thumb", parser.getText());
							} else if (parser.getName().equals("body"))
							{
								parser.next();
								grp.mAttris.addAttribute("body", parser.getText());
							}else if (parser.getName().equals("begin"))
							{
								// Each stage tag starts a new EnhanceServiceNumber and replaces
								// the one from an earlier stage. Later li, btns and btn tags add
								// to the latest one, so they must follow a stage tag.
								esn = new EnhanceServiceNumber(parser);
								esn.setProcess(61);
							}else if (parser.getName().equals("middle"))
							{
								esn =  new EnhanceServiceNumber(parser);
								esn.setProcess(62);
							}else if (parser.getName().equals("finish"))
							{
								esn = new EnhanceServiceNumber(parser);
								esn.setProcess(63);
							}else if (parser.getName().equals("li")){
								esn.formList.add(new Form(parser));
							}else if(parser.getName().equals("btns")){
								AttributeHelper btns = new AttributeHelper();
								btns.parserAttribute(parser);
								esn.setDirection(btns.getAttributeValue("direction"));
							}else if(parser.getName().equals("btn")){
								// Kept so that a following ext tag sets its text on this button.
								btn = new Btns(parser);
								esn.btnsList.add(btn);
							} else if (parser.getName().equals("ext")){
								btn.setExt(parser.nextText());
							}
						}
					}

				}
				else
				{

					if (parser.getName().equals("body"))
					{
						grp.setBody(ParseUtils.parseContent(parser));
					} else if (name.equals("grp"))
					{
						Msg unreadMsg = new Msg();
						unreadMsg.mAttris.parserAttribute(parser);

						grp.addUnreadMsg(unreadMsg);
						newUnreadMsg = false;

					} else if (name.equals("filelist"))
					{

						grp.addAllTrs(parseFileList(parser));

					} else if (name.equals("autoreply"))
					{
						grp.setBody(parser.getAttributeValue("", "text"));
					} else if (name.equals("richmsg"))
					{
						richmsg = parserPlainDom(null, parser);
					} else if (name.equals("ranges"))
					{
						ranges = parserPlainDom(richmsg, parser);
					} else if (name.equals("range"))
					{
						parserPlainDom(ranges, parser);
					} else if (parser.getName().equals("reply"))
					{
						reply = parserPlainDom(null, parser);
					} else
					{
						PlainDomStruct pd = new PlainDomStruct(name);
						pd.setTextValue(parser.nextText());
						grp.addSubElement(pd);
					}
				}

			}else if(type == XmlPullParser.END_TAG && name.equals("grp")){

				// Set at each grp end tag, so the last stage parsed is the one kept.
				if(null != esn){
					grp.setEsn(esn);
				}

				if(newUnreadMsg){
					done = true;
				}else{
					newUnreadMsg = true;
				}

			}
			
		}
		
		if(richmsg != null)
			grp.addSubElement(richmsg);
		if(reply != null)
			grp.addSubElement(reply);
		
		return grp;
	}

	/**
	 * Builds one node for richmsg, ranges, range or reply. Only ranges and range nodes are added
	 * to the given parent, and richmsg, range and reply copy the tag's attributes. The parser is
	 * not advanced, so nested tags reach the caller's loop next.
	 */
	protected PlainDomStruct parserPlainDom(PlainDomStruct parent,XmlPullParser parser){
		
		String tagName = parser.getName();
		
		PlainDomStruct pds = new PlainDomStruct(tagName);
		
		if(tagName.equals("richmsg")){
			pds.mAttris.parserAttribute(parser);
		}else if(tagName.equals("ranges")){
			if(parent != null){
				parent.addChildElement(pds);
			}
		}else if(tagName.equals("range")){
			pds.mAttris.parserAttribute(parser);
			// range的content属性只含换行符和空格时，把换行符和空格替换成占位串
			String str = null;
			if(!TextUtils.isEmpty(str = pds.mAttris.getAttributeValue("content"))){
				pds.mAttris.removeAttribute("content");
				// Content made of a newline and two spaces is empty once newlines and spaces are
				// removed. It is therefore stored as one ENTER placeholder followed by two SPACE
				// placeholders, which getMsgContents strips again.
				if(str.replace("\n", "").replace(" ", "").trim().length()==0){
					pds.mAttris.addAttribute("content", str.replace("\n", "%$#ENTER@!@").replace(" ", "%$#SPACE@!@"));
				}else{
					pds.mAttris.addAttribute("content", str);
				}
			}
			if(parent != null){
				parent.addChildElement(pds);
			}
		}else if(tagName.equals("reply")){
			pds.mAttris.parserAttribute(parser);
		}
		
		return pds;
	}
	
}
