/*
 * Plays a shared media URL through an IMediaPlayer and draws video onto a TextureView held in a
 * SectionView container, with the controller view stacked above it. Callers store the source with
 * setUp, attach a controller with setController, then call start; start acts only from the idle
 * state, creating the player and texture view and opening the source asynchronously. Media player
 * callbacks drive the integer state machine in mCurrentState, and each callback reports the state
 * it sets to the controller through onPlayStateChanged. Two Handlers count the seconds spent
 * buffering and seeking. releasePlayer tears down the player, surfaces and counters and returns to
 * idle, while release also clears the URL and resets the controller.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.sharevideo.GnetPlayerManager;
import com.cydelix.tangmeeting.meeting.sharevideo.controller.GnetVideoPlayerController;
import com.cydelix.tangmeeting.meeting.sharevideo.view.GnetTextureView;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.widget.media.AndroidMediaPlayer;
import com.cydelix.tangmeeting.widget.media.IMediaPlayer;

import java.io.IOException;

/**
 * The container's child order matters here: the texture view sits at index 0 and the controller
 * above it, so controls draw over the video.
 */
public class GnetVideoPlayer extends FrameLayout implements IGnetPlayer {

    private static final String TAG = "GnetVideoPlayer";

    private Context mContext;

    /**
     * Null until start runs initMediaPlayer, and null again after releasePlayer; the getters below
     * guard for this and return 0 or -1 instead.
     */
    private IMediaPlayer mMediaPlayer;
    /**
     * Created in init and kept for the view's lifetime; it forwards touch and layout events and
     * hosts both the texture view and the controller.
     */
    private SectionView mContainer;
    // 状态: -1 错误, 0 空闲, 1 准备中, 2 准备就绪, 3 播放中, 4 暂停, 5 缓冲中播放, 6 缓冲中暂停, 7 完成, 8 跳转中
    private int mCurrentState = 0;
    private GnetTextureView mTextureView;
    private Surface mSurface;
    /**
     * Kept after the first onSurfaceTextureAvailable, so a re-added texture view gets the same
     * texture back instead of a new one; mSurface wraps it for the player.
     */
    private SurfaceTexture mSurfaceTexture;
    private GnetVideoPlayerController mController;

    private String mUrl;
    private String mSourceType;
    /**
     * Seconds since a seek that asked to resume playback, ticked by seekToRunnable and zeroed on
     * seek completion; it is only logged.
     */
    private int mSeekToTime;
    private int mBufferPercentage; // 缓冲百分比
    /**
     * Set by start(int), applied in onPrepared when nonzero and cleared by releasePlayer.
     */
    private long skipToPosition; // 跳转到
    /**
     * When true, onSeekComplete starts playback and clears it; set by seekTo and restart(int).
     */
    private boolean needPlay; // 是否需要播放,断点续播
    private int id; // 共享id

    /**
     * Seconds counted by runnable while buffering, readable through getBuffedTime after buffering
     * ends.
     */
    private int buffedTime;
    /**
     * Becomes true at the first buffering end; from then on each buffering start zeroes buffedTime
     * before counting again.
     */
    private boolean buffedTimeSuccess;
    /**
     * Set at buffering end and reported to networkState five seconds after a buffering start, then
     * cleared.
     */
    private boolean mBufferedSuccess;
    /**
     * Both Handlers bind to the looper of the thread that constructs this view, so the counters
     * tick on that thread.
     */
    private Handler mBuffedHandler = new Handler();
    private Handler mSeekToHandler = new Handler();

    /**
     * Reposts itself every second until removed at buffering end or release. Example: post runs
     * almost at once (1), then at 1 s (2), 2 s (3) and 3 s (4), so a 3.5 s stall leaves buffedTime
     * at 4.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            buffedTime++;
            mBuffedHandler.postDelayed(runnable, 1000);
        }
    };

    /**
     * Same one-second self-reposting tick as runnable, but for mSeekToTime.
     */
    private Runnable seekToRunnable = new Runnable() {
        @Override
        public void run() {
            mSeekToTime++;
            mSeekToHandler.postDelayed(seekToRunnable, 1000);
        }
    };

    private IPlayerViewClick mPlayerViewClick;

    private IPlayerNetworkState networkState;

    public GnetVideoPlayer(Context context) {
        this(context, null);
    }

    public GnetVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Callbacks and control methods call mController without a null check, so a controller must be
     * set before start. The old controller is removed first and the new one is reset and linked
     * back to this player before being added on top of the texture view.
     */
    public void setController(GnetVideoPlayerController controller) {
        mContainer.removeView(mController);
        mController = controller;
        mController.reset();
        mController.setGnetVideoPlayer(this);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContainer.addView(mController, params);
    }


    public void setMediaContainer(RelativeLayout container) {
        mContainer.setMediaContainer(container);
    }

    public void onBarVisibilityChanged(boolean isVisible) {
        mContainer.onBarVisibilityChanged(isVisible);
    }

    public void setOnPlayerClickListener(IPlayerViewClick pPlayerClick) {
        mPlayerViewClick = pPlayerClick;
    }

    public void setOnPlayerNetworkState(IPlayerNetworkState pPlayerClick) {
        networkState = pPlayerClick;
    }

    /**
     * Raises this view above its siblings only when decorView is its parent.
     */
    public void gotoFront(ViewGroup decorView) {
        decorView.bringChildToFront(this);
    }

    @Override
    public void setUp(int id, String url, String sourceType) {
        mUrl = url;
        mSourceType = sourceType;
        this.id = id;
        LogUtil.i(TAG, "gnet_player url-->" + url);
    }

    public int getShareId() {
        return id;
    }

    public boolean hasVideoSharing() {
        return !TextUtils.isEmpty(mUrl);
    }

    /**
     * 开始播放
     */
    @Override
    public void start() {
        LogUtil.i(TAG, "start()");
        // Any state but idle makes start a no-op, so repeated calls never build a second player.
        // The order matters: initTextureView may open the player at once, and adding the texture
        // view to the container is what later makes its surface available.
        if (mCurrentState == 0) {
            GnetPlayerManager.instance().setCurrentNiceVideoPlayer(this);
            initAudioManager();
            initMediaPlayer();
            initTextureView();
            addTextureView();
        }
    }

    /**
     * 开始播放
     */
    @Override
    public void start(int skipToPosition) {
        // Stored before start so onPrepared can seek there once the source is ready.
        this.skipToPosition = skipToPosition;
        start();
    }

    /**
     * 重新播放
     */
    @Override
    public void restart(int position) {
        // For error or completed, the player is reset and reopened, and onPrepared then seeks to
        // skipToPosition rather than to this position. Buffering-paused goes to buffering-playing,
        // not playing, because the buffer end (info 702) still has to arrive. Idle, preparing,
        // prepared, buffering-playing and seeking do nothing.
        LogUtil.i(TAG, "restart position:" + position);
        // Makes the seek issued below, or a later one, start playback when it completes.
        needPlay = true;
        switch (mCurrentState) {
            case -1:
            case 7:
                mMediaPlayer.reset();
                openMediaPlayer();
                break;
            case 3:
            case 4:
                mMediaPlayer.seekTo(position);
                mMediaPlayer.start();
                mCurrentState = 3;
                mController.onPlayStateChanged(mCurrentState);
                break;
            case 6:
                mMediaPlayer.seekTo(position);
                mMediaPlayer.start();
                mCurrentState = 5;
                mController.onPlayStateChanged(mCurrentState);
                break;
            default:
                break;
        }
    }

    @Override
    public void restart() {
        // Same state mapping as restart(int) but without seeking, and it leaves needPlay
        // unchanged.
        LogUtil.i(TAG, "restart");
        switch (mCurrentState) {
            case -1:
            case 7:
                mMediaPlayer.reset();
                openMediaPlayer();
                break;
            case 3:
            case 4:
                mMediaPlayer.start();
                mCurrentState = 3;
                mController.onPlayStateChanged(mCurrentState);
                break;
            case 6:
                mMediaPlayer.start();
                mCurrentState = 5;
                mController.onPlayStateChanged(mCurrentState);
                break;
            default:
                break;
        }
    }

    public void initPause() {
        mController.initState();
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        LogUtil.i(TAG, "pause");
        // The two checks are independent, but the first moves the state to 4, so at most one
        // branch runs per call. Playing goes to paused and buffering-playing to buffering-paused;
        // other states are left as they are.
        if (mCurrentState == 3) {
            mMediaPlayer.pause();
            mCurrentState = 4;
            mController.onPlayStateChanged(mCurrentState);
        }
        if (mCurrentState == 5) {
            mMediaPlayer.pause();
            mCurrentState = 6;
            mController.onPlayStateChanged(mCurrentState);
        }
    }

    /**
     * 从指定的位置开始播放
     */
    @Override
    public void seekTo(int time, boolean needPlay) {
        // Without a player the call is ignored. With needPlay true the seek counter restarts and
        // the state becomes seeking (8) until onSeekComplete starts playback. With false the
        // position changes but the state does not, and any pending resume from restart(int) is
        // cancelled.
        if (mMediaPlayer != null) {
            LogUtil.i(TAG, "seekToStart()" + time);
            this.needPlay = needPlay;
            if (needPlay) {
                mSeekToTime = 0;
                mSeekToHandler.removeCallbacks(seekToRunnable);
                mSeekToHandler.post(seekToRunnable);
                mCurrentState = 8;
                mController.onPlayStateChanged(mCurrentState);
            }
            mMediaPlayer.seekTo(time);
        }
    }

    /**
     * 播放空闲中
     */
    @Override
    public boolean isIdle() {
        return mCurrentState == 0;
    }

    /**
     * 播放准备中
     */
    @Override
    public boolean isPreparing() {
        return mCurrentState == 1;
    }

    /**
     * 播放准备就绪
     */
    @Override
    public boolean isPrepared() {
        return mCurrentState == 2;
    }

    /**
     * 正在缓冲(播放器正在播放时，缓冲区数据不足，进行缓冲，缓冲区数据足够后恢复播放)
     */
    @Override
    public boolean isBufferingPlaying() {
        return mCurrentState == 5;
    }

    /**
     * 正在缓冲(播放器正在播放时，缓冲区数据不足，进行缓冲，此时暂停播放器，继续缓冲，缓冲区数据足够后恢复暂停)
     */
    @Override
    public boolean isBufferingPaused() {
        return mCurrentState == 6;
    }

    /**
     * 正在播放
     */
    @Override
    public boolean isPlaying() {
        return mCurrentState == 3;
    }

    /**
     * 暂停播放
     */
    @Override
    public boolean isPaused() {
        return mCurrentState == 4;
    }

    /**
     * 播放错误
     */
    @Override
    public boolean isError() {
        return mCurrentState == -1;
    }

    /**
     * 播放完成
     */
    @Override
    public boolean isCompleted() {
        return mCurrentState == 7;
    }

    /**
     * URL为空
     */
    @Override
    public boolean emptyUrl() {
        return TextUtils.isEmpty(mUrl);
    }

    @Override
    public long getDuration() {
        // Returns 0 before start and after releasePlayer, when no player exists.
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : -1;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : -1;
    }

    /**
     * 释放播放器
     */
    @Override
    public void releasePlayer() {
        LogUtil.i(TAG, "releasePlayer()");
        // The player is muted before release and the texture is released along with the Surface,
        // so the next start gets a fresh texture and takes the first branch of
        // onSurfaceTextureAvailable. mUrl is kept, so start can open the same source again.
        closeVolume();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mContainer.removeView(mTextureView);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // Returning to idle is what lets start build a new player; the state change is not
        // reported to the controller.
        mCurrentState = 0;
        skipToPosition = 0;
        mBuffedHandler.removeCallbacks(runnable);
        mSeekToHandler.removeCallbacks(seekToRunnable);
        mContainer.setKeepScreenOn(false);
    }

    /**
     * 释放播放器,然后UI初始化
     */
    @Override
    public void release() {
        // Clearing the URL makes hasVideoSharing and emptyUrl report no source after release.
        mUrl = "";
        releasePlayer();
        if (mController != null) {
            mController.reset();
        }
    }

    public int getBuffedTime() {
        return buffedTime;
    }

    public void setBuffedTime(int buffedTime) {
        this.buffedTime = buffedTime;
    }

    /**
     * 刷新布局
     */
    @Override
    public void updateLayout(int layoutType, int orientation) {
        // Always notifies of the change.
        updateLayout(layoutType, orientation, true);
    }

    /**
     * 刷新布局
     *
     * @param layoutType  设置的布局类型
     * @param orientation 设置的屏幕方向
     */
    public void updateLayout(int layoutType, int orientation, boolean notify) {
        mContainer.updateLayout(layoutType, orientation, notify);
    }

    /**
     * 获取当前是全屏还是窗体
     */
    @Override
    public int getLayoutType() {
        return mContainer.getLayoutType();
    }

    /**
     * 关闭声音
     */
    @Override
    public void closeVolume() {
        if (mMediaPlayer != null) {
            // Zero on both channels mutes output; like openVolume it does nothing when no player
            // exists.
            mMediaPlayer.setVolume(0, 0);
        }
    }

    /**
     * 开启声音
     */
    @Override
    public void openVolume() {
        if (mMediaPlayer != null) {
            // Sets fixed left and right channel volumes on the player.
            mMediaPlayer.setVolume(0.2f, 0.3f);
        }
    }

    private void init() {
        // The container fills this view. Clicks are forwarded only when a listener is set, but
        // onClicked returns true either way.
        mContainer = new SectionView(mContext, this);
        mContainer.setBackgroundColor(mContext.getResources().getColor(
                R.color.gnet_color_secondary_bg_black));
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mContainer, params);
        mContainer.setOnTouchEventListener(new SectionView.OnTouchEventListener() {
            @Override
            public boolean onClicked() {
                if (null != mPlayerViewClick) {
                    mPlayerViewClick.onClick();
                }
                return true;
            }

            @Override
            public void onDoubleClicked() {
                if (null != mPlayerViewClick) {
                    mPlayerViewClick.doubleClick();
                }
            }
        });
        // Layout changes go to mController without a null check, so they need a controller set.
        mContainer.setOnLayoutChangedListener(new SectionView.OnLayoutChangedListener() {
            @Override
            public void changed(int layoutType) {
                mController.onLayoutChanged(layoutType);
            }
        });
    }

    private void initAudioManager() {
    }

    public void releaseAudioManager() {
    }

    private void initMediaPlayer() {
        LogUtil.i(TAG, "initMediaPlayer()");
        // The player is created once and reused across reset and reopen until releasePlayer nulls
        // it.
        if (mMediaPlayer == null) {
            mMediaPlayer = new AndroidMediaPlayer();
            mMediaPlayer.setAudioStreamType(0);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initTextureView() {
        // Outside MeetingActivity the player is opened at once. Inside it, opening waits for
        // onSurfaceTextureAvailable, which checks for the idle state first so it does not open twice.
        if (!(ActivityManager.getInstance().getCurrentActivity() instanceof MeetingActivity)) {
            openMediaPlayer();
        }
        if (mTextureView == null) {
            mTextureView = new GnetTextureView(mContext);
            mTextureView.getBitmap();
            // The listener is attached only when the texture view is first created, and that view
            // is reused across releases.
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // On the first availability the player is opened if still idle, and the
                    // texture is wrapped in a Surface and handed to the player. On later ones, for
                    // example after the view is detached and re-added, the saved texture is put
                    // back so the video continues on it.
                    if (mSurfaceTexture == null) {
                        if (mCurrentState == 0) {
                            openMediaPlayer();
                        }
                        mSurfaceTexture = surface;
                        if (mSurface == null) {
                            mSurface = new Surface(mSurfaceTexture);
                        }
                        mMediaPlayer.setSurface(mSurface);
                    } else {
                        mTextureView.setSurfaceTexture(mSurfaceTexture);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    LogUtil.i(TAG, "onSurfaceTextureSizeChanged");
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    LogUtil.i(TAG, "onSurfaceTextureDestroyed");
                    // 仍持有SurfaceTexture时不让系统释放
                    return mSurfaceTexture == null;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    private void openMediaPlayer() {
        // Each call installs fresh listeners, replacing earlier ones, then sets the decoded URL as
        // source and prepares asynchronously. The player must be new or reset, as restart ensures.
        // On IOException the failure is only logged and the state is not moved to preparing.
        LogUtil.i(TAG, "gnet_player openMediaPlayer");
        // 屏幕常亮
        mContainer.setKeepScreenOn(true);
        // 设置监听
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtil.i(TAG, "onPrepared()");
                // The player is started as soon as it is prepared. Source type "1" goes straight
                // to playing and shows the mp3 view; any other type stays prepared until info 3
                // (render start) moves it to playing.
                mCurrentState = 2;
                mController.onPlayStateChanged(mCurrentState);
                // 开始播放
                mp.start();
                if ("1".equals(mSourceType)) {
                    mCurrentState = 3;
                    mController.onPlayStateChanged(mCurrentState);
                    mController.updateMp3View();
                } else {
                    mController.hideMp3View();
                }
                // A nonzero skipToPosition is sought only after start, so playback resumes at that
                // offset.
                if (skipToPosition != 0) {
                    mp.seekTo(skipToPosition);
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar, int sar1) {
                LogUtil.i(TAG, "gnet_player setOnVideoSizeChangedListener()");
                // The texture view resizes itself to the reported video dimensions.
                mTextureView.adaptVideoSize(width, height);
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                LogUtil.i(TAG, "gnet_player setOnCompletionListener()");
                mCurrentState = 7;
                mController.onPlayStateChanged(mCurrentState);
                // Screen-on is dropped at completion; restart reopens the source from this state.
                mContainer.setKeepScreenOn(false);
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what_, int extra) {
                LogUtil.e(TAG, "gnet_player onError() what:" + what_ + ",extra:" + extra);
                // Becomes an error only when neither code is -38 or Integer.MIN_VALUE. The next
                // check also counts what -38 with extra 0 as an error. Example: (-38, 0) sets -1,
                // (-38, 5) is ignored, and (1, 2) sets -1.
                if (what_ != -38 && what_ != Integer.MIN_VALUE && extra != -38 && extra != Integer.MIN_VALUE) {
                    mCurrentState = -1;
                    mController.onPlayStateChanged(mCurrentState);
                }
                if (what_ == -38 && extra == 0) {
                    mCurrentState = -1;
                    mController.onPlayStateChanged(mCurrentState);
                }
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                LogUtil.i(TAG, "gnet_player setOnInfoListener what:" + what);
                switch (what) {
                    case 701: // 开始缓冲
                        LogUtil.i(TAG, "onPlayStateChanged BUFFERING START");
                        // After 5 s, networkState receives whether a buffering end has set the
                        // flag since the last report. For example, a stall that clears within 5 s
                        // reports true, while one still running reports false.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != networkState) {
                                    networkState.networkState(mBufferedSuccess);
                                    mBufferedSuccess = false;
                                }
                            }
                        }, 5000);
                        // Before the first buffering end, counting continues from the previous
                        // total; after it, each stall is measured from zero. The tick is removed
                        // before posting so only one runnable runs.
                        if (buffedTimeSuccess) {
                            buffedTime = 0;
                            mBuffedHandler.removeCallbacks(runnable);
                        }
                        mBuffedHandler.post(runnable);
                        // Paused or buffering-paused becomes buffering-paused; every other state,
                        // including prepared and seeking, becomes buffering-playing.
                        if (mCurrentState == 4 ||
                                mCurrentState == 6) {
                            mCurrentState = 6;
                        } else {
                            mCurrentState = 5;
                        }
                        mController.onPlayStateChanged(mCurrentState);
                        break;
                    case 702: // 缓冲结束
                        setBuffedTime(buffedTime);
                        LogUtil.i(TAG, "onPlayStateChanged BUFFERING END buffedTime:" + buffedTime);
                        // Counting stops here and buffedTime keeps the last stall's seconds.
                        // Buffering-playing returns to playing and buffering-paused to paused;
                        // other states are left as they are.
                        mBufferedSuccess = true;
                        buffedTimeSuccess = true;
                        mBuffedHandler.removeCallbacks(runnable);
                        if (mCurrentState == 5) {
                            mCurrentState = 3;
                            mController.onPlayStateChanged(mCurrentState);
                        }
                        if (mCurrentState == 6) {
                            mCurrentState = 4;
                            mController.onPlayStateChanged(mCurrentState);
                        }
                        break;
                    case 3: // 开始渲染画面
                        // Render start forces playing whatever the previous state was, which is
                        // how non-mp3 sources leave the prepared state.
                        mCurrentState = 3;
                        mController.onPlayStateChanged(mCurrentState);
                        break;
                    case 10001: // 视频旋转角度变化
                        if (mTextureView != null) {
                            // extra is applied as the texture view's rotation in degrees.
                            mTextureView.setRotation(extra);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                LogUtil.i(TAG, "gnet_player setOnBufferingUpdateListener percent:" + percent);
                // Stored for getBufferPercentage; nothing else reads it here.
                mBufferPercentage = percent;
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                LogUtil.i(TAG, "onSeekComplete()" + mSeekToTime);
                // Only seeks that asked to resume playback start the player. Clearing needPlay
                // keeps later seeks without play from starting it.
                if (needPlay) {
                    mSeekToHandler.removeCallbacks(seekToRunnable);
                    mSeekToTime = 0;
                    mMediaPlayer.start();
                    mCurrentState = 3;
                    mController.onPlayStateChanged(mCurrentState);
                    needPlay = false;
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(mContext.getApplicationContext(), Uri.parse(Uri.decode(mUrl)), null);
            mMediaPlayer.prepareAsync();
            mCurrentState = 1;
            mController.onPlayStateChanged(mCurrentState);
        } catch (IOException e) {
            LogUtil.i(TAG, "IOException->" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void addTextureView() {
        // The view is detached first because adding a view that already has a parent throws. Index
        // 0 keeps it beneath the controller.
        mContainer.removeView(mTextureView);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mContainer.addView(mTextureView, 0, params);
    }

    /**
     * Receives single and double taps forwarded from the container.
     */
    public interface IPlayerViewClick {
        void onClick();

        void doubleClick();
    }

    /**
     * Receives the five-second-delayed buffering result after each buffering start.
     */
    public interface IPlayerNetworkState {
        void networkState(boolean networkState);
    }
}
