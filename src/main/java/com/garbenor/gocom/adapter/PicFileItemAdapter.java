/*
 * Shows picture files as thumbnails with a check mark for selected items, decoding each image at
 * reduced size and keeping the results in a path-keyed cache of soft references that all instances
 * share. getView binds each row through getBitmap, which reuses a cached bitmap until memory
 * pressure lets it be collected.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.FileItem;
import com.garbenor.utils.SystemUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class PicFileItemAdapter extends FileItemAdapter{
	
	private static HashMap<String, SoftReference<Bitmap>> sMapPathToBitmap = new HashMap<String, SoftReference<Bitmap>>();
	
	public PicFileItemAdapter(Context context,boolean isMulti) {
		super(context,isMulti);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_fileitem_pic, null);
			vh = new ViewHolder();
			
			vh.mImageView = (ImageView) convertView.findViewById(R.id.iv);
			vh.mViewCheck = convertView.findViewById(R.id.ivCheck);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		FileItem fileItem = (FileItem) getItem(position);
		vh.mImageView.setImageBitmap(getBitmap(fileItem.getPath()));
		if (fileItem.isSelect()) {
			vh.mViewCheck.setVisibility(View.VISIBLE);
		}else {
			vh.mViewCheck.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	protected Bitmap getBitmap(String path) {
		
		Bitmap bitmap = null;
		SoftReference<Bitmap> sf = sMapPathToBitmap.get(path);
		if (sf != null) {
			bitmap = sf.get();
		}
		
		// The first pass reads only the image bounds; the sample size is then the larger side
		// divided by the 100 dp target, e.g. 4000x3000 with a 300 px target gives 13, which the
		// decoder rounds down to 8, producing about 500x375.
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,options);

			final int size = SystemUtils.dipToPixel(mContext, 100);
			if (options.outWidth > size || options.outHeight > size) {
				
				if (options.outWidth > options.outHeight) {
					options.inSampleSize = options.outWidth/size;
				}else {
					options.inSampleSize = options.outHeight/size;
				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path,options);
			}else {
				bitmap = BitmapFactory.decodeFile(path);
			}
			// A failed decode returns null and is not cached, so the file is tried again on the
			// next bind.
			if (bitmap != null) {
				sMapPathToBitmap.put(path, new SoftReference<Bitmap>(bitmap));
			}

		}
		
		return bitmap;
	}
	
	private  static class ViewHolder {
		public ImageView mImageView;
		public View mViewCheck;
	}

}
