/*
 * Tracks group file downloads in a concurrent map from GrpFile id to DownloadInfo, which
 * subclasses fill in requestDownload. Each DownloadInfo carries a cancel flag and a progress
 * runnable; the runnable stores the current percentage, then calls onPercentageChanged.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.gocom.improtocol.GrpFile;
import com.garbenor.utils.HttpUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GroupFileDownloadProcessor {
	
	protected Map<String, DownloadInfo> mMapIdToDownloadInfo;
	
	public GroupFileDownloadProcessor(){
		mMapIdToDownloadInfo = new ConcurrentHashMap<String, GroupFileDownloadProcessor.DownloadInfo>();
	}
	
	public abstract void requestDownload(GrpFile file);
	
	/**
	 * Only raises the cancel flag; the entry stays in the map until the subclass removes it.
	 */
	public void stopDownload(GrpFile file){
		DownloadInfo info = mMapIdToDownloadInfo.get(file.getId());
		if(info != null){
			info.mCancel.set(true);
		}
	}
	public boolean isDownloading(GrpFile file){
		DownloadInfo info = mMapIdToDownloadInfo.get(file.getId());
		// False both when no entry exists and when the entry was cancelled.
		return info==null?false:!info.mCancel.get();
	}
	
	public int getDownloadPercentage(GrpFile file){
		DownloadInfo info = mMapIdToDownloadInfo.get(file.getId());
		// -1 marks a file with no download entry, as distinct from 0 percent.
		return info!=null?info.getDownloadPercentage():-1;
	}
	
	protected abstract void onPercentageChanged(DownloadInfo info);
	
	protected class DownloadInfo{
		public int mPercentage;
		public AtomicBoolean mCancel = new AtomicBoolean(false);
		public GrpFile grpFile;
		public HttpUtils.ProgressRunnable mRunnable;
		protected DownloadInfo(GrpFile file){ 
			grpFile = file;
			mRunnable = new HttpUtils.ProgressRunnable() {
				@Override
				public void run() {
					setDownloadPercentage(getPercentage());
					onPercentageChanged(DownloadInfo.this);
				}
			};
		}
		private void setDownloadPercentage(int percentage){
			mPercentage = percentage;
		}
		public int getDownloadPercentage(){
			return mPercentage;
		}
	}
}
