/*
 * Shows local photos as square grid cells, each with a checkbox overlay, and lets the user check
 * up to maxCount of them. Each cell's checked state lives in its PhotoModel inside the shared list
 * mDataList, so the count is recomputed by walking that list on every tap rather than kept in a
 * counter. getView binds a recycled cell, loads the image with Glide, and installs a click handler
 * that applies the limit, restyles the cell and reports the final state to the listener. update
 * replaces the list contents in place and redraws the grid.
 */
package com.garbenor.view.sendmorephoto;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class NewPhotoSelectorAdapter extends BaseAdapter
{

    public static String              TAG          = NewPhotoSelectorAdapter.class.getSimpleName();

    /**
     * Default limit; the constructor always overwrites it with its argument.
     */
    private int maxCount=9;

    private Activity                   mContext;

    /**
     * 图片数据源
     * */
    private ArrayList<PhotoModel>      mDataList;

    private OnPhotoItemCheckedListener mOnPhotoItemCheckedListener;

    /**
     * Built once and shared by every cell so all images get the same square size.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    NewPhotoSelectorAdapter(Activity context, ArrayList<PhotoModel> dataList,int maxCount,
            OnPhotoItemCheckedListener onPhotoItemCheckedListener)
    {
        mContext = context;
        mDataList = dataList;
        mOnPhotoItemCheckedListener = onPhotoItemCheckedListener;
        this.maxCount=maxCount;
        // Must run before any getView call, since newly inflated cells take itemLayoutParams.
        getItemWitdh();
    }

    @Override
    public int getCount()
    {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            holder = new ViewHolder();
            // Layout params are applied only when a cell is first inflated; recycled cells keep
            // the ones they already have.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_photoitem, null);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo_lpsi);
            holder.ivPhoto.setLayoutParams(itemLayoutParams);
            holder.cbPhoto = (ImageView) convertView.findViewById(R.id.cb_photo_lpsi);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final PhotoModel photoModel = mDataList.get(position);
        Glide.with(mContext).load("file://" + photoModel.getOriginalPath()).dontAnimate()
                .dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop().into(holder.ivPhoto);
        // Restyled on every bind because a recycled cell may still carry the tint of the photo it
        // showed before.
        formatImageView(photoModel,holder);
        holder.cbPhoto.setImageResource(photoModel.isChecked() ? R.drawable.ic_checkbox_pressed
                : R.drawable.ic_checkbox_normal);
        final ViewHolder viewHolder=holder;
        // A new listener is set on each bind so it captures this position's photoModel, not the
        // one the recycled view first showed.
        holder.cbPhoto.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Example with maxCount 9: at 5 checked, a tap toggles the photo; at 9 checked, a
                // tap on a checked photo unchecks it and a tap on an unchecked one only shows the
                // toast; above 9, the tapped photo is forced unchecked.
                int checkCount=getCheckCount(mDataList);
                if(checkCount<=maxCount){
                    boolean isChecked = photoModel.isChecked();
                    if (checkCount==maxCount){
                        if (isChecked){
                            photoModel.setChecked(false);
                        }else {
                            Toast.makeText(mContext, "最多选择"+maxCount+"张照片", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        photoModel.setChecked(!isChecked);
                    }
                }else {
                    photoModel.setChecked(false);
                    Toast.makeText(mContext, "最多选择"+maxCount+"张照片", Toast.LENGTH_SHORT).show();
                }
                formatImageView(photoModel,viewHolder);
                viewHolder.cbPhoto.setImageResource(photoModel.isChecked()?R.drawable.ic_checkbox_pressed
                        :R.drawable.ic_checkbox_normal);
                // Called on every tap with the final state, including taps that only showed the
                // toast and left the photo unchecked.
                if (mOnPhotoItemCheckedListener != null){
                    mOnPhotoItemCheckedListener.onCheckedChanged(photoModel,v,photoModel.isChecked());
                }
            }
        });


        return convertView;
    }

    private void formatImageView(PhotoModel photoModel,ViewHolder viewHolder){
        if (photoModel.isChecked()){
            // Multiplying by gray darkens the photo to mark it as selected; unchecked photos have
            // the filter removed.
            viewHolder.ivPhoto.setDrawingCacheEnabled(true);
            viewHolder.ivPhoto.buildDrawingCache();
            viewHolder.ivPhoto.setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
        }else {
            viewHolder.ivPhoto.clearColorFilter();
        }
    }



    public interface OnPhotoItemCheckedListener
    {
        void onCheckedChanged(PhotoModel photoModel, View view, boolean isChecked);
    }

    public static int getCheckCount(ArrayList<PhotoModel> checkDatas){
        int count=0;
        // A null or empty list counts as zero checked.
        if (checkDatas==null || checkDatas.size()==0){
            return 0;
        }
        for (PhotoModel checkData : checkDatas){
            if (checkData.isChecked()){
                count++;
            }
        }
        return count;
    }

    class ViewHolder
    {
        ImageView ivPhoto;
        ImageView cbPhoto;
    }

    public void update(List<PhotoModel> list_imagepath) {
        // Null or empty input leaves the current items untouched, so this method cannot empty the
        // grid.
        if (list_imagepath == null || list_imagepath.size() == 0) {
            return;
        }
        // The copy comes first because, if the caller passes mDataList itself, clearing it before
        // copying would lose every item.
        ArrayList<PhotoModel> newData = new ArrayList<PhotoModel>(list_imagepath);
        mDataList.clear();
        mDataList.addAll(newData);
        notifyDataSetChanged();

    }

    public void getItemWitdh() {
        // Example: a 1080 px wide screen with 10 px spacing gives (1080 - 20) / 3 = 353 px per
        // side, rounded down by integer division.
        int width = CommonUtils.getWidthPixels(mContext)
                - mContext.getResources().getDimensionPixelSize(R.dimen.sticky_item_horizontalSpacing) * 2;
        width = width / 3;
        itemLayoutParams = new RelativeLayout.LayoutParams(width, width);
    }
}
