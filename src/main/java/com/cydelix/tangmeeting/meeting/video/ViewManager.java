package com.cydelix.tangmeeting.meeting.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.meeting.MeetingFragment;
import com.cydelix.tangmeeting.meeting.desktop.DesktopView;
import com.cydelix.tangmeeting.meeting.doc.DocumentView;
import com.cydelix.tangmeeting.meeting.list.UserListContract;
import com.cydelix.tangmeeting.meeting.sharevideo.controller.GnetController;
import com.cydelix.tangmeeting.meeting.sharevideo.controller.GnetVideoPlayerController;
import com.cydelix.tangmeeting.meeting.sharevideo.model.ShareVideoModel;
import com.cydelix.tangmeeting.meeting.sharevideo.player.GnetVideoPlayer;
import com.cydelix.tangmeeting.meeting.sharevideo.player.IPlayerViewManager;
import com.cydelix.tangmeeting.meeting.sync.SyncMediaData;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.rxbus.event.VideoBtnCtrlEvent;
import com.cydelix.tangmeeting.util.StatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the IViewManager the meeting layer drives, as the touch listener for both VideoView
 * slots, and as the IPlayerViewManager for the shared-video player.
 */
public class ViewManager implements IViewManager, VideoView.OnTouchEventListener, IPlayerViewManager {
    private static final String TAG = "ViewManager";
    /**
     * Receives bar toggles, orientation locks, video-count changes, button updates and media-pool
     * changes from this manager.
     */
    private MeetingFragment meetingFragment;
    private Context context;

    /**
     * 视频显示容器
     */
    private RelativeLayout mediaContainer;
    /**
     * 视频播放显示的容器
     */
    private PercentRelativeLayout videoPool;
    /**
     * 按钮控制
     */
    private VideoControlButton btnTop;
    /**
     * Holds the bottom slot's button; its close action removes whichever user bottomVideoView
     * currently holds.
     */
    private VideoControlButton btnBottom;
    /**
     * 屏幕尺寸
     */
    private int screenWidth;
    /**
     * Set only in the constructor from the real display size, so it is not updated on rotation.
     */
    private int screenHeight;
    /**
     * Width divided by height at construction time; a 1080x1920 portrait display gives 0.5625.
     */
    private float whRatio;
    /**
     * The top slot is the one most layout code favours: the desktop and share paths only ever
     * place a video here.
     */
    private VideoView topVideoView;
    /**
     * Built with the opposite boolean flag from topVideoView and attached to the bottom layout;
     * both slots share videoPool.
     */
    private VideoView bottomVideoView;

    /**
     * Desktop-share view; it shares mediaContainer with the document view and the player and
     * receives the fragment's annotation view.
     */
    private DesktopView desktopView;
    /**
     * Document view; its single click toggles the bar and its double click resizes it against the
     * player and the top video.
     */
    private DocumentView documentView;
    /**
     * 当前显示视频数
     */
    private int videoCount;
    /**
     * 当前前置/后置摄像头
     */
    private int currentCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * 当前屏幕方向
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * 当前会议状态
     */
    private int meetingStatus = 0;

    /**
     * 从共享返回显示视频记录
     */
    private long[] videoListWithDesktop = {-1, -1, -1, -1};
    /**
     * 上一次媒体区是否有内容
     */
    private boolean hasMediaSharing = false;
    /**
     * 是否正在显示文档
     */
    private boolean isDocShowing;
    /**
     * 是否正在显示桌面
     */
    private boolean isDesktopShowing;

    /**
     * 用于替换的view
     */
    private VideoView replaceView;

    /**
     * Injected after construction through setUserListPresenter; methods such as
     * stopAllVideoWithoutSettingId, shareMyVideo, getUserById and the double-click handlers
     * dereference it, so it must be set before they run.
     */
    private UserListContract.Presenter userListPresenter;

    /**
     * Controller attached to the player in setUrl; its state listener reacts to play-state changes
     * set up in the constructor.
     */
    private GnetVideoPlayerController controller;
    /**
     * Found in mediaContainer after the controller listener is created; the listener reads this
     * field only when a callback fires, so the later assignment is fine.
     */
    private GnetVideoPlayer videoPlayer;

    /**
     * Finds the child views, wires the click, touch and player listeners, measures the screen and
     * creates the two slots and the share views. mediaContainer must contain video_pool and the
     * player id, and each button layout must contain its button.
     */
    public ViewManager(Context context, MeetingFragment meetingFragment, RelativeLayout mediaContainer,
                       RelativeLayout topLayout, RelativeLayout bottomLayout) {
        this.meetingFragment = meetingFragment;
        this.mediaContainer = mediaContainer;
        // The pool is cast to PercentRelativeLayout, so the layout must declare video_pool with
        // that type.
        videoPool = (PercentRelativeLayout) mediaContainer.findViewById(R.id.video_pool);
        this.context = context;

        btnTop = (VideoControlButton) topLayout.findViewById(R.id.btn_top_video);
        btnBottom = (VideoControlButton) bottomLayout.findViewById(R.id.btn_bottom_video);
        // Either slot's camera button flips the one shared camera through toggleCamera; close is
        // refused with a toast while sync is on.
        btnTop.setClickListener(new VideoControlButton.ClickListener() {
            @Override
            public void onToggleCameraClicked() {
                LogUtil.i(TAG, "click toggle camera, top");
                toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                if (SyncService.get().isSyncOn()) {
                    QsToast.show(meetingFragment.getActivity(), TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopview));
                    return;
                }
                // The video is removed with notification on; the main-speaker check below reads
                // the same slot after removal.
                removeVideoView(topVideoView.getUserId());

                if (topVideoView.isRoleMainSpeaker()) {
                    meetingFragment.setVideoHandled();
                }
            }
        });

        // Mirrors the top button but acts on bottomVideoView.
        btnBottom.setClickListener(new VideoControlButton.ClickListener() {
            @Override
            public void onToggleCameraClicked() {
                LogUtil.i(TAG, "click toggle camera, bottom");
                toggleCamera();
            }

            @Override
            public void onCloseVideoClicked() {
                if (SyncService.get().isSyncOn()) {
                    QsToast.show(meetingFragment.getActivity(), TangSdkApp.getAppContext().getString(R.string.gnet_sync_stopview));
                    return;
                }
                removeVideoView(bottomVideoView.getUserId());

                if (bottomVideoView.isRoleMainSpeaker()) {
                    meetingFragment.setVideoHandled();
                }
            }
        });

        // 获取屏幕尺寸
        Point point = new Point();
        // On API 17 and later getRealSize gives the full display including system bars; older
        // versions fall back to getSize, which leaves them out.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        screenWidth = point.x;
        screenHeight = point.y;
        // Float division avoids integer truncation, which would give 0 for any portrait screen.
        whRatio = (float) screenWidth / (float) screenHeight;

        // Each slot gets this manager as owner and the same pool, but its own button layout.
        topVideoView = new VideoView(context, this, videoPool, topLayout, false);
        topVideoView.setOnTouchEventListener(this);
        bottomVideoView = new VideoView(context, this, videoPool, bottomLayout, true);
        bottomVideoView.setOnTouchEventListener(this);
        desktopView = new DesktopView(context, this, mediaContainer, meetingFragment.getAnnotationView());
        documentView = new DocumentView(context, this, mediaContainer);
        // The document view's touches go to this manager: a single click toggles the bar, a double
        // click goes to onDocViewDoubleClicked.
        documentView.setOnTouchEventListener(new DocumentView.OnTouchEventListener() {
            @Override
            public void onClick() {
                onAnnotationViewClicked();
            }

            @Override
            public void onDoubleClick() {
                onDocViewDoubleClicked();
            }
        });

        // 播放器view操作
        controller = new GnetController(context);
        // Reacts to player state changes: state 3 brings the player over the document, states 4
        // and 7 bring the document back, and any other state is ignored.
        controller.setPlayerStateChangeListener(new GnetVideoPlayerController.GnetPlayerStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Callbacks are dropped while meetingStatus is 2, the value set through
                // setMeetingStatus.
                if (meetingStatus == 2) {
                    LogUtil.i(TAG, "onPlayStateChanged return for leaving meeting");
                    return;
                }
                // On state 3 the player is muted when my own user's audio status is 0, so playback
                // follows my audio state.
                if (playState == 3) {
                    LogUtil.i(TAG, "--> play state change:" + playState);
                    CbTangUser user = MainBusiness.getInstance().getconfMyUser();
                    if (null != user) {
                        long audio = user.getAudioStatus();
                        LogUtil.i(TAG, "audioStatus-->" + audio);
                        if (0 == audio) {
                            closeVolume();
                        }
                    }
                    // Only outside sync and while a document is shown: the player is made visible
                    // above the document and the document is hidden.
                    if (!SyncService.get().isSyncOn() && isDocShowing()) {
                        videoPlayer.setVisibility(View.VISIBLE);
                        videoPlayer.bringToFront();
                        documentView.hide();
                        // A single video shown at min size sits in videoPool, which is raised
                        // again so the small video stays above the player.
                        if (videoCount == 1 && topVideoView.isShowingMin()) {
                            videoPool.bringToFront();
                        }
                    }
                } else if (playState == 4 || playState == 7) {
                    // On state 4 or 7 this reverses the state-3 step: the player is hidden, the
                    // document is shown, and the min video is raised again.
                    if (!SyncService.get().isSyncOn() && isDocShowing()) {
                        videoPlayer.setVisibility(View.GONE);
                        documentView.show();
                        if (videoCount == 1 && topVideoView.isShowingMin()) {
                            videoPool.bringToFront();
                        }
                    }
                }
            }
        });

        videoPlayer = (GnetVideoPlayer) mediaContainer.findViewById(R.id.id_meeting_gvp);
        // A single tap toggles the meeting bar; a double tap steps the player's layout type, but
        // only when a document or a video exists and sync is off.
        videoPlayer.setOnPlayerClickListener(new GnetVideoPlayer.IPlayerViewClick() {
            @Override
            public void onClick() {
                LogUtil.i(TAG, "videoPlayer onClick");
                meetingFragment.toggleBar();
            }

            @Override
            public void doubleClick() {
                LogUtil.i(TAG, "videoPlayer doubleClick");
                // With only the player shown, a double tap does nothing.
                if (isDocShowing || (videoCount != 0)) {
                    if (SyncService.get().isSyncOn()) {
                        return;
                    }
                    // Layout 2 goes to 3 with the document at max and a single video at min;
                    // layout 1 goes to 2 with both back to normal; layout 3 is left as it is.
                    if (videoPlayer.getLayoutType() == 2) {
                        videoPlayer.updateLayout(3, currentOrientation);
                        if (isDocShowing()) {
                            documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
                        }
                        if (videoCount == 1) {
                            topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                            videoPool.bringToFront();
                        }
                    } else if (videoPlayer.getLayoutType() == 1) {
                        videoPlayer.updateLayout(2, currentOrientation);
                        if (isDocShowing()) {
                            documentView.showDocumentView(DocumentView.SHOWING_TYPE_NORMAL);
                        }
                        if (videoCount == 1) {
                            topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                        }
                    }
                }
            }
        });
        // A lost connection shows tip 6 with the bad-network message; a restored connection shows
        // nothing here.
        videoPlayer.setOnPlayerNetworkState(new GnetVideoPlayer.IPlayerNetworkState() {
            @Override
            public void networkState(boolean isConnect) {
                if (!isConnect) {
                    meetingFragment.showTip(6, context.getString(R.string.gnet_meeting_share_media_net_work_bad));
                }
            }
        });
    }

    @Override
    public void setUserListPresenter(UserListContract.Presenter userListPresenter) {
        this.userListPresenter = userListPresenter;
    }

    @Override
    public void setMeetingStatus(int meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    // **********************************desktop********************

    @Override
    public void onDesktopShared(boolean isSharing, long shareId) {
        // A share start hides the player, stops the videos and shows the desktop at max; a share
        // end stops the desktop and its annotation, then gives the space back to the document or
        // the remaining video.
        this.isDesktopShowing = isSharing;
        if (isSharing) {
            // The player is hidden but not released, so it can be shown again when the share ends.
            if (sharingVideo()) {
                hideVideoPlayer();
            }
            // While sync, monitor or host control is on, videos are removed through
            // stopAllVideoSync and no ids are remembered; otherwise stopAllVideoWithoutSettingId
            // stops them and files their ids into videoListWithDesktop.
            if (videoCount > 0) {
                if (SyncService.get().isSyncOn() || SyncService.get().isMonitorOn() || SyncService.get().isHostControl()) {
                    stopAllVideoSync();
                } else {
                    stopAllVideoWithoutSettingId(true);
                }
            }
            // Loading image 2 is used when the sharer is a phone; image 1 is used when the sharer
            // is not a phone or cannot be found.
            CbTangUser user = getUserById(shareId);
            if (null != user && user.isPhone()) {
                desktopView.updateLoadingImg(2);
            } else {
                desktopView.updateLoadingImg(1);
            }
            // The orientation must be set before the max layout is applied so the desktop is sized
            // for the current rotation.
            desktopView.setOrientation(currentOrientation);
            desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MAX);
            desktopView.startViewDesktop();
            // The document view stops only outside sync; under sync the document state is left to
            // the sync messages.
            if (!SyncService.get().isSyncOn() && isDocShowing()) {
                documentView.stopView(false);
            }
            // The pool state is reported first, then the desktop is raised above the other views.
            notifyMediaPoolChanged();
            desktopView.bringToFront();
        } else {
            // During the share, showVideoViewWithDesktopSharing can raise videoCount to 1, so a
            // video may still be on screen at this point.
            desktopView.stopView();
            desktopView.stopAnnotationView();
            // With no videos, only the document can take the space, and it goes to max.
            if (videoCount == 0) {
                if (isDocShowing()) {
                    documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
                }
            } else {
                if (isDocShowing()) {
                    // showVideoViewWithShare with videoCount 1 restarts the top slot's own user at
                    // its current size, beside the document, without notification.
                    showVideoViewWithShare(topVideoView.getUserId(), false);
                    documentView.startView();
                } else {
                    // With no document, the remaining top video fills the area.
                    topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                }
            }
            notifyMediaPoolChanged();
            // The remembered ids are discarded once the share has ended and the layout is
            // restored.
            videoListWithDesktop = new long[]{-1, -1, -1, -1};
            // The player is shown again only when custom data 10 is a non-empty string.
            if (!TextUtils.isEmpty(MainBusiness.getInstance().getCustomizedData(10))) {
                videoPlayer.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns the live array, not a copy; changes made by the caller are seen by this manager.
     */
    @Override
    public long[] getVideoListWithDesktop() {
        return videoListWithDesktop;
    }

    /**
     * Stores the given reference; stopAllVideoWithoutSettingId and updateVideListWithDesktop index
     * up to 3, so the array needs at least four elements.
     */
    @Override
    public void setVideoListWithDesktop(long[] videoList) {
        videoListWithDesktop = videoList;
    }

    /**
     * Shows the desktop view without changing its size or the videos.
     */
    @Override
    public void startViewDesktop() {
        desktopView.showView();
    }

    /**
     * Hides and stops both visible slots, keeps their user ids, and returns them as {top, bottom},
     * with -1 for a slot that was not visible. The ids are also filed into videoListWithDesktop by
     * priority.
     */
    @Override
    public long[] stopAllVideoWithoutSettingId(boolean isNotify) {
        // Index 0 holds the top slot and index 1 the bottom slot; -1 marks a slot that was not
        // visible.
        long[] videos = {-1, -1};
        if (topVideoView.isVisible()) {
            topVideoView.hide();
            videos[0] = topVideoView.getUserId();
            topVideoView.stopView(isNotify);
        }
        if (bottomVideoView.isVisible()) {
            bottomVideoView.hide();
            videos[1] = bottomVideoView.getUserId();
            bottomVideoView.stopView(isNotify);
        }
        boolean hasHost = false;//是否有主持人
        boolean hasMine = false;
        // The host id and the box host id are both treated as the main speaker.
        long host = userListPresenter.getMainSpeakerUserId();//主持人id
        long boxHost = userListPresenter.getMainSpeakerBoxUserId();//box主持人id
        // Fills the videoListWithDesktop slots: a main speaker (host or box host) goes to slot 0
        // and myself, when not also the speaker, to slot 1. Ids <= 0 are skipped.
        for (long id : videos) {
            // Slot 0 of videoListWithDesktop is for the main speaker and slot 1 for my own video;
            // other users go to slots 2 and 3 below.
            if (id > 0 && (id == host || id == boxHost)) {
                videoListWithDesktop[0] = id;
                hasHost = true;
            } else if (id > 0 && id == userListPresenter.getMySelf().getUserId()) {
                videoListWithDesktop[1] = id;
                hasMine = true;
            }
        }

        if (!hasHost || !hasMine) {
            if ((hasHost && !hasMine) || (!hasHost && hasMine)) {
                // 有主持人，无我； 有我，无主持人
                if (videoCount == 2) {
                    // videoCount still holds the count before stopping. Example: videos {H, B}
                    // with H the host gives slot 0 = H, and since videos[0] equals slot 0, slot 2
                    // = B.
                    videoListWithDesktop[2] =
                            (videos[0] != videoListWithDesktop[0] && videos[0] != videoListWithDesktop[1])
                                    ? videos[0] : videos[1];
                }
            } else {
                // 无主持人，无我
                if (videoCount == 1) {
                    // One video from neither the host nor me: the non-negative entry goes to slot
                    // 2, e.g. {-1, 7} gives slot 2 = 7.
                    videoListWithDesktop[2] = videos[0] > 0 ? videos[0] : videos[1];
                } else if (topVideoView == replaceView) {
                    videoListWithDesktop[2] = videos[0];
                    videoListWithDesktop[3] = videos[1];
                } else {
                    videoListWithDesktop[2] = videos[1];
                    videoListWithDesktop[3] = videos[0];
                }
            }
        }

        // Reset only after the filing above, which reads the old count.
        videoCount = 0;
        // Sends the same button event as stopAllVideo and stopVideoSync, after the slots are
        // emptied.
        meetingFragment.updateVideoBtns(new VideoBtnCtrlEvent(4, -1L, 2));
        return videos;
    }

    /**
     * Removes every visible slot through removeVideoView, which also stops the streams, moves
     * replaceView and reports count changes. Returns the ids as {top, bottom}, with -1 for slots
     * that were not visible.
     */
    @Override
    public long[] stopAllVideo() {
        long[] videos = {-1, -1};
        if (topVideoView.isVisible()) {
            topVideoView.hide();
            videos[0] = topVideoView.getUserId();
            // The id is read before removal, because removing the top video with two shown can
            // resize or hide the bottom slot before it is checked.
            removeVideoView(videos[0]);
        }
        if (bottomVideoView.isVisible()) {
            bottomVideoView.hide();
            videos[1] = bottomVideoView.getUserId();
            removeVideoView(videos[1]);
        }
        // Forced to 0 whatever removeVideoView left, so the count matches the empty slots.
        videoCount = 0;
        //更新上下按钮
        meetingFragment.updateVideoBtns(new VideoBtnCtrlEvent(4, -1L, 2));
        LogUtil.i(TAG, "---> stop all video : " + Arrays.toString(videos));
        return videos;
    }

    /**
     * Hides and stops visible slots without notification. It leaves replaceView and
     * onVideoCountChanged alone, which keeps it separate from stopAllVideo for the sync path.
     */
    @Override
    public long[] stopVideoSync() {
        long[] videos = {-1, -1};
        if (topVideoView.isVisible()) {
            topVideoView.hide();
            videos[0] = topVideoView.getUserId();
            topVideoView.stopView(false);
        }
        if (bottomVideoView.isVisible()) {
            bottomVideoView.hide();
            videos[1] = bottomVideoView.getUserId();
            bottomVideoView.stopView(false);
        }
        videoCount = 0;

        //更新上下按钮
        meetingFragment.updateVideoBtns(new VideoBtnCtrlEvent(4, -1L, 2));

        LogUtil.i(TAG, "---> stop all video : " + Arrays.toString(videos));
        return videos;
    }

    /**
     * Shows my own video; with isCloseVideoBar it may also ask the fragment for a rotate alert.
     */
    @Override
    public void shareMyVideo(boolean isCloseVideoBar) {
        LogUtil.i(TAG, "--> viewManager shareMyVideo");
        // 开视频状态已连接上
        StatUtil.setDisconnect(false);
        showVideoView(meetingFragment.getMyself().getUserId());
        if (isCloseVideoBar) {
            // The alert is shown only for a defined portrait or landscape orientation and when the
            // presenter reports a box or PC participant.
            if ((currentOrientation == Configuration.ORIENTATION_PORTRAIT
                    || currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    && userListPresenter.hasBoxOrPC()) {
                meetingFragment.showRotateAlert();
            }
        }
    }

    /**
     * Removes my video with notification; if my video is not in a slot, removeVideoView still
     * stops my video share.
     */
    @Override
    public void stopMyVideo() {
        LogUtil.i(TAG, "--> viewManager stopMyVideo");
        removeVideoView(meetingFragment.getMyself().getUserId());
    }

    /**
     * Flips replaceView between the two slots; if it has never been set, it becomes the top slot.
     */
    private void changeReplaceView() {
        if (replaceView == topVideoView) {
            replaceView = bottomVideoView;
        } else {
            replaceView = topVideoView;
        }
    }

    /**
     * The sync path shows a video without notifying a video-status change.
     */
    @Override
    public void showSyncVideoView(long userId) {
        showVideoView(userId, false);
    }

    /**
     * The normal path shows a video and notifies the change.
     */
    @Override
    public void showVideoView(long userId) {
        showVideoView(userId, true);
    }

    /**
     * Places a user's video in a slot. Depending on what is shared, it goes beside the desktop,
     * beside the player or document, or into the plain two-slot layout, where a third video
     * replaces one slot by priority.
     */
    public void showVideoView(long userId, boolean shouldNotifyVideoStatusChanged) {
        LogUtil.i(TAG, "view manager, show video : " + userId);
        // A user already in either slot is skipped, so a repeated start event does not restart the
        // stream.
        if (userId == topVideoView.getUserId() || userId == bottomVideoView.getUserId()) {
            LogUtil.i(TAG, "view manager, video is showing, return : " + userId);
            return;
        }
        // Kept for onVideoCountChanged, which is called only in the plain layout branch below.
        int old = videoCount;
        boolean shouldChangeReplace = false;
        // The desktop path is used only for someone else's desktop; while sharing my own desktop,
        // the video uses the share or plain path.
        if (isDesktopShowing && !MainBusiness.getInstance().isMyDesktopSharing()) {
            topVideoView.setOrientation(currentOrientation);
            showVideoViewWithDesktopSharing(userId, shouldNotifyVideoStatusChanged);
        } else if (sharingVideo() || isDocShowing()) {
            // Player or document shares go through the single-slot share layout in the top view.
            topVideoView.setOrientation(currentOrientation);
            showVideoViewWithShare(userId, shouldNotifyVideoStatusChanged);
        } else {
            // May be null; only the three-video branch reads it, to check for the main-speaker
            // role.
            CbTangUser user = getUserById(userId);
            topVideoView.setOrientation(currentOrientation);
            bottomVideoView.setOrientation(currentOrientation);

            // First video: it fills the area in the top slot, becomes replaceView, and the
            // orientation lock is lifted.
            if (videoCount == 0) {// 直接显示
                videoCount++;
                topVideoView.showView(VideoView.SHOWING_TYPE_MAX, userId);
                replaceView = topVideoView;
                topVideoView.startView();
                meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else if (videoCount == 1) {// 第二路
                // Second video: the slot already showing becomes replaceView and the new video
                // goes in the other slot. Example: A in top, B arrives, so B goes to bottom and A
                // becomes the one to replace next.
                videoCount++;
                VideoView otherView;
                if (topVideoView.isVisible()) {
                    replaceView = topVideoView;
                    otherView = bottomVideoView;
                } else {
                    replaceView = bottomVideoView;
                    otherView = topVideoView;
                }
                otherView.showView(VideoView.SHOWING_TYPE_NORMAL, userId);
                replaceView.showView(VideoView.SHOWING_TYPE_NORMAL);
                otherView.startView();
            } else if (videoCount == 2) {// 替换
                // Third video under sync: replaceView is overwritten at its current size and stays
                // the same slot, so the sender's slot choice, set in showSyncVideos, is used.
                if (SyncService.get().isSyncOn()) {
                    replaceView.stopView(shouldNotifyVideoStatusChanged);
                    replaceView.setUserId(userId);
                    replaceView.showView(replaceView.getShowingType());
                    replaceView.startView();
                    if (replaceView.isShowingMin()) {
                        replaceView.bringToFrontOverlay();
                    }
                } else {
                    // Outside sync, priority rules choose which slot to overwrite.
                    long myUserId = MainBusiness.getInstance().getconfMyUserId();
                    // A new main speaker replaces the slot that does not hold me; if neither slot
                    // holds me, the current replaceView is used. Afterwards replaceView moves to
                    // the other slot.
                    if (null != user && user.isRoleMainSpeaker()) {// 新入会议为主持人
                        if (myUserId == topVideoView.getUserId()) {// 本方
                            replaceView = bottomVideoView;
                        } else if (myUserId == bottomVideoView.getUserId()) {
                            replaceView = topVideoView;
                        }
                        replaceView.stopView(shouldNotifyVideoStatusChanged);
                        replaceView.setUserId(userId);
                        replaceView.showView(replaceView.getShowingType());
                        replaceView.startView();
                        // 替换点变化
                        replaceView = (replaceView == topVideoView) ? bottomVideoView : topVideoView;

                    } else {// 新入会议不是主持人
                        // A newcomer who is not the main speaker never replaces the speaker's
                        // slot; with no speaker shown, my own slot is kept instead.
                        if (topVideoView.isRoleMainSpeaker() || bottomVideoView.isRoleMainSpeaker()) {// 当前显示主持人
                            if (topVideoView.isRoleMainSpeaker()) {// 上路为主持人
                                replaceView = bottomVideoView;
                            } else if (bottomVideoView.isRoleMainSpeaker()) {// 下路为主持人
                                replaceView = topVideoView;
                            }
                        } else {// 无主持人
                            if (topVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {// 当前上路为我
                                replaceView = bottomVideoView;
                            } else if (bottomVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {// 下路为我
                                replaceView = topVideoView;
                            } else {
                                // Neither slot is kept by priority, so replaceView is overwritten
                                // and then flipped, making the slots take turns. Example: A top, B
                                // bottom, replaceView top; C replaces A, then D replaces B.
                                shouldChangeReplace = true;
                            }
                        }
                        replaceView.stopView(shouldNotifyVideoStatusChanged);
                        replaceView.setUserId(userId);
                        replaceView.showView(replaceView.getShowingType());
                        replaceView.startView();
                        // A slot shown at min is raised over the max slot so the new video stays
                        // visible.
                        if (replaceView.getShowingType() == VideoView.SHOWING_TYPE_MIN) {
                            replaceView.bringToFrontOverlay();
                        }
                        // The flip happens only after the replacement so the slot just filled is
                        // not the next one overwritten.
                        if (shouldChangeReplace) {
                            changeReplaceView();
                        }
                    }
                }
            }
            // A replacement keeps the count at 2, so old and new are equal then.
            meetingFragment.onVideoCountChanged(old, videoCount);
        }
    }

    // 视频观看
    private void showVideoViewWithDesktopSharing(long userId, boolean shouldNotifyVideoStatusChanged) {
        // Only the top slot is used beside a desktop share: the first video goes in at normal size
        // next to a normal desktop; a later one replaces it at its current size. A count of 2
        // shows nothing new.
        if (videoCount == 0) {// 只有共享，没有视频
            videoCount++;
            desktopView.showDesktopView(DesktopView.SHOWING_TYPE_NORMAL);
            topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL, userId);
            topVideoView.startView();
            // The pool is raised so the video is not covered by the desktop view.
            videoPool.bringToFront();
            replaceView = topVideoView;
        } else if (videoCount == 1) {// 替换
            // The slot's user is swapped in place without changing videoCount or replaceView.
            topVideoView.stopView(shouldNotifyVideoStatusChanged);
            topVideoView.setUserId(userId);
            topVideoView.showView(topVideoView.getShowingType());
            topVideoView.startView();
            // A min-size video could fall behind the desktop, so the pool is raised again.
            if (topVideoView.isShowingMin()) {
                videoPool.bringToFront();
            }
        }
        // The shown user is cleared from the remembered list, so that list no longer holds a video
        // that is on screen.
        updateVideListWithDesktop(userId);
    }

    /**
     * Single-slot layout next to the player or the document: the first video shrinks the shares to
     * normal size; a later one replaces the top user at the same size. A count of 2 is left as it
     * is.
     */
    private void showVideoViewWithShare(long userId, boolean shouldNotifyVideoStatusChanged) {
        // The player's layout goes to 2 and the document to normal before the top slot opens, so
        // both share the area.
        if (videoCount == 0) {
            // 直接出图像
            videoCount++;
            if (sharingVideo()) {
                videoPlayer.updateLayout(2, currentOrientation);
            }
            if (isDocShowing()) {
                documentView.showDocumentView(DocumentView.SHOWING_TYPE_NORMAL);
            }
            // A playing player is raised above the document.
            if (sharingVideo() && videoPlayer.isPlaying()) {
                videoPlayer.bringToFront();
            }
            topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL, userId);
            topVideoView.startView();
            replaceView = topVideoView;
        } else if (videoCount == 1) {// 替换
            // The current size is read first and applied again with the new user after stopping
            // the old stream.
            int type = topVideoView.getShowingType();
            topVideoView.stopView(shouldNotifyVideoStatusChanged);
            topVideoView.showView(type, userId);
            topVideoView.startView();
        }
    }

    /**
     * Finds the first of the four entries equal to userId and sets it to -1. Example: {5, -1, 7,
     * -1} with 7 gives {5, -1, -1, -1}; an id that is not found changes nothing.
     */
    private void updateVideListWithDesktop(long userId) {
        int index = -1;
        for (int i = 0; i < 4; i++) {
            if (videoListWithDesktop[i] == userId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            videoListWithDesktop[index] = -1;
        }
    }

    /**
     * Removes my own video by my conference id without notifying a status change.
     */
    public void stopPreviewMyVideo() {
        removeVideoView(MainBusiness.getInstance().getconfMyUserId(), false);
    }

    @Override
    public void removeVideoView(long userId) {
        removeVideoView(userId, true);
    }

    @Override
    public void removeVideoView(long userId, boolean shouldNotifyVideoStatusChanged) {
        LogUtil.i(TAG, "view manager, remove video : " + userId);
        int old = videoCount;
        if (topVideoView.getUserId() == userId || bottomVideoView.getUserId() == userId) {
            // A slot can still hold an id while videoCount is 0; nothing is done then.
            if (videoCount == 0) {
                return;
            }
            if (videoCount == 1) {
                // With one video, only replaceView is acted on; the show paths point it at the
                // visible slot.
                if (replaceView.getUserId() == userId) {
                    videoCount--;
                    replaceView.showView(VideoView.SHOWING_TYPE_INVISIBLE);
                    replaceView.stopView(shouldNotifyVideoStatusChanged);
                    // The freed space goes to the desktop at max; otherwise to the player (layout
                    // 3) and the document at max; otherwise the screen locks back to portrait.
                    if (isDesktopShowing) {
                        desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MAX);
                    } else if (sharingVideo() || isDocShowing()) {
                        if (sharingVideo()) {
                            videoPlayer.updateLayout(3, currentOrientation);
                        }
                        if (isDocShowing()) {
                            documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
                        }
                    } else {
                        meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            } else if (videoCount == 2) {// 替换
                // With two videos, the one left always becomes replaceView at max. Example:
                // replaceView is top with A, bottom B; removing A shows B at max as the new
                // replaceView, and removing B instead shows A at max.
                videoCount--;
                if (replaceView.getUserId() == userId) {
                    replaceView.showView(VideoView.SHOWING_TYPE_INVISIBLE);
                    replaceView.stopView(shouldNotifyVideoStatusChanged);
                    if (replaceView == topVideoView) {
                        bottomVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                        replaceView = bottomVideoView;
                    } else {
                        topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                        replaceView = topVideoView;
                    }
                } else {
                    replaceView.showView(VideoView.SHOWING_TYPE_MAX);
                    if (replaceView == topVideoView) {
                        bottomVideoView.showView(VideoView.SHOWING_TYPE_INVISIBLE);
                        bottomVideoView.stopView(shouldNotifyVideoStatusChanged);
                    } else {
                        topVideoView.showView(VideoView.SHOWING_TYPE_INVISIBLE);
                        topVideoView.stopView(shouldNotifyVideoStatusChanged);
                    }
                }
            }

            // The count change is not reported while a desktop share is shown.
            if (!isDesktopShowing) {
                meetingFragment.onVideoCountChanged(old, videoCount);
            }
        }
        else {
            // 未显示的本方视频仍需停止共享
            if (userId == MainBusiness.getInstance().getconfMyUserId()) {
                // My own share is stopped with the current camera even when my video is not in a
                // slot.
                MainBusiness.getInstance().stopVideoShare(userId, currentCamera);
            }
        }
    }

    @Override
    public int getVideoCount() {
        return videoCount;
    }

    /**
     * Passes the request to whichever slot holds the user; an id in neither slot is ignored.
     */
    @Override
    public void showVideo(long userId) {
        if (topVideoView.getUserId() == userId) {
            topVideoView.showVideo();
        } else if (bottomVideoView.getUserId() == userId) {
            bottomVideoView.showVideo();
        }
    }

    /**
     * The screen values are set in the constructor and not changed afterwards.
     */
    public float getWhRatio() {
        return whRatio;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    @Override
    public boolean isDesktopShowing() {
        return isDesktopShowing;
    }

    /**
     * Both slots and the player always get the bar change; the desktop and document views get it
     * only while shown.
     */
    public void onBarVisibleChanged(boolean shouldShow) {
        if (isDesktopShowing) {
            desktopView.onBarVisisbleChanged(shouldShow);
        }
        topVideoView.onBarVisisbleChanged(shouldShow);
        bottomVideoView.onBarVisisbleChanged(shouldShow);
        videoPlayer.onBarVisibilityChanged(shouldShow);
        if (isDocShowing()) {
            documentView.onBarVisisbleChanged(shouldShow);
        }
    }

    /**
     * Stores the new orientation and passes it to the views. The view shown at max is updated
     * last, the other videos and the desktop follow their own rules, and the player keeps its
     * layout type.
     */
    public void onOrientationChanged(int newOrientation) {
        LogUtil.i(TAG, "--> orientation changed:" + newOrientation);
        currentOrientation = newOrientation;
        // With the top slot at max, the bottom one is updated first, then the top.
        if (topVideoView.isShowingMax()) {
            bottomVideoView.onOrientationChanged(newOrientation, false);
            topVideoView.onOrientationChanged(newOrientation, false);
        } else if (bottomVideoView.isShowingMax()) {
            topVideoView.onOrientationChanged(newOrientation, false);
            bottomVideoView.onOrientationChanged(newOrientation, false);
        } else if (desktopView.isShowingMax()) {
            topVideoView.onOrientationChanged(newOrientation, false);
            desktopView.onOrientationChanged(newOrientation);
        } else {
            // No max view: only visible slots are updated, then min slots are raised again.
            if (topVideoView.isVisible()) {
                topVideoView.onOrientationChanged(newOrientation, false);
            }
            if (bottomVideoView.isVisible()) {
                bottomVideoView.onOrientationChanged(newOrientation, false);
            }
            updateZOrder();
        }
        // When the desktop was at max it gets a second orientation call here; a desktop at min is
        // raised so it stays above the video.
        if (isDesktopShowing) {
            // 刷新右侧PercentRelativeLayout内的显示比率
            desktopView.onOrientationChanged(newOrientation);
            if (desktopView.getShowingType() == DesktopView.SHOWING_TYPE_MIN) {
                desktopView.bringToFront();
            }
        }
        if (sharingVideo()) {
            // The player keeps its current layout type and only picks up the new orientation.
            videoPlayer.updateLayout(videoPlayer.getLayoutType(), currentOrientation);
        }
        if (isDocShowing()) {
            documentView.onOrientationChanged(newOrientation);
        }
    }

    /**
     * Raises each slot at min size; if both are min, the bottom slot is raised last and ends on
     * top.
     */
    private void updateZOrder() {
        if (topVideoView.getShowingType() == VideoView.SHOWING_TYPE_MIN) {
            topVideoView.bringToFront();
        }
        if (bottomVideoView.getShowingType() == VideoView.SHOWING_TYPE_MIN) {
            bottomVideoView.bringToFront();
        }
    }

    /**
     * Switches between the front and back camera for my own video: the share is moved to the new
     * camera, the preview restarts, and the slot's orientation is refreshed.
     */
    public void toggleCamera() {
        // The previous value is needed because changeShareCamera takes both the old and the new
        // camera.
        int old = currentCamera;
        if (currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            currentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            currentCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        LogUtil.i(TAG, "--> toggle camera" + currentCamera);
        long myUserId = MainBusiness.getInstance().getconfMyUserId();
        MainBusiness.getInstance().changeShareCamera(old, currentCamera);
        // The preview is stopped with the new camera value, before a preview starts on the slot.
        MainBusiness.getInstance().stopVideoPreview(currentCamera);
        // The preview goes to the slot holding my id; if neither slot holds it, the bottom slot's
        // surface is used.
        if (topVideoView.getUserId() == myUserId) {
            MainBusiness.getInstance().startVideoPreview(currentCamera, topVideoView.getSurfaceView(), 2);
            topVideoView.onOrientationChanged(currentOrientation, true);
        } else {
            MainBusiness.getInstance().startVideoPreview(currentCamera, bottomVideoView.getSurfaceView(), 2);
            bottomVideoView.onOrientationChanged(currentOrientation, true);
        }
    }

    /**
     * Passes a slot's hiding state to the fragment.
     */
    public void onViewStatusChanged(long userId, boolean isHidding) {
        meetingFragment.onViewStatusChanged(userId, isHidding);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Looks the user up in the presenter first and falls back to MainBusiness; may return null
     * when neither knows the id.
     */
    public CbTangUser getUserById(long userId) {
        CbTangUser user = userListPresenter.getUserById(userId);
        return null == user ? MainBusiness.getInstance().getUserByID(userId) : user;
    }

    /**
     * 文档点击事件
     */
    public void onAnnotationViewClicked() {
        meetingFragment.toggleBar();
    }

    @Override
    public boolean onTopViewClicked() {
        meetingFragment.toggleBar();
        return true;
    }

    /**
     * Double-tapping the top video swaps its size against the share views or the bottom slot, then
     * sends the result as a sync message.
     */
    @Override
    public void onTopViewDoubleClicked() {
        LogUtil.i(TAG, "top video max button clicked");
        // Under sync only the main speaker may change the layout; others are ignored.
        if (SyncService.get().isSyncOn() && !userListPresenter.getMySelf().isRoleMainSpeaker()) {// 同屏状态只有主持人能操作
            LogUtil.i(TAG, "sync on, button clicked disabled");
            return;
        }
        // With a desktop share: a top video at max or min makes both normal; a normal top video
        // goes to max with the desktop at min and raised.
        if (isDesktopShowing) {
            if (topVideoView.isShowingMax() || topVideoView.getShowingType() == VideoView.SHOWING_TYPE_MIN) {
                topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                desktopView.showDesktopView(DesktopView.SHOWING_TYPE_NORMAL);
            } else {
                topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MIN);
                desktopView.bringToFront();
            }
        }

        else if (sharingVideo() || isDocShowing()) {
            // With the player or document: max or min goes back to normal with the player at
            // layout 2 and the document at normal.
            if (topVideoView.isShowingMax() || topVideoView.isShowingMin()) {
                if (sharingVideo()) {
                    videoPlayer.updateLayout(2, currentOrientation);

                }
                if (isDocShowing()) {
                    documentView.showDocumentViewWithoutSetVisible(DocumentView.SHOWING_TYPE_NORMAL);
                }
                topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
            } else {
                // Otherwise the top video goes to max, the document to min and the player to
                // layout 1 at the front; the document is raised when the player is not playing.
                topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                if (isDocShowing()) {
                    documentView.showDocumentViewWithoutSetVisible(DocumentView.SHOWING_TYPE_MIN);
                }
                if (sharingVideo()) {
                    videoPlayer.updateLayout(1, currentOrientation);
                    videoPlayer.gotoFront(mediaContainer);
                    if (!videoPlayer.isPlaying()) {
                        documentView.bringToFront();
                    }
                }
            }

        } else {
            // With no share, only two videos can swap sizes; a single video stays as it is.
            if (videoCount == 2) {
                if (topVideoView.isShowingMax()) {
                    topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    if (bottomVideoView.isVisible()) {
                        bottomVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    }
                } else if (topVideoView.getShowingType() == VideoView.SHOWING_TYPE_MIN) {
                    // From min, both slots go back to normal; the bottom one is resized first.
                    if (bottomVideoView.isVisible()) {
                        bottomVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    }
                    topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                } else {
                    // From normal, top goes to max and a visible bottom to min, raised over it.
                    topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                    if (bottomVideoView.isVisible()) {
                        bottomVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                        bottomVideoView.bringToFrontOverlay();
                    }
                }
            }
        }
        sendSyncMessage();
    }

    @Override
    public boolean onBottomViewClicked() {
        meetingFragment.toggleBar();
        return true;
    }

    /**
     * The bottom counterpart of onTopViewDoubleClicked; it checks only for a document, not for a
     * desktop or the player.
     */
    @Override
    public void onBottomViewDoubleClicked() {
        LogUtil.i(TAG, "bottom video max button clicked");
        // The same sync rule as the top slot: only the main speaker may change the layout.
        if (SyncService.get().isSyncOn() && !userListPresenter.getMySelf().isRoleMainSpeaker()) {
            LogUtil.i(TAG, "sync on, button clicked disabled");
            return;
        }
        // With a document: max or min goes back to normal with the document; normal goes to max
        // with the document at min and raised.
        if (isDocShowing) {
            if (bottomVideoView.isShowingMax() || bottomVideoView.getShowingType() == VideoView.SHOWING_TYPE_MIN) {
                bottomVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                documentView.showDocumentView(DocumentView.SHOWING_TYPE_NORMAL);
            } else {
                bottomVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                documentView.showDocumentView(DocumentView.SHOWING_TYPE_MIN);
                documentView.bringToFront();
            }
        } else {
            // With two videos, the bottom slot cycles max, normal and min against the top slot, as
            // in the top handler.
            if (videoCount == 2) {
                if (bottomVideoView.isShowingMax()) {
                    bottomVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    if (topVideoView.isVisible()) {
                        topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    }
                } else if (bottomVideoView.getShowingType() == VideoView.SHOWING_TYPE_MIN) {
                    if (topVideoView.isVisible()) {
                        topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    }
                    bottomVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                } else {
                    bottomVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                    if (topVideoView.isVisible()) {
                        topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                        topVideoView.bringToFrontOverlay();
                    }
                }
            }
            // Unlike the top handler, a sync message is sent only when no document is shown.
            sendSyncMessage();
        }
    }

    /**
     * Double-tapping the desktop swaps its size with the top video: min makes both normal,
     * otherwise the desktop goes to max and the video to min.
     */
    public void onDesktopViewDoubleClicked() {
        if (SyncService.get().isSyncOn()) {
            return;
        }
        // Without a video there is nothing to swap with.
        if (videoCount <= 0) {
            return;
        }
        if (desktopView.getShowingType() == DesktopView.SHOWING_TYPE_MIN) {
            desktopView.showDesktopView(DesktopView.SHOWING_TYPE_NORMAL);
            topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
        } else {
            // The pool is raised so the min video floats over the max desktop.
            desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MAX);
            topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
            videoPool.bringToFront();
        }
    }

    /**
     * Double-tapping the document swaps its size with the player and a single video; under sync it
     * does nothing.
     */
    public void onDocViewDoubleClicked() {
        if (SyncService.get().isSyncOn()) {
            return;
        }
        // 文档分享双击事件
        if (documentView.getShowingType() == DocumentView.SHOWING_TYPE_MIN) {
            documentView.showDocumentView(DocumentView.SHOWING_TYPE_NORMAL);
            // 匹配视频
            if (sharingVideo()) {
                videoPlayer.updateLayout(2, currentOrientation);
            }
            // Only a single video is resized; with two, just the document and player change.
            if (videoCount == 1) {
                topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
            }
        } else {
            // Any size other than min goes to max, with the player at layout 3 and a single video
            // at min over it.
            documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
            if (sharingVideo()) {
                videoPlayer.updateLayout(3, currentOrientation);
            }
            if (videoCount == 1) {
                topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                videoPool.bringToFront();
            }
        }
    }

    /**
     * Collects the desktop, player and videos on screen into a list, picks the one shown at max,
     * and sends them with a layout value: 2 by default, 1 when several items exist and none is at
     * max.
     */
    @Override
    public void sendSyncMessage() {// 主持人才能发起同步
        CbTangUser myself = MainBusiness.getInstance().getconfMyUser();
        if (SyncService.get().isSyncOn() && (myself != null && myself.isRoleMainSpeaker())) {// 同步开始时主持人才能操作
            long userId = 0;
            ArrayList<SyncMediaData> syncList = new ArrayList<>();
            SyncMediaData maxMedia = null;
            // Stays 2 unless the list has more than one item and no max item was found.
            int layout = 2;

            // Only my own desktop share is sent, and it is first chosen as the max item.
            if (MainBusiness.getInstance().isMyDesktopSharing()) {
                maxMedia = new SyncMediaData("desktop", MainBusiness.getInstance().getconfMyUserId(), MainBusiness.getInstance().getSharerDesktopInstnceId());
                syncList.add(new SyncMediaData("desktop", MainBusiness.getInstance().getconfMyUserId(), MainBusiness.getInstance().getSharerDesktopInstnceId()));
            }
            // The player is sent with its share id and the main speaker's id, or 0 when there is
            // none; it becomes the max item only at layout 3.
            if (sharingVideo()) {
                CbTangUser mainspeaer = MainBusiness.getInstance().getConfMainSpeaker();
                long mainSpeaker = 0;
                if (null != mainspeaer) {
                    mainSpeaker = mainspeaer.getUserId();
                }
                if (videoPlayer.getLayoutType() == 3) {
                    maxMedia = new SyncMediaData("media", videoPlayer.getShareId(), mainSpeaker);
                }
                syncList.add(new SyncMediaData("media", videoPlayer.getShareId(), mainSpeaker));
            }
            // Two videos always set the max item, overriding a desktop or player choice, so the
            // layout-1 fallback below never applies when both slots are shown.
            if (videoCount == 2) {
                long topId = topVideoView.getUserId();// 上
                long bottomId = bottomVideoView.getUserId();// 下
                // With both slots normal, the video from my own account is preferred, then top if
                // positive, then bottom if positive, else -1.
                if ((topVideoView.getShowingType() == VideoView.SHOWING_TYPE_NORMAL)
                        && (bottomVideoView.getShowingType() == VideoView.SHOWING_TYPE_NORMAL)) {
                    if (topId > 0 && userListPresenter.isSameAccountUser(myself.getUserId(), topId)) {
                        userId = topId;
                    } else if (bottomId > 0 && userListPresenter.isSameAccountUser(myself.getUserId(), bottomId)) {
                        userId = bottomId;
                    } else {
                        userId = (topId > 0) ? topId : ((bottomId > 0) ? bottomId : -1);
                    }
                } else if (topVideoView.getShowingType() == VideoView.SHOWING_TYPE_MAX) {// 上路最大
                    userId = topVideoView.getUserId();
                } else {
                    userId = bottomVideoView.getUserId();
                }
                // The max item and both list entries carry the instance id that MainBusiness gives
                // for each user.
                maxMedia = new SyncMediaData("video", userId, MainBusiness.getInstance().getVideoInstanceId(userId));
                syncList.add(new SyncMediaData("video", topId, MainBusiness.getInstance().getVideoInstanceId(topId)));
                syncList.add(new SyncMediaData("video", bottomId, MainBusiness.getInstance().getVideoInstanceId(bottomId)));
            } else if (videoCount == 1) {

                // With one video, the bottom id wins when positive; otherwise the top id is used,
                // with a non-positive top id turned into 0.
                long topId = topVideoView.getUserId();// 上
                long bottomId = bottomVideoView.getUserId();// 下
                if (topId <= 0) {
                    topId = 0;
                }
                if (bottomId > 0) {
                    topId = bottomId;
                }
                // A single video becomes the max item only if nothing else was chosen and one of
                // the slots is at max.
                if (maxMedia == null && (topVideoView.isShowingMax() || bottomVideoView.isShowingMax())) {
                    maxMedia = new SyncMediaData("video", topId, MainBusiness.getInstance().getVideoInstanceId(topId));
                }
                syncList.add(new SyncMediaData("video", topId, MainBusiness.getInstance().getVideoInstanceId(topId)));
            }
            // 2个或两个以上可以选择最大显示
            if (syncList.size() > 1) {
                // Example: player at layout 2 and one normal video give a list of two and no max
                // item, so layout 1 is sent with the player entry as max.
                if (null == maxMedia) {
                    layout = 1;
                    maxMedia = syncList.get(0);
                }
            }
            // 只有一个
            else if (syncList.size() == 1) {
                // A single item is sent as the max with layout 2.
                if (null == maxMedia) {
                    maxMedia = syncList.get(0);
                }
            } else {
                // An empty list sends nothing.
                return;
            }
            SyncService.get().sendSyncMessage(syncList, layout, maxMedia);
        }
    }

    @Override
    public void showAnnotationView() {
        desktopView.showAnnotationView();
    }

    /**
     * Stops the annotation; a top video shown at min is stopped and restarted with the same user
     * on a later main-thread message posted to videoPool.
     */
    @Override
    public void stopAnnotationView() {
        desktopView.stopAnnotationView();

        if (topVideoView.isShowingMin()) {
            // The id is kept before stopView, and the posted task uses this copy.
            final long userId = topVideoView.getUserId();
            topVideoView.stopView(false);
            videoPool.post(new Runnable() {
                @Override
                public void run() {
                    topVideoView.showView(VideoView.SHOWING_TYPE_MIN, userId);
                    topVideoView.startView();
                }
            });
        }
    }

    /**
     * Returns {top, bottom}; a hidden slot gives -1 even if it still keeps an id.
     */
    @Override
    public long[] getShowingVideoIds() {
        long[] ids = {-1L, -1L};
        if (topVideoView.isVisible()) {
            ids[0] = topVideoView.getUserId();
        }
        if (bottomVideoView.isVisible()) {
            ids[1] = bottomVideoView.getUserId();
        }
        return ids;
    }

    // 1：两路并排显示；2：一路最大化显示
    private int getCurrentLayout() {
        // A hidden slot is not normal, so any single-video state reports 2.
        if (
                topVideoView.isShowingNormal()
                        && bottomVideoView.isShowingNormal()) {
            return 1;
        }
        return 2;
    }

    // 同屏时停止所有视频
    private void stopAllVideoSync() {
        // Reads both slots' positive ids before removing any, because removing one can resize or
        // hide the other slot.
        List<Long> list = new ArrayList<Long>();
        if (topVideoView.isVisible()) {
            long userId = topVideoView.getUserId();
            if (userId > 0) {
                list.add(userId);
            }
        }
        if (bottomVideoView.isVisible()) {
            long userId = bottomVideoView.getUserId();
            if (userId > 0) {
                list.add(userId);
            }
        }
        for (long userId : list) {
            // My own video goes through stopPreviewMyVideo without notification; others use
            // removeVideoView with notification.
            if (userId == MainBusiness.getInstance().getconfMyUserId()) {
                stopPreviewMyVideo();
            } else {
                removeVideoView(userId);
            }
        }
    }

    /**
     * Applies a layout received through sync. It turns the document and player on or off, limits
     * the videos to what fits beside the shares, matches the two slots to the list, and then sizes
     * the views from the layout and the current max media.
     */
    @Override
    public void showSyncVideos(List<Long> videos) {
        // May be null; null means no max item was sent, which selects the plain-resizing branch
        // further down.
        SyncMediaData data = SyncService.get().getCurrentSyncMedia();
        boolean hasDesktopSharing = SyncService.get().hasDesktopSharing();
        boolean hasDocSharing = SyncService.get().hasDocumentSharing();
        // Inside this method hasMediaSharing is this local copy from SyncService, not the field
        // that notifyMediaPoolChanged keeps.
        boolean hasMediaSharing = SyncService.get().hasMediaSharing();

        // 分享共享个数
        int shareCount = SyncService.get().hasDesktopSharing() ? 1 : 0;

        // 文档分享
        if (SyncService.get().hasDocumentSharing()) {
            // The document counts toward the share count and is started only if it is not already
            // visible.
            shareCount++;
            isDocShowing = true;
            if (!documentView.isVisible()) {
                documentView.show();
                documentView.startView();
            }
        } else if (isDocShowing()) {
            // 停止文档的显示
            onDocShareStopped();
        }

        // 媒体分享
        if (SyncService.get().hasMediaSharing()) {
            // The player is shown or hidden to match the sync state, without changing its layout
            // here.
            videoPlayer.setVisibility(View.VISIBLE);
            shareCount++;
        } else if (sharingVideo()) {
            videoPlayer.setVisibility(View.GONE);// 隐藏
        }

        // 共享与视频合计最多显示两路
        if (shareCount == 2) {
            // Shares and videos together fit at most two. Example: one share and videos [A, B]
            // gives [A]; two shares clear the list. The caller's list is changed in place.
            videos.clear();
        } else if (shareCount == 1 && videos.size() == 2) {
            videos.remove(1);
        }

        // 获取当前显示的视频
        long[] showingIdArray = getShowingVideoIds();
        // The ids are taken before any slot changes, so they describe what was on screen when the
        // message arrived.
        LogUtil.i(TAG, "--> showing:" + showingIdArray[0] + ", " + showingIdArray[1] + "; sync videos:"
                + videos.toString());
        // An empty list stops every visible video; the later steps then only size the shares.
        if (videos.size() == 0) {
            stopAllVideoSync();
        }
        // Desktop plus document: under layout 2 the max item decides which one goes to max and
        // which to min; otherwise both are normal.
        if (SyncService.get().hasDesktopSharing() && SyncService.get().hasDocumentSharing()) {
            if (SyncService.get().getCurrentLayout() == 2) {
                // 最大化显示一路
                if (null != data && data.isDesktop()) {
                    desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MAX);
                    documentView.showDocumentView(DocumentView.SHOWING_TYPE_MIN);
                    documentView.bringToFront();

                } else {
                    desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MIN);
                    documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
                    desktopView.bringToFront();
                }
            } else {
                // 并排显示两路
                desktopView.showDesktopView(DesktopView.SHOWING_TYPE_NORMAL);
                documentView.showDocumentView(DocumentView.SHOWING_TYPE_NORMAL, false);

            }
        } else if (SyncService.get().hasDocumentSharing() && SyncService.get().hasMediaSharing()) {
            // Document plus player: under layout 2 a media max item puts the player at layout 3
            // over a min document, otherwise the document at max with the player at layout 1;
            // otherwise player layout 2 next to a normal document.
            documentView.show();
            videoPlayer.setVisibility(View.VISIBLE);
            if (SyncService.get().getCurrentLayout() == 2) {
                // 最大化显示一路
                if (null != data && data.isMedia()) {
                    videoPlayer.updateLayout(3, currentOrientation);
                    documentView.showDocumentView(DocumentView.SHOWING_TYPE_MIN);
                    documentView.bringToFront();
                } else {
                    videoPlayer.updateLayout(1, currentOrientation);
                    documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
                    videoPlayer.bringToFront();
                }
            } else {
                // 并排显示两路
                videoPlayer.updateLayout(2, currentOrientation, false);
                documentView.showDocumentView(DocumentView.SHOWING_TYPE_NORMAL);
            }
        } else if ((!SyncService.get().hasDocumentSharing() || SyncService.get().hasWhiteboardSharing()) && isDocShowing()) {// 无文档或白板时停止文档显示
            // The local document view stops when sync has no document, or has a whiteboard, while
            // a document is shown.
            documentView.stopView(false);
        }
        // Under layout 2 a max video missing from the list replaces its last entry. Example: [A,
        // B] with max C gives [A, C]; [A] gives [C].
        if (SyncService.get().getCurrentLayout() == 2 && null != data) {
            // 最大化显示一路,含有最大化视频并且并没有在待处理列表中
            if (data.isVideo() && !videos.contains(data.getUserid())) {
                // 只有两个或只有一个时
                if (videos.size() == 2) {
                    videos.set(1, data.getUserid());
                } else if (videos.size() == 1) {
                    videos.set(0, data.getUserid());
                }
            }
        }

        // One video: if neither slot shows it, all are stopped and it is shown alone; otherwise
        // the other slot is removed without notification.
        if (videos.size() == 1) {
            long speakerId = videos.get(0);
            if (!videos.contains(showingIdArray[0]) && !videos.contains(showingIdArray[1])) {
                stopAllVideoSync();
                showSyncVideoView(speakerId);
            } else {
                if (topVideoView.isVisible() && topVideoView.getUserId() == speakerId) {
                    removeVideoView(bottomVideoView.getUserId(), false);
                } else if (bottomVideoView.isVisible() && bottomVideoView.getUserId() == speakerId) {
                    removeVideoView(topVideoView.getUserId(), false);
                }
            }
        } else {
            //剩余需要显示视频数量
            int needShowCount = videoCount;
            // Starts at the videos on screen and drops by one for each shown id the list keeps;
            // removeIndex points at the slot the list does not keep.
            int removeIndex = -1;
            // Only two shown videos need reconciling; with fewer, the loop below adds the missing
            // ones.
            if (videoCount == 2) {
                if (showingIdArray[0] > 0 && videos.contains(showingIdArray[0])) {
                    // 上一路中，发送的视频需要显示
                    removeIndex = 1;
                    needShowCount--;
                }
                if (showingIdArray[1] > 0 && videos.contains(showingIdArray[1])) {
                    removeIndex = 0;
                    needShowCount--;
                }
                //2->1
                if (needShowCount == 1) {
                    // One slot is kept: replaceView is pointed at the other, so the new id
                    // overwrites it in showVideoView's sync branch. Example: showing [A, B], list
                    // [A, C] gives removeIndex 1, replaceView bottom, and C replaces B.
                    if (topVideoView.getUserId() == showingIdArray[removeIndex]) {
                        replaceView = topVideoView;
                    }
                    if (bottomVideoView.getUserId() == showingIdArray[removeIndex]) {
                        replaceView = bottomVideoView;
                    }
                }
                //2->0
                else if (needShowCount == 2) {
                    //移除所有视频
                    stopAllVideoSync();
                }
            }

            //进行视频显示
            for (long userId : videos) {
                // Ids already shown are skipped by showVideoView; new ones fill or replace slots.
                showSyncVideoView(userId);
            }
        }

        // 更改布局，取同屏当前布局
        int oldLayout = getCurrentLayout();
        // oldLayout is read after the slots change, so it reflects the videos just placed.
        int currentLayout = SyncService.get().getCurrentLayout();

        if (null == data
                || (currentLayout == 1 && oldLayout != currentLayout)) {
            if (!MainBusiness.getInstance().isMyDesktopSharing()) {
                if (videoCount > 0) {
                    // The top slot goes to normal first; the branches below then size it against a
                    // share, or a lone video becomes max again.
                    topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    if (isDesktopShowing) {
                        desktopView.showDesktopView(DesktopView.SHOWING_TYPE_NORMAL);
                    } else if (hasMediaSharing) {
                        // A shown player is placed at layout 2 beside the video.
                        videoPlayer.updateLayout(2, currentOrientation);
                    } else if (hasDocSharing && MainBusiness.getInstance().hasDocSharing()) {
                        documentView.showDocumentView(DocumentView.SHOWING_TYPE_NORMAL);
                    } else if (videoCount == 1) {
                        replaceView.showView(VideoView.SHOWING_TYPE_MAX);// 最大化显示视频
                    } else if (videoCount == 2){
                        topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                        bottomVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    }
                } else // 没有视频
                {
                    // With no video and exactly one share, that share goes to max.
                    if (shareCount == 1) { // 只有一路共享时最大化显示
                        if (isDesktopShowing) {
                            desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MAX);
                        } else if (hasMediaSharing) {
                            videoPlayer.updateLayout(3, currentOrientation);
                        } else if (hasDocSharing) {
                            documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
                        }
                    }
                }
            }
        } else {
            // Layout 2 with a max item: that item goes to max and any video shrinks to min, raised
            // above it.
            if (currentLayout == 2) {
                if (data.isDesktop() && isDesktopShowing) {
                    if (videoCount > 0) {
                        desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MAX);
                        topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                        videoPool.bringToFront();
                    }
                } else if (data.isMedia() && hasMediaSharing) {
                    if (videoCount > 0) {
                        videoPlayer.updateLayout(3, currentOrientation);
                        topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                        videoPool.bringToFront();
                    }
                } else if (data.isDocument()) {
                    // A document max item sets the document flag even if it was clear.
                    isDocShowing = true;
                    if (videoCount > 0) {
                        documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
                        topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                        videoPool.bringToFront();
                    }
                } else if (data.isWhiteboard()) {
                    // A whiteboard max item only restores a single video to max.
                    if (videoCount == 1) {
                        topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                    }
                } else if (data.isVideo()) {
                    // A video max item grows the top slot to max over a min share. With no share,
                    // the slot holding that user becomes max and the other goes to min.
                    if (isDesktopShowing) {
                        topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                        desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MIN);
                        desktopView.bringToFront();
                    } else if (hasMediaSharing) {
                        topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                        videoPlayer.updateLayout(1, currentOrientation);
                        videoPlayer.gotoFront(mediaContainer);
                    } else if (hasDocSharing) {
                        topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                        documentView.showDocumentView(DocumentView.SHOWING_TYPE_MIN);
                        documentView.bringToFront();
                    } else if (data.getUserid() == topVideoView.getUserId()) {
                        // Nothing changes if the top slot is already at max.
                        if (!topVideoView.isShowingMax()) {
                            topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                            bottomVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                            bottomVideoView.bringToFrontOverlay();
                        }
                    } else if (data.getUserid() == bottomVideoView.getUserId()) {
                        if (!bottomVideoView.isShowingMax()) {
                            topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                            bottomVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                            topVideoView.bringToFrontOverlay();
                        }
                    }
                } else {
                    // Any other max type puts two videos side by side.
                    if (videoCount == 2) {
                        topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                        bottomVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    }
                }
            }
        }
        // Reported once at the end, after all visibility changes.
        notifyMediaPoolChanged();
    }

    /**
     * When monitoring starts outside sync, visible videos are closed unless they belong to the
     * main speaker or to me.
     */
    @Override
    public void onMonitorStart() {
        if (SyncService.get().isSyncOn()) {
            return;
        }
        long[] videoIds = getShowingVideoIds();
        for (long videoId : videoIds) {
            CbTangUser user = getUserById(videoId);
            // An id whose user cannot be found is left on screen.
            if (user != null && !user.isRoleMainSpeaker() && videoId != MainBusiness.getInstance().getconfMyUserId()) {
                removeVideoView(videoId);
            }
        }
    }

    @Override
    public int getCurrentCamera() {
        return currentCamera;
    }

    @Override
    public void setCurrentCamera(int camera) {
        currentCamera = camera;
    }

    /**
     * An empty url stops the shared video and gives its space back; a non-empty url shows the
     * player, loads the first model parsed from it, and rearranges the videos around it.
     */
    @Override
    public void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            // Volume is restored before release, undoing a mute set by the play-state listener.
            openVolume();
            videoPlayer.release();
            videoPlayer.setVisibility(View.GONE);
            // After the player is hidden, the lock depends on whether anything else still fills
            // the area.
            if (hasMediaSharing()) {
                // 仍有内容显示时不锁定方向
                meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // A document takes the space back, with a min video raised over it; otherwise a single
            // video goes to max.
            if (isDocShowing()) {
                documentView.show();
                if (videoCount == 1 && topVideoView.isShowingMin()) {
                    videoPool.bringToFront();
                }
            } else {
                if (videoCount == 1) {
                    if (topVideoView.isVisible()) {
                        topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                    } else {
                        bottomVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                    }
                }
            }

        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            // While a desktop share is shown, the player stays behind it.
            if (!isDesktopShowing()) {// 桌面共享时不置顶播放器
                videoPlayer.bringToFront();
            }
            // Reported before loading so the fragment sees content at once; the orientation is
            // then unlocked.
            notifyMediaPoolChanged();
            meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // Only the first parsed model is used; the url must yield at least one.
            ShareVideoModel model = ShareVideoModel.getShareModelList(url).get(0);
            videoPlayer.setUp(model.getId(), model.getUrl(), model.getSourceType());
            controller.setTitle(model.getName());
            videoPlayer.setController(controller);
            videoPlayer.setMediaContainer(mediaContainer);
            // Runs after the controller and container are attached, because it reads the player's
            // playing state.
            setLayoutByVideoCount();
        }
    }

    /**
     * Sets the player into its initial paused state; the idle state is only logged.
     */
    @Override
    public void initMediaPlayer() {
        LogUtil.i(TAG, "initMediaPlayer-->" + videoPlayer.isIdle());
        videoPlayer.initPause();
    }

    /**
     * Ignored when the player has no url; otherwise the control string goes to updateVideoPlayer
     * with the given callback code.
     */
    @Override
    public void playVideo(String syncInfo, int callBackCode) {
        if (videoPlayer.emptyUrl()) {
            return;
        }
        updateVideoPlayer(syncInfo, callBackCode);
    }

    /**
     * Pauses only when a shared video exists and is playing; otherwise nothing happens.
     */
    @Override
    public void pauseVideo() {
        LogUtil.i(TAG, "pauseVideo()");
        if (!sharingVideo()) {
            // 无视频播放时
            return;
        }

        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }

    }

    /**
     * Applies the playback state for someone who joins after playback began. Type 1 starts at the
     * position; type 3 starts an idle player, then seeks and pauses unless it is already paused.
     * Other types are ignored.
     */
    @Override
    public void afterMeetingPlay(String syncInfo) {
        LogUtil.i(TAG, "afterMeetingPlay()");
        if (videoPlayer.emptyUrl()) {
            return;
        }

        // An empty string means no state to restore.
        if (TextUtils.isEmpty(syncInfo)) {
            return;
        }

        // The string is split on '|': field 1 is the play type and field 2 the position in
        // seconds.
        String[] sync = syncInfo.split("\\|");
        // 格式化成毫秒
        if (sync[2].contains(".")) {
            sync[2] = sync[2].split("\\.")[0];
        }
        // The fraction is dropped before conversion, so "12.7" becomes 12 seconds, i.e. 12000 ms.
        int curPos = (int) (Double.valueOf(sync[2]) * 1000);
        int playType = Integer.parseInt(sync[1]);
        // get play action
        if (playType == 1) {
            videoPlayer.start(curPos);
        } else if (playType == 3) {
            // An idle player is started at the position first, because seeking needs a started
            // player.
            if (videoPlayer.isIdle()) {
                videoPlayer.start(curPos);
            }
            // A player already paused keeps its position; only a running one is moved and paused.
            if (videoPlayer.isPaused()) {
                return;
            }
            LogUtil.i(TAG, "seekToStart() afterMeetingPlay");
            videoPlayer.seekTo(curPos, false);
            videoPlayer.pause();
        }
    }

    /**
     * A shared video counts as present whenever the player reports one, even while the player view
     * is hidden.
     */
    @Override
    public boolean sharingVideo() {
        return videoPlayer.hasVideoSharing();
    }

    /**
     * Works out whether anything fills the area, reports the previous and new values, and sets the
     * orientation lock to match.
     */
    private void notifyMediaPoolChanged() {
        boolean hasMedia = false;
        if (videoCount > 0 || isDesktopShowing() || sharingVideo() || isDocShowing) {
            hasMedia = true;
        }
        // The fragment gets the old value before the field is updated. Example: the first video
        // arrives on an empty area gives (false, true).
        meetingFragment.onMediaPoolContentChanged(hasMediaSharing, hasMedia);
        hasMediaSharing = hasMedia;
        // With content, the orientation is unlocked; without it, the screen locks to portrait.
        if (hasMedia) {
            meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            meetingFragment.changeScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The same test as notifyMediaPoolChanged, computed fresh without side effects, while the
     * field holds the last reported value.
     */
    @Override
    public boolean hasMediaSharing() {
        if (videoCount > 0 || isDesktopShowing() || sharingVideo() || isDocShowing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same test but without camera videos: only the desktop, the player or the document count.
     */
    @Override
    public boolean hasContentShareing() {
        if (isDesktopShowing() || sharingVideo() || isDocShowing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replays the received content with code 21, the reconnect path in updateVideoPlayer.
     */
    @Override
    public void reconnected(String content) {
        LogUtil.i(TAG, "reconnected:" + content);
        if (videoPlayer.emptyUrl()) {
            return;
        }
        // Code 21 makes a type-1 message start an idle player or restart at the position, instead
        // of the drift check.
        updateVideoPlayer(content, 21);
    }

    /**
     * Hides the player and pauses it if it was playing; reconnectedMediaPlayer shows it again.
     */
    @Override
    public void networkDisconnect() {
        LogUtil.i(TAG, "networkDisconnect()");
        videoPlayer.setVisibility(View.GONE);
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }

    }

    /**
     * Shows the player again and lays out the videos around it.
     */
    @Override
    public void reconnectedMediaPlayer() {
        LogUtil.i(TAG, "reconnectedMediaPlayer");
        videoPlayer.setVisibility(View.VISIBLE);
        // Can trim two videos down to one min video in the top slot.
        setLayoutByVideoCount();
    }

    /**
     * Mutes only the shared-video player.
     */
    @Override
    public void closeVolume() {
        LogUtil.i(TAG, "closeVolume()");
        videoPlayer.closeVolume();
    }

    /**
     * Unmutes only the shared-video player.
     */
    @Override
    public void openVolume() {
        LogUtil.i(TAG, "openVolume()");
        videoPlayer.openVolume();
    }

    /**
     * Hides the player without releasing it.
     */
    private void hideVideoPlayer() {
        videoPlayer.setVisibility(View.GONE);
    }

    // 更新视频播放器操作
    private void updateVideoPlayer(String muxInfo, int callBackCode) {
        // Carries out one playback control string; both guards mean an empty url or string changes
        // nothing. Example: "x|1|20.9" gives type 1 at 20000 ms.
        if (videoPlayer.emptyUrl()) {
            return;
        }
        if (TextUtils.isEmpty(muxInfo)) {
            return;
        }

        String[] sync = muxInfo.split("\\|");
        // 第2段为播放类型，第3段为播放位置（秒），去掉小数部分后换算为毫秒
        if (sync[2].contains(".")) {
            sync[2] = sync[2].split("\\.")[0];
        }
        int curPos = (int) (Double.valueOf(sync[2]) * 1000);
        // Parsed after the position; a non-numeric type field throws before any player call.
        int playType = Integer.parseInt(sync[1]);

        LogUtil.i(TAG, "type:" + playType + "<-->time:" + curPos);
        // 类型 -> get play action
        switch (playType) {
            // Play: code 21 restarts after reconnect; otherwise the local position is corrected
            // only when it drifts from the message by more than the tolerance.
            case 1:// 播放
                if (callBackCode == 21) {// 重连
                    // An idle player starts with no position argument, unlike the restart used
                    // when it is already running.
                    if (videoPlayer.isIdle()) {//空闲状态重连重新播放
                        videoPlayer.start();
                    } else {
                        videoPlayer.restart(curPos);//处于开始播放状态-重播放
                    }
                } else {
                    //调整时间
                    long localPos = videoPlayer.getCurrentPosition();
                    LogUtil.i(TAG, "current：" + localPos + "--time：" + curPos);
                    // getBuffedTime is used as a number of seconds; it is clamped and compared in
                    // milliseconds below.
                    int buffSeconds = videoPlayer.getBuffedTime();
                    // Tolerance is the buffered time limited to 4..8 seconds. A restart happens
                    // when the message or local playback is ahead by more than that, e.g.
                    // position 20000 ms against local 14000 ms with 4 s buffered.
                    if (buffSeconds <= 4) {//不能太短
                        buffSeconds = 4;
                    }
                    buffSeconds = buffSeconds >= 8 ? 8 : buffSeconds;
                    if ((curPos - localPos) > buffSeconds * 1000// 消息时间-> 超前
                            || (localPos - curPos) > buffSeconds * 1000) {// 本地超前
                        LogUtil.i(TAG, "adjust time :" + Math.abs(localPos - curPos));
                        videoPlayer.restart(curPos);
                    }
                }
                break;
            // Replay from the start: seek to 0 first, then restart.
            case 2:// 从头播放
                videoPlayer.seekTo(0, false);
                videoPlayer.restart();
                break;
            // Pause: an idle player is started at the position, then seeks; if already paused, the
            // method returns without calling pause again.
            case 3:// 暂停
                if (videoPlayer.isIdle()) {
                    videoPlayer.start(curPos);//空闲时开始播放并跳转
                }
                LogUtil.i(TAG, "seekToStart() PAUSE");
                videoPlayer.seekTo(curPos, false);//开始跳转
                if (videoPlayer.isPaused()) {//暂停状态
                    return;
                }
                videoPlayer.pause();//未暂停状态设置为暂停状态
                break;
            // Drag: only a seek with its flag set to true; the play state is not changed.
            case 4:// 拖动
                LogUtil.i(TAG, "seekToStart() SEEK");
                videoPlayer.seekTo(curPos, true);//拖拽状态开始跳转
                break;
            // Stop: the player is released and hidden, then the document or a single video takes
            // the space back and the pool change is reported.
            case 0://停止播放
                videoPlayer.release();
                videoPlayer.setVisibility(View.GONE);
                if (isDocShowing()) {
                    documentView.show();
                    if (videoCount == 1 && topVideoView.isShowingMin()) {
                        videoPool.bringToFront();
                    }
                } else if (videoCount == 1) {
                    topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
                }
                notifyMediaPoolChanged();

                break;
            // Unknown types are only logged.
            default:
                LogUtil.i(TAG, "Error!! unknown instructions " + playType);
                break;
        }
    }

    /**
     * Lays the camera videos out around the shared player: two videos shrink to one min video in
     * the top slot, one video is sized to the document or made normal, and none leaves the player
     * at layout 3.
     */
    private void setLayoutByVideoCount() {
        if (videoCount == 2) {
            // Both slots are removed first, with notifications; their ids are returned for picking
            // the one to keep.
            long videos[] = stopAllVideo();
            if (videos.length == 2) {
                boolean flag = false;
                for (long userId : videos) {
                    CbTangUser user = getUserById(userId);
                    if (user != null) {
                        // The first video from the main speaker, or whose UMS user id equals my
                        // conference id, is kept in the top slot at min.
                        if (user.isRoleMainSpeaker() ||
                                (user.getUmsUserId() == MainBusiness.getInstance().getconfMyUserId())) {
                            flag = true;
                            topVideoView.setUserId(userId);
                            topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                            topVideoView.startView();
                            videoCount = 1;
                            replaceView = topVideoView;
                            break;
                        }
                    }
                }
                // 没有自己和主持人
                if (!flag) {
                    // With no such video, the top slot's former user is kept.
                    topVideoView.setUserId(videos[0]);
                    topVideoView.showView(VideoView.SHOWING_TYPE_MIN);
                    topVideoView.startView();
                    videoCount = 1;
                    replaceView = topVideoView;
                }
            }
            // The player goes to layout 3 after the kept video is placed.
            videoPlayer.updateLayout(3, currentOrientation);
        } else if (videoCount == 1) {
            if (isDocShowing()) {
                // The document view's showing type is passed straight in as the player's layout
                // value, so the player follows the document's size.
                videoPlayer.updateLayout(documentView.getShowingType(), currentOrientation);
                if (topVideoView.isShowingMin()) {
                    videoPool.bringToFront();
                }
            } else {
                // Without a document, the player and the video share the area at layout 2 and
                // normal size.
                videoPlayer.updateLayout(2, currentOrientation);
                topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
            }
        } else {
            videoPlayer.updateLayout(3, currentOrientation);
        }
        // A playing player hides the document; a paused one lets the document come to the front.
        // Without a document, a min video is raised over the player.
        if (isDocShowing()) {
            if (videoPlayer.isPlaying()) {
                documentView.hide();
            } else if (videoPlayer.isPaused()) {
                documentView.bringToFront();
            }
        } else {
            if (videoCount == 1 && topVideoView.isShowingMin()) {
                videoPool.bringToFront();
            }
        }
    }

    /**
     * The flag only changes in onDocShareStart, onDocShareStopped and showSyncVideos.
     */
    @Override
    public boolean isDocShowing() {
        return isDocShowing;
    }

    /**
     * Opens the document share; while a desktop is shown it is ignored. Outside sync it reduces
     * the videos to one in the top slot, sizes the document to match, and places the player
     * relative to it.
     */
    @Override
    public void onDocShareStart(int docId) {
        if (isDesktopShowing()) {
            LogUtil.i(TAG, "desktop is showing, return");
            return;
        }

        // An already visible document only updates its share state; the layout is left as it is.
        if (documentView.isVisible()) {
            documentView.onDocShareStart();
        } else {
            // The view must be bound to MainBusiness before the share start is passed to it.
            MainBusiness.getInstance().setDocView(documentView.getDocView());
            documentView.setDocName(MainBusiness.getInstance().getSharingDocName());
            isDocShowing = true;
            documentView.onDocShareStart();
            documentView.setOrientation(currentOrientation);
            // Under sync the flag and view are set, but the sizes are left to sync messages.
            if (SyncService.get().isSyncOn()) {
                return;
            }

            // Two videos: one is stopped, choosing in order the replaceView user, the other plain
            // user, me, and last the main speaker.
            if (videoCount == 2) {// 两路时只保留一路
                // 优先停止可替换的视频，其次其他视频、本方，最后主持人
                VideoView[] videoViews = {topVideoView, bottomVideoView};
                // Example: top = speaker S, bottom = me M gives {-1, -1, M, S}, so M is stopped.
                long[] videoArray = {-1, -1, -1, -1};
                for (VideoView videoView : videoViews) {
                    if (videoView.isRoleMainSpeaker()) {
                        videoArray[3] = videoView.getUserId();
                    } else if (videoView.isMySelf()) {
                        videoArray[2] = videoView.getUserId();
                    } else {
                        if (videoView == replaceView) {
                            videoArray[0] = videoView.getUserId();
                        } else {
                            videoArray[1] = videoView.getUserId();
                        }
                    }
                }

                long stopUserId = -1;
                for (long userId : videoArray) {
                    if (userId > 0) {
                        stopUserId = userId;
                        break;
                    }
                }

                // If the top user is stopped, the bottom user moves into the top slot, so the
                // remaining video is always in the top slot.
                if (topVideoView.getUserId() == stopUserId) {
                    long videoId = bottomVideoView.getUserId();
                    bottomVideoView.stopView();
                    bottomVideoView.showView(VideoView.SHOWING_TYPE_INVISIBLE);
                    topVideoView.stopView();
                    topVideoView.setUserId(videoId);
                    topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                    topVideoView.startView();
                } else {
                    // If the bottom user is stopped, the top video only shrinks to normal.
                    bottomVideoView.stopView();
                    bottomVideoView.showView(VideoView.SHOWING_TYPE_INVISIBLE);
                    topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                }
                replaceView = topVideoView;
                // Set directly; no onVideoCountChanged is sent here.
                videoCount = 1;
                documentView.showDocumentView(DocumentView.SHOWING_TYPE_NORMAL);
            } else if (videoCount == 1) {
                // 下路视频移到上路显示
                if (bottomVideoView.isVisible()) {
                    // A single video in the bottom slot is moved into the top slot without
                    // notification, so the document sits beside the top slot.
                    final long videoId = bottomVideoView.getUserId();
                    removeVideoView(videoId, false);
                    topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL, videoId);
                    topVideoView.startView();
                } else {
                    topVideoView.showView(VideoView.SHOWING_TYPE_NORMAL);
                }
                documentView.showDocumentView(DocumentView.SHOWING_TYPE_NORMAL);
            } else {
                // With no video, the document fills the area.
                documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
            }
            // Outside sync, the player takes the document's size; a playing player covers the
            // document, otherwise the document is raised.
            if (sharingVideo() && !SyncService.get().isSyncOn()) {
                videoPlayer.updateLayout(documentView.getShowingType(), currentOrientation);
                if (videoPlayer.isPlaying()) {
                    videoPlayer.setVisibility(View.VISIBLE);
                    videoPlayer.bringToFront();
                    documentView.hide();
                    if (videoCount == 1 && topVideoView.isShowingMin()) {
                        topVideoView.bringToFront();
                    }
                } else {
                    documentView.bringToFront();
                }
            }
            // Reported at the end, after the document and player are placed.
            notifyMediaPoolChanged();
        }
    }

    /**
     * Closes the document share; under sync one remaining item goes to max and the method returns
     * without reporting the pool change.
     */
    @Override
    public void onDocShareStopped() {
        isDocShowing = false;
        documentView.stopView();
        // Under sync the first match wins: top video at max, then desktop at max, then player at
        // layout 3.
        if (SyncService.get().isSyncOn()) {// 若同步开始情况只显示没有文档显示的状态
            if (videoCount > 0) {
                topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
            } else if (isDesktopShowing()) {
                desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MAX);
            } else if (sharingVideo()) {
                videoPlayer.updateLayout(3, currentOrientation);
            }
            LogUtil.i(TAG, "onDocShareStopped sync return");
            return;
        }
        if (sharingVideo()) {
            // The player comes back only when MainBusiness has no document share left; a min top
            // video is raised over it.
            if (!MainBusiness.getInstance().hasDocSharing()) {
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.bringToFront();
                if (topVideoView.isShowingMin()) {
                    videoPool.bringToFront();
                }
            }
        } else if (videoCount == 1) {
            // With no player, a single video goes to max in whichever slot holds it.
            if (topVideoView.isVisible()) {
                topVideoView.showView(VideoView.SHOWING_TYPE_MAX);
            } else if (bottomVideoView.isVisible()) {
                bottomVideoView.showView(VideoView.SHOWING_TYPE_MAX);
            }
        }
        notifyMediaPoolChanged();
    }

    /**
     * Starts the document view before the share is shown.
     */
    @Override
    public void beforeDocStartView() {
        documentView.startView();

    }

    /**
     * Forwards the document id and page number to the document view.
     */
    @Override
    public void setCurrentDocPage(String docId, int num) {
        documentView.setCurrentDocPage(docId, num);
    }

    /**
     * Forwards the ready page to the document view.
     */
    @Override
    public void onDocPageReady(DocPageInfo pageInfo) {
        documentView.updatePageReadyInfo(pageInfo);
    }

    /**
     * Updates the document view's title.
     */
    @Override
    public void onDocNameChanged(String docName) {
        documentView.setDocName(docName);
    }

    /**
     * The type argument is ignored; only a visible document view is refreshed.
     */
    @Override
    public void onDocFocusChanged(int type) {
        if (documentView.isVisible()) {
            documentView.onDocFocusChanged();
        }
    }

    /**
     * Forwards to the fragment.
     */
    public void resetHideBar() {
        meetingFragment.resetHideBar();
    }

    /**
     * Forwards to the fragment.
     */
    public void toggleBar() {
        meetingFragment.toggleBar();

    }

    /**
     * Hides and stops the document view when the conference is left; the videos and desktop are
     * not touched here.
     */
    @Override
    public void onConfLeft() {
        documentView.hide();
        documentView.stopView();
    }

    /**
     * Stops only the document view; onConfReconnected restarts it.
     */
    @Override
    public void onNetworkDisconnect() {
        if (isDocShowing()) {
            documentView.stopView();
        }
    }

    /**
     * The document view is resynced and restarted whatever the flag says; the desktop view is
     * passed back to MainBusiness only when a desktop is shown.
     */
    @Override
    public void onConfReconnected() {
        documentView.syncDocWithPresenter();
        documentView.startView();
        if (isDesktopShowing()) {
            MainBusiness.getInstance().startDesktopView(desktopView.getDesktopView());
        }
    }

    /**
     * Only a shown document is told that sync started.
     */
    @Override
    public void onSyncStart() {
        if (isDocShowing()) {
            documentView.onSyncStart();
        }
    }

    /**
     * Restores the local layout after sync ends: reopens a document share still active in
     * MainBusiness, then places the document against the player or the desktop.
     */
    @Override
    public void onSyncStop() {
        if (MainBusiness.getInstance().hasDocSharing()) {
            if (!isDocShowing()) {
                // onDocShareStart sets up the view before MainBusiness starts viewing the
                // document; it returns early if a desktop is shown, leaving the flag clear.
                onDocShareStart(0);

                MainBusiness.getInstance().startViewDoc();
            }
        }

        // Document plus player: with no video both go to max; a playing player covers the
        // document, otherwise the player is hidden and the document raised.
        if (isDocShowing() && sharingVideo()) {
            LogUtil.i(TAG, "onSyncEnd, update video and doc show");
            if (videoCount == 0) {// 防止修改视频页面出现无显示状态
                videoPlayer.updateLayout(3, currentOrientation);
                documentView.showDocumentView(DocumentView.SHOWING_TYPE_MAX);
            }
            if (videoPlayer.isPlaying()) {
                videoPlayer.bringToFront();
                documentView.hide();
            } else {
                videoPlayer.setVisibility(View.GONE);
                documentView.show();
                documentView.bringToFront();
            }
            // A min top video is raised again over whichever share ended up on top.
            if (videoCount > 0 && topVideoView.isShowingMin()) {
                videoPool.bringToFront();
            }
        }
        // A desktop together with a document: the desktop goes to max and the document view is
        // stopped.
        if (isDocShowing() && isDesktopShowing()) {
            desktopView.showDesktopView(DesktopView.SHOWING_TYPE_MAX);
            documentView.stopView(false);
        }
    }

    /**
     * Resyncs the document view with the presenter.
     */
    @Override
    public void synchronize() {
        documentView.syncDocWithPresenter();
    }

    /**
     * Binds the document view to MainBusiness when the document session is created.
     */
    @Override
    public void onDocSessionCreated() {
        MainBusiness.getInstance().setDocView(documentView.getDocView());
    }

    /**
     * Returns false only when exactly one video, a content share and a visible main-speaker video
     * are all present; otherwise there is room.
     */
    @Override
    public boolean hasSpaceToShowMyVideo() {
        if ((videoCount == 1 && hasContentShareing() && isShowingSpeakerVideo())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the visible ids against the main speaker's id; hidden slots give -1 and never match.
     */
    @Override
    public boolean isShowingSpeakerVideo() {
        long[] ids = getShowingVideoIds();
        long speakerId = userListPresenter.getMainSpeakerUserId();
        // An id of 0 or below means no main speaker, so the result is false.
        if (speakerId > 0 && (ids[0] == speakerId || ids[1] == speakerId)) {
            return true;
        }
        return false;
    }
}
