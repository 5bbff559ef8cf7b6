/*
 * Renders type 6 messages as a one-line prompt with a look button, and forwards button clicks to
 * the OnViewClickListener together with the bound message and the button id.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;

public class HistoryViewProvider extends IMMessageViewProvider implements View.OnClickListener{
    protected Context mContext;
    public HistoryViewProvider(Context context,IMMessageViewProvider.OnViewClickListener l){
        this.mContext = context;
        mOnViewClickListener = l;
    }

    @Override
    public boolean acceptHandle(XMessage type) {
        return type.getType() == 6;
    }

    @Override
    public View getView(XMessage message, View oldview, ViewGroup viewgroup) {

        if (oldview == null) {
            // Inflation and listener setup happen only for a fresh view; a reused view already has
            // both, so only the tag and text are refreshed below.
            oldview = LayoutInflater.from(mContext).inflate(R.layout.message_history, null);
            oldview.findViewById(R.id.viewLook).setOnClickListener(this);
        }
        View buttomView = oldview.findViewById(R.id.viewLook);
        // The tag is set on every call so a click on a reused view reports the message now shown;
        // the value from getFileSize is the number passed into the prompt_unread_message format.
        buttomView.setTag(message);
        ((TextView)oldview.findViewById(R.id.tvMessage)).setText(mContext.getString(R.string.prompt_unread_message,Long.valueOf(message.getFileSize())));
        return oldview;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (mOnViewClickListener != null)
            mOnViewClickListener.onViewClicked((XMessage)v.getTag(), v.getId());
    }
    
}
