package com.cydelix.tangmeeting.widget.media;

// SKELETON
public class AndroidMediaPlayer implements IMediaPlayer {
}
