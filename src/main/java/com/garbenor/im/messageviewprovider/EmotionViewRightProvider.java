package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.EmotionUtil;

public class EmotionViewRightProvider extends EmotionViewLeftProvider {

    private Context mContext;
    public EmotionViewRightProvider(IMMessageViewProvider.OnViewClickListener listener) {
        super(listener);
        mContext = (Context) listener;
    }
    @Override
    public boolean acceptHandle(XMessage message) {
        // This accepts only outgoing type 20 messages, the counterpart of the left provider.
        if (message.getType() == 20) {
            if(message.isFromSelf()){
                return true;
            }
        }
        return false;
    }

    private boolean unLoading;
    @Override
    protected void onUpdateView(CommonViewHolder holder, XMessage message) {
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        Context context = photoHolder.mImageViewPhoto.getContext();
        Resources res = XApplication.getApplication().getResources();
        // The placeholder is decoded and set on every bind. Any image left from a recycled row is
        // cleared before the emotion loads, and it also stays shown when the emotion icon is null.
        Bitmap decodeResource = BitmapFactory.decodeResource(res, R.drawable.default_pic);
        photoHolder.mImageViewPhoto.setImageBitmap(decodeResource);
        if(message.getEmotionIcon() == null){
            return ;
        }
        String picUrl = EmotionUtil.getEmotionUrl(message.getEmotionIcon());
        // This uses the same case-sensitive GIF test as the left provider.
        if(picUrl.contains(".gif") || picUrl.contains(".GIF")){
            ApplicationPresenter.displayEmotionImageGif(context, picUrl,photoHolder.mImageViewPhoto,photoHolder.mProgressBarCycle);
        }else{
            ApplicationPresenter.displayEmotionChatImage(context, picUrl,photoHolder.mImageViewPhoto,photoHolder.mProgressBarCycle);
        }
        
        // Read status is shown only when the feature is on and the from type is 1. In every other
        // case it is hidden, so recycled rows do not keep a stale label.
        if(GCApplication.getInstance().isReadStatusOpen() && message.getFromType() == 1){
            if(message.isFromSelf()){
                holder.read_status_text.setVisibility(View.VISIBLE);
                // With an empty seqId the label is made visible but its text is left unchanged
                // from earlier binds.
                if(!TextUtils.isEmpty(message.getSeqId())){
                    try {
                        long seqId = Long.parseLong(message.getSeqId());
                        long lastReadSeqId = SharedPreferencesUtils.getInstance().getLastReadSeqId(message.getSid());
                        // The message counts as read once the stored last-read sequence id for
                        // this session is equal to or higher than its own. For example, with last
                        // read 42, seqId 40 is read and seqId 43 is not.
                        if(lastReadSeqId >= seqId){
                            holder.read_status_text.setText("\u5df2\u8bfb");
                            holder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.hint_black));
                        }else{
                            holder.read_status_text.setText("\u672a\u8bfb");
                            holder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_text));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                holder.read_status_text.setVisibility(View.GONE);
            }
        }else{
            holder.read_status_text.setVisibility(View.GONE);
        }
        
    }
}
