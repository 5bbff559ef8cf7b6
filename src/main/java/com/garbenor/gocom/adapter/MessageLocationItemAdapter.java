/*
 * Lists message records as rows that show the send time, the conversation (the group name, or a
 * fixed peer-to-peer label when there is none) and one content panel chosen by the item's message
 * type. getView inflates a row once per recycled view, caches its children in a ViewHolder, then
 * hides every content panel except the one that matches the type and fills that one. The helper
 * methods below turn the item's extString fields into display text such as durations, sizes and
 * file names; those fields are either plain numbers or parts joined by "!~~~~!". Image loading is
 * handed to ApplicationPresenter with the adapter's context.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.MessageLocationItem;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.EmotionUtil;
import com.garbenor.utils.StringUitls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageLocationItemAdapter extends SetBaseAdapter<MessageLocationItem>{
	private Context context;
	
	/**
	 * Send-time formats picked by getSendTimeShow: hour and minute for today, month and day for
	 * earlier this year, and the full date otherwise. All instances share them.
	 */
	private static final SimpleDateFormat DATEFORMAT_HM = new SimpleDateFormat("H:mm",Locale.getDefault());
	private static final SimpleDateFormat DATEFORMAT_MD = new SimpleDateFormat("M月d日",Locale.getDefault());
	private static final SimpleDateFormat DATEFORMAT_YMD = new SimpleDateFormat("y年M月d日",Locale.getDefault());
	
	public MessageLocationItemAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Holds one row's child views so a recycled row skips the findViewById calls; it is stored as
	 * the row's tag.
	 */
	class ViewHolder{
		TextView timeTx,tvFrom;
		TextView textContent,locationAddress;
		TextView textVioceTime,textFileName,textFileSize,tvVideoTime;
		TextView infoTitle,infoBody;
		TextView textContent_reply,textContent_reply_up;
		ImageView playIcon;
		ImageView iv_content,infoImageView,iv_location,iv_emotion;
		LinearLayout voiceContent,fileContent;
		RelativeLayout imageContent,locationContent,textContent_rl;
		LinearLayout infoContent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.location_msg_list_item, null);
			holder.timeTx = (TextView) convertView.findViewById(R.id.time_tx);
			holder.textContent = (TextView) convertView.findViewById(R.id.text_content);
			holder.textContent_rl = (RelativeLayout) convertView.findViewById(R.id.text_content_rl);
			holder.textContent_reply = (TextView) convertView.findViewById(R.id.text_content_reply);
			holder.textContent_reply_up = (TextView) convertView.findViewById(R.id.text_content_replyup);
			holder.imageContent = (RelativeLayout) convertView.findViewById(R.id.image_content);
			holder.voiceContent = (LinearLayout) convertView.findViewById(R.id.voice_content);
			holder.textVioceTime = (TextView) convertView.findViewById(R.id.tvVoiceView);
			holder.fileContent = (LinearLayout) convertView.findViewById(R.id.file_content);
			holder.textFileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.textFileSize = (TextView) convertView.findViewById(R.id.file_size);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.ivPlay);
			holder.iv_content = (ImageView) convertView.findViewById(R.id.iv_content);
			holder.tvVideoTime = (TextView) convertView.findViewById(R.id.tvVideoTime);
			holder.locationAddress = (TextView) convertView.findViewById(R.id.location_title);
			holder.infoContent = (LinearLayout) convertView.findViewById(R.id.info_content);
			holder.infoTitle = (TextView) convertView.findViewById(R.id.info_title);
			holder.infoImageView = (ImageView) convertView.findViewById(R.id.info_imageview);
			holder.infoBody = (TextView) convertView.findViewById(R.id.info_boby);
			
			holder.tvFrom = (TextView) convertView.findViewById(R.id.tv_from);
			holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
			holder.locationContent = (RelativeLayout) convertView.findViewById(R.id.location_content);
			holder.iv_emotion = (ImageView) convertView.findViewById(R.id.iv_emotion);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MessageLocationItem item = (MessageLocationItem) getItem(position);
		
		// sendTime is held as a string of epoch milliseconds and is parsed before formatting.
		holder.timeTx.setText(getSendTimeShow(Long.parseLong(item.getSendTime())));
		if(TextUtils.isEmpty(item.getGroupName())){
			holder.tvFrom.setText("点对点会话");
		}else{
			holder.tvFrom.setText(item.getGroupName());
		}
		// The reply layout is hidden up front for every type; only the text branch below can show
		// it again.
		holder.textContent_rl.setVisibility(View.GONE);
		// Each branch sets all seven content panels (text, image, voice, file, info, location,
		// emotion), so a recycled row shows only the panel for this item's type.
		if(item.getMessageType() == 2){ // 语音
			holder.textContent.setVisibility(View.GONE);
			holder.imageContent.setVisibility(View.GONE);
			holder.fileContent.setVisibility(View.GONE);
			holder.infoContent.setVisibility(View.GONE);
			holder.locationContent.setVisibility(View.GONE);
			holder.iv_emotion.setVisibility(View.GONE);
			
			holder.voiceContent.setVisibility(View.VISIBLE);
			// extString holds the raw voice length; getVoiceSeconds scales it and a double quote
			// is appended as the seconds mark, e.g. "250" shows as 5".
			holder.textVioceTime.setText(getVoiceSeconds(item.getExtString()) + "\"");
		}else if(item.getMessageType() == 17){ // 位置
			holder.textContent.setVisibility(View.GONE);
			holder.imageContent.setVisibility(View.GONE);
			holder.fileContent.setVisibility(View.GONE);
			holder.infoContent.setVisibility(View.GONE);
			holder.voiceContent.setVisibility(View.GONE);
			holder.iv_emotion.setVisibility(View.GONE);
			
			holder.locationContent.setVisibility(View.VISIBLE);
			ApplicationPresenter.displayChatLocationInfoImage(context, item.getExtString(), holder.iv_location);
			
			String mapAddress = item.getMapAddress();
			if(!TextUtils.isEmpty(mapAddress)){
				// The address shown is the part before the first "||" separator, e.g. "Main
				// St||extra" shows "Main St".
				String[] strTmp = mapAddress.split("\\|\\|");
				holder.locationAddress.setText(strTmp[0]+"");
			}
		}else if(item.getMessageType() == 3 || item.getMessageType() == 4){ // 图片或视频
			holder.textContent.setVisibility(View.GONE);
			holder.fileContent.setVisibility(View.GONE);
			holder.infoContent.setVisibility(View.GONE);
			holder.voiceContent.setVisibility(View.GONE);
			holder.locationContent.setVisibility(View.GONE);
			// The play icon and duration are hidden first and shown again only for videos (type
			// 4), because a recycled row may last have shown a video.
			holder.playIcon.setVisibility(View.GONE);
			holder.tvVideoTime.setVisibility(View.GONE);
			holder.iv_emotion.setVisibility(View.GONE);
			
			holder.imageContent.setVisibility(View.VISIBLE);
			if(item.getMessageType() == 3){
				ApplicationPresenter.displayChatImage(context, item.getContent(), holder.iv_content, null);
			}else if(item.getMessageType() == 4){
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.tvVideoTime.setVisibility(View.VISIBLE);
				ApplicationPresenter.displayChatImage(context, item.getVedioThumbUrl(), holder.iv_content, null);
				// Video length in seconds is read from extString and shown as mm:ss, e.g. 125
				// becomes 02:05.
				holder.tvVideoTime.setText(getVideoTimeShow(getVideoSeconds(item.getExtString())));
			}
		}else if(item.getMessageType() == 5){ // 文件
			holder.textContent.setVisibility(View.GONE);
			holder.imageContent.setVisibility(View.GONE);
			holder.voiceContent.setVisibility(View.GONE);
			holder.infoContent.setVisibility(View.GONE);
			holder.locationContent.setVisibility(View.GONE);
			holder.iv_emotion.setVisibility(View.GONE);
			
			holder.fileContent.setVisibility(View.VISIBLE);
			String name = getDispalyName(item);
			name = StringUitls.dealDetailString(holder.textFileName, name, GCApplication.displayWidth - 50);
			holder.textFileName.setText(name);
			// The size in bytes comes from extString; an unparsable value counts as 0 and shows as
			// 0B.
			holder.textFileSize.setText("文件大小  " + getFileSizeShow(getFileSize(item.getExtString())));
		}else if(item.getMessageType() == 15){ // 图文消息
			holder.infoContent.setVisibility(View.VISIBLE);
			holder.imageContent.setVisibility(View.GONE);
			holder.voiceContent.setVisibility(View.GONE);
			holder.textContent.setVisibility(View.GONE);
			holder.locationContent.setVisibility(View.GONE);
			holder.fileContent.setVisibility(View.GONE);
			holder.iv_emotion.setVisibility(View.GONE);
			
			// Info messages pack their fields in extString joined by "!~~~~!": part 0 is the
			// title, part 1 the body, and part 3 a URL passed on to displayInfoImage. Missing
			// parts read as empty.
			String title = getExtString(item.getExtString(),0);
			String body = getExtString(item.getExtString(),1);
			String url = getExtString(item.getExtString(), 3);
			holder.infoTitle.setText(title);
			
			// The picture comes from part 1 of extString2, which is split the same way.
			ApplicationPresenter.displayInfoImage(context, getExtString(item.getExtString2(), 1),holder.infoImageView, url);
			holder.infoBody.setText(body);
		}else if(item.getMessageType() == 20){ // 表情
			holder.textContent.setVisibility(View.GONE);
			holder.imageContent.setVisibility(View.GONE);
			holder.locationContent.setVisibility(View.GONE);
			holder.voiceContent.setVisibility(View.GONE);
			holder.infoContent.setVisibility(View.GONE);
			holder.fileContent.setVisibility(View.GONE);
			
			holder.iv_emotion.setVisibility(View.VISIBLE);
			// Icons whose name contains "gif" go to the GIF loader and all others load as a still
			// image; both use the URL built by EmotionUtil.
			if(item.getEmotionIcon().contains("gif")){
				ApplicationPresenter.displayChatImageGif(context, EmotionUtil.getEmotionUrl(item.getEmotionIcon()),holder.iv_emotion, null);
			}else{
				ApplicationPresenter.displayCommonImage(context, EmotionUtil.getEmotionUrl(item.getEmotionIcon()),holder.iv_emotion);
			}
		}else{
			holder.textContent.setVisibility(View.VISIBLE);
			holder.imageContent.setVisibility(View.GONE);
			holder.locationContent.setVisibility(View.GONE);
			holder.voiceContent.setVisibility(View.GONE);
			holder.infoContent.setVisibility(View.GONE);
			holder.fileContent.setVisibility(View.GONE);
			holder.iv_emotion.setVisibility(View.GONE);
			
			String content = item.getContent();
			// Content that is valid JSON is read as a ReplyModel; anything else is shown as plain
			// text with expression codes turned into spans.
			if(!TextUtils.isEmpty(content) && TextViewLeftProvider.isGoodJson(content)){
				ReplyModel rm = new Gson().fromJson(content, ReplyModel.class);
				// JSON without reply content falls back to the single text view, which renders the
				// whole content string.
				if(TextUtils.isEmpty(rm.getReplayContent())){
					holder.textContent.setVisibility(View.VISIBLE);
					holder.textContent_rl.setVisibility(View.GONE);
					holder.textContent.setText(ExpressionCoding.spanMessage(context,content,0.7f, 0,false,false));
				}else{
					holder.textContent_rl.setVisibility(View.VISIBLE);
					holder.textContent.setVisibility(View.GONE);
					
					// A reply shows the quoted part as "sender:quoted text" above the new message
					// content.
					String replay_top = rm.getFromname() + ":" + rm.getReplayContent();
					holder.textContent_reply_up.setText(ExpressionCoding.spanMessage(context,replay_top,0.7f, 0,false,false));
					holder.textContent_reply.setText(ExpressionCoding.spanMessage(context,rm.getContent(),0.7f, 0,false,false));
				}
			}else{
				holder.textContent.setVisibility(View.VISIBLE);
				holder.textContent_rl.setVisibility(View.GONE);
				holder.textContent.setText(ExpressionCoding.spanMessage(context,content,0.7f, 0,false,false));
			}
		}
		return convertView;
	}
	
	/** 根据发送时间显示时间格式 **/
	private String getSendTimeShow(long sendTime) {
		// Returns "" for 0; otherwise it returns the format that matches how recent the time is,
		// e.g. a time earlier today shows as "9:05". If formatting throws, the stack trace is
		// printed and null is returned.
		String timeshow = null;
		if (sendTime == 0)
			return "";
		try {
			Date date = new Date(sendTime);
			timeshow = DateUtils.isToday(sendTime) ? DATEFORMAT_HM.format(date) :
				DateUtils.isInCurrentYear(sendTime)? DATEFORMAT_MD.format(date) :
					DATEFORMAT_YMD.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeshow;
	}
	
	/**************获取语音时长************/
	public String getVoiceSeconds(String str) {
		// Parses the raw voice length and divides it by 50 with integer division; input that is
		// not an integer gives "0".
		int time=0;
		try {
			time=Integer.parseInt(str);
		} catch (Exception e) {
			return "0";
		}
		time=time/50;
		// A parsed value from 0 to 49, or a negative one, is shown as 1, e.g. "30" gives 30/50 =
		// 0, which is raised to "1".
		if(time<=0)
			time=1;
		return String.valueOf(time);
	}
	
	/*************** 解析文件名 ****************/
	public String getDispalyName(MessageLocationItem item){
		// Gets the file name for a file message; when extString2 is null the message id is used
		// instead.
		if(item.getExtString2() == null)return item.getMessageId();
		// Only the first "!~~~~!"-separated part is read, and only its last "/" segment is kept,
		// e.g. "docs/sub/report.pdf!~~~~!x" gives "report.pdf".
		String[] str = item.getExtString2().split("!~~~~!");
		String text;
		if(str.length > 0 ){
			if(!TextUtils.isEmpty(str[0])){
				text = str[0].split("/")[str[0].split("/").length - 1];
				return text;
			}
		}
		// An empty first part, as from an empty extString2, also falls back to the message id.
		return item.getMessageId();
	}
	
	/**根据index获取ExtString中相应的值**/
	public String getExtString(String extString,int index){
		// Returns the part at index from extString split on "!~~~~!", or "" when extString is null
		// or has too few parts.
		if(extString == null)return "";
		String[] str = extString.split("!~~~~!");
		// String.split drops trailing empty parts, so "a!~~~~!b!~~~~!" has two parts and index 2
		// returns "".
		if(str.length > index){
			return str[index];
		}
		return "";
	}
	
	/*********  获取文件大小  *********/
	protected String getFileSizeShow(long size) {
		// Below 1024 the size is shown in bytes; otherwise it is shown in whole kilobytes with the
		// remainder dropped, e.g. 2560 gives "2KB".
		if(size < 1024){
			return size + "B";
		}else{
			return size/1024 + "KB";
		}
	}
	
	public long getFileSize(String str){
		// Null or unparsable input leaves the size at 0.
		long size = 0l;
		try {
			size = Long.parseLong(str);
		} catch (Exception e) {
		}
		return size;
	}
	
	/*********  解析视频秒数  *********/
	public int getVideoSeconds(String str) {
		// Returns the parsed seconds, or 0 when the string is not an integer.
		int time=0;
		try {
			time=Integer.parseInt(str);
		} catch (Exception e) {
		}
		return time;
	}
	
	/*********  获取视频时长  *********/
	protected String getVideoTimeShow(int time){
		String timeStr = "";
		// Minutes and seconds are each padded to two digits when below 10, and minutes above 99
		// keep all their digits, e.g. 6005 seconds gives "100:05".
		int m = time/60;
		int s = time%60;
		timeStr = (m > 9 ? String.valueOf(m) : ("0" + m)) + 
				":" + (s > 9 ? String.valueOf(s) : ("0" + s));
		return timeStr;
	}
	
}
