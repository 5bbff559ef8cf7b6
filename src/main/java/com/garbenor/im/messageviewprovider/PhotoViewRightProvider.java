/*
 * Renders image messages of type 3 sent by the current user, reusing the holder and helpers of
 * PhotoViewLeftProvider. onUpdateView first shows a placeholder bitmap and then picks an image
 * source: the thumbnail URL, else the full URL, else a local file loaded with Glide. Remote URLs
 * go to a GIF loader or a chat-image loader in ApplicationPresenter. comfirmBarCycle decides
 * whether the spinner shows, and the upload and download state drives the linear progress bar and
 * the warning view. Last, it sets a read or unread label by comparing the message seqId with the
 * last read seqId stored for its session.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.gocom.zhixuntong.R;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.XMessage;

import java.io.File;

/**
 *
 * 右边图片消息type == 3
 */
public class PhotoViewRightProvider extends PhotoViewLeftProvider{

    private boolean unLoading;
    private Context mContext;

    public PhotoViewRightProvider(OnViewClickListener l){
        super(l);
        // The listener must itself be a Context, because the cast throws ClassCastException for
        // any other listener; Glide loads local files against this context.
        mContext = (Context)l;
    }

    @Override
    public boolean acceptHandle(XMessage message) {
        // Only type 3 messages with isFromSelf true are accepted; type 3 messages from others
        // return false.
        if (message.getType() == 3){
            return message.isFromSelf();
        }
        return false;
    }
    @Override
    protected void onUpdateView(CommonViewHolder holder,XMessage msg){
        PhotoViewHolder myholder = (PhotoViewHolder)holder;
        Context context = myholder.mImageViewPhoto.getContext();

        // The placeholder is decoded and set on every bind, so a recycled row shows it instead of
        // the previous message's image until a loader replaces it.
        final Bitmap mNormalImage = BitmapFactory.decodeResource(XApplication.getApplication().getResources(),R.drawable.default_pic);
        myholder.mImageViewPhoto.setImageBitmap(mNormalImage);
        String url = msg.getThumbPhotoDownloadUrl();
        // Only a null thumbnail URL falls back to the full URL; an empty thumbnail string skips
        // the fallback and goes to the local-file branch.
        if(url == null){
            url = msg.getPhotoDownloadUrl();
        }
        // With no URL, the local file is shown only if it exists, and otherwise the placeholder
        // stays. Both bars are hidden, and the early return leaves the read-status label untouched
        // for this row.
        if(TextUtils.isEmpty(url)){
            File file = new File(msg.getPhotoFilePath());
            if (file.exists()) {
                Glide.with(mContext).load(file).asBitmap().error(R.drawable.default_pic).into(myholder.mImageViewPhoto);
            }

            myholder.mProgressBar.setVisibility(View.GONE);
            myholder.mProgressBarCycle.setVisibility(View.GONE);
            return;
        }else{
            // The substring test runs on the whole URL in all-lower or all-upper case only, so a
            // mixed-case ".Gif" goes to displayChatImage.
            if(url.contains(".gif")||url.contains(".GIF")){
                comfirmBarCycle(msg, myholder);
                ApplicationPresenter.displayNormalImageGif(context, url, myholder.mImageViewPhoto,myholder.mProgressBarCycle);
            } else {
                comfirmBarCycle(msg, myholder);
                ApplicationPresenter.displayChatImage(context,url,myholder.mImageViewPhoto,myholder.mProgressBarCycle);
            }


            // An upload in progress takes precedence over a thumbnail download; if neither is
            // running, a message whose upload did not succeed shows the warning view.
            if(msg.isPhotoUploading()){
                myholder.mProgressBar.setVisibility(View.VISIBLE);
                myholder.mProgressBar.setProgress(msg.getPhotoUploadPercentage());
            }else if(msg.isThumbPhotoDownloading()){
                myholder.mProgressBar.setVisibility(View.VISIBLE);
                myholder.mProgressBar.setProgress(msg.getThumbPhotoDownloadPercentage());
            }else{
                if(msg.isUploadSuccess()){
                    myholder.mProgressBar.setVisibility(View.GONE);
                }else{
                    myholder.mProgressBar.setVisibility(View.GONE);

                    setShowWarningView(myholder.mViewWarning, true);
                }
            }
        }

        // The label is shown only when read status is enabled, fromType is 1 and the message was
        // sent by self. For example, with a stored last read seqId of 120, seqId 118 reads 已读 and
        // 121 reads 未读.
        if (GCApplication.getInstance().isReadStatusOpen()&&msg.getFromType()==1) {
            if (msg.isFromSelf()) {
                holder.read_status_text.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(msg.getSeqId()))
                {
                    try
                    {
                        long serId = Long.parseLong(msg.getSeqId());
                        if(SharedPreferencesUtils.getInstance().getLastReadSeqId(msg.getSid())>=serId)
                        {
                            holder.read_status_text.setText("已读");
                            holder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.hint_black));
                        }else
                        {
                            holder.read_status_text.setText("未读");
                            holder.read_status_text.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_text));
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }else {
                holder.read_status_text.setVisibility(View.GONE);
            }
        }else {
            holder.read_status_text.setVisibility(View.GONE);
        }
    }
    /**
     * The spinner is hidden while a tracked upload or thumbnail download is running, since the
     * linear bar shows the percentage then; otherwise it is made visible before the loaders
     * receive it.
     */
    private  void comfirmBarCycle(XMessage msg, PhotoViewLeftProvider.PhotoViewHolder holder){
        if(msg.isPhotoUploading()||msg.isThumbPhotoDownloading()){
            holder.mProgressBarCycle.setVisibility(View.GONE);
        }else{
            holder.mProgressBarCycle.setVisibility(View.VISIBLE);
        }
    }
}
