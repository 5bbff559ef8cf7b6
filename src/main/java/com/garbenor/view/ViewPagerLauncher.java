/*
 * Builds one GridView per page on demand, each backed by the slice of mDataList that belongs to
 * that page. Click positions are turned back into absolute list indexes before they reach the
 * listener. Each cell shows an avatar-loaded icon, the app's name, and a badge read from the
 * application for that app's id.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.AppItem;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.utils.SystemUtils;
import com.gocom.zhixuntong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of app icons, four columns and two rows a page; a tapped app goes to the grid item
 * listener.
 */
public class ViewPagerLauncher extends ViewPager {

	private static final int COLUMNS = 4;
	private static final int PAGE_SIZE = COLUMNS * 2;

	private List<AppItem> mDataList = new ArrayList<AppItem>();
	private OnGridItemClickListener mListener;
	private LauncherPagerAdapter mAdapter = new LauncherPagerAdapter();

	public ViewPagerLauncher(Context context) {
		super(context);
		// The pager's height is fixed at 180 dp in the constructor.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				SystemUtils.dipToPixel(context, 180)));
		setAdapter(mAdapter);
	}

	public void setDataList(List<AppItem> list) {
		// Stores the caller's list itself, not a copy.
		mDataList = list;
		// The page count is the ceiling of size / 8: 9 apps give (9 + 7) / 8 = 2 pages, and an
		// empty list gives 0.
		mAdapter.setPageCount((list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	public void setOnGridItemClickLisener(OnGridItemClickListener listener) {
		mListener = listener;
	}

	private class LauncherPagerAdapter extends CommonPagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and rebuild every page when the adapter
			// reports a change, so new data replaces old grids.
			return POSITION_NONE;
		}

		@Override
		protected View getView(View v, final int page) {
			GridView grid = new GridView(getContext());
			grid.setNumColumns(COLUMNS);
			grid.setGravity(Gravity.CENTER);
			final int start = page * PAGE_SIZE;
			// The last page may be partial: with 9 apps, page 1 has start 8 and end 9, so it shows
			// one cell.
			final int end = Math.min(start + PAGE_SIZE, mDataList.size());
			grid.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return end - start;
				}

				@Override
				public Object getItem(int position) {
					return mDataList.get(start + position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return createCell((AppItem) getItem(position));
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mListener != null) {
						// Reports the absolute index, start + position, together with the AppItem
						// at that index; the listener is read at click time.
						mListener.OnGridItemClick(start + position, mDataList.get(start + position));
					}
				}
			});
			return grid;
		}
	}

	private View createCell(AppItem item) {
		Context context = getContext();
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		int padding = SystemUtils.dipToPixel(context, 8);
		cell.setPadding(0, padding, 0, padding);
		FrameLayout frame = new FrameLayout(context);
		cell.addView(frame);
		ImageView icon = new ImageView(context);
		int size = SystemUtils.dipToPixel(context, 44);
		frame.addView(icon, new FrameLayout.LayoutParams(size, size));
		new AvatarHttpPresenter().displayAvatarWithRefreshLiteApp(context, item.getId(), icon, false);
		// the badge as the app centre shows it: -1 a dot, 1..99 the number, above 99 "99+"
		int badge = GCApplication.getInstance().getLiteAppBadge(item.getId());
		// A badge of 0, or any negative value other than -1, adds no badge view.
		if (badge == -1 || badge > 0) {
			TextView number = new TextView(context);
			number.setBackgroundResource(R.drawable.shape_red_dot);
			number.setTextColor(Color.WHITE);
			number.setTextSize(10);
			number.setGravity(Gravity.CENTER);
			// A badge of 150 shows 99+ and 7 shows 7. For -1 the text is empty, and the view is a
			// fixed 10 dp square instead of wrapping its text.
			number.setText(badge > 99 ? "99+" : badge > 0 ? String.valueOf(badge) : "");
			int dot = badge > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : SystemUtils.dipToPixel(context, 10);
			frame.addView(number, new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.RIGHT));
		}
		TextView name = new TextView(context);
		name.setTextColor(Color.parseColor("#333333"));
		name.setSingleLine(true);
		name.setText(item.getName());
		cell.addView(name);
		return cell;
	}

	public interface OnGridItemClickListener {

		public void OnGridItemClick(int position, Object object);
	}
}
