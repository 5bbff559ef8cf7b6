/*
 * Lazily creates one process-wide holder, under a class lock, for the single current video player.
 * Switching to a different player releases the old one first, and passing the same player again
 * does nothing. releaseAudioManager releases audio but keeps the held player.
 */
package com.cydelix.tangmeeting.meeting.sharevideo;

import com.cydelix.tangmeeting.meeting.sharevideo.player.GnetVideoPlayer;

public class GnetPlayerManager {
    private static GnetPlayerManager sInstance;
    private GnetVideoPlayer mVideoPlayer;

    public synchronized static GnetPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new GnetPlayerManager();
        }
        return sInstance;
    }

    private GnetPlayerManager() {
    }

    public void setCurrentNiceVideoPlayer(GnetVideoPlayer videoPlayer) {
        if (mVideoPlayer != videoPlayer) {
            releaseNiceVideoPlayer();
            mVideoPlayer = videoPlayer;
        }
    }

    public void releaseNiceVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    public void releaseAudioManager() {
        if (mVideoPlayer != null) {
            mVideoPlayer.releaseAudioManager();
        }
    }

}
