/*
 * Shows video files from FileItemAdapter as grid cells, each with a thumbnail and a selection
 * mark. Thumbnails are cached in a static map of soft references keyed by file path and shared by
 * every instance. The collector may clear cached bitmaps under memory pressure, and the next bind
 * then builds the thumbnail again.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.FileItem;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class VideoFileItemAdapter extends FileItemAdapter{
    
    /**
     * Entries are never removed here. A cleared reference leaves its key behind, and getView
     * treats it as a cache miss.
     */
    private static Map<String, SoftReference<Bitmap>> sMapPathToThumbnail = new HashMap<String, SoftReference<Bitmap>>();
    private static class ViewHolder{
        public ImageView mImageView;
        public View mViewCheck;
    }

    public VideoFileItemAdapter(Context c,boolean isChoose) {
        super(c,isChoose);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_fileitem_pic, null);
            holder = new ViewHolder();
            holder.mImageView = (ImageView) convertView.findViewById(R.id.iv);
            holder.mViewCheck = convertView.findViewById(R.id.ivCheck);
            // The mark is hidden at inflate outside choose mode. The isSelect branch below still
            // sets it on every bind.
            if(!mIsChoose){
            	holder.mViewCheck.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        
        FileItem fileItem = (FileItem) getItem(position);
        Bitmap bitmap = null;
        
        SoftReference<Bitmap> sb = sMapPathToThumbnail.get(fileItem.getPath());
        if(sb != null){
            bitmap = sb.get();
        }
        // createVideoThumbnail decodes synchronously on the thread calling getView. A null result,
        // for example from an unreadable file, is not cached, so it is tried again on the next
        // bind.
        if(bitmap == null){
            bitmap = ThumbnailUtils.createVideoThumbnail(fileItem.getPath(), 
                    MediaStore.Video.Thumbnails.MINI_KIND);
            if(bitmap != null){
                sMapPathToThumbnail.put(fileItem.getPath(), 
                        new SoftReference<Bitmap>(bitmap));
            }
        }
        if(bitmap == null){
            holder.mImageView.setImageResource(R.drawable.msg_video_default);
        }else{
            holder.mImageView.setImageBitmap(bitmap);
        }
        // Both branches are needed because a recycled cell may still show the previous item's
        // mark.
        if(fileItem.isSelect()){
            holder.mViewCheck.setVisibility(View.VISIBLE);
        }else{
            holder.mViewCheck.setVisibility(View.GONE);
        }
        return convertView;
    }

}
