/*
 * Screen-side operations on the shared movie: set its url, play or pause from sync text, handle
 * reconnects and network loss, and switch its sound.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.player;

/**
 * What the meeting presenter asks of the screen about the shared movie (customized data 10 gives
 * its url, 21 and 23 its play state).
 */
public interface IPlayerViewManager {

    void setUrl(String url);

    void playVideo(String syncInfo, int callBackCode);

    void initMediaPlayer();

    void pauseVideo();

    void afterMeetingPlay(String syncInfo);

    boolean sharingVideo();

    void reconnected(String content);

    void networkDisconnect();

    void reconnectedMediaPlayer();

    void openVolume();

    void closeVolume();
}
