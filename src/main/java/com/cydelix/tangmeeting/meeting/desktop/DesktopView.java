/*
 * Manages the area that shows a shared desktop stream and its annotation layer inside a media
 * container passed in by the caller. The constructor finds the child views in that container. It
 * routes single and double taps from both fling wrappers, and from the container itself, to the
 * ViewManager. startViewDesktop creates a GL surface and hands it to MainBusiness, showView
 * reveals it, and stopView stops the stream and drops the surface, so startViewDesktop must run
 * before showView or showAnnotationView. showDesktopView and onOrientationChanged size and align
 * the container by percentages for the minimized, normal and maximized states. They use one rule
 * set for orientation 1 or 2 and another for 3 or 4.
 */
package com.cydelix.tangmeeting.meeting.desktop;

import android.content.Context;
import android.graphics.Point;
import android.support.percent.PercentRelativeLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.GifView;
import com.cydelix.tangmeeting.components.ScaleFlingSurfaceView;
import com.cydelix.tangmeeting.components.ScaleFlingView;
import com.cydelix.tangmeeting.meeting.video.ViewManager;
import com.cydelix.tangmeeting.rxbus.event.VideoBtnCtrlEvent;
import com.tang.gnettangsdk.TangGLSurfaceView;
import com.tang.gnettangsdk.WhiteboardBaseView;

import org.greenrobot.eventbus.EventBus;

public class DesktopView extends RelativeLayout {
	/**
	 * Display states held in showingType; INVISIBLE is also the initial state, because the field
	 * defaults to 0.
	 */
	public final static int SHOWING_TYPE_INVISIBLE = 0;
	public final static int SHOWING_TYPE_MIN = 1;
	public final static int SHOWING_TYPE_NORMAL = 2;
	public final static int SHOWING_TYPE_MAX = 3;
	/**
	 * Values accepted by updateLoadingImg to pick the loading animation.
	 */
	public final static int LOADING_TYPE_PC = 1;
	public final static int LOADING_TYPE_PHONE = 2;
	private int showingType;
	/**
	 * The state in place before the latest showDesktopView call; it is used only there, to detect
	 * leaving the maximized state.
	 */
	private int preShowingType;
	/**
	 * Orientation code: 1 or 2 selects updateLayoutTopUp, 3 or 4 selects updateLayoutRightUp, and
	 * any other value skips the relayout.
	 */
	private int orientation = 1;
	private PercentRelativeLayout desktopContainer;
	private Context mContext;
	private ViewManager viewManager;
	private WhiteboardBaseView annotationView;
	/**
	 * Display size in pixels, refreshed by updateScreenSize; layout methods multiply their
	 * percentages by it to size the annotation image view.
	 */
	private int screenWidth;
	private int screenHeight;
	private ScaleFlingSurfaceView desktopFling;
	private GifView loadingImg;
	private RelativeLayout mediaContainer;
	private ScaleFlingView scaleFlingView;
	private TangGLSurfaceView desktopView;
	private TextView	mLoadingText;
	public DesktopView(Context context) {
		super(context);
	}

	public DesktopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TangGLSurfaceView getDesktopView() {
		return desktopView;
	}

	/**
	 * mediaContainer must contain the desktop container with its loading text, annotation, loading
	 * image and fling children, or the casts and calls below fail. The annotation wrapper stays
	 * hidden until showAnnotationView, and the desktop wrapper stays hidden until showView.
	 */
	public DesktopView(Context context, ViewManager viewManager, RelativeLayout mediaContainer, WhiteboardBaseView annotationView) {
		super(context);
		this.mContext = context;
		this.viewManager = viewManager;
		this.mediaContainer = mediaContainer;
		desktopContainer = (PercentRelativeLayout) mediaContainer.findViewById(R.id.desktop_view_container);
		mLoadingText=(TextView)desktopContainer.findViewById(R.id.desktop_view_loading);
		scaleFlingView = (ScaleFlingView) desktopContainer.findViewById(R.id.desktop_annotation_view);
		scaleFlingView.setSlide(annotationView);
		this.annotationView = annotationView;
		scaleFlingView.setVisibility(INVISIBLE);
		loadingImg = (GifView) desktopContainer.findViewById(R.id.desktop_loading_img);
		loadingImg.setMovieResource(R.raw.gnet_desktop_loading);
		desktopFling = (ScaleFlingSurfaceView) desktopContainer.findViewById(R.id.gnet_desktop_view_fling);
		desktopFling.setVisibility(INVISIBLE);
		// Taps on the live desktop wrapper and on the annotation wrapper go to the same
		// ViewManager callbacks, so either layer reacts the same way.
		desktopFling.setOnClickListener(new ScaleFlingSurfaceView.OnClickListener() {

			@Override
			public void onSingleClick() {
				viewManager.onAnnotationViewClicked();
			}

			@Override
			public void onDoubleClick() {
				viewManager.onDesktopViewDoubleClicked();
			}
		});
		scaleFlingView.setOnClickListener(new ScaleFlingView.OnClickListener() {

			@Override
			public void onSingleClick() {
				viewManager.onAnnotationViewClicked();
			}

			@Override
			public void onDoubleClick() {
				viewManager.onDesktopViewDoubleClicked();
			}
		});
		// The screen size must be known before any layout call multiplies percentages by it.
		updateScreenSize();
		gestureDetector=new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean	onSingleTapConfirmed(MotionEvent e) {
				viewManager.onAnnotationViewClicked();
				return true;
			}
			@Override
			public boolean	onDoubleTap(MotionEvent e) {
				viewManager.onDesktopViewDoubleClicked();
				return true;
			}
		});
		// Returning true consumes every touch on the container, so the detector receives the whole
		// event sequence it needs to tell a single tap from a double tap.
		desktopContainer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}
	private GestureDetector gestureDetector;
	/**
	 * Reads the default display size; this runs at construction and on each orientation change.
	 */
	private void updateScreenSize() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point p = new Point();
		wm.getDefaultDisplay().getSize(p);
		screenWidth = p.x;
		screenHeight = p.y;
	}

	/**
	 * Builds a fresh surface on every call, hidden and with its own gestures off; gestures are
	 * switched on the desktopFling wrapper by the layout methods instead. The surface is added to
	 * the wrapper before MainBusiness starts rendering into it.
	 */
	public void startViewDesktop() {
		desktopView = new TangGLSurfaceView(mContext);
		desktopView.setSurfaceBackgroundColor(mContext.getResources().getColor(R.color.gnet_color_secondary_bg_black));
		desktopView.setGestureEnable(false);
		desktopView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		desktopView.setVisibility(INVISIBLE);
		desktopFling.addView(desktopView);
		desktopFling.setSlide(desktopView);
		desktopFling.setVisibility(INVISIBLE);
		MainBusiness.getInstance().startDesktopView(desktopView);
	}

	/**
	 * For any showingType other than 4, this reveals the wrapper and surface and hides the loading
	 * text. It needs desktopView from startViewDesktop.
	 */
	public void showView() {
		LogUtil.i("tangphone", "--> showingType=" + showingType);
		if (showingType != 4) {
			desktopFling.setVisibility(View.VISIBLE);
			desktopView.setVisibility(View.VISIBLE);
			updateDesktopViewSize();
			mLoadingText.setVisibility(GONE);
		}
	}

	private void updateDesktopViewSize() {
		MainBusiness.getInstance().getShareDesktopWidth();
		MainBusiness.getInstance().getShareDesktopHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void onBarVisisbleChanged(boolean isBarsShowing) {
	}

	public void updateMaxBtnLayout(int ori) {
	}
	/**
	 * Sizes the annotation wrapper to the surface bitmap's width and height, shows it and hands
	 * its image view to MainBusiness. It then hides the live desktop wrapper, so only the
	 * annotation layer is visible. Requires desktopView and its bitmap to be non-null.
	 */
	public void	showAnnotationView(){
		if(scaleFlingView!=null) {
			scaleFlingView.setDrawableSize(desktopView.getBitmap().getWidth(), desktopView.getBitmap().getHeight());
			scaleFlingView.setVisibility(View.VISIBLE);
			MainBusiness.getInstance().setAnnotationImageView(scaleFlingView.getImageView());
			desktopFling.setVisibility(INVISIBLE);
		}
	}
	/**
	 * Reverses the visibility set by showAnnotationView: the annotation is hidden and the live
	 * desktop wrapper is shown again.
	 */
	public void	stopAnnotationView(){
		if(scaleFlingView!=null)
			scaleFlingView.setVisibility(View.INVISIBLE);
		if (desktopFling!=null)
			desktopFling.setVisibility(VISIBLE);
	}

	/**
	 * Stops the stream before detaching the surface. Afterwards desktopView is null, so
	 * startViewDesktop must run again before showView or showAnnotationView. It also resets the
	 * state to INVISIBLE and shows the loading text for the next share.
	 */
	public void stopView() {
		MainBusiness.getInstance().stopDesktopView();
		desktopFling.setSlide(null);
		desktopFling.removeAllViews();
		desktopView = null;
		desktopContainer.setVisibility(INVISIBLE);
		mLoadingText.setVisibility(VISIBLE);
		showingType = SHOWING_TYPE_INVISIBLE;
	}

	/**
	 * Container visibility follows viewType first. The previous state is then saved, and leaving
	 * the maximized state calls reFixTrans on the annotation wrapper before the new layout is
	 * applied.
	 */
	public void showDesktopView(int viewType) {
		if (viewType == SHOWING_TYPE_INVISIBLE)
			desktopContainer.setVisibility(INVISIBLE);
		else {
			desktopContainer.setVisibility(VISIBLE);
		}
		preShowingType = showingType;
		if (preShowingType == SHOWING_TYPE_MAX)
			scaleFlingView.reFixTrans();

		showingType = viewType;
		if (orientation == 1 || orientation == 2)
			updateLayoutTopUp(showingType);
		else if (orientation == 3 || orientation == 4)
			updateLayoutRightUp(showingType);
	}

	/**
	 * Layout for orientation 1 or 2. MIN is a bottom-right inset at half the width, with height
	 * 0.5 times the ViewManager ratio; for example, a ratio of 0.5 gives 25%. NORMAL fills the
	 * width and the top half, and MAX fills the container. addRule(rule, 0) clears an alignment
	 * left by an earlier state.
	 */
	private void updateLayoutTopUp(int showingType) {
		PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) desktopContainer.getLayoutParams();
		switch (showingType) {
			case SHOWING_TYPE_MIN:
				params.getPercentLayoutInfo().widthPercent = 0.5f;
				params.getPercentLayoutInfo().heightPercent = 0.5f * viewManager.getWhRatio();
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// setZOrderMediaOverlay(true) lifts the GL surface above other media surfaces so
				// the small inset is not covered; MAX sets it back to false.
				if (desktopView != null)
					desktopView.setZOrderMediaOverlay(true);
				bringToFront();
				break;
			case SHOWING_TYPE_NORMAL:
				params.getPercentLayoutInfo().widthPercent = 1;
				params.getPercentLayoutInfo().heightPercent = 0.5f;
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				bringToFront();
				break;
			case SHOWING_TYPE_MAX:
				params.getPercentLayoutInfo().widthPercent = 1;
				params.getPercentLayoutInfo().heightPercent = 1;
				EventBus.getDefault().post(new VideoBtnCtrlEvent(4, -1L, 1));
				EventBus.getDefault().post(new VideoBtnCtrlEvent(4, -1L, 2));
				if (desktopView != null)
					desktopView.setZOrderMediaOverlay(false);
				break;
		}
		// Re-applies the changed params to the container so that the new percentages and rules
		// take effect.
		mediaContainer.updateViewLayout(desktopContainer, params);

		// Pinch and fling gestures are enabled on both wrappers only in MAX, so the smaller states
		// react to taps only.
		if (showingType == SHOWING_TYPE_MAX) {
			scaleFlingView.setGestureEnabled(true);
			desktopFling.setGestureEnabled(true);
		} else {
			scaleFlingView.setGestureEnabled(false);
			desktopFling.setGestureEnabled(false);
		}

		// Sizes the annotation image view to the container's pixel size. For example, NORMAL on a
		// 1080x1920 screen gives 1 x 1080 by 0.5 x 1920, which is 1080x960.
		scaleFlingView.updateImageViewLayoutParams(params.getPercentLayoutInfo().widthPercent * screenWidth, params.getPercentLayoutInfo().heightPercent
				* screenHeight);
	}
	/**
	 * Any other loading type keeps the current animation; the constructor starts with the desktop
	 * animation.
	 */
	public		void	updateLoadingImg(int loadingType){
		if(loadingType==LOADING_TYPE_PHONE)//开启手机共享
			loadingImg.setMovieResource(R.raw.gnet_phone_desktop_loading);
		else if (loadingType==LOADING_TYPE_PC)//开启桌面共享
			loadingImg.setMovieResource(R.raw.gnet_desktop_loading);
	}
	/**
	 * Layout for orientation 3 or 4. Top and bottom rules are cleared first. MIN then re-adds
	 * bottom for a bottom-right inset whose width is 0.5 times the ratio, at half the height.
	 * NORMAL takes the left half at full height, and MAX fills the container. Only MIN brings the
	 * container to the front here.
	 */
	private void updateLayoutRightUp(int showingType) {
		PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) desktopContainer.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		switch (showingType) {
			case SHOWING_TYPE_MIN:
				params.getPercentLayoutInfo().widthPercent = 0.5f * viewManager.getWhRatio();
				params.getPercentLayoutInfo().heightPercent = 0.5f;
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				if (desktopView != null)
					desktopView.setZOrderMediaOverlay(true);
				bringToFront();
				break;
			case SHOWING_TYPE_NORMAL:
				params.getPercentLayoutInfo().widthPercent = 0.5f;
				params.getPercentLayoutInfo().heightPercent = 1;
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				break;
			case SHOWING_TYPE_MAX:
				params.getPercentLayoutInfo().widthPercent = 1;
				params.getPercentLayoutInfo().heightPercent = 1;
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				if (desktopView != null)
					desktopView.setZOrderMediaOverlay(false);
				break;
		}
		mediaContainer.updateViewLayout(desktopContainer, params);

		if (showingType == SHOWING_TYPE_MAX) {
			scaleFlingView.setGestureEnabled(true);
			desktopFling.setGestureEnabled(true);
		} else {
			scaleFlingView.setGestureEnabled(false);
			desktopFling.setGestureEnabled(false);
		}

		scaleFlingView.updateImageViewLayoutParams(params.getPercentLayoutInfo().widthPercent * screenWidth, params.getPercentLayoutInfo().heightPercent
				* screenHeight);

	}

	/**
	 * Refreshes the screen size before the relayout, so pixel sizes use the rotated dimensions. It
	 * then re-applies the current state with the rule set for the new orientation. The orientation
	 * field is stored last, so later showDesktopView calls use the new value.
	 */
	public void onOrientationChanged(int orientation) {
		Log.d("tangphone", "---> width:" + desktopContainer.getWidth() + ", height:" + desktopContainer.getHeight());
		updateScreenSize();
		if (isShowingMax()){
			updateDesktopViewSize();
		}
		switch (orientation) {
			case 1:
			case 2:
				updateLayoutTopUp(showingType);
				break;
			case 3:
			case 4:
				updateLayoutRightUp(showingType);
				break;
		}
		updateMaxBtnLayout(orientation);
		this.orientation = orientation;
	}

	/**
	 * Raises the desktop container within the media container, rather than this view within its
	 * own parent.
	 */
	@Override
	public void bringToFront() {
		mediaContainer.bringChildToFront(desktopContainer);
	}

	public int getShowingType() {
		return showingType;
	}

	public boolean isShowingMin() {
		return showingType == SHOWING_TYPE_MIN;
	}

	public boolean isShowingNormal() {
		return showingType == SHOWING_TYPE_NORMAL;
	}

	public boolean isShowingMax() {
		return showingType == SHOWING_TYPE_MAX;
	}
}
