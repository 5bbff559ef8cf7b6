/*
 * Drives one video tile, either the top or the bottom one, inside a percent-based pool layout: it
 * binds that tile's child views, starts and stops local camera preview and share or remote video
 * rendering through MainBusiness, and lays the container out by showing type and screen
 * orientation. Callers set a user with setUserId or showView, then call startView to create the
 * renderer, and later stopView, which resets the user id to -1. Layout changes post
 * VideoBtnCtrlEvents on EventBus and set the tile's own control button. Touches go to a
 * GestureDetector for taps, and in the min type they drag the tile and snap it to the nearest pool
 * edge.
 */
package com.cydelix.tangmeeting.meeting.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.hardware.Camera;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.TangInterface;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.GifView;
import com.cydelix.tangmeeting.rxbus.event.VideoBtnCtrlEvent;
import com.cydelix.tangmeeting.util.CommonUtil;

import org.greenrobot.eventbus.EventBus;
import org.webrtc.tang.videoengine.ViERenderer;

/**
 * Registered as the touch listener of its own container, so dragging moves the whole tile and taps
 * reach the gesture detector.
 */
public class VideoView implements View.OnTouchListener {

    /**
     * Showing types: invisible sets the container to GONE, min is the small floating tile that can
     * be dragged, normal fills half the pool and max fills all of it.
     */
    public static final int SHOWING_TYPE_INVISIBLE = 0;
    public static final int SHOWING_TYPE_MIN = 1;
    public static final int SHOWING_TYPE_NORMAL = 2;
    public static final int SHOWING_TYPE_MAX = 3;
    /**
     * Source of user lookups, pool size, the current camera, the video count and whether desktop,
     * document or shared video is on screen.
     */
    private ViewManager viewManager;
    // 1 and 2 lay the video out top-up, 3 and 4 right-up
    private int orientation = 1;
    /**
     * Set true when startView or justStartView starts a share and by showVideo; cleared by
     * stopView.
     */
    private boolean sharing = false;
    private boolean isPreviewing = false;
    /**
     * Last bar state passed to onBarVisisbleChanged, replayed at the end of every showView so a
     * new type gets the right button and offset.
     */
    private boolean isBarShowing = true;
    /**
     * Set to 90dp in pixels; a min tile is lifted by up to this much while the bar shows.
     */
    private int bottomBarHeight = 0;
    /**
     * True while a snap animation runs; onTouch then ignores drag moves but still feeds the
     * gesture detector.
     */
    private boolean isAnimating = false;
    private PercentRelativeLayout videoPool;
    private RelativeLayout videoContainer;
    /**
     * Chooses which set of child view ids the constructor binds and which listener callbacks taps
     * go to.
     */
    private boolean bottom;
    private LinearLayout videoLayout;
    private VideoControlButton videoBtn;
    private GifView loadingImg;
    private TextView nameText;
    /**
     * Pool width over height, computed once in the constructor; the layout listener updates screen
     * sizes but never this ratio.
     */
    private float whRatio;
    private int screenWidth, screenHeight;
    private GestureDetector gestureDetector;
    private SurfaceView surfaceView;
    /**
     * Starts at 0, which is SHOWING_TYPE_INVISIBLE, until showView sets it.
     */
    private int showingType;
    /**
     * Set to -1 by stopView; isMySelf compares it with the conference's own user id.
     */
    private long userId;

    public interface OnTouchEventListener {
        boolean onTopViewClicked();

        void onTopViewDoubleClicked();

        boolean onBottomViewClicked();

        void onBottomViewDoubleClicked();
    }

    /**
     * Gesture callbacks call it directly, so it is expected to be set through
     * setOnTouchEventListener before the container receives taps.
     */
    private OnTouchEventListener onTouchEventListener;

    /**
     * Binds the top or bottom child views by the bottom flag, reads the pool size from the view
     * manager and wires touch handling.
     */
    public VideoView(Context context, final ViewManager viewManager, final PercentRelativeLayout videoPool, RelativeLayout videoContainer, boolean bottom) {
        this.viewManager = viewManager;
        this.videoPool = videoPool;
        this.videoContainer = videoContainer;
        this.bottom = bottom;

        if (bottom) {
            videoLayout = (LinearLayout) videoContainer.findViewById(R.id.video_view_bottom_ctn);
            videoBtn = (VideoControlButton) videoContainer.findViewById(R.id.btn_bottom_video);
            loadingImg = (GifView) videoContainer.findViewById(R.id.bottom_loading_img);
            nameText = (TextView) videoContainer.findViewById(R.id.bottom_name);
        } else {
            videoLayout = (LinearLayout) videoContainer.findViewById(R.id.video_view_top_ctn);
            videoBtn = (VideoControlButton) videoContainer.findViewById(R.id.btn_top_video);
            loadingImg = (GifView) videoContainer.findViewById(R.id.top_loading_img);
            nameText = (TextView) videoContainer.findViewById(R.id.top_name);
        }

        // The loading animation is loaded here for both tiles; nothing in this class changes its
        // visibility.
        loadingImg.setMovieResource(R.raw.gnet_video_loading);

        screenWidth = viewManager.getScreenWidth();
        screenHeight = viewManager.getScreenHeight();

        // The float multiply keeps the division from being integer; for a 1080x1920 pool the ratio
        // is 0.5625.
        whRatio = (screenWidth * 1.0f) / screenHeight;

        // At a density of 3 this is 270 pixels, the value onBarVisisbleChanged compares gaps
        // against.
        bottomBarHeight = CommonUtil.getPixelFromDp(context, 90);
        gestureDetector = new GestureDetector(context, new GestureListener());
        this.videoContainer.setOnTouchListener(this);

        // After each layout pass the sizes are taken from the pool itself, so they follow rotation
        // and resizing after construction.
        videoPool.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                screenHeight = videoPool.getHeight();
                screenWidth = videoPool.getWidth();
            }
        });
    }

    /**
     * The id is stored even when the user is unknown, so later calls such as startView still use
     * it.
     */
    public void setUserId(long userId) {
        this.userId = userId;

        // An unknown user leaves the name alone, as showView does.
        CbTangUser user = viewManager.getUserById(userId);
        if (user == null) {
            return;
        }
        nameText.setVisibility(View.VISIBLE);
        nameText.setText(user.getUserName());
    }

    public long getUserId() {
        return userId;
    }

    /**
     * True for client type 6, the same value startView checks, or for the local user.
     */
    public boolean isPhoneUser() {
        CbTangUser user = viewManager.getUserById(userId);
        return user.getClientType() == 6L || isMySelf();
    }

    /**
     * Reuses the stored user id, so it relays out the current tile with a new type.
     */
    public void showView(int showingType) {
        showView(showingType, userId);
    }

    /**
     * Stores the id and type first, then either hides the container or names the user and lays it
     * out with moveVideo true so the surface is re-parented for the new size.
     */
    public void showView(int showingType, long userId) {
        this.userId = userId;
        this.showingType = showingType;

        if (showingType == SHOWING_TYPE_INVISIBLE) {
            videoContainer.setVisibility(View.GONE);
            // With no videos left the right button is hidden as well as the tile.
            if (viewManager.getVideoCount() == 0) {
                postHideRightBtn();
            }
        } else {
            CbTangUser user = viewManager.getUserById(userId);
            if (user == null) {
                // Falls back to the session's own user table when the view manager does not know
                // the id.
                user = MainBusiness.getInstance().getUserByID(userId);
            }
            if (user == null) {
                // With no user found the layout and bar refresh are skipped, though the id and
                // type above are already stored.
                return;
            }
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(user.getUserName());
            videoContainer.setVisibility(View.VISIBLE);

            // Orientations 1 and 2 use the top-up layout, 3 and 4 the right-up one; any other
            // value leaves the layout as it was.
            if (orientation == 1 || orientation == 2) {
                updateLayoutTopUp(showingType, true);
            } else if (orientation == 4 || orientation == 3) {
                updateLayoutRightUp(showingType, true);
            }
        }

        if (showingType == SHOWING_TYPE_MAX || showingType == SHOWING_TYPE_NORMAL) {
            // Clears the upward lift that onBarVisisbleChanged applies only to a min tile.
            videoContainer.setTranslationY(0);
        }
        // Replays the bar state so the button and the min offset match the new type.
        onBarVisisbleChanged(isBarShowing);
    }

    /**
     * Creates the renderer on first call and starts the matching stream: for the local user a
     * preview plus a share if none is running, for others remote rendering plus a resolution
     * request. It then notifies the view manager and returns the surface.
     */
    public SurfaceView startView() {
        LogUtil.i("tangphone", "view manager, startView video : " + userId);
        CbTangUser user = viewManager.getUserById(userId);
        if (isMySelf()) {
            if (surfaceView == null) {
                // The renderer gets the application context rather than the view manager's own
                // context.
                surfaceView = ViERenderer.CreateRenderer(viewManager.getContext().getApplicationContext(), true);
                surfaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoLayout.addView(surfaceView);
                isPreviewing = true;

                if (!MainBusiness.getInstance().getconfMyUser().isVideoShare()) {
                    LogUtil.i("tangphone", "my video not share, startShare()");
                    // The hardware path previews and shares device 1000 at 1280x720; otherwise the
                    // current camera is shared at 640x360.
                    if (TangInterface.isJoinHardware()) {
                        // Kept invisible here; showVideo is what makes it visible again.
                        surfaceView.setVisibility(View.INVISIBLE);
                        MainBusiness.getInstance().startHardware(1280, 720);
                        MainBusiness.getInstance().startVideoPreview(1000, surfaceView, 2);
                        MainBusiness.getInstance().startVideoShare(userId, 1000, 1280, 720);
                    } else {
                        MainBusiness.getInstance().startVideoPreview(viewManager.getCurrentCamera(), surfaceView, 2);
                        MainBusiness.getInstance().startVideoShare(userId, viewManager.getCurrentCamera(), 640, 360);
                    }
                    sharing = true;
                } else {
                    // A share already runs, so only the hardware is started when it is not yet
                    // running, and then a preview is opened on the new surface.
                    if (TangInterface.isJoinHardware() && !MainBusiness.getInstance().isHardwareRunning()) {
                        surfaceView.setVisibility(View.INVISIBLE);
                        MainBusiness.getInstance().startHardware(1280, 720);
                    }
                    MainBusiness.getInstance().startVideoPreview(viewManager.getCurrentCamera(), surfaceView, 2);
                }

                nameText.setText(MainBusiness.getInstance().getconfMyUser().getUserName());
                nameText.setVisibility(View.VISIBLE);
                nameText.bringToFront();
            } else {
                // With a surface already present, preview is restarted only if the view manager's
                // record says the user is sharing.
                if (user.isVideoShare()) {
                    MainBusiness.getInstance().startVideoPreview(viewManager.getCurrentCamera(), surfaceView, 2);
                    isPreviewing = true;
                }
            }

            // Relays the tile without moving the surface; in right-up orientation the camera is
            // given 3 for 4 and 4 for 3, the same swap onOrientationChanged uses.
            if (orientation == 1 || orientation == 2) {
                updateLayoutTopUp(showingType, false);
            } else {
                if (orientation == 4) {
                    changeCameraOrientation(3);
                } else if (orientation == 3) {
                    changeCameraOrientation(4);
                }
                updateLayoutRightUp(showingType, false);
            }
        } else {
            if (surfaceView == null) {
                surfaceView = ViERenderer.CreateRenderer(viewManager.getContext().getApplicationContext(), true);
                surfaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoLayout.addView(surfaceView);
                // A remote surface stays hidden until showVideo reveals it.
                surfaceView.setVisibility(View.INVISIBLE);
            }

            MainBusiness.getInstance().startVideoView(userId, surfaceView, 2);
            // Client type 6 is also what isPhoneUser checks. Both branches currently ask for the
            // same 640x360, as does an unknown user.
            if (user != null && user.getClientType() == 6L) {
                if (TextUtils.equals(MainBusiness.getInstance().getVideoDeviceId(userId), "1000")) {
                    MainBusiness.getInstance().requestResolution(userId, 640, 360);
                } else {
                    MainBusiness.getInstance().requestResolution(userId, 640, 360);
                }
            } else if (user != null && user.getClientType() == 14L) {
                // Client type 14 is the only case that asks for 960x540.
                MainBusiness.getInstance().requestResolution(userId, 960, 540);
            } else {
                MainBusiness.getInstance().requestResolution(userId, 640, 360);
            }
        }
        // Reported only after streaming starts, so the manager sees the view as active once a
        // surface exists.
        viewManager.onViewStatusChanged(userId, true);

        Log.d("tangphone", "---> surface view create:" + surfaceView.toString() + ", bottom:" + bottom);
        return surfaceView;
    }

    /**
     * Repeats startView's start-up steps without the layout and camera orientation step and
     * without a return value, so fixVideoWithDesktopShowing, which runs inside the layout methods,
     * can restart rendering without re-entering them.
     */
    public void justStartView() {
        LogUtil.i("tangphone", "just start video : " + userId);
        CbTangUser user = viewManager.getUserById(userId);
        if (isMySelf()) {
            if (surfaceView == null) {
                surfaceView = ViERenderer.CreateRenderer(viewManager.getContext().getApplicationContext(), true);
                surfaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoLayout.addView(surfaceView);
                isPreviewing = true;

                if (!MainBusiness.getInstance().getconfMyUser().isVideoShare()) {
                    LogUtil.i("tangphone", "my video not share, startShare()");
                    if (TangInterface.isJoinHardware()) {
                        surfaceView.setVisibility(View.INVISIBLE);
                        MainBusiness.getInstance().startHardware(1280, 720);
                        MainBusiness.getInstance().startVideoPreview(1000, surfaceView, 2);
                        MainBusiness.getInstance().startVideoShare(userId, 1000, 1280, 720);
                    } else {
                        MainBusiness.getInstance().startVideoPreview(viewManager.getCurrentCamera(), surfaceView, 2);
                        MainBusiness.getInstance().startVideoShare(userId, viewManager.getCurrentCamera(), 640, 360);
                    }
                    sharing = true;
                } else {
                    if (TangInterface.isJoinHardware() && !MainBusiness.getInstance().isHardwareRunning()) {
                        surfaceView.setVisibility(View.INVISIBLE);
                        MainBusiness.getInstance().startHardware(1280, 720);
                    }
                    MainBusiness.getInstance().startVideoPreview(viewManager.getCurrentCamera(), surfaceView, 2);
                }

                nameText.setText(MainBusiness.getInstance().getconfMyUser().getUserName());
                nameText.setVisibility(View.VISIBLE);
                nameText.bringToFront();
            } else {
                if (user.isVideoShare()) {
                    MainBusiness.getInstance().startVideoPreview(viewManager.getCurrentCamera(), surfaceView, 2);
                    isPreviewing = true;
                }
            }
        } else {
            if (surfaceView == null) {
                surfaceView = ViERenderer.CreateRenderer(viewManager.getContext().getApplicationContext(), true);
                surfaceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoLayout.addView(surfaceView);
                surfaceView.setVisibility(View.INVISIBLE);
            }

            MainBusiness.getInstance().startVideoView(userId, surfaceView, 2);

            // Same resolution choice by client type as startView.
            if (user.getClientType() == 6L) {
                if (TextUtils.equals(MainBusiness.getInstance().getVideoDeviceId(userId), "1000")) {
                    MainBusiness.getInstance().requestResolution(userId, 640, 360);
                } else {
                    MainBusiness.getInstance().requestResolution(userId, 640, 360);
                }
            } else if (user.getClientType() == 14L) {
                MainBusiness.getInstance().requestResolution(userId, 960, 540);
            } else {
                MainBusiness.getInstance().requestResolution(userId, 640, 360);
            }
        }
        viewManager.onViewStatusChanged(userId, true);
        Log.d("tangphone", "---> surface view create:" + surfaceView.toString() + ", bottom:" + bottom);
    }

    /**
     * Does nothing without a surface. Otherwise it stops the local share and preview or the remote
     * view, detaches the surface, hides the name and clears the tile's state.
     */
    public void stopView(boolean stopShare) {
        LogUtil.i("tangphone", "---> stop view : " + userId);
        if (surfaceView == null) {
            return;
        }
        if (isMySelf()) {
            LogUtil.i("tangphone", "---> stop share : " + userId);
            // Passing false keeps the outgoing share running while the local preview stops.
            if (stopShare) {
                MainBusiness.getInstance().stopVideoShare(userId, viewManager.getCurrentCamera());
            }
            MainBusiness.getInstance().stopVideoPreview(viewManager.getCurrentCamera());
            // Resets the camera so the next local start uses the front camera.
            viewManager.setCurrentCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            MainBusiness.getInstance().stopVideoView(userId);
        }
        videoLayout.removeView(surfaceView);
        nameText.setVisibility(View.INVISIBLE);
        viewManager.onViewStatusChanged(userId, false);
        surfaceView = null;
        sharing = false;
        // With the id at -1, a user has to be set again through setUserId or showView before
        // startView.
        userId = -1;
    }


    /**
     * The plain form also stops the local share.
     */
    public void stopView() {
        stopView(true);
    }

    /**
     * Reveals a surface that startView left invisible, and marks the tile as sharing for remote
     * users too; it expects startView to have created the surface.
     */
    public void showVideo() {
        surfaceView.setVisibility(View.VISIBLE);
        sharing = true;
        nameText.bringToFront();
    }

    /**
     * Acts only while the desktop is showing. It removes and re-adds the video layout at index 1
     * of the container and sets the surface's media-overlay flag, so the surface is reattached
     * with the new layering, then restarts rendering through justStartView.
     */
    private void fixVideoWithDesktopShowing(boolean overlay) {
        if (viewManager.isDesktopShowing()) {
            if (surfaceView == null) {
                // Remote rendering is stopped before justStartView starts it again on the
                // reattached surface.
                if (!isMySelf()) {
                    MainBusiness.getInstance().stopVideoView(userId);
                }
                videoContainer.removeView(videoLayout);
                videoContainer.addView(videoLayout, 1, videoLayout.getLayoutParams());
                justStartView();
                // Here the surface is created by justStartView first, so the overlay flag is set
                // after it is already attached.
                surfaceView.setZOrderMediaOverlay(overlay);
            } else {
                if (!isMySelf()) {
                    surfaceView.setVisibility(View.GONE);
                    MainBusiness.getInstance().stopVideoView(userId);
                }
                videoContainer.removeView(videoLayout);
                surfaceView.setZOrderMediaOverlay(overlay);
                videoContainer.addView(videoLayout, 1, videoLayout.getLayoutParams());
                justStartView();
            }
        }
    }

    /**
     * Lays the container out for a portrait pool: left and right rules are cleared first, then
     * each showing type sets its percent size and edge rules. moveVideo is true only from
     * showView, and only then is the surface moved and rendering restarted.
     */
    private void updateLayoutTopUp(int showingType, boolean moveVideo) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

        switch (showingType) {
            case SHOWING_TYPE_INVISIBLE:
                break;
            case SHOWING_TYPE_MIN:
                // With desktop, shared video or a document on screen, the min tile sits
                // bottom-right over that content and the surface is rebuilt through
                // fixVideoWithDesktopShowing.
                if (viewManager.isDesktopShowing() || viewManager.sharingVideo() || viewManager.isDocShowing()) {
                    layoutParams.getPercentLayoutInfo().widthPercent = 0.5f;
                    // Height follows the width ratio, so the tile is square: with whRatio 0.5625
                    // on a 1080x1920 pool, width is 540 and height 0.28125 times 1920, also 540.
                    layoutParams.getPercentLayoutInfo().heightPercent = 0.5f * whRatio;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    fixVideoWithDesktopShowing(true);
                    postHideRightBtn();
                } else {
                    layoutParams.getPercentLayoutInfo().widthPercent = 0.5f;
                    layoutParams.getPercentLayoutInfo().heightPercent = 0.5f * whRatio;
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

                    // Re-adds the video layout with the overlay flag set so the small tile draws
                    // above the larger one; remote rendering stops here and resumes after the
                    // layout is applied.
                    if (moveVideo && surfaceView != null) {
                        if (!isMySelf()) {
                            surfaceView.setVisibility(View.GONE);
                            MainBusiness.getInstance().stopVideoView(userId);
                        }
                        videoContainer.removeView(videoLayout);
                        surfaceView.setZOrderMediaOverlay(true);
                        videoContainer.addView(videoLayout, 1, videoLayout.getLayoutParams());
                    }
                }

                postHideLeftBtn();
                showVideoBtn();
                break;
            case SHOWING_TYPE_NORMAL:
                // Normal is full width and half height; the bottom tile is anchored at the bottom,
                // and the top tile is too while other content is showing, otherwise at the top.
                layoutParams.getPercentLayoutInfo().widthPercent = 1f;
                layoutParams.getPercentLayoutInfo().heightPercent = 0.5f;
                videoContainer.setTranslationX(0);
                videoContainer.setTranslationY(0);
                if (bottom) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    postHideLeftBtn();
                    showVideoBtn();
                } else {
                    if (viewManager.isDesktopShowing() || viewManager.sharingVideo() || viewManager.isDocShowing()) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        postHideRightBtn();
                        postHideLeftBtn();
                        showVideoBtn();
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        postShowRightBtn();
                        hideVideoBtn();
                    }
                }
                break;
            case SHOWING_TYPE_MAX:
                layoutParams.getPercentLayoutInfo().widthPercent = 1;
                layoutParams.getPercentLayoutInfo().heightPercent = 1;
                videoContainer.setTranslationX(0);
                videoContainer.setTranslationY(0);
                // With exactly two videos the surface is re-added with overlay off so the
                // full-size tile draws beneath the min one; otherwise the desktop-showing path
                // rebuilds it.
                if (moveVideo && surfaceView != null && viewManager.getVideoCount() == 2) {
                    if (!isMySelf()) {
                        surfaceView.setVisibility(View.GONE);
                        MainBusiness.getInstance().stopVideoView(userId);
                    }
                    videoLayout.removeView(surfaceView);
                    surfaceView.setZOrderMediaOverlay(false);
                    videoLayout.addView(surfaceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    fixVideoWithDesktopShowing(false);
                }

                hideVideoBtn();
                postHideLeftBtn();
                postShowRightBtn();

                // The presenter, when one exists, is told which user now fills the pool.
                if (MainBusiness.getInstance().getMeetingPresenter() != null) {
                    MainBusiness.getInstance().getMeetingPresenter().onVideoMideaMax(userId);
                }

                break;
            default:
                break;
        }
        // The new params take effect only when handed back to the pool here.
        videoPool.updateViewLayout(videoContainer, layoutParams);
        // Restarts the rendering stopped earlier in this method: remote users get startVideoView
        // again, and the local user gets its render window reset to the same surface.
        if (moveVideo && surfaceView != null && viewManager.getVideoCount() >= 2) {
            if (!isMySelf()) {
                MainBusiness.getInstance().startVideoView(userId, surfaceView, 2);
            } else {
                MainBusiness.getInstance().resetRenderWindow(userId, viewManager.getCurrentCamera(), surfaceView, 2);
            }
        }

        // Keeps the name and button above the surface after its layout was re-added.
        nameText.bringToFront();
        videoBtn.bringToFront();

        LogUtil.i("tangphone", "---> video orientation: " + orientation + ", bottom : " + bottom +
                ", width:" + videoContainer.getWidth() + ", height:" + videoContainer.getHeight() +
                ", top:" + videoContainer.getTop() + ", left:" + videoContainer.getLeft());
    }

    /**
     * Landscape counterpart of updateLayoutTopUp: top and bottom rules are cleared first and sizes
     * run along the width, with the same surface moving and restart rules.
     */
    private void updateLayoutRightUp(int showingType, boolean moveVideo) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        switch (showingType) {
            case SHOWING_TYPE_INVISIBLE:
                break;
            case SHOWING_TYPE_MIN:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                if (viewManager.isDesktopShowing() || viewManager.sharingVideo() || viewManager.isDocShowing()) {
                    // Width follows the ratio measured at construction: with 0.5625 on a 1920x1080
                    // pool, width is 0.28125 times 1920, or 540, and height 0.5 times 1080, also
                    // 540.
                    layoutParams.getPercentLayoutInfo().widthPercent = 0.5f * whRatio;
                    layoutParams.getPercentLayoutInfo().heightPercent = 0.5f;

                    fixVideoWithDesktopShowing(true);
                    postHideRightBtn();
                } else {
                    layoutParams.getPercentLayoutInfo().widthPercent = 0.5f * whRatio;
                    layoutParams.getPercentLayoutInfo().heightPercent = 0.5f;

                    if (moveVideo && surfaceView != null) {
                        if (!isMySelf()) {
                            surfaceView.setVisibility(View.GONE);
                            MainBusiness.getInstance().stopVideoView(userId);
                        }
                        videoContainer.removeView(videoLayout);
                        surfaceView.setZOrderMediaOverlay(true);
                        videoContainer.addView(videoLayout, 1, videoLayout.getLayoutParams());
                    }
                }

                postHideLeftBtn();
                showVideoBtn();

                break;
            case SHOWING_TYPE_NORMAL:
                // Normal is half width and full height; the bottom tile takes the right half, and
                // the top tile takes the left half unless other content is showing.
                layoutParams.getPercentLayoutInfo().widthPercent = 0.5f;
                layoutParams.getPercentLayoutInfo().heightPercent = 1f;
                videoContainer.setTranslationX(0);
                videoContainer.setTranslationY(0);
                hideVideoBtn();
                if (bottom) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    postShowRightBtn();
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    if (viewManager.isDesktopShowing() || viewManager.sharingVideo() || viewManager.isDocShowing()) {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        postShowRightBtn();
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        postShowLeftBtn();
                    }
                }
                break;
            case SHOWING_TYPE_MAX:
                layoutParams.getPercentLayoutInfo().widthPercent = 1f;
                layoutParams.getPercentLayoutInfo().heightPercent = 1f;
                // Max anchors top-left at full size, clearing the opposite rules so no stale
                // anchor stretches it.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                videoContainer.setTranslationX(0);
                videoContainer.setTranslationY(0);

                // Same two-video overlay handling as in updateLayoutTopUp.
                if (moveVideo && surfaceView != null && viewManager.getVideoCount() == 2) {
                    if (!isMySelf()) {
                        surfaceView.setVisibility(View.GONE);
                        MainBusiness.getInstance().stopVideoView(userId);
                    }
                    videoLayout.removeView(surfaceView);
                    surfaceView.setZOrderMediaOverlay(false);
                    videoLayout.addView(surfaceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    fixVideoWithDesktopShowing(false);
                }
                hideVideoBtn();
                postHideLeftBtn();
                postShowRightBtn();

                if (MainBusiness.getInstance().getMeetingPresenter() != null) {
                    MainBusiness.getInstance().getMeetingPresenter().onVideoMideaMax(userId);
                }
                break;
            default:
                break;
        }
        videoPool.updateViewLayout(videoContainer, layoutParams);

        // Restarts rendering after the params are applied, as in updateLayoutTopUp.
        if (moveVideo && surfaceView != null && viewManager.getVideoCount() >= 2) {
            if (!isMySelf()) {
                MainBusiness.getInstance().startVideoView(userId, surfaceView, 2);
            } else {
                MainBusiness.getInstance().resetRenderWindow(userId, viewManager.getCurrentCamera(), surfaceView, 2);
            }
        }

        videoBtn.bringToFront();
        LogUtil.i("tangphone", "---> video orientation: " + orientation + ", bottom : " + bottom +
                ", width:" + videoContainer.getWidth() + ", height:" + videoContainer.getHeight() +
                ", top:" + videoContainer.getTop() + ", left:" + videoContainer.getLeft());
    }

    /**
     * Same as showView with SHOWING_TYPE_INVISIBLE, which keeps the user id.
     */
    public void hide() {
        showView(SHOWING_TYPE_INVISIBLE);
    }

    public boolean isShowingMin() {
        return showingType == SHOWING_TYPE_MIN;
    }

    public boolean isShowingMax() {
        return showingType == SHOWING_TYPE_MAX;
    }

    public boolean isShowingNormal() {
        return showingType == SHOWING_TYPE_NORMAL;
    }

    /**
     * Skips the work when the orientation is unchanged unless forced, then relays without moving
     * the surface and, for the local user, turns the camera; 3 and 4 are swapped when passed to
     * the camera.
     */
    public void onOrientationChanged(int orientation, boolean force) {
        if (this.orientation == orientation && !force) {
            return;
        }

        this.orientation = orientation;

        switch (orientation) {
            case 1:
                updateLayoutTopUp(showingType, false);
                if (isMySelf()) {
                    changeCameraOrientation(1);
                }
                break;
            case 2:
                updateLayoutTopUp(showingType, false);
                if (isMySelf()) {
                    changeCameraOrientation(2);
                }
                break;
            case 3:
                updateLayoutRightUp(showingType, false);
                if (isMySelf()) {
                    changeCameraOrientation(4);
                }
                break;
            case 4:
                updateLayoutRightUp(showingType, false);
                if (isMySelf()) {
                    changeCameraOrientation(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the value with the current camera so the active camera is the one turned.
     */
    private void changeCameraOrientation(int orientation) {
        MainBusiness.getInstance().changeCameraOrientation(orientation, viewManager.getCurrentCamera());
    }

    /**
     * Posts a left-button event with state 1 for the local user and 2 for others; under hardware
     * join the local state becomes 4, the value the hide events use.
     */
    private void postShowLeftBtn() {
        VideoBtnCtrlEvent videoBtnCtrlEvent = new VideoBtnCtrlEvent(isMySelf() ? 1 : 2, userId, 1);
        if (isMySelf() && TangInterface.isJoinHardware()) {
            videoBtnCtrlEvent.setBtnState(4);
        }
        EventBus.getDefault().post(videoBtnCtrlEvent);
    }

    /**
     * Hide events always carry state 4 whoever the user is.
     */
    private void postHideLeftBtn() {
        EventBus.getDefault().post(new VideoBtnCtrlEvent(4, userId, 1));
    }

    /**
     * Same state rule as postShowLeftBtn, with 2 as the last event value instead of 1.
     */
    private void postShowRightBtn() {
        VideoBtnCtrlEvent videoBtnCtrlEvent = new VideoBtnCtrlEvent(isMySelf() ? 1 : 2, userId, 2);
        if (isMySelf() && TangInterface.isJoinHardware()) {
            videoBtnCtrlEvent.setBtnState(4);
        }
        EventBus.getDefault().post(videoBtnCtrlEvent);
    }

    private void postHideRightBtn() {
        EventBus.getDefault().post(new VideoBtnCtrlEvent(4, userId, 2));
    }

    /**
     * Sets the tile's own button with the same state values the events use: 1 for the local user,
     * 4 under hardware join, 2 for others.
     */
    private void showVideoBtn() {
        if (isMySelf()) {
            if (TangInterface.isJoinHardware()) {
                videoBtn.setState(4);
            } else {
                videoBtn.setState(1);
            }
        } else {
            videoBtn.setState(2);
        }
    }

    private void hideVideoBtn() {
        videoBtn.setState(4);
    }

    public boolean isVisible() {
        return showingType != SHOWING_TYPE_INVISIBLE;
    }

    /**
     * Stores the flag even when invisible so showView can replay it. The tile button shows only
     * while the bar shows and the type is min or normal; a min tile is also lifted clear of the
     * bar or dropped back.
     */
    public void onBarVisisbleChanged(boolean isBarShowing) {
        this.isBarShowing = isBarShowing;

        if (showingType == SHOWING_TYPE_INVISIBLE) {
            return;
        }

        if (isBarShowing) {
            if (showingType == SHOWING_TYPE_MIN || showingType == SHOWING_TYPE_NORMAL) {
                videoBtn.show();
            } else {
                videoBtn.hide();
            }
        } else {
            videoBtn.hide();
        }

        if (showingType == SHOWING_TYPE_MIN) {
            // Gap between the container's bottom and the pool's bottom; a bottom of 0 means the
            // container is not laid out yet, so the gap is taken as 0 and the full bar height is
            // used.
            int bottom = videoPool.getBottom() - videoContainer.getBottom();
            if (videoContainer.getBottom() == 0) {
                bottom = 0;
            }

            if (isBarShowing) {
                // Example: gap 20 and bar 270 gives translationY -250, lifting the tile so its
                // bottom sits 270 pixels above the pool's bottom; a gap of 270 or more needs no
                // lift.
                if (bottom < bottomBarHeight) {
                    videoContainer.animate().setInterpolator(new DecelerateInterpolator())
                            .setDuration(300)
                            .translationY(bottom - bottomBarHeight)
                            .start();
                }
            } else {
                // Translation is relative to the laid-out position, so 0 returns the tile to where
                // its rules put it.
                if (videoContainer.getTranslationY() != 0) {
                    videoContainer.animate().setInterpolator(new DecelerateInterpolator())
                            .setDuration(300)
                            .translationY(0)
                            .start();
                }
            }
        }
    }

    /**
     * Raises only the container among the pool's children, leaving the surface's overlay flag as
     * it is.
     */
    public void bringToFront() {
        videoPool.bringChildToFront(videoContainer);
    }

    /**
     * Re-adds the surface with the overlay flag on before raising the container, so the surface
     * layer draws above other surfaces as well as above views.
     */
    public void bringToFrontOverlay() {
        if (surfaceView == null) {
            return;
        }
        videoLayout.removeView(surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
        videoLayout.addView(surfaceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        videoPool.bringChildToFront(videoContainer);
    }

    public int getShowingType() {
        return showingType;
    }

    /**
     * Compares the stored id with the conference's own user id, so after stopView sets -1 it is
     * false unless that id is also -1.
     */
    public boolean isMySelf() {
        return userId == MainBusiness.getInstance().getconfMyUserId();
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Reflects only the flag set in this class, not the session's actual share state.
     */
    public boolean isSharing() {
        return sharing;
    }

    /**
     * False when the view manager has no record of the user.
     */
    public boolean isRoleMainSpeaker() {
        CbTangUser user = viewManager.getUserById(userId);
        if (user != null) {
            return user.isRoleMainSpeaker();
        }
        return false;
    }

    /**
     * Single taps use onSingleTapConfirmed, which fires only once no double tap follows, so one
     * gesture never triggers both callbacks; the listener's return value decides whether the
     * single tap counts as consumed.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            LogUtil.i("tangphone", "---> surface view singleTap");

            if (bottom) {
                return onTouchEventListener.onBottomViewClicked();
            } else {
                return onTouchEventListener.onTopViewClicked();
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogUtil.i("tangphone", "---> surface view onDoubleTap");

            if (bottom) {
                onTouchEventListener.onBottomViewDoubleClicked();
            } else {
                onTouchEventListener.onTopViewDoubleClicked();
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Turns a finished snap translation into real layout bounds: translation is reset and the same
     * offset is added to each edge, so the tile does not jump on screen.
     */
    private class MyAnimatiorListener extends AnimatorListenerAdapter {
        private int translationX = 0;
        private int translationY = 0;

        public MyAnimatiorListener(int translationX, int translationY) {
            this.translationX = translationX;
            this.translationY = translationY;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Marks the snap as running so onTouch stops dragging until it ends.
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // These bounds last only until the pool's next layout pass, which places the container
            // by its layout rules again.
            videoContainer.setTranslationX(0);
            videoContainer.setTranslationY(0);
            videoContainer.setLeft(videoContainer.getLeft() + translationX);
            videoContainer.setRight(videoContainer.getRight() + translationX);
            videoContainer.setTop(videoContainer.getTop() + translationY);
            videoContainer.setBottom(videoContainer.getBottom() + translationY);
            // The view's animator is reused, so clearing the listener keeps later animations such
            // as the bar lift from shifting the bounds again.
            videoContainer.animate().setListener(null);
            isAnimating = false;
        }
    }

    /**
     * Raw screen coordinates of the previous touch; raw values stay steady while the view moves
     * under the finger.
     */
    int lastX = 0;
    int lastY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        if (isAnimating) {
            return true;
        }

        int parentWidth = videoPool.getWidth();
        int parentHeight = videoPool.getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only the min tile can be dragged; other types just record the down position.
                if (showingType != SHOWING_TYPE_MIN) {
                    break;
                }
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                // Moves all four edges by the finger delta, then clamps them; example: pool width
                // 1080, tile width 540, left 600 and dx 100 give right 1240, which is clamped to
                // 1080 with left 540.
                int l = v.getLeft() + dx;
                int b = v.getBottom() + dy;
                int r = v.getRight() + dx;
                int t = v.getTop() + dy;
                if (l < 0) {
                    l = 0;
                    r = l + v.getWidth();
                }
                if (r >= parentWidth) {
                    r = parentWidth;
                    l = r - v.getWidth();
                }
                if (t < 0) {
                    t = 0;
                    b = t + v.getHeight();
                }
                if (b >= parentHeight) {
                    b = parentHeight;
                    t = b - v.getHeight();
                }

                // Positions the view directly without changing its layout params.
                v.layout(l, t, r, b);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_UP:
                // snap the view to the nearest edge of the pool
                int left = v.getLeft();
                int right = v.getRight();
                int top = v.getTop();
                int bottom = v.getBottom();
                int minLeftRight = Math.min(left, parentWidth - right);
                int minTopBottom = Math.min(top, parentHeight - bottom);
                int minValue = Math.min(minLeftRight, minTopBottom);
                if (minValue == left) {
                    v.animate().translationX(-left).setDuration(200).setListener(new MyAnimatiorListener(-left, 0)).start();
                } else if (minValue == top) {
                    v.animate().translationY(-top).setDuration(200).setListener(new MyAnimatiorListener(0, -top)).start();
                } else if (minValue == parentWidth - right) {
                    v.animate().translationX(parentWidth - right).setDuration(200).setListener(new MyAnimatiorListener(parentWidth - right, 0)).start();
                } else if (minValue == parentHeight - bottom) {
                    v.animate().translationY(parentHeight - bottom).setDuration(200).setListener(new MyAnimatiorListener(0, parentHeight - bottom)).start();
                } else {
                    v.animate().translationX(-left).setDuration(200).start();
                }
                break;
        }
        return true;
    }

    public void setOnTouchEventListener(OnTouchEventListener listener) {
        onTouchEventListener = listener;
    }

    /**
     * Only stores the value, with no relayout or camera change as onOrientationChanged does.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
