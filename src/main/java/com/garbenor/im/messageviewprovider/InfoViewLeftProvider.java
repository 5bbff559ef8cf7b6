/*
 * Renders type 15 info-card messages received from other users: a title, a shortened body, an
 * optional scene label and a thumbnail image. onSetViewHolder lets the base class build the common
 * holder, then inflates the information layout into its content container and keeps the child
 * views in an InfoViewHolder. onUpdateView fills that holder for each message. The card text comes
 * from GCMessage extension strings 0, 1 and 3, and the thumbnail from index 1 of the second
 * extension set. getClickableHtml turns links that Linkify finds into spans that open mail, phone
 * or web handlers.
 */
package com.garbenor.im.messageviewprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.activity.NewNetAppWebViewActivity;
import com.garbenor.gocom.activity.message_center.ChatActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;

/**
 * 咨询他人信息
 * 
 */
public class InfoViewLeftProvider extends CommonViewProvider implements View.OnClickListener {

    String nextUrl;

    Context mContext;

    ChatActivity ca;

    /**
     * The context must be a ChatActivity, since it is cast here and any other type throws
     * ClassCastException; it is also kept for resources, image loading and starting activities.
     */
    public InfoViewLeftProvider(IMMessageViewProvider.OnViewClickListener listener, Context mContext) {
        super(listener);
        ca = (ChatActivity) mContext;
        this.mContext = mContext;
    }

    @Override
    public boolean acceptHandle(XMessage type) {
        if (type.getType() == 15) {
            // Only type 15 messages from another user are handled here; the user's own info cards
            // go to InfoViewRightProvider.
            return !type.isFromSelf();
        }
        return false;
    }

    @Override
    protected void onUpdateView(CommonViewHolder commonViewHolder, XMessage message) {
        // Every accepted message must be a GCMessage, since the extension strings read below come
        // only from that class.
        GCMessage gcMessage = (GCMessage) message;
        InfoViewHolder holder = (InfoViewHolder) commonViewHolder;
        String infoSource = gcMessage.getExtString(3);
        gcMessage.getExtString(2);

        String bodyText = gcMessage.getExtString(1);
        // The body is first limited to 6 lines by StringUitls.getStringWithLines and then cut to
        // 60 characters, so a 75-character single-line body keeps its first 60.
        bodyText = StringUitls.getStringWithLines(bodyText, 6);
        if (bodyText.length() > 60) {
            bodyText = bodyText.substring(0, 60);
        }

        // A scene type that is set and not "msg" adds a "from【scene】" label with a divider line
        // and also switches the thumbnail to group image loading; an empty scene or "msg" hides
        // both.
        if (!TextUtils.isEmpty(message.getSceneType()) && !"msg".equals(message.getSceneType())) {
            holder.infoFrom.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
            holder.infoFrom.setText(mContext.getResources().getString(R.string.from) + "【" + message.getSceneType() + "】");
        } else {
            holder.infoFrom.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }
        holder.infoTitleTextView.setText(gcMessage.getExtString(0));

        /** 还原转义的换行符 */
        String newBodyText = bodyText.replace("&#10;", "\n").replace("&#13;", "\r");
        // The gray body color is applied on every bind, so each card gets the same body style
        // whatever the holder showed before.
        holder.infoContextTextView.setTextColor(0xff888888);
        holder.infoContextTextView.setText(newBodyText);

        // A source made only of whitespace counts as missing.
        if (infoSource == null || infoSource.trim().equals("")) {
            holder.infoSourceTextView.setVisibility(View.GONE);
        } else {
            holder.infoSourceTextView.setVisibility(View.GONE);
            holder.infoSourceTextView.setText("【" + infoSource + "】");
            holder.infoSourceTextView.setTextColor(0xff888888);
        }
        String thumbUrl = gcMessage.getExtString2(1);
        // The thumbnail URL is unescaped only when present, so a null or empty URL is passed on to
        // the image loaders unchanged.
        if (!TextUtils.isEmpty(thumbUrl)) {
            thumbUrl = StringUitls.reverseEscapeStr(thumbUrl);
        }
        if (!TextUtils.isEmpty(message.getSceneType()) && !"msg".equals(message.getSceneType())) {
            ApplicationPresenter.displayGroupInfoImage(mContext, thumbUrl, holder.infoImageView);
        } else {
            ApplicationPresenter.displayInfoImage(mContext, thumbUrl, holder.infoImageView, infoSource);
        }
    }

    @Override
    protected CommonViewHolder onCreateViewHolder() {
        // Gives the base class an InfoViewHolder, so the casts in onSetViewHolder and onUpdateView
        // hold.
        return new InfoViewHolder();
    }

    @Override
    protected void onSetViewHolder(View convertView, CommonViewHolder commonViewHolder) {
        // The base call must run first because it creates mContentView and the shared views that
        // the card layout is added into.
        super.onSetViewHolder(convertView, commonViewHolder);
        InfoViewHolder holder = (InfoViewHolder) commonViewHolder;
        // The card layout is inflated without a parent and then added to mContentView, which also
        // gets the rounded-corner background.
        View convView = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_information, null);
        holder.infoTitleTextView = (TextView) convView.findViewById(R.id.information_title_textview);
        holder.infoContextTextView = (TextView) convView.findViewById(R.id.information_boby_textview);
        holder.infoImageView = (ImageView) convView.findViewById(R.id.information_imageview);
        holder.infoSourceTextView = (TextView) convView.findViewById(R.id.information_source_textview);
        holder.infoFrom = (TextView) convView.findViewById(R.id.from);
        holder.line = convView.findViewById(R.id.line);
        holder.mContentView.setBackgroundResource(R.drawable.shape_corner_bg);
        holder.mContentView.addView(convView);
    }

    /**
     * Holds the card's child views; infoFrom and line are the scene label and its divider.
     */
    protected static class InfoViewHolder extends CommonViewHolder {
        public TextView infoTitleTextView;

        public TextView infoContextTextView;

        public TextView infoSourceTextView;

        public TextView infoFrom;

        public View line;

        public ImageView infoImageView;

    }

    /**
     * Sets the text with autoLink ALL so that Linkify adds URLSpans, copies the result, then lays
     * a ClickableSpan over each URLSpan's exact range; the caller gets the copy, and the text view
     * keeps its own text.
     */
    private CharSequence getClickableHtml(SpannableStringBuilder spannableStringBuilder, TextView textView) {
        textView.setText(spannableStringBuilder);
        textView.setAutoLinkMask(Linkify.ALL);
        SpannableStringBuilder spannableStringBuilder2 =  new SpannableStringBuilder(textView.getText());
        URLSpan[] spans = spannableStringBuilder2.getSpans(0,
                spannableStringBuilder2.length(), URLSpan.class);
        for (int i = 0; i < spans.length; i++) {
            final URLSpan span = spans[i];
            int start = spannableStringBuilder2.getSpanStart(span);
            int end = spannableStringBuilder2.getSpanEnd(span);

            spannableStringBuilder2.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String url = span.getURL();
                    // The URL is matched by substring in this order, so one containing "mailto:"
                    // never reaches the phone or web branches; a URL matching none does nothing on
                    // click.
                    if (url.contains("mailto:")) {
                        Intent it = new Intent(Intent.ACTION_SENDTO);
                        it.setData(Uri.parse(url));
                        mContext.startActivity(it);
                    }else if(url.contains("tel:")){
                        AppUtils.callPhone(mContext,url);
                    }else if(url.contains("http")){
						// This cast needs the context to be an Activity, which holds for the
						// ChatActivity required by the constructor.
						NewNetAppWebViewActivity.launch((Activity) mContext, "", url);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableStringBuilder2;

    }
}
