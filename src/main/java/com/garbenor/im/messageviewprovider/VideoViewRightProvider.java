/*
 * Renders a video message the current user sent. acceptHandle claims only self-sent messages of
 * type 4. onUpdateView then fills the video holder from the parent provider in three steps. It
 * first shows a thumbnail, from the local file or from its download URL while a download is
 * requested. It then shows either a progress bar for a running transfer or the duration text, with
 * a warning view for a failed upload. Last, it sets a read/unread label.
 */
package com.garbenor.im.messageviewprovider;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VideoMessageDownloadProcessor;

public class VideoViewRightProvider extends VideoViewLeftProvider{

	public VideoViewRightProvider(IMMessageViewProvider.OnViewClickListener onViewClickListener) {
		super(onViewClickListener);
	}
	
	@Override
	public boolean acceptHandle(XMessage xmessage) {
		// Messages from others always return false here, whatever their type.
		if( xmessage.isFromSelf() ){
			return xmessage.getType() == 4;
		}
		return false;
	}
	
	@Override
	protected void onUpdateView(CommonViewHolder cvh,XMessage xmessage){
		VideoViewHolder videoviewHolder = (VideoViewHolder) cvh;
		
		//显示视频缩略图
		if(!xmessage.isVideoThumbFileExists()){
			// With no local thumbnail, a download is queued and the image is loaded straight from
			// its URL, so the bubble is not blank while the file arrives.
			VideoMessageDownloadProcessor.getInstance().requestDownload(xmessage,true);
			
			String url = GCApplication.getVideoThumbDownloadUrl(xmessage);
			ApplicationPresenter.displayCommonImage(GCApplication.getApplication(),url, videoviewHolder.mImageViewVideo);
		}else{
			String filePath = xmessage.getVideoThumbFilePath();
			ApplicationPresenter.displayCommonImage(GCApplication.getApplication(),filePath, videoviewHolder.mImageViewVideo);
		}
		
		//显示上传下载进度
		if(xmessage.isVideoUploading()){//正在上传
			ProgressBar bar = videoviewHolder.mProgressBar;
			bar.setVisibility(View.VISIBLE);
			bar.setProgress(xmessage.getVideoUploadPercentage());

			videoviewHolder.mTextViewTime.setVisibility(View.GONE);
			videoviewHolder.mButton.setVisibility(View.GONE);
		}else if( xmessage.isVideoDownloading() ){
			videoviewHolder.mProgressBar.setVisibility(View.VISIBLE);
			videoviewHolder.mProgressBar.setProgress(xmessage.getVideoDownloadPercentage());
			
			videoviewHolder.mTextViewTime.setVisibility(View.GONE);
			videoviewHolder.mButton.setVisibility(View.GONE);
		}else{
			videoviewHolder.mProgressBar.setVisibility(View.GONE);
			
			if( xmessage.isUploadSuccess() ){//上传成功
				videoviewHolder.mTextViewTime.setVisibility(View.VISIBLE);
				videoviewHolder.mTextViewTime.setText(getVideoTimeShow(xmessage.getVideoSeconds()));
				videoviewHolder.mButton.setVisibility(View.GONE);
			}else{//上传失败
				setShowWarningView(videoviewHolder.mViewWarning, true);
				videoviewHolder.mTextViewTime.setVisibility(View.VISIBLE);
				videoviewHolder.mTextViewTime.setText(getVideoTimeShow(xmessage.getVideoSeconds()));
				videoviewHolder.mButton.setVisibility(View.GONE);
			}
		}
		
		//显示已读/未读状态
		if(GCApplication.getInstance().isReadStatusOpen() && xmessage.getFromType() == 1){
			if (xmessage.isFromSelf()) {
				cvh.read_status_text.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(xmessage.getSeqId())) {
					try {
						long seqId = Long.parseLong(xmessage.getSeqId());
						if (SharedPreferencesUtils.getInstance().getLastReadSeqId(xmessage.getSid()) >= seqId) {
							cvh.read_status_text.setText( "已读");
							cvh.read_status_text.setTextColor(GCApplication.getApplication()
															.getResources().getColor(R.color.hint_black));
						} else {
							cvh.read_status_text.setText("未读");
							cvh.read_status_text.setTextColor(GCApplication.getApplication()
															.getResources().getColor(R.color.blue_text));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				cvh.read_status_text.setVisibility(View.GONE);
			}
		}else{
			cvh.read_status_text.setVisibility(View.GONE);
		}
	}
}
