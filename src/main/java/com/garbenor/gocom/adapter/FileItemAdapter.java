/*
 * Shows a list of files, each with an icon chosen by file type, the last segment of its path as
 * the name, a size label and a checkbox that appears only while choose mode is on. Selection state
 * lives in each FileItem, and the checkbox only mirrors isSelect on every bind. setIsChoose
 * switches choose mode and redraws every row.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.FileItem;
import com.garbenor.utils.SystemUtils;

public class FileItemAdapter extends SetBaseAdapter<FileItem> {

	protected Context mContext;
	protected boolean mIsChoose = false;

	public FileItemAdapter(Context context, boolean isChoose) {
		mContext = context;
		mIsChoose = isChoose;
	}

	public void setIsChoose(boolean isChoose) {
		this.mIsChoose = isChoose;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_fileitem, null);
			holder = new ViewHolder();
			holder.mImageViewIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
			holder.mTextViewSize = (TextView) convertView.findViewById(R.id.tvSize);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb);
			// The checkbox neither takes focus nor handles taps, so taps reach the list row and
			// the caller must toggle the FileItem's selection itself.
			holder.mCheckBox.setFocusable(false);
			holder.mCheckBox.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileItem fileItem = (FileItem) getItem(position);
		int fileType = SystemUtils.getFileType(fileItem.getName());
		// 1 office, 2 pdf, 3 picture, 4 video, 6 excel, 8 word, 7 ppt, 9 zip
		if (fileType == 1) {
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_office);
		} else if (fileType == 2) {
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_pdf);
		} else if (fileType == 3 || fileItem.getFileType() == 3) {
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_pic);
		} else if (fileType == 4 || fileItem.getFileType() == 4) {
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_media);
		} else if (fileType == 6) {
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_excel);
		} else if (fileType == 8) {
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_word);
		} else if (fileType == 7) {
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_ppt);
		} else if (fileType == 9) {
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_zip);
		} else {
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_other);
		}
		String name = fileItem.getName();
		if(!TextUtils.isEmpty(name)){
		// Only the part after the last slash is shown, so "docs/report.pdf" gives "report.pdf". An
		// empty name leaves the previous text in a recycled row.
		String[] split = name.split("/");
		holder.mTextViewName.setText(split[split.length-1]);
		}
		holder.mTextViewSize.setText(mContext.getString(R.string.choose_file_size)+"  "+getFileSizeShow(fileItem.getFileSize()));
		if (mIsChoose) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
		} else {
			holder.mCheckBox.setVisibility(View.GONE);
		}
		if (fileItem.isSelect()) {
			holder.mCheckBox.setChecked(true);
		} else {
			holder.mCheckBox.setChecked(false);
		}
		return convertView;
	}

	/**
	 * Sizes below 1024 show as bytes and everything else as whole kilobytes, truncated by integer
	 * division: 1023 gives "1023B", 1536 gives "1KB" and 2048 gives "2KB". There is no MB step.
	 */
	protected String getFileSizeShow(long fileSize) {
		if (fileSize < 1024) {
			return "" + fileSize + "B";
		} else {
			fileSize = fileSize / 1024;
		}
		return "" + fileSize + "KB";
	}

	private static class ViewHolder {
		public ImageView mImageViewIcon;
		public TextView mTextViewName;
		public TextView mTextViewSize;
		public CheckBox mCheckBox;
	}
}
