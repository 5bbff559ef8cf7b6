/*
 * Renders received photo messages in the chat list. acceptHandle claims type 3 messages not sent
 * by the user, onSetViewHolder inflates the photo content into a recycled row once, and
 * onUpdateView binds a message to those views each time the row is shown. The image view's tag
 * under R.id.ivPhoto records which message the row last showed, and the shared mNoRefresh flag
 * uses it to skip rebinding the same message. When the thumbnail file is missing, the row shows
 * the remote image and PhotoMessageDownloadProcessor is asked to fetch the thumbnail.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.presenter.ApplicationPresenter;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.im.messageprocessor.PhotoMessageDownloadProcessor;

import java.io.File;

/**
 * 左边图片消息type == 3: a received photo, shown from its downloaded thumbnail or else from the
 * server while the thumbnail is fetched.
 */
public class PhotoViewLeftProvider extends CommonViewProvider {

	/**
	 * Shared by all instances. While it is true, a row already showing its photo is not loaded
	 * again.
	 */
	public static boolean mNoRefresh = false;
	private Context mContext;

	public PhotoViewLeftProvider(IMMessageViewProvider.OnViewClickListener listener) {
		super(listener);
		// The listener must also be a Context, or this cast throws ClassCastException; that
		// context is used both to inflate the content and to load images.
		mContext = (Context) listener;
	}

	@Override
	public boolean acceptHandle(XMessage message) {
		if (message.getType() == 3) {
			return !message.isFromSelf();
		}
		return false;
	}

	@Override
	protected void onUpdateView(CommonViewHolder holder, XMessage msg) {
		PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
		// Skips only when refresh is suppressed and this row already shows this message; a
		// recycled row tagged with another message's id is always rebound.
		if (mNoRefresh && msg.getId().equals(photoHolder.mImageViewPhoto.getTag(R.id.ivPhoto))) {
			return;
		}
		// Recorded before loading, so the check above can recognise this row on the next pass.
		photoHolder.mImageViewPhoto.setTag(R.id.ivPhoto, msg.getId());
		if (msg.isThumbPhotoDownloading()) {
			photoHolder.mProgressBar.setVisibility(View.VISIBLE);
			photoHolder.mProgressBar.setProgress(msg.getThumbPhotoDownloadPercentage());
		} else {
			photoHolder.mProgressBar.setVisibility(View.GONE);
		}
		// getThumbPhotoFilePath must not return null, since new File(null) throws
		// NullPointerException.
		File thumb = new File(msg.getThumbPhotoFilePath());
		if (thumb.exists()) {
			photoHolder.mProgressBarCycle.setVisibility(View.GONE);
			ApplicationPresenter.displayChatLocalImage(mContext, thumb, photoHolder.mImageViewPhoto,
					photoHolder.mProgressBarCycle);
		} else {
			// Falls back to the full photo's address when the message has no thumbnail address.
			String url = msg.getThumbPhotoDownloadUrl();
			if (url == null) {
				url = msg.getPhotoDownloadUrl();
			}
			photoHolder.mProgressBarCycle.setVisibility(View.VISIBLE);
			ApplicationPresenter.displayChatImage(mContext, url, photoHolder.mImageViewPhoto,
					photoHolder.mProgressBarCycle);
			// Requests the thumbnail only while no download is running, so repeated binds during a
			// download don't request it again.
			if (!msg.isThumbPhotoDownloading()) {
				PhotoMessageDownloadProcessor.getInstance().requestDownload(msg, true);
			}
		}
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new PhotoViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, CommonViewHolder holder) {
		super.onSetViewHolder(convertView, holder);
		// Inflated without a parent and then added to mContentView, the container the base class
		// prepared in super.onSetViewHolder.
		View viewContent = LayoutInflater.from(mContext).inflate(R.layout.message_content_emotion, null);
		PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
		photoHolder.mImageViewPhoto = (ImageView) viewContent.findViewById(R.id.ivPhoto);
		photoHolder.mProgressBar = (ProgressBar) viewContent.findViewById(R.id.pb);
		// Progress values are percentages.
		photoHolder.mProgressBar.setMax(100);
		photoHolder.mProgressBarCycle = (ProgressBar) viewContent.findViewById(R.id.loading_cycle);
		// Clears the bubble background so the photo is shown on its own.
		photoHolder.mContentView.setBackground(null);
		photoHolder.mContentView.addView(viewContent);
	}

	protected static class PhotoViewHolder extends CommonViewHolder {
		public ImageView mImageViewPhoto;
		public ProgressBar mProgressBar, mProgressBarCycle;
	}
}
