/*
 * Renders file messages the current user sent, reusing the view holder and layout set up by
 * FileViewLeftProvider and changing only how the holder is filled. onUpdateView picks an icon from
 * the file type of the display name and shows the last path segment as the name. It then chooses a
 * transfer state: uploading, downloading, or finished, with finished split into success, ready to
 * receive, and failure. Last, a read-status label follows the app-wide switch and the last-read
 * sequence id stored per session in SharedPreferencesUtils.
 */
package com.garbenor.im.messageviewprovider;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.IMMessageViewProvider;
import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;

@SuppressLint("ResourceAsColor")
public class FileViewRightProvider extends FileViewLeftProvider {
	
	public FileViewRightProvider(IMMessageViewProvider.OnViewClickListener listener) {
		super(listener);
	}
	
	@Override
	public boolean acceptHandle(XMessage type) {
		// Only type 5 messages that come from the current user are handled here; every other
		// message is left for other providers.
		return type.isFromSelf() ? type.getType() == 5 : false;
	}
	
	@Override
	protected void onUpdateView(CommonViewHolder commonViewHolder,
			XMessage message) {
		FileViewHolder holder = (FileViewHolder) commonViewHolder;
		// Codes from SystemUtils.getFileType map to icons below; codes with no branch, such as 5,
		// fall through to the generic icon.
		int type = SystemUtils.getFileType(message.getDisplayName());
		if(type == 1){
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_office);
		}else if(type == 2){
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_pdf);
		}else if(type == 3){
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_pic);
		}else if(type == 4){
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_media);
		}
		else if(type == 6){
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_excel);
		}
		
		else if(type == 8){
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_word);
		}
		else if(type == 7){
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_ppt);
		}
		else if(type == 9){
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_zip);
		}else{
			holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_other);
		}
		
		
		String path = message.getDisplayName();
		if(!TextUtils.isEmpty(path)){
			// Keeps only the text after the last slash, e.g. "docs/report.pdf" gives "report.pdf";
			// a null or empty name leaves the name view unchanged.
			String[] split = path.split("/");
			holder.mTextViewName.setText(split[split.length-1]);
		}
		// Resets to the normal gray before branching, because the failure branches switch it to
		// red and a holder bound earlier to a failed message would otherwise keep that color.
		holder.mTextViewStatus.setTextColor(0xff535353);
		// Upload is checked before download, so a message flagged as both shows the sending text
		// with the upload percentage.
		if(message.isFileUploading()){
			holder.mProgressBar.setVisibility(View.VISIBLE);
			((TextView) holder.mTextViewStatus).setText(R.string.sending);
			holder.mProgressBar.setProgress(message.getFileUploadPercentage());
			
			holder.mButton.setVisibility(View.VISIBLE);
			holder.mButton.setBackgroundResource(R.drawable.bg_download);
			holder.mButton.setText(R.string.cancel);
			holder.mButton.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_download));
		}else if(message.isFileDownloading()){
			holder.mProgressBar.setVisibility(View.VISIBLE);
			((TextView) holder.mTextViewStatus).setText(R.string.receiving);
			holder.mProgressBar.setProgress(message.getFileDownloadPercentage());
			
			holder.mButton.setVisibility(View.VISIBLE);
			holder.mButton.setBackgroundResource(R.drawable.bg_download);
			holder.mButton.setText(R.string.cancel);
			holder.mButton.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_download));
		}else{
			holder.mProgressBar.setVisibility(View.GONE);
			boolean showStatus = false;
			// Either a finished upload or a successful send counts as success only while the local
			// file still exists; the button is then hidden and the size is shown.
			if((message.isUploadSuccess() && message.isFileExists()) || (message.isSendSuccess() && message.isFileExists())){
				showStatus = true;
				holder.mButton.setVisibility(View.GONE);
			}else if(message.isSended() && GCApplication.isIMConnectionSuccess()){
				if(message.isFileExists() || message.isDownloaded()){
					((TextView) holder.mTextViewStatus).setText(R.string.msg_receive_fail);
					holder.mTextViewStatus.setTextColor(0xffa40000);
					holder.mButton.setVisibility(View.VISIBLE);
					holder.mButton.setBackgroundResource(R.drawable.bg_download);
					holder.mButton.setText(R.string.retry);
					holder.mButton.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_download));
				}else{
					showStatus = true;
					holder.mButton.setVisibility(View.VISIBLE);
					holder.mButton.setText(R.string.receive);
					holder.mButton.setBackgroundResource(R.drawable.bg_download);
					holder.mButton.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_download));
				}
			}else{
				((TextView) holder.mTextViewStatus).setText(R.string.msg_receive_fail);
				// Reached when the message is not marked as sent or the IM connection is down; it
				// shows the same red failure text and retry button as the sent-but-failed case.
				holder.mTextViewStatus.setTextColor(0xffa40000);
				holder.mButton.setVisibility(View.VISIBLE);
				holder.mButton.setBackgroundResource(R.drawable.bg_download);
				holder.mButton.setText(R.string.retry);
				holder.mButton.setTextColor(GCApplication.getApplication().getResources().getColor(R.color.blue_download));
			}
			if(showStatus){
				long size = message.getFileSize();
				// A size of zero or less hides the status line instead of showing an empty size,
				// e.g. 2048 is formatted by getFileSizeShow while 0 hides it.
				if(size > 0){
					holder.mTextViewStatus.setVisibility(View.VISIBLE);
					
					holder.mTextViewStatus.setText(getFileSizeShow(message.getFileSize()));
				}else{
					holder.mTextViewStatus.setVisibility(View.GONE);
				}
			}
		}
		
		//show read status
		if(GCApplication.getInstance().isReadStatusOpen()){
			// The label is shown only when the switch is on, fromType is 1 and the message is the
			// user's own; every other case hides it.
			if(message.getFromType() == 1){
				if(message.isFromSelf()){
					holder.read_status_text.setVisibility(View.VISIBLE);
					String seqIdString = message.getSeqId();
					if(!TextUtils.isEmpty(seqIdString)){
						long seqId = 0;
						try {
							// Compares this message's numeric sequence id with the last-read id
							// saved for its session: seqId 120 with a stored 120 or 125 shows the
							// read text in hint_black, and with 119 shows the unread text in
							// blue_text.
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
							// A non-numeric sequence id throws NumberFormatException, which is
							// only logged, so the label stays visible with whatever text it had
							// before.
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
	
}
