/*
 * Base for downloads of group reply files, keyed by GrpFile id. Subclasses put a DownloadInfo into
 * the shared map when a download is requested and remove it when done. stopDownload, isDownloading
 * and getDownloadPercentage only read that map. Each DownloadInfo's progress runnable stores the
 * latest percentage before calling the subclass's onPercentageChanged.
 */
package com.garbenor.im.messageprocessor;

import com.garbenor.gocom.improtocol.GrpFile;
import com.garbenor.utils.HttpUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ReplyFileDownloadProcessor {
     
    /**
     * ConcurrentHashMap, so the query methods can read while entries are put and removed on
     * another thread.
     */
    protected Map<String, DownloadInfo> mMapIdToDownloadInfo = new ConcurrentHashMap<String, DownloadInfo>();
                                               
    public abstract void requestDownload(GrpFile grpFile);
    
    /**
     * Only raises the cancel flag; the entry stays until the subclass removes it, and an unknown
     * id is ignored.
     */
    public void stopDownload(GrpFile grpFile){
        DownloadInfo info = mMapIdToDownloadInfo.get(grpFile.getId());
        if(info != null){
            info.mCancel.set(true);
        }
    }
    public boolean isDownloading(GrpFile grpFile){
        DownloadInfo info = mMapIdToDownloadInfo.get(grpFile.getId());
        if(info == null){
            return false;
        }
        // An entry whose cancel flag is set counts as not downloading, even before it is removed.
        return !info.mCancel.get();
    }
    
    
    public int getDownloadPercentage(GrpFile grpFile){
        DownloadInfo info = mMapIdToDownloadInfo.get(grpFile.getId());
        // -1 means no entry; a new entry reports 0 until the first progress callback.
        return info == null ? -1 : info.getDownloadPercentage();
    }
    
    protected class DownloadInfo{
        
        public AtomicBoolean mCancel = new AtomicBoolean(false);
        public  HttpUtils.ProgressRunnable mRunnable;
        public GrpFile grpFile;
		public int mPercentage;
        
        protected DownloadInfo(GrpFile grpFile){
            this.grpFile = grpFile;
            mRunnable = new HttpUtils.ProgressRunnable() {
                
                @Override
                public void run() {
                    // getPercentage comes from ProgressRunnable; the value is stored first so that
                    // onPercentageChanged and getDownloadPercentage see it.
                    setDownloadPercentage(getPercentage());
                    onPercentageChanged(DownloadInfo.this);
                }
            };
        }
        private void setDownloadPercentage(int percentage) {
			this.mPercentage = percentage;
		}
        public int getDownloadPercentage(){
        	return mPercentage;
        }
    }
    
    protected abstract void onPercentageChanged(DownloadInfo info);
}
