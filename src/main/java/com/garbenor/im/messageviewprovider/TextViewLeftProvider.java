/*
 * Renders incoming text chat messages into a bubble that may show a quoted reply header above a
 * body drawn either by a Markdown view or by a plain linkified TextView. onSetViewHolder inflates
 * the content layout and wires the holder's views, and it stores the view's context in mContext,
 * which onUpdateView and the click handlers read later, so it must run before them. onUpdateView
 * decodes optional reply JSON, cuts text at a marker, sets the confirm and read labels, picks the
 * renderer and sizes the reply divider. Link taps share one routing rule: mailto, tel,
 * token-placeholder URLs turned into token events, and other web URLs opened in an in-app web
 * view.
 */
package com.garbenor.im.messageviewprovider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.message_center.ChatActivity;
import com.garbenor.gocom.activity.message_center.ReplyBoardActivity;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.improtocol.GroupApp;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.markdown.MarkdownTextView;

public class TextViewLeftProvider extends CommonViewProvider {
	/**
	 * Set from the holder view in onSetViewHolder and shared by all later bindings and click
	 * handlers; the web-view launches cast it to Activity, so it must come from an Activity-hosted
	 * view.
	 */
	protected Context mContext;
	
	/**
	 * Text size applied to both body views; each onSetViewHolder call reloads it from the
	 * "fontsizes" preference (default 16), so a changed setting takes effect on the next holder
	 * set-up.
	 */
	private int tvSize = 16;
	
	
	public static boolean mMarkDownUsing = false;
	/**
	 * Builds the Markdown view's element listener for one message. Element kind "link" reads its
	 * URL from args[2] and routes it by whether it matches Patterns.WEB_URL; kind "normal" reads
	 * args[0] and routes it by scheme substrings. URLs containing %token% or %smartid% never open
	 * directly: they become token events only when the message has a group app id, and do nothing
	 * otherwise.
	 */
	private MarkdownTextView.OnElementClickListener createOnElementClickListener(final Context context, final XMessage message){
		return  new MarkdownTextView.OnElementClickListener() {
				@Override
				public void onClick(View view, String elementTag, String elementSpan, String[] args) {
					// A set ChatActivity.tagOfNotClick consumes exactly one tap: the flag is
					// cleared and no link is followed.
					if(ChatActivity.tagOfNotClick){
						ChatActivity.tagOfNotClick = false;
						return;
					}
				    if (elementSpan.equals("link")) {
				        String title = args[1];
				        String url = args[2];
				        // A matching web URL without placeholders opens in the in-app web view
				        // with an empty title; any exception in this branch shows a short toast
				        // instead.
				        if (Patterns.WEB_URL.matcher(url).matches()){
				        	try{
					            if(url.contains("%token%") || url.contains("%smartid%")){
					            	if(!TextUtils.isEmpty(message.getGroupAppId())){
					            		// Non-b2g messages send app id, empty string, URL and the
					            		// "viewclick" source as separate event arguments; b2g
					            		// messages wrap the app id and URL (as key) in a GroupApp
					            		// and send a different event code.
					            		if(!"b2g".equals(message.getMessageType())){
					            			AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN,message.getGroupAppId(),"",url,"viewclick");
					            		}else{
					            			GroupApp app = new GroupApp();
					            			app.setmId(message.getGroupAppId());
					            			app.setKey(url);
					            			app.setName("");
					            			AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_APP_TOKEN,app);
					            		}
					            	}
					            }
								else
								{
									NewNetAppWebViewActivity.launch((Activity)mContext, "", url);
								}
								
							}catch(Exception e){
								Toast.makeText(context, "URL地址非法，请查验后再试！", Toast.LENGTH_SHORT).show();
							}
				        }else{
				        	try{
					            if(url.contains("%token%") || url.contains("%smartid%")){
					            	if(!TextUtils.isEmpty(message.getGroupAppId())){
					            		if(!"b2g".equals(message.getMessageType())){
					            			AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN,message.getGroupAppId(),"",url,"viewclick");
					            		}else{
					            			GroupApp app = new GroupApp();
					            			app.setmId(message.getGroupAppId());
					            			app.setKey(url);
					            			app.setName("");
					            			AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_APP_TOKEN,app);
					            		}
					            	}
					            }
								else
								{
									Toast.makeText(context, "URL地址不正确，请查验后再试！", Toast.LENGTH_SHORT).show();
								}
								
							}catch(Exception e){
								Toast.makeText(context, "URL地址不正确，请查验后再试！", Toast.LENGTH_SHORT).show();
							}
				        } 
				    } else if (elementSpan.equals("normal")) {
				        // Tests use contains rather than a prefix and run in this order, so a URL
				        // holding both "mailto:" and "http" takes the mail branch; a URL matching
				        // none of the three does nothing.
				        String url = args[0];
						if (url.contains("mailto:")) {
			                Intent intent = new Intent(Intent.ACTION_SENDTO);
			                intent.setData(Uri.parse(url));
			                mContext.startActivity(intent);
			            } else if (url.contains("tel:")) {
			            	AppUtils.callPhone(mContext, url);
			            } else if(url.contains("http")) {
			            	try{
					            if(url.contains("%token%") || url.contains("%smartid%")){
					            	if(!TextUtils.isEmpty(message.getGroupAppId())){
					            		if(!"b2g".equals(message.getMessageType())){
					            			AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN,message.getGroupAppId(),"",url,"viewclick");
					            		}else{
					            			GroupApp app = new GroupApp();
					            			app.setmId(message.getGroupAppId());
					            			app.setKey(url);
					            			app.setName("");
					            			AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_APP_TOKEN,app);
					            		}
					            	}
					            }
								else
								{
									NewNetAppWebViewActivity.launch((Activity)mContext, "", url);
								}
							}catch(Exception e){
								Toast.makeText(context, "URL地址非法，请查验后再试！", Toast.LENGTH_SHORT).show();
							}
				        }
				    }
				}
	    };
	}
	/**
	 * Passes the shared view click listener to the common provider.
	 */
	public TextViewLeftProvider(
			IMMessageViewProvider.OnViewClickListener onViewClickListener) {
		super(onViewClickListener);
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		// Handles only messages of type 1 that were received, not sent by this user.
		return message.getType() == 1 && !message.isFromSelf();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onSetViewHolder(View view, CommonViewHolder holder) {
		// The base class sets up the common holder views first; the text layout is then built
		// inside its mTextVoiceView container.
		super.onSetViewHolder(view, holder);
		this.mContext = view.getContext();
		TextViewHolder textHolder = (TextViewHolder)holder;
		//这里重新创建内容布局
		View mCurrView = LayoutInflater.from(view.getContext()).inflate(R.layout.message_content_text, null);
		
		textHolder.mReplyRL = ((RelativeLayout)mCurrView.findViewById(R.id.replay_rl));
		textHolder.mReplyName = ((TextView)mCurrView.findViewById(R.id.replay_name));
		textHolder.mReplyContent = ((TextView)mCurrView.findViewById(R.id.replay_content));
		textHolder.mReplyLine = ((View)mCurrView.findViewById(R.id.replay_line));
		textHolder.mReplyInto = ((ImageView)mCurrView.findViewById(R.id.replay_into));
		
		// Grey tones and the left-pointing arrow give the reply header the styling of a received
		// bubble.
		textHolder.mReplyName.setTextColor(Color.parseColor("#999999"));
		textHolder.mReplyContent.setTextColor(Color.parseColor("#999999"));
		// Reply text is capped at screen width minus 142dp, slightly narrower than the body's
		// 130dp margin, e.g. a 1080px screen at density 3 gives 1080 - 426 = 654px.
		textHolder.mReplyContent.setMaxWidth(XApplication.getScreenWidth() - SystemUtils.dipToPixel(mContext, 142));
		textHolder.mReplyLine.setBackgroundColor(Color.parseColor("#EAEAEA"));
		textHolder.mReplyInto.setImageResource(R.drawable.selector_returninto_left);
		
		textHolder.mLayout = (LinearLayout)mCurrView.findViewById(R.id.textViewlayout);
		textHolder.mTextView = (MarkdownTextView)mCurrView.findViewById(R.id.textView);
		textHolder.mTextViewNormal = (TextView)mCurrView.findViewById(R.id.textView_normal);
		textHolder.infoFrom = (TextView) mCurrView.findViewById(R.id.from);
		textHolder.line = (View) mCurrView.findViewById(R.id.line);
		// The Markdown view starts non-clickable; its links are handled through the element
		// listener set in onUpdateView.
		textHolder.mTextView.setClickable(false);

		textHolder.mTextView.setMaxWidth(XApplication.getScreenWidth() - SystemUtils.dipToPixel(mContext, 130));
		textHolder.mTextViewNormal.setMovementMethod(LinkMovementMethod.getInstance());
		// The link movement makes the body take the long press: it opens the message's menu, as the bubble does.
		textHolder.mTextViewNormal.setOnLongClickListener(this);
		textHolder.mTextViewNormal.setClickable(false);
		textHolder.mTextViewNormal.setMaxWidth(XApplication.getScreenWidth() - SystemUtils.dipToPixel(mContext, 130));
		// Hides the base content view so the text layout added below is the only visible body.
		holder.mContentView.setVisibility(View.GONE);
		
		holder.mTextVoiceView.setVisibility(View.VISIBLE);
		// The container is emptied before adding so a re-set holder shows exactly one inflated
		// text layout; an exception from addView is only logged, leaving the container empty.
		textHolder.mTextVoiceView.removeAllViews();
		textHolder.mTextVoiceView.removeAllViewsInLayout();
		try
		{
			textHolder.mTextVoiceView.addView(mCurrView);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// The stored preference value is cast to Integer; setTextSize with a bare number uses sp
		// units.
		tvSize = (Integer)SharedPreferenceManager.getSPValue(null,"fontsizes",16);
		textHolder.mTextView.setTextSize(tvSize);
		textHolder.mTextViewNormal.setTextSize(tvSize);
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new TextViewHolder();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onUpdateView(CommonViewHolder holder, final XMessage message) {
		// Binds one message: the rest of this method relies on mContext and the holder views set
		// in onSetViewHolder.
		final TextViewHolder textHolder = (TextViewHolder)holder;
		// An empty scene type or "msg" hides the source label and its divider; any other value is
		// shown as the "from" string followed by the scene type in 【】 brackets.
		if (TextUtils.isEmpty(message.getSceneType()) || "msg".equals(message.getSceneType())) {
			textHolder.infoFrom.setVisibility(View.GONE);
			textHolder.line.setVisibility(View.GONE);
		} else {
			textHolder.infoFrom.setVisibility(View.VISIBLE);
			textHolder.line.setVisibility(View.VISIBLE);
			textHolder.infoFrom.setText(textHolder.infoFrom.getContext().getString(R.string.from)+"【"+message.getSceneType()+"】");
		}
		
		String content = message.getContent();
		// Content that parses as a ReplyModel is treated as a reply: its content field becomes the
		// body and its other fields fill the quoted header.
		if(!TextUtils.isEmpty(content) && isGoodJson(content)){
			Gson gson = new Gson();
			ReplyModel obj = gson.fromJson(content, ReplyModel.class);
			if(obj != null){
				content = obj.getContent();
			}else
			{
				content = null;
			}
			
			// A non-empty count shows as "#" plus the count, e.g. count "3" becomes "#3".
			if(!TextUtils.isEmpty(obj.getCount()))
			{
				textHolder.reply_num_text.setVisibility(View.VISIBLE);
				textHolder.reply_num_text.setText("#" +obj.getCount());
			}
			else
			{
				textHolder.reply_num_text.setVisibility(View.GONE);
			}
			
			// When the parsed model has no content, the raw message text is shown as the body and
			// the reply header is hidden.
			if(content == null)
			{
				content = message.getContent();
				textHolder.mReplyRL.setVisibility(View.GONE);
			}
			else
			{
				textHolder.mReplyRL.setVisibility(View.VISIBLE);
				textHolder.mReplyName.setText(obj.getFromname()+":");
				String replyContent = obj.getReplayContent();
				// Quoted text is cut at the first "!*~*!", e.g. "see you!*~*!extra" shows "see
				// you"; the same cut is applied to the body below.
				if(!TextUtils.isEmpty(replyContent) && replyContent.contains("!*~*!"))
				{
					replyContent = replyContent.substring(0, replyContent.indexOf("!*~*!"));
				}
				if(message.isFromSelf())
				{
					textHolder.mReplyContent.setLinkTextColor(Color.parseColor("#CFEDFF"));
				}
				else
				{
					textHolder.mReplyContent.setLinkTextColor(Color.parseColor("#999999"));
				}
				
				// Expression codes in the quoted text are turned into spans, then linkified with
				// the same tap routing as the body.
				SpannableStringBuilder spann = ExpressionCoding.spanMessage(textHolder.mTextViewNormal.getContext(), 
						replyContent, 0.7f,0,false,false);
				textHolder.mReplyContent.setText(getClickableHtml(mContext, 
						spann,
						textHolder.mReplyContent,message));
				
			}
		
		}else{
			// Plain-text messages reset both reply views, which matters because holders are reused
			// across messages.
			textHolder.mReplyRL.setVisibility(View.GONE);
			textHolder.reply_num_text.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(content) && content.contains("!*~*!"))
		{
			content = content.substring(0, content.indexOf("!*~*!"));
		}
		// isConfirmMessage returns a string, so only the exact value "true" shows the confirm
		// label; the sender sees one fixed text, a receiver sees either confirmed (grey) or a
		// prompt to confirm (blue).
		if("true".equals(message.isConfirmMessage())) {
			textHolder.mConfirmText.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_text));
			textHolder.mConfirmText.setVisibility(View.VISIBLE);
			if(message.isFromSelf()) textHolder.mConfirmText.setText(R.string.confirm_ok);
			else {
			    if ("true".equals(message.isMessageConfirmed())) {
			        textHolder.mConfirmText.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.hint_black));
			        textHolder.mConfirmText.setText(R.string.msg_confirmed);
                } else {
                    textHolder.mConfirmText.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_text));
                    textHolder.mConfirmText.setText(R.string.confirm_sure);
                }

			    
			}
		} else textHolder.mConfirmText.setVisibility(View.GONE);
		boolean isOpenRead =GCApplication.getInstance().isReadStatusOpen();
		//是否开通已读未读功能
		if(isOpenRead&&message.getFromType() == 1)
		{
			if(message.isFromSelf())
			{
				textHolder.read_status_text.setVisibility(View.VISIBLE);
				//设置是否已读未读
				if(!TextUtils.isEmpty(message.getSeqId()))
				{
					try
					{
						// A message counts as read when the last read sequence id stored for its
						// session is at least its own, e.g. stored 50 and seqId 42 give the read
						// label; a non-numeric seqId is caught and logged, leaving the label text
						// unchanged.
						long seqId = Long.parseLong(message.getSeqId());
						SharedPreferencesUtils spUtils=SharedPreferencesUtils.getInstance();
						long lastReadId = spUtils.getLastReadSeqId(message.getSid());
						if(lastReadId >= seqId)
						{
							textHolder.read_status_text.setText("已读");
							textHolder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.hint_black));
						}
						else
						{
							textHolder.read_status_text.setText("未读");
							textHolder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_text));
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}

			}
			else
			{
				textHolder.read_status_text.setVisibility(View.GONE);
			}
		}
		else
		{
			textHolder.read_status_text.setVisibility(View.GONE);
		}


		// Sent messages use white text and links, received ones black; link colours are set again
		// in each branch below for the view actually shown.
		if(message.isFromSelf())
		{
			textHolder.mTextView.setTextColor(Color.WHITE);
			textHolder.mTextView.setLinkTextColor(Color.WHITE);        
		}
		else
		{
			textHolder.mTextView.setTextColor(Color.BLACK);
			textHolder.mTextView.setLinkTextColor(Color.BLACK);
		}
		//含链接标记的b2g/b2p消息使用Markdown控件显示
		boolean markDownUsing;
		// Markdown rendering is chosen only when the body contains "](" and the message type is
		// b2g or b2p; every other text goes to the plain TextView.
		if (!TextUtils.isEmpty(content) && content.contains("](")) {
			if(("b2g".equals(message.getMessageType()) || "b2p".equals(message.getMessageType()))) {
				markDownUsing = true;
				content = analysisUrlTitle(content);
			} else {
				markDownUsing = false;
			}
        } else {
			markDownUsing = false;
		}
		if(markDownUsing){
			textHolder.mTextView.setVisibility(View.VISIBLE);
			textHolder.mTextViewNormal.setVisibility(View.GONE);
			// A fresh listener is attached on every bind so taps route with the current message,
			// not one from an earlier use of this holder.
			textHolder.mTextView.setOnElementClickListener(createOnElementClickListener(textHolder.mTextView.getContext(), message));
			if(message.isFromSelf())
			{
				textHolder.mTextView.setLinkTextColor(Color.WHITE);
			}else{
				textHolder.mTextView.setLinkTextColor(Color.BLACK);

			}
			textHolder.mTextView.setText(getClickableForMackDown(ExpressionCoding.spanMessage(textHolder.mTextViewNormal.getContext(), 
					content,0.7f,0,false,false), textHolder.mTextView, message));
		}else{
			textHolder.mTextView.setVisibility(View.GONE);
			textHolder.mTextViewNormal.setVisibility(View.VISIBLE);
			// The message is stored as the view's tag so the long-press handler registered in
			// onSetViewHolder can find the bound message.
			textHolder.mTextViewNormal.setTag(message);
			if(message.isFromSelf())
			{
				textHolder.mTextViewNormal.setLinkTextColor(Color.WHITE);
			}
			else
			{
				textHolder.mTextViewNormal.setLinkTextColor(Color.BLACK);
			}
			SpannableStringBuilder spann = ExpressionCoding.spanMessage(textHolder.mTextViewNormal.getContext(), 
					content, 0.7f,0,false,false);
			textHolder.mTextViewNormal.setText(getClickableHtml(mContext, 
					spann,
					textHolder.mTextViewNormal,message));
		}
		
		
		//动态修改线长度
		int lineLenReply = measureWidthForView(textHolder.mReplyContent);
		// The divider spans the widest of the reply name, reply text and visible body, each
		// measured at its natural unconstrained width.
		int lineLenReplyName = measureWidthForView(textHolder.mReplyName);
		lineLenReply = lineLenReplyName > lineLenReply ? lineLenReplyName : lineLenReply;
		int lineLenContent = (textHolder.mTextView.getVisibility() == View.VISIBLE) ? measureWidthForView(textHolder.mTextView) : measureWidthForView(textHolder.mTextViewNormal);
		int lineLen = lineLenReply > lineLenContent ? lineLenReply : lineLenContent;
		// The divider is 1dp tall, placed under the reply text with an 8dp gap.
		RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(lineLen,CommonUtils.dip2px(mContext, 1));
		lineLp.addRule(RelativeLayout.BELOW, R.id.replay_content);
		lineLp.topMargin = CommonUtils.dip2px(mContext, 8);
		textHolder.mReplyLine.setLayoutParams(lineLp);
		RelativeLayout.LayoutParams intoLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The arrow sits 15dp in from the divider's right end, e.g. lineLen 300px at density 2
		// gives a left margin of 300 - 30 = 270px; a divider shorter than 15dp puts it at 0.
		lineLen = lineLen - CommonUtils.dip2px(mContext, 15);
		intoLp.leftMargin = lineLen > 0 ? lineLen : 0;
		intoLp.topMargin = CommonUtils.dip2px(mContext, 6);
		textHolder.mReplyInto.setLayoutParams(intoLp);
		
		
		// Tapping the reply header opens the reply board for this message's thread.
		textHolder.mReplyRL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In a group chat the tap is ignored unless the group id is present in
				// GCIMSystem.mMapCacheGroupId.
				if(!TextUtils.isEmpty(message.getGroupId())){
					if (!GCIMSystem.mMapCacheGroupId.containsKey(message.getGroupId())) {
						return;
					}
				}
				Intent intent = new Intent(mContext,ReplyBoardActivity.class);
				// The content is parsed again here, as the handler runs later than the bind and
				// keeps only the message; the root id comes from that parsed model.
				String content = message.getContent();
				ReplyModel obj = null;
				if(!TextUtils.isEmpty(content) && isGoodJson(content)){
					Gson gson = new Gson();
					obj = gson.fromJson(content, ReplyModel.class);
					
				}
				
				intent.putExtra("rootid",obj.getRootid());
				intent.putExtra("sender",message.getUserId());
				intent.putExtra("sendername",message.getUserName());
				intent.putExtra("guid", message.getGroupId());
				intent.putExtra("guidname",message.getGroupName());
				intent.putExtra("sid",message.getSid());
				mContext.startActivity(intent);
			}
		});

		// Asks for a new layout pass after the text, visibility and divider params changed above.
		textHolder.mTextView.requestLayout();
	}
	/**
	 * Measures with an UNSPECIFIED spec so the result is the width the view wants for its current
	 * text, not the width its parent would allow.
	 */
	private int measureWidthForView(View view){
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		view.measure(width, width);  
		return view.getMeasuredWidth();
	}
	
	/**
	 * Returns true only for non-empty text containing "{" that Gson turns into a ReplyModel
	 * without throwing; parse errors make it false.
	 */
	public static boolean isGoodJson(String json) {
		
		if(TextUtils.isEmpty(json) || !json.contains("{"))
		{
			return false;
		}
		
		Gson gson = new Gson();
		try {
			gson.fromJson(json, ReplyModel.class);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Extra views of the text layout, filled in onSetViewHolder from message_content_text.
	 */
	protected static class TextViewHolder extends CommonViewHolder {
		/**
		 * Body view used for Markdown link messages; only one of it and mTextViewNormal is visible
		 * at a time.
		 */
		public MarkdownTextView mTextView;
		public TextView mTextViewNormal;
		public LinearLayout mLayout;
		public TextView infoFrom;
		public View line;
		public RelativeLayout mReplyRL;
		public TextView mReplyName;
		public TextView mReplyContent;
		public View mReplyLine;
		public ImageView mReplyInto;
	}
	private CharSequence getUrlContent(String content,TextViewHolder textHolder,XMessage message){
		CharSequence sch = null;
		try{
			if((content.contains("http://") || content.contains("https://")) && content.contains("smartid")){
				if(content.contains("](")){
					String[] contents = content.split("]");
					if(contents.length>1){
						String title = contents[0].substring(1);
						String url = contents[1].substring(1,contents[1].length()-1);
						sch = getClickableHtml2(mContext,
								ExpressionCoding.spanMessage(textHolder.mTextViewNormal.getContext(), 
										title, 0.7f,0,false,false),url,message);
						textHolder.mTextViewNormal.setMovementMethod(LinkMovementMethod.getInstance());
					}else{
						sch = getClickableHtml(mContext,ExpressionCoding.spanMessage(textHolder.mTextViewNormal.getContext(), 
								content, 0.7f,0,false,false),textHolder.mTextViewNormal,message);
					}
				}else{
					sch = getClickableHtml(mContext,
							ExpressionCoding.spanMessage(textHolder.mTextViewNormal.getContext(), 
									content, 0.7f,0,false,false),textHolder.mTextViewNormal,message);
				}
			}else{
				sch = getClickableHtml(mContext,
						ExpressionCoding.spanMessage(textHolder.mTextViewNormal.getContext(), 
								content, 0.7f,0,false,false),textHolder.mTextViewNormal,message);
			}
		}catch(Exception e){
			e.printStackTrace();
			sch = getClickableHtml(mContext,ExpressionCoding.spanMessage(textHolder.mTextViewNormal.getContext(), 
					content, 0.7f,0,false,false),textHolder.mTextViewNormal,message);
		}
		return sch;
		
	}
	
	private String analysisUrlTitle(String url){
		if(url.contains("](")){
			//[title](www.example.com)
			String urlHeader = "http://";
			url = url.replace("](", "]("+urlHeader);
			if(url.contains("](http://http://")){
				url = url.replace("](http://http://", "](http://");
			}
			if(url.contains("](http://https://")){
				url = url.replace("](http://https://", "](https://");
			}
		}
		return url;
	}
	

	
	/**
	 * Adds a ClickableSpan over the range of each URLSpan already in the text, leaving the
	 * URLSpans in place, and returns the same builder it was given. Routing matches the other link
	 * handlers, but this one does not check ChatActivity.tagOfNotClick and always reads the
	 * message's group app id.
	 */
	private  CharSequence getClickableForMackDown(SpannableStringBuilder spanned, TextView tv,final XMessage message) {  
		    tv.setText(spanned);
	        URLSpan[] urls = spanned.getSpans(0, spanned.length(), URLSpan.class);  
	        for (int i = 0; i < urls.length; i++) {
	        	final URLSpan span = urls[i];  
	        	int start = spanned.getSpanStart(span);  
	        	int end = spanned.getSpanEnd(span);  
	        	spanned.setSpan(new ClickableSpan() {
	        		@Override
	        		public void onClick(View widget) {
	        			String url = span.getURL();
	        			if (url.contains("mailto:")) {
	        				Intent intent = new Intent(Intent.ACTION_SENDTO);
	        				intent.setData(Uri.parse(url));
	        				mContext.startActivity(intent);
	        			} else if (url.contains("tel:")) {
	        				AppUtils.callPhone(mContext, url);
	        			} else if(url.contains("http")) {
	        				try{
					            if(url.contains("%token%") || url.contains("%smartid%")){
					            	if(!TextUtils.isEmpty(message.getGroupAppId())){
					            		if(!"b2g".equals(message.getMessageType())){
					            			AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN,message.getGroupAppId(),"",url,"viewclick");
					            		}else{
					            			GroupApp app = new GroupApp();
					            			app.setmId(message.getGroupAppId());
					            			app.setKey(url);
					            			app.setName("");
					            			AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_APP_TOKEN,app);
					            		}
					            	}
					            }
								else
								{
									NewNetAppWebViewActivity.launch((Activity)mContext, "", url);
								}
							}catch(Exception e){
								Toast.makeText(mContext, "URL地址非法，请查验后再试！", Toast.LENGTH_SHORT).show();
							}
	        			}
	        		}
	        	}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	        }
	        return spanned;  
	}  
	
	/**
	 * Copies the text, lets Linkify mark web, email, phone and map text (15 is the bitmask of all
	 * four kinds), then replaces each URLSpan with a ClickableSpan over the same range. Removing
	 * the URLSpan stops the default open-in-browser action, so every tap goes through the routing
	 * below. A null message skips the token route.
	 */
	public static CharSequence getClickableHtml(final Context context,SpannableStringBuilder spanned,TextView tv,final XMessage message) {  
	        
		SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
		Linkify.addLinks(builder, 15);
		URLSpan[] urls = builder.getSpans(0, builder.length(), URLSpan.class);  
	        for (int i = 0; i < urls.length; i++) {
	        	final URLSpan span = urls[i];  
	        	int start = builder.getSpanStart(span);  
	        	int end = builder.getSpanEnd(span);  
	        	builder.removeSpan(span);
	        	builder.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						if(ChatActivity.tagOfNotClick){
							ChatActivity.tagOfNotClick = false;
							return;
						}
						String url = span.getURL();
						if (url.contains("mailto:")) {
							Intent intent = new Intent(Intent.ACTION_SENDTO);
							intent.setData(Uri.parse(url));
							context.startActivity(intent);
						} else if (url.contains("tel:")) {
							AppUtils.callPhone(context, url);
						} else if(url.contains("http")) {
							try{
								if(url.contains("%token%") || url.contains("%smartid%")){
									if(message != null && !TextUtils.isEmpty(message.getGroupAppId())){
										if(!"b2g".equals(message.getMessageType())){
											AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN,message.getGroupAppId(),"",url,"viewclick");
										}else{
											GroupApp app = new GroupApp();
											app.setmId(message.getGroupAppId());
											app.setKey(url);
											app.setName("");
											AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_APP_TOKEN,app);
										}
									}
								}
								else
								{
									NewNetAppWebViewActivity.launch((Activity)context, "", url);
								}
							}catch(Exception e){
								Toast.makeText(context, "URL地址非法，请查验后再试！", Toast.LENGTH_SHORT).show();
							}
						}
					}

				
				}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	        }
	        return builder;  
	}
	
	/**
	 * Makes the whole text, from 0 to its length, one tap target that routes the given url rather
	 * than any URL found in the text. Linkify still runs first, so addresses inside the title keep
	 * their own URLSpans within this span.
	 */
	public static CharSequence getClickableHtml2(final Context context,SpannableStringBuilder spanned,final String url,final XMessage message) {  
        
		SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
		Linkify.addLinks(builder, 15);
		int end = builder.toString().length(); 
		builder.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				if(ChatActivity.tagOfNotClick){
					ChatActivity.tagOfNotClick = false;
					return;
				}
				if (url.contains("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} else if (url.contains("tel:")) {
					AppUtils.callPhone(context, url);
				} else if(url.contains("http")) {
					try{
						if(url.contains("%token%") || url.contains("%smartid%")){
							if(message != null && !TextUtils.isEmpty(message.getGroupAppId())){
								if(!"b2g".equals(message.getMessageType())){
									AndroidEventManager.getInstance().pushEvent(EventCode.MENU_EVENT_GETTOKEN,message.getGroupAppId(),"",url,"viewclick");
								}else{
									GroupApp app = new GroupApp();
									app.setmId(message.getGroupAppId());
									app.setKey(url);
									app.setName("");
									AndroidEventManager.getInstance().pushEvent(EventCode.GET_GROUP_APP_TOKEN,app);
								}
							}
						}
						else
						{
							NewNetAppWebViewActivity.launch((Activity)context, "", url);
						}
					}catch(Exception e){
						Toast.makeText(context, "URL地址非法，请查验后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}


		}, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return builder;  
	}

}
