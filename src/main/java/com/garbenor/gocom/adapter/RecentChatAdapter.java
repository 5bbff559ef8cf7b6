package com.garbenor.gocom.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.google.gson.Gson;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.LocalAvatar;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.garbenor.im.messageviewprovider.TextViewLeftProvider;
import com.garbenor.utils.BitmapUtil;
import com.garbenor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds one row of the recent-chat list: avatar, name, time, unread badge, status icons and a
 * one-line message preview cleaned of internal markers.
 */
public class RecentChatAdapter extends SetBaseAdapter<RecentChat>{
	
	/**
	 * The three formats are shared statics, so they are only used from getView on the UI thread;
	 * SimpleDateFormat keeps mutable state between calls.
	 */
	private static final  SimpleDateFormat DATEFORMAT_HM = new SimpleDateFormat("H:mm",Locale.getDefault());
	private static final  SimpleDateFormat DATEFORMAT_MD = new SimpleDateFormat("M月d日",Locale.getDefault());
	private static final  SimpleDateFormat DATEFORMAT_YMD = new SimpleDateFormat("y年M月d日",Locale.getDefault());
	
	private Context mContext;
	
	/**
	 * Working buffer for the preview text; it is overwritten for every row, so it carries nothing
	 * between rows.
	 */
	private String content = "";
	
	public RecentChatAdapter(Context context) {
		mContext = context;
	}

	@Override
	@TargetApi(21)
	public View getView(int position, View convertView, ViewGroup parent) {
	    
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_recentchat,null);
			holder = new ViewHolder();
			holder.mImageViewShowState = (ImageView)view.findViewById(R.id.iv_ifShowMedia);
			holder.mImageViewAvatar = (ImageView)view.findViewById(R.id.ivAvatar);
			holder.mTextViewName = (TextView)view.findViewById(R.id.tvName);
			holder.mTextViewTime = (TextView)view.findViewById(R.id.tvTime);
			holder.mTextViewMessage = (TextView)view.findViewById(R.id.tvMessage);
			holder.mTextViewUnreadMessageCount = (TextView)view.findViewById(R.id.tvNumber);
			holder.mRecentchatTrigle = (ImageView)view.findViewById(R.id.recentchat_trigle);

            holder.big_tv = (TextView) view.findViewById(R.id.big_tv);
            holder.supplier_tv = (TextView) view.findViewById(R.id.supplier_tv);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
        // A null item still gets a recycled row back, but none of its fields are reset below, so
        // it shows whatever the previous chat left there.
        final RecentChat chat = (RecentChat) getItem(position);
        int unreadCount = 0;
        if (chat != null) {
            unreadCount = chat.getUnreadMessageCount();
        }
        if (unreadCount > 0) {
            holder.mTextViewUnreadMessageCount.setVisibility(View.VISIBLE);
            holder.mTextViewUnreadMessageCount.setText(String.valueOf(unreadCount));
            // Counts above 99 are capped in the badge, e.g. 150 shows "99+".
            if (unreadCount > 99) {
                holder.mTextViewUnreadMessageCount.setText("99+");
            }
        } else {
            holder.mTextViewUnreadMessageCount.setVisibility(View.INVISIBLE);
        }
        if (chat != null) {
        	String name = chat.getName();
        	// When the stored name is just the id for activity type 1, the display name is looked
        	// up instead.
        	if(chat.getId().equals(name) && chat.getActivityType() == 1)
        	{
        		name = GCUserBaseInfoProvider.getInstance().loadUserName(chat.getId());
        	}
			
			AvatarHttpPresenter ahp = new AvatarHttpPresenter();

            if (chat.isLocalAvatar()) {
            	holder.mImageViewAvatar.setImageBitmap(BitmapUtil.toRoundRectBitmap(((BitmapDrawable)mContext.getResources().getDrawable(LocalAvatar.getLocalAvatarResId(chat.getLocalAvatar()))).getBitmap()));
			} else {
				if (chat.getActivityType() == 10) {
					ahp.displayAvatarWithRefreshChannel(mContext,
							chat.getId(), holder.mImageViewAvatar, false);
				} else if(chat.getActivityType() == 8)
				{
				    ahp.displayAvatarWithRefreshBiz(mContext, chat.getId(), holder.mImageViewAvatar, false);
				} else if(chat.getActivityType() == 2) {
					ahp.displayAvatarWithRefreshGroup(mContext,
							chat.getId(), holder.mImageViewAvatar, false);
				} else if (chat.getActivityType() == 11) {
					ahp.displayAvatarWithRefreshChannelFold(mContext, holder.mImageViewAvatar, false);
				} else if (chat.getActivityType() == 12) {
					ahp.displayAvatarWithRefreshSystemNotifyFold(mContext, holder.mImageViewAvatar, false);
				} else {
                    ahp.displayAvatarWithRefresh(mContext, chat.getId(), name,null, holder.mImageViewAvatar, false);
                }
			}

			if ("audio".equals(chat.getStateType())) {
				holder.mImageViewShowState.setVisibility(View.VISIBLE);
				holder.mImageViewShowState.setBackgroundResource(R.drawable.zhuye_icon_yuyin_bucanyu);
			}else if ("video".equals(chat.getStateType())) {
				holder.mImageViewShowState.setVisibility(View.VISIBLE);
				holder.mImageViewShowState.setBackgroundResource(R.drawable.zhuye_icon_shipin_bucanyu);
			}else if ("inaudio".equals(chat.getStateType())) {
				holder.mImageViewShowState.setVisibility(View.VISIBLE);
				holder.mImageViewShowState.setBackgroundResource(R.drawable.zhuye_icon_yuyin_canyu);
			}else if ("invideo".equals(chat.getStateType())) {
				holder.mImageViewShowState.setVisibility(View.VISIBLE);
				holder.mImageViewShowState.setBackgroundResource(R.drawable.zhuye_icon_shipin_canyu);
			}else {
				holder.mImageViewShowState.setVisibility(View.GONE);
			}
			
			if (chat.isTop()) {
                if (chat.getActivityType() == 1
                        || chat.getActivityType() == 2
                        || chat.getActivityType() == 10) {
                    view.setBackgroundResource(R.drawable.selector_lv_item);
                    holder.mRecentchatTrigle.setVisibility(View.VISIBLE);
                } else {
                    view.setBackgroundResource(R.drawable.selector_lv_item);
                    holder.mRecentchatTrigle.setVisibility(View.GONE);
                    // Pinned chats of any type other than 1, 2 or 10 raise this event on every
                    // bind, so scrolling fires it repeatedly.
                    AndroidEventManager.getInstance().pushEvent(EventCode.DB_TopRecentChatChanged);
                }
            } else {
                view.setBackgroundResource(R.drawable.selector_lv_item);
                holder.mRecentchatTrigle.setVisibility(View.GONE);
            }
			
			holder.mTextViewName.setText(name);
			holder.mTextViewTime.setText(getSendTimeShow(chat.getTime()));

			if(!TextUtils.isEmpty(chat.getIsBig()) && chat.getIsBig().equals("1"))
				holder.big_tv.setVisibility(View.VISIBLE);
			else
				holder.big_tv.setVisibility(View.GONE);

            if (GCApplication.isSupplier()) {
                holder.supplier_tv.setVisibility(View.GONE);
            } else
            {
                if(chat.isSupplier())
                    holder.supplier_tv.setVisibility(View.VISIBLE);
                else
                    holder.supplier_tv.setVisibility(View.GONE);
            }
			
			content = chat.getContent();
			if(content==null) {
                content = "";
            }
			// Strips the marker before any prefix or JSON check, since it would otherwise stop
			// startsWith and indexOf from matching.
			content = content.replace("!-----!", "");
            String confirmMessageNotify = GCApplication.getApp().getResources().getString(R.string.confirm_message_notify);
            boolean needRemoveConfirmMessageNotify = false;

            // The confirm prefix is removed before JSON parsing and added back afterwards, so
            // "[确认消息]{...}" still parses as JSON.
            if(content.startsWith("[确认消息]"))
            {
                content = content.replace("[确认消息]", "");
                needRemoveConfirmMessageNotify = true;
            }
            String preContent = "";
            String json = content;
            // Handles "sender:{json}": only for group chats (type 2) is the "sender:" part kept as
            // preContent; the JSON is cut from the first "{". Content that already starts with "{"
            // is used whole.
            if (json.indexOf("{") != 0 && json.contains(":{")) {
                if (chat.getActivityType() == 2) {
                    preContent = content.substring(0,content.indexOf(":") + 1);
                }
                json = content.substring(content.indexOf("{"));
            }
            if (!TextUtils.isEmpty(json) && TextViewLeftProvider.isGoodJson(json)) {
                Gson gson = new Gson();
                ReplyModel replyModel = gson
                        .fromJson(json, ReplyModel.class);
                // If the parsed model has no content, the raw JSON is shown rather than an empty
                // preview.
                if (replyModel != null) {
                    content = replyModel.getContent();
                    if (!TextUtils.isEmpty(preContent)) {
                        if (!TextUtils.isEmpty(content)) {
                            content = preContent + content;
                        } else {
                            content = preContent + json;
                        }
                    } else {
                        if (TextUtils.isEmpty(content)) {
                            content = json;
                        }
                    }
                } else {
                    content = json;
                }
            }
            if(needRemoveConfirmMessageNotify)
            {
                if(!content.startsWith("[确认消息]"))
                    content = "[确认消息]"+content;
            }
			if(chat.getActivityType() == 2)
			{
			    String at_msg = GCApplication.getApp().getResources().getString(R.string.somebody_at_me);
				if (content != null && content.contains(":")) {
					// Split limit 2 keeps any further colons in the message body, e.g. "a:b:c"
					// gives ["a", "b:c"], so the loop below only ever appends one part.
					String[] chatKey = content.split(":", 2);
					// When the sender is the local user, that raw id is replaced by its loaded
					// user name everywhere in the preview.
					if (chatKey[0].equals(GCApplication.getLocalUser())) {
						content = content.replace(
								GCApplication.getLocalUser(),
								GCUserBaseInfoProvider.getInstance().loadUserName(
										GCApplication.getLocalUser()));
					}else if (chatKey.length>1 && chatKey[1].contains(chatKey[0].replace("[确认消息]", "")) && !chatKey[1].contains("@")) {
						StringBuffer str = new StringBuffer();
						for (int i = 1; i < chatKey.length; i++) {
							str.append(chatKey[i]);
						}
						content = str.toString();
						if(!content.contains("撤回了一条消息"))
							content = chatKey[0] + ":" + content;
						else
							content = chatKey[0] + ":"  + "撤回了一条消息";
						if(needRemoveConfirmMessageNotify)
						    content = "[确认消息]"+content;
					}else if (chatKey.length>1 && chatKey[0].equals(GCUserBaseInfoProvider.getInstance().loadUserName(GCApplication.getLocalUser()))) {
                        if(mContext.getResources().getString(R.string.you_revoke_message).equals(chatKey[1]))
                        {
                            String revoke_message_tip = mContext.getResources().getString(R.string.revoke_message_tip);
                            if(!needRemoveConfirmMessageNotify)
                                content = chatKey[0] + ":" + revoke_message_tip;
                            else
                                content = "[确认消息]" + chatKey[0] + ":" + revoke_message_tip;
                        }
                    }
					else if (chatKey.length>1 && ((at_msg+chatKey[1]).contains(chatKey[0]))) {
					    if(!chatKey[1].contains("撤回了一条消息"))
					    {
					        if(chatKey[0].contains(at_msg))
                                chatKey[0] = chatKey[0].replace(at_msg,"");
                            chatKey[1] = chatKey[0] + ":" + chatKey[1];
                        }
					    content = at_msg+chatKey[1];
                    }
				}
				// The group-headline tag is added only when there is no draft, the preview is not
				// already an at-me or confirm notice, and the top message id is newer than the one
				// stored for this jid. parseLong throws if the stored id is not numeric.
				if (!TextUtils.isEmpty(content)
						&& TextUtils.isEmpty(chat.getDraftText())
						&& !content.startsWith(at_msg)
						&& !content.startsWith(confirmMessageNotify)
						&& !TextUtils.isEmpty(chat.getTopMsgId())) {
					String jid = chat.getId();
					if(Long.parseLong(chat.getTopMsgId())>SharedPreferencesUtils.getInstance().getTopMessageId(jid)){
						content=content.replace(content, "[群头条]"+content);
					}
				}else if(TextUtils.isEmpty(content) && !TextUtils.isEmpty(chat.getTopMsgId())){
					String jid = chat.getId();
					if(Long.parseLong(chat.getTopMsgId())>SharedPreferencesUtils.getInstance().getTopMessageId(jid)){
						content = "[群头条]";
					}
				}
			}
            String at_msg = GCApplication.getApp().getResources().getString(R.string.somebody_at_me);
			// With a draft, the draft replaces the preview unless the content already holds the
			// draft marker; in that case only the competing prefix is dropped.
			if(!TextUtils.isEmpty(chat.getDraftText()) && !TextUtils.isEmpty(content))
			{
			    if(content.startsWith(confirmMessageNotify)) {
                    if (content.contains("!~~~~!_draft"))
                        content = content.replace("!~~~~!_draft", "");
                }else if (content.startsWith(at_msg)) {
					if(!content.contains("!~~~~!_draft"))
						content = chat.getDraftText();
					else
						content = content.replace(at_msg, "");
				}else if(content.contains("[群头条]"))
				{
					if(!content.contains("!~~~~!_draft"))
						content = chat.getDraftText();
					else
						content = content.replace("[群头条]", "");
				}
				else {
					if(!content.contains("!~~~~!_draft"))
						content = chat.getDraftText();
				}
			}
			if(!TextUtils.isEmpty(content) && content.contains("!~~~~!_draft"))
			{
				content = content.replace("!~~~~!_draft", "[草稿]");
			}
			// Everything from this marker on is cut from the preview.
			if (!TextUtils.isEmpty(content) &&content.contains("!*~*!")) {
				content = content.substring(0,content.indexOf("!*~*!"));
			}
			// One-to-one at-me previews are set as plain text, without expression spans.
			if(((chat.getActivityType() == 1)
                    && !TextUtils.isEmpty(content) && content.contains(at_msg)) && content.startsWith(at_msg))
                holder.mTextViewMessage.setText(content);
			else {
				holder.mTextViewMessage.setText(ExpressionCoding.spanMessage(mContext,
                        content, 0.6f, 0,true,false));
                // The expression span is built twice here; only the second setText counts, and its
                // last flag depends on whether there is a draft or the row is the channel fold.
                if(TextUtils.isEmpty(chat.getDraftText()) && !chat.getId().equals("channelfold"))
                    holder.mTextViewMessage.setText(ExpressionCoding.spanMessage(mContext,
                            content, 0.6f, 0,true,false));
                else
                    holder.mTextViewMessage.setText(ExpressionCoding.spanMessage(mContext,
                            content, 0.6f, 0,true,true));
            }
		}
		return view;
	}
	
	private static class ViewHolder {

        public TextView supplier_tv;
        public TextView big_tv;
		public ImageView mImageViewShowState;
		public ImageView mImageViewAvatar;
		public TextView mTextViewName;
		public TextView mTextViewTime;
		public TextView mTextViewMessage;
		public TextView mTextViewUnreadMessageCount;
		public ImageView mRecentchatTrigle;
	}
	
	/**
	 * Returns "" for 0; today gives "H:mm" (e.g. 9:05), this year "M月d日", otherwise with the year
	 * too. On a format error it returns null.
	 */
	private String getSendTimeShow(long time){
		if (time == 0) {
			return "";
		}
		String show = null;
		try {
			Date date = new Date(time);
			if (DateUtils.isToday(time)){
				show = DATEFORMAT_HM.format(date);
			} else if (DateUtils.isInCurrentYear(time)){
				show = DATEFORMAT_MD.format(date);
			} else {
				show = DATEFORMAT_YMD.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}
}
