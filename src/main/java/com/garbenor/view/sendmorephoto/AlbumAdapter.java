/*
 * Shows one row per AlbumModel in the list passed in. Each row is built in code on first use and
 * reused later through a ViewHolder kept in the view's tag. update refills that same list, so the
 * caller's list changes too, and then notifies the list view. Each bind sets the name with its
 * count, shows or hides the check mark, and loads the cover path through Glide.
 */
package com.garbenor.view.sendmorephoto;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gocom.zhixuntong.R;
import com.garbenor.utils.SystemUtils;

import java.util.List;

/**
 * Rows of the album list: cover, name with photo count, and a mark on the album shown now.
 */
public class AlbumAdapter extends BaseAdapter {

	private Context mContext;
	private List<AlbumModel> mAlbums;

	public AlbumAdapter(Context context, List<AlbumModel> albums) {
		mContext = context;
		mAlbums = albums;
	}

	public void update(List<AlbumModel> albums) {
		// Cleared and refilled in place rather than replaced, so the list given to the constructor
		// is the one that changes.
		mAlbums.clear();
		mAlbums.addAll(albums);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAlbums.size();
	}

	@Override
	public Object getItem(int position) {
		return mAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id, so the position serves as one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are built only when there is no view to reuse; a reused row gets its holder back
		// from the tag.
		if (convertView == null) {
			int padding = SystemUtils.dipToPixel(mContext, 8);
			int size = SystemUtils.dipToPixel(mContext, 60);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setPadding(padding, padding, padding, padding);
			layout.setBackgroundColor(Color.WHITE);
			holder = new ViewHolder();
			holder.ivCover = new ImageView(mContext);
			holder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The cover is a fixed 60 dp square, cropped to fill it.
			layout.addView(holder.ivCover, new LinearLayout.LayoutParams(size, size));
			holder.tvName = new TextView(mContext);
			holder.tvName.setTextColor(Color.BLACK);
			holder.tvName.setPadding(padding, 0, padding, 0);
			// Width 0 with weight 1 gives the name all the space between the cover and the check
			// mark.
			layout.addView(holder.tvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.tvCheck = new TextView(mContext);
			holder.tvCheck.setText("✓");
			holder.tvCheck.setTextColor(Color.parseColor("#3D7BC4"));
			layout.addView(holder.tvCheck);
			convertView = layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AlbumModel album = mAlbums.get(position);
		// An album named Camera with 12 photos reads "Camera (12)".
		holder.tvName.setText(album.getName() + " (" + album.getCount() + ")");
		// INVISIBLE rather than GONE keeps the mark's space, so names line up on every row.
		holder.tvCheck.setVisibility(album.isCheck() ? View.VISIBLE : View.INVISIBLE);
		// The cover is a local file path, so it is loaded as a file URI; a failed load shows the
		// placeholder drawable.
		Glide.with(mContext).load("file://" + album.getRecent()).error(R.drawable.ic_picture_loading).into(holder.ivCover);
		return convertView;
	}

	private static class ViewHolder {
		ImageView ivCover;
		TextView tvName;
		TextView tvCheck;
	}
}
