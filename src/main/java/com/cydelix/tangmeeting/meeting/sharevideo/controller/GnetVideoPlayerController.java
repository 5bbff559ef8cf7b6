package com.cydelix.tangmeeting.meeting.sharevideo.controller;

// SKELETON
public abstract class GnetVideoPlayerController extends android.widget.FrameLayout {
}
