/*
 * Renders received video messages. acceptHandle claims type 4 messages from others,
 * onSetViewHolder inflates the video content into the base holder's mContentView once per row, and
 * onUpdateView binds each message. The thumbnail comes from the local file when it exists;
 * otherwise it is loaded from the server address GCApplication builds, while
 * VideoMessageDownloadProcessor is asked to fetch it. While the video itself downloads, the
 * percentage bar takes the place of the length label.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.VideoMessageDownloadProcessor;

/**
 * A received video message (type 4): its thumbnail, length and download progress.
 */
public class VideoViewLeftProvider extends CommonViewProvider {

	public VideoViewLeftProvider(IMMessageViewProvider.OnViewClickListener onViewClickListener) {
		super(onViewClickListener);
	}

	@Override
	public boolean acceptHandle(XMessage xmessage) {
		if (!xmessage.isFromSelf()) {
			return xmessage.getType() == 4;
		}
		return false;
	}

	@Override
	protected void onUpdateView(CommonViewHolder cvh, XMessage xmessage) {
		VideoViewHolder holder = (VideoViewHolder) cvh;
		// While the thumbnail file is missing, every bind requests it and shows the server copy in
		// the meantime.
		if (!xmessage.isVideoThumbFileExists()) {
			VideoMessageDownloadProcessor.getInstance().requestDownload(xmessage, true);
			ApplicationPresenter.displayCommonImage(GCApplication.getApplication(),
					GCApplication.getVideoThumbDownloadUrl(xmessage), holder.mImageViewVideo);
		} else {
			ApplicationPresenter.displayCommonImage(GCApplication.getApplication(),
					xmessage.getVideoThumbFilePath(), holder.mImageViewVideo);
		}
		// mButton comes from CommonViewHolder and is always hidden for received videos.
		holder.mButton.setVisibility(View.GONE);
		// Exactly one of the progress bar and the time label is visible, so the two never overlap.
		if (xmessage.isVideoDownloading()) {
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.mProgressBar.setProgress(xmessage.getVideoDownloadPercentage());
			holder.mTextViewTime.setVisibility(View.GONE);
		} else {
			holder.mProgressBar.setVisibility(View.GONE);
			holder.mTextViewTime.setVisibility(View.VISIBLE);
			holder.mTextViewTime.setText(getVideoTimeShow(xmessage.getVideoSeconds()));
		}
	}

	/** m:ss, e.g. 75 seconds gives 1:15. */
	protected String getVideoTimeShow(int seconds) {
		// Minutes are not capped at 59: 3725 seconds gives 62:05; %02d pads the seconds, so 5
		// becomes 05.
		return seconds / 60 + ":" + String.format("%02d", seconds % 60);
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new VideoViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, CommonViewHolder commonViewHolder) {
		super.onSetViewHolder(convertView, commonViewHolder);
		// Uses the row view's context, because this provider keeps none of its own.
		Context context = convertView.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.message_content_video, null);
		VideoViewHolder holder = (VideoViewHolder) commonViewHolder;
		holder.mImageViewVideo = (ImageView) view.findViewById(R.id.ivVideo);
		holder.mTextViewTime = (TextView) view.findViewById(R.id.tvTime);
		holder.mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
		// Progress values are percentages, matching getVideoDownloadPercentage.
		holder.mProgressBar.setMax(100);
		holder.mContentView.setBackground(null);
		holder.mContentView.addView(view);
	}

	protected static class VideoViewHolder extends CommonViewHolder {
		public ImageView mImageViewVideo;
		public TextView mTextViewTime;
		public ProgressBar mProgressBar;
	}
}
