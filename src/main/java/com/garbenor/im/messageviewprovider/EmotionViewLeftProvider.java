/*
 * Renders incoming emotion messages of type 20 in the shared left-side row. It swaps in a
 * PhotoViewHolder through onCreateViewHolder and inflates an emotion content layout into the
 * common content frame in onSetViewHolder. onUpdateView then resolves the message's emotion icon
 * to a URL and loads it with either the GIF or the still-image loader. The listener passed in also
 * serves as the Context for inflating and loading.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.EmotionUtil;

public class EmotionViewLeftProvider extends CommonViewProvider{
    public static int delayTimePhotoLoading = 3000;
    private Context mContext;
    public EmotionViewLeftProvider(IMMessageViewProvider.OnViewClickListener listener) {
        super(listener);
        // The listener is cast to Context, so one that is not a Context throws ClassCastException
        // here.
        mContext = (Context) listener;
    }
    /**
     * Static, so it is shared by every instance; while it is true, onUpdateView leaves the image
     * as it is.
     */
    public static boolean mNoRefresh = false;
    private boolean timerFinish = true;
    
    @Override
    public boolean acceptHandle(XMessage message) {
        // Only type 20 messages not from the local user are accepted; own emotion messages are
        // left to other providers.
        if (message.getType() == 20) {
            if(!message.isFromSelf()){
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void onUpdateView(CommonViewHolder holder, XMessage message) {
        // The cast holds because onCreateViewHolder returns a PhotoViewHolder, and getView passes
        // that holder or the one stored on the recycled row.
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        
        if (message.getType() == 20) {
            if(mNoRefresh==true){
                return ;
            }
            // With no icon, the view keeps whatever image a recycled row already showed.
            if(message.getEmotionIcon() == null){
                return ;
            }
            String picUrl = EmotionUtil.getEmotionUrl(message.getEmotionIcon());
            // Only ".gif" and ".GIF" are matched, so a URL containing ".Gif" goes to the
            // still-image loader.
            if(picUrl.contains(".gif") || picUrl.contains(".GIF")){
                ApplicationPresenter.displayEmotionImageGif(mContext, picUrl,photoHolder.mImageViewPhoto,photoHolder.mProgressBarCycle);
            }else{
                ApplicationPresenter.displayEmotionChatImage(mContext, picUrl,photoHolder.mImageViewPhoto,photoHolder.mProgressBarCycle);
            }
        }
    }
    
    @Override
    protected CommonViewHolder onCreateViewHolder(){
        return new PhotoViewHolder();
    }
    @Override
    protected void onSetViewHolder(View convertView, CommonViewHolder holder) {
        // super runs first so mContentView is looked up before the emotion content is added to it.
        super.onSetViewHolder(convertView, holder);
   
        View viewContent = LayoutInflater.from(mContext).inflate(R.layout.message_content_emotion, null);

        PhotoViewHolder photoHolder = ((PhotoViewHolder) holder);

        photoHolder.mImageViewPhoto = (ImageView) viewContent.findViewById(R.id.ivPhoto);

        photoHolder.imagesRL = (RelativeLayout) viewContent.findViewById(R.id.images_rl);
        photoHolder.mProgressBar = (ProgressBar) viewContent.findViewById(R.id.pb);
        photoHolder.mProgressBar.setMax(100);
        photoHolder.mProgressBarCycle = (ProgressBar) viewContent.findViewById(R.id.loading_cycle);
        
        // Clearing the background draws the emotion without the frame's bubble.
        photoHolder.mContentView.setBackground(null);
        photoHolder.mContentView.addView(viewContent);
    }

    protected static class PhotoViewHolder extends CommonViewHolder {

        public ImageView mImageViewPhoto;
        public ProgressBar mProgressBar, mProgressBarCycle;
        public RelativeLayout imagesRL;

    }
}
