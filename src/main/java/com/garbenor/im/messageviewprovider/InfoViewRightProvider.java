/*
 * Renders type 15 info-card messages sent by the current user. It uses the same information layout
 * and extension-string fields as the received-card provider, but has no scene label. onUpdateView
 * fills title, shortened body, source and thumbnail, then sets the read-status label from the app
 * switch and the last-read sequence id stored per session. onSetViewHolder runs the base set-up
 * before adding the card layout to mContentView.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.message_center.ChatActivity;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;

/**
 * 咨询自己信息
 * 
 */
public class InfoViewRightProvider extends CommonViewProvider implements View.OnClickListener {

    BizViewProvider.BizViewHolder viewHolder = new BizViewProvider.BizViewHolder();

    String nextUrl;

    Context mContext;

    ChatActivity ca;

    /**
     * The context is cast to ChatActivity, so any other Context type makes construction throw
     * ClassCastException.
     */
    public InfoViewRightProvider(IMMessageViewProvider.OnViewClickListener listener, Context mContext) {
        super(listener);
        ca = (ChatActivity) mContext;
        this.mContext = mContext;
    }

    @Override
    public boolean acceptHandle(XMessage type) {
        if (type.getType() == 15) {
            // Only type 15 messages from the current user are handled; received ones go to
            // InfoViewLeftProvider.
            return type.isFromSelf();
        }
        return false;
    }

    @Override
    protected void onUpdateView(CommonViewHolder commonViewHolder, XMessage message) {
        GCMessage gcMessage = (GCMessage) message;
        InfoViewHolder holder = (InfoViewHolder) commonViewHolder;

        String infoSource = gcMessage.getExtString(3);
        gcMessage.getExtString(2);

        String bodyText = gcMessage.getExtString(1);
        
        // Limits the body to 6 lines, then to 60 characters; the escaped line-break entities are
        // restored only after this cut.
        bodyText = StringUitls.getStringWithLines(bodyText, 6);
        
        if(bodyText.length()>60){
        	bodyText = bodyText.substring(0, 60);
        }
        holder.infoTitleTextView.setText(gcMessage.getExtString(0));
        
        /** 还原转义的换行符 */
        String newBodyText = bodyText.replace("&#10;", "\n").replace("&#13;", "\r");
        holder.infoContextTextView.setText(newBodyText);
        holder.infoContextTextView.setTextColor(0xff888888);
        // A non-blank source is shown wrapped in 【】 brackets; null, empty or whitespace-only hides
        // it.
        if (infoSource == null || infoSource.trim().equals("")) {
            holder.infoSourceTextView.setVisibility(View.GONE);
        } else {
            holder.infoSourceTextView.setVisibility(View.VISIBLE);
            holder.infoSourceTextView.setText("【" + infoSource + "】");
            holder.infoSourceTextView.setTextColor(0xff888888);
        }
        String thumbUrl = gcMessage.getExtString2(1);
        if (!TextUtils.isEmpty(thumbUrl)) {
            thumbUrl = StringUitls.reverseEscapeStr(thumbUrl);
        }
        // The thumbnail is always loaded through displayInfoImage with the source passed along,
        // since this provider has no scene-based choice.
        ApplicationPresenter.displayInfoImage(mContext, thumbUrl, holder.infoImageView, infoSource);
        
//show read status
        if(GCApplication.getInstance().isReadStatusOpen()){
			// Same rules as the other sent-message providers: the label shows only for fromType 1
			// own messages, and a stored last-read id of at least this message's seqId, e.g. 125
			// against 120, gives the read text.
			if(message.getFromType() == 1){
				if(message.isFromSelf()){
					holder.read_status_text.setVisibility(View.VISIBLE);
					String seqIdString = message.getSeqId();
					if(!TextUtils.isEmpty(seqIdString)){
						long seqId = 0;
						try {
							seqId = Long.parseLong(seqIdString);
							long readSeqId = SharedPreferencesUtils.getInstance().getLastReadSeqId(message.getSid());
							if(readSeqId>=seqId){
								holder.read_status_text.setText("已读");
								holder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.hint_black));
							}else{
								holder.read_status_text.setText("未读");
								holder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_text));
							}
						} catch (Exception e) {
							// A non-numeric sequence id is only logged, leaving the label visible
							// with its previous text.
							e.printStackTrace();
						}
					}
				}else{
					holder.read_status_text.setVisibility(View.GONE);
				}
			}else{
				holder.read_status_text.setVisibility(View.GONE);
			}
		}else{
			holder.read_status_text.setVisibility(View.GONE);
		}
    }

    @Override
    protected CommonViewHolder onCreateViewHolder() {
        return new InfoViewHolder();
    }

    @Override
    protected void onSetViewHolder(View convertView, CommonViewHolder commonViewHolder) {
        // The base call must run first so that mContentView exists before the card layout is added
        // to it.
        super.onSetViewHolder(convertView, commonViewHolder);
        InfoViewHolder holder = (InfoViewHolder) commonViewHolder;
        View convView = LayoutInflater.from(convertView.getContext()).inflate(R.layout.message_information, null);
        holder.infoTitleTextView = (TextView) convView.findViewById(R.id.information_title_textview);
        holder.infoContextTextView = (TextView) convView.findViewById(R.id.information_boby_textview);
        holder.infoImageView = (ImageView) convView.findViewById(R.id.information_imageview);
        holder.infoSourceTextView = (TextView) convView.findViewById(R.id.information_source_textview);
        holder.mContentView.setBackgroundResource(R.drawable.shape_corner_bg);
        holder.mContentView.addView(convView);

    }

    protected static class InfoViewHolder extends CommonViewHolder {
        public TextView infoTitleTextView;

        public TextView infoContextTextView;

        public TextView infoSourceTextView;

        public ImageView infoImageView;

        public ImageView mViewWarning;
    }
}
