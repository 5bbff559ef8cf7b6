/*
 * Renders file rows. The icon comes from the type SystemUtils derives from the file name, with the
 * item's own type as a fallback for pictures and media. The name is trimmed around the first
 * search word, which is highlighted. The detail line shows sender, send time and a readable size.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.FileItem;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AdbFileAdapter extends AdbAdapter<FileItem>{
	
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	protected String mKey = "";
	
	public AdbFileAdapter(Context mContext,String key) {
		super(mContext);
		mKey = key;
	}
	
	protected String firstKey = "";
	@Override
	protected void onUpdateView(ViewHolder vh, int position) {
		FileItem file = (FileItem)getItem(position);
		int fileType = SystemUtils.getFileType(file.getName());
		if(fileType == 1){
			vh.mImageViewAvatar.setImageResource(R.drawable.msg_icon_office);
		}else if(fileType == 2){
			vh.mImageViewAvatar.setImageResource(R.drawable.msg_icon_pdf);
		}else if(fileType == 3 || file.getFileType() == 3){
			vh.mImageViewAvatar.setImageResource(R.drawable.msg_icon_pic);
		}else if(fileType == 4 || file.getFileType() == 4){
			vh.mImageViewAvatar.setImageResource(R.drawable.msg_icon_media);
		}else if(fileType == 6){
			vh.mImageViewAvatar.setImageResource(R.drawable.msg_icon_excel);
		}else if(fileType == 8){
			vh.mImageViewAvatar.setImageResource(R.drawable.msg_icon_word);
		}else if(fileType == 7){
			vh.mImageViewAvatar.setImageResource(R.drawable.msg_icon_ppt);
		}else if(fileType == 9){
			vh.mImageViewAvatar.setImageResource(R.drawable.msg_icon_zip);
		}else{
			vh.mImageViewAvatar.setImageResource(R.drawable.msg_icon_other);
		}
		if (!TextUtils.isEmpty(mKey)) {
			vh.mTextViewName.setTextColor(mContext.getResources().getColor(
					R.color.search_black));
			vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			vh.mTextViewDepart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		if(!TextUtils.isEmpty(mKey) && mKey.contains(" ")){
			firstKey = mKey.split(" ")[0];
		}else{
			firstKey = mKey;
		}
		String name;
		// An absent key gives -1 and an empty key gives 0; both take the plain branch. Example:
		// with the key at index 12 of a 40-char name, the name becomes "..." plus 28 chars, which
		// is cut to 19 chars (3 dots and 16 name chars) followed by "...".
		int pos = file.getName().toLowerCase().indexOf(
				firstKey.toLowerCase());
		if (pos >= 10) {
			name = "..." + file.getName().substring(pos);
			if (file.getName().substring(pos).length() > 19) {
				name = name.substring(0, 19) + "...";
			}
		} else {
			name = file.getName();
			if (name.length() > 19) {
				name = name.substring(0, 19) + "...";
			}
		}
		vh.mTextViewName.setText(Html.fromHtml(StringUitls.getColorText(firstKey, name)));
		vh.mTextViewDepart.setVisibility(View.VISIBLE);
		// With no send time, the line shows the size, prefixed by the sender when one is known.
		// Otherwise the send time is parsed as epoch milliseconds and placed between sender and
		// size.
		if(TextUtils.isEmpty(file.getSendTime())){
			if(TextUtils.isEmpty(file.getSender())){
				vh.mTextViewDepart.setText(getFileSizeShow(file.getFileSize()));
			}else{
				vh.mTextViewDepart.setText(file.getSender()+"   "+getFileSizeShow(file.getFileSize()));
			}
		}else{
			Date date = new Date(Long.parseLong(file.getSendTime()));
			vh.mTextViewDepart.setText(file.getSender()+"   "+TIME_FORMAT.format(date)+"   "+getFileSizeShow(file.getFileSize()));
		}
		vh.mViewInfo.setVisibility(View.GONE);
	}
	
	/**
	 * Below 1024 shows bytes; below 1024 KB shows whole KB using integer division. Larger sizes
	 * show MB with two decimals, computed from the already truncated KB count. E.g. 1536 gives
	 * "1KB", and 3000000 gives 2929 KB / 1024 = "2.86MB".
	 */
	protected String getFileSizeShow(long filesize){
		String size = "";
		if(filesize < 1024){
			size = filesize+"B";
		}else if(filesize >= 1024 && (filesize/1024) < 1024){
			size = filesize/1024+"KB";
		}else{
			DecimalFormat df = new DecimalFormat("#.00");
			size = df.format((((double)(filesize/1024)/1024)))+"MB";
		}
		return size;
	}

}
