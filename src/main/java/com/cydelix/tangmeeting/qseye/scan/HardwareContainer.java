/*
 * Places up to five camera views on a ring and pages through a shared camera map five at a time.
 * Slot positions are computed once after the first layout; addHardware fills the next slot by
 * child count, and refreshViews rebuilds the current page from the map. setCameras and setPageView
 * must come before paging or removal, since those paths use both without null checks.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SimpleArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydelix.tangmeeting.qseye.CameraInfo;
import com.cydelix.tangmeeting.util.CommonUtil;

public class HardwareContainer extends RelativeLayout {

	private Context mContext;
	/**
	 * Top-left corners of the five slots; they stay null until the first global layout.
	 */
	private Point[] cameraPos = new Point[5];
	private ImageView pageUpView;
	private ImageView pageDownView;
	private SimpleArrayMap<String, CameraInfo> cameras;
	private OnClickListener clickListener;
	private Callback callback;
	private int pageSize = 5;
	private int currentPage = 1;
	private int pageNumber = 0;

	public HardwareContainer(@NonNull Context context) {
		super(context);
		init(context);
	}

	public HardwareContainer(@NonNull Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HardwareContainer(@NonNull Context context,
			@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		// The listener removes itself on the first layout pass, so positions come from the real
		// size and later size changes do not recompute them.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				getPositions();
			}
		});

		clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v instanceof HardwareView) {
					HardwareView hardwareView = (HardwareView) v;
					handleHardwareClick(hardwareView.getCameraInfo(), hardwareView.getHardwareName());
				}
			}
		};
	}


	/**
	 * The arrows have no bounds checks of their own; updatePageButton disables the one at either
	 * end.
	 */
	public void setPageView(ImageView pageDownView, ImageView pageUpView) {
		this.pageDownView = pageDownView;
		this.pageUpView = pageUpView;
		this.pageUpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage--;
				refreshViews();
				updatePageButton();
			}
		});
		this.pageDownView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage++;
				refreshViews();
				updatePageButton();
			}
		});
	}

	public void setCameras(SimpleArrayMap<String, CameraInfo> cameras) {
		this.cameras = cameras;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}


	/**
	 * The slot index is the child count minus one, so one child already sits at index 0
	 * (refreshViews keeps it) and hardware views fill children 1 to 5; at a count of 6 the camera
	 * is not drawn and only the buttons update.
	 */
	public void addHardware(CameraInfo cameraInfo) {
		int viewCount = this.getChildCount();
		if (viewCount < 6) {
			HardwareView view = new HardwareView(mContext);
			view.setCameraInfo(cameraInfo);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT
			);
			this.addView(view, params);
			view.setX(cameraPos[viewCount - 1].x);
			view.setY(cameraPos[viewCount - 1].y);
			view.setOnClickListener(clickListener);
		} else {
			updatePageButton();
		}
	}

	/**
	 * If the index is at or past the current page's end (page 1, index 5 or more), the entry is
	 * removed from the map passed to setCameras without redrawing; otherwise the page is rebuilt.
	 */
	public void onHaredwareRemoved(String sn, int activeCameraPage) {
		if (activeCameraPage >= (currentPage * pageSize)) {
			cameras.remove(sn);
		} else {
			refreshViews();
		}
		updatePageButton();
	}

	private void handleHardwareClick(CameraInfo camera, String cameraName) {
		if (callback != null) {
			callback.onViewClicked(camera, cameraName);
		}
	}

	private void updatePageButton() {
		if (cameras.size() <= 5) {
			pageUpView.setVisibility(GONE);
			pageDownView.setVisibility(GONE);
		} else {
			pageUpView.setVisibility(VISIBLE);
			pageDownView.setVisibility(VISIBLE);
			// With 7 cameras, pageNumber is 7 / 5 + 1 = 2; currentPage is clamped to it before the
			// arrows are enabled.
			pageNumber = cameras.size() / pageSize + 1;
			// 如果页码不为1，而画面缺都没有，则down页码
			if (currentPage > pageNumber) {
				currentPage = pageNumber;
			}
			if (currentPage == 1) {
				pageUpView.setEnabled(false);
				pageDownView.setEnabled(true);
			} else if (currentPage == pageNumber) {
				pageUpView.setEnabled(true);
				pageDownView.setEnabled(false);
			} else {
				pageUpView.setEnabled(true);
				pageDownView.setEnabled(true);
			}
		}
	}

	private void refreshViews() {
		removeViews(1, getChildCount() - 1);
		pageNumber = cameras.size() / pageSize + 1;
		// 如果页码不为1，而画面都没有，则down页码
		if (currentPage > pageNumber) {
			currentPage = pageNumber;
		}
		// Page 2 of 7 cameras covers map indices 5 and 6, the end being clipped from 10 to the
		// size.
		int pageViewFrom = (currentPage - 1) * pageSize;
		int pageViewTo = currentPage * pageSize;
		if (pageViewTo > cameras.size()) {
			pageViewTo = cameras.size();
		}
		for (int i = pageViewFrom; i < pageViewTo; i++) {
			CameraInfo cameraInfo = cameras.valueAt(i);
			addHardware(cameraInfo);
		}
	}


	private void getPositions() {
		Point point = new Point();
		// The ring radius is 73% of half the width less 56 dp, centred at 45% of the height as in
		// AnimScan's sweep.
		float deviceContainerRadius = (getWidth() - CommonUtil.getPixelFromDp(mContext, 56)) / 2;
		int containerCenterX = (getRight() - getLeft()) / 2 + getLeft();
		int containerCenterY = (int) ((getBottom() - getTop()) * 0.45f + getTop());
		deviceContainerRadius = deviceContainerRadius * 0.73f;

		float deviceSize = CommonUtil.getPixelFromDp(mContext, 85);
		// Half of an 85 dp view, subtracted so each point is the top-left of a view centred on the
		// ring.
		int left = (int) (deviceSize / 2);
		point.x = containerCenterX - left;
		point.y = containerCenterY - (int) deviceContainerRadius - left;
		cameraPos[0] = point;

		Point point1 = new Point();
		// The slots form a regular pentagon 72 degrees apart: the top, then 18 degrees above and
		// 54 degrees below horizontal on the right, mirrored on the left.
		point1.x = (int) (containerCenterX + Math.cos(Math.PI / 10) * deviceContainerRadius) - left;
		point1.y = (int) (containerCenterY - Math.sin(Math.PI / 10) * deviceContainerRadius) - left;
		cameraPos[1] = point1;

		Point point2 = new Point();
		point2.x = (int) (containerCenterX + Math.cos(Math.PI * 3 / 10) * deviceContainerRadius) - left;
		point2.y = (int) (containerCenterY + Math.sin(Math.PI * 3 / 10) * deviceContainerRadius) - left;
		cameraPos[2] = point2;

		Point point3 = new Point();
		point3.x = (int) (containerCenterX - Math.cos(Math.PI * 3 / 10) * deviceContainerRadius) - left;
		point3.y = point2.y;
		cameraPos[3] = point3;

		Point point4 = new Point();
		point4.x = (int) (containerCenterX - Math.cos(Math.PI / 10) * deviceContainerRadius) - left;
		point4.y = point1.y;
		cameraPos[4] = point4;
	}

	public interface Callback {

		void onViewClicked(CameraInfo cameraInfo, String name);
	}
}
