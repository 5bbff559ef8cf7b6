/*
 * onSetViewHolder inflates the file content layout once per holder into the common content view,
 * and onUpdateView rebinds icon, name, status text, progress bar and button on every update,
 * reading the download state and percentage from the message. Every branch sets the visibility of
 * the status text, the button and the bar, so a recycled holder does not keep the previous
 * message's state for them.
 */
package com.garbenor.im.messageviewprovider;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

/**
 * A received file message (type 5): icon, name and size, with a receive button until the file is
 * on the device and the progress while it downloads.
 */
public class FileViewLeftProvider extends CommonViewProvider {

	public FileViewLeftProvider(IMMessageViewProvider.OnViewClickListener listener) {
		super(listener);
	}

	@Override
	public boolean acceptHandle(XMessage type) {
		// File messages sent by the user are left to another provider.
		return type.isFromSelf() ? false : type.getType() == 5;
	}

	@Override
	protected void onUpdateView(CommonViewHolder commonViewHolder, XMessage message) {
		FileViewHolder holder = (FileViewHolder) commonViewHolder;
		// The icon follows the file type that SystemUtils derives from the display name, mapped in
		// getFileIcon.
		holder.mImageViewIcon.setImageResource(getFileIcon(SystemUtils.getFileType(message.getDisplayName())));
		String path = message.getDisplayName();
		if (!TextUtils.isEmpty(path)) {
			// Only the part after the last slash is shown, so a display name holding a path shows
			// just its file name; an empty name leaves the text view unchanged.
			String[] split = path.split("/");
			holder.mTextViewName.setText(split[split.length - 1]);
		}
		holder.mTextViewStatus.setVisibility(View.VISIBLE);
		holder.mTextViewStatus.setTextColor(0xff535353);
		holder.mButton.setBackgroundResource(R.drawable.bg_download);
		holder.mButton.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_download));
		// While downloading, the bar, whose max is set to 100 in onSetViewHolder, shows the
		// message's download percentage and the button reads cancel.
		if (message.isFileDownloading()) {
			holder.mProgressBar.setVisibility(View.VISIBLE);
			holder.mProgressBar.setProgress(message.getFileDownloadPercentage());
			holder.mTextViewStatus.setText(R.string.receiving);
			holder.mButton.setVisibility(View.VISIBLE);
			holder.mButton.setText(R.string.cancel);
		} else {
			holder.mProgressBar.setVisibility(View.GONE);
			// A file already on the device needs no receive button.
			if (message.isFileExists()) {
				holder.mButton.setVisibility(View.GONE);
			} else {
				holder.mButton.setVisibility(View.VISIBLE);
				holder.mButton.setText(R.string.receive);
			}
			long size = message.getFileSize();
			// A size of zero or less hides the status line instead of showing a size.
			if (size > 0) {
				holder.mTextViewStatus.setText(getFileSizeShow(size));
			} else {
				holder.mTextViewStatus.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Maps the result of SystemUtils.getFileType to an icon; 5 and any value not listed fall back
	 * to the generic icon.
	 */
	protected int getFileIcon(int type) {
		if (type == 1) {
			return R.drawable.msg_icon_office;
		} else if (type == 2) {
			return R.drawable.msg_icon_pdf;
		} else if (type == 3) {
			return R.drawable.msg_icon_pic;
		} else if (type == 4) {
			return R.drawable.msg_icon_media;
		} else if (type == 6) {
			return R.drawable.msg_icon_excel;
		} else if (type == 7) {
			return R.drawable.msg_icon_ppt;
		} else if (type == 8) {
			return R.drawable.msg_icon_word;
		} else if (type == 9) {
			return R.drawable.msg_icon_zip;
		}
		return R.drawable.msg_icon_other;
	}

	protected String getFileSizeShow(long size) {
		return StringUitls.getFileSizeShow(size);
	}

	@Override
	protected CommonViewHolder onCreateViewHolder() {
		return new FileViewHolder();
	}

	@Override
	protected void onSetViewHolder(View convertView, CommonViewHolder commonViewHolder) {
		super.onSetViewHolder(convertView, commonViewHolder);
		Context context = convertView.getContext();
		// Inflated without a parent, so the layout root's own layout params are dropped and the
		// view gets mContentView's defaults when it is added.
		View view = LayoutInflater.from(context).inflate(R.layout.message_content_file, null);
		FileViewHolder holder = (FileViewHolder) commonViewHolder;
		holder.mImageViewIcon = (ImageView) view.findViewById(R.id.ivIcon);
		holder.mTextViewName = (TextView) view.findViewById(R.id.tvName);
		holder.mTextViewStatus = (TextView) view.findViewById(R.id.tvStatus);
		holder.mProgressBar = (ProgressBar) view.findViewById(R.id.pb);
		holder.mProgressBar.setMax(100);
		holder.mContentView.addView(view);
	}

	protected static class FileViewHolder extends CommonViewHolder {
		public ImageView mImageViewIcon;
		public TextView mTextViewName;
		public TextView mTextViewStatus;
		public ProgressBar mProgressBar;
	}
}
