package com.cydelix.tangmeeting.widget.media;

// SKELETON
public interface IMediaPlayer {
}
