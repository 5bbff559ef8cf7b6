/*
 * Contract for the shared-movie player. setUp names the media; start, pause, seekTo and restart
 * drive it; the is-queries report the numbered states; updateLayout moves it between layout types.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.player;

/**
 * The shared-movie player. States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 buffering while playing, 6 buffering while paused, 7 completed, 8 seeking. Layout
 * types: 1 small window, 2 half the media area, 3 the whole of it.
 */
public interface IGnetPlayer {

    /**
     * sourceType follows ShareVideoModel, where 1 means sound only.
     */
    void setUp(int id, String url, String sourceType);

    void start();

    void start(int position);

    void restart();

    void restart(int position);

    void pause();

    void seekTo(int time, boolean needPlay);

    boolean isIdle();

    boolean isPreparing();

    boolean isPrepared();

    boolean isBufferingPlaying();

    boolean isBufferingPaused();

    boolean isPlaying();

    boolean isPaused();

    boolean isError();

    boolean isCompleted();

    boolean emptyUrl();

    long getDuration();

    long getCurrentPosition();

    int getBufferPercentage();

    int getVideoWidth();

    int getVideoHeight();

    void releasePlayer();

    void release();

    /**
     * The player takes the given layout type (1 to 3) for the given screen orientation (1 to 4).
     */
    void updateLayout(int layoutType, int orientation);

    /**
     * Reports the layout type, using the 1 to 3 numbering above.
     */
    int getLayoutType();

    void closeVolume();

    void openVolume();
}
