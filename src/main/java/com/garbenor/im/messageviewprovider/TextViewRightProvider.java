/*
 * Sets up the view holder for type 1 text messages sent by the current user, building on
 * TextViewLeftProvider. onSetViewHolder inflates message_content_text and wires its reply-quote
 * and content views into the TextViewHolder. It recolors them for the sender's side and caps their
 * widths from the screen width. The inflated view replaces the contents of mTextVoiceView while
 * mContentView is hidden, and the font size is read from the preference on each setup.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.markdown.MarkdownTextView;

/**
 * 右边文本消息type == 1
 */
public class TextViewRightProvider extends TextViewLeftProvider {

    /**
     * This value is shared by all holders of this provider and is overwritten from the preference
     * on every onSetViewHolder call.
     */
    private int tvSize = 16;// 字体大小

    public TextViewRightProvider(OnViewClickListener l) {
        super(l);
    }

    @Override
    public boolean acceptHandle(XMessage message) {
        if (message.getType() == 1) {
            return message.isFromSelf();
        }
        return false;
    }

    @Override
    public void onSetViewHolder(View parent, CommonViewHolder holder) {
        // super runs first, so the holder fields assigned below replace any it may have set for
        // this holder.
        super.onSetViewHolder(parent, holder);

        Context ctx = parent.getContext();

        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_content_text, null);
        TextViewHolder myHolder = (TextViewHolder)holder;
        myHolder.mReplyRL = (RelativeLayout) convertView.findViewById(R.id.replay_rl);
        myHolder.mReplyName = (TextView) convertView.findViewById(R.id.replay_name);
        myHolder.mReplyContent= (TextView)convertView.findViewById(R.id.replay_content);
        myHolder.mReplyLine = convertView.findViewById(R.id.replay_line);
        myHolder.mReplyInto = (ImageView)convertView.findViewById(R.id.replay_into);

        // The quote uses a light blue text color and a darker blue divider, and message text is
        // white, all fixed in code rather than taken from resources.
        myHolder.mReplyName.setTextColor(Color.parseColor("#CFEDFF"));
        myHolder.mReplyContent.setLinkTextColor(Color.parseColor("#CFEDFF"));
        myHolder.mReplyContent.setTextColor(Color.parseColor("#CFEDFF"));
        myHolder.mReplyLine.setBackgroundColor(Color.parseColor("#7DCFFF"));
        myHolder.mReplyInto.setImageResource(R.drawable.selector_returninto_right);

        //消息内容
        myHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.textViewlayout);
        myHolder.mTextView = (MarkdownTextView)convertView.findViewById(R.id.textView);
        myHolder.mTextViewNormal = (TextView) convertView.findViewById(R.id.textView_normal);
        myHolder.mTextView.setTextColor(Color.WHITE);
        myHolder.mTextView.setLinkTextColor(Color.WHITE);
        myHolder.mTextViewNormal.setTextColor(Color.WHITE);
        myHolder.mTextViewNormal.setLinkTextColor(Color.WHITE);
        myHolder.mTextView.setClickable(false);
        myHolder.mTextViewNormal.setClickable(false);
        // The raw preference value is applied as the text size, so 18 gives 18 with no mapping.
        tvSize = (Integer) SharedPreferenceManager.getSPValue(null, "fontsizes", 16);
        // If 130dp converts to 390px on a 1080px screen, both text views cap at 690px. The reply
        // content is capped 12dp lower, at 654px when 12dp converts to 36px.
        int m = XApplication.getScreenWidth() - SystemUtils.dipToPixel(ctx, 130);
        myHolder.mTextView.setMaxWidth(m);
        myHolder.mTextViewNormal.setMaxWidth(m);
        myHolder.mReplyContent.setMaxWidth(m - CommonUtils.dip2px(mContext,12.0f));
        holder.mContentView.setVisibility(View.GONE);
        holder.mTextVoiceView.setVisibility(View.VISIBLE);
        // The container is cleared before adding, so a recycled holder ends up with only the newly
        // inflated view.
        myHolder.mTextVoiceView.removeAllViews();
        myHolder.mTextVoiceView.removeAllViewsInLayout();
        myHolder.mTextVoiceView.addView(convertView);
        myHolder.mTextView.setTextSize(tvSize);
        myHolder.mTextViewNormal.setTextSize(tvSize);


    }


}
