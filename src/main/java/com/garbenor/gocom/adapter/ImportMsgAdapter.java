/*
 * Renders a list of pinned group messages whose message body is stored as XML inside each
 * TopMessage. getView parses that XML with getStudents, which returns an IMPMessage and also
 * writes the server message id, sid and seqid back into the TopMessage, so the click handlers rely
 * on getView having parsed the row first. Each row gets a "locate" and a "reply" handler that use
 * the local copy of the message when it exists and otherwise hand off to the
 * OnButtonClickListener. getMsgId maps a server message id to a local one through the encrypted
 * database table named by sid.
 */
package com.garbenor.gocom.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.DatabaseManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.message_center.GroupChatActivity;
import com.garbenor.gocom.activity.message_center.ImportMessageActivity;
import com.garbenor.gocom.improtocol.BaseMsg;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.TopMessage;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.ToastManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImportMsgAdapter extends SetBaseAdapter<TopMessage>{
	private Context context;
	/**
	 * Called only when the tapped message has no local copy; it must be set before such a click or
	 * the handler throws.
	 */
	OnButtonClickListener onButtonClickListener;
	private String guid;
	private BaseActivity activity;
	private String sid;
	/**
	 * Read once in the constructor and never refreshed, so rows compare against the value stored
	 * for this guid when the adapter was built.
	 */
	private long stateid = 0;
	public ImportMsgAdapter(Context context,String guid,BaseActivity activity,String sid){
		this.context = context;
		this.guid = guid;
		this.activity = activity;
		this.sid = sid;
		stateid = SharedPreferencesUtils.getInstance().getTopMessageId(guid);
	}
	
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener){
		
		this.onButtonClickListener = onButtonClickListener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.import_msg_list_item, null);
			vh.userAvatar = (ImageView) convertView.findViewById(R.id.user_avater);
			vh.userName = (TextView) convertView.findViewById(R.id.user_name);
			vh.timeTx = (TextView) convertView.findViewById(R.id.time_tx);
			vh.msgContant = (TextView) convertView.findViewById(R.id.msg_contant);
			vh.ivRedDot = (TextView) convertView.findViewById(R.id.tv_Dot);
			vh.sendName = (TextView) convertView.findViewById(R.id.send_name);
			vh.upTime = (TextView) convertView.findViewById(R.id.up_time);
			vh.msgLocation = (LinearLayout) convertView.findViewById(R.id.msg_location);
			vh.msgReply = (LinearLayout) convertView.findViewById(R.id.msg_reply);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		final TopMessage topMsg = (TopMessage) getItem(position);
		ByteArrayInputStream is = new ByteArrayInputStream(topMsg.getMsgData().getBytes());
		try {
			// Must run before the handlers below read getMsgIdOfServer and getGroupName from
			// topMsg, because parsing is what fills those fields.
			final IMPMessage impMessage = getStudents(is,topMsg);
			topMsg.setGroupName(impMessage.getGroupName());
			String content = impMessage.getContent();
			// Text after the "!*~*!" marker is not shown, e.g. "hello!*~*!extra" is displayed as
			// "hello".
			if(!TextUtils.isEmpty(content)&&content.contains("!*~*!")){
				content = content.substring(0,content.indexOf("!*~*!"));
			}
			// A row is marked unread when its state id is newer than the stored one, e.g. stored 5
			// and item 7 shows the dot, stored 7 and item 7 hides it.
			if(stateid<topMsg.getStateId()){
				vh.ivRedDot.setVisibility(View.VISIBLE);
			}else{
				vh.ivRedDot.setVisibility(View.INVISIBLE);
			}
			new AvatarHttpPresenter().displayAvatarWithRefresh(context, topMsg.getFrom(), topMsg.getFromName(), null, vh.userAvatar, false);
			vh.userName.setText(topMsg.getFromName());
			vh.sendName.setText(impMessage.getFromName());
			// Both times arrive in seconds and are scaled to milliseconds, e.g. "1700000000"
			// becomes 1700000000000.
			vh.upTime.setText(DateUtils.importantMsgTime(Long.parseLong(topMsg.getTopTime())*1000));
			vh.timeTx.setText(DateUtils.importantMsgTime(Long.parseLong(impMessage.getSendTime())*1000));
			vh.msgContant.setText(getClickableHtml(ExpressionCoding.spanMessage(context, content, 0.6f, 0, false, false),vh.msgContant));
			topMsg.setMsgDataFrom(impMessage.getFrom());
			vh.msgLocation.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Looks up the local copy of the pinned message by its server id; a
					// non-deleted copy opens the group chat positioned at its local id, a deleted
					// one shows a toast.
					XMessage msg = (XMessage) AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageByMsgId, guid,topMsg.getMsgIdOfServer(),2).getReturnParamAtIndex(0);
					if(msg!=null){
						if(!msg.isMsgDelete()){
							String access = getMsgId(sid,topMsg.getMsgIdOfServer());
							GroupChatActivity.launch(activity, guid, topMsg.getGroupName(),0,0,true,access,sid);
							
						}else{
							ToastManager.getInstance(context).show(R.string.message_no_exit);
						}
					}else{
						// With no local copy, getMsgId usually finds nothing and returns "", which
						// is still passed on to the listener.
						String ids = getMsgId(sid,topMsg.getMsgIdOfServer());
						onButtonClickListener.onUpDownButtonClickListener(guid,topMsg,ids);
					}
				}
				
			});
			vh.msgReply.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Group group = (Group) AndroidEventManager.getInstance().runEvent(EventCode.IM_GetGroupInfo, guid).getReturnParamAtIndex(0);
					// In a muted group ("1") only a manager may reply; everyone else gets a toast
					// and nothing is launched.
					if(null != group && "1".equals(group.isMute()) && !group.isManager()){
						ToastManager.getInstance(context).show(R.string.group_mute_style);
					}else{
						XMessage msg = (XMessage) AndroidEventManager.getInstance().runEvent(EventCode.DB_ReadMessageByMsgId, guid,topMsg.getMsgIdOfServer(),2).getReturnParamAtIndex(0);
						if(msg!=null){
							if(!msg.isMsgDelete()){
								long time = Long.parseLong(impMessage.getSendTime())*1000;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String tt = sdf.format(new Date(time));
								String id = topMsg.getMsgIdOfServer();
								String rootId = topMsg.getMsgIdOfServer();
								String content =msg.getContent();
								// A stored message that is itself a reply holds JSON; its inner
								// content, id and root id are used so the new reply keeps the same
								// root thread.
								if(TextViewLeftProvider.isGoodJson(content)){
									Gson gson = new Gson();
									ReplyModel model = gson.fromJson(content, ReplyModel.class);
									if(!TextUtils.isEmpty(model.getContent())){
										content = model.getContent();
										rootId = model.getRootid();
										id = model.getId();
									}
								}
								if(content.contains("!*~*!")){
									content = content.substring(0,content.indexOf("!*~*!"));
								}
								// The reply target is passed to the chat screen through this
								// static field, so it has to be assigned before the launch below.
								ImportMessageActivity.topMessageReplyModel = new ReplyModel(id, rootId,impMessage.getFrom(), impMessage.getFromName(),tt,content,"");
								GroupChatActivity.launch(activity, guid,topMsg.getGroupName(),"3",sid); 
							}else{
								ToastManager.getInstance(context).show(R.string.message_no_exit);
							}
						}else{
							onButtonClickListener.onReplyButtonClickListener(guid,topMsg);
						}
					}
				}
				
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Returns the local message id for a server id from the table named by sid2; with several
	 * matches the last row read wins, and "" is returned when nothing matches or the query fails.
	 */
	protected String getMsgId(String sid2, String msgIdOfServer) {
		SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
		Cursor cursor = null;
		String msgId = "";
		try{
			cursor = db.query("'"+sid2+"'", new String[]{"message_msgid"}, "message_severid == ?", new String[]{msgIdOfServer}, null, null, null);
			if(cursor==null){
				return msgId;
			}
			while (cursor.moveToNext()) {
				msgId = cursor.getString(cursor.getColumnIndex("message_msgid"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return msgId;
	}
	
	/**
	 * Appends every message_msgid in the table named by sid2 to list; on an exception the rows
	 * added before the failure stay in the list.
	 */
	protected void getAllids(String sid2,ArrayList list) {
		SQLiteDatabase db = DatabaseManager.mEncryptDBHelper.getReadableDatabase("DBKEY");
		Cursor cursor = null;
		String msgId = null;
		try{
			cursor = db.query("'"+sid2+"'", new String[]{"message_msgid"}, null, null, null, null, null);
			if(cursor==null){
				return ;
			}
			while (cursor.moveToNext()) {
				 msgId = cursor.getString(cursor.getColumnIndex("message_msgid"));
				 list.add(msgId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
	}
	
	/**
	 * Linkify adds URLSpans for web, email and phone patterns; each one gets a ClickableSpan over
	 * the same range that decides by scheme what a tap does.
	 */
	private CharSequence getClickableHtml(SpannableStringBuilder str,TextView tv) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
		Linkify.addLinks(spannableStringBuilder, Linkify.ALL);
		URLSpan[] urlSpans = spannableStringBuilder.getSpans(0,
				spannableStringBuilder.length(), URLSpan.class);
		for (int i = 0; i < urlSpans.length; i++) {//将符合链接的地址加上下划线
			final URLSpan span = urlSpans[i];
			int start = spannableStringBuilder.getSpanStart(span);
			int end = spannableStringBuilder.getSpanEnd(span);
			spannableStringBuilder.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// A set flag swallows exactly one tap and clears itself, so the next tap is
					// handled normally.
					if (ImportMessageActivity.tagOfNotClick) {
						ImportMessageActivity.tagOfNotClick = false;
						return;
					}
					String url = span.getURL();
					if (url.contains("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						Uri data = Uri.parse(url);
						intent.setData(data);
						context.startActivity(intent);
					} else if (url.contains("tel:")) {
						AppUtils.callPhone(context, url);
					} else if (url.contains("http")) {
						try {
							// Links with %token% or %smartid% placeholders are sent as an event
							// instead of being opened directly.
							if (url.contains("%token%") || url.contains("%smartid%")) {
								AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN, "", "", url, "viewclick");
							} else {
								NewNetAppWebViewActivity.launch(
										(Activity) context, "",
										url);
							}
						} catch (Exception e) {
							// Also reached when context is not an Activity, because the cast above
							// throws inside this try.
							Toast.makeText(context,"URL地址非法，请查验后再试！", Toast.LENGTH_SHORT).show();
						}
					}

				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		return spannableStringBuilder;
	}

	/**
	 * Walks the XML with a pull parser. A "message" start tag creates a fresh IMPMessage from its
	 * attributes, and a later "text" tag sets its content. Returns null when there is no "message"
	 * tag; a second "message" tag replaces the first.
	 */
	public IMPMessage getStudents(InputStream is,TopMessage topMessage) throws Throwable {

		IMPMessage message = null;
		// 创建Pull解析器实例
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, "UTF-8");
		// 获得事件类型
		int eventType = parser.getEventType();
		// 开始扫描整个xml文档
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:      // 当扫描到一个开始标签的时候
				String name = parser.getName();   // 获取标签的名字
				if ("message".equals(name)) {  // 解析到message开始标签时创建一个IMPMessage实例
					message = new IMPMessage();
					// --通过方法getAttributeValue获取标签里的属性
					message.setFrom(parser.getAttributeValue(null, "from"));
					message.setFromName(parser.getAttributeValue(null, "fromname"));
					message.setSendTime(parser.getAttributeValue(null, "sendtime"));
					message.setGroupName(parser.getAttributeValue(null, "groupname"));
					topMessage.setMsgIdOfServer(parser.getAttributeValue(null, "msgid"));
					topMessage.setSid(parser.getAttributeValue(null, "sid"));
					topMessage.setSeqId(parser.getAttributeValue(null, "seqid"));
				}
				if (message != null) {
					// A "text" tag seen before any "message" tag is ignored because message is
					// still null.
					if (name.equals("text")) {
						message.setContent(parser.getAttributeValue(null, "content"));
					}
				}
				// Runs on every start tag, so the TopMessage ends up holding the same object that
				// is returned.
				topMessage.setImpMessage(message);
				break;
			case XmlPullParser.END_TAG:        // 当扫描到一个结束标签的时候    
				break;
			}
			eventType = parser.next();        // 扫描下一个标签
		}
		return message; 
		
	}
	/**
	 * Holds the fields read from the message XML; it is an inner class, so instances are tied to
	 * an adapter.
	 */
	public class IMPMessage extends BaseMsg {

		String from;
		String fromName;
		String sendTime;
		String groupName;
		String content;

		@Override
		public String getFrom() {
			return from;
		}


		@Override
		public void setFrom(String from) {
			this.from = from;
		}


		public String getFromName() {
			return fromName;
		}


		public void setFromName(String fromName) {
			this.fromName = fromName;
		}


		public String getSendTime() {
			return sendTime;
		}


		public void setSendTime(String sendTime) {
			this.sendTime = sendTime;
		}


		public String getGroupName() {
			return groupName;
		}


		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}


		public String getContent() {
			return content;
		}


		public void setContent(String content) {
			this.content = content;
		}


		@Override
		public String toXML() {
			return null;
		}


		
	}
	/**
	 * Caches the row's child views so that a recycled row skips the findViewById calls.
	 */
	class ViewHolder {
		ImageView userAvatar;
		TextView userName, timeTx;
		TextView ivRedDot;
		TextView sendName;
		TextView upTime,msgContant;
		LinearLayout msgLocation;
		LinearLayout msgReply;
	}
	public interface OnButtonClickListener{
		
		public void onReplyButtonClickListener(String guid,TopMessage msg);
		public void onUpDownButtonClickListener(String guid,TopMessage msg,String id);
	}
}
