/*
 * Base overlay for the shared-movie player. onPlayStateChanged lets the subclass draw the state
 * first, then passes it to the single registered listener. The player reference arrives through
 * setGnetVideoPlayer and stays null until then.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.cydelix.tangmeeting.meeting.sharevideo.player.GnetVideoPlayer;

/**
 * What lies over the shared movie. It hears the player's state changes (see IGnetPlayer) and hands
 * them on to the state listener; subclasses draw them.
 */
public abstract class GnetVideoPlayerController extends FrameLayout {

    public interface GnetPlayerStateChangeListener {
        void onPlayStateChanged(int playState);
    }

    /**
     * Protected so subclasses can reach the player; null until setGnetVideoPlayer is called.
     */
    protected GnetVideoPlayer player;
    private GnetPlayerStateChangeListener stateChangeListener;

    public GnetVideoPlayerController(Context context) {
        super(context);
    }

    public void setGnetVideoPlayer(GnetVideoPlayer player) {
        this.player = player;
    }

    public void setPlayerStateChangeListener(GnetPlayerStateChangeListener listener) {
        // Only one listener is kept: setting another replaces it, and null stops forwarding.
        this.stateChangeListener = listener;
    }

    public void onPlayStateChanged(int playState) {
        // Drawing comes before the listener call, so the listener sees the overlay already
        // updated.
        showPlayState(playState);
        if (stateChangeListener != null) {
            stateChangeListener.onPlayStateChanged(playState);
        }
    }

    protected abstract void showPlayState(int playState);

    /**
     * Back to the look of an idle player.
     */
    public abstract void reset();

    /**
     * The look of a movie that is loaded and waits to play.
     */
    public abstract void initState();

    public abstract void onLayoutChanged(int layoutType);

    /**
     * Shown for a shared sound without pictures.
     */
    public abstract void updateMp3View();

    public abstract void hideMp3View();

    public abstract void setTitle(String title);

    public abstract void setTitleVisible(boolean visible);
}
