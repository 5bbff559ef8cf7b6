/*
 * Binds group file records to list rows, showing per row either a download/view button or a
 * progress ring with a pause icon. The choice depends on the record's in-progress flag, a
 * shared-preferences flag stored under the file id, and whether the file is already on disk. Taps
 * on the button are passed, with the row's GrpFile as the tag, to the listener given to
 * setOnChildViewClickListener. setId should be called before binding, because that id is stamped
 * onto each file and used in every path lookup. Each bound row view is remembered with its file,
 * so isGrpFileViewVisible can tell whether a file currently occupies a row.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.GrpFile;
import com.garbenor.im.IMFilePathManager;
import com.garbenor.im.messageprocessor.GroupFileListDownloadProcessor;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundProgressBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

public class GrpFileListAdapter extends SetBaseAdapter<GrpFile> implements
		View.OnClickListener {
	
	/**
	 * Keyed by the row view, so when a recycled row is rebound, its entry is overwritten with the
	 * new file; the map therefore holds one file per inflated row view.
	 */
	protected HashMap<View, GrpFile> mMapConvertViewToGrpFile = new HashMap<View, GrpFile>();
	/**
	 * Caches the child view lookups for one row; it is stored as the row's tag so recycled rows
	 * skip findViewById.
	 */
	private static class ViewHolder{
		public ImageView mImageViewIcon;
		public TextView mTextViewName;
		public TextView mTextViewTime;
		public TextView mTextViewUpName;
		public TextView mTextViewSize;
		public RoundProgressBar mProgressLoading;
		public RelativeLayout download;//下载
		public TextView tvButton;//下载按钮
		public RelativeLayout dateView;
        public TextView  dateTextView;
        public ImageView pause;//暂停键
        public FrameLayout frLoading;
	}
	
	/**
	 * Receives taps on a row's download/view area, with that view's tag (the bound GrpFile), its
	 * id and the view itself.
	 */
	public interface OnChildViewClickListener{
		
		void onChildViewClicked(Object tag,int viewId,View view);
	}
	
	private Context mContext;
	private OnChildViewClickListener mOnChildViewClickListener;
	/**
	 * Group id copied onto each bound file and passed to the file path lookups; it stays null
	 * until setId is called.
	 */
	private String mId;
	public GrpFileListAdapter(Context context){
		
		mContext = context;
	}
	
	public void setId(String id) {
		this.mId = id;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener listener){
		
		mOnChildViewClickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_grpfileitem, null);
			holder = new ViewHolder();
			holder.mImageViewIcon = ((ImageView)convertView.findViewById(R.id.ivIcon));
			holder.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
			holder.mTextViewTime = (TextView)convertView.findViewById(R.id.upTime);
			holder.mTextViewUpName = (TextView)convertView.findViewById(R.id.upName);
			holder.mTextViewSize = (TextView)convertView.findViewById(R.id.tvSize);
			holder.mProgressLoading = (RoundProgressBar)convertView.findViewById(R.id.pb_loading);
			holder.download = (RelativeLayout)convertView.findViewById(R.id.ll_download);
			holder.tvButton = (TextView)convertView.findViewById(R.id.tv_button);
			holder.dateView = (RelativeLayout)convertView.findViewById(R.id.dateView);
			holder.dateTextView = (TextView)convertView.findViewById(R.id.dateTextView);
			holder.frLoading = (FrameLayout)convertView.findViewById(R.id.fr_loading);
			holder.pause =(ImageView) convertView.findViewById(R.id.pause);
			convertView.setTag(holder);
		}else{
			
			holder =(ViewHolder)convertView.getTag();
		}
		// The file is recorded against the row view before the null check, so a null item also
		// replaces the row's earlier entry.
		GrpFile grpfile = (GrpFile) getItem(position);
		if (convertView != null) {
			mMapConvertViewToGrpFile.put(convertView, grpfile);
		}
		if(grpfile != null){
			// Mutates the model object itself, so the file carries the adapter's current group id
			// after it is shown.
			grpfile.setGroupId(mId);
			holder.download.setTag(grpfile);//设置Tag
			if(TextUtils.isEmpty(grpfile.getFileDateText())){
				holder.dateView.setVisibility(View.GONE);
			}else{
				holder.dateView.setVisibility(View.VISIBLE);
				holder.dateTextView.setText(grpfile.getFileDateText());
			}
			// Uploader names longer than five characters are cut and suffixed, e.g. "Alexandria"
			// becomes "Alexa...".
			final String REG_NAME = "...";
            String toName = grpfile.getFromName();
			if(toName.length() > 5 ){
               toName= toName.substring(0, 5)+REG_NAME;
			}
			holder.mTextViewUpName.setText(toName);
			// The size arrives as a string and is parsed as a byte count, e.g. "1536" is shown as
			// "1KB".
			holder.mTextViewSize.setText(getFileSizeShow(Long.parseLong(grpfile.getFileSize())));
			
			String path = IMFilePathManager.getInstance().getGrpFileListPath(grpfile.getFileTag(),mId,grpfile.getFileName(),grpfile.getFileMsgId());
			File f = new File(path);
            // A row counts as downloading if either the in-memory flag or the preference stored
            // under the file id is true.
            boolean isDownlading = grpfile.isDownLoading()||SharedPreferenceManager.getSharedPreferences(mContext).getBoolean(grpfile.getId(), false);
			if(!isDownlading){
				// 没有下载
				holder.download.setVisibility(View.VISIBLE);
				holder.frLoading.setVisibility(View.GONE);
				holder.mProgressLoading.setVisibility(View.GONE);
				holder.pause.setVisibility(View.GONE);
				// A file at the name-based path counts as downloaded only when its length equals
				// the reported size; otherwise the id-based path is tried.
				if (f.exists() && f.length()==Long.parseLong(grpfile.getFileSize())) {//是否存在这个文件
					holder.download.setBackgroundResource(R.drawable.open);
					holder.tvButton.setText("查看");
					holder.tvButton.setTextColor(mContext.getResources().getColor(R.color.white));
				}else{
					 // This fallback checks only that the file exists, not its length.
					 path =IMFilePathManager.getInstance().getGrpFileListPathById(mId,grpfile.getFileMsgId());
					 File f2 = new File(path);
					 if(f2.exists()){
						 holder.download.setBackgroundResource(R.drawable.open);
						 holder.tvButton.setText("查看");
						 holder.tvButton.setTextColor(mContext.getResources().getColor(R.color.white));
					 }else{
						 holder.download.setBackgroundResource(R.drawable.bg_download);
						 holder.tvButton.setText("下载");
					     holder.tvButton.setTextColor(mContext.getResources().getColor(R.color.blue_download));
						 
					 }
								
				}
			}else{
				//正在下载
				holder.download.setVisibility(View.GONE);
				holder.frLoading.setVisibility(View.VISIBLE);
				holder.mProgressLoading.setVisibility(View.VISIBLE);
				holder.pause.setVisibility(View.VISIBLE);
				// The ring's progress comes from the download processor's current percentage for
				// this file.
				holder.mProgressLoading.setProgress(GroupFileListDownloadProcessor.getInstance().getDownloadPercentage(grpfile));
			} 
			final String fileName = grpfile.getFileName();
			holder.mTextViewName.setText(fileName);
			holder.mTextViewTime.setText(grpfile.getUpTime());
			// The adapter handles the tap itself and forwards it through onClick.
			holder.download.setOnClickListener(this);//设置点击事件
			// Any type code not listed below gets the generic icon; the code is also saved on the
			// file.
			int type = SystemUtils.getFileType(grpfile.getFileName());
			if(type == 1){//office
				holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_office);
			}else if(type == 2){//pdf
				holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_pdf);
			}else if(type == 3){//图片
				holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_pic);
			}else if(type == 4){//音/视频
				holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_media);
			}else if(type == 6){//Excel
				holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_excel);
			}else if(type == 8){//word
				holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_word);
			}else if(type == 7){//ppt
				holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_ppt);
			}else if(type == 9){//zip
				holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_zip);
			}else{
				holder.mImageViewIcon.setImageResource(R.drawable.msg_icon_other);
			}
			grpfile.setFileType(type);
		}
		return convertView;
	}
	@Override
	public void onClick(View v) {
		if(mOnChildViewClickListener != null){
			
			mOnChildViewClickListener.onChildViewClicked(v.getTag(),v.getId(),v);
		}
	}
	/**
	 * Returns true for null; otherwise scans the recorded row bindings with equals, so the cost
	 * grows with the number of inflated rows.
	 */
	public boolean isGrpFileViewVisible(GrpFile grpfile) {
		if (grpfile == null) {
			return true;
		}
		for (GrpFile grpfiles : mMapConvertViewToGrpFile.values()) {
			if (grpfiles.equals(grpfile)) {
				return true;
			}
		}
		return false;
	}
    /**
     * Sizes below 1024 are shown in bytes, and sizes below 1024 KB as whole kilobytes, truncated.
     * Above that, the integer division by 1024 drops the leftover bytes before dividing again:
     * 1572864 becomes 1536, then 1.5, then "1.50MB".
     */
    protected String getFileSizeShow(long fileSize){
    	
    	if(fileSize < 1024){
    		 
    		return fileSize+"B";
    		 
    	}else if(fileSize/1024 < 1024){
    		return fileSize/1024+"KB";
    	}else{
    		DecimalFormat df = new DecimalFormat("#.00");
			return df.format((double)(fileSize/1024)/1024)+"MB";
    	}
    }

}
